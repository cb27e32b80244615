/*
 * A Leanback presenter that builds and fills the cards of browse rows: media cards for
 * GeneralMediaInfo, Category.CategoryInfo, ChannelInfo and SliderItems, and square profile cards
 * when the listener is a ProfileListGrid. The constructors fix the tile count and the poster or
 * banner mode. onCreateViewHolder recomputes the shared DEFAULT_* widths from the device width,
 * aligns the row grid and inflates the matching layout. onBindViewHolder reads those widths, so a
 * holder must be created before any bind sees fresh sizes. Each media bind sizes the card for the
 * item's type and mode, loads the image, shows or hides the title, description, progress and
 * rating according to the current instance's settings, and then calls the listener.
 */
package com.telraren.eitvplay.presenters;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Profile;
import com.telraren.eitvcloudapi.model.SliderItems;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.util.ColorsManager;
import com.telraren.eitvplay.util.EitvUtil;
import com.telraren.eitvplay.widgets.CategoryMediasGrid;
import com.telraren.eitvplay.widgets.EPGListRow;
import com.telraren.eitvplay.widgets.ProfileListGrid;

/**
 * isPoster and isBanner are set only by the six-argument constructor; the other constructors leave
 * both false, which selects the plain thumbnail layout in onBindViewHolder.
 */
public class GridItemPresenter extends Presenter {
    private Context context;
    private OnBindListener onBindListener;
    /**
     * Set only by the first constructor; it picks the live linear thumbnail for channels and is
     * passed, inverted, to EitvUtil.loadImage.
     */
    private boolean showLiveThumbs;
    private boolean isPoster;
    private boolean isBanner;
    private boolean isSingleBanner;
    private Instance instance;
    /**
     * Tiles per row. calcListViewResolutions divides the usable width by this count, so it takes
     * effect at the next onCreateViewHolder.
     */
    private int numItems;
    /**
     * Holds the grid configured by the most recent onCreateViewHolder; it is not read anywhere
     * else here.
     */
    private HorizontalGridView horizontalGridView;
    private LayoutInflater inflater;

    /**
     * These widths are public and mutable: each onCreateViewHolder overwrites them, and every
     * later bind reads the values the last create left.
     */
    public int DEFAULT_ITEM_WIDTH = 224;
    /**
     * calcListViewResolutions never changes this height, so it stays at its initial value and
     * serves as the fallback when a media item has no usable thumbnail height.
     */
    public int DEFAULT_ITEM_HEIGHT = 126;
    public int DEFAULT_BANNER_ITEM_WIDTH = 640;
    public int DEFAULT_CUSTOM_BANNER_ITEM_WIDTH = 1120;
    public int DEFAULT_CUSTOM_SINGLE_BANNER_ITEM_WIDTH = 1152;
    private final int DEFAULT_OFFSET = 50;
    private final int CAROUSEL_OFFSET = 13;
    private final int SEARCH_CAROUSEL_OFFSET = 18;

    /**
     * The instance field is taken from the application's current instance, and the layout inflater
     * is built from the application context.
     */
    public GridItemPresenter(Context ctx, OnBindListener onBindListener, boolean showLiveThumbs, Instance instance) {
        this.context = ctx;
        this.onBindListener = onBindListener;
        this.showLiveThumbs = showLiveThumbs;
        this.instance = EitvApplication.getInstance().getCurrentInstance();
        this.inflater = LayoutInflater.from(EitvApplication.getInstance());

        // The tile count is picked by the listener's concrete class: 10 for an EPGListRow, 4 for a
        // CategoryMediasGrid, otherwise 6.
        this.numItems = 6;
        if (onBindListener instanceof EPGListRow) this.numItems = 10;
        if (onBindListener instanceof CategoryMediasGrid) this.numItems = 4;
    }

    public GridItemPresenter(Context ctx, OnBindListener onBindListener, Instance instance, boolean isPoster, boolean isBanner, int numItems) {
        this.context = ctx;
        this.onBindListener = onBindListener;
        this.isPoster = isPoster;
        this.isBanner = isBanner;
        this.instance = EitvApplication.getInstance().getCurrentInstance();
        this.inflater = LayoutInflater.from(EitvApplication.getInstance());
        // The requested tile count is clamped into the range 4 to 8, so 3 becomes 4, 12 becomes 8
        // and 5 stays 5.
        if (numItems < 4){
            this.numItems = 4;
        } else if (numItems > 8){
            this.numItems = 8;
        } else {
            this.numItems = numItems;
        }
    }

    /**
     * Delegates with showLiveThumbs set to false, so channels always use their stored thumb_url.
     */
    public GridItemPresenter(Context ctx, OnBindListener onBindListener, Instance instance) {
        this(ctx, onBindListener, false, instance);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Widths are recalculated from the device width every time a holder is created, which
        // overwrites the default values in the public fields.
        calcListViewResolutions(numItems);

        /**
         * We apply the  margin start  technique only if the cards
         * are not managed with a categoryMediaGrid
         */
        if(!(onBindListener instanceof CategoryMediasGrid) && !(onBindListener instanceof ProfileListGrid)){
            // The parent must be, or contain, a view with id row_content; the alignment calls
            // below run on it unchecked.
            horizontalGridView = parent.findViewById(R.id.row_content);
            // With both-edge alignment, an offset of lb_browse_padding_start and 0 percent
            // offsets, the focused card lines up at the start padding instead of the centre, while
            // the ends of the row are not scrolled past.
            horizontalGridView.setWindowAlignment(HorizontalGridView.WINDOW_ALIGN_BOTH_EDGE);
            horizontalGridView.setWindowAlignmentOffset(parent.getResources().getDimensionPixelSize(R.dimen.lb_browse_padding_start));
            horizontalGridView.setWindowAlignmentOffsetPercent(0f);
            horizontalGridView.setItemAlignmentOffsetPercent(0f);
        }

        // The listener's class also picks the layout, so a ProfileListGrid row only ever gets
        // ProfileViewHolder instances and every other row gets MediaViewHolder instances.
        if(onBindListener instanceof ProfileListGrid){
            View view = this.inflater.inflate(R.layout.profile_item_layout, parent, false);
            return new ProfileViewHolder(view);
        } else {
            View view = this.inflater.inflate(R.layout.general_media_item_layout, parent, false);
            return new MediaViewHolder(view);
        }
    }

    public boolean isUsingDefaultListSelectEffect() {
        return false;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        int imgWidth = DEFAULT_ITEM_WIDTH;

        if (viewHolder instanceof ProfileViewHolder){
            ((ProfileViewHolder) viewHolder).bind(item);
        } else if (viewHolder instanceof MediaViewHolder){
            // The height starts equal to the width, so any item no branch below resizes (channels,
            // non-poster categories, non-banner slider items) gets a square card.
            int imgHeight = imgWidth;
            String title = "";
            String desc = "";
            String timeAgo = "";
            String imgUrl = "";
            boolean imgScaleFitCenter = false;
            int rating = -1;
            boolean playlistBlocked = false;
            int total_seconds = 0;
            int last_view_time = 0;
            MediaViewHolder generalViewHolder = (MediaViewHolder) viewHolder;
            generalViewHolder.media_item_card.setTag(item);
            // A recycled holder drops the inset, background and dimming of the item it showed before.
            generalViewHolder.media_image.setPadding(0, 0, 0, 0);
            generalViewHolder.media_image.setBackground(null);
            generalViewHolder.media_image.setImageAlpha(0xff);

            if (item instanceof GeneralMediaInfo) {
                GeneralMediaInfo mediaItem = (GeneralMediaInfo) item;
                title = mediaItem.name;
                timeAgo = mediaItem.time_ago_in_words;
                // parental_rating arrives as a string; a non-numeric value makes parseInt throw,
                // and a null value keeps rating at -1, which hides the badge.
                if (mediaItem.parental_rating != null) rating = Integer.parseInt(mediaItem.parental_rating);
                // The view position is read only together with the duration, and the progress bar
                // later needs both to be above zero.
                if (mediaItem.duration_in_seconds != null) {
                    total_seconds = Integer.parseInt(mediaItem.duration_in_seconds);
                    last_view_time = mediaItem.last_view_time;
                }
                // Poster mode keeps the tile width and derives the height from the poster's own
                // width and height.
                if (isPoster) {
                    imgUrl = mediaItem.image_metadata.posterData.thumb.url;
                    imgWidth = DEFAULT_ITEM_WIDTH;
                    imgHeight = EitvUtil.calcHeightWithRespectiveRatio(mediaItem.image_metadata.poster_width, mediaItem.image_metadata.poster_height, DEFAULT_ITEM_WIDTH);
                } else if (isBanner) {
                    imgUrl = HttpRequester.getThumbnailUrl(mediaItem.thumb_url);
                    imgWidth = DEFAULT_BANNER_ITEM_WIDTH;
                    imgHeight = EitvUtil.calcHeightWithRespectiveRatio(mediaItem.image_metadata.poster_width, mediaItem.image_metadata.poster_height, DEFAULT_BANNER_ITEM_WIDTH);
                } else {
                    // Any exception in this block, such as missing image metadata or a null type,
                    // falls through to the thumb_url fallback in the catch.
                    try {
                        if (mediaItem.type.equals("video")){
                            imgUrl = mediaItem.image_metadata.thumbData.low_definition.url;
                            imgHeight = EitvUtil.calcHeightWithRespectiveRatio(mediaItem.image_metadata.thumbData.low_definition.width, mediaItem.image_metadata.thumbData.low_definition.height, DEFAULT_ITEM_WIDTH);
                        } else if (mediaItem.type.equals("category")){
                            imgUrl = mediaItem.large_thumb_url;
                            imgHeight = EitvUtil.calcHeightWithRespectiveRatio(mediaItem.image_metadata.thumb_width, mediaItem.image_metadata.thumb_height, DEFAULT_ITEM_WIDTH);
                        } else {
                            imgUrl = mediaItem.image_metadata.thumbData.thumb.url;
                            imgHeight = EitvUtil.calcHeightWithRespectiveRatio(mediaItem.image_metadata.thumbData.thumb.width, mediaItem.image_metadata.thumbData.thumb.height, DEFAULT_ITEM_WIDTH);
                        }
                    } catch (Exception ex){
                        // The fallback height uses the thumb dimensions only when metadata exists
                        // and thumb_height is non-zero; otherwise it is DEFAULT_ITEM_HEIGHT.
                        imgUrl = mediaItem.thumb_url;
                        imgHeight = mediaItem.image_metadata != null && mediaItem.image_metadata.thumb_height != 0 ?
                                EitvUtil.calcHeightWithRespectiveRatio(mediaItem.image_metadata.thumb_width, mediaItem.image_metadata.thumb_height, DEFAULT_ITEM_WIDTH) : DEFAULT_ITEM_HEIGHT;
                    }
                }

                // A playlist shows its media count, for example num_media 12 gives "12 " followed
                // by the medias string, and its rating is forced to -1 so it never shows a badge.
                if (mediaItem.type.equals("playlist")) {
                    String medias = context.getString(R.string.medias);
                    desc = mediaItem.num_media + " " + medias;
                    rating = -1;
                }
                playlistBlocked = mediaItem.playlist_blocked;
            } else if (item instanceof Category.CategoryInfo) {
                Category.CategoryInfo categoryInfo = (Category.CategoryInfo) item;
                title = categoryInfo.name;
                if (isPoster) {
                    imgUrl = categoryInfo.image_metadata.posterData.thumb.url;
                    imgHeight = EitvUtil.calcHeightWithRespectiveRatio(categoryInfo.image_metadata.poster_width, categoryInfo.image_metadata.poster_height, DEFAULT_ITEM_WIDTH);

                } else {
                    imgUrl = categoryInfo.thumb_url;
                    // Category thumbnails get a 30px inset on a white background.
                    generalViewHolder.media_image.setPadding(30,30,30,30);
                }
                // The white background applies to both category branches; the reset at the start
                // of the bind removes it when the holder is reused for another item.
                generalViewHolder.media_image.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else if (item instanceof ChannelInfo) {
                ChannelInfo liveTVItem = (ChannelInfo) item;
                title = liveTVItem.name;
                // Live linear thumbnails are used only when this presenter was built with
                // showLiveThumbs; the path is built from the channel's collection and id.
                if (liveTVItem.live_linear && showLiveThumbs) {
                    imgUrl = liveTVItem.collection + "/" + liveTVItem.id + "/retrieve?format=linearthumb";
                } else {
                    imgUrl = liveTVItem.thumb_url;
                }
                // Channels of type hdhomerun are letterboxed with FIT_CENTER so the whole image
                // shows; every other image fills the card with CENTER_CROP.
                imgScaleFitCenter = "hdhomerun".equals(liveTVItem.type);
            } else if (item instanceof SliderItems) {
                SliderItems imgsliderItem = (SliderItems) item;
                // Slider items are laid out only in banner mode; otherwise they keep the square
                // default size with an empty image URL and no title.
                if (isBanner) {
                    if (isSingleBanner) {
                        imgWidth = DEFAULT_CUSTOM_SINGLE_BANNER_ITEM_WIDTH;
                    }
                    else imgWidth = DEFAULT_CUSTOM_BANNER_ITEM_WIDTH;
                    // A URL containing ".gif" is loaded as given and sized from image_width and
                    // image_height; other images use the original thumb and its dimensions.
                    if(imgsliderItem.image_url.contains(".gif")){
                        imgUrl = imgsliderItem.image_url;
                        imgHeight = EitvUtil.calcHeightWithRespectiveRatio(imgsliderItem.image_metadata.image_width, imgsliderItem.image_metadata.image_height, imgWidth);
                    } else {
                        imgUrl = imgsliderItem.image_metadata.thumbData.original.url;
                        imgHeight = EitvUtil.calcHeightWithRespectiveRatio(imgsliderItem.image_metadata.thumbData.original.width, imgsliderItem.image_metadata.thumbData.original.height, imgWidth);
                    }
                    title = "";
                }
            }

            // The card gets a fixed size, while the outer layout shares its width and wraps its
            // height so the info text can sit below.
            generalViewHolder.media_item_card.setLayoutParams(new FrameLayout.LayoutParams(imgWidth, imgHeight));
            generalViewHolder.main_layout.setLayoutParams(new FrameLayout.LayoutParams(imgWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

            if (imgScaleFitCenter) generalViewHolder.media_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            else generalViewHolder.media_image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Clearing the drawable first keeps a recycled card from showing the previous item's
            // image while the new one loads.
            generalViewHolder.media_image.setImageDrawable(null);
            EitvUtil.loadImage(context, imgUrl, generalViewHolder.media_image, !showLiveThumbs, false);

            // Banners never show the title, description or progress area.
            if(isBanner){
                generalViewHolder.media_info_layout.setVisibility(View.GONE);
            } else {
                generalViewHolder.media_info_layout.setVisibility(View.VISIBLE);

                /**
                 *  Media Title
                 */
                generalViewHolder.media_title.setText(title);
                // The title setting is read from the poster or the non-poster flag of the
                // instance, depending on the mode.
                boolean hasTitleInfo = (!isPoster && instance.instanceInfo.app_display_title) ||
                        (isPoster && instance.instanceInfo.app_poster_title);
                generalViewHolder.media_title.setVisibility(hasTitleInfo ? View.VISIBLE : View.GONE);

                /**
                 * Media description (media count and time ago)
                 */
                generalViewHolder.media_description.setText(desc);
                // With the description setting on, the text becomes the desc, " | " and timeAgo,
                // or timeAgo alone when desc is empty.
                boolean hasDescriptionInfo = ((!isPoster && instance.instanceInfo.app_display_created_at) ||
                        (isPoster && instance.instanceInfo.app_poster_created_at));
                if (hasDescriptionInfo) {
                    generalViewHolder.media_description.setText(!desc.equals("") ? desc + " | " + timeAgo : timeAgo);
                }
                // A non-empty desc (the playlist count) stays visible even when the description
                // setting is off.
                generalViewHolder.media_description.setVisibility(hasDescriptionInfo || !desc.equals("") ? View.VISIBLE : View.GONE);

                // This reads the visibilities set just above, so it must stay after them; when
                // both texts are hidden the whole info area collapses.
                if(generalViewHolder.media_title.getVisibility() != View.VISIBLE && generalViewHolder.media_description.getVisibility() != View.VISIBLE){
                    generalViewHolder.media_info_layout.setVisibility(View.GONE);
                } else {
                    generalViewHolder.media_info_layout.setVisibility(View.VISIBLE);
                }

                /**
                 * Media progress if applicable
                 */
                boolean hasMediaProgress = false;
                // setMax runs before setProgress so the value is measured against the new maximum;
                // for example 600 total seconds with 150 viewed fills a quarter of the bar.
                if(total_seconds > 0 && last_view_time > 0){
                    generalViewHolder.media_progress.setMax(total_seconds);
                    generalViewHolder.media_progress.setProgress(last_view_time);
                    hasMediaProgress = true;
                }
                boolean hasProgressInfo = (!isPoster && instance.instanceInfo.app_display_progress) ||
                        (isPoster && instance.instanceInfo.app_poster_progress);
                // The bar shows only when the instance enables progress for this mode and the item
                // has both values; it is hidden, not reset, otherwise.
                generalViewHolder.media_progress.setVisibility(hasProgressInfo && hasMediaProgress ? View.VISIBLE : View.GONE);
            }

            /**
             * Media parental rating informed as number
             */
            if(!instance.instanceInfo.parental_rating_display_position.equals("hidden") && !isBanner && rating >= 0){
                // The badge needs a rating of zero or more, a non-banner card and a display
                // position other than "hidden"; it is always drawn with the bordered variant.
                generalViewHolder.media_parental_rating.setVisibility(View.VISIBLE);
                showParentalRating(generalViewHolder.media_parental_rating, rating, true);
            } else {
                generalViewHolder.media_parental_rating.setVisibility(View.GONE);
            }

            // The dark background and alpha are applied only when a playlist is blocked; the start
            // of the bind resets them for an unblocked item.
            if (playlistBlocked) {
                generalViewHolder.media_image.setBackgroundColor(generalViewHolder.media_image.getResources().getColor(R.color.black));
                // 0x3f is 63 of 255, roughly a quarter opacity, so the image is dimmed over the
                // black background.
                generalViewHolder.media_image.setImageAlpha(0x3f); // The alpha value (in the range 0-255)
            }

            // The listener is told about the item only after the card is fully set up, and only
            // for media cards; profile binds do not call it.
            if (onBindListener != null) onBindListener.onBind(item);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Profile holders have no image card to clear and are left as they are.
        if (viewHolder instanceof MediaViewHolder) {
            // Only the image is released; the card's size, texts and tag stay until the next bind
            // overwrites them.
            MediaViewHolder viewCard = (MediaViewHolder) viewHolder;
            viewCard.media_image.setImageDrawable(null);
        } else if (viewHolder.view instanceof ImageCardView) {
            ImageCardView viewCard = (ImageCardView) viewHolder.view;
            viewCard.setBadgeImage(null);
            viewCard.setMainImage(null);
        }
    }

    /**
     *  Handle to show the parent rating badge
     * @param parentalRatingImage ImageView
     * @param rating  integer
     * @param use_borders boolean
     */
    public void showParentalRating(ImageView parentalRatingImage, int rating,  boolean use_borders) {
        int imgRes;
        // Ratings 10, 12, 14, 16 and 18 each get their own drawable, and use_borders true picks
        // the "a" variant of each.
        switch (rating) {
            case 10:
                imgRes = !use_borders ? R.drawable.parental_rating_10_border : R.drawable.parental_rating_a10_border;
                break;
            case 12:
                imgRes = !use_borders ? R.drawable.parental_rating_12_border : R.drawable.parental_rating_a12_border;
                break;
            case 14:
                imgRes = !use_borders ? R.drawable.parental_rating_14_border : R.drawable.parental_rating_a14_border;
                break;
            case 16:
                imgRes = !use_borders ? R.drawable.parental_rating_16_border : R.drawable.parental_rating_a16_border;
                break;
            case 18:
                imgRes = !use_borders ? R.drawable.parental_rating_18_border : R.drawable.parental_rating_a18_border;
                break;
            default:
                // Every other value, including 0, falls here and gets the general-audience
                // drawable.
                imgRes = use_borders ? R.drawable.parental_rating_al_border : R.drawable.parental_rating_l_border;
        }
        parentalRatingImage.setImageResource(imgRes);
        // The badge's layout params must be FrameLayout params, or this cast throws a
        // ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parentalRatingImage.getLayoutParams();

        // Only these four positions change the gravity; any other value keeps the gravity the
        // params already had.
        switch (instance.instanceInfo.parental_rating_display_position) {
            case "top_left":
                params.gravity = Gravity.TOP | Gravity.START;
                break;
            case "top_right":
                params.gravity = Gravity.TOP | Gravity.END;
                break;
            case "bottom_right":
                params.gravity = Gravity.BOTTOM | Gravity.END;
                break;
            case "bottom_left":
                params.gravity = Gravity.BOTTOM | Gravity.START;
                break;
        }
        // Setting the mutated params back makes the view request a new layout with the new
        // gravity.
        parentalRatingImage.setLayoutParams(params);
    }

    /**
     * Calculates the widths of the elements used to represent medias
     * depending on the number of elements to display
     * @param tiles_number number of items per row
     */
    private void calcListViewResolutions(int tiles_number) {
        // With a device width of 1920, usable is round(1920 - 96) = 1824, and with 6 tiles each
        // tile is round(1641.6 / 6) = 274.
        int usableWidth = (int) Math.round(EitvApplication.deviceWidth - (EitvApplication.deviceWidth * 0.05));
        double itemSize = usableWidth;
        // The cast applies to the width minus its 10 percent, and the division by the tile count
        // is then done in floating point.
        int tileWidth = Math.round((float) (itemSize - (itemSize * 0.1)) / tiles_number);
        // A tile count of zero or less leaves DEFAULT_ITEM_WIDTH at its previous value instead of
        // taking the result of the division.
        if(tiles_number > 0)
            DEFAULT_ITEM_WIDTH = tileWidth;
        DEFAULT_BANNER_ITEM_WIDTH = usableWidth;
        // For the same 1824, custom banners get round(1824 - 136.8) = 1687 and single banners get
        // round(1824 - 118.56) = 1705.
        DEFAULT_CUSTOM_BANNER_ITEM_WIDTH = (int) Math.round(itemSize - (itemSize * 0.075));
        DEFAULT_CUSTOM_SINGLE_BANNER_ITEM_WIDTH = (int) Math.round(itemSize - (itemSize * 0.065));
    }

    /**
     * Read at bind time, so it takes effect for slider banners bound after this call.
     */
    public void setIsSingleBanner(boolean isSingleBanner) {
        this.isSingleBanner = isSingleBanner;
    }

    /**
     * Unlike the six-argument constructor, this setter does not clamp the count; it applies at the
     * next onCreateViewHolder.
     */
    public void setNumItems(int numItems) {
        this.numItems = numItems;
    }

    /**
     * Holds the views of one media card, looked up once so each bind only updates them.
     */
    class MediaViewHolder extends ViewHolder {
        LinearLayout main_layout;
        CardView media_item_card;
        ImageView media_image;
        LinearLayout media_info_layout;
        TextView media_title;
        TextView media_description;
        ProgressBar media_progress;
        ImageView media_parental_rating;

        MediaViewHolder(View view) {
            super(view);
            this.main_layout = view.findViewById(R.id.general_media_item_main_layout);
            this.media_item_card = view.findViewById(R.id.general_media_item_card);
            this.media_image = view.findViewById(R.id.general_media_item_image);
            this.media_info_layout = view.findViewById(R.id.general_media_item_info);
            this.media_title = view.findViewById(R.id.general_media_item_info_name);
            this.media_description = view.findViewById(R.id.general_media_item_info_desc);
            this.media_progress = view.findViewById(R.id.general_media_item_progress);
            this.media_parental_rating = view.findViewById(R.id.general_media_item_parental_rating);

            // Colors are applied once when the holder is created, not on each bind.
            configureLayoutColors(instance);

            // Focus draws the selector over the card, tinted with the body font color, and rounds
            // the corners to 8dp; losing focus removes it and goes back to 6dp.
            main_layout.setOnFocusChangeListener((v, hasFocus) -> {
                DisplayMetrics metrics = v.getResources().getDisplayMetrics();
                if(hasFocus) {
                    media_item_card.setForeground(ResourcesCompat.getDrawable(v.getResources(), R.drawable.general_media_item_selector, null));
                    media_item_card.getForeground().setTint(Color.parseColor(instance.instanceInfo.color_body_font));
                    media_item_card.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, metrics));
                } else {
                    media_item_card.setForeground(null);
                    media_item_card.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, metrics));
                }
            });
        }

        /**
         * Sets the color of the texts and progressbar of the item according to the palette colors
         * of the instance
         * @param instance
         */
        public void configureLayoutColors(Instance instance) {
            // Nothing changes unless an instance exists and ColorsManager enables instance colors,
            // so the layout's own colors remain otherwise.
            if (instance != null && ColorsManager.useInstanceColors()) {
                int cBody = Color.parseColor(instance.instanceInfo.color_body_font);
                // The primary color is read from the application's current instance, while the
                // text color comes from the argument; Color.parseColor throws on a malformed color
                // string.
                int cPrimary = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);
                this.media_title.setTextColor(cBody);
                this.media_description.setTextColor(cBody);
                this.media_progress.getProgressDrawable().setTint(cPrimary);
            }
        }
    }

    /**
     * Holds the views of one profile card and uses the same focus highlight as the media card.
     */
    class ProfileViewHolder extends ViewHolder {
        LinearLayout main_layout;
        CardView media_item_card;
        ImageView media_image;
        TextView media_title;

        ProfileViewHolder(View view) {
            super(view);

            this.main_layout = view.findViewById(R.id.profile_item_main_layout);
            this.media_item_card = view.findViewById(R.id.profile_item_card);
            this.media_image = view.findViewById(R.id.profile_item_image);
            this.media_title = view.findViewById(R.id.profile_item_name);

            // Text colors are delegated to ColorsManager instead of being read from the instance.
            ColorsManager.configureTextViewColors(media_title);

            // The focus highlight matches the media card's: a tinted selector and 8dp corners on
            // focus, no foreground and 6dp corners without it.
            main_layout.setOnFocusChangeListener((v, hasFocus) -> {
                DisplayMetrics metrics = v.getResources().getDisplayMetrics();
                if(hasFocus) {
                    media_item_card.setForeground(ResourcesCompat.getDrawable(v.getResources(), R.drawable.general_media_item_selector, null));
                    media_item_card.getForeground().setTint(Color.parseColor(instance.instanceInfo.color_body_font));
                    media_item_card.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, metrics));
                } else {
                    media_item_card.setForeground(null);
                    media_item_card.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, metrics));
                }
            });
        }

        /**
         * data must be a Profile, otherwise the cast throws ClassCastException. The card is a
         * square whose side is four fifths of the tile width.
         */
        public void bind(Object data){
            media_item_card.setTag(data);

            // The card is tagged before the cast, so the tag is set even when the cast fails.
            Profile profile = (Profile) data;

            // A local copy: the shared DEFAULT_ITEM_WIDTH stays as it is, so every bind gives the
            // same size, 224 becomes 179.
            int width = (int) (DEFAULT_ITEM_WIDTH * 0.80);

            media_title.setText(profile.name);

            // The width is truncated by the int cast; after a create on a 1920-wide device with 6
            // tiles, 274 gives a 219 by 219 card.
            media_item_card.setLayoutParams(new LinearLayout.LayoutParams(width, width));
            main_layout.setLayoutParams(new LinearLayout.LayoutParams(width , LinearLayout.LayoutParams.WRAP_CONTENT));

            // Unlike media cards, the flag passed to loadImage here is always true.
            EitvUtil.loadImage(context, profile.avatar, media_image, true, false);
        }
    }

    /**
     * Besides receiving onBind, the listener's concrete class shapes the presenter: EPGListRow and
     * CategoryMediasGrid set the default tile count, CategoryMediasGrid and ProfileListGrid skip
     * the row alignment, and ProfileListGrid switches to profile cards.
     */
    public interface OnBindListener {
        void onBind(Object item);
    }
}
