/*
 * Shows plain strings in a Leanback grid as focusable text tiles of a fixed 200 by 200 pixels. On
 * bind, each item's toString text is centered and upper-cased.
 */
package com.telraren.eitvplay.presenters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.telraren.eitvplay.R;

public class StringPresenter extends Presenter
{
    public static final int STRING_GRID_ITEM_HEIGHT = 200;
    public static final int STRING_GRID_ITEM_WIDTH = 200;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent)
    {
        // Color states are matched in order and the first match wins. A pressed tile is dark gray,
        // a focused one is white, and any other enabled tile is dark gray. For example, a focused
        // tile that is not pressed skips the first entry and matches the second.
        int states[][] = {{android.R.attr.state_pressed}, {android.R.attr.state_focused}, {android.R.attr.state_enabled}};
        int colors[] = {Color.DKGRAY, Color.WHITE, Color.DKGRAY};

        TextView title = new TextView(parent.getContext());
        title.setLayoutParams(new ViewGroup.LayoutParams(STRING_GRID_ITEM_WIDTH, STRING_GRID_ITEM_HEIGHT));
        title.setFocusable(true);
        title.setFocusableInTouchMode(true);
        title.setBackground(parent.getContext().getResources().getDrawable(R.drawable.black_shadow));
        title.setTextColor(new ColorStateList(states, colors));
        title.setGravity(Gravity.CENTER);
        return new Presenter.ViewHolder(title);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o)
    {
        TextView titulo = (TextView) viewHolder.view;
        // Any object can be shown, because only its toString text is used. Upper-casing follows
        // the device's default locale.
        titulo.setText(o.toString().toUpperCase());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder)
    {

    }

}
