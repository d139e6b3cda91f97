/*
 * Seek bar whose three constructors each hand it to ThemeUtils.colorizeSeekBar once, skipping that
 * call in the layout editor preview where isInEditMode is true.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.ixlelio.gntutils.ThemeUtils;

public class GNTSeekBar extends AppCompatSeekBar {
    private static final String TAG = GNTToolbar.class.getSimpleName();
    /**
     * @param context get context
     */
    public GNTSeekBar(Context context) {
        super(context);
        if (!isInEditMode()) {
            updateUI();
        }
    }
    public GNTSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            updateUI();
        }
    }
    public GNTSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            updateUI();
        }
    }


    /**
     * Applies the theme colors to the seek bar.
     */
    private void updateUI() {
       // Runs once per instance, from whichever constructor was used; nothing else in the class
       // calls it.
       ThemeUtils.colorizeSeekBar(getContext(), this);
    }
}
