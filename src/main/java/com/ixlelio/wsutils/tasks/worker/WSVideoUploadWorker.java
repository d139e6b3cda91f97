/*
 * Runs as a WorkManager job that uploads one video with its thumbnail and text fields, and tracks
 * the attempt as a row in the upload database. doWork reads the input data and may compress the
 * video. It then hands off to setupUpload, which either reuses an existing row or inserts one
 * through addToQueue before startUpload calls the upload API. The request callbacks broadcast the
 * outcome or show a toast, delete the compressed copy and record the final state. doWork must set
 * mContainer, mAutoFeature and mBroadCaster first, because every later step reads them.
 */
package com.ixlelio.wsutils.tasks.worker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.camera.CameraUtils2;
import com.ixlelio.gntutils.compressor.VideoCompressor;
import com.ixlelio.gntutils.network.MultipartRequest;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.helpers.CompressionSettings;
import com.ixlelio.wsutils.database.upload.UploadData;
import com.ixlelio.wsutils.repository.DataRepository;
import com.ixlelio.wsutils.toast.IconToast;

import java.io.File;

public class WSVideoUploadWorker extends Worker {
    private static final String TAG = WSVideoUploadWorker.class.getName();
    /**
     * Set in doWork. The result callbacks fall back to a toast when it is null.
     */
    private LocalBroadcastManager mBroadCaster;
    /**
     * Container id from the input data. doWork skips the whole upload while it is empty.
     */
    private String mContainer = "";
    /**
     * Sent as the autofeature option and stored on the row. doWork replaces the initial value with
     * the input value, or with an empty string when none is given.
     */
    private String mAutoFeature = "0";

    public WSVideoUploadWorker(@NonNull Context context,
                               @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Inserts a new IN_PROGRESS row built from the option paths and the already encoded
     * description, then starts the upload. On success the options id becomes the new row id, so
     * later state updates reach that row. If the insert fails, the upload still runs with the id
     * given to setupUpload.
     */
    private void addToQueue(ArrayMap<String, String> options) {

        final UploadData data = new UploadData(mContainer, "VID");
        data.setState(UploadData.IN_PROGRESS);
        data.setMedia(new File(options.get("video_path")));
        data.setThumbnail(new File(options.get("thumbnail_path")));
        data.setAutofeature(mAutoFeature);
        data.setDescription(options.get("description"));

        DataRepository.getInstance((Application) getApplicationContext())
                .insert(data, new DataRepository.InsertCallback() {
                    @Override
                    public void onSuccess(long id) {
                        options.put("id", String.valueOf(id));
                        startUpload(options);
                    }

                    @Override
                    public void onError() {
                        GntLog.error(TAG, "Database insertion error");
                        startUpload(options);
                    }
                });
    }

    /**
     * Nothing happens for a null or empty videoPath, which is what doWork passes when the input
     * has no video_path. Description, screen name and tag are encoded before they go into the
     * options.
     */
    private void setupUpload(int id, String videoPath,
                             String compressedVideoPath,
                             String thumbnailPath,
                             String description, String screenName, String tag) {
        if (videoPath != null && !videoPath.isEmpty()) {
            ArrayMap<String, String> options = new ArrayMap<>();
            options.put("container_id", mContainer);
            options.put("id", String.valueOf(id));
            options.put("video_path", videoPath);
            options.put("compressed_video_path", compressedVideoPath);
            options.put("thumbnail_path", thumbnailPath);
            options.put("description", AppUtils.encodeDescription(description));
            options.put("autofeature", mAutoFeature);
            options.put("screenname", AppUtils.encodeDescription(screenName));
            options.put("postasboard", "1");
            options.put("tag", AppUtils.encodeDescription(tag));

            DataRepository repository = DataRepository.getInstance((Application) getApplicationContext());
            // A known id means the stored row is reused and reset to IN_PROGRESS, so no duplicate
            // row is inserted.
            if (repository.exists(id)) {
                updateDatabase(UploadData.IN_PROGRESS, id);
                startUpload(options);
            } else {
                addToQueue(options);
            }
        }
    }

    /**
     * The callbacks get the options back and read id and compressed_video_path from them. Both
     * outcomes notify ws_upload_observer listeners with a boolean upload_actions extra and delete
     * the compressed copy.
     */
    private void startUpload(ArrayMap<String, String> options) {

        WsApi.uploadVideo(getApplicationContext(),
                options, new RequestManager.ExtendedCallback<String>() {
                    @Override
                    public void onError(Throwable t, ArrayMap<String, String> options) {
                        if (t != null) {
                            GntLog.error(t.toString());
                        }
                        if (mBroadCaster != null) {
                            Intent intent0 = new Intent("ws_upload_observer");
                            intent0.putExtra("upload_actions", false);
                            mBroadCaster.sendBroadcast(intent0);
                        } else {
                            new IconToast(getApplicationContext(), false);
                        }
                        if (options != null) {
                            CameraUtils2.deleteFile(options.get("compressed_video_path"));
                            // parseInt relies on setupUpload or addToQueue having stored a numeric
                            // id in the options.
                            updateDatabase(UploadData.ERROR,
                                    Integer.parseInt(options.get("id")));
                        }
                    }

                    @Override
                    public void onSuccess(String response, ArrayMap<String, String> options) {
                        if (response != null) {
                            GntLog.debug(response);
                        }
                        if (mBroadCaster != null) {
                            Intent intent1 = new Intent("ws_upload_observer");
                            intent1.putExtra("upload_actions", true);
                            mBroadCaster.sendBroadcast(intent1);
                        } else {
                            new IconToast(getApplicationContext(), true);
                        }
                        if (options != null) {
                            CameraUtils2.deleteFile(options.get("compressed_video_path"));
                            int id = Integer.parseInt(options.get("id"));
                            // The row is marked SUCCESS and then deleted, so a finished upload
                            // leaves no row behind.
                            updateDatabase(UploadData.SUCCESS, id);

                            DataRepository.getInstance((Application) getApplicationContext())
                                    .deleteById(id);
                        }
                    }
                }, new MultipartRequest.MultipartProgressListener() {
                    @Override
                    public void transferred(long transferred, int progress) {

                    }
                });
    }

    /**
     * Loads the row by id, sets its state and writes it back. An unknown id changes nothing.
     */
    private void updateDatabase(int state, int id) {
        DataRepository repository = DataRepository.getInstance((Application) getApplicationContext());

        if (repository != null) {
            UploadData data = repository.getDataById(id);
            if (data != null) {
                data.setState(state);
                repository.update(data);
            }
        }
    }


    /**
     * Every path returns success. The upload outcome is reported only through the callbacks and
     * the database.
     */
    @NonNull
    @Override
    public Result doWork() {
        // A missing id defaults to 0, which setupUpload then checks with repository.exists.
        int id = getInputData().getInt("id", 0);

        mBroadCaster = LocalBroadcastManager.getInstance(getApplicationContext());

        mContainer = getInputData().getString("container_id") != null ?
                getInputData().getString("container_id") : "";

        mAutoFeature = getInputData().getString("autofeature") != null ?
                getInputData().getString("autofeature") : "";

        String description = getInputData().getString("description") != null ?
                getInputData().getString("description") : "";

        String screenName = getInputData().getString("screenname") != null ?
                getInputData().getString("screenname") : "";

        String tag = getInputData().getString("tag") != null ?
                getInputData().getString("tag") : "";

        String videoPath = getInputData().getString("video_path") != null ?
                getInputData().getString("video_path") : "";

        String thumbnailPath = getInputData().getString("thumbnail_path") != null ?
                getInputData().getString("thumbnail_path") : "";

        String compressedVideoPath = "";


        // Compression runs only when it is enabled and the length divided by 1024 reaches 10. A
        // length of 10240 qualifies, while 10239 gives 9.999 and does not. Otherwise
        // compressedVideoPath stays empty and is passed on as empty.
        if (CompressionSettings.COMPRESS
                && (CameraUtils2.getFileLength(new File(videoPath)) / 1024.0f) >= 10.0f) {
            compressedVideoPath = VideoCompressor.getCompressedVideo(getApplicationContext(), videoPath);
        }


        // Without a container id nothing is uploaded or stored, yet the work still reports
        // success.
        if (!mContainer.isEmpty()) {
            setupUpload(id, videoPath, compressedVideoPath,
                    thumbnailPath, description, screenName, tag);
        }

        return Result.success();
    }
}
