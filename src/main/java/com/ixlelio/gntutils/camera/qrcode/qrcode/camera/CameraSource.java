package com.ixlelio.gntutils.camera.qrcode.qrcode.camera;

import android.content.Context;

import com.google.android.gms.vision.Detector;

/**
 * The camera source of the QR fragments; it runs like GNTCameraSource.
 */
public class CameraSource extends GNTCameraSource {

    public static class Builder extends GNTCameraSource.Builder<CameraSource> {

        public Builder(Context context, Detector<?> detector) {
            super(context, detector, new CameraSource());
        }
    }
}
