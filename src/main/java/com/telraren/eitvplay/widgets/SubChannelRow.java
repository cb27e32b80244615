package com.telraren.eitvplay.widgets;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.model.SubChannelInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.presenters.GridItemPresenter;
import com.telraren.eitvplay.util.EitvUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Row for one sub-channel that adds itself to the rows adapter at once and fills in as pages
 * arrive.
 */
public class SubChannelRow implements GridItemPresenter.OnBindListener, Callback {

    private ArrayObjectAdapter adapter;
    private ArrayObjectAdapter rowsAdapter;
    private ListRow listRow;
    private SubChannel subChannel;
    private Instance instance;
    private String channelId;
    private int mediasSize;
    private boolean loading;
    public SubChannelRow(Context context, String channelId, SubChannelInfo subChannelInfo, Instance instance, ArrayObjectAdapter rowsAdapter) {
        this.channelId = channelId;
        this.instance = instance;
        GridItemPresenter presenter = new GridItemPresenter(context, this, instance);
        this.rowsAdapter = rowsAdapter;

        adapter = new ArrayObjectAdapter(presenter);

        HeaderItem headerItem = new HeaderItem(1, subChannelInfo.name);
        listRow = new ListRow(headerItem, adapter);
        // The row is shown before any data arrives and is taken off again if the first page has no
        // playable medias.
        this.rowsAdapter.add(listRow);
        HttpRequester.requestSubChannels(this,channelId,subChannelInfo.id, 1);
    }


    @Override public void onBind(Object item) {
        if (item instanceof GeneralMediaInfo) {
            GeneralMediaInfo mediaInfo = (GeneralMediaInfo) item;
            // subChannel is set only by onResponse, so this assumes a response has arrived before
            // any item is bound. The row's last media is compared, as the latest page's medias may
            // all have been removed; a second bind before the reply asks for nothing.
            if (mediaInfo.id.equals(((GeneralMediaInfo) adapter.get(adapter.size() - 1)).id) && !subChannel.pagination.last && !loading) {
                loading = true;
                HttpRequester.requestSubChannels(this,channelId,subChannel.subChannelInfo.id, subChannel.pagination.current +1);
            }
        }
    }






    @Override public void onResponse(Call call, Response response) {
        loading = false;
        if(response.body() instanceof SubChannel) {
                // Each response replaces subChannel, so pagination always refers to the latest
                // page.
                subChannel = (SubChannel) response.body();
                EitvUtil.removeUnsupportedMedias(subChannel.medias);
                if (subChannel.medias.size() > 0) {
                    adapter.addAll(adapter.size(), subChannel.medias);
              } else if (adapter.size() == 0) {
                    // Only a row still without items is taken off; a later page that filters down
                    // to nothing leaves the loaded items.
                    rowsAdapter.remove(listRow);
              }
        }
    }

    @Override public void onFailure(Call call, Throwable t) {
        loading = false;
    }


}
