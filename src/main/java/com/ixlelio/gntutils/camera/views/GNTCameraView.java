/*
 * Wraps a Camera1 implementation in a FrameLayout. The constructor builds it with a Preview on
 * this view and with a callback that passes camera events to every registered Callback, and most
 * public methods simply hand the call on to it. An OrientationEventListener runs while the view is
 * attached to a window and keeps the implementation's picture and recording rotation at the
 * device's quarter turn. With zoom enabled, two-finger touches become zoom values that are handed
 * to the implementation.
 */
package com.ixlelio.gntutils.camera.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.widget.FrameLayout;

import com.ixlelio.gntutils.camera.VideoRecorder;
import com.ixlelio.gntutils.camera.core.AspectRatio;
import com.ixlelio.gntutils.camera.core.Camera1;
import com.ixlelio.gntutils.camera.core.CameraBase;
import com.ixlelio.gntutils.camera.core.Preview;
import com.ixlelio.gntutils.camera.core.TouchUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The camera preview as a view. The camera work is done by a CameraBase, to which the calls are
 * handed on.
 */
public class GNTCameraView extends FrameLayout {

    private final CameraBase mImpl;
    /**
     * Listeners get events in the order they were added; a listener added twice hears each event
     * twice, and none is ever removed.
     */
    private final ArrayList<Callback> mCallbacks = new ArrayList<>();
    private DisplayOrientationCallback mDisplayOrientationCallback;
    private final OrientationEventListener mOrientationListener;
    // The device rotation in degrees (0, 90, 180 or 270); -1 until the sensor reports one.
    private int mDeviceOrientation = -1;
    /**
     * Set by enableZoom and never cleared; while it is false, touches go to FrameLayout as usual.
     */
    private boolean mZoomEnabled = false;
    /**
     * These hold the finger spacing and the zoom value from when the second finger came down; each
     * move zooms relative to them.
     */
    private float mZoomStartSpacing;
    private float mZoomStartValue;

    public GNTCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImpl = new Camera1(new CameraBase.Callback() {
            @Override
            public void onCameraOpened() {
                for (Callback callback : mCallbacks) {
                    callback.onCameraOpened(GNTCameraView.this);
                }
            }

            @Override
            public void onCameraClosed() {
                for (Callback callback : mCallbacks) {
                    callback.onCameraClosed(GNTCameraView.this);
                }
            }

            @Override
            public void onPictureTaken(byte[] data) {
                for (Callback callback : mCallbacks) {
                    callback.onPictureTaken(GNTCameraView.this, data);
                }
            }
        }, new Preview(context, this));

        // The sensor angle is rounded to the nearest quarter turn. Pictures and recordings are
        // turned by it, and the display orientation callback hears of each change.
        mOrientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Adding 45 before the integer division rounds to the nearest multiple of 90, and
                // % 360 folds 360 back to 0: 44 gives 0, 45 gives 90, 314 gives 270 and 350 gives
                // 0.
                int deviceOrientation = ((orientation + 45) / 90 * 90) % 360;
                // Only a change of quarter turn reaches the implementation and the callback;
                // readings within the same quarter are dropped.
                if (deviceOrientation != mDeviceOrientation) {
                    mDeviceOrientation = deviceOrientation;
                    mImpl.setDisplayPictureOrientation(deviceOrientation);
                    mImpl.setMediaRecorderDisplayRotation(deviceOrientation);
                    if (mDisplayOrientationCallback != null) {
                        mDisplayOrientationCallback.onChange(deviceOrientation);
                    }
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sensor updates are taken only between attach and detach, so a detached view does not
        // keep the listener running.
        mOrientationListener.enable();
    }

    @Override
    protected void onDetachedFromWindow() {
        mOrientationListener.disable();
        super.onDetachedFromWindow();
    }

    /**
     * With zoom enabled, two fingers moving apart by the view's width zoom in fully.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mZoomEnabled) {
            return super.onTouchEvent(event);
        }
        if (event.getPointerCount() == 2) {
            // The second finger going down sets the baseline; with a third finger the count is 3
            // and nothing changes.
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                mZoomStartSpacing = TouchUtils.spacing(event);
                mZoomStartValue = mImpl.getZoomValue();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && getWidth() > 0) {
                // The change in spacing is taken as a fraction of the view width and added to the
                // start value. With width 1000, start spacing 200, start value 0.2 and current
                // spacing 700, this gives 0.2 + 500 / 1000 = 0.7. A zero width is skipped.
                mImpl.handleZoom(mZoomStartValue + (TouchUtils.spacing(event) - mZoomStartSpacing) / getWidth());
            }
        }
        // Every touch is consumed while zoom is on, single-finger ones included, so the view keeps
        // getting the later events of the gesture.
        return true;
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void setDisplayOrientationCallback(DisplayOrientationCallback callback) {
        // Only one orientation listener is kept; a new one replaces the old, and null stops the
        // calls.
        mDisplayOrientationCallback = callback;
    }

    public boolean start(Activity activity) {
        return mImpl.start(activity);
    }

    public void stop() {
        mImpl.stop();
    }

    public void cancelAutoFocus() {
        mImpl.cancelAutoFocus();
    }

    public void enableZoom() {
        mZoomEnabled = true;
        mImpl.enableZoom();
    }

    public AspectRatio getAspectRatio() {
        return mImpl.getAspectRatio();
    }

    public boolean setAspectRatio(AspectRatio ratio) {
        return mImpl.setAspectRatio(ratio);
    }

    public int getFacing() {
        return mImpl.getFacing();
    }

    public void setFacing(int facing) {
        mImpl.setFacing(facing);
    }

    public void setFacing(int facing, AspectRatio ratio) {
        mImpl.setFacing(facing, ratio);
    }

    public int getFlash() {
        return mImpl.getFlash();
    }

    public void setFlash(int flash) {
        mImpl.setFlash(flash);
    }

    public int getPictureDisplayOrientation() {
        return mImpl.getDisplayPictureOrientation();
    }

    public int getPictureSizeWidth() {
        return mImpl.getPictureSizeWidth();
    }

    public int getPictureSizeHeight() {
        return mImpl.getPictureSizeHeight();
    }

    public File getThumbnail() {
        return mImpl.getThumbnail();
    }

    public File getVideo() {
        return mImpl.getVideoFile();
    }

    public boolean isRecording() {
        return mImpl.isRecording();
    }

    public boolean isStorageAvailable() {
        return mImpl.isStorageAvailable();
    }

    public void setMaxDuration(int maxDuration) {
        mImpl.setMaxDuration(maxDuration);
    }

    public void setOnFinishListener(VideoRecorder.OnFinishListener onFinishListener) {
        mImpl.setOnFinishListener(onFinishListener);
    }

    public void setProfile(int profile) {
        mImpl.setProfile(profile);
    }

    public void startRecording() {
        mImpl.startRecording();
    }

    public void stopRecording() {
        mImpl.stopRecording();
    }

    public void takePicture() {
        mImpl.takePicture();
    }

    /**
     * Camera events, each with the view they come from.
     */
    public abstract static class Callback {
        /**
         * The methods are empty defaults, so a subclass overrides only the events it needs.
         */
        public void onCameraOpened(GNTCameraView cameraView) {
        }

        public void onCameraClosed(GNTCameraView cameraView) {
        }

        public void onPictureTaken(GNTCameraView cameraView, byte[] data) {
        }
    }

    public abstract static class CameraCallback extends Callback {
    }

    public interface DisplayOrientationCallback {
        /**
         * Receives 0, 90, 180 or 270, once for each change of quarter turn.
         */
        void onChange(int orientation);
    }
}
