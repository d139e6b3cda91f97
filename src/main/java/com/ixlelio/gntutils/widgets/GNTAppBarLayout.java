/*
 * Shows a bar that takes its background colour from ThemeUtils and its transparency from the
 * navigation-bar opacity setting, and turns solid red while the device reports no connectivity.
 * Each constructor registers a connectivity broadcast receiver on the view's context before the
 * first styling pass. The receiver either paints the bar red or reruns updateUI to restore the
 * normal look. The receiver stays registered until the owner calls disConnectService; the static
 * flag mirrors the registration state of whichever instance changed it last.
 */
package com.ixlelio.gntutils.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;

public class GNTAppBarLayout extends RelativeLayout {
    private static final String TAG = GNTAppBarLayout.class.getName() ;
    /**
     * Shared by every instance, so it reflects only the most recent register or unregister call.
     * The per-instance mRegistered flag is the one that guards registration.
     */
    public static boolean isRegistered;
    private boolean mRegistered;
    public GNTAppBarLayout(Context context) {
        super(context);
        createConnectionService();
        updateUI();
    }
    public GNTAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        createConnectionService();
        updateUI();
    }

    private void updateUI() {

        try {
            Drawable drawable = new ColorDrawable(ThemeUtils.getBackgroundColorsBars(getContext()));
            DefaultSettings.Appearance appearance = DefaultSettings.getInstance().getSettings().getStyle().getAppearance();
            if( appearance.getNavigationbar_opacity() >= 0) {
                // Opacity is a fraction scaled to a 0–255 alpha, e.g. 0.5 gives (int) 127.5 = 127.
                drawable.setAlpha((int)(appearance.getNavigationbar_opacity() * 255));
            } else {
                // A negative opacity hides the bar, but the background is still set below. Nothing
                // in this class makes the view visible again.
                setVisibility(GONE);
            }
            if( appearance.isNavigation_bar_hidden() ) {
                setVisibility(GONE);
            }
            setBackground(drawable);
        } catch (NullPointerException e) {
            e.printStackTrace();
            setBackground(new ColorDrawable(0xffff0000));
        }
        invalidate();

    }
    // Shows a red bar while there is no connectivity
    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to false, so a broadcast without it restores the normal style
            // through updateUI.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (noConnectivity) {
                setBackground(new ColorDrawable(0xffff0000));
            } else {
                updateUI();
            }
        }
    };
    /**
     * The mRegistered guard prevents a second registration of the same receiver. If registering
     * throws, both flags stay false, so a later call can retry.
     */
    public void createConnectionService(){
        if (!mRegistered) {
            try {
                getContext().registerReceiver(mConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                isRegistered = true;
                mRegistered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The receiver is not released when the view is detached here, so the owner must call this
     * method to unregister it.
     */
    public void disConnectService(){
        if (mRegistered) {
            try {
                getContext().unregisterReceiver(mConnectionReceiver);
                isRegistered = false;
                mRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
