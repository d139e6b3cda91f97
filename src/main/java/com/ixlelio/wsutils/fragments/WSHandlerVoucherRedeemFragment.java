/*
 * Shows a single voucher with its title, short description and image, and lets the user redeem it
 * through ApiClient or cancel, which finishes the hosting activity. The voucher must be set
 * through newInstance or setVoucher before onCreateView, because createUI reads it once while the
 * view is built. A redeem tap disables the button, and both request callbacks enable it again. A
 * non-null success response opens a SuccessPopup whose callback finishes the activity, while an
 * error body is mapped to a message for setErrorView, which finishes the activity after DELAY. The
 * image overlay and background styling follow the color scheme and background mode of the
 * DefaultSettings instance read in onCreate.
 */
package com.ixlelio.wsutils.fragments;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GradientBackground;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.Voucher;
import com.ixlelio.wsutils.popup.SuccessPopup;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class WSHandlerVoucherRedeemFragment extends BaseFragment {
    private static final String TAG = WSHandlerVoucherRedeemFragment.class.getName();
    private DefaultSettings mSettings;

    /**
     * Read by createUI when the view is built and by redeem when the user taps, so a voucher set
     * after onCreateView changes only what gets redeemed, not what is shown.
     */
    private Voucher mVoucher;
    private View mView;
    private View mImageLayout;
    private View mOverlayBottom;
    private TextView mVoucherTitle;
    private TextView mVoucherShortDescription;
    private ImageView mImage;
    private Button mButtonRedeem;
    private Button mButtonCancel;
    private View mResponseLayout;
    private TextView mResponseText;
    private ImageView mErrorIcon;
    private ImageView mSuccessIcon;

    /**
     * Milliseconds that setErrorView waits before finishing the activity, so an error message
     * stays on screen for 1.5 seconds.
     */
    private static final long DELAY = 1500;

    public static WSHandlerVoucherRedeemFragment newInstance(Voucher voucher) {
        WSHandlerVoucherRedeemFragment fragment = new WSHandlerVoucherRedeemFragment();
        fragment.setVoucher(voucher);

        return fragment;
    }

    /* Set the voucher */
    public void setVoucher (Voucher voucher) {
        mVoucher = voucher;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched here, before onCreateView and getBottomGradient read it; both of them check for
        // null, and skip the styling when it is null.
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        mView = inflater.inflate(R.layout.fragment_handler_voucher_redeem, container, false);

        // Any exception while binding views or styling is printed, and the possibly
        // half-configured view is still returned, so the screen opens instead of crashing.
        try {
            mVoucherTitle = (TextView) mView.findViewById(R.id.voucher_title);
            mImageLayout = mView.findViewById(R.id.image_layout);
            mOverlayBottom = mView.findViewById(R.id.image_overlay_bottom);
            mImage = (ImageView) mView.findViewById(R.id.image);
            mVoucherShortDescription = (TextView) mView.findViewById(R.id.voucher_short_description);
            mButtonRedeem = (Button) mView.findViewById(R.id.button_redeem);
            mButtonRedeem.setAllCaps(true);
            mButtonCancel = (Button) mView.findViewById(R.id.button_cancel);
            mButtonCancel.setAllCaps(true);

            mResponseLayout = mView.findViewById(R.id.response_layout);
            mErrorIcon = (ImageView) mView.findViewById(R.id.response_icon_error);
            mSuccessIcon = (ImageView) mView.findViewById(R.id.response_icon_success);
            mResponseText = (TextView) mView.findViewById(R.id.response_text);

            /* Listeners */
            mButtonRedeem.setOnClickListener(v -> {
                // Disabling before the request stops a second tap from sending a duplicate redeem
                // while the first one is pending.
                mButtonRedeem.setEnabled(false);
                redeem();
            });

            mButtonCancel.setOnClickListener(v -> {
                if (mActivity != null) {
                    mActivity.finish();
                }
            });

            // The image area height comes from the inherited width, truncated by the int cast: a
            // width of 1080 gives 1080 / 1.7099999 ≈ 631.6, so 631.
            mHeight = (int)(mWidth/1.7099999f);
            // The cast requires the image layout's parent to be a LinearLayout; any other parent
            // throws, and the catch below then skips the rest of the setup, including createUI.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageLayout.getLayoutParams();
            params.height = mHeight;
            params.width = mWidth;
            mImageLayout.setLayoutParams(params);

            // The overlay covers the bottom third of the image at full width, for example 631 / 3
            // = 210 pixels high.
            mOverlayBottom.setBackground(getBottomGradient());
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mOverlayBottom.getLayoutParams();
            params1.height = mHeight/3;
            params1.width = mWidth;
            mOverlayBottom.setLayoutParams(params1);

            // Background Style
            if (mSettings != null) {
                final DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();

                // Background
                if (mSettings.getSettings().getStyle().getAppearance().getBackgroundMode().equals(DefaultSettings.BackgroundMode.RADIALGRADIENT)) {
                    mView.findViewById(R.id.top_gradient).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.bottom_gradient).setVisibility(View.VISIBLE);

                    mOverlayBottom.setVisibility(View.VISIBLE);

                    // BLACK uses a GradientBackground under a dark translucent overlay, DARK and
                    // LIGHT use the ThemeUtils middle gradient with LIGHT also hiding the top
                    // gradient, and any other scheme gets no background change here.
                    if (colorScheme.equals(DefaultSettings.ColorScheme.BLACK)) {
                        GradientBackground gradientBackground = new GradientBackground(mActivity);
                        mView.findViewById(R.id.gradient).setBackground(gradientBackground);
                        mView.findViewById(R.id.overlay).setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.BlackTransparent99, null));
                    } else if (colorScheme.equals(DefaultSettings.ColorScheme.DARK)) {
                        ThemeUtils.setMiddleGradient(mView.findViewById(R.id.gradient));
                    } else if (colorScheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                        mView.findViewById(R.id.top_gradient).setVisibility(View.GONE);
                        ThemeUtils.setMiddleGradient(mView.findViewById(R.id.gradient));
                    }
                }
            }

            // Runs last so that every view is bound and sized before the voucher data is applied.
            createUI();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    /* Create the UI */
    private void createUI() {
        // isAdded guards the getString and getResources calls below, and a null voucher leaves the
        // bare layout.
        if (!isAdded() || mVoucher == null) {
            return;
        }

        AppUtils.setText(mVoucherTitle, mVoucher.getTitle());
        AppUtils.setText(mVoucherShortDescription, mVoucher.getShortDescription());

        if (getContext() != null) {
            // IMAGE
            if (!mVoucher.getImage().isEmpty()) {
                Picasso.get()
                        .load(mVoucher.getImage())
                        .into(mImage, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                if (mImageLayout != null) {
                                    mImageLayout.setVisibility(View.GONE);
                                }
                            }
                        });
            }

            // The response icons are loaded ahead of time so setErrorView only has to change
            // visibility.
            Picasso.get().load(R.drawable.ic_icon_error).into(mErrorIcon, null);

            // Response Icons
            Picasso.get().load(R.drawable.icon_ok).into(mSuccessIcon, null);
        }

        // An already redeemed voucher shows the error at once, and the screen closes after DELAY
        // without a request being sent.
        if (mVoucher.isRedeemed()) {
            setErrorView(getString(R.string.voucher_already_redeeed));
        }
    }

    /* Redeem the voucher */
    private void redeem() {
        if (mVoucher != null) {
            // The map is sent empty; the voucher is identified only by its public id argument.
            androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
            ApiClient.redeemVoucher(mActivity, mVoucher.getPublicId(), params, new RequestManager.VolleyCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    // A null success response opens no popup, and only re-enables the button
                    // below.
                    if (response != null) {
                        GntLog.i(TAG, response);
                        // The popup is anchored on this fragment's root view, and the callback
                        // passed to it finishes the activity.
                        SuccessPopup.newInstance(mActivity, mView, true, false, () -> {
                            if (mActivity != null) {
                                mActivity.finish();
                            }
                        }).createPopUpWindow();
                    }
                    if (mButtonRedeem != null) {
                        mButtonRedeem.setEnabled(true);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // Volley errors without a network response, such as timeouts or lost
                    // connections, show nothing, and only re-enable the button.
                    if (error != null && error.networkResponse != null) {
                        try {
                            // Decoding can throw UnsupportedEncodingException and getString can
                            // throw once the fragment is detached; both are caught below, and then
                            // no message is shown.
                            String errorMessage = new String(error.networkResponse.data, "UTF-8");
                            GntLog.e(TAG, errorMessage);

                            // Default error
                            String displayedText = getString(R.string.other_error);

                            /* Sent Codes:
                             Key invalid.
                             Allready redeemed
                             */

                            if (errorMessage.contains("Key invalid.")) {
                                displayedText = getString(R.string.voucher_invalid);
                                GntLog.e(TAG, getString(R.string.voucher_invalid));
                            } else if (errorMessage.contains("Allready redeemed")) {
                                displayedText = getString(R.string.voucher_already_redeeed);
                            }
                            // Every error response with a body therefore closes the screen after
                            // DELAY.
                            setErrorView(displayedText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mButtonRedeem != null) {
                        mButtonRedeem.setEnabled(true);
                    }
                }
            });
        }
    }

    /* Set the error view */
    private void setErrorView (final String errorMessage) {
        // Shows a red band with the error icon and the message, then finishes the activity after
        // DELAY; new Handler() posts to the looper of the calling thread.
        mResponseLayout.setVisibility(View.VISIBLE);
        mResponseLayout.setBackgroundColor(Color.RED);
        mErrorIcon.setVisibility(View.VISIBLE);
        mResponseText.setText(errorMessage);
        new Handler().postDelayed(() -> {
            if (mActivity != null) {
                mActivity.finish();
            }
        }, DELAY);
    }

    /* Get bottom gradient for image */
    private GradientDrawable getBottomGradient () {
        // BOTTOM_TOP puts the first color at the bottom, fading to transparent at the top. WHITE
        // and BLACK step from the solid color through three translucent resource colors, and DARK
        // steps the primary color through alpha factors 0.5, 0.3 and 0.1. Any other scheme uses
        // the text/icons color with only the 0.5 and 0.1 steps.
        if (mSettings != null) {
            final DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
            final DefaultSettings.AppColors appColors = mSettings.getSettings().getStyle().getColors();
            if (colorScheme.equals(DefaultSettings.ColorScheme.WHITE)) {
                return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.WHITE, ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent99, null),
                        ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent33, null), ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent11, null),
                        Color.TRANSPARENT});
            } else if (colorScheme.equals(DefaultSettings.ColorScheme.BLACK)) {
                return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.BLACK, ResourcesCompat.getColor(getResources(), R.color.BlackTransparent99, null),
                        ResourcesCompat.getColor(getResources(), R.color.BlackTransparent33, null), ResourcesCompat.getColor(getResources(), R.color.BlackTransparent11, null),
                        Color.TRANSPARENT});
            } else if (colorScheme.equals(DefaultSettings.ColorScheme.DARK)) {
                return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{appColors.getPrimary_color(), ColorUtils.adjustAlpha(appColors.getPrimary_color(), 0.5f),
                        ColorUtils.adjustAlpha(appColors.getPrimary_color(), 0.3f), ColorUtils.adjustAlpha(appColors.getPrimary_color(), 0.1f),
                        Color.TRANSPARENT});
            } else {
                return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{appColors.getText_icons_color(), ColorUtils.adjustAlpha(appColors.getText_icons_color(), 0.5f),
                        ColorUtils.adjustAlpha(appColors.getText_icons_color(), 0.1f),
                        Color.TRANSPARENT});
            }
        }
        // Without settings, the fallback is a plain two-stop fade from black to transparent.
        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.BLACK, Color.TRANSPARENT});
    }
}
