/*
 * Shows a details screen for one item taken from the launching intent's extras: a playlist, a
 * media info, a page media item or a channel, checked in that order so the first non-null one
 * wins. onCreate fills the title, description, thumbnail, duration, categories, star rating and
 * parental-rating badge, and wires the watch buttons to goToPlayer, which starts PlayerActivity
 * for a result. When the player returns, onActivityResult either refreshes the playlist row from
 * the returned playlist or requests the media again through HttpRequester; onResponse and
 * onFailure, the Retrofit callbacks this activity implements, then restore the buttons or show the
 * blocked panel. Items that need a TVOD purchase get a payment message and QR code instead of
 * watch buttons.
 */
package com.telraren.eitvplay.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.CategoryInfoList;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.PageMediaItem;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.fragments.GeneralMediaBrowseFragment;
import com.telraren.eitvplay.listeners.LoadingListener;
import com.telraren.eitvplay.util.ColorsManager;
import com.telraren.eitvplay.util.DefaultDialog;
import com.telraren.eitvplay.util.EitvUtil;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the Retrofit callback for media requests, as the LoadingListener that drives the
 * progress bar, and as the click listener for the playlist media row.
 */
public class MediaDetailsActivity extends EitvBaseActivity implements Callback,LoadingListener,OnItemViewClickedListener {
    /**
     * Request codes passed to startActivityForResult by goToPlayer; onActivityResult compares
     * against them to know whether the player was started for a playlist entry or for a single
     * item.
     */
    public final static int PLAY_PLAYLIST_RESULT = 11000;
    public final static int PLAY_GENERAL_MEDIA_RESULT = 22000;

    /**
     * Only one of these four inputs drives the screen, but in playlist mode mediaInfo is also
     * overwritten with the playlist's initial media.
     */
    private GeneralMediaInfo mediaInfo;
    private Playlist playlist;
    private PageMediaItem pageMediaItem;
    private ChannelInfo channelInfo;

    private AppCompatButton details_watch_now_btn;
    private AppCompatButton details_watch_from_last_position;
    private AppCompatButton details_return;
    private TextView details_title;
    private TextView description_field;

    private LinearLayout media_list_layout;
    private ProgressBar progress_bar;
    /**
     * Every fragment passed to showFragment, in order; onKeyDown inspects the last one and
     * onBackPressed only pops the back stack when the list is non-empty.
     */
    private LinkedList<Fragment> fragments;
    /**
     * Created on the first buildPlaylistMediasRow call and then updated in place, so a returning
     * player does not stack a second row fragment.
     */
    private GeneralMediaBrowseFragment mediaBrowseFragment;

    private LinearLayout details_content_main_container;
    private RelativeLayout details_content_blocked;
    private TextView details_content_blocked_message;
    private ImageView details_content_blocked_qrcode;

    /**
     * Thumbnail URL chosen in onCreate, kept so the description screen can show the same image.
     */
    private String  mediaThumb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.media_details_activity);
        // Created before the extras check so that fragment-related callbacks always find a list,
        // even when the activity is about to finish.
        fragments = new LinkedList<>();

        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to display; the else branch is skipped entirely, leaving
        // every view field null.
        if (bundle == null) {
            finish();
        } else {

            // Defaults used when a branch does not set them: a parental rating of -1 hides the
            // badge, and zero likes and dislikes give five stars in setContentRating.
            String categories = "";
            int likes = 0;
            int deslikes = 0;
            String duration = "";
            int parental_rating = -1;
            boolean parental_rating_autoclassification = false;
            LinkedList<String> content_descriptor = new LinkedList<String>();

            // A missing extra yields null from the bundle, and the cast keeps it null, so the
            // if-chain below can test each input in turn.
            mediaInfo = (GeneralMediaInfo) bundle.get("media_info");
            pageMediaItem = (PageMediaItem) bundle.get("page_media_item");
            channelInfo = (ChannelInfo) bundle.get("channel_info");
            playlist = (Playlist) bundle.get("playlist_info");

            details_watch_now_btn = findViewById(R.id.details_watch_now_btn);
            details_watch_from_last_position = findViewById(R.id.details_watch_from_last_position);
            details_return = findViewById(R.id.details_return);
            details_title = findViewById(R.id.details_title);
            description_field = findViewById(R.id.details_description);
            media_list_layout = findViewById(R.id.media_list_layout);
            progress_bar = findViewById(R.id.media_details_progress_bar);

            details_content_main_container = findViewById(R.id.details_content_main_container);
            details_content_blocked = findViewById(R.id.details_content_blocked);
            details_content_blocked_qrcode = findViewById(R.id.details_content_blocked_qrcode);
            details_content_blocked_message = findViewById(R.id.details_content_blocked_message);

            LinearLayout layout = findViewById(R.id.details_info_layout);
            RatingBar rate = findViewById(R.id.details_rating);
            (findViewById(R.id.menu_layout)).setVisibility(View.INVISIBLE);

            ColorsManager.configureTextViewColors(details_title);
            ColorsManager.configureTextViewColors(description_field);
            ColorsManager.configureTextButtonColors(details_watch_now_btn);
            ColorsManager.configureTextButtonColors(details_watch_from_last_position);
            ColorsManager.configureTextButtonColors(details_return);
            ColorsManager.configureProgressBarColor(progress_bar);
            ColorsManager.configureRatingBarColors(rate);

            // Routing the return button through onBackPressed lets the playlist fragment back
            // stack be popped before the activity closes.
            details_return.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            String title = "";
            String description = "";
            String thumb_url = "";

            // Playlist branch: duration holds the item count rather than seconds, which
            // convertDuration renders as a count plus a label because playlist is non-null.
            if (playlist != null) {
                title = playlist.playlistInfo.name;
                description = playlist.playlistInfo.description;
                duration = String.valueOf(playlist.playlistInfo.num_media);
                // Prefers the mid-definition image, else the original; a null anywhere along the
                // chain throws, and the catch falls back to the plain thumb_url, e.g. when
                // image_metadata is null.
                try {
                    thumb_url = (playlist.playlistInfo.image_metadata.thumbData.mid_definition != null ? playlist.playlistInfo.image_metadata.thumbData.mid_definition : playlist.playlistInfo.image_metadata.thumbData.original).url;
                } catch (Exception e) {
                    thumb_url = playlist.playlistInfo.thumb_url;
                }

                // An image entry whose url is empty also falls back to the plain thumb_url.
                if (thumb_url.isEmpty())
                    thumb_url = playlist.playlistInfo.thumb_url;

                // The watch button plays the playlist's initial media inside the playlist; when
                // there is none, the button is hidden below.
                mediaInfo = playlist.initial_media;

                if (playlist.playlistInfo.category != null && playlist.playlistInfo.category.size() > 0) {
                    categories = convertCategories(playlist.playlistInfo.category);
                }

                details_watch_now_btn.setText(R.string.watch);
                details_content_blocked.setVisibility(View.GONE);
                rate.setVisibility(View.GONE);
                // Playlists show no star rating, so the description gets more lines in the freed
                // space.
                description_field.setMaxLines(7);

                if(mediaInfo != null) {
                    details_watch_now_btn.requestFocus();
                    details_watch_now_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Passing the playlist makes goToPlayer use PLAY_PLAYLIST_RESULT, so
                            // the player's returned playlist is fed back into the row.
                            if(!EitvUtil.isUnsupportedMedia(mediaInfo))
                                goToPlayer(mediaInfo, null,true,playlist);
                            else
                                DefaultDialog.showUnavailableMediaDialog(MediaDetailsActivity.this,getSupportFragmentManager(),getString(R.string.unavailable_media_unsupported));
                        }
                    });

                    // Labels depend on the media type string, which must be non-null because
                    // equals is called on it.
                    if(mediaInfo.type.equals("audio")) {
                        details_watch_now_btn.setText(R.string.listen_audio);
                    }
                    if(mediaInfo.type.equals("archive")) {
                        details_watch_now_btn.setText(R.string.view_archive);
                    }

                } else
                    details_watch_now_btn.setVisibility(View.GONE);

                buildPlaylistMediasRow(playlist);

            } else if (mediaInfo != null) {
                // Single-media branch: the watch-now button plays from the start and the resume
                // button, when shown, from the last position.
                title = mediaInfo.name;

                description = mediaInfo.description == null ? "" : mediaInfo.description;
                likes = mediaInfo.likes;
                deslikes  = mediaInfo.deslikes;
                duration = mediaInfo.duration_in_seconds;
                // A rating string that is not an integer makes parseInt throw
                // NumberFormatException; a null rating becomes -1, which hides the badge.
                parental_rating = mediaInfo.parental_rating != null ? Integer.parseInt(mediaInfo.parental_rating) : -1;
                parental_rating_autoclassification = mediaInfo.parental_rating_autoclassification;
                content_descriptor = mediaInfo.content_descriptor;
                try {
                    thumb_url = (mediaInfo.image_metadata.thumbData.mid_definition != null ? mediaInfo.image_metadata.thumbData.mid_definition : mediaInfo.image_metadata.thumbData.original).url;
                } catch (Exception e) {
                    thumb_url = mediaInfo.thumb_url;
                }

                if (thumb_url.isEmpty())
                    thumb_url = mediaInfo.thumb_url;

                if (mediaInfo.category != null && mediaInfo.category.size() > 0)
                    categories = convertCategories(mediaInfo.category);

                // The resume button appears only with both a positive last view time and a known
                // duration.
                if (mediaInfo.last_view_time > 0 && mediaInfo.duration_in_seconds != null) {
                    details_watch_from_last_position.setVisibility(View.VISIBLE);
                    details_watch_from_last_position.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(!EitvUtil.isUnsupportedMedia(mediaInfo))
                                goToPlayer(mediaInfo,null,true,null);
                            else
                                DefaultDialog.showUnavailableMediaDialog(MediaDetailsActivity.this,getSupportFragmentManager(),getString(R.string.unavailable_media_unsupported));
                        }
                    });
                } else if (mediaInfo.last_view_time == 0)
                    details_watch_now_btn.setText(R.string.watch);
                else {
                    details_watch_now_btn.setText(R.string.watch);

                }

                // Media sold per title that this user has not bought shows the blocked panel and
                // never gets a watch-now click listener; otherwise the panel is hidden and the
                // button is wired.
                if(mediaInfo.tvod_enabled && !mediaInfo.tvod_user) {
                    showTvodBlockedMessage(mediaInfo.collection,mediaInfo.id);
                } else {
                    details_content_blocked.setVisibility(View.GONE);
                    details_watch_now_btn.requestFocus();
                    details_watch_now_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(!EitvUtil.isUnsupportedMedia(mediaInfo))
                                goToPlayer(mediaInfo,null,false,null);
                            else
                                DefaultDialog.showUnavailableMediaDialog(MediaDetailsActivity.this,getSupportFragmentManager(),getString(R.string.unavailable_media_unsupported));
                        }
                    });

                    if(mediaInfo.type.equals("audio")) {
                        details_watch_now_btn.setText(R.string.listen_audio);
                    }

                    if(mediaInfo.type.equals("archive")) {
                        details_watch_now_btn.setText(R.string.view_archive);
                    }
                }

            } else if (pageMediaItem != null) {
                // Page media items follow the same steps as the single-media branch, but pass the
                // PageMediaItem itself to the player.
                title = pageMediaItem.name;
                description = pageMediaItem.description;
                likes = pageMediaItem.likes;
                deslikes  = pageMediaItem.deslikes;
                duration = pageMediaItem.duration_in_seconds;
                parental_rating = pageMediaItem.parental_rating != null ? Integer.parseInt(pageMediaItem.parental_rating) : -1;
                parental_rating_autoclassification = pageMediaItem.parental_rating_autoclassification;
                content_descriptor = pageMediaItem.content_descriptor;
                try {
                    thumb_url = (pageMediaItem.image_metadata.thumbData.mid_definition != null ? pageMediaItem.image_metadata.thumbData.mid_definition : pageMediaItem.image_metadata.thumbData.original).url;
                } catch (Exception e) {
                    thumb_url = pageMediaItem.thumb_url;
                }

                if(thumb_url.isEmpty())
                    thumb_url = pageMediaItem.thumb_url;

                if (pageMediaItem.category != null && pageMediaItem.category.size() > 0)
                    categories = convertCategories(pageMediaItem.category);

                if(pageMediaItem.last_view_time > 0 && pageMediaItem.duration_in_seconds != null) {

                    details_watch_from_last_position.setVisibility(View.VISIBLE);
                    details_watch_from_last_position.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(!EitvUtil.isUnsupportedMedia(pageMediaItem))
                                goToPlayer(pageMediaItem, null, true, null);
                            else
                                DefaultDialog.showUnavailableMediaDialog(MediaDetailsActivity.this,getSupportFragmentManager(),getString(R.string.unavailable_media_unsupported));
                        }
                    });
                } else{
                    if(pageMediaItem.last_view_time == 0)
                        details_watch_now_btn.setText(R.string.watch);
                    else
                        details_watch_now_btn.setText(R.string.watch);
                }

                if(pageMediaItem.tvod_enabled && !pageMediaItem.tvod_user) {
                    showTvodBlockedMessage(pageMediaItem.collection,pageMediaItem.id);
                } else {
                    details_content_blocked.setVisibility(View.GONE);
                    details_watch_now_btn.requestFocus();
                    details_watch_now_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(!EitvUtil.isUnsupportedMedia(pageMediaItem))
                                goToPlayer(pageMediaItem, null,false,null);
                            else
                                DefaultDialog.showUnavailableMediaDialog(MediaDetailsActivity.this,getSupportFragmentManager(),getString(R.string.unavailable_media_unsupported));
                        }
                    });

                    if(pageMediaItem.type.equals("audio")) {
                        details_watch_now_btn.setText(R.string.listen_audio);
                    }

                    if(pageMediaItem.type.equals("archive")) {
                        details_watch_now_btn.setText(R.string.view_archive);
                    }
                }

            } else if (channelInfo != null) {
                // Channels hide the info row and the rating, are never TVOD-blocked here, and
                // always play from the start.
                title = channelInfo.name;
                description = channelInfo.description;
                thumb_url = channelInfo.thumb_url;

                details_content_blocked.setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
                rate.setVisibility(View.GONE);

                details_watch_now_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToPlayer(channelInfo,null,false, null);
                    }
                });
            } else {
                // finish() does not end onCreate; the remaining steps still run on the empty
                // defaults before the activity closes.
                finish();
            }

            details_title.setText(title);

            // Opens the description screen with the full text from the view's tag, the title as
            // displayed and the stored thumbnail URL.
            description_field.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MediaDetailsActivity.this,MediaDescriptionActivity.class);
                    intent.putExtra("media_description",(String)view.getTag());
                    intent.putExtra("media_name",details_title.getText().toString());
                    intent.putExtra("thumb_url",mediaThumb);
                    startActivity(intent);
                }
            });

            // Gives the focused description a tinted background so D-pad focus is visible, and
            // clears it when focus leaves.
            description_field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        view.setBackgroundColor(Color.parseColor("#26FFFFFF"));
                    } else {
                        view.setBackgroundColor(getResources().getColor(R.color.transparency));
                    }
                }
            });


            // A null or empty description hides the field, so it can neither take focus nor be
            // clicked.
            if(description != null && !description.isEmpty()) {
                description_field.setText(description);
            } else {
                description_field.setVisibility(View.GONE);
            }
            //Armazena a descrição completa do media, para a página de descrição.
            description_field.setTag(description);

            // Runs for every input type; for channels and playlists the defaults give five stars
            // on a hidden bar and a hidden parental badge.
            setContentRating(rate,likes,deslikes);
            setParentalRating(parental_rating,parental_rating_autoclassification,content_descriptor);
            ImageView thumb_view = findViewById(R.id.details_thumb);
            // Stored before loading so the description screen later receives the same URL shown
            // here.
            mediaThumb = thumb_url;
            EitvUtil.loadImageWithTransparentPlaceholder(this,thumb_url,thumb_view);
            thumb_view.setVisibility(View.VISIBLE);
            thumb_view.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein));

            TextView duration_field = findViewById(R.id.details_info_duration);
            ColorsManager.configureTextViewColors(duration_field);

            // A null or empty duration, as for channels, hides the field instead of calling
            // convertDuration.
            if (duration != null && !duration.isEmpty()) {
                duration_field.setText(convertDuration(duration));
            } else {
                duration_field.setVisibility(View.GONE);
            }


            TextView categories_field = findViewById(R.id.details_info_categories);
            ColorsManager.configureTextViewColors(categories_field);
            categories_field.setText(categories);

            // Checks text length rather than visibility, so the whole info row is hidden when
            // neither duration nor categories produced text.
            if (duration_field.getText().length() == 0 && categories_field.getText().length() == 0) {
                (findViewById(R.id.details_info_data_layout)).setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, so after the player closes focus lands on the resume
        // button if it is visible.
        setButtonFocus();
    }

    @Override
    public void onBackPressed() {

        // Pops the playlist fragment transaction before the default back handling runs.
        if(fragments != null && fragments.size() > 0) {
            getSupportFragmentManager().popBackStack();
        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After playing inside a playlist, the player returns the updated playlist; its initial
        // media becomes the new watch target and the existing row fragment is refreshed.
        if(resultCode == RESULT_OK  && requestCode == PLAY_PLAYLIST_RESULT) {
            if(data != null) {
                Bundle bundle = data.getExtras();
                playlist  = (Playlist) bundle.get("playlist_info");
                mediaInfo = playlist.initial_media;
                buildPlaylistMediasRow(playlist);
            }

        }

        // After single-media playback the media is fetched again to learn its new last view time;
        // both buttons stay hidden until onResponse restores them. A channel-only screen sets
        // neither field, so nothing happens for it.
        if(resultCode == RESULT_OK  && requestCode == PLAY_GENERAL_MEDIA_RESULT) {
            if(pageMediaItem != null || mediaInfo != null) {
                showLoading(true);
                // mediaInfo takes precedence over pageMediaItem when both are set.
                String collection = mediaInfo != null ? mediaInfo.collection : pageMediaItem.collection;
                String id = mediaInfo != null ? mediaInfo.id : pageMediaItem.id;
                HttpRequester.requestMedia(this,collection,id,1,true,false);
                details_watch_from_last_position.setVisibility(View.GONE);
                details_watch_now_btn.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Maps the like ratio onto a half-star scale: no votes gives 5 stars, otherwise each tenth of
     * the ratio is worth half a star. For example, 1 like and 2 dislikes give 0.333, which falls
     * in the 0.3 band and shows 1.5 stars.
     */
    public void setContentRating(RatingBar rate,int likes, int deslikes) {

        float rating;
        if(likes == 0 && deslikes == 0) {
            rating = 5;
        } else {
            // Fraction of likes in [0,1], cast to double before dividing so the int division does
            // not truncate to 0. Example: 7 likes and 3 dislikes give 0.7, which maps to 3.5
            // stars.
            double likes_ratio = (double) likes / (likes + deslikes);
            // The bands are checked from the top down, so each ratio matches exactly one; anything
            // below 0.1, such as 0 likes and 5 dislikes, gives 0.
            if(likes_ratio == 1)
                rating = 5;
            else if(likes_ratio >= 0.9 && likes_ratio < 1)
                rating = (float) 4.5;
            else if(likes_ratio >= 0.8 && likes_ratio < 0.9)
                rating = 4;
            else if(likes_ratio >= 0.7 && likes_ratio < 0.8)
                rating = (float) 3.5;
            else if(likes_ratio >= 0.6 && likes_ratio < 0.7)
                rating = 3;
            else if(likes_ratio >= 0.5 && likes_ratio < 0.6)
                rating = (float) 2.5;
            else if(likes_ratio >= 0.4 && likes_ratio < 0.5)
                rating = 2;
            else if(likes_ratio >= 0.3 && likes_ratio < 0.4)
                rating = (float) 1.5;
            else if(likes_ratio >= 0.2 && likes_ratio < 0.3)
                rating = 1;
            else if(likes_ratio >= 0.1 && likes_ratio < 0.2)
                rating = (float) 0.5;
            else
                rating = 0;
        }

        rate.setRating(rating);
    }

    /**
     * Formats a duration label. In playlist mode the value is an item count joined to a label from
     * the current instance's settings. Otherwise it is seconds: 5430 gives 1.508 hours, so 1 hour
     * and 0.508 times 60 gives 30 minutes, producing "1h 30min"; 45 gives "45sec".
     */
    public String convertDuration(String in_seconds_str) {

        if(playlist != null) {
            return in_seconds_str + " " +  EitvApplication.getInstance().getCurrentInstance().instanceInfo.playlistInfo.playlist_title_items;
        }

        // A value that is not an integer makes parseInt throw NumberFormatException.
        int in_seconds = Integer.parseInt(in_seconds_str);

        float in_hours = (float) in_seconds / 3600;

        int int_hours_part = (int) in_hours;
        float float_hours_part = in_hours - int_hours_part;

        int minutes = (int) (float_hours_part * 60);

        if (int_hours_part > 0) {
            return int_hours_part + "h " + minutes + "min";
        } else if (minutes > 0) {
            return minutes + "min";
        } else {
            return in_seconds + "sec";
        }

    }

    /**
     * Turns the first two category ids into names from the application's category list, joined
     * with "/"; ids with no match add nothing, and an empty global list gives an empty string.
     */
    public String convertCategories(List<String> input_category) {

        String result = "";

        CategoryInfoList categoryInfoList = EitvApplication.getInstance().getCategoryInfoList();

        if(categoryInfoList.list != null && !categoryInfoList.list.isEmpty()) {

            for(int i = 0;i < input_category.size(); i++) {

                // Only two categories are shown; later ids are ignored.
                if(i == 2)
                    break;

                String category_id = input_category.get(i);

                // An id wrapped in pipes loses its first and last characters and gains a trailing
                // "-", so "|5|" becomes "5-" and matches any category id starting with "5-".
                if(category_id.startsWith("|"))
                    category_id = category_id.substring(1,category_id.length() - 1) + "-";

                for(Category.CategoryInfo category_info : categoryInfoList.list) {

                    // The first category whose id starts with the search value wins, and the inner
                    // loop stops there so one id adds at most one name.
                    if(category_info.id.startsWith(category_id)) {
                        if(result.equals(""))
                            result = category_info.name;
                        else
                            result += ("/" + category_info.name);
                        break;
                    }

                }
            }
        }

        return result;
    }

    /**
     * Shows the parental badge: a negative rating hides the whole layout, 10, 12, 14, 16 and 18
     * each select their own drawable, and any other non-negative value, such as 0, selects the _l
     * drawable. The auto-classification flag switches each choice to its "a" variant.
     */
    public void setParentalRating(int parental_rating,boolean autoclassification,LinkedList<String> parental_rating_content_descriptor) {

        LinearLayout parental_rating_layout = findViewById(R.id.details_parental_rating_layout);

        if(parental_rating < 0) {
            parental_rating_layout.setVisibility(View.GONE);
        } else {
            ImageView parental_rating_icon = findViewById(R.id.details_parental_rating_image);
            TextView parental_rating_content_descriptor_field = findViewById(R.id.details_parental_rating_content_descriptor);
            ColorsManager.configureTextViewColors(parental_rating_content_descriptor_field);

            switch (parental_rating) {
                case 10:
                {
                    if(autoclassification)
                        parental_rating_icon.setImageResource(R.drawable.parental_rating_a10);
                    else
                        parental_rating_icon.setImageResource(R.drawable.parental_rating_10);
                    break;
                }
                case 12:
                {
                    if(autoclassification)
                        parental_rating_icon.setImageResource(R.drawable.parental_rating_a12);
                    else
                        parental_rating_icon.setImageResource(R.drawable.parental_rating_12);
                    break;
                }
                case 14:
                {
                    if(autoclassification)
                        parental_rating_icon.setImageResource(R.drawable.parental_rating_a14);
                    else
                        parental_rating_icon.setImageResource(R.drawable.parental_rating_14);
                    break;
                }
                case 16:
                {
                    if(autoclassification)
                        parental_rating_icon.setImageResource(R.drawable.parental_rating_a16);
                    else
                        parental_rating_icon.setImageResource(R.drawable.parental_rating_16);
                    break;
                }
                case 18:
                {
                    if(autoclassification)
                        parental_rating_icon.setImageResource(R.drawable.parental_rating_a18);
                    else
                        parental_rating_icon.setImageResource(R.drawable.parental_rating_18);
                    break;
                }
                default:
                {
                    if(autoclassification)
                        parental_rating_icon.setImageResource(R.drawable.parental_rating_al);
                    else
                        parental_rating_icon.setImageResource(R.drawable.parental_rating_l);
                }


            }

            // Joins the descriptors with ", ", using the field's current length to tell the first
            // item from later ones; for example, two items "a" and "b" give "a, b".
            if(parental_rating_content_descriptor != null && parental_rating_content_descriptor.size() > 0) {

                for(String parental_rating_content_descriptor_item : parental_rating_content_descriptor) {
                    if(parental_rating_content_descriptor_field.length() > 0)
                        parental_rating_content_descriptor_field.append(", " + parental_rating_content_descriptor_item);
                    else
                        parental_rating_content_descriptor_field.setText(parental_rating_content_descriptor_item);
                }

            }

        }

    }

    /**
     * On the first call the fragment is built from the playlist field; both callers pass that same
     * object, and later calls only refresh the fragment with the new playlist.
     */
    private void buildPlaylistMediasRow(Playlist playlist) {

        media_list_layout.setVisibility(View.VISIBLE);

        if(mediaBrowseFragment == null) {
            mediaBrowseFragment = new GeneralMediaBrowseFragment(getInstance(),this.playlist.media,this.playlist,this);
            mediaBrowseFragment.setOnItemViewClickedListener(this);
            showFragment(mediaBrowseFragment);
        } else {
            mediaBrowseFragment.updatePlaylistInfo(playlist);
        }


    }

    /**
     * Focus priority: the return button when watch-now is hidden, else the resume button when
     * visible, else watch-now.
     */
    void setButtonFocus() {
        if (details_watch_now_btn.getVisibility() == View.GONE)
            details_return.requestFocus();
        else {
            if(details_watch_from_last_position.getVisibility() == View.VISIBLE)
                details_watch_from_last_position.requestFocus();
            else
                details_watch_now_btn.requestFocus();
        }
    }

    /**
     * Records the fragment and replaces the row container's content, adding the transaction to the
     * back stack so onBackPressed can pop it.
     */
    private void showFragment(Fragment fragment) {

        fragments.add(fragment);
        getSupportFragmentManager().beginTransaction().replace(R.id.media_list_layout, fragment).addToBackStack(null).commit();

    }

    /**
     * In playlist mode, pressing D-pad up while the last fragment is a BrowseSupportFragment on
     * its first row moves focus back to the buttons and consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(playlist != null) {

            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                Fragment fragment = fragments.peekLast();
                if (fragment instanceof BrowseSupportFragment) {
                    if (((BrowseSupportFragment) fragment).getSelectedPosition() == 0) {
                        setButtonFocus();
                        return true;
                    }
                }
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showLoading(boolean visible) {
        // The bar is only looked up when extras were present, so calls made after an early finish
        // are ignored.
        if (progress_bar != null) {
            progress_bar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

        // Items in the playlist row that are blocked by the playlist show a dialog; playable ones
        // start from their last position inside the playlist.
        if (item instanceof GeneralMediaInfo) {
            GeneralMediaInfo mediaInfo = (GeneralMediaInfo) item;

            if(mediaInfo.playlist_blocked) {
                DefaultDialog.showUnavailableMediaDialog(this,getSupportFragmentManager(),getString(R.string.unavailable_media_playlist_blocked));
            } else if(!EitvUtil.isUnsupportedMedia(mediaInfo))
                goToPlayer(mediaInfo,null,true,playlist);
            else
                DefaultDialog.showUnavailableMediaDialog(this,getSupportFragmentManager(),getString(R.string.unavailable_media_unsupported));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {

        // The callback is untyped, so the body is checked with instanceof; a successful reply of
        // any other type is treated like a failure.
        if(response.isSuccessful() && response.body() instanceof GeneralMedia) {
            GeneralMedia generalMedia = (GeneralMedia)response.body();
            GeneralMediaInfo mediaInfo = generalMedia.info;

            // When the refreshed media has a resume point, the resume button launches with the
            // fetched GeneralMedia attached and watch-now is relabelled as "from the beginning".
            // Watch-now keeps the click listener set in onCreate.
            if(mediaInfo.last_view_time > 0 && mediaInfo.duration_in_seconds != null) {
                details_watch_from_last_position.setVisibility(View.VISIBLE);
                details_watch_now_btn.setText(getString(R.string.watch_from_beginning));
                details_watch_from_last_position.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!EitvUtil.isUnsupportedMedia(mediaInfo))
                            goToPlayer(mediaInfo,generalMedia, true,null);
                        else
                            DefaultDialog.showUnavailableMediaDialog(MediaDetailsActivity.this,getSupportFragmentManager(),getString(R.string.unavailable_media_unsupported));
                    }
                });
            }

            // Watch-now becomes visible again in every successful case, undoing the hiding done in
            // onActivityResult.
            details_watch_now_btn.setVisibility(View.VISIBLE);

            showLoading(false);
        } else {
            this.showContentBlocked();
            showLoading(false);
        }

    }

    @Override
    public void onFailure(Call call, Throwable t) {
        t.printStackTrace();
        // A failed request shows the blocked panel, and the loading spinner is cleared so the
        // screen does not stay in a loading state.
        this.showContentBlocked();
        showLoading(false);
    }

    public void showContentBlocked() {

        // Guards against calls before the panel was looked up in onCreate.
        if (details_content_blocked != null) {
            details_content_blocked.setVisibility(View.VISIBLE);
            details_content_blocked.setAnimation(AnimationUtils.loadAnimation(this,R.anim.fadein));
        }
    }

    /**
     * Starts the player. The item's runtime type selects the extra key, using the same keys
     * onCreate reads; objects of other types add no item extra. A non-null playlist selects the
     * playlist request code, anything else the single-media one.
     */
    public void goToPlayer(Object object, GeneralMedia generalMedia, boolean play_from_last_position, Playlist playlist) {
        Intent intent = new Intent(MediaDetailsActivity.this,PlayerActivity.class);

        intent.putExtra("play_from_last_position",play_from_last_position);

        if(object instanceof ChannelInfo)
            intent.putExtra("channel_info", (ChannelInfo) object);
        else if(object instanceof GeneralMediaInfo)
            intent.putExtra("media_info", (GeneralMediaInfo) object);
        else if(object instanceof PageMediaItem)
            intent.putExtra("page_media_item", (PageMediaItem) object);

        if(generalMedia != null)
            intent.putExtra("general_media", generalMedia);

        if(playlist != null) {
            intent.putExtra("playlist_info", playlist);
            startActivityForResult(intent, PLAY_PLAYLIST_RESULT);
        } else {
            startActivityForResult(intent, PLAY_GENERAL_MEDIA_RESULT);
        }


    }

    private void showTvodBlockedMessage(String collection, String mediaId) {
        //liberar tamanho total do ecrã.
        details_content_main_container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //esconder botões
        details_watch_now_btn.setVisibility(View.GONE);
        details_watch_from_last_position.setVisibility(View.GONE);

        //exibir o quadro de conteudo bloqueado.
        details_content_blocked.setVisibility(View.VISIBLE);

        // The same payment URL feeds both the message text and the QR code.
        String tvodPaymentUrl = HttpRequester.getDefaultMediaTvodPaymentUrl(collection, mediaId);

        //inserir o texto
         details_content_blocked_message.setText(String.format(
           getResources().getString(R.string.tvod_blocked_unlock_step),tvodPaymentUrl));

        //inserir o qr-code com o link.
        QRGEncoder qrgEncoder = new QRGEncoder(tvodPaymentUrl, null, "TEXT_TYPE", 1024);
        // The encoder's colours are swapped, so the code is drawn with white modules on a black
        // background.
        qrgEncoder.setColorBlack(Color.WHITE);
        qrgEncoder.setColorWhite(Color.BLACK);
          try {
            Bitmap bitmap = qrgEncoder.getBitmap();
            // Cuts a 924-pixel square from (50,50) out of the 1024-pixel bitmap, trimming 50
            // pixels from each side (50 + 924 + 50 = 1024). createBitmap throws if the generated
            // bitmap is smaller than that.
            bitmap = Bitmap.createBitmap(bitmap, 50, 50, 924, 924);

            details_content_blocked_qrcode.setImageBitmap(bitmap);
        } catch (Exception e) {
            // Encoding or cropping errors are only logged; the panel then shows its message with
            // no QR image set.
            Log.v("QR_CODE_GENERATOR", e.toString());
        }
    }
}
