/*
 * Plays one network stream at a time through a MediaPlayer and reports its state to registered
 * PlayerListeners. play builds a fresh player with a Wi-Fi lock, wake mode, audio attributes and
 * audio focus. It then prepares the player on a worker thread while a watchdog thread waits up to
 * 40 seconds for onPrepared. When the watchdog ends with a player present, a Timer polls
 * MetadataFetcher every 5 seconds for titles. Focus loss, player errors, completion and lost
 * connectivity all release the player and notify listeners.
 */
package com.ixlelio.gntutils.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.widget.Toast;

import com.ixlelio.gntutils.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class StreamPlayer implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {
    private static final String TAG = "a";
    private AudioAttributes mAudioAttributes;
    private AudioFocusRequest mAudioFocusRequest;
    private AudioManager mAudioManager;
    private MediaPlayer mAudioPlayer;
    private static final int PREPARE_TIMEOUT_IN_MILLISECONDS = 40000;
    /**
     * These values are passed to PlayerListener.onError as what and extra: a timeout reports (-11,
     * -11), and a failed setDataSource or prepare reports (-11, -21).
     */
    public static final int MEDIA_ERROR_PREPARE_TIMEOUT = -11;
    public static final int MEDIA_ERROR_KNOWN = -11;
    public static final int MEDIA_ERROR_PREPARE = -21;
    private Context mContext;
    /**
     * Set by play and cleared by onPrepared, resetPlayer or the watchdog; volatile so the watchdog
     * thread sees writes made on other threads.
     */
    private volatile boolean isLoading = false;

    private boolean mHasAudioFocus = false;
    private boolean mHasMediaButtonsRegistered = false;
    private Stream mStream;
    private WifiManager.WifiLock mWifiLock;
    /**
     * Created on the first addMediaChangeListener call, so it is null until then and every notify
     * loop checks for null.
     */
    private ArrayList<PlayerListener> mOnMediaChangeListeners;
    private Timer mTimer;

    private ComponentName mReceiverComponent;

    StreamPlayer(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mReceiverComponent = new ComponentName(mContext, RemoteControlReceiver.class);
        // The flag is set here, so registerMediaButtons does nothing until AUDIOFOCUS_LOSS clears
        // it.
        mAudioManager.registerMediaButtonEventReceiver(mReceiverComponent);
        mHasMediaButtonsRegistered = true;
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // Runs on every connectivity change, but only a broadcast that marks no
                // connectivity stops a playing stream and shows the connection-lost toast.
                if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    if (StreamPlayer.this.isPlaying()) {
                        StreamPlayer.this.stop();
                    }
                    try {
                        Toast.makeText(mContext, mContext.getString(R.string.connection_lost), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void acquireWifiLock() {
        try {
            mWifiLock.acquire();
        } catch (Exception e) {
            releaseWifiLock();
        }
    }

    /**
     * Called by the watchdog before it reports a timeout. It sets an empty data source and, if
     * that throws, resets the player instead, only logging an IllegalStateException from reset.
     */
    private void cancel() {
        try {
            if (null != mAudioPlayer)
                mAudioPlayer.setDataSource("");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (null != mAudioPlayer)
                    mAudioPlayer.reset();
            } catch (IllegalStateException ie) {
                ie.printStackTrace();
            }
        }
    }

    private void initPlayer() {
        // Releases any earlier player, which also clears isLoading, and any earlier Wi-Fi lock
        // before new ones are made, so at most one of each is held.
        resetPlayer();
        releaseWifiLock();

        try {
            mWifiLock = ((WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
            acquireWifiLock();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The player must exist before setAudioAttributes, which does nothing without it. The
        // attributes must exist before requestAudioFocus, which on Android O and later builds its
        // request from them.
        mAudioPlayer = new MediaPlayer();

        mAudioPlayer.setWakeMode(mContext.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

        setAudioAttributes();
        if (!mHasAudioFocus)
            requestAudioFocus();
        mAudioPlayer.setOnPreparedListener(this);
        mAudioPlayer.setOnErrorListener(this);
        mAudioPlayer.setOnCompletionListener(this);
        mAudioPlayer.setOnInfoListener(this);
    }

    /**
     * Checks isLoading every 500 ms for up to 40 s. The check ends early when onPrepared or
     * resetPlayer clears the flag. If the time runs out, it cancels and reports a timeout, which
     * resets the player. If a player still exists afterwards, the metadata task is started.
     */
    private void playerTimeOut() {
        new Thread(new Runnable() {
            public void run() {
                long timerStart = System.currentTimeMillis();
                long timerStop = timerStart + PREPARE_TIMEOUT_IN_MILLISECONDS;
                while (isLoading) {
                    if (timerStop > (System.currentTimeMillis())) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    // onError resets the player, and when reset and release succeed mAudioPlayer
                    // is null at the check below, so no metadata task starts after a timeout.
                    cancel();
                    onError(mAudioPlayer, MEDIA_ERROR_PREPARE_TIMEOUT, MEDIA_ERROR_PREPARE_TIMEOUT);
                    // Also ends the loop when onError had no player to reset and so left the flag
                    // set.
                    isLoading = false;
                    break;
                }
                if (mAudioPlayer != null)
                    startStreamInfoTask();
            }
        }).start();
    }

    private void releaseWifiLock() {
        try {
            if (null != mWifiLock && mWifiLock.isHeld())
                mWifiLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestAudioFocus() {
        // On Android O and later, a focus request is built only when attributes exist; before O,
        // focus is requested for the music stream. Either way, the flag becomes true whenever an
        // AudioManager exists.
        if (mAudioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mAudioAttributes != null) {
                    mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(mAudioAttributes).setOnAudioFocusChangeListener(this).build();
                    mAudioManager.requestAudioFocus(mAudioFocusRequest);
                }
            } else {
                mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            mHasAudioFocus = true;
        } else {
            mHasAudioFocus = false;
        }
    }

    /**
     * reset then release frees the player; if either throws, the reference is kept. isLoading is
     * cleared whenever a player existed, which ends the watchdog loop.
     */
    private void resetPlayer() {
        if (null != mAudioPlayer) {
            try {
                mAudioPlayer.reset();
                mAudioPlayer.release();
                mAudioPlayer = null;
            } catch (Exception ignored) {
            }
            isLoading = false;
        }
    }

    private void setAudioAttributes() {
        if (null != mAudioPlayer) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mAudioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                mAudioPlayer.setAudioAttributes(mAudioAttributes);
            } else {
                mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
        }
    }

    /**
     * prepare blocks until the stream is ready, so it runs on a new thread. On success the player
     * calls onPrepared, and any exception is reported as (-11, -21) through onError. mStream is
     * set here for the metadata task.
     */
    private void startStream(final Stream stream) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    mStream = stream;
                    mAudioPlayer.setDataSource(mStream.getUrl());
                    mAudioPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(mAudioPlayer, MEDIA_ERROR_KNOWN, MEDIA_ERROR_PREPARE);
                }
            }
        }).start();
    }

    public interface PlayerListener {
        void onStart();

        void onPause();

        void onStop();

        void onError(int what, int extra);

        void onInfo(int what, int extra);

        void onGotStreamInfo(StreamInfo streamInfo);
    }

    /**
     * Synchronized with the Timer's copy of the list. A listener already present, judged by
     * equals, is not added twice.
     */
    public synchronized void addMediaChangeListener(PlayerListener listener) {
        if (mOnMediaChangeListeners == null)
            mOnMediaChangeListeners = new ArrayList<>();
        if (!mOnMediaChangeListeners.contains(listener))
            mOnMediaChangeListeners.add(listener);
    }

    public Stream getStream() {
        return mStream;
    }

    public boolean isPlaying() {
        // Any Throwable, such as from a null player or one in an illegal state, reads as not
        // playing.
        try {
            return mAudioPlayer.isPlaying();
        } catch (Throwable t) {
            return false;
        }
    }

    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // With no player, focus gain only builds a new one and starts no stream. A paused
            // player that is not loading is resumed and listeners get onStart. Volume returns to
            // full after ducking.
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mAudioPlayer == null)
                    initPlayer();
                else if (!isPlaying() && !isLoading) {
                    mAudioPlayer.start();
                    if (mOnMediaChangeListeners != null)
                        for (PlayerListener listener : mOnMediaChangeListeners)
                            listener.onStart();
                }
                if (mAudioPlayer != null) {
                    try {
                        mAudioPlayer.setVolume(1.0f, 1.0f);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Full teardown: the media-button receiver is dropped only if the player was playing.
            // The player and Wi-Fi lock are released, both flags are cleared, the service leaves
            // the foreground, and listeners get onStop.
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mAudioPlayer != null) {
                    if (mAudioPlayer.isPlaying()) {
                        mAudioPlayer.stop();
                        if (null != mReceiverComponent)
                            mAudioManager.unregisterMediaButtonEventReceiver(mReceiverComponent);
                    }
                }
                resetPlayer();
                mHasAudioFocus = false;
                mHasMediaButtonsRegistered = false;
                if (null != GNTAudioService.mAudioService) {
                    GNTAudioService.mAudioService.mForeground = false;
                    GNTAudioService.mAudioService.stopForeground(true);
                }
                if (mOnMediaChangeListeners != null)
                    for (PlayerListener listener : mOnMediaChangeListeners)
                        listener.onStop();
                releaseWifiLock();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mAudioPlayer != null && isPlaying()) {
                    mAudioPlayer.pause();
                    if (mOnMediaChangeListeners != null)
                        for (PlayerListener listener : mOnMediaChangeListeners)
                            listener.onPause();
                }
                break;

            // Ducking lowers the volume to 10% on both channels until a later gain restores 1.0.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mAudioPlayer != null && isPlaying())
                    mAudioPlayer.setVolume(0.1f, 0.1f);
                break;
        }
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            stopStreamInfoTask();
            resetPlayer();
            if (mOnMediaChangeListeners != null)
                for (PlayerListener listener : mOnMediaChangeListeners)
                    listener.onError(what, extra);
            releaseWifiLock();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (mOnMediaChangeListeners != null)
            for (PlayerListener listener : mOnMediaChangeListeners)
                listener.onInfo(what, extra);
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        try {
            // Clearing isLoading ends the watchdog loop, which then starts the metadata task; any
            // exception here is swallowed.
            mediaPlayer.start();
            isLoading = false;
            if (mOnMediaChangeListeners != null)
                for (PlayerListener listener : mOnMediaChangeListeners)
                    listener.onStart();
        } catch (Exception e) {
        }
    }

    public void play(final Stream stream) {
        // Ignored while a stream is loading. initPlayer runs before isLoading is set because its
        // resetPlayer clears the flag.
        if (!isLoading) {
            initPlayer();
            isLoading = true;
            startStream(stream);
            playerTimeOut();
        }
    }

    void registerMediaButtons() {
        if (!mHasMediaButtonsRegistered)
            mAudioManager.registerMediaButtonEventReceiver(new ComponentName(mContext, RemoteControlReceiver.class));
    }

    /**
     * True only when the abandon call returns AUDIOFOCUS_REQUEST_GRANTED; on Android O and later
     * it is false when no focus request was ever built.
     */
    boolean removeAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return null != mAudioFocusRequest && AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest);
        else
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
    }

    synchronized void removeMediaChangeListener(PlayerListener listener) {
        if (mOnMediaChangeListeners != null && mOnMediaChangeListeners.contains(listener))
            mOnMediaChangeListeners.remove(listener);
    }

    /**
     * Any earlier Timer is cancelled and a new one made, since a cancelled Timer cannot schedule
     * again. The task runs at once and then every 5000 ms, and each run blocks its Timer thread on
     * the network fetch.
     */
    void startStreamInfoTask() {
        try {
            stopStreamInfoTask();
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    StreamInfo streamInfo = MetadataFetcher.getMetadata(mStream.getUrl());
                    // With listeners and a result, the list is copied under the lock so listeners
                    // can be added or removed while callbacks run. Otherwise the Timer cancels
                    // itself and polling stops until startStreamInfoTask runs again.
                    if (mOnMediaChangeListeners != null && streamInfo != null)
                        try {
                            PlayerListener[] listeners;
                            synchronized (StreamPlayer.this) {
                                listeners = mOnMediaChangeListeners.toArray(new PlayerListener[0]);
                            }
                            for (PlayerListener listener : listeners)
                                listener.onGotStreamInfo(streamInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    else
                        stopStreamInfoTask();
                }
            }, 0, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        // The Timer is cancelled first so no new poll is scheduled after the onStop sent below.
        stopStreamInfoTask();
        resetPlayer();
        if (mOnMediaChangeListeners != null)
            for (PlayerListener listener : mOnMediaChangeListeners)
                listener.onStop();
        releaseWifiLock();
    }

    void stopStreamInfoTask() {
        try {
            if (mTimer != null)
                mTimer.cancel();
        } catch (Exception ignored) {
        }
    }
}
