/*
 * Base for row-browsing screens. It turns headers off, disables transition overlaps, logs
 * lifecycle events and recolors the window background on each resume from the current instance's
 * body color. The BackgroundManager reference is static, so all instances of this class share it.
 * onPause and onDestroy drop it, which makes the next setupBackground fetch and attach it again.
 * onViewCreated wraps the frame's existing focus-search listener so vertical moves that find no
 * target keep focus where it is.
 */
package com.telraren.eitvplay.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.BrowseFrameLayout;

import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;

public class EitvBrowseFragment extends BrowseSupportFragment {

    boolean paused;
    /**
     * Shared by all instances; null means the next setupBackground must obtain and attach the
     * manager again.
     */
    protected static BackgroundManager backgroundManager;

    public EitvBrowseFragment() {
        setHeadersState(HEADERS_DISABLED);
        setAllowEnterTransitionOverlap(false);
        setAllowReturnTransitionOverlap(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EitvApplication.CrashlyticsLog(getClass().getSimpleName(), "onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        setupBackground();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The menu sits beside the rows: UP and DOWN past their ends stay in them.
        BrowseFrameLayout frame = view.findViewById(R.id.browse_frame);
        BrowseFrameLayout.OnFocusSearchListener search = frame.getOnFocusSearchListener();
        frame.setOnFocusSearchListener((focused, direction) -> {
            View next = search.onFocusSearch(focused, direction);
            // Returning the focused view instead of null stops focus from leaving. Other
            // directions, and searches that find a target, pass through unchanged.
            return next == null && (direction == View.FOCUS_UP || direction == View.FOCUS_DOWN) ? focused : next;
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        backgroundManager = null;
        EitvApplication.CrashlyticsLog(getClass().getSimpleName(), "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (backgroundManager != null) {
            backgroundManager = null;
        }
    }

    public void setupBackground() {
        try {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Default color:
            int color = ContextCompat.getColor(activity, R.color.default_background_color);
            // A non-empty body color overrides the resource default. An unparsable string makes
            // parseColor throw, and the outer catch then skips the whole setup.
            if (EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_body_bg != null && !EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_body_bg.isEmpty()) {
                color = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_body_bg);
            }
            if (backgroundManager == null) {
                backgroundManager = BackgroundManager.getInstance(activity);
                backgroundManager.setColor(color);
                // attach throws IllegalStateException when the manager is already attached.
                // Ignoring it lets auto-release still be enabled after the color is set.
                try {
                    backgroundManager.attach(getActivity().getWindow());
                } catch (IllegalStateException e) {
                    //skip
                }
                // The background is released when the activity stops.
                backgroundManager.setAutoReleaseOnStop(true);

            } else {
                backgroundManager.setColor(color);
            }
        } catch (Exception e) {
            //skip
        }
    }
}
