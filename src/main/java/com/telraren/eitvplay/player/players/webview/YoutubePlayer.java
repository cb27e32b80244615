/*
 * Plays a YouTube video inside a fragment, driving the embedded iframe player through the
 * fragment's own controller, remote keys and, for live streams, channel and EPG buttons. The host
 * must call the setters before the view is created, because onCreateView and the onReady callback
 * read the url, name, artwork and mode flags. onCreateView wires the controls and starts the
 * player view; onReady keeps the player and a tracker, loads the video and removes the loading
 * overlay. Two Timers share the fragment's fields: one hides the controller after five seconds,
 * the other refreshes the time bar every second from the tracker. Both timers post their view
 * changes to the main thread. Playback end, errors and exit requests leave through the event
 * listener.
 */
package com.telraren.eitvplay.player.players.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.listeners.LoadingListener;
import com.telraren.eitvplay.player.players.epg.EPGVisibilityListener;
import com.telraren.eitvplay.player.players.interfaces.EitvDefaultPlayerInterface;
import com.telraren.eitvplay.player.players.interfaces.EitvPlayerEventListener;
import com.telraren.eitvplay.util.ColorsManager;
import com.telraren.eitvplay.util.EitvUtil;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubePlayer extends Fragment implements EitvDefaultPlayerInterface {

    /**
     * Neither timer is reused: the send methods cancel the old one and build a new Timer, since a
     * cancelled java.util.Timer cannot schedule again.
     */
    private Timer hideControllerTimer, seekBarTimer;
    /**
     * Time-bar position in seconds from the last finished scrub, where 0 means no scrub is
     * pending; the refresh timer shows it until playback is within one second of it, then clears
     * it.
     */
    private long scrubPosition = 0;
    /**
     * isLiveStream comes from setIsLive and is also switched on by configureSeekBar when the
     * reported duration is huge; channel-list mode shows only the bare video.
     */
    private boolean isLiveStream, isChannelListFragment = false;
    private EitvPlayerEventListener eventListener;
    private EPGVisibilityListener epgVisibilityListener;
    private LoadingListener loadingListener;
    private LinearLayout player_youtube_controller;
    private String media_name, artworkUrl, media_url;
    private DefaultTimeBar youtube_player_progress;
    private TextView player_youtube_position, player_youtube_duration;
    private YouTubePlayerView youTubePlayerView;
    /**
     * Null until the library calls onReady, so play, pause, stop, seek and the toggle do nothing
     * before then.
     */
    private YouTubePlayer youTubePlayer;
    /**
     * Created in onReady alongside youTubePlayer and registered as its listener; it supplies the
     * current second, duration and state that the controls and timers read.
     */
    private YouTubePlayerTracker playerTracker;
    private ImageButton player_youtube_play, player_youtube_pause, player_youtube_rew, player_youtube_ffwd;
    private FrameLayout youtube_progress_bar_layout;
    private RelativeLayout youtube_buttons_layout;
    private Button youtube_channel_button;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eitv_player_youtube_layout, container, false);

        player_youtube_controller = view.findViewById(R.id.player_youtube_controller);
        youTubePlayerView = view.findViewById(R.id.youtube_player_view);

        youtube_player_progress = view.findViewById(R.id.youtube_player_progress);
        player_youtube_position = view.findViewById(R.id.player_youtube_position);
        player_youtube_duration = view.findViewById(R.id.player_youtube_duration);

        player_youtube_play = view.findViewById(R.id.player_youtube_play);
        player_youtube_pause = view.findViewById(R.id.player_youtube_pause);
        player_youtube_rew = view.findViewById(R.id.player_youtube_rew);
        player_youtube_ffwd = view.findViewById(R.id.player_youtube_ffwd);

        youtube_progress_bar_layout = view.findViewById(R.id.youtube_progress_bar_layout);

        youtube_buttons_layout = view.findViewById(R.id.youtube_buttons_layout);
        youtube_channel_button = view.findViewById(R.id.youtube_channel_button);
        Button epgButton = view.findViewById(R.id.youtube_epg_buttons);
        ProgressBar progressBar = view.findViewById(R.id.youtube_channel_seekbar);

        // Channel-list mode skips colors, title and handlers, and its early return also skips
        // starting the hide timer.
        if (isChannelListFragment) {
            player_youtube_controller.setVisibility(View.GONE);
            // Registering the view as a lifecycle observer lets the library react to the
            // fragment's lifecycle events.
            getLifecycle().addObserver(youTubePlayerView);
            initYouTubePlayerView();

            return view;
        } else {
            ColorsManager.configureSeekBarColors(progressBar);
            ColorsManager.configurePlayerTextButtonColors(youtube_channel_button);
            ColorsManager.configurePlayerTextButtonColors(epgButton);
            ColorsManager.configureExoTimeBar(youtube_player_progress);

            ColorsManager.configureTextImageButtonColors(player_youtube_play);
            ColorsManager.configureTextImageButtonColors(player_youtube_pause);
            ColorsManager.configureTextImageButtonColors(player_youtube_rew);
            ColorsManager.configureTextImageButtonColors(player_youtube_ffwd);

            TextView media_name_text = view.findViewById(R.id.youtube_player_media_name);
            media_name_text.setText(media_name);
            media_name_text.setVisibility(View.VISIBLE);

            // One listener serves both buttons, because handlePlayPauseClick picks the direction
            // from the tracker's state.
            View.OnClickListener onClickListener = v -> handlePlayPauseClick();

            player_youtube_play.setOnClickListener(onClickListener);
            player_youtube_pause.setOnClickListener(onClickListener);

            // Live streams replace the time bar with the channel and EPG buttons, and the rewind,
            // forward and scrub handlers below are wired only for on-demand video.
            if (isLiveStream) {
                youtube_buttons_layout.setVisibility(View.VISIBLE);
                view.findViewById(R.id.youtube_player_layout).setVisibility(View.GONE);
                view.findViewById(R.id.youtube_channel_epg_layout).setVisibility(View.VISIBLE);

                // Each overlay button hides the controller first, which also cancels the auto-hide
                // timer, before asking the host to show its fragment; with no listener the click
                // is ignored.
                epgButton.setOnClickListener(v -> {
                    if (epgVisibilityListener != null) {
                        hideController();
                        epgVisibilityListener.setEpgFragmentVisibility(true);
                    }
                });

                youtube_channel_button.setOnClickListener(v -> {
                    if (epgVisibilityListener != null) {
                        hideController();
                        epgVisibilityListener.setFragmentVisibility(true);
                    }
                });

                ImageView youtube_channel_image = view.findViewById(R.id.youtube_channel_image);

                // Glide loads the artwork asynchronously; the image view is shown at once and
                // receives the bitmap and a fade-in only when onResourceReady fires.
                if (artworkUrl != null && !artworkUrl.isEmpty() && isLiveStream) {
                    youtube_channel_image.setVisibility(View.VISIBLE);
                    SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            youtube_channel_image.setImageBitmap(resource);
                            youtube_channel_image.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadein));
                        }
                    };
                    EitvUtil.loadImage(getContext(), artworkUrl, target, true);
                } else
                    youtube_channel_image.setVisibility(View.GONE);
            } else {
                // Seeks are clamped to the video: at second 95 of a 100 s video forward goes to
                // min(105, 100) = 100, and at second 4 rewind goes to max(-6, 0) = 0.
                View.OnClickListener onRewFfwdClickListener = v -> {
                    if (youTubePlayer != null) {
                        if (v.getId() == player_youtube_ffwd.getId())
                            youTubePlayer.seekTo(Math.min(playerTracker.getCurrentSecond() + 10, playerTracker.getVideoDuration()));
                        else
                            youTubePlayer.seekTo(Math.max(playerTracker.getCurrentSecond() - 10, 0));
                    }
                };

                player_youtube_ffwd.setOnClickListener(onRewFfwdClickListener);
                player_youtube_rew.setOnClickListener(onRewFfwdClickListener);

                // Only scrub stop acts. The position is in seconds because configureSeekBar gave
                // the bar its duration in seconds; it is kept in scrubPosition so the refresh
                // timer does not pull the thumb back while the seek completes.
                youtube_player_progress.addListener(new TimeBar.OnScrubListener() {
                    @Override
                    public void onScrubStart(TimeBar timeBar, long position) {
                    }

                    @Override
                    public void onScrubMove(TimeBar timeBar, long position) {
                    }

                    @Override
                    public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                        scrubPosition = position;
                        seek(position);
                    }
                });
            }

            getLifecycle().addObserver(youTubePlayerView);
            initYouTubePlayerView();
        }

        // Starts the five-second countdown, so the controller shown on open disappears on its own.
        sendHideControllerTime(true);

        return view;
    }

    /**
     * Builds the callback set and starts the iframe player; everything that needs the player waits
     * for onReady, which may come well after onCreateView returns.
     */
    private void initYouTubePlayerView() {
        AbstractYouTubePlayerListener youTubePlayerListener = new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                // Kept on the fragment so the commands and the key handler can reach it from here
                // on.
                YoutubePlayer.this.youTubePlayer = youTubePlayer;
                playerTracker = new YouTubePlayerTracker();
                YoutubePlayer.this.youTubePlayer.addListener(playerTracker);

                // The library treats media_url as the video id and starts at second 0; it loads
                // when the lifecycle is resumed and only cues the video otherwise.
                YouTubePlayerUtils.loadOrCueVideo(YoutubePlayer.this.youTubePlayer, getLifecycle(), media_url, 0);

                // The loading overlay fades out once the player exists, and the host's loading
                // indicator is turned off with it.
                youtube_progress_bar_layout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadeout));
                youtube_progress_bar_layout.setVisibility(View.GONE);

                if (loadingListener != null)
                    loadingListener.showLoading(false);
            }

            @Override
            public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
                super.onStateChange(youTubePlayer, state);
                // On end the auto-hide timer is cancelled before the host is told the playback
                // finished.
                if (state == PlayerConstants.PlayerState.ENDED) {
                    sendHideControllerTime(false);
                    if (eventListener != null)
                        eventListener.onPlaybackFinish();
                }
            }

            @Override
            public void onVideoDuration(@NonNull YouTubePlayer youTubePlayer, float duration) {
                super.onVideoDuration(youTubePlayer, duration);
                // The reported duration decides whether the controls behave as live or on-demand.
                configureSeekBar(duration);
            }

            @Override
            public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError error) {
                super.onError(youTubePlayer, error);
                if (eventListener != null)
                    eventListener.onPlaybackError("");
            }
        };

        // Controls 0 hides YouTube's own controls so the fragment's controller is the only one;
        // ivLoadPolicy 3 hides video annotations.
        IFramePlayerOptions options = new IFramePlayerOptions.Builder()
                .controls(0)
                .rel(0)
                .ccLoadPolicy(0)
                .ivLoadPolicy(3)
                .build();

        youTubePlayerView.initialize(youTubePlayerListener, options);
    }

    @Override
    public void onDestroy() {
        // Releases the player view and stops the time-bar refresh before the fragment is torn
        // down.
        if (youTubePlayerView != null)
            youTubePlayerView.release();

        sendSeekBarUpdateTimer(false);

        super.onDestroy();

        // Clearing the url after super.onDestroy means a later onReady on this instance would have
        // no video to load.
        media_url = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives D-pad focus back to the channel button whenever a live, non-list player resumes.
        if (isLiveStream && !isChannelListFragment)
            youtube_channel_button.requestFocus();
    }

    /**
     * Also restarts the time-bar refresh, which sendSeekBarUpdateTimer skips for live streams.
     */
    public void play() {
        if (youTubePlayer != null) {
            youTubePlayer.play();
        }

        sendSeekBarUpdateTimer(true);
    }

    /**
     * Stopping the refresh timer freezes the time bar at the paused position.
     */
    public void pause() {
        if (youTubePlayer != null) {
            youTubePlayer.pause();
        }

        sendSeekBarUpdateTimer(false);
    }

    /**
     * Pauses rather than releases; the exit request is sent only when the player is ready.
     */
    public void stop() {
        if (youTubePlayer != null) {
            youTubePlayer.pause();
            if (eventListener != null)
                eventListener.onExitRequired();
        }
    }

    /**
     * Position is in seconds, the unit both the time bar and the tracker use here.
     */
    public void seek(float pos) {
        if (youTubePlayer != null) {
            youTubePlayer.seekTo(pos);
        }
    }

    @Override
    public void showProgressBar() {

    }

    @Override
    public void notifyDisconnectUser() {

    }

    /**
     * Halts playback, then reports the user limit to the host.
     */
    @Override
    public void notifyTooManyUSers() {
        stop();
        if (eventListener != null) {
            eventListener.onTooMuchUsers();
        }
    }

    @Override
    public long getCurrentTime() {
        return 0;
    }

    @Override
    public long getTotalTime() {
        return 0;
    }

    @Override
    public boolean isLiveStreamMedia() {
        return isLiveStream;
    }

    @Override
    public boolean isPlayingAds() {
        return false;
    }

    public static String getVideoId(String youtubeUrl) {
        String video_id = "";
        String expression = "http(?:s)?://(?:m.)?(?:www\\.)?youtu(?:\\.be/|(?:be-nocookie|be)\\.com/(?:watch|[\\w]+\\?(?:feature=[\\w]+.[\\w]+&)?v=|v/|e/|embed/|user/(?:[\\w#]+/)+))([^&#?\\n]+)";
        Pattern compiledPattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(youtubeUrl);

        if (matcher.find())
            video_id = matcher.group(1);

        return video_id;
    }

    /**
     * A duration that is not huge becomes the bar's length and the shown total, and starts the
     * one-second refresh.
     */
    private void configureSeekBar(float duration) {
        // A huge duration means the video is a live stream
        if (duration > 1000000) {
            isLiveStream = true;

            youtube_player_progress.setVisibility(View.GONE);

            player_youtube_ffwd.setEnabled(false);
            player_youtube_ffwd.setAlpha(.25f);
            player_youtube_rew.setEnabled(false);
            player_youtube_rew.setAlpha(.25f);
        } else {
            if (youtube_player_progress != null) {
                // Whole seconds only: a duration of 212.7 becomes 212 on the bar.
                youtube_player_progress.setDuration((int) duration);
                player_youtube_duration.setText(formatLongToTime((long) duration));
                sendSeekBarUpdateTimer(true);
            }
        }
    }

    /**
     * With the player not ready nothing happens; otherwise it toggles, swaps which button is
     * visible and moves focus onto it, so remote focus never sits on a hidden button.
     */
    private void handlePlayPauseClick() {
        if (youTubePlayer != null) {
            if (playerTracker.getState() == PlayerConstants.PlayerState.PLAYING) {
                pause();
                player_youtube_play.setVisibility(View.VISIBLE);
                player_youtube_pause.setVisibility(View.GONE);

                player_youtube_play.requestFocus();
            } else {
                play();
                player_youtube_play.setVisibility(View.GONE);
                player_youtube_pause.setVisibility(View.VISIBLE);

                player_youtube_pause.requestFocus();
            }
        }
    }

    /**
     * Back asks the host to exit without pausing here; keys not listed are ignored.
     */
    public void onKeyPressed(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (eventListener != null)
                    eventListener.onExitRequired();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                stop();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                play();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                pause();
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                // Like the buttons, these keys do nothing before onReady sets playerTracker.
                if (playerTracker != null)
                    seek(Math.min(playerTracker.getCurrentSecond() + 10, playerTracker.getVideoDuration()));
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (playerTracker != null)
                    seek(Math.max(playerTracker.getCurrentSecond() - 10, 0));
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                handlePlayPauseClick();
                break;
        }
    }

    public void setEventListener(EitvPlayerEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setEpgVisibilityListener(EPGVisibilityListener epgVisibilityListener) {
        this.epgVisibilityListener = epgVisibilityListener;
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setIsLive(boolean isLiveStream) {
        this.isLiveStream = isLiveStream;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public void setMediaName(String media_name) {
        this.media_name = media_name;
    }

    public void setIsChannelListFragment(boolean isChannelListFragment) {
        this.isChannelListFragment = isChannelListFragment;
    }

    public void setMediaUrl(String media_url) {
        this.media_url = media_url;
    }

    /**
     * Any pending hide is cancelled first, so calling this again restarts the full five seconds; a
     * false argument only cancels.
     */
    public void sendHideControllerTime(boolean start) {
        if (hideControllerTimer != null) {
            hideControllerTimer.cancel();
            hideControllerTimer = null;
        }

        if (start) {
            hideControllerTimer = new Timer();
            hideControllerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer's own thread, so it checks the fragment is still
                    // attached and posts the hide to the UI thread.
                    Activity activity = getActivity();
                    if (player_youtube_controller != null && activity != null) {
                        activity.runOnUiThread(() -> hideController());
                    }
                }
            }, 5000L);
        }
    }

    /**
     * At most one refresh timer runs at a time; live streams never get one, because their position
     * has no fixed end.
     */
    public void sendSeekBarUpdateTimer(boolean start) {
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
            seekBarTimer = null;
        }

        if (start && !isLiveStream) {
            // The activity is captured once, when the timer is scheduled, and reused on every
            // tick.
            Activity activity = getActivity();

            seekBarTimer = new Timer();
            seekBarTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (activity != null && playerTracker != null) {
                        activity.runOnUiThread(() -> {
                            if (playerTracker != null) {
                                // Example: after a scrub to 120, a tracker reading of 118 still
                                // shows 120 since 118 < 119; a reading of 119 is within one
                                // second, so scrubPosition resets to 0 and 119 is shown.
                                long currentPosition = (long) playerTracker.getCurrentSecond();
                                // Keep showing the scrubbed position until playback has caught up with it
                                if (scrubPosition != 0 && (currentPosition < scrubPosition - 1 || currentPosition > scrubPosition + 1))
                                    youtube_player_progress.setPosition(scrubPosition);
                                else {
                                    if (scrubPosition != 0)
                                        scrubPosition = 0;
                                    player_youtube_position.setText(formatLongToTime(currentPosition));
                                    youtube_player_progress.setPosition(currentPosition);
                                }
                            }
                        });
                    }
                }
            }, 0, 1000L);
        }
    }

    /**
     * Formats seconds as hours, minutes and seconds with hours not wrapped at a day: 3725 gives
     * 01:02:05 and 90000 gives 25:00:00.
     */
    private String formatLongToTime(long time) {
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", (time / 3600), (time / 60) % 60, (time) % 60);
    }

    /**
     * Focus goes to the channel button on live streams when the button row is shown, otherwise to
     * whichever of pause or play is visible; the hide countdown restarts even if the controller
     * was already showing.
     */
    public void showController() {
        if (player_youtube_controller.getVisibility() != View.VISIBLE) {
            player_youtube_controller.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadein));
            player_youtube_controller.setVisibility(View.VISIBLE);

            if (isLiveStream && youtube_buttons_layout.getVisibility() != View.GONE)
                youtube_channel_button.requestFocus();
            else if (!isLiveStream) {
                if (player_youtube_pause.getVisibility() == View.VISIBLE)
                    player_youtube_pause.requestFocus();
                else
                    player_youtube_play.requestFocus();
            }
        }

        sendHideControllerTime(true);
    }

    /**
     * Cancels the auto-hide timer before fading out; does nothing when the controller is already
     * hidden.
     */
    public void hideController() {
        if (player_youtube_controller.getVisibility() == View.VISIBLE) {
            sendHideControllerTime(false);

            player_youtube_controller.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadeout));
            player_youtube_controller.setVisibility(View.GONE);
        }
    }

    /**
     * Safe to call before onCreateView, when the controller view is still null.
     */
    public boolean isControllerVisible() {
        return player_youtube_controller != null && player_youtube_controller.getVisibility() == View.VISIBLE;
    }
}
