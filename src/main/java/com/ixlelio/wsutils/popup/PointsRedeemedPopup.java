/*
 * Shows a fixed full-screen popup confirming redeemed points, with a close button that notifies a
 * RedeemedCloseListener and dismisses the window. The factory sets no listener, so setCallback
 * must be called before the button is pressed for onClosed to fire. createPopUpWindow then builds
 * the window and posts the show to the anchor view.
 */
package com.ixlelio.wsutils.popup;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ixlelio.wsutils.R;

/**
 * This popup is responsible to show redeeming points to the user.
 */
public class PointsRedeemedPopup extends BasePopup {

    private static final String TAG = "com.ixlelio.wsutils.f.i";

    private Button mCloseButton;

    /**
     * Stays null unless setCallback is called; a null listener just skips the notification.
     */
    private RedeemedCloseListener mCallback;

    public static PointsRedeemedPopup newInstance(Activity activity, View anchorView) {
        final PointsRedeemedPopup popup = new PointsRedeemedPopup();

        popup.setActivity(activity);
        popup.setAnchorView(anchorView);

        return popup;
    }

    /**
     * Create and initialise popup window
     */
    @Override
    public void createPopUpWindow() {

        // Any exception while building is printed and the window is not shown.
        try {
            LayoutInflater layoutInflater = (LayoutInflater) mActivity.getBaseContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mPopupView = layoutInflater.inflate(R.layout.points_redeemed_popup, null);

            mCloseButton = mPopupView.findViewById(R.id.close_button);
            // The listener is told first, then the window is dismissed; the null check is there
            // because mPopupWindow is assigned only after this listener is set.
            mCloseButton.setOnClickListener(view -> {
                if (mCallback != null) mCallback.onClosed();

                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
            });

            // Initialise popup window
            mPopupWindow = new PopupWindow(
                    mPopupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setContentView(mPopupView);
            mPopupWindow.setFocusable(true);
            mPopupWindow.update();
            mPopupWindow.setAnimationStyle(R.style.PopupAnimation);

            startOpeningAnimation();

            // Posted so showAtLocation runs after the anchor view has been attached and has a
            // window.
            mView.post(() ->
                mPopupWindow.showAtLocation(
                        mView, // Location to display popup window
                        Gravity.CENTER, // Exact position of layout to display popup
                        0, // X offset
                        0 // Y offset
                )
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback object
     */
    public interface RedeemedCloseListener {
        void onClosed();
    }

    public void setCallback(RedeemedCloseListener callback) {
        mCallback = callback;
    }
}
