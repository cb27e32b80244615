/*
 * Builds in code a scrolling dialog that lists, per renderer, the audio and text tracks the
 * selector has mapped. A pick takes effect at once by rewriting the selector's parameters.
 * createForTrackSelector is what sets the selector that onCreateView and every click read.
 * setInstance, if called before the view is built, recolours the dialog, and willHaveContent lets
 * a caller check beforehand that at least one list would appear.
 */
package com.telraren.eitvplay.player.players;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.R;

/**
 * Choice of the audio and text tracks of the playing stream: one list for each audio and text
 * renderer, where picking a track sets it as the renderer's override on the track selector and
 * "disabled" turns the text renderer off.
 */
public class TrackSelectionDialog extends DialogFragment {

    /**
     * Set only by createForTrackSelector; read when the view is built and on every click.
     */
    private DefaultTrackSelector trackSelector;
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Optional. When set, its primary background and font colours replace the default dialog
     * colours.
     */
    private Instance instance;

    /** Whether the stream now loaded has an audio or text track to choose. */
    public static boolean willHaveContent(DefaultTrackSelector trackSelector) {
        // Null until tracks are mapped, which gives false.
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        for (int i = 0; info != null && i < info.getRendererCount(); i++)
            if (isChoice(info, i))
                return true;
        return false;
    }

    public static TrackSelectionDialog createForTrackSelector(DefaultTrackSelector trackSelector,
                                                              DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.trackSelector = trackSelector;
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    /**
     * A renderer becomes a list only if it plays audio or text and has at least one track group,
     * so video renderers and empty ones are left out.
     */
    private static boolean isChoice(MappingTrackSelector.MappedTrackInfo info, int renderer) {
        int type = info.getRendererType(renderer);
        return (type == C.TRACK_TYPE_AUDIO || type == C.TRACK_TYPE_TEXT) && info.getTrackGroups(renderer).length > 0;
    }

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        int textColor = getResources().getColor(R.color.general_text_color);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is given in pixels.
        layout.setPadding(40, 30, 40, 30);
        layout.setBackgroundResource(R.color.dialog_background);
        if (instance != null) {
            // Both colours are parsed as colour strings such as "#202020"; parseColor throws on a
            // string it can't read.
            layout.setBackgroundColor(Color.parseColor(instance.instanceInfo.color_primary_bg));
            textColor = Color.parseColor(instance.instanceInfo.color_primary_font);
        }

        DefaultTrackNameProvider names = new DefaultTrackNameProvider(getResources());
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        for (int renderer = 0; info != null && renderer < info.getRendererCount(); renderer++) {
            if (!isChoice(info, renderer))
                continue;
            boolean text = info.getRendererType(renderer) == C.TRACK_TYPE_TEXT;
            TrackGroupArray groups = info.getTrackGroups(renderer);
            // The renderer's current override, or null when the selector picks tracks itself. It
            // decides which button starts checked.
            DefaultTrackSelector.SelectionOverride current = parameters.getSelectionOverride(renderer, groups);

            TextView title = new TextView(context);
            title.setText(text ? R.string.subtitles : R.string.audio);
            title.setTextColor(textColor);
            layout.addView(title);

            RadioGroup radioGroup = new RadioGroup(context);
            // Only text lists get a "disabled" entry, which starts checked when the renderer is
            // off. Audio can't be turned off here.
            if (text)
                addChoice(radioGroup, getString(R.string.disabled), textColor, renderer, groups, null,
                        parameters.getRendererDisabled(renderer));
            // One button per track across all groups, each overriding that single track. It starts
            // checked when the current override names its group and track. Example: groups of 2
            // and 1 tracks give three buttons, (0,0), (0,1) and (1,0).
            for (int g = 0; g < groups.length; g++)
                for (int t = 0; t < groups.get(g).length; t++)
                    addChoice(radioGroup, names.getTrackName(groups.get(g).getFormat(t)), textColor, renderer, groups,
                            new DefaultTrackSelector.SelectionOverride(g, t),
                            current != null && current.groupIndex == g && current.containsTrack(t));
            layout.addView(radioGroup);
        }

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);
        return scrollView;
    }

    /** A null override is the "disabled" choice. */
    private void addChoice(RadioGroup radioGroup, String name, int textColor, int renderer, TrackGroupArray groups,
                           DefaultTrackSelector.SelectionOverride override, boolean checked) {
        RadioButton button = new RadioButton(radioGroup.getContext());
        button.setText(name);
        button.setTextColor(textColor);
        button.setChecked(checked);
        // Each click starts from the selector's present parameters and drops this renderer's
        // override. It then either disables the renderer (null override) or re-enables it with the
        // chosen track, keeping other renderers' settings.
        button.setOnClickListener(v -> {
            DefaultTrackSelector.Parameters.Builder builder = trackSelector.getParameters().buildUpon()
                    .clearSelectionOverrides(renderer)
                    .setRendererDisabled(renderer, override == null);
            if (override != null)
                builder.setSelectionOverride(renderer, groups, override);
            trackSelector.setParameters(builder);
        });
        radioGroup.addView(button);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The caller's listener runs after the fragment's own dismissal handling.
        if (onDismissListener != null)
            onDismissListener.onDismiss(dialog);
    }
}
