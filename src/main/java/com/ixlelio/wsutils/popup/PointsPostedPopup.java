/*
 * Shows a full-screen popup announcing the interaction points of a Content, with its image when
 * one is given, and a close button that notifies a PostedCloseListener and dismisses the window.
 * The factory stores the activity, anchor, content and listener. createPopUpWindow then builds the
 * view and posts the show to the anchor.
 */
package com.ixlelio.wsutils.popup;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;

/**
 * This popup is responsible to show posting points to the user.
 */
public class PointsPostedPopup extends BasePopup {

    private static final String TAG = "com.ixlelio.wsutils.f.h";

    private Button mCloseButton;

    /**
     * These fields hide the base class's mContent and mCallback; the overriding setContent and the
     * setCallback overload write here, and createPopUpWindow reads these copies.
     */
    private Content mContent;
    private PostedCloseListener mCallback;

    public static PointsPostedPopup newInstance(Activity activity, View anchorView, Content content, PostedCloseListener callback) {
        final PointsPostedPopup popup = new PointsPostedPopup();

        popup.setActivity(activity);
        popup.setAnchorView(anchorView);
        popup.setContent(content);
        popup.setCallback(callback);

        return popup;
    }

    /**
     * Create and initialise popup window
     */
    @Override
    public void createPopUpWindow() {

        // Any exception while building, such as from the content's getters, is printed and the
        // window is not shown.
        try {
            LayoutInflater layoutInflater = (LayoutInflater) mActivity.getBaseContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mPopupView = layoutInflater.inflate(R.layout.points_posted_popup, null);

            ImageView imageView = mPopupView.findViewById(R.id.image);

            TextView title = mPopupView.findViewById(R.id.title);
            title.setText(mActivity.getString(R.string.points_posted, mContent.getPoints().getInteraction()));

            // The image is loaded only for a non-empty image string; otherwise the image view
            // keeps what the layout gives it.
            if (!mContent.getImage().isEmpty())
                Picasso.get().load(mContent.getImage()).into(imageView, null);

            mCloseButton = mPopupView.findViewById(R.id.close_button);
            // The listener is told before the window is dismissed; the null check covers the
            // window being assigned only after this listener is set.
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

            // Posted so the show runs once the anchor is attached, since showAtLocation needs the
            // anchor's window.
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
    public interface PostedCloseListener {
        void onClosed();
    }

    @Override
    public void setContent(Content content) {
        mContent = content;
    }

    public void setCallback(PostedCloseListener callback) {
        mCallback = callback;
    }
}
