/*
 * Robolectric tests of a category's media grid and of the search screen, run through AppDriver
 * against the stub server. Some walk the screens with remote keys from MainScreenTest.start.
 * Others build a CategoryMediasGrid directly from hand-made pages and call onBind or onResponse
 * themselves, then settle, so paging can be checked one bind at a time. The search tests reach the
 * on-screen keyboard and click its keys through a recursive walk of the view tree. They count
 * search requests in the stub server's log to see when a query goes out.
 */
package com.telraren.eitvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.leanback.widget.Presenter;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.BrowseSupportFragment;

import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Pagination;
import com.telraren.eitvplay.activities.MediaDetailsActivity;
import com.telraren.eitvplay.activities.PlaylistDetailsActivity;
import com.telraren.eitvplay.widgets.CategoryMediasGrid;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Response;
import stubserver.StubServer;

/** A category's grid and the search screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class CategorySearchTest {

    @After
    public void close() {
        AppDriver.closeLast();
    }

    /**
     * Counts by prefix, so each search is counted whatever its query string.
     */
    private static long searches() {
        return StubServer.requests().stream().filter(r -> r.startsWith("GET /search.json")).count();
    }

    private static void press(AppDriver driver, String... keys) {
        for (String key : keys)
            driver.press(key);
    }

    @Test
    public void categoryOpensAsAGridOfFourARow() {
        AppDriver driver = MainScreenTest.start();
        // Three downs reach the category row and a right opens its first category.
        press(driver, "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT");
        assertTrue(driver.texts().containsAll(List.of("Big Trip", "Mountain Story", "Night City", "City Timelapse")));
        // The fifth media came with the second page and starts the second row.
        press(driver, "DPAD_DOWN");
        assertTrue(MainScreenTest.focused(driver, "Step by Step Course"));
        // The second page is asked for by its page number in the query.
        assertTrue(MainScreenTest.requested("GET /categories/1-filmes.json?media_page=2"));
        press(driver, "DPAD_CENTER");
        assertEquals(PlaylistDetailsActivity.class, driver.front().getClass());
    }

    @Test
    public void emptyCategoryIsReportedToTheMainScreen() {
        AppDriver driver = MainScreenTest.start();
        press(driver, "DPAD_RIGHT", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN");
        // Four rights along the row reach the category that comes back empty.
        press(driver, "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        assertTrue(MainScreenTest.focused(driver, "Clássicos"));
        press(driver, "DPAD_CENTER");
        // The main screen shows its empty-home text for the empty category.
        assertTrue(driver.texts().contains(driver.front().getString(R.string.empty_home_logged)));
    }

    private static GeneralMediaInfo media(String id, String type) {
        GeneralMediaInfo media = new GeneralMediaInfo();
        media.id = id;
        media.type = type;
        // The thumbnail path follows the id, so media "1" gets "/images/videos/1.png".
        media.thumb_url = "/images/videos/" + id + ".png";
        return media;
    }

    /** A page of 1-filmes with the medias given, more pages to come. */
    private static Category page(int current, GeneralMediaInfo... medias) {
        Category category = new Category();
        // CategoryInfo is an inner class, so it is created through its Category instance.
        category.categoryInfo = category.new CategoryInfo();
        category.categoryInfo.id = "1-filmes";
        // List.of gives an immutable list, so it is copied into a LinkedList, which also offers
        // getFirst and getLast.
        category.medias = new LinkedList<>(List.of(medias));
        category.pagination = new Pagination();
        category.pagination.current = current;
        // With last false, the grid still counts on a following page.
        category.pagination.last = false;
        return category;
    }

    @Test
    public void theNextPageLoadsWhenTheLastLoadedMediaIsBound() {
        AppDriver driver = MainScreenTest.start();
        Category category = page(1, media("1", "video"), media("2", "video"));
        // The grid is built on the front activity without any navigation, so only the calls below
        // bind it.
        CategoryMediasGrid grid = new CategoryMediasGrid(driver.front(), category);

        // Binding a media other than the last requests nothing.
        grid.onBind(category.medias.getFirst());
        driver.settle();
        assertFalse(MainScreenTest.requested("GET /categories/1-filmes.json?media_page=2"));
        grid.onBind(category.medias.getLast());
        // Bound again before the answer: the page is asked for once.
        grid.onBind(category.medias.getLast());
        driver.settle();
        // Two binds of the last media before settle end in exactly one request for page 2.
        assertEquals(1, StubServer.requests().stream().filter(r -> r.startsWith("GET /categories/1-filmes.json?media_page=2")).count());
        // The second page is the last: its last media asks for nothing more.
        assertEquals(3, grid.getAdapter().size());
        // Index 2 is now the last media, but that page said it was the last.
        grid.onBind(grid.getAdapter().get(2));
        driver.settle();
        assertFalse(MainScreenTest.requested("GET /categories/1-filmes.json?media_page=3"));
    }

    @Test
    public void aPageOfUnsupportedMediasAddsNothingAndTheGridsLastMediaAsksForTheNext() {
        AppDriver driver = MainScreenTest.start();
        CategoryMediasGrid grid = new CategoryMediasGrid(driver.front(), page(1, media("1", "video"), media("2", "video")));
        // The answer is handed in directly: a page 2 holding only a quiz, which the grid does not
        // add.
        grid.onResponse(null, Response.success(page(2, media("9", "quiz"))));
        // Still the two medias of page 1.
        assertEquals(2, grid.getAdapter().size());
        // Binding index 1, the grid's last media, asks for page 3, so the page count moved on to 2
        // even though page 2 added nothing.
        grid.onBind(grid.getAdapter().get(1));
        driver.settle();
        assertTrue(MainScreenTest.requested("GET /categories/1-filmes.json?media_page=3"));
    }

    @Test
    public void aCardBoundAgainShowsItsNewMediaUndimmed() {
        AppDriver driver = MainScreenTest.start();
        // The card presenter is taken from the grid's adapter, and a view holder is made on a bare
        // FrameLayout.
        Presenter presenter = new CategoryMediasGrid(driver.front(), page(1, media("1", "video"))).getAdapter().getPresenter(null);
        Presenter.ViewHolder holder = presenter.onCreateViewHolder(new FrameLayout(driver.front()));
        GeneralMediaInfo blocked = media("7", "playlist");
        blocked.playlist_blocked = true;
        // The blocked playlist is bound first and a plain video second on the same holder.
        presenter.onBindViewHolder(holder, blocked);
        presenter.onBindViewHolder(holder, media("8", "video"));
        ImageView image = holder.view.findViewById(R.id.general_media_item_image);
        // Full alpha and no background: nothing from the blocked bind remains on the reused card.
        assertEquals(0xff, image.getImageAlpha());
        assertNull(image.getBackground());
    }

    @Test
    public void searchTypesOnTheKeyboardAndOpensAResult() {
        AppDriver driver = MainScreenTest.start();
        // From the menu to "u", then l, i and v.
        press(driver, "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_UP", "DPAD_RIGHT", "DPAD_CENTER");
        press(driver, "DPAD_UP", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        press(driver, "DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        // The typed text "liv" shows together with its results.
        assertTrue(driver.texts().containsAll(List.of("liv", "Concert Clip", "Launch Event", "Music Live")));
        // Past the delete key into the rows.
        press(driver, "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        assertTrue(MainScreenTest.focused(driver, "Concert Clip"));
        press(driver, "DPAD_CENTER");
        assertEquals(MediaDetailsActivity.class, driver.front().getClass());
        // The details screen shows the picked media's description.
        assertTrue(driver.texts().contains("Three songs live from the city square."));
    }

    @Test
    public void theQueryGoesOutFromThreeLettersAndDeletingEmptiesTheRows() {
        AppDriver driver = MainScreenTest.start();
        // Four downs on the menu bring the search screen and its keyboard.
        press(driver, "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN");
        ViewGroup keyboard = driver.front().findViewById(R.id.keyboard);
        for (String letter : new String[]{"l", "i"})
            click(driver, keyboard, letter);
        // Two letters are not enough for a query.
        assertEquals(0, searches());
        click(driver, keyboard, "v");
        // The third letter sends the first search.
        assertEquals(1, searches());
        assertTrue(driver.texts().contains("Concert Clip"));
        // Three deletes empty the text. No request goes out for it, and the rows are cleared.
        for (int i = 0; i < 3; i++)
            click(driver, keyboard, null);
        assertEquals(1, searches());
        assertFalse(driver.texts().contains("Concert Clip"));
        // The same text again is searched anew.
        for (String letter : new String[]{"l", "i", "v"})
            click(driver, keyboard, letter);
        // Typing the same three letters again sends a second request.
        assertEquals(2, searches());
        assertTrue(driver.texts().contains("Concert Clip"));
    }

    @Test
    public void aResultReplacesTheRowsShownEvenForTheSameQuery() {
        AppDriver driver = MainScreenTest.start();
        press(driver, "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN");
        ViewGroup keyboard = driver.front().findViewById(R.id.keyboard);
        // "liv" sends search 1, "livz" search 2, and the delete back to "liv" search 3.
        for (String letter : new String[]{"l", "i", "v", "z"})
            click(driver, keyboard, letter);
        // "livz" finds nothing, so the no-result text is shown.
        assertTrue(driver.texts().contains(driver.front().getString(R.string.search_no_result)));
        click(driver, keyboard, null);
        assertEquals(3, searches());
        // The results live in a BrowseSupportFragment nested inside the search section.
        Fragment results = ChannelsTest.section(driver).getChildFragmentManager().findFragmentById(R.id.search_result_fragment_container);
        // Two rows from the third search, "liv", have replaced the no-result view.
        assertEquals(2, ((BrowseSupportFragment) results).getAdapter().size());
    }

    @Test
    public void clearingTheTextWhileItsSearchIsOutEndsTheLoading() {
        AppDriver driver = MainScreenTest.start();
        press(driver, "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN");
        // Past the component page's timed end of its loading.
        driver.pass(3500);
        ViewGroup keyboard = driver.front().findViewById(R.id.keyboard);
        // Taps without settle, so the clear comes while the search for "liv" is still out.
        for (String letter : new String[]{"l", "i", "v"})
            tap(keyboard, letter);
        for (int i = 0; i < 3; i++)
            tap(keyboard, null);
        driver.settle();
        // The loading view is gone once the pending answer is settled.
        assertEquals(View.GONE, driver.front().findViewById(R.id.main_loading).getVisibility());
    }

    /** Clicks a key of the on-screen keyboard by its letter; null: the delete key. */
    private static void click(AppDriver driver, View view, String letter) {
        // Unlike tap, settle lets the stub server's answers come in before the test checks the
        // screen.
        tap(view, letter);
        driver.settle();
    }

    /** The click alone, with no time for the answers to come in. */
    private static void tap(View view, String letter) {
        // With null, any ImageButton matches; otherwise only a Button whose text equals the
        // letter. The walk does not stop at a match, so every matching view in the tree gets
        // clicked.
        if (letter == null ? view instanceof ImageButton : view instanceof Button && letter.equals(((Button) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                tap(((ViewGroup) view).getChildAt(i), letter);
        }
    }
}
