/*
 * Shows a focus-driven RecyclerView of related media, each row with a name, a thumbnail and a lock
 * badge. onBindViewHolder stores the bound GeneralMediaInfo as the row layout's tag. The
 * ViewHolder's focus and click listeners read that tag to report the item to the
 * OnItemSelectedListener kept by the base adapter. Binding the last position calls the bottom
 * listener, so more items can be fetched and appended with addMedias.
 */
package com.telraren.eitvplay.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.util.EitvUtil;

import java.util.List;

public class RelatedContentAdapter extends EitvBaseAdapter {

    private List<GeneralMediaInfo> items;
    private Context context;

    public RelatedContentAdapter(Context context, List<GeneralMediaInfo> items, OnItemSelectedListener onItemSelectedListener, OnListReachBottomListener onListReachBottomListener) {
        super(onItemSelectedListener, onListReachBottomListener);

        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context passed to the constructor; false leaves attaching the row to
        // the RecyclerView itself.
        View v = LayoutInflater.from(context).inflate(R.layout.related_content_item, parent, false);
        // setPadding takes pixels, so this is 5 px on each side at any screen density.
        v.setPadding(5, 5, 5, 5);
        return new ViewHolder(v, getSelectedListener());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder vh = (ViewHolder) holder;
        GeneralMediaInfo generalMediaInfo = items.get(position);
        vh.nameField.setText(generalMediaInfo.name);
        EitvUtil.loadImage(context, generalMediaInfo.thumb_url, vh.thumbField);
        // The focus and click listeners in ViewHolder read this tag. It must be set on every bind,
        // because a recycled holder still carries the previous item's tag.
        vh.related_media_layout.setTag(generalMediaInfo);
        // Row 0 is marked selected here, so the first item looks highlighted before any focus
        // arrives; any other row is selected only while it has focus, also in a recycled view.
        vh.related_media_layout.setSelected(position == 0 || vh.related_media_layout.hasFocus());
        // Marks a pay-per-view item the user has not bought as blocked on the model itself. The
        // flag stays set for later binds, and the click listener in ViewHolder checks it to ignore
        // clicks.
        if(generalMediaInfo.tvod_enabled && !generalMediaInfo.tvod_user)
            generalMediaInfo.playlist_blocked = true;

        if(generalMediaInfo.playlist_blocked){
            vh.mediaLockedThumb.setVisibility(View.VISIBLE);
        }else{
            vh.mediaLockedThumb.setVisibility(View.GONE);
        }
        // Fires on every bind of the last row, including rebinds after scrolling back. For
        // example, with 10 items, binding position 9 calls onListReachBottom each time.
        if(position == items.size() - 1 && getBottomListener() != null)
            getBottomListener().onListReachBottom();
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list.
        if(items != null)
            return items.size();
        return 0;
    }

    /**
     * Skips media already present by equals. Each check runs against the growing list, so a
     * duplicate inside moreMedias is added only once.
     */
    public void addMedias(List<GeneralMediaInfo> moreMedias){
        for (GeneralMediaInfo media : moreMedias){
            if( items.contains(media) ) continue;
            items.add(media);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameField;
        ImageView thumbField;
        ImageView mediaLockedThumb;
        LinearLayout related_media_layout;
        OnItemSelectedListener listener;

        ViewHolder(View itemView, final OnItemSelectedListener listener) {
            super(itemView);

            this.listener = listener;

            related_media_layout = itemView.findViewById(R.id.related_media_layout);
            nameField = itemView.findViewById(R.id.related_media_name);
            thumbField = itemView.findViewById(R.id.related_media_thumb);
            mediaLockedThumb = itemView.findViewById(R.id.related_media_locked);

            // Gaining focus marks the row selected and reports the tagged item. Losing focus only
            // clears the selected state.
            related_media_layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        v.setSelected(true);
                        if (listener != null) {
                            GeneralMediaInfo generalMediaInfo = (GeneralMediaInfo) v.getTag();
                            listener.onItemSelected(generalMediaInfo);
                        }
                    } else {
                        v.setSelected(false);
                    }
                }
            });

            // Only unblocked items reach onItemClicked. Blocked items can still take focus and are
            // still reported as selected.
            related_media_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        GeneralMediaInfo generalMediaInfo = (GeneralMediaInfo) v.getTag();
                        if(!generalMediaInfo.playlist_blocked){
                            listener.onItemClicked(generalMediaInfo);
                        }
                    }
                }
            });
        }
    }
}
