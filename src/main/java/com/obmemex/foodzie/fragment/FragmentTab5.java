/*
 * Shows one item's details in a tab. When the fragment becomes visible and holds no details yet,
 * it posts the item and user ids from its arguments to the item-details endpoint, parses the JSON
 * reply into a GsonItemDetails, and fills the image, texts, rating bar, favourite box, HTML web
 * view and photo grid from it. Changing the rating posts the new value to the rating endpoint.
 * Tapping the favourite box or its row posts to the favourite endpoint, and the reply sets the box
 * and the favourite flag of matching entries in MainActivity's three tab lists.
 */
package com.obmemex.foodzie.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.splunk.mint.Mint;
import com.obmemex.foodzie.Data.DataItemGallery;
import com.obmemex.foodzie.ExpandedGridView.ExpandedGridView;
import com.obmemex.foodzie.MainActivity;
import com.obmemex.foodzie.Model.GsonFavorite;
import com.obmemex.foodzie.Model.GsonItemDetails;
import com.obmemex.foodzie.R;
import com.obmemex.foodzie.Utils.MyUtils;
import com.obmemex.foodzie.adapter.PhotoGalleryAdapter;
import com.obmemex.foodzie.constants.AppConstant;
import com.whinc.widget.ratingbar.RatingBar;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the favourite checkbox and its row, and as the item listener for
 * the gallery grid.
 */
public class FragmentTab5 extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener{
    /**
     * Log tag used by the detail and rating requests; the favourite request logs under its own
     * literal tags instead.
     */
    String TAG="FragmentCreateMethods";
    TextView tv_item_name,tv_item_sub_title,tv_item_total_view;
    RatingBar rtb_item;
    ImageView iv_item;
    LinearLayout ll_favorite;
    CheckBox ch_favorite;
    GsonItemDetails gson;
    WebView webView;
    ExpandedGridView gridView;
    /**
     * Static, so one gallery list is shared by every instance of this fragment; setDetails clears
     * and refills it on each successful load, and the adapter is built on this same list.
     */
    public static List<DataItemGallery> list_images = new ArrayList<>();
    PhotoGalleryAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; the widgets are looked up later in onViewCreated through
        // findViewId.
        return inflater.inflate(R.layout.fragment_tab5, container, false);
    }

    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts a Mint session with the key from the bugsense string resource each time the view
        // is created.
        Mint.initAndStartSession(getActivity(), getResources().getString(R.string.bugsense));
        findViewId(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Load the details only once, the first time the tab becomes visible
            if (gson == null)
                callService();

        }
    }

    /**
     * Binds every widget that setDetails and the listeners use; those fields stay null until this
     * has run, so it must come before any reply reaches setDetails.
     */
    private void findViewId(View view) {
        tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
        // Lets long item names wrap over several lines instead of being cut to one.
        tv_item_name.setSingleLine(false);
        tv_item_sub_title = (TextView) view.findViewById(R.id.tv_item_sub_title);
        tv_item_total_view = (TextView) view.findViewById(R.id.tv_item_total_view);
        ch_favorite = (CheckBox) view.findViewById(R.id.ch_favorite);
        ll_favorite = (LinearLayout) view.findViewById(R.id.ll_favorite);
        webView = (WebView) view.findViewById(R.id.webView);
        iv_item = (ImageView) view.findViewById(R.id.iv_item);
        rtb_item = (RatingBar) view.findViewById(R.id.rtb_item);
        // Every rating change the bar reports is sent to the server at once; the otherRating value
        // is not used.
        rtb_item.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(RatingBar ratingBar, int rating, int otherRating) {
                callRatingService(rating);
            }
        });
        gridView = (ExpandedGridView) view.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(this);
        ll_favorite.setOnClickListener(this);
        ch_favorite.setOnClickListener(this);
    }

    /**
     * Posts the item id, the user id and the new star count to the rating endpoint; for example,
     * rating 4 is sent as the string "4". A successful reply is only logged, so the bar keeps
     * whatever the user chose. A failure shows the server-error alert, but only if the fragment is
     * still attached.
     */
    private void callRatingService(int rating) {
        RequestParams params = new RequestParams();
        params.put(AppConstant.ITEM_ID, getArguments().getString(AppConstant.ITEM_ID));
        params.put(AppConstant.user_id, getArguments().getString(AppConstant.user_id));
        params.put(AppConstant.rating, rating+"");
        Log.e(TAG, getArguments().getString(AppConstant.ITEM_ID) + "");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getActivity(), AppConstant.ADD_RATING, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                MyUtils.showProgressDialog(getActivity());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MyUtils.dismissProgressDialog();
                String response = new String(responseBody);
                Log.e(TAG, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyUtils.dismissProgressDialog();
                if (!isAdded()) return;
                MyUtils.ShowAlert(getActivity(),getResources().getString(R.string.server_error),getResources().getString(R.string.title_alert));
            }
        });
    }

    /**
     * Requests the item details using the ids from the fragment arguments, which must hold ITEM_ID
     * and user_id. A progress dialog is shown from the start of the request until either the reply
     * or the failure arrives.
     */
    private void callService(){
        RequestParams params=new RequestParams();
        params.put(AppConstant.ITEM_ID,getArguments().getString(AppConstant.ITEM_ID));
        params.put(AppConstant.user_id,getArguments().getString(AppConstant.user_id));
        Log.e(TAG,getArguments().getString(AppConstant.ITEM_ID)+"");
        AsyncHttpClient client=new AsyncHttpClient();
        client.post(getActivity(),AppConstant.ITEM_DETAILS,params,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                MyUtils.showProgressDialog(getActivity());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MyUtils.dismissProgressDialog();
                // A reply that arrives after the fragment was detached is dropped, because
                // getActivity and getResources need an attached fragment.
                if (!isAdded()) return;
                String response=new String(responseBody);
                Gson mGson = new GsonBuilder().create();
                // Stored in the field even when the reply carries the error flag, so
                // setUserVisibleHint will not request the details again for this instance.
                gson = mGson.fromJson(response, GsonItemDetails.class);
                if(gson.getError()){
                    MyUtils.ShowAlert(getActivity(),gson.getErrorMsg(),getResources().getString(R.string.title_alert));
                }else{
                    setDetails(gson);

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyUtils.dismissProgressDialog();
                if (!isAdded()) return;
                MyUtils.ShowAlert(getActivity(),getResources().getString(R.string.server_error),getResources().getString(R.string.title_alert));

            }
        });
    }

    /**
     * Copies the parsed item into the views; it is called only for replies without the error flag.
     */
    private void setDetails(GsonItemDetails gson) {
        UrlImageViewHelper.setUrlDrawable(iv_item,gson.getItemDetail().getItemImgFull());
        tv_item_name.setText(gson.getItemDetail().getItemName()+"");
        tv_item_sub_title.setText(gson.getItemDetail().getItemSubtitle()+"");
        tv_item_total_view.setText(gson.getItemDetail().getItemView()+"");
        // The rating arrives as a decimal string and is rounded to whole stars: "3.60" parses to
        // 3.6 and rounds to 4, while "2.40" gives 2.
        rtb_item.setCount(Math.round(Float.parseFloat(gson.getItemDetail().getRating())));
        ch_favorite.setChecked(gson.getItemDetail().getFavourite());
        // An item that already has a rating can't be rated again
        if(!gson.getItemDetail().getRating().equalsIgnoreCase("0.00")){
            // Turns off the bar's enabled state, activation, touch rating and click rating
            // together.
            rtb_item.setEnabled(false);
            rtb_item.setActivated(false);
            rtb_item.setTouchRating(false);
            rtb_item.setClickRating(false);
        }
        Log.e(TAG, "HTML :"+gson.getItemDetail().getItemMethod());

        // The method text is HTML and is rendered as a page with an empty base URL and UTF-8
        // encoding.
        webView.loadDataWithBaseURL("", gson.getItemDetail().getItemMethod(), "text/html", "UTF-8", "");
        webView.setVerticalScrollBarEnabled(false);
        // Clearing before adding keeps only this item's photos in the shared static list. A new
        // adapter is built on that list for each load, and the grid shows it in two columns with
        // setExpanded(true).
        list_images.clear();
        list_images.addAll(gson.getItemDetail().getItemGallery());
        adapter=new PhotoGalleryAdapter(getActivity(),list_images);
        gridView.setNumColumns(2);
        gridView.setAdapter(adapter);
        gridView.setExpanded(true);
    }

    /**
     * Taps on gallery photos are received here but do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * The checkbox and its surrounding row send the same favourite request for the current user
     * and item.
     */
    @Override
    public void onClick(View v) {
        if (R.id.ch_favorite == v.getId()) {
            callServiceFavorite(getArguments().getString(AppConstant.user_id), getArguments().getString(AppConstant.ITEM_ID));

        } else if (R.id.ll_favorite == v.getId()) {
            callServiceFavorite(getArguments().getString(AppConstant.user_id), getArguments().getString(AppConstant.ITEM_ID));

        }
    }

    /**
     * Posts the user and item ids to the favourite endpoint. The reply's error flag, not the tap,
     * decides the final state: no error checks the box and marks matching items as favourite,
     * while an error unchecks it and clears the mark.
     */
    private void callServiceFavorite(final String user_id, final String item_id) {
        RequestParams params = new RequestParams();
        params.put(AppConstant.ITEM_ID, item_id);
        params.put(AppConstant.user_id, user_id);
        Log.e("TAb 5",params.toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getActivity(), AppConstant.ADD_FAVORITE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                MyUtils.showProgressDialog(getActivity());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MyUtils.dismissProgressDialog();
                String response = new String(responseBody);
                Gson mGson = new GsonBuilder().create();
                GsonFavorite gson = mGson.fromJson(response, GsonFavorite.class);
                Log.e("Category", response);
                if (gson.getError()) {
                    ch_favorite.setChecked(false);
                    // Each tab list is scanned in full. An entry matches when its id, as a trimmed
                    // string, equals item_id ignoring case, and the tab's adapter is refreshed
                    // after every match so its list redraws.
                    for (int i = 0; i < MainActivity.items_tab1.size(); i++) {
                        if (MainActivity.items_tab1.get(i).getId().toString().trim().equalsIgnoreCase(item_id)) {
                            MainActivity.items_tab1.get(i).setFavourite(false);
                            MainActivity.adapter_tab1.notifyDataSetChanged();
                        }
                    }
                    for (int i = 0; i < MainActivity.items_tab2.size(); i++) {
                        if (MainActivity.items_tab2.get(i).getId().toString().trim().equalsIgnoreCase(item_id)) {
                            MainActivity.items_tab2.get(i).setFavourite(false);
                            MainActivity.adapter_tab2.notifyDataSetChanged();
                        }
                    }
                    for (int i = 0; i < MainActivity.items_tab3.size(); i++) {
                        if (MainActivity.items_tab3.get(i).getId().toString().trim().equalsIgnoreCase(item_id)) {
                            MainActivity.items_tab3.get(i).setFavourite(false);
                            MainActivity.adapter_tab3.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Same scan over the three tab lists as the error branch, but marking the
                    // matching entries as favourite.
                    ch_favorite.setChecked(true);
                    for (int i = 0; i < MainActivity.items_tab1.size(); i++) {
                        if (MainActivity.items_tab1.get(i).getId().toString().trim().equalsIgnoreCase(item_id)) {
                            MainActivity.items_tab1.get(i).setFavourite(true);
                            MainActivity.adapter_tab1.notifyDataSetChanged();
                        }
                    }
                    for (int i = 0; i < MainActivity.items_tab2.size(); i++) {
                        if (MainActivity.items_tab2.get(i).getId().toString().trim().equalsIgnoreCase(item_id)) {
                            MainActivity.items_tab2.get(i).setFavourite(true);
                            MainActivity.adapter_tab2.notifyDataSetChanged();
                        }
                    }
                    for (int i = 0; i < MainActivity.items_tab3.size(); i++) {
                        if (MainActivity.items_tab3.get(i).getId().toString().trim().equalsIgnoreCase(item_id)) {
                            MainActivity.items_tab3.get(i).setFavourite(true);
                            MainActivity.adapter_tab3.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure leaves the tab lists untouched and the checkbox as the click
                // left it, and shows the server-error alert if the fragment is still attached.
                MyUtils.dismissProgressDialog();
                if (!isAdded()) return;
                MyUtils.ShowAlert(getActivity(),getResources().getString(R.string.server_error),getResources().getString(R.string.title_alert));
            }
        });
    }
}
