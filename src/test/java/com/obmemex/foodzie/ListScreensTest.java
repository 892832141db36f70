/*
 * Tests Main's three tabs, the category lists and the favourites list as one family of
 * pull-to-refresh screens. Static helpers build the screens and simulate input. pull drags the
 * list upward at its last row to ask for the next page, and swipe drags the SwipeRefreshLayout
 * downward at the top to reload. tapRow and tapFavourite act on rows that come straight from the
 * adapter. Assertions read the static item lists and limit counters the activities share, plus the
 * server's favourites. The server data sets the numbers: 14 items per tab in pages of 5, and fixed
 * categories.
 */
package com.obmemex.foodzie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obmemex.foodzie.Data.DataItemsList;
import com.obmemex.foodzie.constants.AppConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class ListScreensTest extends ScreenTestBase {

    /**
     * Holds the list objects the static fields point to when this class initialises. Reads through
     * TABS therefore see later contents only while those fields keep referring to the same lists.
     */
    static final List<List<DataItemsList>> TABS = List.of(MainActivity.items_tab1, MainActivity.items_tab2, MainActivity.items_tab3);

    /**
     * Returns only after the first tab's first page of five items has arrived.
     */
    static MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> MainActivity.items_tab1.size() == 5);
        return a;
    }

    /**
     * Selects tab t, waits for its page of five, then finds the fragment named FragmentTab1 to
     * FragmentTab3 by simple class name. It returns null if no such fragment is attached.
     */
    static View tab(MainActivity a, int t) {
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(t).select();
        waitFor(() -> TABS.get(t).size() == 5);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals("FragmentTab" + (t + 1))) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Clicks a drawer row, asserts that the started intent targets the expected class, and builds
     * that activity from the intent.
     */
    static <T extends android.app.Activity> T open(android.app.Activity from, int row, Class<T> type) {
        from.findViewById(row).performClick();
        Intent in = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), in.getComponent().getClassName());
        return Robolectric.buildActivity(type, in).setup().get();
    }

    static ListView list(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.listView)).getRefreshableView();
    }

    /**
     * Renders the ids in list order, for example "[1, 2, 3, 4, 5]", so a whole order can be
     * compared as one string.
     */
    static String ids(List<DataItemsList> items) {
        List<String> ids = new ArrayList<>();
        items.forEach(i -> ids.add(i.getId()));
        return ids.toString();
    }

    /**
     * All events share the timestamp t and x = 100. Ten moves split the distance evenly, so 300 to
     * -300 steps 60 each. The main looper then idles for a second so animations and posted work
     * run.
     */
    static void drag(ViewGroup v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void pull(View root) {
        ListView lv = list(root);
        // Selecting the last row puts the list at its end, where the upward drag counts as a pull
        // for more.
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(root.findViewById(R.id.listView), 300, -300);
    }

    /**
     * Scrolls to the top and drags down 400 pixels inside the swipe layout. It then calls the
     * protected View.onAnimationEnd on the layout's second child by reflection, so whatever the
     * layout does when that animation ends runs without waiting.
     */
    static void swipe(View root) throws Exception {
        list(root).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup layout = root.findViewById(R.id.swipe_refresh_layout);
        drag(layout, 50, 450);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(layout.getChildAt(1));
    }

    /**
     * The row is built fresh from the adapter with no convertView, so it works for positions that
     * are not on screen.
     */
    static View row(View root, int position) {
        ListView lv = list(root);
        return lv.getAdapter().getView(position, null, lv);
    }

    static Intent tapRow(android.app.Activity a, View root, int position) {
        // Passes the position as the id as well, then asserts that the started intent targets
        // ItemDetailActivity.
        list(root).performItemClick(row(root, position), position, position);
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(ItemDetailActivity.class.getName(), in.getComponent().getClassName());
        return in;
    }

    static void tapFavourite(View root, int position) {
        row(root, position).findViewById(R.id.ch_favorite).performClick();
    }

    /**
     * The TreeSet sorts the ids as strings, so the result compares directly with a test's own
     * TreeSet. An answer without item_list gives "[]".
     */
    static String serverFavourites(String user) {
        TreeSet<String> ids = new TreeSet<>();
        com.google.gson.JsonObject answer = post("item_list_favourite.php", "user_id", user, "limit", "0");
        if (answer.has("item_list")) {
            answer.getAsJsonArray("item_list").forEach(e -> ids.add(e.getAsJsonObject().get("id").getAsString()));
        }
        return ids.toString();
    }

    static boolean mainShows(String id, boolean favourite) {
        // allMatch is vacuously true when the id is in none of Main's lists, so callers first make
        // sure the item appears there.
        return TABS.stream().flatMap(List::stream).filter(i -> i.getId().equals(id)).allMatch(i -> i.getFavourite() == favourite);
    }

    @Test
    public void tabsLoadWhenShownOpenTheDetailAndToggleTheFavourite() {
        String user = logIn();
        MainActivity a = main();
        assertEquals("[1, 2, 3, 4, 5]", ids(MainActivity.items_tab1));
        // Tabs 2 and 3 stay empty until they are shown.
        assertEquals(0, MainActivity.items_tab2.size() + MainActivity.items_tab3.size());
        TreeSet<String> favourites = new TreeSet<>();
        View root = null;
        DataItemsList item = null;
        for (int t = 0; t < 3; t++) {
            root = tab(a, t);
            item = TABS.get(t).get(1);
            Intent in = tapRow(a, root, 1);
            assertEquals(item.getId(), in.getStringExtra(AppConstant.ITEM_ID));
            // The TAB extra is the one-based tab number, 1 to 3, for Main's lists.
            assertEquals(t + 1, in.getIntExtra(AppConstant.TAB, 0));
            assertEquals(1, in.getIntExtra(AppConstant.POSITION, -1));
            toggle(root, item, favourites);
        }
        // The server's order for the second tab.
        assertEquals("[10, 8, 6, 14, 4]", ids(MainActivity.items_tab2));
        // The third tab must be in descending order of view count.
        for (int i = 1; i < 5; i++) {
            assertTrue(Integer.parseInt(MainActivity.items_tab3.get(i - 1).getItemView()) >= Integer.parseInt(MainActivity.items_tab3.get(i).getItemView()));
        }
        assertEquals(favourites.toString(), serverFavourites(user));
        // A second toggle on the last tab's item reverts it, and the server set must follow.
        toggle(root, item, favourites);
        assertEquals(favourites.toString(), serverFavourites(user));
    }

    /**
     * Flips the favourite on row 1 and updates the expected set to match the item's old state.
     */
    static void toggle(View root, DataItemsList item, TreeSet<String> favourites) {
        boolean was = item.getFavourite();
        tapFavourite(root, 1);
        waitFor(() -> item.getFavourite() != was);
        if (was) {
            favourites.remove(item.getId());
        } else {
            favourites.add(item.getId());
        }
    }

    /** Pages 5+5+4, the empty-page error keeps the offset, a swipe clears and restarts at 0; in each tab. */
    @Test
    public void tabsPageOnPullKeepTheOffsetOnTheEmptyPageAndReloadOnSwipe() throws Exception {
        logIn();
        MainActivity a = main();
        for (int t = 0; t < 3; t++) {
            List<DataItemsList> items = TABS.get(t);
            View root = tab(a, t);
            String first = ids(items);
            // Pages of 5, 5 and 4 give sizes 10 and then 14.
            pull(root);
            waitFor(() -> items.size() == 10);
            pull(root);
            waitFor(() -> items.size() == 14);
            // The third pull gets an empty page, and the limit must stay 14 so that no offset is
            // skipped.
            pull(root);
            waitForAlert("No more items");
            ShadowDialog.getLatestDialog().dismiss();
            assertEquals(14, items.size());
            assertEquals(14, limit(t));
            swipe(root);
            // The swipe resets both the list and the limit to zero at once, before the reload
            // brings back the same first five.
            assertEquals(0, items.size() + limit(t));
            waitFor(() -> items.size() == 5);
            assertEquals(first, ids(items));
            assertEquals(5, limit(t));
        }
    }

    /** Main left while the pull past the last page loads: its empty-page answer reaches no screen. */
    @Test
    public void tabLeftWhileItsPageLoadsIgnoresTheAnswer() {
        logIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View root = tab(main.get(), 0);
        pull(root);
        waitFor(() -> MainActivity.items_tab1.size() == 10);
        pull(root);
        waitFor(() -> MainActivity.items_tab1.size() == 14);
        // The third pull, which would get the empty page, is started and Main is taken down before
        // the answer arrives.
        leaveWhileLoading(() -> pull(root), main);
        assertNull(alertMessage());
        assertEquals(14, MainActivity.limit_tab1);
    }

    /**
     * Maps tab index 0 to 2 to its static page counter.
     */
    static int limit(int t) {
        return t == 0 ? MainActivity.limit_tab1 : t == 1 ? MainActivity.limit_tab2 : MainActivity.limit_tab3;
    }

    @Test
    public void drawerCategoriesOpenTheirTitledLists() {
        logIn();
        MainActivity a = main();
        int[] rows = {R.id.ll_pasta, R.id.ll_breakfast, R.id.ll_desserts, R.id.ll_lunch, R.id.ll_dinner};
        String[] titles = {"PASTA", "BREAKFAST", "DESSERTS", "LUNCH", "DINNER"};
        String[] ids = {"[1, 6, 11]", "[3, 9, 14]", "[2, 7, 12]", "[5, 10]", "[4, 8, 13]"};
        for (int i = 0; i < 5; i++) {
            CategoryActivity c = open(a, rows[i], CategoryActivity.class);
            // Category ids run 5 down to 1 in drawer order, so pasta is 5 and dinner is 1.
            assertEquals(5 - i, c.getIntent().getIntExtra(AppConstant.CATEGORY_ID, 0));
            assertEquals(titles[i], ((TextView) c.findViewById(R.id.tv_title)).getText().toString());
            // Copied into a local because the lambda cannot capture the loop variable i.
            String expected = ids[i];
            waitFor(() -> ids(CategoryActivity.items).equals(expected));
        }
    }

    /** Dinner: empty next page keeps the offset, swipe reloads, favourite mirrored into Main's lists, detail, back. */
    @Test
    public void categoryPagesRefreshesMirrorsTheFavouriteOpensTheDetailAndGoesBack() throws Exception {
        logIn();
        MainActivity a = main();
        // Loading tabs 2 and 3 gives the mirroring check copies in all three of Main's lists.
        tab(a, 1);
        tab(a, 2);
        CategoryActivity c = open(a, R.id.ll_dinner, CategoryActivity.class);
        View root = c.getWindow().getDecorView();
        waitFor(() -> CategoryActivity.items.size() == 3);
        pull(root);
        waitForAlert("No more items");
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(3, c.limit);
        assertEquals(3, CategoryActivity.items.size());
        swipe(root);
        assertEquals(0, CategoryActivity.items.size() + c.limit);
        waitFor(() -> CategoryActivity.items.size() == 3);
        // Item 4 sits in tab 1 at row 3 and in tab 2 at row 4, and dinner's row 0 is item 4, so
        // toggling there must reach those copies.
        assertEquals("4", MainActivity.items_tab1.get(3).getId());
        assertEquals("4", MainActivity.items_tab2.get(4).getId());
        tapFavourite(root, 0);
        waitFor(() -> CategoryActivity.items.get(0).getFavourite());
        assertTrue(mainShows("4", true));
        tapFavourite(root, 0);
        waitFor(() -> !CategoryActivity.items.get(0).getFavourite());
        assertTrue(mainShows("4", false));
        Intent in = tapRow(c, root, 2);
        assertEquals("13", in.getStringExtra(AppConstant.ITEM_ID));
        // Category rows send TAB 4.
        assertEquals(4, in.getIntExtra(AppConstant.TAB, 0));
        assertEquals(2, in.getIntExtra(AppConstant.POSITION, -1));
        c.findViewById(R.id.iv_menu).performClick();
        assertTrue(c.isFinishing());
    }

    /** The user's favourites only; the same list behaviour; un-favouriting here clears the item in Main's lists. */
    @Test
    public void favoritesListTheUsersFavouritesAndMirrorTheToggle() throws Exception {
        String user = logIn();
        // With items 4 and 2 favourited, the list should read "[2, 4]".
        post("add_favourite.php", "user_id", user, "item_id", "4");
        post("add_favourite.php", "user_id", user, "item_id", "2");
        MainActivity a = main();
        FavoriteActivity f = open(a, R.id.ll_favorite, FavoriteActivity.class);
        View root = f.getWindow().getDecorView();
        waitFor(() -> ids(FavoriteActivity.items).equals("[2, 4]"));
        assertEquals("FAVORITES ITEMS", ((TextView) f.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(mainShows("4", true) && mainShows("2", true));
        pull(root);
        waitForAlert("No more items");
        ShadowDialog.getLatestDialog().dismiss();
        // The empty next page leaves the limit at the two items already held.
        assertEquals(2, f.limit);
        // Row 1 is item 4.
        tapFavourite(root, 1);
        waitFor(() -> !FavoriteActivity.items.get(1).getFavourite());
        assertTrue(mainShows("4", false) && mainShows("2", true));
        assertEquals("[2]", serverFavourites(user));
        Intent in = tapRow(f, root, 0);
        assertEquals("2", in.getStringExtra(AppConstant.ITEM_ID));
        // Favourites rows send TAB 5.
        assertEquals(5, in.getIntExtra(AppConstant.TAB, 0));
        assertEquals(0, in.getIntExtra(AppConstant.POSITION, -1));
        // The reload drops item 4, which is no longer a favourite.
        swipe(root);
        waitFor(() -> ids(FavoriteActivity.items).equals("[2]"));
        tapFavourite(root, 0);
        waitFor(() -> serverFavourites(user).equals("[]"));
        // Reloading with no favourites gives the "No more items" alert and an empty list.
        swipe(root);
        waitForAlert("No more items");
        assertEquals(0, list(root).getCount());
        f.findViewById(R.id.iv_menu).performClick();
        assertTrue(f.isFinishing());
    }
}
