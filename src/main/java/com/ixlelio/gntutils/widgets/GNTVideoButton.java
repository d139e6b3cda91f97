package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

/**
 * Ring around the record button: while a video is recorded it fills once, evenly, over the
 * longest time a recording may take.
 */
public class GNTVideoButton extends GNTCircleProgressBar {
    private static final String TAG = GNTVideoButton.class.getName();

    public GNTVideoButton(Context context) {
        super(context);
    }

    public GNTVideoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GNTVideoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts an empty ring that is full after the given number of seconds, e.g. 30 for the
     * default longest recording.
     */
    public void start(int seconds) {
        cancelAnimation();
        setProgressValue(0);
        animateProgress(100, seconds * 1000L, new LinearInterpolator());
    }

    /**
     * Stops the ring and empties it.
     */
    public void stop() {
        cancelAnimation();
        setProgressValue(0);
    }
}
