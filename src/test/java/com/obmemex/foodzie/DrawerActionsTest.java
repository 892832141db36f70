/*
 * Robolectric tests for the main screen's drawer and profile actions, each starting from a fully
 * loaded MainActivity. They check the share and rate intents, and the profile picture flow from
 * the offline alert to the stored upload URL. They also check the logout confirmation against the
 * server's answers. A small content provider answers the gallery query with a file the test
 * creates.
 */
package com.obmemex.foodzie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.obmemex.foodzie.Utils.MyUtils;
import com.obmemex.foodzie.constants.AppConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class DrawerActionsTest extends ScreenTestBase {

    /**
     * Web address of the app's store page, which both sharing and the rating fallback use.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.obmemex.foodzie";

    /**
     * Builds and starts MainActivity, then waits until its first tab shows five items, so clicks
     * act on a loaded screen.
     */
    static MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> MainActivity.items_tab1.size() == 5);
        return a;
    }

    /**
     * Answers every query with one row whose DATA column is path, whatever the URI or projection;
     * that column is what MyUtils.getCursorToPath reads.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test sets it before
         * registering the provider.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * Only query matters for these tests, so the other operations return fixed values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void shareOffersTheStoreLinkAndRateOpensTheStoreOrElseItsWebPage() {
        MainActivity a = main();
        a.findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(STORE, send.getStringExtra(Intent.EXTRA_TEXT));
        a.findViewById(R.id.ll_rating).performClick();
        // With activity checks still off, the market intent is recorded even though nothing
        // handles it.
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.obmemex.foodzie", market.getDataString());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // Registers a browser for the web store URL only, then turns on activity checks, so an
        // intent that nothing resolves, such as the market link, fails to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);
        shadowOf(app).checkActivities(true);
        a.findViewById(R.id.ll_rating).performClick();
        // The second rating click therefore lands on the web page instead of the store app.
        assertEquals(STORE, shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** Offline: the internet alert; online: Gallery/Camera, the gallery pick is uploaded and its URL stored. */
    @Test
    public void avatarUploadsThePickedPictureAndStoresItsUrl() throws Exception {
        logIn();
        MainActivity a = main();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, MyUtils.isInternet returns false.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.iv_profile_image).performClick();
        assertEquals(a.getString(R.string.internet), alertMessage());
        shadowOf(cm).setActiveNetworkInfo(online);
        a.findViewById(R.id.iv_profile_image).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Gallery", options.getAdapter().getItem(0));
        assertEquals("Camera", options.getAdapter().getItem(1));
        // Granted up front so openGalleryIntent starts the picker instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        File png = File.createTempFile("avatar", ".png");
        // A 3 by 2 PNG is enough to decode and upload.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        Gallery.path = png.getPath();
        // Registered under the authority used in the result URI below, so the screen's path query
        // reaches Gallery.
        Robolectric.setupContentProvider(Gallery.class, "tw2.gallery");
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://tw2.gallery/images/1")));
        // PROFILE_PIC changes to a server URL only after the upload answer arrives.
        waitFor(() -> MyUtils.getString(app, AppConstant.PROFILE_PIC).startsWith(AppConstant.baseUrl));
        // Downloading the stored URL and comparing bytes shows the server kept the file exactly as
        // picked.
        try (InputStream in = new URL(MyUtils.getString(app, AppConstant.PROFILE_PIC)).openStream()) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
        }
    }

    /** "No" keeps the user; the server refusing an unknown user keeps it too; "Yes" clears it and opens Login. */
    @Test
    public void logoutConfirmsThenClearsTheUserAndOpensLogin() {
        String user = logIn();
        MainActivity a = main();
        a.findViewById(R.id.tv_logout).performClick();
        assertEquals("Are you sure you want to logout?.", alertMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After No, waits for the confirmation dialog to close.
        waitFor(() -> alertMessage() == null);
        assertEquals(user, MyUtils.getString(app, AppConstant.user_id));
        assertFalse(a.isFinishing());
        // An id the server does not know, so the confirmed logout comes back as an error.
        MyUtils.putString(app, AppConstant.user_id, "999999");
        a.findViewById(R.id.tv_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForAlert("Unknown user");
        // On the error answer nothing is cleared and no screen is started.
        assertEquals("999999", MyUtils.getString(app, AppConstant.user_id));
        assertNull(shadowOf(a).getNextStartedActivity());
        MyUtils.putString(app, AppConstant.user_id, user);
        a.findViewById(R.id.tv_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // On success the main screen finishes. Because getString returns the empty string for a
        // missing key, the check below passes whether user_id was cleared or removed.
        waitFor(a::isFinishing);
        assertEquals("", MyUtils.getString(app, AppConstant.user_id));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
