/*
 * Builds a leanback row for one search query and loads more pages on demand. Either constructor
 * fills the adapter with a first page of medias or of channels, and stores its page number and
 * whether it is the last. When the presenter binds the final item of the latest page and more
 * pages remain, onBind shows the loading indicator and requests the next page with this object as
 * callback. onResponse appends that page's items if its number is higher than the stored one, then
 * hides the indicator.
 */
package com.telraren.eitvplay.widgets;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Search;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.presenters.GridItemPresenter;
import com.telraren.eitvplay.util.EitvUtil;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchMediasRow implements GridItemPresenter.OnBindListener, Callback {
    private ArrayObjectAdapter adapter;
    private String query;

    private LinkedList<GeneralMediaInfo> medias;
    private List<ChannelInfo> channelInfoList;
    private LinkedList<ChannelInfo> channels;
    private int page;
    private int channel_page;
    private boolean last;
    private boolean last_channel_page;

    private Instance instance;
    private ListRow listRow;

    public SearchMediasRow(Context context, LinkedList<GeneralMediaInfo> medias, int page, boolean last, Instance instance, String query) {
        HeaderItem header = new HeaderItem(0, context.getResources().getString(R.string.search_media));
        GridItemPresenter gridItemPresenter = new GridItemPresenter(context, this, instance);
        adapter = new ArrayObjectAdapter(gridItemPresenter);
        this.medias = medias;
        this.query = query;
        this.page = page;
        this.channel_page = page;
        this.last = last;
        this.instance = instance;

        listRow = new ListRow(header, adapter);
        if (medias != null && medias.size() > 0) {
            EitvUtil.removeUnsupportedMedias(medias);
            if (medias.size() > 0)
                adapter.addAll(adapter.size(), medias);
            else
                adapter.remove(listRow);
        }
    }


    /**
     * The extra flag only gives this constructor a signature distinct from the first, since both
     * list parameters erase to LinkedList.
     */
    public SearchMediasRow(Context context, LinkedList<ChannelInfo> channels, int page,
                           boolean last_channel_page,Instance instance, String query,boolean notUsed) {

        HeaderItem header = new HeaderItem(0, instance.instanceInfo.channelInfo.title);
        GridItemPresenter gridItemPresenter = new GridItemPresenter(context, this, instance);
        adapter = new ArrayObjectAdapter(gridItemPresenter);
        this.channels = channels;
        this.query = query;
        this.page = page;
        this.channel_page = page;
        this.last_channel_page = last_channel_page;

        this.instance = instance;

        listRow = new ListRow(header, adapter);
        if (channels != null && channels.size() > 0) {
            adapter.addAll(adapter.size(), channels);
        } else {
            adapter.remove(listRow);
        }
    }


    @Override
    public void onBind(Object item) {
        // A null or empty list for the bound item's type makes the lookup throw; the exception is
        // printed and no page is requested.
        try {
            if (item instanceof GeneralMediaInfo) {
                GeneralMediaInfo media = (GeneralMediaInfo) item;
                // medias holds only the latest page, after unsupported items were removed in
                // place, so only that page's final item triggers a load; with page 2 stored,
                // binding it requests page 3.
                GeneralMediaInfo lastMedia = medias.get(medias.size() - 1);
                if (media.id.equals(lastMedia.id) && !last) {
                    MainActivity.showLoading(true);
                    HttpRequester.search(this, query, page + 1,false);
                }
            } else if (item instanceof ChannelInfo) {
                ChannelInfo channel = (ChannelInfo) item;
                ChannelInfo lastChannel = channels.get(channels.size() - 1);
                if (channel.id.equals(lastChannel.id) && !last_channel_page) {
                    MainActivity.showLoading(true);
                    HttpRequester.search(this, query, channel_page + 1,true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful() && response.body() instanceof Search) {
            Search search = (Search) response.body();
            // onBind has no guard against a pending request, so binding the last item twice can
            // send two requests for the same page. Replies whose page is not above the stored one
            // are dropped, so only the first of them is appended.
            if(search.pagination.current > page) {
                page = search.pagination.current;
                last = search.pagination.last;
                medias = search.medias;

                if (medias != null && medias.size() > 0) {
                    EitvUtil.removeUnsupportedMedias(medias);
                    if (medias.size() > 0)
                        adapter.addAll(adapter.size(), medias);
                }
            }


            // Both paginations are checked on every reply, so one reply may append both medias and
            // channels to the same row.
            if(search.channel_pagination.current > channel_page) {
                channel_page = search.channel_pagination.current;
                last_channel_page = search.channel_pagination.last;
                channels = search.channels;

                if (channels != null && channels.size() > 0) {
                    adapter.addAll(adapter.size(), channels);
                }
            }

        }
        // The indicator is hidden even for an unsuccessful reply or one whose body is not a
        // Search.
        MainActivity.showLoading(false);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // The page counters stay unchanged, so binding the last item again retries the same page.
        t.printStackTrace();
        MainActivity.showLoading(false);
    }

    public ListRow getRow() {
        return listRow;
    }
}
