/*
 * Shows a sponsor card at the top of the screen. onCreateView inflates the layout, pads it below
 * the status bar unless settings hide that bar, and attaches a swipe listener. onResume either
 * fetches the info view through ApiClient or re-renders the sponsor it already holds. setSponsor
 * fills the text, image and tinted button, reveals the card and schedules it to hide after ten
 * seconds. A tap goes to handleClickEvent, which opens the content by sponsor type and may report
 * the click through WsApi. A swipe dismissal replaces this fragment with WSInfoEmptyFragment.
 * Settings must be supplied through newInstance before onCreateView, because the padding step
 * reads them.
 */
package com.ixlelio.wsutils.fragments.infoview;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.adapters2.WorldShakingDeepLinkHandler;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.InfoView;
import com.ixlelio.wsutils.objects.Sponsor;
import com.squareup.picasso.Picasso;

public class WSInfoViewFragment extends BaseFragment {

    private static final String TAG = WSInfoViewFragment.class.getCanonicalName();

    /**
     * Supplied by newInstance and read both for the status bar padding and for the button tint.
     */
    private AppSettings mSettings;
    private View mView;
    /**
     * First sponsor of the last successful response. It is kept across resumes, so a later
     * onResume re-renders it instead of fetching again.
     */
    private Sponsor mSponsor;
    private TextView mTitle;
    private TextView mSubTitle;
    private ImageView mImage;
    private TextView mButton;

    /**
     * Click Post for an ad
     * @param k key of the ad
     */
    private void clickPost(String k) {

        // The click request carries only the ad key; the parameter map stays empty.
        androidx.collection.ArrayMap<String, String> parameters = new androidx.collection.ArrayMap<>();

        WsApi.click(getContext(), k, parameters, new RequestManager.SimpleCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The server reply is only logged and failures are only printed, so reporting a
                // click never changes the UI.
                GntLog.i(result);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Retrieve InfoView from sponsor
     */
    private void getInfoView() {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();

        ApiClient.getInfoView(getContext(), params, new RequestManager.VolleyCallback<InfoView>() {
            @Override
            public void onSuccess(InfoView response) {
                // A null response, a reported error or a screen already left leaves the card
                // unfilled and hidden.
                if (response!=null && isAdded()) {
                    // Only the first sponsor is used, so the response must hold at least one.
                    mSponsor = response.getSponsors().get(0);
                    setSponsor();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A null error is ignored without logging.
                if (error!=null) {
                    GntLog.e(TAG, error);
                }
            }
        });
    }

    /**
     * Handles the click event
     */
    private void handleClickEvent() {
        // Types are matched as exact strings. Any other type, such as a lowercase variant, falls
        // to default and the tap does nothing.
        switch (mSponsor.getType()) {
            case "FUN":
                WSFragmentActivity.launchFUNSponsorWebShare(mActivity, mSponsor);
                break;
            case "URL":
                // The link is opened before the marker check, so it opens whether or not the click
                // is reported.
                WSFragmentActivity.launchLink(mActivity, mSponsor.getContentUrl());
                // URL sponsors whose content URL contains this marker are not reported through
                // clickPost.
                if (mSponsor.getContentUrl().contains("clicks.example")) {
                    break;
                }
                clickPost(mSponsor.getAdKey());
                break;
            case "PAG":
                // PAG sponsors open an in-app page built from the sponsor's JSON page data, and
                // the click is always reported afterwards.
                WorldShakingDeepLinkHandler wsAdapter = new WorldShakingDeepLinkHandler(mActivity);
                wsAdapter.openObjectFromJSON(mSponsor.getWSPage());
                clickPost(mSponsor.getAdKey());
                break;
            default:
                break;
        }
    }

    public static WSInfoViewFragment newInstance(AppSettings settings) {
        // Settings are stored before any lifecycle callback runs, so onCreateView can read them.
        WSInfoViewFragment fragment = new WSInfoViewFragment();
        fragment.setSettings(settings);
        return fragment;
    }

    /**
     * Set overlay
     */
    private void setSponsor() {
        // With no sponsor, filling and reveal are skipped, but the delayed hide below is still
        // posted.
        if (mSponsor!=null) {

            AppUtils.setText(mTitle, mSponsor.getContentTitle());
            AppUtils.setText(mSubTitle, mSponsor.getDescription());
            AppUtils.setText(mButton, mSponsor.resolveCallToAction(this.getResources()));

            // The image gets corners of radius 25 with no margin and is loaded without a
            // completion callback.
            Picasso.get().load(mSponsor.getContent())
                    .transform(new jp.wasabeef.picasso.transformations.RoundedCornersTransformation(25, 0))
                    .into(mImage,null);

            // The default is white. Settings replace it with text_icons_color, and with
            // ad_primary_text_color when the colour scheme is WHITE or LIGHT.
            int buttonColor = Color.WHITE;

            // Any failure in the nested settings lookups or the drawable work is printed. The
            // button then keeps its layout background, and the reveal below still runs.
            try {
                if (mSettings!=null) {
                    buttonColor = mSettings.getSettings().getStyle().getColors().getText_icons_color();

                    if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE) || mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)) {
                        buttonColor = mSettings.getSettings().getStyle().getColors().getAd_primary_text_color();
                    }
                }

                Drawable shape = androidx.core.content.res.ResourcesCompat.getDrawable(this.getResources(), R.drawable.round_corners, null);

                if (shape!=null) {
                    // SRC_ATOP paints the colour only over the shape's opaque pixels, so the
                    // rounded outline keeps its form.
                    shape.setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);

                    mButton.setBackground(shape);

                    // Five density-independent pixels converted to pixels. For example, density
                    // 3.0 gives 15 px on every side.
                    int padding = (int)(AppUtils.getScreenDensity(this.getResources())*5);
                    mButton.setPadding(padding, padding, padding, padding);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The card slides in from the top.
            AnimationUtils2.enterReveal(mView,AnimationUtils2.ANIM_TOP);
        }

        // The card is hidden after 10000 ms whatever the user does. Each setSponsor call,
        // including every resume with a cached sponsor, posts another timer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationUtils2.exitReveal(mView);
            }
        }, 10000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.infoview_fragment, container,
                false);

        try {
            // The top padding equals the status bar height while the bar is visible, so the card
            // sits below it. It is 0 when the bar is hidden.
            int paddingTop = 0;
            if (!mSettings.getSettings().getStyle().getAppearance().isStatus_bar_hidden()) {
                paddingTop = AppUtils.getStatusBarHeight(mActivity);
            }

            mView.setPadding(0,paddingTop,0,0);

            mTitle = mView.findViewById(R.id.title);
            mSubTitle = mView.findViewById(R.id.sub_title);
            mImage = mView.findViewById(R.id.image);
            mButton = mView.findViewById(R.id.button);

            // The token is null and canDismiss always returns true, so every touch starts tracking
            // and the card can always be swiped.
            mView.setOnTouchListener(new WSSwipeDismissTouchListener(mView, null,
                    new WSSwipeDismissTouchListener.Callback() {
                        @Override
                        public boolean canDismiss(Object token) {
                            return true;
                        }

                        @Override
                        public void onDismiss(View view, Object token) {
                            ((ViewGroup) mView).removeView(view);

                            // After the collapse animation, this fragment is replaced in
                            // R.id.info_view by the empty fragment. The swap is skipped when no
                            // activity is attached.
                            if (mActivity!=null) {
                                FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.info_view, WSInfoEmptyFragment.newInstance());
                                fragmentTransaction.commit();
                            }
                        }

                        @Override
                        public void onClick(View view) {
                            // The listener reports a click only for a touch that never became a
                            // swipe.
                            handleClickEvent();
                        }
                    }));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume fetches the sponsor. Later resumes redraw the cached one and start
        // another reveal and ten-second timer.
        if (mSponsor==null) {
            getInfoView();
        } else {
            setSponsor();
        }
    }

    @Override
    public void setSettings(AppSettings settings) {
        mSettings = settings;
    }
}
