/*
 * Plays Stream objects through a StreamPlayer inside an Android service, optionally in the
 * foreground with a notification, and passes media-button commands to a single
 * MediaButtonListener. Commands arrive by two routes: on API 26 and later through a
 * LocalBroadcastManager receiver registered in onCreate, and below that through onStartCommand
 * when the service is started with an action intent. onCreate must run first, because it builds
 * the StreamPlayer that almost every public method forwards to. mForeground records whether the
 * playback notification is active and decides whether updateNotification posts anything.
 */
package com.ixlelio.gntutils.audio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class GNTAudioService extends Service {

    /**
     * Shared with RemoteControlReceiver, which puts these strings on the intents it sends; the
     * same six strings fill the broadcast filter and both dispatch switches.
     */
    public static final String ACTION_NEXT = "com.ixlelio.gntutils.audio.action.NEXT";
    public static final String ACTION_PAUSE = "com.ixlelio.gntutils.audio.action.PAUSE";
    public static final String ACTION_PLAY = "com.ixlelio.gntutils.audio.action.PLAY";
    public static final String ACTION_PREV = "com.ixlelio.gntutils.audio.action.PREV";
    public static final String ACTION_STOP = "com.ixlelio.gntutils.audio.action.STOP";
    public static final String ACTION_TOGGLE_PLAYBACK = "com.ixlelio.gntutils.audio.action.TOGGLE_PLAYBACK";

    /**
     * One id is used for notify, startForeground and updateNotification, so each call replaces the
     * same single notification instead of adding another.
     */
    private static final int NOTIFY_ID = 1;

    /**
     * play passes this id to both the channel and the builder, so the built notification is posted
     * to the channel created just before it.
     */
    private static final String AUDIO_PLAYER_CHANNEL_ID = "gnt_audio_player_channel_id_1";

    private static final String TAG = "GNTAudioService";

    /**
     * Returned from onBind; a bound client casts it to LocalBinder and calls getService to reach
     * this instance directly.
     */
    private final IBinder mMusicBind = new LocalBinder();

    /**
     * Set to the newest instance in onCreate, which lets code that holds no binding reach the
     * running service.
     */
    public static GNTAudioService mAudioService;
    /**
     * Holds only one listener at a time; with none set, both dispatch paths drop every command.
     */
    private MediaButtonListener mOnMediaButtonListener;
    private StreamPlayer mAudioHelper;
    private NotificationManager mNotificationManager;
    /**
     * True from the notification form of play until stop or a player error; updateNotification
     * posts only while it is true.
     */
    boolean mForeground;
    /**
     * Registered with the player in onCreate; of its callbacks, only onError does anything.
     */
    private StreamPlayer.PlayerListener mOnMediaChangeListener = new StreamPlayer.PlayerListener() {
        @Override
        public final void onStart() {

        }

        @Override
        public final void onStop() {

        }

        @Override
        public final void onPause() {

        }

        @Override
        public final void onError(int what, int extra) {
            // Clearing the flag first stops later updateNotification calls from reposting the
            // notification that stopForeground removes.
            mForeground = false;
            stopForeground(true);
        }

        @Override
        public final void onInfo(int what, int extra) {

        }

        @Override
        public final void onGotStreamInfo(StreamInfo info) {

        }
    };
    /**
     * Maps action strings to listener calls, and this mapping must stay identical to the one in
     * onStartCommand. Any other action leaves command at -1, so no listener method runs. Without a
     * listener every broadcast is dropped.
     */
    private BroadcastReceiver mMediaButtonReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any exception thrown by the listener is printed and swallowed, so a failing callback
            // cannot propagate out of onReceive.
            try {
                if (intent != null) {
                    if (intent.getAction() != null) {
                        if (mOnMediaButtonListener != null) {
                            String action = intent.getAction();

                            // An action string outside the six constants leaves this at -1, and no
                            // branch below matches it.
                            int command = -1;

                            switch (action) {
                                case ACTION_TOGGLE_PLAYBACK: {
                                    command = 0;

                                    break;
                                }
                                case ACTION_PAUSE: {
                                    command = 2;

                                    break;
                                }

                                case ACTION_NEXT: {
                                    command = 3;

                                    break;
                                }

                                case ACTION_PLAY: {
                                    command = 1;

                                    break;
                                }

                                case ACTION_PREV: {
                                    command = 4;

                                    break;
                                }

                                case ACTION_STOP: {
                                    command = 5;

                                    break;
                                }

                            }

                            // Codes: 0 toggle, 1 play, 2 pause, 3 next, 4 previous, 5 stop.
                            if (command != 0) {
                                if (command != 1) {
                                    if (command != 2) {
                                        if (command != 3) {
                                            if (command == 4) {
                                                mOnMediaButtonListener.onPrev();

                                            } else if (command == 5) {
                                                mOnMediaButtonListener.onStop();
                                            }

                                        } else {
                                            mOnMediaButtonListener.onNext();

                                        }

                                    } else {
                                        mOnMediaButtonListener.onPause();

                                    }

                                } else {
                                    mOnMediaButtonListener.onPlay();

                                }

                            } else {
                                mOnMediaButtonListener.onTogglePlayback();

                            }
                        }

                    }
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    /**
     * Replaces the previous listener rather than adding to it.
     */
    public void addMediaButtonListener(MediaButtonListener listener) {
        mOnMediaButtonListener = listener;
    }

    /**
     * Forwards to the player, so it fails if onCreate has not yet built mAudioHelper.
     */
    public void addMediaChangeListener(StreamPlayer.PlayerListener listener) {
        mAudioHelper.addMediaChangeListener(listener);
    }

    /**
     * Returns null whenever isPlaying() is false, even if the player still holds a stream.
     */
    public Stream getStream() {
        if (isPlaying()) {
            return mAudioHelper.getStream();
        }

        return null;
    }

    public boolean isPlaying() {
        return mAudioHelper.isPlaying();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMusicBind;
    }

    /**
     * The player is built before the internal listener is attached to it, and the receiver is
     * registered only on API 26+, the versions on which RemoteControlReceiver broadcasts instead
     * of starting the service.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mAudioHelper = new StreamPlayer(this);
        mAudioHelper.addMediaChangeListener(mOnMediaChangeListener);

        mAudioService = this;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerMediaButtonReceiver();

        }
    }

    /**
     * stop() runs first to end playback and leave the foreground; audio focus is released after
     * it, and the receiver is unregistered under the same API check used to register it.
     */
    @Override
    public void onDestroy() {
        stop();

        if (mAudioHelper != null) {
            mAudioHelper.removeAudioFocus();

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                unregisterMediaButtonBaseReceiver();

            }
        }
    }

    /**
     * Dispatches commands delivered by startService. A null intent makes getAction throw inside
     * the try; the exception is caught and printed, and the method still returns START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent.getAction() != null) {
                if (mOnMediaButtonListener != null) {
                    String action = intent.getAction();

                    int command = -1;

                    switch (action) {
                        case ACTION_TOGGLE_PLAYBACK: {
                            command = 0;

                            break;
                        }
                        case ACTION_PAUSE: {
                            command = 2;

                            break;
                        }
                        case ACTION_NEXT: {
                            command = 3;

                            break;
                        }
                        case ACTION_PLAY: {
                            command = 1;

                            break;
                        }
                        case ACTION_PREV: {
                            command = 4;

                            break;
                        }
                        case ACTION_STOP: {
                            command = 5;

                            break;
                        }

                    }

                    if (command != 0) {
                        if (command != 1) {
                            if (command != 2) {
                                if (command != 3) {
                                    if (command == 4) {
                                        mOnMediaButtonListener.onPrev();

                                    } else if (command == 5) {
                                        mOnMediaButtonListener.onStop();
                                    }

                                } else {
                                    mOnMediaButtonListener.onNext();

                                }

                            } else {
                                mOnMediaButtonListener.onPause();

                            }

                        } else {
                            mOnMediaButtonListener.onPlay();

                        }

                    } else {
                        mOnMediaButtonListener.onTogglePlayback();

                    }
                }

            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // START_NOT_STICKY keeps the system from recreating the service on its own after killing
        // it, unless start intents are still waiting for delivery.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Starts playback without touching the notification or mForeground.
     */
    public void play(Stream stream) {
        mAudioHelper.play(stream);
    }

    /**
     * mForeground is set to true before the null check, so it becomes true even when no
     * notification is given. On API 26+ a low-importance channel named after the stream is created
     * and assigned to the builder before it is built, and then the notification is posted under
     * NOTIFY_ID and the service is moved to the foreground with that same id.
     */
    public void play(Stream stream, NotificationCompat.Builder notification) {
        mForeground = true;

        mAudioHelper.play(stream);

        if (notification != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(AUDIO_PLAYER_CHANNEL_ID, stream.getName(), NotificationManager.IMPORTANCE_LOW);

                notification.setChannelId(AUDIO_PLAYER_CHANNEL_ID);

                notificationChannel.setDescription(stream.getName());
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(false);

                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(notificationChannel);

                }
            }

            if (mNotificationManager != null) {
                mNotificationManager.notify(NOTIFY_ID, notification.build());

            }

            startForeground(NOTIFY_ID, notification.build());

        }
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent inside this app's process can
     * reach mMediaButtonReceiver; a failed registration is printed and not rethrown.
     */
    public void registerMediaButtonReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(ACTION_NEXT);
        filter.addAction(ACTION_PAUSE);
        filter.addAction(ACTION_PLAY);
        filter.addAction(ACTION_PREV);
        filter.addAction(ACTION_STOP);
        filter.addAction(ACTION_TOGGLE_PLAYBACK);

        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMediaButtonReceiver, filter);

        } catch (Exception exception) {
            exception.printStackTrace();

        }
    }

    public void registerMediaButtons() {
        mAudioHelper.registerMediaButtons();

    }

    public void removeMediaButtonListener() {
        mOnMediaButtonListener = null;
    }

    public void removeMediaChangeListener(StreamPlayer.PlayerListener listener) {
        mAudioHelper.removeMediaChangeListener(listener);
    }

    public void startStreamInfoTask() {
        mAudioHelper.startStreamInfoTask();
    }

    /**
     * Unlike stopStream, this also clears mForeground and removes the notification, so a later
     * updateNotification posts nothing.
     */
    public void stop() {
        try {
            mForeground = false;
            mAudioHelper.stop();
            stopForeground(true);
            stopStreamInfoTask();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Halts the stream and its info task but keeps the foreground state and the notification in
     * place.
     */
    public void stopStream() {
        try {
            mAudioHelper.stop();
            stopStreamInfoTask();

        } catch (Exception exception) {
            exception.printStackTrace();

        }
    }

    public void stopStreamInfoTask() {
        mAudioHelper.stopStreamInfoTask();
    }

    public void unregisterMediaButtonBaseReceiver() {
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMediaButtonReceiver);

        } catch (Exception exception) {
            exception.printStackTrace();

        }
    }

    /**
     * Does nothing until play has been called with a notification; because NOTIFY_ID is reused,
     * the new content replaces the existing notification, and any exception is printed rather than
     * thrown.
     */
    public void updateNotification(NotificationCompat.Builder notification) {
        if (mForeground) {
            try {
                mNotificationManager.notify(NOTIFY_ID, notification.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Has one callback per action constant; the dispatch code calls at most one of them per
     * command.
     */
    public interface MediaButtonListener {
        void onNext();

        void onPause();

        void onPlay();

        void onPrev();

        void onStop();

        void onTogglePlayback();

    }

    /**
     * Hands the outer service instance to clients that bind within the same process.
     */
    public final class LocalBinder extends Binder {
        public final GNTAudioService getService() {
            return GNTAudioService.this;

        }
    }
}
