/*
 * Shows one playlist on a TV screen: its title and description from the launching intent, then a
 * list of its media fetched page by page from the server, with a panel that describes the item in
 * focus. onCreate fills the header and asks for the first page, and onResponse builds the list
 * adapter from that first reply and appends each later page. The adapter calls back into
 * onItemSelected to refresh the panel, onItemClicked to open an item, and onListReachBottom to
 * fetch the next page. The playlist field holds every page merged so far and is shared by these
 * callbacks, while currentMedia tracks the item last selected or clicked.
 */
package com.telraren.eitvplay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.PageMediaItem;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.adapters.EitvBaseAdapter;
import com.telraren.eitvplay.adapters.RelatedContentAdapter;
import com.telraren.eitvplay.util.EitvUtil;
import com.telraren.eitvplay.util.html.WebviewFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaylistDetailsActivity extends EitvBaseActivity implements Callback,
        EitvBaseAdapter.OnItemSelectedListener, EitvBaseAdapter.OnListReachBottomListener {
    /**
     * All media loaded so far. It is null until the first page arrives, and onListReachBottom uses
     * that to hold back paging.
     */
    private Playlist playlist;
    /**
     * Item last focused or clicked in the list, first set from the initial media of page one.
     */
    private GeneralMediaInfo currentMedia;

    /**
     * Created on the first page reply, so onResponse treats a null adapter as meaning the reply is
     * page one.
     */
    private RelatedContentAdapter relatedContentAdapter;

    /**
     * Panel for the focused item, hidden until a reply or a selection fills it.
     */
    private LinearLayout playlist_media_layout;
    private TextView playlist_desc;
    private RecyclerView relatedContent;

    private ImageView playlist_media_thumb;
    private TextView playlist_media_title;
    private TextView playlist_media_desc;

    /**
     * Request code used when onItemClicked opens MediaDetailsActivity.
     */
    public static final int PLAY_PLAYLIST_RESULT = 1;
    /** The last page asked for, so repeated bottom events ask for it once. */
    private int requestedPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.playlist_details_activity);

        // With no extras, or with neither expected extra, the activity finishes at once and
        // nothing is requested.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Both extras are read, but media_info wins: the page item is used only when
            // media_info is absent.
            PageMediaItem pageMediaItem = (PageMediaItem) extras.get("page_media_item");
            GeneralMediaInfo mediaInfo = (GeneralMediaInfo) extras.get("media_info");

            if (mediaInfo != null) {
                TextView playlist_title = findViewById(R.id.playlist_title);
                playlist_desc = findViewById(R.id.playlist_desc);

                playlist_media_layout = findViewById(R.id.playlist_media_layout);
                playlist_media_title = findViewById(R.id.playlist_media_title);
                playlist_media_desc = findViewById(R.id.playlist_media_desc);
                playlist_media_thumb = findViewById(R.id.playlist_media_thumb);
                relatedContent = findViewById(R.id.playlist_related_content);
                // Initial focus goes to the media list rather than to the description.
                relatedContent.requestFocus();

                //Title
                playlist_title.setText(mediaInfo.name);

                //Description
                playlist_desc.setText(mediaInfo.description);
                // The tag carries the text for the shared click listener, so one listener serves
                // both description views.
                playlist_desc.setTag(mediaInfo.description);

                View.OnClickListener mediaDescClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PlaylistDetailsActivity.this, MediaDescriptionActivity.class);
                        // Reads the tag, not the text, so the panel's description follows whatever
                        // onItemSelected last stored.
                        String description = (String) v.getTag();
                        intent.putExtra("media_description", description);

                        startActivity(intent);
                    }
                };

                // Gives a description view a visible background while it has focus and clears it
                // when focus leaves.
                View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            v.setBackgroundColor(getResources().getColor(R.color.white_semi_tranp));
                        } else {
                            v.setBackgroundColor(getResources().getColor(R.color.transparency));
                        }
                    }
                };

                playlist_desc.setOnClickListener(mediaDescClickListener);
                playlist_desc.setOnFocusChangeListener(onFocusChangeListener);
                playlist_media_desc.setOnClickListener(mediaDescClickListener);
                playlist_media_desc.setOnFocusChangeListener(onFocusChangeListener);

                // A null or empty description is made unfocusable, so D-pad navigation skips the
                // blank block.
                if (mediaInfo.description == null || mediaInfo.description.isEmpty()) {
                    playlist_desc.setFocusable(false);
                } else {
                    playlist_desc.setFocusable(true);
                }

                // Stays hidden until onResponse has the playlist's initial media.
                playlist_media_layout.setVisibility(View.GONE);

                // Only a playlist can be shown, and any other type closes the screen. The last
                // argument is the page number, as in onListReachBottom, and the reply arrives in
                // onResponse.
                if (mediaInfo.type.equals("playlist")) {
                    HttpRequester.requestPlaylist(this, mediaInfo.id, 1, 1);
                }
                else {
                    finish();
                }

            } else if (pageMediaItem != null) {
                // Same setup as the media_info branch, fed from the page item's fields.
                TextView playlist_title = findViewById(R.id.playlist_title);
                playlist_desc = findViewById(R.id.playlist_desc);

                playlist_media_layout = findViewById(R.id.playlist_media_layout);
                playlist_media_title = findViewById(R.id.playlist_media_title);
                playlist_media_desc = findViewById(R.id.playlist_media_desc);
                playlist_media_thumb = findViewById(R.id.playlist_media_thumb);
                relatedContent = findViewById(R.id.playlist_related_content);
                relatedContent.requestFocus();

                //Title
                playlist_title.setText(pageMediaItem.name);

                //Description
                playlist_desc.setText(pageMediaItem.description);
                playlist_desc.setTag(pageMediaItem.description);

                View.OnClickListener mediaDescClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PlaylistDetailsActivity.this, MediaDescriptionActivity.class);
                        String description = (String) v.getTag();
                        intent.putExtra("media_description", description);

                        startActivity(intent);
                    }
                };

                View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            v.setBackgroundColor(getResources().getColor(R.color.white_semi_tranp));
                        } else {
                            v.setBackgroundColor(getResources().getColor(R.color.transparency));
                        }
                    }
                };

                playlist_desc.setOnClickListener(mediaDescClickListener);
                playlist_desc.setOnFocusChangeListener(onFocusChangeListener);
                playlist_media_desc.setOnClickListener(mediaDescClickListener);
                playlist_media_desc.setOnFocusChangeListener(onFocusChangeListener);

                if (pageMediaItem.description == null || pageMediaItem.description.isEmpty()) {
                    playlist_desc.setFocusable(false);
                } else {
                    playlist_desc.setFocusable(true);
                }

                playlist_media_layout.setVisibility(View.GONE);

                if (pageMediaItem.type.equals("playlist")) {
                    HttpRequester.requestPlaylist(this, pageMediaItem.id, 1, 1);
                }
                else {
                    finish();
                }

            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Only a force_list playlist is touched: each item not found in unblocked_media is flagged
     * blocked. The match goes through contains, so it depends on how GeneralMediaInfo defines
     * equals. The whole merged list is rescanned each time, so appended pages are flagged too.
     */
    private void markBlockedMedias(Playlist playlist) {
        if (playlist.playlistInfo.force_list) {
            for (GeneralMediaInfo media : playlist.media) {
                media.playlist_blocked = !playlist.unblocked_media.contains(media);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        loadDefaultBackground(findViewById(R.id.playlist_details_layout));
    }

    /**
     * Failures are ignored, and the screen keeps whatever it already shows.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Replies with other body types are ignored.
        if (response.body() instanceof Playlist) {

            if (relatedContentAdapter == null) {
                playlist = (Playlist) response.body();
                // Unsupported items are filtered out of the page before it is shown.
                EitvUtil.removeUnsupportedMedias(playlist.media, true);

                // This activity is passed as both the selection listener and the bottom-reached
                // listener.
                relatedContentAdapter = new RelatedContentAdapter(this, playlist.media, this, this);
                relatedContent.setAdapter(relatedContentAdapter);

                markBlockedMedias(playlist);

                GeneralMediaInfo initialMedia = playlist.initial_media;

                // The panel starts from initial_media rather than from the first item of the list.
                currentMedia = initialMedia;

                playlist_media_title.setText(initialMedia.name);
                playlist_media_desc.setText(initialMedia.description);
                playlist_media_desc.setTag(initialMedia.description);
                EitvUtil.loadImage(this, initialMedia.thumb_url, playlist_media_thumb);

                playlist_media_layout.setVisibility(View.VISIBLE);
            } else {
                // For later pages, the reply's media are appended to the kept playlist and its
                // pagination replaces the old one. That new pagination is what lets
                // onListReachBottom move on to the next page.
                Playlist nextPlaylist = (Playlist) response.body();
                EitvUtil.removeUnsupportedMedias(nextPlaylist.media, true);

                playlist.media.addAll(nextPlaylist.media);
                playlist.media_pagination = nextPlaylist.media_pagination;

                markBlockedMedias(playlist);

                // The merged list is handed to the adapter, and the whole list is redrawn.
                relatedContentAdapter.addMedias(playlist.media);
                relatedContentAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemSelected(Object item) {
        // Moving focus in the list only updates the panel; nothing is opened.
        if (item instanceof GeneralMediaInfo) {
            GeneralMediaInfo mediaInfo = (GeneralMediaInfo) item;
            currentMedia = mediaInfo;

            playlist_media_title.setText(mediaInfo.name);
            playlist_media_desc.setText(mediaInfo.description);
            playlist_media_desc.setTag(mediaInfo.description);
            EitvUtil.loadImage(this, mediaInfo.thumb_url, playlist_media_thumb);

            playlist_media_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClicked(Object item) {
        if (item instanceof GeneralMediaInfo) {
            currentMedia = (GeneralMediaInfo) item;

            // Archive items open WebviewFragment with the media alone. Every other type opens
            // MediaDetailsActivity with the whole loaded playlist, for a result under
            // PLAY_PLAYLIST_RESULT.
            if (currentMedia.type.equals("archive")) {
                Intent intent = new Intent(this, WebviewFragment.class);
                intent.putExtra("media_info", currentMedia);

                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MediaDetailsActivity.class);
                intent.putExtra("media_info", currentMedia);
                intent.putExtra("playlist_info", playlist);

                startActivityForResult(intent, PLAY_PLAYLIST_RESULT);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onListReachBottom() {
        // No request is sent before the first page has arrived or after the last page, nor again
        // for a page already asked for.
        if (playlist != null && !playlist.media_pagination.last && playlist.media_pagination.current + 1 != requestedPage) {
            // Example: page 1 arrived with current 1, so page 2 is asked for and requestedPage
            // becomes 2. A second bottom event before page 2 arrives sees 1 + 1 == 2 and sends
            // nothing. Once page 2 arrives, current is 2 and page 3 may be asked for.
            int nextPage = playlist.media_pagination.current + 1;
            requestedPage = nextPage;
            HttpRequester.requestPlaylist(this, playlist.playlistInfo.id, 1, nextPage);
        }
    }

}
