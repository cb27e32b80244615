/*
 * Runs the app against the stub server with its tuner mode switched on, walks the menu to the
 * channels section with remote keys, and checks that the tuner's channels are listed with the
 * programme on air and play from the tuner's local address. It then opens the player directly on
 * the first tuner channel and compares each tuner channel's guide in the player with what the EPG
 * manager converts for the same id. A separate test pins the channel-id and image-url formats. All
 * global state (the system property, the stub server and the static tuner address) is set before
 * launch and undone in finally.
 */
package com.telraren.eitvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ui.PlayerView;
import com.telraren.eitvcloudapi.model.ChannelGuideCached;
import com.telraren.eitvcloudapi.model.GuideCached;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.activities.PlayerActivity;
import com.telraren.eitvplay.hdhomerun.HdHomeRunEpgManager;
import com.telraren.eitvplay.util.EitvUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** HDHomeRun: the splash finds the tuner (stubserver.HdHomeRunTuner), its lineup joins the channels with its guide and plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class HdHomeRunTest {

    @After
    public void close() {
        // JUnit runs this after every test, passing or failing, so cleanup still happens when an
        // assertion throws before the test's own finally.
        AppDriver.closeLast();
    }

    @Test
    public void tunerLineupJoinsTheChannelsWithItsGuideAndPlaysFromTheTuner() {
        // Set before StubServer.start and launch, because the splash looks for the tuner while the
        // app starts.
        System.setProperty("stub.hdhomerun", "true");
        StubServer.start();
        StubServer.reset();
        AppDriver driver = new AppDriver();
        try {
            driver.launch();
            // Two DOWNs move menu focus from the first entry to the channels section, the same
            // path MainScreenTest takes to reach Canais.
            driver.press("DPAD_DOWN");
            driver.press("DPAD_DOWN");
            // Channels: the lineup comes first, its first channel selected with the programme on air from its guide.
            assertTrue(driver.texts().contains("KTV"));
            // Matched by pattern, not equality, because which programme is on air depends on the
            // wall clock when the test runs.
            assertTrue(driver.texts().stream().anyMatch(t -> t.matches("KTV (Overnight|Morning|Evening)")));
            // CENTER, RIGHT, CENTER moves the selection from the first tuner channel to the next
            // one, as the WDEMO texts checked below show.
            driver.press("DPAD_CENTER");
            driver.press("DPAD_RIGHT");
            driver.press("DPAD_CENTER");
            assertTrue(driver.texts().contains("WDEMO"));
            assertTrue(driver.texts().stream().anyMatch(t -> t.matches("WDEMO (Classics|Talk)")));
            // find searches the decor view depth-first, so this is the first PlayerView in the
            // window's tree.
            PlayerView player = find(driver.front().getWindow().getDecorView(), PlayerView.class);
            // The media item's uri is the tuner's address plus the channel number, showing the
            // stream comes from the tuner rather than a cloud playlist.
            assertEquals("http://127.0.0.1/auto/v7.1", player.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
            // The player's guide holds each tuner programme once.
            driver.start(new Intent(driver.front(), PlayerActivity.class).putExtra("channel_info", EitvApplication.getInstance().getHomeRunChannelList().getFirst()));
            // guideCached is a private field of the player activity, read by reflection.
            GuideCached guide = ReflectionHelpers.getField(driver.front(), "guideCached");
            // Only the two tuner channel ids are checked; every other entry in the guide is
            // skipped.
            for (ChannelGuideCached channel : guide.list)
                if (channel.id.equals("wdemo-7.1") || channel.id.equals("ktv-5.1")) {
                    int programmes = HdHomeRunEpgManager.getInstance().convertToChannelGuide(channel.id).size();
                    assertTrue(channel.id, programmes > 0);
                    // The programmes > 0 check above keeps this equality from passing on two empty
                    // lists; equal counts then rule out a programme added twice when the tuner
                    // guide is merged in.
                    assertEquals(channel.id, programmes, channel.programs.size());
                }
        } finally {
            // Players are released while the test's looper still runs.
            driver.close();
            // The tuner's address lives as long as the process, which here runs the other tests too.
            HttpRequester.hdHomeRunIpAddress = "";
            System.clearProperty("stub.hdhomerun");
            StubServer.reset();
        }
    }

    @Test
    public void homeRunChannelIdIsGuideNameDashNumberInLowerCaseAndNamesItsImage() {
        // Surrounding spaces are trimmed, the name is lower-cased and joined to the number with a
        // dash: " KTV" and "5.1 " give ktv-5.1.
        assertEquals("ktv-5.1", EitvUtil.parseHomeRunChannelId(" KTV", "5.1 "));
        assertEquals("wdemo-7.1", EitvUtil.parseHomeRunChannelId("WDEMO", "7.1"));
        // The image url carries the channel id as one path segment.
        assertEquals("https://cdn.epg-host.example/program-guide/ktv-5.1/thumb.png", EitvUtil.parseHomeRunFormatUrl("ktv-5.1"));
    }

    /**
     * Pre-order search: the view itself is tested before its children, children go left to right,
     * and the first match wins; null when nothing in the subtree has the type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
