/*
 * Plays a Facebook video inside a WebView. launch starts the activity with the source URL and a
 * shared-element transition. onCreate extracts the video id, builds the embed URL and puts it into
 * an HTML template read from a file. The chrome client swaps the loading wheel for the play button
 * once loading reaches 100, and a touch on the WebView hides the play button. Orientation changes
 * switch between a landscape layout with the app bar hidden and a portrait layout coloured by the
 * settings' colour scheme.
 */
package com.ixlelio.wsutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.files.FileUtils;
import com.ixlelio.gntutils.video.VideoUtils;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.gntutils.widgets.GradientBackground;
import com.ixlelio.wsutils.base.WSCentralControlActivity;
import com.ixlelio.wsutils.fragments.WSWebFragment;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

public class WSEmbeddedVideoActivity extends WSCentralControlActivity {

    private static final String TAG = WSEmbeddedVideoActivity.class.getName();
    private String mHTML;
    private GNTToolbar mToolBar;
    private Activity mActivity;
    private ProgressWheel mLoadingWheel;
    private DefaultSettings mSettings;
    private ImageView mVideoPlayButton;
    private WebView mWebView;
    /**
     * Embed URL with scheme, substituted into the template; stays null unless the intent carried a
     * url extra.
     */
    private String mUrl;
    private RelativeLayout mVideoLayout;
    private int mSeconds = 0;

    @SuppressLint("RestrictedApi")
    public static void launch(
            final AppCompatActivity activity,
            View view,
            String URL
    ) {
        Intent videoIntent = new Intent(activity, WSEmbeddedVideoActivity.class);
        videoIntent.putExtra("url", URL);
        // The same transition name goes on the intent, the tapped view and the animation options,
        // so the system can match the shared element.
        videoIntent.putExtra("transition", "transition_");
        ViewCompat.setTransitionName(view, "transition_");

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity,
                view,
                "transition_"
        );
        // Request code 101 lets the caller's onActivityResult recognise this activity's result.
        activity.startActivityForResult(
                videoIntent,
                101,
                options.toBundle());
    }

    private void loadDefault() {
        mHTML = FileUtils.getHTMLFromFile(getApplicationContext());
        // Every {video_url} placeholder is replaced with mUrl. A null mUrl would throw here, which
        // onCreate avoids by calling this only when a url extra exists.
        mHTML = mHTML.replace("{video_url}", mUrl);

        GntLog.info(TAG, mHTML);
        // The HTML string is loaded with a base URL so that relative references in the template
        // resolve against it; the null history URL records none.
        mWebView.loadDataWithBaseURL("https:/localhost/", mHTML, "text/html", "UTF-8", null);
    }

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Only progress 100 changes the views; intermediate values leave the wheel showing.
            if (progress == 100) {
                if (mLoadingWheel != null) {
                    mLoadingWheel.setVisibility(View.GONE);
                }
                if (mVideoPlayButton != null) {
                    mVideoPlayButton.setVisibility(View.VISIBLE);
                }
            }
            super.onProgressChanged(view, progress);
        }
    };

    private void setLandscapeMode() {
        try {
            if (findViewById(R.id.container_layout) != null) {
                findViewById(R.id.container_layout).setPadding(0, 0, 0, 0);
            }
            // Zero padding and a transparent toolbar with the app bar hidden give the video the
            // full landscape screen.
            mToolBar.setBackgroundColor(Color.TRANSPARENT);

            if (mAppBarLayout != null) {
                mAppBarLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPortraitMode() {
        try {
            if (mAppBarLayout != null) {
                mAppBarLayout.setVisibility(View.VISIBLE);
            }
            if (findViewById(R.id.container_layout) != null) {
                // Top padding equal to the status bar height keeps content below the status bar.
                findViewById(R.id.container_layout).setPadding(0, AppUtils.getNewStatusBarHeight(this), 0, 0);
            }
            if (mSettings != null) {
                DefaultSettings.Style settings = mSettings.getSettings().getStyle();

                // BLACK gives a transparent toolbar, DARK and LIGHT the dark primary colour, and
                // any other scheme white.
                if (settings.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) {
                    mToolBar.setBackgroundColor(Color.TRANSPARENT);
                } else if (settings.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)) {
                    mToolBar.setBackgroundColor(settings.getColors().getDark_primary_color());
                } else if (settings.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)) {
                    mToolBar.setBackgroundColor(settings.getColors().getDark_primary_color());
                } else {
                    mToolBar.setBackgroundColor(Color.WHITE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape, including undefined, gets the portrait layout.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeMode();
        } else {
            setPortraitMode();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_embedded_video);
        mActivity = WSEmbeddedVideoActivity.this;
        Intent intent = getIntent();

        String URL = intent.getStringExtra("url");

        // All setup sits in one try. An exception at any step leaves the later views unconfigured
        // and the video unloaded, but the activity stays open.
        try {
            mSettings = DefaultSettings.getInstance();
            mVideoPlayButton = findViewById(R.id.video_play_button);
            Picasso.get().load(R.drawable.ic_icon_play).into(mVideoPlayButton, null);

            if (mSettings.getSettings().getStyle().getAppearance().getBackgroundMode().equals(DefaultSettings.BackgroundMode.RADIALGRADIENT)) {
                mView.setBackground(new GradientBackground(this));
            }

            mWebView = findViewById(R.id.web_view);
            mAppBarLayout = findViewById(R.id.app_bar_layout);
            mToolBar = findViewById(R.id.toolbar);
            mLoadingWheel = findViewById(R.id.loading_wheel);
            setToolBar(mToolBar);
            // Returning false lets the WebView still handle the touch, so the tap reaches the
            // embedded player while the overlay button disappears.
            mWebView.setOnTouchListener((view, motionEvent) -> {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mVideoPlayButton != null) {
                        mVideoPlayButton.setVisibility(View.GONE);
                    }
                    view.performClick();
                }
                return false;
            });
            mVideoLayout = findViewById(R.id.video_layout);
            mWebView.setWebViewClient(new VideoWebViewClient());
            // Javascript Support for Facebook Embed Players
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebChromeClient(mWebChromeClient);
            if (URL != null) {
                // With an extracted id of 123, the URL becomes the embed address ending in
                // video_id=123, then passes through getUrlWithScheme before loading.
                String url = "https://www.facebook.com/video/embed?video_id=";
                String id = VideoUtils.getFacebookVideoId(URL);
                url += id;
                mUrl = WSWebFragment.getUrlWithScheme(url);
                loadDefault();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the requested orientation to unspecified when leaving, so the system chooses
        // orientation again.
        if (mActivity != null) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Shows the loading wheel and asks the embedded player for its current position.
     */
    public void requestCurrentPosition() {
        if (mLoadingWheel != null) {
            mLoadingWheel.setVisibility(View.VISIBLE);
        }
        if (mWebView != null) {
            // Calls a requestCurrentPosition function that the loaded page's script must define.
            // Only the chrome client's progress-100 handler hides the wheel again.
            mWebView.loadUrl("javascript:requestCurrentPosition()");
        }
    }

    final class VideoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this same WebView, and returning true marks it handled
            // so no other app opens it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mVideoLayout != null) {
                // After each page finishes, the video container is stretched to fill its parent.
                // The LinearLayout params type means the parent must be a LinearLayout.
                mVideoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            super.onPageFinished(view, url);

        }
    }

}
