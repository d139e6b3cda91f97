/*
 * Base activity that reads the DefaultSettings singleton and caches the display size when created.
 * It offers two helpers that subclasses call after setting up their views. adaptStatusBarToView
 * moves mView below the status bar unless the settings hide the bar. setToolBar installs a
 * GNTToolbar as the action bar, adds a back arrow that calls onBackPressed, and applies theme
 * colours. Both helpers read mSettings, so they depend on onCreate having run first. mView and
 * mAppBarTitle are left for subclasses to assign.
 */
package com.ixlelio.wsutils.base;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.widgets.GNTAppBarLayout;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.R;

/**
 * Base Activity to handle some common implementations
 */
public class WSCentralControlActivity extends AppCompatActivity {
    private static final String TAG = WSCentralControlActivity.class.getName();

    protected GNTAppBarLayout mAppBarLayout;
    protected TextView mAppBarTitle;

    protected View mView;

    protected int mWidth, mHeight;
    protected DisplayMetrics mMetrics;

    protected DefaultSettings mSettings;

    /**
     * Adapt status bar height according to View
     */
    protected void adaptStatusBarToView() {
        // The top margin becomes the status bar height while the bar is shown, and 0 when settings
        // hide it or are null. Because the margin is overwritten each time, calling this
        // repeatedly is harmless. mView's layout params must be FrameLayout.LayoutParams, or the
        // cast throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = 0;
            if (mSettings != null && !mSettings.getSettings().getStyle().getAppearance().isStatus_bar_hidden()) {
                statusBarHeight = AppUtils.getStatusBarHeight(this);
            }
            if (mView != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView.getLayoutParams();
                params.setMargins(0, statusBarHeight, 0, 0);
                mView.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettings = DefaultSettings.getInstance();

        ThemeUtils.isStatusBarHidden(this);

        mMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        mWidth = mMetrics.widthPixels;
        mHeight = mMetrics.heightPixels;
    }

    @Override
    public void onResume() {
        super.onResume();
        ThemeUtils.isStatusBarHidden(this);
    }

    /**
     * Set styled Toolbar to Activity
     *
     * @param toolbar
     */
    protected void setToolBar(GNTToolbar toolbar) {

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Hides the action bar's built-in title while keeping the toolbar itself.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // SET STYLE TOOLBAR
        // LEFT BUTTON
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_back, null));
        // Routes the toolbar's navigation tap through onBackPressed, so a subclass override
        // handles toolbar taps and system back presses alike.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (mSettings != null) {
            DefaultSettings.Style style = mSettings.getSettings().getStyle();
            // Uses a strict greater-than check, unlike the greater-or-equal check in
            // adaptStatusBarToView. On KitKat itself, that method still applies the margin, but
            // this branch leaves the flag unset.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !style.getAppearance().isStatus_bar_hidden()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                ThemeUtils.colorizeStatusBar(this);
            }
        }

        ThemeUtils.setAppBarTitleColor(mAppBarTitle);
        ThemeUtils.setAppBarIconColor(toolbar);
    }
}
