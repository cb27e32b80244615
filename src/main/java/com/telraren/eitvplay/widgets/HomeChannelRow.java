package com.telraren.eitvplay.widgets;

import android.content.Context;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.adapters.ChannelFragmentObjectAdapter;
import com.telraren.eitvplay.listeners.RowsAdapterListener;
import com.telraren.eitvplay.presenters.GridItemPresenter;
import com.telraren.eitvplay.util.EitvUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Channel row filled asynchronously: the constructor starts the first request and each response
 * appends its medias.
 */
public class HomeChannelRow implements GridItemPresenter.OnBindListener, Callback {

    private Channel channel;
    private ChannelFragmentObjectAdapter adapter;
    private ListRow listRow;
    private Instance instance;
    private RowsAdapterListener rowsAdapterListener;

    public HomeChannelRow(Context context, ChannelInfo channelInfo, Instance instance, RowsAdapterListener rowsAdapterListener) {
        this.rowsAdapterListener = rowsAdapterListener;
        GridItemPresenter gridItemPresenter = new GridItemPresenter(context, this, false, instance);
        adapter = new ChannelFragmentObjectAdapter(gridItemPresenter);
        HeaderItem headerItem = new HeaderItem(1, channelInfo.name);
        listRow = new ListRow(headerItem, adapter);
        HttpRequester.requestChannel(this, channelInfo.id, 1, 1, false);
    }

    @Override
    public void onBind(Object t) {
        if (t instanceof GeneralMediaInfo) {
            GeneralMediaInfo mediaInfo = (GeneralMediaInfo) t;
            // Binding before the first response arrives would throw, since channel is still null.
            if (mediaInfo.id.equals(channel.medias.getLast().id) && !channel.pagination.last) {
                // Both media and quiz pagination advance by one together.
                HttpRequester.requestChannel(this, channel.channelInfo.id, channel.pagination.current + 1, channel.quiz_pagination.current + 1, false);
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        Object object = response.body();
        if (object instanceof Channel) {
            // Each response replaces channel, so pagination tracks the latest page.
            channel = (Channel) object;
            EitvUtil.removeUnsupportedMedias(channel.medias);
            if (channel.channelInfo.live_linear) {
                adapter.setLiveChannelItem(channel.channelInfo);
            }
            // An empty page removes the whole row, even when earlier pages were shown.
            if (channel.medias.size() > 0)
                adapter.addAll(adapter.size(), channel.medias);
            else
                if (rowsAdapterListener != null)
                    rowsAdapterListener.removeRow(getRow());
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {

    }

    public ListRow getRow() {
        return listRow;
    }

}
