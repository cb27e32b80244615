/*
 * Robolectric tests that drive the app through AppDriver against the stub server. The first starts
 * the members screen by its component name, pages the instance list with the focus and opens the
 * picked instance. The second goes from the home banner through its details screen into the
 * player, then reads the recorded log for the analytics tracker. Each test starts and resets the
 * stub server before it builds its driver.
 */
package com.telraren.eitvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;

import com.telraren.eitvplay.activities.AppMembersActivity;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.activities.PlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import stubserver.StubServer;

/** The portal's app members screen, started by name; and analytics screen views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class AppMembersTest {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void close() {
        AppDriver.closeLast();
    }

    @Test
    public void appMembersListsThePortalPageByPageAndOpensThePickedInstance() {
        StubServer.start();
        StubServer.reset();
        AppDriver driver = new AppDriver();
        // Started by name, as am start does.
        driver.start(new Intent().setComponent(new ComponentName("com.telraren.eitvplay", "com.telraren.eitvplay.activities.AppMembersActivity")));
        // The activity named in the intent, not the launcher's, is the one in front.
        assertEquals(AppMembersActivity.class, driver.front().getClass());
        // The first page holds these two instances; the third only arrives with the next page.
        assertTrue(driver.texts().containsAll(List.of("EiTV Play Demo", "EiTV Kids")));
        assertFalse(driver.texts().contains("EiTV Sports"));
        // The last one listed gets focus: the next page comes.
        driver.press("DPAD_DOWN");
        assertTrue(driver.texts().contains("EiTV Sports"));
        // Picks the focused instance, which after the paging is the newly listed one.
        driver.press("DPAD_CENTER");
        assertEquals(MainActivity.class, driver.front().getClass());
        // The main screen's menu text shows that the instance was opened.
        assertTrue(driver.texts().contains("Início"));
    }

    @Test
    public void playerScreenViewReachesTheAnalyticsTracker() {
        StubServer.start();
        StubServer.reset();
        AppDriver driver = new AppDriver();
        try {
            driver.launch();
            // Home's banner, its details screen, Watch.
            for (String key : new String[]{"DPAD_RIGHT", "DPAD_CENTER", "DPAD_DOWN", "DPAD_LEFT", "DPAD_CENTER"})
                driver.press(key);
            assertEquals(PlayerActivity.class, driver.front().getClass());
            // ShadowLog keeps every Log call made during the test, so the tracker's message can be
            // matched by its tag and exact text.
            assertTrue(ShadowLog.getLogsForTag("EitvAnalyticsTracker").stream().anyMatch(log -> log.msg.equals("sentToAllTrackers")));
        } finally {
            // The player is released while the test's looper still runs.
            driver.close();
        }
    }
}
