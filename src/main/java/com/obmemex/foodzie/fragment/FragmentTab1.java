/*
 * Shows a paged list of items in one tab. The list, adapter and paging offset live as static
 * fields on MainActivity, so they outlast this fragment's view. callService POSTs the offset and
 * user id to the item list service, parses the reply with Gson, appends its items and keeps its
 * limit as the next offset. Pulling at the list's end loads the next page, swiping down at the top
 * clears the list and restarts at offset 0, and becoming visible with an empty list triggers the
 * first load. Tapping a row opens the detail screen, and the adapter's favorite callback posts the
 * item and sets its flag from the reply.
 */
package com.obmemex.foodzie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.splunk.mint.Mint;
import com.obmemex.foodzie.ItemDetailActivity;
import com.obmemex.foodzie.MainActivity;
import com.obmemex.foodzie.Model.GsonFavorite;
import com.obmemex.foodzie.Model.GsonItem;
import com.obmemex.foodzie.R;
import com.obmemex.foodzie.Utils.MyUtils;
import com.obmemex.foodzie.adapter.ItemListAdapter;
import com.obmemex.foodzie.constants.AppConstant;

import cz.msebera.android.httpclient.Header;

/**
 * setupAdapter registers this fragment as the adapter's favorite listener, and findViewId
 * registers it as the row click listener.
 */
public class FragmentTab1 extends Fragment implements AdapterView.OnItemClickListener, ItemListAdapter.favoriteItemListner {

    String TAG = "TabFragment1";
    PullToRefreshListView listView;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab1, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts a crash-reporting session with the key from resources each time the view is
        // created.
        Mint.initAndStartSession(getActivity(), getResources().getString(R.string.bugsense));

        // findViewId must run first because setupAdapter attaches the adapter to the listView it
        // assigns.
        findViewId(view);
        setupAdapter();

    }

    private void setupAdapter() {

        // A new adapter is built over the existing static list on every view creation, so rows
        // loaded earlier reappear without another request.
        MainActivity.adapter_tab1 = new ItemListAdapter(getActivity(), MainActivity.items_tab1);
        MainActivity.adapter_tab1.setCustomButtonListner(this);
        listView.setAdapter(MainActivity.adapter_tab1);
        MainActivity.adapter_tab1.notifyDataSetChanged();

    }

    private void findViewId(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // With PULL_FROM_END the pull gesture sits at the bottom. Its refresh calls callService
        // without resetting limit_tab1, so the next page is appended to the rows already shown.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                callService();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only allow swipe-to-refresh while the list is scrolled to the top
                if (firstVisibleItem == 0)
                    mSwipeRefreshLayout.setEnabled(true);
                else
                    mSwipeRefreshLayout.setEnabled(false);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        // Set the color scheme of the SwipeRefreshLayout
        mSwipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.colorTabBg),
                getResources().getColor(R.color.colorBgSlider));

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Reload from the start; refreshing is stopped when the request finishes.

                        MainActivity.items_tab1.clear();
                        MainActivity.adapter_tab1.notifyDataSetChanged();
                        // Clearing the rows and zeroing the offset before callService makes the
                        // reply fill the list from the first page, instead of landing after the
                        // old rows.
                        MainActivity.limit_tab1=0;
                        callService();

                    }
                }
        );
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the tab becomes visible and the shared list is empty. Switching back to
        // a tab that already has rows does not refetch them.
        if (isVisibleToUser && MainActivity.items_tab1.size() == 0) {
            callService();
        }
    }

    public void completeRefresh() {
        // setRefreshing(false) is posted to the current thread's message queue rather than run
        // inline. It therefore takes effect after the calling callback returns, and the calling
        // thread must have a Looper.
        new Handler().post(new Runnable() {
            @Override public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void callService() {

        RequestParams params = new RequestParams();
        // Sends the current offset. For example, the first load sends 0, and if the reply carries
        // limit 10, the next pull at the end sends 10.
        params.put(AppConstant.limit, MainActivity.limit_tab1);
        // The fragment must be created with an arguments Bundle holding user_id. Without
        // arguments, getArguments() returns null and this line throws.
        params.put(AppConstant.user_id, getArguments().getString(AppConstant.user_id));
        Log.e("Tab 1", params.toString());

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getActivity(), AppConstant.ITEM_LIST, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                MyUtils.showProgressDialog(getActivity());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MyUtils.dismissProgressDialog();
                // The progress dialog is dismissed before this check so it never stays up.
                // Everything after it needs an attached fragment for getActivity() and
                // getResources().
                if (!isAdded()) return;
                String responseString = new String(responseBody);
                Log.e(TAG, responseString + "");
                Gson gson = new GsonBuilder().create();
                GsonItem gsonData = gson.fromJson(responseString, GsonItem.class);
                // The limit is stored before the error check, so even an error reply sets the
                // offset used by the next request.
                MainActivity.limit_tab1 = gsonData.getLimit();

                // An error reply shows the server's message and leaves the rows unchanged.
                // Otherwise the items are appended, never replacing earlier ones.
                if (gsonData.getError()) {
                    MyUtils.ShowAlert(getActivity(), gsonData.getErrorMsg(), getResources().getString(R.string.title_alert));
                } else {
                    MainActivity.items_tab1.addAll(gsonData.getItemList());
                    MainActivity.adapter_tab1.notifyDataSetChanged();

                }

                // Every parsed reply stops both indicators: the pull-at-end one directly and the
                // swipe one through completeRefresh.
                listView.onRefreshComplete();
                completeRefresh();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the rows and the offset stay as they were, so the next pull sends the
                // same request again.
                listView.onRefreshComplete();
                MyUtils.dismissProgressDialog();
                if (!isAdded()) return;
                completeRefresh();
                MyUtils.ShowAlert(getActivity(), getResources().getString(R.string.server_error), getResources().getString(R.string.title_alert));
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        Intent in = new Intent(getActivity(), ItemDetailActivity.class);
        // position indexes the shared static list directly. The item id travels with tab number 1
        // and the row index as extras.
        in.putExtra(AppConstant.ITEM_ID, MainActivity.items_tab1.get(position).getId());
        in.putExtra(AppConstant.TAB, 1);
        in.putExtra(AppConstant.POSITION, position);
        startActivity(in);
        // Replaces the default transition with slide animations; it is called right after
        // startActivity so it applies to that launch.
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void isFavoriteItem(int position, boolean value) {
        // The boolean from the adapter is handed on, but the request sends only the item id and
        // the user id.
        callServiceFavorite(position, value);

    }

    private void callServiceFavorite(final int position, boolean flag) {

        RequestParams params = new RequestParams();
        // position is final so the reply handler can reach the same index in the shared list when
        // the reply arrives.
        params.put(AppConstant.ITEM_ID, MainActivity.items_tab1.get(position).getId());

        params.put(AppConstant.user_id,getArguments().getString(AppConstant.user_id));

        Log.e(TAG, params.toString());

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
                Log.e(TAG, responseString + "");

                Gson gson = new GsonBuilder().create();
                GsonFavorite gsonFavorite = gson.fromJson(responseString, GsonFavorite.class);
                // The flag follows the reply: an error reply sets it false, any other reply sets
                // it true, and the adapter then redraws.
                if (gsonFavorite.getError()) {
                    MainActivity.items_tab1.get(position).setFavourite(false);
                    MainActivity.adapter_tab1.notifyDataSetChanged();

                } else {
                    MainActivity.items_tab1.get(position).setFavourite(true);
                    MainActivity.adapter_tab1.notifyDataSetChanged();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request leaves the item's flag untouched. The server-error alert is
                // shown only while the fragment is attached.
                MyUtils.dismissProgressDialog();
                if (!isAdded()) return;
                MyUtils.ShowAlert(getActivity(), getResources().getString(R.string.server_error), getResources().getString(R.string.title_alert));

            }
        });


    }
}
