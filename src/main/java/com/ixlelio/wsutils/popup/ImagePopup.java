/*
 * Shows one image from a media string full screen, sized to the display width, with a height
 * derived from the given width-to-height ratio. createPopUpWindow builds the window and posts its
 * display, which also turns the status bar black. An attach-state listener dismisses the window if
 * its view is detached by other means. dismissDialog plays an exit reveal, removes that listener,
 * dismisses the window and then reports through OnDismissedListener.
 */
package com.ixlelio.wsutils.popup;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.squareup.picasso.Picasso;

/**
 * A popup that shows an image in full screen mode.
 */
public class ImagePopup extends BasePopup {
    private static final String TAG = "e";
    private String mMedia;
    private double mRatio;
    private int mWidth;
    /**
     * Dismisses the popup when its content view is detached, so the window does not outlive its
     * view; dismissDialog removes this listener before dismissing.
     */
    private View.OnAttachStateChangeListener mOnAttachStateChangeListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            GntLog.d(TAG, "Attached");
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            GntLog.d(TAG, "Detached");

            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
    };

    /**
     * Use this factory method to create a popup window showing a fullscreen custom image.
     *
     * @param activity Parent activity.
     * @return A new instance of this class.
     */
    public static ImagePopup newInstance(WSBaseActivity activity,
                                         View anchorView,
                                         String media,
                                         double ratio) {
        ImagePopup f = new ImagePopup();
        f.setActivity(activity);
        f.setAnchorView(anchorView);
        f.setMedia(media);
        f.setRatio(ratio);

        return f;
    }

    @Override
    public void createPopUpWindow() {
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
            mPopupView = layoutInflater.inflate(
                    R.layout.message_image_popup, null);
            mPopupView.addOnAttachStateChangeListener(mOnAttachStateChangeListener);
            final ImageView imageView = (ImageView) mPopupView
                    .findViewById(R.id.message_image);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            mWidth = displaymetrics.widthPixels;
            // The cast requires the image's parent to be a RelativeLayout; otherwise the exception
            // ends setup through the catch below.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.width = mWidth;
            // Height is width divided by mRatio, so 1080 px at ratio 1.5 gives 720; a ratio of 0
            // makes the double division infinite, and the int cast then gives Integer.MAX_VALUE.
            params.height = (int) ((double) mWidth / mRatio);
            imageView.setLayoutParams(params);

            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            mPopupWindow = new PopupWindow(mPopupView,
                    width,
                    height);
            mPopupWindow.setContentView(mPopupView);
            mPopupWindow.setFocusable(true);
            mPopupWindow.update();
            mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            // mMedia is handed to Picasso as a path or URI string and loaded asynchronously, with
            // no callback.
            Picasso.get().load(mMedia).into(imageView, null);
            mView.post(new Runnable() {
                @Override
                public void run() {
                    mPopupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
                    // The status bar turns black only once the window has been shown.
                    ThemeUtils.colorizeStatusBar(mActivity, Color.BLACK);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void dismissDialog(final OnDismissedListener listener) {
        // Does nothing, and never calls the listener, when the window or the view was not built.
        if (mPopupWindow != null && mPopupView != null) {
            AnimationUtils2.exitReveal(mPopupView, new AnimationUtils2.AnimationCallback() {
                @Override
                public void onFinish() {
                    // The listener is removed first so the detach caused by dismiss does not
                    // trigger a second dismiss.
                    mPopupView.removeOnAttachStateChangeListener(mOnAttachStateChangeListener);
                    mPopupWindow.dismiss();
                    listener.onDismissed();
                }
            });
        }
    }

    public void setMedia(String media) {
        mMedia = media;
    }

    public void setRatio(double ratio) {
        mRatio = ratio;
    }

    public interface OnDismissedListener {
        void onDismissed();
    }
}
