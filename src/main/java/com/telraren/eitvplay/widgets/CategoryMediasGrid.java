/*
 * Feeds a vertical grid with a category's medias and pages in more as the user reaches the end.
 * Binding the grid's last item requests the next page when the category is not on its last page
 * and no request is pending. The reply then appends its supported medias. The category field holds
 * the most recent page, and the loading flag allows one request at a time. The shared MainActivity
 * loading indicator is shown while a page is fetched.
 */
package com.telraren.eitvplay.widgets;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.presenters.GridItemPresenter;
import com.telraren.eitvplay.util.EitvUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryMediasGrid implements GridItemPresenter.OnBindListener, Callback {
    private ArrayObjectAdapter adapter;
    private Category category;
    private Instance instance;
    /**
     * True from a page request until its reply or failure; onBind checks it before asking again.
     */
    private boolean loading;

    public CategoryMediasGrid(Context context, Category category) {
        this.category = category;
        instance = EitvApplication.getInstance().getCurrentInstance();
        GridItemPresenter grid = new GridItemPresenter(context, this, instance);
        adapter = new ArrayObjectAdapter(grid);

        // Unsupported medias are removed before display, so the adapter may hold fewer items than
        // the category listed.
        EitvUtil.removeUnsupportedMedias(this.category.medias);
        adapter.addAll(0, this.category.medias);
    }

    @Override
    public void onBind(Object item) {
        if (item != null && item instanceof GeneralMediaInfo) {
            GeneralMediaInfo generalMediaInfo = ((GeneralMediaInfo) item);
            // category is replaced by each response, so its pagination is the latest page's; the
            // last item is the grid's, as that page's medias may all have been removed.
            if (generalMediaInfo.id.equals(((GeneralMediaInfo) adapter.get(adapter.size() - 1)).id) && !category.pagination.last && !loading) {
                MainActivity.showLoading(true);
                // Requests page current + 1; a second bind of the same last item before the reply
                // arrives asks for nothing.
                loading = true;
                HttpRequester.requestCategory(this, this.category.categoryInfo.id, category.pagination.current + 1);
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        loading = false;
        if (response.body() != null && response.body() instanceof Category) {
            category = (Category) response.body();

            EitvUtil.removeUnsupportedMedias(category.medias);

            // Appends after the existing items, so pages stay in request order. For example, a
            // grid of 20 items that gets 18 supported medias from page 2 grows to 38.
            adapter.addAll(adapter.size(), category.medias);
            MainActivity.showLoading(false);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Pagination is unchanged, so the next bind of the last item asks for the same page again.
        loading = false;
        t.printStackTrace();
    }


    public ArrayObjectAdapter getAdapter() {
        return this.adapter;
    }
}
