package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video view that tells a listener when playback is started or paused, e.g. to hide and show a
 * play button.
 */
public class GNTVideoView extends VideoView {
    private static final String TAG = GNTVideoView.class.getName();

    private PlayPauseListener mPlayPauseListener;

    public GNTVideoView(Context context) {
        super(context);
    }

    public GNTVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GNTVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        mPlayPauseListener = listener;
    }

    /**
     * Also reached through the media controller's play button.
     */
    @Override
    public void start() {
        super.start();
        if (mPlayPauseListener != null) {
            mPlayPauseListener.onPlay();
        }
    }

    /**
     * Also reached through the media controller's pause button.
     */
    @Override
    public void pause() {
        super.pause();
        if (mPlayPauseListener != null) {
            mPlayPauseListener.onPause();
        }
    }

    public interface PlayPauseListener {
        void onPlay();

        void onPause();
    }
}
