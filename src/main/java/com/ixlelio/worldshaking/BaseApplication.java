/*
 * Registers a screen-off receiver and starts the kiosk service when the app process starts, but
 * only if the kiosk_mode boolean resource is true. Otherwise it does nothing beyond the multidex
 * application setup.
 */
package com.ixlelio.worldshaking;

import android.content.Intent;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.ixlelio.wsutils.kioskmode.KioskScreenOffRegistrar;
import com.ixlelio.wsutils.kioskmode.WSKioskService;
import com.worldshaking.fantv.R;

public class BaseApplication extends MultiDexApplication {


    private final static String TAG = BaseApplication.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();


        // In kiosk mode, register the screen-off receiver and start the kiosk service.
        if (getResources().getBoolean(R.bool.kiosk_mode)) {
            KioskScreenOffRegistrar.registerKioskModeScreenOffReceiver(getApplicationContext());
            // From Android O (API 26) on, a service started from the background must be a
            // foreground service, so the start call depends on the SDK level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, WSKioskService.class));
            } else {
                startService(new Intent(this, WSKioskService.class));
            }
        }
    }
}
