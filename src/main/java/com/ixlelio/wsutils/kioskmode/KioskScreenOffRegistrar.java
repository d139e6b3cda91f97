/*
 * Registers a screen-off broadcast receiver at runtime, since ACTION_SCREEN_OFF is delivered only
 * to receivers registered from code.
 */
package com.ixlelio.wsutils.kioskmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class KioskScreenOffRegistrar
{
    private static final String TAG = "com.ixlelio.wsutils.kioskmode.a";

    public static void registerKioskModeScreenOffReceiver(Context context)
    {
        if(context != null) {
            final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            // Each call registers a new instance, so two calls make every screen-off event handled
            // twice.
            final BroadcastReceiver mReceiver = new ScreenOffWakeReceiver();
            context.registerReceiver(mReceiver, filter);
        }
    }
}
