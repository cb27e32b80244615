/*
 * Covers the guide overlay inside the player and the guide opened from the main menu: choosing a
 * channel from the channel list, playing a past programme with catch-up and going back to live, a
 * day request that overlaps a rebuild of the overlay, recycled channel-list rows, an unreachable
 * server, and the date picker. Before each test, freshServer installs decoders, clears cookies and
 * starts a reset stub server. Most tests begin by playing channel 1 and pressing a named button on
 * its controller. Checks read the focused item through describe, the player's private state by
 * reflection, and the recorded requests, whose query carries the chosen programme for catch-up.
 */
package com.telraren.eitvplay;

import static com.telraren.eitvplay.ChannelsTest.pressUntilFocused;
import static com.telraren.eitvplay.PlayerTest.assertPlaying;
import static com.telraren.eitvplay.PlayerTest.playChannel;
import static com.telraren.eitvplay.PlayerTest.requested;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.Presenter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.activities.PlayerActivity;
import com.telraren.eitvplay.player.players.epg.epg.MultiEpgFragment;
import com.telraren.eitvplay.presenters.EPGChannelPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import stubserver.StubServer;

/** The EPG overlay in the player: channel list, programme guide, watch a programme, go to live, and the guide menu item. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class PlayerEpgTest {

    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void freshServer() {
        // installDecoders clears ExoPlayer's decoder cache, so it has to run before any player is
        // built.
        PlayerTest.installDecoders();
        // HttpRequester's cookies are called statically here, so clearing them keeps a login from
        // an earlier test from carrying over.
        HttpRequester.cleanCookies();
        StubServer.start();
        StubServer.reset();
    }

    /** PlayerActivity can hang in ExoPlayer.release when left to the next test. */
    @After
    public void close() {
        driver.close();
    }

    private String string(int id) {
        return driver.front().getString(id);
    }

    private String playingChannel() {
        // Read by reflection, so the activity in front must be the player or the field lookup
        // fails.
        return ((ChannelInfo) ReflectionHelpers.getField(driver.front(), "currentChannelInfo")).id;
    }

    private boolean dvr() {
        // True while the player plays a past programme from its start; after going back to live
        // the tests expect false.
        return ReflectionHelpers.getField(driver.front(), "isDvrProgram");
    }

    private int visibility(int id) {
        return driver.front().findViewById(id).getVisibility();
    }

    /** The id of the channel whose logo in the guide's channel column has the focus. */
    private String focusedChannel() {
        // Null when nothing has focus or the focused view is not a channel logo; the tag stored
        // under the logo's id holds the ChannelInfo the row was bound to.
        View focused = ChannelsTest.focused(driver.front().getWindow().getDecorView());
        Object channel = focused == null ? null : focused.getTag(R.id.multi_epg_channel_image);
        return channel == null ? null : ((ChannelInfo) channel).id;
    }

    /**
     * A key pressed right after the one before: AppDriver.press lets five seconds pass, the
     * programme controller's show timeout, which a user's next press comes well within.
     */
    private void quickPress(String key) {
        // A key-down then a key-up, each followed by idle, which runs the tasks due now without
        // moving the looper's clock forward.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // keyCodeFromString turns "DPAD_UP" into KEYCODE_DPAD_UP, so callers pass the same key
            // names as driver.press.
            driver.front().getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), action, KeyEvent.keyCodeFromString("KEYCODE_" + key), 0, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_DPAD));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** EiTV News plays; its controller's button named so is pressed. */
    private void pressOnTheLiveChannelsController(int button) {
        // Waits until channel 1 is actually playing before searching the controller, whose buttons
        // are found by their label.
        playChannel(driver, "1");
        assertPlaying(driver);
        // Moves right until the button whose text is that string resource has focus.
        pressUntilFocused(driver, "DPAD_RIGHT", string(button));
        driver.press("DPAD_CENTER");
    }

    @Test
    public void channelsButtonOpensTheChannelListWhosePickedChannelPlays() {
        pressOnTheLiveChannelsController(R.string.home_channels_header);
        // The channel list opens in the EPG container, with the playing channel focused.
        assertEquals(View.VISIBLE, visibility(R.id.epg_fragment_container));
        assertTrue(driver.describe(), driver.describe().contains("* EiTV News\n"));
        pressUntilFocused(driver, "DPAD_DOWN", "Radio EiTV");
        driver.press("DPAD_CENTER");
        // Choosing a channel closes the list and switches playback without leaving the player.
        assertEquals(View.GONE, visibility(R.id.epg_fragment_container));
        assertEquals("4", playingChannel());
        assertPlaying(driver);
        // The playlist request for channel 4 shows a new stream was loaded, not just a new label
        // shown.
        assertTrue(StubServer.requests().toString(), requested("GET /channels/4/playlist.m3u8?"));
    }

    @Test
    public void programmeFromTheGuideOverlayPlaysFromItsBeginningAndLiveGoesBack() {
        pressOnTheLiveChannelsController(R.string.epg);
        assertEquals(View.VISIBLE, visibility(R.id.epg_container));
        // The day before (up to the day buttons, left to the previous one): all its programmes are over, with catch-up.
        driver.press("DPAD_UP");
        driver.press("DPAD_LEFT");
        driver.press("DPAD_CENTER");
        // DOWN goes back into the day's programme list, where the first programme takes focus.
        driver.press("DPAD_DOWN");
        assertTrue(driver.describe(), driver.describe().contains("* Madrugada News\n"));
        // Choosing a past programme asks for confirmation before it plays.
        driver.press("DPAD_CENTER");
        assertTrue(driver.describe(), driver.texts().contains(string(R.string.watch_program_confirmation)));
        driver.press("DPAD_CENTER");
        // BASIC_ISO_DATE gives eight digits, year then month then day with no separators, which is
        // how the day appears in the program parameter.
        String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        assertTrue(StubServer.requests().toString(), requested("GET /channels/1/playlist.m3u8?program=1-" + yesterday + "-0&"));
        assertPlaying(driver);
        assertTrue(dvr());
        // The first segment being fetched shows playback began at the programme's start.
        assertTrue(requested("GET /channels/1/seg/0.ts"));

        // Up from the controller to the player's buttons, left to Live.
        quickPress("DPAD_UP");
        quickPress("DPAD_UP");
        // At most four LEFTs while looking for Live, so a layout without it ends the loop and the
        // assertion below fails instead of looping forever.
        for (int i = 0; i < 4 && !driver.describe().contains("* " + string(R.string.live) + "\n"); i++)
            quickPress("DPAD_LEFT");
        quickPress("DPAD_CENTER");
        // quickPress only idles the looper; settle lets the work posted after CENTER run before
        // the confirmation is looked for.
        driver.settle();
        assertTrue(driver.describe(), driver.texts().contains(string(R.string.go_to_live_confirmation)));
        // Requests are counted before the answer so the check below looks only at those made after
        // going live.
        int served = StubServer.requests().size();
        driver.press("DPAD_CENTER");
        assertPlaying(driver);
        assertFalse(dvr());
        List<String> live = StubServer.requests().subList(served, StubServer.requests().size());
        // A playlist request whose query begins with expires, with no program parameter before it,
        // is the live stream.
        assertTrue(live.toString(), live.stream().anyMatch(r -> r.startsWith("GET /channels/1/playlist.m3u8?expires=")));
    }

    @Test
    public void dayAskedForJustBeforeTheGuideOverlayIsRebuiltLeavesTheNewGuideShowing() {
        pressOnTheLiveChannelsController(R.string.epg);
        PlayerActivity player = (PlayerActivity) driver.front();
        // The day before is asked for, and the guide is shown anew (the controller's EPG button) before it comes.
        player.findViewById(R.id.epg_previous_day_button).performClick();
        player.setEpgFragmentVisibility(true);
        // The day's answer is let in only now, after the overlay has already been rebuilt.
        driver.settle();
        assertEquals(View.VISIBLE, visibility(R.id.epg_container));
        // Both the guide container and the programme info panel must still be visible after the
        // late answer has been handled.
        assertEquals(View.VISIBLE, visibility(R.id.epg_program_info_layout));
    }

    @Test
    public void channelListRowOfAChannelWithoutGuideShowsNoProgrammeOfTheRowBoundBefore() {
        pressOnTheLiveChannelsController(R.string.home_channels_header);
        PlayerActivity player = (PlayerActivity) driver.front();
        // Built by hand with the player's own guide so one holder can be bound and unbound
        // directly; the second argument is null.
        EPGChannelPresenter presenter = new EPGChannelPresenter(player, null, ReflectionHelpers.getField(player, "guideCached"));
        // The FrameLayout is only the parent passed for inflation.
        Presenter.ViewHolder row = presenter.onCreateViewHolder(new FrameLayout(player));
        TextView now = row.view.findViewById(R.id.epg_channel_item_program_now_text);
        // A recycled row: EiTV News, then Music Live, which has no guide.
        presenter.onBindViewHolder(row, channel("1"));
        // The first bind's text is kept so the last check cannot pass just because both channels
        // show the same unavailable text.
        String news = now.getText().toString();
        // Unbind, then bind the same holder again, the way a list reuses a row.
        presenter.onUnbindViewHolder(row);
        presenter.onBindViewHolder(row, channel("2"));
        assertFalse(news.equals(string(R.string.program_unavailable)));
        assertEquals(string(R.string.program_unavailable), now.getText().toString());
    }

    private static ChannelInfo channel(String id) {
        // Looks the channel up in the list the app loaded and fails the test instead of returning
        // null.
        for (ChannelInfo channel : EitvApplication.getInstance().getAllowedChannelList().list)
            if (channel.id.equals(id))
                return channel;
        throw new AssertionError("no channel " + id);
    }

    /** The main screen's menu entry Guia opens the guide. */
    private PlayerActivity guideFromTheMenu() {
        driver.launch();
        // Moves down the menu until Guia has focus.
        pressUntilFocused(driver, "DPAD_DOWN", "Guia");
        driver.press("DPAD_CENTER");
        // The guide opened from the menu is hosted by the player activity, so this cast holds once
        // CENTER has opened it.
        return (PlayerActivity) driver.front();
    }

    @Test
    public void guideMenuItemShowsEveryChannelsProgrammeLinesAndPlaysAChannel() {
        guideFromTheMenu();
        List<String> texts = driver.texts();
        // Programme titles from several channels appear together, not only the first channel's.
        assertTrue(texts.toString(), texts.containsAll(List.of("Madrugada News", "Jornal da Noite", "Midnight Feature", "Night Songs", "Premium Prime")));
        // BACK before anything plays returns to the menu, on Guia.
        driver.press("BACK");
        assertEquals(MainActivity.class, driver.front().getClass());
        assertTrue(driver.describe(), driver.describe().contains("* Guia\n"));
        // CENTER on Guia opens the guide again for the rest of the test.
        driver.press("DPAD_CENTER");
        // Down the channel column to the fourth channel.
        for (int i = 0; i < 6 && !"4".equals(focusedChannel()); i++)
            driver.press("DPAD_DOWN");
        // CENTER on the focused logo plays that channel and hides the guide.
        driver.press("DPAD_CENTER");
        assertEquals("4", playingChannel());
        assertPlaying(driver);
        assertEquals(View.GONE, visibility(R.id.epg_container));
        // Then BACK leaves as from any channel's player (the first hides its controls where they show).
        for (int i = 0; i < 2 && driver.front() instanceof PlayerActivity; i++)
            driver.press("BACK");
        assertEquals(MainActivity.class, driver.front().getClass());
    }

    @Test
    public void guideMenuItemWithTheServerUnreachableStopsItsLoadingIndicator() {
        driver.launch();
        pressUntilFocused(driver, "DPAD_DOWN", "Guia");
        // The server is stopped only after the menu is reached, so just the guide's own requests
        // fail; it is restarted in finally so later tests find it running.
        StubServer.stop();
        try {
            driver.press("DPAD_CENTER");
            // After the failed load the refresh spinner must be off, not left turning.
            assertFalse(((SwipeRefreshLayout) driver.front().findViewById(R.id.multi_epg_refresh_layout)).isRefreshing());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void guideMenuItemPlaysAPastProgrammeFromItsBeginning() {
        PlayerActivity guide = guideFromTheMenu();
        // The date picker's answer: the day before, whose programmes are all over.
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // onDateSet is called directly on each MultiEpgFragment, as the date picker would call it.
        for (Fragment fragment : guide.getSupportFragmentManager().getFragments())
            if (fragment instanceof MultiEpgFragment)
                ((MultiEpgFragment) fragment).onDateSet(null, yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        driver.settle();
        // DOWN and RIGHT move focus onto the day's first programme, checked just below.
        driver.press("DPAD_DOWN");
        driver.press("DPAD_RIGHT");
        assertTrue(driver.describe(), driver.describe().contains("* Madrugada News\n"));
        // Unlike the overlay inside the player, the menu's guide asks for no confirmation: CENTER
        // alone starts playback.
        driver.press("DPAD_CENTER");
        assertPlaying(driver);
        assertTrue(dvr());
        assertEquals("1", playingChannel());
        assertTrue(StubServer.requests().toString(), requested("GET /channels/1/playlist.m3u8?program=1-" + yesterday.format(DateTimeFormatter.BASIC_ISO_DATE) + "-0&"));
    }
}
