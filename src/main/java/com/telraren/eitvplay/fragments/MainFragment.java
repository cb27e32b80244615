/*
 * Builds the browse screen as a stack of leanback rows in one adapter, filled from HttpRequester
 * responses that all arrive in onResponse and are handled by the class of the response body. On
 * first creation it requests instance info if none is cached, then either the page at componentUrl
 * (when hasComponent is set) or the home. A page response becomes component rows, and a home
 * response becomes banner, media and channel rows and then a channel-list request, whose response
 * adds the channel row and then the categories. Rows that end up empty report through removeRow,
 * which counts them down and, once nothing is shown, moves to the next URL in availablePages or
 * falls back to the home. The setters must run before onActivityCreated for their values to steer
 * the first request.
 */
package com.telraren.eitvplay.fragments;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;

import com.telraren.eitvcloudapi.model.CategoryInfoList;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.ChannelInfoList;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Home;
import com.telraren.eitvcloudapi.model.PageInfo;
import com.telraren.eitvcloudapi.model.PageItems;
import com.telraren.eitvcloudapi.model.SliderItems;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.listeners.MainListener;
import com.telraren.eitvplay.listeners.RowsAdapterListener;
import com.telraren.eitvplay.presenters.HomeBannerPresenter;
import com.telraren.eitvplay.util.EitvUtil;
import com.telraren.eitvplay.widgets.CategoryListRow;
import com.telraren.eitvplay.widgets.ChannelListRow;
import com.telraren.eitvplay.widgets.ComponentListRow;
import com.telraren.eitvplay.widgets.CustomListRowPresenter;
import com.telraren.eitvplay.widgets.HomeChannelRow;
import com.telraren.eitvplay.widgets.HomeMediasRow;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainFragment extends EitvBrowseFragment implements Callback, RowsAdapterListener {
    /**
     * Holds every row in screen order. It is created in initializeAdapter, so it is null before
     * that, which is why removeRow checks it.
     */
    private ArrayObjectAdapter rowsAdapter;
    /**
     * Rebuilt on each channel-list response and holds only that response's live_linear channels.
     */
    private LinkedList<ChannelInfo> channelInfoList;
    private LinkedList<PageItems> pageItems;
    /**
     * Page URLs in display order. The next page is the entry after the first one that contains the
     * current page id or componentUrl.
     */
    private LinkedList<String> availablePages;
    private MainListener listener;
    private Instance instance;
    private String componentUrl;
    /**
     * When true, the first request is the page at componentUrl instead of the home. It is cleared
     * once the page chain runs out and the home is requested.
     */
    private boolean hasComponent;
    /**
     * Number of page items that have not yet reported an empty row. It is set from each page
     * response and lowered by every removeRow call.
     */
    private int pageItemCount = 0;
    /**
     * The last Home response. buildBannerRow takes its first media off the list, so this object is
     * changed while the UI is built.
     */
    private Home home;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After a pause the existing rows are kept and only the background is restored. The flag
        // is reset so that a later creation starts over.
        if (paused) {
            paused = false;
            setupBackground();
        } else {
            initializeAdapter();
            instance = EitvApplication.getInstance().getCurrentInstance();
            Log.d("MainFragment", "onActivityCreated | hasComponent: " + hasComponent);
            // Without a cached instance, instance info is requested first, and onResponse then
            // makes the same choice between page and home.
            if(instance != null){
                if (hasComponent)
                    HttpRequester.requestPage(this, componentUrl, 0);
                else
                    HttpRequester.requestHome(this, 1);
            }else
                HttpRequester.requestInstanceInfo(this);
        }
    }

    private void initializeAdapter() {
        // Every row type, including banner, component, channel and category rows, shares this one
        // presenter, with shadows off.
        CustomListRowPresenter rowPresenter = new CustomListRowPresenter();
        rowPresenter.setShadowEnabled(false);
        rowsAdapter = new ArrayObjectAdapter(rowPresenter);
        setAdapter(rowsAdapter);
    }

    /**
     * The order of the adds is the order on screen. The channel and category rows come from the
     * channel-list response, so they are appended below. The loading indicator is hidden without
     * waiting for that request.
     */
    private void buildHomeUi() {
        if (home != null) {
            // Home media and home channels are checked separately because either list may be null
            // or empty while the other still has content.
            if (home.medias != null && !home.medias.isEmpty()) {
                // The first media becomes the banner and the rest the media row.
                buildBannerRow();
                // Gets home after the banner media has been taken off. For example, with 5 medias
                // the banner shows the first and this row is built from the remaining 4.
                buildHomeMediaRow();
            }
            if (home.channels != null && !home.channels.isEmpty())
                buildHomeChannelsRows();
            HttpRequester.requestChannelList(this, 1);
            MainActivity.showLoading(false);
        }
    }

    private void buildBannerRow() {
        // The first element is removed even when it is null, and in that case no banner row is
        // added.
        GeneralMediaInfo generalMediaInfo = home.medias.removeFirst();
        if (generalMediaInfo != null) {
            HomeBannerPresenter bannerPresenter = new HomeBannerPresenter(getActivity(), getOnItemViewClickedListener(), instance);
            ArrayObjectAdapter bannerAdapter = new ArrayObjectAdapter(bannerPresenter);
            bannerAdapter.add(generalMediaInfo);
            ListRow row = new ListRow(bannerAdapter);
            rowsAdapter.add(row);
        }
    }

    private void buildHomeMediaRow() {
        HomeMediasRow homeMediasRow = new HomeMediasRow(getActivity(), home, instance);
        rowsAdapter.add(homeMediasRow.getRow());
    }

    /**
     * Adds one row per home channel in list order. This fragment is passed to each row.
     */
    private void buildHomeChannelsRows() {
        if(home.channels.size() == 0)
            return;
        for (ChannelInfo channelInfo : home.channels) {
            HomeChannelRow homeChannelRow = new HomeChannelRow(getActivity(), channelInfo,instance, this);
            rowsAdapter.add(homeChannelRow.getRow());
        }
    }

    private void buildChannelsListRow(ChannelInfoList channelList, int currentPage, boolean lastPage) {
        if(channelList.list.size() == 0)
            return;
        String channelRowTitle = getString(R.string.home_channels_header);
        // The title comes from the string resource unless the instance configures its own channel
        // title.
        if(instance != null){
            if(instance.instanceInfo.channelInfo != null)
                channelRowTitle = instance.instanceInfo.channelInfo.title;
        }
        // currentPage and lastPage come from the response pagination and are passed on to the row.
        ChannelListRow channelListRow = new ChannelListRow(getActivity(), channelRowTitle, channelList.list, currentPage, lastPage,instance);
        rowsAdapter.add(channelListRow.getRow());
    }

    /**
     * Shows a channel list held by the application, all at once (page 0, lastPage true). A null or
     * empty list still calls removeRow(null), so that pageItemCount counts this item as done.
     */
    private void buildLocalListRow(PageItems pageItem, List<ChannelInfo> list) {
        Log.d("MainFragment","buildLocalListRow");
        if(list != null && !list.isEmpty()){
            // The header text is shown only when carousel_display_text is set.
            String headerTitle = pageItem.pageItemValues.carousel_display_text ? pageItem.pageItemText : "";
            ChannelListRow channelListRow = new ChannelListRow(getActivity(), headerTitle, list, 0, true,instance);
            rowsAdapter.add(channelListRow.getRow());
        }else
            removeRow(null);
    }

    private void buildCategoriesRow(CategoryInfoList categoryInfoList) {
        if (categoryInfoList.list.size() > 0) {
            String categoryRowTitle = getString(R.string.home_categories_header);
            // Uses the instance's own category title when one is configured, otherwise the string
            // resource.
            if(instance.instanceInfo.categoryInfo != null)
                categoryRowTitle = instance.instanceInfo.categoryInfo.title;
            CategoryListRow categoryListRow = new CategoryListRow(getActivity(), categoryRowTitle, categoryInfoList,instance);
            rowsAdapter.add(categoryListRow.getRow());
        }
    }

    /**
     * Turns one page item into a ComponentListRow. A slider passes its slider items and whether
     * sliderType is "image". A carousel passes its item count and hides its header unless
     * carousel_display_text is set. Any other type is dropped.
     */
    private void buildComponentsRow(PageItems pageItem) {
        boolean pageHasSlider = false;
        boolean isImageSlider = false;
        String headerText = pageItem.pageItemText;
        int carouselItems = 0;
        LinkedList<SliderItems> sliderItemsList = null;
        switch (pageItem.pageItemType) {
            case "slider":
                pageHasSlider = true;
                sliderItemsList = pageItem.pageItemValues.sliderItems;
                String type = pageItem.pageItemValues.sliderType;
                isImageSlider = type.equals("image");
                break;
            case "carousel":
                if(!pageItem.pageItemValues.carousel_display_text)
                    headerText = "";
                carouselItems = pageItem.pageItemValues.carouselNumItems;
                boolean isUserGroup = "user_group".equals(pageItem.pageItemValues.carouselCollectionType);
                boolean isIndika = "indika_tv".equals(pageItem.pageItemValues.carouselType);
                // Dropped items call removeRow(null) so pageItemCount still reaches zero, and they
                // hide the loading indicator themselves because no row will.
                if(isUserGroup || isIndika) { //Remove row if collection type is user group or indika
                    removeRow(null);
                    MainActivity.showLoading(false);
                    return;
                }
                break;
            default:
                removeRow(null);
                MainActivity.showLoading(false);
                return;
        }
        // The row adds itself to rowsAdapter
        new ComponentListRow(getActivity(), headerText,
                pageItem.id, carouselItems, pageItem.pageItemValues.carouselPoster,
                pageHasSlider, isImageSlider, sliderItemsList, instance, rowsAdapter, this);
    }

    /**
     * Each response is matched by the class of its body. A non-html page and any page handled
     * while pages are queued return early.
     */
    @Override
    public void onResponse(Call call, Response response) {
        if (response.body() instanceof Instance) {
            // Cached in the application so later creations skip the instance request.
            instance = (Instance) response.body();
            EitvApplication.getInstance().setCurrentInstance(instance);
            if(hasComponent)
                HttpRequester.requestPage(this, componentUrl, 0);
            else
                HttpRequester.requestHome(this, 1);
        }
        if (response.body() instanceof PageInfo) {
            PageInfo pageInfo = (PageInfo) response.body();
            // A non-html page is built into rows. An html page is not shown here, and the next
            // queued page is requested instead.
            if (!pageInfo.media.pageType.equals("html")) {
                LinkedList<PageItems> pageItemList = pageInfo.media.pageItems;
                // Set before building, so that removeRow calls made while building are already
                // counted against this page.
                pageItemCount = pageInfo.media.pageItems.size();
                MainActivity.showLoading(true);
                MainActivity.showLoadingBackground(true);
                for (PageItems pageItem : pageItemList) {
                    // Items with the "hdhomerun" custom collection type use the application's
                    // channel list. All others go through buildComponentsRow.
                    if("hdhomerun".equals(pageItem.pageItemValues.carouselCustomCollectionType)){
                        buildLocalListRow(pageItem, EitvApplication.getInstance().getHomeRunChannelList());
                    }else{
                        buildComponentsRow(pageItem);
                    }
                }
                // The Timer runs on its own thread, so the UI changes are posted to the UI thread.
                // They are skipped if the fragment has no activity after 3_000 ms.
                Timer timer = new Timer();
                // Hide the loading indicators after a delay
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                MainActivity.showLoading(false);
                                MainActivity.showLoadingBackground(false);
                            });
                        }
                    }
                }, 3_000);
                return;
            } else {
                //Display next available Page after component
                if (availablePages != null && !availablePages.isEmpty()) {
                    String nextPageUrl = null;
                    for (int index = 0; index < availablePages.size(); index++) {
                        if (availablePages.get(index).contains(pageInfo.media.id) && availablePages.size() - 1 > index) {
                            nextPageUrl = availablePages.get(index + 1);
                            break;
                        }
                    }
                    if (nextPageUrl != null) {
                        componentUrl = nextPageUrl;
                        HttpRequester.requestPage(this, nextPageUrl, 0);
                    } else {
                        hasComponent = false;
                        HttpRequester.requestHome(this, 0);
                    }
                    return;
                }
            }
        }
        if (response.body() instanceof Home) {
            home = (Home) response.body();
            // Filtering happens before the emptiness check, so medias removed by
            // EitvUtil.removeUnsupportedMedias count toward an empty home.
            if(home.medias != null && !home.medias.isEmpty()) {
                EitvUtil.removeUnsupportedMedias(home.medias);
            }
            if ((home.medias == null || home.medias.isEmpty()) && (home.channels == null || home.channels.isEmpty())) {
                listener.notifyEmptyHome();
            } else {
                buildHomeUi();
            }
        }
        if (response.body() instanceof CategoryInfoList) {
            CategoryInfoList categoryInfoList = (CategoryInfoList) response.body();
            // Stored app-wide so later channel responses build categories without a new request.
            EitvApplication.getInstance().setCategoryInfoList(categoryInfoList);
            buildCategoriesRow(categoryInfoList);
        }
        if (response.body() instanceof ChannelInfoList) {
            channelInfoList = new LinkedList<>();
            ChannelInfoList infoList = (ChannelInfoList) response.body();
            // Only live_linear channels are kept in channelInfoList, while the row is built from
            // the full infoList.
            for (ChannelInfo channelInfo : infoList.list){
                if(channelInfo.live_linear){
                    channelInfoList.add(channelInfo);
                }
            }
            buildChannelsListRow(infoList, infoList.pagination.current, infoList.pagination.last);
            // The category row comes after the channel row, either from the cached list or from a
            // new request.
            if (EitvApplication.getInstance().getCategoryInfoList() != null)
                buildCategoriesRow(EitvApplication.getInstance().getCategoryInfoList());
            else
                HttpRequester.requestCategoryList(this, false);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Only prints the trace; rows and loading indicators are left as they are.
        t.printStackTrace();
    }

    @Override
    public void removeRow(ListRow row) {
        if (rowsAdapter != null) {
            if (row != null) {
                rowsAdapter.remove(row);
            }
            pageItemCount--;
            if (rowsAdapter.size() == 0 && pageItemCount == 0) {
                // With no queued pages the listener, if set, is told the home is empty. Otherwise
                // the next page after the one matching componentUrl is requested, or the home when
                // none follows.
                if (availablePages == null || availablePages.isEmpty()) {
                    if (listener != null)
                        listener.notifyEmptyHome();
                } else {
                    //Display next available Page after component
                    String nextPageUrl = null;
                    for (int index = 0; index < availablePages.size(); index++) {
                        if (availablePages.get(index).contains(componentUrl) && availablePages.size() - 1 > index) {
                            nextPageUrl = availablePages.get(index + 1);
                            break;
                        }
                    }
                    if (nextPageUrl != null) {
                        componentUrl = nextPageUrl;
                        HttpRequester.requestPage(this, nextPageUrl, 0);
                    } else {
                        hasComponent = false;
                        HttpRequester.requestHome(this, 0);
                    }
                }
            }
        }
    }

    /**
     * The order of this list sets the order in which pages are tried after an empty or html page.
     */
    public void setAvailablePages(LinkedList<String> availablePages) {
        this.availablePages = availablePages;
    }

    public void setComponentUrl(String componentUrl) {
        this.componentUrl = componentUrl;
    }

    public void setHasComponent(boolean hasComponent) {
        this.hasComponent = hasComponent;
    }

    public void setMainListener(MainListener listener) {
        this.listener = listener;
    }
}
