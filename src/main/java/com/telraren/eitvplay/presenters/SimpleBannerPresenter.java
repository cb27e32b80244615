/*
 * Presents one media card in a Leanback row and binds any of three item kinds: a channel, a
 * category or a page media item. Each bind resets the image styling and takes the name,
 * description and thumbnail from the item's type. It shows the EPG button only for live linear
 * channels, then loads the normalized thumbnail. The card shows a highlight drawable while it has
 * focus and toggles its description on click. The holder applies instance colors once, when it is
 * created, using the presenter's instance.
 */
package com.telraren.eitvplay.presenters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.leanback.widget.Presenter;

import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.PageMediaItem;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.util.ColorsManager;
import com.telraren.eitvplay.util.EitvUtil;

public class SimpleBannerPresenter extends Presenter
{

    /**
     * Package-visible so that ChannelClickListener can start the guide activity from this activity
     * and pass the instance along.
     */
    Activity activity;
    Instance instance;

    public SimpleBannerPresenter(Activity ctx, Instance instance)
    {
        super();

        this.activity = ctx;
        this.instance = instance;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent)
    {
        View generalMediaView = LayoutInflater.from(activity).inflate(R.layout.simple_banner_layout, null);
        return new SimpleBannerViewHolder(generalMediaView);
    }

    @Override
    public void onBindViewHolder(ViewHolder baseHolder, Object data)
    {
        // The values start empty, so an item of any other type still binds, with no name and with
        // the no-description message.
        String name = "";
        String description = "";
        String url = "";

        SimpleBannerViewHolder viewHolder = (SimpleBannerViewHolder) baseHolder;
        // Holders are reused, so the listeners are attached again on every bind. They capture only
        // this holder, not the bound item.
        viewHolder.media_card.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                viewHolder.media_card.setForeground(v.getResources().getDrawable(R.drawable.general_media_item_selector));
            }
            else {
                viewHolder.media_card.setForeground(null);
            }
        });
        viewHolder.media_card.setOnClickListener(v -> {
            // Each click flips the description between shown and gone. Bind does not reset this,
            // so a recycled holder keeps whatever state it had last.
            viewHolder.promoted_media_desc.setVisibility(viewHolder.promoted_media_desc.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        });
        // A recycled holder drops a category's inset and white background.
        viewHolder.promoted_media_image.setPadding(0, 0, 0, 0);
        viewHolder.promoted_media_image.setBackground(null);
        if (data instanceof ChannelInfo) {
            ChannelInfo channelInfo = (ChannelInfo) data;
            name = channelInfo.name;
            description = channelInfo.description;
            url = channelInfo.thumb_url;

            // A live channel's EPG button opens its guide screen.
            viewHolder.media_epg_btn.setTag(channelInfo);
            viewHolder.media_epg_btn.setOnClickListener(new ChannelClickListener(this));
            // Non-live channels hide the button, and the category and page branches hide it as
            // well, so a reused holder does not keep a button from an earlier channel.
            viewHolder.media_epg_btn.setVisibility(channelInfo.live_linear ? View.VISIBLE : View.GONE);
        }
        else if (data instanceof Category.CategoryInfo) {
            Category.CategoryInfo categoryInfo = (Category.CategoryInfo) data;
            name = categoryInfo.name;
            url = categoryInfo.thumb_url;

            viewHolder.media_epg_btn.setVisibility(View.GONE);
            viewHolder.promoted_media_image.setBackgroundColor(this.activity.getResources().getColor(R.color.white));

        }
        else if (data instanceof PageMediaItem) {
            PageMediaItem item = (PageMediaItem) data;
            name = item.name;
            description = item.description;
            url = item.thumb_url;

            viewHolder.media_epg_btn.setVisibility(View.GONE);
            // Only items whose collection is "categories" get a 30-pixel inset on every side. The
            // reset before the type checks clears it again on the next bind.
            if (item.collection.equals("categories")) {
                viewHolder.promoted_media_image.setPadding(30, 30, 30, 30);
            }

            viewHolder.promoted_media_image.setBackgroundColor(this.activity.getResources().getColor(R.color.white));
        }
        viewHolder.promoted_media_name.setText(name);

        // Covers categories, which never set a description, and empty descriptions from the other
        // kinds.
        if (description.isEmpty())
            description = activity.getString(R.string.no_description_available);

        viewHolder.promoted_media_desc.setText(description);
        // The URL is normalized after the type branches, so every item kind goes through the same
        // loading path.
        url = EitvUtil.normalizeThumbUrl(url);

        EitvUtil.loadImage(activity, url, viewHolder.promoted_media_image);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder)
    {

    }

    class SimpleBannerViewHolder extends ViewHolder
    {

        TextView    promoted_media_name;
        TextView    promoted_media_desc;
        Button      media_epg_btn;
        ImageView   promoted_media_image;
        CardView    media_card;

        SimpleBannerViewHolder(View view)
        {
            super(view);
            this.promoted_media_name = view.findViewById(R.id.media_name);
            this.promoted_media_desc = view.findViewById(R.id.media_desc);
            this.media_epg_btn = view.findViewById(R.id.media_epg_btn);
            this.promoted_media_image = view.findViewById(R.id.media_image);
            this.media_card = view.findViewById(R.id.media_card_image);

            // This runs in the constructor, so the colors follow the instance held when the holder
            // is made, not the instance at bind time.
            configureLayoutColors(instance);
        }

        public void configureLayoutColors(Instance instance)
        {
            // With no instance, or with instance colors turned off, the views keep the colors from
            // the layout.
            if(instance == null || !ColorsManager.useInstanceColors())
                return;

            ColorsManager.configureTextViewColors(promoted_media_name);
            ColorsManager.configureTextViewColors(promoted_media_desc);
            ColorsManager.configureTextButtonColors(media_epg_btn);
        }
    }

}
