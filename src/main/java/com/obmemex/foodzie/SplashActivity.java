/*
 * Shows a splash screen for a fixed delay while starting crash reporting, the Facebook SDK and
 * Firebase, and logs a hash of each signing certificate of the package. After the delay it opens
 * the login screen when no user id is stored and the main screen otherwise, then finishes so Back
 * does not return here.
 */
package com.obmemex.foodzie;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.splunk.mint.Mint;
import com.obmemex.foodzie.Utils.MyUtils;
import com.obmemex.foodzie.analytics.CustomGoogleAnaytics;
import com.obmemex.foodzie.constants.AppConstant;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before the next screen opens, 3000 ms being three seconds.
     */
    private static int SPLASH_TIME_OUT = 3000;
    /**
     * Runs the delayed opening of the next screen; onDestroy drops it if the splash goes first.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // These setup calls run on the main thread before the delay is scheduled.
        Mint.initAndStartSession(getApplication(), getResources().getString(R.string.bugsense));
        FacebookSdk.sdkInitialize(getApplicationContext());
        FirebaseApp.initializeApp(getApplicationContext());
        // A failed package lookup, a missing digest algorithm or any other error here is only
        // logged; the splash still goes on to the delayed navigation.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.obmemex.foodzie",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // Each signing certificate is hashed with SHA-1 and Base64-encoded; Base64.DEFAULT
                // adds a trailing newline to the logged string.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e("hash key", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty stored user id, which is also the default when none was saved, counts
                // as logged out.
                if (MyUtils.getString(SplashActivity.this, AppConstant.user_id, "").equalsIgnoreCase("")) {
                    // User is not logged in
                    Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(i);

                }
                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the opening of this screen through the analytics helper; onStop stops that
        // reporting.
        CustomGoogleAnaytics.startAnalytics(SplashActivity.this, "Splash Screen", "Open");
    }

    @Override
    protected void onStop() {
        super.onStop();
        CustomGoogleAnaytics.stopAnalytics(SplashActivity.this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back or a rotation during the delay must not open the next screen from this one.
        handler.removeCallbacksAndMessages(null);
    }
}
