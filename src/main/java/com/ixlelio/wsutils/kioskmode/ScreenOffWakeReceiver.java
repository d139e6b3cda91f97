/*
 * Reacts to the screen turning off. When the kiosk_mode resource is on, it wakes the device again
 * through a full wake lock. Otherwise it opens WSLockScreenActivity when
 * WSBaseActivity.hasLockScreen is set. onReceive stores the application context first and
 * getWakeLock relies on it, so the lock is only built once a broadcast has arrived.
 */
package com.ixlelio.wsutils.kioskmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.lockscreen.WSLockScreenActivity;

public class ScreenOffWakeReceiver extends BroadcastReceiver {
    private static final String TAG = "com.ixlelio.wsutils.kioskmode.b";

    private static final String POWER_TAG = "wakeup::" + TAG;
    /**
     * A receiver registered at runtime handles every broadcast with the same instance, so this
     * lazily created lock is reused across events.
     */
    private PowerManager.WakeLock mWakeLock;
    private Context mContext;
    private static final long WAKE_LOCK_TIMEOUT = 10 * 1000;

    private void wakeUpDevice() {
        // Releasing a held lock before acquiring it again restarts the full 10-second timeout on
        // each screen-off. ACQUIRE_CAUSES_WAKEUP turns the screen back on.
        PowerManager.WakeLock wakeLock = getWakeLock();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock.acquire(WAKE_LOCK_TIMEOUT);
    }

    public PowerManager.WakeLock getWakeLock() {
        if (mWakeLock == null) {
            //lazy loading: first call, create wakeLock via PowerManager.
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                        POWER_TAG);
            }
        }
        return mWakeLock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context.getApplicationContext();
        boolean kioskMode = context.getResources().getBoolean(R.bool.kiosk_mode);
        if(kioskMode) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                wakeUpDevice();
            }
        }
        else {
            if(intent.getAction() != null &&
                    intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                if(WSBaseActivity.hasLockScreen) {
                    Intent lockScreenIntent = new Intent(mContext, WSLockScreenActivity.class);
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an Activity.
                    lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(lockScreenIntent);
                }
            }
        }
    }
}
