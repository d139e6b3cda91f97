package com.ixlelio.gntutils.camera.qrcode.qrcode.barcode;

/**
 * Names the listener of the in-list scanners. Their codes are tracked by BarcodeTracker, which
 * QrCodeTrackerFactory hands out.
 */
public final class QrCodeTracker {

    private QrCodeTracker() {
    }

    public interface DetectionListener extends BarcodeTracker.OnQrCodeDetectedListener {
    }
}
