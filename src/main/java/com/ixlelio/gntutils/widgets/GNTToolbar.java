/*
 * Toolbar whose title follows network connectivity. Each instance registers a broadcast receiver
 * for connectivity changes at construction, and when a change reports no connectivity it shows a
 * connection-lost title in the primary font from the style settings. When connectivity is
 * reported, updateUI clears the title and restores the title color for the current color scheme.
 * Registration is tracked per instance by mRegistered and across all instances by the static
 * isRegistered flag; callers must call disConnectService to unregister, as nothing in this class
 * does so.
 */
package com.ixlelio.gntutils.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.DefaultSettings;

public class GNTToolbar extends Toolbar {
    private static final String TAG = GNTToolbar.class.getName();
    /**
     * Whether the connectivity receiver is registered
     */
    public static boolean isRegistered = false;
    /**
     * Per-instance guard that keeps createConnectionService and disConnectService from registering
     * or unregistering the same receiver twice.
     */
    private boolean mRegistered;

    /**
     * Shows a connection lost title while offline, restores the title color otherwise
     */
    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as connected, so such broadcasts restore the normal title.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (noConnectivity) {
                SpannableString actionBarTitle;
                actionBarTitle = new SpannableString(context.getString(R.string.connection_lost));

                DefaultSettings instance = DefaultSettings.getInstance();
                // Without settings, the connection-lost title is not shown at all.
                if(instance != null){
                    try{
                        String fontPath = "fonts/"+instance.getSettings().getStyle().getFonts().getPrimaryFont();
                        // Load font from assets
                        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
                        actionBarTitle.setSpan(typeface, 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        setTitle(actionBarTitle);
                    }catch (Exception e){
                        // Any failure reading the primary font name or loading that asset falls
                        // back to the bundled lato font file.
                        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/lato.ttf");
                        actionBarTitle.setSpan(typeface, 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        setTitle(actionBarTitle);
                    }
                }
            }else{
                updateUI();
            }
        }
    };

    /**
     * @param context get context
     */
    public GNTToolbar(Context context) {
        super(context);
        if (!isInEditMode()) {
            createConnectionService();
            updateUI();
        }
    }

    public GNTToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            createConnectionService();
            updateUI();
        }
    }

    public GNTToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            createConnectionService();
            updateUI();
        }
    }


    /**
     * Registers the connectivity receiver if it is not registered yet.
     */
    public void createConnectionService(){
        // Each toolbar registers its own receiver once.
        if(!mRegistered){
            try{
                getContext().registerReceiver(mConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                // isRegistered is static, so it reflects the latest successful register or
                // unregister by any toolbar, not only this one.
                isRegistered = true;
                mRegistered = true;
            }catch(Exception e){
                // If registerReceiver throws, both flags stay false, so a later call will try
                // again.
                e.printStackTrace();
            }
        }
    }

    /**
     * Unregisters the connectivity receiver if it is registered.
     */
    public void disConnectService(){
        // Only a toolbar that registered its receiver unregisters it.
        if(mRegistered){
           try{
               getContext().unregisterReceiver(mConnectionReceiver);
               isRegistered = false;
               mRegistered = false;
           }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * @param canvas Canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Clears the title and sets the title color from the style settings.
     */
    public void updateUI() {
        DefaultSettings instance = DefaultSettings.getInstance();
        if(instance != null){
            // Clearing the title on each call also removes a connection-lost title left by the
            // receiver.
            setTitle("");
            DefaultSettings.Appearance appearance = instance.getSettings().getStyle().getAppearance();
            DefaultSettings.AppColors colors = instance.getSettings().getStyle().getColors();

            // DARK and LIGHT schemes take the configured text and icon color; any other scheme
            // gets white.
            if(appearance.getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)
                    || appearance.getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)){
                setTitleTextColor(colors.getText_icons_color());
            }else{
                setTitleTextColor(Color.WHITE);
            }
        }
    }
}
