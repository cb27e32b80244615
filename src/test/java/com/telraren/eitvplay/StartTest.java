/*
 * Launches the app from its splash against the stub server and checks which screen ends in front:
 * the main screen on a normal instance load, the splash with one install intent handed over when a
 * newer build is offered, and the error screen when the instance info request fails or the server
 * is down. Drivers are made inside each test, so the @After closes the last one made. The update
 * test and the stopped-server test undo their global changes to the system property and the server
 * in finally blocks, so later tests do not inherit them.
 */
package com.telraren.eitvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telraren.eitvplay.activities.ErrorActivity;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.activities.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stubserver.StubServer;

/** The start: the splash loads the instance and opens the main screen, offers a newer build to the installer, or shows the error screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class StartTest {

    @After
    public void close() {
        AppDriver.closeLast();
    }

    @Test
    public void splashLoadsTheInstanceAndOpensTheMainScreen() {
        StubServer.start();
        StubServer.reset();
        AppDriver driver = new AppDriver();
        driver.launch();
        assertEquals(MainActivity.class, driver.front().getClass());
        // No intent handed over means no update was offered.
        assertTrue(driver.handedOver.isEmpty());
        assertNotNull(EitvApplication.getInstance().getCurrentInstance());
        assertTrue(driver.texts().contains("Início"));
    }

    @Test
    public void newerBuildIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Set before launch and process-wide, hence cleared in finally even if an assertion fails.
        System.setProperty("stub.update", "true");
        try {
            StubServer.start();
            StubServer.reset();
            AppDriver driver = new AppDriver();
            driver.launch();
            // The splash stays in front because it handed off the update instead of opening the
            // main screen.
            assertEquals(SplashActivity.class, driver.front().getClass());
            assertEquals(1, driver.handedOver.size());
            Intent install = driver.handedOver.get(0);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The downloaded file must hold exactly the bytes the stub served.
            assertEquals("placeholder package androidbox 120050",
                    new String(Files.readAllBytes(Path.of(install.getData().getPath())), StandardCharsets.UTF_8));
        } finally {
            System.clearProperty("stub.update");
            StubServer.reset();
        }
    }

    @Test
    public void serverErrorOnTheInstanceShowsTheErrorScreen() {
        StubServer.start();
        StubServer.reset();
        StubServer.failPath("/info.json", 4);
        AppDriver driver = new AppDriver();
        driver.launch();
        assertEquals(ErrorActivity.class, driver.front().getClass());
        assertTrue(driver.texts().contains(driver.front().getString(R.string.server_communication_error)));
    }

    @Test
    public void unreachableServerShowsTheErrorScreen() {
        // Stopped before launch so every request fails to connect; restarted in finally for the
        // tests that follow.
        StubServer.stop();
        try {
            AppDriver driver = new AppDriver();
            driver.launch();
            assertEquals(ErrorActivity.class, driver.front().getClass());
            // Both failure tests expect the same server-communication message, whether the server
            // answered with an error or could not be reached.
            assertTrue(driver.texts().contains(driver.front().getString(R.string.server_communication_error)));
        } finally {
            StubServer.start();
        }
    }
}
