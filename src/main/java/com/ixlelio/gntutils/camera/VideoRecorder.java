/*
 * Records video from an already opened legacy Camera into a new file, then makes a thumbnail from
 * it. initRecordingTask stores the camera id, facing and display orientation, and starts a
 * background task that prepares and starts the MediaRecorder. stop ends the recording, releases
 * the recorder and builds the thumbnail. Both sides lock on this object, so stop waits while a
 * preparation is under way. The camera stays unlocked for the recorder from preparation until
 * release, and the finish listener fires when the maximum duration is reached.
 */
package com.ixlelio.gntutils.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.camera.core.AspectRatio;
import com.ixlelio.gntutils.camera.core.CameraConstants;
import com.ixlelio.gntutils.camera.core.Preview;
import com.ixlelio.gntutils.camera.core.Size;
import com.ixlelio.gntutils.camera.core.SizeMap;
import com.ixlelio.gntutils.media.MediaUtils;

import java.io.File;
import java.util.Set;

public class VideoRecorder {
    private static final String TAG = "d";
    private Activity mActivity;
    private Camera mCamera;
    /**
     * Only the max-duration event is forwarded. The listener field is read when the event arrives,
     * so a listener set after recording has started still gets it.
     */
    private MediaRecorder.OnInfoListener mOnInfoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && mOnFinishListener != null) {
                mOnFinishListener.onFinish();
            }
        }
    };

    private MediaRecorder mMediaRecorder;
    private int mMediaRecorderDisplayOrientation = 0;

    private int mCameraId;
    private int mFacing;

    private Preview mPreview;

    private File mVideo;
    private File mThumbnail;

    /**
     * Volatile because the background task sets it while other threads read it through
     * isRecording.
     */
    private volatile boolean mIsRecording = false;

    private int mProfile;
    /**
     * In seconds; it is multiplied by 1000 for the recorder's millisecond limit.
     */
    private int mMaxDuration;

    private AspectRatio mAspectRatio;
    private SizeMap mVideoSizes;

    private OnFinishListener mOnFinishListener;

    public VideoRecorder(Activity activity, Camera camera, Preview preview, int profile, AspectRatio aspectRatio, SizeMap videoSizes, int maxDuration) {
        mActivity = activity;
        mCamera = camera;
        mPreview = preview;
        mProfile = profile;
        mAspectRatio = aspectRatio;
        mVideoSizes = videoSizes;
        mMaxDuration = maxDuration;
    }

    private boolean isLandscape(int degrees) {
        return (degrees == CameraConstants.LANDSCAPE_90 || degrees == CameraConstants.LANDSCAPE_270);
    }

    /**
     * Builds and prepares the recorder for a new output file, returning false on any exception so
     * that the task releases it. The calls follow MediaRecorder's required order: camera and
     * sources, then format or profile, output and encoders, then orientation hint and preview
     * surface, then prepare.
     */
    private boolean prepareRecorder() {
        try {
            mVideo = CameraUtils2.getOutputMediaFile(mActivity.getBaseContext(), "video", CameraUtils2.MEDIA_TYPE_VIDEO);
            if (mMediaRecorder == null) {
                mMediaRecorder = new MediaRecorder();
            }

            if (mCamera != null) {
                // The camera must be unlocked before MediaRecorder can take it over;
                // releaseMediaRecorder locks it again.
                mCamera.unlock();
                mMediaRecorder.setCamera(mCamera);
            }

            mMediaRecorder.setOnInfoListener(mOnInfoListener);

            // For 480p the recorder is set up by hand with a matching video size
            if (mProfile == CamcorderProfile.QUALITY_480P) {

                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                mMediaRecorder.setOutputFile(mVideo.getAbsolutePath());
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
                mMediaRecorder.setVideoEncodingBitRate(3500000);
                mMediaRecorder.setMaxDuration(mMaxDuration * 1000);

                // Keeps the last size, in the set's iteration order, whose height is strictly
                // between 440 and 720. For example, with 1280x720, 720x480 and 640x480, both
                // 480-high sizes qualify, and whichever comes later wins.
                if (mAspectRatio != null && mVideoSizes != null && mVideoSizes.ratios().size() > 0) {
                    Set<Size> sizes = mVideoSizes.sizes(mAspectRatio);
                    Size videoSize = null;
                    for (Size size : sizes) {
                        if (size.getHeight() > 440 && size.getHeight() < 720) {
                            videoSize = size;
                        }
                    }
                    if (videoSize != null) {
                        mMediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
                    } else {
                        // With no size in range, the sources and format are already set on the
                        // recorder, so it is rebuilt from scratch and configured with the 720p
                        // profile instead.
                        mProfile = CamcorderProfile.QUALITY_720P;
                        resetMediaPlayerSettings();
                        setupMediaRecorderWithProfile();
                    }
                } else {
                    // Without aspect ratio or size data, the 480p profile itself is applied on a
                    // fresh recorder.
                    resetMediaPlayerSettings();
                    setupMediaRecorderWithProfile();
                }
            } else {
                setupMediaRecorderWithProfile();
            }

            int rotation = 0;
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, cameraInfo);

            boolean isFrontFacing = CameraConstants.FACING_FRONT == mFacing;
            if (isFrontFacing) {
                rotation = CameraUtils.getRelativeImageOrientation(mMediaRecorderDisplayOrientation, cameraInfo.orientation, isFrontFacing, false);
            } else {
                rotation = CameraUtils.getRelativeImageOrientation(mMediaRecorderDisplayOrientation, cameraInfo.orientation, isFrontFacing, false);
            }


            GntLog.info(TAG, "Set Rotation: " + mMediaRecorderDisplayOrientation);

            // Landscape display orientations get an extra 180 degrees, so a computed rotation of
            // 90 becomes a hint of (180 + 90) % 360 = 270.
            int correction = 0;
            if (isLandscape(mMediaRecorderDisplayOrientation)) {
                correction = 180;
            }

            if (isLandscape(mMediaRecorderDisplayOrientation)) {
                mMediaRecorder.setOrientationHint((correction + rotation) % 360);
            } else {
                mMediaRecorder.setOrientationHint(rotation);
            }
            mMediaRecorder.setPreviewDisplay(mPreview.getSurface());
            mMediaRecorder.prepare();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resets and releases the recorder, then locks the camera back for the app. The camera is
     * relocked only when a recorder existed.
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (mCamera != null) {
                mCamera.lock();
            }
        }
    }

    /**
     * Replaces the recorder with a fresh one that carries only the camera and the info listener.
     * It does not unlock the camera, because prepareRecorder has already done that.
     */
    private void resetMediaPlayerSettings() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
        }
        mMediaRecorder = null;
        mMediaRecorder = new MediaRecorder();
        if (mCamera != null) mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setOnInfoListener(mOnInfoListener);
    }

    /**
     * Sources are set before setProfile, which depends on them. When the requested profile is
     * unavailable for this camera, QUALITY_HIGH is used instead. mVideo must already be assigned.
     */
    private void setupMediaRecorderWithProfile() {
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        CamcorderProfile defaultProfile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH);
        CamcorderProfile profile = defaultProfile;
        if (CamcorderProfile.hasProfile(mCameraId, mProfile)) {
            profile = CamcorderProfile.get(mCameraId, mProfile);
        }

        mMediaRecorder.setProfile(profile);
        mMediaRecorder.setMaxDuration(mMaxDuration * 1000);
        mMediaRecorder.setOutputFile(mVideo.getAbsolutePath());
    }

    public File getThumbnail() {
        return mThumbnail;
    }

    public File getVideo() {
        return mVideo;
    }

    /**
     * Stores the values that prepareRecorder reads, then prepares and starts the recorder on a
     * background thread, so isRecording stays false until start succeeds.
     */
    public void initRecordingTask(int cameraId, int facing, int orientation) {
        mCameraId = cameraId;
        mFacing = facing;
        mMediaRecorderDisplayOrientation = orientation;
        RecordTask recordTask = new RecordTask();
        recordTask.execute(null, null, null);
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        mOnFinishListener = onFinishListener;
    }

    /**
     * MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for example
     * right after start. It is caught so that the recorder is still released, and the thumbnail is
     * then built from whatever file mVideo points to.
     */
    public void stop() {
        synchronized (this) {
            try {
                if (mMediaRecorder != null) {
                    try {
                        mMediaRecorder.stop();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    releaseMediaRecorder();
                }
                mIsRecording = false;

                mThumbnail = MediaUtils.createThumbnailFromVideo(mActivity, mVideo);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }

    final class RecordTask extends AsyncTask<Void, Void, Boolean> {

        private RecordTask() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            synchronized (VideoRecorder.this) {
                try {
                    if (prepareRecorder()) {
                        mMediaRecorder.start();
                        mIsRecording = true;
                        return true;
                    }

                    releaseMediaRecorder();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    releaseMediaRecorder();
                }
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A failed preparation or start closes the hosting activity.
            if (!result && mActivity != null) {
                mActivity.finish();
            }
        }
    }
}
