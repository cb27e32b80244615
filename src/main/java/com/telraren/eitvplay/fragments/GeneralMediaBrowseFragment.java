/*
 * Shows one horizontal row of media, optionally tied to a playlist whose pagination the row
 * receives. onActivityCreated creates the rows adapter, then adds the row. updatePlaylistInfo
 * later swaps in a playlist's media and rebuilds the adapter from scratch. An empty or null media
 * list leaves the adapter with no rows.
 */
package com.telraren.eitvplay.fragments;

import android.os.Bundle;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRowPresenter;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.listeners.LoadingListener;
import com.telraren.eitvplay.widgets.CustomListRowPresenter;
import com.telraren.eitvplay.widgets.GeneralMediaRow;

import java.util.LinkedList;

public class GeneralMediaBrowseFragment extends EitvBrowseFragment {

    private ArrayObjectAdapter rowsAdapter;
    private Instance instance;
    private LinkedList<GeneralMediaInfo> media;
    private Playlist playlist;
    /**
     * Next insert index in rowsAdapter. It is reset to 0 whenever the adapter is rebuilt, so the
     * row lands at the top.
     */
    private int rowIndex;
    private LoadingListener loadingListener;

    /**
     * playlist may be null here; buildGeneralMediasRow then shows media as a single last page.
     */
    public GeneralMediaBrowseFragment(Instance instance, LinkedList<GeneralMediaInfo> media, Playlist playlist, LoadingListener loadingListener) {
        this.instance = instance;
        this.media = media;
        this.loadingListener = loadingListener;
        if (playlist != null) {
            this.playlist = playlist;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before the row is added, so this order is required.
        initializeAdapter();
        buildGeneralMediasRow();
    }

    private void initializeAdapter() {
        ListRowPresenter rowPresenter = new CustomListRowPresenter();
        rowPresenter.setShadowEnabled(false);
        rowsAdapter = new ArrayObjectAdapter(rowPresenter);
        setAdapter(rowsAdapter);
        rowIndex = 0;
    }

    public void buildGeneralMediasRow() {
        if (media != null && media.size() > 0) {
            // Current and last page from the playlist's pagination are passed to the row; without a
            // playlist there is no further page.
            GeneralMediaRow mediaRow = new GeneralMediaRow(getActivity(), media, playlist != null ? playlist.media_pagination.current : 1, playlist == null || playlist.media_pagination.last, loadingListener);
            mediaRow.setPlaylist(playlist);
            rowsAdapter.add(rowIndex++, mediaRow.getRow());
        }
    }

    /**
     * Must run after onActivityCreated, since it clears rowsAdapter. The playlist must be non-null
     * because its media and pagination are read. Clearing first leaves a single row at index 0.
     */
    public void updatePlaylistInfo(Playlist playlist) {
        this.playlist = playlist;
        this.media = playlist.media;
        rowIndex = 0;
        rowsAdapter.clear();
        buildGeneralMediasRow();
    }
}
