/*
 * Shows one category's media in a four-column leanback vertical grid. onCreate sets up the grid
 * presenter, then requests page 1 of the category. It takes the id from a page media item in the
 * arguments, else from category info. The Category answer comes back to onResponse, which drops
 * unsupported medias and builds the grid, or tells the MainListener there is nothing to show. The
 * grid's selection listener records the selected index, which decides whether the title shows and
 * what isFirstRow returns.
 */
package com.telraren.eitvplay.fragments;

import android.os.Bundle;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;

import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.PageMediaItem;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.listeners.MainListener;
import com.telraren.eitvplay.util.EitvUtil;
import com.telraren.eitvplay.widgets.CategoryMediasGrid;
import com.telraren.eitvplay.widgets.CustomVerticalGridPresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryFragment extends EitvVerticalBrowseFragment implements Callback {

    private Category category;
    private ArrayObjectAdapter gridAdapter;
    private Instance instance;
    private MainListener listener;
    private int selectedPosition;
    private int rowIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must be set before setAdapter is called later, when the answer builds the
        // grid.
        initialSetup();

        rowIndex = 0;
        // With no arguments, or neither key present, no request is made and the grid stays empty.
        if (getArguments() != null) {
            Category.CategoryInfo categoryInfo = (Category.CategoryInfo) getArguments().get("category_info");
            PageMediaItem pageMedia = (PageMediaItem) getArguments().get("page_media_item");
            this.instance = EitvApplication.getInstance().getCurrentInstance();
            if(pageMedia != null) {
                HttpRequester.requestCategory(this, pageMedia.id, 1);
                MainActivity.showLoading(true);
            }else if(categoryInfo != null ) {
                HttpRequester.requestCategory(this, categoryInfo.id, 1);
                MainActivity.showLoading(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(listener != null){
            listener.setMenuFocus(true);
        }
    }

    private void initialSetup(){
        CustomVerticalGridPresenter gridPresenter = new CustomVerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_MEDIUM, CustomVerticalGridPresenter.TYPE_CATEGORY);
        gridPresenter.setShadowEnabled(false);
        // Four columns make indices 0 to 3 the first row, which showTitle and isFirstRow rely on.
        // Changing the count changes that range.
        gridPresenter.setNumberOfColumns(4);
        setGridPresenter(gridPresenter);
        gridPresenter.setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if(gridAdapter != null) {
                // indexOf returns -1 for an item not in the adapter. For example, index 6 lies in
                // the second row (6 / 4 = 1), so the title is hidden.
                selectedPosition = gridAdapter.indexOf(item);
                //If the selected is one of the 4 first, should be in the first row and should show the title.
                showTitle(selectedPosition <= 3);
            }
        });
    }

    private void buildCategoryMediasGrid(){
        if(category == null)
            return;
        CategoryMediasGrid categoriesGrid = new CategoryMediasGrid(getActivity(), category);
        gridAdapter = categoriesGrid.getAdapter();
        setAdapter(gridAdapter);

    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.body() instanceof Category) {
            category = (Category) response.body();
            // Unsupported medias are removed before the size check, so a category holding only
            // unsupported medias counts as empty.
            EitvUtil.removeUnsupportedMedias(category.medias);
            if (category.medias.size() > 0) {
                setTitle(category.categoryInfo.name);
                buildCategoryMediasGrid();
            }else{
                listener.notifyEmptyHome();
            }
        }
        // Loading is hidden for any answer body, including ones that are not a Category.
        MainActivity.showLoading(false);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        t.printStackTrace();
        MainActivity.showLoading(false);
    }

    /**
     * Returns true only for indices 0 to 3. The -1 recorded for an item missing from the adapter
     * counts as not the first row.
     */
    public boolean isFirstRow() {
        return  (selectedPosition >= 0 && selectedPosition <= 3);
    }

    public void setMainListener(MainListener mainListener) {
        this.listener = mainListener;
    }
}
