/*
 * Shows a single-channel program guide card: the selected program with its time range, description
 * and DVR badge, plus the program that follows it. A host sets the channel, guide and click
 * listener before the view is created, and onCreateView then draws the program airing now or an
 * unavailable placeholder. D-pad left and right step through the loaded day's list. The day
 * buttons fetch another day's guide through HttpRequester, with this fragment as the Retrofit
 * callback, and a 30-second timer moves the card forward when the next program starts. Selecting a
 * DVR-capable program asks for confirmation and hands it to the listener.
 */
package com.telraren.eitvplay.player.players.epg.epg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.telraren.eitvcloudapi.model.ChannelGuide;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.util.ColorsManager;
import com.telraren.eitvplay.util.CustomDialog;
import com.telraren.eitvplay.util.DefaultDialogListener;
import com.telraren.eitvplay.util.EitvUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EpgFragment extends Fragment implements Callback {

    private TextView epg_calendar_date;
    private TextView epg_live_btn;
    private TextView epg_program_current;
    private TextView epg_program_current_dvr;
    private TextView epg_program_next_hour;
    private TextView epg_program_current_description;
    private TextView epg_program_current_hour;
    private TextView epg_program_next_text;
    private TextView epg_program_next;
    private TextView epg_program_now_text;

    private ImageButton epg_next_day_button;
    private ImageButton epg_previous_day_button;
    private ImageView epg_program_current_image;
    private ProgressBar epg_loading_progress;
    private View layout;
    private LinearLayout epg_program_layout;
    private CardView epg_main_layout;

    /**
     * The day shown, kept as Calendar fields with a zero-based month; the day buttons step from it
     * and onDateSet replaces it.
     */
    private int last_selected_year;
    private int last_selected_month;
    private int last_selected_day;

    /**
     * The time that day limits are measured from; it is set at creation and refreshed by the timer
     * every 30 seconds while a program is selected.
     */
    private Date currentDate;

    private SimpleDateFormat sdf;
    private Timer timer;
    /**
     * The program on the card; the step and timer logic find it in guide.programs with indexOf.
     */
    private ProgramInfo lastSelectedProgram;

    private ChannelGuide guide;

    private EpgProgramClickListener clickListener;
    private ChannelInfo channelInfo;
    /**
     * The pending guide request for a newly picked day, kept so that a later pick or destroy can
     * cancel it.
     */
    private Call currentHttpRequest;
    private Instance instance;

    /**
     * channelInfo must be set before this runs, as its type and thumbnail URL are read below.
     */
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.epg_fragment_layout, container, false);
        epg_main_layout = layout.findViewById(R.id.epg_main_layout);
        epg_calendar_date = layout.findViewById(R.id.epg_calendar_date);
        epg_program_current = layout.findViewById(R.id.epg_program_current);
        epg_program_current_hour = layout.findViewById(R.id.epg_program_current_hour);
        epg_program_next = layout.findViewById(R.id.epg_program_next);
        epg_program_next_hour = layout.findViewById(R.id.epg_program_next_hour);
        epg_program_current_description = layout.findViewById(R.id.epg_program_current_description);
        epg_next_day_button = layout.findViewById(R.id.epg_next_day_button);
        epg_previous_day_button = layout.findViewById(R.id.epg_previous_day_button);
        epg_program_current_image = layout.findViewById(R.id.epg_program_current_image);
        epg_loading_progress = layout.findViewById(R.id.epg_main_progress_bar);
        epg_program_layout = layout.findViewById(R.id.epg_program_info_layout);
        epg_program_current_dvr = layout.findViewById(R.id.epg_program_current_dvr);
        epg_program_next_text = layout.findViewById(R.id.epg_program_next_text);
        epg_program_now_text = layout.findViewById(R.id.epg_program_now_text);

        // Replaces any instance passed to setInstance with the application's current one.
        instance = EitvApplication.getInstance().getCurrentInstance();

        configureLayoutColors();

        Calendar c = Calendar.getInstance();
        int current_day = c.get(Calendar.DAY_OF_MONTH);
        int current_month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);

        last_selected_year = year;
        last_selected_month = current_month;
        last_selected_day = current_day;

        Locale current = getResources().getConfiguration().locale;
        // The 'Z' is quoted, so it is matched as a literal character and times are read in the
        // formatter's default zone.
        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", current);
        currentDate = c.getTime();

        // Calendar months run from zero, so month index 4 is shown as 5.
        epg_calendar_date.setText(EitvUtil.formatDateString(last_selected_day, last_selected_month + 1, last_selected_year));

        //Main Layout
        epg_main_layout.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus)
                view.setForeground(ResourcesCompat.getDrawable(view.getResources(), R.drawable.general_media_item_selector, null));
            else
                view.setForeground(null);
        });

        // Only key-down of left and right is consumed; every other key returns false, so normal
        // focus movement still works.
        epg_main_layout.setOnKeyListener((view, keyCode, event) -> {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                showPreviousProgram();
                return true;
            } else if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                showNextProgram();
                return true;
            }
            return false;
        });
        // The tag holds the displayed program, or null when the placeholder is shown, so only DVR
        // programs open the dialog.
        epg_main_layout.setOnClickListener(view -> {
            ProgramInfo program = (ProgramInfo) view.getTag();
            if (program != null && program.has_dvr)
                showProgramDialogConfirm(program);
        });

        //Next Day
        epg_next_day_button.setOnClickListener(v -> {
            Calendar next = Calendar.getInstance();
            next.set(last_selected_year, last_selected_month, last_selected_day, 0, 0);
            next.add(Calendar.DATE, 1);
            // Whole days from now to the next day's midnight, truncated: at 15:00 today, the day
            // after tomorrow gives 33 hours, which is 1 day. With diff below 3, up to three days
            // ahead can be reached from that hour.
            long diffTime = next.getTime().getTime() - currentDate.getTime();
            int diff = (int) (diffTime / (1000 * 60 * 60 * 24));
            if (diff < 3) {
                onDateSet(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
            }
        });

        //Previous Day
        epg_previous_day_button.setOnClickListener(v -> {
            Calendar previous = Calendar.getInstance();
            previous.set(last_selected_year, last_selected_month, last_selected_day, 0, 0);
            previous.add(Calendar.DATE, -1);

            // Measured the other way, from the earlier midnight to now: at 15:00, seven days back
            // gives 159 hours, or 6 days, while eight back gives 7, which the check below rejects.
            long diffTime = currentDate.getTime() - previous.getTime().getTime();

            int diff = (int) (diffTime / (1000 * 60 * 60 * 24));
            if (diff < 7) {
                onDateSet(previous.get(Calendar.YEAR), previous.get(Calendar.MONTH), previous.get(Calendar.DAY_OF_MONTH));
            }
        });

        // Channels of this type get no day navigation and keep only the guide passed in.
        if ("hdhomerun".equals(channelInfo.type)) {
            epg_next_day_button.setVisibility(View.GONE);
            epg_previous_day_button.setVisibility(View.GONE);
        }

        // Null arguments make buildPrograms pick the program airing now rather than a given one.
        if (guide != null && guide.programs.size() > 0) {
            buildPrograms(null, null);
        } else {
            buildEmptyPrograms();
        }

        enableTimeLineTimer();

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus goes to the card on each resume so the D-pad handlers above receive keys.
        if (epg_main_layout != null)
            epg_main_layout.requestFocus();
    }

    @Override
    public void onDestroy() {
        // The timer and a day's guide still loading are cancelled first so they stop touching
        // fields that are cleared below.
        disableTimeLineTimer();
        if (currentHttpRequest != null)
            currentHttpRequest.cancel();

        instance = null;
        channelInfo = null;
        guide = null;
        clickListener = null;
        timer = null;
        lastSelectedProgram = null;

        epg_main_layout = null;
        epg_program_layout = null;
        epg_loading_progress = null;
        epg_calendar_date = null;
        epg_live_btn = null;
        epg_program_current = null;
        epg_program_current_hour = null;
        epg_program_next = null;
        epg_program_next_hour = null;
        epg_program_current_description = null;
        epg_next_day_button = null;
        epg_previous_day_button = null;
        epg_program_current_image = null;
        layout = null;

        super.onDestroy();
    }

    /**
     * Does nothing when no instance is known; otherwise color_primary_bg must be a string
     * Color.parseColor accepts, or it throws IllegalArgumentException.
     */
    private void configureLayoutColors() {

        if (instance != null) {

            int white = getResources().getColor(R.color.white);
            int primaryColor = Color.parseColor(instance.instanceInfo.color_primary_bg);

            epg_calendar_date.setTextColor(white);
            epg_program_current.setTextColor(white);
            epg_program_next.setTextColor(white);
            epg_program_current_hour.setTextColor(white);
            epg_program_next_hour.setTextColor(white);

            epg_program_current_dvr.setBackgroundColor(primaryColor);

            ColorsManager.configureTextImageButtonColors(epg_previous_day_button);
            ColorsManager.configureTextImageButtonColors(epg_next_day_button);
            ColorsManager.configureProgressBarColor(epg_loading_progress);
        }
    }

    /**
     * Moves the card one program forward in the loaded list and shows the program after it as
     * next. With five programs and the card at index 3, p1 is index 4 and p2 is null because index
     * equals size minus two. If lastSelectedProgram is not in the list, indexOf gives -1 and the
     * first program is shown.
     */
    public void showNextProgram() {
        if (lastSelectedProgram == null)
            return;
        int index = guide.programs.indexOf(lastSelectedProgram);

        if (index < guide.programs.size() - 1) {
            ProgramInfo p1 = guide.programs.get(index + 1);

            ProgramInfo p2 = index == guide.programs.size() - 2 ? null : guide.programs.get(index + 2);

            buildPrograms(p1, p2);
        }
    }

    /**
     * Moves back one program; the program that was on the card becomes the next entry.
     */
    public void showPreviousProgram() {
        if (lastSelectedProgram == null)
            return;
        int index = guide.programs.indexOf(lastSelectedProgram);

        if (index > 0) {
            ProgramInfo p1 = guide.programs.get(index - 1);

            buildPrograms(p1, lastSelectedProgram);
        }
    }

    /**
     * Returns early when a timer exists, so repeated calls never start a second one.
     */
    private void enableTimeLineTimer() {

        if (timer != null)
            return;

        TimerTask task = new TimerTask() {

            // Runs on the Timer's own thread, at once and then every 30 seconds; UI work is passed
            // on through updateCurrentProgram.
            public void run() {
                if (lastSelectedProgram != null) {
                    Calendar currentCalendar = Calendar.getInstance();
                    currentDate = currentCalendar.getTime();

                    updateCurrentProgram();
                }
            }
        };
        timer = new Timer();
        timer.scheduleAtFixedRate(task, 0, 30000);
    }

    private void disableTimeLineTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * With p1 null, finds the current program in the guide; otherwise shows p1 and, if given, p2
     * as next. Empty strings mark missing values: when no program is current, the card gets blank
     * text and lastSelectedProgram keeps its old value.
     */
    private void buildPrograms(ProgramInfo p1, ProgramInfo p2) {

        if (guide == null)
            return;

        String nextTitle = "";
        String originTitle = "";
        String originProgramDescription = "";
        String descriptionStart = "";
        String descriptionEnd = "";
        String nextStart = "";
        String nextEnd = "";
        boolean has_dvr = false;

        if (p1 == null) {
            boolean first = false;
            // Scans in list order; after a current program is found, the next one that is not
            // current becomes the next entry and ends the loop.
            for (ProgramInfo program : guide.programs) {
                if (EitvUtil.isCurrentProgram(program)) {
                    first = true;
                    lastSelectedProgram = program;
                    originTitle = program.name;
                    originProgramDescription = program.description;
                    descriptionStart = program.start;
                    descriptionEnd = program.end;
                    has_dvr = program.has_dvr;

                    epg_main_layout.setTag(program);

                    SimpleTarget target = new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            epg_program_current_image.setImageBitmap(bitmap);
                            epg_program_current_image.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadein));
                        }
                    };

                    // The channel thumbnail is loaded only in this branch; stepping with a given
                    // p1 keeps whatever image is already shown.
                    EitvUtil.loadImage(getContext(), channelInfo.thumb_url, target, true);

                } else if (first) {
                    nextTitle = program.name;
                    nextStart = program.start;
                    nextEnd = program.end;
                    break;
                }
            }
        } else {
            lastSelectedProgram = p1;
            originTitle = p1.name;
            originProgramDescription = p1.description;
            descriptionStart = p1.start;
            descriptionEnd = p1.end;
            has_dvr = p1.has_dvr;

            epg_main_layout.setTag(p1);

            if (p2 != null) {
                nextTitle = p2.name;
                nextStart = p2.start;
                nextEnd = p2.end;
            }
        }

        epg_program_layout.setVisibility(View.VISIBLE);
        epg_program_current.setText(originTitle);
        epg_program_current_description.setText(originProgramDescription);
        configureProgramHour(descriptionStart, descriptionEnd, epg_program_current_hour);
        epg_program_current_dvr.setVisibility(has_dvr ? View.VISIBLE : View.GONE);

        // The now and next labels appear only while the card shows the program airing now; the
        // next label also needs a title and a start time.
        if (EitvUtil.isCurrentProgram(lastSelectedProgram)) {
            epg_program_now_text.setVisibility(View.VISIBLE);
            epg_program_next_text.setVisibility((nextTitle.isEmpty() || nextStart.isEmpty()) ? View.GONE : View.VISIBLE);
        } else {
            epg_program_now_text.setVisibility(View.GONE);
            epg_program_next_text.setVisibility(View.GONE);
        }

        if (!nextTitle.isEmpty() && !nextStart.isEmpty()) {
            epg_program_next.setText(nextTitle);
            configureProgramHour(nextStart, nextEnd, epg_program_next_hour);

            epg_program_next.setVisibility(View.VISIBLE);
            epg_program_next_hour.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space the next row takes in the layout.
            epg_program_next.setVisibility(View.INVISIBLE);
            epg_program_next_hour.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the placeholder used when a guide is missing or empty; the null tag turns off the DVR
     * click.
     */
    private void buildEmptyPrograms() {

        if (epg_program_layout == null)
            return;

        epg_program_layout.setVisibility(View.VISIBLE);
        epg_program_current_hour.setText("00:00 - 23:59");
        epg_program_current.setText(R.string.program_unavailable);
        epg_program_current_description.setText("");
        epg_program_next_hour.setText("");
        epg_program_next.setText("");

        epg_main_layout.setTag(null);

        SimpleTarget target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                epg_program_current_image.setImageBitmap(bitmap);
                epg_program_current_image.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadein));
            }
        };

        EitvUtil.loadImage(getContext(), channelInfo.thumb_url, target, true);
    }

    /**
     * Writes "HH:mm - HH:mm" from two guide timestamps: a start of ...T09:05:00.000Z gives 09:05,
     * since values below 10 get a leading zero. If either string fails to parse, including an
     * empty one, the view is hidden instead.
     */
    private void configureProgramHour(String start, String end, TextView txt) {
        try {
            String auxS;
            String auxE;
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(start));
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);

            auxS = (hour < 10 ? "0" + hour : hour + "") + ":" + (minute < 10 ? "0" + minute : minute + "");

            cal.setTime(sdf.parse(end));
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);

            auxE = (hour < 10 ? "0" + hour : hour + "") + ":" + (minute < 10 ? "0" + minute : minute + "");

            txt.setText(auxS + " - " + auxE);
            txt.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            txt.setVisibility(View.GONE);
        }
    }

    /**
     * Advances the card only when its program has ended and the one right after it is now airing;
     * a card the user moved further away is left as it is.
     */
    private void updateCurrentProgram() {

        Activity activity = getActivity();

        if (activity == null)
            return;

        // Posted to the UI thread because the timer calls this from its own thread.
        activity.runOnUiThread(() -> {
            if (!EitvUtil.isCurrentProgram(lastSelectedProgram)) {
                int index = guide.programs.indexOf(lastSelectedProgram);
                if (index < guide.programs.size() - 1 && EitvUtil.isCurrentProgram(guide.programs.get(index + 1))) {
                    showNextProgram();
                }
            }
        });
    }

    /**
     * Cancels any earlier day request so only the latest pick updates the card, then hides the
     * program card and shows the spinner until a result arrives.
     */
    private void requestEpg(String date) {

        if (currentHttpRequest != null)
            currentHttpRequest.cancel();

        epg_program_layout.setVisibility(View.INVISIBLE);
        epg_program_current_description.setText("");

        showLoading(true);

        currentHttpRequest = HttpRequester.requestChannelGuide(this, channelInfo.id, date);
    }

    /**
     * Takes a zero-based month, as Calendar gives it; month index 4 and day 9 request Y-05-09 for
     * year Y.
     */
    public void onDateSet(int y, int m, int d) {

        last_selected_year = y;
        last_selected_month = m;
        last_selected_day = d;

        epg_calendar_date.setText(EitvUtil.formatDateString(last_selected_day, last_selected_month + 1, last_selected_year));

        requestEpg(String.format(Locale.getDefault(), "%d-%02d-%02d", y, m + 1, d));
    }

    /**
     * Returns when detached, since the dialog needs the activity's fragment manager.
     */
    private void showProgramDialogConfirm(ProgramInfo program) {

        if (getActivity() == null)
            return;

        CustomDialog.newInstance(
                getResources().getString(R.string.watch_program),
                getString(R.string.watch_program_confirmation),
                getString(R.string.yes),
                getString(R.string.cancel),
                new DefaultDialogListener() {
                    @Override
                    public void onAcceptButtonClicked() {
                        // The listener is read at accept time, so one cleared by onDestroy
                        // receives nothing.
                        if (clickListener != null)
                            clickListener.onProgramClicked(program);
                    }
                }, false, CustomDialog.DEFAULT_CODE, true).showDialog(getActivity().getSupportFragmentManager());
    }


    /**
     * Replaces the guide with the fetched day and shows its first program and the one after it,
     * not the program airing now.
     */
    @Override
    public void onResponse(Call call, Response response) {

        currentHttpRequest = null;
        
        // Any body that is not a ChannelGuide, such as the null body Retrofit gives for an error
        // status, is handled as a failure.
        if (response.body() instanceof ChannelGuide) {

            guide = (ChannelGuide) response.body();

            if (guide.programs.size() > 0)
                buildPrograms(guide.programs.get(0), guide.programs.size() > 1 ? guide.programs.get(1) : null);
            else
                buildEmptyPrograms();
        } else {
            onFailure(call, null);
        }

        showLoading(false);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // The loading spinner is hidden only while the fragment is attached; on failure the
        // previous guide stays in place, shown again as requestEpg hid it. A call cancelled for a
        // newer day or at destroy leaves the card alone.
        if (isAdded())
            showLoading(false);
        if (isAdded() && !call.isCanceled()) {
            ProgramInfo shown = (ProgramInfo) epg_main_layout.getTag();
            epg_program_current_description.setText(shown != null ? shown.description : "");
            epg_program_layout.setVisibility(View.VISIBLE);
        }
    }

    public void showLoading(boolean show) {
        if (epg_loading_progress != null)
            epg_loading_progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Read when the view is built and by the step and timer logic; setting it afterwards does not
     * redraw the card.
     */
    public void setChannelGuide(ChannelGuide channelGuide) {
        this.guide = channelGuide;
    }

    /**
     * Must be called before the view is created.
     */
    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    public void setClickListener(EpgProgramClickListener programClickListener) {
        clickListener = programClickListener;
    }

    /**
     * onCreateView overwrites this with the application's current instance.
     */
    public void setInstance(Instance instance) {
        this.instance = instance;
    }
}
