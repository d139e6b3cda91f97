package com.ixlelio.gntutils.camera.qrcode.qrcode.barcode;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Follows one code across frames and hands it to the listener when it first appears. The call
 * comes on the detector's thread, not the UI thread.
 */
public class BarcodeTracker extends Tracker<Barcode> {

    private final OnQrCodeDetectedListener mListener;

    public BarcodeTracker(OnQrCodeDetectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        if (mListener != null) {
            mListener.onDetectedQrCode(item);
        }
    }

    public interface OnQrCodeDetectedListener {
        void onDetectedQrCode(Barcode barcode);
    }

    public interface QrCodeDetectionListener extends OnQrCodeDetectedListener {
    }
}
