/*
 * Static helpers called by the screens without an instance: a private preferences file for stored
 * strings, an OK alert, one shared progress dialog, network and email checks, gallery and camera
 * pickers guarded by permissions, readers for their results, and a custom-tab web opener. The
 * progress dialog lives in a static field, so each show first dismisses the previous dialog and
 * each dismiss clears the field. Each picker call either asks for its permission or starts the
 * picker, never both.
 */
package com.obmemex.foodzie.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;

import com.obmemex.foodzie.constants.AppConstant;

/**
 * Static helpers shared by all screens: stored strings, alerts, the progress dialog, image picking
 * and opening web pages.
 */
public class MyUtils {

    /**
     * The one progress dialog of the app; showing a new one dismisses the previous one.
     */
    private static ProgressDialog progressDialog;

    /**
     * Request codes of the permission requests; RegisterActivity.onRequestPermissionsResult
     * answers them.
     */
    public static final int PERMISSION_GALLERY = 100;
    public static final int PERMISSION_CAMERA = 200;

    /**
     * All stored strings go through one file named by AppConstant.ShareFileName in private mode,
     * so a value written on one screen is read on every other.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(AppConstant.ShareFileName, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    /**
     * A missing key gives the empty string instead of null.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    /**
     * commit writes to disk before returning, so a read right afterwards, even from another
     * screen, sees the new value.
     */
    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * The OK button only dismisses the dialog; there is no callback, so the caller cannot react to
     * the tap.
     */
    public static void ShowAlert(Context context, String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Returns false when the service is unavailable or no network is active. A network that exists
     * but is still connecting also counts as offline.
     */
    public static boolean isInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Null is rejected before matching, and the platform's email pattern must match the whole
     * text, not just part of it.
     */
    public static boolean IsValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void showProgressDialog(Context context) {
        // Dismissing first keeps at most one dialog on screen and drops the reference to the old
        // one.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the back key cannot hide it; only dismissProgressDialog removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // the dialog's window is gone with its activity
            e.printStackTrace();
        }
        // Cleared even when dismiss threw, so the next show starts fresh.
        progressDialog = null;
    }

    public static void openGalleryIntent(Activity activity) {
        // Without the read permission this call only asks for it, and the picker is not started.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_GALLERY);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, AppConstant.SELECT_GALLERY);
        }
    }

    public static void openCameraIntent(Activity activity) {
        // Same pattern as the gallery: a missing camera permission leads to a request with
        // PERMISSION_CAMERA and no capture intent.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            activity.startActivityForResult(intent, AppConstant.SELECT_CAMERA);
        }
    }

    /**
     * @return the file path of the image picked from the gallery, "" if it can't be found
     */
    public static String getCursorToPath(Intent data, Context context) {
        String path = "";
        // With no intent or no URI, the empty path is returned without querying the resolver.
        if (data == null || data.getData() == null) {
            return path;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // Asks the content provider behind the picked URI for the DATA column, which holds the
        // file path.
        Cursor cursor = context.getContentResolver().query(data.getData(), projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (value != null) {
                    path = value;
                }
            }
            // Closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }

    public static Bitmap getDecodeBitMap(String path) {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The small picture the camera app returns in the "data" extra.
     */
    public static Bitmap getCameraImage(Intent data) {
        return (Bitmap) data.getExtras().get("data");
    }

    public static void startWebActivity(Context context, String url) {
        // Built with no options, so the tab uses the browser's defaults.
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }
}
