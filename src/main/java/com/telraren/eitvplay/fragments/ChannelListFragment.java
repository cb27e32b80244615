/*
 * Shows a live channel browser: a row of channels from the application's allowed list, a header
 * with the selected channel's name and current program, and an embedded player for the selected
 * channel's live stream. Clicks pass through configureSelectedChannel, which may first ask for a
 * parental PIN and then picks a YouTube player, an HLS player with a direct URL, or a signed-link
 * request whose answer returns through onResponse. The same Retrofit callback also receives the
 * cached guide, which fills the program text. Player callbacks drive statistics and the global
 * loading indicator, and onStop/onResume tear the player down and rebuild it.
 */
package com.telraren.eitvplay.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.telraren.eitvcloudapi.model.ChannelGuideCached;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.GuideCached;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.model.SignedLink;
import com.telraren.eitvcloudapi.model.VideoApiKeys;
import com.telraren.eitvcloudapi.model.YoutubeChannel;
import com.telraren.eitvcloudapi.model.soldatec.SoldatecChannel;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.hdhomerun.HdHomeRunEpgManager;
import com.telraren.eitvplay.listeners.LoadingListener;
import com.telraren.eitvplay.listeners.MainListener;
import com.telraren.eitvplay.listeners.UserActionListener;
import com.telraren.eitvplay.player.players.interfaces.EitvDefaultPlayerInterface;
import com.telraren.eitvplay.player.players.interfaces.EitvPlayerEventListener;
import com.telraren.eitvplay.player.players.statistics.EitvStatisticsManager;
import com.telraren.eitvplay.player.players.webview.YoutubePlayer;
import com.telraren.eitvplay.util.ColorsManager;
import com.telraren.eitvplay.util.CustomDialog;
import com.telraren.eitvplay.util.DefaultDialogListener;
import com.telraren.eitvplay.util.EiTVEncryptionHelper;
import com.telraren.eitvplay.util.EitvUtil;
import com.telraren.eitvplay.util.ParentalControlDialog;
import com.telraren.eitvplay.util.ParentalControlListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelListFragment extends Fragment implements Callback, OnItemViewClickedListener, ParentalControlListener, EitvPlayerEventListener, LoadingListener {

    /**
     * Allowed channels read once in onCreateView; may be null, in which case no channel is
     * preselected.
     */
    private Guide channelList;
    private ChannelMediasFragment channelMediasFragment;
    private EitvDefaultHlsPlayerFragment defaultPlayerFragment;
    private YoutubePlayer youtubePlayerFragment;

    /**
     * Program guide for all channels; stays null until the first guide request answers, and
     * configureChannelInfo fetches it on demand.
     */
    private GuideCached guideCached;
    /**
     * Channel whose info and stream are on screen; only set after any parental check passes.
     */
    private ChannelInfo selectedChannel;

    private TextView channel_name;
    private TextView channel_program;
    private TextView channel_program_desc;
    private AppCompatButton channel_button_live;
    private LinearLayout channel_list_fragment;

    private MainListener mainListener;
    private LoadingListener mainLoadingListener;
    /**
     * Channel waiting for PIN entry, with the row view holder clicked for it; both are cleared
     * whether the PIN dialog is accepted or cancelled.
     */
    private ChannelInfo blockedChannel;
    private Presenter.ViewHolder blockedChannelViewHolder;
    private UserActionListener userActionListener;
    private EitvStatisticsManager statisticsManager;
    private ProgramInfo currentProgramInfo;

    /**
     * Set when the player was torn down (onStop or the live button) so onResume knows to rebuild
     * it instead of just restoring focus.
     */
    private boolean fragmentStopped = false;
    /**
     * Pending guide request; non-null also blocks a second guide request while one is in flight,
     * and it is cancelled in onDestroy.
     */
    private Call currentHttpCall;

    View layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_channel_list, container, false);
        channel_name = layout.findViewById(R.id.channel_list_medias_channel_text);
        channel_program = layout.findViewById(R.id.channel_list_medias_channel_program);
        channel_program_desc = layout.findViewById(R.id.channel_list_medias_channel_program_desc);
        channel_button_live = layout.findViewById(R.id.channel_list_button_live);
        channel_list_fragment = layout.findViewById(R.id.channel_list_medias_fragment_container);

        // Preselecting the first channel here starts its player and guide lookup before the child
        // list fragment is attached.
        channelList = EitvApplication.getInstance().getAllowedChannelList();

        ColorsManager.configureTextViewColors(channel_name);
        ColorsManager.configureTextViewColors(channel_program);
        ColorsManager.configureTextViewColors(channel_program_desc);
        ColorsManager.configureTextButtonColors(channel_button_live);

        if (channelList != null && !channelList.list.isEmpty()) {
            configureSelectedChannel(channelList.list.get(0));
        }

        // Hands the channel to the main listener, then drops the embedded player and its
        // statistics; fragmentStopped makes onResume rebuild the player when the user comes back.
        channel_button_live.setOnClickListener(v -> {
            if (selectedChannel != null && mainListener != null) {
                mainListener.onItemClicked(selectedChannel);
                clearPlayerContainer();
                if (statisticsManager != null) {
                    statisticsManager.reset();
                }

                fragmentStopped = true;
            }
        });

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        channelMediasFragment = new ChannelMediasFragment();
        channelMediasFragment.setChannelList(channelList);
        channelMediasFragment.setMainListener(mainListener);
        // The row shows seven items; the same channel list and click listener are shared so clicks
        // in the row arrive at onItemClicked here.
        channelMediasFragment.setNumItems(7);
        channelMediasFragment.setOnItemViewClickedListener(this);

        getChildFragmentManager().beginTransaction().replace(R.id.channel_list_medias_fragment_container, channelMediasFragment).commit();

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder,
                              Row row) {
        if (item instanceof ChannelInfo) {
            ChannelInfo channelInfo = (ChannelInfo) item;
            // Reference comparison: clicking the already selected channel does nothing, so the
            // running player is not restarted.
            if (selectedChannel != channelInfo) {
                configureSelectedChannel(channelInfo);
                if (channelMediasFragment != null) {
                    // If configureSelectedChannel left the channel blocked, the row highlight is
                    // deferred until onPinUnlocked; otherwise it is applied at once.
                    if (blockedChannel != null) {
                        blockedChannelViewHolder = itemViewHolder;
                    } else {
                        channelMediasFragment.setSelectedChannelViewHolder(item, itemViewHolder);
                    }
                }
            }
        }
    }

    /**
     * Entry point for every selection (first channel, clicks, PIN unlock, resume, keep-watching
     * dialog). Shows the loading indicator, then either parks the channel behind the PIN dialog or
     * makes it current and starts playback. Non-live channels only get their info updated.
     */
    public void configureSelectedChannel(ChannelInfo channelInfo) {
        showLoading(true);

        // The dialog reports back through onPinUnlocked or onCancelButtonClicked; selectedChannel
        // is left unchanged meanwhile.
        if (parentalPermissionRequired(channelInfo)) {
            new ParentalControlDialog(getActivity(), this, false);
            blockedChannel = channelInfo;
            showLoading(false);
            return;
        }

        selectedChannel = channelInfo;

        configureChannelInfo(channelInfo);
        // Player choice: media type "youtube_live" uses the YouTube player with the media id; a
        // playable direct URL uses the HLS player; anything else asks the server for a signed
        // link, answered in onResponse.
        if (selectedChannel.live_linear) {
            if (selectedChannel.live_stream_media_type != null && selectedChannel.live_stream_media_type.equals("youtube_live")) {
                showYoutubePlayer(selectedChannel.live_stream_media_id, selectedChannel.thumb_url);

            } else if (hasLiveStreamMediaUrl(channelInfo)) {
                showDefaultPlayer(channelInfo.live_stream_media_url, channelInfo.thumb_url);

            } else {
                HttpRequester.requestSignedLink(this, channelInfo.collection, channelInfo.id);
            }
        }
    }

    /**
     * Resets the program text before filling it, so a previous channel's program never lingers.
     * HDHomeRun channels read their program from the local EPG manager; other channels look up
     * their id in guideCached.
     */
    private void configureChannelInfo(ChannelInfo channelInfo) {
        channel_name.setText(channelInfo.name);
        channel_program.setText("");
        channel_program_desc.setText("");
        if (guideCached != null) {
            ProgramInfo programInfo = null;

            if (!"hdhomerun".equals(channelInfo.type)) {
                boolean channelFound = false;
                // Linear scan stopping at the first guide entry whose id equals the channel id.
                for (ChannelGuideCached channelGuide : guideCached.list) {
                    if (channelGuide.id.equals(channelInfo.id)) {
                        programInfo = getCurrentProgram(channelGuide.programs);
                        channelFound = true;
                        break;
                    }
                }

                // No guide entry for this channel: leave the program fields empty
                if (!channelFound) {
                    return;
                }

                if (programInfo != null) {
                    setCurrentProgramInfo(programInfo);
                    channel_program.setText(programInfo.title);
                    channel_program_desc.setText(programInfo.description);
                } else {
                    channel_program.setText(R.string.program_unavailable);
                }

            } else {
                programInfo = getCurrentProgram(HdHomeRunEpgManager.getInstance().convertToChannelGuide(channelInfo.homerunGuideId));
                if (programInfo != null) {
                    setCurrentProgramInfo(programInfo);
                    channel_program.setText(programInfo.title);
                    channel_program_desc.setText(programInfo.description);
                } else {
                    channel_program.setText(R.string.program_unavailable);
                }
            }
        } else if (currentHttpCall == null) {
            currentHttpCall = HttpRequester.requestGuideCached(this, "");
        }
    }

    /**
     * Returns the program whose start/end window contains the current time, both bounds inclusive.
     * The loop does not stop at a match, so if windows overlap the last matching entry in the list
     * wins. Entries whose dates fail to parse are skipped; an empty list or no match gives null.
     */
    private ProgramInfo getCurrentProgram(LinkedList<ProgramInfo> programs) {
        ProgramInfo currentProgram = null;
        Date currentDate = Calendar.getInstance().getTime();
        long currentTimeMillis = currentDate.getTime();

        // The date format comes from the utility using the context, so this needs the fragment to
        // be attached.
        SimpleDateFormat strDateFormat = EitvUtil.getSimpleDateFormat(requireContext());

        for (ProgramInfo programInfo : programs) {
            try {
                Date startDate = strDateFormat.parse(programInfo.start);
                Date endDate = strDateFormat.parse(programInfo.end);
                if (startDate != null && endDate != null) {
                    long startTimeMillis = startDate.getTime();
                    long endTimeMillis = endDate.getTime();
                    if (currentTimeMillis >= startTimeMillis && currentTimeMillis <= endTimeMillis) {
                        currentProgram = programInfo;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return currentProgram;
    }

    /**
     * Keeps the program both locally and in the statistics manager; configureStatisticsManager
     * re-applies the stored value when a new player is attached.
     */
    private void setCurrentProgramInfo(ProgramInfo currentProgramInfo) {
        this.currentProgramInfo = currentProgramInfo;
        if (statisticsManager != null) {
            statisticsManager.setCurrentProgramInfo(currentProgramInfo);
        }
    }

    /**
     * Example: type "embed" with media type "m3u8" and a non-empty URL is true; type "event" with
     * any media type and a non-empty URL is true; type "embed" with media type "mp4" is false and
     * leads to a signed-link request.
     */
    private boolean hasLiveStreamMediaUrl(ChannelInfo channelInfo) {
        if (channelInfo.live_stream_type != null && channelInfo.live_stream_type.equals("embed")
                && channelInfo.live_stream_media_type != null && channelInfo.live_stream_media_type.equals("m3u8")
                && channelInfo.live_stream_media_url != null && !channelInfo.live_stream_media_url.isEmpty()) {
            return true;
        }

        return channelInfo.live_stream_type != null && channelInfo.live_stream_type.equals("event")
                && channelInfo.live_stream_media_url != null && !channelInfo.live_stream_media_url.isEmpty();
    }

    /**
     * A PIN is asked only when the channel requires it and the last validation has expired; a null
     * channel never requires one.
     */
    private boolean parentalPermissionRequired(ChannelInfo channelInfo) {
        return channelInfo != null && channelInfo.parental_permission_required && EitvApplication.getInstance().isPinValidationExpired();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Normal resume just restores focus on the channel row. After a stop the player is gone,
        // so the selected channel is configured again, which re-runs the parental check and
        // restarts playback.
        if (!fragmentStopped) {
            channel_list_fragment.requestFocus();
        } else {
            if (selectedChannel != null && defaultPlayerFragment == null) {
                configureSelectedChannel(selectedChannel);
            }
            fragmentStopped = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling triggers onFailure with a cancelled call, which leaves the loading indicator
        // untouched.
        if (currentHttpCall != null) {
            currentHttpCall.cancel();
            currentHttpCall = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the player whenever the fragment leaves the screen; onResume rebuilds it.
        clearPlayerContainer();
        fragmentStopped = true;
    }

    private void addPlayerFragment(Fragment playerFragment) {
        // commitAllowingStateLoss lets player swaps happen from network callbacks even after state
        // has been saved.
        getChildFragmentManager().beginTransaction().add(R.id.channel_list_medias_player_container, playerFragment).commitAllowingStateLoss();
    }

    /**
     * Calls onDestroy on the player directly before removing it, then nulls both references so the
     * next show starts clean; with no player this does nothing.
     */
    private void clearPlayerContainer() {
        Fragment currentFragment = null;
        if (defaultPlayerFragment != null) {
            defaultPlayerFragment.onDestroy();
            currentFragment = defaultPlayerFragment;
        }

        if (youtubePlayerFragment != null) {
            youtubePlayerFragment.onDestroy();
            currentFragment = youtubePlayerFragment;
        }

        if (currentFragment != null) {
            removePlayerFragment(currentFragment);
            defaultPlayerFragment = null;
            youtubePlayerFragment = null;
        }
    }

    private void removePlayerFragment(Fragment playerFragment) {
        getChildFragmentManager().beginTransaction().remove(playerFragment).commitAllowingStateLoss();
    }

    /**
     * Replaces any current player with an HLS live player. Statistics are configured before the
     * impression is sent, and the impression before the fragment is added. Any exception,
     * including a bad Soldatec payload, stops before the add, leaving the container empty.
     */
    private void showDefaultPlayer(String mediaUrl, String artWorkUrl) {
        try {
            clearPlayerContainer();
            defaultPlayerFragment = new EitvDefaultHlsPlayerFragment();
            defaultPlayerFragment.setLoadingListener(this);
            defaultPlayerFragment.setCurrentMediaUrl(mediaUrl);
            defaultPlayerFragment.setArtWorkUrl(artWorkUrl);
            defaultPlayerFragment.setLiveStream(true);
            defaultPlayerFragment.setIsChannelListFragment(true);
            defaultPlayerFragment.setEventListener(this);
            defaultPlayerFragment.setInstance(EitvApplication.getInstance().getCurrentInstance());

            if (this.selectedChannel != null) {
                // For Soldatec channels the encrypted field decrypts to JSON whose serviceId must
                // be an integer string. A parse failure is caught below and no player is added.
                boolean isSoldatec = this.selectedChannel.live_stream_soldatec != null && !this.selectedChannel.live_stream_soldatec.isEmpty();
                if (isSoldatec) {
                    String channelDecrypted = EiTVEncryptionHelper.decrypt(this.selectedChannel.live_stream_soldatec);
                    Gson gson = new Gson();
                    SoldatecChannel soldatecChannel = gson.fromJson(channelDecrypted, SoldatecChannel.class);

                    defaultPlayerFragment.setIsSoldatec(isSoldatec);
                    defaultPlayerFragment.setPanaccesChannel(Integer.parseInt(soldatecChannel.serviceId));
                }
                // audio_only is copied for every channel, Soldatec or not.
                defaultPlayerFragment.setAudioOnly(selectedChannel.audio_only);
            }

            Log.d("ChannelListFragment", "PLAYER === PLAYBACK_ACTION_IMPRESSION");
            configureStatisticsManager(defaultPlayerFragment);
            statisticsManager.sendStatistics(EitvStatisticsManager.PLAYBACK_ACTION_IMPRESSION);
            addPlayerFragment(defaultPlayerFragment);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Statistics are reset up front because the YouTube path may wait on a network call before a
     * player and statistics manager exist.
     */
    private void showYoutubePlayer(String mediaUrl, String artWorkUrl) {
        clearPlayerContainer();
        if (statisticsManager != null) {
            statisticsManager.reset();
        }

        // Channel URLs containing "/embed/live_stream" first resolve the live video id through the
        // YouTube API, using the key decrypted from the instance's video API keys; other channels
        // use the passed media id directly.
        if (this.selectedChannel != null && this.selectedChannel.live_stream_media_url != null && this.selectedChannel.live_stream_media_url.contains("/embed/live_stream")) {
            try {
                String decrypted = EiTVEncryptionHelper.decrypt(EitvApplication.getInstance().getCurrentInstance().instanceInfo.video_api_keys);
                String youtubeApiKey = new Gson().fromJson(decrypted, VideoApiKeys.class).youtube_api_key;

                HttpRequester.requestYouTubeLiveLink(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful() && (response.body() instanceof YoutubeChannel)) {
                            YoutubeChannel youtubeChannel = (YoutubeChannel) response.body();

                            // An empty item list means no live video is found, so no player is
                            // created.
                            if (youtubeChannel.items != null && !youtubeChannel.items.isEmpty()) {
                                youtubePlayerFragment = new YoutubePlayer();
                                youtubePlayerFragment.setLoadingListener(ChannelListFragment.this);
                                // Only the first returned item's videoId is played.
                                youtubePlayerFragment.setMediaUrl(youtubeChannel.items.getFirst().item.videoId);
                                youtubePlayerFragment.setArtworkUrl(artWorkUrl);
                                youtubePlayerFragment.setIsLive(true);
                                youtubePlayerFragment.setIsChannelListFragment(true);
                                youtubePlayerFragment.setEventListener(ChannelListFragment.this);
                                addPlayerFragment(youtubePlayerFragment);
                                configureStatisticsManager(youtubePlayerFragment);
                                statisticsManager.sendEmbedStatistics();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }, mediaUrl, youtubeApiKey);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            youtubePlayerFragment = new YoutubePlayer();
            youtubePlayerFragment.setLoadingListener(this);
            youtubePlayerFragment.setMediaUrl(mediaUrl);
            youtubePlayerFragment.setArtworkUrl(artWorkUrl);
            youtubePlayerFragment.setIsLive(true);
            youtubePlayerFragment.setIsChannelListFragment(true);
            youtubePlayerFragment.setEventListener(this);
            addPlayerFragment(youtubePlayerFragment);
            configureStatisticsManager(youtubePlayerFragment);
            statisticsManager.sendEmbedStatistics();
        }
    }

    /**
     * Creates the statistics manager lazily and reuses it, resetting it for each new player.
     * HDHomeRun channels return before channel or program info is attached, so their statistics
     * carry only the player.
     */
    private void configureStatisticsManager(EitvDefaultPlayerInterface playerInterface) {
        if (statisticsManager == null) {
            statisticsManager = new EitvStatisticsManager();
        }
        statisticsManager.reset();
        statisticsManager.setDefaultPlayerInterface(playerInterface);
        if (selectedChannel != null) {
            if ("hdhomerun".equals(selectedChannel.type)) {
                return;
            }

            statisticsManager.setCurrentChannelInfo(selectedChannel);
        }
        if (currentProgramInfo != null) {
            statisticsManager.setCurrentProgramInfo(currentProgramInfo);
        }
    }

    /**
     * Shared callback for both signed-link and guide requests, told apart by the body type. A
     * non-successful response only hides the loading indicator.
     */
    @Override
    public void onResponse(Call call, Response response) {
        Log.d("ChannelListFragment", "onResponse" + response.code());
        if (!response.isSuccessful()) {
            showLoading(false);
            return;
        }

        if (response.body() instanceof SignedLink) {
            SignedLink signedLink = (SignedLink) response.body();

            // An empty signed URL hides the loading indicator since no player will start and call
            // onPlaybackStart.
            if (signedLink.url != null && !signedLink.url.isEmpty()) {
                if (selectedChannel != null) {
                    showDefaultPlayer(signedLink.url, selectedChannel.thumb_url);
                }

            } else {
                showLoading(false);
            }
        }

        // Storing the guide before refreshing means the call to configureChannelInfo finds it and
        // does not request again.
        if (response.body() instanceof GuideCached) {
            guideCached = (GuideCached) response.body();

            if (selectedChannel != null) {
                configureChannelInfo(selectedChannel);
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable throwable) {
        throwable.printStackTrace();
        // Cancelled calls come from onDestroy; the loading state is left alone then.
        if (!call.isCanceled()) {
            showLoading(false);
        }
    }

    @Override
    public void onCancelButtonClicked() {
        showLoading(false);
        blockedChannel = null;
        blockedChannelViewHolder = null;
    }

    /**
     * The validation time is stored before re-running configureSelectedChannel, which checks the
     * PIN expiry again for the parked channel. The parked view holder then gets the row selection
     * that onItemClicked deferred.
     */
    @Override
    public void onPinUnlocked() {
        EitvApplication.getInstance().setPinValidationTime();
        showLoading(true);
        configureSelectedChannel(blockedChannel);
        if (channelMediasFragment != null && blockedChannelViewHolder != null) {
            channelMediasFragment.setSelectedChannelViewHolder(blockedChannel, blockedChannelViewHolder);
        }
        blockedChannel = null;
        blockedChannelViewHolder = null;
    }

    @Override
    public void showLoading(boolean loading) {
        MainActivity.showLoading(loading);
    }

    /**
     * With no child list yet, the fragment reports being on the first row.
     */
    public boolean isFirstRow() {
        if (channelMediasFragment != null) {
            return channelMediasFragment.isFirstRow();
        }
        return true;
    }

    /**
     * Returns whether the child list consumed Back; false when there is no list.
     */
    public boolean handleOnBackPressed() {
        if (channelMediasFragment != null) {
            return channelMediasFragment.handleOnBackPressed();
        }
        return false;
    }

    /**
     * Never consumes the key. The live button is made unfocusable while Back is handled and
     * focusable again on any other key.
     */
    public boolean handleOnKeyEvent(int keyCode, KeyEvent event) {
        if (mainListener != null && !mainListener.isMenuFocused()) {
            mainListener.setMenuFocus(false);
        }

        channel_button_live.setFocusable(keyCode != KeyEvent.KEYCODE_BACK);
        return false;
    }

    /**
     * Playback start is the point where the loading indicator shown in configureSelectedChannel is
     * hidden.
     */
    @Override
    public void onPlaybackStart() {
        Log.d("ChannelListFragment", "onPlaybackStart");
        if (statisticsManager != null) {
            statisticsManager.sendStatistics(EitvStatisticsManager.PLAYBACK_ACTION_START);
        }
        showLoading(false);
    }

    @Override
    public void onPlaybackPaused() {
        Log.d("ChannelListFragment", "onPlaybackPaused");
        if (statisticsManager != null) {
            statisticsManager.sendStatistics(EitvStatisticsManager.PLAYBACK_ACTION_PAUSED);
        }
    }

    @Override
    public void onPlaybackFinish() {
        Log.d("ChannelListFragment", "onPlaybackFinish");
    }

    @Override
    public void onPlaybackError(String message) {
        Log.d("ChannelListFragment", "onPlaybackError");
    }

    @Override
    public void onTooMuchUsers() {
        Log.d("ChannelListFragment", "onTooMuchUsers");
        if (getActivity() == null) {
            return;
        }

        // Accepting revokes the session token and then logs out through the user action listener;
        // cancelling just closes the dialog.
        CustomDialog tooMuchUserDialog = CustomDialog.newInstance(getString(R.string.too_much_users), getString(R.string.too_much_users_question),
                getString(R.string.yes), getString(R.string.cancel), new DefaultDialogListener() {
                    @Override
                    public void onAcceptButtonClicked() {
                        HttpRequester.logoutRevokeToken(null);
                        ChannelListFragment.this.onDisconnectAllUsers();
                    }
                }, false, CustomDialog.DEFAULT_CODE, true);
        tooMuchUserDialog.showDialog(getActivity().getSupportFragmentManager());
    }

    @Override
    public void onDisconnectAllUsers() {
        Log.d("ChannelListFragment", "onDisconnectAllUsers");
        if (userActionListener != null) {
            userActionListener.doLogout(false);
        }
    }

    @Override
    public void verifyKeepWatching() {
        Log.d("ChannelListFragment", "verifyKeepWatching");
        if (getActivity() == null) {
            return;
        }
        // Builds a question such as "<are_you_watching> <channel name>?"; without a selected
        // channel the name part is omitted.
        String question = getString(R.string.are_you_watching);
        if (selectedChannel != null) {
            question += " " + selectedChannel.name;
        }

        question += "?";
        CustomDialog keepWatchingDialog = CustomDialog.newInstance(question, null, getString(R.string.continue_watching), getString(R.string.exit), new DefaultDialogListener() {
            @Override
            public void onAcceptButtonClicked() {
                // Continuing re-runs the full selection, which rebuilds the player for the same
                // channel.
                configureSelectedChannel(selectedChannel);
            }
        }, false, CustomDialog.EXIT_EPG_CODE, true);
        keepWatchingDialog.showDialog(getActivity().getSupportFragmentManager());
    }

    @Override
    public void onPositionChange(long newPosition, int duration) {
    }

    @Override
    public void onSeekProcessed() {
        Log.d("ChannelListFragment", "onSeekProcessed");
    }

    @Override
    public void onProgramFinished(boolean hasNext) {
        Log.d("ChannelListFragment", "onProgramFinished");
    }

    @Override
    public void onExitRequired() {
    }

    @Override
    public void onPostRollStarted() {
    }

    public void setMainListener(MainListener mainListener) {
        this.mainListener = mainListener;
    }

    public void setMainLoadingListener(LoadingListener mainLoadingListener) {
        this.mainLoadingListener = mainLoadingListener;
    }

    public void setUserActionListener(UserActionListener userActionListener) {
        this.userActionListener = userActionListener;
    }
}
