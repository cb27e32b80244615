/*
 * Plays one media item, playlist entry, live channel, recorded channel programme or YouTube video
 * in a full-screen player, or shows the guide of every channel, depending on which intent extras
 * onCreate finds. configureMedia picks the path and sends HttpRequester requests. Most answers
 * return to the shared onResponse, which branches on the body's type and either calls
 * configureMedia again or builds a player through showDefaultPlayer or configureYoutubePlayer.
 * Player fragments report playback events back here, which drive the content and ad statistics,
 * playlist advance and channel switching. A channel starts only after both the allowed channel
 * list and the cached guide are loaded.
 */
package com.telraren.eitvplay.activities;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelGuide;
import com.telraren.eitvcloudapi.model.ChannelGuideCached;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.GuideCached;
import com.telraren.eitvcloudapi.model.PageMediaItem;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.Program;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.model.SignedLink;
import com.telraren.eitvcloudapi.model.VideoApiKeys;
import com.telraren.eitvcloudapi.model.YoutubeChannel;
import com.telraren.eitvcloudapi.model.soldatec.SoldatecChannel;
import com.telraren.eitvcloudapi.model.soldatec.SoldatecUser;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.fragments.EitvDefaultHlsPlayerFragment;
import com.telraren.eitvplay.hdhomerun.HdHomeRunEpgManager;
import com.telraren.eitvplay.listeners.LoadingListener;
import com.telraren.eitvplay.player.players.TooMuchUsersFragment;
import com.telraren.eitvplay.player.players.epg.EPGVisibilityListener;
import com.telraren.eitvplay.player.players.epg.EpgChannelFragment;
import com.telraren.eitvplay.player.players.epg.epg.EpgFragment;
import com.telraren.eitvplay.player.players.epg.epg.MultiEpgClickListener;
import com.telraren.eitvplay.player.players.epg.epg.MultiEpgFragment;
import com.telraren.eitvplay.player.players.interfaces.EitvDefaultPlayerInterface;
import com.telraren.eitvplay.player.players.interfaces.EitvPlayerEventListener;
import com.telraren.eitvplay.player.players.interfaces.EpgNavigationClickListener;
import com.telraren.eitvplay.player.players.soldatec.JobSetStreamingLicense;
import com.telraren.eitvplay.player.players.soldatec.Notifier;
import com.telraren.eitvplay.player.players.soldatec.SoldatecController;
import com.telraren.eitvplay.player.players.statistics.EitvAnalyticsTracker;
import com.telraren.eitvplay.player.players.statistics.EitvStatisticsManager;
import com.telraren.eitvplay.player.players.webview.YoutubePlayer;
import com.telraren.eitvplay.util.ColorsManager;
import com.telraren.eitvplay.util.CustomDialog;
import com.telraren.eitvplay.util.DefaultDialog;
import com.telraren.eitvplay.util.DefaultDialogListener;
import com.telraren.eitvplay.util.EiTVEncryptionHelper;
import com.telraren.eitvplay.util.EitvUtil;
import com.telraren.eitvplay.util.ParentalControlDialog;
import com.telraren.eitvplay.util.ParentalControlListener;
import com.telraren.eitvplay.util.html.HtmlLinkListener;
import com.google.gson.Gson;
import com.soldatec.android.drm.CasError;
import com.soldatec.android.drm.DrmException;
import com.soldatec.android.drm.ICasFunctionCaller;
import com.soldatec.android.drm.SoldatecDrm;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Timer;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the Retrofit callback for its own untyped requests and as the listener for player,
 * guide, dialog, parental-control and loading events, so every fragment it adds reports back into
 * the same shared fields below.
 */
public class PlayerActivity extends EitvBaseActivity implements Callback, EitvPlayerEventListener, EpgNavigationClickListener,
        DefaultDialogListener, EPGVisibilityListener, MultiEpgClickListener, HtmlLinkListener, ParentalControlListener, LoadingListener {

    /**
     * Marker a player passes as its error message: onPlaybackError then only hides the loading
     * spinner instead of opening the error dialog.
     */
    public static String CHANNEL_ERROR_MESSAGE_SHOWING = "CHANNEL_ERROR_MESSAGE_SHOWING";

    /**
     * Channel being played or about to be; replaced on each channel switch, and whether it is null
     * decides if errors use the retry dialog and if the channel position is saved on finish.
     */
    private ChannelInfo currentChannelInfo;
    private ProgramInfo currentProgramInfo;
    private Channel currentChannel;
    private ProgressBar progressBar;
    /**
     * Allowed channel list, in the order used for up and down channel navigation; currentEpgIndex
     * points into its list.
     */
    private Guide epgGuide;
    /**
     * Cached programme guide of all channels; hdhomerun channels are prepended to it when it
     * arrives, and setCurrentProgram and handleGuideResponse read it.
     */
    private GuideCached guideCached;
    /**
     * True while a channel guide request was sent because a programme ended; onResponse then only
     * refreshes the current and next programme instead of recomputing hasProgram.
     */
    private boolean channelGuideUpdated;
    private TextView content_loading_text;
    private GeneralMediaInfo currentMediaInfo;
    private GeneralMedia currentGeneralMedia;
    private PageMediaItem pageMediaItem;
    private EpgFragment epgFragment;
    private EitvStatisticsManager statisticsManager;
    private EitvDefaultHlsPlayerFragment defaultPlayerFragment;
    private YoutubePlayer youtubePlayerFragment;
    /**
     * Programme list of the current channel, either from the server or built locally for hdhomerun
     * channels.
     */
    private ChannelGuide channelGuide;
    private Playlist playlist;
    /**
     * True when a channel's own m3u8 or event URL is played directly instead of requesting a
     * signed link.
     */
    private boolean embedWithM3u8 = false;
    private EpgChannelFragment epgChannelFragment;
    private boolean liveStream;
    /**
     * Set while a cached guide request is outstanding; a 403 answer is retried only while this is
     * true.
     */
    private boolean waitingGuideCached = false;
    /**
     * Together with finishRequested, makes the final watched-time statistic and the finish happen
     * once; statisticSent also turns a non-playlist result into RESULT_OK.
     */
    private boolean statisticSent = false;
    private boolean finishRequested = false;
    /**
     * Set when a channel guide is ready before any HLS player exists; showDefaultPlayer consumes
     * it and pushes the current and next programme to the new player.
     */
    private boolean setEpgPrograms;
    /**
     * Position of the current channel in epgGuide.list; written to shared preferences whenever the
     * player finishes on a channel.
     */
    private int currentEpgIndex = 0;
    private EitvDefaultPlayerInterface defaultPlayerInterface;
    /**
     * True while a recorded programme plays; it disables up and down channel keys on the HLS
     * player and lets a click on the same channel reload it live.
     */
    private boolean isDvrProgram = false;
    private boolean isChannelNavigation = false;
    /**
     * Set when a channel switch starts and cleared once a player is added or building it fails;
     * onEpgChannelClick ignores switches requested in between.
     */
    private boolean swappingChannels = false;
    /**
     * Counts retries of the cached guide after a 403 answer.
     */
    private int cachedGuideAttempts = 0;
    private LinearLayout epg_fragment_container;
    private LinearLayout epg_fragment_layout;
    private LinearLayout eitv_player_multi_epg_container;
    private LinearLayout epg_container;
    /**
     * Whether the current channel has any programmes in the guide; the current programme is looked
     * up only when this is true.
     */
    private boolean hasProgram = true;
    /**
     * Audio track data staged by setMediaLanguages for the next player; showDefaultPlayer hands it
     * over only with at least two tracks and then clears both fields.
     */
    private int numAudios = 0;
    /**
     * Separate statistics for internal ads, kept only while the playing media has an internal
     * advertisement.
     */
    private EitvStatisticsManager adStatisticsManager;
    private boolean isPlayingAds = false;
    /**
     * Set once a post-roll starts so the content start is not reported again from onPlaybackStart.
     */
    private boolean isPostRollStarted = false;
    private LinkedList<GeneralMediaInfo.AudioTrack> audioTracks = null;
    /**
     * True while the "are you watching" dialog is up, so that dialog's accept and exit buttons act
     * on that question instead of on the error dialog.
     */
    private boolean isKeepWatchingNotification;
    private Timer stats_timer;

    private TooMuchUsersFragment tooMuchUsersFragment;
    private boolean playFromLastPosition;
    private boolean isUpdated;
    /**
     * Set when a server error happens before any player exists; the dialog's exit then only
     * finishes this activity.
     */
    private boolean isServerError;
    /**
     * Guide-only mode: leaving the player asks for app exit confirmation instead of returning.
     */
    private boolean isGuideOnly;
    private String live_program_info_id;
    private User user;

    private JobSetStreamingLicense jobSetStreamingLicense;


    /**
     * Reads the item to play from the intent extras, starts the DRM login when the user carries
     * encrypted DRM credentials, reports the item to analytics and hands over to configureMedia. A
     * failure while setting up the DRM is printed and playback setup continues.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity_layout);

        progressBar = findViewById(R.id.player_progress);
        content_loading_text = findViewById(R.id.content_loading_text);

        // configureMedia checks media info, then channel info, then page item, so the first
        // non-null one decides what plays.
        currentGeneralMedia = (GeneralMedia) getIntent().getSerializableExtra("general_media");
        currentMediaInfo = (GeneralMediaInfo) getIntent().getSerializableExtra("media_info");
        playlist = (Playlist) getIntent().getSerializableExtra("playlist_info");
        currentChannelInfo = (ChannelInfo) getIntent().getSerializableExtra("channel_info");
        pageMediaItem = (PageMediaItem) getIntent().getSerializableExtra("page_media_item");
        currentProgramInfo = (ProgramInfo) getIntent().getSerializableExtra("program_info");
        live_program_info_id = getIntent().getStringExtra("live_program_info_id");
        playFromLastPosition = getIntent().getBooleanExtra("play_from_last_position", false);
        isGuideOnly = getIntent().getBooleanExtra("is_guide_only",false);
        statisticsManager = new EitvStatisticsManager();

        epg_fragment_container = findViewById(R.id.epg_fragment_container);
        epg_fragment_layout = findViewById(R.id.epg_fragment_layout);
        eitv_player_multi_epg_container = findViewById(R.id.eitv_player_multi_epg_container);
        epg_container = findViewById(R.id.epg_container);

        user = getCurrentUser();

        configureLayoutColors();
        // The spinner stays up until a player reports its start or an error path hides it.
        showLoading(true);

        if(user != null) {
            // The user's soldatec field is encrypted JSON holding the DRM login and license data;
            // it is decrypted, parsed with Gson and used to initialise the DRM and update its
            // streaming licenses.
            if (user.userInfo.soldatec != null && !user.userInfo.soldatec.isEmpty()) {
                try {
                    String soldatec = EiTVEncryptionHelper.decrypt(user.userInfo.soldatec);
                    Gson gson = new Gson();
                    SoldatecController soldatecController = new SoldatecController(this.getApplicationContext());
                    SoldatecUser soldatecUser = gson.fromJson(soldatec, SoldatecUser.class);
                    soldatecController.initPanDRM(soldatecUser.username, soldatecUser.password);
                    soldatecController.updateStreamingLicenses(soldatecUser.key, soldatecUser.pin);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //analytics
        if(currentMediaInfo != null)
            sendAnalytics(currentMediaInfo.type,currentMediaInfo.id);
        else if(currentChannelInfo != null)
            sendAnalytics(currentChannelInfo.type,currentChannelInfo.id);
        else if(pageMediaItem != null)
            sendAnalytics(pageMediaItem.type, pageMediaItem.id);
    
        configureMedia();

        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Entry point for starting playback, re-entered after each asynchronous step (cached guide
     * loaded, channel fetched, pin unlocked, retry). It tears down any running player, stops at
     * the parental check, then branches on what is known.
     */
    public void configureMedia() {
        // The previous player is destroyed and removed first so a re-run does not leave it playing
        // beside the new one.
        if (defaultPlayerFragment != null) {
            defaultPlayerFragment.onDestroy();
            removeFragment(defaultPlayerFragment);
            defaultPlayerFragment = null;
        }
        if (youtubePlayerFragment != null) {
            youtubePlayerFragment.onDestroy();
            removeFragment(youtubePlayerFragment);
            youtubePlayerFragment = null;
        }


        // While a pin is needed the parental dialog takes over; currentGeneralMedia is cleared so
        // the next parentalPermissionRequired call reads the channel fields, and onPinUnlocked
        // re-runs configureMedia.
        if(parentalPermissionRequired()) {
            ParentalControlDialog dialog = new ParentalControlDialog(PlayerActivity.this, PlayerActivity.this, false);
            showLoading(false);
            currentGeneralMedia = null;
            return;
        }

        if (currentMediaInfo != null) {
            // Items belonging to a playlist are fetched through the playlist endpoint, whose
            // answer carries initial_media for playMedia; standalone items and embeds are fetched
            // as GeneralMedia and handled in onResponse.
            switch (currentMediaInfo.type) {
                case "video":
                case "audio":
                case "event":
                case "playlist":
                    if(playlist != null)
                        HttpRequester.requestPlaylistMedia(new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) {
                                if (response.isSuccessful() && response.body() instanceof Playlist) {
                                    Playlist blockedPlaylist = (Playlist) response.body();
                                    playMedia(blockedPlaylist.initial_media);
                                }
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                PlayerActivity.this.onFailure(call, t);
                            }
                        }, playlist.playlistInfo.id, currentMediaInfo.collection, currentMediaInfo.id);
                    else
                        HttpRequester.requestMedia(PlayerActivity.this, currentMediaInfo.collection, currentMediaInfo.id, 1, true, false);
                    break;
                case "embed":
                    HttpRequester.requestMedia(PlayerActivity.this, currentMediaInfo.collection, currentMediaInfo.id, 1, true, false);
                    break;
                // Any other media type cannot be played here, so the activity closes.
                default:
                    finishPlayer();
                    break;
            }
        } else if (currentChannelInfo != null) {

            // On the first passes epgGuide comes from the application and a cached guide is
            // requested (or the simple guide first, when the application has none); each answer
            // re-enters configureMedia, and only a pass with epgGuide already set reaches the
            // branch that starts playback.
            if (epgGuide == null) {
                epgGuide = EitvApplication.getInstance().getAllowedChannelList();
                if (epgGuide != null) {
                    HttpRequester.requestGuideCached(PlayerActivity.this, "");
                    waitingGuideCached = true;
                } else {
                    HttpRequester.requestGuideSimple(PlayerActivity.this);
                }
            } else {
                // hdhomerun channels build their guide locally and setEpgPrograms makes
                // showDefaultPlayer push it; other channels request their guide, handled in
                // onResponse's ChannelGuide branch.
                if (!"hdhomerun".equals(currentChannelInfo.type)) {
                    channelGuideUpdated = false;
                    HttpRequester.requestChannelGuide(this, currentChannelInfo.id, "");
                } else {
                    channelGuide = new ChannelGuide();
                    channelGuide.programs = HdHomeRunEpgManager.getInstance().convertToChannelGuide(currentChannelInfo.homerunGuideId);
                    setEpgPrograms = true;
                }
                // Locates the channel in the list before any player is built, so the new player
                // gets the right index.
                handleGuideResponse(epgGuide);
                // Only live linear channels start here: a YouTube live stream goes to the YouTube
                // player, a chosen programme plays as DVR, anything else plays the channel's live
                // stream.
                if(currentChannelInfo.live_linear) {
                    if (currentChannelInfo.live_stream_media_type != null && currentChannelInfo.live_stream_media_type.equals("youtube_live")) {
                        configureYoutubePlayer(currentChannelInfo.live_stream_media_id, true, currentChannelInfo.name, currentChannelInfo.thumb_url);
        
                    } else {
                        if (currentProgramInfo != null) {
                            isDvrProgram = true;
                            playCurrentChannelProgram();
                        } else {
                            playCurrentChannel(currentChannelInfo);
                        }
                    }
                }
            }
        } else if (pageMediaItem != null) {
            switch (pageMediaItem.type) {
                case "channel":
                    // A page item that is a channel is first fetched as a full Channel;
                    // configureMedia then runs again with its channel info.
                    HttpRequester.requestChannel(new Callback() {
                        @Override
                        public void onResponse(Call call, retrofit2.Response response) {
                            if (response.isSuccessful() && response.body() instanceof Channel) {
                                currentChannel = (Channel) response.body();
                                currentChannelInfo = currentChannel.channelInfo;
                                configureMedia();
                                setFragmentVisibility(false);
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            finishPlayer();
                        }
                    }, pageMediaItem.id, 1, 1, false);
                    break;
                default:
                    HttpRequester.requestMedia(PlayerActivity.this, pageMediaItem.collection, pageMediaItem.id, 1, true, false);
                    break;
            }
        } else if (getIntent().getBooleanExtra("show_guide", false)) {
            // The guide menu item: the guide of every channel, where a channel chosen plays here.
            MultiEpgFragment multiEpgFragment = new MultiEpgFragment();
            multiEpgFragment.setInstance(getInstance());
            multiEpgFragment.setMultiEpgClickListener(this);
            epg_container.setVisibility(View.VISIBLE);
            addFragment(multiEpgFragment, R.id.eitv_player_multi_epg_container);
            showLoading(false);
        } else {
            finishPlayer();
        }

        // Clears the shared flag that onEpgNavigationElementClicked sets before opening the
        // channel menu.
        DefaultDialog.isOnScreen = false;
    }


    /**
     * True when the channel carries a directly playable URL: an embed whose media type is m3u8, or
     * an event, each with a non-empty live_stream_media_url. playCurrentChannel then plays it
     * without a signed link.
     */
    private boolean hasLiveStreamMediaUrl(ChannelInfo channelInfo) {
        return (channelInfo.live_stream_type != null && channelInfo.live_stream_type.equals("embed")
                && channelInfo.live_stream_media_type != null && channelInfo.live_stream_media_type.equals("m3u8")
                && channelInfo.live_stream_media_url != null && !channelInfo.live_stream_media_url.isEmpty())

                || (channelInfo.live_stream_type != null && channelInfo.live_stream_type.equals("event")
                && channelInfo.live_stream_media_url != null && !channelInfo.live_stream_media_url.isEmpty());
    }

    /**
     * Creates the channel overlay only once; later calls keep it, so its channel list and cached
     * guide are those known at the first call. A row click is flagged as channel navigation and
     * routed to onItemClicked.
     */
    public void buildEPG() {
        if (epgChannelFragment == null) {
            epgChannelFragment = new EpgChannelFragment();
            epgChannelFragment.setGuideChannelList(epgGuide);
            epgChannelFragment.setGuideCached(guideCached);
            epgChannelFragment.setInstance(getInstance());
            addFragment(epgChannelFragment, R.id.epg_fragment_container);
    
            epgChannelFragment.setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
                PlayerActivity.this.isChannelNavigation = true;
                onItemClicked(item);
            });
        }
    }

    /**
     * Takes the flag from the most specific object known (general media, then channel, then
     * channel info) and asks for the pin only when the flag is set and the application's last pin
     * validation has expired; with none known it returns false.
     */
    private boolean parentalPermissionRequired() {
        boolean parental_permission_required = false;

        if(currentGeneralMedia != null)
            parental_permission_required = currentGeneralMedia.parental_permission_required;
        else if(currentChannel != null)
            parental_permission_required = currentChannel.parental_permission_required;
        else if (currentChannelInfo != null)
            parental_permission_required = currentChannelInfo.parental_permission_required;
        else
            return false;

        if(parental_permission_required && EitvApplication.getInstance().isPinValidationExpired())
            return true;

        return false;
    }

    /**
     * Finds the current channel's position in the guide list and whether the cached guide has
     * programmes for it; for a channel third in guide.list, currentEpgIndex becomes 2, and an
     * absent channel leaves it at 0. Without a cached guide it requests one and keeps the old
     * index.
     */
    public void handleGuideResponse(Guide guide) {
        if (guideCached != null) {
            currentEpgIndex = 0;

            for (int i = 0; i < guide.list.size(); i++)
                if (currentChannelInfo.id.equals(guide.list.get(i).id))
                {
                    for (ChannelGuideCached cachedItem : guideCached.list)
                        if (cachedItem.id.equals(currentChannelInfo.id))
                        {
                            hasProgram = (cachedItem.programs!=null && !cachedItem.programs.isEmpty());
                            break;
                        }

                    currentEpgIndex = i;
                    break;
                }

        } else {
            HttpRequester.requestGuideCached(PlayerActivity.this, "");
            waitingGuideCached = true;
        }
    }

    /**
     * Picks the first programme of the current channel's cached entry that
     * EitvUtil.isCurrentProgram accepts; with no cached guide or no match currentProgramInfo stays
     * as it was.
     */
    public void setCurrentProgram()
    {
        if (guideCached != null && currentChannelInfo != null)
            for (ChannelGuideCached cachedItem : guideCached.list)
                if (cachedItem.id.equals(currentChannelInfo.id))
                    for (ProgramInfo item : cachedItem.programs)
                        if (EitvUtil.isCurrentProgram(item))
                        {
                            currentProgramInfo = item;
                            return;
                        }
    }

    public void onItemClicked(Object item) {
        onItemAction(item);
    }

    /**
     * A different channel, or the same one while a recorded programme plays, triggers a switch;
     * clicking the channel already live just closes the overlay through onBackPressed.
     */
    private void onItemAction(Object item) {
        if (item instanceof ChannelInfo) {
            if ((currentChannelInfo == null) || !currentChannelInfo.id.equals(((ChannelInfo) item).id) || isDvrProgram)
                 onEpgChannelClick((ChannelInfo) item, 0);
            else
                onBackPressed();
        }
    }

    /**
     * Shows the exit confirmation; its answer comes back through this activity's
     * DefaultDialogListener methods.
     */
    private void exitApp() {
        DefaultDialog exitScreen = new DefaultDialog();
        exitScreen.setAppMembersDialogListener(this);
        exitScreen.showExitScreen(this, getResources().getString(R.string.do_you_wish_to_exit));
    }

    /**
     * Back is consumed in layers: the channel overlay closes first (bringing back the HLS
     * controller), then the programme guide, then visible player controls are hidden. Only after
     * that does it leave: guide-only mode asks for exit, otherwise the last statistics are sent
     * and the player finishes. While changeLanguageDialogVisibility returns true the HLS player
     * keeps the activity open.
     */
    @Override
    public void onBackPressed() {
        if (epg_fragment_container.getVisibility() == View.VISIBLE) {
            setFragmentVisibility(false);
            if(defaultPlayerFragment != null) {
                defaultPlayerFragment.showController();
            }
            return;
        } else if (epg_container.getVisibility() == View.VISIBLE) {
            setEpgFragmentVisibility(false);
            return;
        }
        if (defaultPlayerFragment != null && defaultPlayerFragment.isControllerVisible() || youtubePlayerFragment != null && youtubePlayerFragment.isControllerVisible()) {
            if (defaultPlayerFragment != null)
                defaultPlayerFragment.hideController();
            if (youtubePlayerFragment != null)
                youtubePlayerFragment.hideController();
            return;
        }

        if ((defaultPlayerFragment != null && !defaultPlayerFragment.changeLanguageDialogVisibility()) || youtubePlayerFragment != null) {
            if(isGuideOnly)
              exitApp();
            else
            sendStatisticsAndFinishPlayer();
        }
    }

    /**
     * Any key but back brings up the controller when no guide is showing; up and down change
     * channels only with a loaded channel list and, on the HLS player, outside a recorded
     * programme.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (defaultPlayerFragment != null) {
            if (epg_fragment_container.getVisibility() != View.VISIBLE && epg_container.getVisibility() != View.VISIBLE && keyCode != KeyEvent.KEYCODE_BACK)
                defaultPlayerFragment.showController();
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    onBackPressed();
                    break;
                // Down goes to the previous entry of epgGuide and up to the next, matching the
                // list order.
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (epg_fragment_container.getVisibility() != View.VISIBLE && epg_container.getVisibility() != View.VISIBLE )
                        if (epgGuide != null && !isDvrProgram)
                            previousChannel();
                    break;
                case KeyEvent.KEYCODE_CHANNEL_UP:
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (epg_fragment_container.getVisibility() != View.VISIBLE && epg_container.getVisibility() != View.VISIBLE )
                        if (epgGuide != null && !isDvrProgram)
                            nextChannel();
                    break;
                // Seeks 10 000 ms from the current position, e.g. 65 000 ms becomes 75 000 ms
                // forward or 55 000 ms back.
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    defaultPlayerFragment.seek(defaultPlayerFragment.getCurrentPosition() + 10 * 1000);
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    defaultPlayerFragment.seek(defaultPlayerFragment.getCurrentPosition() - 10 * 1000);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    defaultPlayerFragment.stop();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    defaultPlayerFragment.play();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (defaultPlayerFragment.isPaused())
                        defaultPlayerFragment.play();
                    else
                        defaultPlayerFragment.pause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    defaultPlayerFragment.pause();
                    break;
            }
        } else if (youtubePlayerFragment != null) {
            if (epg_fragment_container.getVisibility() != View.VISIBLE && epg_container.getVisibility() != View.VISIBLE && keyCode != KeyEvent.KEYCODE_BACK)
                youtubePlayerFragment.showController();
            switch (keyCode) {
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (epg_fragment_container.getVisibility() != View.VISIBLE && epg_container.getVisibility() != View.VISIBLE )
                        if (epgGuide != null)
                            previousChannel();
                    break;
                case KeyEvent.KEYCODE_CHANNEL_UP:
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (epg_fragment_container.getVisibility() != View.VISIBLE && epg_container.getVisibility() != View.VISIBLE )
                        if (epgGuide != null)
                            nextChannel();
                    break;
                // The YouTube player handles all other keys itself.
                default:
                    youtubePlayerFragment.onKeyPressed(keyCode, event);
                    break;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK && getIntent().getBooleanExtra("show_guide", false)) {
            // The guide menu item's guide, while nothing plays: back returns to the main screen.
            finishPlayer();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Only fast forward and rewind go to the normal key-down handling; other key-downs are passed
     * to the base key-up handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Replaces the current channel's programme guide with a new EpgFragment built from the given
     * guide, in the container shared with the all-channel guide; its clicks come back to this
     * activity.
     */
    private void setupEpgFragment(ChannelGuide channelGuide) {
        if (epgFragment != null) {
            epgFragment.onDestroy();
            removeFragment(epgFragment);
        }

        epg_container.setVisibility(View.VISIBLE);

        epgFragment = new EpgFragment();
        epgFragment.setInstance(getInstance());
        epgFragment.setClickListener(this);
        epgFragment.setChannelInfo(currentChannelInfo);
        epgFragment.setChannelGuide(channelGuide);
        addFragment(epgFragment, R.id.eitv_player_multi_epg_container);
    }

    /**
     * Plays one playlist entry: blocked entries end the player, YouTube embeds go to the YouTube
     * player, and anything else needs a signed link, played when onResponse receives it.
     */
    private void playMedia(GeneralMediaInfo mediaInfo) {
        this.currentMediaInfo = mediaInfo;

        // Blocked playlist media calls finishPlayer and is not requested.
        if(currentMediaInfo.playlist_blocked) {
            PlayerActivity.this.finishPlayer();
            return;
        }

        if (currentMediaInfo.type.equals("embed") && currentMediaInfo.media_type != null && (currentMediaInfo.media_type.equals("youtube") || currentMediaInfo.media_type.equals("youtube_live"))) {
            configureYoutubePlayer(currentMediaInfo.media_id, currentMediaInfo.media_type.equals("youtube_live"), currentMediaInfo.name, currentMediaInfo.thumb_url);
        } else
            HttpRequester.requestSignedLink(PlayerActivity.this, mediaInfo.collection, mediaInfo.id);
    }

    /**
     * Builds a fresh HLS player for the URL, copies the playback context into it (live and DVR
     * flags, ads, audio tracks, playlist lock, channel navigation, DRM service), starts statistics
     * and adds it. A null or empty URL adds no player: without a channel it shows the error
     * screen, on a channel nothing happens.
     */
    private void showDefaultPlayer(String title, String desc, String mediaUrl, String artworkUrl, String id, String collection) {
        if (mediaUrl != null && !mediaUrl.isEmpty()) {
            try {
                if (defaultPlayerFragment != null) {
                    defaultPlayerFragment.onDestroy();
                    removeFragment(defaultPlayerFragment);
                }
                defaultPlayerFragment = new EitvDefaultHlsPlayerFragment();
                defaultPlayerFragment.setLoadingListener(this);
                defaultPlayerFragment.setCurrentMediaUrl(mediaUrl);
                defaultPlayerFragment.setMediaName(title);
                defaultPlayerFragment.setMediaDesc(desc);
                defaultPlayerFragment.setIsEmbedWithM3u8(embedWithM3u8);
                defaultPlayerFragment.setIsProgram(isDvrProgram);
                defaultPlayerFragment.setLiveStream(liveStream);
                defaultPlayerFragment.setMediaId(id);
                defaultPlayerFragment.setCollection(collection);
                if(currentMediaInfo != null)
                    defaultPlayerFragment.setAdvertisement(currentMediaInfo.advertisement);

                // The resume position is used only when the intent asked to play from the last
                // position.
                if (playFromLastPosition)
                    defaultPlayerFragment.setLast_view_time(currentMediaInfo.last_view_time);

                if(numAudios > 1 && audioTracks != null) {
                    defaultPlayerFragment.setLanguages(numAudios, audioTracks, user != null ? user.userInfo.language : null);
                    numAudios = 0;
                    audioTracks = null;
                }

                // In a forced-order playlist the player is told whether the next entry is still
                // blocked; otherwise the flag stays false.
                boolean force_list = false;
                if (playlist != null && playlist.playlistInfo.force_list && currentMediaInfo != null) {
                    force_list = playlist.isNextMediaBlocked(currentMediaInfo.id, currentMediaInfo.collection);
                }
                defaultPlayerFragment.setPlaylistForce(force_list);

                defaultPlayerFragment.setArtWorkUrl(artworkUrl);
                defaultPlayerFragment.setEventListener(PlayerActivity.this);
                defaultPlayerFragment.setInstance(PlayerActivity.this.getInstance());

                // Channel-only setup: DRM service, navigation index, guide data and the overlay.
                if (currentChannelInfo != null) {
                    // A non-empty soldatec field marks a DRM channel; the decrypted JSON gives
                    // the numeric service id, and parseInt throws on a non-numeric id, which the
                    // catch below swallows.
                    boolean soldatec = (currentChannelInfo.live_stream_soldatec !=
                            null && !currentChannelInfo.live_stream_soldatec.isEmpty());

                    if (soldatec)  {
                        String soldatecString = EiTVEncryptionHelper.decrypt(currentChannelInfo.live_stream_soldatec);
                        Gson gson = new Gson();
                        SoldatecChannel soldatecChannel = gson.fromJson(soldatecString, SoldatecChannel.class);
                        defaultPlayerFragment.setIsSoldatec(soldatec);
                        defaultPlayerFragment.setPanaccesChannel(Integer.parseInt(soldatecChannel.serviceId));
                    }

                    defaultPlayerFragment.setEpgNavigationClickListener(this);
                    defaultPlayerFragment.setEpgGuide(epgGuide);
                    defaultPlayerFragment.setCurrentEpgIndex(currentEpgIndex);
                    defaultPlayerFragment.setHasProgram(hasProgram);
                    defaultPlayerFragment.setAudioOnly(currentChannelInfo.audio_only);
                    // The overlay is built on the first channel player, and the player becomes its
                    // visibility source only if the overlay exists.
                    buildEPG();
                    if (epgChannelFragment != null) {
                        defaultPlayerFragment.setEpgVisibilityListener(this);
                    }

                    // Pushes a guide that arrived before this player existed, then clears the flag
                    // so it is pushed once.
                    if (channelGuide != null && setEpgPrograms) {
                        setCurrentAndNextProgram(defaultPlayerFragment);
                        setEpgPrograms = false;
                    }
                }

                Log.d("PlayerActivity", "PLAYBACK_ACTION_IMPRESSION");

                // A new player's content start is reported again after an earlier post-roll.
                isPostRollStarted = false;
                configureStatisticsManager(defaultPlayerFragment);
                statisticsManager.sendStatistics(EitvStatisticsManager.PLAYBACK_ACTION_IMPRESSION);


                // Internal ads get their own statistics manager, created once and reconfigured per
                // player, which also sends an impression; external ads drop that manager and flag
                // the content statistics instead, and media without ads drop it too.
                if(currentMediaInfo != null && currentMediaInfo.advertisement != null) {
                    if (currentMediaInfo.advertisement.ad_inventory_type.equals("internal")) {
                        if (adStatisticsManager == null)
                            adStatisticsManager = new EitvStatisticsManager();
                        configureAdStatisticsManager(defaultPlayerFragment);
                        adStatisticsManager.sendStatistics(EitvStatisticsManager.PLAYBACK_ACTION_IMPRESSION);
                    } else {
                        if (adStatisticsManager != null) {
                            adStatisticsManager.reset();
                            adStatisticsManager = null;
                        }
                        if (statisticsManager != null)
                            statisticsManager.setExternalAd(true);
                    }
                } else if (adStatisticsManager != null) {
                        adStatisticsManager.reset();
                        adStatisticsManager = null;
                    }

                addFragment(defaultPlayerFragment, R.id.player_main_fragment_container);

                // Clearing this flag permits the next channel switch; the catch below clears it
                // too when building the player throws.
                swappingChannels = false;
            } catch (Exception e) {
                e.printStackTrace();
                swappingChannels = false;
                showLoading(false);
                showErrorAndExit(getString(R.string.unable_to_play_content_error));
            }
        } else if(currentChannelInfo == null) {
            showErrorAndExit(getString(R.string.unable_to_play_content_error));
        }
    }

    /**
     * Walks the guide in order: the first programme whose parsed start and end enclose now is
     * current, and the entry right after it is next. With 10:00–11:00 and 11:00–12:00, at 11:00
     * exactly the first is still current since both bounds are inclusive. Unparsable entries are
     * skipped; with no match both are null and the player is still updated.
     */
    private void setCurrentAndNextProgram(EitvDefaultHlsPlayerFragment defaultPlayerFragment) {
        if(channelGuide == null)
            return;
        long todayMillis = Calendar.getInstance().getTime().getTime();
        SimpleDateFormat formatter = EitvUtil.getSimpleDateFormat(this);
        ProgramInfo current = null;
        ProgramInfo next = null;
        boolean hasCurrent = false;

        for (ProgramInfo info : channelGuide.programs) {
            if (!hasCurrent) {
                try {
                    Date startDate = formatter.parse(info.start);
                    Date endDate = formatter.parse(info.end);

                    if (startDate != null && endDate != null && todayMillis >= startDate.getTime() && todayMillis <= endDate.getTime()) {
                        current = info;
                        hasCurrent = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                next = info;
                break;
            }
        }
        if(current != null && statisticsManager != null) {
            statisticsManager.setCurrentProgramInfo(current);
        }
        defaultPlayerFragment.updateProgramInfo(current, next);
    }

    /**
     * Resets the content statistics and loads them with the media, channel and programme now
     * playing, before the player reports events. For hdhomerun channels it returns right after the
     * reset, so no channel, programme, player or playlist is set.
     */
    private void configureStatisticsManager(EitvDefaultPlayerInterface playerInterface) {
        defaultPlayerInterface = playerInterface;

        if (statisticsManager == null)
            statisticsManager = new EitvStatisticsManager();

        statisticsManager.reset();

        if(currentMediaInfo != null)
            statisticsManager.setCurrentMediaInfo(currentMediaInfo);

        if(currentChannelInfo != null) {
            // HDHomeRun channels are not tracked
            if ("hdhomerun".equals(currentChannelInfo.type))
                return;
            statisticsManager.setCurrentChannelInfo(currentChannelInfo);
        }

        if(currentProgramInfo != null)
            statisticsManager.setCurrentProgramInfo(currentProgramInfo);

        statisticsManager.setDefaultPlayerInterface(defaultPlayerInterface);
        statisticsManager.setPlaylist(playlist);
    }

    /**
     * Points the ad statistics at the same player but at the media's advertisement, flagged as
     * playing ads; callers must have created adStatisticsManager and checked that the media has an
     * advertisement.
     */
    private void configureAdStatisticsManager(EitvDefaultPlayerInterface playerInterface) {
        adStatisticsManager.reset();

        adStatisticsManager.setDefaultPlayerInterface(playerInterface);
        adStatisticsManager.setCurrentAdvertisement(currentMediaInfo.advertisement);
        adStatisticsManager.setCurrentProgramInfo(currentProgramInfo);
        adStatisticsManager.setIsPlayingAds(true);
        adStatisticsManager.setPlaylist(playlist);
    }

    /**
     * With a player on screen (spinner hidden) the watched time is sent first and the finish runs
     * in its callback; otherwise it finishes at once. finishRequested makes later back presses do
     * nothing.
     */
    private void sendStatisticsAndFinishPlayer() {
        if (!finishRequested) {
            if(statisticsManager != null && progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                if (!statisticSent) {
                    statisticsManager.sendCurrentMediaTimeStatistic(success -> finishPlayer(),false);
                    statisticSent = true;
                }
            } else
                finishPlayer();
            finishRequested = true;
        }
    }

    /**
     * Common exit: saves the channel position, drops both statistics managers and the stats timer,
     * cancels pending requests and returns a result. In a playlist the result carries the current
     * entry's index, e.g. 2 for the third entry, or -1 if it is not in playlist.media.
     */
    public void finishPlayer() {
        saveCurrentEpgIndex();

        if(statisticsManager != null) {
            statisticsManager.reset();
            statisticsManager = null;
        }
        if(adStatisticsManager != null) {
            adStatisticsManager.reset();
            adStatisticsManager = null;
        }
        if (stats_timer != null) {
            stats_timer.cancel();
            stats_timer = null;
        }

        HttpRequester.cancelAllRequests();

        if (playlist != null) {
            int lastIndex = playlist.media.indexOf(currentMediaInfo);
            finishWithResult(lastIndex, true);
        } else
            finishWithResult(0, false);
    }

    /**
     * Playlist results are RESULT_OK with the playlist and index; other results are RESULT_OK only
     * after the final statistic was sent, else RESULT_CANCELED.
     */
    private void finishWithResult(int lastIndex, boolean resultFromPLaylist) {
        if(resultFromPLaylist){
            Intent intent = new Intent();
            intent.putExtra("last_index", lastIndex);
            intent.putExtra("playlist_info", playlist);
            setResult(Activity.RESULT_OK, intent);
        } else
            setResult(!statisticSent ? Activity.RESULT_CANCELED : Activity.RESULT_OK);
        finish();
    }

    /**
     * Without a channel the plain error screen is used. On a channel a dialog offers keep
     * watching, retry and close; the dialog text is the generic unable-to-play message, and a
     * server error before any player exists turns it into an exit dialog and sets isServerError.
     */
    private void showErrorAndExit(String error) {
        if (currentChannelInfo == null) {
            showError(error, false);
            return;
        }
        Log.d("PlayerActivity", "showErrorAndExit");
        int dialogActionType = CustomDialog.DEFAULT_CODE;
        if (error.equals(getString(R.string.server_communication_error)))
            if (defaultPlayerFragment == null && youtubePlayerFragment == null) {
                isServerError = true;
                dialogActionType = CustomDialog.EXIT_EPG_CODE;
            }
        CustomDialog
                .newInstance(getResources().getString(R.string.unable_to_play_content_error), getString(R.string.keep_watching),
                        getString(R.string.retry), getString(dialogActionType == CustomDialog.EXIT_EPG_CODE ? R.string.exit : R.string.close),
                        this, (dialogActionType != CustomDialog.EXIT_EPG_CODE), dialogActionType, true)
                .showDialog(getSupportFragmentManager());
    }

    /**
     * Answer from the error screen: retry restarts this activity with its original intent and
     * CLEAR_TOP, anything else finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ERROR_REQUEST_CODE) {
            boolean isToRetry = data.getBooleanExtra("retry", false);
            if (isToRetry) {
                Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                finishPlayer();
            }
        }
    }

    /** The error screen's answer is taken in onActivityResult. */
    @Override
    void onErrorAnswer(boolean retry) {
    }

    /**
     * commitAllowingStateLoss lets a player be removed even after the activity state was saved,
     * without throwing; the removal is also put on the back stack.
     */
    private void removeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .remove(fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * A plain commit, which throws if run after the activity state was saved; each add is pushed
     * on the back stack.
     */
    private void addFragment(Fragment fragment, int container) {
        getSupportFragmentManager().beginTransaction()
                .add(container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Show and hide keep the overlay and its state in place instead of rebuilding it.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .show(fragment)
                .commit();
    }

    private void hideFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .hide(fragment)
                .commit();
    }

    /**
     * The player reports the start of an ad or of content. During ads the content statistics are
     * told ads are playing and the ad manager records the start; otherwise the content start is
     * sent unless a post-roll already started. Either way the spinner is hidden.
     */
    @Override
    public void onPlaybackStart() {
        Log.d("PlayerActivity", "onPlaybackStart");

        if (defaultPlayerInterface != null && defaultPlayerInterface.isPlayingAds()) {
            EitvApplication.CrashlyticsLog(getClass().getSimpleName(), " onPlaybackStart - isPlayingAds:" + defaultPlayerInterface.isPlayingAds());

            statisticsManager.setIsPlayingAds(true);
            isPlayingAds = true;
            if (adStatisticsManager != null)
                adStatisticsManager.sendStatistics(EitvStatisticsManager.PLAYBACK_ACTION_START);
        } else if (statisticsManager != null && !isPostRollStarted) {
            EitvApplication.CrashlyticsLog(getClass().getSimpleName(), " onPlaybackStart - isPlayingAds:" + defaultPlayerInterface.isPlayingAds());

            statisticsManager.sendStatistics(EitvStatisticsManager.PLAYBACK_ACTION_START);
            isPostRollStarted = false;
        }
        showLoading(false);
    }

    @Override
    public void onPlaybackPaused() {
        Log.d("PlayerActivity", "onPlaybackPaused");
        EitvApplication.CrashlyticsLog(getClass().getSimpleName(), " " + "onPlaybackPaused ");

        if (statisticsManager != null)
            statisticsManager.sendStatistics(EitvStatisticsManager.PLAYBACK_ACTION_PAUSED);
    }

    /**
     * End of an ad: its watched time is sent, the ad manager is dropped in the callback, and
     * content statistics leave ad mode. End of content: the watched time is sent as final and
     * onPlaybackFinished runs in its callback, or at once without a manager.
     */
    @Override
    public void onPlaybackFinish() {
        Log.d("PlayerActivity", "onPlaybackFinish");
        EitvApplication.CrashlyticsLog(getClass().getSimpleName(), "- onPlaybackFinish: ");
        if (isPlayingAds) {
            if (adStatisticsManager != null)
                adStatisticsManager.sendCurrentAdTimeStatistic(success -> {
                    adStatisticsManager.reset();
                    adStatisticsManager = null;
                });
            isPlayingAds = false;
            statisticsManager.setIsPlayingAds(false);
        } else {
            if (statisticsManager != null)
                statisticsManager.sendCurrentMediaTimeStatistic(success -> onPlaybackFinished(),true);
            else
                onPlaybackFinished();
        }
    }

    /**
     * Moves on after content ends. With 5 loaded entries, after index 2 it plays index 3; after
     * index 4 (currentIndex 5 > 4) it asks for the next page, whose answer onResponse appends and
     * plays, or finishes on the last page. Outside a playlist it finishes.
     */
    public void onPlaybackFinished() {
        showLoading(true);
        EitvApplication.CrashlyticsLog(getClass().getSimpleName(), "onPlaybackFinished");

        removeFragment(youtubePlayerFragment != null ? youtubePlayerFragment : defaultPlayerFragment);

        if (playlist != null) {
            int mediaCount = playlist.media.size();
            int currentIndex = playlist.media.indexOf(currentMediaInfo) + 1;

            if(currentIndex > mediaCount - 1 ) {
                if(!playlist.media_pagination.last)
                    HttpRequester.requestPlaylist(this,playlist.playlistInfo.id,1,playlist.media_pagination.current + 1);
                else
                    finishPlayer();
            } else if(currentIndex < mediaCount) {
                GeneralMediaInfo mediaInfo = playlist.media.get(currentIndex);
                playMedia(mediaInfo);
            } else
                finishPlayer();
        } else
            finishPlayer();
    }

    @Override
    public void onPlaybackError(String errorMessage) {
        // Any other non-null message opens the error dialog; a null message is ignored.
        if (CHANNEL_ERROR_MESSAGE_SHOWING.equals(errorMessage))
            showLoading(false);
        else if (errorMessage != null) {
            String errorMsg = "N\u00e3o foi poss\u00edvel reproduzir este conte\u00fado.\n" + errorMessage;
            showErrorAndExit(errorMsg);
        }
    }

    /**
     * Replaces the player with the too-many-users screen, whose events come back to this activity.
     */
    @Override
    public void onTooMuchUsers() {
        tooMuchUsersFragment = new TooMuchUsersFragment();
        tooMuchUsersFragment.setEventListener(PlayerActivity.this);
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.player_main_fragment_container, tooMuchUsersFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Finishes, logs out, clears cookies and restarts from the splash screen.
     */
    @Override
    public void onDisconnectAllUsers() {
        finishPlayer();
        HttpRequester.logout(null);
        HttpRequester.cleanCookies();
        startActivity(new Intent(this, SplashActivity.class));
    }

    /**
     * isKeepWatchingNotification makes onAcceptButtonClicked return to live and onExitClicked act
     * as back while this question is open.
     */
    @Override
    public void verifyKeepWatching() {
        isKeepWatchingNotification = true;
        String message = getString(R.string.are_you_watching);
        Log.d("PlayerActivity", "verifyKeepWatching");
        if (currentChannelInfo != null)
            message += " " + currentChannelInfo.name;
        message += "?";
        CustomDialog.newInstance(message, null, getString(R.string.continue_watching),
                getString(R.string.exit), this, false, CustomDialog.EXIT_EPG_CODE, true)
                .showDialog(getSupportFragmentManager());
    }

    /**
     * A seek is reported as a pause followed by a resume.
     */
    @Override
    public void onSeekProcessed() {
        statisticsManager.sendStatistics(EitvStatisticsManager.PLAYBACK_ACTION_PAUSED);
        statisticsManager.sendStatistics(EitvStatisticsManager.PLAYBACK_ACTION_RESUME);
    }

    /**
     * If a new programme exists, or no HLS player is set, the guide is refetched with
     * channelGuideUpdated set so onResponse only refreshes current and next; otherwise the loaded
     * guide is reused.
     */
    @Override
    public void onProgramFinished(boolean hasNewProgram) {
        if (hasNewProgram || defaultPlayerFragment == null) {
            channelGuideUpdated = true;
            HttpRequester.requestChannelGuide(this, currentChannelInfo.id, "");
        } else {
            channelGuideUpdated = false;
            setCurrentAndNextProgram(defaultPlayerFragment);
        }
    }

    /**
     * In a forced playlist whose next entry is blocked, passing view_percent (e.g. progress 81
     * with view_percent 80) sends a stats event and asks once for unblocked media; isUpdated
     * blocks repeats until the answer or failure clears it. If the next entry is now unlocked the
     * player shows its progress bar.
     */
    @Override
    public void onPositionChange(long position, int progress) {
        if(playlist != null
                && playlist.playlistInfo.force_list
                && progress > playlist.playlistInfo.view_percent
                && !isUpdated
                && playlist.isNextMediaBlocked(currentMediaInfo.id,currentMediaInfo.collection)) {

            isUpdated = true;

            Log.d("viewsStatistic","");
            Log.d("viewsStatistic"," ******** will send current statistics ********");
            statisticsManager.sendStatistics(EitvStatisticsManager.PLAYBACK_ACTION_STATS);
            Log.d("viewsStatistic","requestPlaylistMedia - ID: "+currentMediaInfo.id);
            HttpRequester.requestPlaylistMedia(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                     if (response.isSuccessful() && response.body() instanceof Playlist) {
                        Playlist blockedPlaylist = (Playlist) response.body();
                         if (playlist != null) {
                             playlist.unblocked_media = blockedPlaylist.unblocked_media;
                             playlist.markBlockedMedias();
                             if(!playlist.isNextMediaBlocked(currentMediaInfo.id, currentMediaInfo.collection))
                                 if(defaultPlayerInterface != null)
                                     defaultPlayerInterface.showProgressBar();
                             isUpdated = false;
                         }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    isUpdated = false;
                }
            }, playlist.playlistInfo.id, currentMediaInfo.collection, currentMediaInfo.id);
        }
    }

    /**
     * Stops the periodic statistics and marks the post-roll so a following start is not counted as
     * a new content start.
     */
    @Override
    public void onPostRollStarted() {
        if (statisticsManager != null) {
            statisticsManager.disableStatsTimer();
            isPostRollStarted = true;
        }
    }

    @Override
    public void onExitRequired() {
        onBackPressed();
    }

    private void notifyTooManyUSers() {
        defaultPlayerInterface.notifyTooManyUSers();
    }

    /**
     * Releases content statistics even when the system closes the activity without finishPlayer.
     */
    @Override
    protected void onDestroy() {
        if(statisticsManager != null) {
            statisticsManager.reset();
            statisticsManager = null;
        }
        super.onDestroy();
    }

    /**
     * Shared handler for every request sent with this activity as callback; each body type drives
     * one step of the flow. An exception while handling is printed and hides the spinner.
     */
    @Override
    public void onResponse(Call call, Response response) {
        Log.d("PlayerActivity", "onResponse" + response.code());
        try {
            if (response.isSuccessful() && response.body() != null) {

                if (response.body() instanceof SignedLink) {
                    SignedLink signedLink = (SignedLink) response.body();
                    if(signedLink.url !=null && !signedLink.url.isEmpty()) {
                        // A link ending in .hdhomerun is played without that suffix.
                        if (signedLink.url.endsWith(".hdhomerun")) {
                            signedLink.url = this.parseEmbedUrl(signedLink.url, ".hdhomerun");
                        }

                        // Media info is checked before channel info: on-demand media is never live
                        // and stages its audio tracks; a channel is live when linear and looks up
                        // its current programme when it has any.
                        if (currentMediaInfo != null) {
                            liveStream = false;
                            this.setMediaLanguages(currentMediaInfo.num_audios, currentMediaInfo.audio_tracks);
                            showDefaultPlayer(currentMediaInfo.name, currentMediaInfo.description, signedLink.url, currentMediaInfo.thumb_url, currentMediaInfo.id, currentMediaInfo.collection);
                        } else if (currentChannelInfo != null) {
                            liveStream = currentChannelInfo.live_linear;
                            if (hasProgram && currentProgramInfo == null) {
                                setCurrentProgram();
                            }
                            showDefaultPlayer(currentChannelInfo.name, currentChannelInfo.description, signedLink.url, currentChannelInfo.thumb_url, currentChannelInfo.id, currentChannelInfo.collection);
                        }
                    } else
                        showErrorAndExit(getString(R.string.unable_to_play_content_error));
                }

                // Next playlist page requested by onPlaybackFinished: appended, blocking
                // re-marked, and the entry after the current one played, e.g. with 10 loaded and
                // 10 added, index 10 of 20.
                if (response.body() instanceof Playlist) {
                    Playlist blockedPlaylist = (Playlist) response.body();
                    playlist.media_pagination = blockedPlaylist.media_pagination;
                    playlist.media.addAll(blockedPlaylist.media);
                    playlist.markBlockedMedias();

                    int mediaCount = playlist.media.size();
                    int currentIndex = playlist.media.indexOf(currentMediaInfo) + 1;

                    if(currentIndex < mediaCount) {
                        GeneralMediaInfo mediaInfo = playlist.media.get(currentIndex);
                        playMedia(mediaInfo);
                    } else
                        finishPlayer();
                }

                // The full channel list is stored on the application, then the cached guide is
                // requested.
                if (response.body() instanceof Guide) {
                    EitvApplication.getInstance().setAllowedChannelList((Guide) response.body());
                    HttpRequester.requestGuideCached(PlayerActivity.this, "");
                    waitingGuideCached = true;
                }

                // The cached guide completes what a channel needs, so configureMedia runs again.
                if (response.body() instanceof GuideCached) {
                    guideCached = (GuideCached) response.body();
                    waitingGuideCached = false;
                    if (EitvApplication.getInstance().getHomeRunChannelList() != null && !EitvApplication.getInstance().getHomeRunChannelList().isEmpty()) {
                        addHomeRunChannelsIntoGuideCached();
                    }
                    configureMedia();
                }
                // A raw body passes only with status 200; another success code such as 204 opens
                // the server error dialog.
                if (response.body() instanceof ResponseBody) {
                    Log.d("PlayerActivity", "mediaViewsResponse: "+response.code());
                    if(response.code() != HttpURLConnection.HTTP_OK)
                        showErrorAndExit(getString(R.string.server_communication_error));
                }
                // A TVOD item the user hasn't bought is refused; otherwise it becomes current,
                // passes the parental check and goes to the YouTube player or to a signed-link
                // request.
                if (response.body() instanceof GeneralMedia) {

                    GeneralMedia generalMedia = (GeneralMedia) response.body();
                    if (generalMedia.info.tvod_enabled && !generalMedia.info.tvod_user) {
                        showErrorAndExit(getString(R.string.tvod_blocked_msg));
                    } else {
                        currentMediaInfo = generalMedia.info;
                        currentGeneralMedia = generalMedia;

                        if (parentalPermissionRequired()) {
                            ParentalControlDialog dialog = new ParentalControlDialog(PlayerActivity.this, PlayerActivity.this, false);
                            showLoading(false);
                            currentGeneralMedia = null;
                        } else if (currentMediaInfo.media_type != null && (currentMediaInfo.media_type.equals("youtube") || currentMediaInfo.media_type.equals("youtube_live"))) {
                            configureYoutubePlayer(currentMediaInfo.media_id, currentMediaInfo.media_type.equals("youtube_live"), currentMediaInfo.name, currentMediaInfo.thumb_url);
                        } else {
                            HttpRequester.requestSignedLink(PlayerActivity.this, currentMediaInfo.collection, currentMediaInfo.id);
                        }
                    }
                }
                if (response.body() instanceof ChannelGuide) {
                    channelGuide = (ChannelGuide) response.body();

                    // When channelGuideUpdated is true the guide was refetched because a programme
                    // ended: the current and next programmes are pushed to the running player.
                    if(!channelGuideUpdated) {
                        // hasProgram from this guide later decides whether setCurrentProgram runs;
                        // with no player yet, the programmes are staged for showDefaultPlayer.
                        hasProgram = channelGuide.programs.size() != 0;

                        if (defaultPlayerFragment != null) {
                            setCurrentAndNextProgram(defaultPlayerFragment);
                        } else {
                            setEpgPrograms = true;
                        }
                    } else {
                        channelGuideUpdated = false;
                        if (defaultPlayerFragment != null)
                            setCurrentAndNextProgram(defaultPlayerFragment);
                    }
                }

                // Programme chosen in the guide: its info becomes current and it plays through the
                // DVR URL.
                if (response.body() instanceof Program) {
                    Program program = (Program) response.body();
                    currentProgramInfo = program.info;
                    playCurrentChannelProgram();
                }

                if (response.errorBody() != null) {
                    Log.d("PlayerActivity", "onFailure: " + response.errorBody().toString());
                    showLoading(false);
                    showErrorAndExit(response.errorBody().toString());
                }
            } else {
                showLoading(false);
                // Attempts 0 to 3 each retry, so up to four extra cached guide requests before the
                // error dialog.
                if (response.code() == HttpURLConnection.HTTP_FORBIDDEN && waitingGuideCached && cachedGuideAttempts <= 3) {
                    HttpRequester.requestGuideCached(this, "");
                    cachedGuideAttempts++;
                } else
                    showErrorAndExit(getString(R.string.server_communication_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false);
        }
    }

    /**
     * Prepends one cached entry per hdhomerun channel, in the application's order, with programmes
     * from the EPG manager, so lookups treat them like server channels.
     */
    private void addHomeRunChannelsIntoGuideCached() {
        LinkedList<ChannelInfo> homeRunChannelList = EitvApplication.getInstance().getHomeRunChannelList();
        LinkedList<ChannelGuideCached> list = new LinkedList<>();

        for (ChannelInfo channelInfo : homeRunChannelList) {
            ChannelGuideCached item = parseChannelInfoToChannelGuideCached(channelInfo);
            item.programs.addAll(HdHomeRunEpgManager.getInstance().convertToChannelGuide(channelInfo.homerunGuideId));
            list.add(item);
        }
        guideCached.list.addAll(0, list);
    }

    private ChannelGuideCached parseChannelInfoToChannelGuideCached(ChannelInfo channelInfo) {
        ChannelGuideCached item = new ChannelGuideCached();
        item.programs = new LinkedList<>();

        item.id = channelInfo.id;
        item.thumb_url = channelInfo.thumb_url;

        return item;
    }

    /**
     * Plays a recorded programme through the channel's HLS URL with the programme id as query
     * parameter, not live and not a direct embed; id and collection are passed empty.
     */
    private void playCurrentChannelProgram() {
        if (currentProgramInfo != null) {
            String programId = currentProgramInfo.id;
            String url = HttpRequester.getDefaultHlsPlayUrl(currentChannelInfo.collection, currentChannelInfo.id) + "?program=" + programId;
            liveStream = false;embedWithM3u8 = false;
            showDefaultPlayer(currentProgramInfo.name, currentProgramInfo.description, url, currentChannelInfo.thumb_url, "", "");
        }
    }

    /**
     * Direct URLs play at once; otherwise a signed link is requested and played from onResponse.
     */
    private void playCurrentChannel(ChannelInfo channelInfo) {
        liveStream = channelInfo.live_linear;
        embedWithM3u8 = hasLiveStreamMediaUrl(channelInfo);
        if (embedWithM3u8)
            showDefaultPlayer(channelInfo.name, channelInfo.description, channelInfo.live_stream_media_url, channelInfo.thumb_url, "", "");
        else
            HttpRequester.requestSignedLink(PlayerActivity.this, channelInfo.collection, channelInfo.id);
    }

    /**
     * Cancelled calls are ignored, since every switch and finish cancels pending requests; other
     * failures show the server error.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        Log.d("PlayerActivity", "onFailure: " + t.getMessage());
        if (!call.isCanceled())
            showErrorAndExit(getString(R.string.server_communication_error));
    }

    /**
     * Switches channel. The flag blocks overlapping switches until a player is added; running
     * players are destroyed and pending requests cancelled. Direct navigation leaves DVR mode and
     * the programme is cleared so live plays. hdhomerun channels need no lookup; others fetch the
     * full Channel, then configureMedia runs and the guides close.
     */
    @Override
    public void onEpgChannelClick(ChannelInfo channelInfo, int index) {
        if (!swappingChannels) {
            if (defaultPlayerFragment != null) defaultPlayerFragment.onDestroy();
            if (youtubePlayerFragment != null) youtubePlayerFragment.onDestroy();

            swappingChannels = true;
            HttpRequester.cancelAllRequests();
            currentEpgIndex = index;
            if(isChannelNavigation)
                this.isDvrProgram = false;

            this.currentProgramInfo = null;

            if ("hdhomerun".equals(channelInfo.type)) {
                currentChannel = null;
                currentChannelInfo = channelInfo;
                configureMedia();
                setFragmentVisibility(false);
            } else {
                HttpRequester.requestChannel(new Callback() {
                    @Override
                    public void onResponse(Call call, retrofit2.Response response) {
                        if (response.isSuccessful() && response.body() instanceof Channel) {
                            currentChannel = (Channel) response.body();
                            currentChannelInfo = currentChannel.channelInfo;
                            configureMedia();
                            setFragmentVisibility(false);
                            epg_container.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        finishPlayer();
                    }
                }, channelInfo.id, 1, 1, false);

            }
        }
    }

    /**
     * Lists allowed channels by name; the row index equals the position in epgGuide.list, so it
     * becomes the new currentEpgIndex.
     */
    private void openEpgMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.home_channels_header);

        builder.setItems(prepareEpgGuideChannelList(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ChannelInfo selectedChannel = epgGuide.list.get(which);
                onEpgChannelClick(selectedChannel, which);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns null when no channel list is loaded.
     */
    private String[] prepareEpgGuideChannelList() {
        String[] channelNames = null;
        if (epgGuide != null) {
            LinkedList<String> list = new LinkedList<>();

            for (int i = 0; i < epgGuide.list.size(); i++) {
                list.add(epgGuide.list.get(i).name);
            }
            channelNames = list.toArray(new String[list.size()]);
        }
        return channelNames;
    }

    /**
     * Moves only below the last entry: with 5 channels, index 3 goes to 4, and at 4 nothing
     * happens.
     */
    private void nextChannel() {
        if (currentChannelInfo != null &&
                currentEpgIndex < epgGuide.list.size() &&
                currentEpgIndex != epgGuide.list.size() - 1) {
            currentEpgIndex++;
            ChannelInfo channel = epgGuide.list.get(currentEpgIndex);
            this.isChannelNavigation = true;

            onEpgChannelClick(channel, currentEpgIndex);
        }
    }

    private void previousChannel() {
        // At index 0 nothing happens; otherwise the index drops by one.
        if (currentChannelInfo != null && currentEpgIndex != 0) {
            currentEpgIndex--;
            ChannelInfo channel = epgGuide.list.get(currentEpgIndex);
            this.isChannelNavigation = true;

            onEpgChannelClick(channel, currentEpgIndex);
        }
    }

    /**
     * Player navigation buttons: 0 opens the channel menu, 1 the previous channel, 2 the next;
     * other values only cancel pending requests.
     */
    @Override
    public void onEpgNavigationElementClicked(int element) {
        Log.d("EPGNavigation", "BUTTON CLICKED: " + element);
        DefaultDialog.isOnScreen = true;
        HttpRequester.cancelAllRequests();
        switch (element) {
            case 0:
                openEpgMenu();
                break;
            case 1:
                previousChannel();
                break;
            case 2:
                nextChannel();
                break;
        }
    }

    /**
     * Clears the app members data, finishes, clears cookies and returns to the splash screen on
     * top.
     */
    @Override
    public void onLogoutClicked() {
        clearAppMembersInstance();
        finishPlayer();
        HttpRequester.cleanCookies();
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * From the keep-watching question exit acts as back; after a server error it just closes;
     * otherwise it saves the channel position, logs out and finishes every activity of the task.
     */
    @Override
    public void onExitClicked() {
        if(isKeepWatchingNotification) {
            isKeepWatchingNotification = false;
            onBackPressed();
        } else if(isServerError)
            finish();
        else {
            saveCurrentEpgIndex();
            logout(this, getApplicationContext(), true);
            finishAffinity();
        }
    }

    /**
     * Saved only on channels, so the index always refers to a channel list.
     */
    private void saveCurrentEpgIndex() {
        if (currentChannelInfo != null) {
            SharedPreferences.Editor editor = getSharedPreferences("sattvgo_shared_prefs", Context.MODE_PRIVATE).edit();
            editor.putInt("currentEpgIndex", currentEpgIndex);
            editor.apply();
        }
    }

    /**
     * Accept returns to live after keep-watching; otherwise it retries by clearing isServerError
     * and running configureMedia again.
     */
    @Override
    public void onAcceptButtonClicked() {
        if(isKeepWatchingNotification) {
            isKeepWatchingNotification = false;
            onLiveButtonClicked();
        }
        else {
            isServerError = false;
            configureMedia();
        }
    }

    /**
     * Showing focuses the overlay and selects the current row, e.g. row 4 when currentEpgIndex is
     * 4. Hiding acts only while it is visible, so repeated hides do nothing. Nothing happens
     * before buildEPG created the overlay.
     */
    @Override
    public void setFragmentVisibility(boolean setVisible) {
        if (epgChannelFragment != null) {
            if (setVisible) {
                showFragment(epgChannelFragment);
                epgChannelFragment.getView().requestFocus();
                epgChannelFragment.setSelectedPosition(currentEpgIndex);
                epg_fragment_container.setVisibility(View.VISIBLE);
                epg_fragment_layout.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.fadein);
                epg_fragment_layout.setAnimation(anim);
            } else {
                if (epg_fragment_container.getVisibility() == View.VISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                    epg_fragment_layout.setAnimation(anim);
                    epg_fragment_container.setVisibility(View.GONE);
                    epg_fragment_layout.setVisibility(View.GONE);
                    hideFragment(epgChannelFragment);
                }
            }
        }
    }

    /**
     * Replays the current channel live through the normal switch path, leaving DVR mode.
     */
    public void goToLive() {
        isDvrProgram = false;
        isChannelNavigation = true;
        HttpRequester.cancelAllRequests();
        Log.d("TAG", "goToLive: Teste");
        onEpgChannelClick(currentChannelInfo, currentEpgIndex);
    }

    /**
     * Live links of the embed live_stream form get their current video id from a YouTube request
     * made with the instance's decrypted API key; other live videos play the given id; non-live
     * ones play the id without artwork or channel overlay. Each case restarts content statistics
     * with an embed event.
     */
    private void configureYoutubePlayer(String id, boolean isLive, String title, String thumbUrl) {
        if (statisticsManager != null) {
            statisticsManager.reset();
        }

        if (isLive && (currentChannelInfo != null || currentMediaInfo != null && currentMediaInfo.url.contains("/embed/live_stream"))) {
            if (currentChannelInfo != null && currentChannelInfo.live_stream_media_url.contains("/embed/live_stream") || currentMediaInfo != null) {
                // Live stream links resolve the current video id through the YouTube API
                try {

                    String decryptedVideoApi = EiTVEncryptionHelper.decrypt(EitvApplication.getInstance().getCurrentInstance().instanceInfo.video_api_keys);
                    Gson gson = new Gson();
                    VideoApiKeys videoApiKeys = gson.fromJson(decryptedVideoApi, VideoApiKeys.class);
                    HttpRequester.requestYouTubeLiveLink(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            if (response.isSuccessful() && response.body() instanceof YoutubeChannel) {
                                YoutubeChannel channel = (YoutubeChannel) response.body();
                                if (channel.items != null && !channel.items.isEmpty()) {
                                    youtubePlayerFragment = new YoutubePlayer();
                                    youtubePlayerFragment.setLoadingListener(PlayerActivity.this);
                                    // The first returned item is played; an empty list ends in the
                                    // error dialog.
                                    youtubePlayerFragment.setMediaUrl(channel.items.getFirst().item.videoId);
                                    youtubePlayerFragment.setMediaName(title);
                                    youtubePlayerFragment.setArtworkUrl(thumbUrl);
                                    youtubePlayerFragment.setIsLive(isLive);

                                    youtubePlayerFragment.setEventListener(PlayerActivity.this);
                                    addFragment(youtubePlayerFragment, R.id.player_main_fragment_container);
                                    swappingChannels = false;

                                    buildEPG();
                                    configureStatisticsManager(youtubePlayerFragment);

                                    statisticsManager.sendEmbedStatistics();

                                    if (epgChannelFragment != null) {
                                        youtubePlayerFragment.setEpgVisibilityListener(PlayerActivity.this);
                                    }
                                    return;
                                }
                            }
                            showErrorAndExit(getString(R.string.unable_to_play_content_error));
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            showErrorAndExit(getString(R.string.unable_to_play_content_error));
                        }
                    }, id, videoApiKeys.youtube_api_key);
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorAndExit(getString(R.string.unable_to_play_content_error));
                }
            } else {
                youtubePlayerFragment = new YoutubePlayer();
                youtubePlayerFragment.setLoadingListener(this);
                youtubePlayerFragment.setMediaUrl(id);
                youtubePlayerFragment.setMediaName(title);
                youtubePlayerFragment.setArtworkUrl(thumbUrl);
                youtubePlayerFragment.setIsLive(isLive);
                youtubePlayerFragment.setEventListener(this);
                addFragment(youtubePlayerFragment, R.id.player_main_fragment_container);

                swappingChannels = false;
                buildEPG();
                configureStatisticsManager(youtubePlayerFragment);

                statisticsManager.sendEmbedStatistics();

                if (epgChannelFragment != null) {
                    youtubePlayerFragment.setEpgVisibilityListener(PlayerActivity.this);
                }
            }
        } else {
            youtubePlayerFragment = new YoutubePlayer();
            youtubePlayerFragment.setLoadingListener(this);
            youtubePlayerFragment.setMediaUrl(id);
            youtubePlayerFragment.setMediaName(title);
            youtubePlayerFragment.setIsLive(isLive);
            youtubePlayerFragment.setEventListener(this);
            addFragment(youtubePlayerFragment, R.id.player_main_fragment_container);

            configureStatisticsManager(youtubePlayerFragment);

            statisticsManager.sendEmbedStatistics();
        }
    }

    /**
     * Before a guide exists any call builds and shows it. Later, showing hides the channel overlay
     * and rebuilds the guide from the current channelGuide; hiding fades it out.
     */
    @Override
    public void setEpgFragmentVisibility(boolean setVisible) {
        if (epgFragment != null) {
            if (setVisible) {
                setFragmentVisibility(false);
                setupEpgFragment(channelGuide);
                epg_container.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.fadein);
                epg_container.setAnimation(anim);
            } else {
                if (epg_container.getVisibility() == View.VISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                    epg_container.setAnimation(anim);
                    epg_container.setVisibility(View.INVISIBLE);
                }
            }
        } else
            setupEpgFragment(channelGuide);
    }

    @Override
    public void onExitButtonClicked() {
        exitApp();
    }

    @Override
    public void onLiveButtonClicked() {
        goToLive();
    }

    @Override
    public void onProgramClicked(ProgramInfo program) {
        // From the guide menu item no channel plays yet: the programme's channel is chosen, and
        // configureMedia plays the programme once that channel has loaded.
        if (currentChannelInfo == null) {
            ChannelInfo channel = new ChannelInfo();
            channel.id = program.channel_id;
            onEpgChannelClick(channel, 0);
            currentProgramInfo = program;
            return;
        }
        // With a channel playing, the programme is requested and played as DVR from onResponse's
        // Program branch, and the guide closes.
        HttpRequester.cancelAllRequests();
        HttpRequester.requestProgram(this,program.channel_id, program.id, 1);

        isDvrProgram = true;
        liveStream = false;
        setEpgFragmentVisibility(false);
    }

    /**
     * Logs into the DRM once it is initialised and reports the outcome as Notifier messages: not
     * initialised, login ok, failed with its error code, or timeout. A credential error is printed
     * and verification still runs.
     */
    public void tryLogin(String name, String pass) {
         Log.i("pandrmtest", "Calling SoldatecDrm.isInitialized");
         if (!SoldatecDrm.getInst().isInitialized()) {
             Notifier.send("PanExoMain", "DRM_NOT_INITIALIZED", null);
             return;
         }

         Log.i("pandrmtest", "is initialized");
         try {
             SoldatecDrm.getInst().setLoginCredentials(name, pass);
         } catch (DrmException e) {
             e.printStackTrace();
         }

         SoldatecDrm.getInst().verifyLoginCredentials(new ICasFunctionCaller() {
             @Override
             public void onFailure(CasError error) {
                 Notifier.send("PanExoMain", "LOGIN_FAILED", "Error code: " + error.code);
             }

             @Override
             public void onSuccess(JSONObject result) {
                 Notifier.send("PanExoMain", "LOGIN_OK", null);
             }

             @Override
             public void onTimeout() {
                 Notifier.send("PanExoMain", "LOGIN_TIMEOUT", null);
             }
         }, "", 0, 0);
     }

      /**
       * Runs init on a new thread and logs in only after it returns; an init failure is reported
       * and no login follows. An already initialised DRM skips both.
       */
      private void initPanDRM(final String name, final String pass) {
          Log.i("pandrmtest", "Initializing Soldatec DRM ...");
          if(SoldatecDrm.getInst().isInitialized()) {
              Log.i("pandrmtest", "Already initialized");
              return;
          }

         new Thread(new Runnable() {
             @Override
             public void run() {
                 try {
                     Log.i("pandrmtest", "starting SoldatecDrm.init(), serial: " + SoldatecDrm.getInst().getBoxSerial());
                     SoldatecDrm.getInst().init(getApplicationContext(), "Soldatec", "Generic", "3.5.4r", "KitKat", "cvsys", "tvalpha", 7);
                     Log.i("pandrmtest", "SoldatecDrm.init() finished, fwver: " + "3.5.0");
                 } catch (DrmException e) {
                     e.printStackTrace();
                     Notifier.send("PanExoMain", "DRMINIT_FAILED", null);
                     return;
                 }
                 tryLogin(name, pass);
             }
         }).start();
      }

    /**
     * Runs one license job with the given key and PIN.
     */
    private void updateStreamingLicenses(String licenceKey, String pin) {
        jobSetStreamingLicense = new JobSetStreamingLicense();
        jobSetStreamingLicense.setLicenseKey(licenceKey);
        jobSetStreamingLicense.setPIN(pin);
        jobSetStreamingLicense.exec();
    }

    /**
     * Logs the item to the crash log and sends its type and id to every analytics tracker,
     * initialising them first.
     */
    private void sendAnalytics(String type,String id){
        EitvApplication.CrashlyticsLog("PlayerActivity","ID: "+ id +" TYPE: "+type);
        EitvAnalyticsTracker analyticsManager = EitvAnalyticsTracker.getInstance();
        analyticsManager.initTrackers(getApplicationContext());
        analyticsManager.sendToAllTrackers(type,id);
    }

    private void configureLayoutColors() {
        ColorsManager.configureProgressBarColor(progressBar);
    }

    @Override
    public void onCancelButtonClicked() {
        finishPlayer();
    }


    @Override
    public void onPinUnlocked() {
        EitvApplication.getInstance().setPinValidationTime();
        showLoading(true);
        configureMedia();
    }

    /**
     * Four seconds after showing, if the spinner is still visible and the text hidden, the text
     * fades in and pulses to 1.025 scale over 1 s and back without end; hiding the spinner hides
     * the text.
     */
    @Override
    public void showLoading(boolean loading) {
        Log.d("PlayerActivity", "showLoading: " + loading);

        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);

            if(!loading)
                content_loading_text.setVisibility(View.GONE);
            else
                new Handler().postDelayed(()-> {
                    if(progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                        if(content_loading_text != null && content_loading_text.getVisibility() == View.GONE) {
                            runOnUiThread(() -> {
                                content_loading_text.setVisibility(View.VISIBLE);
                                content_loading_text.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));

                                PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.025f);
                                PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.025f);

                                ObjectAnimator scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(content_loading_text, scaleX, scaleY);

                                scaleAnimation.setDuration(1000);
                                scaleAnimation.setRepeatCount(ValueAnimator.INFINITE);
                                scaleAnimation.setRepeatMode(ValueAnimator.REVERSE);
                                scaleAnimation.start();
                            });
                        }
                },4000);
        }
    }

    @Override
    public void onLinkClicked(String url) {
    }

    /**
     * Removes the suffix when present: "ch.hdhomerun" with ".hdhomerun" keeps 12 − 10 = 2
     * characters, "ch". Other URLs return unchanged.
     */
    private String parseEmbedUrl(String url, String embedUrl) {
        return url.endsWith(embedUrl) ? url.substring(0, url.length() - embedUrl.length()) : url;
    }

    /**
     * Staged for the next showDefaultPlayer, which uses them only when num_audios is above 1.
     */
    private void setMediaLanguages(int num_audios, LinkedList<GeneralMediaInfo.AudioTrack> audio_tracks) {
        this.numAudios = num_audios;
        this.audioTracks = audio_tracks;
    }
}
