/*
 * Drives ItemDetailActivity under Robolectric against the backend that post(...) reaches, checking
 * what its two tabs show and how it writes back into the list screens. Each test either logs in
 * and opens the detail from Main, or builds it directly with open(id, tab, position), which sets
 * the same extras a list row sends. Loading is asynchronous, so every check polls with waitFor.
 * Results are read from the views, from the static item lists of MainActivity, CategoryActivity
 * and FavoriteActivity, or from the server's item_detail answer. The tests rely on fixed server
 * data: item 1 is "Spaghetti Carbonara", 4 "Roast Chicken", 5 "Greek Salad", and 99 is unknown.
 */
package com.obmemex.foodzie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obmemex.foodzie.Data.DataItemsList;
import com.obmemex.foodzie.constants.AppConstant;
import com.obmemex.foodzie.fragment.FragmentTab5;
import com.whinc.widget.ratingbar.RatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Stream;

public class ItemDetailScreenTest extends ScreenTestBase {

    /** A row of Main's first tab opens its detail: Ingredients filled, add_view bumps that row's count, Preparation shows the photo grid, back finishes; left while Preparation loads, nothing fails. */
    @Test
    public void detailFromMainTabLoadsBothTabsAndCountsTheView() {
        logIn();
        // setup() takes Main through create, start and resume, so its first tab starts loading
        // here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.listView)).getRefreshableView();
        // More than one child means row 0 is laid out with data before it is clicked.
        waitFor(() -> list.getChildCount() > 1);
        // The count before opening is the baseline, so after add_view the first row must read
        // views + 1, for example "12" becoming "13".
        int views = Integer.parseInt(MainActivity.items_tab1.get(0).getItemView());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The detail is built from the intent Main actually started, so the item id, tab and
        // position extras are Main's own.
        ItemDetailActivity detail = Robolectric.buildActivity(ItemDetailActivity.class, waitForStarted(main)).setup().get();
        TabLayout tabs = detail.findViewById(R.id.tabLayout);
        assertEquals("Ingredients", tabs.getTabAt(0).getText());
        assertEquals("Preparation", tabs.getTabAt(1).getText());
        waitFor(() -> text(detail.findViewById(R.id.tv_item_name)).equals("Spaghetti Carbonara"));
        assertEquals("4 Person", text(detail.findViewById(R.id.tv_person)));
        // getItemView holds a String, so the expected count is compared as text.
        waitFor(() -> MainActivity.items_tab1.get(0).getItemView().equals("" + (views + 1)));
        tabs.getTabAt(1).select();
        // The grid belongs to the Preparation fragment and may not exist until that tab is
        // selected, so it is null-checked before the cast.
        waitFor(() -> detail.findViewById(R.id.gridView) != null
                && ((GridView) detail.findViewById(R.id.gridView)).getAdapter() != null);
        // Two photos for this recipe in the server data.
        assertEquals(2, ((GridView) detail.findViewById(R.id.gridView)).getAdapter().getCount());
        detail.findViewById(R.id.iv_menu).performClick();
        assertTrue(detail.isFinishing());
        // The second detail carries only ITEM_ID, with no tab or position. It is kept as a
        // controller so leaveWhileLoading can drive its lifecycle.
        ActivityController<ItemDetailActivity> left = Robolectric.buildActivity(ItemDetailActivity.class,
                new Intent(app, ItemDetailActivity.class).putExtra(AppConstant.ITEM_ID, "1")).setup();
        waitFor(() -> text(left.get().findViewById(R.id.tv_item_name)).equals("Spaghetti Carbonara"));
        // Selecting Preparation starts its load, and the controller is then taken down before the
        // answer arrives.
        leaveWhileLoading(() -> ((TabLayout) left.get().findViewById(R.id.tabLayout)).getTabAt(1).select(), left);
    }

    /** add_view bumps the count in the list TAB names (4 category, 5 favourites) at POSITION, and in none without TAB. */
    @Test
    public void viewCountBumpedOnlyInTheListNamedByTab() {
        String user = logIn();
        // Favouriting items 3 and 9 on the server gives FavoriteActivity exactly two rows.
        post("add_favourite.php", "item_id", "3", "user_id", user);
        post("add_favourite.php", "item_id", "9", "user_id", user);
        // Category 5 yields three items, as the size check below expects.
        Robolectric.buildActivity(CategoryActivity.class, new Intent().putExtra(AppConstant.CATEGORY_ID, 5)).setup();
        Robolectric.buildActivity(FavoriteActivity.class).setup();
        waitFor(() -> CategoryActivity.items.size() == 3 && FavoriteActivity.items.size() == 2);
        List<DataItemsList> category = CategoryActivity.items, favourites = FavoriteActivity.items;
        // The first-row counts of both lists are joined into one snapshot, and the last assertion
        // proves that neither changed.
        String first = category.get(0).getItemView() + favourites.get(0).getItemView();
        String inCategory = category.get(1).getItemView(), inFavourites = favourites.get(1).getItemView();
        // Tab 4 with position 1 targets row 1 of the category list; tab 5 below targets the
        // favourites list.
        open(category.get(1).getId(), 4, 1);
        waitFor(() -> category.get(1).getItemView().equals("" + (Integer.parseInt(inCategory) + 1)));
        open(favourites.get(1).getId(), 5, 1);
        waitFor(() -> favourites.get(1).getItemView().equals("" + (Integer.parseInt(inFavourites) + 1)));
        String id = category.get(0).getId();
        // Without tab extras, nothing local should change, so the server's count is the only sign
        // that add_view ran.
        int served = serverViews(id, user);
        open(id, null, null);
        waitFor(() -> serverViews(id, user) > served);
        // After the server count rises, the test waits another 500 ms so that any late local
        // update would have landed before the snapshot is compared.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(first, category.get(0).getItemView() + favourites.get(0).getItemView());
    }

    /** An unrated recipe takes a star rating the server keeps; reopened, both tabs show it and their bars are locked. */
    @Test
    public void ratingIsKeptThenShownLocked() {
        String user = logIn();
        ItemDetailActivity detail = open("4", null, null);
        RatingBar bar = detail.findViewById(R.id.rtb_item);
        waitFor(() -> text(detail.findViewById(R.id.tv_item_name)).equals("Roast Chicken"));
        // A count of 0 means the recipe has no rating yet.
        assertEquals(0, bar.getCount());
        // Child 3 is the fourth star, so the server should keep the rating as "4.00".
        bar.getChildAt(3).performClick();
        waitFor(() -> post("item_detail.php", "item_id", "4", "user_id", user)
                .getAsJsonObject("item_detail").get("rating").getAsString().equals("4.00"));
        // A fresh activity reloads the rating from the server instead of reusing the first
        // screen's state.
        ItemDetailActivity again = open("4", null, null);
        RatingBar locked = again.findViewById(R.id.rtb_item);
        waitFor(() -> locked.getCount() == 4);
        // Tapping the first star of a locked bar must leave the count at 4.
        locked.getChildAt(0).performClick();
        assertEquals(4, locked.getCount());
        ((TabLayout) again.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Both tabs reuse the id rtb_item, so the Preparation bar is looked up inside the
        // FragmentTab5 view.
        RatingBar preparation = fragmentView(again, FragmentTab5.class).findViewById(R.id.rtb_item);
        waitFor(() -> preparation.getCount() == 4);
        preparation.getChildAt(1).performClick();
        assertEquals(4, preparation.getCount());
    }

    /** The detail's favourite control toggles the recipe on the server and mirrors the answer into Main's three lists. */
    @Test
    public void favouriteTogglesAndMirrorsIntoMainLists() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Each Main tab loads only once selected, so all three are shown and filled before the
        // detail runs.
        waitFor(() -> MainActivity.items_tab1.size() == 5);
        tabs.getTabAt(1).select();
        waitFor(() -> MainActivity.items_tab2.size() == 5);
        tabs.getTabAt(2).select();
        waitFor(() -> MainActivity.items_tab3.size() == 5);
        ItemDetailActivity detail = open("4", null, null);
        CheckBox favourite = detail.findViewById(R.id.ch_favorite);
        waitFor(() -> text(detail.findViewById(R.id.tv_item_name)).equals("Roast Chicken"));
        favourite.performClick();
        // Item 4 appears in at least two of Main's first pages, so at least two copies must turn
        // marked and none may stay unmarked.
        waitFor(() -> marked(true) >= 2 && marked(false) == 0);
        assertTrue(favourite.isChecked());
        // Clicking the surrounding ll_favorite row toggles the favourite as well as the checkbox
        // does.
        detail.findViewById(R.id.ll_favorite).performClick();
        waitFor(() -> !favourite.isChecked());
        assertEquals(0, marked(true));
    }

    /** Share opens a chooser around ACTION_SEND whose text starts with the recipe name; with no recipe loaded it does nothing. */
    @Test
    public void shareSendsTheRecipeName() {
        // Item 99 is not in the server data, so the load ends in the "Unknown item" alert and no
        // recipe is held.
        ItemDetailActivity missing = open("99", null, null);
        waitForAlert("Unknown item");
        missing.findViewById(R.id.tv_share).performClick();
        assertNull(shadowOf(missing).getNextStartedActivity());
        ItemDetailActivity detail = open("5", null, null);
        waitFor(() -> text(detail.findViewById(R.id.tv_item_name)).equals("Greek Salad"));
        detail.findViewById(R.id.tv_share).performClick();
        Intent chooser = waitForStarted(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send text begins with the name followed by a newline.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Greek Salad\n"));
    }

    /**
     * A null tab leaves out both TAB and POSITION, as when the detail is opened from outside a
     * list.
     */
    private ItemDetailActivity open(String id, Integer tab, Integer position) {
        Intent intent = new Intent(app, ItemDetailActivity.class).putExtra(AppConstant.ITEM_ID, id);
        if (tab != null) {
            intent.putExtra(AppConstant.TAB, tab).putExtra(AppConstant.POSITION, position);
        }
        return Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Reads item_view from the server's item_detail object as an int, for comparison across polls.
     */
    private static int serverViews(String id, String user) {
        return post("item_detail.php", "item_id", id, "user_id", user).getAsJsonObject("item_detail").get("item_view").getAsInt();
    }

    /**
     * Counts copies of item 4 across Main's three lists whose favourite flag matches the argument.
     * Boolean.TRUE.equals treats a null flag as not favourite.
     */
    private static long marked(boolean favourite) {
        return Stream.of(MainActivity.items_tab1, MainActivity.items_tab2, MainActivity.items_tab3).flatMap(List::stream)
                .filter(item -> item.getId().equals("4") && favourite == Boolean.TRUE.equals(item.getFavourite())).count();
    }

    private static View fragmentView(ItemDetailActivity detail, Class<? extends Fragment> type) {
        // A one-element array lets the lambda store the view, because lambdas capture only
        // effectively final locals.
        View[] view = new View[1];
        // If the fragment exists but getView() is still null, map yields an empty Optional, so the
        // wait continues until the view is inflated.
        waitFor(() -> detail.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().map(f -> view[0] = f.getView()).isPresent());
        return view[0];
    }
}
