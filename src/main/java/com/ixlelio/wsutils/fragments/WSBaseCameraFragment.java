/*
 * Drives a camera screen that takes photos, records video or accepts an image or video picked from
 * the gallery, switches between capture, upload and share menus, and hands each result to
 * background workers for saving and uploading. A photo goes from the camera callback's
 * onPictureTaken to a file written on one lazily started HandlerThread, and to a preview bitmap
 * built by handleOnPictureTaken. The upload button, the "camera" sequence broadcast or a composer
 * result then call scheduleUploadTask, which packs a CamSettings object into WorkManager input and
 * clears the capture state. Gallery picks come back through onActivityResult to
 * resolveFullscreenPath or resolveSquarePath, whose temp file path is kept in SharedPreferences so
 * onResume can rebuild it. State shared by these paths lives in mFile, mGalleryFile,
 * mCurrentImage, the static mData and the preview sizes; the setters are read from onCreate and
 * onViewCreated onward, so they take effect there only when called first.
 */
package com.ixlelio.wsutils.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera.CameraInfo;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntConstants;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.Rotate3dAnimation;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.camera.CameraUtils;
import com.ixlelio.gntutils.camera.CameraUtils2;
import com.ixlelio.gntutils.camera.VideoRecorder;
import com.ixlelio.gntutils.camera.core.AspectRatio;
import com.ixlelio.gntutils.camera.core.BitmapUtils;
import com.ixlelio.gntutils.camera.core.CameraConstants;
import com.ixlelio.gntutils.camera.crop.ImageCropper;
import com.ixlelio.gntutils.camera.views.GNTCameraView;
import com.ixlelio.gntutils.media.MediaUtils;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.gntutils.widgets.GNTProgressBar;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.gntutils.widgets.GNTVideoButton;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSMediaPlayerActivity;
import com.ixlelio.wsutils.adapters2.DialogHelper;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.database.upload.UploadData;
import com.ixlelio.wsutils.fragments.camera.WSTextOverlayTouchListener;
import com.ixlelio.wsutils.objects.CamSettings;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.RemoteSettings;
import com.ixlelio.wsutils.objects.Sequence;
import com.ixlelio.wsutils.repository.DataRepository;
import com.ixlelio.wsutils.session.SessionManager;
import com.ixlelio.wsutils.tasks.WorkEnqueuer;
import com.ixlelio.wsutils.tasks.worker.WSImageProcessingWorker;
import com.ixlelio.wsutils.tasks.worker.WSSavingWorker;
import com.ixlelio.wsutils.viewmodel.ItemViewModel;
import com.ixlelio.wsutils.toast.IconToast;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * The type Ws base camera fragment.
 */
public class WSBaseCameraFragment extends BaseFragment implements View.OnSystemUiVisibilityChangeListener, Observer<List<UploadData>> {
    /**
     * The constant IMAGE_SIZE.
     */
    protected static final int IMAGE_SIZE = 1024;
    /**
     * The constant TYPE_IMAGE.
     */
    public static final int TYPE_IMAGE = 0;
    /**
     * The constant TYPE_IMAGE_SQUARE.
     */
    public static final int TYPE_IMAGE_SQUARE = 1;
    /**
     * The constant TYPE_VIDEO.
     */
    public static final int TYPE_VIDEO = 2;
    /**
     * The gallery type codes passed to openGallery. The request codes openGallery starts pickers
     * with (0 for images, 2 for video, 3 for both) equal these values, and onActivityResult
     * switches on those same literals, so changing a constant here does not change the request
     * code.
     */
    public static final int TYPE_IMAGE_AND_VIDEO = 3;
    /**
     * Name of the private SharedPreferences file whose "ws_file_path" entry holds the path of the
     * last prepared gallery temp file. saveGalleryImagePath writes it, getGalleryImagePath reads
     * it in onResume and calculateFinalImage, and deleteGalleryImagePath removes it on cancel,
     * reset and final save.
     */
    private static final String KEY_GALLERY_FILE = "ws_gallery_file";
    /**
     * Log tag for the GntLog calls in onPictureTaken and onChanged.
     */
    private static final String TAG = WSBaseCameraFragment.class.getCanonicalName();
    /**
     * The M data.
     */
   public static byte[] mData;
    /**
     * The M camera view.
     */
    public GNTCameraView mCameraView;
    /**
     * The M cancel button.
     */
    public ImageView mCancelButton;
    /**
     * The M capture button.
     */
    public ImageView mCaptureButton;
    /**
     * The M current image.
     */
    public Bitmap mCurrentImage;
    /**
     * The M camera id.
     */
    public int mCameraId;
    /**
     * The M overlay view.
     */
    public ImageView mOverlayView;
    /**
     * The M master overlay.
     */
    public Bitmap mMasterOverlay;
    /**
     * The M parent content.
     */
    public Content mParentContent;
    /**
     * The M view mode.
     */
    public VIEW_MODE mViewMode = VIEW_MODE.DEFAULT;
    /**
     * The M display orientation.
     */
    public int mDisplayOrientation = 0;
    /**
     * The enum View mode.
     */
    public enum VIEW_MODE {
        /**
         * Default view mode.
         */
        DEFAULT, /**
         * Hide status view mode.
         */
        HIDE_STATUS, /**
         * Hide status and nav view mode.
         */
        HIDE_STATUS_AND_NAV
    }

    /**
     * The M mode.
     */
    protected WSProducerMultiPageFragment.CAMERA_MODE mMode = WSProducerMultiPageFragment.CAMERA_MODE.FULL_SCREEN;
    /**
     * The M upload view.
     */
    protected View mUploadView;
    /**
     * The M blocking overlay.
     */
    protected View mBlockingOverlay;
    /**
     * The M gallery background.
     */
    protected View mGalleryBackground;
    /**
     * The M layout camera action.
     */
    protected View mLayoutCameraAction;
    /**
     * The M action bar.
     */
    protected androidx.appcompat.app.ActionBar mActionBar;
    /**
     * The M toolbar.
     */
    protected GNTToolbar mToolbar;
    /**
     * The M tool bar title.
     */
    protected TextView mToolBarTitle;
    /**
     * The M capture info text.
     */
    protected TextView mCaptureInfoText;
    /**
     * The M edit text view.
     */
    protected EditText mEditTextView;
    /**
     * The M flash light button.
     */
    protected ImageView mFlashLightButton;
    /**
     * The M change camera layout.
     */
    protected View mChangeCameraLayout;
    /**
     * The M change camera center icon.
     */
    protected ImageView mChangeCameraCenterIcon;
    /**
     * The M change camera button.
     */
    protected ImageView mChangeCameraButton;
    /**
     * The M gallery photo view.
     */
    protected ImageView mGalleryPhotoView;
    /**
     * The M upload button.
     */
    protected ImageView mUploadButton;
    /**
     * The M upload image.
     */
    protected ImageView mUploadImage;
    /**
     * The M current image view.
     */
    protected ImageView mCurrentImageView;
    /**
     * The M blocking icon.
     */
    protected ImageView mBlockingIcon;
    /**
     * The M error icon.
     */
    protected ImageView mErrorIcon;
    /**
     * The M button gallery.
     */
    protected ImageView mButtonGallery;
    /**
     * The M save button.
     */
    protected ImageView mSaveButton;
    /**
     * The M circle video animation view.
     */
    protected GNTVideoButton mCircleVideoAnimationView;
    /**
     * The M progress bar.
     */
    protected GNTProgressBar mProgressBar;
    /**
     * The M interaction view.
     */
    protected RelativeLayout mInteractionView;
    /**
     * The M layout camera upload.
     */
    protected LinearLayout mLayoutCameraUpload;
    /**
     * The M layout camera share.
     */
    protected LinearLayout mLayoutCameraShare;
    /**
     * The M current orientation.
     */
    protected int mCurrentOrientation = 0;
    /**
     * The M supported type.
     */
    protected String mSupportedType = "ws_board";
    /**
     * The M container.
     */
    protected String mContainer;
    /**
     * The M auto feature.
     */
    protected String mAutoFeature = "0";
    /**
     * The M enabled.
     */
    protected String mEnabled = "1";
    /**
     * The M disabled.
     */
    protected String mDisabled = "0";
    /**
     * The M description.
     */
    protected String mDescription = "";
    /**
     * The M screen name.
     */
    protected String mScreenName = "";
    /**
     * The M tag.
     */
    protected String mTag = "";
    /**
     * The M orientation.
     */
    protected String mOrientation = "all";
    /**
     * The M color.
     */
    protected String mColor = "";
    /**
     * The M message key.
     */
    protected String mMessageKey = "";
    /**
     * The M background handler.
     */
    protected Handler mBackgroundHandler;
    /**
     * The M broadcaster.
     */
    protected LocalBroadcastManager mBroadcaster;
    /**
     * The M camera callback.
     */
    protected GNTCameraView.CameraCallback mCallback = new GNTCameraView.CameraCallback() {

        // Runs once the camera view reports that it is open. setUpView lays out the interaction
        // area and preview views for the current mode (it returns at once while mCameraView or
        // mInteractionView is null), and setToolBar installs the toolbar only while the fragment
        // is added.
        @Override
        public void onCameraOpened(GNTCameraView cameraView) {
            setUpView();
            setToolBar();

        }

        // Nothing is done when the camera closes; onPause stops the camera itself.
        @Override
        public void onCameraClosed(GNTCameraView cameraView) {

        }

        // Receives the JPEG bytes of a still picture. File writing and worker scheduling are moved
        // onto the background handler, while outside quick mode the preview bitmap is decoded
        // right here on the calling thread, so the two steps run side by side on the same byte
        // array.
        @Override
        public void onPictureTaken(final GNTCameraView cameraView, final byte[] data) {
            // The upload button stays disabled until the background step below has finished, with
            // success or failure, so the upload listener does not run while mFile still holds the
            // previous file or null.
            mUploadButton.setEnabled(false);
            // Drops the previous preview, marks the picture as coming from the camera
            // (mFromGallery 0, against 1 set by resolveSquarePath) and keeps the raw bytes in the
            // static mData, which the gallery resolvers clear again.
            mCurrentImage = null;
            mFromGallery = 0;
            mData = data;
            // The camera id is copied into a local so that the background task and the quick-mode
            // upload use the camera that took this picture, even if switchLayouts changes
            // mCameraId before the task runs.
            final int cameraTmp = mCameraId;
            // The preview size is sampled now, at capture time; handleOnPictureTaken fits the
            // bitmap to it and both workers receive it as the target width and height.
            mPreviewWidth = mCameraView.getMeasuredWidth();
            mPreviewHeight = mCameraView.getMeasuredHeight();
            // The display orientation of the picture is kept in a local for the lambdas and in
            // mDisplayOrientation for later calls to scheduleUploadTask(int, int) from the upload
            // button, dialogs and broadcasts.
            final int displayOrientation = mCameraView.getPictureDisplayOrientation();
            mDisplayOrientation = displayOrientation;
            // Tasks posted here run one at a time, in posting order, on the single background
            // thread from getBackgroundHandler, which the save path and waitForMediaPlayer also
            // use.
            getBackgroundHandler().post(() -> {

                try {
                    // The bytes are decoded to a bitmap and written to a file by
                    // CameraUtils2.getFile; mFile is assigned on this background thread and later
                    // read on the UI thread when an upload is scheduled.
                    Bitmap bitmap = BitmapUtils.getBitmapFromByteStream(data);
                    File bitmapFile = CameraUtils2.getFile(getContext(), bitmap);
                    mFile = bitmapFile;
                    GntLog.i(TAG, "File: " + mFile);

                    // For the "ws_channel" type the saving worker is skipped here, because
                    // setupUploadWorker enqueues it for that type when the upload is scheduled.
                    if(!mSupportedType.equals("ws_channel")) {
                        setupImageSavingWorker(bitmapFile, cameraTmp, displayOrientation);
                    }

                    // In quick mode the upload is scheduled on the UI thread straight from the
                    // written file, and the preview bitmap is built on this background thread after
                    // the file exists. No upload menu is shown.
                    if(mIsQuickMode) {
                        // Unlike the two-argument overload, scheduleUploadTask(File, int, int)
                        // does not call showUploadView. It still reaches setupUploadWorker, whose
                        // resetParams nulls mFile and mGalleryFile on the main thread.
                        new Handler(Looper.getMainLooper()).post(() -> scheduleUploadTask(bitmapFile, cameraTmp, displayOrientation));
                        // In quick mode the preview bitmap is built on this background thread,
                        // after the file exists; handleOnPictureTaken routes its own UI work
                        // through runOnUiThread.
                        handleOnPictureTaken(data, cameraTmp, displayOrientation);
                    }

                    // Re-enables the capture button, disabled by handleOnCapture, and the upload
                    // button, disabled at the start of this callback, once the file step has
                    // finished; skipped when mActivity is null.
                    if(mActivity != null) {
                        mActivity.runOnUiThread(() -> {
                            mCaptureButton.setEnabled(true);
                            mUploadButton.setEnabled(true);
                        });
                    }

                } catch (Exception e) {
                    // On any failure the buttons are re-enabled, the screen returns to the capture
                    // menu and a generic error toast is shown; mFile keeps whatever value it had
                    // before if the failure happened before it was assigned.
                    e.printStackTrace();
                    if (mActivity != null) {
                        mActivity.runOnUiThread(() -> {
                            mCaptureButton.setEnabled(true);
                            mUploadButton.setEnabled(true);
                            captureMenuView();
                            ToastUtils.showToast(mActivity, AppUtils.getPoliteText(mActivity, R.string.polite_default_error_message, R.string.default_error_message), Toast.LENGTH_LONG);
                        });
                    }
                }

            });

            // Outside quick mode the preview is built on the callback thread while the background
            // task is still writing the file, so the upload menu can show the image without
            // waiting for the write.
            if (!mIsQuickMode) {
                handleOnPictureTaken(data, cameraTmp, displayOrientation);
            }
        }
    };
    /**
     * The M view.
     */
    protected View mView;
    /**
     * The M settings.
     */
    protected DefaultSettings mSettings;
    /**
     * The M file.
     */
    protected File mFile;
    /**
     * The M gallery file.
     */
    protected File mGalleryFile;
    /**
     * The M counter.
     */
    protected int mCounter = 30;
    /**
     * The M count down timer.
     */
    protected CountDownTimer mCountDownTimer;
    /**
     * The M has top margin.
     */
    protected boolean mHasTopMargin = false;
    /**
     * The M target size.
     */
    protected int mTargetSize = 400;
    /**
     * The M ratio.
     */
    protected float mRatio = 1.0f;
    /**
     * The M from gallery.
     */
    public int mFromGallery = 0;
    /**
     * The M alpha.
     */
    protected float mAlpha = 0.7f;
    /**
     * The M is portrait.
     */
    protected boolean mIsPortrait = false;
    /**
     * The M is landscape.
     */
    protected boolean mIsLandscape = false;
    /**
     * The M portrait only.
     */
    protected boolean mPortraitOnly = false;
    /**
     * The M video portrait only.
     */
    protected boolean mVideoPortraitOnly = false;
    /**
     * The M landscape only.
     */
    protected boolean mLandscapeOnly = false;
    /**
     * The M video landscape only.
     */
    protected boolean mVideoLandscapeOnly = false;
    /**
     * The M is auto feature.
     */
    protected boolean mIsAutoFeature = false;
    /**
     * The M is quick mode.
     */
    protected boolean mIsQuickMode = false;
    /**
     * The M nav bar height.
     */
    protected int mNavBarHeight = 0;
    /**
     * The M preview width.
     */
    protected int mPreviewWidth;
    /**
     * The M preview height.
     */
    protected int mPreviewHeight;
    /**
     * The M camcorder profile.
     */
    protected int mCamcorderProfile = CamcorderProfile.QUALITY_HIGH;
    /**
     * The M aspect ratio.
     */
    protected AspectRatio mAspectRatio = AspectRatio.of(4, 3);
    /**
     * The M remote settings.
     */
    protected RemoteSettings mRemoteSettings;
    /**
     * The M multi page callback.
     */
    protected WSProducerMultiPageFragment.Callback mMultiPageCallback;
    /**
     * The M app bar title.
     */
    protected String mAppBarTitle = "";
    /**
     * The M progress dialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * The M is key board shown.
     */
    protected boolean mIsKeyBoardShown = false;
    /**
     * The M text overlay touch listener.
     */
    protected WSTextOverlayTouchListener mTextOverlayTouchListener;
    /**
     * The M on cancel click listener.
     */
    protected View.OnClickListener mOnCancelClickListener = new View.OnClickListener() {
        // Cancel returns the UI to the capture menu and discards the pending result: the persisted
        // gallery path is cleared, the gallery temp file is removed from the media gallery and
        // deleted, and the captured file is deleted. Both references are nulled so a later upload
        // cannot pick them up.
        @Override
        public void onClick(View v) {
            resetView();
            deleteGalleryImagePath(getContext());
            // The gallery file is first removed from the media gallery by its path and only then
            // deleted from disk, and the path is read before the field is nulled.
            if (mGalleryFile != null) {
                CameraUtils2.removeImageFromGallery(mGalleryFile.getAbsolutePath(), getContext());
                CameraUtils2.deleteFile(mGalleryFile.getAbsolutePath());
                mGalleryFile = null;
            }

            // The captured file is deleted only if it exists; mFile is left unchanged when the
            // file is already gone.
            if (mFile != null && mFile.exists()) {
                CameraUtils2.deleteFile(mFile);
                mFile = null;
            }
        }
    };
    /**
     * The M on camera change click listener.
     */
    protected View.OnClickListener mOnCameraChangeClickListener = view -> switchLayouts();
    /**
     * The M on flash light click listener.
     */
    protected View.OnClickListener mOnFlashLightClickListener = new View.OnClickListener() {
        // Toggles the flash. With the front camera a toast is shown and nothing changes, because
        // the front camera gets no flash here (handleFlashLightButton also leaves the button
        // disabled for it).
        @Override
        public void onClick(View view) {

            if (mCameraId == CameraInfo.CAMERA_FACING_FRONT) {
                Toast.makeText(mActivity.getBaseContext(), mActivity.getString(R.string.no_flash_on_front_camera), Toast.LENGTH_SHORT).show();
                return;
            } else {
                // The change is applied inside the flip animation callback. While recording, the
                // mode cycles between torch and off; otherwise between on and off. For example,
                // tapping during a recording whose flash is FLASH_ON sets FLASH_TORCH, because
                // only torch counts as lit in the recording branch.
                AnimationUtils2.flipAnimation(mFlashLightButton, () -> {
                    if (mCameraView != null) {
                        int flash = R.drawable.icon_flash_off;
                        if (mCameraView.isRecording()) {
                            if (mCameraView.getFlash() != CameraConstants.FLASH_TORCH) {
                                flash = R.drawable.icon_flash_on;
                                mCameraView.setFlash(CameraConstants.FLASH_TORCH);
                            } else {
                                mCameraView.setFlash(CameraConstants.FLASH_OFF);
                            }
                        } else {
                            if (mCameraView.getFlash() != CameraConstants.FLASH_ON) {
                                flash = R.drawable.icon_flash_on;
                                mCameraView.setFlash(CameraConstants.FLASH_ON);
                            } else {
                                mCameraView.setFlash(CameraConstants.FLASH_OFF);
                            }
                        }
                        // The icon starts as flash off and is switched to flash on only in the
                        // branches that turned a light mode on, so the button always shows the
                        // mode just set.
                        Drawable imageDrawable = ResourcesCompat.getDrawable(getResources(), flash, null);
                        mFlashLightButton.setImageDrawable(imageDrawable);
                    }
                });
            }
        }
    };
    /**
     * The M on capture click listener.
     */
    protected View.OnClickListener mOnCaptureClickListener = new View.OnClickListener() {
        // A tap on the capture button needs an active session, then storage write permission.
        // While a video is recording the tap stops it and opens the player; otherwise it takes a
        // still picture. Without a session the login dialog is shown, and without permission it is
        // requested, and the tap is not retried.
        @Override
        public void onClick(View v) {

            if(SessionManager.getInstance().isSessionActive()) {
                if (PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.STORAGE_WRITE_PERMISSION)) {
                    if (mCameraView != null) {
                        if (mCameraView.isRecording()) {
                            openMediaPlayer();
                        } else {
                            handleOnCapture();
                        }
                    } else  {
                        ToastUtils.showToast(getContext(), AppUtils.getPoliteText(getContext(), R.string.polite_default_error_message, R.string.default_error_message), Toast.LENGTH_LONG);
                    }
                } else {
                    PermissionHelper.requestPermission(mActivity, PermissionHelper.STORAGE_WRITE_PERMISSION);
                }
            } else {
                DialogHelper.showLoginDialog(mActivity);
            }
        }
    };
    /**
     * The M on capture long click listener.
     */
    protected View.OnLongClickListener mOnCaptureLongClickListener = new View.OnLongClickListener() {
        // A long press starts video recording. It needs an active session and the combined storage
        // and audio record permission; a long press during a recording stops it through
        // openMediaPlayer instead.
        @Override
        public boolean onLongClick(View v) {

            if(SessionManager.getInstance().isSessionActive()) {
                if (PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.STORAGE_WRITE_AND_AUDIO_RECORD_PERMISSION)) {
                    if (mCameraView.isRecording()) {
                        openMediaPlayer();
                    } else {

                        // Recording starts only when the camera view reports enough storage;
                        // otherwise a "not enough memory" toast is shown and nothing else changes.
                        if (mCameraView.isStorageAvailable()) {

                            if (mFlashLightButton != null) {
                                mFlashLightButton.setVisibility(View.VISIBLE);
                            }

                            // A flash set to FLASH_ON is turned into torch before recording, so
                            // the light stays on for the whole clip; stopRecording later turns
                            // both modes off and resets the icon.
                            if (mCameraView.getFlash() == CameraConstants.FLASH_ON) {
                                mCameraView.setFlash(CameraConstants.FLASH_TORCH);
                            }
                            // The finish listener is attached after recording starts;
                            // mOnFinishCallback stops the recording and launches the player when
                            // the recorder reports that it has finished.
                            mCameraView.startRecording();
                            mCameraView.setOnFinishListener(mOnFinishCallback);

                            if (mCircleVideoAnimationView != null) {
                                // The circular progress animation runs for the maximum video
                                // duration from the remote settings, the same value startTimer
                                // counts down from, so the ring and the toolbar countdown end
                                // together.
                                mCircleVideoAnimationView.start(mRemoteSettings.getRemote().getVID().getMaxDuration());
                            }

                            if (mToolBarTitle != null) {
                                mToolBarTitle.setVisibility(View.VISIBLE);
                            }

                            if (mButtonGallery != null) {
                                mButtonGallery.setVisibility(View.GONE);
                            }

                            if (mCaptureInfoText != null) {
                                AnimationUtils2.scaleFadeOutAnimation(mInteractionView, mCaptureInfoText, 0.5f, null);
                            }

                            // Switching cameras is blocked during recording by clearing the icon
                            // and disabling the button; setCameraSwitchIcon and setEnabled(true)
                            // in openMediaPlayer and mOnFinishCallback restore them.
                            mChangeCameraButton.setImageDrawable(null);
                            mChangeCameraButton.setEnabled(false);

                            if (mChangeCameraCenterIcon != null) {
                                mChangeCameraCenterIcon.setImageDrawable(null);
                            }

                            // Disables the capture button for two seconds so that a tap right
                            // after the long press does not stop the new recording at once.
                            waitForMediaPlayer();

                            // The recording icon and the countdown are started on the UI thread;
                            // the context is cast to Activity, which holds because the fragment's
                            // context is its host activity.
                            if (getContext() != null) {
                                ((Activity) getContext()).runOnUiThread(() -> {
                                    Picasso.get()
                                            .load(R.drawable.ic_icon_recording)
                                            .into(mCaptureButton, null);
                                    startTimer();
                                });
                            }
                        } else {
                            ToastUtils.showToast(mActivity, mActivity.getResources().getString(R.string.not_enough_memory));
                        }
                    }
                } else {
                    PermissionHelper.requestPermission(mActivity, PermissionHelper.STORAGE_WRITE_AND_AUDIO_RECORD_PERMISSION);
                }
            } else {
                DialogHelper.showLoginDialog(mActivity);
            }
            // Returns false, so the long press is reported to the view as not consumed.
            return false;
        }
    };
    /**
     * The M on gallery click listener.
     */
    protected View.OnClickListener mOnGalleryClickListener = view -> openGallery(mRemoteSettings != null && mRemoteSettings.getRemote().getVID().isEnabled() ? TYPE_IMAGE_AND_VIDEO : TYPE_IMAGE);
    /**
     * The M on upload click listener.
     */
    protected View.OnClickListener mOnUploadClickListener = new View.OnClickListener() {
        // Upload needs an active session and either free memory or an already prepared gallery
        // file (see hasMemory). With auto feature on, the dialog's callbacks schedule the upload
        // later; otherwise the upload is scheduled at once with auto feature "0" and the board
        // approval dialog is shown.
        @Override
        public void onClick(View view) {

            if(SessionManager.getInstance().isSessionActive()) {
                if(!hasMemory()) return;

                if (mIsAutoFeature) {
                    DialogHelper.showAutoFeatureDialog(mActivity, mOnDismissListener, mDialogCallback);
                } else {
                    mAutoFeature = mDisabled;
                    scheduleUploadTask(mCameraId, mDisplayOrientation);
                    createUploadSuccessDialogForBoards();
                }
                // The view is reset right away, even while the auto-feature dialog is still open;
                // mFile stays set until the dialog callback schedules the upload, because
                // resetView does not touch the file fields.
                resetView();

            } else {
                DialogHelper.showLoginDialog(mActivity);
            }
        }
    };
    /**
     * The M on save click listener.
     */
    protected View.OnClickListener mOnSaveClickListener = view -> {
        // Composites the master overlay onto mCurrentImage first, because save writes
        // mCurrentImage as it is when the background task runs. If permission is missing, save
        // requests it and onRequestPermissionsResult repeats both steps once it is granted.
        calculateFinalImage(true);
        save(true);
    };
    /**
     * The M on finish callback.
     */
    VideoRecorder.OnFinishListener mOnFinishCallback = new VideoRecorder.OnFinishListener() {
        // Called when the recorder finishes on its own. It stops the recording, opens the player
        // with the video and its thumbnail, and dismisses the progress dialog that startTimer's
        // onFinish may have shown; the switch button and gallery button are restored either way.
        @Override
        public void onFinish() {
            stopRecording();

            if (mCameraView.getVideo() != null) {
                File videoFile = mCameraView.getVideo();
                if (videoFile != null) {
                    File videoThumb = mCameraView.getThumbnail();
                    WSMediaPlayerActivity.launch(mActivity, mContainer, videoFile.getAbsolutePath(), videoThumb.getAbsolutePath(), mIsAutoFeature);

                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
            }

            if (mChangeCameraButton != null) {
                mChangeCameraButton.setEnabled(true);
                setCameraSwitchIcon();
            }

            if (mButtonGallery != null) {
                mButtonGallery.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * The M dialog callback.
     */
    protected DialogHelper.ConfirmationCallback mDialogCallback = new DialogHelper.ConfirmationCallback() {
        // Auto-feature dialog answers: negative stores mDisabled ("0"), positive stores mEnabled
        // ("1"), and both schedule the upload. The value reaches the worker through
        // CamSettings.setAuto_feature in setupUploadWorker, so it has to be set before
        // scheduleUploadTask is called.
        @Override
        public void onNegativeClick(androidx.appcompat.app.AlertDialog dialog) {
            dialog.dismiss();
            mAutoFeature = mDisabled;
            scheduleUploadTask(mCameraId, mDisplayOrientation);
        }

        @Override
        public void onPositiveClick(androidx.appcompat.app.AlertDialog dialog) {
            dialog.dismiss();
            mAutoFeature = mEnabled;
            scheduleUploadTask(mCameraId, mDisplayOrientation);
        }
    };
    /**
     * The M on dismiss listener.
     */
    protected DialogInterface.OnDismissListener mOnDismissListener = dialog -> handleViewMode();
    /**
     * The M upload observer.
     */
    protected BroadcastReceiver mUploadObserver = new BroadcastReceiver() {
        // Listens on the local broadcast action "ws_upload_observer". When the boolean extra
        // "upload_actions" is true and the type is "ws_board", the upload thumbnail and progress
        // views are hidden and an IconToast is shown for the current orientation; other cases are
        // ignored.
        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts with no intent or no action are ignored before the action is compared.
            if (intent == null || intent.getAction() == null) {
                return;
            } else if (intent.getAction().equals("ws_upload_observer")) {
                boolean isResump = intent.getBooleanExtra("upload_actions", false);
                if(isResump && mSupportedType.equals("ws_board")) {
                    hideUploadView();
                    new IconToast(getContext(), mCurrentOrientation, isResump);

                }
            }
        }
    };
    /**
     * The M view model.
     */
    private ItemViewModel mViewModel;
    /**
     * The M sequence observer.
     */
    private BroadcastReceiver mSequenceObserver = new BroadcastReceiver() {
        // Registered for three actions, but only "camera" is handled. The "sequence" extra is
        // parsed with Gson into a Sequence for description, screen name and tag. A null extra
        // makes fromJson return null, the getter call throws and is caught, and the old values
        // stay, yet the upload below is still scheduled.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            } else if (intent.getAction().equals("camera")) {
                try {
                    String jsonSequence = intent.getStringExtra("sequence");
                    Gson gson = new Gson();
                    Sequence obj = gson.fromJson(jsonSequence, Sequence.class);

                    mDescription = obj.getDescription();
                    mScreenName = obj.getScreenName();
                    mTag = obj.getTag();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same choice as the upload button: the auto-feature dialog, or an immediate
                // upload with auto feature disabled followed by the board approval dialog; unlike
                // the button, the view is not reset here.
                if (mIsAutoFeature) {
                    DialogHelper.showAutoFeatureDialog(mActivity, mOnDismissListener, mDialogCallback);
                } else {
                    mAutoFeature = mDisabled;
                    scheduleUploadTask(mCameraId, mDisplayOrientation);
                    createUploadSuccessDialogForBoards();
                }
            }
        }
    };

    /**
     * Removes the stored gallery path so onResume no longer restores it; a null context makes this
     * a no-op. apply() writes asynchronously, so a read right after on the same SharedPreferences
     * object already sees the removal.
     */
    public static void deleteGalleryImagePath(Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(KEY_GALLERY_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("ws_file_path").apply();
        }
    }

    /**
     * Decodes a bitmap from a URL by opening the URL's content stream and blocking until it is
     * read. Malformed URLs and IO errors return null; other exceptions, such as the one Android
     * raises for network access on the main thread, are not caught here.
     */
    protected static Bitmap loadBitmap(String url) {
        try {
            return BitmapFactory.decodeStream((InputStream) new URL(url).getContent());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the bitmap rotated to match the EXIF orientation of galleryFile, then, if it is
     * square, scaled to mWidth by mWidth. Only the 90, 180 and 270 degree tags rotate; normal,
     * flipped and missing tags leave it as it is. A 1200x1200 bitmap tagged 90 is rotated and then
     * scaled to mWidth square.
     */
    private Bitmap adaptGalleryImage(Bitmap bitmap, File galleryFile) {

        try {
            if (null != galleryFile) {
                // A null file skips every step and returns the bitmap unchanged.
                androidx.exifinterface.media.ExifInterface exif = new androidx.exifinterface.media.ExifInterface(galleryFile.getAbsolutePath());

                // The tag is read with the androidx ExifInterface but compared with the
                // android.media constants; both classes use the same EXIF orientation codes, so
                // the cases match.
                int exifOrientation = exif.getAttributeInt("Orientation", androidx.exifinterface.media.ExifInterface.ORIENTATION_NORMAL);

                switch (exifOrientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = BitmapUtils.rotateBitmap(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = BitmapUtils.rotateBitmap(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = BitmapUtils.rotateBitmap(bitmap, 270);
                        break;
                }

                // Only square results are scaled; a rotated 1600x1200 bitmap keeps its size.
                if (bitmap != null && bitmap.getHeight() == bitmap.getWidth()) {
                    bitmap = BitmapUtils.scaleBitmap(bitmap, mWidth, mWidth);
                }

            }
        } catch (Exception e) {
            // Any failure, such as an unreadable file, is logged and the bitmap as it was at that
            // point is returned.
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Prepares mCurrentImage for saving: the persisted gallery path is cleared so onResume will
     * not reload the same pick, then the master overlay is drawn on top. With no current image,
     * nothing changes and a toast is shown only when showError is true; the permission-result path
     * passes false.
     */
    private void calculateFinalImage(boolean showError) {

        if (mCurrentImage != null) {

            String str = getGalleryImagePath(getContext());

            // getGalleryImagePath returns "" for a missing key or null context, so the delete runs
            // only when a path is actually stored.
            if (!str.isEmpty()) {
                deleteGalleryImagePath(getContext());
            }

            //Add master overlay

            addMasterOverlay();

        } else {
            if (showError && mActivity != null) {
                ToastUtils.showToast(mActivity, AppUtils.getPoliteText(mActivity, R.string.polite_default_error_message, R.string.default_error_message), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Flips the camera view between back and front, keeping the current aspect ratio, then updates
     * mCameraId through CameraUtils.changeCamera. The choice is based on mCameraId rather than the
     * view's own facing, so the two must stay in step; the flash and capture code also read
     * mCameraId.
     */
    private void changeCamera() {

        if (mCameraId == CameraInfo.CAMERA_FACING_BACK) {
            mCameraView.setFacing(CameraInfo.CAMERA_FACING_FRONT, mAspectRatio);
        } else {
            mCameraView.setFacing(CameraInfo.CAMERA_FACING_BACK, mAspectRatio);
        }

        mCameraId = CameraUtils.changeCamera(mCameraId);
        mCameraView.invalidate();
    }

    /**
     * Shows the "admin approve" OK dialog only for the "ws_board" type; both buttons just dismiss
     * it.
     */
    private void createUploadSuccessDialogForBoards() {
        if(mSupportedType.equals("ws_board")) {
            DialogFactory.createOKDialog(mActivity,
                    getString(R.string.admin_approve_title), getString(R.string.admin_approve_txt),  new DialogFactory.DialogClickListener() {
                        @Override
                        public void onNegativeClick(androidx.appcompat.app.AlertDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositiveClick(androidx.appcompat.app.AlertDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Renders the text overlay EditText to a file through its drawing cache. Returns null when
     * there is no EditText or when rendering or writing fails; callers check both null and
     * existence before using the file.
     */
    private File getTextOverlay() {
        if (mEditTextView != null) {
            try {
                mEditTextView.buildDrawingCache();
                return CameraUtils2.getFile(getContext(), mEditTextView.getDrawingCache());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Refreshes the flash button: it is cleared and disabled first, then re-enabled with an icon
     * only when the device has a flash light and the back camera is active, so the front camera
     * leaves it blank and disabled. Only FLASH_ON shows the "on" icon; torch and off both show
     * "off".
     */
    private void handleFlashLightButton() {
        mFlashLightButton.setImageDrawable(null);
        mFlashLightButton.setEnabled(false);
        Drawable iconFlash;

        if (mFlashLightButton != null && BitmapUtils.isFlashLightAvailable(getContext()) && mCameraView.getFacing() == CameraInfo.CAMERA_FACING_BACK) {

            int drawable = R.drawable.icon_flash_off;
            if (mCameraView.getFlash() == CameraConstants.FLASH_ON) {
                drawable = R.drawable.icon_flash_on;
            }

            mFlashLightButton.setEnabled(true);
            iconFlash = ResourcesCompat.getDrawable(getResources(), drawable, null);
            mFlashLightButton.setImageDrawable(iconFlash);
        }
    }

    /**
     * Registers mSequenceObserver with the activity's LocalBroadcastManager for three actions;
     * registration failures are only logged. onDestroy unregisters it.
     */
    private void registerSequenceObserver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ws_sequence_observer");
        intentFilter.addAction("camera");
        intentFilter.addAction("composer");

        try {
            LocalBroadcastManager.getInstance(mActivity)
                    .registerReceiver(mSequenceObserver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears per-upload state after work has been enqueued: description, gallery and capture file
     * references, preview views and the stored gallery path. Only references are dropped; the
     * files stay on disk for the workers that received their paths. For "ws_channel" the host
     * activity is also finished.
     */
    private void resetParams() {
        mDescription = "";
        mGalleryFile = null;
        mFile = null;

        if (mCurrentImageView != null) {
            mCurrentImageView.setVisibility(View.GONE);
        }

        if (mGalleryPhotoView != null) {
            mGalleryPhotoView.setVisibility(View.GONE);
        }

        deleteGalleryImagePath(getContext());

        if (mSupportedType.equals("ws_channel")) {
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.finish();
            }
        }
    }

    /**
     * Loads a picked file by path. The choice is made by substring: a path containing ".jpg",
     * ".jpeg" or ".png" takes the image branch, otherwise one containing ".mp4" opens the player,
     * and anything else shows an unsupported format toast. For example "/x/a.png" loads an image,
     * "/x/clip.mp4" opens the player and "/x/doc.pdf" is rejected.
     */
    private void resolveFullscreenPath(String str) {

        Bitmap bitmap;
        if (str != null && !str.isEmpty()) {
            if (str.contains(".jpg") || str.contains(".jpeg") || str.contains(".png")) {
                File nFile = new File(str);

                // The image is decoded at a size based on the camera view and written to a new
                // file; setFileOrientation then copies orientation from the original, so
                // adaptGalleryImage can read the rotation from the new file.
                bitmap = BitmapUtils.getDownSampledFile(nFile.getAbsolutePath(), mCameraView);
                try {
                    File file = CameraUtils2.getFile(getContext(),bitmap);
                    CameraUtils2.setFileOrientation(nFile, file);
                    bitmap = adaptGalleryImage(bitmap, file);
                    // The old image is cleared from the gallery view before the new one is
                    // processed.
                    mGalleryPhotoView.setImageBitmap(null);
                    // Compressed with the PIC quality from the remote settings, which must be set
                    // before a full-screen pick is loaded.
                    bitmap = CameraUtils2.compressBitmap(bitmap, mRemoteSettings.getRemote().getPIC().getQuality());
                    if(bitmap.getHeight() > 0  &&  bitmap.getWidth() > 0 ) {
                        // The ratio is always the short side over the long side, so it is at most
                        // 1. A 1600x1200 bitmap and a 1200x1600 bitmap both give 0.75.
                        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                        if (bitmap.getWidth() > bitmap.getHeight())
                            ratio = (float) bitmap.getHeight() / bitmap.getWidth();
                        // createTmpFile rewrites the file for mTargetSize and the ratio; only then
                        // is mGalleryFile set and its path saved, so onResume can reload it if the
                        // fragment is shown again.
                        CameraUtils2.createTmpFile(bitmap, file, mTargetSize, ratio);
                        mGalleryFile = file;
                        saveGalleryImagePath(getContext(), mGalleryFile.getAbsolutePath());
                    } else {
                        ToastUtils.showToast(mActivity, R.string.path_invalid__loading_error_message, Toast.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(mActivity, R.string.path_invalid__loading_error_message, Toast.LENGTH_LONG);
                }

                // Any failure above leaves mGalleryFile null or pointing at a missing file, and
                // the screen returns to the capture menu without showing the upload menu.
                if (mGalleryFile == null || !mGalleryFile.exists()) {
                    resetView();
                    return;
                }

                // The image fills both the gallery view and the upload thumbnail. mCurrentImage is
                // set to null, so a full-screen pick is uploaded through mGalleryFile only, and
                // calculateFinalImage finds no image to compose.
                mGalleryPhotoView.setVisibility(View.VISIBLE);
                mGalleryPhotoView.setImageBitmap(bitmap);
                mUploadImage.setImageBitmap(bitmap);
                if (mGalleryBackground != null) {
                    mGalleryBackground.setVisibility(View.VISIBLE);
                }
                uploadMenuView();
                mCurrentImage = null;

            } else {
                // Video branch: only paths containing ".mp4" are accepted; everything else gets a
                // toast and returns.
                if (!str.contains(".mp4")) {
                    ToastUtils.showToast(getContext(),R.string.unsupported_format, Toast.LENGTH_LONG);
                    return;
                }

                //Get thumb
                File videoFile = new File(str);
                if (!videoFile.getAbsolutePath().isEmpty()) {
                    // A thumbnail is made from the video and the player is launched only when one
                    // was produced; otherwise the pick is dropped without a message.
                    File videoThumb = MediaUtils.createThumbnailFromVideo(getContext(), videoFile);
                    if (videoThumb != null && !videoThumb.getAbsolutePath().isEmpty()) {
                        WSMediaPlayerActivity.launch(mActivity,
                                mContainer,
                                videoFile.getAbsolutePath(),
                                videoThumb.getAbsolutePath(),
                                true,
                                mIsAutoFeature
                        );
                    }
                }
            }

        } else {
            // A null or empty path, for example from a picker that returned no resolvable file,
            // gets a generic error toast.
            ToastUtils.showToast(mActivity, AppUtils.getPoliteText(mActivity, R.string.polite_default_error_message, R.string.default_error_message), Toast.LENGTH_LONG);
        }
    }

    /**
     * Loads a square crop by path. The file is written from the downsampled bitmap with ratio 1.0
     * and SPIC quality (100 when no remote settings are set), while the screen shows a copy scaled
     * to mWidth square. Unlike the full-screen path, mCurrentImage keeps that copy and
     * mFromGallery becomes 1, so both the upload and the share menu are shown.
     */
    private void resolveSquarePath(String str) {
        Bitmap bitmap;
        if (str != null && !str.isEmpty()) {
            Bitmap downSampledBitmap = BitmapUtils.getDownSampledFile(str, mCameraView);
            bitmap = BitmapUtils.scaleBitmap(downSampledBitmap, mWidth, mWidth);
            mGalleryPhotoView.setImageBitmap(null);

            try {
                File file = CameraUtils2.getFile(getContext(), downSampledBitmap);

                CameraUtils2.createTmpFile(CameraUtils2.compressBitmap(downSampledBitmap, mRemoteSettings == null ? 100 : mRemoteSettings.getRemote().getSPIC().getQuality()), file, mTargetSize, 1.0f);
                mGalleryFile = file;
                saveGalleryImagePath(getContext(), mGalleryFile.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(mActivity, R.string.path_invalid__loading_error_message, Toast.LENGTH_LONG);
            }

            // A failed write leaves mGalleryFile null or missing, which sends the screen back to
            // the capture menu.
            if (mGalleryFile == null || !mGalleryFile.exists()) {
                resetView();
                return;
            }

            mGalleryPhotoView.setVisibility(View.VISIBLE);
            mGalleryPhotoView.setImageBitmap(bitmap);
            if (mUploadImage != null) {
                mUploadImage.setImageBitmap(bitmap);
            }
            if (mGalleryBackground != null) {
                mGalleryBackground.setVisibility(View.VISIBLE);
            }
            uploadMenuView();
            shareMenuView();
            mCurrentImage = bitmap;
            mFromGallery = 1;
        }

    }

    /**
     * Puts mCurrentImage into the upload thumbnail; when it is null, as after a full-screen
     * gallery pick, the thumbnail keeps whatever it already shows.
     */
    private void setImageUploadView() {
        if (mCurrentImage != null) {
            try {
                mUploadImage.setImageBitmap(mCurrentImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the touch listener that moves the text overlay. Its callback copies the listener's
     * keyboard state into mIsKeyBoardShown, which switchLayouts reads; the lambda refers to the
     * field, which is already assigned when the callback runs.
     */
    private void setOverlayListener() {
        mTextOverlayTouchListener = new WSTextOverlayTouchListener(mActivity, mEditTextView,
                mIsKeyBoardShown, () -> mIsKeyBoardShown = mTextOverlayTouchListener.isKeyBoardShowing());
    }

    /**
     * Ends a video recording and restores the capture UI: camera recording and countdown stop, the
     * produce icon returns, the toolbar title goes back to mAppBarTitle in white or is hidden when
     * that is empty, the capture hint fades back in, and any flash or torch is turned off. An
     * exception skips the remaining steps and is only logged.
     */
    private void stopRecording() {
        try {
            mCameraView.stopRecording();
            stopTimer();

            mCaptureButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_produce, null));

            if (mToolBarTitle != null) {
                if (!mAppBarTitle.isEmpty()) {
                    mToolBarTitle.setText(mAppBarTitle);
                    mToolBarTitle.setTextColor(Color.WHITE);
                } else {
                    mToolBarTitle.setText("");
                    mToolBarTitle.setVisibility(View.GONE);
                }
            }

            if (mFlashLightButton != null) {
                mFlashLightButton.setVisibility(View.VISIBLE);
            }

            if (mCaptureInfoText != null) {
                AnimationUtils2.scaleFadeInAnimation(mInteractionView, mCaptureInfoText, 0.5f, null);
            }


            if (mCameraView.getFlash() == CameraConstants.FLASH_ON || mCameraView.getFlash() == CameraConstants.FLASH_TORCH) {
                mCameraView.setFlash(CameraConstants.FLASH_OFF);
                Drawable iconFlash = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_flash_off, null);
                mFlashLightButton.setImageDrawable(iconFlash);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels the countdown and resets mCounter to the maximum video duration, so the next
     * recording counts from the full length again.
     */
    private void stopTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        mCountDownTimer = null;
        mCounter = mRemoteSettings.getRemote().getVID().getMaxDuration();

    }

    /**
     * Unregisters mSequenceObserver; an observer that is not registered only produces a logged
     * exception.
     */
    private void unregisterSequenceObserver() {
        try {
            LocalBroadcastManager.getInstance(mActivity)
                    .unregisterReceiver(mSequenceObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the master overlay to the current image's size without filtering and draws it on top.
     * The scaled copy replaces mMasterOverlay, so later calls scale from that copy. mCurrentImage
     * must not be null; calculateFinalImage checks this before calling.
     */
    protected void addMasterOverlay() {
        if (mMasterOverlay != null) {
            mMasterOverlay = Bitmap.createScaledBitmap(mMasterOverlay, mCurrentImage.getWidth(), mCurrentImage.getHeight(), false);
            mCurrentImage = com.ixlelio.gntutils.camera.BitmapUtils.overlay(mCurrentImage, mMasterOverlay);
        }
    }

    /**
     * Capture menu view.
     */
    protected void captureMenuView() {

        // Shows the capture controls: the upload and share layouts are hidden and the action
        // layout fades in.
        if (mLayoutCameraUpload != null) {
            mLayoutCameraUpload.setVisibility(View.GONE);
        }

        if (mLayoutCameraShare != null) {
            mLayoutCameraShare.setVisibility(View.GONE);
        }

        //Finally show
        AnimationUtils2.scaleFadeInAnimation(mInteractionView, mLayoutCameraAction, 0.5f, null);
        if (mCaptureInfoText != null) {

            // The hint text is shown only outside square mode and only when video is enabled in
            // the remote settings, which are read here without a null check.
            if (mMode != null && mMode != WSProducerMultiPageFragment.CAMERA_MODE.SQUARE && mRemoteSettings.getRemote().getVID().isEnabled()) {
                mCaptureInfoText.setVisibility(View.VISIBLE);
            }

        }

        // After 200 ms the action layout is made visible if the animation left it hidden or gone,
        // and the capture button is enabled again, covering the button disabled by
        // handleOnCapture.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (mLayoutCameraAction != null && (mLayoutCameraAction.getVisibility() == View.INVISIBLE || mLayoutCameraAction.getVisibility() == View.GONE)) {
                mLayoutCameraAction.setVisibility(View.VISIBLE);
            }

            if (mCaptureButton != null) {
                mCaptureButton.setEnabled(true);
            }

        }, 200L);
    }

    /**
     * Check permissions.
     */
    void checkPermissions() {
        // With video enabled, the video permission set is requested. Otherwise camera permissions
        // are requested and, if the camera is already granted but storage write is not, storage is
        // requested as well. Results arrive in onRequestPermissionsResult.
        if (mRemoteSettings != null && mRemoteSettings.getRemote().getVID().isEnabled()) {
            PermissionHelper.requestVideoPermissions(mActivity);
        } else {
            PermissionHelper.requestMultipleCameraPermission(mActivity);
            if(PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.CAMERA_PERMISSION)) {
                if(!PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.STORAGE_WRITE_PERMISSION)) {
                    PermissionHelper.requestPermission(mActivity, PermissionHelper.STORAGE_WRITE_PERMISSION);
                }
            }

        }
    }

    /**
     * Gets background handler.
     *
     * @return the background handler
     */
    public Handler getBackgroundHandler() {
        // Starts a HandlerThread named "background" on first use and reuses it afterwards, so
        // picture decoding, saving and the waitForMediaPlayer delay share one thread and run in
        // posting order. onDestroy quits it and clears the field, so a later call starts a new
        // thread.
        if (mBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            mBackgroundHandler = new Handler(thread.getLooper());
        }
        return mBackgroundHandler;
    }

    /**
     * Gets gallery image path.
     *
     * @param context the context
     * @return the gallery image path
     */
    protected String getGalleryImagePath(Context context) {
        // Returns "" when the context is null or no path is stored, never null.
        return context != null ? context.getSharedPreferences(KEY_GALLERY_FILE, Context.MODE_PRIVATE).getString("ws_file_path", "") : "";
    }

    /**
     * Handle blocking mode.
     *
     * @param orientation the orientation
     */
    protected void handleBlockingMode(int orientation) {
        // Shows or hides the blocking overlay for the device orientation in degrees. Portrait-only
        // blocks every angle except 0. Landscape-only blocks 0 and 180 and also updates
        // mIsPortrait and mIsLandscape: 90 hides the overlay and marks landscape, 180 shows it and
        // marks portrait. With neither flag set nothing changes.
        if (mBlockingOverlay != null) {

            if (mPortraitOnly) {
                if (orientation != 0) {
                    mBlockingOverlay.setVisibility(View.VISIBLE);
                } else {
                    mBlockingOverlay.setVisibility(View.GONE);
                }
            } else if (mLandscapeOnly) {
                if (orientation != 0 &&
                        orientation != 180) {
                    mIsPortrait = false;
                    mIsLandscape = true;
                    mBlockingOverlay.setVisibility(View.GONE);
                } else {
                    mIsPortrait = true;
                    mIsLandscape = false;
                    mBlockingOverlay.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Handle on capture.
     */
    protected void handleOnCapture() {

        // Disables capture, upload and cancel, takes the picture and plays the reveal animation.
        // Capture and upload are re-enabled by onPictureTaken's background step, and cancel by
        // uploadMenuView's delayed step. Outside quick mode the upload menu appears right away,
        // before the picture arrives; a failure also switches to it.
        try {
            mCaptureButton.setEnabled(false);
            mUploadButton.setEnabled(false);
            mCancelButton.setEnabled(false);
            mCameraView.takePicture();
            AnimationUtils2.enterReveal(mCameraView, AnimationUtils2.ANIM_DEFAULT);
            if (!mIsQuickMode) {
                uploadMenuView();
            }

        } catch (Exception e) {
            e.printStackTrace();
            uploadMenuView();
        }

    }

    /**
     * Handle on picture taken.
     *
     * @param data               the data
     * @param cameraId           the camera id
     * @param displayOrientation the display orientation
     */
    protected void handleOnPictureTaken(byte[] data, int cameraId, int displayOrientation) {
        // May run on the background thread in quick mode, so UI work goes through runOnUiThread.
        // Orientation is corrected with the cameraId and displayOrientation parameters captured
        // with the frame.
        Bitmap bitmap = BitmapUtils.getDownSampledPicture(data, mCameraView);
        // The bytes are decoded at a size based on the camera view, rotated for the given camera
        // id, fitted to the preview size sampled at capture, then turned by displayOrientation.
        // The parameters are used instead of mCameraId because the camera may have been switched
        // since.
        bitmap = BitmapUtils.getCorrectedPictureOrientation(mActivity, bitmap, cameraId);
        mCurrentImage = BitmapUtils.adaptImageToView(bitmap, mPreviewWidth, mPreviewHeight);

        try {
            mCurrentImage = BitmapUtils.adaptToDisplayOrientation(mCurrentImage, displayOrientation);

            // A null result leaves mCurrentImage null, so the upload thumbnail and
            // calculateFinalImage have nothing to use, and only a toast is shown.
            if(mCurrentImage == null) {
                mActivity.runOnUiThread(() -> ToastUtils.showToast(mActivity, AppUtils.getPoliteText(mActivity, R.string.polite_default_error_message, R.string.default_error_message), Toast.LENGTH_LONG));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A failure in the orientation step returns to the capture menu on the UI thread,
            // provided the activity is still attached.
            if (mActivity != null) {
                mActivity.runOnUiThread(this::captureMenuView);

            }
        }
    }

    /**
     * Handle view mode.
     */
    protected void handleViewMode() {
        // Hides the system bars as the view mode asks; DEFAULT leaves them as they are. It runs on
        // resume, after the auto-feature dialog closes and on system UI visibility changes, so
        // bars that reappear are hidden again.
        if (mViewMode != null) {
            switch (mViewMode) {

                case HIDE_STATUS:
                    ThemeUtils.hideStatusBar(mActivity);
                    break;

                case HIDE_STATUS_AND_NAV:
                    ThemeUtils.hideStatusBarAndNavBar(mActivity);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Has memory boolean.
     *
     * @return the boolean
     */
    protected boolean hasMemory() {
        // Passes when memory is available or a gallery file is already prepared. For example, with
        // no free memory but a stored gallery file, it returns true and shows no toast; the toast
        // appears only when both are missing.
        boolean hasMemory = CameraUtils2.isMemoryAvailable();

        if(!hasMemory && mGalleryFile == null) {
            ToastUtils.showToast(getContext(), AppUtils.getPoliteText(getContext(), R.string.polite_no_memory, R.string.no_memory), Toast.LENGTH_LONG);
        }

        return hasMemory || mGalleryFile != null;
    }

    /**
     * Hide upload view.
     */
    protected void hideUploadView() {

        // Hides the upload thumbnail, progress bar and error icon, and removes the thumbnail click
        // handler that onChanged sets on an error, so a stale handler does not open the upload
        // queue.
        if (mUploadView != null) {
            mUploadView.setVisibility(View.GONE);
        }

        if (mUploadImage != null) {
            mUploadImage.setImageBitmap(null);
            mUploadImage.setOnClickListener(null);
        }

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        if (mErrorIcon != null) {
            mErrorIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Routes picker results by request code: 0 from the image chooser, 2 and 3 from the video and
     * mixed choosers, the crop library code for square picks, and the message composer. After the
     * switch, super.onActivityResult runs for every code as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 0:
                resolveImageIntentDataFromGallery(data);
                break;

            case 2:
            case 3:
                resolveIntentDataFromGallery(data);
                break;

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: // In case of Square
                resolveIntentDataFromCropImageLibrary(data);
                break;

            // Composer result: the view is reset and capture re-enabled whatever the result. Only
            // RESULT_OK schedules an upload; message, screen name and tag are copied from the
            // extras, each set to "" when its extra is missing, and kept unchanged when data is
            // null.
            case WSFragmentActivity.MESSAGE_COMPOSER:
                resetView();

                if (mCaptureButton != null) {
                    mCaptureButton.setEnabled(true);
                }

                if(resultCode == Activity.RESULT_OK) {

                    if (data != null) {

                        if (data.getStringExtra("key_producer_message") != null) {
                            mDescription = data.getStringExtra("key_producer_message");
                        } else {
                            mDescription = "";
                        }

                        if (data.getStringExtra("key_producer_screenname") != null) {
                            mScreenName = data.getStringExtra("key_producer_screenname");
                        } else {
                            mScreenName = "";
                        }

                        if (data.getStringExtra("tag") != null) {
                            mTag = data.getStringExtra("tag");
                        } else {
                            mTag = "";
                        }

                    }


                    // Same choice as the upload button: the auto-feature dialog, or an immediate
                    // upload with auto feature disabled and the board approval dialog.
                    if (mIsAutoFeature) {
                        DialogHelper.showAutoFeatureDialog(mActivity, mOnDismissListener, mDialogCallback);
                    } else {
                        mAutoFeature = mDisabled;
                        scheduleUploadTask(mCameraId, mDisplayOrientation);
                        createUploadSuccessDialogForBoards();
                    }
                }

                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back finishes the host activity; only without an activity does the base handling run.
     */
    @Override
    public void onBackPressed() {

        if (mActivity != null) {
            mActivity.finish();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Observer of all upload rows, attached only for "ws_board". For every row, an error state
     * makes the thumbnail open the upload queue and shows the error icon, and an in-progress state
     * shows the progress bar.
     */
    @Override
    public void onChanged(List<UploadData> uploadDataList) {
        GntLog.i(TAG, "Observer has size: " + uploadDataList.size());
        String type = "";
        int id = 0;
        File videoThumb = null;

        for (UploadData uploadData : uploadDataList) {
            id = uploadData.getId();
            type = uploadData.getType();
            videoThumb = uploadData.getThumbnail();

            GntLog.i(TAG, uploadData.toString());

            if (uploadData.getState() == UploadData.ERROR) {
                if (mUploadImage != null) {
                    mUploadImage.setOnClickListener(v ->
                            WSFragmentActivity.launchUploadQueue(mActivity)
                    );
                }

                if (mErrorIcon != null) {
                    mErrorIcon.setVisibility(View.VISIBLE);
                }

            } else if (uploadData.getState() == UploadData.IN_PROGRESS) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

        }

        // After the loop, type, id and thumbnail hold the last row's values. An empty list hides
        // the upload view; when the last row is "VID" the view is shown with that row's thumbnail,
        // or the row is deleted by id when its thumbnail is no longer a file. For [image row in
        // error, "VID" row in progress] the error icon, progress bar and video thumbnail all
        // appear.
        if (uploadDataList.size() <= 0) {
            hideUploadView();
        } else {
            switch (type) {
                case "VID":
                    showUploadView();
                    if (videoThumb.isFile()) {
                        Picasso.get()
                                .load(videoThumb)
                                .into(mUploadImage, null);
                    } else {
                        DataRepository.getInstance(mActivity.getApplication()).deleteById(id);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Order matters: settings and broadcaster first, then both local observers, then the
     * permission requests. The LiveData is observed with the fragment as lifecycle owner only when
     * mSupportedType is "ws_board", so setSupportedType must be called before onCreate to change
     * that choice.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
        mBroadcaster = LocalBroadcastManager.getInstance(mActivity);
        registerUploadObserver();
        registerSequenceObserver();
        checkPermissions();
        try {
            mViewModel = ViewModelProviders.of(this).get(ItemViewModel.class);
            LiveData<List<UploadData>> mAllData = mViewModel.getAllData();

            if(mSupportedType.equals("ws_board")) {
                mAllData.observe(this, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unregisters both observers and quits the background looper. Looper.quit drops messages not
     * yet delivered, so a pending save or the waitForMediaPlayer re-enable may never run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterUploadObserver();
        unregisterSequenceObserver();

        if (mBackgroundHandler != null) {
            mBackgroundHandler.getLooper().quit();
            mBackgroundHandler = null;
        }

    }

    /**
     * A recording in progress is stopped and handed to the player instead of being left open, then
     * the camera is stopped. On Lollipop and later the view is hidden until onResume reveals it
     * again; the keyboard flag is reset.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mCameraView != null) {

            if (mCameraView.isRecording()) {
                openMediaPlayer();
            }

            mCameraView.stop();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mCameraView.setVisibility(View.INVISIBLE);
            }

        }

        mIsKeyBoardShown = false;
    }

    /**
     * After storage permission is granted, the save is resumed: the image is composed without an
     * error toast and saved. For the camera and video permission sets, a missing camera permission
     * is reported to the multi-page callback, or, without one, the activity is finished.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PermissionHelper.STORAGE_WRITE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    calculateFinalImage(false);
                    save(true);
                }
                break;

            case PermissionHelper.CAMERA_AND_STORAGE_WRITE_PERMISSION:
            case PermissionHelper.VIDEO_PERMISSIONS:
                if (!PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.CAMERA_PERMISSION)) {
                    if (mMultiPageCallback != null) {
                        mMultiPageCallback.onPermissionGranted(false);
                    } else {
                        mActivity.finish();
                    }
                }
                break;

        }

    }

    /**
     * Restarts the camera only with camera permission. The work is posted to mView so it runs
     * after layout: start the camera, refresh the flash button, then, posted again to the camera
     * view, reveal it and recompute mRatio before setUpView.
     */
    @Override
    public void onResume() {
        super.onResume();
        handleViewMode();

        if (mCameraView != null && PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.CAMERA_PERMISSION)) {

            try {
                mView.post(() -> {
                    //Start Camera
                    mCameraView.start(mActivity);
                    handleFlashLightButton();
                    mCameraView.post(() -> {
                        mCameraView.setVisibility(View.VISIBLE);
                        AnimationUtils2.enterReveal(mCameraView, AnimationUtils2.ANIM_TOP);

                        if (mInteractionView != null) {
                            mInteractionView.setVisibility(View.VISIBLE);
                        }

                        if (mCameraView.getAspectRatio() != null) {
                            // mRatio is Y over X of the camera's aspect ratio; for a ratio whose X
                            // is 4 and Y is 3 it becomes 0.75. setupUploadWorker passes it to the
                            // worker.
                            mRatio = (float) mCameraView.getAspectRatio().getY() / mCameraView.getAspectRatio().getX();
                        }

                        setUpView();

                        try {
                            // If no gallery file is loaded but a path was stored by an earlier
                            // pick, that path goes through the resolver for the current mode, so
                            // the pick reappears after the fragment is shown again; without a
                            // stored path, mGalleryFile stays null.
                            if (isAdded() && mGalleryFile == null) {

                                String fileStr = null;

                                if (getGalleryImagePath(getContext()) != "") {
                                    fileStr = getGalleryImagePath(getContext());
                                }

                                if (fileStr != null && !fileStr.isEmpty()) {
                                    switch (mMode) {
                                        case FULL_SCREEN:
                                            resolveFullscreenPath(fileStr);
                                            break;

                                        case SQUARE:
                                            resolveSquarePath(fileStr);
                                            break;

                                        default:
                                            break;
                                    }
                                } else {
                                    mGalleryFile = null;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    });

                });
            } catch (Exception e) {
                // Any failure while posting the start finishes the host activity, when there is
                // one.
                e.printStackTrace();

                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        }
    }

    /**
     * For "ws_channel" with a text overlay, the toolbar's top margin and the status bar strip
     * follow whether the fullscreen flag is cleared: with the status bar visible the toolbar moves
     * down by its height and the strip shows, otherwise both collapse. The view mode is applied
     * again only while the text field is hidden; every other type always applies it.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((mEditTextView != null) && (mSupportedType.equals("ws_channel"))) {
            boolean diff = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
            boolean finalDiff = diff;

            if (mToolbar != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mToolbar.getLayoutParams();
                lp.setMargins(0, (finalDiff ? AppUtils.getStatusBarHeight(mActivity) : 0), 0, 0);
                mToolbar.setLayoutParams(lp);
            }

            if (mView != null) {
                mView.findViewById(R.id.status_bar_background).setVisibility(finalDiff ? View.VISIBLE : View.GONE);
                mView.findViewById(R.id.status_bar_background).setMinimumHeight(AppUtils.getStatusBarHeight(mActivity));
            }

            if (mEditTextView.getVisibility() == View.GONE) {
                handleViewMode();
            }

        } else {
            handleViewMode();
        }


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Orientation limits apply only in full-screen mode: "portrait" and "landscape" set the
        // matching flag and any other value, such as the default "all", sets none. Flags are only
        // ever set here, never cleared.
        if (mMode == WSProducerMultiPageFragment.CAMERA_MODE.FULL_SCREEN) {
            switch (mOrientation) {
                case "portrait":
                    mPortraitOnly = true;
                    break;

                case "landscape":
                    mLandscapeOnly = true;
                    break;
            }
        }

        // The video orientation limit comes from the remote settings; a missing settings object
        // throws and is only logged, leaving both video flags false.
        try {
            if (mRemoteSettings.getRemote().getVID().isEnabled()) {
                switch (mRemoteSettings.getRemote().getVID().getOrientation()) {
                    case "portrait":
                        mVideoPortraitOnly = true;
                        break;
                    case "landscape":
                        mVideoLandscapeOnly = true;
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Open gallery.
     *
     * @param type the type
     */
    void openGallery(int type) {

        // Starts the picker for the requested type. Images use the app's pictures folder and
        // request 0, or the square cropper in square mode; video uses the movies folder and
        // request 2; the mixed type uses GET_CONTENT with image and video MIME types and request
        // 3; TYPE_IMAGE_SQUARE and unknown types go to the square cropper.
        Intent intent = new Intent(Intent.ACTION_PICK);
        File file;

        switch (type) {
            case TYPE_IMAGE:
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + mActivity.getString(R.string.app_name)).getPath());
                Uri uri = Uri.parse(file.getPath());
                // A null mode falls back to the image chooser instead of the cropper.
                if (mMode != null) {
                    switch (mMode) {
                        case FULL_SCREEN:
                            intent.setDataAndType(uri, "image/*");
                            if (mActivity != null) {
                                mActivity.startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 0);
                            }
                            break;

                        case SQUARE:
                            // The cropper runs at IMAGE_SIZE and its result comes back under the
                            // crop library's request code, which onActivityResult sends to
                            // resolveIntentDataFromCropImageLibrary.
                            ImageCropper.cropSquareImage(mActivity, IMAGE_SIZE);
                            break;

                        default:
                            break;
                    }
                } else {
                    intent.setDataAndType(uri, "image/*");
                    if (mActivity != null) {
                        mActivity.startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 0);
                    }
                }

                break;

            case TYPE_VIDEO:
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES + File.separator + mActivity.getString(R.string.app_name)).getPath());
                intent.setDataAndType(Uri.parse(file.getPath()), "video/*");
                if (mActivity != null) {
                    mActivity.startActivityForResult(Intent.createChooser(intent, getString(R.string.select_video)), 2);
                }
                break;

            case TYPE_IMAGE_AND_VIDEO:
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                if (mActivity != null) {
                    mActivity.startActivityForResult(Intent.createChooser(intent, getString(R.string.select_media)), 3);
                }
                break;

            case TYPE_IMAGE_SQUARE:
            default:
                ImageCropper.cropSquareImage(mActivity, IMAGE_SIZE);
                break;
        }

    }

    /**
     * Open media player.
     */
    protected void openMediaPlayer() {

        // Stops a recording started by a long press and opens the player. A blank progress dialog
        // covers the stop; stopRecording restores the capture UI, the camera switch is re-enabled,
        // and the player is launched with the video and its thumbnail. The dialog is dismissed
        // only when a video file exists; otherwise it stays open.
        if (mButtonGallery != null) {
            mButtonGallery.setVisibility(View.VISIBLE);
        }

        if (mCircleVideoAnimationView != null) {
            mCircleVideoAnimationView.stop();
        }

        mProgressDialog = ProgressDialog.show(mActivity, null, "", true);
        stopRecording();

        setCameraSwitchIcon();

        mChangeCameraButton.setEnabled(true);

        if (mCameraView.getVideo() != null) {
            File videoFile = mCameraView.getVideo();
            if (videoFile != null) {
                File videoThumb = mCameraView.getThumbnail();
                WSMediaPlayerActivity.launch(mActivity, mContainer, videoFile.getAbsolutePath(), videoThumb.getAbsolutePath(), mIsAutoFeature);

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Register upload observer.
     */
    protected void registerUploadObserver() {

        // Registers mUploadObserver with the activity's LocalBroadcastManager for
        // "ws_upload_observer"; failures are only logged, and onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ws_upload_observer");

        try {
            LocalBroadcastManager.getInstance(mActivity)
                    .registerReceiver(mUploadObserver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reset view.
     */
    public void resetView() {

        // Clears the preview images and the text overlay and returns to the capture menu. Files
        // and the mFile and mGalleryFile references are left alone; the cancel listener and
        // resetParams deal with those.
        if (mCurrentImageView != null) {
            mCurrentImageView.setImageBitmap(null);
        }

        if (mCurrentImageView != null) {
            mCurrentImageView.setVisibility(View.GONE);
        }

        if (mGalleryBackground != null) {
            mGalleryBackground.setVisibility(View.GONE);
        }

        if (mGalleryPhotoView != null) {
            mGalleryPhotoView.setImageBitmap(null);
            mGalleryPhotoView.setVisibility(View.GONE);
        }

        if (mEditTextView != null) {
            mEditTextView.setText("");
            mEditTextView.setVisibility(View.GONE);
        }

        captureMenuView();

    }

    /**
     * Resolve image intent data from gallery.
     *
     * @param data the data
     */
    protected void resolveImageIntentDataFromGallery(Intent data) {

        // The captured camera bytes no longer apply once a gallery image is chosen, so mData is
        // cleared. The URI is turned into a path with the authority-aware helper; a null intent,
        // for example from a cancelled picker, gets a generic toast.
        mData = null;

        if (data != null) {

            Uri uri = data.getData();
            String imagePath = CameraUtils2.getImageUrlWithAuthority(getContext(), uri);

            resolveFullscreenPath(imagePath);

        } else {
            ToastUtils.showToast(mActivity, AppUtils.getPoliteText(mActivity, R.string.polite_default_error_message, R.string.default_error_message), Toast.LENGTH_LONG);
        }
    }

    /**
     * Resolve intent data from crop image library.
     *
     * @param data the data
     */
    protected void resolveIntentDataFromCropImageLibrary(Intent data) {
        // A null intent shows a toast, while a result without a URI returns silently. The local
        // named mFile shadows the field, so the field is not changed here; the crop path reaches
        // resolveSquarePath only.
        mData = null;

        if (data != null) {
            CropImageView.CropResult result = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data);
            if (result == null || result.getUri() == null) {
                return;
            }

            try {
                File mFile = new File(result.getUri().getPath());
                resolveSquarePath(mFile.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(mActivity, AppUtils.getPoliteText(mActivity, R.string.polite_default_error_message, R.string.default_error_message), Toast.LENGTH_LONG);
            }

        } else {
            ToastUtils.showToast(mActivity, AppUtils.getPoliteText(mActivity, R.string.polite_default_error_message, R.string.default_error_message), Toast.LENGTH_LONG);
        }
    }

    /**
     * Resolve intent data from gallery.
     *
     * @param data the data
     */
    protected void resolveIntentDataFromGallery(Intent data) {
        // Used for video and mixed picks; the resolved path still goes through
        // resolveFullscreenPath, which chooses image or video by its extension.
        mData = null;

        if (data != null) {

            Uri uri = data.getData();
            String imagePath = CameraUtils2.getPath(getContext(), uri);

            resolveFullscreenPath(imagePath);

        } else {
            ToastUtils.showToast(mActivity, AppUtils.getPoliteText(mActivity, R.string.polite_default_error_message, R.string.default_error_message), Toast.LENGTH_LONG);
        }
    }

    /**
     * Save.
     *
     * @param scheduleTask the schedule task
     */
    public void save(boolean scheduleTask) {
        // Needs WRITE_EXTERNAL_STORAGE; without it the permission is requested and
        // onRequestPermissionsResult resumes the save later. The posted task reads mCurrentImage
        // when it runs, not when it is posted, and resetView runs right away on this thread.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.requestPermission(mActivity, PermissionHelper.STORAGE_WRITE_PERMISSION);
        } else {

            getBackgroundHandler().post(() -> CameraUtils2.saveImage(getContext(), mCurrentImage, new ImageSaveCallback(this, scheduleTask)));
            resetView();
        }

    }

    /**
     * Save gallery image path.
     *
     * @param context  the context
     * @param filePath the file path
     */
    protected void saveGalleryImagePath(Context context, String filePath) {
        // A null path is stored as "", which getGalleryImagePath and its callers treat as no
        // stored path.
        if (context != null) {
            context.getSharedPreferences(KEY_GALLERY_FILE, Context.MODE_PRIVATE).edit().putString("ws_file_path", (filePath == null ? "" : filePath)).apply();
        }
    }

    /**
     * Schedule upload task.
     *
     * @param cameraId           the camera id
     * @param displayOrientation the display orientation
     */
    protected void scheduleUploadTask(int cameraId, int displayOrientation) {
        // Uses mFile, then shows the upload view with mCurrentImage as thumbnail.
        // setupUploadWorker has already cleared mFile through resetParams by then, and
        // showUploadView does not read it.
        setupUploadWorker(mFile, cameraId, displayOrientation);
        showUploadView();
    }

    /**
     * Schedule upload task.
     *
     * @param file               the file
     * @param cameraId           the camera id
     * @param displayOrientation the display orientation
     */
    protected void scheduleUploadTask(File file, int cameraId, int displayOrientation) {
        // A null file falls back to mFile. This overload does not show the upload view.
        setupUploadWorker(file == null ? mFile : file, cameraId, displayOrientation);
    }

    /**
     * Sets app bar title.
     *
     * @param title the title
     */
    public void setAppBarTitle(String title) {
        mAppBarTitle = title;
    }

    /**
     * Sets aspect ratio.
     */
    protected void setAspectRatio() {
        // A null ratio is replaced with 4:3 before it is applied; a failure in the camera view is
        // only logged.
        if (mCameraView != null) {
            if (mAspectRatio == null) {
                mAspectRatio = AspectRatio.of(4, 3);
            }
            try {
                mCameraView.setAspectRatio(mAspectRatio);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets auto feature.
     *
     * @param isAutoFeature the is auto feature
     */
    public void setAutoFeature(boolean isAutoFeature) {
        mIsAutoFeature = isAutoFeature;
    }

    /**
     * Sets camcorder profile.
     */
    public void setCamcorderProfile() {
        // Maps the remote video profile name to a CamcorderProfile quality; without remote
        // settings the QUALITY_HIGH default stays.
        if (mRemoteSettings != null) {
            mCamcorderProfile = RemoteSettings.getCamcorderProfile(mRemoteSettings.getRemote().getVID().getProfile());
        }
    }

    /**
     * Sets camera mode.
     *
     * @param mode the mode
     */
    public void setCameraMode(WSProducerMultiPageFragment.CAMERA_MODE mode) {
        mMode = mode;
    }

    /**
     * Sets camera switch icon.
     */
    void setCameraSwitchIcon() {
        // Restores the switch camera icon that a long press cleared; resource failures are only
        // logged.
        try {
            Drawable iconSwitch = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_switch_camera, null);
            mChangeCameraButton.setImageDrawable(iconSwitch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets color.
     *
     * @param color the color
     */
    public void setColor(String color) {
        mColor = color;
    }

    /**
     * Sets container.
     *
     * @param container the container
     */
    public void setContainer(String container) {
        this.mContainer = container;
    }

    /**
     * Sets description.
     *
     * @param description the description
     */
    public void setDescription(String description) {
        this.mDescription = description;
    }

    /**
     * Sets edit text matrix.
     */
    protected void setEditTextMatrix() {

        // Rebuilds the overlay listener, then, after the next layout, maps the EditText bounds
        // into the left half of the preview (half the width, full height) with START fit and
        // applies the same matrix to mCurrentImageView. An EditText of 600x100 on a 1080x1440
        // preview scales by 0.9 to 540x90 at the top left.
        if (mEditTextView != null) {

            setOverlayListener();

            mEditTextView.invalidate();

            mEditTextView.post(() -> {
                try {
                    RectF editTextRectF = new RectF(0, 0, mEditTextView.getMeasuredWidth(), mEditTextView.getMeasuredHeight());
                    RectF rectF = new RectF(0, 0, mPreviewWidth / 2, mPreviewHeight);

                    Matrix matrix = mTextOverlayTouchListener.getMatrix();
                    matrix.setRectToRect(editTextRectF, rectF, Matrix.ScaleToFit.START);
                    mCurrentImageView.setImageMatrix(matrix);

                    // A synthetic motion event is passed to the listener's touch handler with the
                    // EditText as target, then recycled, since MotionEvent.obtain takes an event
                    // from a shared pool.
                    MotionEvent event = MotionEvent.obtain(0, 0, 20, 0.0f, 0.0f, 0);
                    mTextOverlayTouchListener.getOnTouchListener().onTouch(mEditTextView, event);
                    event.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Sets has top margin.
     *
     * @param hasTopMargin the has top margin
     */
    public void setHasTopMargin(boolean hasTopMargin) {
        this.mHasTopMargin = hasTopMargin;
    }

    /**
     * Sets image.
     */
    protected void setImage() {
    }

    /**
     * Sets message key.
     *
     * @param messageKey the message key
     */
    public void setMessageKey(String messageKey) {
        this.mMessageKey = messageKey;
    }

    /**
     * Sets orientation.
     *
     * @param orientation the orientation
     */
    public void setOrientation(String orientation) {
        this.mOrientation = orientation;
    }

    /**
     * Sets quick mode.
     *
     * @param quickMode the quick mode
     */
    public void setQuickMode(boolean quickMode) {
        this.mIsQuickMode = quickMode;
    }

    /**
     * Sets remote settings.
     *
     * @param remoteSettings the remote settings
     */
    public void setRemoteSettings(RemoteSettings remoteSettings) {
        this.mRemoteSettings = remoteSettings;
    }

    /**
     * Sets size.
     *
     * @param size the size
     */
    public void setSize(int size) {
        this.mTargetSize = size;
    }

    /**
     * Sets supported type.
     *
     * @param type the type
     */
    public void setSupportedType(String type) {
        this.mSupportedType = type;
    }

    /**
     * Sets timer.
     *
     * @param totalSeconds the total seconds
     */
    protected void setTimer(int totalSeconds) {
        // Shows the remaining seconds as mm:ss; 75 becomes "01:15". In the last ten seconds the
        // title turns red and blinks, so each tick from "00:10" down restarts the blink animation.
        // Nothing happens when the fragment is detached or has no title view.
        int MINUTES = totalSeconds / 60;
        int SECONDS = totalSeconds % 60;

        if (isAdded() && getContext() != null) {
            if (mToolBarTitle != null) {
                if (SECONDS <= 10 && MINUTES == 0) {
                    mToolBarTitle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.red_error_color, null));
                    AnimationUtils2.initBlinkAnimation(mToolBarTitle, 500, 10, null);
                }

                String str = String.format(Locale.getDefault(), "%02d:%02d", MINUTES, SECONDS);
                mToolBarTitle.setText(str);
            }
        }
    }

    /**
     * Sets tool bar.
     */
    public void setToolBar() {
        // Installs the layout's toolbar as the action bar with no title. Full-screen mode makes it
        // transparent, while square mode tints it with the theme background at mAlpha and colors
        // the status bar. The back icon calls onBackPressed, and the title view found here is the
        // one the timer writes to.
        if (isAdded()) {
            mToolbar = mView.findViewById(R.id.toolbar);
            mActivity.setSupportActionBar(mToolbar);
            mActionBar = mActivity.getSupportActionBar();
            if (mActionBar != null) {
                mActionBar.setTitle("");
                mActionBar.setDisplayShowTitleEnabled(false);
            }

            switch (mMode) {
                case FULL_SCREEN:
                    mToolbar.setBackgroundColor(Color.TRANSPARENT);
                    break;

                case SQUARE:
                    mToolbar.setBackgroundColor(ColorUtils.adjustAlpha(ThemeUtils.getBackgroundColor(getContext()), mAlpha));
                    ThemeUtils.colorizeStatusBar(mActivity);
                    break;

                default:
                    break;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mToolbar.setElevation(0);
            }
            mToolbar.bringToFront();
            Drawable iconBack = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_back, null);
            mToolbar.setNavigationIcon(iconBack);
            mToolbar.setNavigationOnClickListener(view -> onBackPressed());
            mToolBarTitle = mToolbar.findViewById(R.id.title);
        }
    }

    /**
     * Sets up view.
     */
    public void setUpView() {

        // The preview size is taken from the measured camera view only while it is still 0, so a
        // size set by onPictureTaken is not replaced by a later layout. The nav bar height is
        // refreshed only when the activity has one.
        if (mCameraView == null || mInteractionView == null) {
            return;
        }

        if (mPreviewWidth == 0) {
            mPreviewWidth = mCameraView.getMeasuredWidth();
        }

        if (mPreviewHeight == 0) {
            mPreviewHeight = mCameraView.getMeasuredHeight();
        }

        if (mActivity != null && AppUtils.hasNavBar(mActivity)) { //Activity context
            mNavBarHeight = AppUtils.getNavigationBarHeight(mActivity);
        }

        switch (mMode) {
            case FULL_SCREEN:
                try {

                    RelativeLayout.LayoutParams iParams = (RelativeLayout.LayoutParams) mInteractionView.getLayoutParams();
                    // Full screen: the interaction area is half the screen height minus the
                    // toolbar, for example 1920 / 2 − 168 = 792. The captured image's bottom
                    // margin is mWidth minus the preview width, and the gallery image is centered,
                    // with -1 standing for RelativeLayout.TRUE.
                    int squareHeight = mHeight / 2 - AppUtils.getToolbarBarHeight(mActivity);
                    iParams.height = squareHeight;
                    mInteractionView.setLayoutParams(iParams);

                    RelativeLayout.LayoutParams csParams = (RelativeLayout.LayoutParams) mCurrentImageView.getLayoutParams();
                    csParams.topMargin = 0;
                    csParams.bottomMargin = mWidth - mPreviewWidth;
                    mCurrentImageView.setLayoutParams(csParams);

                    RelativeLayout.LayoutParams gpParams = (RelativeLayout.LayoutParams) mGalleryPhotoView.getLayoutParams();
                    gpParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    mGalleryPhotoView.setLayoutParams(gpParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case SQUARE:
                try {

                    mInteractionView.setBackgroundColor(ColorUtils.adjustAlpha(ThemeUtils.getBackgroundColor(getContext()), mAlpha));
                    RelativeLayout.LayoutParams lpIv = (RelativeLayout.LayoutParams) mInteractionView.getLayoutParams();
                    RelativeLayout.LayoutParams lpCsIv = (RelativeLayout.LayoutParams) mCurrentImageView.getLayoutParams();
                    lpCsIv.topMargin = AppUtils.getToolbarBarHeight(mActivity);
                    RelativeLayout.LayoutParams lpGPIv = (RelativeLayout.LayoutParams) mGalleryPhotoView.getLayoutParams();
                    lpGPIv.topMargin = AppUtils.getToolbarBarHeight(getContext());

                    int bottomMargin;
                    if (mViewMode == VIEW_MODE.DEFAULT) {
                        // Square: the height under the square preview, whose side is the preview
                        // width, is screen height − preview width − toolbar + nav bar, minus the
                        // status bar only in DEFAULT view mode. With 1920, 1080, 168, 0 and a 72
                        // status bar this gives 600, used both as the panel height and as the
                        // image views' bottom margin.
                        bottomMargin = lpIv.height = mHeight - mPreviewWidth - AppUtils.getToolbarBarHeight(mActivity) + mNavBarHeight - AppUtils.getNewStatusBarHeight(mActivity);
                    } else {
                        bottomMargin = lpIv.height = mHeight - mPreviewWidth - AppUtils.getToolbarBarHeight(mActivity) + mNavBarHeight;
                    }

                    lpCsIv.bottomMargin = bottomMargin;
                    lpGPIv.bottomMargin = bottomMargin;
                    mInteractionView.setLayoutParams(lpIv);
                    mCurrentImageView.setLayoutParams(lpCsIv);
                    mGalleryPhotoView.setLayoutParams(lpGPIv);

                    // The overlay view always subtracts the status bar height, whatever the view
                    // mode, so in hidden-bar modes its bottom margin differs from the image
                    // views'.
                    if (mOverlayView != null) {
                        RelativeLayout.LayoutParams ovLp = (RelativeLayout.LayoutParams) mOverlayView.getLayoutParams();
                        int topMargin = AppUtils.getToolbarBarHeight(mActivity);
                        ovLp.topMargin = topMargin;
                        int bottomOVMargin = mHeight - mPreviewWidth - AppUtils.getToolbarBarHeight(mActivity) + mNavBarHeight - AppUtils.getNewStatusBarHeight(mActivity);
                        ovLp.bottomMargin = bottomOVMargin;
                        mOverlayView.setLayoutParams(ovLp);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Sets view mode.
     *
     * @param viewMode the view mode
     */
    public void setViewMode(VIEW_MODE viewMode) {
        this.mViewMode = viewMode;
    }

    /**
     * Setup image saving worker.
     *
     * @param pictureFile        the picture file
     * @param cameraId           the camera id
     * @param displayOrientation the display orientation
     */
    protected void setupImageSavingWorker(File pictureFile, int cameraId, int displayOrientation) {
        // Enqueues WSSavingWorker for a captured picture. full_size_mode is false only in square
        // mode; the input holds the file path ("" for null), camera id, orientation, preview size
        // and, when the camera view exists, the picture size. A non-empty text overlay adds its
        // rendered file and the overlay matrix as JSON. Failures are only logged.
        boolean cameraMode = !(mMode == WSProducerMultiPageFragment.CAMERA_MODE.SQUARE);

        try {
            Data.Builder builder = new Data.Builder()
                    .putString("picture_file", (pictureFile != null ? pictureFile.getAbsolutePath() : ""))
                    .putInt("camera_id", cameraId)
                    .putInt("display_orientation", displayOrientation)
                    .putBoolean("full_size_mode", cameraMode)
                    .putInt(GntConstants.KEY_WIDTH, mPreviewWidth)
                    .putInt(GntConstants.KEY_HEIGHT, mPreviewHeight);

             if(mCameraView != null) {
                 builder.putInt("ws_picture_width", mCameraView.getPictureSizeWidth());
                 builder.putInt("ws_picture_height", mCameraView.getPictureSizeHeight());
             }

            if (mEditTextView != null && !mEditTextView.getText().toString().isEmpty()) {
                File overlayFile = getTextOverlay();

                if (overlayFile != null) {
                    if (overlayFile.exists()) {
                        builder.putString("text_overlay_file", overlayFile.getAbsolutePath());

                        if (mTextOverlayTouchListener != null) {
                            Gson gson = new Gson();
                            String matrixToJson = gson.toJson(mTextOverlayTouchListener.getMatrix());
                            builder.putString("matrix", matrixToJson);
                        }
                    }

                }

            }

            Data data = builder.build();

            OneTimeWorkRequest imageRequest = new OneTimeWorkRequest.Builder(WSSavingWorker.class)
                    .setInputData(data)
                    .build();

            WorkManager.getInstance().enqueue(imageRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Setup upload worker.
     *
     * @param picFile            the pic file
     * @param cameraId           the camera id
     * @param displayOrientation the display orientation
     */
    protected void setupUploadWorker(File picFile, int cameraId, int displayOrientation) {

        // Packs everything the processing worker needs into CamSettings: container, camera,
        // orientation, texts, target and origin sizes, mRatio, auto feature, color, message key
        // and type. Quality comes from SPIC in square mode, which also sets the square mode flag,
        // and from PIC otherwise; the remote settings and camera view are read here without
        // checks.
        CamSettings camSettings = new CamSettings();
        camSettings.setContainer(mContainer);
        camSettings.setCamera_id(cameraId);
        camSettings.setDisplay_orientation(displayOrientation);
        camSettings.setDescription(mDescription);
        camSettings.setScreenname(mScreenName);
        camSettings.setTag(mTag);
        camSettings.setTarget_size(mTargetSize);
        camSettings.setRatio(mRatio);
        camSettings.setOrigin_width(mCameraView.getPictureSizeWidth());
        camSettings.setOrigin_height(mCameraView.getPictureSizeHeight());
        camSettings.setTarget_width(mPreviewWidth);
        camSettings.setTarget_height(mPreviewHeight);
        camSettings.setAuto_feature(mAutoFeature);
        camSettings.setColor(mColor);
        camSettings.setMessage_key(mMessageKey);
        camSettings.setObject_type(mSupportedType);

        if (mMode == WSProducerMultiPageFragment.CAMERA_MODE.SQUARE) {
            camSettings.setQuality(mRemoteSettings.getRemote().getSPIC().getQuality());
            camSettings.setMode(CamSettings.MODE_SQUARE);
        } else {
            camSettings.setQuality(mRemoteSettings.getRemote().getPIC().getQuality());
        }

        // The gallery path is "" when the picture came from the camera, which is how the worker
        // input keeps camera and gallery uploads apart.
        String galleryFile = "";

        if (mGalleryFile != null) {
            galleryFile = mGalleryFile.getAbsolutePath();
        }

        try {
            // The overlay is rendered before setText("") below clears the EditText, because
            // getTextOverlay draws its current content; the render is copied to a temp file and
            // attached only when that copy exists.
            if (mEditTextView != null && !mEditTextView.getText().toString().isEmpty()) {
                File overlayFile = getTextOverlay();

                if (overlayFile != null) {
                    if (overlayFile.exists()) {
                        File tmpFile = CameraUtils2.getTmpFile(getContext(),overlayFile);

                        if (tmpFile != null) {
                            if (tmpFile.exists()) {
                                camSettings.setOverlay_file(tmpFile);

                                if (mTextOverlayTouchListener != null) {
                                    camSettings.setMatrix(mTextOverlayTouchListener.getMatrix());
                                }
                            }
                        }

                    }

                }

            }

            // The picture path ("" for null), the settings as Gson JSON and the gallery path make
            // up the worker input.
            Data.Builder builder = new Data.Builder()
                    .putString("picture_file", (picFile != null ? picFile.getAbsolutePath() : ""))
                    .putString("cam_settings", new Gson().toJson(camSettings))
                    .putString("ws_file_path",  galleryFile);

            // For "ws_channel" the saving worker is enqueued here, as onPictureTaken skips it for
            // that type.
            if(mSupportedType.equals("ws_channel")) {
                setupImageSavingWorker(picFile, cameraId, displayOrientation);
            }

            if (mEditTextView != null) {
                mEditTextView.setText("");
            }

            // resetParams runs only after the work is enqueued, because it clears mFile,
            // mGalleryFile and mDescription, which were already copied into the input above; for
            // "ws_channel" it also finishes the activity.
            WorkEnqueuer.enqueueWorker(builder, false, WSImageProcessingWorker.class);

            resetParams();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Share menu view.
     */
    protected void shareMenuView() {
        // Fades out the action layout and, when that ends, fades in the share layout. After 200 ms
        // the share layout is made visible if still hidden and cancel is enabled, whether or not
        // the animation has finished.
        AnimationUtils2.scaleFadeOutAnimation(mInteractionView, mLayoutCameraAction, 0.5f, () -> {
            if (mLayoutCameraAction != null) {
                mLayoutCameraAction.setVisibility(View.GONE);
            }

            AnimationUtils2.scaleFadeInAnimation(mInteractionView, mLayoutCameraShare, 0.5f, null);
        });

        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (mLayoutCameraShare != null && (mLayoutCameraShare.getVisibility() == View.INVISIBLE || mLayoutCameraShare.getVisibility() == View.GONE)) {
                mLayoutCameraShare.setVisibility(View.VISIBLE);
            }

            if (mCancelButton != null) {
                mCancelButton.setEnabled(true);
            }

        }, 200L);

    }

    /**
     * Show upload view.
     */
    protected void showUploadView() {
        // Shows the upload area with its progress bar; the thumbnail comes from mCurrentImage when
        // there is one.
        setImageUploadView();

        if (mUploadView != null) {
            mUploadView.setVisibility(View.VISIBLE);
        }

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Start timer.
     */
    protected void startTimer() {
        // Counts down the maximum video duration in one-second ticks. CountDownTimer delivers its
        // first tick right at start, so with 30 seconds the title first reads "00:29". onFinish
        // hides the title, resets its text and shows the "open media player" progress dialog,
        // which mOnFinishCallback or openMediaPlayer dismisses once a video file exists.
        mCounter = mRemoteSettings.getRemote().getVID().getMaxDuration();
        int maxDuration = mRemoteSettings.getRemote().getVID().getMaxDuration();
        mCountDownTimer = new CountDownTimer(maxDuration * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                mCounter--;
                setTimer(mCounter);
            }

            @Override
            public void onFinish() {
                if (mToolBarTitle != null) {
                    mToolBarTitle.setTextColor(Color.WHITE);
                    mToolBarTitle.setVisibility(View.GONE);
                }

                int maxDuration = mRemoteSettings.getRemote().getVID().getMaxDuration();
                setTimer(maxDuration);

                //Open Media Player

                try {
                    mProgressDialog = ProgressDialog.show(mActivity, null, getResources().getString(R.string.open_media_player), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        mCountDownTimer.start();
    }

    /**
     * Switch layouts.
     */
    protected void switchLayouts() {
        // Switches camera first, then hides the preview and plays the first half of a 3D flip (0
        // to 90 degrees to the front camera, 360 to 270 to the back camera) for 250 ms;
        // FlipAnimation plays the second half when it ends.
        if (mCameraView != null) {

            changeCamera();
            mCameraView.setVisibility(View.INVISIBLE);

            float centerX = mCameraView.getWidth() / 2.0f;
            float centerY = mCameraView.getHeight() / 2.0f;

            Rotate3dAnimation rotation;
            if (mCameraView.getFacing() == CameraInfo.CAMERA_FACING_FRONT) {
                rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 310.0f, true);
            } else {
                rotation = new Rotate3dAnimation(360, 270, centerX, centerY, 310.0f, true);
            }

            rotation.setDuration(250L);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            rotation.setAnimationListener(new FlipAnimation());
            mCameraView.startAnimation(rotation);
        }

        // The switch button flips too. Going to the front camera it gets the plain icon and the
        // center icon fades in; going back, the center icon fades out and is removed from layout
        // only while the keyboard is not shown.
        AnimationUtils2.flipAnimation(mChangeCameraButton, () -> {
            if (mCameraView != null) {

                if (mCameraView.getFacing() == CameraInfo.CAMERA_FACING_FRONT) {
                    Picasso.get()
                            .load(R.drawable.ic_icon_camera_plain)
                            .into(mChangeCameraButton, null);

                    Picasso.get()
                            .load(R.drawable.ic_icon_camera_switch_fancy)
                            .into(mChangeCameraCenterIcon, null);

                    AnimationUtils2.fadeInAnimation((ViewGroup) mChangeCameraLayout, mChangeCameraCenterIcon, null);
                } else {

                    AnimationUtils2.fadeOutAnimation((ViewGroup) mChangeCameraLayout, mChangeCameraCenterIcon, new AnimationUtils2.AnimationCallback() {
                        @Override
                        public void onFinish() {
                            if(!mIsKeyBoardShown) {
                                mChangeCameraCenterIcon.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });


    }

    /**
     * Unregister upload observer.
     */
    protected void unregisterUploadObserver() {

        // Unregisters mUploadObserver; failures are only logged.
        try {
            LocalBroadcastManager.getInstance(mActivity)
                    .unregisterReceiver(mUploadObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Upload menu view.
     */
    protected void uploadMenuView() {

        // The capture hint becomes INVISIBLE, so it keeps its space. The action layout fades out
        // and the upload layout fades in; after 200 ms the upload layout is forced visible, the
        // action layout gone and cancel enabled, whatever state the animation reached.
        if (mCaptureInfoText != null) {
            mCaptureInfoText.setVisibility(View.INVISIBLE);
        }

        AnimationUtils2.scaleFadeOutAnimation(mInteractionView, mLayoutCameraAction, 0.5f, () -> {
            if (mLayoutCameraAction != null) {
                mLayoutCameraAction.setVisibility(View.GONE);
            }

            AnimationUtils2.scaleFadeInAnimation(mInteractionView, mLayoutCameraUpload, 0.5f, null);
        });

        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (mLayoutCameraUpload != null && (mLayoutCameraUpload.getVisibility() == View.INVISIBLE || mLayoutCameraUpload.getVisibility() == View.GONE)) {
                mLayoutCameraUpload.setVisibility(View.VISIBLE);
            }

            if (mLayoutCameraAction != null) {
                mLayoutCameraAction.setVisibility(View.GONE);
            }

            if (mCancelButton != null) {
                mCancelButton.setEnabled(true);
            }
        }, 200L);
    }

    /**
     * Wait for media player.
     */
    protected void waitForMediaPlayer() {
        // Blocks the capture button for 2000 ms after recording starts. The delay runs on the
        // background handler and the re-enable goes back to the UI thread; if the fragment is
        // detached by then, or onDestroy has quit the looper, the button stays disabled.
        mCaptureButton.setEnabled(false);
        getBackgroundHandler().postDelayed(() -> {

            if (getContext() != null) {
                ((Activity) getContext()).runOnUiThread(() -> mCaptureButton.setEnabled(true));
            }

        }, 2000);
    }

    /**
     * Second half of the camera flip. The preview is shown again and rotated from 270 to 360
     * degrees for the front camera or from 90 to 0 for the back, over 300 ms with deceleration.
     * The flash button is then refreshed, which disables it for the front camera.
     */
    final class FlipAnimation implements Animation.AnimationListener {
        private FlipAnimation() {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            if (mCameraView != null) {

                // Posted to the camera view so the visibility change takes effect and the width
                // and height are read before the second rotation starts.
                mCameraView.post(() -> {
                    mCameraView.setVisibility(View.VISIBLE);
                    float centerX = mCameraView.getWidth() / 2.0f;
                    float centerY = mCameraView.getHeight() / 2.0f;
                    Rotate3dAnimation rotation;

                    if (mCameraView.getFacing() == CameraInfo.CAMERA_FACING_FRONT) {
                        rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
                    } else {
                        rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
                    }

                    rotation.setDuration(300L);
                    rotation.setFillAfter(true);
                    rotation.setInterpolator(new DecelerateInterpolator());

                    mCameraView.startAnimation(rotation);

                    handleFlashLightButton();
                });

            }

        }

        /**
         * Nothing is needed on repeat; the rotation is not set to repeat.
         */
        @Override
        public final void onAnimationRepeat(Animation animation) {

        }

        /**
         * Nothing is needed at start; switchLayouts has already hidden the preview before starting
         * the animation.
         */
        @Override
        public final void onAnimationStart(Animation animation) {

        }
    }

}
