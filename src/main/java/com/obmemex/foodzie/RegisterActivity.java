/*
 * Collects a new user's first name, last name, email, password and an optional profile picture,
 * checks them on the device, and posts them as a form to the AppConstant.REGISTER endpoint. Every
 * click goes through onClick. The login link leaves for LoginActivity, the sign-up link validates
 * and then calls callService, and the image view opens a Gallery or Camera chooser. The chosen
 * picture comes back through onActivityResult, which stores its file path in profilePath, and
 * callService later reads that field to attach the file. A successful response saves the user's
 * id, email, full name and picture with MyUtils.putString, then replaces this screen with
 * MainActivity.
 */
package com.obmemex.foodzie;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.splunk.mint.Mint;
import com.obmemex.foodzie.Model.GsonRegister;
import com.obmemex.foodzie.Utils.MyUtils;
import com.obmemex.foodzie.analytics.CustomGoogleAnaytics;
import com.obmemex.foodzie.constants.AppConstant;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * tv_login and tv_singup work as clickable links. Both of them, and the profile image view,
     * use this activity as their click listener.
     */
    TextView tv_login,tv_singup;
    EditText et_firstname,et_lastname,et_email,et_password;
    CircleImageView iv_profile_image;

    String TAG="RegisterActivity";
    /**
     * Local file path of the chosen picture. The empty string means nothing was picked, and
     * callService then sends no pic part. Each successful gallery or camera result overwrites it.
     */
    String profilePath="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        
        // Starts a Mint session keyed by the bugsense string resource before the views are bound.
        Mint.initAndStartSession(RegisterActivity.this.getApplication(), getResources().getString(R.string.bugsense));
        // Must run after setContentView. Before that, findViewById finds no views, and setting the
        // listeners would throw.
        findViewId();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, paired with the stop in onStop, so each return to this screen
        // reports another "Open" event.
        CustomGoogleAnaytics.startAnalytics(RegisterActivity.this,"Register Screen","Open");
    }

    @Override
    protected void onStop() {
        super.onStop();
        CustomGoogleAnaytics.stopAnalytics(RegisterActivity.this);
    }

    private void findViewId()
    {
        tv_login=(TextView)findViewById(R.id.tv_login);
        tv_singup=(TextView)findViewById(R.id.tv_singup);

        et_firstname=(EditText)findViewById(R.id.et_firstname);
        et_lastname=(EditText)findViewById(R.id.et_lastname);
        et_email=(EditText)findViewById(R.id.et_email);
        et_password=(EditText)findViewById(R.id.et_password);
       
        iv_profile_image=(CircleImageView)findViewById(R.id.iv_profile_image);
        tv_login.setOnClickListener(this);
        tv_singup.setOnClickListener(this);
        iv_profile_image.setOnClickListener(this);
    }

    /**
     * Builds the request from the trimmed field text, so the values sent match the values onClick
     * validated. type is always the string "1", and tocken carries the saved FIREBASE_TOKEN, or
     * the empty default if none was stored.
     */
    private void callService()
    {
         RequestParams params = new RequestParams();
        params.put(AppConstant.name,et_firstname.getText().toString().trim());
        params.put(AppConstant.email,et_email.getText().toString().trim());
        params.put(AppConstant.password,et_password.getText().toString().trim());
        params.put(AppConstant.type,"1");
        params.put(AppConstant.last_name,et_lastname.getText().toString().trim());
        params.put(AppConstant.tocken, MyUtils.getString(RegisterActivity.this,AppConstant.FIREBASE_TOKEN,""));
        // If attaching the file throws, the exception is only printed, and the request still goes
        // out without a picture.
        try
        {
            if(!profilePath.equalsIgnoreCase(""))
            {
                File file=new File(profilePath) ;
                params.put(AppConstant.pic,file);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        // The post is asynchronous. onStart shows the progress dialog, and onSuccess and onFailure
        // each dismiss it before doing anything else.
        client.post(RegisterActivity.this, AppConstant.REGISTER, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart() {
                super.onStart();
                MyUtils.showProgressDialog(RegisterActivity.this);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                MyUtils.dismissProgressDialog();
                // The body is decoded with the platform default charset and mapped onto
                // GsonRegister. getError then decides between showing the server's message and
                // logging the user in.
                String responseString=new String(responseBody);
                GsonRegister gson=new GsonBuilder().create().fromJson(responseString,GsonRegister.class);
                if(gson.getError())
                {
                    MyUtils.ShowAlert(RegisterActivity.this,gson.getErrorMsg(),RegisterActivity.this.getResources().getString(R.string.title_alert));

                }
                else
                {
                    CustomGoogleAnaytics.startAnalytics(RegisterActivity.this,"Register Screen","Register New User:"+gson.getUserDetail().getName()+ " "+gson.getUserDetail().getLastName());
                    // These values are stored before the screen changes, so they are saved by the
                    // time MainActivity starts. The saved name joins first and last name with one
                    // space: for example, "Ann" and "Lee" become "Ann Lee".
                    MyUtils.putString(RegisterActivity.this,AppConstant.user_id,gson.getUserDetail().getId());
                    MyUtils.putString(RegisterActivity.this,AppConstant.EMAIL,gson.getUserDetail().getEmail());
                    MyUtils.putString(RegisterActivity.this,AppConstant.USER_NAME,gson.getUserDetail().getName()+ " "+gson.getUserDetail().getLastName());
                    MyUtils.putString(RegisterActivity.this,AppConstant.PROFILE_PIC,gson.getUserDetail().getProfilePicFull());
                    Intent intent=new Intent(RegisterActivity.this,MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the register screen from the back stack, so pressing Back
                    // in MainActivity does not return here.
                    finish();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                MyUtils.dismissProgressDialog();
                // Every failure shows the same generic server_error alert. Neither the status code
                // nor the response body is looked at.
                MyUtils.ShowAlert(RegisterActivity.this,RegisterActivity.this.getResources().getString(R.string.server_error),RegisterActivity.this.getResources().getString(R.string.title_alert));

            }
        });
    }
    /**
     * Tells the three clickable views apart by id. Any other id does nothing.
     */
    @Override
    public void onClick(View view)
    {
        if(R.id.tv_login==view.getId())
        {
            Intent intent=new Intent(RegisterActivity.this,LoginActivity.class);
            startActivity(intent);
            finish();
        }
        else if (R.id.tv_singup==view.getId())
        {
            // Connectivity is checked first, then the fields in a fixed order, and only the first
            // failing check is reported. For example, an empty first name hides an invalid email.
            // The password is only checked for being non-blank, with no length rule.
            if(MyUtils.isInternet(RegisterActivity.this))
            {
                if (et_firstname.getText().toString().trim().equalsIgnoreCase(""))
                {
                    MyUtils.ShowAlert(RegisterActivity.this, "Please enter first name", getResources().getString(R.string.title_alert));
                }
                else if (et_lastname.getText().toString().trim().equalsIgnoreCase(""))
                {
                    MyUtils.ShowAlert(RegisterActivity.this, "Please enter last name", getResources().getString(R.string.title_alert));
                }
                else if (et_email.getText().toString().trim().equalsIgnoreCase(""))
                {
                    MyUtils.ShowAlert(RegisterActivity.this, "Please enter email", getResources().getString(R.string.title_alert));
                } else if (!MyUtils.IsValidEmail(et_email.getText().toString().trim()))
                {
                    MyUtils.ShowAlert(RegisterActivity.this, "Please enter valid email", getResources().getString(R.string.title_alert));
                }
                else if (et_password.getText().toString().trim().equalsIgnoreCase(""))
                {
                    MyUtils.ShowAlert(RegisterActivity.this, "Please enter password", getResources().getString(R.string.title_alert));
                }
                else
                {
                    callService();
                }
            }
            else
            {
                MyUtils.ShowAlert(RegisterActivity.this, getResources().getString(R.string.internet),getResources().getString(R.string.title_alert));
            }
        }
        else if (R.id.iv_profile_image==view.getId())
        {
            // The index the user taps selects from this array: 0 opens the gallery, 1 the camera.
            // The picked image arrives later in onActivityResult.
            final CharSequence[] options = { "Gallery", "Camera"};
            AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this,R.style.MyAlertDialogStyle);
            // Cannot be cancelled by Back or an outside tap, so it closes only through an item or
            // the Cancel button. Cancel's listener adds nothing to the default dismiss.
            builder.setCancelable(false);
            builder.setTitle("Select your option:");
            builder.setItems(options, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (options[which] == "Gallery")
                    {
                        MyUtils.openGalleryIntent(RegisterActivity.this);
                    }
                    else if (options[which] == "Camera")
                    {
                       MyUtils.openCameraIntent(RegisterActivity.this);
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();


        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that is not RESULT_OK, such as the user backing out of the picker, or any other
        // request code leaves profilePath and the preview unchanged.
        if (RESULT_OK == resultCode && requestCode == AppConstant.SELECT_GALLERY)
        {
             // The gallery result is resolved to a file path, which is used both for the preview
             // and for the later upload.
             profilePath= MyUtils.getCursorToPath(data,RegisterActivity.this);
            iv_profile_image.setImageBitmap(MyUtils.getDecodeBitMap(profilePath));
            Log.e(TAG, "" + profilePath);
        }
        else if (RESULT_OK == resultCode && requestCode == AppConstant.SELECT_CAMERA)
        {
            // The camera result is read as a Bitmap and written into the MediaStore, so that a
            // real file path can be read back. The upload needs a File, not a Bitmap.
            Uri tempUri = getImageUri(MyUtils.getCameraImage(data));
            iv_profile_image.setImageBitmap(MyUtils.getCameraImage(data));
           profilePath=getRealPathFromURI(tempUri);
            Log.e(TAG, "" + profilePath);
        }

    }

    /**
     * MediaStore.Images.Media.insertImage stores the bitmap in the device image library with the
     * title "Title" and returns the new entry's content Uri as a string. The string is parsed back
     * into a Uri for getRealPathFromURI.
     */
    public Uri getImageUri(Bitmap inImage)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(RegisterActivity.this.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


    /**
     * Queries the content Uri with no projection and reads the DATA column of the first row, which
     * holds the image's file system path. The cursor is closed before the path is returned.
     */
    public String getRealPathFromURI(Uri uri)
    {
        Cursor cursor = RegisterActivity.this.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    /**
     * Receives the answer to a permission request whose code comes from MyUtils. Only
     * grantResults[0] is examined, so each request is handled as if it covered a single
     * permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            // When permission is granted, the matching picker opens right away. A denial or an
            // empty result array only shows a toast.
            case MyUtils.PERMISSION_GALLERY:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    MyUtils.openGalleryIntent(RegisterActivity.this);
                }
                else
                {
                    Toast.makeText(RegisterActivity.this, "Open Gallery Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            case MyUtils.PERMISSION_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    MyUtils.openCameraIntent(RegisterActivity.this);
                }
                else
                {
                    Toast.makeText(RegisterActivity.this, "Camera Gallery Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            // Request codes other than the two picker codes are passed to the superclass.
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
            }
        }
    }
}
