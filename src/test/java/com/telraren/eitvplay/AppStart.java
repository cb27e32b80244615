package com.telraren.eitvplay;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.StubServer;

/**
 * The start (run.sh): runs the app as Android would, against the server replacement, with the
 * remote keys of -Dstart.keys, printing each screen and writing target/screens/step-N.png.
 * WAIT (five seconds) or WAIT:N among the keys lets N seconds of real time pass, the app's clock
 * with them. After a key the clock moves at most two seconds, within the player controller's show
 * timeout (five), so the screen is printed as the user sees it right after that key.
 * -Dstart.activity=.activities.X starts that activity of the manifest instead of the launcher;
 * -Dstart.server=off leaves the server replacement stopped. An intent that the app starts for another
 * app (no activity of its own) is printed as a line "-> handed over to another app".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() {
        // Any value but off, an unset property included, starts the server replacement.
        if (!"off".equals(System.getProperty("start.server")))
            StubServer.start();
        AppDriver driver = new AppDriver();
        // The two seconds of the class comment, in milliseconds.
        driver.keyTime = 2000;
        String activity = System.getProperty("start.activity", "");
        if (activity.isEmpty()) {
            driver.launch();
        } else {
            // .activities.EpgActivity becomes com.telraren.eitvplay.activities.EpgActivity; a name
            // without the leading dot is taken whole.
            String name = activity.startsWith(".") ? "com.telraren.eitvplay" + activity : activity;
            driver.start(new Intent().setComponent(new ComponentName("com.telraren.eitvplay", name)));
        }
        show(driver, 0, "start");
        // An unset or blank property splits into one empty string, which is skipped below.
        String[] keys = System.getProperty("start.keys", "").trim().split("\\s+");
        int step = 1;
        for (String key : keys) {
            if (key.isEmpty())
                continue;
            // WAIT passes 5000 ms; WAIT:12 parses the digits after the colon and passes 12000 ms.
            if (key.matches("WAIT(:\\d+)?"))
                driver.pass(1000L * (key.length() > 4 ? Integer.parseInt(key.substring(5)) : 5));
            else
                driver.press(key);
            // Step 0 is the first screen, so the screens after keys are numbered from 1.
            show(driver, step++, key);
        }
    }

    private static void show(AppDriver driver, int step, String what) {
        System.out.println("\n#" + step + " " + what);
        System.out.print(driver.describe());
        for (Intent intent : driver.handedOver)
            System.out.println("-> handed over to another app: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
        // Cleared so that each step lists only the intents its own key handed over.
        driver.handedOver.clear();
        // start.screens moves the folder; when screenshot returns false, no screen line is
        // printed.
        File png = new File(System.getProperty("start.screens", "target/screens"), "step-" + step + ".png");
        if (driver.screenshot(png))
            System.out.println("(screen: " + png + ")");
    }
}
