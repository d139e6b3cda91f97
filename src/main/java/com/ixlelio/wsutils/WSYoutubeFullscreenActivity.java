/*
 * Plays one YouTube video in a YouTubeBaseActivity, using an AppCompatDelegate to get an AppCompat
 * toolbar as the action bar. Three launch overloads pass either a raw video ID ("id"), a Content
 * as JSON ("content") or a Post as JSON ("post"). onCreate decodes these extras, sets the title,
 * back icon and a black status bar, and then initializes the player view with the API key.
 * onInitializationSuccess picks the video: the raw ID first, then the Content's YouTube external
 * ID, then the Post's origin ID or an ID parsed from its video URL. A recoverable init failure
 * shows a dialog, and its result comes back through onActivityResult, which retries
 * initialization.
 */
package com.ixlelio.wsutils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.Gson;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.video.VideoUtils;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Post;

public class WSYoutubeFullscreenActivity
        extends YouTubeBaseActivity
        implements AppCompatCallback, YouTubePlayer.OnInitializedListener {

    // #################################
    // Variables
    // #################################

    /**
     * Youtube related variables
     */
    private static final String TAG = WSYoutubeFullscreenActivity.class.getCanonicalName();

    private GNTToolbar mToolBar;
    /**
     * Holds this activity; it is used as the context for the first player view and for the toast
     * when nothing can be played.
     */
    private WSYoutubeFullscreenActivity mActivity;
    private YouTubePlayerView mYouTubeView;
    private String mContentId;
    private Content mContent;
    private Post mPost;
    private View mView;
    /**
     * Request code used by every launch overload, so callers match on it in their own
     * onActivityResult.
     */
    public static final int RETURN_POST = 7;
    /**
     * Request code of the recovery dialog from onInitializationFailure; onActivityResult retries
     * initialization only for this code.
     */
    private static final int RECOVERY_REQUEST = 1;
    /**
     * Supplies AppCompat action bar support to this non-AppCompat activity; onConfigurationChanged
     * uses it, so it must be created in onCreate first.
     */
    private AppCompatDelegate mDelegate;


    // #################################
    // Public API Methods
    // #################################


    /**
     * Used to Launch WSYoutubeFullscreenActivity
     */
    @SuppressLint("RestrictedApi")
    public static void launch(AppCompatActivity contextParent, View statusbar_magic, Content content) {
        Intent intent = new Intent(contextParent, WSYoutubeFullscreenActivity.class);
        // Serialized with Gson; onCreate decodes it with the same Content class.
        intent.putExtra("content", new Gson().toJson(content, Content.class));

        // Without a shared view the activity starts plainly; with one, the view gets the
        // transition name "transition_" and a scene transition is used, and the name is also
        // passed in the "transition" extra.
        if (statusbar_magic == null) {
            contextParent.startActivityForResult(intent, RETURN_POST);
        } else {
            String myTransition = "transition_";
            intent.putExtra("transition", myTransition);
            ViewCompat.setTransitionName(statusbar_magic, myTransition);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    contextParent, statusbar_magic, myTransition);
            ActivityCompat.startActivityForResult(contextParent, intent, RETURN_POST, options.toBundle());
        }
    }

    /**
     * Used to Launch WSYoutubeFullscreenActivity
     */
    @SuppressLint("RestrictedApi")
    public static void launch(AppCompatActivity contextParent, View statusbar_magic, Post relatedPost) {
        Intent intent = new Intent(contextParent, WSYoutubeFullscreenActivity.class);
        // Same flow as the Content overload, with the Post serialized under "post".
        intent.putExtra("post", new Gson().toJson(relatedPost, Post.class));

        if (statusbar_magic == null) {
            contextParent.startActivityForResult(intent, RETURN_POST);
        } else {
            String myTransition = "transition_";
            intent.putExtra("transition", myTransition);
            ViewCompat.setTransitionName(statusbar_magic, myTransition);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    contextParent, statusbar_magic, myTransition);
            ActivityCompat.startActivityForResult(contextParent, intent, RETURN_POST, options.toBundle());
        }
    }

    /**
     * Used to Launch WSYoutubeFullscreenActivity
     */
    public static void launch(AppCompatActivity contextParent, String youtubeID) {
        Intent intent = new Intent(contextParent, WSYoutubeFullscreenActivity.class);
        // A raw ID takes precedence over any content or post in onInitializationSuccess.
        intent.putExtra("id", youtubeID);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        contextParent.startActivityForResult(intent, RETURN_POST);
    }

    /**
     * Method used for safely opening the youtube player
     */
    private void safelyOpenYoutubePlayer() {
        // Does nothing when there is no player view; if initialize throws, an error toast is shown
        // and the activity closes, otherwise the result comes to the OnInitializedListener methods
        // on this activity.
        if (mYouTubeView != null) {
            try {
                String apiKey = getString(R.string.youtube_api_key);
                mYouTubeView.initialize(apiKey, this);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(this, R.string.other_error, Toast.LENGTH_LONG);
                finish();
            }
        }
    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        // Supplies the player view as the YouTube player provider.
        return mYouTubeView;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes are ignored here.
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization if user performed a recovery action
            safelyOpenYoutubePlayer();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // On Lollipop and later finishAfterTransition is used so that a scene transition from
        // launch can run in reverse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape gives a transparent toolbar and portrait a black one. The delegate's getSupportActionBar()
        // result is used only when it is not null.
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen for landscape
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mToolBar.setBackgroundColor(Color.TRANSPARENT);
            if (mDelegate.getSupportActionBar() != null) mDelegate.getSupportActionBar().hide();
        } else {
            if (mDelegate.getSupportActionBar() != null) mDelegate.getSupportActionBar().show();
            mToolBar.setBackgroundColor(Color.BLACK);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.youtube_view);
        mActivity = this;

        // This detached player view is replaced by the layout's player at the end of onCreate,
        // before initialization.
        mYouTubeView = new YouTubePlayerView(mActivity);

        // The activity is both host and callback; forwarding onCreate and the content view lets
        // the delegate install the toolbar as its action bar.
        mDelegate = AppCompatDelegate.create(this, this);
        mDelegate.onCreate(savedInstanceState);

        mDelegate.setContentView(R.layout.youtube_view);

        // Retrieve the YouTube video id and video object
        Intent intent = getIntent();
        // Extras not given by the chosen launch overload stay null, since Gson returns null for a
        // null JSON string.
        mContentId = intent.getStringExtra("id");
        mContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
        mPost = new Gson().fromJson(intent.getStringExtra("post"), Post.class);

        mToolBar = (GNTToolbar) findViewById(R.id.toolbar);
        mDelegate.setSupportActionBar(mToolBar);

        // Use the content subtitle or the post title as the toolbar title
        if (mContent != null) {
            // Obtain title
            mDelegate.setTitle(mContent.getSubtitle());
        }

        // The post title is set last, so it would win if both a content and a post were present.
        if (mPost != null) {
            // Obtain title
            mDelegate.setTitle(mPost.getContent_title());
        }

        Drawable backIcon = androidx.core.content.res.ResourcesCompat
                .getDrawable(getResources(), R.drawable.icon_back, null);

        mToolBar.setNavigationIcon(backIcon);
        mToolBar.setNavigationOnClickListener(
                view -> onBackPressed()
        );

        // Set the statusbar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS with translucency cleared
            // before the black color takes effect.
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(Color.BLACK);
        }

        // Get the Youtube player
        mYouTubeView = (YouTubePlayerView) findViewById(R.id.youtube_player);
        // Initialization runs last so that the ID, content and post are decoded before the
        // callback reads them.
        safelyOpenYoutubePlayer();
    }

    @Override
    public void onInitializationFailure(
            YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // A recoverable error shows a dialog under RECOVERY_REQUEST whose result triggers a retry;
        // any other error is shown as a toast with the reason appended, and the activity stays
        // open.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            String errorMessage =
                    getString(R.string.error_youtube_player)
                            + errorReason.toString();
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(
            YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        String externalID = null;

        // wasRestored means the player resumed its earlier state, so no video is loaded in that
        // case on any branch.
        if (mContentId != null) {
            if (!wasRestored) {
                player.loadVideo(mContentId);
            }
        } else {
            if (mContent != null) {
                // A null external ID means the content has no YouTube ID, and nothing is loaded.
                externalID = mContent.containsExternalID("youtube");
                if (!wasRestored && externalID != null) {
                    player.loadVideo(externalID);
                }
            } else {
                if (mPost != null) {
                    String postID = mPost.getOriginId();

                    if (!wasRestored) {
                        // A non-empty origin ID is loaded directly; otherwise the ID is parsed
                        // from the post's video URL, and nothing loads if that yields null or
                        // empty.
                        if (!postID.isEmpty()) {
                            player.loadVideo(postID);
                        } else {
                            externalID = VideoUtils.getYoutubeId(mPost.getVideo());
                            if (externalID != null && !externalID.isEmpty()) {
                                player.loadVideo(externalID);
                            }
                        }
                    }
                } else {
                    // Reached only when the intent carried no ID, content or post.
                    Toast.makeText(mActivity, getString(R.string.error_youtube_player), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The action mode callbacks required by AppCompatCallback do nothing.
     */
    @Override
    public void onSupportActionModeFinished(ActionMode mode) {

    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {

    }

    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        // Returning null lets the delegate use its default action mode handling.
        return null;
    }
}
