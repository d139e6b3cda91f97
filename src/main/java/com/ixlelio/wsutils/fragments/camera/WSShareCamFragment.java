/*
 * Runs a front-facing square camera screen where the user picks an image overlay from a horizontal
 * list, takes a picture and shares the composed result by Facebook, mail or the system share
 * sheet. When the camera opens, getOverlays requests the content group for mContentId; the success
 * callback stores the parent content, uses its subcontent as the overlay list, starts loading the
 * master overlay image and calls initUI, which fills the adapter and loads the first overlay. A
 * capture disables the action buttons and switches to the share menu. onPictureTaken then hands
 * the bytes to handleOnPictureTaken, which builds mCurrentImage and calls setImage to show it and
 * re-enable the buttons. Each share button composes the overlays into mCurrentImage, saves it,
 * shares it on the background handler and resets the view on the UI thread.
 */
package com.ixlelio.wsutils.fragments.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.ShareUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.camera.OverlayUtils;
import com.ixlelio.gntutils.camera.core.AspectRatio;
import com.ixlelio.gntutils.camera.core.BitmapUtils;
import com.ixlelio.gntutils.camera.core.CameraConstants;
import com.ixlelio.gntutils.camera.views.GNTCameraView;
import com.ixlelio.gntutils.camera.views.OrientationUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.adapters.ContentAdapter;
import com.ixlelio.wsutils.fragments.WSBaseCameraFragment;
import com.ixlelio.wsutils.fragments.WSProducerMultiPageFragment;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * A fragment for the share camera
 */
public class WSShareCamFragment extends WSBaseCameraFragment {

    /**
     * Recycler View for all camera overlays
     */
    private RecyclerView mRecyclerView;

    /**
     * Adapter to handle all manipulations with recyclerview
     */
    private ContentAdapter mAdapter;

    /**
     * Id of the content whose overlays are loaded
     */
    private String mContentId;

    /**
     * List of all selectable overlays
     */
    private ArrayList<Content> mOverlayViewList = new ArrayList<>();

    /**
     * current selected overlay position in the list
     */
    private int mOverlayPosition = 0;

    private static final String TAG = WSShareCamFragment.class.getName();

    /**
     * Manage rotation
     */
    private int mPreviousOrientation = 0;

    /**
     * Shown when a share starts and hidden again in onResume; callers null-check it because
     * onCreateView may throw before it is assigned.
     */
    ProgressBar mProgressBar;

    /**
     * Created in onCreateView around mOverlayView. setCenter writes the initial fit into the
     * matrix it returns, and calculateFinalImage reads that matrix and getZoom back when composing
     * the final image.
     */
    private WSOverlayTouchListener mOverlayTouchListener;

    /**
     * Share Layout Buttons
     */

    private ImageView mFacebookButton, mShareButton, mMailButton;

    /**
     * Manages sharing (facebook, mail, system)
     */
    ShareUtils mShare;

    /**
     * Replaced on each successful content load, so the most recent master overlay request always
     * has a strongly held target.
     */
    private Target mMasterOverlayTarget;

    /***
     * Manage mail send events
     */
    View.OnClickListener mOnMailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            // Must run before save and the share because it replaces mCurrentImage with the
            // composed bitmap, so both see the overlays. If no picture exists it only shows a
            // toast, and save and share still run.
            calculateFinalImage();

            save(false);

            // The runnable reads mCurrentImage when it executes, not when it is posted. resetView
            // is sent back to the UI thread, and it is skipped when the fragment no longer has a
            // context.
            getBackgroundHandler().post(() -> {
                ShareUtils.shareBitmapOnGmail(mActivity, mCurrentImage, "Foto");

                if (getContext() != null) {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetView();
                        }
                    });
                }

            });
        }
    };

    /**
     * Manage all camera callbacks
     */
    protected GNTCameraView.Callback mCallback = new GNTCameraView.Callback() {

        @Override
        public void onCameraOpened(GNTCameraView cam) {
            // getOverlays only requests while the overlay list is empty, so reopening the camera
            // after a successful load does not fetch the list again.
            setUpView();

            getOverlays();
        }

        @Override
        public void onCameraClosed(GNTCameraView cam) {
        }

        @Override
        public void onPictureTaken(GNTCameraView cam, final byte[] data) {

            // The raw bytes and the picture display orientation are kept in base-class fields
            // before any processing starts.
            mData = data;

            int displayOrientation = mCameraView.getPictureDisplayOrientation();

            mDisplayOrientation = displayOrientation;

            // Copied into a local so that handleOnPictureTaken receives the id that was in effect
            // when this picture arrived.
            final int cameraId = mCameraId;

            // Capture and cancel are re-enabled on the UI thread one second after the picture
            // arrives, whether or not processing succeeds. Only the capture button is
            // null-checked, so cancel is assumed to exist whenever capture does.
            getBackgroundHandler().postDelayed(() -> {
                if (getContext() != null) {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCaptureButton != null) {
                                mCaptureButton.setEnabled(true);
                                mCancelButton.setEnabled(true);
                            }
                        }
                    });
                }
            }, 1000);

            // Clears the previous picture and marks this one as camera-taken. If mMode is not
            // SQUARE, nothing reassigns mCurrentImage, it stays null and handleOnPictureTaken
            // reports an error.
            mCurrentImage = null;
            mFromGallery = 0;

            handleOnPictureTaken(data, cameraId, displayOrientation);
        }
    };

    /**
     * Custom SimpleCallback for handling result
     */
    private RequestManager.SimpleCallback<Content> mAPICallback = new RequestManager.SimpleCallback<Content>() {

        @Override
        public void onError(Throwable throwable) {
            // Only printed; the overlay list stays empty, so the next getOverlays call requests it
            // again.
            throwable.printStackTrace();
        }

        @Override
        public void onSuccess(Content data) {

            mParentContent = data;

            if (mOverlayViewList != null) {
                mOverlayViewList.clear();
            }

            // If getSubcontent returns null, initUI does nothing and later getOverlays calls stop
            // requesting because of their null check.
            mOverlayViewList = mParentContent.getSubcontent();

            // The master overlay image is requested only when the parent content has a non-empty
            // image URL.
            if (mParentContent.getImage() != null && !mParentContent.getImage().isEmpty()) {

                // mMasterOverlay is set only when this load succeeds; on failure it keeps its
                // earlier value. initUI runs without waiting for this load.
                // Picasso holds its targets weakly: the fragment keeps this one until it is called.
                Picasso.get().load(mParentContent.getImage()).into(mMasterOverlayTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        mMasterOverlay = bitmap;
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            }

            initUI();
        }
    };

    /***
     * Manage list click event (select an overlay)
     */
    private ContentAdapter.ItemClickListener mOnItemClickListener = new ContentAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

            try {
                // The position is stored even when the item has no image URL. An index outside the
                // list throws here and is caught below, which leaves the current overlay
                // unchanged.
                mOverlayPosition = position;
                String url = mOverlayViewList.get(position).getImage();

                if (url != null && !url.isEmpty()) {

                    // Uses the same mTarget as initUI, so whichever load completes sets the
                    // overlay view.
                    Picasso.get().load(url).into(mTarget);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onActionClick(View view, int position, int action) {

        }
    };

    /***
     * Callback for load overlay image on overlay view
     */
    private Target mTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The overlay is shown and immediately fitted by setCenter. Failed loads are ignored,
            // and the previous overlay stays on screen.
            mOverlayView.setImageBitmap(bitmap);
            setCenter(bitmap.getWidth(), bitmap.getHeight());
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Manage all facebook callbacks
     */
    FacebookCallback<Sharer.Result> mFacebookCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            // Only a successful share gives feedback; cancel and error are silent.
            ToastUtils.showToast(getActivity(), getString(R.string.facebook_share_result_success), Toast.LENGTH_LONG);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {
        }
    };

    /***
     * Share image on system layout (default sharing)
     */
    private View.OnClickListener mOnShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            // Same order as the mail listener: compose, save, then share from the background
            // handler.
            calculateFinalImage();

            save(false);


            getBackgroundHandler().post(() -> {
                ShareUtils.shareBitmapOnSystem(mActivity, mCurrentImage, "Foto");

                if (getContext() != null) {
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetView();
                        }
                    });
                }

            });
        }
    };

    /***
     * Share image on facebook
     */
    private View.OnClickListener mOnFacebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            calculateFinalImage();

            save(false);

            getBackgroundHandler().post(() -> {

                // Uses the mShare instance built in onCreate with mFacebookCallback.
                // onActivityResult forwards results to this instance's callback manager, which is
                // how the share outcome reaches that callback.
                mShare.shareFacebookImage(mActivity, mCurrentImage);

                if (getContext() != null) {
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetView();
                        }
                    });
                }



            });
        }
    };

    /***
     * Handle orientation change directly
     */
    private void handleOrientationChange(int orientation) {

        try {

            // Maps the raw orientation from the camera view into the rotation value used for the
            // animations below.
            int rotation = OrientationUtils.getResolvedOrientation(orientation);

            // The gallery photo rotates only when a drawable is shown and the rotation differs.
            // mPreviousOrientation is updated only in the animation's completion callback, so it
            // keeps its old value while no gallery photo is shown.
            if (rotation != mPreviousOrientation) {

                if (mGalleryPhotoView.getDrawable() != null) {
                    AnimationUtils2.rotateAnimation((ViewGroup) mView, mGalleryPhotoView, rotation, () -> mPreviousOrientation = rotation);
                }
            }

            // All controls and the overlay are rotated on every call, even when the rotation is
            // unchanged.
            AnimationUtils2.rotateAnimation(mOverlayView, rotation);
            AnimationUtils2.rotateAnimation(mFlashLightButton, rotation);
            AnimationUtils2.rotateAnimation(mChangeCameraLayout, rotation);
            AnimationUtils2.rotateAnimation(mCancelButton, rotation);
            AnimationUtils2.rotateAnimation(mSaveButton, rotation);
            AnimationUtils2.rotateAnimation(mFacebookButton, rotation);
            AnimationUtils2.rotateAnimation(mShareButton, rotation);
            AnimationUtils2.rotateAnimation(mMailButton, rotation);
            AnimationUtils2.rotateAnimation(mButtonGallery, rotation);
            AnimationUtils2.rotateAnimation(mBlockingIcon, rotation);

            switch (rotation) {
                // The back navigation icon appears only at rotation 0; any other rotation removes
                // it.
                case 0: {

                    if (mToolbar != null) {
                        Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_back, null);
                        mToolbar.setNavigationIcon(icon);
                    }

                    break;
                }

                default: {
                    if (mToolbar != null) {
                        mToolbar.setNavigationIcon(null);
                    }
                    break;
                }
            }

        } catch (Exception e) {
            // A null view among those above throws, and the remaining rotations and the icon
            // change are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Fills the overlay list and loads the first overlay
     */
    private void initUI() {

        // A null or empty list leaves the adapter and the overlay view untouched.
        if (mOverlayViewList != null && mOverlayViewList.size() > 0) {

            try {
                mAdapter.clear();
                mAdapter.addAll(mOverlayViewList);
                mAdapter.notifyDataSetChanged();

                // Loading overlay 0 shows an overlay before the user taps one. mOverlayPosition is
                // not reset here.
                String url = mOverlayViewList.get(0).getImage();

                if (url != null && !url.isEmpty()) {
                    Picasso.get().load(mOverlayViewList.get(0).getImage()).into(mTarget);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a new instance for the given content id
     */
    public static WSShareCamFragment newInstance(String contentId) {

        WSShareCamFragment fragment = new WSShareCamFragment();

        fragment.setContentId(contentId);

        // Hides the status and navigation bars and sets SQUARE mode, which is the only mode in
        // which handleOnPictureTaken produces an image.
        fragment.setViewMode(VIEW_MODE.HIDE_STATUS_AND_NAV);
        fragment.setCameraMode(WSProducerMultiPageFragment.CAMERA_MODE.SQUARE);

        return fragment;
    }

    /**
     * Method use to call list api
     */
     final void getOverlays() {

        // Requests only when an id has been set and the list is empty, so a loaded list is never
        // refetched. A null list also blocks the request.
        if (mContentId != null && mOverlayViewList != null && mOverlayViewList.size() == 0) {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("id", mContentId);
            WsApi.getContentGroups(getContext(), params, mAPICallback, null);
        }
    }

    /**
     * Fits the overlay into the area above the interaction view
     *
     * @param originalBitmapWidth : simply bitmap width
     * @param originalBitmapHeight : simply bitmap height
     */
    private void setCenter(int originalBitmapWidth, int originalBitmapHeight) {

        try {

            // Create the rectangle of the original image
            RectF srcRect = new RectF(0, 0, originalBitmapWidth, originalBitmapHeight);
            // The target area spans the full width and ends at the top of the interaction view, so
            // the overlay sits above the controls.
            RectF dstRect = new RectF(0, 0, mWidth, mInteractionView.getTop());
            Matrix matrix = mOverlayTouchListener.getMatrix();

            // START scales uniformly by the smaller ratio and aligns to the top-left. For example,
            // a 1000×500 bitmap, mWidth 1080 and a top of 1200 give min(1.08, 2.4) = 1.08, so the
            // overlay is drawn at 1080×540 from the top-left.
            matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.START);
            mOverlayView.setImageMatrix(matrix);

        } catch (OutOfMemoryError oome) {
            // Only OutOfMemoryError is caught here, and the matrix already on the view stays as it
            // was.
            oome.printStackTrace();
        }
    }

    /**
     * Show error
     */
    private void showError() {

        try {
            if (mActivity != null) {
                // Runs on the UI thread, returns to the capture menu and re-enables capture.
                // Nothing happens when mActivity is null.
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
     * Calculate final image ( current image + masterOverlay + overlay)
     */
    protected void calculateFinalImage() {

        if (mCurrentImage != null) {

            try {

                // Without a touch listener, an identity matrix and zoom 0 are used. If the overlay
                // view has no drawable, the call throws and is caught, so mCurrentImage stays
                // uncomposed and addMasterOverlay still runs.
                mCurrentImage = OverlayUtils.overlay(mCurrentImage, ((android.graphics.drawable.BitmapDrawable) mOverlayView.getDrawable()).getBitmap(), mOverlayTouchListener != null ? mOverlayTouchListener.getMatrix() : new Matrix(), mOverlayTouchListener != null ? mOverlayTouchListener.getZoom() : 0);

            } catch (Exception e) {
                e.printStackTrace();
            }

            addMasterOverlay();

            // Returning here skips the error toast, which is meant only for the case with no
            // picture.
            return;
        }

        if (getContext() != null) {

            // Shown when no picture exists; the polite message is chosen by
            // AppUtils.getPoliteText.
            ToastUtils.showToast(getContext(), AppUtils.getPoliteText(getContext(), R.string.polite_default_error_message, R.string.default_error_message), Toast.LENGTH_LONG);
        }
    }

    /**
     * Override method of base fragment class. In case of onCapture (when button capture was triggered)
     */
    @Override
    public void handleOnCapture() {

        try {

            // Disables every action until the picture is handled. Capture and cancel come back
            // after the delayed runnable in onPictureTaken; save, mail, Facebook and share come
            // back only in setImage.
            mCaptureButton.setEnabled(false);
            mSaveButton.setEnabled(false);
            mCancelButton.setEnabled(false);
            mMailButton.setEnabled(false);
            mFacebookButton.setEnabled(false);
            mShareButton.setEnabled(false);

            // The picture arrives later in mCallback.onPictureTaken; the reveal animation and the
            // switch to the share menu happen right away, before it arrives.
            mCameraView.takePicture();

            AnimationUtils2.enterReveal(mCameraView, AnimationUtils2.ANIM_DEFAULT);

            shareMenuView();

        } catch (Exception e) {
            e.printStackTrace();
            // When taking the picture fails, the capture menu and capture button are restored.
            showError();
        }
    }

    /**
     * Handle image on picture taken
     */
    @Override
    public void handleOnPictureTaken(byte[] data, int cameraId, int displayOrientation) {

        try {

            // The bytes are downsampled to suit mCameraView before any correction is applied.
            Bitmap bitmap = BitmapUtils.getDownSampledPicture(data, mCameraView);

            switch (mMode) {

                case SQUARE: {

                    // Processing order: correct the orientation for the camera id, adapt to the
                    // preview size from the picture size, cut to the view region, then rotate to
                    // the display orientation.
                    mCurrentImage = BitmapUtils.getCorrectedPictureOrientation(mActivity, bitmap, cameraId);

                    if (mCameraView != null) {
                        mCurrentImage = BitmapUtils.adaptPictureToPreview(mCurrentImage, mPreviewWidth, mPreviewHeight, mCameraView.getPictureSizeWidth(), mCameraView.getPictureSizeHeight());
                    }

                    // The value from getToolbarBarHeight is the top offset passed to
                    // adaptImageToView; the height passed is mHeight plus mNavBarHeight.
                    int statusBarHeight = AppUtils.getToolbarBarHeight(getContext());
                    mCurrentImage = BitmapUtils.adaptImageToView(mCurrentImage, 0, statusBarHeight, mWidth, mHeight + mNavBarHeight);
                    mCurrentImage = BitmapUtils.adaptToDisplayOrientation(mCurrentImage, displayOrientation);

                    break;
                }

                default: {
                    break;
                }
            }

            // A null result, from a helper or from a mode other than SQUARE, shows the error
            // instead of an empty image.
            if (mCurrentImage != null) {
                setImage();
            } else {
                showError();
            }

        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * Shows the captured image and enables the share buttons
     */
    @Override
    public void setImage() {

        try {
            // Re-enables the buttons disabled in handleOnCapture and shows the composed-ready
            // picture over the preview.
            mCancelButton.setEnabled(true);
            mSaveButton.setEnabled(true);
            mMailButton.setEnabled(true);
            mFacebookButton.setEnabled(true);
            mShareButton.setEnabled(true);

            mCurrentImageView.setVisibility(View.VISIBLE);
            mCurrentImageView.setImageBitmap(mCurrentImage);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Manage all select camera actions like switch cameras
     */
    protected View.OnClickListener mOnCameraChangeClickListener = v -> {

        // Runs only when flash hardware exists. The facing is read before switchLayouts, and the
        // flash button is shown when it is front and hidden otherwise.
        if (mCameraView != null && mFlashLightButton != null && BitmapUtils.isFlashLightAvailable(getContext())) {
            if (mCameraView.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {

                mFlashLightButton.setVisibility(View.VISIBLE);
                mFlashLightButton.setEnabled(true);
            } else {
                mFlashLightButton.setVisibility(View.INVISIBLE);
                mFlashLightButton.setEnabled(false);
            }
        }

        switchLayouts();
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // Forwards the result to the Facebook callback manager first. Any exception, including
            // one from mShare being null, is printed, and super still runs.
            mShare.getFaceBookCallbackManager().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mActivity != null) {
            // Lets the window extend past the screen decorations for the full-screen camera.
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        try {
            // If construction throws, mShare stays null.
            mShare = new ShareUtils(mActivity, mFacebookCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_sharecam, container, false);

        // Every lookup and setup step is in one try, so an exception stops the remaining setup but
        // the inflated view is still returned.
        try {
            mButtonGallery = (ImageView) mView.findViewById(R.id.icon_gallery);
            mCurrentImageView = (ImageView) mView.findViewById(R.id.current_image);
            mInteractionView = (RelativeLayout) mView.findViewById(R.id.interaction_view);
            mFlashLightButton = (ImageView) mView.findViewById(R.id.flash_button);
            mCaptureButton = (ImageView) mView.findViewById(R.id.capture_button);
            mChangeCameraLayout = mView.findViewById(R.id.camera_change_layout);
            mChangeCameraButton = (ImageView) mView.findViewById(R.id.camera_change_button);
            mChangeCameraCenterIcon = (ImageView) mView.findViewById(R.id.camera_change_center_icon);
            mCameraView = (GNTCameraView) mView.findViewById(R.id.camera);

            if (mCameraView != null) {
                mCameraView.enableZoom();
                mCameraView.setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);

                try {
                    // A failure to set the 16:9 ratio is ignored, and the camera keeps its
                    // default.
                    mCameraView.setAspectRatio(AspectRatio.of(16, 9));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (BitmapUtils.isFlashLightAvailable(getContext())) {
                    mCameraView.setFlash(CameraConstants.FLASH_OFF);
                }

                // Set together with the front facing; this is the id later passed to
                // handleOnPictureTaken.
                mCameraId = 1;

                mCameraView.addCallback(mCallback);
                mCameraView.setDisplayOrientationCallback(new GNTCameraView.DisplayOrientationCallback() {

                    // Starts at creation time, so a change within the first second after creation
                    // is dropped. For example, a change at 0.5 s is ignored, while one at 1.2 s is
                    // handled and restarts the window; exactly 1000 ms is still dropped because
                    // the test is strict.
                    private Date mDate = Calendar.getInstance().getTime();

                    @Override
                    public void onChange(int orientation) {

                        long mTimestamp = Calendar.getInstance().getTimeInMillis();

                        // Handle orientation changes at most once per second
                        if (mDate == null || (mTimestamp - mDate.getTime() > 1000)) {

                            handleOrientationChange(orientation);

                            mDate = Calendar.getInstance().getTime();
                        }
                    }
                });

                // When front-facing, the flash button is hidden but keeps its space, and the
                // switch button gets the plain camera icon while the center icon fades in.
                if (mCameraView.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mFlashLightButton.setVisibility(View.INVISIBLE);
                    mFlashLightButton.setEnabled(false);

                    ThemeUtils.setProminentIconColor(getContext(), mChangeCameraButton, R.drawable.ic_icon_camera_plain);
                    AnimationUtils2.fadeInAnimation((ViewGroup) mChangeCameraLayout, mChangeCameraCenterIcon, null);

                } else {
                    ThemeUtils.setProminentIconColor(getContext(), mChangeCameraButton, R.drawable.icon_switch_camera);
                }
            }

            mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
            mLayoutCameraAction = mView.findViewById(R.id.layout_camera_interaction);
            mOverlayView = (ImageView) mView.findViewById(R.id.overlay);
            mOverlayTouchListener = new WSOverlayTouchListener(mOverlayView);
            mGalleryPhotoView = (ImageView) mView.findViewById(R.id.camera_gallery_photo);
            mAdapter = new ContentAdapter(mActivity, 15);
            mRecyclerView = (RecyclerView) mView.findViewById(R.id.overlay_list_view);

            // init recycler view
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(mOnItemClickListener);

            mLayoutCameraShare = (LinearLayout) mView.findViewById(R.id.layout_share_interaction);
            // The share layout stays hidden until a capture switches to the share menu.
            mLayoutCameraShare.setVisibility(View.GONE);

            mSaveButton = (ImageView) mView.findViewById(R.id.save_button);
            mCancelButton = (ImageView) mView.findViewById(R.id.cancel_button);
            mFacebookButton = (ImageView) mView.findViewById(R.id.facebook_button);
            mShareButton = (ImageView) mView.findViewById(R.id.share_button);
            mMailButton = (ImageView) mView.findViewById(R.id.mail_button);

            mFlashLightButton.setOnClickListener(mOnFlashLightClickListener);
            mCaptureButton.setOnClickListener(mOnCaptureClickListener);
            mChangeCameraButton.setOnClickListener(mOnCameraChangeClickListener);
            mSaveButton.setOnClickListener(mOnSaveClickListener);
            mCancelButton.setOnClickListener(mOnCancelClickListener);
            mFacebookButton.setOnClickListener(mOnFacebookClickListener);
            mShareButton.setOnClickListener(mOnShareClickListener);
            mMailButton.setOnClickListener(mOnMailClickListener);
            mButtonGallery.setOnClickListener(mOnGalleryClickListener);

            // Without flash hardware the button is GONE, taking no space, unlike the INVISIBLE
            // used for the front camera.
            if (!BitmapUtils.isFlashLightAvailable(getContext())) {
                mFlashLightButton.setVisibility(View.GONE);
                mFlashLightButton.setEnabled(false);
            }

            // The fragment itself receives system UI visibility changes for the hidden-bars view
            // mode.
            mView.setOnSystemUiVisibilityChangeListener(this);

            ThemeUtils.setProminentIconColor(mCaptureButton, R.drawable.icon_produce);
            ThemeUtils.setProminentIconColor(getContext(), mSaveButton, R.drawable.ic_icon_download);
            ThemeUtils.setProminentIconColor(mFacebookButton, R.drawable.icon_facebook);
            ThemeUtils.setProminentIconColor(mShareButton, R.drawable.icon_share);
            ThemeUtils.setProminentIconColor(mMailButton, R.drawable.icon_mail);
            ThemeUtils.setProminentIconColor(mCancelButton, R.drawable.icon_cancel);
            ThemeUtils.setProminentIconColor(mButtonGallery, R.drawable.icon_gallery);
            ThemeUtils.setProminentIconColor(getContext(), mChangeCameraCenterIcon, R.drawable.ic_icon_camera_switch_fancy);

            setToolBar();

            // The title and the progress tint are applied only when settings exist; the accent
            // color is multiplied onto the indeterminate drawable.
            if (mSettings != null) {

                mToolBarTitle.setText(mSettings.getDisplay_name());

                mProgressBar.getIndeterminateDrawable().setColorFilter(mSettings.getSettings().getStyle().getColors().getAccent_color(), PorterDuff.Mode.MULTIPLY);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mProgressBar != null) {
            // Hides a progress bar that a share left visible when the user comes back to the
            // fragment.
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set content identifier
     *
     *  @param contentId : id of the content whose overlays are loaded
     */
    public void setContentId(String contentId) {
        // Must be called before the camera opens, because getOverlays sends no request while this
        // is null.
        mContentId = contentId;
    }
}
