package com.obmemex.foodzie;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obmemex.foodzie.Utils.MyUtils;
import com.obmemex.foodzie.constants.AppConstant;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cookbook.CookbookServer;

/**
 * Shared set-up of the screen tests: the web-service stand-in on 127.0.0.1 (started once, before
 * AppConstant reads its address), the app's shared lists emptied, and helpers that run the main
 * looper until the app's asynchronous answers have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    private static CookbookServer server;

    static {
        if (System.getProperty("foodzie.baseUrl") == null) {
            try {
                server = CookbookServer.start(0);
                System.setProperty("foodzie.baseUrl", server.baseUrl());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final AtomicInteger users = new AtomicInteger();

    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetSharedState() {
        // A phone starts the manifest's providers with the app's process; Robolectric does not.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.obmemex.foodzie.FacebookInitProvider");
        MainActivity.items_tab1.clear();
        MainActivity.items_tab2.clear();
        MainActivity.items_tab3.clear();
        MainActivity.limit_tab1 = 0;
        MainActivity.limit_tab2 = 0;
        MainActivity.limit_tab3 = 0;
        CategoryActivity.items.clear();
        FavoriteActivity.items.clear();
        GoogleAnalytics.getInstance(app).clearRecords();
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 15 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Starts a request with the step, leaves its screen once its progress dialog shows and then
     * lets the answer arrive. The web service answers under its own lock, held here meanwhile.
     */
    protected static void leaveWhileLoading(Runnable step, ActivityController<?> screen) {
        synchronized (server) {
            step.run();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
            screen.pause().stop().destroy();
        }
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The message of the dialog shown last, or null. */
    protected static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Waits for an alert with this message. */
    protected static void waitForAlert(String message) {
        waitFor(() -> message.equals(alertMessage()));
    }

    /** Waits for the activity to start another one and returns its intent. */
    protected static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static String newEmail() {
        return "user" + users.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    /** Registers a user on the web service and stores it as the app's logged-in user. */
    protected String logIn() {
        String email = newEmail();
        JsonObject answer = post("register.php", "name", "Ann", "last_name", "Lee", "email", email, "password", "secret");
        String id = answer.getAsJsonObject("user_detail").get("id").getAsString();
        MyUtils.putString(app, AppConstant.user_id, id);
        MyUtils.putString(app, AppConstant.EMAIL, email);
        MyUtils.putString(app, AppConstant.USER_NAME, "Ann Lee");
        return id;
    }

    /** Posts a form to the web service directly, as another client would. */
    protected static JsonObject post(String endpoint, String... fields) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConstant.baseUrl + endpoint).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    protected static StringBuilder visibleTexts(View view, StringBuilder texts) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
