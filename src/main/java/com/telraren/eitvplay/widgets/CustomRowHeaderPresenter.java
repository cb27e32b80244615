/*
 * Binds a row header into the custom layout's text view. It shows the row's header name in the
 * app's configured colors, or hides the text when there is no name.
 */
package com.telraren.eitvplay.widgets;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;

import com.telraren.eitvplay.R;
import com.telraren.eitvplay.util.ColorsManager;

class CustomRowHeaderPresenter extends RowHeaderPresenter {

    CustomRowHeaderPresenter(int layoutResourceId) {
        super(layoutResourceId);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
        // A null item, a row without a header item and an empty name all take the GONE branch, so
        // the header view takes no space.
        HeaderItem headerItem = (item == null) ? null : ((Row) item).getHeaderItem();

        View rootView = ((RowHeaderPresenter.ViewHolder) vh).view;
        TextView headerText = rootView.findViewById(R.id.custom_row_header_text);
        if (headerItem != null && !TextUtils.isEmpty(headerItem.getName())) {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(headerItem.getName());
            ColorsManager.configureTextViewColors(headerText);
        } else {
            headerText.setVisibility(View.GONE);
        }
    }
}
