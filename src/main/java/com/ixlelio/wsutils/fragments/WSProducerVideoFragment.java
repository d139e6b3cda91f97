/*
 * Runs the video-recording screen of a multi-page producer on top of the base camera fragment's
 * shared fields. newInstance stores the remote settings first, so that onCreateView can bind the
 * preview, the controls and a gradient toolbar, and onViewCreated can read the allowed recording
 * orientation. Tapping capture checks the session and permissions, then starts recording, or calls
 * openMediaPlayer if a recording is already running. Orientation events, throttled to about one
 * per second, rotate the controls and report to the multi-page callback whether the resolved
 * orientation is non-zero. A file returned with request code 2 is checked for ".mp4", given a
 * thumbnail and opened in WSMediaPlayerActivity.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.camera.CameraUtils2;
import com.ixlelio.gntutils.camera.core.AspectRatio;
import com.ixlelio.gntutils.camera.core.BitmapUtils;
import com.ixlelio.gntutils.camera.core.CameraConstants;
import com.ixlelio.gntutils.camera.views.GNTCameraView;
import com.ixlelio.gntutils.camera.views.OrientationHelper;
import com.ixlelio.gntutils.media.MediaUtils;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSMediaPlayerActivity;
import com.ixlelio.wsutils.adapters2.DialogHelper;
import com.ixlelio.wsutils.objects.RemoteSettings;
import com.ixlelio.wsutils.session.SessionManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class WSProducerVideoFragment extends WSBaseCameraFragment {

    private static final String TAG = WSProducerVideoFragment.class.getCanonicalName();
    /**
     * Receives onChange(true) when the resolved orientation is non-zero and onChange(false) when
     * it is zero. It may stay null, and every use checks for that.
     */
    private WSProducerMultiPageFragment.Callback mMultiPageCallback;

    public WSProducerVideoFragment() {
    }

    /**
     * Every setter runs on the new instance before it is attached, so onCreateView and
     * onViewCreated can rely on these values. settings must be non-null, because its getters are
     * called directly.
     */
    public static WSProducerVideoFragment newInstance(RemoteSettings settings, boolean hasTopMargin,
                                                      WSProducerMultiPageFragment.Callback callback) {
        WSProducerVideoFragment producerFragment = new WSProducerVideoFragment();
        producerFragment.setRemoteSettings(settings);
        producerFragment.setContainer(settings.getContainer());
        producerFragment.setHasTopMargin(hasTopMargin);
        producerFragment.setViewMode(VIEW_MODE.HIDE_STATUS_AND_NAV);
        producerFragment.setAutoFeature(settings.isAutoFeature());
        producerFragment.setCallback(callback);
        producerFragment.setCamcorderProfile();
        producerFragment.setAppBarTitle(settings.getTitle());
        return producerFragment;
    }

    @Override
    public void setUpView() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;
        if (mCameraView != null && mInteractionView != null) {
            try {
                // Measured sizes are taken only while the stored value is still zero. If the
                // camera view has not been laid out yet, both stay zero and are read again on the
                // next call.
                if (mPreviewWidth == 0) {
                    mPreviewWidth = mCameraView.getMeasuredWidth();
                }
                if (mPreviewHeight == 0) {
                    mPreviewHeight = mCameraView.getMeasuredHeight();
                }
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) mInteractionView.getLayoutParams();
                // The preview width, not its height, is subtracted along with the toolbar. For
                // example, a 1920 px screen, a 1080 px preview width and a 168 px toolbar give
                // 1920 - 1080 - 168 = 672 px. The result is not clamped, so it can be negative.
                layoutParams.height = screenHeight - mPreviewWidth - AppUtils.getToolbarBarHeight(mActivity);
                mInteractionView.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked. A result with null data, as a cancelled pick usually
        // gives, ends in the error toast inside handleUpload.
        switch (requestCode) {
            case 2:
                handleUpload(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void handleUpload(Intent data) {
        if (data != null) {
            Uri uri = data.getData();
            // A null path makes the method return without any message.
            String path = CameraUtils2.getPath(getContext(), uri);
            if (path != null) {
                // The test is a case-sensitive substring check. "/x/clip.mp4" passes,
                // "/x/clip.MP4" gets the unsupported-format dialog, and so does any other
                // extension.
                if (path.contains(".mp4")) {
                    File videoFile = new File(path);
                    if (!videoFile.getAbsolutePath().isEmpty()) {
                        File thumbnail = MediaUtils.createThumbnailFromVideo(getContext(), videoFile);
                        // If no thumbnail could be made, nothing is launched and no message is
                        // shown.
                        if (thumbnail != null && !thumbnail.getAbsolutePath().isEmpty()) {
                            WSMediaPlayerActivity.launch(mActivity, mContainer, videoFile.getAbsolutePath(),
                                    thumbnail.getAbsolutePath(), true, mIsAutoFeature);
                        }
                    }
                    return;
                }
                // Both buttons only dismiss the dialog.
                DialogFactory.createOKDialog(mActivity,
                        getResources().getString(R.string.unsupported_format),
                        new DialogFactory.DialogClickListener() {
                            @Override
                            public void onNegativeClick(AlertDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositiveClick(AlertDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
            }
            return;
        }
        // getContext() is null once the fragment is detached, and in that case the toast is
        // skipped.
        if (getContext() != null) {
            ToastUtils.showToast(getContext(), R.string.default_error_message, Toast.LENGTH_LONG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The whole setup sits in one try block. An exception part-way through leaves the
            // later views unbound and their listeners unset, yet mView is still returned.
            mView = inflater.inflate(R.layout.fragment_producer, container, false);
            // The ratio is fixed at 16:9 for this screen and is assigned before setAspectRatio()
            // is called below.
            mAspectRatio = AspectRatio.of(16, 9);
            mButtonGallery = mView.findViewById(R.id.icon_gallery);
            mCameraView = mView.findViewById(R.id.camera);
            mInteractionView = mView.findViewById(R.id.interaction_view);
            mLayoutCameraAction = mView.findViewById(R.id.layout_camera_interaction);
            mFlashLightButton = mView.findViewById(R.id.flash_button);
            mCircleVideoAnimationView = mView.findViewById(R.id.circle_video_animation);
            mCaptureButton = mView.findViewById(R.id.capture_button);
            // The gallery button is shown and made clickable only when the remote flag equals 1 or
            // the supported type is "ws_board". Otherwise it keeps the layout's own visibility and
            // has no listener.
            if (mRemoteSettings != null &&
                    (mRemoteSettings.getGeneral().isGalleryEnabled() == 1 ||
                            mSupportedType.equals("ws_board"))) {
                mButtonGallery.setVisibility(View.VISIBLE);
                mButtonGallery.setOnClickListener(mOnGalleryClickListener);
            }
            mUploadView = mView.findViewById(R.id.upload_view);
            mProgressBar = mView.findViewById(R.id.progress_bar);
            mUploadImage = mView.findViewById(R.id.upload_image);
            mErrorIcon = mView.findViewById(R.id.error_icon);
            Picasso.get()
                    .load(R.drawable.ic_icon_error)
                    .into(mErrorIcon, null);
            mChangeCameraLayout = mView.findViewById(R.id.camera_change_layout);
            mChangeCameraButton = mView.findViewById(R.id.camera_change_button);
            mChangeCameraCenterIcon = mView.findViewById(R.id.camera_change_center_icon);
            mBlockingOverlay = mView.findViewById(R.id.blocking_overlay);
            mBlockingIcon = mView.findViewById(R.id.blocking_icon);
            Picasso.get()
                    .load(R.drawable.icon_rotate_device)
                    .into(mBlockingIcon, null);
            if (mCameraView != null) {
                mCameraView.enableZoom();
                mCameraView.setProfile(mCamcorderProfile);
                // The same remote maximum duration is passed to the circle animation when a
                // recording starts.
                mCameraView.setMaxDuration(mRemoteSettings.getRemote().getVID().getMaxDuration());
                setAspectRatio();
                // The flash is reset to off only on devices that report a flashlight.
                if (BitmapUtils.isFlashLightAvailable(getContext())) {
                    mCameraView.setFlash(CameraConstants.FLASH_OFF);
                }
                mCameraView.addCallback(mCallback);
                mCameraView.setDisplayOrientationCallback(
                        new GNTCameraView.DisplayOrientationCallback() {

                    // The timestamp starts at the moment the callback is created, so events in the
                    // first second after setup are dropped too.
                    private Date mDate = Calendar.getInstance().getTime();

                    // Ignores orientation changes arriving within a second of the last handled one
                    @Override
                    public void onChange(int orientation) {
                        long current = Calendar.getInstance().getTimeInMillis();
                        // The comparison is strict, so a gap of exactly 1000 ms is dropped. mDate
                        // moves only when an event is handled: events every 400 ms from time 0 are
                        // handled at 1200 ms and 2400 ms.
                        if (mDate == null || (current - mDate.getTime()) > 1000) {
                            handleOrientationChange(orientation);
                            mDate = Calendar.getInstance().getTime();
                        }
                    }
                });
            }
            mLayoutCameraUpload = mView.findViewById(
                    R.id.layout_upload_interaction);
            // The upload and cancel row starts hidden.
            mLayoutCameraUpload.setVisibility(View.GONE);
            mCancelButton = mView.findViewById(R.id.cancel_button);
            mUploadButton = mView.findViewById(R.id.upload_button);
            mFlashLightButton.setOnClickListener(mOnFlashLightClickListener);
            mCaptureButton.setOnClickListener(mOnCaptureClickListener);
            mChangeCameraButton.setOnClickListener(mOnCameraChangeClickListener);
            mCancelButton.setOnClickListener(mOnCancelClickListener);
            mUploadButton.setOnClickListener(mOnUploadClickListener);
            // This must run after the listener assignment above. On devices without a flashlight
            // it clears both the icon and that listener.
            if (!BitmapUtils.isFlashLightAvailable(getContext())) {
                mFlashLightButton.setImageDrawable(null);
                mFlashLightButton.setOnClickListener(null);
            }
            setCameraSwitchIcon();
            mCaptureButton.setImageDrawable(
                    ResourcesCompat.getDrawable(getResources(), R.drawable.icon_produce, null));
            Drawable cancelDrawable =
                    ResourcesCompat.getDrawable(getResources(), R.drawable.icon_cancel, null);
            mCancelButton.setImageDrawable(cancelDrawable);
            Picasso.get()
                    .load(R.drawable.ic_icon_camera_switch_fancy)
                    .into(mChangeCameraCenterIcon, null);
            setToolBar();
            // The title is shown only when it is non-empty.
            if (mToolBarTitle != null && mAppBarTitle != null && !mAppBarTitle.isEmpty()) {
                mToolBarTitle.setText(mAppBarTitle);
                mToolBarTitle.setAlpha(0.8f);
                mToolBarTitle.setSelected(true);
                mToolBarTitle.setVisibility(View.VISIBLE);
            }
            // The fragment itself is registered as the listener for system UI visibility changes.
            mView.setOnSystemUiVisibilityChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // "landscape" or "portrait" sets one of the two lock flags. Any other value leaves both
        // flags unchanged. mRemoteSettings must be non-null here, because there is no try block.
        String vidOrientation = mRemoteSettings.getRemote().getVID().getOrientation();
        switch (vidOrientation) {
            case "landscape":
                mLandscapeOnly = true;
                break;
            case "portrait":
                mPortraitOnly = true;
                break;
            default:
                break;
        }
    }

    private void handleOrientationChange(int orientation) {
        try {
            // The resolved value drives both the rotation of every control below and the branch
            // that follows. A value of 0 takes the else branch.
            mCurrentOrientation = OrientationHelper.getResolvedOrientation(orientation);
            AnimationUtils2.rotateAnimation(mFlashLightButton, mCurrentOrientation);
            AnimationUtils2.rotateAnimation(mChangeCameraLayout, mCurrentOrientation);
            AnimationUtils2.rotateAnimation(mUploadButton, mCurrentOrientation);
            AnimationUtils2.rotateAnimation(mCancelButton, mCurrentOrientation);
            AnimationUtils2.rotateAnimation(mButtonGallery, mCurrentOrientation);
            AnimationUtils2.rotateAnimation(mBlockingIcon, mCurrentOrientation);
            AnimationUtils2.rotateAnimation(mToolBarTitle, mCurrentOrientation);
            handleBlockingMode(mCurrentOrientation);
            // When the orientation is non-zero, the title is shown only while recording. When it
            // is zero, the title is always visible.
            if (mCurrentOrientation != 0) {
                if (mMultiPageCallback != null) {
                    mMultiPageCallback.onChange(true);
                }
                if (mToolBarTitle != null) {
                    boolean isTileVisible = mCameraView.isRecording();
                    mToolBarTitle.setVisibility(!isTileVisible ? View.INVISIBLE : View.VISIBLE);
                }
            } else {
                if (mMultiPageCallback != null) {
                    mMultiPageCallback.onChange(false);
                }
                if (mToolBarTitle != null) {
                    mToolBarTitle.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCallback(WSProducerMultiPageFragment.Callback callback) {
        mMultiPageCallback = callback;
    }

    /**
     * Opens the base class's gallery for the video type.
     */
    protected View.OnClickListener mOnGalleryClickListener = view -> openGallery(WSBaseCameraFragment.TYPE_VIDEO);

    @Override
    protected void waitForMediaPlayer() {
        // Capture taps are ignored for 2 seconds after recording starts, so a quick second tap
        // cannot reach openMediaPlayer at once. The listener is restored on the UI thread. If the
        // fragment has no context by then, it is not restored.
        mCaptureButton.setOnClickListener(null);
        getBackgroundHandler().postDelayed(() -> {
            if (getContext() != null) {
                Context context = getContext();
                ((Activity) context).runOnUiThread(() ->
                        mCaptureButton.setOnClickListener(mOnCaptureClickListener));
            }
        }, 2000);
    }

    /**
     * The session check answers through one of three callbacks. Only isActive records, isNotActive
     * shows the login dialog, and noConnection does nothing, so a tap without a connection has no
     * visible effect.
     */
    protected View.OnClickListener mOnCaptureClickListener = view -> {
        SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager != null) {
            sessionManager.isSessionActiveAndTokenRefreshed(
                    new SessionManager.ConnectionListener() {
                @Override
                public void isActive() {
                    // If permission is missing, it is requested and the tap ends here. The user
                    // must tap again after granting it.
                    if (!PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.STORAGE_WRITE_AND_AUDIO_RECORD_PERMISSION)) {
                        PermissionHelper.requestPermission(mActivity, PermissionHelper.STORAGE_WRITE_AND_AUDIO_RECORD_PERMISSION);
                        return;
                    }
                    // A tap while recording calls openMediaPlayer instead of starting a second
                    // recording.
                    if (mCameraView.isRecording()) {
                        openMediaPlayer();
                    } else {
                        // When storage is insufficient, a toast is shown and no recording starts.
                        if (!mCameraView.isStorageAvailable()) {
                            ToastUtils.showToast(mActivity,
                                    mActivity.getResources().getString(
                                            R.string.not_enough_memory));
                            return;
                        }
                        mCameraView.startRecording();
                        mCameraView.setOnFinishListener(mOnFinishCallback);
                        // A flash set to on is switched to torch mode for the recording.
                        if (mCameraView.getFlash() == CameraConstants.FLASH_ON) {
                            mCameraView.setFlash(CameraConstants.FLASH_TORCH);
                        }
                        if (mCircleVideoAnimationView != null) {
                            // The ring animation runs for the same remote maximum duration given
                            // to the camera view.
                            mCircleVideoAnimationView.start(
                                    mRemoteSettings.getRemote().getVID().getMaxDuration());
                        }
                        if (mToolBarTitle != null) {
                            mToolBarTitle.setVisibility(View.VISIBLE);
                        }
                        if (mButtonGallery != null) {
                            mButtonGallery.setVisibility(View.GONE);
                        }
                        // Switching cameras is disabled while recording by removing the icon and
                        // disabling the button.
                        mChangeCameraButton.setImageDrawable(null);
                        mChangeCameraButton.setEnabled(false);
                        waitForMediaPlayer();
                        // The recording icon and the timer start are posted to the UI thread. They
                        // are skipped if the fragment has no context.
                        if (getContext() != null) {
                            Context context = getContext();
                            ((Activity) context).runOnUiThread(() -> {
                                Picasso.get()
                                        .load(R.drawable.ic_icon_recording)
                                        .into(mCaptureButton, null);
                                startTimer();
                            });
                        }
                    }
                }

                @Override
                public void isNotActive() {
                    DialogHelper.showLoginDialog(mActivity);
                }

                @Override
                public void noConnection() {

                }
            });
        } else {
            // With no SessionManager instance, the login dialog is shown instead of checking the
            // session.
            DialogHelper.showLoginDialog(mActivity);
        }
    };


    @Override
    public void setToolBar() {
        mToolbar = mView.findViewById(R.id.toolbar);
        // This toolbar becomes the activity's action bar. Its built-in title is blanked and
        // hidden, so text appears only through mToolBarTitle.
        mActivity.setSupportActionBar(mToolbar);
        mActionBar = mActivity.getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle("");
            mActionBar.setDisplayShowTitleEnabled(false);
        }
        int[] grad = new int[]{
                ResourcesCompat.getColor(mActivity.getResources(), R.color.BlackTransparent, null),
                ResourcesCompat.getColor(mActivity.getResources(), R.color.BlackTransparent55, null),
                ResourcesCompat.getColor(mActivity.getResources(), R.color.BlackTransparent11, null),
                ResourcesCompat.getColor(mActivity.getResources(), R.color.Transparent, null)
        };

        // The gradient runs from y = 0 to one toolbar height. With null positions, the four
        // colours are spaced evenly at 0, 1/3, 2/3 and 1. CLAMP repeats the end colours beyond
        // that range.
        LinearGradient linGrad = new LinearGradient(0, 0, 0, AppUtils.getToolbarBarHeight(getContext()),
                grad,
                null,
                Shader.TileMode.CLAMP);
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setShader(linGrad);
        mToolbar.setBackground(shape);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Elevation is set only on Lollipop and later, where the method exists.
            mToolbar.setElevation(0);
        }
        // Brings the toolbar in front of its sibling views within the layout.
        mToolbar.bringToFront();
        Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_back, null);
        mToolbar.setNavigationIcon(icon);
        mToolbar.setNavigationOnClickListener(view -> onBackPressed());
        // mToolBarTitle stays null until this method runs, which is why the orientation handler
        // and the capture listener both check it.
        mToolBarTitle = mToolbar.findViewById(R.id.title);
    }
}
