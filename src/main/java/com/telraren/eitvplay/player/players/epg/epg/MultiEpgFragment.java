package com.telraren.eitvplay.player.players.epg.epg;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.player.players.epg.EpgProgramsLineFragment;
import com.telraren.eitvplay.util.ColorsManager;
import com.telraren.eitvplay.util.EitvUtil;

import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The type Multi epg fragment.
 */
public class MultiEpgFragment
        extends Fragment
        implements
        DatePickerDialog.OnDateSetListener,
        MultiEpgClickListener,
        Callback,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * The Layout.
     */
    private View layout;
    /**
     * The Instance.
     */
    private Instance instance;
    /**
     * The Refresh layout.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * The Multi epg scrollview.
     */
    private HorizontalScrollView multi_epg_scrollview;
    /**
     * The Multi epg hour layout.
     */
    private LinearLayout multi_epg_hour_layout;
    /**
     * The Multi epg program layout.
     */
    private LinearLayout multi_epg_program_layout;
    /**
     * The Multi epg channel list.
     */
    private LinearLayout multi_epg_channel_list;
    /**
     * The Multi epg time indicator.
     */
    private LinearLayout multi_epg_time_indicator;
    /**
     * The Multi epg title.
     */
    private AppCompatTextView multi_epg_title;
    /**
     * The Multi epg calendar date.
     */
    private AppCompatTextView multi_epg_calendar_date;
    /**
     * The Last Selected year.
     */
    private int last_selected_year;
    /**
     * The Last Selected month.
     */
    private int last_selected_month;
    /**
     * The Last Selected day.
     */
    private int last_selected_day;
    /**
     * The Timer.
     */
    private Timer timer;
    /**
     * The Total Hours width.
     */
    private int total_hours_width;
    /**
     * The Multi epg click listener.
     */
    private MultiEpgClickListener multiEpgClickListener;
    /**
     * The Guide channel list.
     */
    private Guide guideChannelList;
    /**
     * The Default hour width.
     */
    public final int default_hour_width = 200;
    /**
     * The Hours in day.
     */
    public final int hours_in_day = 24;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layout = inflater.inflate(R.layout.epg_multi_fragment_layout, container, false);

        refreshLayout = layout.findViewById(R.id.multi_epg_refresh_layout);

        multi_epg_title = layout.findViewById(R.id.multi_epg_title);
        multi_epg_calendar_date = layout.findViewById(R.id.multi_epg_calendar_date);
        multi_epg_hour_layout = layout.findViewById(R.id.multi_epg_hour_layout);
        multi_epg_program_layout = layout.findViewById(R.id.multi_epg_program_layout);
        multi_epg_time_indicator = layout.findViewById(R.id.multi_epg_time_indicator);
        multi_epg_scrollview = layout.findViewById(R.id.multi_epg_scrollview);

        if (instance != null) {
            TypeInfo guideInfo = instance.instanceInfo.guideInfo;
            if (guideInfo != null) {
                multi_epg_title.setText(guideInfo.title);
            }
        }
        configureLayoutColors();

        // Selection resets to today each time the view is created.
        Calendar cal = Calendar.getInstance();
        last_selected_day = cal.get(Calendar.DAY_OF_MONTH);
        last_selected_month = cal.get(Calendar.MONTH);
        last_selected_year = cal.get(Calendar.YEAR);

        // build the hour bar
        buildHoursLine();

        multi_epg_channel_list = layout.findViewById(R.id.multi_epg_channel_list);
        multi_epg_channel_list.removeAllViews();

        //apply selected date in the calendar date text field.
        multi_epg_calendar_date.setText(EitvUtil.formatDateString(last_selected_day, last_selected_month + 1, last_selected_year));
        multi_epg_calendar_date.setPadding(10, 15, 0, 15);
        multi_epg_calendar_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        refreshLayout.setOnRefreshListener(this);

        // The guide is requested only when none was supplied through setGuideChannelList or it is
        // empty. Otherwise the given list is reused.
        if (guideChannelList == null || guideChannelList.list.isEmpty()) {
            onRefresh();
        } else {
            buildLayout();
        }

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer stops with the view; buildLayout starts it again for the next one.
        disableTimeLineTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so showTimeLine stops posting work to a destroyed view.
        disableTimeLineTimer();
        layout = null;
    }

    /**
     * Configure layout colors.
     */
    private void configureLayoutColors() {
        if (instance != null && ColorsManager.useInstanceColors()) {
            // Color.parseColor throws on a null or malformed string, so every instance color must
            // be a valid color value.
            int primary_main = Color.parseColor(instance.instanceInfo.color_primary_bg);
            int primary_secondary = Color.parseColor(instance.instanceInfo.color_header_bg);
            int secondary_main = Color.parseColor(instance.instanceInfo.color_body_bg);
            int secondary_secondary = Color.parseColor(instance.instanceInfo.color_body_font);
            Color.parseColor(instance.instanceInfo.color_primary_font);

            refreshLayout.setBackgroundColor(secondary_main);

            // Drawables from the same resource may share state, so recoloring here can also affect
            // other views using epg_cel_frame.
            GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.epg_cel_frame);
            drawable.setColor(secondary_main);
            drawable.setStroke(3, primary_secondary);

            multi_epg_title.setTextColor(secondary_secondary);
            multi_epg_calendar_date.setBackground(drawable);
            multi_epg_calendar_date.setTextColor(secondary_secondary);

            multi_epg_time_indicator.setBackgroundColor(primary_main);
        }
    }

    /**
     * Build layout.
     */
    private void buildLayout() {
        FragmentActivity activity = getActivity();
        if(activity==null){
            return;
        }

        multi_epg_channel_list.removeAllViews();

        int index = 0;
        for (ChannelInfo channelInfo : guideChannelList.list) {

            // Inflated with a null parent, so root layout params from the XML are ignored.
            View imageLayout = LayoutInflater.from(activity).inflate(R.layout.epg_multi_channel_image_layout, null);
            AppCompatImageView imageView = imageLayout.findViewById(R.id.multi_epg_channel_image);

            imageView.setTag(R.id.multi_epg_channel_image, channelInfo);

            // Copied into a final local so each click handler keeps its own row position.
            final int idx = index;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChannelInfo c = (ChannelInfo) v.getTag(R.id.multi_epg_channel_image);
                    onEpgChannelClick(c, idx);
                }
            });

            multi_epg_channel_list.addView(imageLayout);
            index++;
        }

        buildEpg();
        enableTimeLineTimer();

        refreshLayout.setRefreshing(false);
    }

    /**
     * Remove all fragments.
     */
    public void removeAllFragments() {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments()) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Build the last multi epg program fragments.
     */
    private void buildEpg() {
        // Old line fragments are removed in a separate transaction committed just before this one.
        // Both go through the same manager in order, so new lines never sit beside stale ones.
        removeAllFragments();

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (ChannelInfo channelInfo : guideChannelList.list) {
            EpgProgramsLineFragment fragment = new EpgProgramsLineFragment();

            fragment.setInstance(instance);
            fragment.setLastSelectedDay(last_selected_day);
            fragment.setLastSelectedMonth(last_selected_month);
            fragment.setLastSelectedYear(last_selected_year);
            fragment.setChannelId(channelInfo.id);
            // Each line gets the same total width as the hour bar, so program cells align with the
            // time header.
            fragment.setMaxWidth(total_hours_width);

            // Every line uses the same tag, so they cannot be looked up individually by tag. Their
            // order in the container follows guideChannelList order, matching the channel image
            // column.
            transaction.add(multi_epg_program_layout.getId(), fragment, EpgProgramsLineFragment.class.getName());
        }
        // commitAllowingStateLoss lets the rebuild happen after onSaveInstanceState, for example
        // from a late network response or the date picker. A state restore may then drop these
        // lines.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Build hours line. Create 48 TextViews of half an hour each.
     */
    private void buildHoursLine() {
        Calendar toDayCalendar = Calendar.getInstance();

        int day = toDayCalendar.get(Calendar.DAY_OF_MONTH);
        int month = toDayCalendar.get(Calendar.MONTH);
        int year = toDayCalendar.get(Calendar.YEAR);

        // Midnight today. Milliseconds are not cleared, but only hour and minute are displayed.
        toDayCalendar.set(year, month, day, 0, 0, 0);

        multi_epg_hour_layout.removeAllViews();

        total_hours_width = 0;

        // 48 half-hour cells of default_hour_width / 2 = 100 dp. total_hours_width ends at 4800
        // and is in dp, not pixels. It is always built from today's midnight, whatever date is
        // selected.
        for (int i = 0; i < hours_in_day * 2; i++) {
            buildTimeView(default_hour_width / 2, toDayCalendar);
            toDayCalendar.add(Calendar.MINUTE, 30);
            total_hours_width += default_hour_width / 2;
        }
    }

    /**
     * Build a simple TextView containing the hour of the day
     *
     * @param width  the width for the hour cell
     * @param timing the time shown in the cell
     */
    private void buildTimeView(int width, Calendar timing) {
        FragmentActivity activity = getActivity();
        if(activity==null){
            return;
        }

        int hour = timing.get(Calendar.HOUR_OF_DAY);
        int minutes = timing.get(Calendar.MINUTE);

        AppCompatTextView hourView = new AppCompatTextView(activity);
        hourView.setText(String.format(Locale.getDefault(), "%02d:%02d", hour, minutes));
        hourView.setPadding(10, 15, 0, 15);
        hourView.setBackgroundResource(R.drawable.epg_cel_frame);

        if (instance != null && ColorsManager.useInstanceColors()) {
            int primary_secondary = Color.parseColor(instance.instanceInfo.color_header_bg);
            int secondary_main = Color.parseColor(instance.instanceInfo.color_body_bg);
            int secondary_secondary = Color.parseColor(instance.instanceInfo.color_body_font);

            GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.epg_cel_frame);
            drawable.setColor(secondary_main);
            drawable.setStroke(3, primary_secondary);
            hourView.setBackground(drawable);
            hourView.setTextColor(secondary_secondary);
        }

        hourView.setGravity(Gravity.CENTER_VERTICAL);
        // The cell width is given in dp and converted here, while total_hours_width keeps the dp
        // value.
        width = EitvUtil.dpToPx(getActivity(), width);
        hourView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        multi_epg_hour_layout.addView(hourView);
    }

    /**
     * Enable the time line timer.
     * Create a timer task that will run each 1 second to reprint the time line timer.
     */
    private void enableTimeLineTimer() {
        if (timer == null) {
            timer = new Timer();
            // Runs the first time immediately and then every second at a fixed rate. The null
            // check keeps repeated buildLayout calls from stacking several timers.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    showTimeLine();
                }
            }, 0, 1000);
        }
    }

    /**
     * Cancel timer task and set the timer variable to null;
     */
    private void disableTimeLineTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Run in activity's UI Task... while the time line is not yet completely visible, it is set to the
     * correct time position; otherwise the timer is stopped.
     */
    private void showTimeLine() {
        Activity activity = getActivity();
        if(activity==null){
            return;
        }

        // The timer thread must not touch views, so the work is posted to the UI thread.
        // getActivity() is checked on the timer thread first because the fragment may already be
        // detached.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once the marker is fully on screen the timer stops. It restarts only when
                // buildLayout runs again or a date is picked, so after the user scrolls away the
                // marker no longer follows the clock.
                if (lineIndicatorIsVisible()) {
                    scrollToTimeLine();
                } else {
                    disableTimeLineTimer();
                }
            }
        });
    }

    /**
     * Check whether the time line indicator still has to be brought into view.
     *
     * @return `true` if the indicator is not yet completely visible at the screen.
     */
    private boolean lineIndicatorIsVisible() {
        Rect bounds = new Rect();
        if (multi_epg_time_indicator.getGlobalVisibleRect(bounds)) {
            // Returns true while the indicator is clipped or off screen. The name reads the other
            // way: true means "keep scrolling", false stops the timer.
            return multi_epg_time_indicator.getHeight() != bounds.height() ||
                    multi_epg_time_indicator.getWidth() != bounds.width();
        }
        // getGlobalVisibleRect returns false when no part is visible, including before the first
        // layout. In that case scrolling must continue.
        return true;
    }

    /**
     * get the correct position for display the time line indicator
     * and hide the indicator in case the selected day differs from the current day
     */
    private void scrollToTimeLine() {
        Calendar nowTime = Calendar.getInstance();
        int day = nowTime.get(Calendar.DAY_OF_MONTH);

        // Only the day of month is compared, not month or year. A date picked on the same day
        // number in another month still shows the marker.
        if (day != last_selected_day) {
            multi_epg_time_indicator.setVisibility(View.GONE);
            return;
        }

        int init_hour = 0;
        int init_minute = 0;


        Calendar df = Calendar.getInstance();

        day = df.get(Calendar.DAY_OF_MONTH);
        int month = df.get(Calendar.MONTH);
        int year = df.get(Calendar.YEAR);

        df.set(year, month, day, init_hour, init_minute, 0);

        // hours since midnight
        long seconds_from_initial_date = (nowTime.getTimeInMillis() / 1000) - (df.getTimeInMillis() / 1000);
        double hours = seconds_from_initial_date / 60D / 60D;

        // calculate the position of the current time
        int hour_width = (total_hours_width / hours_in_day);
        // hours times the per-hour width gives the offset in dp, converted to pixels below.
        // Example: at 13:30, hours is 13.5; with total_hours_width 4800 the hour width is 200, so
        // left_margin is 2700 dp.
        int left_margin = (int) (hours * hour_width);
        int total_height = multi_epg_program_layout.getMeasuredHeight() + multi_epg_hour_layout.getMeasuredHeight();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(EitvUtil.dpToPx(getActivity(), 2), total_height);

        params.leftMargin = EitvUtil.dpToPx(getActivity(), left_margin);

        multi_epg_time_indicator.setLayoutParams(params);
        multi_epg_time_indicator.setVisibility(View.VISIBLE);

        int dp = EitvUtil.dpToPx(getContext(), 50);
        // Scrolls so the marker sits 50 dp from the left edge. getLeft() is read before the new
        // layout params are applied by a layout pass, so the position may lag one timer tick
        // behind.
        multi_epg_scrollview.smoothScrollTo((multi_epg_time_indicator.getLeft() - dp), 0);
    }

    /**
     * Show date picker calendar dialog.
     * the user can select another date to get the programs yet recorded from here.
     */
    private void showDatePicker() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // Zero means no date was ever chosen. After onCreateView the fields are always set, so the
        // else branch seeds them with today.
        if (last_selected_year > 0) {
            year = last_selected_year;
            month = last_selected_month;
            day = last_selected_day;
        } else {
            last_selected_year = year;
            last_selected_month = month;
            last_selected_day = day;
        }

        FragmentActivity activity = getActivity();
        if(activity!=null) {
            DatePickerDialog dialog = new DatePickerDialog(activity, this, year, month, day);
            dialog.show();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        last_selected_year = year;
        last_selected_month = month;
        last_selected_day = dayOfMonth;

        multi_epg_calendar_date.setText(EitvUtil.formatDateString(dayOfMonth, month + 1, year));
        // Only the program lines are rebuilt for the new date. The hour bar and channel column
        // stay unchanged.
        buildEpg();
        multi_epg_scrollview.smoothScrollTo(0, 0);
        // The marker is placed again, or hidden on a day other than today, and follows the clock
        // again even when its timer had stopped.
        scrollToTimeLine();
        enableTimeLineTimer();
    }

    @Override
    public void onEpgChannelClick(ChannelInfo channelInfo, int position) {
        // The refreshing flag blocks clicks while a guide load is running. It is set and cleared
        // around a synchronous callback, so it only guards against re-entry.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
            if (multiEpgClickListener != null) {
                multiEpgClickListener.onEpgChannelClick(channelInfo, position);
            }
            refreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onProgramClicked(ProgramInfo programInfo) {
        if (!refreshLayout.isRefreshing()) {
            if (multiEpgClickListener != null) {
                multiEpgClickListener.onProgramClicked(programInfo);
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The raw Callback does not type the body, so it is checked before casting. On failure or
        // a wrong body the old list and layout stay.
        if (response.isSuccessful() && response.body() instanceof Guide) {
            guideChannelList = ((Guide) response.body());
            buildLayout();
        }
        // Also covers unsuccessful responses; onFailure clears it for a network error.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // The result arrives in onResponse or onFailure on this fragment.
        refreshLayout.setRefreshing(true);
        HttpRequester.requestGuide(this);
    }

    /**
     * Sets instance.
     *
     * @param instance the instance
     */
    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    /**
     * Sets multi epg click listener.
     *
     * @param multiEpgClickListener the multi epg click listener
     */
    public void setMultiEpgClickListener(MultiEpgClickListener multiEpgClickListener) {
        this.multiEpgClickListener = multiEpgClickListener;
    }

    /**
     * Sets guide channel list.
     *
     * @param guideChannelList the guide channel list
     */
    public void setGuideChannelList(Guide guideChannelList) {
        this.guideChannelList = guideChannelList;
    }
}
