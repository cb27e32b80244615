/*
 * Builds a headerless leanback row of a channel's medias, led by a live item when the channel is
 * live-linear. It pages in more medias when the user reaches the row's end. The channel field
 * holds the latest reply, whose pagination and quiz pagination give the page numbers for the next
 * request. The loading flag keeps one request in flight. Unsupported medias are removed from each
 * page before it is appended.
 */
package com.telraren.eitvplay.widgets;

import android.content.Context;

import androidx.leanback.widget.ListRow;

import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.adapters.ChannelFragmentObjectAdapter;
import com.telraren.eitvplay.presenters.GridItemPresenter;
import com.telraren.eitvplay.util.EitvUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelMediasRow implements GridItemPresenter.OnBindListener, Callback{
    private ListRow listRow;
    private ChannelFragmentObjectAdapter adapter;
    private Instance instance;
    private Channel channel;
    private boolean loading;

    public ChannelMediasRow(Context context, Channel channel, Instance instance) {
        this.channel = channel;
        this.instance = instance;
        GridItemPresenter gridItemPresenter = new GridItemPresenter(context, this, false, instance);
        adapter = new ChannelFragmentObjectAdapter(gridItemPresenter);

        EitvUtil.removeUnsupportedMedias(this.channel.medias);

        // The live item is given to the adapter before any media, so the medias are appended after
        // whatever the adapter already holds.
        if (this.channel.channelInfo.live_linear) {
            adapter.setLiveChannelItem(this.channel.channelInfo);
        }

        adapter.addAll(adapter.size(), this.channel.medias);

        listRow = new ListRow(adapter);
    }

    @Override
    public void onBind(Object item) {
        if (item != null && item instanceof GeneralMediaInfo) {
            GeneralMediaInfo generalMediaInfo = ((GeneralMediaInfo) item);
            // The row's last media, as the latest page's medias may all have been removed; a second
            // bind before the reply asks for nothing.
            if (generalMediaInfo.id.equals(((GeneralMediaInfo) adapter.get(adapter.size() - 1)).id) && !channel.pagination.last && !loading) {
                loading = true;
                // Both the media page and the quiz page advance by one. For example, media page 1
                // and quiz page 1 ask for 2 and 2.
                HttpRequester.requestChannel(this, channel.channelInfo.id, channel.pagination.current + 1, channel.quiz_pagination.current + 1, false);
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        loading = false;
        if (response.body() != null && response.body() instanceof Channel) {
            channel = (Channel) response.body();
            EitvUtil.removeUnsupportedMedias(channel.medias);

            //Comprobar si el canal es live para poner el evento live en el row
            if (channel.channelInfo.live_linear && adapter.getLiveChannelItem() == null)
                adapter.setLiveChannelItem(channel.channelInfo);

            // An empty page appends nothing, but its pagination has already replaced the old one.
            // The next bind of the same last item therefore asks for the page after it.
            if (channel.medias.size() > 0)
                adapter.addAll(adapter.size(), channel.medias);

        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Pagination is unchanged, so binding the last item again retries the same page.
        loading = false;
    }

    public ListRow getRow() {
        return this.listRow;
    }
}
