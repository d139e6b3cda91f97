package com.ixlelio.wsutils.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ShareUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.base.WSBaseActivity;

/**
 * This is a plain object, not an Android Fragment, that shows a share popup over a given view.
 * createPopUpWindow must run before any listener fires, because the activity, popup and ShareUtils
 * fields are set there.
 */
public class WSShareAppFragment {

    private static final long ANIM_DURATION=600;                            /** Duration of animation for showing and hiding view */
    private static final String TAG = WSShareAppFragment.class.getSimpleName();      /** Log prefix identification */
    private View mPopupView;                                             /** View that opens as a pop-up */
    private PopupWindow mPopupWindow;                                    /** Window in which populates the View */
    private View mView;                                                 /** View as fragment to show popup */
    private WSBaseActivity mActivity;                                                /** Instance of activity used when views are initialized */
    private ShareUtils mShare;                                           /** Share utility to make public posts to facebook */

    /**
     * Listens for the animation event.
     * Will hide the popUpWindow after the animation has finished.
     */
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}
        @Override
        public void onAnimationRepeat(Animation animation) {}
        @Override
        public void onAnimationEnd(Animation animation) {
            // Dismissing only after slide_down ends keeps the exit animation visible.
            mPopupWindow.dismiss();
        }
    };

    private void initView(){
        try {
            Button shareFacebookButton = (Button) mPopupView.findViewById(R.id.share_facebook);
            Button shareTwitterButton = (Button) mPopupView.findViewById(R.id.share_twitter);
            Button shareWhatsAppButton = (Button) mPopupView.findViewById(R.id.share_whatsapp);
            Button shareGmailButton = (Button) mPopupView.findViewById(R.id.share_email);
            Button closeButton = (Button) mPopupView.findViewById(R.id.button_close);

            setButtonBackground(shareFacebookButton);
            shareFacebookButton.setTextColor(Color.WHITE);
            setButtonBackground(shareGmailButton);
            shareGmailButton.setTextColor(Color.WHITE);
            setButtonBackground(closeButton);
            closeButton.setTextColor(Color.WHITE);

            shareFacebookButton.setOnClickListener(mOnFaceBookShareClickListener);
            shareGmailButton.setOnClickListener(mOnEmailShareClickListener);

            // When the app is missing, the button is hidden and never gets a listener, so its
            // share handler cannot run.
            if (!ShareUtils.isPackageInstalled(mActivity.getBaseContext(),"com.twitter.android")) {
                shareTwitterButton.setVisibility(View.GONE);
            }else {
                shareTwitterButton.setTextColor(Color.WHITE);
                setButtonBackground(shareTwitterButton);
                shareTwitterButton.setOnClickListener(mOnTwitterShareClickListener);
            }


            if (!ShareUtils.isPackageInstalled(mActivity.getBaseContext(),"com.whatsapp")){
                shareWhatsAppButton.setVisibility(View.GONE);
            }else {
                setButtonBackground(shareWhatsAppButton);
                shareWhatsAppButton.setTextColor(Color.WHITE);
                shareWhatsAppButton.setOnClickListener(mOnShareWhatsAppClickListener);
            }

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation swipe = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_down);
                    swipe.setDuration(ANIM_DURATION); // Duration in milliseconds
                    swipe.setAnimationListener(mAnimationListener);
                    // Above API 19 the popup slides down and mAnimationListener dismisses it.
                    // Otherwise it closes at once. Note that the opening animation in
                    // createPopUpWindow already runs from API 19, so API 19 slides in but closes
                    // without sliding.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
                        mPopupView.startAnimation(swipe); // Hide the view
                    }
                    else{
                        mPopupWindow.dismiss();
                    }

                    // The activity is notified on close with action 5 and the "wsshareapp" tag,
                    // regardless of the API branch.
                    mActivity.onFragmentActionCallback(WSBaseActivity.CLOSE_POPUP, "wsshareapp", null);
                }
            });
        }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Sets the view of the button with its background that can be selected, pressed or normal
     * @param button the button to apply style
     */
    private void setButtonBackground(Button button) {
        try{
            // The cast requires the normal-state resource to be a GradientDrawable. Any other type
            // throws, and the catch leaves the button with its default background.
            GradientDrawable drawable = (GradientDrawable) ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.button_background_dark_click_normal, null);
            StateListDrawable selected = new StateListDrawable();

            // StateListDrawable uses the first state that matches, so selected and pressed must
            // come before enabled. Otherwise every enabled button would always show the normal
            // drawable.
            selected.addState(new int[]{android.R.attr.state_selected},
                    ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.button_background_dark_click_pressed, null));
            selected.addState(new int[]{android.R.attr.state_pressed},
                    ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.button_background_dark_click_pressed, null));
            selected.addState(new int[]{android.R.attr.state_enabled}, drawable);
            button.setBackground(selected);

        }catch (Exception e){ e.printStackTrace(); }
    }

    public WSShareAppFragment(){ /* Empty constructor */ }

    /**
     * Creates the share popUpWindow and shows it over the given view
     * @param baseActivity activity used to inflate and style the popup
     * @param rootView View on which popUpWindow will be shown
     */
    public void createPopUpWindow(WSBaseActivity baseActivity, final View rootView) {

        mView = rootView;
        mActivity = baseActivity;

        // Only the Facebook share goes through this instance and reports to mFacebookCallback. The
        // other targets use static ShareUtils calls with no result callback.
        mShare = new ShareUtils(mActivity,mFacebookCallback);

        // Animation instantiation
        Animation swipe = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_up);
        swipe.setDuration(ANIM_DURATION); // Duration in milliseconds

        // inflate the custom popup layout
        LayoutInflater inflater = (LayoutInflater) baseActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the method returns early after a toast. mPopupView and mPopupWindow
        // then stay null and no popup is shown.
        if (inflater == null){
            /* Shows error message */
            if (mActivity != null){
                ToastUtils.showToast(mActivity.getBaseContext(), R.string.other_error, Toast.LENGTH_LONG);
            }
            return;
        }

        mPopupView = inflater.inflate(R.layout.share_app_popup, null);

        // initialize a pop up window type
        mPopupWindow = new PopupWindow(mPopupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setContentView(mPopupView); // set the inflated view to the popup window

        // Styles any animation
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);

        // The slide-up entry animation runs only from API 19.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            mPopupView.startAnimation(swipe);
        }
        // Must follow the inflate, since initView looks up the buttons inside mPopupView.
        initView();

        // Finally, show the popup window at the center of the root view
        mView.post(new Runnable() {
            @Override
            public void run() {
                // Posting delays the show until the root view is attached and has a window token,
                // which showAtLocation needs. The zero offsets keep the popup centred.
                mPopupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
            }
        });
    }

    /**
     * Listens when user touches Facebook button.
     * Will open Facebook local app or web version in browser.
     */
    private View.OnClickListener mOnFaceBookShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mShare.shareFacebookLink(mActivity, ApiClient.getShareAppLink(FacebookSdk.getApplicationContext()));
        }
    };

    private View.OnClickListener mOnTwitterShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String packageName = "com.twitter.android";
            ShareUtils.shareText(mActivity, ApiClient.getShareAppLink(FacebookSdk.getApplicationContext()), packageName);
        }
    };

    /**
     * Will share content to WhatsApp
     */
    private View.OnClickListener mOnShareWhatsAppClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareUtils.shareText(mActivity, ApiClient.getShareAppLink(FacebookSdk.getApplicationContext()), "com.whatsapp");
        }
    };

    /**
     * Listens when user touches Gmail button.
     * Will open Gmail local app.
     */
    private View.OnClickListener mOnEmailShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareUtils.shareTextOnGMail(mActivity, ApiClient.getShareAppLink(FacebookSdk.getApplicationContext()), null, null);
        }
    };

    /**
     * Will handle Facebook share result into callbacks
     */
    private FacebookCallback<Sharer.Result> mFacebookCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            // A successful Facebook share closes the popup and confirms with a toast. A cancel
            // leaves the popup open.
            mPopupWindow.dismiss();
            Toast.makeText(mActivity.getBaseContext(),mActivity.getString(R.string.sharing_ok),Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {/* Cancel action */}

        @Override
        public void onError(FacebookException error) {
            // On error the popup stays open so the user can try another target.
            if (mActivity != null){
                ToastUtils.showToast(mActivity, AppUtils.getPoliteText(mActivity,R.string.polite_default_error_message,R.string.default_error_message),Toast.LENGTH_LONG);
            }
        }
    };
}
