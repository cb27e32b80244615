/*
 * Lists either subtitle tracks or audio tracks for a language picker, chosen by which constructor
 * is used, with a check icon on the current choice. A single string, selectedItem, holds the
 * chosen subtitle id or audio track text; the first bind fills it from the disabled-subtitle entry
 * or the default audio track. A click replaces it, refreshes every row with a payload that redraws
 * only the check icons, and then tells the selected listener. Focus changes bold the row name and
 * recheck its icon.
 */
package com.telraren.eitvplay.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Subtitles;
import com.telraren.eitvplay.R;

import java.util.List;

public class LanguageItemsAdapter extends EitvBaseAdapter {
    /**
     * Holder for audio rows; the tag it reads is the GeneralMediaInfo.AudioTrack set in
     * onBindViewHolder.
     */
    class TrackItemsAdapterHolder extends RecyclerView.ViewHolder {
        public TextView itemName;
        public ImageView item_check_icon;

        public TrackItemsAdapterHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            item_check_icon = itemView.findViewById(R.id.item_check_icon);
            // The listener is read when the holder is built, so later setSelectedListener calls do
            // not reach existing rows.
            final OnItemSelectedListener listener = getSelectedListener();
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        itemName.setAlpha(1.0f);
                        itemName.setTypeface(null, Typeface.BOLD);
                    }
                    else {
                        itemName.setAlpha(0.5f);
                        itemName.setTypeface(null, Typeface.NORMAL);
                    }
                    // Both gaining and losing focus recheck the icon against selectedItem using
                    // the tagged track's text.
                    GeneralMediaInfo.AudioTrack item = (GeneralMediaInfo.AudioTrack) view.getTag();
                    setTrackFocus(item.text);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GeneralMediaInfo.AudioTrack item = (GeneralMediaInfo.AudioTrack) view.getTag();
                    // Clicking the track already chosen does nothing; a new choice is stored
                    // before the refresh so rebinding compares against it, and then the listener
                    // receives the track.
                    if (!selectedItem.equals(item.text)) {
                        selectedItem = item.text;
                        // The payload routes every row to the three-argument onBindViewHolder,
                        // which updates only the check icon instead of rebinding text and tags.
                        notifyItemRangeChanged(0, getItemCount(), UPDATE_UI_PAYLOAD);
                        listener.onItemClicked(view.getTag());
                    }
                }
            });
        }

        /**
         * Audio tracks are matched by their display text, so two tracks with the same text would
         * both show as chosen.
         */
        public void setTrackFocus(String trackItemVal) {
            item_check_icon.setVisibility(selectedItem.equals(trackItemVal) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    class SubtitleItemsAdapterHolder extends RecyclerView.ViewHolder {
        public TextView itemName;
        public ImageView item_check_icon;

        public SubtitleItemsAdapterHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            item_check_icon = itemView.findViewById(R.id.item_check_icon);
            final OnItemSelectedListener listener = getSelectedListener();
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        itemName.setAlpha(1.0f);
                        itemName.setTypeface(null, Typeface.BOLD);
                    }
                    else {
                        itemName.setAlpha(0.5f);
                        itemName.setTypeface(null, Typeface.NORMAL);
                    }
                    Subtitles item = (Subtitles) view.getTag();
                    setSubtitleFocus(item.id);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener a click is ignored and the choice stays as it was.
                    if (listener != null) {
                        Subtitles item = (Subtitles) view.getTag();
                        if (!selectedItem.equals(item.id)) {
                            selectedItem = item.id;
                            notifyItemRangeChanged(0, getItemCount(), UPDATE_UI_PAYLOAD);
                            listener.onItemClicked(view.getTag());
                        }
                    }
                }
            });
        }

        /**
         * Subtitles are matched by id, not by name.
         */
        public void setSubtitleFocus(String subtitleId) {
            item_check_icon.setVisibility(selectedItem.equals(subtitleId) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private List<Subtitles> subtitleList;
    private List<GeneralMediaInfo.AudioTrack> audioTrackList;
    private boolean audioList = false;
    /**
     * Empty until the first bind picks a default; holds a subtitle id in subtitle mode or an audio
     * track's text in audio mode.
     */
    private String selectedItem = "";
    private String selectedTrackItem = "";
    /**
     * Checked with contains, so the same string must be sent with notifyItemRangeChanged and
     * tested in the payload bind.
     */
    private String UPDATE_UI_PAYLOAD = "update_ui";

    public LanguageItemsAdapter(OnItemSelectedListener selectedListener, OnListReachBottomListener bottomListener,
                                List<Subtitles> subtitleList) {
        super(selectedListener, bottomListener);

        this.subtitleList = subtitleList;
    }

    /**
     * Audio mode; the starting choice comes from the track flagged isDefault during binding.
     */
    public LanguageItemsAdapter(OnItemSelectedListener selectedListener, OnListReachBottomListener bottomListener,
                                List<GeneralMediaInfo.AudioTrack> audioTracks, int defaultSelected) {
        super(selectedListener, bottomListener);

        this.audioTrackList = audioTracks;
        audioList = true;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_item_row, parent, false);
        // Every row in one adapter uses the same holder kind, fixed by audioList.
        return audioList ? new TrackItemsAdapterHolder(view) : new SubtitleItemsAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof SubtitleItemsAdapterHolder) {
            SubtitleItemsAdapterHolder itemHolder = (SubtitleItemsAdapterHolder) holder;
            View itemView = itemHolder.itemView;
            Subtitles subtitleItem = subtitleList.get(i);
            // Only an empty choice is filled, so the first bound row matching the rule wins; for
            // example, if row 1 of three is the disabled entry, binding row 1 selects it, and row
            // 0, bound earlier, already shows no check. With no disabled entry nothing is checked.
            if (selectedItem.isEmpty() && subtitleItem.id.equals(Subtitles.SUBTITLE_DISABLED_ID)) {
                selectedItem = subtitleItem.id;
            }
            itemHolder.itemName.setText(subtitleItem.name);
            itemHolder.setSubtitleFocus(subtitleItem.id);
            itemView.setTag(subtitleItem);
        }
        else if (holder instanceof TrackItemsAdapterHolder) {
            TrackItemsAdapterHolder itemHolder = (TrackItemsAdapterHolder) holder;
            View itemView = itemHolder.itemView;

            GeneralMediaInfo.AudioTrack audioTrack = audioTrackList.get(i);

            // Same rule for audio: the first bound track flagged isDefault becomes the choice, and
            // with none flagged no row is checked.
            if (selectedItem.isEmpty() && audioTrack.isDefault) {
                selectedItem = audioTrack.text;
            }
            itemHolder.itemName.setText(audioTrack.text);
            itemHolder.setTrackFocus(audioTrack.text);
            itemView.setTag(audioTrack);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i, @NonNull List payloads) {
        // Payload binds, as sent by the click handlers, skip the text and tag so only the check
        // icon changes; any other bind falls back to the full bind through the base call.
        if (payloads.contains(UPDATE_UI_PAYLOAD)) {
            if (holder instanceof SubtitleItemsAdapterHolder) {
                SubtitleItemsAdapterHolder itemHolder = (SubtitleItemsAdapterHolder) holder;
                Subtitles subtitleItem = subtitleList.get(i);
                itemHolder.setSubtitleFocus(subtitleItem.id);
            }
            else if (holder instanceof TrackItemsAdapterHolder) {
                TrackItemsAdapterHolder itemHolder = (TrackItemsAdapterHolder) holder;
                GeneralMediaInfo.AudioTrack audioTrack = audioTrackList.get(i);
                itemHolder.setTrackFocus(audioTrack.text);
            }
        }
        else {
            super.onBindViewHolder(holder, i, payloads);
        }
    }

    @Override
    public int getItemCount() {
        // The subtitle list wins when it is set; in audio mode it stays null, so the audio list is
        // counted.
        if (subtitleList != null) {
            return subtitleList.size();
        }

        return (audioTrackList != null) ? audioTrackList.size() : 0;
    }
}
