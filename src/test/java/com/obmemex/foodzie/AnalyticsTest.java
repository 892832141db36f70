/*
 * Robolectric test that opens the item detail screen for item 2. It checks what the analytics
 * instance recorded while the screen started and then stopped.
 */
package com.obmemex.foodzie;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.obmemex.foodzie.constants.AppConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;

public class AnalyticsTest extends ScreenTestBase {

    /** A screen's start sends an "Open" hit under its screen name with the app's tracker and reports it started; its stop reports it stopped. */
    @Test
    public void screenStartAndStopReachAnalytics() {
        Intent intent = new Intent(app, ItemDetailActivity.class).putExtra(AppConstant.ITEM_ID, "2");
        ActivityController<ItemDetailActivity> screen = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup();
        // Waiting for the loaded item name ensures the screen has finished setup before the hits
        // are read.
        waitFor(() -> ((TextView) screen.get().findViewById(R.id.tv_item_name)).getText().toString().equals("Chocolate Mousse"));
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
        Map<String, String> hit = analytics.getHits().get(0);
        assertEquals(1, analytics.getHits().size());
        // The keys are Measurement Protocol parameters: &cd screen name, &ec event category, &ea
        // event action, and &tid tracking id taken from the google_analytics string.
        assertEquals(Arrays.asList("Item Details Tabs Screen", "Item Details Tabs Screen", "Open", app.getString(R.string.google_analytics)),
                Arrays.asList(hit.get("&cd"), hit.get("&ec"), hit.get("&ea"), hit.get("&tid")));
        assertEquals(Arrays.asList(screen.get()), analytics.getStartedActivities());
        assertEquals(0, analytics.getStoppedActivities().size());
        // The stopped list stays empty until the controller has paused and then stopped the
        // screen.
        screen.pause().stop();
        assertEquals(Arrays.asList(screen.get()), analytics.getStoppedActivities());
    }
}
