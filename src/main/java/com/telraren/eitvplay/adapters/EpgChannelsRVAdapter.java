/*
 * RecyclerView version of the guide's channel column: rows show channel thumbnails, carry their
 * ChannelInfo as the tag, tint on focus, and send focus and clicks to the base class's selected
 * listener. The list passed in is read directly, so changes to it appear only after the usual
 * notify calls.
 */
package com.telraren.eitvplay.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.util.EitvUtil;

import java.util.List;

public class EpgChannelsRVAdapter extends EitvBaseAdapter {

    class EpgChannelsAdapterHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public EpgChannelsAdapterHolder(View itemView) {
            super(itemView);

            // The listener is read once per holder, so a setSelectedListener call after holders
            // exist does not reach rows already created; a null listener just skips the callbacks.
            final OnItemSelectedListener listener = getSelectedListener();
            imageView = itemView.findViewById(R.id.epg_channel_image);
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (listener != null) {
                            listener.onItemSelected(v.getTag());
                        }
                        // The context field is set in onCreateViewHolder before any holder exists,
                        // so it is filled by the time focus can change.
                        v.setBackgroundColor(context.getResources().getColor(R.color.main_layout_color_semi_transp));
                    }
                    else {
                        v.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(v.getTag());
                    }
                }
            });
        }
    }

    private Context context;
    private List<ChannelInfo> channelInfoList;

    public EpgChannelsRVAdapter(OnItemSelectedListener selectedListener, OnListReachBottomListener bottomListener,
                                List<ChannelInfo> channelItemList) {
        super(selectedListener, bottomListener);

        this.channelInfoList = channelItemList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept in a field because both the holder's focus handler and the image load in
        // onBindViewHolder need it.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.epg_channel_image_view, parent, false);
        return new EpgChannelsAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EpgChannelsAdapterHolder itemHolder = (EpgChannelsAdapterHolder) holder;
        View itemView = itemHolder.itemView;
        ChannelInfo channelItem = channelInfoList.get(position);
        // Binding only swaps the tag and the image; the listeners added at holder creation read
        // the tag when the event fires, so a reused holder reports its current channel.
        itemView.setTag(channelItem);
        EitvUtil.loadImage(context, channelItem.thumb_url, itemHolder.imageView);
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return channelInfoList != null ? channelInfoList.size() : 0;
    }

}
