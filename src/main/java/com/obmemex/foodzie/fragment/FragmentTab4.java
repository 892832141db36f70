/*
 * Shows the details of one item named by the ITEM_ID argument and lets the user rate it, share it
 * or mark it as a favourite. Details come once from ITEM_DETAILS when the fragment first becomes
 * visible. setDetails then fills the text views, the rating bar, the favourite checkbox and the
 * ingredient HTML. A rating change posts to ADD_RATING, and a tap on the favourite checkbox or its
 * row posts to ADD_FAVORITE. The favourite result updates the checkbox and the matching entries in
 * the item lists and adapters of tabs 1 to 3 held in MainActivity, so those tabs show the new
 * state.
 */
package com.obmemex.foodzie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.splunk.mint.Mint;
import com.obmemex.foodzie.MainActivity;
import com.obmemex.foodzie.Model.GsonFavorite;
import com.obmemex.foodzie.Model.GsonItemDetails;
import com.obmemex.foodzie.R;
import com.obmemex.foodzie.Utils.MyUtils;
import com.obmemex.foodzie.constants.AppConstant;
import com.whinc.widget.ratingbar.RatingBar;

import cz.msebera.android.httpclient.Header;

public class FragmentTab4 extends Fragment implements View.OnClickListener {

    WebView webView;
    String TAG = "FragmentIngredients";
    TextView tv_item_name, tv_item_sub_title, tv_item_total_view, tv_person, tv_time;
    /**
     * The last parsed details response, which is null until one arrives. It marks that loading has
     * happened and gives the share action the item name.
     */
    GsonItemDetails gson;
    ScrollView scrollView;
    TextView tv_share;
    ImageView iv_item;
    /**
     * The rating bar both shows the current rating and accepts a new rating, which is posted at
     * once.
     */
    RatingBar rtb_item;
    CheckBox ch_favorite;
    LinearLayout ll_favorite;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab4, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Mint.initAndStartSession(getActivity(), getResources().getString(R.string.bugsense));
        findViewId(view);
    }

    private void findViewId(View view) {

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        tv_share = (TextView) view.findViewById(R.id.tv_share);

        ch_favorite = (CheckBox) view.findViewById(R.id.ch_favorite);
        ll_favorite = (LinearLayout) view.findViewById(R.id.ll_favorite);

        tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
        tv_item_sub_title = (TextView) view.findViewById(R.id.tv_item_sub_title);
        tv_item_total_view = (TextView) view.findViewById(R.id.tv_item_total_view);
        tv_person = (TextView) view.findViewById(R.id.tv_person);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        iv_item = (ImageView) view.findViewById(R.id.iv_item);
        rtb_item = (RatingBar) view.findViewById(R.id.rtb_item);
        rtb_item.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(RatingBar ratingBar, int rating, int p) {
                callRatingService(rating);
            }
        });
        webView = (WebView) view.findViewById(R.id.webView);

        tv_share.setOnClickListener(this);

        ch_favorite.setOnClickListener(this);
        ll_favorite.setOnClickListener(this);

    }

    /**
     * Posts the rating with the item and user ids from the arguments. On success the reply is only
     * logged, so the bar keeps what the user set. A failure shows the server-error alert if the
     * fragment is still attached.
     */
    private void callRatingService(int rating) {
        RequestParams params = new RequestParams();
        params.put(AppConstant.ITEM_ID, getArguments().getString(AppConstant.ITEM_ID));
        params.put(AppConstant.user_id, getArguments().getString(AppConstant.user_id));
        params.put(AppConstant.rating, "" + rating);
        Log.e(TAG, "" + getArguments().getString(AppConstant.ITEM_ID));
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
                String responseString = new String(responseBody);
                Log.e(TAG, responseString);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyUtils.dismissProgressDialog();
                if (!isAdded()) return;
                MyUtils.ShowAlert(getActivity(), getResources().getString(R.string.server_error), getResources().getString(R.string.title_alert));
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Fetches only while gson is null. Once any response is parsed, even one with an error,
        // later visibility changes do not request again.
        if (isVisibleToUser && gson == null) {
            callService();
        }
    }

    private void callService() {
        RequestParams params = new RequestParams();
        params.put(AppConstant.ITEM_ID, getArguments().getString(AppConstant.ITEM_ID));
        params.put(AppConstant.user_id, getArguments().getString(AppConstant.user_id));
        Log.e(TAG, "" + getArguments().getString(AppConstant.ITEM_ID));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getActivity(), AppConstant.ITEM_DETAILS, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                MyUtils.showProgressDialog(getActivity());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MyUtils.dismissProgressDialog();
                // A detached fragment cannot reach its resources or views, so the response is
                // ignored after the dialog closes.
                if (!isAdded()) return;
                String responseString = new String(responseBody);
                Log.e("", responseString);
                // The parsed response is stored in the field before the error check, which ends
                // the null-gson loading condition.
                gson = new GsonBuilder().create().fromJson(responseString, GsonItemDetails.class);
                if (gson.getError()) {
                    MyUtils.ShowAlert(getActivity(), gson.getErrorMsg(), getResources().getString(R.string.title_alert));
                } else {
                    setDetails(gson);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyUtils.dismissProgressDialog();
                if (!isAdded()) return;
                MyUtils.ShowAlert(getActivity(), getResources().getString(R.string.server_error), getResources().getString(R.string.title_alert));
            }
        });
    }

    /**
     * The parameter shadows the field. Both refer to the same object because this is only called
     * with the freshly parsed response.
     */
    private void setDetails(GsonItemDetails gson) {

        UrlImageViewHelper.setUrlDrawable(iv_item, gson.getItemDetail().getItemImgFull());
        tv_item_name.setText("" + gson.getItemDetail().getItemName());
        tv_item_sub_title.setText("" + gson.getItemDetail().getItemSubtitle());
        tv_item_total_view.setText("" + gson.getItemDetail().getItemView());
        // Shows the count with a fixed English suffix, for example 2 as "2 Person". The next line
        // does the same with "Minute".
        tv_person.setText(gson.getItemDetail().getItemPerson() + " Person");
        tv_time.setText(gson.getItemDetail().getItemMinit() + " Minute");
        // The rating text is parsed and rounded to whole stars: "3.60" becomes 3.6, which rounds
        // to 4.
        rtb_item.setCount(Math.round(Float.parseFloat(gson.getItemDetail().getRating())));
        // Any rating text other than "0.00" (compared ignoring case) disables touch and click
        // input on the bar. For example "3.60" locks the bar, while "0.00" leaves it open for the
        // user to rate.
        if (!gson.getItemDetail().getRating().equalsIgnoreCase("0.00")) {
            rtb_item.setEnabled(false);
            rtb_item.setActivated(false);
            rtb_item.setTouchRating(false);
            rtb_item.setClickRating(false);
        }

        // The checkbox starts from the server's favourite flag for this user.
        ch_favorite.setChecked(gson.getItemDetail().getFavourite());

        Log.e(TAG, "HTML :" + gson.getItemDetail().getIngrediants());
        // The ingredient text is rendered as HTML inside the WebView with an empty base URL.
        webView.loadDataWithBaseURL("", gson.getItemDetail().getIngrediants(), "text/html", "UTF-8", "");
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // After the HTML has rendered and the content height is known, the outer
                // ScrollView jumps to the bottom.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (R.id.tv_share == v.getId()) {
            // The share tap is ignored until the details have loaded, because the message needs
            // the item name.
            if (gson == null || gson.getItemDetail() == null) {
                // nothing to share before the details have loaded
                return;
            }
            // The message is the item name, a fixed line of text and a store link built from this
            // app's package name.
            String shareBody = gson.getItemDetail().getItemName() + "\nYou can download and make your own favorite recipe and sweet \nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share Deal"));
        } else if (R.id.ch_favorite == v.getId()) {
            // The checkbox has already toggled itself locally on tap. The server reply then sets
            // its final state.
            callServiceFavorite(getArguments().getString(AppConstant.user_id), getArguments().getString(AppConstant.ITEM_ID));

        } else if (R.id.ll_favorite == v.getId()) {
            // A tap on the surrounding row sends the same request without toggling the checkbox
            // first.
            callServiceFavorite(getArguments().getString(AppConstant.user_id), getArguments().getString(AppConstant.ITEM_ID));
        }

    }

    /**
     * Posts the favourite request for this item, then applies the outcome everywhere the item
     * appears. An error reply clears the favourite, and any other reply sets it.
     */
    private void callServiceFavorite(String user_id, final String item_id) {

        RequestParams params = new RequestParams();
        params.put(AppConstant.ITEM_ID, item_id);
        params.put(AppConstant.user_id, user_id);
        Log.e("TAb 4", params.toString());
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
                String responseString = new String(responseBody);
                GsonFavorite gson = new GsonBuilder().create().fromJson(responseString, GsonFavorite.class);

                Log.e("Tab4", responseString);
                // An error reply unchecks the box and clears the flag. A success checks it and
                // sets the flag.
                if (gson.getError()) {
                    ch_favorite.setChecked(false);

                    // Each tab's list is scanned in full. Any entry whose id, trimmed and compared
                    // ignoring case, equals item_id is updated and its adapter notified. Tabs that
                    // do not hold the item are left unchanged.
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

                    ch_favorite.setChecked(true);
                    // These loops mirror the error branch above, setting the flag to true instead.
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
                // The dialog is always dismissed. The alert is shown only while the fragment is
                // still attached, and the checkbox keeps its locally toggled state.
                MyUtils.dismissProgressDialog();
                if (!isAdded()) return;
                MyUtils.ShowAlert(getActivity(), getResources().getString(R.string.server_error), getResources().getString(R.string.title_alert));
            }
        });
    }

}
