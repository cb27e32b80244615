/*
 * Shows a media's full description from three string extras: the name as the title, the
 * description text, and a thumbnail. A missing or empty name or thumbnail hides its view, and a
 * missing or empty description shows a stock message instead.
 */
package com.telraren.eitvplay.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraren.eitvplay.R;
import com.telraren.eitvplay.util.ColorsManager;
import com.telraren.eitvplay.util.EitvUtil;

/**
 * The full description of a media, with its name and thumbnail when they are given (extras
 * media_description, media_name, thumb_url).
 */
public class MediaDescriptionActivity extends EitvBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_description_activity);

        String description = getIntent().getStringExtra("media_description");
        String name = getIntent().getStringExtra("media_name");
        String thumbUrl = getIntent().getStringExtra("thumb_url");

        TextView title = findViewById(R.id.media_description_title);
        TextView text = findViewById(R.id.media_description_text);
        ImageView thumb = findViewById(R.id.media_description_thumb);
        ColorsManager.configureTextViewColors(title);
        ColorsManager.configureTextViewColors(text);

        // Empty counts as missing, as it does for the other two extras.
        if (name != null && !name.isEmpty())
            title.setText(name);
        else
            title.setVisibility(View.GONE);

        text.setText(description != null && !description.isEmpty() ? description : getString(R.string.no_description_available));
        // Focus starts on the description text.
        text.requestFocus();

        if (thumbUrl != null && !thumbUrl.isEmpty())
            EitvUtil.loadImageWithTransparentPlaceholder(this, thumbUrl, thumb);
        else
            thumb.setVisibility(View.GONE);
    }
}
