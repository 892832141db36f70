/*
 * Drives the search screen through its real views while the web service answers asynchronously, so
 * every check waits on the main looper with waitFor instead of asserting at once. Searches start
 * either from a header SearchView on another screen, whose recorded intent is then built into a
 * SearchActivity, or directly from an intent carrying the term. The tests then page, refresh,
 * favourite, get suggestions and fill the box by voice. The helpers reach the list inside the
 * pull-to-refresh wrapper and the box's controls by child position. Gestures Robolectric cannot
 * finish are sent as synthetic touch events or as direct calls to private listeners through
 * reflection.
 */
package com.obmemex.foodzie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obmemex.foodzie.Data.DataItemsList;
import com.obmemex.foodzie.constants.AppConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

public class SearchScreenTest extends ScreenTestBase {

    /** Main's header search opens the results; a pull from the end adds the next page; a row's favourite is stored; a tap opens that recipe. */
    @Test
    public void searchFromMainPagesFavouritesAndOpensDetail() {
        // A freshly registered user is stored so that the favourite tapped later can be checked
        // against that user's list on the server.
        String user = logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Main's first tab must be loaded, because the favourite set in the search list is later
        // expected to show on items_tab1's first item as well.
        waitFor(() -> MainActivity.items_tab1.size() == 5);
        ((SearchView) main.findViewById(R.id.searchView)).setQuery("e", true);
        // setQuery with submit true fires the header's submit listener. Robolectric only records
        // the started activity, so the test builds SearchActivity itself from the captured intent.
        Intent started = waitForStarted(main);
        assertEquals("e", started.getStringExtra(AppConstant.search_text));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        ListView list = list(search);
        // For "e" the first page holds 5 rows. Pulling from the end appends the next 5, giving 10,
        // with "Pasta Primavera" at index 9.
        waitFor(() -> list.getCount() == 5);
        pullFromEnd(search);
        waitFor(() -> list.getCount() == 10);
        assertEquals("Pasta Primavera", ((DataItemsList) list.getItemAtPosition(9)).getItemName());
        // getChildAt counts visible children, not adapter positions, so the list is scrolled back
        // until child 0 is item 0 and child 1 exists.
        list.setSelection(0);
        waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 1);
        list.getChildAt(0).findViewById(R.id.ch_favorite).performClick();
        waitFor(() -> Boolean.TRUE.equals(((DataItemsList) list.getItemAtPosition(0)).getFavourite())
                && Boolean.TRUE.equals(MainActivity.items_tab1.get(0).getFavourite()));
        // Page 0 of the user's favourites on the server must contain id 1, the item in the first
        // row that was just ticked.
        assertTrue(post("item_list_favourite.php", "user_id", user, "limit", "0").toString().contains("\"id\":\"1\""));
        // The second row is tapped, and the detail intent must carry item id "2".
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = waitForStarted(search);
        assertEquals(ItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra(AppConstant.ITEM_ID));
    }

    /** Both header SearchViews refuse empty text with an alert; the detail screen's opens the search with its term. */
    @Test
    public void headerSearchRefusesEmptyTextAndOpensSearchWithTerm() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The header is only used after the first tab has loaded, so the screen's own request is
        // done before the alert is awaited.
        waitFor(() -> MainActivity.items_tab1.size() == 5);
        submitEmpty(main);
        waitForAlert("Please enter something...");
        Intent intent = new Intent(app, ItemDetailActivity.class).putExtra(AppConstant.ITEM_ID, "3");
        ItemDetailActivity detail = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
        // The detail screen fills its name asynchronously; item 3 must show "Buttermilk Pancakes"
        // before its header is used.
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_item_name)).getText().toString().equals("Buttermilk Pancakes"));
        submitEmpty(detail);
        waitForAlert("Please enter something...");
        submit(detail, "beef");
        Intent started = waitForStarted(detail);
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("beef", started.getStringExtra(AppConstant.search_text));
    }

    /** A swipe at the top reloads the term from its first page; with the box blank it is refused with an alert. */
    @Test
    public void swipeRefreshReloadsFirstPageAndRefusesBlankText() throws Exception {
        // This is the same term as the first test, so the page sizes are 5 and then 10 again.
        SearchActivity search = open("e");
        ListView list = list(search);
        waitFor(() -> list.getCount() == 5);
        pullFromEnd(search);
        waitFor(() -> list.getCount() == 10);
        swipeDown(search);
        // A refresh replaces the list with the first page instead of appending to it, so the count
        // falls from 10 back to 5.
        waitFor(() -> list.getCount() == 5);
        // A single space counts as blank text, so the refresh is refused.
        field(search).setText(" ");
        swipeDown(search);
        waitForAlert("Please search is not empty");
    }

    /** A search with no match empties the list; every searched term is kept in SQLite and offered as a suggestion
     *  while typing when the screen opens again, not over the results of the term it opens with; picking one searches it. */
    @Test
    public void searchedTermsAreSuggestedNextTime() {
        SearchActivity first = open("chicken");
        waitFor(() -> list(first).getCount() == 2);
        // A term with no match clears the list to 0 rows and shows the "No more items" alert.
        field(first).setText("zzzz");
        field(first).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForAlert("No more items");
        assertEquals(0, list(first).getCount());
        field(first).setText("pancakes");
        field(first).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list(first).getCount() == 1);
        SearchActivity next = open("pancakes");
        waitFor(() -> list(next).getCount() == 1);
        // The searchbox's second child holds the suggestions and its first child is the row with
        // the text box.
        ViewGroup suggestions = (ViewGroup) ((ViewGroup) next.findViewById(R.id.searchbox)).getChildAt(1);
        // While the screen opens with "pancakes", no suggestion is shown, even though that term is
        // stored.
        assertEquals("", visibleTexts(suggestions, new StringBuilder()).toString());
        assertEquals("pancakes", field(next).getText().toString());
        // Typing "c" offers "chicken" and "pancakes", both of which contain a c. "zzzz" has no c
        // and is not offered. visibleTexts reads only rows that are shown.
        field(next).setText("c");
        StringBuilder offered = visibleTexts(suggestions, new StringBuilder());
        assertEquals("chicken\npancakes\n", offered.toString());
        // The first suggestion is "chicken", so picking it brings back that term's 2 rows.
        suggestions.getChildAt(0).performClick();
        waitFor(() -> list(next).getCount() == 2);
    }

    /** The mic asks for speech (request 1234); the first result fills the box, an empty result list gets an alert. */
    @Test
    public void voiceResultFillsTheBox() {
        SearchActivity search = open("oats");
        waitFor(() -> list(search).getCount() == 1);
        // The mic is the fourth child of the box row. Its click is recorded as a start for result
        // and never reaches a recogniser.
        row(search).getChildAt(3).performClick();
        ShadowActivity.IntentForResult voice = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        assertEquals(1234, voice.requestCode);
        // receiveResult calls the screen's onActivityResult. Of the two spoken results, only the
        // first, "beef stew", goes into the box.
        shadowOf(search).receiveResult(voice.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("beef stew", "beef"))));
        assertEquals("beef stew", field(search).getText().toString());
        // An OK result whose list of results is empty gets an alert instead of changing the box.
        shadowOf(search).receiveResult(voice.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>()));
        waitForAlert("Oops something search...");
    }

    private void submit(Activity activity, String text) {
        View header = activity.findViewById(R.id.searchView);
        // "search_src_text" is the platform's internal id of the SearchView's text field, so it is
        // looked up by name at run time.
        TextView field = header.findViewById(app.getResources().getIdentifier("search_src_text", "id", "android"));
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The framework SearchView never submits empty text, so its listener is given it directly. */
    private static void submitEmpty(Activity activity) throws Exception {
        // This reads a private field of the framework SearchView by name, so a platform that
        // renames it makes this helper throw.
        Field listener = SearchView.class.getDeclaredField("mOnQueryChangeListener");
        listener.setAccessible(true);
        ((SearchView.OnQueryTextListener) listener.get(activity.findViewById(R.id.searchView))).onQueryTextSubmit("");
    }

    private SearchActivity open(String term) {
        Intent intent = new Intent(app, SearchActivity.class).putExtra(AppConstant.search_text, term);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * PullToRefreshListView wraps the ListView; getRefreshableView returns the inner list that
     * holds the rows.
     */
    private static ListView list(Activity search) {
        return ((PullToRefreshListView) search.findViewById(R.id.listView)).getRefreshableView();
    }

    /**
     * The box row's children are used by index: 2 is the text field and 3 is the mic.
     */
    private static ViewGroup row(Activity search) {
        return (ViewGroup) ((ViewGroup) search.findViewById(R.id.searchbox)).getChildAt(0);
    }

    private static EditText field(Activity search) {
        return (EditText) row(search).getChildAt(2);
    }

    /** Scrolls to the last row and drags the list up past its footer. */
    private static void pullFromEnd(Activity activity) {
        ListView list = list(activity);
        // The drag only works as a pull from the end once the last row is on screen, so the test
        // waits for that first.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        View view = activity.findViewById(R.id.listView);
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the view's centre. Forty moves of 25 px, 10 ms apart, carry the
        // finger 1000 px up in 400 ms, and it is lifted at 500 ms at y − 1000.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 40; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 25, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 1000, 0));
    }

    /** Robolectric does not draw the spinner's animation, whose end calls the listener: call it directly. */
    private static void swipeDown(Activity activity) throws ReflectiveOperationException {
        // mListener is a private field of the support SwipeRefreshLayout, read by name. Calling
        // onRefresh directly does what the end of the spinner's animation would do.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }
}
