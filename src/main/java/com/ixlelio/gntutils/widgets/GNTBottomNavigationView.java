/*
 * Sets up a Material bottom navigation bar at construction: a fixed icon size, labels always
 * shown, and colours delegated to ThemeUtils.colorizeBottomBar. All of this is skipped in the
 * layout editor. The styling is applied once, so later setting changes are not reflected unless
 * updateUI runs again.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ThemeUtils;

public class GNTBottomNavigationView extends BottomNavigationView {
    private static final String TAG = "GNTBottomNavigationView";
    public GNTBottomNavigationView(@NonNull Context context) {
        super(context);
        if( !isInEditMode() ) {
            updateUI();
        }

    }
    public GNTBottomNavigationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs );
        if( !isInEditMode() ) {
            updateUI();
        }

    }
    public GNTBottomNavigationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr );
        if( !isInEditMode() ) {
            updateUI();
        }
    }
    private void updateUI(){
        // Icon size is fixed at 24 dp, converted to pixels for the current density.
        this.setItemIconSize(AppUtils.convertDpToPixel(24));
        // LABEL_VISIBILITY_LABELED shows the label under every item, not only the selected one.
        this.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        ThemeUtils.colorizeBottomBar(this); // Colorize BottomBar
    }
}
