/*
 * Tests Google and Facebook log-in on the login screen without either provider's screens.
 * Robolectric records each button's sign-in start, and the test answers it with a crafted result
 * intent. A log-in counts as successful when Main is started, Login is finishing, and the stored
 * id matches what the web service returns when asked directly for the same e-mail. Each failure
 * must leave Login with an alert or nothing, and no stored user id.
 */
package com.obmemex.foodzie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.FacebookResults;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.obmemex.foodzie.Utils.MyUtils;
import com.obmemex.foodzie.constants.AppConstant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;

public class SocialLoginTest extends ScreenTestBase {

    @Test
    public void googleSignInLogsInAndOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The Google request must target the sign-in hub activity with request code 100.
        ShadowActivity.IntentForResult signIn = googleSignIn(login);
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.intent.getComponent().getClassName());
        assertEquals(100, signIn.requestCode);
        String email = newEmail();
        // The crafted account reaches onActivityResult as if Google had answered; its photo URL is
        // expected to end up in PROFILE_PIC.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, account(email, "https://photos.example/g.png"));
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        // The same e-mail is posted to login_google.php again, so this holds only if the endpoint
        // answers a repeated e-mail with the same user.
        assertEquals(userId("login_google.php", email), MyUtils.getString(app, AppConstant.user_id));
        assertEquals(email, MyUtils.getString(app, AppConstant.EMAIL));
        assertEquals("https://photos.example/g.png", MyUtils.getString(app, AppConstant.PROFILE_PIC));
        assertTrue(login.isFinishing());
    }

    /** No network blocks both buttons; a cancelled sign-in does nothing; an OK without account or e-mail alerts; so does a Facebook log-in whose profile request fails. */
    @Test
    public void socialLogInFailuresStayOnLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored once the offline checks are done.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int button : new int[]{R.id.ll_google, R.id.ll_facebook}) {
            login.findViewById(button).performClick();
            waitForAlert(app.getString(R.string.internet));
            // The alert is dismissed so the next button's wait can only pass on a new alert, not
            // on this one still showing.
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertNull(shadowOf(login).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(network);
        Intent signIn = googleSignIn(login).intent;
        // The result carries only a status and no account, and is first delivered as cancelled and
        // then as OK.
        Intent failed = new Intent().putExtra("googleSignInStatus", new Status(12501));
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, failed);
        // A condition that is always true just runs the looper once, so any reaction to the cancel
        // is processed before checking that no alert shows.
        waitFor(() -> true);
        assertNull(alertMessage());
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, failed);
        waitForAlert("Oops something went wrong... please try again or later");
        // An account with an empty e-mail and no photo is refused with "Email is required".
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, account("", null));
        waitForAlert("Email is required");
        login.findViewById(R.id.ll_facebook).performClick();
        Intent facebook = started(login).intent;
        // The network is removed after the Facebook request started, so the request made once the
        // token arrives fails and the server_error alert shows.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, FacebookResults.tokenResult(facebook, token(login, "1")));
        waitForAlert(app.getString(R.string.server_error));
        assertNull(shadowOf(login).getNextStartedActivity());
        // Nothing was stored, so the user id still reads as an empty string.
        assertEquals("", MyUtils.getString(app, AppConstant.user_id));
    }

    @Test
    public void facebookLogInOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ll_facebook).performClick();
        ShadowActivity.IntentForResult facebook = started(login);
        assertEquals("com.facebook.FacebookActivity", facebook.intent.getComponent().getClassName());
        // A nanoTime id gives a new Facebook user on each run. The e-mail and picture asserted
        // below are derived from that id.
        String id = String.valueOf(System.nanoTime());
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK, FacebookResults.tokenResult(facebook.intent, token(login, id)));
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        String email = id + "@facebook.example";
        assertEquals(userId("login_facebook.php", email), MyUtils.getString(app, AppConstant.user_id));
        assertEquals(email, MyUtils.getString(app, AppConstant.EMAIL));
        assertEquals("https://graph.facebook.com/" + id + "/picture?type=large", MyUtils.getString(app, AppConstant.PROFILE_PIC));
        assertTrue(login.isFinishing());
    }

    /**
     * The token uses the app's Facebook app id, asks for public_profile and email, and expires an
     * hour (3600000 ms) from now. Its id is also the token's suffix.
     */
    private static AccessToken token(LoginActivity login, String id) {
        return new AccessToken("token" + id, login.getString(R.string.facebook_app_id), id,
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000), null, null);
    }

    private static ShadowActivity.IntentForResult googleSignIn(LoginActivity login) {
        login.findViewById(R.id.ll_google).performClick();
        return started(login);
    }

    /**
     * A for-result start is also recorded as a plain started activity. That entry is taken off
     * first, so later started-activity checks only see what comes after it.
     */
    private static ShadowActivity.IntentForResult started(LoginActivity login) {
        shadowOf(login).getNextStartedActivity();
        return shadowOf(login).getNextStartedActivityForResult();
    }

    /**
     * putOpt leaves out photoUrl when the photo is null, which is how the account without a
     * picture is built.
     */
    private static Intent account(String email, String photo) throws Exception {
        JSONObject json = new JSONObject().put("email", email).put("displayName", "Gina Green")
                .put("expirationTime", 4102444800L).put("obfuscatedIdentifier", "g" + email)
                .put("grantedScopes", new JSONArray()).putOpt("photoUrl", photo);
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(json.toString()));
    }

    private static String userId(String endpoint, String email) {
        return post(endpoint, "email", email).getAsJsonObject("user_detail").get("id").getAsString();
    }
}
