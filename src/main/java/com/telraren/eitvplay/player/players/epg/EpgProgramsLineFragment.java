/*
 * Draws one channel's programmes for a chosen day as a horizontal row of cells whose widths are
 * proportional to their durations, with maxWidth dp standing for 24 hours. The setters store the
 * channel, the date, the width and the instance before onCreateView runs. onCreateView sizes the
 * row and requests the channel's guide for that date, and onResponse fills the row through
 * buildPrograms. Gaps between programmes become empty spaces, so each cell starts at its own time
 * of day.
 */
package com.telraren.eitvplay.player.players.epg;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.ChannelGuide;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.player.players.epg.epg.EpgProgramClickListener;
import com.telraren.eitvplay.util.EitvUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One channel's programmes of the selected day as a line of cells, placed on the same time scale
 * as the multi-channel guide's hour bar: maxWidth dp is the whole day. A programme with DVR is
 * handed to the parent fragment's click listener when clicked.
 */
public class EpgProgramsLineFragment extends Fragment implements Callback {

    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    private Instance instance;
    private int lastSelectedDay;
    private int lastSelectedMonth;
    private int lastSelectedYear;
    private String channelId;
    private int maxWidth;
    private LinearLayout line;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        line = new LinearLayout(getActivity());
        line.setOrientation(LinearLayout.HORIZONTAL);
        // The row is 80 dp high and maxWidth dp wide, which is the full day at the guide's scale.
        line.setLayoutParams(new ViewGroup.LayoutParams(EitvUtil.dpToPx(getActivity(), maxWidth), EitvUtil.dpToPx(getActivity(), 80)));

        // The month is kept zero-based as Calendar uses it, so index 0 is sent as 01; month and
        // day are zero-padded to two digits.
        HttpRequester.requestChannelGuide(this, channelId,
                String.format(Locale.US, "%d-%02d-%02d", lastSelectedYear, lastSelectedMonth + 1, lastSelectedDay));
        return line;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that onResponse ignores a reply that arrives after the view is gone.
        line = null;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The row is filled only while the view exists and the body is a ChannelGuide with a
        // programme list; any other reply leaves the row blank.
        if (line != null && response.isSuccessful() && response.body() instanceof ChannelGuide
                && ((ChannelGuide) response.body()).programs != null)
            buildPrograms((ChannelGuide) response.body());
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        t.printStackTrace();
    }

    private void buildPrograms(ChannelGuide guide) {
        Calendar day = Calendar.getInstance();
        day.set(lastSelectedYear, lastSelectedMonth, lastSelectedDay, 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        // position starts at local midnight of the chosen day and then tracks where the last
        // placed cell ends.
        long position = day.getTimeInMillis();
        long dayEnd = position + DAY_MS;
        // Times are read in the device's zone, as the hour bar and the time line are.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

        // Removes earlier cells so that a second reply replaces the row instead of appending to
        // it.
        line.removeAllViews();
        for (ProgramInfo program : guide.programs) {
            try {
                // Clamping to position cuts off any part of a programme that began before midnight
                // or overlaps the previous cell, and clamping the end to dayEnd cuts off whatever
                // runs past the day's end.
                long start = Math.max(sdf.parse(program.start).getTime(), position);
                long end = Math.min(sdf.parse(program.end).getTime(), dayEnd);
                if (end <= start)
                    continue;
                // A gap before the programme becomes a Space of that length. With maxWidth 2880
                // and a first programme from 01:00 to 02:00, this gives a 120 dp space and a 120
                // dp cell, and position moves to 02:00.
                if (start > position)
                    line.addView(new Space(getActivity()), new LinearLayout.LayoutParams(width(start - position), ViewGroup.LayoutParams.MATCH_PARENT));
                line.addView(programView(program), new LinearLayout.LayoutParams(width(end - start), ViewGroup.LayoutParams.MATCH_PARENT));
                position = end;
            } catch (Exception e) {
                // A programme whose times fail to parse is skipped and position stays where it
                // was, so the next gap takes up its time.
                e.printStackTrace();
            }
        }
    }

    private int width(long durationMs) {
        // Scales milliseconds by maxWidth / DAY_MS, truncated to whole dp before conversion to
        // pixels: with maxWidth 2880, 30 minutes (1800000 ms) gives 60 dp.
        return EitvUtil.dpToPx(getActivity(), (int) (durationMs * maxWidth / DAY_MS));
    }

    private View programView(ProgramInfo program) {
        Context context = getActivity();
        AppCompatTextView cell = new AppCompatTextView(context);
        cell.setText(program.name != null ? program.name : program.title);
        cell.setSingleLine(true);
        cell.setEllipsize(TextUtils.TruncateAt.END);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setPadding(10, 0, 10, 0);
        cell.setBackgroundResource(R.drawable.epg_program_cell);
        cell.setTextColor(instance != null ? Color.parseColor(instance.instanceInfo.color_body_font) : getResources().getColor(R.color.white));
        // Programmes without DVR can't be watched from the guide and are shown dimmed.
        cell.setAlpha(program.has_dvr ? 1f : 0.6f);
        cell.setFocusable(true);
        // A click reaches the listener only for a DVR programme, and only when the parent fragment
        // implements EpgProgramClickListener; clicks on dimmed cells do nothing.
        cell.setOnClickListener(v -> {
            if (program.has_dvr && getParentFragment() instanceof EpgProgramClickListener)
                ((EpgProgramClickListener) getParentFragment()).onProgramClicked(program);
        });
        return cell;
    }

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    public void setLastSelectedDay(int lastSelectedDay) {
        this.lastSelectedDay = lastSelectedDay;
    }

    public void setLastSelectedMonth(int lastSelectedMonth) {
        this.lastSelectedMonth = lastSelectedMonth;
    }

    public void setLastSelectedYear(int lastSelectedYear) {
        this.lastSelectedYear = lastSelectedYear;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }
}
