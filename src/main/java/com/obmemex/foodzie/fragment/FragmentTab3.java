/*
 * Shows a paged list of items held in MainActivity's static items_tab3 list and extends or reloads
 * it from the ITEM_LIST_BY_VIEWS endpoint. Each request sends the stored limit_tab3 and the
 * user_id argument, then stores the limit the server returns, so the next request continues from
 * there. Pulling at the list's end fetches the next page, while a swipe at the top clears the
 * list, resets the limit to 0 and fetches again. Tapping a row opens ItemDetailActivity, and the
 * adapter's favourite callback posts to ADD_FAVORITE and sets that row's flag from the response.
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

public class FragmentTab3 extends Fragment implements AdapterView.OnItemClickListener, ItemListAdapter.favoriteItemListner {


    /**
     * Pull-to-refresh list used only for pulling from the bottom to load the next page.
     */
    PullToRefreshListView listView;
    String TAG = "TabFragment3";
    /**
     * Top-of-list refresh control, enabled only while the first row is visible.
     */
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab3, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Mint.initAndStartSession(getActivity(), getResources().getString(R.string.bugsense));
        findViewId(view);
        setupAdapter();
    }

    private void setupAdapter() {
        // The adapter is kept in a MainActivity static so other screens, such as FragmentTab4, can
        // refresh this list after changing an item's favourite flag.
        MainActivity.adapter_tab3 = new ItemListAdapter(getActivity(), MainActivity.items_tab3);
        // Registers this fragment so isFavoriteItem receives the favourite taps from the rows.
        MainActivity.adapter_tab3.setCustomButtonListner(this);
        listView.setAdapter(MainActivity.adapter_tab3);
        MainActivity.adapter_tab3.notifyDataSetChanged();
    }

    private void findViewId(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // Bottom pull only, so a top swipe goes to the SwipeRefreshLayout and is not taken by this
        // list.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                callService();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                callService();
            }
        });

        // This listener reads mSwipeRefreshLayout, which is assigned further down, before
        // setupAdapter attaches any data.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Enabling the swipe only at row 0 lets an upward scroll in the middle of the list
                // move the list instead of starting a reload.
                if (firstVisibleItem == 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorTabBg), getResources().getColor(R.color.colorBgSlider));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared and the limit reset before the request, so addAll in
                // onSuccess starts a fresh first page instead of appending to old rows.
                MainActivity.items_tab3.clear();
                MainActivity.adapter_tab3.notifyDataSetChanged();
                MainActivity.limit_tab3 = 0;
                callService();
            }
        });


    }

    public void completeRefresh() {
        // Stopping the spinner is posted to the current thread's queue, so it runs after the
        // response callback returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Stop the refreshing indicator
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Loads only when the tab becomes visible and the shared list is still empty, so
        // revisiting a loaded tab does not fetch again.
        if (isVisibleToUser && MainActivity.items_tab3.size() == 0) {
            callService();
        }
    }

    private void callService() {
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        // With limit_tab3 at 0 the first page is requested. Each later request sends whatever
        // limit the previous response returned.
        params.put(AppConstant.limit, MainActivity.limit_tab3);
        params.put(AppConstant.user_id, getArguments().getString(AppConstant.user_id));
        client.post(getActivity(), AppConstant.ITEM_LIST_BY_VIEWS, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                MyUtils.showProgressDialog(getActivity());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The dialog is dismissed before the isAdded check, so it is closed even when the
                // fragment has left its activity.
                MyUtils.dismissProgressDialog();
                // When the fragment is detached, getActivity and getResources can no longer be
                // used, so the response is dropped.
                if (!isAdded()) return;
                String responseString = new String(responseBody);
                Log.e(TAG, "" + responseString);

                GsonItem gson = new GsonBuilder().create().fromJson(responseString, GsonItem.class);
                // The returned limit is stored before the error check, so an error response also
                // moves the paging position.
                MainActivity.limit_tab3 = gson.getLimit();
                if (gson.getError()) {
                    MyUtils.ShowAlert(getActivity(), gson.getErrorMsg(), getResources().getString(R.string.title_alert));
                } else {
                    // New rows are appended, so pages accumulate until a swipe refresh clears
                    // them.
                    MainActivity.items_tab3.addAll(gson.getItemList());
                    MainActivity.adapter_tab3.notifyDataSetChanged();
                }
                // Both refresh indicators are stopped on success and on failure, whichever gesture
                // started the request.
                listView.onRefreshComplete();
                completeRefresh();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                listView.onRefreshComplete();
                completeRefresh();
                MyUtils.dismissProgressDialog();
                if (!isAdded()) return;
                MyUtils.ShowAlert(getActivity(), getResources().getString(R.string.server_error), getResources().getString(R.string.title_alert));
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
        // The row's position indexes items_tab3 directly. The item id, tab number 3 and position
        // go to the detail screen as extras.
        intent.putExtra(AppConstant.ITEM_ID, MainActivity.items_tab3.get(position).getId());
        intent.putExtra(AppConstant.TAB, 3);
        intent.putExtra(AppConstant.POSITION, position);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void callServiceFavorite(final int position, boolean value) {

        RequestParams params = new RequestParams();
        // The position must still be valid in items_tab3 when this runs and again when the
        // response arrives, because the handler re-reads the list by index.
        params.put(AppConstant.ITEM_ID, MainActivity.items_tab3.get(position).getId());
        params.put(AppConstant.user_id, getArguments().getString(AppConstant.user_id));
        Log.e("Tab 1", params.toString());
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
                Log.e(TAG, "" + responseString);

                GsonFavorite gson = new GsonBuilder().create().fromJson(responseString, GsonFavorite.class);
                // The row's flag follows the server: an error reply unchecks it, any other reply
                // checks it.
                if (gson.getError()) {
                    MainActivity.items_tab3.get(position).setFavourite(false);
                    MainActivity.adapter_tab3.notifyDataSetChanged();
                } else {
                    MainActivity.items_tab3.get(position).setFavourite(true);
                    MainActivity.adapter_tab3.notifyDataSetChanged();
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

    @Override
    public void isFavoriteItem(int position, boolean value) {
        callServiceFavorite(position, value);

    }
}
