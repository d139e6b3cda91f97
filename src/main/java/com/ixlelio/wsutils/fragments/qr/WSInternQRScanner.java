/*
 * Runs an embedded QR scanner inside a given view: it finds the overlay, loading wheel and preview
 * there, builds a camera source on a background task when camera permission is already granted,
 * and reveals the preview once the source is ready. Each detected code arrives through
 * onDetectedQrCode; codes containing "/wss/" go to WebShareHandler, and the rest are checked by
 * UrlPatternChecker and then sent as a subscription key through ApiClient, whose reply goes to
 * DeepLinkHandler and then to the caller's Callback. The mIsScanning flag is shared by all these
 * paths, so detections are dropped while one code is being handled, and each path shown sets it
 * back to true when it ends. Facing and flash changes rebuild the camera source by stopping the
 * preview, recreating the source and starting again.
 */
package com.ixlelio.wsutils.fragments.qr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.gms.vision.MultiProcessor;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.Rotate3dAnimation;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.QrCodeTracker;
import com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.QrCodeTrackerFactory;
import com.ixlelio.gntutils.camera.qrcode.qrcode.camera.GNTCameraSource;
import com.ixlelio.gntutils.camera.qrcode.qrcode.camera.GNTCameraSourcePreview;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.gntutils.widgets.GNTProgressWheel;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.branding.BrandingUtils;
import com.ixlelio.wsutils.consent.DeepLinkHandler;
import com.ixlelio.wsutils.consent.UrlPatternChecker;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.session.SessionManager;
import com.ixlelio.wsutils.sharebase.WebShareHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class WSInternQRScanner implements QrCodeTracker.DetectionListener {
    private static final String TAG = WSInternQRScanner.class.getCanonicalName();
    private Context mContext;
    private GNTCameraSource mCameraSource;
    /**
     * Passed to createCameraSource on every rebuild; true selects continuous-picture focus, false
     * passes a null focus mode.
     */
    private boolean mAutoFocus = true;
    /**
     * Kept in step with mFlashMode by setFlashMode: true whenever mFlashMode is anything other
     * than FLASH_MODE_OFF.
     */
    private boolean mUseFlash = false;

    private GNTCameraSourcePreview mPreview;
    private GNTProgressWheel mLoadingWheel;
    private RelativeLayout mQROverlay;
    /**
     * Created the first time a scanned code is rejected and reused for every later rejection.
     */
    private AlertDialog mTypeNotSupportedDialog;
    /**
     * Built in each constructor with an empty title and text; the subscription error path shows it
     * and then fills its title and text views.
     */
    private AlertDialog mDialog;
    private View mView;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager mBroadCaster;
    private Callback mCallback;
    private boolean mRebrand = false;
    private SessionManager mSession;

    private static final int RC_HANDLE_GMS = 9001;
    /**
     * Gate for onDetectedQrCode: cleared when a code is accepted so later detections are ignored,
     * and set again when handling of that code finishes or fails.
     */
    private boolean mIsScanning;
    private String mType;

    /**
     * Current facing and flash mode; both are read by createCameraSource whenever the source is
     * rebuilt.
     */
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private String mFlashMode = Camera.Parameters.FLASH_MODE_OFF;

    /**
     * Listener for mDialog; either button only dismisses it.
     */
    private DialogFactory.DialogClickListener mDialogCallback = new DialogFactory.DialogClickListener() {
        @Override
        public void onPositiveClick(AlertDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onNegativeClick(AlertDialog dialog) {
            dialog.dismiss();
        }
    };

    /**
     * With this constructor mRebrand stays false and mCallback stays null, so DeepLinkHandler
     * outcomes are not forwarded to any caller.
     */
    public WSInternQRScanner(Context context, View view, String type) {
        this.mView = view;
        this.mContext = context;
        this.mIsScanning = true;
        mBroadCaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mContext);
        this.mType = type;
        // The context is cast to Activity here and in several other methods, so it must be an
        // Activity.
        mDialog = DialogFactory.createOKDialog((Activity) mContext, "", "", mDialogCallback);
        // With a null view no views are looked up and no camera source is built, so start() finds
        // no source and leaves the camera off.
        if (mView != null && mContext != null) {
            initView();
            initCamera();
        }
    }

    /**
     * isRebrand is handed to DeepLinkHandler after a successful subscription, and callback
     * receives that handler's success or error.
     */
    public WSInternQRScanner(Context context, View view, boolean isRebrand, Callback callback, String type) {
        this.mView = view;
        this.mContext = context;
        this.mRebrand = isRebrand;
        this.mIsScanning = true;
        this.mCallback = callback;
        mBroadCaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mContext);
        this.mType = type;
        mDialog = DialogFactory.createOKDialog((Activity) mContext, "", "", mDialogCallback);
        if (mView != null && mContext != null) {
            initView();
            initCamera();
        }
    }

    /**
     * Same as the five-argument constructor but without a callback, so DeepLinkHandler outcomes
     * are not forwarded.
     */
    public WSInternQRScanner(Context context, View view, boolean isRebrand, String type) {
        this.mView = view;
        this.mContext = context;
        this.mRebrand = isRebrand;
        this.mIsScanning = true;
        mBroadCaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mContext);
        this.mType = type;
        mDialog = DialogFactory.createOKDialog((Activity) mContext, "", "", mDialogCallback);
        if (mView != null && mContext != null) {
            initView();
            initCamera();
        }
    }

    /**
     * The source is built only if camera permission is already granted; nothing here asks for it,
     * so without permission there is no camera source until createCameraInThread is called again.
     */
    private void initCamera() {
        try {
            if (PermissionHelper.isPermissionGranted((Activity) mContext, PermissionHelper.CAMERA_PERMISSION)) {
                createCameraInThread();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the overlay, hides the loading wheel, and then, on API levels above KitKat, hides both
     * overlay and preview so that mScannerThread's onPostExecute can reveal them; on KitKat and
     * below both stay visible.
     */
    private void initView() {
        try {
            mQROverlay = (RelativeLayout) mView.findViewById(R.id.qr_overlay);
            mQROverlay.setVisibility(View.VISIBLE);

            mLoadingWheel = (GNTProgressWheel) mView.findViewById(R.id.loading_wheel);
            // The loading wheel may be missing from the layout; a missing overlay throws at its
            // setVisibility call and lands in the outer catch, which also skips the preview
            // lookup.
            if (mLoadingWheel != null) {
                mLoadingWheel.setVisibility(View.GONE);
            }

            try {
                mPreview = (GNTCameraSourcePreview) mView.findViewById(R.id.preview);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    mQROverlay.setVisibility(View.INVISIBLE);
                    mPreview.setVisibility(View.INVISIBLE);
                } else {
                    mQROverlay.setVisibility(View.VISIBLE);
                    mPreview.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a detector limited to QR codes whose results go through a MultiProcessor to trackers
     * made by QrCodeTrackerFactory with this object as listener, then wraps the detector in a
     * GNTCameraSource sized to the display.
     */
    @SuppressLint("InlinedApi")
    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = mContext;
        BarcodeDetector detector =
                new BarcodeDetector.Builder(context)
                        .setBarcodeFormats(com.google.android.gms.vision.barcode.Barcode.QR_CODE)
                        .build();

        MultiProcessor.Builder processor = new MultiProcessor.Builder<>(new QrCodeTrackerFactory(context, this));
        detector.setProcessor(processor.build());

        // If the detector is not yet operational the source is still built; the low-storage check
        // only adds a warning for the user.
        if (!detector.isOperational()) {
            GntLog.w(TAG, "Detector dependencies are not yet available.");

            IntentFilter lowStorageFilter = new IntentFilter(android.content.Intent.ACTION_DEVICE_STORAGE_LOW);
            // registerReceiver with a null receiver returns the current sticky intent for the
            // filter, so a non-null result means the low-storage broadcast is currently in effect.
            boolean hasLowStorage = context.registerReceiver(null, lowStorageFilter) != null;

            // The toast is posted to the UI thread because this method runs on the AsyncTask's
            // background thread when called from mScannerThread.
            if (hasLowStorage) {
                ((Activity) context).runOnUiThread(() ->
                        Toast.makeText(context, R.string.low_storage_error, Toast.LENGTH_LONG).show());
                GntLog.w(TAG, context.getString(R.string.low_storage_error));
            }
        }

        // The requested preview size is the display's size in pixels, for example 1080 by 2340 on
        // a screen of that size.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The focus mode is continuous-picture when autoFocus is true and null otherwise; the
        // flash mode set after it is TORCH when useFlash is true and null otherwise.
        mCameraSource = new GNTCameraSource.Builder(mContext, detector)
                .setFacing(mFacing)
                .setFlashMode(mFlashMode)
                .setRequestedPreviewSize(metrics.widthPixels, metrics.heightPixels)
                .setRequestedFps(24.0f)
                .setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                .build();
    }

    private void startCameraSource() {
        int code = com.google.android.gms.common.GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(mContext);

        // A nonzero code shows an error dialog, if the user can resolve the error, but starting the
        // camera is still attempted.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = com.google.android.gms.common.GoogleApiAvailability.getInstance()
                    .getErrorDialog((Activity) mContext, code, RC_HANDLE_GMS);
            if (dlg != null) dlg.show();
        }

        // A null source, either never built or released after a failed start, is skipped without
        // any message.
        if (mCameraSource != null) {
            try {
                if (false)
                    throw (IOException) null;
                mPreview.start(mCameraSource);
                // Tapping the running preview cancels the current autofocus on the source in use
                // at that moment.
                mPreview.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCameraSource != null) {
                                    mCameraSource.cancelAutoFocus();
                                }
                            }
                        }
                );
            } catch (IOException e) {
                GntLog.e(TAG, "Unable to start camera source.", e);
                // After an IOException the source is released and set to null, so start() does
                // nothing until a facing or flash change or createCameraInThread builds a new one.
                mCameraSource.release();
                mCameraSource = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Public entry that only delegates to startCameraSource; it is also called internally after
     * each rebuild and by mScannerThread.
     */
    public void start() {
        startCameraSource();
    }

    /**
     * Only the preview is stopped here; mCameraSource is left in place.
     */
    public void stop() {
        if (mPreview != null) {
            mPreview.stop();
        }
    }

    /**
     * Releases through the preview; neither mPreview nor mCameraSource is set to null here.
     */
    public void release() {
        if (mPreview != null) {
            mPreview.release();
        }
    }

    /**
     * Toggles between back and front cameras, which rebuilds the source through setFacing, then
     * plays the flip animation on the preview.
     */
    public void changeCamera() {
        setFacing(getFacing() == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);

        switchLayouts();
    }

    private int getFacing() {
        return mFacing;
    }

    /**
     * Does nothing when the facing is unchanged; otherwise the order stop, recreate, start matters
     * because the new source must exist before start() hands it to the preview.
     */
    private void setFacing(int facing) {
        if (mFacing == facing) {
            return;
        }
        mFacing = facing;
        stop();
        createCameraSource(mAutoFocus, mUseFlash);
        start();
    }

    /**
     * Off switches to torch; any other mode, torch included, switches to off.
     */
    public void changeFlashMode() {
        if (getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
            setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    private String getFlashMode() {
        return mFlashMode;
    }

    /**
     * mUseFlash is updated before createCameraSource, which receives it as useFlash; this rebuild
     * runs on the calling thread, not on a background task.
     */
    private void setFlashMode(String flashMode) {
        mFlashMode = flashMode;
        mUseFlash = !getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF);
        setFlashModeIcon();
        stop();
        createCameraSource(mAutoFocus, mUseFlash);
        start();
    }

    /**
     * Only FLASH_MODE_TORCH shows the on icon; every other mode shows the off icon, and a missing
     * cam_flash_switch view throws and is logged.
     */
    private void setFlashModeIcon() {
        try {
            int flashIcon = R.drawable.icon_flash_off;
            if (getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                flashIcon = R.drawable.icon_flash_on;
            }

            Drawable flash_icon = ResourcesCompat.getDrawable(mContext.getResources(), flashIcon, null);

            mView.findViewById(R.id.cam_flash_switch)
                    .setBackground(flash_icon);
        } catch (Exception ex) {
            ex.printStackTrace();
            GntLog.e(TAG, "View not set to View");
        }
    }

    /**
     * Hides the flash switch while the front camera is selected and shows it for the back camera.
     */
    private void handleFlashButtonVisibility() {
        try {
            int visibility = getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? View.GONE : View.VISIBLE;
            mView.findViewById(R.id.cam_flash_switch).setVisibility(visibility);
        } catch (Exception e) {
            GntLog.e(TAG, "No flash light view set to layout");
        }
    }

    /**
     * Without a network every detection shows a toast and returns before mIsScanning is checked,
     * so the toast appears again for each detection while offline.
     */
    @Override
    public void onDetectedQrCode(com.google.android.gms.vision.barcode.Barcode barcode) {
        if (!AppUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showToast(mContext, R.string.connection_lost, Toast.LENGTH_LONG);
            return;
        }

        if (barcode != null) {
            // The test is a plain substring match, so "/wss/" anywhere in the display value sends
            // the code to the web-share path; any other text goes through UrlPatternChecker.
            if (barcode.displayValue.contains("/wss/")) {
                // The flag is tested and cleared before handing off, so later detections are
                // dropped while this code is handled.
                if (mIsScanning) {
                    mIsScanning = false;
                    openSharingCode(barcode.displayValue);
                }
            } else {
                if (mIsScanning) {
                    mIsScanning = false;
                    new UrlPatternChecker((Activity) mContext, barcode.displayValue,
                            new UrlPatternChecker.ResultCallback() {
                                @Override
                                public void onCancel() {
                                    // A rejected code shows the not-supported dialog and
                                    // re-enables scanning right away.
                                    showTypeNotSupportedDialog();
                                    mIsScanning = true;
                                }

                                @Override
                                public void onSuccess() {
                                    // Scanning stays disabled here; subscribe's callbacks
                                    // re-enable it.
                                    subscribe(barcode);
                                }
                            });
                }
            }
        }
    }

    /**
     * Sends the app ID and the key taken from the code's display value to ApiClient.subscribe with
     * an empty parameter map; the reply chooses between an error dialog and deep-link handling.
     */
    private void subscribe(com.google.android.gms.vision.barcode.Barcode barcode) {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        String app_id = App.readAppID(mContext);
        String key = BrandingUtils.getKey(barcode.displayValue);
        ApiClient.subscribe(mContext,
                app_id,
                key,
                params,
                new RequestManager.VolleyCallback<String>() {
                    @Override
                    public void onError(VolleyError error) {
                        GntLog.e(TAG, error);
                        // Scanning is re-enabled after any error, with or without a network
                        // response.
                        if (error != null && error.networkResponse != null) {
                            try {
                                // The body is decoded as UTF-8; only the two listed server
                                // messages produce a title and text, and any other body leaves
                                // both empty so no dialog is shown.
                                String responseBody = new String(error.networkResponse.data, "UTF-8");
                                GntLog.e(responseBody);
                                if (!responseBody.isEmpty()) {
                                    String title = "";
                                    String message = "";
                                    if (responseBody.contains("Key invalid or allready used.")
                                            || responseBody.contains("Missing arguments.")) {
                                        title = mContext.getString(R.string.invalid_qr_subscription_key_title);
                                        message = mContext.getString(R.string.invalid_qr_subscription_key);
                                    }
                                    // An already-showing dialog is left alone, so repeated errors
                                    // do not stack; it is shown before its title and text views
                                    // are looked up because an AlertDialog's content views exist
                                    // only after it is shown.
                                    if (!title.isEmpty() && !message.isEmpty() && (mDialog != null) && !mDialog.isShowing()) {
                                        mDialog.show();
                                        mDialog.setCanceledOnTouchOutside(false);
                                        TextView mTitle = (TextView) mDialog.findViewById(R.id.dialog_title);
                                        if (mTitle != null) {
                                            mTitle.setText(title);
                                            mTitle.setVisibility(View.VISIBLE);
                                        }
                                        TextView mText = (TextView) mDialog.findViewById(R.id.dialog_text);
                                        if (mText != null) {
                                            mText.setText(message);
                                        }
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                            }
                        }
                        mIsScanning = true;
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            // The subscription result goes to DeepLinkHandler with the scanner's
                            // view and rebrand flag; its success and error reach mCallback only
                            // when one was given.
                            new DeepLinkHandler((Activity) mContext, result, mView, mRebrand, new DeepLinkHandler.Callback() {
                                @Override
                                public void onSuccess() {
                                    if (mCallback != null) {
                                        mCallback.onSuccess();
                                    }
                                }

                                @Override
                                public void onError() {
                                    if (mCallback != null) {
                                        mCallback.onError();
                                    }
                                }
                            });

                            // After a successful subscription the preview is stopped, released,
                            // hidden along with the subscription layout, and set to null, so
                            // stop() and release() skip it afterwards.
                            if (mPreview != null) {
                                mPreview.stop();
                                mPreview.release();
                                hideView();

                                if (mView.findViewById(R.id.subscription_layout) != null) {
                                    mView.findViewById(R.id.subscription_layout).setVisibility(View.GONE);
                                }

                                mPreview = null;
                                GntLog.i(TAG, "View Removed");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Reached even when the block above threw, since the exception is caught,
                        // so scanning is always re-enabled after a success reply.
                        mIsScanning = true;
                    }
                });
    }

    /**
     * Shows the progress bar, creates WebShareHandler with the scanned text, hides the bar again
     * once construction returns, and re-enables scanning; both bar changes are posted to the UI
     * thread in that order.
     */
    private void openSharingCode(String outputString) {
        GntLog.i(TAG, outputString);
        showProgressbar(true);
        new WebShareHandler(mContext, outputString);
        showProgressbar(false);
        mIsScanning = true;
    }

    /**
     * Hides overlay and preview; called after a successful subscription, and any exception from a
     * missing view is caught.
     */
    public void hideView() {
        try {
            mQROverlay.setVisibility(View.GONE);
            mPreview.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread; a missing progress_bar view is
     * caught.
     */
    private void showProgressbar(boolean isShow) {
        ((Activity) mContext).runOnUiThread(() -> {
            int visibility = View.INVISIBLE;
            if (isShow) {
                visibility = View.VISIBLE;
            }
            try {
                mView.findViewById(R.id.progress_bar).setVisibility(visibility);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Each call starts a new mScannerThread task that builds the source in the background and
     * starts it on the UI thread.
     */
    public void createCameraInThread() {
        mScannerThread scannerThread = new mScannerThread();
        scannerThread.execute();
    }

    /**
     * The dialog is created once and reused, and it is not shown again while it is already
     * visible.
     */
    private void showTypeNotSupportedDialog() {
        if (mContext != null) {
            if (mTypeNotSupportedDialog == null) {
                mTypeNotSupportedDialog =
                        DialogFactory.createOKDialog((Activity) mContext,
                                mContext.getString(R.string.invalid_qr_code_title),
                                mContext.getString(R.string.invalid_qr_code_text),
                                new DialogFactory.DialogClickListener() {
                                    @Override
                                    public void onPositiveClick(AlertDialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onNegativeClick(AlertDialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
            }
            if (mTypeNotSupportedDialog != null && !mTypeNotSupportedDialog.isShowing()) {
                mTypeNotSupportedDialog.show();
            }
        }
    }

    /**
     * Receives DeepLinkHandler's outcome after a successful subscription; only the five-argument
     * constructor sets it.
     */
    public interface Callback {
        void onSuccess();
        void onError();
    }

    /**
     * First half of a flip: hides the preview and rotates it from 0 to 90 degrees about its center
     * over 250 ms, after which FlipAnimation plays the second half; a 1080 by 1920 preview rotates
     * about (540, 960).
     */
    private void switchLayouts() {
        if (mPreview != null) {
            mPreview.setVisibility(View.INVISIBLE);

            final float centerX = mPreview.getWidth() / 2.0f;
            final float centerY = mPreview.getHeight() / 2.0f;
            Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX, centerY,
                    310.0f, true);

            rotation.setDuration(250);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            rotation.setAnimationListener(new FlipAnimation());

            mPreview.startAnimation(rotation);
        }
    }

    /**
     * Plays the second half of the flip: makes the preview visible and rotates it from 270 to 360
     * degrees over 300 ms, so it ends in its normal orientation.
     */
    final class FlipAnimation implements Animation.AnimationListener {
        @Override
        public final void onAnimationEnd(Animation animation) {
            if (mPreview != null) {
                // Posting to the preview runs the second half on its UI thread after the current
                // animation callback returns.
                mPreview.post(() -> {
                    mPreview.setVisibility(View.VISIBLE);
                    final float centerX = mPreview.getWidth() / 2.0f;
                    final float centerY = mPreview.getHeight() / 2.0f;
                    Rotate3dAnimation rotation =
                            new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);

                    rotation.setDuration(300);
                    rotation.setFillAfter(true);
                    rotation.setInterpolator(new DecelerateInterpolator());
                    mPreview.startAnimation(rotation);
                });
            }
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Builds the camera source off the UI thread and reports success as a Boolean; onPostExecute
     * then starts the preview and reveals it, or shows a generic error toast when construction
     * threw.
     */
    class mScannerThread extends AsyncTask<Void, Boolean, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                createCameraSource(mAutoFocus, mUseFlash);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (isSuccess) {
                start();
                AnimationUtils2.enterReveal(mPreview, AnimationUtils2.ANIM_DEFAULT);
                // The overlay is made visible only if it is currently invisible or gone.
                if (mQROverlay != null && (mQROverlay.getVisibility() != View.VISIBLE)) {
                    if (mQROverlay.getVisibility() == View.INVISIBLE || mQROverlay.getVisibility() == View.GONE) {
                        mQROverlay.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (mContext != null) {
                    ToastUtils.showToast(mContext, AppUtils.getPoliteText(mContext,
                            R.string.polite_default_error_message,
                            R.string.default_error_message), Toast.LENGTH_LONG);
                }
            }
        }
    }
}
