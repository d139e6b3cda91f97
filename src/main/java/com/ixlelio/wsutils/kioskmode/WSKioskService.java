/*
 * Keeps the app in front while it runs. onStartCommand starts a worker thread that checks, every
 * two seconds, the package of the top running task; when it belongs to another package, the thread
 * restarts the component chosen by WSClassResolver.setClass. The volatile mRunning flag is shared
 * between that thread and the main thread. onDestroy clears it, and the loop ends after its
 * current sleep and calls stopSelf. On Android O and later, onCreate also posts a notification and
 * moves the service to the foreground.
 */
package com.ixlelio.wsutils.kioskmode;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.wsutils.base.WSClassResolver;

import java.util.concurrent.TimeUnit;

public class WSKioskService extends Service {
    private static final long INTERVAL = TimeUnit.SECONDS.toMillis(2);
    private static final String TAG = WSKioskService.class.getName();
    /**
     * Written on the main thread and read by the worker loop; volatile makes the change from
     * onDestroy visible to it.
     */
    private volatile boolean mRunning = false;
    private Context mContext;
    private static final int NOTIFY_ID = 2;
    private static final String KIOSK_MODE_CHANNEL = "kiosk_mode_channel";
    private static final String KIOSK_MODE_CHANNEL_ID = "1";

    public WSKioskService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundTask();
    }

    @Override
    public void onDestroy() {
        GntLog.info("Stopping service 'KioskService'");
        mRunning = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GntLog.info("Starting service 'KioskService'");
        mRunning = true;
        mContext = this;
        // Each onStartCommand call starts another polling thread, and all of them read the same
        // flag.
        new Thread(new Runnable() {
            @Override
            public void run() {
                do {
                    handleKioskMode();
                    try {
                        Thread.sleep(INTERVAL);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts the sleep short; the loop keeps going while
                        // mRunning is true.
                        GntLog.info("Thread interrupted: 'KioskService'");
                    }
                } while (mRunning);
                stopSelf();
            }
        }).start();
        // The system does not recreate the service after killing it unless new start intents are
        // pending.
        return Service.START_NOT_STICKY;
    }


    private void handleKioskMode() {
        if(isInBackground( )) {
            restoreApp();
        }
    }

    private boolean isInBackground() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
       if(am != null) {
           // getRunningTasks(1) puts the top task first, and its top activity's package is
           // compared with this app's. A missing ActivityManager counts as being in front, so
           // nothing is restored.
           ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
           String foregroundTaskPackageName = foregroundTaskInfo.topActivity.getPackageName();
           return !mContext.getApplicationContext().getPackageName().equals(foregroundTaskPackageName);
        }
        return false;
    }

    private void restoreApp() {
        Intent intent = new Intent();
        WSClassResolver.setClass(mContext, intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void startForegroundTask() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Builder for the foreground notification
            NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(WSKioskService.this, KIOSK_MODE_CHANNEL )
                        .setSmallIcon(R.drawable.ic_icon_notification);
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            mBuilder.setAutoCancel(true);

            NotificationManager mNotificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            //For Android Oreo the notification priority is set via channels
            NotificationChannel notificationChannel = new NotificationChannel(KIOSK_MODE_CHANNEL_ID, " ", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_NONE);
            // This replaces the channel passed to the builder, so the notification goes to channel
            // "1", which is created with importance NONE.
            mBuilder.setChannelId(KIOSK_MODE_CHANNEL_ID);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
                mNotificationManager.notify(
                        NOTIFY_ID,
                        mBuilder.build()
                );
                // It uses the same NOTIFY_ID as the notify call, so the foreground notification
                // takes the place of the one just posted.
                startForeground(NOTIFY_ID, mBuilder.build());
            }
        }
    }

}
