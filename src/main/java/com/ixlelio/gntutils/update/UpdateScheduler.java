/*
 * Runs a callback on a repeating timer and separately decides, from a saved timestamp, whether
 * enough time has passed for a fixed refresh. mRunnableCode is posted to a Handler after DELAY
 * times the update_rate resource, and each run calls onUpdate(false) and reposts itself until
 * stopUpdateTask clears the handler. compareFixedState and saveFixedState share the
 * 'gnt_fix_last_update' preference, kept in seconds, and onUpdate(true) fires once rate times
 * FIX_INTERVAL seconds have passed since the last save.
 */
package com.ixlelio.gntutils.update;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Process;

import com.ixlelio.gntutils.R;

public class UpdateScheduler {

    private static final String TAG = "com.ixlelio.gntutils.k.a";

    public interface UpdateCallback {
        void onUpdate(boolean onFixScreen);
    }

    /**
     * DELAY is in milliseconds and FIX_INTERVAL in seconds; with update_rate 2 the task repeats
     * every 1,200,000 ms and the fixed refresh window is 3600 s.
     */
    private static long DELAY = 10 * 60 * 1000; // 10 MIN
    private static long FIX_INTERVAL = 30 * 60; // 30 MIN

    private Activity mActivity;
    private Handler mHandler;
    private Runnable mRunnableCode = new Runnable() {
        @Override
        public final void run() {
            // The callback runs at background priority and the previous priority is restored in
            // finally, even if onUpdate throws.
            final int priority = Process.getThreadPriority(Process.myTid());
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try {
                mCallback.onUpdate(false);
            } finally {
                Process.setThreadPriority(priority);
            }
            // Reposting makes the task periodic, and a handler nulled by stopUpdateTask ends the
            // chain. With no activity the interval falls back to one DELAY.
            if (mHandler != null) {
                int interval = mActivity != null ? mActivity.getResources().getInteger(R.integer.update_rate) : 1;
                mHandler.postDelayed(this, DELAY * interval);
            }
        }
    };
    private UpdateCallback mCallback;

    public UpdateScheduler(Activity activity, UpdateCallback callback) {
        mActivity = activity;
        // Handler() binds to the looper of the constructing thread, so the runnable and callback
        // run on that thread.
        mHandler = new Handler();
        mCallback = callback;
    }

    public static void compareFixedState(Context context, UpdateCallback callback) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            if (preferences != null) {
                long time = preferences.getLong("gnt_fix_last_update", 0);
                int rate = context.getResources().getInteger(R.integer.update_rate);
                // With nothing saved the stored time defaults to 0, so the first check always
                // refreshes.
                boolean refresh = System.currentTimeMillis() / 1000 >= time + (rate * FIX_INTERVAL);
                if (refresh) {
                    if (callback != null) {
                        callback.onUpdate(true);
                    }
                }
            }
        }
    }

    public static void saveFixedState(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            if (prefs != null) {
                long time = System.currentTimeMillis() / 1000;
                prefs.edit().putLong("gnt_fix_last_update", time).apply();
            }
        }
    }

    public void startUpdateTask() {
        try {
            int interval = mActivity != null ? mActivity.getResources().getInteger(R.integer.update_rate) : 1;
            mHandler.postDelayed(mRunnableCode, DELAY * interval);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * After this, mHandler is null, so a later startUpdateTask throws a NullPointerException that
     * is caught and printed, and nothing is scheduled.
     */
    public void stopUpdateTask() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableCode);
        }
        mHandler = null;
        mRunnableCode = null;
    }
}
