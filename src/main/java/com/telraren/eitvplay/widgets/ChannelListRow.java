/*
 * Shows channels in a leanback ListRow and loads further channel pages as the row's end is
 * reached. It keeps the current page, whether that page is the last, and the most recently
 * received channel list. Binding the channel that ends that list requests page + 1. The reply
 * appends its non-null channels and replaces the stored pagination. Errors in the bind check are
 * caught and printed, so an empty list or a missing id only prints a stack trace.
 */
package com.telraren.eitvplay.widgets;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.ChannelInfoList;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.presenters.GridItemPresenter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelListRow implements GridItemPresenter.OnBindListener, Callback{
    private ListRow listRow;
    private ArrayObjectAdapter adapter;
    private Instance instance;
    /**
     * Holds only the latest page's channels, not every shown one; its last entry marks where the
     * next page is due.
     */
    private List<ChannelInfo> channelInfoList;
    private int page;
    private boolean last;

    public ChannelListRow(Context context, String details, List<ChannelInfo> channelInfoList, int page, boolean last, final Instance instance) {
        this.channelInfoList = channelInfoList;
        this.page = page;
        this.last = last;
        this.instance = instance;
        HeaderItem headerItem = new HeaderItem(0, details);
        GridItemPresenter gridItemPresenter = new GridItemPresenter(context, this, instance);
        adapter = new ArrayObjectAdapter(gridItemPresenter);

        // Adds every channel of the first page in list order.
        for (ChannelInfo channelInfo : this.channelInfoList) {
            adapter.add(channelInfo);
        }

        listRow = new ListRow(headerItem, adapter);
    }

    @Override
    public void onBind(Object item) {
        try {
            if (item != null && item instanceof ChannelInfo) {
                ChannelInfo channelInfo = ((ChannelInfo) item);
                // An empty list makes get(-1) throw, which the catch below turns into a printed
                // stack trace.
                ChannelInfo channelListLast = this.channelInfoList.get(this.channelInfoList.size() - 1);

                // For example, with page 2 not marked last, binding the final channel of page 2's
                // list requests page 3.
                if (channelInfo.id.equals(channelListLast.id) && !last) {
                    HttpRequester.requestChannelList(this, page + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.body() != null && response.body() instanceof ChannelInfoList) {
            ChannelInfoList channelList = (ChannelInfoList) response.body();
            // Replacing the list moves the trigger to the new page's last channel.
            this.channelInfoList = channelList.list;

            for (ChannelInfo channelInfo : this.channelInfoList) {
                if (channelInfo != null)
                    adapter.add(channelInfo);
            }

            // The next request uses the pagination from the reply, not page + 1 computed locally.
            this.page = channelList.pagination.current;
            this.last = channelList.pagination.last;
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {

    }

    public ListRow getRow() {
        return this.listRow;
    }
}
