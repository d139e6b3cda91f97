/*
 * Same as BarcodeTrackerFactory, but its listener must be a QrCodeTracker.DetectionListener.
 */
package com.ixlelio.gntutils.camera.qrcode.qrcode.barcode;

import android.content.Context;

public class QrCodeTrackerFactory extends BarcodeTrackerFactory {

    public QrCodeTrackerFactory(Context context, QrCodeTracker.DetectionListener listener) {
        super(context, listener);
    }
}
