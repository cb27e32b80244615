/*
 * Sets up list rows with a small zoom on focus and no focus dimmer. Row headers are drawn by
 * CustomRowHeaderPresenter using the custom_row_header layout.
 */
package com.telraren.eitvplay.widgets;

import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ListRowPresenter;

import com.telraren.eitvplay.R;

public class CustomListRowPresenter extends ListRowPresenter{

    public CustomListRowPresenter(){
        super(FocusHighlight.ZOOM_FACTOR_SMALL,false);
        setHeaderPresenter(new CustomRowHeaderPresenter(R.layout.custom_row_header));
    }
}
