/*
 * Shows a full-screen error icon, optionally with the voucher_redeemed text, and closes itself
 * after a fixed delay. createPopUpWindow builds the window, posts its display, and schedules the
 * close on a Handler. When the delay ends, the listener is notified and the window dismissed,
 * after an exit reveal if mShowExitEffect is set. mShowResponseText must be set before
 * createPopUpWindow, while mShowExitEffect is read only when the delay expires.
 */
package com.ixlelio.wsutils.popup;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.squareup.picasso.Picasso;

/**
 * A popup that shows an error icon and closes itself after a short delay.
 *
 * The optional {@link OnClosedListener} is notified once the popup closes.
 */
public class ErrorPopup extends BasePopup {
    private static final String TAG = "d";
    /**
     * Milliseconds from scheduling in createPopUpWindow to the start of the close.
     */
    private static final long DELAY = 1500L;
    /**
     * Read only while the view is built in createPopUpWindow.
     */
    private boolean mShowResponseText = false;
    /**
     * Read only when the delay expires, so changing it during the delay still takes effect.
     */
    private boolean mShowExitEffect = true;
    private OnClosedListener mCallback;

    /**
     * Use this factory method to create an error popup.
     *
     * @param activity Parent activity.
     * @param anchorView Anchor view.
     * @param onClosedListener Listener notified when the popup closes.
     * @return A new instance of {@link ErrorPopup}.
     */
    public static ErrorPopup newInstance(WSBaseActivity activity, View anchorView,
                                         OnClosedListener onClosedListener) {

        ErrorPopup errorPopup = new ErrorPopup();
        errorPopup.setActivity(activity);
        errorPopup.setAnchorView(anchorView);
        errorPopup.setCallback(onClosedListener);

        return errorPopup;
    }

    @Override
    public void createPopUpWindow() {
        // Without an activity or an inflater nothing is built and no close is scheduled, so the
        // listener is never called.
        if (mActivity == null) {
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater)
                mActivity.getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) {
            return;
        }

        try {
            mPopupView = layoutInflater.inflate(R.layout.error_popup, null);
            ImageView errorView = (ImageView) mPopupView
                    .findViewById(R.id.response_icon_error);
            TextView responseView = (TextView) mPopupView
                    .findViewById(R.id.response_text);

            // The text view is only made visible here; otherwise the layout's own visibility
            // stands.
            if (mShowResponseText) {
                responseView.setVisibility(View.VISIBLE);
                responseView.setText(mActivity.getString(R.string.voucher_redeemed));
            }

            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            mPopupWindow = new PopupWindow(mPopupView,
                    width,
                    height);
            mPopupWindow.setContentView(mPopupView);
            mPopupWindow.setFocusable(true);
            mPopupWindow.update();
            mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            startOpeningAnimation();

            // Picasso loads the error icon into the image view asynchronously, with no callback.
            Picasso.get().load(R.drawable.ic_icon_error).into(errorView, null);
            mView.post(new Runnable() {
                @Override
                public void run() {
                    mPopupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
                }
            });

            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, normally the main thread; the delay counts from here, not from when
            // the window appears.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mShowExitEffect) {
                        AnimationUtils2.exitReveal(mPopupView, new AnimationUtils2.AnimationCallback() {
                            @Override
                            public void onFinish() {
                                // In both branches the listener is notified before the window is
                                // dismissed.
                                if (mCallback != null) {
                                    mCallback.onClosed();
                                }

                                if (mPopupWindow != null) {
                                    mPopupWindow.dismiss();
                                }
                            }
                        });
                    } else {
                        // This branch notifies the listener and dismisses the window without the
                        // exit effect.
                        if (mCallback != null) {
                            mCallback.onClosed();
                        }

                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                        }
                    }
                }
            }, DELAY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setCallback(OnClosedListener callback) {
        mCallback = callback;
    }

    public void setShowExitEffect(boolean showExitEffect) {
        mShowExitEffect = showExitEffect;
    }

    public void setShowResponseText(boolean showResponseText) {
        mShowResponseText = showResponseText;
    }

    public interface OnClosedListener {
        void onClosed();
    }
}
