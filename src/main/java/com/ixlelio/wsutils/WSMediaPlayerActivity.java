/*
 * Lets the user preview a recorded or picked video, optionally add a description, and then queue
 * it for upload. The launch helpers put the container id, file paths and flags into the intent,
 * and setParameters copies them into fields before the layout is built. The send path runs from
 * send(), through an optional auto-feature dialog, to addToQueue, which stores an UploadData
 * record. It then calls scheduleUploadTask, which enqueues WSVideoUploadWorker with the same
 * values and closes the screen. Leaving by cancel or back deletes the thumbnail, and deletes the
 * video too unless it came from the gallery.
 */
package com.ixlelio.wsutils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.work.Data;

import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.camera.CameraUtils2;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.gntutils.widgets.GNTVideoView;
import com.ixlelio.gntutils.widgets.LayerDrawableBuilder;
import com.ixlelio.wsutils.adapters2.DialogHelper;
import com.ixlelio.wsutils.base.WSCentralControlActivity;
import com.ixlelio.wsutils.database.upload.UploadData;
import com.ixlelio.wsutils.objects.Sequence;
import com.ixlelio.wsutils.repository.DataRepository;
import com.ixlelio.wsutils.tasks.WorkEnqueuer;
import com.ixlelio.wsutils.tasks.worker.WSVideoUploadWorker;
import com.squareup.picasso.Picasso;

import java.io.File;

public class WSMediaPlayerActivity extends WSCentralControlActivity {

    private static final String TAG = WSMediaPlayerActivity.class.getName();

    private AppCompatActivity mActivity;
    private View mVideoLayout;
    private GNTVideoView mVideoView;
    private String mVideoPath;
    private String mThumbnailPath;
    /**
     * mEnabled and mDisabled are the string flags that get copied into mAutoFeature. That value is
     * sent as "1" or "0" to both the database record and the worker, and it stays "0" when no
     * dialog is shown.
     */
    private String mEnabled = "1";
    private String mDisabled = "0";
    private String mAutoFeature = "0";
    /**
     * Holds the database row id from a successful insert and stays 0 if the insert fails.
     * setupUploadWorker narrows it to an int.
     */
    private long mId = 0;
    /**
     * Set once the player is prepared. onConfigurationChanged reads it to decide whether to size
     * the view to the screen or to the video.
     */
    private boolean mIsPortraitVideo = false;
    private MediaPlayer mMediaPlayer;
    private View mTextLayout;
    private View mEditTextLayout;
    private EditText mEditText;
    private String mContainer;
    private View mSendButtonLayout;
    private boolean mFromGallery = false;
    private boolean mIsAutoFeature = false;
    private GNTToolbar mToolBar;
    private TextView mButtonNext;
    private String mScreenName = "";
    private String mTag = "";
    /**
     * Read from the R.bool.init_sequence resource. When true, the Next button and the sequence
     * screen replace the direct send button.
     */
    private boolean mInitSequence = false;

    private ImageView mTextButton;

    /**
     * Omits the from_gallery extra, so setParameters reads false and both the thumbnail and the
     * video are deleted when the user cancels.
     */
    public static void launch(AppCompatActivity context, String containerId, String videoPath, String thumbPath, boolean isAutoFeature) {
        Intent intent = new Intent(context, WSMediaPlayerActivity.class);
        intent.putExtra("container_id", containerId);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("thumbnail_path", thumbPath);
        intent.putExtra("autofeature", isAutoFeature);
        context.startActivity(intent);
    }

    public static void launch(AppCompatActivity context, String containerId, String videoPath, String thumbPath, boolean fromGallery, boolean isAutoFeature) {
        Intent intent = new Intent(context, WSMediaPlayerActivity.class);
        intent.putExtra("container_id", containerId);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("thumbnail_path", thumbPath);
        intent.putExtra("from_gallery", fromGallery);
        intent.putExtra("autofeature", isAutoFeature);
        context.startActivity(intent);
    }

    private View.OnClickListener mOnTextClickListener = (View v) -> {
        handleEditTextView();
    };
    /**
     * Loops playback and marks the video as portrait when its height is at least its width. A
     * 1080x1920 clip is portrait, and a square clip also counts as portrait.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            mMediaPlayer = mediaPlayer;
            mMediaPlayer.setLooping(true);
            if (mMediaPlayer.getVideoHeight() >= mMediaPlayer.getVideoWidth()) {
                // It means that this video is portrait video
                mIsPortraitVideo = true;
            }
        }
    };
    /**
     * Either answer still queues the upload. The answer only sets whether mAutoFeature is "1" or
     * "0".
     */
    private DialogHelper.ConfirmationCallback mDialogCallback = new DialogHelper.ConfirmationCallback() {
        @Override
        public void onPositiveClick(AlertDialog dialog) {
            mAutoFeature = mEnabled;
            WSMediaPlayerActivity.this.addToQueue();
        }

        @Override
        public void onNegativeClick(AlertDialog dialog) {
            mAutoFeature = mDisabled;
            WSMediaPlayerActivity.this.addToQueue();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        this.mActivity = this;
        // Runs before setContentView so that the paths and flags are set before any listener or
        // onResume can use them.
        setParameters();
        try {
            setContentView(R.layout.activity_media_player);
            mInitSequence = getResources().getBoolean(R.bool.init_sequence);
            this.mView = findViewById(R.id.media_player_layout);
            this.mVideoLayout = findViewById(R.id.video_layout);
            this.mVideoView = findViewById(R.id.video_view);
            this.mSendButtonLayout = findViewById(R.id.ok_layout);
            ImageView okButton = findViewById(R.id.ok_button);
            ImageView exitButton = findViewById(R.id.cancel_button);
            this.mTextLayout = findViewById(R.id.text_layout);
            this.mEditTextLayout = findViewById(R.id.edittext_layout);
            this.mEditText = findViewById(R.id.edit_text);
            mButtonNext = findViewById(R.id.button_app_bar);

            // Starts the video view at mHeight by mWidth, values kept by the base class. Later
            // rotations resize it in onConfigurationChanged.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
            params.height = mHeight;
            params.width = mWidth;
            mVideoView.setLayoutParams(params);

            okButton.setOnClickListener((View v) -> {
                send();
            });

            // While the description editor is open, the first tap only closes it. Otherwise the
            // captured files are deleted, unless they came from the gallery, and the screen
            // closes.
            exitButton.setOnClickListener((View v) -> {
                if (mEditTextLayout.getVisibility() == View.VISIBLE) {
                    handleEditTextView();
                } else {
                    if (!mFromGallery) {
                        deleteFiles();
                    }
                    AppUtils.hideSoftKeyboard(mActivity, mEditText);
                    finish();
                }
            });

            mTextButton = findViewById(R.id.text_button);
            mTextButton.setOnClickListener(mOnTextClickListener);
            Picasso.get().load(R.drawable.ic_icon_edit_text).into(mTextButton, null);

            okButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checked, null));
            exitButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_cancel, null));

            // A tap on the video closes the editor if it is open, and does nothing otherwise.
            mVideoLayout.setOnClickListener((View view) -> {
                if (mEditTextLayout != null) {
                    if (mEditTextLayout.getVisibility() == View.VISIBLE)
                        handleEditTextView();
                }
            });

            ThemeUtils.hideStatusBar(this);
            mToolBar = findViewById(R.id.toolbar);
            setToolBar(mToolBar);
            handleSequence();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setToolBar(GNTToolbar customToolbar) {
        setSupportActionBar(customToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        customToolbar.setNavigationIcon(new LayerDrawableBuilder(this).getLayerDrawable(R.drawable.icon_back_filled));
        customToolbar.setNavigationOnClickListener(NavigationOnClickListener -> {
            onBackPressed();
        });
        if (mSettings != null) {
            DefaultSettings.Style style = mSettings.getSettings().getStyle();
            // The status bar is tinted only above KitKat, and only when the style does not hide
            // it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !style.getAppearance().isStatus_bar_hidden()) {
                ThemeUtils.colorizeStatusBar(this);
            }
        }
    }

    private void handleSequence() {
        if (mInitSequence) {
            mButtonNext.setVisibility(View.VISIBLE);
            mSendButtonLayout.setVisibility(View.GONE);

            // The button is disabled while the sequence is started, then enabled again. The typed
            // text goes along as the sequence description. onActivityResult later reads the screen
            // name and tag from a RESULT_OK result for request code 0.
            mButtonNext.setOnClickListener(view -> {
                mButtonNext.setEnabled(false);
                Sequence sequence = new Sequence();
                sequence.setType(WSSequenceActivity.TYPE_SCRENNNAME);
                sequence.setDescription(mEditText.getText().toString());
                WSSequenceActivity.initSequence(mActivity, sequence);
                mButtonNext.setEnabled(true);
            });
        }
    }


    /**
     * Switches between the text button row and the editor, and shows or hides the soft keyboard to
     * match.
     */
    private void handleEditTextView() {
        if (mEditTextLayout.getVisibility() == View.VISIBLE) {
            mEditTextLayout.setVisibility(View.GONE);
            mTextLayout.setVisibility(View.VISIBLE);
            AppUtils.hideSoftKeyboard(this, mEditText);
        } else {
            mEditTextLayout.setVisibility(View.VISIBLE);
            mTextLayout.setVisibility(View.GONE);
            AppUtils.showSoftKeyboard(this, mEditText);
        }
    }

    /**
     * The thumbnail is always deleted. The video is kept when it came from the gallery. A null
     * path throws inside the try, and the error is logged rather than passed on.
     */
    private void deleteFiles() {
        try {
            new File(mThumbnailPath).delete();
            if (!mFromGallery) {
                new File(mVideoPath).delete();
            }
            GntLog.info("Files deleted");
        } catch (Exception e) {
            e.printStackTrace();
            GntLog.error("Files not deleted");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ThemeUtils.hideStatusBar(this);
        if (mVideoPath != null) {
            if (!mVideoPath.isEmpty()) {
                // Called on every resume, so playback restarts from a freshly set URI after the
                // activity returns to the foreground.
                setVideo();
            }
        }
        // Rotation is allowed while the activity is visible. onPause locks the screen to portrait
        // again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onPause() {
        super.onPause();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ThemeUtils.hideStatusBar(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            handleIntentData(data);
            // Uses the sequence result straight away to send, so the screen name and tag are set
            // before the worker data is built.
            send();
        }
    }

    private void handleIntentData(Intent data) {
        try {
            Gson gson = new Gson();
            // If the extra is missing or cannot be parsed, the exception is caught and mScreenName
            // and mTag keep their previous values, which start as empty strings.
            Sequence sequence = gson.fromJson(data.getStringExtra("sequence"), Sequence.class);
            mScreenName = sequence.getScreenName();
            mTag = sequence.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GntLog.info(TAG, "Screen name: " + mScreenName);
        GntLog.info(TAG, "Tag: " + mTag);
    }


    private void send() {
        try {
            if (mIsAutoFeature) {
                DialogHelper.showAutoFeatureDialog(mActivity, null, mDialogCallback);
            } else {
                addToQueue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the worker data before finish(), while the description text is still available.
     */
    private void scheduleUploadTask() {
        setupUploadWorker();
        AppUtils.hideSoftKeyboard(mActivity, mEditText);
        finish();
    }

    @Override
    public void onBackPressed() {
        deleteFiles();
        AppUtils.hideSoftKeyboard(mActivity, mEditText);
        super.onBackPressed();
    }

    private void addToQueue() {

        // The record is marked IN_PROGRESS with type "VID". A description is added only when the
        // editor text is not empty.
        UploadData data = new UploadData(mContainer, "VID");
        data.setState(UploadData.IN_PROGRESS);
        data.setMedia(new File(mVideoPath));
        data.setThumbnail(new File(mThumbnailPath));
        data.setAutofeature(mAutoFeature);

        if (mEditText != null) {
            if (!mEditText.getText().toString().isEmpty()) {
                data.setDescription(mEditText.getText().toString());
            }
        }

        // The upload task is scheduled whether or not the insertion succeeds
        DataRepository.getInstance(getApplication()).insert(data, new DataRepository.InsertCallback() {
            @Override
            public void onSuccess(long wordId) {
                mId = wordId;
                scheduleUploadTask();
            }

            @Override
            public void onError() {
                GntLog.error(TAG, "Database insertion error");
                scheduleUploadTask();
            }
        });
    }

    private void setupUploadWorker() {
        try {
            CameraUtils2.addVideoToGallery(this, mVideoPath);
            // The keys match the fields of the database record, plus screenname and tag from the
            // sequence result. If anything here throws, nothing is enqueued, but
            // scheduleUploadTask still closes the screen.
            Data.Builder data = new Data.Builder().putInt("id", (int) mId).putString("container_id", mContainer)
                    .putString("screenname", mScreenName).putString("tag", mTag)
                    .putString("video_path", mVideoPath).putString("thumbnail_path", mThumbnailPath)
                    .putString("autofeature", mAutoFeature);
            if (mEditText != null) {
                if (!mEditText.getText().toString().isEmpty()) {
                    data.putString("description", mEditText.getText().toString());
                }
            }
            WorkEnqueuer.enqueueWorker(data, false, WSVideoUploadWorker.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setVideo() {
        // Sets a new MediaController and prepared listener on each call. The looping flag is set
        // again in onPrepared.
        this.mVideoView.setMediaController(new MediaController(this));
        this.mVideoView.setVideoURI(Uri.parse(mVideoPath));
        this.mVideoView.setOnPreparedListener(mOnPreparedListener);
        this.mVideoView.start();
    }

    private void setParameters() {
        if (getIntent() != null) {
            this.mContainer = getIntent().getStringExtra("container_id");
            this.mVideoPath = getIntent().getStringExtra("video_path");
            this.mThumbnailPath = getIntent().getStringExtra("thumbnail_path");
            this.mFromGallery = getIntent().getBooleanExtra("from_gallery", false);
            this.mIsAutoFeature = getIntent().getBooleanExtra("autofeature", false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // checks the orientation of the screen
        try {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
            // Fills the screen, with dp converted to px, whenever the new orientation is portrait
            // or the video is landscape. A portrait video in landscape gets its own pixel size
            // instead: a 720x1280 clip gives a height of 1280 and a width of 720. Until the player
            // is prepared, the old params are kept.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT | !mIsPortraitVideo) {

                params.height = AppUtils.convertDpToPixel(newConfig.screenHeightDp);
                params.width = AppUtils.convertDpToPixel(newConfig.screenWidthDp);
            } else {
                if (this.mMediaPlayer != null) {
                    params.height = this.mMediaPlayer.getVideoHeight();
                    params.width = this.mMediaPlayer.getVideoWidth();
                }
            }
            mVideoView.setLayoutParams(params);
            mVideoView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
