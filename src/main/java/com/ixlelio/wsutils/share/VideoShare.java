package com.ixlelio.wsutils.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;

import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsConstants;
import com.ixlelio.wsutils.sharebase.WebShareHandler;
import com.ixlelio.wsutils.tasks.WorkEnqueuer;
import com.ixlelio.wsutils.tasks.worker.WSVideoDownloadWorker;

import java.io.File;

/**
 * Downloads the video through a background worker. The share happens only when a local broadcast
 * on "ws_download_observer" delivers the downloaded file's path.
 */
public class VideoShare extends WebShareHandler {

    private static final String TAG = "com.ixlelio.wsutils.n.a.c";

    /**
     * Broadcast Receiver to receive the file information from the Download Observer
     */
    private BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GntLog.d(TAG, "Receiver called");
            if (intent != null) {
                try {
                    // Intents without a "video" extra are ignored and leave the receiver
                    // registered.
                    if (intent.getStringExtra("video") != null) {
                        File video = new File(intent.getStringExtra("video"));
                        shareVideo(video);
                        // Unregistered after the first share, so one broadcast leads to at most
                        // one share from this instance.
                        unregisterReceiver();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    };

    /**
     * Constructor to share a video
     */
    public VideoShare(Context context, String url, String destination) {
        setContext(context);
        setUrl(url);
        setShareDestination(destination);
        // Registered before the download check, so an instance created while another download runs
        // still shares when that broadcast arrives.
        registerReceiver();
        // IS_DOWNLOADING is shared by all instances. While it is true, no new dialog or download
        // starts. In this class it is cleared only when the user declines.
        if (WsConstants.IS_DOWNLOADING) return;
        WsConstants.IS_DOWNLOADING = true;
        showDownloadDialog();
    }

    /**
     * Registers the receiver which receives the information of which file was downloaded
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("ws_download_observer");
        try {
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadCastReceiver, filter);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sets up the worker to download the video URL, putting as input the video URL and the share destination
     * for further use in the download observer
     */
    private void setupDownloadWorker() {
        try {
            // The URL and destination go into the worker input under the keys "url" and
            // "destination". The observer that sends the broadcast reads them from there.
            WorkEnqueuer.enqueueWorker(new Data.Builder()
                            .putString("url", mUrl)
                            .putString("destination", mShareDestination)
                    , true,
                    WSVideoDownloadWorker.class);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Calls the respective share intent for the chosen share destination
     *
     * @param video Video File to share
     */
    private void shareVideo(File video) {
        try {
            String packageName = getShareDestinationName(mShareDestination);
            Intent share = getVideoShareIntentForPackage(mContext, video, packageName);
            mContext.startActivity(share);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Call dialog to inform the user of the video download prior to download
     */
    private void showDownloadDialog() {
        // mContext must be an Activity here. Any other Context fails this cast.
        AlertDialog dialog = DialogFactory.createYesNoDialog((Activity)
                        mContext,
                mContext.getString(R.string.yes),
                mContext.getString(R.string.no),
                mContext.getString(R.string.start_download_title),
                mContext.getString(R.string.start_download_text),
                new DialogFactory.DialogClickListener() {
                    @Override
                    public void onPositiveClick(AlertDialog dialog) {
                        // The flag stays true on this path, so further VideoShare instances skip
                        // the dialog while the download runs.
                        dialog.dismiss();
                        setupDownloadWorker();
                    }

                    @Override
                    public void onNegativeClick(AlertDialog dialog) {
                        // Declining clears the flag so a later share can ask again.
                        WsConstants.IS_DOWNLOADING = false;
                        unregisterReceiver();
                        dialog.dismiss();
                    }
                }
        );
        // A tap outside does not dismiss the dialog, so the user reaches one of the two listeners
        // that start the download or reset the flag.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Unregisters the broadcast receiver for the video share
     */
    private void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadCastReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
