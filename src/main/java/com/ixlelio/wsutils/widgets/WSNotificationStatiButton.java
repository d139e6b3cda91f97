/*
 * Image button that shows a channel's notification status and toggles it on click. A click first
 * checks for a session and opens the login screen when there is none. It then flips the status
 * locally and sends it through Channel.updateNotificationStatus. On success it shows an
 * explanatory dialog, refreshes the icon and saves the channel. A channel must be supplied through
 * setChannel first, and the context must be an AppCompatActivity because the login and dialog
 * calls cast it.
 */
package com.ixlelio.wsutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.fragments.WSChannelFragment;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.session.SessionManager;
import com.squareup.picasso.Picasso;

public class WSNotificationStatiButton extends AppCompatImageView implements View.OnClickListener {
    private static final String TAG = WSNotificationStatiButton.class.getName();

    /**
     * Set by setChannel. While it is null, the status, icon and dialog steps do nothing.
     */
    private Channel mChannel;

    public WSNotificationStatiButton(Context context) {
        super(context);
        if (!isInEditMode()) {
            setup();
        }
    }

    public WSNotificationStatiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setup();
        }
    }

    public WSNotificationStatiButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            setup();
        }
    }

    private void checkSession() {
        // Either an active session or a logged-in state is enough to send the change right away.
        if (SessionManager.isSessionActive(getContext()) || SessionManager.isLoggedIn(getContext())) {
            updateStatus();
        } else {
            WSLoginActivity.launch((AppCompatActivity) getContext(), new WSLoginActivity.LoginStateListener() {
                @Override
                public void onLoggedIn() {
                    updateStatus();
                }

                @Override
                public void onAborted() {

                }
            });
        }
    }

    /**
     * Returns the formal or the plain string resource, as AppUtils.getPoliteText chooses.
     */
    private String getMessage(int formalMessage, int message) {
        return AppUtils.getPoliteText(getContext(), formalMessage, message);
    }

    /**
     * Any status other than STATUS_ALL or STATUS_ON leaves drawable at 0, so the current image
     * stays in place.
     */
    private void mapStatusToView() {
        if (mChannel != null) {
            int drawable = 0;
            switch (mChannel.getNotificationstatus()) {
                case Channel.STATUS_ALL:
                    drawable = R.drawable.icon_alarm_all;
                    break;
                case Channel.STATUS_ON:
                    drawable = R.drawable.icon_alarm_involved;
                    break;
                default:
                    break;
            }

            if (drawable != 0) {
                // Picasso loads the resource id into this view without a completion callback.
                Picasso.get().load(drawable).into(this, null);
            }
        }
    }


    /**
     * Has no null check. It is called only from updateStatus, after mChannel has been checked.
     */
    private void setNewStatus() {
        // Toggles between status 2 and 1; any other status becomes 2
        switch (mChannel.getNotificationstatus()) {
            case Channel.STATUS_ALL:
                mChannel.setNotificationstatus(Channel.STATUS_ON);
                break;
            default:
                mChannel.setNotificationstatus(Channel.STATUS_ALL);
                break;
        }
    }

    private void setup() {
        setOnClickListener(this);
    }

    private void showInfo() {
        if (mChannel != null) {
            String title = getResources().getString(R.string.notifications);
            String message = "";
            // Statuses other than the two cases leave the message empty, yet the dialog is still
            // shown.
            switch (mChannel.getNotificationstatus()) {
                case Channel.STATUS_ALL:
                    message = getMessage(R.string.polite_notification_status_all,
                            R.string.notification_status_all);
                    break;
                case Channel.STATUS_ON:
                    message = getMessage(R.string.polite_notification_status_on,
                            R.string.notification_status_on);
                    break;

            }
            // Both buttons only dismiss the dialog.
            DialogFactory.createOKDialog((AppCompatActivity) getContext(), title,
                    message, new DialogFactory.DialogClickListener() {
                        @Override
                        public void onNegativeClick(AlertDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositiveClick(AlertDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * The status is changed locally before the request is sent. On error the local change is undone,
     * and the icon and saved channel are not refreshed.
     */
    private void updateStatus() {
        if (mChannel != null) {
            // Kept so onError can restore it, because setNewStatus changes mChannel before the
            // server replies.
            final int previousStatus = mChannel.getNotificationstatus();
            setNewStatus();
            String status = String.valueOf(mChannel.getNotificationstatus());
            mChannel.updateNotificationStatus(getContext(), status, new Channel.Callback() {
                @Override
                public void onSuccess() {
                    showInfo();
                    mapStatusToView();
                    // The channel is saved only after the server has accepted the new status.
                    WSChannelFragment.saveChannel(getContext(), mChannel, false);
                }

                @Override
                public void onError() {
                    mChannel.setNotificationstatus(previousStatus);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        checkSession();
    }

    /**
     * Replaces the channel and at once shows its current status icon.
     */
    public void setChannel(Channel channel) {
        mChannel = channel;
        mapStatusToView();
    }
}
