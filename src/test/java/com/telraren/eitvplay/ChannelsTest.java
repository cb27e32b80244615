/*
 * Robolectric tests of the channel list, its preview player and parental PIN, the channel screen
 * and the guide screen, all run through AppDriver against the stub server. The static helpers are
 * package-visible and shared: start resets the server and the library's static session, and
 * section and preview find the fragments on screen. openMenu, pressUntilFocused and moveOnKeypad
 * read the focused view and press keys in bounded loops. When they run out of presses they fail
 * with an AssertionError, which for the menu and the plain focus search includes the screen. Other
 * tests build model objects and call rows, adapters or fragment methods directly, then settle to
 * let requests complete.
 */
package com.telraren.eitvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Pagination;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.model.SubChannelInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.activities.EpgActivity;
import com.telraren.eitvplay.activities.MediaDetailsActivity;
import com.telraren.eitvplay.activities.PlayerActivity;
import com.telraren.eitvplay.adapters.EpgProgramsAdapter;
import com.telraren.eitvplay.fragments.ChannelListFragment;
import com.telraren.eitvplay.fragments.EitvDefaultHlsPlayerFragment;
import com.telraren.eitvplay.player.players.webview.YoutubePlayer;
import com.telraren.eitvplay.presenters.GridItemPresenter;
import com.telraren.eitvplay.widgets.ChannelMediasRow;
import com.telraren.eitvplay.widgets.SubChannelRow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;
import stubserver.StubServer;

/** Channels: the channel list with its preview and parental PIN, the channel screen and the guide screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelsTest {

    @After
    public void close() {
        // Runs after every test, whether it passed or failed.
        AppDriver.closeLast();
    }

    /**
     * A key's index is row * 3 + column. For example, '8' is at 7 (row 2, column 1) and '0' is at
     * 10 (row 3, column 1), directly under 8. The space takes the slot under 7, so it matches no
     * digit.
     */
    private static final String KEYPAD = "123456789 0";

    @Test
    public void channelListPreviewsTheChosenChannelAndOpensItInThePlayer() {
        AppDriver driver = start();
        // Selects the Canais entry of the main menu.
        openMenu(driver, "Canais");
        // The first channel plays in an HLS fragment.
        driver.press("DPAD_CENTER");
        assertTrue(driver.texts().contains("EiTV News"));
        assertTrue(preview(driver) instanceof EitvDefaultHlsPlayerFragment);
        // The next channel is a YouTube one, so its preview is a YoutubePlayer.
        driver.press("DPAD_RIGHT");
        driver.press("DPAD_CENTER");
        assertTrue(driver.texts().contains("Music Live"));
        assertTrue(preview(driver) instanceof YoutubePlayer);
        pressUntilFocused(driver, "DPAD_RIGHT", string(R.string.watch_live));
        driver.press("DPAD_CENTER");
        assertEquals(PlayerActivity.class, driver.front().getClass());
        // The player gets the chosen channel as a serializable extra.
        assertEquals("2", ((ChannelInfo) driver.front().getIntent().getSerializableExtra("channel_info")).id);
    }

    @Test
    public void youTubeLiveChannelLooksUpItsLiveVideoForAnEmbedUrlAndPlaysItsIdOtherwise() {
        AppDriver driver = start();
        openMenu(driver, "Canais");
        ChannelListFragment channels = (ChannelListFragment) section(driver);
        ChannelInfo music = new ChannelInfo();
        music.id = "2";
        music.name = "Music Live";
        music.live_linear = true;
        music.live_stream_type = "embed";
        music.live_stream_media_type = "youtube_live";
        music.live_stream_media_id = "UCeitvStubLiveChannel001";
        music.live_stream_media_url = "https://www.youtube.com/embed/live_stream?channel=UCeitvStubLiveChannel001";
        // The channel is configured directly on the list fragment, bypassing the keys.
        channels.configureSelectedChannel(music);
        driver.settle();
        // The failure message lists every request the stub server saw.
        assertTrue(StubServer.requests().toString(), StubServer.requests().stream().anyMatch(r -> r.contains("channelId=UCeitvStubLiveChannel001")));
        assertTrue(preview(driver) instanceof YoutubePlayer);
        // Without an embed URL the preview still becomes a YoutubePlayer.
        music.live_stream_media_url = null;
        channels.configureSelectedChannel(music);
        driver.settle();
        assertTrue(preview(driver) instanceof YoutubePlayer);
    }

    @Test
    public void signedLinkRefusedByTheServerEndsTheLoading() {
        AppDriver driver = start();
        openMenu(driver, "Canais");
        // A channel the server no longer has: its signed link answers 404.
        ChannelInfo gone = new ChannelInfo();
        gone.id = "99";
        gone.name = "Gone";
        gone.collection = "channels";
        gone.live_linear = true;
        gone.live_stream_type = "live";
        ((ChannelListFragment) section(driver)).configureSelectedChannel(gone);
        driver.settle();
        // The signed link is requested from the stub server, which refuses it.
        assertTrue(MainScreenTest.requested("GET /channels/99"));
        assertEquals(View.GONE, driver.front().findViewById(R.id.main_loading).getVisibility());
    }

    @Test
    public void parentalChannelPlaysOnlyAfterThePinTheServerAccepts() {
        AppDriver driver = start();
        openMenu(driver, "Canais");
        // Two rights from the first channel reach the third channel, which is parental.
        driver.press("DPAD_CENTER");
        driver.press("DPAD_RIGHT");
        driver.press("DPAD_RIGHT");
        driver.press("DPAD_CENTER");
        assertTrue(driver.texts().contains(string(R.string.parental_control_title)));
        // A one-digit PIN is refused, and the channel does not play.
        typePin(driver, "1");
        assertTrue(driver.texts().contains(string(R.string.incorrect_pin)));
        assertFalse(driver.texts().contains("Late Night Movies"));
        moveOnKeypad(driver, '0');
        driver.press("DPAD_RIGHT");
        driver.press("DPAD_CENTER");
        driver.press("DPAD_LEFT");
        // The stub server accepts this PIN, so the dialog closes and the channel plays.
        typePin(driver, "0000");
        assertNull(driver.dialog());
        assertTrue(driver.texts().contains("Late Night Movies"));
        assertTrue(preview(driver) instanceof EitvDefaultHlsPlayerFragment);
        // Within the validity window the channel plays again without the PIN.
        driver.press("DPAD_LEFT");
        driver.press("DPAD_CENTER");
        driver.press("DPAD_RIGHT");
        driver.press("DPAD_CENTER");
        assertNull(driver.dialog());
        assertTrue(driver.texts().contains("Late Night Movies"));
    }

    @Test
    public void validatedPinLastsTheValidityWindow() {
        EitvApplication application = EitvApplication.getInstance();
        // Before any validation the window counts as expired.
        assertTrue(application.isPinValidationExpired());
        application.setPinValidationTime();
        // idleFor moves Robolectric's clock. At exactly the window's length the validation still
        // holds, and one millisecond later it has expired, so the edge belongs to the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EitvApplication.PIN_VALIDATION_WINDOW_MS));
        assertFalse(application.isPinValidationExpired());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(application.isPinValidationExpired());
    }

    @Test
    public void channelScreenShowsBannerMediasAndSubchannelsAndPagesItsMedias() {
        AppDriver driver = openChannelScreen();
        assertTrue(driver.texts().containsAll(Arrays.asList("News around the clock.", "Ocean Life", "City Timelapse")));
        // This media comes only when the row pages to the right.
        assertFalse(driver.texts().contains("Morning Podcast"));
        driver.press("DPAD_DOWN");
        pressUntilFocused(driver, "DPAD_RIGHT", "Morning Podcast");
        driver.press("DPAD_DOWN");
        // Each further row down is a sub-channel row.
        assertTrue(driver.texts().contains("Reportagens"));
        driver.press("DPAD_DOWN");
        assertTrue(driver.texts().contains("Entrevistas"));
        // Opens a media of the Entrevistas row in its details screen.
        driver.press("DPAD_CENTER");
        assertEquals(MediaDetailsActivity.class, driver.front().getClass());
        assertTrue(driver.texts().contains("Concert Clip"));
    }

    @Test
    public void channelRowsAskForAPageOnceAndKeepTheirMediasWhenItComesEmpty() {
        AppDriver driver = start();
        Instance instance = EitvApplication.getInstance().getCurrentInstance();
        // The channel's medias row: its last media bound twice before the answer, which is empty.
        Channel channel = new Channel();
        channel.channelInfo = new ChannelInfo();
        channel.channelInfo.id = "2";
        channel.channelInfo.live_linear = true;
        // A mutable LinkedList copy, as the row may add to it.
        channel.medias = new LinkedList<>(List.of(video("3")));
        // Page 1 with more to come, so binding the last media asks for page 2.
        channel.pagination = morePages(1);
        channel.quiz_pagination = new Pagination();
        ChannelMediasRow mediasRow = new ChannelMediasRow(driver.front(), channel, instance);
        // The row's own items adapter, read back after each answer.
        ObjectAdapter medias = mediasRow.getRow().getAdapter();
        bindLastTwice(mediasRow, medias);
        driver.settle();
        assertEquals(1, requests("GET /channels/2.json?media_page=2"));
        // The live item stays the first and only one.
        assertEquals(2, medias.size());
        // A bind after the empty answer must go through without throwing.
        bindLastTwice(mediasRow, medias);
        // A sub-channel row whose next page, asked for once, brings nothing.
        ArrayObjectAdapter rows = new ArrayObjectAdapter(new ListRowPresenter());
        SubChannelInfo reportagens = new SubChannelInfo();
        reportagens.id = "1";
        reportagens.name = "Reportagens";
        // The row is handed the rows adapter. Settling lets its first page come from the stub
        // server.
        SubChannelRow subChannelRow = new SubChannelRow(driver.front(), "1", reportagens, instance, rows);
        driver.settle();
        SubChannel more = new SubChannel();
        more.subChannelInfo = reportagens;
        more.medias = new LinkedList<>(List.of(video("9")));
        more.pagination = morePages(2);
        // Page 2 is handed in directly with one more video.
        subChannelRow.onResponse(null, Response.success(more));
        ObjectAdapter subChannelMedias = ((ListRow) rows.get(0)).getAdapter();
        // The stub's first page and video 9 make four medias.
        assertEquals(4, subChannelMedias.size());
        bindLastTwice(subChannelRow, subChannelMedias);
        driver.settle();
        // Page 3, though bound for twice, is asked for once, and its empty answer neither adds nor
        // removes a row or a media.
        assertEquals(1, requests("GET /channels/1/subchannels/1.json?media_page=3"));
        assertEquals(1, rows.size());
        assertEquals(4, subChannelMedias.size());
        bindLastTwice(subChannelRow, subChannelMedias);
    }

    private static GeneralMediaInfo video(String id) {
        GeneralMediaInfo media = new GeneralMediaInfo();
        media.id = id;
        media.type = "video";
        return media;
    }

    private static Pagination morePages(int current) {
        Pagination pagination = new Pagination();
        pagination.current = current;
        pagination.last = false;
        return pagination;
    }

    /** Binds a row's last item twice, as leanback does when it is shown again before an answer comes. */
    private static void bindLastTwice(GridItemPresenter.OnBindListener row, ObjectAdapter items) {
        // The last index is read on every pass, so both binds hit the same item while nothing
        // arrives.
        for (int i = 0; i < 2; i++)
            row.onBind(items.get(items.size() - 1));
    }

    private static long requests(String request) {
        return StubServer.requests().stream().filter(r -> r.startsWith(request)).count();
    }

    @Test
    public void guideScreenMarksTheLiveProgrammeAndPlaysLiveOrFromTheBeginning() {
        AppDriver driver = openChannelScreen();
        // The guide button sits along the banner's buttons.
        pressUntilFocused(driver, "DPAD_RIGHT", "Guide");
        driver.press("DPAD_CENTER");
        assertEquals(EpgActivity.class, driver.front().getClass());
        // describe marks the focused view with "* " and ends its line, so this shows that the live
        // label is focused.
        assertTrue(driver.describe().contains("* " + string(R.string.live) + "\n"));
        driver.press("DPAD_CENTER");
        assertEquals(PlayerActivity.class, driver.front().getClass());
        // Channel 1 with no program extra: the player opens live.
        assertEquals("1", ((ChannelInfo) driver.front().getIntent().getSerializableExtra("channel_info")).id);
        assertNull(driver.front().getIntent().getSerializableExtra("program_info"));
        // Presses BACK at most three times, stopping as soon as the guide is in front.
        for (int i = 0; i < 3 && !(driver.front() instanceof EpgActivity); i++)
            driver.press("BACK");
        // The programme before the live one is finished, so it offers playback from the beginning
        // instead of the live label.
        driver.press("DPAD_LEFT");
        assertFalse(driver.texts().contains(string(R.string.live)));
        assertTrue(driver.describe().contains("* " + string(R.string.watch_from_beginning) + "\n"));
        driver.press("DPAD_CENTER");
        ProgramInfo program = (ProgramInfo) driver.front().getIntent().getSerializableExtra("program_info");
        assertEquals("Madrugada News", program.name);
        // The player gets that programme, which is marked as terminated.
        assertTrue(program.terminated);
    }

    @Test
    public void keepWatchingQuestionContinuesThePreviewOrLeavesIt() {
        AppDriver driver = start();
        openMenu(driver, "Canais");
        ChannelListFragment channels = (ChannelListFragment) section(driver);
        Fragment player = preview(driver);
        // What the preview player calls once the instance's watching interval has passed.
        channels.verifyKeepWatching();
        driver.settle();
        // The question names the channel being previewed.
        assertTrue(driver.texts().contains(string(R.string.are_you_watching) + " EiTV News?"));
        pressUntilFocused(driver, "DPAD_LEFT", string(R.string.continue_watching));
        driver.press("DPAD_CENTER");
        assertNull(driver.dialog());
        // Continuing replaces the preview with a new fragment instance.
        assertNotSame(player, preview(driver));
        player = preview(driver);
        channels.verifyKeepWatching();
        driver.settle();
        pressUntilFocused(driver, "DPAD_RIGHT", string(R.string.exit));
        driver.press("DPAD_CENTER");
        assertNull(driver.dialog());
        assertSame(channels, section(driver));
        // Leaving keeps the same section and the same preview fragment that was there before.
        assertSame(player, preview(driver));
    }

    @Test
    public void liveProgrammeIsTheOneOnAirAndFinishedOnesWithDvrPlayFromTheBeginning() {
        long now = System.currentTimeMillis(), hour = 3600_000;
        // Finished with DVR, finished without it, on air, and upcoming: one hour apart around now.
        ProgramInfo replay = program(now - 3 * hour, now - 2 * hour, true, true);
        ProgramInfo past = program(now - 2 * hour, now - hour, true, false);
        ProgramInfo live = program(now - hour, now + hour, false, true);
        ProgramInfo next = program(now + hour, now + 2 * hour, false, true);
        Context context = RuntimeEnvironment.getApplication();
        EpgProgramsAdapter adapter = new EpgProgramsAdapter(context, Arrays.asList(replay, past, live, next), 0);
        LinearLayout list = new LinearLayout(context);
        View[] rows = new View[4];
        for (int i = 0; i < rows.length; i++)
            rows[i] = adapter.getView(i, null, list);
        assertSame(rows[2], adapter.getLiveView());
        assertEquals(string(R.string.live), label(rows[2]));
        assertEquals(string(R.string.watch_from_beginning), label(rows[0]));
        // Only the finished programme with DVR keeps itself as its row's tag. The finished one
        // without DVR and the upcoming one have none.
        assertSame(replay, rows[0].getTag());
        assertNull(rows[1].getTag());
        assertNull(rows[3].getTag());
        // The upcoming programme shows no watch label at all.
        assertEquals(View.GONE, rows[3].findViewById(R.id.program_watch_label).getVisibility());
    }

    private static ProgramInfo program(long start, long end, boolean terminated, boolean dvr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        ProgramInfo program = new ProgramInfo();
        // The name is made from the start time, so each programme gets a different one.
        program.name = "P" + start;
        program.start = format.format(new Date(start));
        program.end = format.format(new Date(end));
        program.terminated = terminated;
        program.has_dvr = dvr;
        return program;
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.program_watch_label)).getText().toString();
    }

    /** From the home's channel row, the channel screen of EiTV News. */
    private static AppDriver openChannelScreen() {
        AppDriver driver = start();
        // Enters the home's content from the menu, then moves down until the channel is focused.
        driver.press("DPAD_CENTER");
        pressUntilFocused(driver, "DPAD_DOWN", "EiTV News");
        driver.press("DPAD_CENTER");
        return driver;
    }

    static AppDriver start() {
        // First, so that an earlier test's screens and their timers are gone.
        AppDriver driver = new AppDriver();
        StubServer.start();
        StubServer.reset();
        // As in a new process: the tests share the library's static session state.
        HttpRequester.setUserProfileId("");
        HttpRequester.cleanCookies();
        driver.launch();
        return driver;
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static Fragment section(AppDriver driver) {
        // The fragment shown in the main screen's section container.
        return ((FragmentActivity) driver.front()).getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    static Fragment preview(AppDriver driver) {
        // The preview sits in the section's child fragment manager, so section must be the channel
        // list.
        return section(driver).getChildFragmentManager().findFragmentById(R.id.channel_list_medias_player_container);
    }

    /** Moves along the main menu to the entry named, from the menu or from a section. */
    static void openMenu(AppDriver driver, String name) {
        ViewGroup menu = driver.front().findViewById(R.id.main_menu);
        // If several entries have the name, the last one is the target.
        int target = -1;
        for (int i = 0; i < menu.getChildCount(); i++)
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(name))
                target = i;
        // Up to 20 presses. With focus outside the menu it presses LEFT to reach it, otherwise
        // DOWN or UP toward the target.
        for (int n = 0; n < 20; n++) {
            View focused = focused(driver.front().getWindow().getDecorView());
            int at = focused != null && focused.getParent() == menu ? menu.indexOfChild(focused) : -1;
            if (at == target)
                return;
            driver.press(at < 0 ? "DPAD_LEFT" : at < target ? "DPAD_DOWN" : "DPAD_UP");
        }
        throw new AssertionError("menu entry not reached: " + name + "\n" + driver.describe());
    }

    static void pressUntilFocused(AppDriver driver, String key, String text) {
        // Presses the key at most ten times until the text is the focused line of the screen
        // description.
        for (int n = 0; n < 10 && !driver.describe().contains("* " + text + "\n"); n++)
            driver.press(key);
        // On failure the message is the whole screen as described.
        assertTrue(driver.describe(), driver.describe().contains("* " + text + "\n"));
    }

    static View focused(View view) {
        // Depth-first: returns the first focused view found, or null.
        if (view.isFocused())
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View focused = focused(((ViewGroup) view).getChildAt(i));
                if (focused != null)
                    return focused;
            }
        return null;
    }

    /** Types the digits on the PIN dialog's keypad (1-9 in three rows, 0 below 8) and presses OK. */
    static void typePin(AppDriver driver, String pin) {
        for (char digit : pin.toCharArray()) {
            moveOnKeypad(driver, digit);
            driver.press("DPAD_CENTER");
        }
        // After the digits, moves down to OK and confirms the PIN.
        pressUntilFocused(driver, "DPAD_DOWN", string(R.string.ok));
        driver.press("DPAD_CENTER");
    }

    /** The row of 0 has no key under 7, so it is left upwards first and entered from 8 last. */
    static void moveOnKeypad(AppDriver driver, char digit) {
        // Each press moves one key, and after eight presses the helper fails.
        int to = KEYPAD.indexOf(digit);
        for (int n = 0; n < 8; n++) {
            View focused = focused(driver.dialog().getWindow().getDecorView());
            // The focused view must be one of the keypad's TextViews, and its text gives its
            // index.
            int at = KEYPAD.indexOf(((TextView) focused).getText().toString());
            if (at == to)
                return;
            // Vertical when on the 0 row or already in the target column. For example, from '1'
            // (0) to '0' (10): column 0 differs from 1, so RIGHT to '2'. Then DOWN to 5, 8 and 0.
            // From '0' to '7', the 0 row forces UP to 8 first, then LEFT.
            boolean vertical = at / 3 == 3 || at % 3 == to % 3;
            driver.press(vertical ? (to / 3 > at / 3 ? "DPAD_DOWN" : "DPAD_UP") : (to % 3 > at % 3 ? "DPAD_RIGHT" : "DPAD_LEFT"));
        }
        throw new AssertionError("keypad key not reached: " + digit);
    }
}
