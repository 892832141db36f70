/*
 * Shows the signed-in user's favourite items as a paged list and keeps each item's favourite flag
 * in step with MainActivity's tab lists. onCreate binds the views, attaches an adapter over the
 * static items list and fetches the first page. Pulling from the bottom fetches the next page
 * using the limit the server last returned, while a swipe at the top clears the list, resets limit
 * to 0 and fetches again. Tapping a row opens ItemDetailActivity with tab code 5 so that screen
 * can update items here, and the adapter's favourite callback posts to the favourite service and
 * copies the outcome into matching MainActivity items.
 */
package com.obmemex.foodzie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.splunk.mint.Mint;
import com.obmemex.foodzie.Data.DataItemsList;
import com.obmemex.foodzie.Model.GsonFavorite;
import com.obmemex.foodzie.Model.GsonItem;
import com.obmemex.foodzie.Utils.MyUtils;
import com.obmemex.foodzie.adapter.ItemListAdapter;
import com.obmemex.foodzie.analytics.CustomGoogleAnaytics;
import com.obmemex.foodzie.constants.AppConstant;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

//-----------------------------------------------------------------------------------------------
//Screen:- This is Favorite Items Screen where linking of Favorite Service
//-----------------------------------------------------------------------------------------------

public class FavoriteActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ItemListAdapter.favoriteItemListner {

    String TAG = "FavoriteActivity";
    ImageView iv_menu;
    TextView tv_title;
    ImageView iv_search;
    PullToRefreshListView listView;
    /**
     * Static so ItemDetailActivity can reach it through FavoriteActivity.items when tab code 5 is
     * passed; each new instance clears it in setupAdapter, so its contents belong to the latest
     * screen.
     */
    public static List<DataItemsList> items = new ArrayList<>();
    /**
     * Static for the same reason: ItemDetailActivity calls notifyDataSetChanged on it after
     * bumping a view count.
     */
    public static ItemListAdapter adapter;
    SearchView searchView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Offset sent with each list request; every successful response overwrites it with the
     * server's returned limit, so the next bottom pull asks for the following page. Only the top
     * swipe resets it to 0.
     */
    int limit = 0;//For pagination purpose...

    //-----------------------------------------------------------------------------------------------
    //                                @initialization
    //-----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        // Starts a Mint session with the key held in string resources before any view work.
        Mint.initAndStartSession(this.getApplication(), getResources().getString(R.string.bugsense));
        // Views must be bound first: setupAdapter uses listView, and the request callbacks use
        // listView and mSwipeRefreshLayout.
        findViewById();
        setupAdapter();
        callService();

    }

    //-----------------------------------------------------------------------------------------------
    //                                @initialization
    //-----------------------------------------------------------------------------------------------

    /*Start and Stop Google Analytics*/
    @Override
    protected void onStart() {
        super.onStart();
        CustomGoogleAnaytics.startAnalytics(this, "Favorite Screen", "Open");
    }

    /*Start and Stop Google Analytics*/
    @Override
    protected void onStop() {
        super.onStop();
        CustomGoogleAnaytics.stopAnalytics(this);
    }

    /**
     * Builds the adapter over the shared items list and registers this activity for its favourite
     * button callbacks, which arrive in isFavoriteItem.
     */
    private void setupAdapter() {

        // Drops entries left in the static list by an earlier instance so the first page does not
        // land after stale rows.
        items.clear();
        adapter = new ItemListAdapter(this, items);//call item list adapter
        adapter.setCustomButtonListner(this);//custom button call
        listView.setAdapter(adapter);//set adapter
    }

    //-----------------------------------------------------------------------------------------------
    //                    * Get Id form layout and Do required things here *
    //-----------------------------------------------------------------------------------------------

    private void findViewById() {
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setVisibility(View.INVISIBLE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setVisibility(View.GONE);
        tv_title.setText("FAVORITES ITEMS");
        iv_menu.setImageResource(R.drawable.ic_back);//set image for back arrow
        iv_menu.setOnClickListener(this);//back arrow click
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Enables the top swipe-refresh only while the first row is visible; with firstVisibleItem
        // 3, for example, a downward drag scrolls the list instead of starting a full reload.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {//list scroll listener
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);

                }
            }
        });
        listView.setOnItemClickListener(this);//list item click
        // Bottom pull loads more rows; the top-of-list reload is handled by the SwipeRefreshLayout
        // set up below.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);//set mode for pull-refresh at end of list
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Appends the next page: limit keeps the value the last response set and items is
                // not cleared.
                callService();//Calling service.
            }
        });
        //SWIPE REFRESH ON TOP OF LIST...
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorTabBg), getResources().getColor(R.color.colorBgSlider));
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Full reload: empty the list and show it empty at once, then restart
                        // paging from 0 so the first page is fetched again.
                        items.clear();
                        adapter.notifyDataSetChanged();
                        limit = 0;
                        callService();
                    }
                }
        );

    }

    //-----------------------------------------------------------------------------------------------
    //                                @Call Service
    //-----------------------------------------------------------------------------------------------

    private void callService() {
        RequestParams params = new RequestParams();
        params.put(AppConstant.limit, limit);
        // Sends an empty string when no user id is stored.
        params.put(AppConstant.user_id, MyUtils.getString(this, AppConstant.user_id, ""));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, AppConstant.FAVORITE_LIST, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

                // A progress dialog covers each request and is dismissed on both success and
                // failure.
                MyUtils.showProgressDialog(FavoriteActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MyUtils.dismissProgressDialog();
                String responseString = new String(responseBody);
                GsonItem gson = new GsonBuilder().create().fromJson(responseString, GsonItem.class);
                // The limit is taken from the response before its error flag is read, so an error
                // reply also moves the paging offset.
                FavoriteActivity.this.limit = gson.getLimit();
                if (gson.getError()) {
                    MyUtils.ShowAlert(FavoriteActivity.this, gson.getErrorMsg(), getResources().getString(R.string.title_alert));
                } else {
                    // New rows are appended; a reload has already emptied items in the swipe
                    // handler.
                    items.addAll(gson.getItemList());
                    adapter.notifyDataSetChanged();
                }
                // Both refresh indicators are stopped whether or not the response carried an
                // error.
                listView.onRefreshComplete();
                completeRefresh(); //SWIPE REFRESH


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network or HTTP failure the list stays as it was, both indicators are
                // stopped and a generic server-error alert is shown.
                listView.onRefreshComplete();
                MyUtils.dismissProgressDialog();
                completeRefresh(); //SWIPE REFRESH
                MyUtils.ShowAlert(FavoriteActivity.this, getResources().getString(R.string.server_error), getResources().getString(R.string.title_alert));
            }
        });
    }

    /*This method is used for swipe refresh*/
    public void completeRefresh() {

        // Posts the change through a Handler so the swipe indicator is switched off on a later
        // pass of this thread's message loop rather than inside the response callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);// Disable the progress indicator
            }
        });
    }

    /*Move to Item Details Screen*/
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(FavoriteActivity.this, ItemDetailActivity.class);
        // Passes the item id, tab code 5 and the row position; ItemDetailActivity uses code 5 to
        // pick FavoriteActivity.items and the position to find the row whose view count it
        // increments.
        intent.putExtra(AppConstant.ITEM_ID, items.get(position).getId());
        intent.putExtra(AppConstant.TAB, 5);
        intent.putExtra(AppConstant.POSITION, position);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    //-----------------------------------------------------------------------------------------------
    //                                   @OnClick
    //-----------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the back arrow is wired to this listener; it closes the screen.
        if (R.id.iv_menu == id) {
            finish();
        }
    }

    //-----------------------------------------------------------------------------------------------
    //                                @ callback_Listener
    //-----------------------------------------------------------------------------------------------

    @Override
    public void isFavoriteItem(int position, boolean value) {
        // Called by ItemListAdapter when the favourite button on the row at position is toggled.
        callServiceFavorite(position, value);
    }

    //-----------------------------------------------------------------------------------------------
    //                                @Call Service For Favorite
    //-----------------------------------------------------------------------------------------------

    private void callServiceFavorite(final int position, boolean flag) {
        // The flag only labels the analytics event; the request itself carries just the item id
        // and user id.
        CustomGoogleAnaytics.startAnalytics(this, "Favorite Screen", "Item Favorite :" + flag);
        RequestParams params = new RequestParams();
        // position must index the same item both here and when the response arrives, because
        // items.get(position) is read again in the callback.
        params.put(AppConstant.ITEM_ID, items.get(position).getId());
        params.put(AppConstant.user_id, MyUtils.getString(this, AppConstant.user_id));
        Log.e("Category", params.toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, AppConstant.ADD_FAVORITE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

                MyUtils.showProgressDialog(FavoriteActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MyUtils.dismissProgressDialog();
                String responseString = new String(responseBody);
                // The reply is parsed into GsonFavorite, and only its error flag is used.
                GsonFavorite gson = new GsonBuilder().create().fromJson(responseString, GsonFavorite.class);
                Log.e("Category", responseString);
                // An error reply marks the item as not favourite and a success reply marks it as
                // favourite; the same value is then copied into MainActivity's three tab lists.
                if (gson.getError()){
                    items.get(position).setFavourite(false);
                    adapter.notifyDataSetChanged();

                    for (int i = 0; i < MainActivity.items_tab1.size(); i++) {

                        // Items are matched across lists by id, compared as trimmed strings
                        // ignoring case, so " 42" here matches "42" in a tab; every match is
                        // updated and that tab's adapter refreshed.
                        if (MainActivity.items_tab1.get(i).getId().toString().trim().equalsIgnoreCase(items.get(position).getId().toString().trim())) {
                            MainActivity.items_tab1.get(i).setFavourite(false);
                            MainActivity.adapter_tab1.notifyDataSetChanged();
                        }
                    }

                    for (int i = 0; i < MainActivity.items_tab2.size(); i++) {

                        if (MainActivity.items_tab2.get(i).getId().toString().trim().equalsIgnoreCase(items.get(position).getId().toString().trim())) {
                            MainActivity.items_tab2.get(i).setFavourite(false);
                            MainActivity.adapter_tab2.notifyDataSetChanged();
                        }
                    }
                    for (int i = 0; i < MainActivity.items_tab3.size(); i++) {

                        if (MainActivity.items_tab3.get(i).getId().toString().trim().equalsIgnoreCase(items.get(position).getId().toString().trim())) {
                            MainActivity.items_tab3.get(i).setFavourite(false);
                            MainActivity.adapter_tab3.notifyDataSetChanged();
                        }
                    }



                }else{
                    items.get(position).setFavourite(true);
                    adapter.notifyDataSetChanged();

                    // Same three-list sync as the error branch, with the flag set to true.
                    for (int i = 0; i < MainActivity.items_tab1.size(); i++) {

                        if (MainActivity.items_tab1.get(i).getId().toString().trim().equalsIgnoreCase(items.get(position).getId().toString().trim())) {
                            MainActivity.items_tab1.get(i).setFavourite(true);
                            MainActivity.adapter_tab1.notifyDataSetChanged();
                        }
                    }

                    for (int i = 0; i < MainActivity.items_tab2.size(); i++) {

                        if (MainActivity.items_tab2.get(i).getId().toString().trim().equalsIgnoreCase(items.get(position).getId().toString().trim())) {
                            MainActivity.items_tab2.get(i).setFavourite(true);
                            MainActivity.adapter_tab2.notifyDataSetChanged();
                        }
                    }
                    for (int i = 0; i < MainActivity.items_tab3.size(); i++) {

                        if (MainActivity.items_tab3.get(i).getId().toString().trim().equalsIgnoreCase(items.get(position).getId().toString().trim())) {
                            MainActivity.items_tab3.get(i).setFavourite(true);
                            MainActivity.adapter_tab3.notifyDataSetChanged();
                        }
                    }



                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure changes no flag anywhere; only the alert is shown.
                MyUtils.dismissProgressDialog();
                MyUtils.ShowAlert(FavoriteActivity.this, getResources().getString(R.string.server_error), getResources().getString(R.string.title_alert));
            }
        });
    }
}
