/*
 * Covers the first two screens: the splash's timed hand-off, then Login's push-token storage,
 * e-mail log-in, validation order and its round trip to Register. Users are registered on the web
 * service with post, each under a fresh e-mail. Results are read back from the strings the app
 * stores through MyUtils.
 */
package com.obmemex.foodzie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.obmemex.foodzie.Utils.MyUtils;
import com.obmemex.foodzie.constants.AppConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartLoginTest extends ScreenTestBase {

    /** After 3 s Login, or Main for a stored user, and the splash finishes; left sooner, it opens nothing. */
    @Test
    public void splashOpensLoginOrMainAfterThreeSecondsAndFinishes() {
        // The logged-out pass comes first, because the user stored by logIn stays for the rest of
        // the test.
        for (boolean loggedIn : new boolean[]{false, true}) {
            if (loggedIn) {
                logIn();
            }
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Nothing opens at 2900 ms, but something does after another 100 ms, which pins the
            // delay between 2.9 and 3 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
            assertNull(shadowOf(splash).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals((loggedIn ? MainActivity.class : LoginActivity.class).getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        }
        // The splash is backed out of and destroyed well before 3 s. Running the full 3000 ms
        // afterwards shows that the pending start is dropped.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void loginStoresPushToken() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The token is written asynchronously, so the test waits until it is non-empty before
        // comparing it with the instance id's token.
        waitFor(() -> !MyUtils.getString(app, AppConstant.FIREBASE_TOKEN).isEmpty());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), MyUtils.getString(app, AppConstant.FIREBASE_TOKEN));
    }

    @Test
    public void emailLogInStoresUserAndOpensMain() {
        String email = newEmail();
        String id = post("register.php", "name", "Ann", "last_name", "Lee", "email", email, "password", "pw1")
                .getAsJsonObject("user_detail").get("id").getAsString();
        // A stale picture is stored first; an e-mail log-in must reset it to empty.
        MyUtils.putString(app, AppConstant.PROFILE_PIC, "stale");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, email, "pw1");
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        assertEquals(id, MyUtils.getString(app, AppConstant.user_id));
        assertEquals(email, MyUtils.getString(app, AppConstant.EMAIL));
        assertEquals("Ann Lee", MyUtils.getString(app, AppConstant.USER_NAME));
        assertEquals("", MyUtils.getString(app, AppConstant.PROFILE_PIC));
        assertTrue(login.isFinishing());
    }

    /** Internet first, then empty e-mail, bad e-mail, empty password, then the server's answer. */
    @Test
    public void logInChecksInOrderAndShowsServerError() {
        String email = newEmail();
        post("register.php", "name", "Ann", "last_name", "Lee", "email", email, "password", "pw1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Offline is reported first, even though the e-mail and password are valid.
        shadowOf(cm).setActiveNetworkInfo(null);
        fill(login, email, "pw1");
        waitForAlert(app.getString(R.string.internet));
        shadowOf(cm).setActiveNetworkInfo(network);
        // Each row gives an e-mail, a password and the expected alert. Blank, "ann@" and a blank
        // password fail the app's checks in that order, while "wrong" reaches the server.
        String[][] cases = {{" ", "", "Please enter email"}, {"ann@", "", "Please enter valid email"},
                {email, " ", "Please enter password"}, {email, "wrong", "Invalid email or password"}};
        for (String[] c : cases) {
            fill(login, c[0], c[1]);
            waitForAlert(c[2]);
        }
        // No failed attempt may open Main or store a user id.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", MyUtils.getString(app, AppConstant.user_id));
    }

    @Test
    public void signUpOpensRegisterAndItsLoginComesBack() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_signup).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        // Sign-up keeps Login open underneath, while Register's log-in link starts Login and
        // finishes Register.
        assertFalse(login.isFinishing());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        register.findViewById(R.id.tv_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(register.isFinishing());
    }

    /**
     * Both fields are set before the tap, so every call makes a full log-in attempt.
     */
    private static void fill(LoginActivity login, String email, String password) {
        ((TextView) login.findViewById(R.id.et_email)).setText(email);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
    }
}
