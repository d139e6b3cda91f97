/*
 * After boot completes, and only when the kiosk_mode resource is true, starts the component that
 * WSClassResolver.setClass puts on an empty intent, so the app comes up without user action.
 */
package com.ixlelio.wsutils.kioskmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSClassResolver;

public class WSBootReceiver extends BroadcastReceiver {
    private static final String TAG = WSBootReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if(context != null) {
            boolean kioskMode = context.getResources().getBoolean(R.bool.kiosk_mode);
            if(kioskMode) {
                if (intent.getAction() != null &&
                        intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

                    Intent mIntent = new Intent();
                    WSClassResolver.setClass(context, mIntent);

                    // NEW_TASK is required to start an activity from a receiver's non-Activity
                    // context.
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntent);
                }
            }
        }

    }
}
