/*
 * Shows channels as a fixed-column Leanback grid and tracks the selected cell so the back key can
 * move the selection to the start of its row and then to the top. Callers configure it through the
 * setters before onCreate. numItems sets both the column count and the row math, and the grid
 * adapter is only built when a channel list was supplied. Both Retrofit callbacks only hide the
 * shared loading indicator. The menu listener is asked to take focus on resume and to release it
 * on back.
 */
package com.telraren.eitvplay.fragments;

import android.os.Bundle;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.listeners.MainListener;
import com.telraren.eitvplay.presenters.ChannelGridPresenter;
import com.telraren.eitvplay.widgets.ChannelMediasGrid;
import com.telraren.eitvplay.widgets.CustomVerticalGridPresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelMediasFragment extends EitvVerticalBrowseFragment implements Callback {

    private MainListener listener;
    private Guide channelList;
    private ArrayObjectAdapter gridAdapter;
    private int selectedPosition;
    /**
     * Columns per row, 4 by default. It must be set before onCreate because the presenter reads it
     * there. The back and first-row math divide by it, so zero would throw ArithmeticException.
     */
    private int numItems = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialSetup();
        // Without a channel list no adapter is set, so the grid stays empty and the selection
        // listener skips its update.
        if (channelList != null) {
            ChannelMediasGrid gridConstructor = new ChannelMediasGrid(getActivity(), numItems);
            gridAdapter = gridConstructor.getAdapter();
            setAdapter(gridAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.setMenuFocus(true);
        }
    }

    private void initialSetup() {
        CustomVerticalGridPresenter gridPresenter = new CustomVerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_SMALL, CustomVerticalGridPresenter.TYPE_CHANNEL_ITEM);
        gridPresenter.setShadowEnabled(false);
        gridPresenter.setNumberOfColumns(numItems);
        setGridPresenter(gridPresenter);

        gridPresenter.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (gridAdapter != null) {
                    // indexOf returns -1 for an item not in the adapter, and isFirstRow then
                    // reports false.
                    selectedPosition = gridAdapter.indexOf(item);
                }
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        MainActivity.showLoading(false);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        t.printStackTrace();
        MainActivity.showLoading(false);
    }

    public void setSelectedChannelViewHolder(Object channel, Presenter.ViewHolder holder) {
        ChannelGridPresenter presenter = (ChannelGridPresenter) gridAdapter.getPresenter(holder);
        presenter.setSelectedChannel(channel, holder);
    }

    public boolean handleOnBackPressed() {
        if (listener != null) {
            listener.setMenuFocus(false);
        }
        // With 4 columns, position 6 is row 1, column 2, so back jumps to 4. From 4 (row 1, column
        // 0) it jumps to 0. At 0 it returns false so the caller handles back itself. Menu focus is
        // released in every case.
        int row = selectedPosition / numItems;
        int column = selectedPosition % numItems;
        if (column > 0) {
            setSelectedPosition(selectedPosition - column);
            return true;
        } else if (row > 0) {
            setSelectedPosition(0);
            return true;
        }
        return false;
    }

    public boolean isFirstRow() {
        return selectedPosition >= 0 && selectedPosition < numItems;
    }

    public void setChannelList(Guide channelList) {
        this.channelList = channelList;
    }

    public void setMainListener(MainListener listener) {
        this.listener = listener;
    }

    public void setNumItems(int numItems) {
        this.numItems = numItems;
    }
}
