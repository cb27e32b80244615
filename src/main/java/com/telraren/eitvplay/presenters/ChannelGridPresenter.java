/*
 * Builds square channel cards for a Leanback grid and keeps one channel marked as selected. Cards
 * are sized from the device width and the item count, and sit at 40% opacity unless they are
 * focused or selected. Focus adds a tinted selector foreground and a larger corner radius. The
 * first card ever to gain focus becomes the selection; after that, setSelectedChannel moves it.
 * bind re-brightens a recycled holder that receives the selected item and points the stored holder
 * at it.
 */
package com.telraren.eitvplay.presenters;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.Presenter;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.util.EitvUtil;

public class ChannelGridPresenter extends Presenter {
    private Context context;
    private OnBindListener onBindListener;
    private LayoutInflater inflater;
    private Instance instance;
    /**
     * Mutable shared size: calcListViewResolutions overwrites it and bind reads it, so every card
     * gets the latest computed size rather than a per-card one.
     */
    public int DEFAULT_CHANNEL_WIDTH = 248;
    public int DEFAULT_CHANNEL_HEIGHT = 248;
    private ChannelInfo selectedChannel;
    private ViewHolder selectedChannelViewHolder;
    /**
     * Cleared after the first focus gain, so only the first focused card is auto-selected; later
     * changes must go through setSelectedChannel.
     */
    private boolean firstFocus = true;
    private int numItems;

    public ChannelGridPresenter(Context context, OnBindListener onBindListener, int numItems) {
        this.context = context;
        this.onBindListener = onBindListener;
        this.numItems = numItems;
        this.instance = EitvApplication.getInstance().getCurrentInstance();
        this.inflater = LayoutInflater.from(EitvApplication.getInstance());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Recomputed for every new holder; the result only changes if the device width or the item
        // count changes.
        calcListViewResolutions(this.numItems);
        View view = inflater.inflate(R.layout.channel_list_item_layout, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        if (viewHolder instanceof ChannelViewHolder) {
            ChannelViewHolder channelViewHolder = (ChannelViewHolder) viewHolder;
            channelViewHolder.bind(item);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        if (viewHolder instanceof ChannelViewHolder) {
            ChannelViewHolder channelViewHolder = (ChannelViewHolder) viewHolder;
            // Dropping the logo keeps a recycled card from showing the previous channel while the
            // next image loads.
            channelViewHolder.media_image.setImageDrawable(null);
        }
    }

    // Square card size: 55% of the screen width, less 11% spacing, split across the items
    private void calcListViewResolutions(int numItems) {
        int maskWidth = (int) Math.round(EitvApplication.deviceWidth * 0.55);
        float factor = (float) (maskWidth - (maskWidth * 0.11));
        // Example: width 1920 gives maskWidth 1056, factor 1056 − 116.16 = 939.84, and 5 items
        // give 188 px per side. With 0 items the float division gives Infinity rather than
        // throwing, and the guard below keeps the 248 default.
        int itemSize = Math.round(factor / numItems);
        if (numItems > 0) {
            DEFAULT_CHANNEL_WIDTH = itemSize;
            DEFAULT_CHANNEL_HEIGHT = itemSize;
        }
    }

    class ChannelViewHolder extends ViewHolder {
        ConstraintLayout main_layout;
        CardView media_item_card;
        ImageView media_image;

        ChannelViewHolder(View view) {
            super(view);
            main_layout = view.findViewById(R.id.channel_list_item_main_layout);
            media_item_card = view.findViewById(R.id.channel_list_item_card);
            media_image = view.findViewById(R.id.channel_list_item_image);
            media_item_card.setAlpha(0.4f);

            main_layout.setOnFocusChangeListener((v, hasFocus) -> {
                DisplayMetrics displaymetrics = v.getResources().getDisplayMetrics();
                if (hasFocus) {
                    media_item_card.setForeground(ResourcesCompat.getDrawable(v.getResources(), R.drawable.general_media_item_selector, null));
                    media_item_card.getForeground().setTint(Color.parseColor(instance.instanceInfo.color_body_font));
                    float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, displaymetrics);
                    media_item_card.setRadius(cornerRadius);

                    media_item_card.setAlpha(1.0f);
                    // Seeds the selection with the first focused card so there is a bright card
                    // before any explicit selection.
                    if (firstFocus) {
                        selectedChannel = (ChannelInfo) media_item_card.getTag();
                        selectedChannelViewHolder = this;
                        firstFocus = false;
                    }
                } else {
                    media_item_card.setForeground(null);
                    float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, displaymetrics);
                    media_item_card.setRadius(cornerRadius);

                    // Compared by reference with the card's tag, so only the card bound to the
                    // exact selected object stays bright after losing focus.
                    if (media_item_card.getTag() != selectedChannel) {
                        media_item_card.setAlpha(0.4f);
                    }
                }
            });
        }

        public void bind(Object item) {
            ChannelInfo channel = (ChannelInfo) item;
            media_item_card.setTag(item);
            // Fresh params on each bind force the card to the current computed square, replacing
            // any size left from the layout or a previous bind.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(DEFAULT_CHANNEL_WIDTH, DEFAULT_CHANNEL_HEIGHT);
            media_item_card.setLayoutParams(layoutParams);
            // Channels of type "hdhomerun" get a 5-pixel (raw px) inset around the logo; other
            // types reset it to 0 so a recycled card does not keep it.
            if (channel.type.equals("hdhomerun")) {
                media_image.setPadding(5, 5, 5, 5);
            } else {
                media_image.setPadding(0, 0, 0, 0);
            }
            EitvUtil.loadImage(context, channel.thumb_url, media_image, true, false);
            // A recycled holder may receive the selected item, so opacity and the stored selected
            // holder are both refreshed here.
            float alpha = (selectedChannel == item) ? 1.0f : 0.4f;
            media_item_card.setAlpha(alpha);
            if (selectedChannel == item) {
                selectedChannelViewHolder = this;
            }
        }
    }

    public interface OnBindListener {
        void onBind(Object item);
    }

    public boolean isUsingDefaultListSelectEffect() {
        return false;
    }

    /**
     * Dims the stored holder only when the selection moves to a different item, then brightens the
     * given one. Both holders must be ChannelViewHolder instances or the casts throw.
     */
    public void setSelectedChannel(Object item, ViewHolder viewHolder) {
        if (selectedChannel != null && selectedChannel != item) {
            ChannelViewHolder holder = (ChannelViewHolder) selectedChannelViewHolder;
            holder.media_item_card.setAlpha(0.4f);
        }
        ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
        holder.media_item_card.setAlpha(1.0f);
        selectedChannelViewHolder = holder;
        selectedChannel = (ChannelInfo) item;
    }
}
