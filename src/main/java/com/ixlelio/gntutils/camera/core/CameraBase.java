/*
 * Defines the contract each camera implementation fulfils: opening and stopping the camera,
 * preview, focus, zoom, flash, picture capture and video recording. It holds the state shared by
 * implementations: the Activity, a Callback for open, close and picture events, the Preview that
 * supplies the on-screen View, a VideoRecorder, orientation values, a recording profile and video
 * sizes grouped by aspect ratio. Subclasses supply every operation, and getView is the only one
 * implemented here, delegating to the Preview.
 */
package com.ixlelio.gntutils.camera.core;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.view.View;

import com.ixlelio.gntutils.camera.VideoRecorder;
import com.ixlelio.gntutils.camera.views.GNTCameraView;

import java.io.File;
import java.util.Set;

@SuppressWarnings("deprecation")
public abstract class CameraBase {
    private static final String TAG = GNTCameraView.class.getSimpleName();

    /**
     * Listener the implementation notifies; onPictureTaken delivers the captured picture as raw
     * bytes.
     */
    public interface Callback {
        void onCameraOpened();
        void onCameraClosed();
        void onPictureTaken(byte[] data);
    }

    /**
     * Not set by the constructor; the start methods receive an Activity.
     */
    protected Activity mActivity;
    public final Callback mCallback;
    protected VideoRecorder mMediaRecorder;
    protected final Preview mPreview;
    protected int mPictureDisplayOrientation = 0;
    protected int mMediaRecorderDisplayOrientation = 0;
    /**
     * Recording quality starts at CamcorderProfile.QUALITY_HIGH, and setProfile is declared for
     * changing it.
     */
    protected int mProfile = CamcorderProfile.QUALITY_HIGH;
    protected boolean mStorageAvailable = false;

    /**
     * Video sizes grouped by aspect ratio, with each group sorted by area through Size.compareTo.
     */
    protected final SizeMap mVideoSizes = new SizeMap();

    public CameraBase(Callback callback, Preview preview) {
        this.mCallback = callback;
        this.mPreview = preview;
    }

    public abstract void cancelAutoFocus();
    public abstract void disableZoom();
    public abstract void enableZoom();
    public abstract AspectRatio getAspectRatio();
    public abstract boolean getAutoFocus();
    public abstract Camera getCamera();
    public abstract int getDisplayOrientation();
    public abstract int getDisplayPictureOrientation();
    public abstract int getFacing();
    public abstract int getFlash();
    public abstract int getPictureSizeWidth();
    public abstract int getPictureSizeHeight();
    public abstract int getPreviewSizeWidth();
    public abstract int getPreviewSizeHeight();
    public abstract Set<AspectRatio> getSupportedAspectRatios();
    public abstract File getThumbnail();
    public abstract File getVideoFile();
    public abstract int getVideoSizeWidth();
    public abstract int getVideoSizeHeight();
    public abstract float getZoomValue();
    public abstract boolean handleZoom(float newZoom);
    public abstract boolean isCameraOpened();
    public abstract boolean isFlashModeAvailable(int flashMode);
    public abstract boolean isRecording();
    public abstract boolean isStorageAvailable();
    public abstract void lock();
    public abstract boolean setAspectRatio(AspectRatio ratio);
    public abstract void setAutoFocus(boolean autoFocus);
    public abstract void setDisplayOrientation(int displayOrientation);
    public abstract void setDisplayPictureOrientation(int pictureOrientation);

    public abstract void setFacing(int facing);
    public abstract void setFacing(int facing, AspectRatio ratio);
    public abstract void setFlash(int flash);
    public abstract void setMaxDuration(int milliSeconds);
    public abstract void setMediaRecorderDisplayRotation(int rotation);

    public abstract void setOnFinishListener(VideoRecorder.OnFinishListener onFinishListener);

    public abstract void setProfile(int profile);
    public abstract void setZoom(float zoom);
    public abstract boolean start(Activity activity);
    public abstract boolean start(Activity activity, AspectRatio ratio);
    public abstract void startPreview();
    public abstract void startRecording();
    public abstract void stop();
    public abstract void stopPreview();
    public abstract void stopRecording();
    public abstract void takePicture();
    public abstract void unlock();

    /**
     * Returns the Preview's View, so the Preview passed to the constructor must not be null.
     */
    public View getView(){
        return mPreview.getView();
    }
}
