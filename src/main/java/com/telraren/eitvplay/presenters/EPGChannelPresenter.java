/*
 * Presents the rows of an EPG channel column. Each row shows a channel logo and name, the program
 * airing now with its start and end hours and a progress bar, and the program that follows. Bound
 * holders are tracked in visibleChannels, so a left or right D-pad press on any row toggles every
 * tracked row between a collapsed width and 1.8 times that width with a one-second animation. The
 * same toggle shows or hides the now/after labels and the next program. Program data comes from
 * the GuideCached given at construction, matched by channel id against the current time.
 */
package com.telraren.eitvplay.presenters;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.leanback.widget.Presenter;

import com.telraren.eitvcloudapi.model.ChannelGuideCached;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GuideCached;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.util.ColorsManager;
import com.telraren.eitvplay.util.EitvUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

public class EPGChannelPresenter extends Presenter {
    private Context context;
    private LayoutInflater inflater;
    private GridItemPresenter.OnBindListener onBindListener;
    private Instance instance;
    private GuideCached guideCached;
    /**
     * Reassigned on every configureChannelPrograms call; setCurrentAndNextProgram uses its own
     * local formatter instead.
     */
    private SimpleDateFormat sdf;
    /**
     * Holds the holders currently bound (added in onBindViewHolder, removed in
     * onUnbindViewHolder); expandItems animates every entry.
     */
    private LinkedList<EPGChannelItemHolder> visibleChannels;
    private boolean isExpanded = false;
    /**
     * 0 means the collapsed width has not been measured yet; expandItems fills it in from the
     * first row on the first toggle.
     */
    private int main_layout_width = 0;

    public EPGChannelPresenter(Context context, GridItemPresenter.OnBindListener onBindListener,
                               GuideCached guideCached) {
        this.context = context;
        this.onBindListener = onBindListener;
        this.instance = EitvApplication.getInstance().getCurrentInstance();
        this.guideCached = guideCached;
        this.inflater = LayoutInflater.from(EitvApplication.getInstance());
        visibleChannels = new LinkedList<>();
    }

    /**
     * Toggles only while expanded, so a call in the collapsed state or with no bound rows changes
     * nothing.
     */
    public void colapseItems() {
        if (visibleChannels != null && visibleChannels.size() > 0) {
            if (isExpanded) {
                expandItems();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.epg_channel_list_item_layout, parent, false);
        return new EPGChannelItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        if (viewHolder instanceof EPGChannelItemHolder) {
            EPGChannelItemHolder holder = (EPGChannelItemHolder) viewHolder;
            visibleChannels.add(holder);
            // The listener is replaced on every bind; it reads v.hasFocus() rather than the
            // callback argument. A focused row gets the instance's primary background and a
            // contrasting bar tint, and an unfocused row is transparent.
            holder.main_layout.setOnFocusChangeListener((v, hasFocus) -> {
                if (v.hasFocus()) {
                    holder.main_layout.setCardBackgroundColor(Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg));
                    holder.configureSeekBarColor(holder.seekbar, true);
                } else {
                    holder.main_layout.setCardBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                    holder.configureSeekBarColor(holder.seekbar, false);
                }
            });
            if (item instanceof ChannelInfo) {
                ChannelInfo channel = (ChannelInfo) item;
                holder.title_text.setText(channel.name);
                EitvUtil.loadImage(context, channel.thumb_url, holder.channel_image, true, false);
                setCurrentAndNextProgram(holder, channel);
                // Rows bound while the column is expanded take the wide width at once, without
                // animation, so new rows match those already animated.
                if (isExpanded) {
                    holder.program_after_text.setVisibility(View.VISIBLE);
                    holder.text_now.setVisibility(View.VISIBLE);
                    holder.text_after.setVisibility(View.VISIBLE);
                    holder.main_layout.getLayoutParams().width = (int) (main_layout_width * 1.8);
                } else {
                    holder.program_after_text.setVisibility(View.GONE);
                    holder.text_now.setVisibility(View.GONE);
                    holder.text_after.setVisibility(View.GONE);
                    // Until the collapsed width has been measured, the layout's own width is left
                    // in place.
                    if (main_layout_width != 0) {
                        holder.main_layout.getLayoutParams().width = main_layout_width;
                    }
                }

                // Left and right are consumed on key down, so focus does not leave the row
                // sideways; each press toggles the whole column. Key-up events pass through
                // unhandled.
                holder.main_layout.setOnKeyListener((v, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        boolean handled = false;
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                handled = true;
                                expandItems();
                                break;
                            default:
                        }
                        return handled;
                    } else {
                        return false;
                    }
                });
            }
            if (onBindListener != null) {
                onBindListener.onBind(item);
            }
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Unlike onBindViewHolder this casts without a check, so it expects holders created by
        // this presenter.
        EPGChannelItemHolder holder = (EPGChannelItemHolder) viewHolder;
        visibleChannels.remove(holder);
        if (main_layout_width != 0) {
            // Snaps the row to the resting width of the current state, so a reused row does not
            // keep a width from mid-animation.
            holder.main_layout.getLayoutParams().width = (int) (isExpanded ? main_layout_width * 1.8 : main_layout_width);
        }
        holder.channel_image.setImageDrawable(null);
        holder.main_layout.requestLayout();
    }

    private void expandItems() {
        for (EPGChannelItemHolder holder :
                visibleChannels) {
            // Measured once, from the first tracked row at the first toggle, while the rows are
            // still collapsed.
            if (main_layout_width == 0) {
                main_layout_width = holder.main_layout.getWidth();
            }
            if (isExpanded) {
                // Each animation starts from the row's current on-screen width and runs toward the
                // resting width of the other state.
                setWidthAnimation(holder.main_layout, holder.main_layout.getWidth(), main_layout_width);
                holder.program_after_text.setVisibility(View.GONE);
                holder.text_now.setVisibility(View.GONE);
                holder.text_after.setVisibility(View.GONE);
            } else {
                setWidthAnimation(holder.main_layout, holder.main_layout.getWidth(), (int) (main_layout_width * 1.8));
                holder.program_after_text.setVisibility(View.VISIBLE);
                holder.text_now.setVisibility(View.VISIBLE);
                holder.text_after.setVisibility(View.VISIBLE);
            }
        }
        // Flipped after the loop, so every row in one pass moves in the same direction.
        isExpanded = !isExpanded;
    }

    private void setWidthAnimation(View view, int originalWidth, int targetWidth) {
        // Runs for 1000 ms and writes the width on each frame, calling requestLayout so the parent
        // re-measures.
        final ValueAnimator animator = ValueAnimator.ofInt(originalWidth, targetWidth).setDuration(1000);

        animator.addUpdateListener(animation -> {
            final Integer value = (Integer) animation.getAnimatedValue();
            view.getLayoutParams().width = value;
            view.requestLayout();
        });

        final AnimatorSet set = new AnimatorSet();
        set.play(animator);
        set.setInterpolator(new FastOutSlowInInterpolator());
        set.start();
    }

    private void setCurrentAndNextProgram(EPGChannelItemHolder holder, ChannelInfo channel) {
        ProgramInfo now = null;
        ProgramInfo after = null;
        if (guideCached != null) {
            String channelId = channel.id;
            // Linear scan of the guide for the channel's id; the break below stops at the first
            // match.
            for (ChannelGuideCached channelGuide : guideCached.list) {
                if (channelGuide.id.equals(channelId)) {
                    boolean currentTimeMatched = false;
                    Date currentDate = Calendar.getInstance().getTime();
                    long nowTime = currentDate.getTime();
                    SimpleDateFormat sdf = EitvUtil.getSimpleDateFormat(context);

                    // Relies on programs being in time order. The first program whose start..end
                    // range holds now (both ends inclusive) becomes now, and the next entry
                    // becomes after. Example at 11:30 with 10–11, 11–12 and 12–13: the second is
                    // now and the third is after. At exactly 11:00 the first program still
                    // matches. Entries that fail to parse are logged and skipped.
                    for (ProgramInfo program : channelGuide.programs) {
                        if (!currentTimeMatched) {
                            try {
                                Date date_start = sdf.parse(program.start);
                                Date date_end = sdf.parse(program.end);
                                if (date_start != null && date_end != null) {
                                    if (nowTime >= date_start.getTime() && nowTime <= date_end.getTime()) {
                                        now = program;
                                        currentTimeMatched = true;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            after = program;
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // If the channel has no guide, no current program is found, or the current one is the
        // last in the list, placeholder text and a half-full bar are shown instead, so a recycled
        // row keeps nothing of the channel bound before.
        if (now != null && after != null) {
            configureChannelPrograms(now, after, holder);
        } else {
            holder.program_now_text.setText(context.getResources().getString(R.string.program_unavailable));
            holder.program_after_text.setText("");
            holder.program_start_hour.setText("00:00");
            holder.program_end_hour.setText("23:59");
            holder.seekbar.setMax(100);
            holder.seekbar.setProgress(50);
        }
    }

    private void configureChannelPrograms(ProgramInfo now, ProgramInfo after, EPGChannelItemHolder holder) {
        holder.program_now_text.setText(EitvUtil.normalizeProgramName(now.title));
        holder.program_after_text.setText(EitvUtil.normalizeProgramName(after.title));

        try {
            Locale loc = context.getResources().getConfiguration().locale;
            // The 'Z' is a literal, so parsing uses the device zone and the calendar reads back
            // the hour and minute exactly as written in the string.
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", loc);
            Calendar cal = Calendar.getInstance();
            Date date = sdf.parse(now.start);
            cal.setTime(date);
            int hrs = cal.get(Calendar.HOUR_OF_DAY);
            int min = cal.get(Calendar.MINUTE);
            // Zero-pads to two digits: hour 9 and minute 5 give "09:05".
            String start = (hrs < 10 ? "0" + hrs : hrs) + ":" + (min < 10 ? "0" + min : min);
            Date date_end = sdf.parse(now.end);
            cal.setTime(date_end);
            hrs = cal.get(Calendar.HOUR_OF_DAY);
            min = cal.get(Calendar.MINUTE);
            String end = (hrs < 10 ? "0" + hrs : hrs) + ":" + (min < 10 ? "0" + min : min);
            holder.program_start_hour.setText(start);
            holder.program_end_hour.setText(end);
            // define a progress bar
            long differMillis = date_end.getTime() - date.getTime();
            // The bar's range is the program length in seconds: 10:00 to 11:30 is 5,400,000 ms, so
            // the max is 5400.
            long seconds = differMillis / 1000;
            holder.seekbar.setMax((int) seconds);

            // define current progress
            TimeZone utcZone = TimeZone.getTimeZone("UTC");
            // The current time is formatted in a zone shifted by the instance's UTC offset
            // (seconds × 1000 for ms), then parsed back exactly like the program times. Both sides
            // are therefore compared as wall-clock text. Example: offset −10800 at 14:00 UTC gives
            // "11:00", which is 3600 s into a 10:00 program. ProgressBar clamps values outside
            // 0..max.
            utcZone.setRawOffset(EitvApplication.getInstance().getCurrentInstance().instanceInfo.time_zone_utc_offset * 1000);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            simpleDateFormat.setTimeZone(utcZone);
            String currentTime = simpleDateFormat.format(Calendar.getInstance().getTime());
            try {
                Date dateNow = sdf.parse(currentTime);
                if (dateNow != null) {
                    long differNowMillis = dateNow.getTime() - date.getTime();
                    long secondsNow = differNowMillis / 1000;
                    holder.seekbar.setProgress((int) secondsNow);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isUsingDefaultListSelectEffect() {
        return false;
    }

    class EPGChannelItemHolder extends ViewHolder {
        CardView main_layout;
        ImageView channel_image;
        TextView title_text, program_now_text, program_after_text, text_after, text_now, program_start_hour, program_end_hour;
        ProgressBar seekbar;

        EPGChannelItemHolder(View view) {
            super(view);
            main_layout = view.findViewById(R.id.epg_channel_item_main_layout);
            channel_image = view.findViewById(R.id.epg_channel_item_channel_image);
            title_text = view.findViewById(R.id.epg_channel_item_title_text);
            seekbar = view.findViewById(R.id.epg_channel_item_seekbar);
            text_after = view.findViewById(R.id.epg_channel_item_after);
            text_now = view.findViewById(R.id.epg_channel_item_now);
            program_start_hour = view.findViewById(R.id.epg_channel_item_program_start);
            program_end_hour = view.findViewById(R.id.epg_channel_item_program_end);
            program_now_text = view.findViewById(R.id.epg_channel_item_program_now_text);
            program_after_text = view.findViewById(R.id.epg_channel_item_program_after_text);
            // Colors are applied once when the holder is created; the font color comes from the
            // instance captured in the constructor.
            configureLayoutColors(instance);
        }

        /**
         * Applies only when instance colors are enabled. A focused row, whose card is filled with
         * the primary background, gets the font color for its bar; an unfocused row gets the
         * background color.
         */
        public void configureSeekBarColor(ProgressBar bar, boolean focused) {
            if (ColorsManager.useInstanceColors()) {
                int fontColor = Color.parseColor(instance.instanceInfo.color_primary_font);
                int bgColor = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);
                seekbar.getProgressDrawable().setTint(!focused ? bgColor : fontColor);
            }
        }

        public void configureLayoutColors(Instance instance) {
            if (instance != null) {
                if (ColorsManager.useInstanceColors()) {
                    int fontColor = Color.parseColor(instance.instanceInfo.color_primary_font);
                    int bgColor = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);
                    title_text.setTextColor(fontColor);
                    text_after.setTextColor(fontColor);
                    text_now.setTextColor(fontColor);
                    program_start_hour.setTextColor(fontColor);
                    program_end_hour.setTextColor(fontColor);
                    program_now_text.setTextColor(fontColor);
                    program_after_text.setTextColor(fontColor);
                    seekbar.getProgressDrawable().setTint(bgColor);
                }
            }
        }
    }

    public interface OnBindListener {
        void onBind(Object item);
    }
}
