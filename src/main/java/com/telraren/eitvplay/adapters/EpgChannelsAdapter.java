/*
 * Plain ListAdapter that shows channels as thumbnail rows for the guide. Each row carries its
 * ChannelInfo as the view tag, tints itself while focused, and reports focus and clicks with that
 * tag to the optional listener. The adapter reads the list it was given directly, and its observer
 * hooks do nothing.
 */
package com.telraren.eitvplay.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.util.EitvUtil;

import java.util.LinkedList;

public class EpgChannelsAdapter implements ListAdapter {

    private LayoutInflater layoutInflater;
    private LinkedList<ChannelInfo> channelInfoList;
    private Context context;
    private EitvBaseAdapter.OnItemSelectedListener listener;

    public EpgChannelsAdapter(Context context, LinkedList<ChannelInfo> channelInfoList, EitvBaseAdapter.OnItemSelectedListener listener) {
        this.context = context;
        this.channelInfoList = channelInfoList;
        this.listener = listener;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, and getItem below likewise returns null instead of
        // reading it.
        if (channelInfoList != null) {
            return channelInfoList.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (channelInfoList != null) {
            return channelInfoList.get(i);
        }

        return null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, which matches hasStableIds reporting false.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call, so the recycled view passed in is not reused and
        // each row gets new listeners.
        view = layoutInflater.inflate(R.layout.epg_channel_image_view, null);

        ChannelInfo channel = channelInfoList.get(i);
        ImageView imageView = view.findViewById(R.id.epg_channel_image);
        // The channel is stored on the row itself so the listeners below can pass it on without
        // knowing the position.
        view.setTag(channel);
        EitvUtil.loadImage(context, channel.thumb_url, imageView);

        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus tints the row and reports the channel; losing focus only clears
                // the tint, with no callback.
                if (b) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.main_layout_color_semi_transp));
                    if (listener != null) {
                        listener.onItemSelected(view.getTag());
                    }
                }
                else {
                    view.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClicked(view.getTag());
                }
            }
        });

        return view;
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
        return channelInfoList.isEmpty();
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
