/*
 * Plays a Content item's video inline in a list row. Binding calls setVideo, which wires the
 * click, play/pause and completion listeners onto the GNTVideoView, normalises the URL, attaches a
 * MediaController and starts playback at once. Tapping the video pauses it and shows the play
 * button, and tapping the button resumes it. The view's play/pause callbacks keep the button in
 * step, and completion hides the whole video layout. The listener fields are initialised when the
 * object is built, before any bind, so setVideo always finds them set.
 */
package com.ixlelio.wsutils.viewholders;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.MediaController;

import com.ixlelio.gntutils.widgets.GNTVideoView;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Content;

public class VideoViewHolder2 extends BaseViewHolder {

    private static final String TAG = "am";

    private WSBaseActivity mActivity;
    private boolean mHasTopMargin;
    private MediaController mMediaController;
    private int mWidth;
    private int mHeight;

    //UI
    private View mVideoLayout;
    private View mVideoPlayButton;
    private GNTVideoView mVideoView;

    public VideoViewHolder2(View itemView, WSBaseActivity activity, boolean hasTopMargin) {
        super(itemView);

        mActivity = activity;
        mHasTopMargin = hasTopMargin;

        // One MediaController is created per holder and reattached on every bind.
        mMediaController = new MediaController(mActivity);
        mVideoLayout = itemView.findViewById(R.id.video_layout);
        mVideoPlayButton = itemView.findViewById(R.id.video_play_button);
        mVideoView = (GNTVideoView) itemView.findViewById(R.id.videostreams_video_view);


        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mWidth = displaymetrics.widthPixels / 2;
        mHeight = mWidth;
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
        // The object must be a Content; anything else throws ClassCastException out of the bind.
        setVideo((Content) object);

        itemView.setTag(this);
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
    }

    @Override
    public void onViewRecycled() {

    }

    /**Set the GNTVideo to the view and start the video.*/
    private void setVideo(Content content) {
        // The layout is made visible again because completion hides it, and a recycled row would
        // otherwise stay hidden.
        mVideoLayout.setVisibility(View.VISIBLE);
        mVideoPlayButton.setVisibility(View.VISIBLE);

        // Set the click action for the overlap view.
        mVideoView.setOnClickListener(mStopClickListener);
        mVideoPlayButton.setOnClickListener(mPlayClickListener);

        // Listen to Play and Pause actions for showing or hide play button
        mVideoView.setPlayPauseListener(mPlayPauseListener);

        mVideoView.setOnCompletionListener(mOnCompletionListener);

        if (!content.getContent().contains("http")) {
            content.setContent("http:" + content.getContent());
        }

        mVideoView.setVideoURI(Uri.parse(content.getContent()));
        // The button is hidden here because start() follows straight after.
        mVideoPlayButton.setVisibility(View.GONE);

        // A NullPointerException while attaching the controller is only printed, and playback
        // still starts.
        try {
            mVideoView.setMediaController(mMediaController);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        //start the video view.
        mVideoView.start();
        mVideoView.requestFocus();
    }

    /** Set play and stop actions */
    private View.OnClickListener mPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mVideoView.setBackgroundColor(mActivity.getResources().getColor(android.R.color.transparent));
            if (!mVideoView.isPlaying()) {
                // Start play only if the media is not already playing.
                mVideoPlayButton.setVisibility(View.GONE);
                mVideoView.start();
            }
        }
    };
    private View.OnClickListener mStopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mVideoView.setBackgroundColor(mActivity.getResources().getColor(android.R.color.transparent));
            if (mVideoView.isPlaying()) {
                // Pause play only if the media is already playing.
                mVideoView.pause();
                mVideoPlayButton.setVisibility(View.VISIBLE);
            }
        }
    };

    // Handler for showing and hiding the play button
    private GNTVideoView.PlayPauseListener mPlayPauseListener = new GNTVideoView.PlayPauseListener() {

        @Override
        public void onPlay() {
            mVideoPlayButton.setVisibility(View.GONE);
        }

        @Override
        public void onPause() {
            mVideoPlayButton.setVisibility(View.VISIBLE);
        }
    };

    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // This hides the full video area, not just the player; setVideo shows it again on the
            // next bind.
            mVideoLayout.setVisibility(View.GONE);
        }
    };
}
