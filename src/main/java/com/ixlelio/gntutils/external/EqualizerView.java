package com.ixlelio.gntutils.external;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The three-bar equalizer of the mini equalizer library (animateBars, stopBars and its
 * foregroundColor and animDuration attributes), with the bar colour settable from code as well.
 */
public class EqualizerView extends es.claucookie.miniequalizerlibrary.EqualizerView {

    private static final int[] BAR_IDS = {
            es.claucookie.miniequalizerlibrary.R.id.music_bar1,
            es.claucookie.miniequalizerlibrary.R.id.music_bar2,
            es.claucookie.miniequalizerlibrary.R.id.music_bar3
    };

    public EqualizerView(Context context) {
        super(context);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EqualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Colours all three bars, in place of the layout's foregroundColor.
     */
    public void setBarColor(int color) {
        for (int id : BAR_IDS) {
            View bar = findViewById(id);
            if (bar != null) {
                bar.setBackgroundColor(color);
            }
        }
    }
}
