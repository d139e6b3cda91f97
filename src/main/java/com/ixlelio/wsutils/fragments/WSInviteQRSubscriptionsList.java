/*
 * Shows a back-camera preview and feeds its frames to a QR code detector. The camera source is
 * built in onCreate when camera permission already exists, otherwise in onResume once permission
 * has been granted; onResume then starts the preview, onPause stops it and onDestroy releases it.
 * Detected codes arrive in onDetectedQrCode through the tracker factory, which gets this fragment
 * as its listener. mSDK is set only through newInstance.
 */
package com.ixlelio.wsutils.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.QrCodeTracker;
import com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.QrCodeTrackerFactory;
import com.ixlelio.gntutils.camera.qrcode.qrcode.camera.GNTCameraSource;
import com.ixlelio.gntutils.camera.qrcode.qrcode.camera.GNTCameraSourcePreview;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.BaseFragment;

import java.io.IOException;

public class WSInviteQRSubscriptionsList extends BaseFragment implements QrCodeTracker.DetectionListener {
    private static final String TAG = WSInviteQRSubscriptionsList.class.getSimpleName();
    /**
     * Request code for the Play services error dialog.
     */
    private static final int RC_HANDLE_GMS = 9001;
    private GNTCameraSourcePreview mPreview;
    private GNTCameraSource mCameraSource;
    /**
     * Neither flag is changed anywhere, so focus is continuous-picture and the torch stays off.
     */
    private boolean mAutoFocus = true;
    private boolean mUseFlash = false;
    private WsApi mSDK;

    public static WSInviteQRSubscriptionsList newInstance(WsApi sdk) {
        WSInviteQRSubscriptionsList fragment = new WSInviteQRSubscriptionsList();
        fragment.setSDK(sdk);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inviteqr_subscriptionlist, container, false);

        try {
            mPreview = rootView.findViewById(R.id.preview);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera source is built here when permission is already granted. If permission is
        // granted after this request, onResume builds it.
        boolean permissionGranted = PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.CAMERA_PERMISSION);
        if (permissionGranted) {
            createCameraSource(mAutoFocus, mUseFlash);
        } else {
            PermissionHelper.requestPermission(mActivity, PermissionHelper.CAMERA_PERMISSION);
        }
    }

    @SuppressLint("InlinedApi")
    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = getContext();

        com.google.android.gms.vision.barcode.BarcodeDetector detector = new com.google.android.gms.vision.barcode.BarcodeDetector.Builder(context).setBarcodeFormats(com.google.android.gms.vision.barcode.Barcode.QR_CODE).build();
        QrCodeTrackerFactory barcodeFactory = new QrCodeTrackerFactory(getContext(), this);
        detector.setProcessor(new com.google.android.gms.vision.MultiProcessor.Builder<>(barcodeFactory).build());

        // A non-operational detector only logs a warning; the camera source is still built below.
        if (!detector.isOperational()) {
            GntLog.w(TAG, "Detector dependencies are not yet available.");

            // Check for low storage.
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the current sticky storage-low intent, so a
            // non-null result means storage is low right now.
            boolean hasLowStorage = mActivity.registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(getContext(), R.string.low_storage_error, Toast.LENGTH_LONG).show();
                GntLog.w(TAG, getString(R.string.low_storage_error));
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The requested preview size is the display size in pixels, e.g. 1080 by 1920 on a
        // portrait phone.
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        mCameraSource = new GNTCameraSource.Builder(getContext(), detector)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(width, height)
                .setRequestedFps(24.0f)
                .setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the source when permission arrived after onCreate, or after a failed start
        // nulled it.
        if (mCameraSource == null && PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.CAMERA_PERMISSION)) {
            createCameraSource(mAutoFocus, mUseFlash);
        }
        startCameraSource();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPreview != null) {
            mPreview.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPreview != null) {
            mPreview.release();
        }
    }

    @Override
    public void onDetectedQrCode(com.google.android.gms.vision.barcode.Barcode barcode) {
    }

    /**
     * Called from every onResume.
     */
    private void startCameraSource() {
        // Show an error dialog when Play services are not available
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
        // A non-zero code shows the dialog, if the user can resolve the error, but starting the
        // camera is still attempted.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(mActivity, code, RC_HANDLE_GMS);
            if (dlg != null) dlg.show();
        }

        if (mCameraSource != null) {
            try {
                // On failure the source is released and nulled, so the next onResume builds a new
                // one.
                mPreview.start(mCameraSource);
            } catch (IOException e) {
                GntLog.e(TAG, "Unable to start camera source.", e);
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    public void setSDK(WsApi sdk) {
        mSDK = sdk;
    }
}
