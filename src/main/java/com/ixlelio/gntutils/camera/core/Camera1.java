/*
 * Drives one legacy camera for preview, pictures and video. start finds the first camera facing
 * mFacing, and openCamera opens it, fills the preview, picture and video size maps, picks sizes
 * for mAspectRatio, and sets focus, flash and display orientation. The surface callbacks and start
 * meet through mSurfaceReady and mCamera, so the preview display is attached by whichever of the
 * two comes second. Each setter stores its value first and pushes it to the camera only while
 * mCamera is open, so it is applied on the next open otherwise. Recording runs on a new
 * VideoRecorder per startRecording, and pictures arrive through the callback.
 */
package com.ixlelio.gntutils.camera.core;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.ixlelio.gntutils.camera.CameraUtils;
import com.ixlelio.gntutils.camera.CameraUtils2;
import com.ixlelio.gntutils.camera.VideoRecorder;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

/**
 * CameraBase on the legacy android.hardware.Camera. Pictures are delivered as taken: the sensor
 * rotation is left to BitmapUtils.getCorrectedPictureOrientation and the device rotation to
 * getDisplayPictureOrientation.
 */
@SuppressWarnings("deprecation")
public class Camera1 extends CameraBase implements CameraConstants {

    // Indexed by the FLASH_* constants.
    private static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_TORCH,
            Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_RED_EYE};

    /**
     * Null whenever no camera is open; most methods check it and then do nothing or return a
     * default.
     */
    private Camera mCamera;
    /**
     * -1 means no camera faces mFacing; chooseCamera resets it on every start.
     */
    private int mCameraId = -1;
    /**
     * After chooseCamera finds a match it holds that camera's facing and sensor orientation, which
     * calcDisplayOrientation reads.
     */
    private final Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    /**
     * Supported sizes grouped by aspect ratio; openCamera clears and refills both maps on every
     * open.
     */
    private final SizeMap mPreviewSizes = new SizeMap();
    private final SizeMap mPictureSizes = new SizeMap();
    private Size mPreviewSize;
    private Size mPictureSize;
    /**
     * The requested ratio; adjustCameraParameters may replace it with one the camera supports.
     */
    private AspectRatio mAspectRatio;
    private int mFacing = FACING_BACK;
    private int mFlash = FLASH_OFF;
    private boolean mAutoFocus = true;
    private boolean mZoomEnabled = false;
    /**
     * A fraction from 0 to 1, not the camera's zoom step; it changes only when handleZoom is
     * accepted.
     */
    private float mZoom = 0;
    private int mDisplayOrientation = 0;
    private int mMaxDuration;
    /**
     * True between startPreview and stopPreview or stop; adjustCameraParameters and surfaceChanged
     * read it to decide whether to restart the preview.
     */
    private boolean mShowingPreview = false;
    private boolean mSurfaceReady = false;
    /**
     * Kept here so that every new VideoRecorder built by startRecording gets it.
     */
    private VideoRecorder.OnFinishListener mOnFinishListener;

    public Camera1(Callback callback, Preview preview) {
        super(callback, preview);
        // Registered in the constructor so that surface events which come before start are still
        // recorded in mSurfaceReady.
        preview.getSurfaceHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceReady = true;
                // Before start the camera is closed; start then attaches the surface itself.
                if (mCamera != null) {
                    setUpPreview();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Restarts only a preview that was meant to be running; a stopped preview stays
                // stopped.
                if (mCamera != null && mShowingPreview) {
                    mCamera.startPreview();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only the flag is cleared; the camera keeps its preview display.
                mSurfaceReady = false;
            }
        });
    }

    /**
     * Opens the camera facing mFacing. Returns false when the device has none.
     */
    @Override
    public boolean start(Activity activity) {
        mActivity = activity;
        mDisplayOrientation = CameraUtils.getDisplayRotation(activity);
        mStorageAvailable = CameraUtils2.isMemoryAvailable();
        // When no camera faces mFacing, the method returns before opening anything.
        chooseCamera();
        if (mCameraId == -1) {
            return false;
        }
        openCamera();
        // If the surface does not exist yet, surfaceCreated attaches it once it appears.
        if (mSurfaceReady) {
            setUpPreview();
        }
        // The preview starts even without a surface, and mShowingPreview becomes true, so a later
        // surfaceChanged restarts it.
        startPreview();
        return true;
    }

    @Override
    public boolean start(Activity activity, AspectRatio ratio) {
        // Stored before opening so that openCamera's null check keeps it; a null ratio falls back
        // to DEFAULT_ASPECT_RATIO.
        mAspectRatio = ratio;
        return start(activity);
    }

    @Override
    public void stop() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        mShowingPreview = false;
        // Fires onCameraClosed only if a camera was open.
        releaseCamera();
    }

    /**
     * The first camera in index order wins; with back cameras at ids 0 and 2, id 0 is chosen.
     */
    private void chooseCamera() {
        mCameraId = -1;
        for (int i = 0, count = Camera.getNumberOfCameras(); i < count; i++) {
            Camera.getCameraInfo(i, mCameraInfo);
            if (mCameraInfo.facing == mFacing) {
                mCameraId = i;
                return;
            }
        }
    }

    private void openCamera() {
        // Releases any camera still held, so two handles are never open at once.
        releaseCamera();
        mCamera = Camera.open(mCameraId);
        Camera.Parameters parameters = mCamera.getParameters();
        mPreviewSizes.clear();
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            mPreviewSizes.add(new Size(size.width, size.height));
        }
        mPictureSizes.clear();
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            mPictureSizes.add(new Size(size.width, size.height));
        }
        // Without own video sizes the device records at preview sizes.
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        mVideoSizes.clear();
        // mVideoSizes is refilled on every open, so it always belongs to the camera just opened.
        for (Camera.Size size : videoSizes != null ? videoSizes : parameters.getSupportedPreviewSizes()) {
            mVideoSizes.add(new Size(size.width, size.height));
        }
        if (mAspectRatio == null) {
            mAspectRatio = DEFAULT_ASPECT_RATIO;
        }
        adjustCameraParameters();
        mCamera.setDisplayOrientation(calcDisplayOrientation());
        // Reported only after sizes, focus, flash and orientation have been applied.
        mCallback.onCameraOpened();
    }

    /**
     * The null check makes a second stop harmless, and onCameraClosed is reported once per open.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
            mCallback.onCameraClosed();
        }
    }

    /**
     * Takes the largest preview and picture size of mAspectRatio. When the camera has no size of
     * that ratio, the first ratio it has replaces it.
     */
    private void adjustCameraParameters() {
        // sizes returns null for a ratio the camera lacks. For example, 16:9 asked on a camera
        // with only 4:3 sizes makes mAspectRatio 4:3, so getAspectRatio can differ from the ratio
        // that was set.
        SortedSet<Size> previewSizes = mPreviewSizes.sizes(mAspectRatio);
        if (previewSizes == null) {
            mAspectRatio = mPreviewSizes.ratios().iterator().next();
            previewSizes = mPreviewSizes.sizes(mAspectRatio);
        }
        mPreviewSize = previewSizes.last();
        SortedSet<Size> pictureSizes = mPictureSizes.sizes(mAspectRatio);
        // The picture map can lack the chosen ratio even when the preview map has it; the picture
        // then takes the last size of the picture map's first ratio, and its shape may differ from
        // the preview.
        mPictureSize = pictureSizes != null ? pictureSizes.last() : mPictureSizes.sizes(mPictureSizes.ratios().iterator().next()).last();

        // Parameters are changed with the preview stopped and the preview is restarted afterwards,
        // but only if it was running.
        if (mShowingPreview) {
            mCamera.stopPreview();
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPreviewSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        parameters.setPictureSize(mPictureSize.getWidth(), mPictureSize.getHeight());
        // Focus and flash are reapplied here, so values set while the camera was closed take
        // effect on open.
        setAutoFocusInternal(parameters);
        setFlashInternal(parameters);
        mCamera.setParameters(parameters);
        if (mShowingPreview) {
            mCamera.startPreview();
        }
    }

    private void setUpPreview() {
        try {
            // A failure is only printed; the camera stays open without a display.
            mCamera.setPreviewDisplay(mPreview.getSurfaceHolder());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The front camera is mirrored, so its rotation runs the other way.
    private int calcDisplayOrientation() {
        boolean front = mCameraInfo.facing == FACING_FRONT;
        // The mirror flag is passed twice here; GNTCameraSource passes false as the last flag when
        // it computes frame rotation instead of preview rotation.
        return CameraUtils.getRelativeImageOrientation(mDisplayOrientation, mCameraInfo.orientation, front, front);
    }

    /**
     * With no focus list the mode is left alone. With autofocus off, or without continuous
     * picture, fixed is used if supported; otherwise the mode stays as it was.
     */
    private void setAutoFocusInternal(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes == null) {
            return;
        }
        if (mAutoFocus && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (modes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        }
    }

    private void setFlashInternal(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFlashModes();
        // mFlash indexes FLASH_MODES, so it must be 0 to 4. A mode the camera lacks leaves the
        // current flash mode unchanged.
        if (modes != null && modes.contains(FLASH_MODES[mFlash])) {
            parameters.setFlashMode(FLASH_MODES[mFlash]);
        }
    }

    @Override
    public void cancelAutoFocus() {
        if (mCamera != null) {
            mCamera.cancelAutoFocus();
        }
    }

    @Override
    public void disableZoom() {
        // The flag gates only handleZoom, and through it setZoom; the current zoom stays as it is.
        mZoomEnabled = false;
    }

    @Override
    public void enableZoom() {
        mZoomEnabled = true;
    }

    @Override
    public AspectRatio getAspectRatio() {
        return mAspectRatio;
    }

    @Override
    public boolean getAutoFocus() {
        return mAutoFocus;
    }

    @Override
    public Camera getCamera() {
        return mCamera;
    }

    @Override
    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    @Override
    public int getDisplayPictureOrientation() {
        // Only stored and returned here; nothing in this class applies it.
        return mPictureDisplayOrientation;
    }

    @Override
    public int getFacing() {
        return mFacing;
    }

    @Override
    public int getFlash() {
        return mFlash;
    }

    @Override
    public int getPictureSizeWidth() {
        // 0 until a camera has been opened once.
        return mPictureSize != null ? mPictureSize.getWidth() : 0;
    }

    @Override
    public int getPictureSizeHeight() {
        return mPictureSize != null ? mPictureSize.getHeight() : 0;
    }

    @Override
    public int getPreviewSizeWidth() {
        return mPreviewSize != null ? mPreviewSize.getWidth() : 0;
    }

    @Override
    public int getPreviewSizeHeight() {
        return mPreviewSize != null ? mPreviewSize.getHeight() : 0;
    }

    @Override
    public Set<AspectRatio> getSupportedAspectRatios() {
        return mPreviewSizes.ratios();
    }

    @Override
    public File getThumbnail() {
        // Null before the first startRecording; after that it comes from the latest recorder only.
        return mMediaRecorder != null ? mMediaRecorder.getThumbnail() : null;
    }

    @Override
    public File getVideoFile() {
        return mMediaRecorder != null ? mMediaRecorder.getVideo() : null;
    }

    @Override
    public int getVideoSizeWidth() {
        // Reports the last video size of the current ratio, or 0 when the video map has none of
        // that ratio.
        SortedSet<Size> sizes = mVideoSizes.sizes(mAspectRatio);
        return sizes != null ? sizes.last().getWidth() : 0;
    }

    @Override
    public int getVideoSizeHeight() {
        SortedSet<Size> sizes = mVideoSizes.sizes(mAspectRatio);
        return sizes != null ? sizes.last().getHeight() : 0;
    }

    @Override
    public float getZoomValue() {
        return mZoom;
    }

    /**
     * newZoom runs from 0 (no zoom) to 1 (the camera's largest zoom). Returns true when the camera
     * took it.
     */
    @Override
    public boolean handleZoom(float newZoom) {
        if (!mZoomEnabled || mCamera == null) {
            return false;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        if (!parameters.isZoomSupported()) {
            return false;
        }
        // Clamped before use: 0.5 with getMaxZoom 30 gives zoom step 15, and 1.3 becomes 1, giving
        // step 30.
        mZoom = Math.max(0, Math.min(1, newZoom));
        parameters.setZoom(Math.round(mZoom * parameters.getMaxZoom()));
        mCamera.setParameters(parameters);
        return true;
    }

    @Override
    public boolean isCameraOpened() {
        return mCamera != null;
    }

    @Override
    public boolean isFlashModeAvailable(int flashMode) {
        // flashMode must be a valid FLASH_MODES index here too, even when the camera is closed the
        // check returns before using it.
        if (mCamera == null) {
            return false;
        }
        List<String> modes = mCamera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(FLASH_MODES[flashMode]);
    }

    @Override
    public boolean isRecording() {
        return mMediaRecorder != null && mMediaRecorder.isRecording();
    }

    @Override
    public boolean isStorageAvailable() {
        return mStorageAvailable;
    }

    @Override
    public void lock() {
        // Passed straight to the camera; lock and unlock hand the camera between this class and a
        // recorder.
        if (mCamera != null) {
            mCamera.lock();
        }
    }

    @Override
    public boolean setAspectRatio(AspectRatio ratio) {
        // A null or unchanged ratio returns false without touching anything.
        if (ratio == null || ratio.equals(mAspectRatio)) {
            return false;
        }
        mAspectRatio = ratio;
        // With the camera closed the ratio is applied at the next open, where it may still be
        // replaced.
        if (mCamera != null) {
            adjustCameraParameters();
        }
        return true;
    }

    @Override
    public void setAutoFocus(boolean autoFocus) {
        // Stored first, so a closed camera picks it up in adjustCameraParameters on open.
        mAutoFocus = autoFocus;
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            setAutoFocusInternal(parameters);
            mCamera.setParameters(parameters);
        }
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
        if (mCamera != null) {
            // The preview rotation is recomputed with the current camera's facing and sensor
            // orientation.
            mCamera.setDisplayOrientation(calcDisplayOrientation());
        }
    }

    @Override
    public void setDisplayPictureOrientation(int pictureOrientation) {
        mPictureDisplayOrientation = pictureOrientation;
    }

    /**
     * An open camera is closed and the one facing the other way opened.
     */
    @Override
    public void setFacing(int facing) {
        // The same facing returns at once, so an open camera is not restarted.
        if (mFacing == facing) {
            return;
        }
        mFacing = facing;
        if (mCamera != null) {
            // stop releases the camera before start runs; if no camera faces the new way, start
            // returns false and the camera stays closed, while mFacing keeps the new value.
            stop();
            start(mActivity);
        }
    }

    @Override
    public void setFacing(int facing, AspectRatio ratio) {
        // The ratio is set first, so the reopen in setFacing already uses it.
        setAspectRatio(ratio);
        setFacing(facing);
    }

    /**
     * Kept even when the camera lacks the mode, and applied where it has it.
     */
    @Override
    public void setFlash(int flash) {
        mFlash = flash;
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            setFlashInternal(parameters);
            mCamera.setParameters(parameters);
        }
    }

    // In seconds, as the remote settings give it and VideoRecorder reads it.
    @Override
    public void setMaxDuration(int seconds) {
        mMaxDuration = seconds;
    }

    @Override
    public void setMediaRecorderDisplayRotation(int rotation) {
        // Stored here and passed to initRecordingTask at the next startRecording.
        mMediaRecorderDisplayOrientation = rotation;
    }

    @Override
    public void setOnFinishListener(VideoRecorder.OnFinishListener onFinishListener) {
        mOnFinishListener = onFinishListener;
        // Also given to the current recorder, so a recording already under way reports to the new
        // listener.
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnFinishListener(onFinishListener);
        }
    }

    @Override
    public void setProfile(int profile) {
        // Read only when startRecording builds the next recorder.
        mProfile = profile;
    }

    @Override
    public void setZoom(float zoom) {
        // The result is dropped, so the call does nothing while zoom is disabled or unsupported.
        handleZoom(zoom);
    }

    @Override
    public void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
            // The flag is set only when a camera exists.
            mShowingPreview = true;
        }
    }

    /**
     * Records on a fresh VideoRecorder, which keeps the video and thumbnail of the last recording.
     */
    @Override
    public void startRecording() {
        if (mCamera == null) {
            return;
        }
        // Each call replaces mMediaRecorder; the recorder takes the ratio, video sizes and
        // duration of this moment, so later changes do not reach it.
        mMediaRecorder = new VideoRecorder(mActivity, mCamera, mPreview, mProfile, mAspectRatio, mVideoSizes, mMaxDuration);
        mMediaRecorder.setOnFinishListener(mOnFinishListener);
        mMediaRecorder.initRecordingTask(mCameraId, mFacing, mMediaRecorderDisplayOrientation);
    }

    @Override
    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        // The flag is cleared even when no camera is open.
        mShowingPreview = false;
    }

    @Override
    public void stopRecording() {
        if (mMediaRecorder != null) {
            // Only the latest recorder is stopped.
            mMediaRecorder.stop();
        }
    }

    /**
     * The JPEG bytes go to the callback, then the preview, which the capture stopped, starts again.
     */
    @Override
    public void takePicture() {
        if (mCamera == null) {
            return;
        }
        // Only the JPEG callback is given; the shutter and raw callbacks are null.
        mCamera.takePicture(null, null, (data, camera) -> {
            mCallback.onPictureTaken(data);
            // mShowingPreview stays true the whole time, because the restart happens here.
            camera.startPreview();
        });
    }

    @Override
    public void unlock() {
        if (mCamera != null) {
            mCamera.unlock();
        }
    }
}
