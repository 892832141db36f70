/*
 * Shows one item's details in two pager tabs, Ingredients and Preparation, with a toolbar search
 * box that opens SearchActivity. The item id arrives in the ITEM_ID extra and is handed to
 * PagerAdapterDetails. When a connection is available, onCreate also posts a view-count request,
 * and an error-free reply increments the view count of the row that launched this screen. That row
 * is found through the TAB and POSITION extras in static lists owned by MainActivity,
 * CategoryActivity or FavoriteActivity, so the chosen list must still hold the item at that
 * position when the reply arrives.
 */
package com.obmemex.foodzie;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.splunk.mint.Mint;
import com.obmemex.foodzie.Model.GsonViewCount;
import com.obmemex.foodzie.Utils.MyUtils;
import com.obmemex.foodzie.adapter.PagerAdapterDetails;
import com.obmemex.foodzie.analytics.CustomGoogleAnaytics;
import com.obmemex.foodzie.constants.AppConstant;
import com.obmemex.foodzie.tablayout.CustomTabLayout;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;

//-----------------------------------------------------------------------------------------------
//Screen:- This is Item Detail Screen where Ingredients and Preparation data is showing into two tabs
//-----------------------------------------------------------------------------------------------

public class ItemDetailActivity extends AppCompatActivity implements View.OnClickListener {

    String TAG = "ItemDetailActivity";
    ImageView iv_menu;
    TextView tv_title;
    ImageView iv_search;
    SearchView searchView;
    CustomTabLayout tabLayout;
    ViewPager viewPager;
    PagerAdapterDetails adapter;

    //-----------------------------------------------------------------------------------------------
    //                                @initialization
    //-----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);
        Mint.initAndStartSession(this.getApplication(), getResources().getString(R.string.bugsense));
        // Tabs are built before the toolbar views; changeTabsFont, called inside setupTabs, needs
        // both tabs already added.
        setupTabs();
        findViewId();
        // The view count is requested only when a connection is available; otherwise an alert is
        // shown and the detail tabs, already set up, stay in place.
        if (MyUtils.isInternet(ItemDetailActivity.this)) {
            callServiceItemView();//call service
        } else {
            MyUtils.ShowAlert(ItemDetailActivity.this, getResources().getString(R.string.internet), getResources().getString(R.string.title_alert));
        }
    }

    /*Start and Stop Google Analytics*/

    @Override
    protected void onStart() {
        super.onStart();
        CustomGoogleAnaytics.startAnalytics(this, "Item Details Tabs Screen", "Open");
    }

    /*Start and Stop Google Analytics*/
    @Override
    protected void onStop() {
        super.onStop();
        CustomGoogleAnaytics.stopAnalytics(this);
    }

    //-----------------------------------------------------------------------------------------------
    //                    * Get Id form layout and Do required things here *
    //-----------------------------------------------------------------------------------------------

    private void findViewId() {
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        tv_title = (TextView) findViewById(R.id.tv_title);
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setVisibility(View.VISIBLE);
        // The SearchView's inner text field, close button and search button are looked up by
        // platform ids resolved through getIdentifier, so their colours, hint and icons can be
        // restyled.
        AutoCompleteTextView search_text = (AutoCompleteTextView) searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        search_text.setTextColor(Color.WHITE);//set search text color
        search_text.setHintTextColor(Color.WHITE);//set hint color
        search_text.setHint("Search...");//set search hint
        try {
            // Sets TextView's private cursor drawable field by reflection; any exception is
            // ignored, which leaves the default cursor.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(search_text, R.drawable.cursor); //Use the custom cursor drawable for the search text
        } catch (Exception e) {
        }
        int close_icon = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeIcon = (ImageView) searchView.findViewById(close_icon);
        closeIcon.setImageResource(R.drawable.ic_close);//set close button icon(image)

        int search_icon = searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
        ImageView searchIcon = (ImageView) searchView.findViewById(search_icon);
        searchIcon.setImageResource(R.drawable.ic_search);

        // Opening the search field hides the title, and the close listener below shows it again.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_title.setVisibility(View.GONE);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                tv_title.setVisibility(View.VISIBLE);
                // Returning false lets SearchView carry out its own close handling after the title
                // is restored.
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty query shows an alert instead of searching, and a non-empty one opens
                // SearchActivity with the text; returning false leaves SearchView's default submit
                // handling in place.
                if (query.equalsIgnoreCase("")) {
                    MyUtils.ShowAlert(ItemDetailActivity.this, "Please enter something...", ItemDetailActivity.this.getResources().getString(R.string.title_alert));
                } else {
                    Intent intent = new Intent(ItemDetailActivity.this, SearchActivity.class);
                    intent.putExtra(AppConstant.search_text, "" + query);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setVisibility(View.GONE);
        tv_title.setText("DETAIL");
        iv_menu.setImageResource(R.drawable.ic_back);//set image for back arrow
        iv_menu.setOnClickListener(this);//back arrow click
    }

    //-----------------------------------------------------------------------------------------------
    //                                @setup Tab Function
    //-----------------------------------------------------------------------------------------------

    private void setupTabs() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (CustomTabLayout) findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Ingredients"));
        tabLayout.addTab(tabLayout.newTab().setText("Preparation"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The pager adapter receives the tab count (2 here) and the item id from the launching
        // intent.
        adapter = new PagerAdapterDetails(getSupportFragmentManager(), this, tabLayout.getTabCount(), getIntent().getStringExtra(AppConstant.ITEM_ID));
        viewPager.setAdapter(adapter);
        // This listener and the tab-selected one below keep pager and tab strip in step both ways:
        // swiping selects the tab, and selecting a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        changeTabsFont();//call font type for text
    }

    //-----------------------------------------------------------------------------------------------
    //                                @Change Tab Font
    //-----------------------------------------------------------------------------------------------

    private void changeTabsFont() {

        //Type Font here(assets Folder)
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/Poppins-Medium.ttf");
        // Walks the tab strip, the TabLayout's first child, and each tab view's children, applying
        // the Poppins typeface to every TextView found; tabs added after this call would not get
        // it.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeface);
                }
            }
        }

    }

    //-----------------------------------------------------------------------------------------------
    //                                @call Service for item Icreament view
    //-----------------------------------------------------------------------------------------------

    private void callServiceItemView() {

        RequestParams params = new RequestParams();
        // Sends the item id and the stored user id, which is an empty string when none is stored.
        params.put(AppConstant.ITEM_ID, getIntent().getStringExtra(AppConstant.ITEM_ID));
        params.put(AppConstant.user_id, MyUtils.getString(this, AppConstant.user_id, ""));
        Log.e(TAG, "" + getIntent().getStringExtra(AppConstant.ITEM_ID));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, AppConstant.ITEM_VIEW_COUNT, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = new String(responseBody);
                Log.e(TAG, "" + responseString);
                GsonViewCount gson = new GsonBuilder().create().fromJson(responseString, GsonViewCount.class);
                // Only an error-free reply updates a list; error replies leave every count
                // unchanged.
                if (!gson.getError()) {
                    // TAB selects the list: 1 to 3 are MainActivity's tab lists, 4 is
                    // CategoryActivity.items and 5 is FavoriteActivity.items. A missing TAB
                    // defaults to 0 and matches no branch. POSITION, default 0, indexes the chosen
                    // list.
                    if (getIntent().getIntExtra(AppConstant.TAB, 0) == 1) {
                        // The count is stored as a string, so it is parsed, incremented and
                        // written back, turning "12" into "13"; a non-numeric value makes
                        // Integer.parseInt throw NumberFormatException.
                        int count = Integer.parseInt(MainActivity.items_tab1.get(getIntent().getIntExtra(AppConstant.POSITION, 0)).getItemView());
                        MainActivity.items_tab1.get(getIntent().getIntExtra(AppConstant.POSITION, 0)).setItemView("" + (count + 1));
                        MainActivity.adapter_tab1.notifyDataSetChanged();
                    } else if (getIntent().getIntExtra(AppConstant.TAB, 0) == 2) {
                        int count = Integer.parseInt(MainActivity.items_tab2.get(getIntent().getIntExtra(AppConstant.POSITION, 0)).getItemView());
                        MainActivity.items_tab2.get(getIntent().getIntExtra(AppConstant.POSITION, 0)).setItemView("" + (count + 1));
                        MainActivity.adapter_tab2.notifyDataSetChanged();
                    } else if (getIntent().getIntExtra(AppConstant.TAB, 0) == 3) {
                        int count = Integer.parseInt(MainActivity.items_tab3.get(getIntent().getIntExtra(AppConstant.POSITION, 0)).getItemView());
                        MainActivity.items_tab3.get(getIntent().getIntExtra(AppConstant.POSITION, 0)).setItemView("" + (count + 1));
                        MainActivity.adapter_tab3.notifyDataSetChanged();
                    } else if (getIntent().getIntExtra(AppConstant.TAB, 0) == 4) {
                        int count = Integer.parseInt(CategoryActivity.items.get(getIntent().getIntExtra(AppConstant.POSITION, 0)).getItemView());
                        CategoryActivity.items.get(getIntent().getIntExtra(AppConstant.POSITION, 0)).setItemView("" + (count + 1));
                        CategoryActivity.adapter.notifyDataSetChanged();
                    } else if (getIntent().getIntExtra(AppConstant.TAB, 0) == 5) {
                        // Tab code 5 is what FavoriteActivity passes when one of its rows is
                        // tapped.
                        int count = Integer.parseInt(FavoriteActivity.items.get(getIntent().getIntExtra(AppConstant.POSITION, 0)).getItemView());
                        FavoriteActivity.items.get(getIntent().getIntExtra(AppConstant.POSITION, 0)).setItemView("" + (count + 1));
                        FavoriteActivity.adapter.notifyDataSetChanged();
                    }

                }


            }

            // Failures are ignored: no count changes and no alert is shown.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    //-----------------------------------------------------------------------------------------------
    //                                   @OnClick
    //-----------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back arrow is the only view wired to this listener; it closes this screen.
        if (R.id.iv_menu == id) {
            finish();
        }
    }
}
