/*
 * Lists the items of one category, chosen by the CATEGORY_ID int extra, in a pull-to-refresh list,
 * loading them from the server in pages and letting the user mark items favourite. Results land in
 * the static items list that the static adapter shows. The server returns the next limit, which
 * the pull-from-end handler sends back to append the next page, while the swipe refresh clears the
 * list and starts over at limit 0. Tapping an item opens ItemDetailActivity, and favourite changes
 * are copied into MainActivity's three static tab lists by matching item id.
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

public class CategoryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, ItemListAdapter.favoriteItemListner {
    String TAG = "com.obmemex.foodzie.CategoryActivity";
    // Declare the variable
    public static List<DataItemsList> items = new ArrayList<>();
    /**
     * Static adapter bound to items; each change made to items in this class is followed by
     * notifyDataSetChanged on it.
     */
    public static ItemListAdapter adapter;
    PullToRefreshListView listView;
    ImageView iv_menu, iv_search;
    TextView tv_title;
    SwipeRefreshLayout mSwipeRefreshLayout;

    //Declare the SearchView
    SearchView searchView;
    //Define the initial limit value
    int limit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Mint.initAndStartSession(getApplication(),getResources().getString(R.string.bugsense));

        //initilize the fields
        findViewById();
        //setup the adapter
        setupAdapter();
        //Call the API
        callService();
    }

    //Declare the analytics  method
    @Override
    protected void onStart() {
        super.onStart();
        CustomGoogleAnaytics.startAnalytics(this, "Category Screen", "Open");
    }

    //Declare the analytics method
    @Override
    protected void onStop() {
        super.onStop();
        CustomGoogleAnaytics.stopAnalytics(this);
    }

    //Setup the adapter
    private void setupAdapter() {
        // Clears the shared list before wrapping it, so the adapter shows exactly what later
        // addAll calls put into items.
        items.clear();
        adapter = new ItemListAdapter(this, items);
        adapter.setCustomButtonListner(this);
        listView.setAdapter(adapter);
    }

    //initilize the all view field
    private void findViewById() {
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setVisibility(View.INVISIBLE);

        tv_title = (TextView) findViewById(R.id.tv_title);

        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setVisibility(View.GONE);

        // Maps the category id to a title and an analytics event: 5 pasta, 4 breakfast, 3
        // desserts, 2 lunch, 1 dinner; any other value, including the default 0 when the extra is
        // missing, keeps the layout's title and sends no category event.
        if (getIntent().getIntExtra(AppConstant.CATEGORY_ID, 0) == 5) {
           //set the title using the category value
            tv_title.setText("PASTA");
            CustomGoogleAnaytics.startAnalytics(this, "Category Screen", "Select Category: PASTA");

        } else if (getIntent().getIntExtra(AppConstant.CATEGORY_ID, 0) == 4) {
            tv_title.setText("BREAKFAST");
            CustomGoogleAnaytics.startAnalytics(this, "Category Screen", "Select Category: BREAKFAST");
        } else if (getIntent().getIntExtra(AppConstant.CATEGORY_ID, 0) == 3) {

            tv_title.setText("DESSERTS");
            CustomGoogleAnaytics.startAnalytics(this, "Category Screen", "Select Category: DESSERTS");
        } else if (getIntent().getIntExtra(AppConstant.CATEGORY_ID, 0) == 2) {
            tv_title.setText("LUNCH");
            CustomGoogleAnaytics.startAnalytics(this, "Category Screen", "Select Category: LUNCH");
        } else if (getIntent().getIntExtra(AppConstant.CATEGORY_ID, 0) == 1) {
            tv_title.setText("DINNER");
            CustomGoogleAnaytics.startAnalytics(this, "Category Screen", "Select Category: DINNER");
        }
        //set the menu button image view
        iv_menu.setImageResource(R.drawable.ic_back);
        iv_menu.setOnClickListener(this);

        //intilize the listview
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe refresh only works while the list is scrolled to the top
                if (firstVisibleItem == 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else
                {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });

        //listview item click listner attach
        listView.setOnItemClickListener(this);
        // Pulling is allowed only at the bottom, so this gesture is the load-more path: it keeps
        // items and limit, and callService appends the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                //call the API for more data
                callService();
            }
        });

        // Initialize the swipe refresh layout
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        //set color for swipe refresh layout
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorTabBg),
                getResources().getColor(R.color.colorBgSlider));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //clear old data
                items.clear();
                adapter.notifyDataSetChanged();
                //refresh the data form initial limit
                limit = 0;

                // With limit at 0 this request fetches the first page into the now empty list.
                callService();
            }
        });
    }

    //API call for getting all the category wise list
    private void callService() {
        // Sends the current limit, the stored user id (empty when none is saved) and the category
        // id as a string; the id is sent as 0 when the extra is missing.
        RequestParams params = new RequestParams();
        params.put(AppConstant.limit, limit);
        params.put(AppConstant.user_id, MyUtils.getString(this, AppConstant.user_id, ""));
        params.put(AppConstant.CATEGORY_ID, "" + getIntent().getIntExtra(AppConstant.CATEGORY_ID, 0));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, AppConstant.ITEM_LIST_BY_CATEGORY, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog shown here is dismissed in both the success and the failure
                // callback.
                MyUtils.showProgressDialog(CategoryActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MyUtils.dismissProgressDialog();
                String responseString = new String(responseBody);

                //convert JSON to GSON object
                GsonItem gson = new GsonBuilder().create().fromJson(responseString, GsonItem.class);
                limit = gson.getLimit();

                if (gson.getError()) {
                    MyUtils.ShowAlert(CategoryActivity.this, gson.getErrorMsg(), getResources().getString(R.string.title_alert));
                } else {
                    // New items are appended after those already loaded, so successive pages build
                    // one growing list.
                    items.addAll(gson.getItemList());
                    adapter.notifyDataSetChanged();
                }
                // Both refresh indicators are stopped: the pull-from-end one on listView and the
                // swipe spinner through completeRefresh.
                listView.onRefreshComplete();

                completeRefresh();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                listView.onRefreshComplete();
                MyUtils.dismissProgressDialog();

                completeRefresh();

                // A failed request leaves the list and limit unchanged, so the next pull asks for
                // the same page again.
                MyUtils.ShowAlert(CategoryActivity.this, getResources().getString(R.string.server_error), getResources().getString(R.string.title_alert));
            }
        });
    }

    //Method for complete the refresh
    public void completeRefresh() {
        // The spinner is turned off in a Runnable posted to a new Handler on the calling thread's
        // looper, so it runs after the current work finishes rather than inside the caller.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    //After the item click on listview item detail view
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent item_detail = new Intent(this, ItemDetailActivity.class);
        // Passes the item's id, the tab value 4 and the list position; position is used directly
        // as an index into items.
        item_detail.putExtra(AppConstant.ITEM_ID, items.get(position).getId());
        item_detail.putExtra(AppConstant.TAB, 4);
        item_detail.putExtra(AppConstant.POSITION, position);

        startActivity(item_detail);
        // The new screen slides in from the right as this one slides out to the left.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    //after the click on menu button go the previous screen
    @Override
    public void onClick(View v) {
        if (R.id.iv_menu == v.getId()) {
            finish();
        }
    }

    //Method for making the favourite item
    @Override
    public void isFavoriteItem(final int position, boolean value) {
        // Called by the adapter through favoriteItemListner with the tapped row's position.
        callServiceFavorite(position, value);
    }

    //Method for adding favourite item
    private void callServiceFavorite(final int position, final boolean flag) {

        RequestParams params = new RequestParams();
        // The request carries only the item id and the user id; the reply decides which state the
        // item ends in.
        params.put(AppConstant.ITEM_ID, items.get(position).getId());
        params.put(AppConstant.user_id, MyUtils.getString(this, AppConstant.user_id));

        Log.e("Category", params.toString());

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, AppConstant.ADD_FAVORITE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                MyUtils.showProgressDialog(CategoryActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MyUtils.dismissProgressDialog();

                String responseString = new String(responseBody);
                GsonFavorite gson = new GsonBuilder().create().fromJson(responseString, GsonFavorite.class);

                Log.e("Category", responseString);

                // An error reply marks the item not favourite and any other reply marks it
                // favourite; the same value is then copied to the matching items in MainActivity's
                // three tab lists.
                if (gson.getError()) {
                    // Set false the favourite
                    items.get(position).setFavourite(false);
                    adapter.notifyDataSetChanged();

                    /**For Tab 1*/
                    for (int i = 0; i < MainActivity.items_tab1.size(); i++) {
                        // Items match when their ids, turned to strings and trimmed, are equal
                        // ignoring case; each match in the tab list is updated, and that tab's
                        // adapter is notified once per match.
                        if (MainActivity.items_tab1.get(i).getId().toString().trim().equalsIgnoreCase(
                                items.get(position).getId().toString().trim())) {
                            MainActivity.items_tab1.get(i).setFavourite(false);
                            MainActivity.adapter_tab1.notifyDataSetChanged();
                        }
                    }
                    /**For Tab 2*/
                    for (int i = 0; i < MainActivity.items_tab2.size(); i++) {
                        if (MainActivity.items_tab2.get(i).getId().toString().trim().equalsIgnoreCase(
                                items.get(position).getId().toString().trim())) {
                            MainActivity.items_tab2.get(i).setFavourite(false);
                            MainActivity.adapter_tab2.notifyDataSetChanged();
                        }
                    }
                    /**For Tab 3*/
                    for (int i = 0; i < MainActivity.items_tab3.size(); i++) {
                        if (MainActivity.items_tab3.get(i).getId().toString().trim().equalsIgnoreCase(
                                items.get(position).getId().toString().trim())) {
                            MainActivity.items_tab3.get(i).setFavourite(false);
                            MainActivity.adapter_tab3.notifyDataSetChanged();
                        }
                    }

                } else {
                    // Set true the favourite
                    items.get(position).setFavourite(true);
                    adapter.notifyDataSetChanged();

                    /**For Tab 1*/
                    for (int i = 0; i < MainActivity.items_tab1.size(); i++) {
                        // Same id match as in the error branch, but setting favourite to true.
                        if (MainActivity.items_tab1.get(i).getId().toString().trim().equalsIgnoreCase(
                                items.get(position).getId().toString().trim())) {
                            MainActivity.items_tab1.get(i).setFavourite(true);
                            MainActivity.adapter_tab1.notifyDataSetChanged();
                        }
                    }
                    /**For Tab 2*/
                    for (int i = 0; i < MainActivity.items_tab2.size(); i++) {
                        if (MainActivity.items_tab2.get(i).getId().toString().trim().equalsIgnoreCase(
                                items.get(position).getId().toString().trim())) {
                            MainActivity.items_tab2.get(i).setFavourite(true);
                            MainActivity.adapter_tab2.notifyDataSetChanged();
                        }
                    }
                    /**For Tab 3*/
                    for (int i = 0; i < MainActivity.items_tab3.size(); i++) {
                        if (MainActivity.items_tab3.get(i).getId().toString().trim().equalsIgnoreCase(
                                items.get(position).getId().toString().trim())) {
                            MainActivity.items_tab3.get(i).setFavourite(true);
                            MainActivity.adapter_tab3.notifyDataSetChanged();
                        }
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyUtils.dismissProgressDialog();
                // A failed request changes no favourite flag anywhere; only an alert is shown.
                MyUtils.ShowAlert(CategoryActivity.this, getResources().getString(R.string.server_error), getResources().getString(R.string.title_alert));
            }
        });
    }
}
