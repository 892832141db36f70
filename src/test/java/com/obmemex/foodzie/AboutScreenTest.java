/*
 * Robolectric test that reaches the About screen through MainActivity's drawer. It then checks the
 * version text and the page that each of the five links opens.
 */
package com.obmemex.foodzie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.customtabs.CustomTabsIntent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutScreenTest extends ScreenTestBase {

    /** Drawer About opens the screen with the manifest's version; each link opens its page in a custom tab. */
    @Test
    public void aboutShowsVersionAndOpensEachLink() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the first tab's list holds five items, so the main screen has finished
        // loading before the drawer is used.
        waitFor(() -> MainActivity.items_tab1.size() == 5);
        main.findViewById(R.id.ll_about).performClick();
        // Builds the About screen from the intent that the drawer click started, as the system
        // would.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, waitForStarted(main)).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        int[] links = {R.id.iv_facebook, R.id.iv_twitter, R.id.iv_google_plus, R.id.iv_instagram, R.id.tv_obmemex};
        String[] urls = {"https://www.facebook.com/sampleapp/", "https://twitter.com/sampleapp",
                "https://plus.google.com/u/0/000000000000000000000", "https://www.instagram.com/sampleapp/",
                "http://www.studio.example/"};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            // getNextStartedActivity removes the intent from the queue, so each pass checks only
            // the intent its own click started.
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(urls[i], page.getDataString());
            assertTrue(page.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        }
    }
}
