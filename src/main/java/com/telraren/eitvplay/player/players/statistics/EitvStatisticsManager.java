/*
 * Turns player lifecycle events (start, pause, resume, end, impression and periodic ticks) into
 * view statistics posted through HttpRequester. Each report goes to whichever of the current
 * media, channel/program and advertisement are set. sendStatistics moves each action onto the UI
 * thread, reads position and duration from the player interface, and works out the seconds played
 * since the last report. While playback runs, a java.util.Timer calls back into it every minute
 * with the stats action. Counters and flags are shared by the switch and the timer, reset clears
 * them between items, and this object is the Retrofit callback for every request, so a 429 answer
 * reaches the player.
 */
package com.telraren.eitvplay.player.players.statistics;

import android.util.Log;

import com.telraren.eitvcloudapi.model.Advertisement;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.exceptions.TooManyRequestsException;
import com.telraren.eitvplay.activities.EitvBaseActivity;
import com.telraren.eitvplay.player.players.interfaces.EitvDefaultPlayerInterface;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EitvStatisticsManager extends EitvBaseActivity implements Callback
{
    /**
     * Action codes for sendStatistics, each selecting one case of its switch; any other value does
     * nothing beyond the no-player check.
     */
    public static final int PLAYBACK_ACTION_START = 0;
    public static final int PLAYBACK_ACTION_PAUSED = 1;
    public static final int PLAYBACK_ACTION_RESUME = 2;
    public static final int PLAYBACK_ACTION_ENDED = 3;
    public static final int PLAYBACK_ACTION_IMPRESSION = 4;
    public static final int PLAYBACK_ACTION_STATS = 5;

    /**
     * Action names sent to the server: start, impression, played and time go through the
     * single-value requests, statistics through the played-plus-position requests.
     */
    private static final String ACTION_START = "start";
    private static final String ACTION_PLAYED = "played";
    private static final String ACTION_TIME = "time";
    private static final String ACTION_IMPRESSION = "impression";
    private static final String ACTION_STATISTICS = "statistics";

    /**
     * Tick length in seconds; live ticks also add exactly this many seconds to the running total.
     */
    private static final int STATS_PERIOD = 60; //Statistics period in seconds 1 minute
    private static final int STATS_PERIOD_EMBED = 60; //Statistics embed period in seconds 1 minute
    /**
     * Timer delay and period in milliseconds (60000); the start case sets it again before arming
     * the timer.
     */
    private static int PLAYBACK_ACTION_STATS_PERIOD = 1000 * STATS_PERIOD; //Statistics play period in milliseconds 1 minute

    /**
     * For on-demand media, the playback position in seconds at the last report. For live media, a
     * running count of seconds reported since start or resume.
     */
    private long last_position_statistics_sent = 0;
    /**
     * Item duration in seconds, read at start for on-demand media and at the end for live media;
     * sendCurrentAdTimeStatistic may shorten it.
     */
    private long total_time_seconds = 0;
    /**
     * Wall-clock seconds at live start, resume or the last live tick; pause and end measure played
     * time from it, and while it is zero they send nothing for live media.
     */
    private long last_system_time_sent = 0;
    /**
     * At most one timer exists, because triggerStatsTimer cancels the old one before creating a
     * new one.
     */
    private Timer stats_timer;

    private EitvDefaultPlayerInterface defaultPlayerInterface = null;
    /**
     * One-shot callback: it fires with true and is cleared after a pause or end, or when no player
     * is set.
     */
    private SendStatisticsListener sendStatisticsListener = null;
    private GeneralMediaInfo currentMediaInfo = null;
    /**
     * Set by pause and end, cleared by resume; the start case sends its start action only while
     * this is false.
     */
    private boolean paused;
    private ChannelInfo currentChannelInfo = null;
    private ProgramInfo currentProgramInfo = null;
    private Advertisement currentAdvertisement;
    private Playlist playlist = null;

    private long last_time_sent = 0;

    /**
     * Set by the start case; before it, resume is ignored and pause only completes a waiting
     * listener.
     */
    private boolean started = false;
    /**
     * Timer ticks are skipped only while isPlayingAds and externalAds are both true.
     */
    private boolean externalAds = false;

    private boolean isPlayingAds = false;

    public EitvStatisticsManager()
    {
    }

    /**
     * Clears the item context and counters and stops the timer so the next item begins from zero.
     * paused, isPlayingAds and last_system_time_sent keep their values.
     */
    public void reset()
    {
        defaultPlayerInterface = null;
        sendStatisticsListener = null;
        currentMediaInfo = null;
        currentChannelInfo = null;
        currentProgramInfo = null;
        currentAdvertisement = null;
        playlist = null;

        total_time_seconds = 0;
        last_position_statistics_sent = 0;

        started = false;
        externalAds = false;

        if(stats_timer != null)
        {
            stats_timer.cancel();
            stats_timer = null;
        }
    }

    /**
     * Runs the chosen action on the UI thread, so ticks from the timer thread run on the same
     * thread as the other cases, after the call returns.
     */
    public void sendStatistics(final int playbackAction)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // With no player there is no position to read, so a waiting listener is completed
                // and nothing is sent.
                if(defaultPlayerInterface == null)
                {
                    if(sendStatisticsListener != null)
                    {
                        sendStatisticsListener.on(true);
                        sendStatisticsListener = null;
                    }

                    return;
                }

                switch(playbackAction)
                {
                    case PLAYBACK_ACTION_START:
                    {
                        boolean live_stream_media = defaultPlayerInterface.isLiveStreamMedia();

                        // Restores the 60-second period before arming, since triggerStatsTimer
                        // reads this static field.
                        PLAYBACK_ACTION_STATS_PERIOD = 1000 * STATS_PERIOD;

                        triggerStatsTimer(true);

                        started = true;

                        // A start while paused is still true arms the timer but sends no second
                        // start action.
                        if(!paused)
                        {
                            sendStatisticsToServer(ACTION_START, 0);
                            paused = false;
                        }

                        if(live_stream_media)
                        {
                            // Live streams have no stable position, so the baseline is wall-clock
                            // seconds.
                            last_system_time_sent = System.currentTimeMillis() / 1000;
                            Log.d("viewsStatistic", " PLAYBACK_ACTION_START ===== - LIVESTREAM - last_system_time_sent: " + last_system_time_sent);
                        }
                        else
                        {
                            // On-demand baselines come from the player: position and duration
                            // converted from milliseconds to seconds.
                            last_position_statistics_sent = Math.round(defaultPlayerInterface.getCurrentTime() / 1000);
                            total_time_seconds = defaultPlayerInterface.getTotalTime() / 1000;

                            Log.d("viewsStatistic", "PLAYBACK_ACTION_START ===== total_time_seconds: " + total_time_seconds + " - last_position_statistics_sent: " + last_position_statistics_sent);
                        }

                        break;
                    }

                    case PLAYBACK_ACTION_STATS:
                    {
                        // Each live tick counts one full period, 60 seconds, whatever time
                        // actually passed, and adds it to the running total, so the first tick
                        // reports 60 played at 60.
                        if(defaultPlayerInterface.isLiveStreamMedia())
                        {
                            // Moving the baseline to now makes a later pause or end count only the
                            // seconds after this tick.
                            last_system_time_sent = System.currentTimeMillis() / 1000;

                            last_position_statistics_sent += STATS_PERIOD;
                            long playedTime = STATS_PERIOD;

                            Log.d("viewsStatistic", "PLAYBACK_ACTION_STATS ==== LIVE STREAM - playedTime: " + playedTime + " - last_position_statistics_sent: " + last_position_statistics_sent);

                            sendSingleStatisticsToServer(ACTION_STATISTICS, playedTime, last_position_statistics_sent);
                        }
                        else
                        {
                            // Played time is how far the position moved since the last report; for
                            // example last 120 and now 180 gives 60 played at 180.
                            long currentPositionSeconds = Math.round(defaultPlayerInterface.getCurrentTime() / 1000);
                            long playedTime = currentPositionSeconds - last_position_statistics_sent;

                            Log.d("viewsStatistic", "PLAYBACK_ACTION_STATS ==== currentPositionSeconds: " + currentPositionSeconds + " - last_position_statistics_sent: " + last_position_statistics_sent + " - playedTime: " + playedTime);

                            // The branches send what is usable: both values, only played, only
                            // position, or nothing. A backward seek makes playedTime zero or
                            // negative, so only the position is sent.
                            if(playedTime > 0 && currentPositionSeconds > 0)
                            {
                                sendSingleStatisticsToServer(ACTION_STATISTICS, playedTime, currentPositionSeconds);
                            }
                            else if(playedTime > 0)
                            {
                                sendStatisticsToServer(ACTION_PLAYED, playedTime);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_STATS - invalid currentPositionSeconds: " + currentPositionSeconds);
                            }
                            else if(currentPositionSeconds > 0)
                            {
                                sendStatisticsToServer(ACTION_TIME, currentPositionSeconds);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_STATS - invalid playedTime: " + playedTime);
                            }
                            else
                            {
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_STATS - invalid playedTime: " + playedTime);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_STATS - invalid currentPositionSeconds: " + currentPositionSeconds);
                            }

                            // The baseline moves to the current position even when nothing was
                            // sent, so the next tick measures from here.
                            last_position_statistics_sent = currentPositionSeconds;
                        }

                        break;
                    }

                    case PLAYBACK_ACTION_IMPRESSION:
                    {
                        Log.d("viewsStatistic", "PLAYBACK_ACTION_IMPRESSION");
                        // An impression needs no player values and always carries 0.
                        sendStatisticsToServer(ACTION_IMPRESSION, 0);

                        break;
                    }

                    case PLAYBACK_ACTION_RESUME:
                    {
                        if(!started)
                        {
                            return;
                        }

                        Log.d("viewsStatistic", "PLAYBACK_ACTION_RESUME");

                        boolean live_stream_media = defaultPlayerInterface.isLiveStreamMedia();

                        if(live_stream_media)
                        {
                            // Restarts the live total and its wall-clock baseline so the next
                            // ticks, pause or end count from the resume.
                            last_position_statistics_sent = 0;
                            last_system_time_sent = System.currentTimeMillis() / 1000;
                        }

                        paused = false;
                        // The restarted timer waits a full period before its first tick.
                        triggerStatsTimer(true);

                        break;
                    }

                    case PLAYBACK_ACTION_PAUSED:
                    {
                        // A pause before any start sends nothing but still releases the listener,
                        // so the caller is not left waiting.
                        if(!started)
                        {
                            if(sendStatisticsListener != null)
                            {
                                sendStatisticsListener.on(true);
                                sendStatisticsListener = null;
                            }

                            return;
                        }

                        long currentPositionSeconds;
                        long playedTime;
                        boolean live_stream_media = defaultPlayerInterface.isLiveStreamMedia();

                        paused = true;
                        // Stopping the timer keeps ticks from reporting while paused.
                        triggerStatsTimer(false);

                        if(live_stream_media)
                        {
                            // Without a live baseline there is nothing to measure, so nothing is
                            // sent.
                            if(last_system_time_sent > 0)
                            {
                                // Seconds since the baseline are added to the running total; for
                                // example one tick (total 60) followed by a pause 45 seconds later
                                // reports 45 played at 105.
                                playedTime = (System.currentTimeMillis() / 1000) - last_system_time_sent;
                                last_position_statistics_sent += playedTime;
                                Log.d("viewsStatistic", "PLAYBACK_ACTION_PAUSED ==== - LIVESTREAM - last_system_time_sent: " + last_system_time_sent + " - playedTime: " + playedTime);

                                if(playedTime > 0 && last_position_statistics_sent > 0)
                                {
                                    sendSingleStatisticsToServer(ACTION_STATISTICS, playedTime, last_position_statistics_sent);
                                }
                                else if(playedTime > 0)
                                {
                                    sendStatisticsToServer(ACTION_PLAYED, playedTime);
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - LIVESTREAM - invalid last_position_statistics_sent: " + last_position_statistics_sent);
                                }
                                else if(last_position_statistics_sent > 0)
                                {
                                    sendStatisticsToServer(ACTION_TIME, last_position_statistics_sent);
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - LIVESTREAM - invalid playedTime: " + playedTime);
                                }
                                else
                                {
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - LIVESTREAM - invalid playedTime: " + playedTime);
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - LIVESTREAM - invalid last_position_statistics_sent: " + last_position_statistics_sent);
                                }
                            }
                        }
                        else
                        {
                            // Same measuring as the on-demand tick, and the baseline again moves
                            // to the current position afterwards.
                            currentPositionSeconds = Math.round(defaultPlayerInterface.getCurrentTime() / 1000);
                            playedTime = currentPositionSeconds - last_position_statistics_sent;
                            Log.d("viewsStatistic", "PLAYBACK_ACTION_PAUSED ==== currentPositionSeconds: " + currentPositionSeconds + " - last_position_statistics_sent: " + last_position_statistics_sent + " - playedTime: " + playedTime);

                            if(playedTime > 0 && currentPositionSeconds > 0)
                            {
                                sendSingleStatisticsToServer(ACTION_STATISTICS, playedTime, currentPositionSeconds);
                            }
                            else if(playedTime > 0)
                            {
                                sendStatisticsToServer(ACTION_PLAYED, playedTime);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - invalid currentPositionSeconds: " + currentPositionSeconds);
                            }
                            else if(currentPositionSeconds > 0)
                            {
                                sendStatisticsToServer(ACTION_TIME, currentPositionSeconds);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - invalid playedTime: " + playedTime);
                            }
                            else
                            {
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - invalid playedTime: " + playedTime);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - invalid currentPositionSeconds: " + currentPositionSeconds);
                            }

                            last_position_statistics_sent = currentPositionSeconds;
                        }

                        // The listener fires after the requests are handed to HttpRequester, not
                        // after their answers arrive. paused is cleared as well, so a later start
                        // sends its start action again.
                        if(sendStatisticsListener != null)
                        {
                            sendStatisticsListener.on(true);
                            sendStatisticsListener = null;
                            paused = false;
                        }

                        break;
                    }

                    case PLAYBACK_ACTION_ENDED:
                    {
                        long playedTime;
                        boolean live_stream_media = defaultPlayerInterface.isLiveStreamMedia();

                        // Ending stops the timer just as a pause does, so no tick follows the
                        // final report.
                        paused = true;
                        triggerStatsTimer(false);

                        if(live_stream_media)
                        {
                            if(last_system_time_sent > 0)
                            {
                                playedTime = (System.currentTimeMillis() / 1000) - last_system_time_sent;
                                // Live duration is read only now, at the end, and the report uses
                                // it as the position.
                                total_time_seconds = defaultPlayerInterface.getTotalTime() / 1000;

                                Log.d("viewsStatistic", "PLAYBACK_ACTION_ENDED ==== - LIVE STREAM - total_time_seconds: " + total_time_seconds + " - playedTime: " + playedTime);

                                if(playedTime > 0 && total_time_seconds > 0)
                                {
                                    sendSingleStatisticsToServer(ACTION_STATISTICS, playedTime, total_time_seconds);
                                }
                                else if(playedTime > 0)
                                {
                                    sendStatisticsToServer(ACTION_PLAYED, playedTime);
                                }
                                else if(total_time_seconds > 0)
                                {
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_ENDED - LIVESTREAM - invalid playedTime: " + playedTime);
                                    sendStatisticsToServer(ACTION_TIME, total_time_seconds);
                                }
                                else
                                {
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_ENDED - LIVESTREAM - invalid playedTime: " + playedTime);
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_ENDED - LIVESTREAM - invalid total_time_seconds: " + total_time_seconds);
                                }
                            }
                        }
                        else
                        {
                            // Played time is the rest of the item after the last reported
                            // position; for example total 300 and last 240 gives 60 played at 300.
                            playedTime = total_time_seconds - last_position_statistics_sent;
                            Log.d("viewsStatistic", "PLAYBACK_ACTION_ENDED ==== total_time_seconds: " + total_time_seconds + " - last_position_statistics_sent: " + last_position_statistics_sent + " - playedTime: " + playedTime);

                            if(playedTime > 0)
                            {
                                sendSingleStatisticsToServer(ACTION_STATISTICS, playedTime, total_time_seconds);
                            }
                            else
                            {
                                // A remainder of zero or less, reached at or before the last
                                // report, sends only the duration as the time.
                                sendStatisticsToServer(ACTION_TIME, total_time_seconds);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_ENDED - invalid playedTime: " + playedTime);
                            }

                            // On-demand endings always finish with a time value of 0, sent after
                            // the end report.
                            sendStatisticsToServer(ACTION_TIME, 0);
                        }

                        if(sendStatisticsListener != null)
                        {
                            sendStatisticsListener.on(true);
                            sendStatisticsListener = null;
                        }

                        break;
                    }
                }
            }
        });
    }

    /**
     * Sends impression and then start right away, on the caller's thread, without reading the
     * player or arming the timer.
     */
    public void sendEmbedStatistics()
    {
        Log.d("viewsStatistic", "EMBED = PLAYBACK_ACTION_IMPRESSION - PLAYBACK_ACTION_START");

        sendStatisticsToServer(ACTION_IMPRESSION, 0);
        sendStatisticsToServer(ACTION_START, 0);
    }

    /**
     * Sends one action with one value to each target that is set. Media goes by collection and id,
     * a channel with its program id or "undefined", and the advertisement under the collection
     * "ads"; with none set nothing is sent. The playlist id is added only when a playlist is set,
     * otherwise an empty string.
     */
    private void sendStatisticsToServer(String action, long value)
    {
        Log.d("EitvStatisticsManager", "sendStatisticsToServer - action: " + action + " - value: " + value);

        boolean playlist_exists = (playlist != null);

        if(currentMediaInfo != null)
        {
            HttpRequester.mediaViews(this, currentMediaInfo.collection, currentMediaInfo.id, action, value, playlist_exists, playlist_exists ? playlist.playlistInfo.id : "");
        }

        if(currentChannelInfo != null)
        {
            if(currentProgramInfo != null)
            {
                HttpRequester.channelViews(this, currentChannelInfo.id, currentProgramInfo.id, action, value, playlist_exists);
            }
            else
            {
                HttpRequester.channelViews(this, currentChannelInfo.id, "undefined", action, value, playlist_exists);
            }
        }

        if(currentAdvertisement != null)
        {
            HttpRequester.mediaViews(this, "ads", String.valueOf(currentAdvertisement.ad_id), action, value, playlist_exists, playlist_exists ? playlist.playlistInfo.id : "");
        }
    }

    /**
     * Same targets as sendStatisticsToServer, but through the requests that carry seconds played
     * and the position together.
     */
    private void sendSingleStatisticsToServer(String action, long played, long time)
    {
        Log.d("EitvStatisticsManager", "sendSingleStatisticsToServer - action: " + action + " - played: " + played + " - time: " + time);

        boolean playlist_exists = (playlist != null);

        if(currentMediaInfo != null)
        {
            HttpRequester.newMediaViews(this, currentMediaInfo.collection, currentMediaInfo.id, action, played, time,  playlist_exists, playlist_exists ? playlist.playlistInfo.id : "");
        }

        if(currentChannelInfo != null)
        {
            if(currentProgramInfo != null)
            {
                HttpRequester.newChannelViews(this, currentChannelInfo.id, currentProgramInfo.id, action, played, time, playlist_exists);
            }
            else
            {
                HttpRequester.newChannelViews(this, currentChannelInfo.id, "undefined", action, played, time, playlist_exists);
            }
        }

        if(currentAdvertisement != null)
        {
            HttpRequester.newMediaViews(this, "ads", String.valueOf(currentAdvertisement.ad_id), action, played, time, playlist_exists, playlist_exists ? playlist.playlistInfo.id : "");
        }
    }

    /**
     * Any running timer is cancelled first. With start true, a new timer fires first after one
     * period and then at a fixed rate on its own thread, and each tick goes back through
     * sendStatistics.
     */
    private void triggerStatsTimer(boolean start)
    {
        if(stats_timer != null)
        {
            stats_timer.cancel();
            stats_timer = null;
        }

        if(start)
        {
            Log.d("viewsStatistic", "------------------ SETTING triggerStatsTimer ------------------");

            stats_timer = new Timer();
            stats_timer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    // Ads shown by the player itself are counted on ticks; only external ads pause
                    // the tick reports.
                    if(isPlayingAds && !externalAds)
                    {
                        sendStatistics(EitvStatisticsManager.PLAYBACK_ACTION_STATS);
                    }
                    else if(!isPlayingAds)
                    {
                        sendStatistics(EitvStatisticsManager.PLAYBACK_ACTION_STATS);
                    }
                }
            }, PLAYBACK_ACTION_STATS_PERIOD, PLAYBACK_ACTION_STATS_PERIOD);
        }
    }

    private void notifyTooManyUSers()
    {
        // An answer that arrives after reset() has no player left to tell.
        if(defaultPlayerInterface != null)
        {
            defaultPlayerInterface.notifyTooManyUSers();
        }
    }

    /**
     * Only unsuccessful answers are checked: a 429 status tells the player about too many users,
     * and any other code is only logged.
     */
    @Override
    public void onResponse(Call call, Response response)
    {
        Log.d("EitvStatisticsManager", "onResponse: " + response.code());

        if(!response.isSuccessful())
        {
            if(response.raw() != null)
            {
                if(response.raw().code() == 429)
                {
                    notifyTooManyUSers();
                }
            }
        }
    }

    /**
     * Requests that fail without an HTTP answer end here; only TooManyRequestsException is passed
     * on to the player.
     */
    @Override
    public void onFailure(Call call, Throwable t)
    {
        Log.d("EitvStatisticsManager", "onFailure: " + t);

        if(t instanceof TooManyRequestsException)
        {
            notifyTooManyUSers();
        }
    }

    // LISTENER INTERFACE

    public interface SendStatisticsListener
    {
        /**
         * Called with true once the pending pause or end has been handled (or skipped), after
         * which it is dropped.
         */
        void on(boolean completed);
    }

    //SETTERS

    public void setPlaylist(Playlist playlist)
    {
        this.playlist = playlist;
    }

    public void setCurrentMediaInfo(GeneralMediaInfo mediaInfo)
    {
        currentMediaInfo = mediaInfo;
    }

    public void setCurrentAdvertisement(Advertisement currentAdvertisement)
    {
        this.currentAdvertisement = currentAdvertisement;
    }

    public void setCurrentProgramInfo(ProgramInfo programInfo)
    {
        currentProgramInfo = programInfo;
    }

    public void setCurrentChannelInfo(ChannelInfo channelInfo)
    {
        currentChannelInfo = channelInfo;
    }

    public void setDefaultPlayerInterface(EitvDefaultPlayerInterface defaultPlayerInterface)
    {
        this.defaultPlayerInterface = defaultPlayerInterface;
    }

    /**
     * Read by each timer tick, together with externalAds, to decide whether to report.
     */
    public void setIsPlayingAds(boolean isPlayingAds)
    {
        this.isPlayingAds = isPlayingAds;
    }

    /**
     * Stores the listener, then reports an end when finished is true or a pause otherwise; the
     * listener fires from that case on the UI thread.
     */
    public void sendCurrentMediaTimeStatistic(SendStatisticsListener sendStatisticsListener, boolean finished)
    {
        this.sendStatisticsListener = sendStatisticsListener;

        Log.d("viewsStatistic", "****** will send pause statistic to save media current time ******");
        sendStatistics((finished) ? EitvStatisticsManager.PLAYBACK_ACTION_ENDED : EitvStatisticsManager.PLAYBACK_ACTION_PAUSED);
    }

    /**
     * Needs a player to be set, since it reads the position directly. When an ad stopped early,
     * the duration is cut to the current position so that the end report counts only what was
     * watched. For example, total 30 with position 12 gives 12, and from a last report of 0 the
     * report is 12 played at 12. Live media re-reads the duration at the end, so the cut affects
     * only on-demand reports.
     */
    public void sendCurrentAdTimeStatistic(SendStatisticsListener sendStatisticsListener)
    {
        this.sendStatisticsListener = sendStatisticsListener;

        long current_time = defaultPlayerInterface.getCurrentTime()/ 1000;

        if(current_time > 0 && current_time < total_time_seconds)
        {
            total_time_seconds = current_time;
        }

        Log.d("viewsStatistic", "****** will send finish statistic to save ad watched time ******");
        sendStatistics(EitvStatisticsManager.PLAYBACK_ACTION_ENDED);
    }

    /**
     * Stops ticks without changing counters or sending anything.
     */
    public void disableStatsTimer()
    {
        triggerStatsTimer(false);
    }

    /**
     * Only has an effect on timer ticks while isPlayingAds is true.
     */
    public void setExternalAd(boolean externalAd)
    {
        this.externalAds = externalAd;
    }
}
