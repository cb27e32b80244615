/*
 * An overlay of three image buttons: previous, next and menu. Each press goes to an injected
 * EpgNavigationClickListener as an integer code, with 0 for the menu, 1 for previous and 2 for
 * next. When the hide timer is enabled, showing the widget or pressing a button restarts a
 * 5-second countdown that sets it to GONE. Visibility changes are posted to the main looper, so
 * the Timer thread can hide the widget. The click listener must be set before any press, as the
 * handlers call it without a null check.
 */
package com.telraren.eitvplay.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.player.players.interfaces.EpgNavigationClickListener;

import java.util.Timer;
import java.util.TimerTask;

public class EpgNavigationWidget extends RelativeLayout implements EitvWidget, EpgNavigationClickListener {

    private ImageButton epg_navigation_left_arrow, epg_navigation_right_arrow, epg_navigation_menu;
    private RelativeLayout epg_navigation_layout;
    private EpgNavigationClickListener epgNavigationClickListener;
    private Timer timer;

    private boolean enableHideTimer;

    /**
     * Codes sent through onEpgNavigationElementClicked; the receiver tells the three buttons apart
     * only by these values.
     */
    private int openEpgMenu = 0;
    private int previousChannel = 1;
    private int nextChannel = 2;
    private int currentIndex = 0;

    private Guide epgGuide;

    /**
     * This constructor inflates nothing, so the button fields stay null and any method that
     * touches them would throw.
     */
    public EpgNavigationWidget(Context context) {
        super(context);
    }

    public EpgNavigationWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.epg_navigation_layout, this);

        epg_navigation_layout = findViewById(R.id.epg_navigation_layout);
        epg_navigation_left_arrow = findViewById(R.id.epg_navigation_left_arrow);
        epg_navigation_right_arrow = findViewById(R.id.epg_navigation_right_arrow);
        epg_navigation_menu = findViewById(R.id.epg_navigation_menu);

        epg_navigation_left_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousChannel();
            }
        });

        epg_navigation_right_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextChannel();
            }
        });

        epg_navigation_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEpgMenu();
            }
        });
    }

    @Override
    public void configureLayoutColors(Instance instance) {
        int black = getResources().getColor(R.color.black);

        // SRC_IN paints the arrow glyph white; SRC_ATOP then tints only the opaque pixels of the
        // button background black.
        epg_navigation_right_arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        epg_navigation_right_arrow.getBackground().setColorFilter(black, PorterDuff.Mode.SRC_ATOP);
        epg_navigation_left_arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        epg_navigation_left_arrow.getBackground().setColorFilter(black, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setVisibility(final int visibility) {
        // Posting runs the change on the main thread even when the call comes from the Timer's
        // background thread. It also means the change lands later, not at the moment of the call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EpgNavigationWidget.super.setVisibility(visibility);
                // Only showing restarts the countdown; hiding leaves any running timer alone.
                if (enableHideTimer && visibility == VISIBLE)
                    resetTimer();
            }
        });

    }

    /**
     * A null timer means it was cancelled, so no task is queued. Each task hides the widget and
     * queues another, so the timer keeps re-hiding every 5 seconds until resetTimer or detach
     * cancels it.
     */
    private void scheduleTimer() {
        if (timer == null)
            return;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                scheduleTimer();
            }
        };

        // Delay in milliseconds: 5 × 1000 = 5 s.
        timer.schedule(timerTask, 5 * 1000);
    }

    /**
     * A cancelled java.util.Timer cannot accept new tasks, so a fresh Timer is built each time.
     */
    private void resetTimer() {
        if (enableHideTimer) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            timer = new Timer();
            scheduleTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The hide timer goes with the screen; showing the widget again starts a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void nextChannel() {
        epgNavigationClickListener.onEpgNavigationElementClicked(nextChannel);
        resetTimer();
    }

    /**
     * An index of 0 or less hides the left arrow. With a guide of 3 entries, index 2 hides the
     * right arrow, while index 1 shows both. Without a guide the right arrow keeps its state, so
     * setEpgGuide has to come first.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        if (currentIndex <= 0) {
            disableLeftArrow();
        } else {
            enableLeftArrow();
        }

        if (epgGuide != null) {
            if (currentIndex == epgGuide.list.size() - 1)
                disableRightArrow();
            else
                enableRightArrow();
        }
    }

    private void previousChannel() {
        epgNavigationClickListener.onEpgNavigationElementClicked(previousChannel);
        resetTimer();
    }

    private void openEpgMenu() {
        epgNavigationClickListener.onEpgNavigationElementClicked(openEpgMenu);
        resetTimer();
    }

    public void disableLeftArrow() {
        epg_navigation_left_arrow.setVisibility(View.GONE);
    }

    public void disableRightArrow() {
        epg_navigation_right_arrow.setVisibility(View.GONE);
    }

    public void enableLeftArrow() {
        epg_navigation_left_arrow.setVisibility(View.VISIBLE);
    }

    public void enableRightArrow() {
        epg_navigation_right_arrow.setVisibility(View.VISIBLE);
    }

    /**
     * The widget's own listener method ignores every element; presses reach only the injected
     * listener.
     */
    @Override
    public void onEpgNavigationElementClicked(int element) {

    }

    /**
     * Read only when the widget is shown or a button is pressed. Setting false does not cancel a
     * timer that is already running.
     */
    public void setEnableHideTimer(boolean enableHideTimer) {
        this.enableHideTimer = enableHideTimer;
    }

    public void setEpgGuide(Guide epgGuide) {
        this.epgGuide = epgGuide;
    }

    public void setEpgNavigationClickListener(EpgNavigationClickListener epgNavigationClickListener) {
        this.epgNavigationClickListener = epgNavigationClickListener;
    }
}
