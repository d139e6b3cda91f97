/*
 * Wraps one legacy camera for detection. The Builder fills in the settings, and start opens the
 * first camera facing mFacing, applies size, NV21 format, frame rate, focus, flash and rotation,
 * then starts a handler thread that hands frames to the detector. stop closes the camera and the
 * thread so that start can run again. release also frees the detector. mCamera doubles as the
 * running flag.
 */
package com.ixlelio.gntutils.camera.qrcode.qrcode.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.ixlelio.gntutils.camera.CameraUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs the camera preview and feeds its frames to a detector. Frames are read one at a time on a
 * thread of their own; frames that arrive meanwhile are dropped.
 */
@SuppressWarnings("deprecation")
public class GNTCameraSource {

    private Context mContext;
    private Detector<?> mDetector;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Defaults of 1024x768 at 30 fps, used unless the Builder changes them.
     */
    private int mRequestedPreviewWidth = 1024;
    private int mRequestedPreviewHeight = 768;
    private float mRequestedFps = 30.0f;
    /**
     * Null keeps the camera's own mode; a mode the camera lacks is skipped at start.
     */
    private String mFocusMode;
    private String mFlashMode;

    private Camera mCamera;
    private Camera.Size mPreviewSize;
    // Frame rotation as Frame.ROTATION_0 to ROTATION_270 (quarter turns).
    private int mRotation;
    private HandlerThread mDetectorThread;
    private Handler mDetectorHandler;
    /**
     * Volatile because the preview callback sets it and the detector thread clears it.
     */
    private volatile boolean mDetecting;

    /**
     * Opens the camera and starts the preview on the holder's surface. Does nothing when it is
     * already running.
     */
    public void start(SurfaceHolder surfaceHolder) throws IOException {
        if (mCamera != null) {
            return;
        }
        int cameraId = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // The first camera with the wanted facing is used.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == mFacing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            // Throws before anything is opened, so mCamera stays null.
            throw new IOException("No camera facing " + mFacing);
        }
        mCamera = Camera.open(cameraId);

        Camera.Parameters parameters = mCamera.getParameters();
        mPreviewSize = choosePreviewSize(parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        // NV21 matches the format declared to Frame.Builder, so the detector reads the bytes
        // correctly.
        parameters.setPreviewFormat(ImageFormat.NV21);
        int[] fpsRange = chooseFpsRange(parameters.getSupportedPreviewFpsRange());
        // Null when the camera lists no ranges; the frame rate is then left alone.
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        if (mFocusMode != null && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(mFocusMode)) {
            parameters.setFocusMode(mFocusMode);
        }
        if (mFlashMode != null && parameters.getSupportedFlashModes() != null
                && parameters.getSupportedFlashModes().contains(mFlashMode)) {
            parameters.setFlashMode(mFlashMode);
        }
        mCamera.setParameters(parameters);

        // The front camera is mirrored: its preview turns one way and its frames the other.
        boolean front = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        int displayRotation = CameraUtils.getDisplayRotation(mContext);
        mCamera.setDisplayOrientation(CameraUtils.getRelativeImageOrientation(displayRotation, cameraInfo.orientation, front, front));
        // The frame rotation uses false as the mirror flag, unlike the preview rotation. Dividing
        // by 90 turns degrees into quarter turns, so 270 gives 3.
        mRotation = CameraUtils.getRelativeImageOrientation(displayRotation, cameraInfo.orientation, front, false) / 90;

        // A new thread is made on each start, and stop quits it.
        mDetectorThread = new HandlerThread("GNTCameraSource");
        mDetectorThread.start();
        mDetectorHandler = new Handler(mDetectorThread.getLooper());
        mCamera.setPreviewCallback((data, camera) -> {
            if (mDetecting) {
                return;
            }
            mDetecting = true;
            // The data array is handed to the detector thread without a copy.
            mDetectorHandler.post(() -> {
                try {
                    mDetector.receiveFrame(new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), mPreviewSize.width, mPreviewSize.height, ImageFormat.NV21)
                            .setRotation(mRotation)
                            .build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mDetecting = false;
            });
        });
        mCamera.setPreviewDisplay(surfaceHolder);
        mCamera.startPreview();
    }

    // Camera sizes are landscape, so the requested size is compared with its longer side first.
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        int width = Math.max(mRequestedPreviewWidth, mRequestedPreviewHeight);
        int height = Math.min(mRequestedPreviewWidth, mRequestedPreviewHeight);
        // Starts from the first size, so an empty list throws. A size replaces best only when it
        // is strictly closer, so ties keep the earlier one. For 1024x768, 1280x720 (distance 304)
        // beats 800x600 (distance 392).
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (Math.abs(size.width - width) + Math.abs(size.height - height)
                    < Math.abs(best.width - width) + Math.abs(best.height - height)) {
                best = size;
            }
        }
        return best;
    }

    // Ranges are in frames per second times 1000; the one nearest the requested rate wins.
    private int[] chooseFpsRange(List<int[]> ranges) {
        if (ranges == null) {
            return null;
        }
        // Example: 30 fps becomes 30000; [15000, 30000] has distance 15000 and [30000, 30000] has
        // distance 0, so the second range wins.
        int fps = (int) (mRequestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (int[] range : ranges) {
            int diff = Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < bestDiff) {
                best = range;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Closes the camera; the detector is kept for the next start.
     */
    public void stop() {
        if (mCamera != null) {
            mCamera.stopPreview();
            // The callback is cleared before release, so no frame arrives for a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
        if (mDetectorThread != null) {
            // quit drops posted frames that have not started; a frame already in the detector
            // finishes.
            mDetectorThread.quit();
            mDetectorThread = null;
        }
        // Reset so the next start does not drop every frame.
        mDetecting = false;
    }

    /**
     * Closes the camera and frees the detector. The source cannot start again.
     */
    public void release() {
        stop();
        mDetector.release();
    }

    public void cancelAutoFocus() {
        if (mCamera != null) {
            mCamera.cancelAutoFocus();
        }
    }

    /**
     * Builds a GNTCameraSource, or with CameraSource.Builder a CameraSource. A setting left
     * unset, or set to null, keeps the camera's own.
     */
    public static class Builder<T extends GNTCameraSource> {
        /**
         * build returns this same instance, so setter calls made after build still change the
         * built source.
         */
        private final GNTCameraSource mCameraSource;

        public Builder(Context context, Detector<?> detector) {
            this(context, detector, new GNTCameraSource());
        }

        /**
         * Lets a subclass builder pass its own instance, as CameraSource.Builder does.
         */
        protected Builder(Context context, Detector<?> detector, GNTCameraSource cameraSource) {
            mCameraSource = cameraSource;
            mCameraSource.mContext = context;
            mCameraSource.mDetector = detector;
        }

        public Builder<T> setFacing(int facing) {
            mCameraSource.mFacing = facing;
            return this;
        }

        public Builder<T> setRequestedPreviewSize(int width, int height) {
            mCameraSource.mRequestedPreviewWidth = width;
            mCameraSource.mRequestedPreviewHeight = height;
            return this;
        }

        public Builder<T> setRequestedFps(float fps) {
            mCameraSource.mRequestedFps = fps;
            return this;
        }

        public Builder<T> setFocusMode(String mode) {
            mCameraSource.mFocusMode = mode;
            return this;
        }

        public Builder<T> setFlashMode(String mode) {
            mCameraSource.mFlashMode = mode;
            return this;
        }

        @SuppressWarnings("unchecked")
        public T build() {
            // The cast is unchecked; the instance given to the constructor decides the real type.
            return (T) mCameraSource;
        }
    }
}
