/*
 * A camera capture screen that wires the base camera fragment's views and listeners to the
 * fragment_producer layout, turns raw picture data into a bitmap sized for the preview, and keeps
 * the on-screen controls facing the user as the device rotates. The newInstance factories set
 * fields through setters, and onCreateView then reads those fields, so the setters must run before
 * the view is created. In quick mode a captured picture only plays a short fading animation, read
 * from a temporary file, and the save, upload, cancel, gallery and text controls are hidden. The
 * text button either opens an inline EditText (type "ws_channel") or, with an active session,
 * launches the message composer; with no session it shows a login dialog.
 */
package com.ixlelio.wsutils.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.camera.CameraUtils2;
import com.ixlelio.gntutils.camera.core.AspectRatio;
import com.ixlelio.gntutils.camera.core.BitmapUtils;
import com.ixlelio.gntutils.camera.core.CameraConstants;
import com.ixlelio.gntutils.camera.views.GNTCameraView;
import com.ixlelio.gntutils.camera.views.OrientationUtils;
import com.ixlelio.gntutils.widgets.GNTProgressBar;
import com.ixlelio.gntutils.widgets.GNTVideoButton;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.adapters2.DialogHelper;
import com.ixlelio.wsutils.objects.RemoteSettings;
import com.ixlelio.wsutils.session.SessionManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Most fields used here (mCameraView, mEditTextView, mRemoteSettings, mMode and the click
 * listeners) come from WSBaseCameraFragment; this class assigns them from its layout and supplies
 * the picture handling.
 */
public class WSProducerFragment extends WSBaseCameraFragment {
    private static final String TAG = WSProducerFragment.class.getName();

    /**
     * Despite its name this is the ImageView for the edit-text button. Its enabled state is also
     * used as a guard against launching the composer twice.
     */
    private ImageView mTextView;

    /**
     * Orientation at which the gallery photo last finished rotating. It starts at 0 and changes
     * only inside the rotation animation's completion callback.
     */
    private int mPreviousOrientation = 0;

    private View.OnClickListener mOnTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!hasMemory()) {
                return;
            }
            // mSupportedType must be non-null here, because equals is called on it directly.
            if (mSupportedType.equals("ws_channel")) {
                if (mEditTextView != null) {
                    mEditTextView.setVisibility(View.VISIBLE);
                    mEditTextView.requestFocus();
                    // The soft input mode is set before the keyboard is requested, so the window
                    // asks for the keyboard to be visible while the EditText has focus.
                    mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    AppUtils.showSoftKeyboard(mActivity, mEditTextView);
                    mIsKeyBoardShown = true;
                    setEditTextMatrix();
                }
            } else {
                if(mTextView != null) {
                    mTextView.setEnabled(false);
                }
                // An active session decides between opening the composer and asking the user to
                // log in.
                if ((SessionManager.getInstance().isSessionActive())) {
                    WSFragmentActivity.launchMessageComposer(
                            mActivity,
                            mColor,
                            mSupportedType,
                            mMessageKey
                    );
                    resetView();
                    // The text button was disabled above so a double tap cannot launch the
                    // composer twice. It comes back after 4 s (4 × 1000 ms), and only if the
                    // fragment is still added. On the login-dialog path it is re-enabled at once.
                    new Handler().postDelayed(() -> {
                        if (isAdded() && mTextView != null) mTextView.setEnabled(true);
                    }, DateUtils.SECOND_IN_MILLIS * 4);
                } else {
                    // No composer is launched on this path, so there is nothing to debounce and
                    // the button is re-enabled at once.
                    if (mTextView != null) mTextView.setEnabled(true);
                    DialogHelper.showLoginDialog(mActivity);
                }
            }
        }
    };

    /**
     * Android recreates fragments through this no-argument constructor, so it must stay public and
     * empty.
     */
    public WSProducerFragment() {
        // Required empty public constructor
    }

    /**
     * The full factory. remoteSettings must be non-null, because getContainer and isAutoFeature
     * are called on it without a check. The fragment always hides the status and navigation bars.
     */
    public static WSProducerFragment newInstance(
            RemoteSettings remoteSettings,
            WSProducerMultiPageFragment.Callback callback,
            WSProducerMultiPageFragment.CAMERA_MODE cameraMode,
            boolean isQuickMode,
            String orientation,
            int size,
            String color,
            String messageKey,
            String supportedType,
            boolean hasTopMargin
    ) {
        WSProducerFragment fragment = new WSProducerFragment();
        fragment.setRemoteSettings(remoteSettings);
        fragment.setContainer(remoteSettings.getContainer());
        fragment.setCallback(callback);
        fragment.setHasTopMargin(hasTopMargin);
        fragment.setViewMode(VIEW_MODE.HIDE_STATUS_AND_NAV);
        fragment.setCameraMode(cameraMode);
        fragment.setAutoFeature(remoteSettings.isAutoFeature());
        fragment.setSize(size);
        fragment.setQuickMode(isQuickMode);
        fragment.setCamcorderProfile();
        fragment.setOrientation(orientation);
        fragment.setColor(color);
        fragment.setMessageKey(messageKey);
        fragment.setSupportedType(supportedType);
        fragment.setAppBarTitle(remoteSettings.getTitle());

        return fragment;
    }

    /**
     * The shorter factory accepts a null remoteSettings and takes size and orientation from its
     * PIC settings instead of parameters. It sets no callback, quick mode, auto feature, camcorder
     * profile or app bar title, so those keep their default values.
     */
    public static WSProducerFragment newInstance(
            RemoteSettings remoteSettings,
            String description,
            WSProducerMultiPageFragment.CAMERA_MODE cameraMode,
            String color,
            String messageKey,
            String supportedType,
            boolean hasTopMargin
    ) {
        WSProducerFragment fragment = new WSProducerFragment();
        // A null argument is replaced with a default RemoteSettings so that the getter chains
        // below have an object to work on.
        if (remoteSettings == null) {
            remoteSettings = new RemoteSettings();
        }

        fragment.setRemoteSettings(remoteSettings);
        fragment.setContainer(remoteSettings.getContainer());
        fragment.setDescription(description);
        fragment.setHasTopMargin(hasTopMargin);
        fragment.setViewMode(VIEW_MODE.HIDE_STATUS_AND_NAV);
        fragment.setCameraMode(cameraMode);
        fragment.setSize(remoteSettings.getRemote().getPIC().getSize());
        fragment.setOrientation(remoteSettings.getRemote().getPIC().getOrientation());
        fragment.setColor(color);
        fragment.setMessageKey(messageKey);
        fragment.setSupportedType(supportedType);
        return fragment;
    }

    /**
     * Toggles the inline text editor through four states, checked in order: hidden becomes visible
     * with the keyboard; visible and empty becomes hidden with the keyboard closed; visible with
     * text and no keyboard reopens the keyboard; visible with text and keyboard open closes the
     * keyboard and hides the cursor but keeps the text on screen.
     */
    private void showEditTextView() {
        if (mEditTextView != null) {
            if (mEditTextView.getVisibility() != View.VISIBLE) {
                mEditTextView.setVisibility(View.VISIBLE);
                mEditTextView.setCursorVisible(true);
                AppUtils.showSoftKeyboard(mActivity, mEditTextView);
                mIsKeyBoardShown = true;
                setEditTextMatrix();
            } else if (mEditTextView.getText().toString().isEmpty()) {
                AppUtils.hideSoftKeyboard(mActivity, mEditTextView);
                mIsKeyBoardShown = false;
                mEditTextView.setVisibility(View.GONE);
            } else if (!mEditTextView.getText().toString().isEmpty() && !mIsKeyBoardShown) {
                AppUtils.showSoftKeyboard(mActivity, mEditTextView);
                mEditTextView.setCursorVisible(true);
                mIsKeyBoardShown = true;
            } else {
                AppUtils.hideSoftKeyboard(mActivity, mEditTextView);
                mEditTextView.setCursorVisible(false);
                mIsKeyBoardShown = false;
            }
        }
    }

    /**
     * Can be called from any thread: the work is posted to the UI thread. It restores the capture
     * menu, re-enables the capture button and shows a long error toast. It does nothing when
     * mActivity is null.
     */
    private void showError() {
        try {
            if (mActivity != null) {
                mActivity.runOnUiThread(() -> {
                    captureMenuView();
                    mCaptureButton.setEnabled(true);
                    ToastUtils.showToast(mActivity, R.string.default_error_message, Toast.LENGTH_LONG);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to set the orientation right when the handler is activate
     *
     * @param orientation
     */
    private void handleOrientationChange(int orientation) {
        // Any exception is printed and swallowed, so a view that is missing during rotation does
        // not crash the orientation callback.
        try {
            // The resolved value is stored in mCurrentOrientation, which the base class shares,
            // before any animation starts.
            int resolvedOrientation = OrientationUtils.getResolvedOrientation(orientation);
            mCurrentOrientation = resolvedOrientation;

            // The gallery photo rotates only when a drawable is loaded and the orientation differs
            // from the last completed rotation. Because mPreviousOrientation is updated only when
            // the animation ends, an event that arrives mid-animation still compares against the
            // old value.
            if (resolvedOrientation != mPreviousOrientation && mGalleryPhotoView.getDrawable() != null) {
                AnimationUtils2.rotateAnimation((ViewGroup) mView, mGalleryPhotoView, resolvedOrientation, () -> {
                    mPreviousOrientation = resolvedOrientation;
                });
            }

            // Each control is rotated on its own to the resolved orientation, while the layout
            // itself stays in place.
            AnimationUtils2.rotateAnimation(mFlashLightButton, resolvedOrientation);
            AnimationUtils2.rotateAnimation(mChangeCameraLayout, resolvedOrientation);
            AnimationUtils2.rotateAnimation(mUploadButton, resolvedOrientation);
            AnimationUtils2.rotateAnimation(mCancelButton, resolvedOrientation);
            AnimationUtils2.rotateAnimation(mTextView, resolvedOrientation);
            AnimationUtils2.rotateAnimation(mButtonGallery, resolvedOrientation);
            AnimationUtils2.rotateAnimation(mBlockingIcon, resolvedOrientation);
            AnimationUtils2.rotateAnimation(mToolBarTitle, resolvedOrientation);

            handleBlockingMode(resolvedOrientation);

            // A non-zero orientation means the device is turned away from the default. The capture
            // hint fades out, the multipage callback gets true, and the toolbar title stays
            // visible only while a video is recording.
            if (resolvedOrientation != 0) {
                AnimationUtils2.scaleFadeOutAnimation(mInteractionView,mCaptureInfoText, 0.5f, null);
                if(mMultiPageCallback != null){
                    mMultiPageCallback.onChange(true);
                }
                if(mToolBarTitle != null){
                    mToolBarTitle.setVisibility(mCameraView.isRecording() ? View.VISIBLE : View.INVISIBLE);
                }
            } else {
                if(mToolBarTitle != null){
                    mToolBarTitle.setVisibility(View.VISIBLE);
                }
                if(mMultiPageCallback != null){
                    mMultiPageCallback.onChange(false);
                }
                if (mButtonGallery != null && mButtonGallery.getVisibility() == View.VISIBLE && mMode != WSProducerMultiPageFragment.CAMERA_MODE.SQUARE) {
                    if (mRemoteSettings.getRemote().getVID().isEnabled() && mLayoutCameraAction != null && mLayoutCameraAction.getVisibility() != View.VISIBLE) {
                        // The hint fades in after 1000 ms rather than at once, so it does not
                        // appear while the controls are still rotating back.
                        new Handler().postDelayed(() -> AnimationUtils2.scaleFadeInAnimation(mInteractionView, mCaptureInfoText, 0.5f, null), 1000);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Quick mode reads the picture back from the temporary file for mFile, not from the camera
     * bytes. It passes 180 to the downsampler and animates the result. Failures are printed only,
     * with no error toast.
     */
    private void initFading() {
        try {
            File file = CameraUtils2.getTmpFile(getContext(), mFile);
            Bitmap bitmap = BitmapUtils.getDownSampledPicture(file, 180);

            startPictureFadingAnimation(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startPictureFadingAnimation(Bitmap bitmap) {
        // A null bitmap is only logged. The animation still runs, on an empty ImageView.
        if (bitmap == null) GntLog.e(TAG, "Bitmap is null");
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                if (mCurrentImageView != null) {
                    try {
                        mCurrentImageView.setImageBitmap(bitmap);
                        mCurrentImageView.setVisibility(View.VISIBLE);

                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.picture_upload);

                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // After the animation the view is hidden and its bitmap reference
                                // dropped, so the next capture starts from an empty view.
                                if (mCurrentImageView != null) {
                                    mCurrentImageView.setVisibility(View.GONE);
                                    mCurrentImageView.setImageBitmap(null);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        mCurrentImageView.startAnimation(animation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void handleOnPictureTaken(byte[] data, int orientation, int displayOrientation) {
        if (mIsQuickMode) {
            initFading();
        } else {
            try {
                Bitmap bitmap = BitmapUtils.getDownSampledPicture(data, mCameraView);

                switch (mMode) {
                    // FULL_SCREEN: the picture is rotated to the device orientation, cropped to
                    // the preview's proportions using the camera's picture size, and then scaled
                    // to mPreviewWidth by mPreviewHeight.
                    case FULL_SCREEN:
                        // adapt picture to device orientation
                        mCurrentImage = BitmapUtils.getCorrectedPictureOrientation(mActivity, bitmap, orientation);

                        // picture is larger than preview area -> crop picture
                        if (mCameraView != null) {
                            mCurrentImage = BitmapUtils.adaptPictureToPreview(mCurrentImage, mPreviewWidth, mPreviewHeight, mCameraView.getPictureSizeWidth(), mCameraView.getPictureSizeHeight());
                        }

                        // resize picture
                        mCurrentImage = BitmapUtils.scaleBitmap(mCurrentImage, mPreviewWidth, mPreviewHeight);
                        break;
                    // SQUARE: the picture is rotated and cropped in the same way, then fitted to
                    // the view below the toolbar, and finally rotated for the display orientation.
                    case SQUARE:
                        // adapt picture to device orientation
                        mCurrentImage = BitmapUtils.getCorrectedPictureOrientation(mActivity, bitmap, orientation);

                        // crop picture to preview area
                        if (mCameraView != null) {
                            mCurrentImage = BitmapUtils.adaptPictureToPreview(mCurrentImage, mPreviewWidth, mPreviewHeight, mCameraView.getPictureSizeWidth(), mCameraView.getPictureSizeHeight());
                        }

                        // The toolbar height is used as the top offset for fitting the picture
                        // into the view, so the image starts below the bar.
                        int defaultActionBar = AppUtils.getToolbarBarHeight(getContext());

                        // resize picture
                        mCurrentImage = BitmapUtils.adaptImageToView(mCurrentImage, 0, defaultActionBar, mPreviewWidth, mPreviewHeight);

                        // rotate image according to display orientaion
                        mCurrentImage = BitmapUtils.adaptToDisplayOrientation(mCurrentImage, displayOrientation);
                        break;
                    default:
                        break;
                }

                // The result is applied on the UI thread. A null bitmap shows the error instead of
                // an empty preview. A thrown exception also reaches showError.
                if (mActivity != null) {
                    mActivity.runOnUiThread(() -> {
                        if (mCurrentImage != null) {
                            setImage();
                        } else {
                            showError();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                showError();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_producer, container, false);

        // One try block covers all view wiring. If anything throws, the trace is printed and mView
        // is returned with only the steps before the failure applied.
        try {

            // The 16:9 ratio must be set before setAspectRatio runs further down.
            mAspectRatio = AspectRatio.of(16, 9);
            mButtonGallery = (ImageView) mView.findViewById(R.id.icon_gallery);
            mCurrentImageView = (ImageView) mView.findViewById(R.id.current_image);
            mGalleryBackground = mView.findViewById(R.id.gallery_background);
            mGalleryPhotoView = (ImageView) mView.findViewById(R.id.camera_gallery_photo);
            mCameraView = (GNTCameraView) mView.findViewById(R.id.camera);
            mInteractionView = (RelativeLayout) mView.findViewById(R.id.interaction_view);
            mCaptureInfoText = (TextView) mView.findViewById(R.id.capture_info_text);
            mLayoutCameraAction = mView.findViewById(R.id.layout_camera_interaction);
            mBlockingOverlay = mView.findViewById(R.id.blocking_overlay);
            mBlockingIcon = (ImageView) mView.findViewById(R.id.blocking_icon);
            Picasso.get().load(R.drawable.icon_rotate_device)
                    .into(mBlockingIcon, null);

            // handle typing (edit text)
            if (mSupportedType.equals("ws_channel")) {
                mEditTextView = (EditText) mView.findViewById(R.id.edit_text);
                mEditTextView.setText(mDescription);
                mEditTextView.setDrawingCacheEnabled(true);
                mEditTextView.buildDrawingCache();
                mCurrentImageView.setOnClickListener(view -> {
                    if (mCurrentImageView != null && mCurrentImageView.getVisibility() == View.VISIBLE)
                        showEditTextView();
                    else if (mGalleryPhotoView != null && mGalleryPhotoView.getVisibility() == View.VISIBLE)
                        showEditTextView();
                });
            }
            mFlashLightButton = (ImageView) mView.findViewById(R.id.flash_button);
            mCircleVideoAnimationView = (GNTVideoButton) mView.findViewById(R.id.circle_video_animation);
            mCaptureButton = (ImageView) mView.findViewById(R.id.capture_button);
            mChangeCameraLayout = mView.findViewById(R.id.camera_change_layout);
            mChangeCameraButton = (ImageView) mView.findViewById(R.id.camera_change_button);
            mChangeCameraCenterIcon = (ImageView) mView.findViewById(R.id.camera_change_center_icon);
            mTextView = (ImageView) mView.findViewById(R.id.text_button);
            mTextView.setOnClickListener(mOnTextClickListener);
            // The gallery button appears when the remote general setting equals 1, or for type
            // "ws_board" regardless of that setting. Quick mode hides it again further down.
            if (mRemoteSettings != null)
                if (mRemoteSettings.getGeneral().isGalleryEnabled() == 1 ||
                        // ws_board always gets the gallery button
                        mSupportedType.equals("ws_board")) {
                    mButtonGallery.setVisibility(View.VISIBLE);
                    mButtonGallery.setOnClickListener(mOnGalleryClickListener);
                }
            mUploadView = mView.findViewById(R.id.upload_view);
            mProgressBar = (GNTProgressBar) mView.findViewById(R.id.progress_bar);
            mUploadImage = (ImageView) mView.findViewById(R.id.upload_image);
            mErrorIcon = (ImageView) mView.findViewById(R.id.error_icon);
            Picasso.get().load(R.drawable.ic_icon_error)
                    .into(mErrorIcon, null);

            // The camera view gets zoom, the camcorder profile, the remote maximum video duration
            // and the aspect ratio. Flash is set to off only on devices that have a flashlight.
            if (mCameraView != null) {
                mCameraView.enableZoom();
                mCameraView.setProfile(mCamcorderProfile);
                mCameraView.setMaxDuration(mRemoteSettings.getRemote().getVID().getMaxDuration());
                setAspectRatio();
                if (BitmapUtils.isFlashLightAvailable(getContext()))
                    mCameraView.setFlash(CameraConstants.FLASH_OFF);
                mCameraView.addCallback(mCallback);
                mCameraView.setDisplayOrientationCallback(new GNTCameraView.DisplayOrientationCallback() {
                    // Throttles orientation events to at most one per 1000 ms, counted from when
                    // this callback was created. Example: events 0.3 s, 1.2 s, 1.8 s and 2.5 s
                    // after creation give 0.3 dropped, 1.2 handled (timestamp reset), 1.8 dropped
                    // (0.6 s gap) and 2.5 handled (1.3 s gap).
                    private Date mDate = Calendar.getInstance().getTime();

                    @Override
                    public void onChange(int orientation) {
                        long currentTime = Calendar.getInstance().getTimeInMillis();

                        if (mDate == null || (currentTime - mDate.getTime()) > 1000) {
                            handleOrientationChange(orientation);

                            mDate = Calendar.getInstance().getTime();
                        }
                    }
                });
            }

            /*
              Initialize upload camera interaction layout
             */
            mLayoutCameraUpload = (LinearLayout) mView.findViewById(R.id.layout_upload_interaction);
            // The upload controls start hidden, so only the capture controls show when the screen
            // opens.
            mLayoutCameraUpload.setVisibility(View.GONE);

            mCancelButton = (ImageView) mView.findViewById(R.id.cancel_button);
            mUploadButton = (ImageView) mView.findViewById(R.id.upload_button);
            mSaveButton = (ImageView) mView.findViewById(R.id.save_button);

            mFlashLightButton.setOnClickListener(mOnFlashLightClickListener);

            mCaptureButton.setOnClickListener(mOnCaptureClickListener);

            mChangeCameraButton.setOnClickListener(mOnCameraChangeClickListener);

            // Outside quick mode, long press (video) is wired only when a mode is set and remote
            // video is enabled, and the capture hint is not shown in SQUARE mode. Cancel, upload
            // and save get their listeners in every non-quick case.
            if (!mIsQuickMode) {
                if (mMode != null && mRemoteSettings.getRemote().getVID().isEnabled()) {
                    if (mMode != WSProducerMultiPageFragment.CAMERA_MODE.SQUARE)
                        mCaptureInfoText.setVisibility(View.VISIBLE);
                    mCaptureButton.setOnLongClickListener(mOnCaptureLongClickListener);
                }
                mCancelButton.setOnClickListener(mOnCancelClickListener);
                mUploadButton.setOnClickListener(mOnUploadClickListener);

                mSaveButton.setOnClickListener(mOnSaveClickListener);
            } else {
                mCurrentImageView.setAdjustViewBounds(true);
                mSaveButton.setVisibility(View.GONE);
                mUploadButton.setVisibility(View.GONE);
                mCancelButton.setVisibility(View.GONE);
                mButtonGallery.setVisibility(View.GONE);
                mTextView.setVisibility(View.GONE);
            }

            // Without a flashlight the flash button loses both its icon and its listener, so
            // tapping it does nothing.
            if (!BitmapUtils.isFlashLightAvailable(getContext())) {
                mFlashLightButton.setImageDrawable(null);
                mFlashLightButton.setOnClickListener(null);
            }

            setCameraSwitchIcon();
            mCaptureButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_produce, null));
            Picasso.get().load(R.drawable.ic_icon_edit_text).into(mTextView, null);
            Drawable cancelIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_cancel, null);
            mCancelButton.setImageDrawable(cancelIcon);
            mUploadButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checked, null));
            Picasso.get().load(R.drawable.ic_icon_camera_switch_fancy).into(mChangeCameraCenterIcon, null);

            // The fragment registers itself as listener, so system bar visibility changes reach
            // the base class handler.
            mView.setOnSystemUiVisibilityChangeListener(this);

            setToolBar();

            // The title is shown only when the toolbar title view exists and the app bar title is
            // non-empty. The shorter factory never sets a title, so its screens skip this step.
            if (this.mToolBarTitle != null && mAppBarTitle != null && !mAppBarTitle.isEmpty()) {
                mToolBarTitle.setText(mAppBarTitle);
                mToolBarTitle.setAlpha(0.8f);
                mToolBarTitle.setSelected(true);
                mToolBarTitle.setVisibility(View.VISIBLE);
            }

            // apply the style's text and accent colors to the edit text
            if(mSettings != null) {
                if (mEditTextView != null) {
                    ColorDrawable colorDrawable = new ColorDrawable();

                    mEditTextView.setTextColor(mSettings.getSettings().getStyle().getColors().getText_icons_color());
                    colorDrawable.setColor(mSettings.getSettings().getStyle().getColors().getAccent_color());
                    mEditTextView.setBackground(colorDrawable);
                }
            }

            // A tap on the gallery photo always cancels autofocus first. The editor toggle applies
            // only to "ws_channel", the same rule used for the captured image.
            mGalleryPhotoView.setOnClickListener(v -> {
                if (mCameraView != null) {
                    mCameraView.cancelAutoFocus();
                }
                if (mSupportedType.equals("ws_channel")) {
                    if (mCurrentImageView != null && mCurrentImageView.getVisibility() == View.VISIBLE)
                        showEditTextView();
                    else if (mGalleryPhotoView != null && mGalleryPhotoView.getVisibility() == View.VISIBLE)
                        showEditTextView();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    /**
     * The stored callback is the one that handleOrientationChange notifies with true or false as
     * the device turns away from or back to orientation 0.
     */
    public void setCallback(WSProducerMultiPageFragment.Callback callback) {
        mMultiPageCallback = callback;
    }

    @Override
    protected void setImage() {
        mCurrentImageView.setVisibility(View.VISIBLE);
        mCurrentImageView.setImageBitmap(mCurrentImage);
        mUploadButton.setEnabled(true);
    }

}
