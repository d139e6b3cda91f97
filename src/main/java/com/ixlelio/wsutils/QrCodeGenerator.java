/*
 * Renders a text string as a QR code bitmap off the UI thread and reports the result through a
 * callback. Creating a generator starts a QrCodeTask at once, so the constructor must run on the
 * main thread, as AsyncTask requires of execute. The task encodes the text with ZXing, paints each
 * module black or white, and posts onSuccess to the activity's UI thread. A failure becomes a
 * false result, which leads to onError.
 */
package com.ixlelio.wsutils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.ref.WeakReference;

/**
 * Service class to generate QR codes from a string
 */
public class QrCodeGenerator {
    /**
     * Size in pixels passed to the encoder for both sides; the bitmap is then sized from the
     * returned BitMatrix, not from this value.
     */
    private static final int QR_CODE_SIZE = 250;

    private static final String TAG = "com.ixlelio.wsutils.d";
    private Activity mActivity;
    private QrCodeCallback mCallback;

    public QrCodeGenerator(Activity activity, String qrCodeText, QrCodeCallback callback) {
        mActivity = activity;
        mCallback = callback;
        QrCodeTask qrCodeTask = new QrCodeTask(mActivity, mCallback);
        qrCodeTask.execute(qrCodeText);
    }

    static final class QrCodeTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Held weakly so a pending task does not keep the activity reachable.
         */
        private WeakReference<Activity> mActivity;
        private QrCodeCallback mCallback;

        QrCodeTask(Activity weakActivity, QrCodeCallback weakCallback) {
            mActivity = new WeakReference<>(weakActivity);
            mCallback = weakCallback;
        }

        @Override
        protected final Boolean doInBackground(String... qrCodeText) {
            // Any exception from encoding, including the RuntimeException that setupQRCodeWriter
            // wraps it in, becomes a false result instead of ending the worker thread.
            try {
                setupQRCodeWriter(qrCodeText[0]);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            try {
                // Only failure is handled here, because success was already posted to the callback
                // from doInBackground.
                if (!result) {
                    mActivity.get().runOnUiThread(() -> mCallback.onError());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        private void setupQRCodeWriter(String text) {
            try {
                BitMatrix byteMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE);
                int bitMatrixWidth = byteMatrix.getWidth();
                int bitMatrixHeight = byteMatrix.getHeight();
                Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.RGB_565);
                for (int x = 0; x < bitMatrixWidth; x++) {
                    for (int y = 0; y < bitMatrixHeight; y++) {
                        // A true module becomes a black pixel and a false one white, so a 250 by
                        // 250 matrix takes 62,500 setPixel calls.
                        bitmap.setPixel(x, y, byteMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                // hand the QR code bitmap to the callback on the UI thread
                mActivity.get().runOnUiThread(() -> mCallback.onSuccess(bitmap));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public interface QrCodeCallback {
        void onError();

        void onSuccess(final Bitmap bitmap);
    }
}
