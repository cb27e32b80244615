/*
 * Builds and fills the home banner row's view for a Leanback row. onCreateViewHolder inflates the
 * banner layout at the full display width and a fixed 300dp height, and onBindViewHolder fills it
 * from one GeneralMediaInfo. The holder looks up its child views once and keeps focus on the watch
 * button. When the button is clicked, the holder passes the media stored in the button's tag to
 * the listener given at construction, so a bind must set the tag before a click can report the
 * right item.
 */
package com.telraren.eitvplay.presenters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.util.EitvUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Leanback presenter for the home banner row: the media's thumbnail, name and description, and a
 * watch button that reports the media to the click listener.
 */
public class HomeBannerPresenter extends Presenter
{

    /**
     * Supplies the application context for inflation and the context for image loading on bind.
     */
    private Activity activity;
    private OnItemViewClickedListener clickedListener;
    private Instance instance;

    public HomeBannerPresenter(Activity ctx, OnItemViewClickedListener listener, Instance instance)
    {
        super();
        this.activity = ctx;
        this.clickedListener = listener;
        this.instance = instance;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent)
    {
        // The view is inflated with no parent, so layout params from the layout's root are not
        // applied and the params set below are the only ones.
        Context context = this.activity.getApplicationContext();
        View bannerView = LayoutInflater.from(context).inflate(R.layout.home_banner_layout, null);

        //Force height of 300dp
        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts 300dp to pixels, rounded to the nearest pixel. At density 2.0 the sum is 300 *
        // 2 + 0.5 = 600.5, which truncates to 600; at density 1.5 it gives 450.
        int pixels = (int) (300 * scale + 0.5f);
        // The width is the whole display width in pixels, not the width of the parent the row
        // provides.
        bannerView.setLayoutParams(new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, pixels));
        return new BannerViewHolder(bannerView, clickedListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder baseHolder, Object data)
    {
        List<GeneralMediaInfo> list = new ArrayList<GeneralMediaInfo>();
        BannerViewHolder viewHolder = (BannerViewHolder) baseHolder;
        GeneralMediaInfo info = (GeneralMediaInfo) data;
        // Focus moves to the watch button on each bind, so the banner opens with the button ready
        // to press.
        viewHolder.promoted_media_watch_btn.requestFocus();

        EitvUtil.loadImage(activity, info.thumb_url, viewHolder.promoted_media_image);
        viewHolder.promoted_media_name.setText(info.name);
        viewHolder.promoted_media_desc.setText(info.description);
        // The holder's click handler reads this tag and hands it to the listener, so the tag must
        // be the media just bound.
        viewHolder.promoted_media_watch_btn.setTag(info);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder)
    {

    }

    class BannerViewHolder extends ViewHolder
    {

        TextView promoted_media_name;
        TextView promoted_media_desc;
        TextView promoted_media_html_desc;
        ImageView promoted_media_image;
        Button promoted_media_watch_btn;
        OnItemViewClickedListener clickedListener;

        public BannerViewHolder(View view, OnItemViewClickedListener listener)
        {
            super(view);
            this.clickedListener = listener;
            this.promoted_media_name = view.findViewById(R.id.promoted_media_name);
            this.promoted_media_desc = view.findViewById(R.id.promoted_media_desc);
            this.promoted_media_html_desc = view.findViewById(R.id.promoted_media_html_desc);
            this.promoted_media_image = view.findViewById(R.id.promoted_media_image);
            this.promoted_media_watch_btn = view.findViewById(R.id.promoted_media_watch_btn);

            // The description never keeps focus. As soon as it gains focus, it passes focus to the
            // watch button, so D-pad navigation ends up on the button.
            promoted_media_desc.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if (hasFocus)
                        promoted_media_watch_btn.requestFocus();
                }
            });

            promoted_media_watch_btn.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    // The item passed to the listener is the button's tag, the bound media.
                    if (clickedListener != null)
                        clickedListener.onItemClicked(BannerViewHolder.this, promoted_media_watch_btn.getTag(), null, null);
                }
            });
        }
    }

}
