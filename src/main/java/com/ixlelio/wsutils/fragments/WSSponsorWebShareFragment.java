/*
 * A fragment that shows one sponsor's image and description with Facebook, Instagram and Snapchat
 * share icons. The sponsor must be set through newInstance or setSponsor before onCreateView,
 * because initUI reads it only once, while the view is built. Each icon's click listener passes a
 * fixed network name to share, which hands the sponsor content and that name to ImageShare. With
 * no sponsor set, the views stay unfilled and taps on the icons do nothing.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.Sponsor;
import com.ixlelio.wsutils.share.ImageShare;
import com.squareup.picasso.Picasso;

public class WSSponsorWebShareFragment extends BaseFragment {

    //region Variables
    private static final String TAG = WSSponsorWebShareFragment.class.getName();
    /**
     * Root view inflated in onCreateView; it is returned even when a later step inside the try
     * block throws.
     */
    private View mView;

    private ImageView mImage;
    private TextView mDescription;
    private ImageView mFacebookIcon;
    private ImageView mInstagramIcon;
    private ImageView mSnapchatIcon;

    private Sponsor mSponsor;
    //endregion

    //region - Overridden Methods -
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sponsor_webshare, container, false);
        try {
            mImage = mView.findViewById(R.id.image);
            mDescription = mView.findViewById(R.id.description);

            mFacebookIcon = mView.findViewById(R.id.facebook_icon);
            // The listener fields are initialized when the fragment is constructed, so they are
            // already non-null when they are attached here.
            mFacebookIcon.setOnClickListener(mOnFacebookClickListener);

            mInstagramIcon = mView.findViewById(R.id.instagram_icon);
            mInstagramIcon.setOnClickListener(mOnInstagramClickListener);

            mSnapchatIcon = mView.findViewById(R.id.snapchat_icon);
            mSnapchatIcon.setOnClickListener(mOnSnapchatClickListener);

            // Runs only after every view lookup, since initUI writes into mDescription, mImage and
            // all three icons.
            initUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }
    //endregion

    //region - Private Methods -
    private void initUI() {
        if (mSponsor != null) {
            AppUtils.setText(mDescription, mSponsor.getDescription());
            try {
                // The sponsor content is used as the image location here and as the share source
                // in share.
                Picasso.get().load(mSponsor.getContent())
                        .into(mImage, null);
            } catch (Exception e) {
                e.printStackTrace();
                // The toast only covers exceptions thrown while starting the load; no callback is
                // passed, so a failure during the download itself is not reported.
                ToastUtils.showToast(mActivity, R.string.message_image_error_loading,
                        Toast.LENGTH_LONG);
            }
            Picasso.get().load(R.drawable.facebook)
                    .into(mFacebookIcon, null);
            Picasso.get().load(R.drawable.instagram)
                    .into(mInstagramIcon, null);
            Picasso.get().load(R.drawable.snapchat)
                    .into(mSnapchatIcon, null);
        }
    }

    private void share(String type) {
        if (mSponsor == null) {
            return;
        }
        // type is one of "FACEBOOK", "INSTAGRAM" or "SNAPCHAT" from the listeners below; the
        // ImageShare instance is not kept.
        new ImageShare(getContext(), mSponsor.getContent(), type);
    }
    //endregion

    //region - Initialization -
    public static WSSponsorWebShareFragment newInstance(Sponsor sponsor) {
        WSSponsorWebShareFragment fragment = new WSSponsorWebShareFragment();
        // The sponsor is stored directly in the field rather than in an arguments Bundle.
        fragment.setSponsor(sponsor);
        return fragment;
    }
    //endregion

    //region - Listeners -
    private View.OnClickListener mOnFacebookClickListener = v -> share("FACEBOOK");

    private View.OnClickListener mOnInstagramClickListener = v -> share("INSTAGRAM");

    private View.OnClickListener mOnSnapchatClickListener = v -> share("SNAPCHAT");
    //endregion

    //region - Getters & Setters -
    public void setSponsor(Sponsor sponsor) {
        mSponsor = sponsor;
    }
    //endregion
}
