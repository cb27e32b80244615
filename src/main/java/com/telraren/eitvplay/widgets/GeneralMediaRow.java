/*
 * Builds a leanback ListRow of media cards and adds a playlist's later pages as the user reaches
 * its end. GridItemPresenter calls onBind for each bound card, and binding the last entry of the
 * starting media list requests the next page. The reply is appended to the adapter and merged into
 * the playlist. The last, loading and media_pagination.last flags gate requests, so only one is in
 * flight at a time. Paging starts only after setPlaylist, since onBind requests nothing while the
 * playlist is null.
 */
package com.telraren.eitvplay.widgets;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.listeners.LoadingListener;
import com.telraren.eitvplay.presenters.GridItemPresenter;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GeneralMediaRow implements GridItemPresenter.OnBindListener, Callback {

    private Playlist playlist;
    private ArrayObjectAdapter adapter;
    private ListRow listRow;
    /**
     * Resolved when the field is initialized, before the constructor body, which uses it for the
     * header title and the presenter.
     */
    private Instance instance = EitvApplication.getInstance().getCurrentInstance();
    private List<GeneralMediaInfo> medias;
    private LoadingListener loadingListener;

    private int page;
    private boolean last;
    private boolean loading;

    public GeneralMediaRow(Context context, LinkedList<GeneralMediaInfo> medias, int page, boolean last, LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
        HeaderItem headerItem = new HeaderItem(0, instance.instanceInfo.playlistInfo.playlist_title_items);
        GridItemPresenter gridItemPresenter = new GridItemPresenter(context, this, instance);
        gridItemPresenter.setNumItems(5);
        adapter = new ArrayObjectAdapter(gridItemPresenter);
        this.medias = medias;
        this.page = page;
        this.last = last;

        listRow = new ListRow(headerItem, adapter);

        // A null or empty list leaves the row with no items.
        if (medias != null && medias.size() > 0) {
            if (medias.size() > 0)
                adapter.addAll(adapter.size(), medias);
            else
                adapter.remove(listRow);

        }
    }

    @Override
    public void onBind(Object item) {
        // An empty medias list makes get(size - 1) throw; that exception and any other are caught
        // and printed so binding goes on.
        try {
            if (item instanceof GeneralMediaInfo) {
                GeneralMediaInfo generalMediaInfo = (GeneralMediaInfo) item;
                GeneralMediaInfo lastMedia = medias.get(medias.size() - 1);
                if (generalMediaInfo.id.equals(lastMedia.id) && !last) {
                    if (playlist != null) {
                        if (!playlist.media_pagination.last && !loading) {
                            // page is incremented before the request, so the first request asks
                            // for page+1 of the starting page; a failure takes it back, and a
                            // second bind before the reply asks for nothing.
                            page++;
                            loading = true;
                            if (loadingListener != null)
                                loadingListener.showLoading(true);
                            // page already holds the incremented value, so a row built with page 1
                            // asks for page 2.
                            HttpRequester.requestPlaylist(this, playlist.playlistInfo.id, 1, page);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onResponse(Call call, Response response) {
        // Cleared before anything else so that any reply, good or bad, lets the next bind request
        // again.
        loading = false;
        if (response.isSuccessful()) {
            Object object = response.body();
            if (object instanceof Playlist) {
                Playlist playlist = (Playlist) object;
                if (playlist.media.size() > 0) {
                    // The new page is marked before it reaches the adapter so its cards bind with
                    // their blocked state. The whole playlist is marked again after the merge.
                    playlist.markBlockedMedias();
                    adapter.addAll(adapter.size(), playlist.media);
                    this.playlist.media.addAll(playlist.media);
                    this.playlist.media_pagination = playlist.media_pagination;
                    this.playlist.markBlockedMedias();
                }
            }
        } else {
            // A non-successful HTTP status undoes the increment, so the same page is asked for
            // next time.
            page--;
        }
        if (loadingListener != null)
            loadingListener.showLoading(false);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        loading = false;
        // A network failure rolls back the same way as an unsuccessful status.
        page--;
        if (loadingListener != null)
            loadingListener.showLoading(false);
        t.printStackTrace();
    }

    public ListRow getRow() {
        return listRow;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }
}
