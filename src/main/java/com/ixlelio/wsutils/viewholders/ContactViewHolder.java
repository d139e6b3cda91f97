/*
 * Binds a Content item as a contact card with title, subtitle, an optional rounded image and phone
 * and mail buttons. onBindViewHolder shows each button only when its data is present, and
 * setPhoneNumber or setMail then installs that button's click behaviour. A phone tap rotates the
 * interaction layout to 55 and back to 0, then places a call or opens the dialer depending on the
 * CALL_PHONE permission. A mail tap rotates the button to 360, opens a mail share with the
 * address, and rotates it back after five seconds.
 */
package com.ixlelio.wsutils.viewholders;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ShareUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter.ItemClickListener;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Callback;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class ContactViewHolder extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.m";

    private WSBaseActivity mActivity;
    private boolean mHasTopMargin;
    /**
     * Extra top margin passed through to BaseListAdapter.setMargin on each bind.
     */
    private int mTopMargin;
    private ItemClickListener mItemClickListener;

    private TextView mTitle;
    private TextView mSubTitle;
    private ImageView mImage;
    private ImageView mImageBackground;
    private View mContainer;
    private Button mButtonPhone;
    private Button mButtonMail;

    public ContactViewHolder(View rootView, WSBaseActivity activity, boolean hasTopMargin, int topMargin,
                             ItemClickListener clickListener) {
        super (rootView);
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mTopMargin = topMargin;
        mItemClickListener = clickListener;

        mTitle = rootView.findViewById (R.id.title);
        mSubTitle = rootView.findViewById (R.id.sub_title);
        mImage = rootView.findViewById (R.id.image);
        mImageBackground = rootView.findViewById (R.id.image_background);
        mContainer = rootView.findViewById (R.id.container_layout);
        mButtonPhone = rootView.findViewById (R.id.button_phone);
        mButtonMail = rootView.findViewById (R.id.button_mail);
    }

    /**
     * Makes the phone button visible and installs its listener; the call happens only after both
     * animation steps have finished.
     */
    private void setPhoneNumber (final Content content) {
        mButtonPhone.setVisibility (View.VISIBLE);
        mButtonPhone.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {

                // The interaction layout is looked up on every tap rather than cached.
                AnimationUtils2.rotateAnimation (((ViewGroup) itemView.findViewById (R.id.interaction_layout)),
                        mButtonPhone, 55, new AnimationUtils2.AnimationCallback () {
                            @Override
                            public void onFinish () {
                                // The return rotation starts from the first rotation's onFinish,
                                // so the two steps run one after the other and the call waits for
                                // both.
                                AnimationUtils2.rotateAnimation (((ViewGroup) itemView.findViewById (R.id.interaction_layout)),
                                        mButtonPhone, 0, new AnimationUtils2.AnimationCallback () {
                                            @Override
                                            public void onFinish () {

                                                // call directly when the call permission is declared, otherwise open the dialer
                                                if (mActivity != null) {
                                                    // The permission is first checked against the
                                                    // manifest; when it is declared but not yet granted,
                                                    // this tap only requests it and places no call.
                                                    if (PermissionHelper.hasManifestPermission (mActivity, PermissionHelper.CALL_PHONE_PERMISSION)) {

                                                        if (PermissionHelper.isPermissionGranted (mActivity, PermissionHelper.CALL_PHONE_PERMISSION)) {
                                                            Intent intent = new Intent (Intent.ACTION_CALL);
                                                            // The stored number is appended to "tel:" as is.
                                                            intent.setData (Uri.parse ("tel:" + content.getPhoneNumber ()));
                                                            mActivity.startActivity (intent);
                                                        } else {
                                                            PermissionHelper.requestPermission (mActivity, PermissionHelper.CALL_PHONE_PERMISSION);
                                                        }
                                                    } else {
                                                        // Without the declared permission, ACTION_DIAL opens
                                                        // the dialer with the number filled in and leaves
                                                        // placing the call to the user.
                                                        Intent intent = new Intent (Intent.ACTION_DIAL);
                                                        intent.setData (Uri.parse ("tel:" + content.getPhoneNumber ()));
                                                        mActivity.startActivity (intent);
                                                    }
                                                }
                                            }
                                        });
                            }
                        });
            }
        });
    }

    /**
     * Makes the mail button visible and installs its listener, which shares to the content's
     * e-mail address once the rotation ends.
     */
    private void setMail (final Content content) {
        mButtonMail.setVisibility (View.VISIBLE);
        mButtonMail.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                AnimationUtils2.rotateAnimation (mButtonMail, 360, new AnimationUtils2.AnimationCallback () {
                    @Override
                    public void onFinish () {
                        // Only the address comes from the content; the other two text arguments
                        // are empty.
                        ShareUtils.shareTextOnGMail (mActivity, "", content.getEMail (), "");
                        try {
                            // new Handler() binds to the calling thread's Looper and throws if
                            // that thread has none, and the catch keeps such a failure inside this
                            // callback. After 5000 ms the button rotates back to 0.
                            new Handler ().postDelayed (new Runnable () {
                                @Override
                                public void run () {
                                    AnimationUtils2.rotateAnimation (mButtonMail, 0);
                                }
                            }, 5000);
                        } catch (Exception ex) {
                            ex.printStackTrace ();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBindViewHolder (Object obj, final int position) {
        // The cast is outside the try, so an object that is not a Content propagates out of the
        // bind instead of being printed.
        final Content content = (Content) obj;

        try {
            // The phone button appears only for a non-empty number that
            // PhoneNumberUtils.isGlobalPhoneNumber accepts. A null number throws here, and the
            // catch then skips the rest of the bind, including texts, image and margins.
            if (!content.getPhoneNumber ().isEmpty () && PhoneNumberUtils.isGlobalPhoneNumber (content.getPhoneNumber ())) {
                setPhoneNumber (content);
            } else {
                // Hiding is explicit because a recycled row may still show the button from an
                // earlier bind.
                mButtonPhone.setVisibility (View.GONE);
            }

            if (!content.getEMail ().isEmpty ()) {
                setMail (content);
            } else {
                // Same reset for the mail button, so an empty address never leaves an earlier
                // listener reachable.
                mButtonMail.setVisibility (View.GONE);
            }

            AppUtils.setText (mTitle, content.getTitle ());
            AppUtils.setText (mSubTitle, content.getSubtitle ());

            if (!content.getImage ().isEmpty ()) {
                // Loads with corner radius 50 and margin 0. Both Picasso callbacks are empty, so a
                // failed load only leaves the light placeholder.
                AppUtils.loadImageWithLightPlaceholder (mActivity, mImage, content.getImage (), new RoundedCornersTransformation (50, 0), new Callback () {
                    @Override
                    public void onSuccess () {

                    }

                    @Override
                    public void onError (Exception e) {

                    }
                });
                // The image view is shown as soon as the load starts, without waiting for it to
                // complete.
                mImage.setVisibility (View.VISIBLE);
            } else {
                mImage.setVisibility (View.GONE);
            }

            // Inside the try, so a failure in any earlier step also skips the margins.
            BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Unlike the other holders here, the tag is the bound Content, and it is set even when
        // binding threw.
        itemView.setTag(content);
    }

    @Override
    public void onViewRecycled () {

    }
}
