package com.telraren.eitvplay.widgets;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Home;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.presenters.GridItemPresenter;
import com.telraren.eitvplay.util.EitvUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home row: the initial medias are added at once, later pages are loaded when the last item is
 * bound.
 */
public class HomeMediasRow implements GridItemPresenter.OnBindListener, Callback {

    private Home home;
    private ArrayObjectAdapter adapter;
    private ListRow listRow;
    private Instance instance;
    private boolean loading;

    public HomeMediasRow(Context context, Home home, Instance instance) {
        this.home = home;
        this.instance = instance;

        GridItemPresenter gridItemPresenter = new GridItemPresenter(context, this, instance);
        adapter = new ArrayObjectAdapter(gridItemPresenter);
        // Unsupported medias are removed before adding, so the row never shows them.
        EitvUtil.removeUnsupportedMedias(this.home.medias);
        adapter.addAll(0, this.home.medias);
        listRow = new ListRow(adapter);
    }

    @Override
    public void onBind(Object item) {
        if (item instanceof GeneralMediaInfo) {
            GeneralMediaInfo mediaInfo = (GeneralMediaInfo) item;
            // home is replaced by each loaded page, so the check uses that page's pagination and
            // the row's last media, as the page's medias may all have been removed; a second bind
            // before the reply asks for nothing.
            if (mediaInfo.id.equals(((GeneralMediaInfo) adapter.get(adapter.size() - 1)).id) && !home.pagination.last && !loading) {
                MainActivity.showLoading(true);
                loading = true;
                HttpRequester.requestHome(this, home.pagination.current + 1);
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        loading = false;
        Object object = response.body();
        if (object instanceof Home) {
            home = (Home) object;
            EitvUtil.removeUnsupportedMedias(home.medias);
            adapter.addAll(adapter.size(), home.medias);
        }

        // Loading is cleared even when the body is not a Home.
        MainActivity.showLoading(false);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        loading = false;
        MainActivity.showLoading(false);
    }

    public ListRow getRow() {
        return listRow;
    }

}
