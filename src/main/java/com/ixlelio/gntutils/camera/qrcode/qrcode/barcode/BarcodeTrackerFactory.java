/*
 * create is called once for each new code the MultiProcessor sees, and every tracker it returns
 * shares mListener.
 */
package com.ixlelio.gntutils.camera.qrcode.qrcode.barcode;

import android.content.Context;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Gives the MultiProcessor one tracker per code, all reporting to the same listener.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private final BarcodeTracker.OnQrCodeDetectedListener mListener;

    public BarcodeTrackerFactory(Context context, BarcodeTracker.OnQrCodeDetectedListener listener) {
        mListener = listener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // A null listener is allowed; the trackers then report nothing.
        return new BarcodeTracker(mListener);
    }
}
