/*
 * Keeps a SurfaceView child and starts the camera source on its holder once a start request and a
 * live surface both exist. Both start and the surface callback go through startIfReady. After a
 * start the request flag is cleared, so a surface that is created again later does not restart the
 * source by itself. stop and release pass the call on to the source, and release also drops it.
 */
package com.ixlelio.gntutils.camera.qrcode.qrcode.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Shows a GNTCameraSource. The source starts once both start() has been called and the surface
 * exists, whichever comes last.
 */
public class GNTCameraSourcePreview extends FrameLayout {

    private final SurfaceView mSurfaceView;
    private GNTCameraSource mCameraSource;
    private boolean mStartRequested = false;
    private boolean mSurfaceAvailable = false;

    public GNTCameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    // surfaceCreated cannot throw IOException, so a failed start is only printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // This only marks the surface as gone; the camera source is not stopped here.
                mSurfaceAvailable = false;
            }
        });
        addView(mSurfaceView);
    }

    public void start(GNTCameraSource cameraSource) throws IOException {
        mCameraSource = cameraSource;
        mStartRequested = true;
        startIfReady();
    }

    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable) {
            mCameraSource.start(mSurfaceView.getHolder());
            // The flag is cleared only after start returns, so a start that throws leaves the
            // request pending for the next surfaceCreated.
            mStartRequested = false;
        }
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }
}
