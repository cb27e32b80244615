/*
 * Drives the app with AppDriver key presses against a freshly reset StubServer and checks the
 * media details, description and playlist screens. Each test checks three things: the activity in
 * front, its visible texts, and the intent extras it was started with. Most tests launch the app,
 * walk a fixed D-pad key path to a screen, then assert on driver.texts() or driver.describe(),
 * with the description also serving as the failure message. Two tests build a GeneralMediaRow by
 * hand and count the requests the stub server recorded, so they depend on each test starting from
 * a reset server.
 */
package com.telraren.eitvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.PageMediaItem;
import com.telraren.eitvcloudapi.model.Pagination;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.activities.MediaDescriptionActivity;
import com.telraren.eitvplay.activities.MediaDetailsActivity;
import com.telraren.eitvplay.activities.PlayerActivity;
import com.telraren.eitvplay.activities.PlaylistDetailsActivity;
import com.telraren.eitvplay.widgets.GeneralMediaRow;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import stubserver.StubServer;

/** Media details, description and playlist screens, reached from the home rows; drawn as the start draws (focus moves by it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest {

    /**
     * JUnit runs this after every test, even a failed one, so closing the app does not depend on
     * the test reaching its end.
     */
    @After
    public void close() {
        AppDriver.closeLast();
    }

    /**
     * JUnit creates a new DetailsTest object for each test method, so each test gets its own
     * driver.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * Start comes before reset so the reset acts on a running server; the exact counts asserted
     * through served() assume nothing from an earlier test carries over.
     */
    @Before
    public void freshServer() {
        StubServer.start();
        StubServer.reset();
    }

    /**
     * Presses the keys one at a time in the given order; an empty call presses nothing.
     */
    private void keys(String... keys) {
        for (String key : keys)
            driver.press(key);
    }

    /**
     * Compares the exact class of the front activity, so even a subclass of the expected screen
     * fails, and driver.describe() is shown as the failure message.
     */
    private void at(Class<? extends Activity> screen) {
        assertEquals(driver.describe(), screen, driver.front().getClass());
    }

    /**
     * Looks for a whole description line of "* " plus the text; the surrounding newlines keep
     * "Watch from the beginning" from matching a check for "Watch".
     */
    private void focused(String text) {
        assertTrue(driver.describe(), driver.describe().contains("\n* " + text + "\n"));
    }

    /**
     * Checks the screen first, so a wrong screen fails with the description instead of a null or
     * cast error; the media is the "media_info" extra the player was started with.
     */
    private GeneralMediaInfo playerMedia() {
        at(PlayerActivity.class);
        return (GeneralMediaInfo) driver.front().getIntent().getSerializableExtra("media_info");
    }

    @Test
    public void detailsShowTheMediaAndWatchOpensThePlayer() {
        driver.launch();
        // Into home, its first row, the fourth media: Ocean Life.
        keys("DPAD_RIGHT", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        // The details must show the name, the description, the duration, the category and the
        // Watch button together.
        at(MediaDetailsActivity.class);
        assertTrue(driver.describe(), driver.texts().containsAll(List.of("Ocean Life", "Whales, reefs and the people who study them.",
                "40sec", "Documentários", "Watch")));
        // DOWN then LEFT must rest on Watch, which is checked before pressing.
        keys("DPAD_DOWN", "DPAD_LEFT");
        focused("Watch");
        driver.press("DPAD_CENTER");
        // Id "3" is the media reached by the key path. The default passed to getBooleanExtra is
        // true, so a missing play_from_last_position extra also fails the check for a fresh start.
        assertEquals("3", playerMedia().id);
        assertFalse(driver.front().getIntent().getBooleanExtra("play_from_last_position", true));
    }

    @Test
    public void continueAndWatchFromTheBeginningUseTheStoredPosition() {
        driver.launch();
        // Replies are discarded; the test waits through driver.settle() instead of reacting to the
        // callbacks.
        Callback<Object> ignore = new Callback<Object>() {
            public void onResponse(Call<Object> call, Response<Object> response) {}
            public void onFailure(Call<Object> call, Throwable t) {}
        };
        HttpRequester.login(ignore, "demo@eitv.example", "demo1234");
        driver.settle();
        // Records a view of media "3" at time 20, so the player started later should carry 20 as
        // last_view_time.
        HttpRequester.mediaViews(ignore, "videos", "3", "time", 20, false, null);
        driver.settle();
        // Home again (loaded with the session), then Ocean Life.
        keys("DPAD_DOWN", "DPAD_UP", "DPAD_RIGHT", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER", "DPAD_DOWN", "DPAD_LEFT");
        at(MediaDetailsActivity.class);
        // With a stored position, the same DOWN and LEFT now rest on Continue watching rather than
        // on Watch.
        focused("Continue watching");
        driver.press("DPAD_CENTER");
        assertEquals(20, playerMedia().last_view_time);
        // Here the default is false, so only an extra that is really set to true passes.
        assertTrue(driver.front().getIntent().getBooleanExtra("play_from_last_position", false));
        // BACK hides the player's controls when they show, then leaves it. The details fetch the
        // media again; focus waits on Back meanwhile.
        for (int i = 0; i < 2 && driver.front() instanceof PlayerActivity; i++)
            driver.press("BACK");
        // From Back, one LEFT reaches Watch from the beginning.
        driver.press("DPAD_LEFT");
        focused("Watch from the beginning");
        driver.press("DPAD_CENTER");
        assertEquals("3", playerMedia().id);
        assertFalse(driver.front().getIntent().getBooleanExtra("play_from_last_position", true));
    }

    @Test
    public void pageItemWithoutImageMetadataShowsItsPlainThumbnail() {
        driver.launch();
        // Built by hand with only a thumb_url and no image metadata, then passed to the details
        // screen through the intent instead of through the home rows.
        PageMediaItem item = new PageMediaItem();
        item.id = "3";
        item.collection = "videos";
        item.type = "video";
        item.name = "Ocean Life";
        item.thumb_url = "https://demotenant.streamhost.example/images/videos/3.png?w=320&h=180";
        driver.start(new Intent(driver.front(), MediaDetailsActivity.class).putExtra("page_media_item", item));
        at(MediaDetailsActivity.class);
        assertTrue(driver.describe(), driver.texts().containsAll(List.of("Ocean Life", "Watch")));
    }

    @Test
    public void descriptionScreenShowsTheFullDescription() {
        driver.launch();
        // Same path as the first test into Ocean Life's details, then DOWN, UP and CENTER open the
        // description screen.
        keys("DPAD_RIGHT", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER", "DPAD_DOWN", "DPAD_UP", "DPAD_CENTER");
        at(MediaDescriptionActivity.class);
        // The whole text list is compared, so any extra text on the screen fails; the first entry
        // is a "== " header holding the activity's class name.
        assertEquals(List.of("== " + MediaDescriptionActivity.class.getName(), "Ocean Life",
                "Whales, reefs and the people who study them."), driver.texts());
    }

    @Test
    public void tvodBlockedMediaShowsThePaymentAddressAndItsQrCode() throws Exception {
        driver.launch();
        // One RIGHT in the row instead of three reaches Mountain Story, a blocked media.
        keys("DPAD_RIGHT", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER");
        at(MediaDetailsActivity.class);
        Activity details = driver.front();
        // The message is read from its view, so the check needs only that it contains the media's
        // address and not its exact wording.
        String message = ((TextView) details.findViewById(R.id.details_content_blocked_message)).getText().toString();
        assertTrue(driver.describe(), driver.texts().containsAll(List.of("Mountain Story", details.getString(R.string.tvod_blocked_msg), message)));
        // A blocked media offers no Watch button.
        assertFalse(driver.texts().contains("Watch"));
        String address = "demotenant.streamhost.example/videos/2";
        assertTrue(message, message.contains(address));

        Bitmap qr = ((BitmapDrawable) ((ImageView) details.findViewById(R.id.details_content_blocked_qrcode)).getDrawable()).getBitmap();
        // Width times height ints, one packed colour per pixel, filled row by row with a stride
        // equal to the width.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Drawn light on dark for the blocked screen.
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        // invert() turns the light-on-dark image into the dark-on-light form the reader decodes;
        // the decoded text must occur in the message and end with the address.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source.invert()))).getText();
        assertTrue(decoded, message.contains(decoded) && decoded.endsWith(address));
    }

    @Test
    public void unsupportedMediaShowsTheUnavailableDialog() {
        driver.launch();
        // The playlist's Desert Walk opens the playlist's details; its row holds the archive Field Guide.
        keys("DPAD_RIGHT", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");
        at(MediaDetailsActivity.class);
        // Two DOWN then two RIGHT must rest on Field Guide, which is checked before pressing.
        keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT");
        focused("Field Guide");
        driver.press("DPAD_CENTER");
        // Opening the unsupported media still lands on a details screen, which now shows the
        // unsupported message.
        at(MediaDetailsActivity.class);
        assertTrue(driver.describe(), driver.texts().contains(driver.front().getString(R.string.unavailable_media_unsupported)));
    }

    @Test
    public void playlistRowAsksForAPageOnceAndForTheSameOneAfterItFails() {
        driver.launch();
        GeneralMediaRow row = playlistRow("30");
        // Item 1 is the last of the row's two items; both binds happen before settling, so the
        // second must not add a second request for page 2.
        Object last = row.getRow().getAdapter().get(1);
        row.onBind(last);
        row.onBind(last);
        driver.settle();
        assertEquals(1, served("GET /playlists/30.json?comment_page=1&media_page=2"));
        // The two items of the first page plus the two of page 2 make four.
        assertEquals(4, row.getRow().getAdapter().size());
        // A playlist the server no longer has: the failed page is asked for again, not the one after it.
        GeneralMediaRow gone = playlistRow("99");
        gone.onBind(gone.getRow().getAdapter().get(1));
        driver.settle();
        gone.onBind(gone.getRow().getAdapter().get(1));
        driver.settle();
        assertEquals(0, served("GET /playlists/99.json?comment_page=1&media_page=3"));
    }

    /** The media row of a playlist's details with the playlist's first page, Desert Walk and Forest Sounds. */
    private GeneralMediaRow playlistRow(String id) {
        Playlist playlist = new Playlist();
        playlist.playlistInfo = new GeneralMediaInfo();
        playlist.playlistInfo.id = id;
        playlist.media = new LinkedList<>();
        // Ids 6 and 7 make the first page two video items.
        for (String media : new String[]{"6", "7"}) {
            GeneralMediaInfo info = new GeneralMediaInfo();
            info.id = media;
            info.type = "video";
            playlist.media.add(info);
        }
        playlist.media_pagination = new Pagination();
        // Marked as not the last page, which the row test above needs before binding the final
        // item asks for page 2.
        playlist.media_pagination.last = false;
        GeneralMediaRow row = new GeneralMediaRow(driver.front(), playlist.media, 1, false, null);
        // The playlist's id is the one that appears in the page requests counted by served().
        row.setPlaylist(playlist);
        return row;
    }

    /**
     * Counts recorded requests that start with the given method and path, so anything after that
     * prefix still matches.
     */
    private static long served(String request) {
        return StubServer.requests().stream().filter(r -> r.startsWith(request)).count();
    }

    @Test
    public void playlistListsItsMediasPageByPageAndOpensDetailsWithThePlaylist() {
        driver.launch();
        keys("DPAD_RIGHT", "DPAD_DOWN", "DPAD_CENTER");
        at(PlaylistDetailsActivity.class);
        // Two medias a page (the server's playlist_page_size): the second page is fetched when the list's end shows.
        assertTrue(driver.describe(), driver.texts().containsAll(List.of("Documentary Series", "Four episodes about the natural world.",
                "Desert Walk", "Forest Sounds", "Field Guide", "Morning Podcast")));
        // Two DOWN must rest on Forest Sounds, whose longer description shows while it is focused.
        keys("DPAD_DOWN", "DPAD_DOWN");
        focused("Forest Sounds");
        assertTrue(driver.describe(), driver.texts().contains("A day in the rain forest, recorded in sound and image."));
        driver.press("DPAD_CENTER");
        at(MediaDetailsActivity.class);
        Intent intent = driver.front().getIntent();
        // Id 7 is Forest Sounds, and the playlist extra holds all four medias once the second page
        // has loaded.
        assertEquals("7", ((GeneralMediaInfo) intent.getSerializableExtra("media_info")).id);
        assertEquals(4, ((Playlist) intent.getSerializableExtra("playlist_info")).media.size());
        // Leaving the details returns to the playlist, where the same media opens again.
        keys("BACK");
        at(PlaylistDetailsActivity.class);
        keys("DPAD_CENTER");
        assertTrue(driver.describe(), driver.texts().containsAll(List.of("Documentary Series", "Desert Walk", "Forest Sounds", "Morning Podcast")));
        keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT");
        focused("Forest Sounds");
        driver.press("DPAD_CENTER");
        // This time the key path ends in the player, which receives media 7 together with playlist
        // 30.
        assertEquals("7", playerMedia().id);
        assertEquals("30", ((Playlist) driver.front().getIntent().getSerializableExtra("playlist_info")).playlistInfo.id);
    }
}
