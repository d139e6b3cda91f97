package com.ixlelio.wsutils.notification;

import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Channel;

/**
 * notification status dialog:
 * asks the user which notifications to receive and updates the channel's notification status
 *
 * create as follows:
 *
 * new NotificationStatusDialog(activity, channel, new NotificationStatusDialog.StatusCallback() {
 *  @Override
 *  public void onSuccess() {
 *      // status was updated successfully
 *  }
 *
 *  @Override
 *  public void onError() {
 *  // status could not be updated
 *  }
 * });
 */

@SuppressWarnings("unused")
public class NotificationStatusDialog {
    // used as preference key, so it keeps its stored value
    private static final String TAG = "com.ixlelio.wsutils.d.a.a";

    // debugging
    @SuppressWarnings({"ConstantConditions", "FieldCanBeLocal", "PointlessBooleanExpression"})
    private static final boolean TEST_MODE = false;

    /**
     * Callback for the result of the status update. It is only called after the user answers the
     * dialog, and never when the dialog is skipped.
     */
    public interface StatusCallback{
        void onSuccess();
        void onError();
    }

    private Channel mChannel;
    private SharedPreferences mPrefs;

    private StatusCallback mCallback;
    private WSBaseActivity mActivity;


    /**
     * Building the object is what may show the dialog. There is no separate show call.
     */
    public NotificationStatusDialog(WSBaseActivity activity, Channel channel, StatusCallback callback){
        mActivity = activity;
        mChannel = channel;
        mCallback = callback;
        // The prefs must be loaded before handleNotificationStatusDialog runs, because
        // wasDialogShown reads them.
        mPrefs = AppUtils.getDefaultSharedPreferences(mActivity);

        handleNotificationStatusDialog();
    }

    /* handle notification status dialog */
    private void handleNotificationStatusDialog() {
        // if the notification status is already 2 -> break;
        if(mChannel != null && mChannel.getNotificationstatus() == Channel.STATUS_ALL)
            return;

        // if notification dialog was already seen, do not show it
        if(!wasDialogShown() || TEST_MODE)
            showNotificationStatusDialog();

    }

    /* remember that the notification dialog was shown */
    private void saveDialogShown() {
        if (mPrefs != null) {
            // The flag is only ever set to true here and never cleared, so after one answer the
            // dialog stays hidden unless TEST_MODE is on.
            mPrefs.edit().putBoolean(TAG, true).apply();
        }
    }

    /* check if notification dialog was already shown */
    private boolean wasDialogShown() {
        // if no prefs access, show dialog
        if (mPrefs == null) {
            return false;
        }

        // check if save flag was set ...
        return mPrefs.getBoolean(TAG, false);
    }

    /* show notification status dialog */
    private void showNotificationStatusDialog() {
        // noop
        if(mActivity == null)
            return;

        // create dialog listener
        DialogFactory.DialogClickListener dialogClickListener = new DialogFactory.DialogClickListener() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                // positive answer -> status 2
                updateStatus("2");
                // The dialog closes as soon as the update request starts, not when it finishes.
                // The outcome reaches the caller only through mCallback.
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(AlertDialog dialog) {
                // negative answer -> status 1
                updateStatus("1");
                dialog.dismiss();
            }
        };

        // create dialog strings
        String postive = mActivity.getString(R.string.notifications_all);
        String negative = mActivity.getString(R.string.notifications_mine);
        String title = mActivity.getString(R.string.notifications);
        String message = mActivity.getString(R.string.notifications_text);

        // create dialog
        AlertDialog dialog = DialogFactory.createYesNoDialog(mActivity, postive, negative, title, message, dialogClickListener);
        // Only outside touches are blocked. If the dialog is dismissed any other way, updateStatus
        // never runs and the flag is not saved, so the dialog shows again next time.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /* update notification status */
    private void updateStatus(String status){
        // mark dialog as shown
        saveDialogShown();

        // noop
        if(mActivity == null)
            return;

        // no channel -> report error
        if(mChannel == null){
            if(mCallback != null)
                mCallback.onError();
            return;
        }

        // update notification status
        mChannel.updateNotificationStatus(mActivity, status, new Channel.Callback() {
            // If the callback is null, the result of the channel update is dropped.
            @Override
            public void onSuccess() {
                if(mCallback != null)
                    mCallback.onSuccess();
            }

            @Override
            public void onError() {
                // The flag was already saved before the request, so a failed update still keeps
                // the dialog from showing again.
                if(mCallback != null)
                    mCallback.onError();
            }
        });
    }
}
