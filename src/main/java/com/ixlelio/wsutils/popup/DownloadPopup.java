/*
 * Full-screen progress popup for a download. createPopUpWindow builds the view, resets the
 * dismissed flag and posts the centered show to the anchor view. updateProgress shows the
 * percentage and the circular bar. At exactly 100 it reveals the OK icon, hides cancel and
 * dismisses after two seconds. Cancel dismisses at once and sends a local "ws_download_observer"
 * broadcast with "cancelled" set to true, and in both cases isDismissed reports the close.
 */
package com.ixlelio.wsutils.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.widgets.GNTCircleProgressBar;
import com.ixlelio.gntutils.widgets.GNTRoundCornersButton;
import com.ixlelio.wsutils.R;
import com.squareup.picasso.Picasso;

public class DownloadPopup extends BasePopup {

    private static final String TAG = "com.ixlelio.wsutils.f.c";


    private ImageView mIcon;
    private View mProgressLayout;
    private TextView mProgressView;
    private LocalBroadcastManager mBroadCaster;
    private GNTCircleProgressBar mCircleProgressBar;
    private GNTRoundCornersButton mCancelButton;
    /**
     * Set to true on cancel and on the delayed close after completion, and reset to false when the
     * window is built.
     */
    private boolean mIsDismissed = false;


    /**
     * Stores the activity and anchor view; the window is built only by createPopUpWindow.
     */
    public static DownloadPopup newInstance(Activity activity, View view) {

        DownloadPopup fragment = new DownloadPopup();
        fragment.setActivity(activity);
        fragment.setAnchorView(view);
        return fragment;
    }


    @Override
    public void createPopUpWindow() {

        try {

            // Resetting here lets one instance be shown again after an earlier dismissal.
            mIsDismissed = false;

            LayoutInflater inflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // inflate the custom popup layout
            mPopupView = inflater.inflate(R.layout.download_popup, null);
            mProgressLayout = mPopupView.findViewById(R.id.progress_layout);
            mProgressView = (TextView) mPopupView.findViewById(R.id.progress);
            mProgressView.setText("0");

            // progress
            mCircleProgressBar = mPopupView.findViewById(R.id.download_circle);
            mIcon = mPopupView.findViewById(R.id.icon);

            // icon
            Picasso.get()
             .load(R.drawable.icon_ok)
             .into(mIcon, null);

            // broadcast
            mBroadCaster = LocalBroadcastManager.getInstance(mActivity);

            // cancel button
            mCancelButton = (GNTRoundCornersButton) mPopupView.findViewById(R.id.cancel);
            // mPopupWindow is assigned further down; the listener reads it only when clicked, by
            // which time it is set.
            mCancelButton.setOnClickListener(view -> {

                try {

                    mPopupWindow.dismiss();
                    mIsDismissed = true;

                    // cancel broadcast
                    Intent intent = new Intent("ws_download_observer");
                    // Listeners registered through LocalBroadcastManager for this action get the
                    // cancelled flag; the broadcast stays inside the app.
                    intent.putExtra("cancelled", true);
                    mBroadCaster.sendBroadcast(intent);

                } catch (Exception e) {

                    e.printStackTrace();
                }
            });

            // create the popup window
            mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            mPopupWindow.setContentView(mPopupView);

            mPopupWindow.setFocusable(true);

            // update positioning after the UI has changed
            mPopupWindow.update();

            mPopupWindow.setAnimationStyle(R.style.PopupAnimation);

            // opening animation
            startOpeningAnimation();

            // With no anchor view the window is built but never shown.
            if (mView != null) {

                mView.post(() -> {

                    // display the popup in the center
                    mPopupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
                });

            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Stays false while the download is in progress or if the window was never shown.
     */
    public boolean isDismissed() {

        return mIsDismissed;
    }


    /**
     * For progress 42 the label becomes "42 %" and the bar animates to 42. Errors, for example
     * before createPopUpWindow has set the views, are printed and ignored.
     */
    public void updateProgress(int progress) {

        try {

            String progressString = progress + " %";
            mProgressView.setText(progressString);
            mCircleProgressBar.setProgressWithAnimation(progress);

            // Only exactly 100 triggers completion; a larger value just updates the label and bar.
            if (progress == 100) {

                AnimationUtils2.enterReveal(mIcon, AnimationUtils2.ANIM_DEFAULT);
                AnimationUtils2.exitReveal(mProgressLayout);

                mCancelButton.setVisibility(View.GONE);

                // new Handler() binds to the calling thread's Looper, so this must be called from
                // a thread with one, such as the UI thread.
                new Handler().postDelayed(() -> {

                    mPopupWindow.dismiss();
                    mIsDismissed = true;

                }, 2000);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
