/*
 * Runs a text or voice search against the item search endpoint and shows the results in a list
 * that can be paged and refreshed. onCreate loads saved search history into the search box as
 * suggestions. It then wires the box, the pull-to-refresh list and the swipe layout, and searches
 * once with the text passed in the launching Intent. Every search goes through callService, which
 * records the term in history, posts it with the current limit offset, and appends the parsed
 * items to data_items before notifying the adapter. New searches clear the list and reset limit to
 * 0, while pulling from the list end keeps both and fetches the next page. Favourite taps from the
 * adapter post to the server and copy the resulting state onto matching items in MainActivity's
 * three static tab lists.
 */
package com.obmemex.foodzie;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;
import com.splunk.mint.Mint;
import com.obmemex.foodzie.Data.DataItemsList;
import com.obmemex.foodzie.Model.GsonFavorite;
import com.obmemex.foodzie.Model.GsonItem;
import com.obmemex.foodzie.Utils.MyUtils;
import com.obmemex.foodzie.adapter.ItemListAdapter;
import com.obmemex.foodzie.analytics.CustomGoogleAnaytics;
import com.obmemex.foodzie.constants.AppConstant;
import com.obmemex.foodzie.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener, ItemListAdapter.favoriteItemListner {

    /**
     * Backing list for the adapter; it is cleared by each new search and grown by addAll as pages
     * arrive, and onItemClick and callServiceFavorite read items from it by position.
     */
    List<DataItemsList> data_items = new ArrayList<>();
    ItemListAdapter adapter;
    PullToRefreshListView listView;
    SearchBox search;
    DatabaseHelper dbHelper;
    /**
     * Paging offset sent with each search request. It starts at 0, is reset to 0 by every new
     * search, and is replaced by the limit the server returns on each reply, so the next pull from
     * the list end asks for the following page. For example, a first search sends 0; if the reply
     * carries 10, a pull then sends 10.
     */
    int limit = 0;
    /**
     * Top swipe gesture that restarts the search; onScroll enables it only while the list shows
     * its first item.
     */
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Mint.initAndStartSession(getApplication(), getResources().getString(R.string.bugsense));

        // Created before findViewId, which reads search history through it.
        dbHelper = new DatabaseHelper(getApplicationContext());
        // Must run before setupAdapter, which needs the list view found here.
        findViewId();
        setupAdapter();

        // Shows the term passed by the caller in the box, then searches for it once if a
        // connection is available; without one only an alert is shown and the list stays empty.
        search.populateEditText(getIntent().getStringExtra(AppConstant.search_text));
        if (MyUtils.isInternet(SearchActivity.this)) {
            callService(getIntent().getStringExtra(AppConstant.search_text));
        }else {
            MyUtils.ShowAlert(SearchActivity.this, getResources().getString(R.string.internet), getResources().getString(R.string.title_alert));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        CustomGoogleAnaytics.startAnalytics(SearchActivity.this, "Search Screen", "Open");
    }

    @Override
    protected void onStop() {
        super.onStop();
        CustomGoogleAnaytics.stopAnalytics(SearchActivity.this);
    }

    /**
     * Binds a new adapter over data_items and registers this activity as its favourite listener,
     * so taps on an item's favourite control reach isFavoriteItem. Later code changes data_items
     * and then calls notifyDataSetChanged on this adapter.
     */
    private void setupAdapter() {
        data_items.clear();
        adapter = new ItemListAdapter(SearchActivity.this, data_items);
        adapter.setCustomButtonListner(SearchActivity.this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * Looks up the views and wires every listener: saved search terms become history suggestions
     * in the box first, then the menu, search, list, scroll and swipe handlers are attached.
     */
    private void findViewId() {
        search = (SearchBox) findViewById(R.id.searchbox);

        Cursor cursor = dbHelper.getRecentHistory();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Each history row is read inside its own try, so a row whose text cannot be
                    // read is logged and skipped without stopping the loop; rows with empty text
                    // add no suggestion.
                    try {
                        if (!cursor.getString(cursor.getColumnIndex("search_text")).toString().equalsIgnoreCase("")) {
                            SearchResult option = new SearchResult(cursor.getString(cursor.getColumnIndex("search_text")), getResources().getDrawable(R.drawable.ic_history));
                            search.addSearchable(option);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            }
            // Closed after the loop, also when the cursor had no rows and moveToFirst returned
            // false.
            cursor.close();
        }

        search.setLogoText("Search");
        search.setLogoTextColor(Color.parseColor("#e07857"));
        search.enableVoiceRecognition(this);
        search.setMenuListener(new SearchBox.MenuListener() {

            @Override
            public void onMenuClick() {
                // The menu button leaves this screen instead of opening a menu.
                finish();
                //Hamburger has been clicked
            }

        });
        search.setSearchListener(new SearchBox.SearchListener() {

            @Override
            public void onSearchOpened() {
            }

            @Override
            public void onSearchClosed() {
            }

            @Override
            public void onSearchTermChanged(String term) {

            }

            @Override
            public void onSearch(String searchTerm) {
                // A submitted search starts over: the list is emptied and limit reset to 0 before
                // the request, so results of the old term are not kept. The trimmed text of the
                // box is sent, not the searchTerm argument.
                if (MyUtils.isInternet(SearchActivity.this)) {
                    data_items.clear();
                    adapter.notifyDataSetChanged();
                    limit = 0;
                    callService(search.getSearchText().toString().trim());
                }else {
                    MyUtils.ShowAlert(SearchActivity.this, getResources().getString(R.string.internet), getResources().getString(R.string.title_alert));
                }
            }

            @Override
            public void onResultClick(SearchResult result) {
                //React to a result being clicked
                if (MyUtils.isInternet(SearchActivity.this)) {
                    // Picking a history suggestion restarts the search the same way as submitting
                    // one.
                    data_items.clear();
                    adapter.notifyDataSetChanged();
                    limit = 0;
                    callService(search.getSearchText().toString().trim());
                }else {
                    MyUtils.ShowAlert(SearchActivity.this, getResources().getString(R.string.internet), getResources().getString(R.string.title_alert));
                }
            }

            @Override
            public void onSearchCleared() {
                //Called when the clear button is clicked
            }

        });
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // Only pulling past the last item triggers the onRefresh below; the top gesture belongs to
        // the swipe layout.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                if (MyUtils.isInternet(SearchActivity.this)) {
                    // Loads the next page: the list and limit are kept, so the new items are
                    // appended after the current ones.
                    callService(search.getSearchText().toString().trim());
                }else {
                    MyUtils.ShowAlert(SearchActivity.this, getResources().getString(R.string.internet), getResources().getString(R.string.title_alert));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Enabled only when the first visible item is index 0, so a downward drag in the
                // middle of the list scrolls it instead of starting a swipe refresh.
                if (firstVisibleItem == 0)
                    mSwipeRefreshLayout.setEnabled(true);
                else
                    mSwipeRefreshLayout.setEnabled(false);
            }

        });

        // SwipeRefreshLayout

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorTabBg), getResources().getColor(R.color.colorBgSlider));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (MyUtils.isInternet(SearchActivity.this)) {
                    // An empty box shows an alert instead of sending a request; otherwise this
                    // restarts the search from offset 0 like onSearch.
                    if (!search.getSearchText().toString().trim().equalsIgnoreCase("")) {
                        data_items.clear();
                        adapter.notifyDataSetChanged();
                        limit = 0;
                        callService(search.getSearchText().toString().trim());
                    }else {
                        MyUtils.ShowAlert(SearchActivity.this, "Please search is not empty", getResources().getString(R.string.title_alert));
                    }
                }else {
                    MyUtils.ShowAlert(SearchActivity.this, getResources().getString(R.string.internet), getResources().getString(R.string.title_alert));
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only answers from the voice recognizer started by the search box are handled, and only
        // when recognition succeeded.
        if (requestCode == SearchBox.VOICE_RECOGNITION_CODE && resultCode == RESULT_OK) {
            //If Voice recognition is successful then it returns RESULT_OK
            ArrayList<String> results = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if (results.size() == 0) {

                MyUtils.ShowAlert(SearchActivity.this, "Oops something search...", getResources().getString(R.string.title_alert));

            } else {

                // Takes the first candidate into the box; no search is sent until the user submits
                // it.
                search.populateEditText(results.get(0).toString());
            }
        }


    }

    /**
     * Sends one search request for search_text at the current limit and appends the results. Every
     * call, including a pull for the next page, saves the term to history and adds it as a
     * suggestion before the request is made. The caller decides whether the list is cleared and
     * limit reset first.
     */
    private void callService(String search_text) {

        CustomGoogleAnaytics.startAnalytics(SearchActivity.this, "Search Screen", "search :" + search_text);

        ContentValues contentValues = new ContentValues();
        contentValues.put("search_text", search_text);
        dbHelper.saveRecentHistory(contentValues);

        SearchResult option = new SearchResult(search_text, getResources().getDrawable(R.drawable.ic_history));
        search.addSearchable(option);

        RequestParams params = new RequestParams();
        params.put(AppConstant.SEARCH_ITEM, search_text);
        params.put(AppConstant.limit, limit);
        // The stored user id is sent, or an empty string when none is saved.
        params.put(AppConstant.user_id, MyUtils.getString(SearchActivity.this, AppConstant.user_id, ""));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(SearchActivity.this, AppConstant.ITEM_LIST_BY_SEARCH, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // A progress dialog is shown from the start of the request until onSuccess
                        // or onFailure dismisses it.
                        MyUtils.showProgressDialog(SearchActivity.this);
                    }

                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                        MyUtils.dismissProgressDialog();
                        final String responseString = new String(responseBody);
                        Gson gson = new GsonBuilder().create();
                        GsonItem item = gson.fromJson(responseString, GsonItem.class);
                        // limit is taken from the reply before the error flag is checked, so an
                        // error reply also sets the offset used by the next pull.
                        limit = item.getLimit();
                        if (item.getError()) {
                            MyUtils.ShowAlert(SearchActivity.this, item.getErrorMsg(), getResources().getString(R.string.title_alert));
                        } else {
                            // Appended, not replaced, so pages accumulate in the order they
                            // arrive.
                            data_items.addAll(item.getItemList());
                            adapter.notifyDataSetChanged();

                        }
                        // Both refresh indicators are stopped whichever gesture began the request.
                        listView.onRefreshComplete();
                        completeRefresh();
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                        // A failed request leaves data_items and limit untouched, so a later pull
                        // asks for the same page again.
                        listView.onRefreshComplete();
                        completeRefresh();
                        MyUtils.dismissProgressDialog();
                        MyUtils.ShowAlert(SearchActivity.this, getResources().getString(R.string.server_error), getResources().getString(R.string.title_alert));
                    }
                });
    }
    /**
     * Stops the swipe layout spinner from a posted Runnable, so setRefreshing(false) runs after
     * the current message on this thread has finished.
     */
    public void completeRefresh(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

    }
    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent_item = new Intent(SearchActivity.this, ItemDetailActivity.class);
        // position indexes data_items directly; the detail screen receives only the item id.
        intent_item.putExtra(AppConstant.ITEM_ID, data_items.get(position).getId());
        startActivity(intent_item);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Posts the item id and user id to the favourite endpoint and sets the item's favourite state
     * from the reply.
     */
    private void callServiceFavorite(final int position, boolean favourite) {

        RequestParams params = new RequestParams();
        params.put(AppConstant.ITEM_ID, data_items.get(position).getId());
        params.put(AppConstant.user_id, MyUtils.getString(SearchActivity.this, AppConstant.user_id));
        Log.e("Search", params.toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(SearchActivity.this, AppConstant.ADD_FAVORITE, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        MyUtils.showProgressDialog(SearchActivity.this);
                    }

                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                        MyUtils.dismissProgressDialog();
                        final String responseString = new String(responseBody);
                        Gson gson = new GsonBuilder().create();
                        GsonFavorite item = gson.fromJson(responseString, GsonFavorite.class);
                        Log.e("Search", responseString);
                        // The reply's error flag decides the state: true marks the item as not a
                        // favourite, false marks it as one. The same value is then written to
                        // every item with the same id in MainActivity's three tab lists.
                        if (item.getError()) {

                            data_items.get(position).setFavourite(false);
                            adapter.notifyDataSetChanged();

                            for (int i=0;i<MainActivity.items_tab1.size();i++){

                                // Ids are compared as trimmed, case-insensitive strings; each
                                // match also refreshes that tab's adapter, so its list shows the
                                // change when the user returns there.
                                if (MainActivity.items_tab1.get(i).getId().toString().trim().equalsIgnoreCase(data_items.get(position).getId().toString().trim())){
                                    MainActivity.items_tab1.get(i).setFavourite(false);
                                    MainActivity.adapter_tab1.notifyDataSetChanged();
                                }
                            }
                            for (int i=0;i<MainActivity.items_tab2.size();i++){

                                if (MainActivity.items_tab2.get(i).getId().toString().trim().equalsIgnoreCase(data_items.get(position).getId().toString().trim())){
                                    MainActivity.items_tab2.get(i).setFavourite(false);
                                    MainActivity.adapter_tab2.notifyDataSetChanged();
                                }
                            }
                            for (int i=0;i<MainActivity.items_tab3.size();i++){

                                if (MainActivity.items_tab3.get(i).getId().toString().trim().equalsIgnoreCase(data_items.get(position).getId().toString().trim())){
                                    MainActivity.items_tab3.get(i).setFavourite(false);
                                    MainActivity.adapter_tab3.notifyDataSetChanged();
                                }
                            }

                        } else {

                            // Same copying into the tab lists as the error branch, with the
                            // favourite state set to true.
                            data_items.get(position).setFavourite(true);
                            adapter.notifyDataSetChanged();
                            for (int i=0;i<MainActivity.items_tab1.size();i++){

                                if (MainActivity.items_tab1.get(i).getId().toString().trim().equalsIgnoreCase(data_items.get(position).getId().toString().trim())){
                                    MainActivity.items_tab1.get(i).setFavourite(true);
                                    MainActivity.adapter_tab1.notifyDataSetChanged();
                                }
                            }
                            for (int i=0;i<MainActivity.items_tab2.size();i++){

                                if (MainActivity.items_tab2.get(i).getId().toString().trim().equalsIgnoreCase(data_items.get(position).getId().toString().trim())){
                                    MainActivity.items_tab2.get(i).setFavourite(true);
                                    MainActivity.adapter_tab2.notifyDataSetChanged();
                                }
                            }
                            for (int i=0;i<MainActivity.items_tab3.size();i++){

                                if (MainActivity.items_tab3.get(i).getId().toString().trim().equalsIgnoreCase(data_items.get(position).getId().toString().trim())){
                                    MainActivity.items_tab3.get(i).setFavourite(true);
                                    MainActivity.adapter_tab3.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                        // On failure no item is changed, either in this list or in the tab lists.
                        MyUtils.dismissProgressDialog();
                        MyUtils.ShowAlert(SearchActivity.this, getResources().getString(R.string.server_error), getResources().getString(R.string.title_alert));
                    }
                });
    }

    /**
     * Adapter callback registered in setupAdapter; it forwards the tapped row's position to
     * callServiceFavorite.
     */
    @Override
    public void isFavoriteItem(int position, boolean isFavoriteItem) {

        callServiceFavorite(position, isFavoriteItem);

    }
}
