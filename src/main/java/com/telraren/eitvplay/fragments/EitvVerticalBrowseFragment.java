/*
 * Base for grid screens, with the same lifecycle logging and disabled transition overlaps as the
 * row browser and its own static BackgroundManager. The background always comes from the
 * default_background_color resource via setThemeDrawableResourceId. Each onResume runs
 * setupBackground, which obtains and attaches the manager again after onPause or onDestroy nulled
 * it. Any exception inside setupBackground is swallowed, leaving the background as it was.
 */
package com.telraren.eitvplay.fragments;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.VerticalGridSupportFragment;

import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;

public class EitvVerticalBrowseFragment extends VerticalGridSupportFragment {

    boolean paused;
    /**
     * Static, so it is shared by every instance of this class and its subclasses. It is a separate
     * field from the one in EitvBrowseFragment.
     */
    protected static BackgroundManager backgroundManager;

    public EitvVerticalBrowseFragment() {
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
            // The parsed color is not applied; an invalid value still aborts the setup
            if (EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_body_bg != null && !EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_body_bg.isEmpty()) {
                Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_body_bg);
            }
            if (backgroundManager == null) {
                backgroundManager = BackgroundManager.getInstance(activity);
                // A color resource id is passed as the theme drawable, so both the new and the
                // existing manager get the default color.
                backgroundManager.setThemeDrawableResourceId(R.color.default_background_color);
                try {
                    // An IllegalStateException from attaching an already attached manager is
                    // ignored so auto-release is still enabled.
                    backgroundManager.attach(getActivity().getWindow());
                } catch (IllegalStateException e) {
                    //skip
                }
                backgroundManager.setAutoReleaseOnStop(true);
            } else {
                backgroundManager.setThemeDrawableResourceId(R.color.default_background_color);
            }
        } catch (Exception e) {
            //skip
        }
    }
}
