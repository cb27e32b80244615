/*
 * Drives the main screen end to end against the stub server: the menu and its sections, the home
 * rows, the component page, a home with no content, the exit dialog, and a dialog recreated along
 * with its activity. Each test gets a fresh driver through start, which starts and resets the
 * server before launching, then presses remote keys and checks the visible texts, the focused item
 * and the requests the server recorded. Some tests build row objects by hand and feed their
 * callbacks responses and failures directly, to reach pages the stub data does not serve. One test
 * points the server at a temporary copy of its data through a system property.
 */
package com.telraren.eitvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRowPresenter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Home;
import com.telraren.eitvcloudapi.model.Pagination;
import com.telraren.eitvcloudapi.model.SliderItems;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.activities.MediaDetailsActivity;
import com.telraren.eitvplay.util.CustomDialog;
import com.telraren.eitvplay.util.DefaultDialogListener;
import com.telraren.eitvplay.widgets.ComponentListRow;
import com.telraren.eitvplay.widgets.HomeMediasRow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Response;
import stubserver.StubServer;

/** The main screen: its menu and sections, home and the component page, empty home, exit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class MainScreenTest {

    @After
    public void close() {
        // No test here closes its own driver, so this after-each hook is the only cleanup, and it
        // runs even when an assertion fails.
        AppDriver.closeLast();
    }

    /**
     * Start and reset both come before launch, so the app's first requests reach a freshly reset
     * server.
     */
    static AppDriver start() {
        StubServer.start();
        StubServer.reset();
        AppDriver driver = new AppDriver();
        driver.launch();
        return driver;
    }

    static boolean focused(AppDriver driver, String text) {
        // The surrounding newlines make this a whole-line match on describe's "* text" line for
        // the focused item, so "Filmes" does not match a longer line that starts with it.
        return driver.describe().contains("\n* " + text + "\n");
    }

    static boolean requested(String request) {
        // Prefix match on the recorded request line: "GET /pages/1.json" matches that request with
        // any query string after it.
        return StubServer.requests().stream().anyMatch(r -> r.startsWith(request));
    }

    @Test
    public void menuKeepsFocusWhileEachSectionOpensWithTheLoadingIndicator() {
        AppDriver driver = start();
        // The menu labels are the app's Portuguese strings; containsAll passes in any order.
        assertTrue(driver.texts().containsAll(List.of("Início", "Destaques", "Canais", "Filmes", "Busca", "Guia",
                "Sobre", "Perfis", "Entrar", "Sistema")));
        driver.press("DPAD_DOWN");
        // Moving focus onto a section is enough to load it; the page request is made without
        // pressing CENTER.
        assertTrue(focused(driver, "Destaques") && requested("GET /pages/1.json"));
        driver.press("DPAD_DOWN");
        assertTrue(focused(driver, "Canais") && driver.texts().contains("EiTV News"));

        // The key goes in alone: the category's answer is not taken in yet.
        View root = driver.front().getWindow().getDecorView();
        // Sent straight to the view root instead of through driver.press, so no looper work runs
        // yet and the indicator can be caught visible before the category's response is handled.
        root.getViewRootImpl().dispatchInputEvent(new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_DPAD));
        View loading = driver.front().findViewById(R.id.main_loading);
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time, stopping at the first one after which the
        // indicator shows; stopping at idle keeps the loop finite if it never shows, and the
        // assertion below then fails.
        while (loading.getVisibility() != View.VISIBLE && !looper.isIdle())
            looper.runOneTask();
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Only now is the response let in, and the indicator must be hidden again.
        driver.settle();
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(focused(driver, "Filmes") && driver.texts().contains("Night City"));
    }

    @Test
    public void homeShowsItsRowsAndOpensMediasAndChannels() {
        AppDriver driver = start();
        assertTrue(driver.texts().containsAll(List.of("Big Trip", "A family crosses the country in an old van.", "Documentary Series")));
        // This key sequence lands on a media card, and CENTER opens its details screen.
        for (String key : new String[]{"DPAD_RIGHT", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER"})
            driver.press(key);
        assertEquals(MediaDetailsActivity.class, driver.front().getClass());
        assertTrue(driver.texts().contains("Mountain Story"));
        // BACK closes the details screen before the test moves on down the rows.
        driver.press("BACK");
        driver.press("DPAD_DOWN");
        driver.press("DPAD_DOWN");
        assertTrue(driver.texts().containsAll(List.of("Late Night Movies", "EiTV DRM")));
        driver.press("DPAD_DOWN");
        driver.press("DPAD_DOWN");
        // The categories row is the last: DOWN stays in it.
        assertTrue(focused(driver, "Filmes") && driver.texts().contains("Clássicos"));
        // UP leaves the categories row and CENTER opens the focused item, whose description text
        // must appear.
        driver.press("DPAD_UP");
        driver.press("DPAD_CENTER");
        assertTrue(driver.texts().contains("News around the clock."));
    }

    @Test
    public void componentPageShowsItsSliderAndCarousels() {
        AppDriver driver = start();
        driver.press("DPAD_DOWN");
        driver.press("DPAD_RIGHT");
        driver.press("DPAD_CENTER");
        assertEquals(MediaDetailsActivity.class, driver.front().getClass());
        assertTrue(driver.texts().contains("Big Trip"));
        driver.press("BACK");
        driver.press("DPAD_DOWN");
        driver.press("DPAD_DOWN");
        assertTrue(driver.texts().containsAll(List.of("Em alta", "Concert Clip", "Ao vivo", "Radio EiTV", "Categorias")));
        driver.press("DPAD_CENTER");
        assertTrue(driver.texts().contains("News around the clock."));
    }

    @Test
    public void homeAndComponentRowsBearEmptyPagesFailuresAndMissingMedias() {
        AppDriver driver = start();
        // The rows below are built by hand with the current instance, outside the screen's own
        // layout, so their callbacks can be called directly.
        Instance instance = EitvApplication.getInstance().getCurrentInstance();
        // A home page whose medias are all unsupported adds nothing; the row's last media asks for the next.
        HomeMediasRow homeRow = new HomeMediasRow(driver.front(), home(1, "video"), instance);
        // Page 2's only media has an unsupported type, so the row gains no item and the adapter
        // still holds page 1's video at index 0.
        homeRow.onResponse(null, Response.success(home(2, "quiz")));
        // Binding the row's last item is what asks for the next page; the number comes from the
        // last response's current page plus one, 2 + 1 = 3, not from how many items are shown.
        homeRow.onBind(homeRow.getRow().getAdapter().get(0));
        driver.settle();
        assertTrue(requested("GET /home.json?media_page=3"));
        // A carousel's next page fails: it is asked for once more, and no more.
        ArrayObjectAdapter rows = new ArrayObjectAdapter(new ListRowPresenter());
        // Arguments are positional; "102" is the page item id that appears as page_item=102 in the
        // requests counted below.
        ComponentListRow carousel = new ComponentListRow(driver.front(), "Em alta", "102", 4, false, false, false, null, instance, rows, null);
        // settle lets the first page load before the failures are fed in.
        driver.settle();
        carousel.onFailure(null, new IOException("offline"));
        carousel.onFailure(null, new IOException("offline"));
        driver.settle();
        // The failures remove nothing already loaded: the row still holds 6 items.
        assertEquals(6, carousel.getRow().getAdapter().size());
        // Two matching requests in all: the first load, plus one retry for the two failures.
        assertEquals(2, StubServer.requests().stream().filter(r -> r.contains("page_item=102")).count());
        // A slider member the server no longer has is left out.
        SliderItems missing = new SliderItems();
        missing.memberType = "video";
        missing.memberId = "999";
        // Unlike the carousel above, the sixth argument is true and a member list is passed, so
        // the row's items come from that list.
        ComponentListRow slider = new ComponentListRow(driver.front(), "", "999", 4, false, true, false,
                new LinkedList<>(List.of(missing)), instance, rows, null);
        driver.settle();
        // Zero items: the single member that cannot be found leaves the row empty.
        assertEquals(0, slider.getRow().getAdapter().size());
    }

    /** A home page with one media of the type given, more pages to come. */
    private static Home home(int current, String type) {
        GeneralMediaInfo media = new GeneralMediaInfo();
        media.id = "1";
        media.type = type;
        Home home = new Home();
        home.medias = new LinkedList<>(List.of(media));
        home.pagination = new Pagination();
        // With last false the row may ask for another page, and current is the page number the
        // next request builds on.
        home.pagination.current = current;
        home.pagination.last = false;
        return home;
    }

    @Test
    public void emptyHomeOffersLogin() throws Exception {
        // A copy of the server's data whose home has no medias and no channels.
        Path data = Files.createTempDirectory(Path.of(System.getProperty("java.io.tmpdir")), "empty-home");
        // Resolved against the working directory, so the test has to run from the directory that
        // holds stubs/server/data.
        Path original = Path.of("stubs/server/data").toAbsolutePath();
        try (var files = Files.list(original)) {
            // A Stream cannot be the target of a for-each, so its iterator method is cast to
            // Iterable; the try-with-resources closes the directory listing.
            for (Path file : (Iterable<Path>) files::iterator)
                if (!file.endsWith("instance.json"))
                    Files.createSymbolicLink(data.resolve(file.getFileName()), file);
        }
        // The parsed JSON is edited in place: only settings.home's medias and channels become
        // empty arrays, and the rest of the instance is written back unchanged.
        JsonObject instance = new JsonParser().parse(Files.readString(original.resolve("instance.json"))).getAsJsonObject();
        JsonObject home = instance.getAsJsonObject("settings").getAsJsonObject("home");
        home.add("medias", new com.google.gson.JsonArray());
        home.add("channels", new com.google.gson.JsonArray());
        Files.writeString(data.resolve("instance.json"), instance.toString());
        // Set before start so the reset there and the launched app use the copy; finally clears it
        // and resets again so later tests get the original data.
        System.setProperty("stub.data", data.toString());
        try {
            AppDriver driver = start();
            // Compared against the resource string rather than a literal, so the check follows the
            // app's own text.
            assertTrue(driver.texts().contains(driver.front().getString(R.string.empty_home_not_logged)));
            // RIGHT then CENTER reach the login action the empty home offers; the activation
            // address appearing shows the login screen opened.
            driver.press("DPAD_RIGHT");
            driver.press("DPAD_CENTER");
            assertTrue(driver.texts().contains("demotenant.streamhost.example/activate"));
        } finally {
            System.clearProperty("stub.data");
            StubServer.reset();
        }
    }

    @Test
    public void backFromTheMenuAsksToExitAndYesExits() {
        AppDriver driver = start();
        // BACK with focus in the menu asks first instead of finishing the activity.
        driver.press("BACK");
        assertTrue(driver.texts().contains(driver.front().getString(R.string.do_you_wish_to_exit)));
        assertFalse(driver.front().isFinishing());
        // CENTER takes the focused button, the one that exits; afterwards driver.front() is null
        // because no activity is left in front.
        driver.press("DPAD_CENTER");
        assertNull(driver.front());
    }

    @Test
    public void dialogRecreatedWithItsScreenClosesForItsActionIsLost() {
        // Only the app and server are started; the dialog is hosted by a bare FragmentActivity
        // built here instead.
        start();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The listener is an empty anonymous subclass, and the dialog is shown with the exit code.
        CustomDialog.newInstance("Exit?", null, "Yes", "Cancel", new DefaultDialogListener() {
        }, true, CustomDialog.EXIT_CODE, true).showDialog(host.get().getSupportFragmentManager());
        // Idling the main looper commits the fragment transaction, so the dialog is attached
        // before recreate.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity, and the fragment manager restores its
        // fragments; a dialog still found afterwards would be one whose listener did not survive.
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("CUSTOM_DIALOG"));
        // This activity was built here rather than by AppDriver, so it is taken through pause,
        // stop and destroy by hand.
        host.pause().stop().destroy();
    }
}
