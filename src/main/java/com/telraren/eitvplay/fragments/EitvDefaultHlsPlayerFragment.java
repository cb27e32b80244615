/*
 * Hosts an ExoPlayer inside a fragment to play on-demand videos, embeds, recorded programs and
 * live channels, with optional IMA ads, sideloaded or in-stream subtitles, audio-language
 * switching and a current/next program bar. The host sets the media URL, collection, flags and
 * listeners through the setters before the fragment is created. onCreateView then binds and
 * arranges the views for the chosen mode and calls configurePlayer, which builds the HTTP data
 * source, media source, track selector, load control and player. Player callbacks come back into
 * this same object and become EitvPlayerEventListener calls, live-stream retries and
 * watched-position reports. Several java.util.Timer instances hide the controls, advance the
 * program bar, refresh the guide, check whether the viewer is still watching and report progress;
 * each posts its work to the UI thread, and onDestroy cancels them and releases the player and ads
 * loader.
 */
package com.telraren.eitvplay.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.telraren.eitvcloudapi.model.Advertisement;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.model.SubtitleList;
import com.telraren.eitvcloudapi.model.Subtitles;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.activities.PlayerActivity;
import com.telraren.eitvplay.adapters.EitvBaseAdapter;
import com.telraren.eitvplay.adapters.LanguageItemsAdapter;
import com.telraren.eitvplay.listeners.LoadingListener;
import com.telraren.eitvplay.player.players.TrackSelectionDialog;
import com.telraren.eitvplay.player.players.ads.EitvAdsListener;
import com.telraren.eitvplay.player.players.epg.EPGVisibilityListener;
import com.telraren.eitvplay.player.players.interfaces.EitvDefaultPlayerInterface;
import com.telraren.eitvplay.player.players.interfaces.EitvPlayerEventListener;
import com.telraren.eitvplay.player.players.interfaces.EpgNavigationClickListener;
import com.telraren.eitvplay.player.players.interfaces.PlayerAdsEventListener;
import com.telraren.eitvplay.util.ColorsManager;
import com.telraren.eitvplay.util.CustomDialog;
import com.telraren.eitvplay.util.DefaultDialogListener;
import com.telraren.eitvplay.util.EitvUtil;
import com.telraren.eitvplay.widgets.EpgNavigationWidget;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.MimeTypes;
import com.soldatec.android.drm.DrmException;
import com.soldatec.android.drm.SoldatecDrm;
import com.soldatec.android.exoplayer.PanHlsExtractorFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own player, controller-visibility, transfer, media-source-event, list-item and
 * ad-event listener, so ExoPlayer, the language lists and the ads listener all call back into this
 * one instance and share its fields.
 */
public class EitvDefaultHlsPlayerFragment extends Fragment
        implements Player.Listener, PlayerControlView.VisibilityListener,
        TransferListener, MediaSourceEventListener,
        EitvDefaultPlayerInterface, EpgNavigationClickListener,
        EitvBaseAdapter.OnItemSelectedListener, PlayerAdsEventListener {

    private PlayerView playerView;

    private FrameLayout media_player_main_container;
    private ImageView channelImage;
    private TextView content_error_msg;
    private TextView current_program;
    private TextView next_program;
    private TextView current_program_start;
    private TextView current_program_end;
    private TextView programs_not_available;
    private ProgressBar channel_seekbar;
    public LinearLayout channel_epg_layout;
    private ExoPlayer player;
    private RelativeLayout buttons_layout;
    private Button channelsButton ;
    public Button epgButton;
    private Button languageButton;
    private Button liveButton;

    public LinearLayout exo_buttons_layout;
    public LinearLayout media_info_layout;
    public LinearLayout exo_main_layout;
    public FrameLayout language_layout;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton rewButton;
    private ImageButton ffwdButton;
    private DefaultTimeBar exoProgress;
    private EpgNavigationWidget epgNavigationWidget;
    /**
     * Decides in onCreateView whether the channel, EPG and live buttons are shown and wired; when
     * null, those buttons keep the visibility the recorded-program check gave them.
     */
    private Guide epgGuide;

    private DefaultTrackSelector trackSelector;
    private EitvAdsListener eitvAdsListener;
    private ImaAdsLoader adsLoader;
    private DefaultDataSource.Factory dataSourceFactory;
    /**
     * Source for the content alone, kept so that subtitle changes can merge onto it or restore it
     * and live-error recovery can reload it; in the ad path the player is given a MediaItem
     * instead, and this source is used only by those later calls.
     */
    private MediaSource mediaSource;

    private String mediaId;
    private String collection;
    private String mediaName;
    private String mediaDesc;
    private String artWorkUrl;
    private String mediaThumbUrl;
    /**
     * Must be set before the fragment is created: onCreate parses it, and configurePlayer sends
     * URLs containing .m3u8 down the HLS path and everything else down the progressive path.
     */
    private String currentMediaUrl;
    private String defaultLanguage;
    private Advertisement advertisement;

    private ProgramInfo currentProgram;
    private ProgramInfo nextProgram;

    private boolean isItDvrProgram;
    private boolean isLiveStream;
    private boolean is_paused;
    private boolean isPlaylistForce;
    /**
     * Set when updateProgramInfo arrives before the program views exist; onCreateView replays the
     * stored programs and clears the flag.
     */
    private boolean setChannelPrograms = false;
    /**
     * Length of the current program in seconds; it is both the program seek bar maximum and the
     * elapsed time at which the program timer reports the program finished.
     */
    private long currentProgramDuration;
    private int currentEpgIndex;
    private int numAudios;
    /**
     * Resume point in seconds; onResume multiplies it by 1000 before comparing it with
     * currentWatchedPos, which is in milliseconds.
     */
    public int last_view_time;
    private boolean isChannelListFragment = false;
    private boolean isShowingTrackSelectionDialog;
    private boolean audioOnly = false;
    private boolean isSoldatec;
    private boolean isEmbedWithM3u8;
    /**
     * isPostRollAds and postRollUri let the content play without ads first; when it ends,
     * onPlayerStateChanged clears the flag and playPostRollAds replays postRollUri with the ad tag
     * attached.
     */
    private boolean isPostRollAds;
    private Uri postRollUri;
    private int panaccesChannel;
    /**
     * Parsed start of the current program, the base from which the program timer measures elapsed
     * seconds.
     */
    private Date currentProgramStart;

    /**
     * Furthest position in milliseconds already reported through onPositionChange; it only grows
     * during playback, so seeking back does not lower the reported percentage until playback ends
     * and it is reset to zero.
     */
    private long currentWatchedPos;

    //EPG
    private EPGVisibilityListener epgVisibilityListener;
    private Timer infoTimer;
    private Timer elapsedDurationTimer;
    private Timer channelProgramTimer;
    private Timer channelGuideTimer;
    private Timer keepWatchingTimer;

    private EitvPlayerEventListener eventListener;
    private LoadingListener loadingListener;
    private EpgNavigationClickListener epgNavigationClickListener;
    private Context context;
    private Uri uri;
    private Button exitButton;
    private List<Subtitles> subtitles;
    private RecyclerView subtitles_list;
    private RecyclerView tracks_list;
    private MediaItem currentAdMediaItem;
    private LinearLayout audioTrackListLayout;
    private LinkedList<GeneralMediaInfo.AudioTrack> audioTracks;
    private boolean hasProgram;

    //Error handling
    private int MAX_ATTEMPTS = 3;
    /**
     * Live-stream retries left, starting equal to MAX_ATTEMPTS; onPlayerError decrements it and a
     * READY state with errorFound set restores it, so a value below MAX_ATTEMPTS together with
     * errorFound means a recovery is under way.
     */
    private int ATTEMPTS = 3;
    private boolean errorFound;
    /**
     * Program-time parser created in configureChannelPrograms; getCurrentHour parses with it too,
     * so configureChannelPrograms has to have run before the program timer does.
     */
    private SimpleDateFormat sdf;
    private Instance instance;

    /**
     * Parses currentMediaUrl, so setCurrentMediaUrl has to be called before the fragment is
     * created; Uri.parse does not accept a null string.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uri = Uri.parse(currentMediaUrl);
    }

    /**
     * Stores the current and next program and shows them once the program views exist. If both
     * title views are still null the view has not been built yet, so the flag makes onCreateView
     * replay this call. With both programs present the bar is filled and the not-available note
     * hidden; with either missing, the note appears only for live streams.
     */
    public void updateProgramInfo(ProgramInfo currentProgram, ProgramInfo nextProgram){
        this.currentProgram = currentProgram;
        this.nextProgram = nextProgram;

        if(current_program == null && next_program == null) {
            setChannelPrograms = true;
            return;
        }

        if(currentProgram != null && nextProgram != null) {
            configureChannelPrograms();
            programs_not_available.setVisibility(View.GONE);
        }
        else {
            if(isLiveStream)
                programs_not_available.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the player screen in one of two modes. Channel-list mode binds only the video, info,
     * artwork and error views and starts the player at once. Full mode binds the controls and
     * program bar, arranges them for recorded, playlist-forced and live media, sets up ads, audio
     * and subtitle lists, and configures the player last. collection, the media URL and the flags
     * are read here, so their setters must run first.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.eitv_media_player_layout, container, false);

        // Base context of the hosting activity, used for image loading, resources and building the
        // player; the fragment must already be attached here.
        context = getActivity().getBaseContext();
        media_player_main_container = rootView.findViewById(R.id.media_player_main_container);
        tracks_list = rootView.findViewById(R.id.tracks_list);
        subtitles_list = rootView.findViewById(R.id.subtitles_list);
        playerView = rootView.findViewById(R.id.media_player_video_view);
        media_info_layout = rootView.findViewById(R.id.media_info_layout);
        channelImage = rootView.findViewById(R.id.channel_image);
        content_error_msg = rootView.findViewById(R.id.content_error_msg);

        playerView.setVisibility(View.VISIBLE);

        // Artwork is shown only for live channels and recorded programs; when audioOnly is set,
        // the loaded bitmap also becomes the player's default artwork, so audio-only streams show
        // the image instead of an empty video area.
        if (artWorkUrl != null && !artWorkUrl.isEmpty() && (isLiveStream || isItDvrProgram)) {
            channelImage.setVisibility(View.VISIBLE);
            SimpleTarget simpleTarget = new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    channelImage.setImageBitmap(bitmap);
                    channelImage.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fadein));
                    if (audioOnly) {
                        try {
                            BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
                            playerView.setDefaultArtwork(d);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            EitvUtil.loadImage(context, artWorkUrl, simpleTarget, true);
        } else {
            channelImage.setVisibility(View.GONE);
        }

        // Channel-list mode hides the media info, starts the player and the keep-watching timer,
        // and returns before any of the views below are bound; buttons_layout, language_layout,
        // the program text views and the buttons stay null in this mode.
        if (isChannelListFragment) {

            try {
                media_info_layout.setVisibility(View.GONE);
                configurePlayer();
                triggerKeepWatchingTimer();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return rootView;
        }

        channel_epg_layout = rootView.findViewById(R.id.channel_epg_layout);

        TextView titleText = rootView.findViewById(R.id.title_text);
        channel_seekbar = rootView.findViewById(R.id.channel_seekbar);
        current_program = rootView.findViewById(R.id.current_program_title);
        next_program = rootView.findViewById(R.id.next_program_title);
        current_program_start = rootView.findViewById(R.id.current_program_start);
        current_program_end = rootView.findViewById(R.id.current_program_end);
        buttons_layout = rootView.findViewById(R.id.buttons_layout);
        channelsButton = rootView.findViewById(R.id.channel_buttons);
        epgButton = rootView.findViewById(R.id.epg_buttons);
        languageButton = rootView.findViewById(R.id.language_buttons);
        liveButton = rootView.findViewById(R.id.live_button);
        language_layout = rootView.findViewById(R.id.language_layout);
        playButton = rootView.findViewById(R.id.exo_play);
        pauseButton = rootView.findViewById(R.id.exo_pause);
        rewButton = rootView.findViewById(R.id.exo_rew);
        ffwdButton = rootView.findViewById(R.id.exo_ffwd);
        exoProgress = rootView.findViewById(R.id.exo_progress);
        programs_not_available = rootView.findViewById(R.id.programs_not_available);
        audioTrackListLayout = rootView.findViewById(R.id.tracks_list_layout);

        LinearLayout exo_controller_container = rootView.findViewById(R.id.exo_controller_container);
        exo_buttons_layout = rootView.findViewById(R.id.exo_buttons_layout);
        exo_main_layout = rootView.findViewById(R.id.exo_main_layout);

        // Runs after the buttons and bars above are bound, because it styles those fields.
        configureLayoutColors();

        titleText.setTextColor(getResources().getColor(R.color.white));
        current_program_start.setTextColor(getResources().getColor(R.color.white));
        current_program_end.setTextColor(getResources().getColor(R.color.white));

        titleText.setText(mediaName);

        // Built before configurePlayer so the ad path there can hand this loader to the media
        // source factory and bind it to the new player.
        eitvAdsListener = new EitvAdsListener(this);
        adsLoader = new ImaAdsLoader.Builder(context).setAdErrorListener(eitvAdsListener)
                .setAdEventListener(eitvAdsListener)
                .build();

        // Recorded programs get a live button and 200 pixels of left padding on the controller;
        // all other media hide the live, channel and EPG buttons, which the epgGuide check below
        // may show again.
        if (isItDvrProgram) {
            liveButton.setVisibility(View.VISIBLE);
            exo_controller_container.setPadding(200, 0, 0, 0);
        } else {
            liveButton.setVisibility(View.GONE);
            channelsButton.setVisibility(View.GONE);
            epgButton.setVisibility(View.GONE);
        }

        // Playlist-forced playback removes fast forward and hides the time bar so the viewer
        // cannot skip ahead; showProgressBar puts them back.
        if(isPlaylistForce) {
            exo_buttons_layout.removeView(ffwdButton);
            exoProgress.setVisibility(View.INVISIBLE);
        }
        // Live channels lose all transport buttons and get a fixed 150-pixel program bar; the
        // guide refresh timer starts only when the channel has program data, otherwise the
        // not-available note is shown at once.
        if (isLiveStream) {
            exo_buttons_layout.removeView(playButton);
            exo_buttons_layout.removeView(pauseButton);
            exo_buttons_layout.removeView(rewButton);
            exo_buttons_layout.removeView(ffwdButton);
            exo_buttons_layout.setEnabled(false);
            channel_epg_layout.setVisibility(View.VISIBLE);
            media_info_layout.setBackground(getResources().getDrawable(R.drawable.player_shadow));
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    150);
            channel_epg_layout.setLayoutParams(linearParams);

            if(hasProgram) {
                triggerChannelGuideTimer();
            }
            else {
                programs_not_available.setVisibility(View.VISIBLE);
            }
        }

        // Replays programs that came through updateProgramInfo before the views above existed.
        if (setChannelPrograms) {
            updateProgramInfo(currentProgram, nextProgram);
            setChannelPrograms = false;
        }

        if (epgGuide != null) {
            channelsButton.setVisibility(View.VISIBLE);
            epgButton.setVisibility(View.VISIBLE);
            epgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    epgVisibilityListener.setEpgFragmentVisibility(true);
                    hideController();
                }
            });
            channelsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideController();
                    epgVisibilityListener.setFragmentVisibility(true);
                }
            });
            // The live button asks for confirmation before the EPG listener switches to live.
            liveButton.setOnClickListener(v -> {
                showLiveButtonConfirm();
            });
        }

        languageButton.setVisibility(View.VISIBLE);
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLanguageButtonClicked(v);
            }
        });

        // The audio list appears when there is more than one audio track or the media is an embed,
        // but it is filled only for videos and embeds; collection must be non-null here. For
        // embeds, onTracksChanged fills the list later if no tracks were given.
        if (numAudios > 1 || collection.equals("embeds")) {
            if(collection.equals("videos") || collection.equals("embeds")) {
                tracks_list.setLayoutManager(new LinearLayoutManager(getContext()));

                // Flags only the first track whose language equals defaultLanguage; later tracks
                // with the same language are left unflagged.
                if(defaultLanguage != null) {
                    for(GeneralMediaInfo.AudioTrack audioTrack : audioTracks) {
                        if(audioTrack.language.equals(defaultLanguage)) {
                            audioTrack.isDefault = true;
                            break;
                        }
                    }

                }
                LanguageItemsAdapter adapter = new LanguageItemsAdapter(this,null, audioTracks, numAudios);

                tracks_list.setAdapter(adapter);

                audioTrackListLayout.setVisibility(View.VISIBLE);
            }
        }
        else if(audioTrackListLayout != null){
            audioTrackListLayout.setVisibility(View.GONE);
        }

        // Empties the list left from an earlier view before it is rebuilt below; when the final
        // branch runs, the adapter is built on that emptied list, or on null if there was none.
        if(subtitles != null)
            subtitles.clear();

        // Recorded programs offer only the disabled subtitle entry; on-demand videos fetch their
        // list from the server and put the disabled entry first, whose empty url makes
        // prepareCurrentSubtitle fall back to the plain media source.
        if(isItDvrProgram) {
            Subtitles subtitle_disabled = new Subtitles();
            subtitle_disabled.id = Subtitles.SUBTITLE_DISABLED_ID;
            subtitle_disabled.name = context.getResources().getString(R.string.disabled);
            subtitle_disabled.url = "";

            subtitles = new LinkedList<>();
            subtitles.add(0, subtitle_disabled);

            configureSubtitleItems();
        }
        else if(mediaId != null && !mediaId.isEmpty() && collection.equals("videos")){
            // The request is asynchronous, so the subtitle list is configured only when the
            // response arrives; a failed request only logs and leaves the list as it was.
            HttpRequester.requestSubtitlesList(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    if(response.isSuccessful()) {
                        Object obj = response.body();
                        if(obj instanceof SubtitleList) {
                            SubtitleList subtitleList = (SubtitleList) obj;

                            Subtitles subtitle_disabled = new Subtitles();
                            subtitle_disabled.id = Subtitles.SUBTITLE_DISABLED_ID;
                            subtitle_disabled.name = context.getResources().getString(R.string.disabled);
                            subtitle_disabled.url = "";

                            // An empty or absent server list still yields a one-entry list holding
                            // just the disabled option.
                            if(subtitleList.subtitles != null && subtitleList.subtitles.size() > 0) {
                                subtitles = subtitleList.subtitles;
                            }
                            else {
                                subtitles = new LinkedList<>();
                            }
                            subtitles.add(0, subtitle_disabled);

                            configureSubtitleItems();
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    t.printStackTrace();
                }
            }, collection, mediaId);
        }
        else {
            Log.d("EitvHlsPlayer","configurando os subtitles...");
            configureSubtitleItems();
        }

        // Player setup runs last so the ads loader and the views above are ready; any exception is
        // only logged and the fragment still returns its view.
        try {
            configurePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Called from onCreateView after the buttons, program seek bar and time bar are bound,
     * applying the shared player colours to each of them.
     */
    public void configureLayoutColors() {
        ColorsManager.configurePlayerTextButtonColors(channelsButton);
        ColorsManager.configurePlayerTextButtonColors(epgButton);
        ColorsManager.configurePlayerTextButtonColors(languageButton);
        ColorsManager.configurePlayerTextButtonColors(liveButton);
        ColorsManager.configureTextImageButtonColors(playButton);
        ColorsManager.configureTextImageButtonColors(pauseButton);
        ColorsManager.configureTextImageButtonColors(ffwdButton);
        ColorsManager.configureTextImageButtonColors(rewButton);
        ColorsManager.configureSeekBarColors(channel_seekbar);
        ColorsManager.configureExoTimeBar(exoProgress);
    }

    public void disableEPGButton() {
        epgButton.setVisibility(View.GONE);
    }

    /**
     * Sets the recorded-program flag that onCreateView reads for its layout and subtitle choices,
     * so it has to be called before the view is built.
     */
    public void setIsProgram(Boolean isProgram) {
        isItDvrProgram = isProgram;
    }

    /**
     * Tears everything down in one place: the player is released and nulled, every timer is
     * cancelled so no task posts to a destroyed fragment, and the ads loader is released. With
     * player null, the null-guarded public methods return early afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Events the stopped player still has queued find no fragment player to read.
            player.removeListener(this);
            player.stop();
            player.release();
            player = null;
        }
        if (epgNavigationWidget != null) {
            epgNavigationWidget = null;
        }
        if (infoTimer != null) {
            infoTimer.cancel();
            infoTimer = null;
        }

        if (elapsedDurationTimer != null) {
            elapsedDurationTimer.cancel();
            elapsedDurationTimer = null;
        }

        if(keepWatchingTimer != null) {
            keepWatchingTimer.cancel();
            keepWatchingTimer = null;
        }

        if (channelProgramTimer != null) {
            channelProgramTimer.cancel();
            channelProgramTimer = null;
        }

        if (channelGuideTimer != null) {
            channelGuideTimer.cancel();
            channelGuideTimer = null;
        }

        // The loader exists only if onCreateView ran in full mode, hence the null check; it is
        // released but the field keeps its reference.
        if (adsLoader != null) {
            adsLoader.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only play-when-ready is cleared, so the loaded media and position stay for onResume to
        // continue from.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Live streams seek to position 0 of the current window on return. Other media seek to
     * last_view_time when it is past what was already watched: last_view_time 120 gives 120000 ms,
     * which beats a currentWatchedPos of 30000 and becomes the new watched position. Playback then
     * resumes either way.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (player != null) {
            if (isLiveStream) {
                player.seekTo(0);
            }
            else if((last_view_time*1000) > currentWatchedPos) {
                currentWatchedPos = last_view_time*1000;
                seekFromLastPosition(currentWatchedPos);
            }
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Shows the media info and controller unless ads are playing, fading in only when the panel
     * was hidden, and restarts the five-second auto-hide. exo_main_layout is bound only in full
     * mode, so this needs that mode.
     */
    public void showController() {
        if (isAdded()) {
            if(advertisement != null && eitvAdsListener != null && eitvAdsListener.isPlayingAds())
                return;

            if(media_info_layout != null && media_info_layout.getVisibility() != View.VISIBLE) {
                Animation fade_in_Animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
                media_info_layout.setAnimation(fade_in_Animation);
            }
            if(playerView != null)
                playerView.showController();

            media_info_layout.setVisibility(View.VISIBLE);
            exo_main_layout.setVisibility(View.VISIBLE);

            if (epgNavigationWidget != null)
                epgNavigationWidget.setVisibility(View.VISIBLE);

            triggerInfoTimer();
        }
    }

    /**
     * Needs an attached activity for the fade animation; closes the language panel with the same
     * fade if it is open, then hides the info panel, the player controller and the EPG widget
     * together.
     */
    public void hideController() {
        if (getActivity() != null) {
            Animation fade_out_animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
            media_info_layout.setAnimation(fade_out_animation);
            if(language_layout.getVisibility() == View.VISIBLE) {
                language_layout.setAnimation(fade_out_animation);
                language_layout.setVisibility(View.GONE);
            }
            media_info_layout.setVisibility(View.GONE);
            playerView.hideController();
            exo_main_layout.setVisibility(View.GONE);

            if (epgNavigationWidget != null)
                epgNavigationWidget.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the data path and, when none exists yet, the player. HTTP requests carry the system
     * user agent, 8-second connect and read timeouts, a Referer header and the session cookies
     * minus any columns entry. A player that already exists gets no new source here, though
     * dataSourceFactory and mediaSource are rebuilt. The method ends with prepare and
     * play-when-ready false, so playback waits for onResume or play().
     */
    public void configurePlayer(){

        // Query value appended to HLS URLs below.
        String format = "auto";

        Log.d("EitvHlsPlayer", "configurePlayer: format: " + format);

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        String userAgent = System.getProperty("http.agent");

        DefaultHttpDataSource.Factory httpDataSourceFactory =
                new DefaultHttpDataSource.Factory()
                        .setUserAgent(userAgent)
                        .setConnectTimeoutMs(8000)
                        .setReadTimeoutMs(8000)
                        .setAllowCrossProtocolRedirects(true);
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", HttpRequester.SERVER_ADDR_HTTPS);

        String cookiesHeader = HttpRequester.getCookies();

        // The Cookie header is sent only when the session has cookies, and then without any entry
        // containing columns=.
        if(cookiesHeader != null && !cookiesHeader.isEmpty()) {
            headers.put("Cookie", removeUnnecessaryCookies(HttpRequester.getCookies()));
        }
        httpDataSourceFactory.setDefaultRequestProperties(headers);

        dataSourceFactory = new DefaultDataSource.Factory(context, httpDataSourceFactory);
        // Registers this fragment as transfer listener; its transfer callbacks are empty.
        dataSourceFactory.setTransferListener(this);

        Uri uri = Uri.parse(currentMediaUrl);

        MediaItem.Builder builder = new MediaItem.Builder();

        // For non-embed HLS, a URL with no ? gets ?format=auto, one with other parameters gets
        // &format=auto, and one already carrying format= is left as it is. Embeds with an m3u8 URL
        // keep it unchanged.
        if (currentMediaUrl.contains(".m3u8")) {

            if(!isEmbedWithM3u8) {
                if(!currentMediaUrl.contains("?"))
                    uri = Uri.parse(currentMediaUrl + "?format=" + format);
                else if(!currentMediaUrl.contains("format="))
                    uri = Uri.parse(currentMediaUrl + "&format=" + format);
            }
            Log.d("EitvHlsPlayer", "configurePlayer: URI: " + uri.toString());
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
            // The DRM branch does not use the stream URL: it asks the DRM library for a top-level
            // playlist for panaccesChannel and uses that library's extractor factory. A
            // DrmException is only logged.
            if (isSoldatec) {
                try {
                    String source = "https://drm.streamhost.example/index.php?requestMode=m3u8&streamId=" + panaccesChannel;
                    String newUrl = SoldatecDrm.getInst().getTopLevelStreamM3u8Url(source);
                    factory.setExtractorFactory(new PanHlsExtractorFactory());
                    builder.setUri(newUrl);
                } catch (DrmException e) {
                    Log.d("DRM Exception", "Exception: " + e);
                }
            }
            else {
                factory.setExtractorFactory(new DefaultHlsExtractorFactory());
                builder.setUri(uri);
            }

            mediaSource = factory.createMediaSource(builder.build());
        } else {
            Log.d("EitvHlsPlayer", "configurePlayer: URI: " + uri.toString());
            MediaItem mediaItem = builder.setUri(uri).build();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        }
        // A new Handler on the calling thread's looper delivers the media source events back to
        // this fragment.
        mediaSource.addEventListener(new Handler(), this);

        // Create a default track selector
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        boolean hasAds = false;

        // The player, track selector and load control are built once per fragment; onDestroy sets
        // player back to null.
        if (player == null) {
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
            DefaultTrackSelector.Parameters trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(context).build();
            trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
            // 512-byte allocation segments and a 512-byte target buffer, with time thresholds
            // given priority over size, so buffering follows the durations: at least and at most
            // 50 s of media, 2 s before playback starts and 5 s after a rebuffer.
            DefaultAllocator allocator = new DefaultAllocator(true, 512);
            allocator.setTargetBufferSize(512);

            DefaultLoadControl.Builder loadControl = new DefaultLoadControl.Builder();
            loadControl.setAllocator(allocator);
            trackSelector.setParameters(trackSelectorParameters);
            loadControl.setBufferDurationsMs(50000,50000,2000,5000);
            loadControl.setTargetBufferBytes(512);
            loadControl.setPrioritizeTimeOverSizeThresholds(true);

           DefaultLoadControl defaultLoadControl = loadControl.build();

            // With an advertisement, the player gets a DefaultMediaSourceFactory wired to
            // adsLoader and the player view and is given a MediaItem rather than mediaSource, so
            // the ads loader can insert the ads.
            if(advertisement != null && collection != null) {
                hasAds = true;
                DefaultMediaSourceFactory defaultMediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory)
                        .setAdsLoaderProvider(config -> adsLoader)
                        .setAdViewProvider(playerView);

                player = new ExoPlayer.Builder(context, renderersFactory)
                        .setTrackSelector(trackSelector)
                        .setMediaSourceFactory(defaultMediaSourceFactory)
                        .setBandwidthMeter(bandwidthMeter)
                        .setLoadControl(defaultLoadControl)
                        .build();

                // Post-roll ads are not attached yet: the content plays as a plain item, hasAds is
                // reset so the controller is shown, and the ad tag is added only when playback
                // ends. Any other ad_display value attaches the tag right away and keeps the
                // controller hidden.
                if(advertisement.ad_display.equals("postroll")) {
                    hasAds=false;
                    isPostRollAds = true;
                    eitvAdsListener.setIsPostRollAds(true);
                    postRollUri = uri;
                    currentAdMediaItem = new MediaItem.Builder()
                            .setUri(uri)
                            .build();
                }
                else {
                    currentAdMediaItem = new MediaItem.Builder()
                            .setUri(uri)
                            .setAdsConfiguration(new MediaItem.AdsConfiguration.Builder(Uri.parse(advertisement.ad_tv_tag_url)).build())
                            .build();
                }
                // The ads loader is bound to the player before the item carrying the ad
                // configuration is added.
                adsLoader.setPlayer(player);

                player.addMediaItem(currentAdMediaItem);
            }
            else {
                player = new ExoPlayer.Builder(context, renderersFactory)
                        .setTrackSelector(trackSelector)
                        .setBandwidthMeter(bandwidthMeter)
                        .setLoadControl(defaultLoadControl)
                        .build();

                player.setMediaSource(mediaSource);
            }

            player.addListener(this);
            playerView.setPlayer(player);
        }

        // Media usage and movie content type; passing true lets the player handle audio focus
        // itself.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .build();
        player.setAudioAttributes(audioAttributes, true);

        // Live streams use none of the built-in controller, and focus moves to the fragment's own
        // buttons when they are bound.
        if (isLiveStream) {
            playerView.setUseController(false);
            if (!isChannelListFragment)
                buttons_layout.requestFocus();
        }
        // Moves the subtitles up by half the view height from the bottom.
        playerView.getSubtitleView().setBottomPaddingFraction(0.5f);

        // While ads are set up the controller stays hidden so it does not cover them; channel-list
        // mode never shows it.
        if(hasAds)
            hideController();
        else if(!isChannelListFragment) {
            showController();
        }

        player.prepare();
        player.setPlayWhenReady(false);
    }

    /**
     * Called when content with post-roll ads has ended. It replaces the current item with the same
     * URI plus the ad tag, so the ads loader plays the post-roll, then tells the listener the
     * post-roll started. The listener is told even when there is no player or advertisement.
     */
    public void playPostRollAds() {
        if(player != null && advertisement != null) {
            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(postRollUri)
                    .setAdsConfiguration(new MediaItem.AdsConfiguration.Builder(Uri.parse(advertisement.ad_tv_tag_url)).build())
                    .build();
            player.setMediaItem(mediaItem);
        }
        if(eventListener != null) {
            eventListener.onPostRollStarted();
        }
    }

    /**
     * Splits the header on semicolons, drops each piece containing columns= and joins the rest
     * with semicolons. Pieces keep their leading spaces, so "a=1; columns=3; b=2" becomes "a=1;
     * b=2".
     */
    private String removeUnnecessaryCookies(String cookiesHeader) {
        ArrayList<String> list = new ArrayList<>(Arrays.asList(cookiesHeader.split(";")));
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            String value = it.next();
            if(value.contains("columns="))
                it.remove();
        }

        return String.join(";",list);
    }

    /**
     * Switches sideloaded subtitles by replacing the player's source without resetting the
     * position. An entry with no URL restores the plain mediaSource; any other is merged with it
     * as a WebVTT track. The language tag comes from the subtitle name, and since the checks run
     * in order, a later match overrides an earlier one: "Português" lowercases to contain portu
     * and yields pt-BR. Unmatched names keep an empty tag. The caption style is set again on each
     * call.
     */
    public void prepareCurrentSubtitle(Subtitles subtitle) {

        String sub_url = subtitle.url;
        String sub_id = subtitle.id;

        if(sub_url == null || sub_url.isEmpty()) {
            player.setMediaSource(mediaSource, false);
        }
        else {
            String audio_lang = "";
            if(subtitle.name.toLowerCase(Locale.ROOT).equals("en") || subtitle.name.toLowerCase(Locale.ROOT).contains("english") || subtitle.name.toLowerCase(Locale.ROOT).contains("ingl"))
                audio_lang = "en-US";

            if(subtitle.name.toLowerCase(Locale.ROOT).equals("pt-br") || subtitle.name.toLowerCase(Locale.ROOT).equals("pt") || subtitle.name.toLowerCase(Locale.ROOT).contains("portu"))
                audio_lang = "pt-BR";

            if(subtitle.name.toLowerCase(Locale.ROOT).equals("de") || subtitle.name.toLowerCase(Locale.ROOT).contains("german") || subtitle.name.toLowerCase(Locale.ROOT).contains("deutsch")|| subtitle.name.toLowerCase(Locale.ROOT).contains("alem"))
                audio_lang = "de-AT";

            if(subtitle.name.toLowerCase(Locale.ROOT).equals("es") || subtitle.name.toLowerCase(Locale.ROOT).contains("spanish") || subtitle.name.toLowerCase(Locale.ROOT).contains("espanhol"))
                audio_lang = "es-419";

            // The Format only gathers id, MIME type, default flag and language, which the subtitle
            // configuration below copies.
            Format textFormat =
                    new Format.Builder()
                            .setId(sub_id)
                            .setSampleMimeType(MimeTypes.TEXT_VTT)
                            .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                            .setLanguage(audio_lang)
                            .build();
            // Create a MediaItem for the subtitle.

            MediaItem.SubtitleConfiguration subtitle_media_config = new MediaItem.SubtitleConfiguration.Builder(Uri.parse(sub_url))
                    .setMimeType(textFormat.sampleMimeType != null ? textFormat.sampleMimeType : MimeTypes.TEXT_VTT)
                    .setLanguage(textFormat.language)
                    .setSelectionFlags(textFormat.selectionFlags)
                    .build();

            // Create a SingleSampleMediaSource for the subtitle file.
            SingleSampleMediaSource subtitleSource =
                    new SingleSampleMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(subtitle_media_config, C.TIME_UNSET);
            // Plays the video with the sideloaded subtitle.
            MergingMediaSource mergedSource =
                    new MergingMediaSource(mediaSource, subtitleSource);

            player.setMediaSource(mergedSource, false);
        }

        player.prepare();

        CaptionStyleCompat style = new CaptionStyleCompat(Color.WHITE, Color.BLACK, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW, Color.TRANSPARENT, null);
        playerView.getSubtitleView().setStyle(style);
    }

    /**
     * Maps a language code or name, in any letter case, to a display name: "ENG" and "english"
     * give the same result. Unrecognised input gives the empty string, and so does null, whose
     * lowercasing throws and is caught.
     */
    public String translateLanguage(String lang) {
        String languageString = "";

        try {
            if(lang.equalsIgnoreCase("en") || lang.equalsIgnoreCase("eng")
                    || lang.toLowerCase().contains("english") || lang.toLowerCase().contains("ingl")) {
                languageString = "Inglês";
            }else if(lang.equalsIgnoreCase("pt") || lang.equalsIgnoreCase("por") || lang.equalsIgnoreCase("pt-br")
                    || lang.toLowerCase().contains("portu")) {
                languageString = "Português";
            }
            else if(lang.equalsIgnoreCase("de") || lang.toLowerCase().contains("deutsch")|| lang.toLowerCase().contains("alem")) {
                languageString = "Alemão";
            }
            else if(lang.equalsIgnoreCase("es") || lang.toLowerCase().contains("spanish") || lang.toLowerCase().contains("espanhol")) {
                languageString = "Espanhol";
            }
        }
        catch(Exception e){
            languageString = "";
        }
        return languageString;
    }

    /**
     * Finds the chosen audio track among the player's current track groups, judging each group by
     * its first format only. audioIndex counts the audio groups that have an id, starting at 1,
     * and the first match is passed to setAudioTrack. Two languages that translateLanguage does
     * not recognise both become the empty string and so count as a match. Without a player, or
     * when nothing matches, the selection is unchanged.
     */
    public void prepareCurrentLanguage(GeneralMediaInfo.AudioTrack audioTrack) {

        if(player != null) {
            int audioIndex = 0;
            for(int i = 0; i < player.getCurrentTrackGroups().length; i++ ) {

                String format = player.getCurrentTrackGroups().get(i).getFormat(0).sampleMimeType;
                String lang = player.getCurrentTrackGroups().get(i).getFormat(0).language;
                String id = player.getCurrentTrackGroups().get(i).getFormat(0).id;
                String label = player.getCurrentTrackGroups().get(i).getFormat(0).label;

                if(format != null && format.contains("audio") && id != null) {
                    Log.d("EitvHlsPlayer","prepareCurrentLanguage: id: " + id + " format: " + format + " lang: " + lang + " label " + label);
                    Log.d("EitvHlsPlayer","prepareCurrentLanguage: audioTrack: text: " + audioTrack.text + " lang: " + audioTrack.language);
                    audioIndex++;
                    if (lang != null && audioTrack.language != null) {
                        // Matching is tried first by exact or contained language code, then
                        // through translateLanguage so that, for example, "eng" and "english" both
                        // map to the same name. Groups or tracks with no language fall back to
                        // matching the track text inside the format id.
                        if(audioTrack.language.equalsIgnoreCase(lang) || audioTrack.language.toLowerCase().contains(lang.toLowerCase())) {
                            this.setAudioTrack(audioIndex);
                            return;
                        }
                        else {
                            if(translateLanguage(audioTrack.language).equals(translateLanguage(lang))) {
                                this.setAudioTrack(audioIndex);
                                return;
                            }
                        }
                    }
                    else {
                        if (id.toLowerCase().contains(audioTrack.text.toLowerCase())) {
                            this.setAudioTrack(audioIndex);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the audio list for embeds from the tracks found by onTracksChanged and moves focus
     * into it.
     */
    private void configureAudioEmbed() {
        LanguageItemsAdapter adapter = new LanguageItemsAdapter(this,null, audioTracks, numAudios);
        tracks_list.setAdapter(adapter);
        tracks_list.requestFocus();

        audioTrackListLayout.setVisibility(View.VISIBLE);
    }

    /**
     * trackIndex is 1-based. On every audio renderer, earlier overrides are cleared, the renderer
     * is enabled and an override selects group trackIndex - 1, first track only; trackIndex 2
     * therefore selects the second audio group. Mapped track info exists only once tracks have
     * been selected; before that, checkNotNull throws.
     */
    public void setAudioTrack(int trackIndex) {
        System.out.println("setAudioTrack: " + trackIndex);

        final MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());

        DefaultTrackSelector.Parameters.Builder builder = trackSelector.getParameters().buildUpon();
        int rendererCount = mappedTrackInfo.getRendererCount();
        for (int i = 0; i < rendererCount; i++) {
            if(mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                builder.clearSelectionOverrides(i)
                        .setRendererDisabled(i, false);

                int[] tracks = {0};
                int selection = trackIndex - 1;
                DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(selection, tracks);

                builder.setSelectionOverride(i, mappedTrackInfo.getTrackGroups(i), override);
            }
        }
        trackSelector.setParameters(builder);
    }

    /**
     * Finds the subtitle's position in subtitles, defaulting to 0. On each text renderer, an empty
     * id disables the renderer; any other id enables it with group position - 1, first track. The
     * minus one skips the disabled entry kept at position 0: with [disabled, en, pt], choosing pt
     * gives position 2 and text group 1.
     */
    public void setSubtitleTrack(Subtitles subtitle) {

        int index = 0;

        for(int i = 0; i < subtitles.size() ; i++) {

            if(subtitles.get(i).id == subtitle.id) {
                index = i;
                break;
            }
        }

        System.out.println("setSubtitleTrack: " + index);

        final MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());

        DefaultTrackSelector.Parameters.Builder builder = trackSelector.getParameters().buildUpon();
        int rendererCount = mappedTrackInfo.getRendererCount();
        for (int i = 0; i < rendererCount; i++) {
            if(mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_TEXT) {

                if(subtitle.id.isEmpty()) {
                    builder //clear any earlier selection overrides for the renderer group, to avoid accumulating previous selections
                            .clearSelectionOverrides(i)
                            .setRendererDisabled(i, true);
                }else {
                    builder //clear any earlier selection overrides for the renderer group, to avoid accumulating previous selections
                            .clearSelectionOverrides(i)
                            .setRendererDisabled(i, false);

                    int[] tracks = {0};
                    int selection = index - 1;
                    DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(selection, tracks);

                    builder.setSelectionOverride(i, mappedTrackInfo.getTrackGroups(i), override);
                }
            }
        }

        trackSelector.setParameters(builder);
    }

    /**
     * Position in milliseconds, or 0 when there is no player.
     */
    public long getCurrentPosition(){
        if(player != null)
            return player.getCurrentPosition();
        else
            return 0;
    }

    /**
     * Duration in milliseconds, C.TIME_UNSET while the player does not know it yet, and 0 without
     * a player.
     */
    @Override
    public long getTotalTime() {
        if(player != null)
            return player.getDuration();
        else
            return 0;
    }

    @Override
    public long getCurrentTime() {
        if(player != null)
            return player.getCurrentPosition();
        else
            return 0;
    }

    /**
     * Does nothing for live streams; otherwise starts playback and flips is_paused, the value
     * isPaused returns.
     */
    public void play() {
        if (player != null && !isLiveStream) {
            player.setPlayWhenReady(true);
            is_paused = !is_paused;
        }
    }

    public void pause(){
        if (player != null && !isLiveStream) {
            player.setPlayWhenReady(false);
            is_paused = !is_paused;
        }
    }

    /**
     * Does nothing for live streams; other media stop and the listener gets onPlaybackFinish, the
     * same callback as a natural end.
     */
    public void stop() {
        if (isLiveStream)
            return;

        if (player != null) {
            player.stop();
            if (eventListener != null) {
                eventListener.onPlaybackFinish();
            }
        }
    }

    /**
     * Refuses live and playlist-forced media, whereas seekFromLastPosition below still allows
     * playlist-forced media so a saved resume point can apply.
     */
    public void seek(long progress) {
        if (player != null && !isLiveStream && !isPlaylistForce) {
            player.seekTo(progress);
        }
    }

    public void seekFromLastPosition(long progress) {
        if(player != null && !isLiveStream) {
            player.seekTo(progress);
        }
    }

    /**
     * Restarts the auto-hide: any pending hide is cancelled and a new one runs 5 s later on the UI
     * thread, so each showController call gives a full five seconds. It also restarts the
     * keep-watching timer, so using the controls postpones that check.
     */
    private void triggerInfoTimer() {
        if (infoTimer != null) {
            infoTimer.cancel();
            infoTimer = null;
        }
        infoTimer = new Timer();
        infoTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideController();
                    }
                });
            }
        }, 5000L);
        triggerKeepWatchingTimer();
    }

    /**
     * Live streams only: after app_watching_video_verification_interval hours without a restart,
     * the player pauses and the listener is asked to verify the viewer is still watching. The
     * value counts hours, so 2 gives 3600000 × 2 = 7,200,000 ms. A value of 0 or less leaves the
     * check cancelled.
     */
    private void triggerKeepWatchingTimer() {

        if(isLiveStream) {
            if (keepWatchingTimer != null) {
                keepWatchingTimer.cancel();
                keepWatchingTimer = null;
            }
            long timerInterval = EitvApplication.getInstance().getCurrentInstance().instanceInfo.app_watching_video_verification_interval;

            if (timerInterval > 0) {
                keepWatchingTimer = new Timer();
                keepWatchingTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                player.pause();
                                if(eventListener != null)
                                    eventListener.verifyKeepWatching();
                            }
                        });
                    }
                }, 3600000 * timerInterval);
            }
        }
    }

    /**
     * Updates the program bar every 2 s after a first delay of 1 s, measuring elapsed seconds from
     * currentProgramStart to getCurrentHour: a program starting at 10:00 with
     * currentProgramDuration 3600 shows progress 1800 at 10:30. Once elapsed time reaches the
     * duration and a listener exists, the timer cancels itself and reports
     * onProgramFinished(false); without a listener the bar keeps updating.
     */
    private void triggerChannelProgramTimer() {
        if (channelProgramTimer != null) {
            channelProgramTimer.cancel();
            channelProgramTimer = null;
        }

        channelProgramTimer = new Timer();
        channelProgramTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Date current_time = getCurrentHour();
                        if (current_time != null) {
                            long msDiff = current_time.getTime() - currentProgramStart.getTime();
                            long diffSeconds = msDiff / 1000;
                            if (diffSeconds >= currentProgramDuration && eventListener != null) {
                                channelProgramTimer.cancel();
                                channelProgramTimer = null;
                                eventListener.onProgramFinished(false);
                            } else {
                                channel_seekbar.setProgress((int) diffSeconds);
                            }
                        }
                    }
                });
            }
        }, 1000, 2000);
    }

    /**
     * Returns the current time as wall-clock time in the instance's zone, ready to compare with
     * program times parsed by the same sdf. A UTC zone gets the instance offset, given in seconds,
     * and the time is formatted as text in that zone and parsed back with sdf in the device zone.
     * With offset 3600 and 12:00 UTC, the text reads 13:00 and is parsed as 13:00 in the device
     * zone. Returns null if parsing fails.
     */
    public Date getCurrentHour(){
        TimeZone timezone = TimeZone.getTimeZone("UTC");
        timezone.setRawOffset(EitvApplication.getInstance().getCurrentInstance().instanceInfo.time_zone_utc_offset * 1000);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formatter.setTimeZone(timezone);
        try {
            return sdf.parse(formatter.format(Calendar.getInstance().getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every 30 minutes (1,800,000 ms, first run after the same delay) asks the listener to refresh
     * the guide through onProgramFinished(true), as long as a current program is known.
     */
    private void triggerChannelGuideTimer() {
        if (channelGuideTimer !=null ) {
            channelGuideTimer.cancel();
            channelGuideTimer = null;
        }

        channelGuideTimer = new Timer();
        channelGuideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(eventListener != null && currentProgram != null) {
                            Log.d("NativePlayer", "Updating channel guide");
                            eventListener.onProgramFinished(true);
                        }
                    }
                });
            }
        },30 * 60000,30 * 60000);
    }

    /**
     * Required by TransferListener; the transfer callbacks do nothing.
     */
    @Override
    public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {

    }

    /**
     * Turns playback states into end, start and pause notifications. onAdFinished also calls it
     * directly with STATE_ENDED after a post-roll.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, final int playbackState) {

        Log.d("NativePlayer", "playbackState: " + playbackState);

        // When content with pending post-roll ads ends, the flag is cleared and the ads start
        // instead of finishing; the next ENDED then finishes normally.
        if (playbackState == Player.STATE_ENDED && playWhenReady) {
            if(isPostRollAds) {
                Log.d("EitvHlsPlayer", "*** Media with postroll ads FINISHED ***");
                isPostRollAds = false;
                playPostRollAds();
                return;
            }
            if (eventListener != null)
                eventListener.onPlaybackFinish();

            //force to sent last update
            currentWatchedPos += 1*1000;

            // With 89000 ms watched, the extra second gives 90000, and of a 90000 ms total that is
            // 90000 × 100 / 90000 = 100; anything higher is capped at 100. The position is then
            // reset and the player rewound and stopped.
            int watchedPercentage = (int) ((currentWatchedPos * 100) / getTotalTime());

            if(watchedPercentage > 100)
                watchedPercentage = 100;

            if (eventListener != null)
                eventListener.onPositionChange(player.getCurrentPosition(), watchedPercentage);

            currentWatchedPos = 0;

            player.seekTo(0);
            player.stop();
            player.setPlayWhenReady(false);
        }
        // READY with play-when-ready after a live error only hides the error message and restores
        // the retry budget. Otherwise it reports playback start, hides the loading indicator and
        // starts position reporting. READY while paused reports a pause.
        if (playbackState == Player.STATE_READY) {
            if(playWhenReady) {
                if(isLiveStream && ATTEMPTS < MAX_ATTEMPTS && errorFound) {
                    showChannelErrorMessage("",false);
                    ATTEMPTS = MAX_ATTEMPTS;
                    errorFound = false;
                }
                else {
                    if (eventListener != null) {

                        if(eitvAdsListener != null && eitvAdsListener.isPlayingAds()) {
                            eventListener.onPlaybackStart();
                        }
                        else {
                            eventListener.onPlaybackStart();
                        }
                    }

                    if (loadingListener != null) {
                        loadingListener.showLoading(false);
                    }

                    sendElapsedDuration();
                }
            }
            else {
                if (eventListener != null) {
                    eventListener.onPlaybackPaused();
                }
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.d("NativePlayer", "onRepeatModeChanged: " + repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.d("NativePlayer", "onShuffleModeEnabledChanged: " + shuffleModeEnabled);
    }

    /**
     * Live streams retry: each error costs one attempt and re-prepares the same player, and a
     * stuck playlist also shows the error message at once. With three attempts, the fourth error
     * and each one after it show the message and schedule a reload of mediaSource 2 s later, until
     * a READY resets the budget. Other media pass the error's message, or its cause's, to the
     * listener and stop.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        Log.d("NativePlayer", "onPlayerError: " + error.errorCode + " - " + error.getMessage());
        error.printStackTrace();

        if (isLiveStream) {
            Log.d("NativePlayer", "onPlayerError - CHANNEL - ATTEMPTS: " + ATTEMPTS);
            errorFound = true;

            if(ATTEMPTS <= 0) {
                showChannelErrorMessage(getString(R.string.unable_to_play_channel_error),true);

                Timer reloadTimer = new Timer();
                reloadTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                if (player != null && mediaSource != null) {
                                    player.setMediaSource(mediaSource);
                                    player.prepare();
                                }
                            });
                        }
                    }
                },2000);
            }
            else {

                if(error.getCause() instanceof HlsPlaylistTracker.PlaylistStuckException) {
                    showChannelErrorMessage(getString(R.string.unable_to_play_channel_error),true);
                }

                ATTEMPTS--;
                player.prepare();
            }
        }
        else if (eventListener != null) {

            String error_msg = error.getMessage();
            if(error_msg == null && error.getCause() != null)
                error_msg = error.getCause().getMessage();
            eventListener.onPlaybackError(error_msg);
            player.stop();
        }
    }

    /**
     * Shows or hides the channel error text, and showing it also sends the listener the
     * channel-error marker. Nothing happens before the view exists.
     */
    private void showChannelErrorMessage(String message, boolean show) {
        if(content_error_msg != null) {
            content_error_msg.setText(message);
            content_error_msg.setVisibility(show ? View.VISIBLE : View.GONE);
            if(show && eventListener != null)
                eventListener.onPlaybackError(PlayerActivity.CHANNEL_ERROR_MESSAGE_SHOWING);
        }
    }

    /**
     * For on-demand media, reports progress every second on the UI thread, but only once the
     * position has moved past currentWatchedPos. The percentage is position × 100 / duration, so
     * 45000 of 90000 ms gives 50. Each call restarts the timer, so repeated READY events do not
     * stack timers.
     */
    private void sendElapsedDuration() {
        if (isLiveStream)
            return;

        if (elapsedDurationTimer != null) {
            elapsedDurationTimer.cancel();
            elapsedDurationTimer = null;
        }

        elapsedDurationTimer = new Timer();
        elapsedDurationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long currentTime = getCurrentTime();
                        if (currentTime > currentWatchedPos) {
                            currentWatchedPos = currentTime;

                            int watchedPercentage = (int) ((currentWatchedPos * 100) / getTotalTime());

                            Log.d("EitvHlsPlayer", "watched percentage: " + watchedPercentage + "%");

                            if (eventListener != null) {
                                eventListener.onPositionChange(player.getCurrentPosition(), watchedPercentage);
                            }
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Only embeds build their track lists from the stream. Every audio or text format in each
     * current group becomes an entry, and an audio entry is marked default when a current
     * selection uses its group. The lists are taken only when none exist yet, so later track
     * changes keep the first ones; subtitles get an entry with an empty id at position 0, which
     * setSubtitleTrack treats as turning text off.
     */
    @Override
    public void onTracksChanged(Tracks tracks) {
        TrackGroupArray trackGroups = player.getCurrentTrackGroups();
        TrackSelectionArray trackSelections = player.getCurrentTrackSelections();

        Log.d("NativePlayer", "onTracksChanged");

        if(!"embeds".equals(collection))
            return;

        LinkedList<GeneralMediaInfo.AudioTrack> audioList = new LinkedList<>();
        LinkedList<Subtitles> subtitleList = new LinkedList<>();

        if (trackGroups == null || trackGroups.isEmpty())
            return;

        int audio = 0;
        for (int i = 0; i < trackGroups.length; i++) {
            for (int j = 0; j < trackGroups.get(i).length; j++) {
                String format = trackGroups.get(i).getFormat(j).sampleMimeType;
                String lang = trackGroups.get(i).getFormat(j).language;
                String label = trackGroups.get(i).getFormat(j).label;

                if (format != null && format.contains("audio")) {

                    Log.d("NativePlayer"," onTracksChanged: audio1: " + audio + " language " + lang + " label " + label);

                    audio++;

                    GeneralMediaInfo.AudioTrack audioTrack = new GeneralMediaInfo.AudioTrack();
                    final String adaptationSetId = trackGroups.get(i).id;

                    for (int trackSelectionIndex = 0; trackSelectionIndex < trackSelections.length; trackSelectionIndex++) {
                        final TrackSelection trackSelection = trackSelections.get(trackSelectionIndex);
                        if (trackSelection != null
                                && trackSelection.getTrackGroup().id.equals(adaptationSetId)) {
                            Log.d("NativePlayer","onTracksChanged: ESTE É O ATIVO!!!");
                            //active audio
                            audioTrack.isDefault = true;
                        }
                    }

                    audioTrack.language = lang;
                    audioTrack.text = label;
                    audioList.add(audioTrack);
                }
                else if (format != null && format.contains("text")) {
                    Log.d("NativePlayer","onTracksChanged: subtitle: language " + lang +" label " + label);

                    Subtitles subtitle = new Subtitles();
                    final String adaptationSetId = trackGroups.get(i).id;

                    for (int trackSelectionIndex = 0; trackSelectionIndex < trackSelections.length; trackSelectionIndex++) {
                        final TrackSelection trackSelection = trackSelections.get(trackSelectionIndex);
                        if (trackSelection != null
                                && trackSelection.getTrackGroup().id.equals(adaptationSetId)) {
                            Log.d("NativePlayer","onTracksChanged: ESTE É O ATIVO!!!");
                        }
                    }

                    // The group id becomes the subtitle id, and the name is the translated
                    // language, which may be empty.
                    subtitle.id = adaptationSetId;
                    subtitle.name = translateLanguage(lang);
                    subtitleList.add(subtitle);
                }
                else {
                    Log.d("NativePlayer", "onTracksChanged: sampleMimeType: " + format);
                }
            }
        }

        if(audioTracks == null || audioTracks.isEmpty()) {
            audioTracks = audioList;
            numAudios = audioTracks.size();
            configureAudioEmbed();
        }
        else {
            Log.d("NativePlayer", "doing nothing with audio list");
        }

        if(subtitles == null || subtitles.isEmpty()) {
            Subtitles subtitle_disabled = new Subtitles();
            subtitle_disabled.id = "";
            subtitle_disabled.name = "Desligada";

            subtitleList.add(0, subtitle_disabled);
            subtitles = subtitleList;

            configureSubtitleItems();
        }
        else {
            Log.d("NativePlayer", "doing nothing with subtitle list");
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d("NativePlayer", "onPlaybackParametersChanged");
    }

    /**
     * Live streams open the track selection dialog, only when it would have content and only one
     * at a time; its dismiss callback clears the guard. Other media toggle the fragment's own
     * language panel.
     */
    public void onLanguageButtonClicked(View v) {

        if(isLiveStream) {
            if (isShowingTrackSelectionDialog
                    || !TrackSelectionDialog.willHaveContent(trackSelector)) {
                return;
            }

            isShowingTrackSelectionDialog = true;
            TrackSelectionDialog trackSelectionDialog =
                    TrackSelectionDialog.createForTrackSelector(
                            trackSelector, dismissedDialog -> isShowingTrackSelectionDialog = false);
            trackSelectionDialog.show(getParentFragmentManager(), /* tag= */ null);
            trackSelectionDialog.setInstance(instance);
        }
        else if (language_layout.getVisibility() == View.GONE) {
            language_layout.setVisibility(View.VISIBLE);
        } else {
            language_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds the subtitle list to the current subtitles with a new adapter and layout manager.
     */
    public void configureSubtitleItems() {

        subtitles_list.setLayoutManager(new LinearLayoutManager(getContext()));

        LanguageItemsAdapter adapter = new LanguageItemsAdapter(this,null, subtitles);

        subtitles_list.setAdapter(adapter);
    }

    @Override
    public void onItemSelected(Object obj) {
        Log.d("LANGUAGE_ITEMS", "OnItemSelected");
    }

    /**
     * Routes list clicks: embed subtitles switch the text renderer inside the stream, other
     * subtitles are sideloaded by swapping the source, and audio entries go through
     * prepareCurrentLanguage.
     */
    @Override
    public void onItemClicked(Object obj) {
        Log.d("LANGUAGE_ITEMS", "OnItemClicked");
        if(obj instanceof Subtitles) {
            if (collection.equals("embeds"))
                setSubtitleTrack((Subtitles) obj);
            else
                prepareCurrentSubtitle((Subtitles)obj);
        }
        else if(obj instanceof GeneralMediaInfo.AudioTrack){
            prepareCurrentLanguage((GeneralMediaInfo.AudioTrack)obj);
        }

    }

    /**
     * Keeps the media info panel in step with the player controller, sliding it in or out from the
     * top.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        Log.d("", "Controllers onVisibilityChange: " + visibility);
        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.TOP);
        TransitionManager.beginDelayedTransition(media_player_main_container, slide);
        media_info_layout.setVisibility(visibility);
    }

    /**
     * Stops the player for any media type, then calls onTooMuchUsers on the listener.
     */
    @Override
    public void notifyTooManyUSers() {
        if(player != null)
            player.stop();

        if(eventListener != null) {
            eventListener.onTooMuchUsers();
        }
    }

    /**
     * Uses stop(), which does nothing for live streams; the listener is called in either case.
     */
    @Override
    public void notifyDisconnectUser() {
        stop();
        if(eventListener != null) {
            eventListener.onDisconnectAllUsers();
        }
    }

    @Override
    public void onEpgNavigationElementClicked(int index) {

    }

    @Override
    public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {

    }

    @Override
    public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {

    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public void setChannelThumb(String thumb) {
        this.mediaThumbUrl = thumb;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public void setMediaDesc(String mediaDesc) { this.mediaDesc = mediaDesc; }

    public void setEventListener(EitvPlayerEventListener listener) {
        this.eventListener = listener;
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    public void setEpgVisibilityListener(EPGVisibilityListener listener) {
        this.epgVisibilityListener = listener;
    }

    public void setLiveStream(boolean isLive) {
        this.isLiveStream = isLive;
    }

    public void setArtWorkUrl(String uri) {
        this.artWorkUrl = uri;
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    /**
     * Compared with videos and embeds in several places, so it must be non-null before
     * onCreateView runs.
     */
    public void setCollection(String collection) {
        this.collection = collection;
    }

    public void setCurrentMediaUrl(String currentMediaUrl) {
        this.currentMediaUrl = currentMediaUrl;
    }

    public void setEpgGuide(Guide epgGuide) {
        this.epgGuide = epgGuide;
    }

    public void setEpgNavigationClickListener(EpgNavigationClickListener listener) {
        this.epgNavigationClickListener = listener;
    }

    public void setHasProgram(boolean hasProgram) {
        this.hasProgram = hasProgram;
    }

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    public void setIsChannelListFragment(boolean isChannelListFragment) {
        this.isChannelListFragment = isChannelListFragment;
    }

    public void setIsEmbedWithM3u8(boolean isEmbedWithM3u8) {
        this.isEmbedWithM3u8 = isEmbedWithM3u8;
    }

    public void setIsSoldatec(boolean isSoldatec) {
        this.isSoldatec = isSoldatec;
    }

    /**
     * Read in onCreateView, so these take effect only when set before the view is built; for
     * embeds, onTracksChanged can later fill an empty track list.
     */
    public void setLanguages(int numAudios, LinkedList<GeneralMediaInfo.AudioTrack> audioTracks, String defaultLanguage) {
        this.numAudios = numAudios;
        this.audioTracks = audioTracks;
        this.defaultLanguage = defaultLanguage;
    }

    /**
     * Seconds, as onResume reads it.
     */
    public void setLast_view_time(int last_view_time) {
        this.last_view_time = last_view_time;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * Channel number the DRM branch of configurePlayer uses in place of the stream URL.
     */
    public void setPanaccesChannel(int panaccesChannel) {
        this.panaccesChannel = panaccesChannel;
    }

    public void setPlaylistForce(boolean isPlaylistForce) {
        this.isPlaylistForce = isPlaylistForce;
    }

    /**
     * Fills the program bar with the two names, start and end as HH:mm, and the duration that
     * sizes the seek bar and starts the program timer. Hours and minutes are zero-padded, so 9 and
     * 5 show as 09:05; a 10:00 to 11:30 program gives 5400 seconds. It also creates sdf with the
     * device locale. If parsing fails, the names stay, the times are left empty and the timer is
     * not started.
     */
    public void configureChannelPrograms(){

        current_program.setText(EitvUtil.normalizeProgramName(currentProgram.name));
        next_program.setText(EitvUtil.normalizeProgramName(nextProgram.name));
        String start = "";
        String end = "";

        try {

            Configuration config = context.getResources().getConfiguration();
            Locale initial_locale = config.locale;

            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", initial_locale);

            Calendar cal = Calendar.getInstance();

            Date currentProgramStart = sdf.parse(currentProgram.start);
            cal.setTime(currentProgramStart);

            int start_hour = cal.get(Calendar.HOUR_OF_DAY);
            int start_minute = cal.get(Calendar.MINUTE);

            start = (start_hour < 10 ? ("0" + start_hour) : start_hour) + ":" + (start_minute < 10 ? ("0" + start_minute) : start_minute);

            Date currentProgramEnd = sdf.parse(currentProgram.end);
            cal.setTime(currentProgramEnd);

            int end_hour = cal.get(Calendar.HOUR_OF_DAY);
            int end_minute = cal.get(Calendar.MINUTE);

            end = (end_hour < 10 ? ("0" + end_hour) : end_hour) + ":" + (end_minute < 10 ? ("0" + end_minute) : end_minute);

            this.currentProgramStart = currentProgramStart;

            long timeStart = currentProgramStart.getTime();
            long timeEnd = currentProgramEnd.getTime();

            long programDurationSeconds = (timeEnd - timeStart) / 1000;

            currentProgramDuration = programDurationSeconds;
            configureSeekBar();

        } catch (Exception e) {
            e.printStackTrace();
        }

        current_program_start.setText(start);
        current_program_end.setText(end);
    }

    /**
     * Sets the bar maximum to the duration in seconds and starts the program timer; without a
     * bound seek bar neither happens.
     */
    public void configureSeekBar() {
        if (channel_seekbar != null) {
            int duration = (int) currentProgramDuration;
            channel_seekbar.setMax(duration);

            triggerChannelProgramTimer();
        }
    }

    public void setCurrentEpgIndex(int index) {
        currentEpgIndex = index;
        if (epgNavigationWidget != null) {
            epgNavigationWidget.setCurrentIndex(currentEpgIndex);
        }
    }

    /**
     * Closes the language panel if it is open and returns focus to the language button; returns
     * true only when it closed the panel.
     */
    public boolean changeLanguageDialogVisibility() {
        if (language_layout.getVisibility() == View.VISIBLE) {
            Animation fade_out_animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
            language_layout.setAnimation(fade_out_animation);
            language_layout.setVisibility(View.GONE);

            languageButton.requestFocus();
            return true;
        }

        return false;
    }

    /**
     * Undoes the playlist-forced layout by appending the fast-forward button to the button row
     * again and showing the time bar.
     */
    @Override
    public void showProgressBar() {
        if (exoProgress != null) {
            if(rewButton != null && ffwdButton != null) {
                exo_buttons_layout.addView(ffwdButton);
                exoProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isControllerVisible() {
        return media_info_layout != null && media_info_layout.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isLiveStreamMedia() {
        return isLiveStream;
    }

    public boolean isPaused() {
        return is_paused;
    }

    /**
     * Asks the player itself, whereas showController asks the ads listener.
     */
    @Override
    public boolean isPlayingAds() {
        return player != null && player.isPlayingAd();
    }

    /**
     * Sends onPlaybackFinish unless the ads listener recorded an error. After a post-roll it
     * clears the flag and replays the ENDED handling, so the final progress report and stop run
     * without starting the ads again.
     */
    @Override
    public void onAdFinished(boolean isPostRoll) {
        if(eventListener != null && !eitvAdsListener.errorFound()) {
            eventListener.onPlaybackFinish();
        }

        if(isPostRoll) {
            isPostRollAds = false;
            onPlayerStateChanged(true, Player.STATE_ENDED);
        }
    }

    /**
     * Shows the loading indicator while an ad loads; the READY branch of onPlayerStateChanged
     * hides it again.
     */
    @Override
    public void onAdLoaded() {
        if (loadingListener != null)
            loadingListener.showLoading(true);
    }

    /**
     * Asks for confirmation before switching to live. Only accepting calls onLiveButtonClicked,
     * and nothing is shown without an attached activity.
     */
    private void showLiveButtonConfirm() {
        if (getActivity() == null)
            return;

        CustomDialog dialog = CustomDialog.newInstance(getResources().getString(R.string.live),
                getString(R.string.go_to_live_confirmation),
                getString(R.string.yes),
                getString(R.string.cancel),
                new DefaultDialogListener() {
                    @Override
                    public void onAcceptButtonClicked() {
                        if (epgVisibilityListener != null)
                            epgVisibilityListener.onLiveButtonClicked();
                    }
                }, false, CustomDialog.DEFAULT_CODE, true);

        dialog.showDialog(getActivity().getSupportFragmentManager());
    }
}
