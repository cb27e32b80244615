/*
 * Vertical grid presenter that adjusts its grid view's padding and width according to a type
 * chosen at construction, with focus dimming off. Category and channel-item grids fill the
 * parent's width. Category and profile grids get a larger top padding and keep their other sides.
 * Channel-item grids get 12 on every side, and EPG channel grids get no item spacing.
 */
package com.telraren.eitvplay.widgets;

import android.view.ViewGroup;

import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;

public class CustomVerticalGridPresenter extends VerticalGridPresenter {
    int type;
    public static final int TYPE_CATEGORY = 0;
    public static final int TYPE_EPG_CHANNEL = 1;
    public static final int TYPE_PROFILE = 2;
    public static final int TYPE_CHANNEL_ITEM = 3;

    /**
     * Grid of the view holder initialized most recently.
     */
    VerticalGridView gridView;
    public CustomVerticalGridPresenter(int focusZoomFactor, int type) {
        super(focusZoomFactor, false);
        this.type = type;
    }

    @Override
    protected void initializeGridViewHolder(ViewHolder vh) {
        super.initializeGridViewHolder(vh);
        gridView = vh.getGridView();

        // These start at 0, so a type not handled below, such as TYPE_EPG_CHANNEL, ends with zero
        // padding on all sides.
        int bottomPadding=0, rightPadding=0;
        int leftPadding=0, topPadding=0;
        ViewGroup.LayoutParams lp = gridView.getLayoutParams();
        if (type == TYPE_CATEGORY){
            leftPadding = gridView.getPaddingLeft();
            topPadding = 85;
            rightPadding = gridView.getPaddingRight();
            bottomPadding = gridView.getPaddingBottom();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            gridView.setLayoutParams(lp);
        }

        if (type == TYPE_PROFILE){
            leftPadding = gridView.getPaddingLeft();
            topPadding = 160;
            rightPadding = gridView.getPaddingRight();
            bottomPadding = gridView.getPaddingBottom();
        }
        if (type == TYPE_CHANNEL_ITEM){
            leftPadding = 12;
            topPadding = 12;
            rightPadding = 12;
            bottomPadding = 12;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            gridView.setLayoutParams(lp);
        }

        // setPadding takes raw pixels, so these values are not scaled by screen density.
        gridView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

        if (type == TYPE_EPG_CHANNEL)
            gridView.setItemSpacing(0);
    }
}
