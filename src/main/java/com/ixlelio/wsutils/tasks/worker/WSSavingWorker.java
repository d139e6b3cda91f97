/*
 * Re-saves a captured picture file as a processed image. The file path, camera id, rotations,
 * sizes, mode flag, overlay file and matrix are read from the input data. The bitmap is
 * transformed according to full-screen or square mode and saved through CameraUtils2. If the new
 * file exists afterwards, the source is removed from the gallery and deleted, and the work
 * succeeds. Otherwise the source is kept and the work fails.
 */
package com.ixlelio.wsutils.tasks.worker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.GntConstants;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.camera.CameraUtils2;
import com.ixlelio.gntutils.camera.core.BitmapUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.fragments.WSProducerMultiPageFragment;

import java.io.File;

public class WSSavingWorker extends Worker {
    private static final String TAG = WSSavingWorker.class.getSimpleName();

    /**
     * Overwritten in doWork from the "full_size_mode" flag before saveOriginalImage reads it.
     */
    private WSProducerMultiPageFragment.CAMERA_MODE mMode = WSProducerMultiPageFragment.CAMERA_MODE.FULL_SCREEN;

    /**
     * mWidth and mHeight fall back to 400 when the input lacks the size keys. The picture sizes
     * fall back to 0.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private int mPictureWidth = 0;
    private int mPictureHeight = 0;

    public WSSavingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns null when the file is missing or any decoding, transforming or saving step throws.
     */
    private File saveOriginalImage(File file, int cameraId, int displayRotation, File overlayFile, Matrix matrix){
        File originalFile = null;
        Bitmap destBitmap;
        if(file != null && file.exists()) {
            try {
                Bitmap srcBitmap = BitmapUtils.getBitmapFromFile(file.getAbsolutePath());
                switch (mMode) {
                    case FULL_SCREEN:
                        destBitmap = BitmapUtils.getCorrectedPictureOrientation(getApplicationContext(), srcBitmap, cameraId);
                        // The overlay is applied only in full screen. Square mode leaves the
                        // overlay file on disk untouched.
                        if (overlayFile != null && matrix != null && overlayFile.exists()) {
                            Bitmap overlayBitmap = BitmapUtils.getBitmapFromFile(overlayFile.getAbsolutePath());
                            destBitmap = com.ixlelio.gntutils.camera.BitmapUtils.overlay(BitmapUtils.scaleBitmap(destBitmap, mWidth, mHeight), BitmapUtils.getBitmapWithAlpha(overlayBitmap, getApplicationContext().getResources().getInteger(R.integer.pix_alpha)), matrix, 1.0f);
                            CameraUtils2.deleteFile(overlayFile);
                        }
                        destBitmap = BitmapUtils.adaptPictureToPreview(destBitmap, mWidth, mHeight, mPictureWidth, mPictureHeight);
                        // Full screen passes the display rotation to the save call instead of
                        // rotating the bitmap. Square rotates the bitmap itself and saves at
                        // quality 100.
                        originalFile = CameraUtils2.saveImageAndGetFile(getApplicationContext(), displayRotation, destBitmap);
                        break;
                    case SQUARE:
                        destBitmap = BitmapUtils.getCorrectedPictureOrientation(getApplicationContext(), srcBitmap, cameraId);
                        destBitmap = BitmapUtils.adaptPictureToPreview(destBitmap, mWidth, mHeight, mPictureWidth, mPictureHeight);
                        destBitmap = BitmapUtils.adaptImageToView(destBitmap, 0, AppUtils.getToolbarBarHeight(getApplicationContext()), mWidth, mHeight);
                        destBitmap = BitmapUtils.adaptToDisplayOrientation(destBitmap, displayRotation);

                        originalFile = CameraUtils2.saveImageAndGetFile(getApplicationContext(), destBitmap, 100);
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            GntLog.error(TAG, "File object does not exist");
        }
        return originalFile;
    }

    @NonNull
    @Override
    public Result doWork() {
        // A missing path becomes new File(""), which does not exist, so saveOriginalImage logs an
        // error and returns null, and the work fails.
        String originalFilePath = getInputData().getString("picture_file") != null ? getInputData().getString("picture_file") : "";
        File originalFile = new File(originalFilePath);

        int cameraId = getInputData().getInt("camera_id", 0);
        int displayRotation = getInputData().getInt("display_orientation", 0);
        mWidth = getInputData().getInt(GntConstants.KEY_WIDTH, 400);
        mHeight = getInputData().getInt(GntConstants.KEY_HEIGHT, 400);
        mPictureWidth = getInputData().getInt("ws_picture_width", 0);
        mPictureHeight = getInputData().getInt("ws_picture_height", 0);

        // Full size mode is the default when the flag is missing or not a boolean
        boolean isFullSize = true;
        // Reading the raw map lets a missing key or a value of another type keep the default of
        // true.
        Object isFullSizeObj = getInputData().getKeyValueMap().get("full_size_mode");
        if(isFullSizeObj instanceof Boolean){
            isFullSize = (boolean)isFullSizeObj;
        }

        File overlayFile = null;
        Matrix matrix = null;
        try {
            // A missing overlay path gives a file that does not exist, so the overlay is skipped.
            // A missing matrix string is parsed as "", for which Gson returns null.
            overlayFile = new File(getInputData().getString("text_overlay_file") != null ? getInputData().getString("text_overlay_file") : "");
            Gson gsonBuilder = new Gson();
            matrix = gsonBuilder.fromJson(getInputData().getString("matrix") != null ? getInputData().getString("matrix") : "", Matrix.class);
        }catch(Exception e){
            e.printStackTrace();
        }

        mMode = isFullSize ? WSProducerMultiPageFragment.CAMERA_MODE.FULL_SCREEN : WSProducerMultiPageFragment.CAMERA_MODE.SQUARE;

        File newFile = saveOriginalImage(originalFile, cameraId, displayRotation, overlayFile, matrix);
        // The source is deleted only after the new file is confirmed to exist, so a failed save
        // never loses the original picture.
        if(newFile != null && newFile.exists()) {
            GntLog.info(TAG, newFile.toString());
            CameraUtils2.removeImageFromGallery(originalFile.getAbsolutePath(), getApplicationContext());
            CameraUtils2.deleteFile(originalFile);
            return Result.success();
        }
        return Result.failure();
    }
}
