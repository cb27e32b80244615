/*
 * Tests the player activity against the stub server, using Robolectric codecs that copy each input
 * buffer to the output so ExoPlayer can select and render tracks without real decoding. Static
 * helpers start playback the way the app does (a media through intent extras, a channel taken from
 * the loaded channel list), log a user in through HttpRequester, let time pass on the main looper
 * and wait for playback; PlayerEpgTest imports several of them. The tests cover a video with its
 * controller and keys, audio, the too-many-devices notice and both of its answers, the
 * are-you-watching question, a YouTube media and live channel, a media that cannot play, and the
 * playlist url's query. Player internals are read by reflection.
 */
package com.telraren.eitvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.activities.PlayerActivity;
import com.telraren.eitvplay.fragments.EitvDefaultHlsPlayerFragment;
import com.telraren.eitvplay.player.players.statistics.EitvStatisticsManager;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubserver.StubServer;

/** The player: video, audio and live channels from the server replacement, its overlays, statistics and errors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class PlayerTest {

    @After
    public void close() {
        // Runs after each test even when an assertion has thrown, so a test that never closes its
        // driver still leaves no player running.
        AppDriver.closeLast();
    }

    /**
     * Each test runs on a fresh instance of this class and so has its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void freshServer() {
        // Decoders, then cookies, then a started and reset server, all before any test launches
        // the app.
        installDecoders();
        HttpRequester.cleanCookies();
        StubServer.start();
        StubServer.reset();
    }

    /**
     * Robolectric's MediaCodec plays the decoders: an H.264 and an AAC decoder that pass the
     * samples through, so ExoPlayer selects the stream's tracks and renders them.
     */
    static void installDecoders() {
        // Clearing the cache makes ExoPlayer query the codec list again and see the decoders added
        // below; without it a list cached during an earlier test would be reused.
        MediaCodecUtil.clearDecoderInfoCache();
        for (String mime : new String[]{MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC}) {
            // A format holding only the mime type is enough for the capabilities builder.
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, mime);
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(format);
            // Only the video decoder gets a profile level and a colour format; the audio decoder
            // has neither.
            if (mime.startsWith("video")) {
                MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
                level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
                level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
                capabilities.setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
            }
            // Each decoder is named after its mime type, so the two names differ and each codec
            // list entry pairs with its own decoder config.
            String name = "robolectric.decoder." + mime;
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(capabilities.build()).build());
            // Input and output buffers of 100 000 bytes, and the lambda copies each input buffer
            // into the output unchanged.
            ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> out.put(in)));
        }
    }

    /**
     * Drops both the answer and any failure, for calls made only for their side effects, such as
     * the cookies a login sets.
     */
    static final Callback<Object> IGNORE = new Callback<Object>() {
        public void onResponse(Call<Object> call, Response<Object> response) {}
        public void onFailure(Call<Object> call, Throwable t) {}
    };

    private android.app.Activity play(String collection, String id, String type) {
        // false: the media starts from the beginning, not from a saved position.
        return play(driver, media(collection, id, type), false);
    }

    /**
     * Only collection, id and type are set; the requests tested below, such as
     * /videos/3/playlist.m3u8, are named after the collection and id.
     */
    static GeneralMediaInfo media(String collection, String id, String type) {
        GeneralMediaInfo info = new GeneralMediaInfo();
        info.collection = collection;
        info.id = id;
        info.type = type;
        return info;
    }

    /** As the details screen starts the player. */
    static android.app.Activity play(AppDriver driver, GeneralMediaInfo info, boolean fromLastPosition) {
        // The two extras the player reads for a media: the info object and whether to resume from
        // the last position.
        return driver.start(new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("media_info", info).putExtra("play_from_last_position", fromLastPosition));
    }

    private PlayerActivity playChannel(String id) {
        return playChannel(driver, id);
    }

    /** A channel as the channels section passes it: from the channel list the app loaded. */
    static PlayerActivity playChannel(AppDriver driver, String id) {
        driver.launch();
        // The channel list arrives after launch, so up to three one-second advances wait for it;
        // if it is still missing, the loop below fails the test.
        for (int i = 0; i < 3 && EitvApplication.getInstance().getAllowedChannelList() == null; i++)
            advance(driver, 1);
        // The ChannelInfo comes from the app's own list rather than being built here, so the
        // player gets every field that list carries.
        for (ChannelInfo channel : EitvApplication.getInstance().getAllowedChannelList().list)
            if (channel.id.equals(id))
                return (PlayerActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("channel_info", channel));
        throw new AssertionError("no channel " + id);
    }

    private EitvDefaultHlsPlayerFragment fragment() {
        // defaultPlayerFragment is private in the player activity and is read by reflection.
        return ReflectionHelpers.getField(driver.front(), "defaultPlayerFragment");
    }

    private ExoPlayer player() {
        return player(driver);
    }

    static ExoPlayer player(AppDriver driver) {
        // Two reflection steps: the activity's fragment, then that fragment's ExoPlayer, which is
        // null until the fragment has created it.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(driver.front(), "defaultPlayerFragment"), "player");
    }

    private void advance(int seconds) {
        advance(driver, seconds);
    }

    /** Lets playback time pass on the main looper's clock. */
    static void advance(AppDriver driver, int seconds) {
        // idleFor moves the paused looper's clock forward and runs every task that falls due in
        // that time; settle then runs whatever those tasks left behind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        driver.settle();
    }

    private void assertPlaying() {
        assertPlaying(driver);
    }

    static void assertPlaying(AppDriver driver) {
        // describe is the failure message, so a failed check prints what is on screen.
        assertEquals(driver.describe(), PlayerActivity.class, driver.front().getClass());
        // ExoPlayer's loads run on its own threads, which settle does not wait for.
        for (int i = 0; i < 30 && !(player(driver) != null && player(driver).isPlaying()); i++)
            advance(driver, 1);
        // After at most 30 one-second advances both checks must hold, so a player that loaded but
        // stayed paused still fails.
        assertEquals(Player.STATE_READY, player(driver).getPlaybackState());
        assertTrue(player(driver).isPlaying());
    }

    private boolean selected(int trackType) {
        // A track type counts only if some group of that type is both selected and supported by
        // the installed decoders.
        for (Tracks.Group group : player().getCurrentTracks().getGroups())
            if (group.getType() == trackType && group.isSelected() && group.isSupported())
                return true;
        return false;
    }

    static boolean requested(String start) {
        for (String request : StubServer.requests())
            if (request.startsWith(start))
                return true;
        return false;
    }

    private String text(int id) {
        // Assumes the id names a TextView, as the position and duration labels do.
        return ((TextView) driver.front().findViewById(id)).getText().toString();
    }

    @Test
    public void videoPlaysWithControllerAndKeys() {
        driver.launch();
        play("videos", "3", "video");
        assertPlaying();
        // Both the playlist and its first segment reached the server.
        assertTrue(requested("GET /videos/3/playlist.m3u8?") && requested("GET /videos/3/seg/0.ts"));
        assertTrue(selected(C.TRACK_TYPE_VIDEO) && selected(C.TRACK_TYPE_AUDIO));

        // CENTER shows the controller, with the title and progress bar checked below.
        driver.press("DPAD_CENTER");
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("Ocean Life"));
        assertEquals(View.VISIBLE, driver.front().findViewById(R.id.exo_progress).getVisibility());
        // The duration is shown as mm:ss, and the pattern accepts anything from 00:40 to 00:49, so
        // the check does not hang on the stream's exact length.
        assertTrue(text(R.id.exo_position) + " / " + text(R.id.exo_duration), text(R.id.exo_duration).matches("00:4\\d"));

        // Play/pause toggles playWhenReady; each press is checked against it.
        driver.press("MEDIA_PLAY_PAUSE");
        assertFalse(player().getPlayWhenReady());
        driver.press("MEDIA_PLAY_PAUSE");
        assertTrue(player().getPlayWhenReady());
        long before = player().getCurrentPosition();
        driver.press("MEDIA_FAST_FORWARD");
        // Fast forward has to move the position at least 10 000 ms past where it was.
        assertTrue(before + " -> " + player().getCurrentPosition(), player().getCurrentPosition() >= before + 10_000);

        // Leaving the player releases it.
        ExoPlayer played = player();
        // Up to two BACKs, stopping as soon as the player is no longer in front.
        for (int i = 0; i < 2 && driver.front() instanceof PlayerActivity; i++)
            driver.press("BACK");
        // playerReleased is read by reflection on the ExoPlayer held before leaving, since the
        // activity in front no longer has it.
        assertTrue(driver.describe(), ReflectionHelpers.<Boolean>getField(played, "playerReleased"));
    }

    @Test
    public void audioPlays() {
        driver.launch();
        play("audios", "20", "audio");
        assertPlaying();
        System.out.println(StubServer.requests());
        assertTrue(selected(C.TRACK_TYPE_AUDIO));
        assertTrue(driver.texts().toString(), driver.texts().contains("Morning Podcast"));
    }

    /** Logs a user in as the activation screen leaves it: session cookies, then the user's data. */
    private void loginAs(String email, String password) {
        loginAs(driver, email, password);
    }

    static void loginAs(AppDriver driver, String email, String password) {
        driver.launch();
        // Login sets the session cookies; settle lets that answer arrive before the user request,
        // which depends on them.
        HttpRequester.login(IGNORE, email, password);
        driver.settle();
        HttpRequester.requestUser(new Callback<Object>() {
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Stored as the current user, as the activation screen does; the cast expects the
                // body to be a User.
                EitvApplication.getInstance().setCurrentUser((com.telraren.eitvcloudapi.model.user.User) response.body());
            }
            public void onFailure(Call<Object> call, Throwable t) {}
        });
        driver.settle();
        assertNotNull(EitvApplication.getInstance().getCurrentUser());
    }

    /** Another television of the same account, watching now. */
    private static void otherDeviceWatches(String email, String password) throws Exception {
        // A separate OkHttp client sending its own unique_token cookie, so the server sees a
        // second device on the same account.
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        okhttp3.MediaType json = okhttp3.MediaType.get("application/json");
        String base = "https://demotenant.streamhost.example";
        try (okhttp3.Response login = client.newCall(new okhttp3.Request.Builder().url(base + "/sessions.json")
                .header("Cookie", "unique_token=other-tv")
                .post(okhttp3.RequestBody.create("{\"login\":\"" + email + "\",\"password\":\"" + password + "\"}", json)).build()).execute()) {
            // Keeps the remember-token cookie's name=value part, everything before the first ';';
            // token stays null if no such cookie is set.
            String token = null;
            for (String cookie : login.headers("Set-Cookie"))
                if (cookie.startsWith("remember_token_cloud="))
                    token = cookie.substring(0, cookie.indexOf(';'));
            // Starts a view of video 2 as the other device, so that device is already watching
            // when this test plays.
            try (okhttp3.Response view = client.newCall(new okhttp3.Request.Builder().url(base + "/videos/2/views.json")
                    .header("Cookie", token + "; unique_token=other-tv")
                    .post(okhttp3.RequestBody.create("{\"action\":\"start\"}", json)).build()).execute()) {
                assertEquals(200, view.code());
            }
        }
    }

    @Test
    public void tooManyDevicesShowsTheNoticeWhoseAnswerDisconnectsTheOthers() throws Exception {
        // Order matters: log in, then have the other device start watching, then play, so the
        // server already has the other viewer when the player asks.
        loginAs("single@eitv.example", "single1234");
        otherDeviceWatches("single@eitv.example", "single1234");
        play("videos", "1", "video");
        assertTrue(driver.texts().toString(), driver.texts().contains(driver.front().getString(R.string.too_much_users_question)));
        // CENTER takes the focused answer, which must post the sign-out and return to the main
        // screen.
        driver.press("DPAD_CENTER");
        assertTrue(StubServer.requests().toString(), requested("POST /signout"));
        assertEquals(com.telraren.eitvplay.activities.MainActivity.class, driver.front().getClass());
    }

    @Test
    public void tooManyDevicesNoticeLeaves() throws Exception {
        loginAs("single@eitv.example", "single1234");
        otherDeviceWatches("single@eitv.example", "single1234");
        play("videos", "1", "video");
        // An answer that comes after the player let its statistics go finds no player to tell.
        EitvStatisticsManager statistics = ReflectionHelpers.getField(driver.front(), "statisticsManager");
        // The request is sent and reset runs before settle, so its answer only arrives after reset
        // has run.
        statistics.sendEmbedStatistics();
        statistics.reset();
        driver.settle();
        // RIGHT moves to the other answer, which leaves without signing anyone out.
        driver.press("DPAD_RIGHT");
        driver.press("DPAD_CENTER");
        assertEquals(driver.describe(), com.telraren.eitvplay.activities.MainActivity.class, driver.front().getClass());
        assertFalse(requested("POST /signout"));
    }

    @Test
    public void areYouWatchingAsksAndKeepsWatchingOrLeaves() {
        playChannel("1");
        assertPlaying();
        // The 30-minute guide timer has refetched the guide before the question comes, and the
        // player shows the programme on air from it.
        ReflectionHelpers.setField(fragment(), "currentProgram", null);
        ((PlayerActivity) driver.front()).onProgramFinished(true);
        // settle lets the refetch started by onProgramFinished answer; currentProgram being null
        // before and set afterwards shows it was filled from that answer.
        driver.settle();
        assertNotNull(ReflectionHelpers.getField(fragment(), "currentProgram"));
        ((PlayerActivity) driver.front()).verifyKeepWatching();
        // verifyKeepWatching shows the question with the playing channel's name; CENTER below
        // keeps watching.
        driver.settle();
        assertTrue(driver.texts().toString(), driver.texts().contains(driver.front().getString(R.string.are_you_watching) + " EiTV News?"));
        driver.press("DPAD_CENTER");
        assertPlaying();
        // Continuing goes to live on a new player, which gets the programme on air.
        assertNotNull(ReflectionHelpers.getField(fragment(), "currentProgram"));
        // Hours later the controller has long hidden itself.
        fragment().hideController();
        ((PlayerActivity) driver.front()).verifyKeepWatching();
        driver.settle();
        // RIGHT moves to the answer that leaves, and the loop allows up to five seconds for the
        // player to close.
        driver.press("DPAD_RIGHT");
        driver.press("DPAD_CENTER");
        for (int i = 0; i < 5 && driver.front() instanceof PlayerActivity; i++)
            advance(1);
        assertEquals(driver.describe(), com.telraren.eitvplay.activities.MainActivity.class, driver.front().getClass());
    }

    @Test
    public void youtubeMediaOpensTheYoutubePlayer() {
        driver.launch();
        play("embeds", "10", "embed");
        // The player activity's youtubePlayerFragment field must be set for this media, and its
        // media_url holds the video id.
        Object youtube = ReflectionHelpers.getField(driver.front(), "youtubePlayerFragment");
        assertNotNull(driver.describe(), youtube);
        assertEquals("M7lc1UVf-VE", ReflectionHelpers.getField(youtube, "media_url"));
        // The seek keys before the YouTube player is ready do nothing.
        driver.press("MEDIA_FAST_FORWARD");
        driver.press("MEDIA_REWIND");
        // Still in the player: the keys neither crashed it nor closed it.
        assertEquals(driver.describe(), PlayerActivity.class, driver.front().getClass());
    }

    @Test
    public void youtubeLiveChannelFindsItsVideoThroughTheSearch() {
        // The video id checked below comes from a search request rather than from the channel
        // itself.
        playChannel("2");
        Object youtube = ReflectionHelpers.getField(driver.front(), "youtubePlayerFragment");
        assertNotNull(driver.describe(), youtube);
        assertEquals("LiveDemo001", ReflectionHelpers.getField(youtube, "media_url"));
        // The search request is matched anywhere in the request line.
        assertTrue(StubServer.requests().toString(), StubServer.requests().stream().anyMatch(r -> r.contains("/youtube/v3/search")));
    }

    @Test
    public void unplayableMediaShowsTheUnableToPlayErrorAndItsWayBack() {
        driver.launch();
        play("events", "40", "event");
        // Up to 30 seconds, in two-second steps, for the player to give up and open the error
        // screen.
        for (int i = 0; i < 15 && driver.front() instanceof PlayerActivity; i++)
            advance(2);
        assertEquals(driver.describe(), com.telraren.eitvplay.activities.ErrorActivity.class, driver.front().getClass());
        // A prefix match, so the message may carry more text after its first sentence.
        assertTrue(driver.describe(), driver.texts().stream().anyMatch(t -> t.startsWith("Não foi possível reproduzir este conteúdo.")));
        // CENTER on the error screen leads back to the main screen.
        driver.press("DPAD_CENTER");
        assertEquals(driver.describe(), com.telraren.eitvplay.activities.MainActivity.class, driver.front().getClass());
    }

    @Test
    public void playlistUrlsGetTheFormatOnce() {
        driver.launch();
        play("videos", "1", "video");
        assertPlaying();
        // The first playlist request for video 1; get() throws if none was made.
        String playlist = StubServer.requests().stream().filter(r -> r.startsWith("GET /videos/1/playlist.m3u8?")).findFirst().get();
        // The pattern requires exactly expires, then signature, then one format=auto at the end,
        // so a repeated format parameter would not match.
        assertTrue(playlist, playlist.matches("GET /videos/1/playlist\\.m3u8\\?expires=\\d+&signature=[^&]+&format=auto"));
    }

}
