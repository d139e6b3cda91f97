package com.ixlelio.wsutils.popup;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.PopupWindow;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;

/**
 * Base pop up component.
 * This class holds all the required variables and methods needed for the pop up.
 */
public abstract class BasePopup {

    private static final String TAG = "com.ixlelio.wsutils.f.j";

    /**
     * 300 ms, applied to both the slide-up and slide-down animations.
     */
    private static final long DEFAULT_ANIM_DURATION = 300;

    protected Activity mActivity;
    protected Content mContent;
    /**
     * Package-private so subclasses in this package can assign these in createPopUpWindow.
     * dismissDialog and isDialogShowing tolerate them being null until then.
     */
    View mPopupView;
    PopupWindow mPopupWindow;
    protected View mView;
    protected AmountCallback mCallback;

    /**
     * function to setup popup window
     */
    abstract void createPopUpWindow();

    /**
     * Dismiss dialog
     */
    public void dismissDialog() {
        if (mPopupWindow != null && mPopupView != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Check if popup window is on the screen
     * @return true if the popup window is showing
     */
    public boolean isDialogShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * Set activity holding pop up
     * @param activity current activity
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Set anchor view
     * @param anchorView anchor view
     */
    public void setAnchorView(View anchorView) {
        mView = anchorView;
    }

    /**
     * Set content
     * @param content content
     */
    public void setContent(Content content) {
        mContent = content;
    }

    public void setCallback(AmountCallback callback) {
        mCallback = callback;
    }

    /**
     * Start close window animation
     */
    void startClosingAnimation() {
        // Requires mPopupView and mPopupWindow to exist already. From KitKat on,
        // mAnimationListener dismisses the window when the slide-down ends. Below KitKat, the
        // window is dismissed at once without animation.
        Animation animationDown = android.view.animation.AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.slide_down);
        animationDown.setDuration(DEFAULT_ANIM_DURATION);
        animationDown.setAnimationListener(mAnimationListener);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            mPopupView.startAnimation(animationDown);
        else
            mPopupWindow.dismiss();
    }

    /**
     * Start open window animation
     */
    void startOpeningAnimation() {
        Animation animationUp = android.view.animation.AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.slide_up);
        animationUp.setDuration(DEFAULT_ANIM_DURATION);

        // Below KitKat the popup opens without animation.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            mPopupView.startAnimation(animationUp);
        }
    }

    /**
     * Animation listener dismissing the popup window when the animation ends
     */
    Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mPopupWindow.dismiss();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            mPopupWindow.dismiss();
        }
    };

    /**
     * Receives the amount as the field's raw text, not as a parsed number.
     */
    public interface AmountCallback {
        void getAmount(String amount);
    }
}
