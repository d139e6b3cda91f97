/*
 * Ties ScreenOffReceiver to a lifecycle owner, so screen-off broadcasts arrive only between
 * ON_START and ON_DESTROY. WSScreenOnOffObserver_LifecycleAdapter delivers those events here.
 */
package com.ixlelio.wsutils.base.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Registers the screen-off receiver on start and unregisters it on destroy.
 */
public class WSScreenOnOffObserver implements LifecycleObserver {
    private static final String TAG = WSScreenOnOffObserver.class.getName();
    private Context mContext;
    /**
     * Each observer keeps one receiver instance, so unregister removes the same object that
     * register added.
     */
    private ScreenOffReceiver mScreenOffReceiver;

    public WSScreenOnOffObserver(Context context){
        this.mContext = context;
        this.mScreenOffReceiver = new ScreenOffReceiver();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void register(){
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        try{
            mContext.registerReceiver (mScreenOffReceiver, filter);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unregister(){
        try{
            // Unregistering a receiver that was never registered, for example after register
            // failed, throws IllegalArgumentException. The catch prints it and carries on.
            mContext.unregisterReceiver (mScreenOffReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
