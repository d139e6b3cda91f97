/*
 * Shows a GNTCameraSourcePreview as the whole screen and feeds its camera to a detector set to QR
 * codes only. Detected codes reach onDetectedQrCode through BarcodeTrackerFactory, and the
 * activity finishes with the first one. The camera follows the lifecycle: it starts in onResume,
 * stops in onPause and is released in onDestroy.
 */
package com.ixlelio.gntutils.camera.qrcode.qrcode.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.ixlelio.gntutils.camera.qrcode.qrcode.camera.GNTCameraSource;
import com.ixlelio.gntutils.camera.qrcode.qrcode.camera.GNTCameraSourcePreview;

import java.io.IOException;

/**
 * Scans one QR code and returns it under the extra "Barcode" with CommonStatusCodes.SUCCESS.
 */
public class GNTBarcodeCaptureActivity extends Activity implements BarcodeTracker.OnQrCodeDetectedListener {

    private GNTCameraSourcePreview mPreview;
    private GNTCameraSource mCameraSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreview = new GNTCameraSourcePreview(this, null);
        setContentView(mPreview);

        BarcodeDetector detector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();
        // The activity is both the context and the listener that every tracker reports to.
        detector.setProcessor(new MultiProcessor.Builder<>(new BarcodeTrackerFactory(this, this)).build());
        mCameraSource = new GNTCameraSource.Builder<>(this, detector).build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so the camera reopens after each pause.
            mPreview.start(mCameraSource);
        } catch (IOException e) {
            e.printStackTrace();
            // If the camera cannot start, the activity finishes with ERROR and no data.
            setResult(CommonStatusCodes.ERROR);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPreview.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the detector as well, so this source is not started again.
        mPreview.release();
    }

    // Called on the detector's thread; only the first code found is returned.
    @Override
    public void onDetectedQrCode(Barcode barcode) {
        // Codes reported after finish has been called are ignored.
        if (isFinishing()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("Barcode", barcode);
        setResult(CommonStatusCodes.SUCCESS, data);
        finish();
    }
}
