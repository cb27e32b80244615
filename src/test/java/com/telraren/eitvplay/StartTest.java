package com.telraren.eitvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telraren.eitvplay.activities.ErrorActivity;
import com.telraren.eitvplay.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The start: the splash loads the instance and opens the main screen, or shows the error screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class StartTest {

    @Test
    public void splashLoadsTheInstanceAndOpensTheMainScreen() {
        StubServer.start();
        StubServer.reset();
        AppDriver driver = new AppDriver();
        driver.launch();
        assertEquals(MainActivity.class, driver.front().getClass());
        assertNotNull(EitvApplication.getInstance().getCurrentInstance());
        assertTrue(driver.texts().contains("Início"));
    }

    @Test
    public void unreachableServerShowsTheErrorScreen() {
        StubServer.stop();
        try {
            AppDriver driver = new AppDriver();
            driver.launch();
            assertEquals(ErrorActivity.class, driver.front().getClass());
            assertTrue(driver.texts().contains(driver.front().getString(R.string.server_communication_error)));
        } finally {
            StubServer.start();
        }
    }
}
