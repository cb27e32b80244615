package com.telraren.eitvplay;

import static com.telraren.eitvplay.ChannelsTest.openMenu;
import static com.telraren.eitvplay.ChannelsTest.pressUntilFocused;
import static com.telraren.eitvplay.ChannelsTest.string;
import static com.telraren.eitvplay.ChannelsTest.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.telraren.eitvcloudapi.model.Profile;
import com.telraren.eitvcloudapi.model.ProfileList;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.fragments.ActivationScreenFragment;
import com.telraren.eitvplay.widgets.ProfileListGrid;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubserver.StubServer;

/** Device activation, profiles, the system screen with logout and exit, and the end of a session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    @After
    public void close() {
        AppDriver.closeLast();
    }

    private static final String DEMO = "demo@eitv.example";

    /** Opens the login entry and reads the code that the activation screen shows. */
    private static String showCode(AppDriver driver) {
        openMenu(driver, "Entrar");
        driver.press("DPAD_CENTER");
        String code = null;
        for (String text : driver.texts())
            if (text.matches("[A-Z0-9]{6}"))
                code = text;
        return code;
    }

    @Test
    public void activationScreenLogsTheDeviceInOnceTheUserEntersItsCode() {
        AppDriver driver = ChannelsTest.start();
        String code = showCode(driver);
        assertNotNull(code);
        assertTrue(served("GET /qrcode.json?"));
        // A code the server never issued is refused; the device keeps waiting for its own.
        assertFalse(StubServer.activateCode("ZZZZZZ", DEMO));
        Activity screen = driver.front();
        awaitPoll(driver);
        assertTrue(ChannelsTest.section(driver) instanceof ActivationScreenFragment);
        assertTrue(StubServer.activateCode(code, DEMO));
        awaitActivation(driver, screen);
        assertTrue(driver.front() != screen && driver.front() instanceof MainActivity);
        // The main screen starts in a task of its own: the one with the activation screen is gone.
        assertTrue(screen.isDestroyed());
        assertTrue(HttpRequester.haveCookies());
        assertTrue(EitvApplication.getInstance().userLogged());
    }

    @Test
    public void acceptedCodeOpensTheMainScreenEvenWhenTheInstanceCannotBeRefreshed() {
        AppDriver driver = ChannelsTest.start();
        String code = showCode(driver);
        Activity screen = driver.front();
        StubServer.failPath("/info.json", 4);
        assertTrue(StubServer.activateCode(code, DEMO));
        awaitActivation(driver, screen);
        assertTrue(driver.front() != screen && driver.front() instanceof MainActivity);
        assertTrue(EitvApplication.getInstance().userLogged());
    }

    @Test
    public void systemAndLoginScreensOutliveAConfigurationChange() {
        AppDriver driver = ChannelsTest.start();
        openMenu(driver, "Sistema");
        driver.front().recreate();
        driver.settle();
        openMenu(driver, "Entrar");
        driver.press("DPAD_CENTER");
        assertTrue(ChannelsTest.section(driver) instanceof ActivationScreenFragment);
        driver.front().recreate();
        driver.settle();
        assertTrue(driver.front() instanceof MainActivity);
    }

    @Test
    public void pickingAProfileSetsItAndAProtectedOneAsksItsPin() {
        AppDriver driver = loggedIn();
        openMenu(driver, "Perfis");
        assertTrue(driver.texts().containsAll(List.of(string(R.string.who_is_watching), "Demo", "Kids", "Private")));
        driver.press("DPAD_CENTER");
        pressUntilFocused(driver, "DPAD_RIGHT", "Kids");
        driver.press("DPAD_CENTER");
        assertEquals("2", HttpRequester.USER_PROFILE_ID);
        assertTrue(driver.describe().contains("* Início\n"));
        openMenu(driver, "Perfis");
        driver.press("DPAD_CENTER");
        pressUntilFocused(driver, "DPAD_RIGHT", "Private");
        driver.press("DPAD_CENTER");
        assertTrue(driver.texts().contains(string(R.string.profile_pin_dialog_text)));
        typePin(driver, "1");
        assertTrue(driver.texts().contains(string(R.string.incorrect_pin)));
        assertEquals("2", HttpRequester.USER_PROFILE_ID);
        ChannelsTest.moveOnKeypad(driver, '0');
        driver.press("DPAD_RIGHT");
        driver.press("DPAD_CENTER");
        driver.press("DPAD_LEFT");
        typePin(driver, "4321");
        assertNull(driver.dialog());
        assertEquals("3", HttpRequester.USER_PROFILE_ID);
    }

    @Test
    public void aProfileCardKeepsItsSizeWhenBoundAgainAndUnbinds() {
        AppDriver driver = ChannelsTest.start();
        Profile profile = new Profile();
        profile.name = "Demo";
        profile.avatar = "/images/profiles/1.png";
        ProfileList profiles = new ProfileList();
        profiles.profiles = List.of(profile);
        Presenter presenter = new ProfileListGrid(driver.front(), profiles).getAdapter().getPresenter(profile);
        Presenter.ViewHolder holder = presenter.onCreateViewHolder(new FrameLayout(driver.front()));
        presenter.onBindViewHolder(holder, profile);
        int width = holder.view.findViewById(R.id.profile_item_card).getLayoutParams().width;
        presenter.onBindViewHolder(holder, profile);
        assertEquals(width, holder.view.findViewById(R.id.profile_item_card).getLayoutParams().width);
        presenter.onUnbindViewHolder(holder);
    }

    @Test
    public void systemScreenShowsUserAndDeviceAndLogsOutOrExits() {
        AppDriver driver = loggedIn();
        openMenu(driver, "Sistema");
        List<String> texts = driver.texts();
        assertTrue(texts.containsAll(List.of("Demo User", DEMO)));
        assertTrue(texts.stream().anyMatch(text -> text.startsWith("AndroidTV (SDK ")));
        assertTrue(texts.stream().anyMatch(text -> text.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d")));
        Typeface portuguese = ((TextView) driver.front().findViewById(R.id.system_info_language_pt)).getTypeface();
        assertTrue(portuguese != null && portuguese.isBold());
        driver.press("DPAD_CENTER");
        pressUntilFocused(driver, "DPAD_DOWN", string(R.string.system_info_logout));
        driver.press("DPAD_CENTER");
        assertTrue(driver.texts().contains(string(R.string.logout_confirmation)));
        pressUntilFocused(driver, "DPAD_LEFT", string(R.string.yes));
        driver.press("DPAD_CENTER");
        assertTrue(ChannelsTest.section(driver) instanceof ActivationScreenFragment);
        assertFalse(HttpRequester.haveCookies());
        assertTrue(served("DELETE /device_signout.json?") && served("POST /signout?"));
        // Back to the system screen, now without a user.
        openMenu(driver, "Entrar");
        openMenu(driver, "Sistema");
        assertTrue(driver.texts().contains(string(R.string.system_info_not_logged)));
        driver.press("DPAD_CENTER");
        pressUntilFocused(driver, "DPAD_RIGHT", string(R.string.exit));
        driver.press("DPAD_CENTER");
        assertNull(driver.front());
    }

    @Test
    public void systemScreenWhoseUserCannotBeFetchedStillShowsTheDeviceAndExits() {
        AppDriver driver = loggedIn();
        StubServer.failPath("/management/users/info.json", 4);
        openMenu(driver, "Sistema");
        List<String> texts = driver.texts();
        assertTrue(texts.contains(string(R.string.system_info_not_logged)));
        assertTrue(texts.stream().anyMatch(text -> text.startsWith("AndroidTV (SDK ")));
        driver.press("DPAD_CENTER");
        pressUntilFocused(driver, "DPAD_RIGHT", string(R.string.exit));
        driver.press("DPAD_CENTER");
        assertNull(driver.front());
    }

    @Test
    public void sessionEndedByTheServerTakesTheAppBackToLogin() {
        AppDriver driver = loggedIn();
        openMenu(driver, "Canais");
        // The server forgets its sessions: its next answer empties remember_token_cloud.
        StubServer.reset();
        driver.press("DPAD_DOWN");
        assertTrue(ChannelsTest.section(driver) instanceof ActivationScreenFragment);
        assertNull(EitvApplication.getInstance().getCurrentUser());
    }

    @Test
    public void onlyAnEmptiedRememberTokenEndsAStoredSession() {
        AppDriver driver = loggedIn();
        int[] cleanups = {0};
        HttpRequester.setCookiesCleanupListener(() -> cleanups[0]++);
        HttpRequester.parseCookies(Map.of("Set-Cookie", List.of("remember_token_cloud=renewed; Path=/")));
        assertEquals(0, cleanups[0]);
        assertTrue(HttpRequester.haveCookies());
        HttpRequester.parseCookies(Map.of("Set-Cookie", List.of("remember_token_cloud=; Path=/; Max-Age=0")));
        assertEquals(1, cleanups[0]);
    }

    private static boolean served(String request) {
        return StubServer.requests().stream().anyMatch(served -> served.startsWith(request));
    }

    /** The app started and the demo user logged in with the session cookies the server sets. */
    private static AppDriver loggedIn() {
        AppDriver driver = ChannelsTest.start();
        HttpRequester.login(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        }, DEMO, "demo1234");
        driver.settle();
        assertTrue(HttpRequester.haveCookies());
        return driver;
    }

    /** Awaits the polls until the activation screen's activity gives way to the new main screen. */
    private static void awaitActivation(AppDriver driver, Activity screen) {
        // A poll may have been answered just before the activation: a later one opens main.
        for (int polls = 0; polls < 3 && driver.front() == screen; polls++)
            awaitPoll(driver);
    }

    /**
     * The activation screen asks the server every few seconds on a timer thread of its own, in
     * real time: waits (at most 20 s) until its next question is served, then lets the app take
     * the answer in.
     */
    private static void awaitPoll(AppDriver driver) {
        long served = StubServer.requests().size();
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline
                && StubServer.requests().stream().skip(served).noneMatch(request -> request.contains("activate_polling")))
            shadowOf(Looper.getMainLooper()).idle();
        driver.settle();
    }
}
