/*
 * Builds a leanback ListRow of grid items for a category in one of two ways: from a list already
 * fetched, or by adding an empty row to a rows adapter and filling it when a page-media request
 * answers. Both constructors set up the presenter the same way and keep the row for getRow.
 * Binding an item triggers nothing here.
 */
package com.telraren.eitvplay.widgets;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import com.telraren.eitvcloudapi.model.CategoryInfoList;
import com.telraren.eitvcloudapi.model.PageMedia;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.presenters.GridItemPresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryListRow implements GridItemPresenter.OnBindListener{
    private ListRow listRow;

    public CategoryListRow(Context context, String details, CategoryInfoList categoryInfoList, Instance instance) {
        HeaderItem headerItem = new HeaderItem(0, details);
        GridItemPresenter gridItemPresenter = new GridItemPresenter(context, this, instance);
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(gridItemPresenter);
        // Inserts the whole fetched list at position 0, so the row shows the items in the list's
        // order.
        listRowAdapter.addAll(0, categoryInfoList.list);

        listRow = new ListRow(headerItem, listRowAdapter);
    }

    public CategoryListRow(Context context, String details, String collection, final Instance instance, final ArrayObjectAdapter rowsAdapter) {
        HeaderItem headerItem = new HeaderItem(0, details);
        GridItemPresenter gridItemPresenter = new GridItemPresenter(context, this, instance);
        final ArrayObjectAdapter adapter = new ArrayObjectAdapter(gridItemPresenter);
        listRow = new ListRow(headerItem, adapter);
        // The row is added before the request is made, so it holds its place in rowsAdapter and
        // stays empty until a reply brings medias.
        rowsAdapter.add(listRow);

        HttpRequester.requestPageMedias(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                PageMedia pageMedia = (PageMedia) response.body();
                // A missing body or an empty medias list leaves the row as it was. The request is
                // made only once, with 0 as its last argument.
                if (pageMedia != null && pageMedia.medias.size() > 0) {
                    adapter.addAll(0, pageMedia.medias);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        }, collection, 0);
    }

    public ListRow getRow() {
        return listRow;
    }

    @Override
    public void onBind(Object item) {

    }
}
