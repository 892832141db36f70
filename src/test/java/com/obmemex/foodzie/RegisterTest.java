/*
 * Exercises RegisterActivity: sign-up through fill, the order of its checks, server errors, the
 * picture chooser's permission requests, and uploading a gallery picture. Pictures is a stub
 * content provider under the foodzie.pictures authority. It answers any query with the URI's own
 * path in the DATA column, so a gallery result that points at a temporary PNG resolves to that
 * file. Results are read from preferences through MyUtils and from the server through post.
 */
package com.obmemex.foodzie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.foodzie.Utils.MyUtils;
import com.obmemex.foodzie.constants.AppConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class RegisterTest extends ScreenTestBase {

    @Test
    public void registerStoresUserAndOpensMain() {
        // A fresh email keeps the server from rejecting the registration as already taken.
        String email = newEmail();
        // A stale picture value shows that a registration without a picture stores "" in its
        // place.
        MyUtils.putString(app, AppConstant.PROFILE_PIC, "stale");
        RegisterActivity register = build();
        // The padded " Ann " must be stored as "Ann Lee", so the first name is trimmed.
        fill(register, " Ann ", "Lee", email, "pw1");
        assertEquals(MainActivity.class.getName(), waitForStarted(register).getComponent().getClassName());
        // The stored user id must equal the id the server returns when logging in with the same
        // credentials.
        assertEquals(post("login.php", "email", email, "password", "pw1").getAsJsonObject("user_detail").get("id").getAsString(),
                MyUtils.getString(app, AppConstant.user_id));
        assertEquals(email, MyUtils.getString(app, AppConstant.EMAIL));
        assertEquals("Ann Lee", MyUtils.getString(app, AppConstant.USER_NAME));
        assertEquals("", MyUtils.getString(app, AppConstant.PROFILE_PIC));
        assertTrue(register.isFinishing());
    }

    /** Internet first (on a valid form), then each field in order, then the server's answer. */
    @Test
    public void registerChecksInOrderAndShowsServerError() {
        String taken = newEmail();
        // Registers this email directly on the server so the form later hits "Email already
        // registered".
        post("register.php", "name", "Ann", "last_name", "Lee", "email", taken, "password", "pw1");
        RegisterActivity register = build();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the internet alert appears even though the form is valid.
        shadowOf(cm).setActiveNetworkInfo(null);
        fill(register, "Ann", "Lee", newEmail(), "pw1");
        waitForAlert(app.getString(R.string.internet));
        shadowOf(cm).setActiveNetworkInfo(network);
        // Each row holds first name, last name, email, password and the expected alert. A single
        // space counts as empty. Each row passes every check before the one it targets; for
        // example, row five has valid names and email but a blank password.
        String[][] cases = {{" ", "", "", "", "Please enter first name"}, {"Ann", " ", "", "", "Please enter last name"},
                {"Ann", "Lee", " ", "", "Please enter email"}, {"Ann", "Lee", "ann@", "", "Please enter valid email"},
                {"Ann", "Lee", taken, " ", "Please enter password"}, {"Ann", "Lee", taken, "pw2", "Email already registered"}};
        for (String[] c : cases) {
            fill(register, c[0], c[1], c[2], c[3]);
            waitForAlert(c[4]);
        }
        // After all six failures, nothing is started and no user id is stored.
        assertNull(shadowOf(register).getNextStartedActivity());
        assertEquals("", MyUtils.getString(app, AppConstant.user_id));
    }

    /** Without permission Gallery asks with 100 and Camera with 200; a granted answer opens the picker. */
    @Test
    public void pictureOptionsAskPermissionThenOpenPicker() {
        RegisterActivity register = build();
        ShadowActivity shadow = shadowOf(register);
        String[][] asked = {{Manifest.permission.READ_EXTERNAL_STORAGE, "100"}, {Manifest.permission.CAMERA, "200"}};
        for (int option = 0; option < 2; option++) {
            choose(register, option);
            // Exactly one permission is requested for each option.
            assertArrayEquals(new String[]{asked[option][0]}, shadow.getLastRequestedPermission().requestedPermissions);
            assertEquals(Integer.parseInt(asked[option][1]), shadow.getLastRequestedPermission().requestCode);
        }
        String[] gallery = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Clearing the started intents makes the next assertion see only what follows.
        shadow.clearNextStartedActivities();
        register.onRequestPermissionsResult(100, gallery, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());
        // The grant is made on the shadow application so the activity's own permission checks
        // pass.
        shadowOf(app).grantPermissions(gallery[0], Manifest.permission.CAMERA);
        // A granted answer to request code 100 opens ACTION_PICK with SELECT_GALLERY, and code 200
        // opens the camera.
        register.onRequestPermissionsResult(100, gallery, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(AppConstant.SELECT_GALLERY, picker.requestCode);
        register.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        picker = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, picker.intent.getAction());
        assertEquals(AppConstant.SELECT_CAMERA, picker.requestCode);
    }

    @Test
    public void registerWithGalleryPictureUploadsIt() throws Exception {
        File png = Files.createTempFile("face", ".png").toFile();
        // A 3 by 2 RGB image written as PNG is the file to upload.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        Robolectric.setupContentProvider(Pictures.class, "foodzie.pictures");
        // With the permission already granted, the gallery option starts the picker at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RegisterActivity register = build();
        choose(register, 0);
        Intent picker = shadowOf(register).getNextStartedActivity();
        // The content URI's path is the temporary file's absolute path, which Pictures returns as
        // DATA.
        shadowOf(register).receiveResult(picker, RegisterActivity.RESULT_OK,
                new Intent().setData(Uri.parse("content://foodzie.pictures" + png.getAbsolutePath())));
        fill(register, "Ann", "Lee", newEmail(), "pw1");
        waitForStarted(register);
        String url = MyUtils.getString(app, AppConstant.PROFILE_PIC);
        // The stored picture URL must lie under the server's uploads/ folder.
        assertTrue(url, url.startsWith(AppConstant.baseUrl + "uploads/"));
        try (InputStream in = new URL(url).openStream()) {
            // The downloaded bytes must equal the local file's bytes.
            assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
        }
    }

    public static class Pictures extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One DATA row holding the URI path, whatever projection or selection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static RegisterActivity build() {
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private static void choose(RegisterActivity register, int option) {
        register.findViewById(R.id.iv_profile_image).performClick();
        // Waits for the picture dialog and checks that item 1 is "Camera", so option 0 is the
        // gallery and 1 the camera.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Camera", options.getAdapter().getItem(1).toString());
        options.performItemClick(options.getChildAt(option), option, option);
    }

    /**
     * Sets all four fields, then taps tv_singup. Every call submits the form once.
     */
    private static void fill(RegisterActivity register, String first, String last, String email, String password) {
        ((TextView) register.findViewById(R.id.et_firstname)).setText(first);
        ((TextView) register.findViewById(R.id.et_lastname)).setText(last);
        ((TextView) register.findViewById(R.id.et_email)).setText(email);
        ((TextView) register.findViewById(R.id.et_password)).setText(password);
        register.findViewById(R.id.tv_singup).performClick();
    }
}
