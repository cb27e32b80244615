/*
 * Builds one home-screen row for a component, either a banner made from slider items or a paged
 * collection of page medias. A custom banner is filled from the slider items and added to
 * rowsAdapter only if any survive the media check. Otherwise the row is added at once and page 1
 * of the collection is requested; later pages load when the last item is bound. A reply with no
 * medias falls back to the slider items, and a row left empty is removed through
 * rowsAdapterListener. Only the first failed request is retried, and the shared loading indicator
 * follows the paging.
 */
package com.telraren.eitvplay.widgets;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.PageMedia;
import com.telraren.eitvcloudapi.model.PageMediaItem;
import com.telraren.eitvcloudapi.model.SliderItems;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.listeners.RowsAdapterListener;
import com.telraren.eitvplay.presenters.GridItemPresenter;
import com.telraren.eitvplay.util.EitvUtil;

import java.util.LinkedList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ComponentListRow implements GridItemPresenter.OnBindListener, Callback {
    /**
     * Id given to every header this class builds, so all these rows' headers share one id.
     */
    public static long COMPONENT_LIST_HEADER_ITEM_ID = 1111;
    String id;
    HeaderItem header;
    ArrayObjectAdapter adapter;
    /**
     * Items for banner mode, also used as the fallback when the collection reply has no medias.
     */
    LinkedList<SliderItems> sliderItems;
    ArrayObjectAdapter rowsAdapter;
    RowsAdapterListener rowsAdapterListener;
    private ListRow listRow;
    private int page;
    private boolean last;
    private boolean loading;
    /**
     * Set by the first failure and never cleared, so at most one retry happens over the row's
     * life.
     */
    private boolean retried;
    boolean customBanner;

    public ComponentListRow(Context context, String details, String collection,
                            int styleType, boolean showLabel, boolean isBanner,
                            boolean customBanner, LinkedList<SliderItems> sliderItems,
                            final Instance instance, ArrayObjectAdapter rowsAdapter, RowsAdapterListener rowsAdapterListener) {
        // A banner gets an empty name, so the row further down is left without a header item.
        header = new HeaderItem(COMPONENT_LIST_HEADER_ITEM_ID, isBanner ? "" : details);
        GridItemPresenter gridItemPresenter = new GridItemPresenter(context, this, instance, showLabel, isBanner, styleType);
        this.id = collection;
        this.sliderItems = sliderItems;

        this.rowsAdapter = rowsAdapter;
        this.rowsAdapterListener = rowsAdapterListener;
        this.customBanner = customBanner;

        // Exactly one slider item marks the presenter as a single banner.
        if (sliderItems != null && sliderItems.size() == 1)
            gridItemPresenter.setIsSingleBanner(true);

        adapter = new ArrayObjectAdapter(gridItemPresenter);

        // Paging starts at page 1; last stays false until a reply's pagination says otherwise.
        page = 1;
        last = false;
        // A custom banner needs no request. buildBannerRow fills the row from the slider items and
        // adds it to rowsAdapter only when items remain.
        if (isBanner && customBanner) {
            listRow = new ListRow(adapter);
            buildBannerRow();
        } else {
            listRow = new ListRow(adapter);
            // The row is added before its items arrive, so it keeps its place in rowsAdapter; an
            // empty result later removes it through the listener.
            this.rowsAdapter.add(listRow);

            HttpRequester.requestPageMedias(this, this.id, this.page);

            if (!header.getName().isEmpty())
                listRow.setHeaderItem(header);
        }
    }

    @Override
    public void onBind(Object item) {
        try {
            if (item != null && item instanceof PageMediaItem) {
                PageMediaItem pageMediaItem = ((PageMediaItem) item);
                // An empty adapter makes get(-1) throw, and a last item of another type fails the
                // cast; the catch below handles both.
                PageMediaItem lastItem = (PageMediaItem) adapter.get(adapter.size() - 1);

                if (lastItem != null)
                    // A second bind before the reply asks for nothing.
                    if (pageMediaItem.id.equals(lastItem.id) && !last && !loading) {
                        MainActivity.showLoading(true);
                        loading = true;
                        HttpRequester.requestPageMedias(this, this.id, page + 1);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        loading = false;
        // The cast assumes a PageMedia body. A null body, which Retrofit gives for an error
        // status, takes the first branch.
        PageMedia pageMedia = (PageMedia) response.body();
        if (pageMedia == null || pageMedia.medias == null) {
            if (sliderItems != null && !sliderItems.isEmpty())
                buildBannerRow();

        } else {
            // Size is checked before and after removeUnsupportedMedias, so a page whose medias are
            // all unsupported removes the row instead of appending nothing.
            if (pageMedia.medias.size() > 0) {
                EitvUtil.removeUnsupportedMedias(pageMedia);
                if ( pageMedia.medias.size() > 0 )
                    adapter.addAll(adapter.size(), pageMedia.medias);
                else if (rowsAdapterListener != null)
                    rowsAdapterListener.removeRow(listRow);
            }

            // Pagination comes from the reply, so the next bind asks for current + 1; for example,
            // page 3 after a reply for page 2.
            this.page = pageMedia.pagination.current;
            this.last = pageMedia.pagination.last;
        }
        // Whatever the reply held, a row that is still empty at this point is removed when a
        // listener is set.
        if (adapter.size() == 0 && this.rowsAdapterListener != null)
            rowsAdapterListener.removeRow(listRow);

        MainActivity.showLoading(false);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        MainActivity.showLoading(false);
        // A failure asks for the failed page once more: the first one while the row is empty, else
        // the one after the shown pages. After that, binding the last item asks again.
        if (retried) {
            loading = false;
        } else {
            retried = true;
            // For example, with page 2 shown, a failed request for page 3 is retried as page 3. A
            // first request that fails on an empty row is retried as page 1.
            HttpRequester.requestPageMedias(this, this.id, adapter.size() == 0 ? page : page + 1);
        }
    }


    /**
     * Fills the row from sliderItems. For a custom banner, the items are checked by
     * verifyUnsupportedMedias; the row is then added to rowsAdapter with them, or removed through
     * the listener when none remain. Otherwise each slider item is fetched as a media from its
     * member type's collection, and each reply's info is appended as that reply arrives.
     */
    private void buildBannerRow() {
        if (sliderItems != null && !sliderItems.isEmpty()) {
            if (customBanner) {
                EitvUtil.verifyUnsupportedMedias(sliderItems);
                if ( sliderItems.size() > 0 ){
                    rowsAdapter.add(listRow);
                    adapter.addAll(adapter.size(), sliderItems);
                }else if (rowsAdapterListener != null)
                    rowsAdapterListener.removeRow(listRow);
            } else {
                for (SliderItems sliderItem : sliderItems) {
                    // Quiz members are skipped and never fetched.
                    if (!sliderItem.memberType.equals("quiz")) {
                        String memberCollection = HttpRequester.requestCollection(sliderItem.memberType);
                        HttpRequester.requestMedia(new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) {
                                GeneralMedia generalMedia = (GeneralMedia) response.body();
                                // An error status has no body and adds nothing.
                                if (generalMedia == null)
                                    return;
                                GeneralMediaInfo generalMediaInfo = generalMedia.info;
                                adapter.add(generalMediaInfo);
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {

                            }
                        }, memberCollection, sliderItem.memberId, 0, false, false);
                    }
                }
            }
        }
    }

    public ListRow getRow() {
        return this.listRow;
    }
}
