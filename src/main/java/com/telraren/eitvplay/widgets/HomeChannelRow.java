/*
 * A ListRow for one channel that loads its own medias, starting with a request for the first page
 * from the constructor. Each response replaces channel with the newest page, drops unsupported
 * medias and appends the rest to the adapter. Binding the row's last card requests the next media
 * and quiz pages together. The first response from a live linear channel also sets a live item in
 * the adapter. An empty first page asks the RowsAdapterListener to remove the row.
 */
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

public class HomeChannelRow implements GridItemPresenter.OnBindListener, Callback {

    private Channel channel;
    private ChannelFragmentObjectAdapter adapter;
    private ListRow listRow;
    private Instance instance;
    private RowsAdapterListener rowsAdapterListener;
    private boolean loading;

    public HomeChannelRow(Context context, ChannelInfo channelInfo, Instance instance, RowsAdapterListener rowsAdapterListener) {
        this.rowsAdapterListener = rowsAdapterListener;
        GridItemPresenter gridItemPresenter = new GridItemPresenter(context, this, false, instance);
        adapter = new ChannelFragmentObjectAdapter(gridItemPresenter);
        HeaderItem headerItem = new HeaderItem(1, channelInfo.name);
        listRow = new ListRow(headerItem, adapter);
        // Requests media page 1 and quiz page 1; the row fills in only when onResponse runs.
        HttpRequester.requestChannel(this, channelInfo.id, 1, 1, false);
    }

    @Override
    public void onBind(Object item) {
        if (item instanceof GeneralMediaInfo) {
            GeneralMediaInfo mediaInfo = (GeneralMediaInfo) item;
            // Binding before the first response arrives would throw, since channel is still null.
            // The row's last media is compared, as the latest page's medias may all have been
            // removed; a second bind before the reply asks for nothing.
            if (mediaInfo.id.equals(((GeneralMediaInfo) adapter.get(adapter.size() - 1)).id) && !channel.pagination.last && !loading) {
                // Set before the call so that repeated binds of the last card send only one
                // request.
                loading = true;
                // Both page numbers come from the newest page: with a media page current of 2 this
                // asks for 3, and the quiz page moves forward by one as well.
                HttpRequester.requestChannel(this, channel.channelInfo.id, channel.pagination.current + 1, channel.quiz_pagination.current + 1, false);
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        loading = false;
        // Retrofit's body() is null for a non-successful status, so the instanceof check fails and
        // nothing changes.
        Object object = response.body();
        if (object instanceof Channel) {
            channel = (Channel) object;
            EitvUtil.removeUnsupportedMedias(channel.medias);
            // The null check keeps the first live item, so later pages do not replace it.
            if (channel.channelInfo.live_linear && adapter.getLiveChannelItem() == null) {
                adapter.setLiveChannelItem(channel.channelInfo);
            }
            // An empty first page removes the whole row; a later one leaves the loaded items.
            if (channel.medias.size() > 0)
                adapter.addAll(adapter.size(), channel.medias);
            else if (channel.pagination.current <= 1)
                if (rowsAdapterListener != null)
                    rowsAdapterListener.removeRow(getRow());
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // channel is left as it was, so the next bind of the last card asks for the same pages
        // again.
        loading = false;
    }

    public ListRow getRow() {
        return listRow;
    }

}
