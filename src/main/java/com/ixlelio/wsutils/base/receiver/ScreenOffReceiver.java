/*
 * Hands the current audio stream and its list, serialized to JSON with Gson, to the lock screen
 * activity. Both come from static fields on WSBaseActivity, and the playing check reads the static
 * audio service, so the receiver holds no state.
 */
package com.ixlelio.wsutils.base.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.lockscreen.WSLockScreenActivity;

/**
 * Opens the lock screen activity when the screen turns off while audio is playing.
 */
public class ScreenOffReceiver extends BroadcastReceiver {
    private static final String TAG = "com.ixlelio.wsutils.base.receiver.a";

    @Override
    public void onReceive (Context mContext, Intent intent) {
        try{
            Intent i = new Intent(mContext, WSLockScreenActivity.class);
            // If a lock screen is already in the task, CLEAR_TOP closes the activities above it
            // instead of stacking another copy.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (WSBaseActivity.STREAM!=null)
                i.putExtra("content", new Gson().toJson(WSBaseActivity.STREAM));
            if (WSBaseActivity.STREAM_LIST!=null)
                i.putExtra("content_list", new Gson().toJson(WSBaseActivity.STREAM_LIST));
            if(intent.getAction ()!=null) {
                // The cast needs the receiver to be registered with an Activity context. Any other
                // context throws ClassCastException, which the catch below only prints.
                if (intent.getAction ().equals (Intent.ACTION_SCREEN_OFF)&& GNTAudioService.mAudioService!=null && GNTAudioService.mAudioService.isPlaying()) {//open activity if audio service is playing
                    ((Activity)mContext).startActivityForResult(i, WSBaseActivity.LOCKSCREEN);
                }
            }

        }catch (Exception e){
            e.printStackTrace();

        }

    }
}
