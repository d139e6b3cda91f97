package com.ixlelio.wsutils.tasks.worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.camera.CameraUtils2;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsConstants;
import com.ixlelio.wsutils.base.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

/**
 * Handles download of videos from the server
 */
public class WSVideoDownloadWorker extends Worker {

    private static final String TAG = WSVideoDownloadWorker.class.getName();

    private InputStream mInputStream;
    private long mFileLength;
    // the URL to the video
    private String mUrl;
    private File mFile;
    private String mShareDestination;
    private LocalBroadcastManager mBroadcaster;
    /**
     * Listens on ws_download_observer, the same action this worker uses to announce a finished
     * file. Only intents carrying a "cancelled" extra act, so the completion broadcast does not
     * cancel the download.
     */
    private BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handle result here...
            GntLog.debug(TAG, "Receiver called");
            try {
                if (intent != null) {
                    // Cancel closes the stream the download loop reads from, deletes the partial
                    // file, clears the global downloading flag and cancels this work by the id
                    // saved in doWork.
                    if (intent.hasExtra("cancelled")) {

                        // close input stream
                        closeINStreamAndDeleteFile();
                        // reset is downloading
                        WsConstants.IS_DOWNLOADING = false;
                        // stop worker
                        WorkManager.getInstance().cancelWorkById(mId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Set at the start of doWork so the receiver cancels exactly this work request.
     */
    private UUID mId;

    public WSVideoDownloadWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {

        mId = getId();

        // The receiver is registered before the download starts so a cancel sent mid-transfer
        // reaches it. It is unregistered when doWork finishes or in onStopped.
        mBroadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
        // register broadcast receiver
        registerReceiver();

        // Get video url and destination from input
        mUrl = getInputData().getString("url") != null ? getInputData().getString("url") : "";
        mShareDestination = getInputData().getString("destination") != null ? getInputData().getString("destination") : "";

        // download file
        downloadFile();

        // output
        Data.Builder builder = new Data.Builder();
        try {
            // mFile is null if creating the output file failed. The exception is swallowed and the
            // output then has no "videofile" key.
            builder.putString("videofile", mFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is cleared both after a completed download and after one that failed with an
        // IOException.
        WsConstants.IS_DOWNLOADING = false;

        unregisterReceiver();

        // A failed or cancelled download has deleted its file, or never made one.
        return mFile != null && mFile.exists() ? Result.success(builder.build()) : Result.failure();

    }

    /**
     * Download file  and save to device
     */
    private void downloadFile() {

        FileOutputStream outStream = null;

        try {
            // Set up the output stream to be used in saving the file
            mFile = CameraUtils2.getOutputMediaFile(getApplicationContext(), "video", CameraUtils2.MEDIA_TYPE_VIDEO);
            outStream = new FileOutputStream(mFile);
            int count;
            // Reads at most 1024 bytes per pass, and each pass sends one progress broadcast.
            final byte data[] = new byte[1024];
            // Set up the input stream from url connection
            HttpURLConnection connection = getHttpUrlConnection();
            if (connection == null) {
                throw new IOException("No connection");
            }
            mInputStream = connection.getInputStream();
            long total = 0;

            while ((count = mInputStream.read(data)) != -1) {
                total += count;
                outStream.write(data, 0, count);
                // Example: 512000 of 1024000 bytes gives 50. The multiplication happens in long
                // before the cast, so total * 100 does not overflow for large files.
                final int percent = mFileLength > 0 ? (int) (total * 100 / mFileLength) : 0;
                GntLog.debug(TAG, "Progress: " + String.valueOf(percent));

                // Progress goes out on ws_view_observer with action 9, separate from the
                // completion action.
                sendBroadCast(percent);
            }

        } catch (IOException e) {
            e.printStackTrace();
            GntLog.error(TAG, "Error during writing of video file: " + e);
            if (mFile != null) {
                CameraUtils2.deleteFile(mFile);
            }

            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {

                    Toast.makeText(getApplicationContext(), R.string.default_error_message, Toast.LENGTH_LONG).show();
                }
            }.sendEmptyMessage(0);

        } finally {
            // Close stream initialized during download
            if (outStream != null) {
                try {
                    outStream.flush();
                    GntLog.info(TAG, "Flushed");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    outStream.close();
                    GntLog.info(TAG, "Closed");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            closeINStream();

            if (mInputStream != null) {
                try {

                    mInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // A cancelled download has already deleted mFile, so it is neither added to the
            // gallery nor announced.
            if (mFile != null && mFile.exists() && mFile.canRead()) {
                GntLog.info(TAG, "Root file exists");
                GntLog.info(TAG, "File name: " + mFile.getAbsolutePath());

                CameraUtils2.addVideoToGallery(getApplicationContext(), mFile.getAbsolutePath());

                // Completion goes out with action 9 and the file path. It has no "cancelled"
                // extra, so this worker's own receiver ignores it.
                Intent intent = new Intent("ws_download_observer");
                intent.putExtra("video", mFile.getAbsolutePath());
                intent.putExtra("action", 9);

                mBroadcaster.sendBroadcast(intent);
            }
        }
    }

    /**
     * Gets URL connection for download
     * @return HTTP URL connection
     */
    private HttpURLConnection getHttpUrlConnection() {

        HttpURLConnection urlConnection = null;

        try {
            // Set up URL connection
            URL url = new URL(mUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.connect();
            mFileLength = urlConnection.getContentLength();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            GntLog.error(TAG, "Malformed URL: " + mUrl);
        } catch (IOException e) {
            e.printStackTrace();
            GntLog.error(TAG, "Connection error");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // return connection
        return urlConnection;
    }

    /**
     * Close the input stream used in video download
     */
    private void closeINStream() {
        // close InputStream
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                GntLog.error(TAG, "Input stream not closed");
            }
        }
    }

    /**
     * Close the input stream used in video download and deletes the file
     */
    private void closeINStreamAndDeleteFile() {
        // close InputStream
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                GntLog.error(TAG, "Input stream not closed");
            } finally {
                // delete file
                CameraUtils2.deleteFile(mFile);
            }

        }
    }

    /**
     * Sends broadcast to observers about the progress of the download
     * @param progress int value representing percentage download completed
     */
    private void sendBroadCast(int progress) {
        try {
            // Send progress to observers through broadcast
            Intent intent = new Intent("ws_view_observer");
            intent.putExtra("progress", progress);
            intent.putExtra("action", BaseFragment.ACTION_DOWNLOAD);

            mBroadcaster.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Register broad cast receiver from this worker class
     */
    private void registerReceiver() {

        IntentFilter tokenFilter = new IntentFilter("ws_download_observer");
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadCastReceiver, tokenFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unregister broad cast receiver from this worker class
     */
    private void unregisterReceiver() {

        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mBroadCastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
        unregisterReceiver();
    }
}
