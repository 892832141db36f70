/*
 * Shows the login screen and signs a user in by one of three routes: email and password, Facebook,
 * or Google. Each route posts a RequestParams form to a backend endpoint with AsyncHttpClient,
 * parses the reply as GsonRegister, and on success stores user id, email and name through MyUtils
 * before opening MainActivity. The Facebook and Google flows both come back through
 * onActivityResult, which hands every result to the Facebook CallbackManager and passes RC_SIGN_IN
 * results to handleSignInResult. A background getToken task stores the Firebase instance token,
 * and all three login requests read it back from storage and send it.
 */
package com.obmemex.foodzie;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.splunk.mint.Mint;
import com.obmemex.foodzie.Model.GsonFacebookLogin;
import com.obmemex.foodzie.Model.GsonRegister;
import com.obmemex.foodzie.Utils.MyUtils;
import com.obmemex.foodzie.analytics.CustomGoogleAnaytics;
import com.obmemex.foodzie.constants.AppConstant;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Custom social rows; onClick turns a tap on ll_facebook into a click on the SDK LoginButton
     * and a tap on ll_google into a Google sign-in intent.
     */
    LinearLayout ll_facebook, ll_google;
    TextView tv_login, tv_signup;
    EditText et_email, et_password;
    /**
     * Collects Facebook login results; it only sees them because onActivityResult forwards every
     * activity result to it.
     */
    CallbackManager callbackManager;
    /**
     * SDK login button; besides its own taps, it is also clicked programmatically from the
     * ll_facebook branch of onClick.
     */
    LoginButton login;
    /**
     * Written by getToken on a background thread and copied into storage in onPostExecute on the
     * main thread; it starts empty.
     */
    String token = "";

    private GoogleApiClient mGoogleApiClient;
    private SignInButton signInButton;
    private GoogleSignInOptions gso;
    /**
     * Request code of the Google sign-in intent; onActivityResult compares against it to pick out
     * Google results.
     */
    private int RC_SIGN_IN = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The crash-reporting, Firebase and Facebook SDKs are initialised before facebookLogin
        // runs, because that method creates a CallbackManager and configures the SDK LoginButton.
        Mint.initAndStartSession(getApplication(), getResources().getString(R.string.bugsense));
        FirebaseApp.initializeApp(getApplicationContext());
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        findViewId();
        facebookLogin();
        GooglePlusLogin();
        // Runs the token fetch off the main thread; a login started before it finishes sends
        // whatever token is already stored, or the empty default.
        new getToken().execute();


    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every return to the foreground, so the screen-open event is logged again each
        // time the activity becomes visible, not only on creation.
        CustomGoogleAnaytics.startAnalytics(LoginActivity.this, "Login Screen", "Open");

    }

    @Override
    protected void onStop() {
        super.onStop();

        CustomGoogleAnaytics.stopAnalytics(LoginActivity.this);
    }

    //create an instance of Google sign in options and request the basic user's profile information with mail ID.
//also configure Google API client with Google sign in API and the options specified by gso
    private void GooglePlusLogin() {
        // DEFAULT_SIGN_IN plus requestEmail, so the returned account carries the email that
        // handleSignInResult sends to the backend.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

        signInButton = (SignInButton) findViewById(R.id.sign_in_button);
        //Specify the size of the button
        signInButton.setSize(SignInButton.SIZE_WIDE);
        signInButton.setScopes(gso.getScopeArray());

        // enableAutoManage ties the client's connection to this activity's lifecycle and sends
        // connection failures to onConnectionFailed, which ignores them.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        signInButton.setOnClickListener(this);
    }

    private void facebookLogin() {

        callbackManager = CallbackManager.Factory.create();

        login = (LoginButton) findViewById(R.id.login_button);
        // Email is requested alongside the public profile so the Graph request in RequestData can
        // return the email field.
        login.setReadPermissions(Arrays.asList("public_profile", "email"));

        // Callback registration

        login.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // Proceeds only when the SDK holds a current token, since RequestData builds its
                // Graph request from that same token.
                if (AccessToken.getCurrentAccessToken() != null) {

                    RequestData();
                }

            }

            // A cancelled or failed Facebook login does nothing; the user simply stays on this
            // screen.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });


    }

    public void RequestData() {
        // Queries the Graph API for the signed-in user; the callback turns the reply into the
        // backend login form and hands it to callFacebookLogin.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                JSONObject json = response.getJSONObject();
                System.out.println("Json data :" + json);
                try {
                    // The raw response JSON, not the object parameter, is serialised with
                    // String.valueOf and parsed; any exception from here to the call below ends in
                    // the server-error alert.
                    GsonFacebookLogin gson = new GsonBuilder().create().fromJson(String.valueOf(json), GsonFacebookLogin.class);

                    RequestParams params = new RequestParams();
                    params.put(AppConstant.name, gson.getName());
                    params.put(AppConstant.email, gson.getEmail());
                    // Facebook supplies one display name, so last_name is always sent empty.
                    params.put(AppConstant.last_name, "");
                    // a profile without picture data logs in without a picture
                    params.put(AppConstant.profile_pic, gson.getPicture() == null || gson.getPicture().getData() == null ? "" : gson.getPicture().getData().getUrl());
                    // Every login route in this screen sends type "1".
                    params.put(AppConstant.type, "1");
                    params.put(AppConstant.tocken, MyUtils.getString(LoginActivity.this, AppConstant.FIREBASE_TOKEN, ""));
                    // Locally stores a large-picture Graph URL built from the Facebook id, not the
                    // picture URL sent to the backend above.
                    MyUtils.putString(LoginActivity.this, AppConstant.PROFILE_PIC, "https://graph.facebook.com/" + gson.getId() + "/picture?type=large");
                    callFacebookLogin(params);

                } catch (Exception e) {
                    // the profile request failed: no answer to log in with
                    e.printStackTrace();
                    MyUtils.ShowAlert(LoginActivity.this, getResources().getString(R.string.server_error), getResources().getString(R.string.title_alert));
                }


            }
        });
        Bundle parameters = new Bundle();

        // Limits the reply to these fields, which cover every getter the callback uses: id, name,
        // email and picture.
        parameters.putString("fields", "id,name,link,email,picture");

        request.setParameters(parameters);

        request.executeAsync();


    }

    //hit facebook login service
    public void callFacebookLogin(RequestParams params) {

        CustomGoogleAnaytics.startAnalytics(LoginActivity.this, "Login Screen", "Login :with facebook");
        Log.e("Param:", "" + params.toString());

        AsyncHttpClient client = new AsyncHttpClient();
        // onStart shows the progress dialog, and both onSuccess and onFailure dismiss it before
        // doing anything else.
        client.post(LoginActivity.this, AppConstant.LOGIN_FACEBOOK, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                MyUtils.showProgressDialog(LoginActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MyUtils.dismissProgressDialog();
                // The body bytes are decoded with the platform default charset.
                String responseString = new String(responseBody);
                Log.e("Facebook", "" + responseString);

                GsonRegister gson = new GsonBuilder().create().fromJson(responseString, GsonRegister.class);
                // A rejection arrives in the body with the error flag set, so the flag, not the
                // HTTP status, chooses between the alert with the server's message and the login.
                if (gson.getError()) {
                    MyUtils.ShowAlert(LoginActivity.this, gson.getErrorMsg(), getResources().getString(R.string.title_alert));
                } else {
                    MyUtils.putString(LoginActivity.this, AppConstant.user_id, gson.getUserDetail().getId());
                    MyUtils.putString(LoginActivity.this, AppConstant.EMAIL, gson.getUserDetail().getEmail());
                    // First and last name are joined with one space, e.g. first "A" and an empty
                    // last name give "A " with a trailing space.
                    MyUtils.putString(LoginActivity.this, AppConstant.USER_NAME, gson.getUserDetail().getName() + " " + gson.getUserDetail().getLastName());
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    // finish removes the login screen from the back stack, so Back from
                    // MainActivity does not return here.
                    finish();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyUtils.dismissProgressDialog();
                // Any transport failure or non-success status shows the same generic server-error
                // alert.
                MyUtils.ShowAlert(LoginActivity.this, getResources().getString(R.string.server_error), getResources().getString(R.string.title_alert));
            }
        });
    }

    private void findViewId() {

        ll_facebook = (LinearLayout) findViewById(R.id.ll_facebook);
        ll_google = (LinearLayout) findViewById(R.id.ll_google);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_signup = (TextView) findViewById(R.id.tv_signup);
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        // All four views share this activity as listener, so onClick must tell them apart by view
        // id.
        tv_login.setOnClickListener(this);
        tv_signup.setOnClickListener(this);
        ll_facebook.setOnClickListener(this);
        ll_google.setOnClickListener(this);
    }

    /**
     * Posts the typed credentials to LOGIN; onClick only calls it after checking connectivity, a
     * non-empty valid email and a non-empty password.
     */
    private void callService() {

        CustomGoogleAnaytics.startAnalytics(LoginActivity.this, "Login Screen", "Login :with credential");
        RequestParams params = new RequestParams();
        // Trimmed the same way as in the checks in onClick, so the values sent are exactly the
        // ones validated.
        params.put(AppConstant.email, et_email.getText().toString().trim());
        params.put(AppConstant.password, et_password.getText().toString().trim());
        params.put(AppConstant.type, "1");
        params.put(AppConstant.tocken, MyUtils.getString(this, AppConstant.FIREBASE_TOKEN, ""));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(LoginActivity.this, AppConstant.LOGIN, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                MyUtils.showProgressDialog(LoginActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MyUtils.dismissProgressDialog();
                String responseString = new String(responseBody);

                GsonRegister gson = new GsonBuilder().create().fromJson(responseString, GsonRegister.class);
                if (gson.getError()) {
                    MyUtils.ShowAlert(LoginActivity.this, gson.getErrorMsg(), getResources().getString(R.string.title_alert));
                } else {
                    MyUtils.putString(LoginActivity.this, AppConstant.user_id, gson.getUserDetail().getId());
                    MyUtils.putString(LoginActivity.this, AppConstant.EMAIL, gson.getUserDetail().getEmail());
                    MyUtils.putString(LoginActivity.this, AppConstant.USER_NAME, gson.getUserDetail().getName() + " " + gson.getUserDetail().getLastName());
                    // Unlike the Facebook and Google routes, this route takes the stored profile
                    // picture from the backend reply.
                    MyUtils.putString(LoginActivity.this, AppConstant.PROFILE_PIC, gson.getUserDetail().getProfilePicFull());
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyUtils.dismissProgressDialog();
                MyUtils.ShowAlert(LoginActivity.this, getResources().getString(R.string.server_error), getResources().getString(R.string.title_alert));
            }
        });
    }

    @Override
    public void onClick(View view) {

        if (R.id.tv_login == view.getId()) {

            // Checks run in order: internet, non-empty email, email format, non-empty password;
            // only the first failure is shown, and callService runs only when all pass.
            if (MyUtils.isInternet(LoginActivity.this)) {
                if (et_email.getText().toString().trim().equalsIgnoreCase("")) {
                    MyUtils.ShowAlert(LoginActivity.this, "Please enter email", getResources().getString(R.string.title_alert));

                } else if (!MyUtils.IsValidEmail(et_email.getText().toString().trim())) {
                    MyUtils.ShowAlert(LoginActivity.this, "Please enter valid email", getResources().getString(R.string.title_alert));

                } else if (et_password.getText().toString().trim().equalsIgnoreCase("")) {
                    MyUtils.ShowAlert(LoginActivity.this, "Please enter password", getResources().getString(R.string.title_alert));

                } else {

                    callService();
                }
            } else {
                MyUtils.ShowAlert(LoginActivity.this, getResources().getString(R.string.internet), getResources().getString(R.string.title_alert));
            }

        } else if (R.id.tv_signup == view.getId()) {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            startActivity(intent);


        } else if (R.id.sign_in_button == view.getId()) {

            // The SDK's own Google button starts sign-in without the connectivity check that the
            // ll_google branch applies.
            signIn();

        } else if (R.id.ll_facebook == view.getId()) {
            // Any existing Facebook session is logged out first, so the programmatic button click
            // always starts a fresh login.
            LoginManager.getInstance().logOut();
            if (MyUtils.isInternet(LoginActivity.this)) {

                login.performClick();
            } else {
                MyUtils.ShowAlert(LoginActivity.this, getResources().getString(R.string.internet), getResources().getString(R.string.title_alert));
            }


        } else if (R.id.ll_google == view.getId()) {

            if (MyUtils.isInternet(LoginActivity.this)) {
                signIn();
            } else {
                MyUtils.ShowAlert(LoginActivity.this, getResources().getString(R.string.internet), getResources().getString(R.string.title_alert));
            }

        }


    }

    //this function  signs the user in with the Google Api Client
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The result returns to onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the Facebook CallbackManager first, whatever its request code, and
        // only then is it checked for Google.
        callbackManager.onActivityResult(requestCode, resultCode, data);


        // Only RESULT_OK results go on to handleSignInResult; a cancelled Google picker shows no
        // alert.
        if (RESULT_OK == resultCode) {
            //If the request code matches with RC_SIGN_IN
            if (requestCode == RC_SIGN_IN) {
                //define a new instance of GoogleSignInResult and call the method getSignInResultFromIntent with the data passed to the function which is onActivityResult
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            }
        }

    }

    /**
     * Builds the same form fields as the Facebook route from the Google account, stores the photo
     * URL locally and posts the form through callGoogleLogin.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        //If sign in is successful
        if (result.isSuccess()) {
            //Get google sign-in account - google sign-in account contains all the basic account information like name and email-id along with it's unique Id.
            GoogleSignInAccount acct = result.getSignInAccount();

            RequestParams params = new RequestParams();
            params.put(AppConstant.name, acct.getDisplayName());
            params.put(AppConstant.email, acct.getEmail());
            // The display name goes in name, so last_name is sent empty, as on the Facebook route.
            params.put(AppConstant.last_name, "");
            params.put(AppConstant.profile_pic, acct.getPhotoUrl());
            params.put(AppConstant.type, "1");
            params.put(AppConstant.tocken, MyUtils.getString(this, AppConstant.FIREBASE_TOKEN, ""));

            // accounts without a profile photo have no photo url
            MyUtils.putString(this, AppConstant.PROFILE_PIC, acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : "");

            callGoogleLogin(params);

        } else {
            // A failed sign-in result shows a generic retry alert and sends nothing to the
            // backend.
            MyUtils.ShowAlert(LoginActivity.this, "Oops something went wrong... please try again or later", getResources().getString(R.string.title_alert));


        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Same request and response handling as callFacebookLogin but against LOGIN_GOOGLE; it does
     * not store PROFILE_PIC because handleSignInResult already did.
     */
    public void callGoogleLogin(RequestParams params) {
        CustomGoogleAnaytics.startAnalytics(LoginActivity.this, "Login Screen", "Login :with Google Plus");
        Log.e("Param:", "" + params.toString());

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(LoginActivity.this, AppConstant.LOGIN_GOOGLE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                MyUtils.showProgressDialog(LoginActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MyUtils.dismissProgressDialog();
                String responseString = new String(responseBody);
                Log.e("Google Plus", "" + responseString);

                GsonRegister gson = new GsonBuilder().create().fromJson(responseString, GsonRegister.class);
                if (gson.getError()) {
                    MyUtils.ShowAlert(LoginActivity.this, gson.getErrorMsg(), getResources().getString(R.string.title_alert));
                } else {
                    MyUtils.putString(LoginActivity.this, AppConstant.user_id, gson.getUserDetail().getId());
                    MyUtils.putString(LoginActivity.this, AppConstant.EMAIL, gson.getUserDetail().getEmail());
                    MyUtils.putString(LoginActivity.this, AppConstant.USER_NAME, gson.getUserDetail().getName() + " " + gson.getUserDetail().getLastName());
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyUtils.dismissProgressDialog();
                MyUtils.ShowAlert(LoginActivity.this, getResources().getString(R.string.server_error), getResources().getString(R.string.title_alert));
            }
        });
    }

    /**
     * Gets the Firebase token in doInBackground and stores it in onPostExecute on the main thread,
     * passing it between the two through the token field.
     */
    public class getToken extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            // Whatever the call returns is written to storage unchanged in onPostExecute.
            token = FirebaseInstanceId.getInstance().getToken();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            MyUtils.putString(LoginActivity.this, AppConstant.FIREBASE_TOKEN, token);
            Log.e("Token", "" + MyUtils.getString(LoginActivity.this, AppConstant.FIREBASE_TOKEN, ""));
        }
    }


}
