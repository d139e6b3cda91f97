/*
 * Shows a full-screen success icon, optionally with the voucher-redeemed text, and closes itself
 * on a timer. createPopUpWindow builds the window, posts its show to the anchor view and schedules
 * the closing step 1500 ms later. That step either runs an exit reveal that then notifies the
 * SuccessCloseListener and dismisses the window, or, with the exit effect off, only notifies. The
 * three factories differ only in which of the listener and the two flags they set, and the flags
 * must be set before createPopUpWindow runs.
 */
package com.ixlelio.wsutils.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.wsutils.R;
import com.squareup.picasso.Picasso;

/**
 * This popup is responsible to show success icon on the screen.
 */
public class SuccessPopup extends BasePopup {

    private static final String TAG = "com.ixlelio.wsutils.f.k";
    /**
     * Milliseconds from the call to createPopUpWindow, not from the show itself, until the closing
     * step starts.
     */
    private static final long DELAY = 1500;

    private SuccessCloseListener mCallback;

    /**
     * Defaults: no response text and the exit reveal on, which the first two factories keep.
     */
    private boolean mShowResponseText = false, mShowExitEffect = true;

    public static SuccessPopup newInstance(Activity activity, View anchorView) {
        final SuccessPopup popup = new SuccessPopup();

        popup.setActivity(activity);
        popup.setAnchorView(anchorView);

        return popup;
    }

    public static SuccessPopup newInstance(Activity activity, View anchorView, SuccessCloseListener callback) {
        final SuccessPopup popup = new SuccessPopup();

        popup.setActivity(activity);
        popup.setAnchorView(anchorView);
        popup.setCallback(callback);

        return popup;
    }

    public static SuccessPopup newInstance(Activity activity, View anchorView, boolean showResponseText, boolean showExitEffect, SuccessCloseListener callback) {
        final SuccessPopup popup = new SuccessPopup();

        popup.setActivity(activity);
        popup.setAnchorView(anchorView);
        popup.setShowResponseText(showResponseText);
        popup.setShowExitEffect(showExitEffect);
        popup.setCallback(callback);

        return popup;
    }

    /**
     * Start fading animation for the popup
     */
    private void startFadingAnimation() {
        // Without an activity the animation cannot be loaded, so the listener is told at once.
        // Otherwise the view is hidden and the listener told after the animation's 100 ms, timed
        // by a Handler rather than by an animation listener.
        if (mActivity != null) {
            Animation animation = android.view.animation.AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.rotate_shrink);
            animation.setDuration(100);

            // Run a task after the animation has finished
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPopupView.setVisibility(View.GONE);
                    if (mCallback != null) mCallback.onClosed();
                }
            }, animation.getDuration());

            mPopupView.startAnimation(animation);
        } else {
            if (mCallback != null) mCallback.onClosed();
        }
    }

    /**
     * Create and initialise popup window
     */
    @Override
    public void createPopUpWindow() {

        // Nothing is built without an activity or inflater, so no window appears and the listener
        // is never called.
        if (mActivity != null) {

            LayoutInflater layoutInflater = (LayoutInflater) mActivity.getBaseContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (layoutInflater != null) {
                // Any exception while building is printed; if it comes before the delayed task is
                // posted, the timed close is never scheduled.
                try {
                    mPopupView = layoutInflater.inflate(R.layout.success_popup, null);

                    ImageView icon = mPopupView.findViewById(R.id.response_icon_success);
                    TextView responseText = mPopupView.findViewById(R.id.response_text);

                    // show response text if it has been set
                    if (mShowResponseText) {
                        responseText.setVisibility(View.VISIBLE);
                        responseText.setText(mActivity.getString(R.string.voucher_redeemed));
                    }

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

                    // Show icon on the screen
                    Picasso.get().load(R.drawable.icon_ok).into(icon, null);

                    mView.post(new Runnable() {
                        @Override
                        public void run() {
                            mPopupWindow.showAtLocation(
                                    mView, // Location to display popup window
                                    Gravity.CENTER, // Exact position of layout to display popup
                                    0, // X offset
                                    0 // Y offset
                            );
                        }
                    });

                    // The no-argument Handler posts to the calling thread's looper, so the close
                    // runs on the same thread that built the popup.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        if (mShowExitEffect) {
                                AnimationUtils2.exitReveal(mPopupView, new AnimationUtils2.AnimationCallback() {
                                    @Override
                                    public void onFinish() {
                                        // The listener is told before the window is dismissed,
                                        // once the reveal has finished.
                                        if (mCallback != null)
                                            mCallback.onClosed();

                                        if (mPopupWindow != null)
                                            mPopupWindow.dismiss();
                                    }
                                });
                            } else {
                                // With the exit effect off only the listener is told; the window
                                // is not dismissed here.
                                if (mCallback != null)
                                    mCallback.onClosed();
                            }
                        }
                    }, DELAY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Callback object
     */
    public interface SuccessCloseListener {
        void onClosed();
    }

    public void setCallback(SuccessCloseListener callback) {
        mCallback = callback;
    }

    /**
     * Read once, when createPopUpWindow builds the view.
     */
    public void setShowResponseText(boolean showResponseText) {
        mShowResponseText = showResponseText;
    }

    /**
     * Read when the delayed task runs, so a change made before then still takes effect.
     */
    public void setShowExitEffect(boolean showExitEffect) {
        mShowExitEffect = showExitEffect;
    }
}
