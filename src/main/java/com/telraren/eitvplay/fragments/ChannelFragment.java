/*
 * Builds a channel page as leanback rows: a banner for the channel, then its media row, then rows
 * for each subchannel. onActivityCreated creates the rows adapter and adds the banner at once from
 * the arguments, while it requests page 1 of the channel. The Channel answer in onResponse adds
 * the remaining rows. rowIndex is the shared insertion point, so the banner lands at index 0 and
 * the media row at index 1.
 */
package com.telraren.eitvplay.fragments;

import android.os.Bundle;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.PageMediaItem;
import com.telraren.eitvcloudapi.model.SubChannelInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.adapters.ChannelFragmentObjectAdapter;
import com.telraren.eitvplay.presenters.SimpleBannerPresenter;
import com.telraren.eitvplay.util.EitvUtil;
import com.telraren.eitvplay.widgets.ChannelMediasRow;
import com.telraren.eitvplay.widgets.CustomListRowPresenter;
import com.telraren.eitvplay.widgets.SubChannelRow;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelFragment  extends EitvBrowseFragment implements Callback {

    private ChannelFragmentObjectAdapter rowsAdapter;
    private Channel channel;
    private Instance instance;
    private int rowIndex;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before buildBannerRow, which adds to rowsAdapter.
        initializeAdapter();
        if (getArguments() != null) {
            ChannelInfo channelInfo = (ChannelInfo) getArguments().get("channel_info");
            PageMediaItem pageMediaItem = (PageMediaItem) getArguments().get("page_media_item");
            // The instance comes from the arguments, not from the application, and is handed to
            // every presenter and row built here.
            this.instance = (Instance) getArguments().get("instance_info");
            // When both keys are present, the page media item is used.
            if(pageMediaItem != null ) {
                HttpRequester.requestChannel(this, pageMediaItem.id, 1, 1, false);
                buildBannerRow(pageMediaItem);
            }else if(channelInfo != null ) {
                HttpRequester.requestChannel(this, channelInfo.id, 1, 1, false);
                buildBannerRow(channelInfo);
            }
        }
    }

    private void initializeAdapter(){
        ListRowPresenter rowPresenter = new CustomListRowPresenter();
        rowPresenter.setShadowEnabled(false);
        rowsAdapter = new ChannelFragmentObjectAdapter(rowPresenter);
        setAdapter(rowsAdapter);
        rowIndex = 0;
    }

    /**
     * Both overloads build the same single-item banner row; they differ only in the item type
     * given to SimpleBannerPresenter.
     */
    private void buildBannerRow(ChannelInfo channelInfo){
        SimpleBannerPresenter simpleBannerPresenter = new SimpleBannerPresenter(getActivity(), instance);
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(simpleBannerPresenter);
        adapter.add(channelInfo);
        ListRow row = new ListRow(adapter);
        // The post-increment puts the banner at the current index and moves the insertion point
        // forward for the media row.
        rowsAdapter.add(rowIndex++, row);
    }

    private void buildBannerRow(PageMediaItem channel){
        SimpleBannerPresenter simpleBannerPresenter = new SimpleBannerPresenter(getActivity(), instance);
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(simpleBannerPresenter);
        adapter.add(channel);
        ListRow row = new ListRow(adapter);
        rowsAdapter.add(rowIndex++, row);
    }

    private void buildChannelMediasRow(){

        // A live linear channel enters this block even with empty medias; null medias add no row.
        if(channel.medias != null && (channel.medias.size() > 0 || channel.channelInfo.live_linear)) {
            // Filtering runs after the entry check, so a live linear channel whose medias are
            // empty or all unsupported still adds no media row.
            EitvUtil.removeUnsupportedMedias(channel.medias);
            if (channel.medias.size() > 0) {
                ChannelMediasRow row = new ChannelMediasRow(getActivity(), channel, instance);
                rowsAdapter.add(rowIndex++, row.getRow());
            }
        }
    }

    private void buildSubChannelsRows(){
        // Each SubChannelRow receives the parent channel id and rowsAdapter; the created object
        // itself is not stored here.
        for (SubChannelInfo subChannel : channel.subchannels){
            new SubChannelRow(getActivity(), channel.channelInfo.id, subChannel, instance, rowsAdapter);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Other answer bodies are ignored, leaving only the banner row.
        if (response.body() instanceof Channel) {
            channel = (Channel) response.body();
            buildChannelMediasRow();
            buildSubChannelsRows();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A failure is only logged, and the banner row added earlier stays on screen.
        t.printStackTrace();
    }
}
