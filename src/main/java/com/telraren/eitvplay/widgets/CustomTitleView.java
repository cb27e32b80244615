/*
 * Custom leanback title view that shows only a text title. Its TitleViewAdapter forwards titles to
 * it, drops the badge and search affordance, and ties the title's visibility to the search-view
 * flag. The static displayOnCenter flag, when raised before a title is set, restyles that title as
 * centered and larger and then resets itself.
 */
package com.telraren.eitvplay.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.TitleViewAdapter;

import com.telraren.eitvplay.R;
import com.telraren.eitvplay.util.ColorsManager;

public class CustomTitleView extends RelativeLayout implements TitleViewAdapter.Provider {
    private final TextView mTitleView;
    /**
     * Shared by all instances; setTitle reads it and clears it.
     */
    public static boolean displayOnCenter = false;
    private final TitleViewAdapter mTitleViewAdapter = new TitleViewAdapter() {
        @Override
        public void setTitle(CharSequence titleText) {
            CustomTitleView.this.setTitle(titleText);
        }

        @Override
        public void setBadgeDrawable(Drawable drawable) {
        }

        @Override
        public void setOnSearchClickedListener(OnClickListener listener) {
        }

        @Override
        public View getSearchAffordanceView() {
            // Returning null leaves leanback with no search view from this title.
            return null;
        }

        @Override
        public void updateComponentsVisibility(int flags) {
            // The title text stands in for the search view. When the flags lack
            // SEARCH_VIEW_VISIBLE, the title becomes INVISIBLE but keeps its space.
            int visibility = (flags & SEARCH_VIEW_VISIBLE) == SEARCH_VIEW_VISIBLE ? View.VISIBLE : View.INVISIBLE;
            mTitleView.setVisibility(visibility);
        }

        private void updateBadgeVisibility(boolean visible) {
			if (visible) {
				mTitleView.setVisibility(View.VISIBLE);
			} else {
                mTitleView.setVisibility(View.GONE);
			}
		}
    };

    public CustomTitleView(Context context) {
        this(context, null);
    }

    public CustomTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View root_titleview = LayoutInflater.from(context).inflate(R.layout.custom_titleview, this);
        mTitleView = root_titleview.findViewById(R.id.title_tv);

        // Colors are applied once, at construction.
        ColorsManager.configureTextViewColors(mTitleView);
    }

    public void setTitle(CharSequence titleText) {
        // A null title leaves the previous text and visibility as they were.
        if (titleText != null) {
            mTitleView.setText(titleText);
            mTitleView.setVisibility(View.VISIBLE);

			if (displayOnCenter) {
				mTitleView.setGravity(Gravity.CENTER);
				mTitleView.setTextSize(27);
				mTitleView.setPadding(0, 45, 0, 0);

                // Only the flag is cleared after one use; the centered style stays on this view
                // for later titles.
                displayOnCenter = false;
			}
        }
    }

    public void setBadgeDrawable(Drawable badgeDrawable) {
		// A badge hides the title rather than showing any image; a null badge changes nothing.
		if (badgeDrawable != null) {
            mTitleView.setVisibility(View.GONE);
		}
    }

    @Override
    public TitleViewAdapter getTitleViewAdapter() {
        return mTitleViewAdapter;
    }
}
