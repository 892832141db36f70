/*
 * Runs the app's main screen, which holds a three-tab pager, a navigation drawer, a restyled
 * search bar and the user's profile picture. Drawer clicks are routed through onClick to category,
 * favorite, about, rating and share screens. Logout asks for confirmation, posts to the server,
 * and only on a success reply signs out of Facebook and Google, clears the stored user id and
 * opens the login screen. A profile change goes from the picker dialog to onActivityResult, then
 * to callProfileUpdate, which uploads the file, saves the returned URL in preferences and reloads
 * the image through updateProfilePic.
 */
package com.obmemex.foodzie;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.splunk.mint.Mint;
import com.obmemex.foodzie.Data.DataItemsList;
import com.obmemex.foodzie.Model.GsonItem;
import com.obmemex.foodzie.Model.GsonUpdateProfilePic;
import com.obmemex.foodzie.Utils.MyUtils;
import com.obmemex.foodzie.adapter.ItemListAdapter;
import com.obmemex.foodzie.adapter.PagerAdapter;
import com.obmemex.foodzie.analytics.CustomGoogleAnaytics;
import com.obmemex.foodzie.constants.AppConstant;
import com.obmemex.foodzie.tablayout.CustomTabLayout;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    /**
     * Log tag used by the profile upload and the picker result handling.
     */
    String TAG = "MainActivity";
    PagerAdapter adapter;

    ImageView iv_menu, iv_search;
    /**
     * Static, so other classes can reach the header without an instance; it holds the view of
     * whichever instance last ran findViewId.
     */
    public static LinearLayout ll_header;
    DrawerLayout drawer_layout;
    CircleImageView iv_profile_image;
    TextView tv_username, tv_logout, tv_title;
    LinearLayout ll_pasta, ll_breakfast, ll_desserts, ll_lunch, ll_dinner, ll_home, ll_rating, ll_share, ll_favorite,
            ll_about;

    /**
     * Local file path of the picked or captured image, filled in onActivityResult and handed to
     * callProfileUpdate; an empty path means no file is attached.
     */
    String profilePath = "";
    ViewPager viewPager;
    CustomTabLayout tabLayout;

    /**
     * Each tab has a public static item list, page limit and adapter; being static they are shared
     * by every instance and outlive activity recreation in the same process.
     */
    public static List<DataItemsList> items_tab1 = new ArrayList<>();
    public static int limit_tab1 = 0;
    public static ItemListAdapter adapter_tab1;
    public static List<DataItemsList> items_tab2 = new ArrayList<>();
    public static int limit_tab2 = 0;
    public static ItemListAdapter adapter_tab2;
    public static List<DataItemsList> items_tab3 = new ArrayList<>();
    public static int limit_tab3 = 0;
    public static ItemListAdapter adapter_tab3;
    /**
     * Built once in onCreate and used only by the logout flow to sign out of Google.
     */
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInOptions gso;
    SearchView searchView;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Starts a crash-reporting session using the key stored in a string resource.
        Mint.initAndStartSession(this.getApplication(), getResources().getString(R.string.bugsense));
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Clears any Facebook login state each time this screen is created.
        LoginManager.getInstance().logOut();

        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and sends connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this , this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Both steps look up views, so they must run after setContentView.
        setupTabs();
        findViewId();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with stopAnalytics in onStop, so each visible period of the screen is reported.
        CustomGoogleAnaytics.startAnalytics(this, "Main Screen", "Open");
    }

    @Override
    protected void onStop() {
        super.onStop();

        CustomGoogleAnaytics.stopAnalytics(this);
    }

    /**
     * Queries the file path column of every external video in the media store and logs each path;
     * the loop stops at the row count or when the cursor runs out, whichever comes first.
     */
    public void printNamesToLogCat() {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.Media.DATA};

        Cursor c = getContentResolver().query(uri, projection, null, null, null);
        if (c != null) {
            int count = c.getCount();

            for (int i = 0; i < count && c.moveToNext(); i++) {
                Log.d("VIDEO", c.getString(0));
            }
            c.close();
        }
    }

    /**
     * This method is used to show create custom tabLayout and set onPageChange listener it.
     */
    private void setupTabs() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        this.tabLayout = (CustomTabLayout) findViewById(R.id.tabLayout);
        this.tabLayout.addTab(this.tabLayout.newTab().setText("All"));
        this.tabLayout.addTab(this.tabLayout.newTab().setText("Most Recent"));
        this.tabLayout.addTab(this.tabLayout.newTab().setText("Most View"));

        this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The adapter is given the tab count, here 3, so the number of pages matches the tabs
        // added above.
        adapter = new PagerAdapter(this, getSupportFragmentManager(), this.tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping a page selects the matching tab, and the listener below moves the pager when a
        // tab is tapped, keeping the two in step both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));

        this.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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
        // Must run after the tabs are added, since it walks the tab views that already exist.
        changeTabsFont();
    }

    private void findViewId() {
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_header = (LinearLayout) findViewById(R.id.ll_header);

        //setup serarch icon
        searchView = (SearchView) findViewById(R.id.searchView);
        // The inner text field has no public accessor, so it is found through the platform id;
        // this depends on the SearchView layout containing that id.
        AutoCompleteTextView search_text = (AutoCompleteTextView) searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        search_text.setTextColor(Color.WHITE);
        search_text.setHintTextColor(Color.WHITE);
        search_text.setHint("Search...");

        // Reflection sets the private cursor drawable field of TextView; any exception is
        // swallowed, so the default cursor stays if the field is missing or blocked.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(search_text, R.drawable.cursor); //sets the custom cursor drawable on the search text
        } catch (Exception e) {
            /*ignored*/
        }

        //change the close icon
        int close_id = searchView.getContext().getResources().
                getIdentifier("android:id/search_close_btn", null, null);
        ImageView close_icon = (ImageView) searchView.findViewById(close_id);
        close_icon.setImageResource(R.drawable.ic_close);

        //change the search icon
        int search_id = searchView.getContext().getResources().
                getIdentifier("android:id/search_button", null, null);
        ImageView search_icon = (ImageView) searchView.findViewById(search_id);
        search_icon.setImageResource(R.drawable.ic_search);

        // The title is hidden while the search field is open and shown again on close, so the two
        // never share the header.
        searchView.setOnSearchClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                tv_title.setVisibility(View.GONE);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets SearchView go on with its default collapse.
                tv_title.setVisibility(View.VISIBLE);
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String search_text) {
                // An empty query shows an alert and stays here; anything else opens SearchActivity
                // with the query as an extra. Returning false lets SearchView perform its default
                // action.
                if (search_text.equalsIgnoreCase("")) {
                    MyUtils.ShowAlert(MainActivity.this, "Please enter something...", getResources().getString(R.string.title_alert));
                } else {
                    //open search activity here...
                    Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                    intent.putExtra(AppConstant.search_text, ""+search_text);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        iv_profile_image = (CircleImageView) findViewById(R.id.iv_profile_image);
        tv_username = (TextView) findViewById(R.id.tv_username);
        // Shows the saved user name, or an empty label if none is stored.
        tv_username.setText("" + MyUtils.getString(this, AppConstant.USER_NAME, ""));
        tv_logout = (TextView) findViewById(R.id.tv_logout);

        ll_pasta = (LinearLayout) findViewById(R.id.ll_pasta);
        ll_breakfast = (LinearLayout) findViewById(R.id.ll_breakfast);
        ll_desserts = (LinearLayout) findViewById(R.id.ll_desserts);
        ll_lunch = (LinearLayout) findViewById(R.id.ll_lunch);
        ll_dinner = (LinearLayout) findViewById(R.id.ll_dinner);
        ll_home = (LinearLayout) findViewById(R.id.ll_home);
        ll_rating = (LinearLayout) findViewById(R.id.ll_rating);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_favorite = (LinearLayout) findViewById(R.id.ll_favorite);
        ll_about = (LinearLayout) findViewById(R.id.ll_about);

        // Every clickable view uses this activity as its listener, so each click goes through the
        // id checks in onClick.
        iv_menu.setOnClickListener(this);
        iv_profile_image.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
        ll_pasta.setOnClickListener(this);
        ll_breakfast.setOnClickListener(this);
        ll_desserts.setOnClickListener(this);
        ll_lunch.setOnClickListener(this);
        ll_dinner.setOnClickListener(this);
        ll_home.setOnClickListener(this);
        ll_rating.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        ll_favorite.setOnClickListener(this);
        ll_about.setOnClickListener(this);
        // Called last, after iv_profile_image is assigned, since the image loader needs that view.
        updateProfilePic();
    }

    public void updateProfilePic(){
        // Loads the URL saved under PROFILE_PIC into the round image, with ic_profile as the
        // default drawable.
        UrlImageViewHelper.setUrlDrawable(iv_profile_image ,MyUtils.getString(this, AppConstant.PROFILE_PIC, ""), R.drawable.ic_profile);
    }

    private void changeTabsFont() {

        // The font is read from the assets folder on each call.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/Poppins-Medium.ttf");

        // The first child of the tab layout is taken as the strip holding one view per tab; every
        // TextView directly inside each tab view gets the font, and other children are skipped.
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

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id through one if-else chain, so at most one branch
        // runs per click.
        if (R.id.iv_menu == v.getId()) {
            drawer_layout.openDrawer(Gravity.START);

        } else if (R.id.iv_profile_image == v.getId()) {
            // Internet is checked first because the chosen image is uploaded right after it is
            // picked.
            if (MyUtils.isInternet(this)) {
                final CharSequence[] options = {"Gallery", "Camera"};
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle);

                // The dialog cannot be dismissed by tapping outside, so it closes only through a
                // choice or Cancel.
                builder.setCancelable(false);
                builder.setTitle("Select your option:");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reference comparison works here because the array holds the same string
                        // literals, which Java interns as single instances.
                        if (options[which] == "Gallery") {
                            MyUtils.openGalleryIntent(MainActivity.this);
                        } else if (options[which] == "Camera") {
                            MyUtils.openCameraIntent(MainActivity.this);
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            } else {
                MyUtils.ShowAlert(MainActivity.this, getResources().getString(R.string.internet), getResources().getString(R.string.title_alert));
            }
        } else if (R.id.ll_pasta == v.getId()) {
            // Each category row closes the drawer and opens CategoryActivity with a fixed id:
            // pasta 5, breakfast 4, desserts 3, lunch 2, dinner 1.
            closeDrawer();
            Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
            intent.putExtra(AppConstant.CATEGORY_ID, 5);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            CustomGoogleAnaytics.startAnalytics(this, "Main Screen", "Category:Pasta");
        } else if (R.id.ll_breakfast == v.getId()) {
            closeDrawer();
            Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
            intent.putExtra(AppConstant.CATEGORY_ID, 4);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            CustomGoogleAnaytics.startAnalytics(this, "Main Screen", "Category:Breakfast");
        } else if (R.id.ll_desserts == v.getId()) {
            closeDrawer();
            Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
            intent.putExtra(AppConstant.CATEGORY_ID, 3);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            CustomGoogleAnaytics.startAnalytics(this, "Main Screen", "Category:Desserts");
        } else if (R.id.ll_lunch == v.getId()) {
            closeDrawer();
            Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
            intent.putExtra(AppConstant.CATEGORY_ID, 2);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            CustomGoogleAnaytics.startAnalytics(this, "Main Screen", "Category:Lunch");
        } else if (R.id.ll_dinner == v.getId()) {
            closeDrawer();
            Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
            intent.putExtra(AppConstant.CATEGORY_ID, 1);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            CustomGoogleAnaytics.startAnalytics(this, "Main Screen", "Category:Dinner");
        } else if (R.id.tv_logout == v.getId()) {
            // Logout needs the network, since it is confirmed by the server before any local
            // sign-out.
            if (MyUtils.isInternet(this)) {
                logout();
            } else {
                MyUtils.ShowAlert(MainActivity.this, getResources().getString(R.string.internet), getResources().getString(R.string.title_alert));
            }
        } else if (R.id.ll_rating == v.getId()) {
            // Tries the store app's market link first; if no app can handle it,
            // ActivityNotFoundException is caught and the web store page is opened instead.
            final String appPackageName = this.getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } else if (R.id.ll_share == v.getId()) {
            final String appPackageName = this.getPackageName();
            // Shares the app's store page link as plain text through the system chooser.
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
            startActivity(Intent.createChooser(sharingIntent, "Share Deal"));

            CustomGoogleAnaytics.startAnalytics(this, "Main Screen", "Share App");
        } else if (R.id.ll_favorite == v.getId()) {
            // Unlike the category rows, this branch and the about branch leave the drawer open.
            Intent intent = new Intent(MainActivity.this, FavoriteActivity.class);
            startActivity(intent);

            CustomGoogleAnaytics.startAnalytics(this, "Main Screen", "Open favorite");
        } else if (R.id.ll_about == v.getId()) {
            //open about activity here...
            CustomGoogleAnaytics.startAnalytics(this, "Main Screen", "Open About");
            Intent intent = new Intent(MainActivity.this, AboutUsActivity.class);
            startActivity(intent);
        }
    }


    /*
     * This method is used to logout.
     * */
    public void logout() {
        // Cancelable confirmation dialog; only Yes starts the server logout, and No or a tap
        // outside just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle);
        builder.setMessage("Are you sure you want to logout?.");
        builder.setTitle("Alert");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        callServiceLogout();
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void callServiceLogout() {
        // Posts the stored user id; the progress dialog opens in onStart and is dismissed in both
        // success and failure.
        RequestParams params = new RequestParams();
        params.put(AppConstant.user_id, MyUtils.getString(this, AppConstant.user_id, ""));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, AppConstant.LOGOUT, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                MyUtils.showProgressDialog(MainActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MyUtils.dismissProgressDialog();
                String responseString = new String(responseBody);
                final Gson gson = new GsonBuilder().create();
                // The reply is parsed as JSON into GsonItem; when its error flag is set, the
                // server's message is shown and the user stays logged in.
                GsonItem model = gson.fromJson(responseString, GsonItem.class);

                if (model.getError()) {
                    MyUtils.ShowAlert(MainActivity.this, model.getErrorMsg(), getResources().getString(R.string.title_alert));
                } else {
                    CustomGoogleAnaytics.startAnalytics(MainActivity.this, "Main Screen", "Logout :" + MyUtils.getString(MainActivity.this, AppConstant.USER_NAME, ""));

                    // On success it signs out of Facebook and Google, clears the stored user id,
                    // opens LoginActivity and finishes this screen so Back does not return to it.
                    LoginManager.getInstance().logOut();
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(Status status)
                                {

                                }
                            });
                    LoginManager.getInstance().logOut();
                    MyUtils.putString(MainActivity.this, AppConstant.user_id, "");
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyUtils.dismissProgressDialog();
                MyUtils.ShowAlert(MainActivity.this, getResources().getString(R.string.server_error), getResources().getString(R.string.title_alert));
            }
        });
    }

    /**
     * Closes the drawer that slides in from the start edge, the same one iv_menu opens.
     */
    public void closeDrawer() {
        drawer_layout.closeDrawer(Gravity.START);
    }

    /*
     * This method is used to upodate profile picture.
     * */
    private void callProfileUpdate(String profile_path) {

        // Sends the user id and, when the path is not empty, the image file; RequestParams.put
        // with a File throws FileNotFoundException for a missing file, which is caught here, so
        // the request then goes out without the picture.
        RequestParams params = new RequestParams();
        params.put(AppConstant.user_id, MyUtils.getString(this, AppConstant.user_id, ""));

        try {
            if (!profile_path.equalsIgnoreCase("")) {
                File myFile = new File(profile_path);
                params.put(AppConstant.profile_pic, myFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("Profile Picture Param :", "" + params.toString());

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, AppConstant.UPDATE_PROFILE_PIC, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                MyUtils.showProgressDialog(MainActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MyUtils.dismissProgressDialog();
                // Decodes the reply body as a string, which is also logged before parsing.
                String responseString = new String(responseBody);
                Log.e(TAG, "" + responseString);

                final Gson gson = new GsonBuilder().create();
                GsonUpdateProfilePic model = gson.fromJson(responseString, GsonUpdateProfilePic.class);

                if (model.getError()) {
                    MyUtils.ShowAlert(MainActivity.this, model.getMsg(), getResources().getString(R.string.title_alert));
                } else {
                    // Saves the full image URL returned by the server, then reloads the round
                    // image from that saved value.
                    MyUtils.putString(MainActivity.this, AppConstant.PROFILE_PIC, model.getImgFullUrl());
                    updateProfilePic();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyUtils.dismissProgressDialog();
                // On any network or server failure the progress dialog is dismissed and a generic
                // server error is shown; the preview set in onActivityResult stays on screen.
                MyUtils.ShowAlert(MainActivity.this, getResources().getString(R.string.server_error), getResources().getString(R.string.title_alert));
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. For gallery picks, the path is read from the
        // returned data, previewed as a bitmap, then uploaded.
        if (RESULT_OK == resultCode && requestCode == AppConstant.SELECT_GALLERY) {
            profilePath = MyUtils.getCursorToPath(data, this);
            iv_profile_image.setImageBitmap(MyUtils.getDecodeBitMap(profilePath));
            Log.e(TAG, "" + profilePath);
            callProfileUpdate(profilePath);
        } else if (RESULT_OK == resultCode && requestCode == AppConstant.SELECT_CAMERA) {
            // The camera returns a bitmap rather than a file, so it is saved to the media store to
            // get a URI, and that URI's file path is then looked up for the upload.
            Uri tempUri = getImageUri(MyUtils.getCameraImage(data));
            iv_profile_image.setImageBitmap(MyUtils.getCameraImage(data));
            profilePath = getRealPathFromURI(tempUri);
            Log.e(TAG, "" + profilePath);
            callProfileUpdate(profilePath);
        }
    }

    /**
     * Saves the bitmap into the media store under the title "Title" and returns the content URI
     * string that insertImage gives back, parsed into a Uri.
     */
    public Uri getImageUri(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the DATA column of the first row for the URI, which holds the file path of the stored
     * image.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    /**
     * Only delegates to the default behaviour, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
