/*
 * ListAdapter for one channel's guide entries: each row shows the programme name, its start and
 * end as HH:mm in the zone given by an offset in seconds, and a label saying whether it can be
 * watched. Live programmes, and finished ones with DVR, get a click handler that passes the row's
 * ProgramInfo tag to the selection listener; other rows have no tag and no click. The live
 * programme's row inflated most recently is kept so callers can reach it through getLiveView.
 */
package com.telraren.eitvplay.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvplay.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EpgProgramsAdapter implements ListAdapter {

    private LayoutInflater layoutInflater;
    private List<ProgramInfo> programInfoList;
    private Context context;
    private EitvBaseAdapter.OnItemSelectedListener listener;
    /**
     * Set in getView whenever a live row is built and never cleared, so it points at the last such
     * row inflated.
     */
    private View liveView;
    /**
     * Offset from UTC in seconds; multiplied by 1000 below to give the zone's raw offset in
     * milliseconds.
     */
    private long time_zone_utc_offset;

    public EpgProgramsAdapter(Context context, List<ProgramInfo> programInfoList, long time_zone_utc_offset) {
        this.context = context;
        this.programInfoList = programInfoList;
        this.time_zone_utc_offset = time_zone_utc_offset;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (programInfoList != null) {
            return programInfoList.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (programInfoList != null) {
            return programInfoList.get(i);
        }

        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public View getLiveView() {
        return liveView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on each call, ignoring the recycled view.
        view = layoutInflater.inflate(R.layout.epg_program_item, null);
        TextView programNameView = view.findViewById(R.id.program_title);
        TextView startEndTimeView = view.findViewById(R.id.program_start_end_date);
        TextView watchLabelView = view.findViewById(R.id.program_watch_label);

        // These stay empty if parsing fails, so the time line then reads " - ", or for example
        // "10:00 - " when only the end fails to parse.
        String formattedStartTime = "";
        String formattedEndTime = "";
        ProgramInfo programInfo = programInfoList.get(i);
        programNameView.setText(programInfo.name);
        try {
            Locale current =  context.getResources().getConfiguration().locale;
            // Times are read and shown in the instance's zone, time_zone_utc_offset seconds from
            // UTC, as the rest of the guide reads them.
            TimeZone zone = TimeZone.getTimeZone("UTC");
            zone.setRawOffset((int) time_zone_utc_offset * 1000);
            Calendar cal = Calendar.getInstance(zone);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", current);
            sdf.setTimeZone(zone);

            Date startDate = sdf.parse(programInfo.start);
            cal.setTime(startDate);
            int startHour = cal.get(Calendar.HOUR_OF_DAY);
            int startMinute = cal.get(Calendar.MINUTE);

            // Pads single digits by hand: hour 9 and minute 5 give "09:05".
            formattedStartTime = (startHour < 10 ? "0" + startHour : startHour) + ":" + (startMinute < 10 ? "0" + startMinute : startMinute);

            Date endDate = sdf.parse(programInfo.end);
            cal.setTime(endDate);
            int endHour = cal.get(Calendar.HOUR_OF_DAY);
            int endMinute = cal.get(Calendar.MINUTE);

            formattedEndTime = (endHour < 10 ? "0" + endHour : endHour) + ":" + (endMinute < 10 ? "0" + endMinute : endMinute);

            // Epoch milliseconds, so the comparisons below do not depend on the zone used for
            // display.
            Date now = Calendar.getInstance().getTime();
            long now_time = now.getTime();
            // Reads the listener field at click time, so setSelectionListener may be called after
            // rows are built.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClicked(view.getTag());
                    }
                }
            };

            // Shown by default for parsed rows; the last branch hides it again when neither
            // watchable case holds.
            watchLabelView.setVisibility(View.VISIBLE);

            // Live when now lies between start and end inclusive and the programme is not
            // terminated; for example start 10:00, end 11:00 and now 10:30 give the live label.
            if (startDate.getTime() <= now_time && endDate.getTime() >= now_time && !programInfo.terminated) {
                watchLabelView.setText(context.getString(R.string.live));
                liveView = view;
                view.setTag(programInfo);
                view.setOnClickListener(onClickListener);
            } else if (programInfo.has_dvr && programInfo.terminated && startDate.getTime() < now_time) {
                watchLabelView.setText(context.getString(R.string.watch_from_beginning));
                view.setTag(programInfo);
                view.setOnClickListener(onClickListener);
            } else {
                watchLabelView.setVisibility(View.GONE);
                view.setTag(null);
                view.setOnClickListener(null);
            }

        } catch (ParseException e ) {
            // On a parse failure the label keeps its layout state and the row gets no tag and no
            // click handler.
            e.printStackTrace();
        }

        String startEnd = formattedStartTime + " - " + formattedEndTime ;
        startEndTimeView.setText(startEnd);

        // Focus only tints the row here; a selection is reported on click, not on focus.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.main_layout_color_semi_transp));
                }
                else {
                    view.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                }
            }
        });


        return view;
    }

    /**
     * Optional; without it, clicks on watchable rows do nothing.
     */
    public void setSelectionListener(EitvBaseAdapter.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return programInfoList.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }
}
