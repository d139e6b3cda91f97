/*
 * Turns a captured picture into an upload job. Camera settings arrive as JSON in the input data.
 * The image comes either from camera bytes held in a static field of WSBaseCameraFragment or from
 * a gallery file path, and the processed result is written to a temp file that is handed to
 * WSUploadWorker. If the repository already holds the given id, the upload worker is enqueued
 * directly. Otherwise a new in-progress UploadData row is inserted first, and its id, or 0 on
 * insertion error, is passed on. setCamSettings fills the shared fields, so it must run before any
 * processing in doWork.
 */
package com.ixlelio.wsutils.tasks.worker;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.camera.CameraUtils2;
import com.ixlelio.gntutils.camera.core.BitmapUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.database.upload.UploadData;
import com.ixlelio.wsutils.fragments.WSBaseCameraFragment;
import com.ixlelio.wsutils.objects.CamSettings;
import com.ixlelio.wsutils.repository.DataRepository;
import com.ixlelio.wsutils.tasks.WorkEnqueuer;

import java.io.File;

public class WSImageProcessingWorker extends Worker {
    private static final String TAG = "com.ixlelio.wsutils.tasks.worker.WSImageProcessingWorker";

    /**
     * Parsed from the "cam_settings" JSON in setCamSettings, or a default CamSettings when that
     * key is missing.
     */
    private CamSettings mCamSettings;

    private String mContainer = "";
    private String mAutoFeature = "0";
    private String mMessageKey;
    private String mSupportedType;
    private String mGalleryFilePath = "";
    private String mColor;

    private float mRatio = 1.0f;

    /**
     * Set only when decoding or transforming the camera bytes throws. The gallery path never sets
     * it.
     */
    private boolean mProcessingFailed = false;

    /**
     * These defaults survive only if setCamSettings throws before reaching the matching
     * assignment.
     */
    private int mTargetSize = 400;
    private int mTargetWidth = 0;
    private int mTargetHeight = 0;
    private int mPictureWidth = 0;
    private int mPictureHeight = 0;
    private int mMode;

    public WSImageProcessingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Scales the image at path to mTargetWidth by mTargetHeight, then draws the overlay on it with
     * the alpha from R.integer.pix_alpha under the given matrix. It re-encodes the result to a
     * temp file at quality 100, deletes the old file and returns the new path. On any exception it
     * returns the path as it stood, normally the original.
     */
    private String addOverlay(String path, File overlayFile, Matrix matrix){
        try {
            Bitmap destBitmap = BitmapUtils.getBitmapFromFile(path);
            if (overlayFile != null && matrix != null) {
                if (overlayFile.exists()) {
                    Bitmap overlayBitmap = BitmapUtils.getBitmapFromFile(overlayFile.getAbsolutePath());
                    destBitmap = com.ixlelio.gntutils.camera.BitmapUtils.overlay(BitmapUtils.scaleBitmap(destBitmap, mTargetWidth, mTargetHeight), BitmapUtils.getBitmapWithAlpha(overlayBitmap, getApplicationContext().getResources().getInteger(R.integer.pix_alpha)), matrix, 1.0f);
                    CameraUtils2.deleteFile(overlayFile);
                }
                // Also reached when the overlay file is missing, so the unscaled picture is still
                // re-encoded and the original deleted.
                File tempFile = CameraUtils2.getTmpFile(getApplicationContext(), destBitmap, 100, "tmp_");
                if (tempFile != null && tempFile.exists()) {
                    CameraUtils2.deleteFile(path);
                    path = tempFile.getAbsolutePath();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Creates an in-progress "PIC" row for the processed file, then enqueues the upload from the
     * insert callback. On insertion error the upload still goes ahead, with id 0.
     */
    private void addToQueue(String defaultDescription, String defaultScreenName, String defaultTag, String path){
        UploadData data = new UploadData(mContainer, "PIC");
        data.setState(UploadData.IN_PROGRESS);
        data.setMedia(new File(path));
        data.setAutofeature(mAutoFeature);
        data.setDescription(defaultDescription);
        DataRepository.getInstance((Application) getApplicationContext()).insert(data, new DataRepository.InsertCallback() {
            @Override
            public void onSuccess(long resultId) {
                // The long row id is narrowed to int, because the upload input stores "id" with
                // putInt.
                int id = (int) resultId;
                setupUploadWorker(id, defaultDescription, defaultScreenName, defaultTag, path);
            }

            @Override
            public void onError() {
                GntLog.error(TAG, "Database insertion error");
                int id = 0;
                setupUploadWorker(id, defaultDescription, defaultScreenName, defaultTag, path);
            }
        });
    }

    /**
     * Camera bytes take precedence over the gallery path. If neither is present, or processing
     * throws, path stays empty and no upload is queued.
     */
    private void saveReScaledImage(int id, String defaultDescription, String defaultScreenName, String defaultTag, byte[] data, int cameraId, int displayRotation, File overlayFile, Matrix matrix){
        Bitmap destBitmap, srcBitmap;
        File tempFile;
        String path = "";
        if (data != null) {
            try {
                int quality = mCamSettings.getQuality();
                srcBitmap = BitmapUtils.getBitmapFromByteStream(data);
                // Modes other than full screen (0) and squared (1) keep the decoded bitmap as it is
                destBitmap = srcBitmap;
                switch (mMode) {
                    case CamSettings.MODE_FULLSCREEN:
                        // Full screen rotates by camera id, then applies the optional overlay at
                        // target size and crops to the preview. It then rotates for the display
                        // and scales to mTargetSize using mRatio.
                        destBitmap = BitmapUtils.getCorrectedPictureOrientation(getApplicationContext(), srcBitmap, cameraId);
                        if (overlayFile != null && matrix != null && overlayFile.exists()) {
                            Bitmap overlayBitmap = BitmapUtils.getBitmapFromFile(overlayFile.getAbsolutePath());
                            destBitmap = com.ixlelio.gntutils.camera.BitmapUtils.overlay(BitmapUtils.scaleBitmap(destBitmap, mTargetWidth, mTargetHeight), BitmapUtils.getBitmapWithAlpha(overlayBitmap, getApplicationContext().getResources().getInteger(R.integer.pix_alpha)), matrix, 1.0f);
                            CameraUtils2.deleteFile(overlayFile);
                        }
                        destBitmap = BitmapUtils.adaptPictureToPreview(destBitmap, mTargetWidth, mTargetHeight, mPictureWidth, mPictureHeight);
                        destBitmap = BitmapUtils.adaptToDisplayOrientation(destBitmap, displayRotation);
                        // A null bitmap skips the final scaling and then reaches getTmpFile as
                        // null.
                        if(destBitmap != null) {
                            destBitmap = BitmapUtils.scaleBitmapToTargetSize(destBitmap, mTargetSize, displayRotation, mRatio);
                        }
                        break;
                    case CamSettings.MODE_SQUARE:
                        // Square mode ignores the overlay file and matrix. It crops below the
                        // toolbar height and scales to a square, so mTargetSize 400 gives 400x400.
                        destBitmap = BitmapUtils.getCorrectedPictureOrientation(getApplicationContext(), srcBitmap, cameraId);
                        destBitmap = BitmapUtils.adaptPictureToPreview(destBitmap, mTargetWidth, mTargetHeight, mPictureWidth, mPictureHeight);
                        destBitmap = BitmapUtils.adaptImageToView(destBitmap, 0, AppUtils.getToolbarBarHeight(getApplicationContext()), mTargetWidth, mTargetHeight);
                        destBitmap = BitmapUtils.adaptToDisplayOrientation(destBitmap, displayRotation);
                        destBitmap = BitmapUtils.scaleBitmap(destBitmap, mTargetSize, mTargetSize);
                        break;
                }
                // Camera images are encoded with the quality from the settings, unlike the fixed
                // 100 used in addOverlay.
                tempFile = CameraUtils2.getTmpFile(getApplicationContext(), destBitmap, quality, "tmp_");
                if (tempFile != null && tempFile.exists()) {
                    path = tempFile.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
                mProcessingFailed = true;
            }
        } else if (!mGalleryFilePath.isEmpty()) {
            if (overlayFile != null && matrix != null) {
                mGalleryFilePath = addOverlay(mGalleryFilePath, overlayFile, matrix);
            }
            path = mGalleryFilePath;
        }

        if (!path.isEmpty()) {
            // id comes from the input data and defaults to 0 when absent.
            if (DataRepository.getInstance((Application) getApplicationContext()).exists(id)) {
                setupUploadWorker(id, defaultDescription, defaultScreenName, defaultTag, path);
            } else {
                addToQueue(defaultDescription, defaultScreenName, defaultTag, path);
            }
        }
    }

    private void setCamSettings(){
        // Gson fills any fields absent from the JSON with their Java defaults.
        mCamSettings = getInputData().getString("cam_settings") == null ? new CamSettings() : new Gson().fromJson(getInputData().getString("cam_settings"), CamSettings.class);
        // Assignments run in order, so an exception partway leaves every later field at its
        // initial value.
        try {
            mContainer = mCamSettings.getContainer();
            mPictureWidth = mCamSettings.getOrigin_width();
            mPictureHeight = mCamSettings.getOrigin_height();
            mTargetWidth = mCamSettings.getTarget_width();
            mTargetHeight = mCamSettings.getTarget_height();
            mTargetSize = mCamSettings.getTarget_size();
            mMessageKey = mCamSettings.getMessage_key();
            mSupportedType = mCamSettings.getObject_type();
            mMode = mCamSettings.getMode();
            mAutoFeature = mCamSettings.isAuto_feature();
            mRatio = mCamSettings.getRatio();
            mColor = mCamSettings.getColor();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The upload is enqueued without a network constraint (false), and any exception while
     * building or enqueuing is only printed.
     */
    private void setupUploadWorker(int id, String defaultDescription, String defaultScreenName, String defaultTag, String path) {
        try {
            Data.Builder inputData = new Data.Builder()
                    .putInt("id", id)
                    .putString("container_id", mContainer)
                    .putString("description", defaultDescription)
                    .putString("screenname", defaultScreenName)
                    .putString("tag", defaultTag)
                    .putString("autofeature", mAutoFeature)
                    .putString("ws_file_path", path)
                    .putString("ws_supported_object_type", mSupportedType)
                    .putString("messagekey", mMessageKey)
                    .putString("color", mColor);

            WorkEnqueuer.enqueueWorker(inputData, false, WSUploadWorker.class);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        // Load the camera settings passed as JSON in the input data
        setCamSettings();

        // This reads a static field shared with the camera fragment, so the bytes are whatever it
        // holds when the work actually runs.
        byte[] data = WSBaseCameraFragment.mData;
        int id = getInputData().getInt("id", 0);
        int cameraId = mCamSettings.getCamera_id();
        int displayRotation = mCamSettings.getDisplay_orientation();
        String defaultDescription = mCamSettings.getDescription();
        String defaultScreenName = mCamSettings.getScreen_name();
        String defaultTag = mCamSettings.getTag();
        Matrix matrix = mCamSettings.getMatrix();
        File overlayFile = mCamSettings.getOverlay_file();

        // A missing path becomes "", which makes saveReScaledImage skip the gallery branch.
        mGalleryFilePath = getInputData().getString("ws_file_path") != null ? getInputData().getString("ws_file_path") : "";

        saveReScaledImage(id, defaultDescription, defaultScreenName, defaultTag, data, cameraId, displayRotation, overlayFile, matrix);

        // Failure is reported when processing the camera bytes throws; otherwise success.
        return mProcessingFailed ? Result.failure() : Result.success();
    }
}
