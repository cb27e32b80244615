/*
 * Builds a side menu from the instance's available menu items and shows, in the container beside
 * it, a fragment for the focused entry, or starts another screen for web pages and the guide.
 * Focus drives the flow: an entry's focus listener calls openSection, which picks a fragment by
 * menu_type and passes it to showSection, and commit swaps it in while the swapping flag mutes the
 * menu's focus listeners. Items picked inside a section come back through onItemClicked, which
 * either pushes a channel or category screen onto the back stack or starts a details or player
 * screen. Answers for the guide, user, tuner lineup and slider members all arrive in onResponse,
 * which sorts them by body type.
 */
package com.telraren.eitvplay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Row;

import com.google.gson.Gson;
import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.MultiLanguageText;
import com.telraren.eitvcloudapi.model.PageMediaItem;
import com.telraren.eitvcloudapi.model.SliderItems;
import com.telraren.eitvcloudapi.model.instance.EitvMenuItem;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.soldatec.SoldatecUser;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.utils.CookiesCleanupListener;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.fragments.ActivationScreenFragment;
import com.telraren.eitvplay.fragments.CategoryFragment;
import com.telraren.eitvplay.fragments.ChannelFragment;
import com.telraren.eitvplay.fragments.ChannelListFragment;
import com.telraren.eitvplay.fragments.EmptyHomeFragment;
import com.telraren.eitvplay.fragments.MainFragment;
import com.telraren.eitvplay.fragments.ProfileListFragment;
import com.telraren.eitvplay.fragments.SearchFragment;
import com.telraren.eitvplay.fragments.SystemFragment;
import com.telraren.eitvplay.hdhomerun.HdHomeRunEpgManager;
import com.telraren.eitvplay.hdhomerun.HomeRunChannel;
import com.telraren.eitvplay.listeners.MainListener;
import com.telraren.eitvplay.listeners.ProfileListener;
import com.telraren.eitvplay.listeners.SearchFragmentListener;
import com.telraren.eitvplay.listeners.UserActionListener;
import com.telraren.eitvplay.player.players.soldatec.SoldatecController;
import com.telraren.eitvplay.util.ColorsManager;
import com.telraren.eitvplay.util.CustomDialog;
import com.telraren.eitvplay.util.DefaultDialogListener;
import com.telraren.eitvplay.util.EiTVEncryptionHelper;
import com.telraren.eitvplay.util.html.WebViewActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Main screen: a menu built from the instance's menu items on the left, the section of the
 * focused item on the right. Moving through the menu opens each section; CENTER moves into it and
 * BACK returns to the menu, where BACK asks whether to exit.
 */
public class MainActivity extends EitvBaseActivity implements MainListener, UserActionListener,
        ProfileListener, SearchFragmentListener, Callback, CookiesCleanupListener {

    /**
     * The live screen that the static loading helpers act on. onDestroy clears it only if it still
     * points to this activity, so a newer instance created before the old one is destroyed keeps
     * its reference.
     */
    private static MainActivity current;

    private LinearLayout menu;
    private ViewGroup content;
    private ProgressBar loading;
    private View loadingBackground;
    /**
     * Menu entries in the order they were added. The selected flag on these views marks the
     * current section's entry, which setMenuFocus(true) returns focus to.
     */
    private final List<TextView> menuViews = new ArrayList<>();
    /**
     * Menu item whose section is shown. Comparing against it keeps a refocused entry from
     * reopening its own section. It is null after login or a profile choice, so any entry opens
     * again.
     */
    private EitvMenuItem selectedItem;
    /**
     * Fragment now in the container, whether opened from the menu or pushed by showInSection.
     * openSection treats non-null as "a section was shown before", and key and BACK handling test
     * its type.
     */
    private Fragment section;
    /** What a chosen item opens, in every section that shows medias or channels. */
    private final OnItemViewClickedListener opens = (holder, clicked, rowHolder, row) -> onItemClicked(clicked);
    /** Set while a section is replaced: focus falling on the menu from the removed views opens nothing. */
    private boolean swapping;

    /**
     * Can be called from any thread, since the change is posted to the UI thread. It does nothing
     * when no MainActivity is alive.
     */
    public static void showLoading(boolean show) {
        MainActivity activity = current;
        if (activity != null)
            activity.runOnUiThread(() -> activity.loading.setVisibility(show ? View.VISIBLE : View.GONE));
    }

    /**
     * Same pattern as showLoading, for the loading background view.
     */
    public static void showLoadingBackground(boolean show) {
        MainActivity activity = current;
        if (activity != null)
            activity.runOnUiThread(() -> activity.loadingBackground.setVisibility(show ? View.VISIBLE : View.GONE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any request goes out, so callbacks that toggle loading find this activity.
        current = this;
        setContentView(R.layout.main_activity);
        menu = findViewById(R.id.main_menu);
        content = findViewById(R.id.main_fragment_container);
        loading = findViewById(R.id.main_loading);
        loadingBackground = findViewById(R.id.main_loading_background);
        ColorsManager.configureBodyBackground(findViewById(R.id.main_layout), getInstance());
        ColorsManager.configureNavCustomMenuBackground(menu, getInstance());
        ColorsManager.configureProgressBarColor(loading);

        // Registered so that an ended session (onCookiesCleanup) brings this screen back to login.
        HttpRequester.setCookiesCleanupListener(this);
        // The user is fetched only when cookies are stored, but the guide is always fetched. Its
        // answer may chain a tuner lineup request (onResponse).
        if (HttpRequester.haveCookies())
            HttpRequester.requestUser(this);
        HttpRequester.requestGuide(this);
        buildMenu();
    }

    @Override
    protected void onDestroy() {
        if (current == this)
            current = null;
        super.onDestroy();
    }

    /**
     * Inflates one entry per available menu item and wires focus to open sections and CENTER to
     * open a screen or move into the section. Items with available false get no entry, so
     * menuViews can be shorter than menu_items.
     */
    private void buildMenu() {
        String language = getInstance().instanceInfo.language;
        for (EitvMenuItem item : getInstance().instanceInfo.menu_items) {
            if (!item.available)
                continue;
            // Not attached here; the view is added explicitly below, after its listeners are set.
            TextView view = (TextView) getLayoutInflater().inflate(R.layout.main_menu_item, menu, false);
            view.setText(menuText(item.menu_text, language));
            ColorsManager.configureNavTextViewColors(view);
            // Web pages, the guide and sign-in (which drops the stored session) open on CENTER only.
            boolean opensScreen = "url".equals(item.menu_type) || "guide".equals(item.menu_type)
                    || "sign_in".equals(item.menu_type);
            // Focus landing on the entry already selected does nothing, so returning to the menu
            // with LEFT or BACK keeps the open section as it is. Only the newly focused entry
            // keeps its selected mark.
            view.setOnFocusChangeListener((v, hasFocus) -> {
                // Nor while the screen closes (exit): its sections are being torn down.
                if (hasFocus && item != selectedItem && !opensScreen && !swapping && !isFinishing()) {
                    for (TextView other : menuViews)
                        other.setSelected(other == v);
                    selectedItem = item;
                    openSection(item);
                }
            });
            // For a section entry, CENTER only moves focus into the section already open. For a
            // screen entry, CENTER is the only way to open it.
            view.setOnClickListener(v -> {
                if (opensScreen)
                    openSection(item);
                else
                    setMenuFocus(false);
            });
            menu.addView(view);
            menuViews.add(view);
        }
        // Focus is requested after layout so that the first entry's focus listener opens the
        // initial section. With no available items, no section opens.
        if (!menuViews.isEmpty())
            menu.post(() -> menuViews.get(0).requestFocus());
    }

    /**
     * Picks the label by language prefix: "pt…" gives pt, "es…" gives es, and anything else,
     * including null, gives en. If that text is null it falls back to en, then pt, then es, which
     * may itself be null. Example: language "es-AR" with es null and en "Home" returns "Home".
     */
    static String menuText(MultiLanguageText text, String language) {
        if (text == null)
            return "";
        String lang = language == null ? "" : language.toLowerCase();
        String chosen = lang.startsWith("pt") ? text.pt : lang.startsWith("es") ? text.es : text.en;
        return chosen != null ? chosen : text.en != null ? text.en : text.pt != null ? text.pt : text.es;
    }

    /** Opens the section of a menu item: by its menu_type, or its web address for "url". */
    private void openSection(EitvMenuItem item) {
        // The previous section's loads are dropped; the first section leaves the screen's own (guide, user, lineup).
        if (section != null)
            HttpRequester.cancelAllRequests();
        // Indicators left by the previous section are cleared before the new one starts its own
        // loads.
        showLoading(false);
        showLoadingBackground(false);
        // A menu_type not listed here opens nothing and leaves the previous fragment in the
        // container.
        switch (item.menu_type) {
            case "home":
            case "page":
                MainFragment home = new MainFragment();
                home.setMainListener(this);
                // Only "page" items show a component. With menu_values present, the fragment loads
                // "pages/" plus member_id; for example, member_id 12 gives "pages/12".
                home.setHasComponent("page".equals(item.menu_type));
                if (item.menu_values != null)
                    home.setComponentUrl("pages/" + item.menu_values.member_id);
                home.setOnItemViewClickedListener(opens);
                showSection(home);
                break;
            case "guide":
                // The guide opens in the player screen with show_guide set; the menu keeps its
                // current section.
                startActivity(new Intent(this, PlayerActivity.class).putExtra("show_guide", true));
                break;
            case "channels":
                ChannelListFragment channels = new ChannelListFragment();
                channels.setMainListener(this);
                // The channel list gets the static spinner toggle as its loading callback, so it
                // reaches whichever MainActivity is current.
                channels.setMainLoadingListener(MainActivity::showLoading);
                channels.setUserActionListener(this);
                showSection(channels);
                break;
            case "categories":
                // The grid for a menu entry is seeded with a PageMediaItem that carries only
                // member_id, so menu_values must be present for this type.
                CategoryFragment categories = categoryGrid();
                PageMediaItem category = new PageMediaItem();
                category.id = item.menu_values.member_id;
                Bundle args = new Bundle();
                args.putSerializable("page_media_item", category);
                categories.setArguments(args);
                showSection(categories);
                break;
            case "search":
                showSection(new SearchFragment(this, getInstance()));
                break;
            case "profiles":
                showProfileList();
                break;
            case "system":
                showSection(new SystemFragment(this, getInstance()));
                break;
            case "sign_in":
                goToLogin();
                break;
            case "url":
                startActivity(new Intent(this, WebViewActivity.class).putExtra("url", item.menu_values.url)
                        .putExtra("instance", getInstance()));
                break;
        }
    }

    /**
     * Replaces the content without a back stack entry, unlike showInSection, so BACK doesn't step
     * back through sections opened from the menu.
     */
    private void showSection(Fragment fragment) {
        section = fragment;
        // A section opened from the menu doesn't take the focus from it.
        if (isMenuFocused())
            content.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The block set above stays until RIGHT from the menu (dispatchKeyEvent) or
        // setMenuFocus(false) lifts it, so the new fragment's views can't pull focus away from the
        // menu as they appear.
        commit(getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, fragment));
    }

    /**
     * Runs the transaction at once, so swapping covers every focus change the swap causes. It is
     * cleared afterwards so that later focus moves open sections again.
     */
    private void commit(FragmentTransaction transaction) {
        swapping = true;
        // Also while behind another screen: an ended session (onCookiesCleanup) swaps to login.
        transaction.commitAllowingStateLoss();
        // Without this, the replace would run later, after swapping is back to false. Focus
        // leaving the removed views could then land on a menu entry and open its section.
        getSupportFragmentManager().executePendingTransactions();
        swapping = false;
    }

    /**
     * Opens a screen inside the content area for an item picked in a section. The value and the
     * instance go in as arguments, and the swap goes on the back stack so BACK (onBackPressed)
     * returns to the previous fragment. Focus then moves into the new screen.
     */
    private void showInSection(Fragment fragment, String key, java.io.Serializable value) {
        Bundle args = new Bundle();
        args.putSerializable(key, value);
        args.putSerializable("instance_info", getInstance());
        fragment.setArguments(args);
        section = fragment;
        commit(getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, fragment)
                .addToBackStack(null));
        setMenuFocus(false);
    }

    @Override
    public boolean isMenuFocused() {
        // True while any menu entry holds focus, because hasFocus covers the menu's descendants.
        return menu.hasFocus();
    }

    @Override
    public void setMenuFocus(boolean requestFocus) {
        // With true, focus returns to the entry marked selected. If none is marked, focus stays
        // where it is.
        if (requestFocus) {
            for (TextView view : menuViews)
                if (view.isSelected())
                    view.requestFocus();
        } else {
            // With false, the content is unblocked and, unless it already holds focus, focus is
            // searched to the right into it.
            content.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            if (!content.hasFocus())
                content.requestFocus(View.FOCUS_RIGHT);
        }
    }

    @Override
    public void notifyEmptyHome() {
        // The home's spinner is hidden before the empty-home screen replaces the home section.
        showLoading(false);
        showSection(new EmptyHomeFragment(this));
    }

    /**
     * Routes an item picked in any section by its runtime type. Channels and categories open
     * inside the content area where allowed, medias and playlists start details screens, and
     * slider items are fetched first. Items of any other type do nothing.
     */
    @Override
    public void onItemClicked(Object item) {
        if (item instanceof ChannelInfo) {
            ChannelInfo channel = (ChannelInfo) item;
            // With subchannel navigation on, a channel picked in a home or page section opens its
            // channel screen in place. Elsewhere, or with the option off, it goes straight to the
            // player.
            if (getInstance().instanceInfo.subchannel_navigation && section instanceof MainFragment)
                showInSection(channelScreen(), "channel_info", channel);
            else
                startActivity(new Intent(this, PlayerActivity.class).putExtra("channel_info", channel));
        } else if (item instanceof Category.CategoryInfo) {
            showInSection(categoryGrid(), "category_info", (Category.CategoryInfo) item);
        } else if (item instanceof PageMediaItem) {
            PageMediaItem page = (PageMediaItem) item;
            if ("channel".equals(page.type)) {
                showInSection(channelScreen(), "page_media_item", page);
            } else if ("category".equals(page.type)) {
                showInSection(categoryGrid(), "page_media_item", page);
            } else {
                // Any type other than "channel", "category" and "playlist", null included, opens
                // media details.
                Class<?> screen = "playlist".equals(page.type) ? PlaylistDetailsActivity.class : MediaDetailsActivity.class;
                startActivity(new Intent(this, screen).putExtra("page_media_item", page));
            }
        } else if (item instanceof GeneralMediaInfo) {
            GeneralMediaInfo media = (GeneralMediaInfo) item;
            Class<?> screen = "playlist".equals(media.type) ? PlaylistDetailsActivity.class : MediaDetailsActivity.class;
            startActivity(new Intent(this, screen).putExtra("media_info", media));
        } else if (item instanceof SliderItems) {
            // A slider names its member: fetched first, it opens as a row's item does (onResponse).
            SliderItems slider = (SliderItems) item;
            // Non-channel members find their collection through requestCollection(memberType); the
            // answer lands in onResponse.
            if ("channel".equals(slider.memberType))
                HttpRequester.requestChannel(this, slider.memberId, 1, 1, false);
            else
                HttpRequester.requestMedia(this, HttpRequester.requestCollection(slider.memberType), slider.memberId, 0, false, false);
        }
    }

    /**
     * Every category grid reports to this activity and opens picked items through the shared
     * listener, so picks made deeper down also come back to onItemClicked.
     */
    private CategoryFragment categoryGrid() {
        CategoryFragment category = new CategoryFragment();
        category.setMainListener(this);
        category.setOnItemViewClickedListener(opens);
        return category;
    }

    /**
     * Channel screens get the same item listener but no MainListener.
     */
    private ChannelFragment channelScreen() {
        ChannelFragment channel = new ChannelFragment();
        channel.setOnItemViewClickedListener(opens);
        return channel;
    }

    @Override
    public void onSearchedItemClicked(Object item, Row row) {
        // Search results go through the same routing; the row is not used.
        onItemClicked(item);
    }

    /**
     * Sees keys before the focused view does. RIGHT from the menu unblocks the content, and LEFT
     * goes to the selected entry when the next view to the left is a menu entry. The channel list
     * may consume keys while the menu lacks focus.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // LEFT from a section into the menu lands on the section's own entry.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && isMenuFocused())
            content.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        View focused = getWindow().getDecorView().findFocus();
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN
                && !isMenuFocused() && focused != null) {
            // Only a LEFT that would land directly on a menu entry is redirected; one that stays
            // inside the section moves as usual. Example: LEFT from a grid's first column whose
            // left neighbour is the third entry lands on the selected entry instead.
            View next = focused.focusSearch(View.FOCUS_LEFT);
            if (next != null && next.getParent() == menu) {
                setMenuFocus(true);
                return true;
            }
        }
        // The channel list sees key-down events only while focus is outside the menu; returning
        // true stops the event here.
        if (section instanceof ChannelListFragment && event.getAction() == KeyEvent.ACTION_DOWN && !isMenuFocused()
                && ((ChannelListFragment) section).handleOnKeyEvent(event.getKeyCode(), event))
            return true;
        return super.dispatchKeyEvent(event);
    }

    /**
     * BACK steps outward in this order: an exit question while on the menu, then the channel
     * list's own handling, then the back stack of screens opened in the section, and finally focus
     * back to the menu.
     */
    @Override
    public void onBackPressed() {
        if (isMenuFocused()) {
            CustomDialog.newInstance(getString(R.string.do_you_wish_to_exit), null, getString(R.string.yes),
                    getString(R.string.cancel), new DefaultDialogListener() {
                        @Override
                        public void onExitClicked() {
                            exitApplication();
                        }
                    }, true, CustomDialog.EXIT_CODE, true).showDialog(getSupportFragmentManager());
        } else if (section instanceof ChannelListFragment && ((ChannelListFragment) section).handleOnBackPressed()) {
            return;
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The pop runs immediately under swapping, so the focus moves it causes don't open a
            // menu section.
            swapping = true;
            getSupportFragmentManager().popBackStackImmediate();
            swapping = false;
            // The fragment restored by the pop becomes the section, so the type checks in key and
            // BACK handling see the right one.
            section = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        } else {
            setMenuFocus(true);
        }
    }

    /**
     * Sorts every answer by its body type. A body that matches none, including the null body
     * Retrofit gives for error statuses, is ignored.
     */
    @Override
    public void onResponse(Call call, Response response) {
        // A media or channel fetched for a slider item opens as if it had been picked in a row.
        if (response.body() instanceof GeneralMedia)
            onItemClicked(((GeneralMedia) response.body()).info);
        else if (response.body() instanceof Channel)
            onItemClicked(((Channel) response.body()).channelInfo);
        else if (response.body() instanceof User) {
            User user = (User) response.body();
            // The user is kept app-wide before DRM setup, so it is stored even if the setup below
            // throws.
            EitvApplication.getInstance().setCurrentUser(user);
            // The channels section previews DRM channels, so the DRM is set up as soon as the
            // user is known, as the player does.
            if (user.userInfo != null && user.userInfo.soldatec != null && !user.userInfo.soldatec.isEmpty()) {
                try {
                    // The soldatec field is decrypted and parsed as JSON into the DRM account. Any
                    // failure in decrypting, parsing or licensing is printed, and the screen goes
                    // on without it.
                    SoldatecUser soldatecUser = new Gson().fromJson(EiTVEncryptionHelper.decrypt(user.userInfo.soldatec), SoldatecUser.class);
                    SoldatecController soldatecController = new SoldatecController(getApplicationContext());
                    soldatecController.initPanDRM(soldatecUser.username, soldatecUser.password);
                    soldatecController.updateStreamingLicenses(soldatecUser.key, soldatecUser.pin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (response.body() instanceof Guide) {
            // The allowed channel list is stored first, because the lineup answer later inserts
            // into it.
            EitvApplication.getInstance().setAllowedChannelList((Guide) response.body());
            // The tuner found by the splash adds its lineup ahead of the server's channels.
            if (!HttpRequester.hdHomeRunIpAddress.isEmpty())
                HttpRequester.requestHomeRun(this);
        } else if (response.body() instanceof HomeRunChannel[]) {
            // The tuner lineup is rebuilt each time and then placed in order at the front of the
            // allowed list, after which its EPG is requested. Example: tuner channels A, B ahead
            // of server channels X, Y give A, B, X, Y.
            LinkedList<ChannelInfo> lineup = EitvApplication.getInstance().getHomeRunChannelList();
            lineup.clear();
            for (HomeRunChannel channel : (HomeRunChannel[]) response.body())
                lineup.add(channel.toChannelInfo());
            EitvApplication.getInstance().getAllowedChannelList().list.addAll(0, lineup);
            HdHomeRunEpgManager.getInstance().requestEpg();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Failures are only printed and nothing on screen changes, so a failed slider fetch opens
        // nothing.
        t.printStackTrace();
    }

    /**
     * May arrive off the UI thread, hence the post. The user is forgotten and the section swapped
     * to login, even while this screen is behind another (see commit).
     */
    @Override
    public void onCookiesCleanup() {
        runOnUiThread(() -> {
            EitvApplication.getInstance().setCurrentUser(null);
            goToLogin();
        });
    }

    // UserActionListener

    @Override
    public void logoutConfirm() {
        // Only the dialog's logout choice signs out, and login is then shown in this screen.
        CustomDialog.newInstance(getString(R.string.logout_confirmation), null, getString(R.string.yes),
                getString(R.string.cancel), new DefaultDialogListener() {
                    @Override
                    public void onLogoutClicked() {
                        doLogout(true);
                    }
                }, true, CustomDialog.LOGOUT_CODE, true).showDialog(getSupportFragmentManager());
    }

    @Override
    public void showProfileList() {
        // Opened as a section, not on the back stack; the chosen profile comes back through
        // onProfileSelected.
        ProfileListFragment profiles = new ProfileListFragment();
        profiles.setProfileListener(this);
        showSection(profiles);
    }

    @Override
    public void goToLogin() {
        // The login screen stands in for the selected section: its entry opens it again.
        selectedItem = null;
        showSection(new ActivationScreenFragment(this, this));
    }

    @Override
    public void exitApplication() {
        // Closes this activity and every one below it in the task.
        finishAffinity();
    }

    @Override
    public String verifyUniqueID() {
        return checkUniqueID();
    }

    /** Signs the device out at the server, forgets the session and the user, then shows login or restarts. */
    @Override
    public void doLogout(boolean goLogin) {
        // Logout runs first, so the session is gone before login shows or the app restarts.
        logout(this, this, true);
        if (goLogin) {
            goToLogin();
        } else {
            // The splash starts in a fresh task that replaces this one.
            startActivity(new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        }
    }

    // ProfileListener

    @Override
    public void onProfileSelected() {
        // Clearing selectedItem and focusing the first entry lets its focus listener open that
        // entry's section again. Nothing opens if the first entry already had focus or is a screen
        // entry.
        selectedItem = null;
        if (!menuViews.isEmpty())
            menuViews.get(0).requestFocus();
    }
}
