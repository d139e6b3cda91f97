/*
 * Loads one content item by its ID and plays its video in a full-screen VideoView with a toolbar
 * showing the content title. launch passes the ID in the "content_id" extra, and onCreate reads it
 * and starts getContent. When the WsApi callback succeeds it stores the Content, and setVideo
 * wires the listeners and starts playback. onResume replays from the stored Content, or asks for
 * it again while none is held. The toolbar color comes from the settings color scheme, and
 * onConfigurationChanged makes it transparent in landscape.
 */
package com.ixlelio.wsutils;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.gntutils.widgets.GNTVideoView;
import com.ixlelio.wsutils.base.WSCentralControlActivity;
import com.ixlelio.wsutils.objects.Content;

public class WSVideoStreamsActivity
        extends WSCentralControlActivity {

    private static final String TAG = WSVideoStreamsActivity.class.getCanonicalName();
    // #################################
    // Variables
    // #################################

    /**
     * Video Views
     */
    private MediaController mMediaController;
    /**
     * ID sent as the "id" request parameter by getContent; onCreate sets it from the intent before
     * the first request.
     */
    private String mContentID;
    /**
     * Stays null until a load succeeds or setContent is called; setVideo, updateUI and the stop
     * listener all read it, so they must run only after it is set.
     */
    private Content mContent;
    private View mView;
    private GNTToolbar mToolBar;
    private View mVideoLayout;
    private GNTVideoView mVideoView;
    private View mVideoPlayButton;

    // #################################
    // Private Methods
    // #################################

    /**
     * OnClickableListener for the play button
     */
    private View.OnClickListener mPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears any background color on the video view before playback is started.
            mVideoView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            // The button only starts a video that is not already playing, so repeated taps do not
            // restart it.
            if (!mVideoView.isPlaying()) {
                mVideoPlayButton.setVisibility(View.GONE);
                mVideoView.start();
            }
        }
    };

    /**
     * OnClickableListener for stopping the video
     */
    private View.OnClickListener mStopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mVideoView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            if (mVideoView.isPlaying()) {
                // stopPlayback releases the player, so the URI is set again from mContent so that
                // a later tap on the play button can start it.
                mVideoView.stopPlayback();
                mVideoView.setVideoURI(Uri.parse(mContent.getContent()));
                mVideoPlayButton.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * OnCompletionListener called when video playback is finished
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Hides the whole video area when playback ends; only setVideo or a successful load
            // makes it visible again.
            mVideoLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Play Pause listener to change visibility of play button
     */
    private GNTVideoView.PlayPauseListener mPlayPauseListener = new GNTVideoView.PlayPauseListener() {
        // Keeps the play button hidden while playing and visible while paused, whichever control
        // caused the change.
        @Override
        public void onPlay() {
            mVideoPlayButton.setVisibility(View.GONE);
        }

        @Override
        public void onPause() {
            mVideoPlayButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Sets up the toolbar, its back navigation and its colors
     */
    private void setToolBar() {

        // Cleared title and disabled title display leave only the back icon in the action bar.
        setSupportActionBar(mToolBar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowTitleEnabled(false);
        }

        Drawable backIcon = ResourcesCompat
                .getDrawable(getResources(), R.drawable.icon_back, null);

        mToolBar.setNavigationIcon(backIcon);
        mToolBar.setNavigationOnClickListener(
                view -> onBackPressed()
        );

        // With no settings the toolbar keeps its layout color; otherwise BLACK gives transparent,
        // DARK or LIGHT give the dark primary color, and any other scheme gives white.
        if (mSettings != null) {
            //Set colors to the video stream window
            DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
            DefaultSettings.AppColors appColors = mSettings.getSettings().getStyle().getColors();

            if (colorScheme.equals(DefaultSettings.ColorScheme.BLACK)) {
                mToolBar.setBackgroundColor(Color.TRANSPARENT);
            } else if (colorScheme.equals(DefaultSettings.ColorScheme.DARK) ||
                    colorScheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                mToolBar.setBackgroundColor(appColors.getDark_primary_color());
            } else {
                mToolBar.setBackgroundColor(Color.WHITE);
            }
        }

    }

    /**
     * Method to use for setting a new video
     */
    private void setVideo() {
        // Runs on each successful load and on each resume with stored content, so the listeners
        // are reassigned every time and playback restarts from the stored URI.
        mVideoLayout.setVisibility(View.VISIBLE);
        mVideoPlayButton.setVisibility(View.VISIBLE);

        mVideoView.setOnClickListener(mStopClickListener);
        mVideoPlayButton.setOnClickListener(mPlayClickListener);
        mVideoView.setPlayPauseListener(mPlayPauseListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);

        if (!mContent.getContent().contains("http")) {
            mContent.setContent("http:" + mContent.getContent());
        }

        mVideoView.setVideoURI(Uri.parse(mContent.getContent()));

        //Start video right away
        mVideoPlayButton.setVisibility(View.GONE);
        try {
            // A NullPointerException from attaching the controller is printed, and playback still
            // starts without it.
            mVideoView.setMediaController(mMediaController);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        mVideoView.start();
        mVideoView.requestFocus();
    }

    /**
     * Shows the content title in the toolbar
     */
    private void updateUI() {
        try {
            // Any exception, such as from a null mContent, is printed instead of ending the
            // activity.
            mToolBar.setTitle(mContent.getTitle());
            mToolBar.setTitleTextColor(Color.WHITE);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // #################################
    // Public API Methods
    // #################################

    public static void launch(AppCompatActivity context, String contentId) {
        // The ID travels in "content_id", the extra onCreate reads; request code 0 and a slide-in
        // from the bottom are used.
        Intent intent = new Intent(context, WSVideoStreamsActivity.class);
        intent.putExtra("content_id", contentId);
        context.startActivityForResult(intent, 0);
        context.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Loads the content for the current content ID and starts its video
     */
    public void getContent() {

        // Params
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        // A null mContentID is still put into the map as a null value for "id".
        params.put("id", mContentID);

        WsApi.getContent(this, params, new RequestManager.SimpleCallback<Content>() {
            @Override
            public void onSuccess(Content result) {
                // mContent is assigned before setVideo and updateUI because both read it.
                mContent = result;
                setVideo();
                updateUI();
                mVideoLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable error) {
                // Failures are only logged; mContent stays null, so the next onResume asks for the
                // content again.
                if (error != null) {
                    GntLog.e(TAG, error.toString());
                }
            }
        });
    }

    // #################################
    // Override Methods
    // #################################

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // Landscape always gets a transparent toolbar; portrait repeats the color mapping from
            // setToolBar, with DARK and LIGHT given separate branches that produce the same color.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mToolBar.setBackgroundColor(Color.TRANSPARENT);
            } else {
                if (mSettings != null) {
                    DefaultSettings.Style style = mSettings.getSettings().getStyle();
                    //Set Colors
                    if (style.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) {
                        mToolBar.setBackgroundColor(Color.TRANSPARENT);
                    } else if (style.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)) {
                        mToolBar.setBackgroundColor(style.getColors().getDark_primary_color());
                    } else if (style.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)) {
                        mToolBar.setBackgroundColor(style.getColors().getDark_primary_color());
                    } else {
                        mToolBar.setBackgroundColor(Color.WHITE);
                    }
                }
            }
        } catch (Exception e) {
            // A failure while recoloring is printed and the previous toolbar color stays.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videostreams);

        // The other views are looked up under this root, so a missing root throws inside the try,
        // leaving the fields null and no content requested.
        mView = findViewById(R.id.activity_videostreams);
        try {
            mVideoLayout = mView.findViewById(R.id.video_layout);
            mVideoPlayButton = mView.findViewById(R.id.video_play_button);
            mVideoView = (GNTVideoView) mView.findViewById(R.id.videostreams_video_view);
            mToolBar = (GNTToolbar) mView.findViewById(R.id.toolbar);
            mMediaController = new MediaController(this);

            // The ID must be set before getContent, which reads it to build the request.
            setContentID(getIntent().getStringExtra("content_id"));
            ThemeUtils.colorizeStatusBar(this);
            getContent();
            // The toolbar is set up after the request is started; its result arrives later through
            // the callback.
            setToolBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // If the request from onCreate has not completed, mContent is still null here and
            // getContent sends another request.
            if (mContent != null) {
                setVideo();
                updateUI();
            } else {
                getContent();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the content without starting playback; the next onResume plays it through setVideo.
     */
    public void setContent(Content content) {
        mContent = content;
    }

    public void setContentID(String contentID) {
        mContentID = contentID;
    }

}
