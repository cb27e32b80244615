/*
 * Drives the app through AppDriver against the stub server to check HLS playback: picking a server
 * subtitle and seeing its cue, turning a live channel's text track on and off from the track
 * dialog, view counts and last-view times reported as playback moves, live playlist failures
 * retried before an error and a reload, and starting a video at a stored position. Each test gets
 * fresh cookies and server state from freshServer and a closed driver from close. Helpers read
 * player state by reflection into the front activity and count served requests by the prefix of
 * their request line, so assertions check both the player and what the server received.
 */
package com.telraren.eitvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.text.Cue;
import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.activities.PlayerActivity;
import com.telraren.eitvplay.fragments.EitvDefaultHlsPlayerFragment;
import com.telraren.eitvplay.player.players.statistics.EitvStatisticsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubserver.StubServer;

/** The HLS player's subtitles, track choice, playback statistics, live retries and resume position. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class PlayerTracksTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own driver, which
     * close() releases afterwards.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void freshServer() {
        PlayerTest.installDecoders();
        // Clearing cookies keeps a session left by an earlier test's loginAs from signing this
        // test in.
        HttpRequester.cleanCookies();
        StubServer.start();
        StubServer.reset();
    }

    @After
    public void close() {
        driver.close();
    }

    /**
     * With fromLastPosition true the player starts at the stored view time instead of zero, as
     * mediaFromItsLastPositionStartsThere checks.
     */
    private void playVideo(String id, boolean fromLastPosition) {
        PlayerTest.play(driver, PlayerTest.media("videos", id, "video"), fromLastPosition);
    }

    private EitvDefaultHlsPlayerFragment fragment() {
        // The private field is read by name, so renaming it in the activity breaks this at run
        // time, not at compile time.
        return ReflectionHelpers.getField(driver.front(), "defaultPlayerFragment");
    }

    private ExoPlayer player() {
        return PlayerTest.player(driver);
    }

    /**
     * True when any group of the given type is selected, e.g. C.TRACK_TYPE_TEXT once a subtitle is
     * picked; false when the player has no group of that type.
     */
    private boolean selected(int trackType) {
        for (Tracks.Group group : player().getCurrentTracks().getGroups())
            if (group.getType() == trackType && group.isSelected())
                return true;
        return false;
    }

    /**
     * Counts logged requests that begin with the given text, e.g. "GET
     * /videos/1/subtitles/2/retrieve"; being a prefix match, it also counts that path with a query
     * string.
     */
    private static int served(String start) {
        int n = 0;
        for (String request : StubServer.requests())
            if (request.startsWith(start))
                n++;
        return n;
    }

    /** The view whose text is {@code text} under {@code root}, or null. */
    private static View find(View root, String text) {
        // Depth-first in child order, so the first exact match wins when several views show the
        // same text.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Focuses a view and presses CENTER on it. */
    private void choose(View view) {
        // Fails if the view cannot take focus, since CENTER would otherwise press whatever holds
        // focus.
        assertTrue(view.requestFocus());
        driver.press("DPAD_CENTER");
    }

    private String cueText() {
        // Reads the subtitle view's private cues list; several cues are joined with newlines, so
        // two cues compare as one string.
        List<Cue> cues = ReflectionHelpers.getField(driver.front().findViewById(R.id.media_player_video_view)
                .findViewById(com.google.android.exoplayer2.ui.R.id.exo_subtitles), "cues");
        List<String> texts = new ArrayList<>();
        for (Cue cue : cues)
            texts.add(String.valueOf(cue.text));
        return String.join("\n", texts);
    }

    @Test
    public void subtitlesFromTheServerAreListedAndThePickedOneIsShown() {
        driver.launch();
        playVideo("1", false);
        PlayerTest.assertPlaying(driver);
        choose(driver.front().findViewById(R.id.language_buttons));
        RecyclerView list = driver.front().findViewById(R.id.subtitles_list);
        List<String> texts = driver.texts();
        // The list must hold the disabled option and both server subtitles; on failure the message
        // prints every visible text.
        assertTrue(texts.toString(), texts.containsAll(List.of(driver.front().getString(R.string.disabled), "Português", "English")));

        // Picks the row containing the English label, not the label itself, so the row's own click
        // handling runs.
        choose(list.findContainingItemView(find(list, "English")));
        // The text renderer puts out cues only while playing, and the position follows the audio
        // output's real clock: any of the English cues (0 to 15 s) may show.
        while (player().getCurrentPosition() >= 10_000)
            driver.press("MEDIA_REWIND");
        // At most ten one-step advances, stopping as soon as any cue shows.
        for (int i = 0; i < 10 && cueText().isEmpty(); i++)
            PlayerTest.advance(driver, 1);
        // Exactly one fetch shows the picked subtitle was loaded once and not fetched again.
        assertEquals(1, served("GET /videos/1/subtitles/2/retrieve"));
        assertTrue(selected(C.TRACK_TYPE_TEXT));
        assertTrue("at " + player().getCurrentPosition() + ": " + cueText(),
                List.of("Let's hit the road.", "Are we there yet?", "Almost.").contains(cueText()));
    }

    @Test
    public void trackSelectionDialogChoosesTheLiveChannelTextTrack() {
        PlayerTest.playChannel(driver, "1");
        PlayerTest.assertPlaying(driver);
        // The live channel starts with no text track selected.
        assertFalse(selected(C.TRACK_TYPE_TEXT));
        choose(driver.front().findViewById(R.id.language_buttons));
        View root = driver.dialog().getWindow().getDecorView();
        List<RadioButton> choices = new ArrayList<>();
        collect(root, choices);
        // The last radio button in collect's depth-first order is taken as the captions choice.
        RadioButton captions = choices.get(choices.size() - 1);
        choose(captions);
        PlayerTest.advance(driver, 1);
        assertTrue(captions.getText().toString(), selected(C.TRACK_TYPE_TEXT));

        // Choosing the dialog's disabled entry turns the text track off again.
        View disabled = find(root, driver.front().getString(R.string.disabled));
        choose(disabled);
        PlayerTest.advance(driver, 1);
        assertFalse(selected(C.TRACK_TYPE_TEXT));
    }

    /**
     * Walks the tree depth-first, adding radio buttons in layout order.
     */
    private static void collect(View view, List<RadioButton> out) {
        if (view instanceof RadioButton)
            out.add((RadioButton) view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
    }

    /** The media as the server shows it to the signed-in user. */
    private GeneralMediaInfo serverMedia(String id) {
        // A one-element array lets the anonymous callback store the result, since a captured local
        // must be effectively final.
        GeneralMediaInfo[] out = new GeneralMediaInfo[1];
        HttpRequester.requestMedia(new Callback<Object>() {
            public void onResponse(Call<Object> call, Response<Object> response) {
                out[0] = ((GeneralMedia) response.body()).info;
            }
            public void onFailure(Call<Object> call, Throwable t) {}
        }, "videos", id, 1, false, false);
        // Lets the request finish before reading; a failed request leaves out[0] null and the
        // assertNotNull fails.
        driver.settle();
        assertNotNull(out[0]);
        return out[0];
    }

    @Test
    public void playbackStatisticsGoToTheViewsPathAsThePlayerMoves() {
        PlayerTest.loginAs(driver, "demo@eitv.example", "demo1234");
        // The count is read before playing so the later check shows that playback added a view.
        int views = serverMedia("8").views;
        playVideo("8", false);
        PlayerTest.assertPlaying(driver);
        assertTrue(serverMedia("8").views > views);

        // The manager's timer (java.util.Timer) ticks each real minute: the test makes its tick.
        EitvStatisticsManager statistics = ReflectionHelpers.getField(driver.front(), "statisticsManager");
        // Checks that the timer was started, so the report sent by hand below comes from a manager
        // that is running.
        assertNotNull(ReflectionHelpers.getField(statistics, "stats_timer"));
        driver.press("MEDIA_FAST_FORWARD");
        statistics.sendStatistics(EitvStatisticsManager.PLAYBACK_ACTION_STATS);
        driver.settle();
        // Position in whole seconds, compared to last_view_time with one second of slack for
        // rounding; one fast-forward must reach at least 10.
        long tick = player().getCurrentPosition() / 1000;
        assertTrue(String.valueOf(tick), tick >= 10);
        assertTrue(tick + " vs " + serverMedia("8").last_view_time, Math.abs(serverMedia("8").last_view_time - tick) <= 1);

        driver.press("MEDIA_FAST_FORWARD");
        // Up to two BACK presses, stopping as soon as the player is no longer in front.
        for (int i = 0; i < 2 && driver.front() instanceof PlayerActivity; i++)
            driver.press("BACK");
        assertEquals(driver.describe(), MainActivity.class, driver.front().getClass());
        int left = serverMedia("8").last_view_time;
        // Leaving after the second fast-forward must report a time later than the tick.
        assertTrue(tick + " then " + left, left > tick);
    }

    private String errorText() {
        TextView error = driver.front().findViewById(R.id.content_error_msg);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }

    @Test
    public void liveStreamErrorsRetryThreeTimesThenShowTheErrorAndReload() {
        // The 4 matches the comment below: three failures retried silently, then one that shows
        // the error.
        StubServer.breakChannel("1", 4);
        PlayerTest.playChannel(driver, "1");
        // Up to five one-step advances until the error text is visible.
        for (int i = 0; i < 5 && errorText().isEmpty(); i++)
            PlayerTest.advance(driver, 1);
        assertEquals(driver.front().getString(R.string.unable_to_play_channel_error), errorText());
        // Three silent re-prepares came first: the error shows from the fourth broken list on.
        assertTrue(StubServer.requests().toString(), served("GET /channels/1/playlist.m3u8") >= 4);
        assertEquals(PlayerActivity.class, driver.front().getClass());

        // The reload waits 2000 ms on a java.util.Timer (real time).
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && !player().isPlaying(); )
            PlayerTest.advance(driver, 1);
        PlayerTest.assertPlaying(driver);
        assertEquals("", errorText());
        // Reading ATTEMPTS pins the retry count behind the three silent re-prepares.
        assertEquals(3, (int) ReflectionHelpers.getField(fragment(), "ATTEMPTS"));
    }

    @Test
    public void mediaFromItsLastPositionStartsThere() {
        PlayerTest.loginAs(driver, "demo@eitv.example", "demo1234");
        // Stores a view time of 20 before playing; the check below expects at least 20_000 ms, so
        // the stored value is in seconds.
        HttpRequester.mediaViews(PlayerTest.IGNORE, "videos", "3", "time", 20, false, null);
        driver.settle();
        playVideo("3", true);
        PlayerTest.assertPlaying(driver);
        assertTrue(String.valueOf(player().getCurrentPosition()), player().getCurrentPosition() >= 20_000);
    }
}
