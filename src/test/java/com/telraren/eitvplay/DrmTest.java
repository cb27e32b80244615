/*
 * Checks DRM playback on the TV build in several parts: the player starting the SoldatecDrm
 * controller after a login, a DRM channel playing through ExoPlayer from the stub server, the
 * channels section previewing and playing that channel, and the parsing of stream and licence
 * replies. DRM jobs report to Notifier under the receiver name "PanExoMain". The before hook
 * registers that name to collect each key into notes, and the after hook deregisters it.
 * awaitNotes advances the main looper until the expected keys arrive. The before hook also clears
 * SoldatecDrm's static "inst" field, so no DRM state passes from one test to the next.
 */
package com.telraren.eitvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.drm.DrmDataSource;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.PlaceholderDataSource;
import com.soldatec.android.drm.SoldatecDrm;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.activities.PlayerActivity;
import com.telraren.eitvplay.fragments.EitvDefaultHlsPlayerFragment;
import com.telraren.eitvplay.player.players.soldatec.JobGetAvailableStreams;
import com.telraren.eitvplay.player.players.soldatec.Notifier;
import com.telraren.eitvplay.player.players.soldatec.Stream;
import com.telraren.eitvplay.player.players.soldatec.StreamingLicense;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** DRM channels: the Soldatec controller started by the player, the DRM channel's playback, the DRM answers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class DrmTest {

    /**
     * JUnit creates a new test object per test method, so each test gets its own driver and its
     * own notes.
     */
    private final AppDriver driver = new AppDriver();
    /** The notes the DRM jobs send to the player ("PanExoMain"). */
    private final List<String> notes = new CopyOnWriteArrayList<>();

    @Before
    public void freshDrm() {
        // Decoders are installed before any player starts.
        PlayerTest.installDecoders();
        StubServer.start();
        StubServer.reset();
        // Clears the static field "inst" so DRM state set by a previous test does not carry into
        // this one.
        ReflectionHelpers.setStaticField(SoldatecDrm.class, "inst", null);
        // Only the key of each note is kept; the receiver and the message are dropped.
        Notifier.register((receiver, key, message) -> notes.add(key), "PanExoMain");
    }

    @After
    public void stopListening() {
        Notifier.deregister("PanExoMain");
        AppDriver.closeLast();
    }

    private void awaitNotes(String... keys) {
        // Up to 100 rounds of 100 ms of main-looper time, 10 s simulated in all, settling the
        // driver each round and stopping early once every key is in notes.
        for (int i = 0; i < 100 && !notes.containsAll(List.of(keys)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            driver.settle();
        }
        // The notes seen so far are the failure message.
        assertTrue(notes.toString(), notes.containsAll(List.of(keys)));
    }

    private void loginDemo() {
        PlayerTest.loginAs(driver, "demo@eitv.example", "demo1234");
    }

    /**
     * Looks the id up in the allowed channel list and starts the player with that channel; an id
     * not in the list fails the test.
     */
    private PlayerActivity playChannel(String id) {
        for (ChannelInfo channel : EitvApplication.getInstance().getAllowedChannelList().list)
            if (channel.id.equals(id))
                return (PlayerActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("channel_info", channel));
        throw new AssertionError("no channel " + id);
    }

    @Test
    public void userWithSoldatecCredentialsStartsTheDrmInThePlayer() {
        loginDemo();
        playChannel("1");
        // Both keys must arrive before the controller is checked as initialized.
        awaitNotes("LOGIN_OK", "SETSTREAMINGLICENSE_DONE");
        assertTrue(SoldatecDrm.getInst().isInitialized());
    }

    @Test
    public void drmChannelPlaysThroughTheDrmPlaylistAndExtractor() {
        loginDemo();
        playChannel("5");
        ExoPlayer player = null;
        // Up to ten rounds of one simulated second each. Every round reads the player from the
        // activity's private defaultPlayerFragment field, which may still be null.
        for (int i = 0; i < 10 && (player == null || !player.isPlaying()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            driver.settle();
            Object fragment = ReflectionHelpers.getField(driver.front(), "defaultPlayerFragment");
            player = fragment == null ? null : ReflectionHelpers.getField(fragment, "player");
        }
        assertNotNull(driver.describe(), player);
        assertTrue(player.isPlaying());
        // The current item must be the DRM stream's playlist, and segments under /live/101/seg/
        // must have been requested from the stub server.
        assertEquals("https://drm.streamhost.example/live/101/index.m3u8", player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(StubServer.requests().toString(), StubServer.requests().stream().anyMatch(r -> r.startsWith("GET /live/101/seg/")));
        assertTrue(driver.texts().contains("EiTV DRM"));
    }

    @Test
    public void signedInUsersChannelsSectionPreviewsTheDrmChannelAndWatchLivePlaysIt() {
        driver.launch();
        HttpRequester.login(PlayerTest.IGNORE, "demo@eitv.example", "demo1234");
        driver.settle();
        // As the activation screen goes on once the device is activated.
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
        ChannelsTest.openMenu(driver, "Canais");
        // CENTER enters the channels menu before moving along its cards.
        driver.press("DPAD_CENTER");
        // The fifth channel card.
        for (int i = 0; i < 4; i++)
            driver.press("DPAD_RIGHT");
        driver.press("DPAD_CENTER");
        assertTrue(driver.texts().contains("EiTV DRM"));
        assertTrue(ChannelsTest.preview(driver) instanceof EitvDefaultHlsPlayerFragment);
        assertTrue(StubServer.requests().toString(), StubServer.requests().stream().anyMatch(r -> r.startsWith("GET /live/101/")));
        // Moves right until Watch live has focus, then opens the full player.
        ChannelsTest.pressUntilFocused(driver, "DPAD_RIGHT", ChannelsTest.string(R.string.watch_live));
        driver.press("DPAD_CENTER");
        assertEquals("5", ((ChannelInfo) driver.front().getIntent().getSerializableExtra("channel_info")).id);
        PlayerTest.assertPlaying(driver);
    }

    @Test
    public void chunkOfADrmThatIsNotStartedFailsToOpenAsAnIoError() {
        // No DRM has been started here, so the test depends only on open failing.
        DrmDataSource chunk = new DrmDataSource(PlaceholderDataSource.INSTANCE, 0, new byte[16], new byte[16]);
        // Opening the chunk must fail as an IOException, the exception that ExoPlayer data sources
        // declare for open.
        assertThrows(IOException.class, () -> chunk.open(new DataSpec(Uri.parse("https://drm.streamhost.example/live/101/seg/0.ts"))));
    }

    @Test
    public void availableStreamsAndLicencesAreParsed() throws Exception {
        SoldatecDrm.getInst().init(RuntimeEnvironment.getApplication(), "", "", "", "", "", "", 0);
        // Credentials are set before the jobs run.
        SoldatecDrm.getInst().setLoginCredentials("eitv.drm", "drm-secret");
        JobGetAvailableStreams streams = new JobGetAvailableStreams();
        streams.exec();
        // The licence job is built and run through its class name by reflection; getLicense is
        // reached the same way below.
        Object licences = ReflectionHelpers.callConstructor(Class.forName("com.telraren.eitvplay.player.players.soldatec.JobGetStreamingLicenses"));
        ReflectionHelpers.callInstanceMethod(licences, "exec");
        // Both jobs must finish before any of their results are read.
        awaitNotes("GETAVAILSTREAMS_DONE", "GETSTREAMINGLICENSES_DONE");

        Stream stream = streams.getStream(101);
        assertEquals("EiTV DRM", stream.m_name);
        assertEquals("https://drm.streamhost.example/live/101/index.m3u8", stream.m_url);
        assertEquals(101, stream.m_epgID);
        assertEquals(1, stream.m_type);
        // Stream 102 is not among the parsed streams, so getStream returns null for it.
        assertNull(streams.getStream(102));

        StreamingLicense licence = ReflectionHelpers.callInstanceMethod(licences, "getLicense",
                ReflectionHelpers.ClassParameter.from(String.class, "EITV-DRM-0001"));
        assertEquals("EiTV DRM basic", licence.m_name);
        assertEquals("101", licence.m_products);
        // The licence is parsed but marked inactive.
        assertEquals(false, licence.m_active);
    }
}
