/*
 * Child fragment that shows search results as up to two rows, media first and channels second,
 * each a SearchMediasRow given the pagination and the query. showSearchResult replaces the shown
 * rows or clears them on null. It uses the adapter created in onActivityCreated, so it must not
 * run before that.
 */
package com.telraren.eitvplay.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;

import com.telraren.eitvcloudapi.model.Search;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.widgets.CustomListRowPresenter;
import com.telraren.eitvplay.widgets.SearchMediasRow;

public class SearchResultFragment extends EitvBrowseFragment {

    private ArrayObjectAdapter rowsAdapter;
    private Search search;
    private Instance instance;
    private String query;
    /**
     * Index for the next inserted row. It is reset to 0 whenever the rows are rebuilt.
     */
    private int rowIndex;

    SearchResultFragment(Instance instance){
        this.instance = instance;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeAdapter();
    }

    private void initializeAdapter() {
        CustomListRowPresenter rowPresenter = new CustomListRowPresenter();
        rowPresenter.setShadowEnabled(false);
        rowsAdapter = new ArrayObjectAdapter(rowPresenter);
        setAdapter(rowsAdapter);
        rowIndex = 0;
    }

    public void buildSearchResultRow() {
        if (search.medias != null && search.medias.size() > 0) {
            SearchMediasRow searchMediasRow = new SearchMediasRow(getActivity(), search.medias, search.pagination.current, search.pagination.last,instance, query);
            // rowIndex makes new rows go in order at the top, the media row ahead of the channel row.
            rowsAdapter.add(rowIndex++, searchMediasRow.getRow());
        }
        if (search.channels != null && search.channels.size() > 0) {
            // The channel row uses the same pagination as the media row, with the extra true flag
            // that marks the channel variant.
            SearchMediasRow searchMediasRow = new SearchMediasRow(getActivity(), search.channels, search.pagination.current, search.pagination.last, instance, query, true);
            rowsAdapter.add(rowIndex++, searchMediasRow.getRow());
        }
    }

    public void showSearchResult(Search search, String query) {
        this.search = search;
        if (this.search != null ) {
            // Each result replaces the rows shown, even for the same query; later pages are
            // loaded by the rows themselves.
            rowsAdapter.clear();
            this.query = query;
            rowIndex = 0;
            buildSearchResultRow();
        }else
            rowsAdapter.clear();
    }
}
