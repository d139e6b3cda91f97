/*
 * Shows one voucher and lets the user redeem it. The voucher and an optional shared-element
 * transition name are handed in through newInstance before the view exists. onCreateView binds the
 * layout, sizes the header from the inherited width and applies the color scheme. It then calls
 * createView to fill in text, images, countdown and barcode, and getRelatedContent to fetch linked
 * content that drives the phone, mail, website and map buttons. Redeeming runs from the action
 * button through a confirm dialog to the redeem request, whose result opens a page, fades in the
 * barcode, or shows an error panel before the activity closes; a local broadcast received between
 * onStart and onStop can also report a redemption and close the screen through a success popup.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ShareUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GradientBackground;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Voucher;
import com.ixlelio.wsutils.popup.SuccessPopup;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads mWidth, mHeight and mActivity from BaseFragment; setBarcodeSize overwrites mWidth and
 * mHeight, so code running after getQRCode sees the barcode size rather than the header size.
 */
public class WSVoucherDetailFragment extends BaseFragment
{
    private final static String              TAG                     = WSVoucherDetailFragment.class.getName();
    /**
     * Milliseconds the red error panel stays visible after a rejected redeem before the hosting
     * activity is finished.
     */
    private static final long                DELAY                   = 1500;
    private              View                mView;
    private              ImageView           mImage;
    private              View                mImageLayout;
    private              View                mOverlayBottom;
    private              View                mBrandImageLayout;
    private              ImageView           mBrandImage;
    private              TextView            mVoucherTitle;
    private              TextView            mEndTime;
    private              TextView            mShortDescription;
    private              View                mQRCodeLayout;
    private              TextView            mVoucherDescription;
    private              TextView            mVoucherUrlCode;
    private              Button              mRelatedContentButton;
    private              Button              mActionButton;
    private              TextView            mActionResponse;
    private              ProgressWheel       mLoadingWheel;
    private              TextView            mLoadingMessage;
    private              ImageView           mQRCode;
    private              DefaultSettings     mSettings;
    /**
     * Voucher shown on this screen, set before the view is created; createView, redeem,
     * getRelatedContent and the redeem-type switches skip their work when it is null.
     */
    private              Voucher             mVoucher;
    private              Button              mButtonPhone;
    private              Button              mButtonMail;
    private              Button              mButtonWebsite;
    private              Button              mButtonMap;
    private              View                mResponseLayout;
    private              ImageView           mErrorIcon;
    private              ImageView           mSuccessIcon;
    private              TextView            mResponseText;
    private              View                mCountDownLayout;
    private              TextView            mCountDown;
    /**
     * Shared element transition name applied to the header layout; when null, no name is set.
     */
    private              String              mTransition;
    /**
     * Related content loaded by getRelatedContent; it stays null until that request succeeds, and
     * the phone, mail and map handlers check for null before using it.
     */
    private              Content             mContent;
    /**
     * Seconds left in the redeem window; startCountDown sets it to 120 and each tick lowers it by
     * one while the fragment is added.
     */
    private              int                 mCounter;
    /**
     * Timer for the two-minute redeem window; when it finishes the hosting activity is closed.
     */
    private              CountDownTimer      mRedeemTimer;
    /**
     * Timer counting down to the voucher end time; onDestroyView cancels it.
     */
    private              CountDownTimer      mEndTimeTimer;
    /**
     * Opens the voucher's related content from its type and id; a click does nothing until a
     * voucher has been set.
     */
    private View.OnClickListener mOnContentClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mVoucher != null) {
                String type      = mVoucher.getRelatedContent().getType();
                String contentID = String.valueOf(mVoucher.getRelatedContent().getId());
                Content.resolveContentTypeWithId(mActivity, v, type, contentID);
            }
        }
    };

    /**
     * Empty constructor so the framework can create the fragment; voucher and transition are set
     * only through newInstance or the setters.
     */
    public WSVoucherDetailFragment() { }

    /**
     * Keeps voucher and transition name in fields, not in the arguments bundle, so both are in
     * place only when set before onCreateView runs.
     */
    public static WSVoucherDetailFragment newInstance(Voucher voucher, String transition)
    {
        WSVoucherDetailFragment vf = new WSVoucherDetailFragment();

        vf.setVoucher(voucher);
        vf.setTransition(transition);

        return vf;
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The settings drive the color scheme branch in onCreateView and getBottomGradient, and
        // both fall back when this is null.
        mSettings = DefaultSettings.getInstance();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_voucher_detail, container, false);

        // All binding and setup runs in one try block, so an exception leaves the remaining views
        // unset but the inflated view is still returned.
        try {
            mVoucherUrlCode = (TextView) mView.findViewById(R.id.voucher_url_code);
            mVoucherTitle = (TextView) mView.findViewById(R.id.voucher_title);
            mShortDescription = (TextView) mView.findViewById(R.id.short_description);
            mImageLayout = mView.findViewById(R.id.image_layout);
            mOverlayBottom = mView.findViewById(R.id.image_overlay_bottom);
            mImage = (ImageView) mView.findViewById(R.id.image);
            mBrandImageLayout = mView.findViewById(R.id.brand_image_layout);
            mBrandImage = (ImageView) mView.findViewById(R.id.brand_image);
            mVoucherDescription = (TextView) mView.findViewById(R.id.voucher_description);
            mEndTime = (TextView) mView.findViewById(R.id.voucher_end_time);
            mRelatedContentButton = (Button) mView.findViewById(R.id.related_content_button);
            mRelatedContentButton.setOnClickListener(mOnContentClickListener);
            mActionButton = (Button) mView.findViewById(R.id.action_button);
            mActionResponse = (TextView) mView.findViewById(R.id.action_response);
            // The listener fields used here are initialized when the fragment is constructed, so
            // they exist here even though they are declared further down.
            mActionButton.setOnClickListener(mOnActionClickListener);
            mQRCodeLayout = mView.findViewById(R.id.qr_code_layout);
            mQRCode = (ImageView) mView.findViewById(R.id.qr_code);
            mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
            mLoadingMessage = (TextView) mView.findViewById(R.id.loading_message);
            mResponseLayout = mView.findViewById(R.id.response_layout);
            mErrorIcon = (ImageView) mView.findViewById(R.id.response_icon_error);
            mSuccessIcon = (ImageView) mView.findViewById(R.id.response_icon_success);
            mResponseText = (TextView) mView.findViewById(R.id.response_text);
            mCountDownLayout = mView.findViewById(R.id.countdown_layout);
            mCountDown = (TextView) mView.findViewById(R.id.countdown);

            // The header keeps a 1.71 width-to-height ratio, e.g. a width of 1080 gives 1080 /
            // 1.71 = 631 after truncation.
            mHeight = (int) (mWidth / 1.71f);

            LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) mImageLayout.getLayoutParams();
            imageLayoutParams.height = mHeight;
            imageLayoutParams.width = mWidth;
            mImageLayout.setLayoutParams(imageLayoutParams);

            mOverlayBottom.setBackground(getBottomGradient());
            RelativeLayout.LayoutParams overlayParams = (RelativeLayout.LayoutParams) mOverlayBottom.getLayoutParams();
            // The bottom overlay covers the lower third of the header, e.g. 631 / 3 = 210 px.
            overlayParams.height = mHeight / 3;
            overlayParams.width = mWidth;
            mOverlayBottom.setLayoutParams(overlayParams);

            mButtonPhone = (Button) mView.findViewById(R.id.button_phone);
            mButtonMail = (Button) mView.findViewById(R.id.button_mail);
            mButtonWebsite = (Button) mView.findViewById(R.id.button_website);
            mButtonMap = (Button) mView.findViewById(R.id.button_map);

            mButtonPhone.setOnClickListener(mOnPhoneClickListener);

            ViewGroup interactionLayout = (ViewGroup) mView.findViewById(R.id.interaction_layout);
            // Animates bounds changes of the interaction layout's children that happen before its
            // next layout pass.
            TransitionManager.beginDelayedTransition(interactionLayout, new ChangeBounds());

            mButtonMail.setOnClickListener(mOnMailClickListener);
            mButtonWebsite.setOnClickListener(mOnWebsiteClickListener);
            mButtonMap.setOnClickListener(mOnMapClickListener);

            // BLACK gets a drawn gradient background and a translucent black overlay, DARK uses
            // the theme's middle gradient, LIGHT hides the top gradient; other schemes keep the
            // inflated look.
            if (mSettings != null) {
                if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) {

                    GradientBackground gradientBackground = new GradientBackground(mActivity);
                    mView.findViewById(R.id.gradient).setBackground(gradientBackground);
                    mView.findViewById(R.id.overlay).setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.BlackTransparent99, null));
                } else if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)) {
                    ThemeUtils.setMiddleGradient(mView.findViewById(R.id.gradient));
                } else if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)) {
                    mView.findViewById(R.id.top_gradient).setVisibility(View.GONE);
                }
            }

            // createView needs every view bound above; getRelatedContent runs after it, and its
            // callback later toggles the interaction buttons.
            createView();
            getRelatedContent();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return mView;
    }

    /**
     * Requests the linked content only while mContent is still null. A related id of 0 means there
     * is none: the related content button is hidden and no request is made, so the interaction
     * layout stays as inflated.
     */
    private void getRelatedContent()
    {
        if (mContent == null && mVoucher != null) {
            String parentID = String.valueOf(mVoucher.getRelatedContent().getId());

            if (!parentID.isEmpty() && !parentID.equals("0")) {
                ArrayMap<String, String> mParams = new ArrayMap<>();
                // The related content id is sent as the parent_id parameter of the content pool
                // request.
                mParams.put("parent_id", parentID);

                // Both callbacks end in initContentRelatedView; after an error mContent is still
                // null, so that method hides the whole interaction layout.
                WsApi.getContentPool(getContext(), mParams, new RequestManager.SimpleCallback<Content>()
                {
                    @Override public void onSuccess(Content result)
                    {
                        mContent = result;
                        initContentRelatedView();
                    }

                    @Override public void onError(Throwable throwable)
                    {
                        throwable.printStackTrace();
                        initContentRelatedView();
                    }
                });
            } else {
                mRelatedContentButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up the contact buttons from mContent. Each button stays only when its data is present,
     * and a hidden phone, mail or website button also hides the divider beside it.
     */
    private void initContentRelatedView()
    {
        try {
            if (mContent != null) {
                mView.findViewById(R.id.interaction_layout).setVisibility(View.INVISIBLE);

                // Fades the interaction layout in within the content layout 400 ms later, after
                // the button visibility below has been set synchronously.
                new Handler().postDelayed(new Runnable()
                {
                    @Override public void run()
                    {
                        ViewGroup scrollView = (ViewGroup) mView.findViewById(R.id.voucher_content_layout);
                        View      layout     = mView.findViewById(R.id.interaction_layout);
                        AnimationUtils2.fadeInAnimation(scrollView, layout, null);
                    }
                }, 400);

                // The phone button stays only for a non-empty number that passes the format check.
                if (!mContent.getPhoneNumber().isEmpty() && PhoneNumberUtils.isGlobalPhoneNumber(mContent.getPhoneNumber())) {
                    mButtonPhone.setEnabled(true);
                } else {
                    mButtonPhone.setEnabled(false);
                    mButtonPhone.setVisibility(View.GONE);
                    if (mView != null) mView.findViewById(R.id.divider_1).setVisibility(View.GONE);
                }

                // The map button needs a non-zero coordinate or a location name; a point at
                // exactly 0,0 with no name counts as no location.
                if (mContent.getLongitude() != 0 || mContent.getLatitude() != 0 || !mContent.getLocationname().isEmpty()) {
                    mButtonMap.setEnabled(true);
                } else {
                    mButtonMap.setEnabled(false);
                    mButtonMap.setVisibility(View.GONE);
                }

                if (!mContent.getEMail().isEmpty()) {
                    mButtonMail.setEnabled(true);
                } else {
                    mButtonMail.setVisibility(View.GONE);
                    mButtonMail.setEnabled(false);
                    if (mView != null) mView.findViewById(R.id.divider_2).setVisibility(View.GONE);
                }

                // With at least one URL, the website button is enabled only when an entry of type
                // "infos" has a non-empty link, and otherwise its state is left as it was; a null
                // or empty list hides the button and its divider.
                if (mContent.getUrls() != null && mContent.getUrls().size() > 0) {
                    for (Content.URL url : mContent.getUrls()) {
                        if (url.getType().equals("infos") && !url.getLink().isEmpty()) {
                            mButtonWebsite.setEnabled(true);
                        }
                    }
                } else {
                    mButtonWebsite.setEnabled(false);
                    mButtonWebsite.setVisibility(View.GONE);
                    if (mView != null) mView.findViewById(R.id.divider_3).setVisibility(View.GONE);
                }
            } else {
                // With no content, from a failed request or a null result, all contact buttons
                // disappear together with their layout.
                if (mView != null) mView.findViewById(R.id.interaction_layout).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTransition(String transition)
    {
        mTransition = transition;
    }

    /**
     * Fills the views from mVoucher; does nothing without a voucher, and skips images, countdown
     * and barcode when the fragment has no context.
     */
    private void createView()
    {
        if (mVoucher != null) {
            AppUtils.setText(mVoucherTitle, mVoucher.getTitle());

            AppUtils.setText(mShortDescription, mVoucher.getShortDescription());
            // The end time line is the label, the weekday abbreviation, the getDayOfYear value,
            // the month abbreviation, the "at" text and HH:mm, each taken from the same end time
            // string.
            String endTimeText = getString(R.string.voucher_end_time) + " "
                    + DateTimeFormatUtils.getDay(mActivity, mVoucher.getEndtime(), "EE") + " "
                    + DateTimeFormatUtils.getDayOfYear(mActivity, mVoucher.getEndtime()) + ". "
                    + DateTimeFormatUtils.getMonth(mActivity, mVoucher.getEndtime(), "MMM") + " " + getString(R.string.at)
                    + " " + DateTimeFormatUtils.getTime(mActivity, mVoucher.getEndtime(), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm");
            mEndTime.setText(endTimeText);

            // An empty long description falls back to the short description.
            if (mVoucher.getDescription().isEmpty()) {
                AppUtils.setText(mVoucherDescription, mVoucher.getShortDescription());
            } else {
                mVoucherDescription.setText(mVoucher.getDescription());
            }

            // URLC vouchers also show their code after the hint text; other types leave this view
            // as inflated.
            if (mVoucher.getRedeemType().equals("URLC")) {
                mVoucherUrlCode.setVisibility(View.VISIBLE);
                String urlCodeText = getString(R.string.redeem_type_urlc_hint) + " " + mVoucher.getCode();
                mVoucherUrlCode.setText(urlCodeText);
            }


            if (getContext() != null) {
                // The transition name lets the header take part in a shared element transition
                // started by the caller.
                if (mTransition != null) ViewCompat.setTransitionName(mImageLayout, mTransition);

                // Header image priority: full image first, then preview image; the brand image
                // becomes a blurred header only when both are empty.
                if (!mVoucher.getImage().isEmpty()) {
                    Picasso.get().load(mVoucher.getImage()).into(mImage, null);
                } else if (!mVoucher.getPreviewImage().isEmpty()) {
                    Picasso.get().load(mVoucher.getPreviewImage()).into(mImage, null);
                }

                if (!mVoucher.getBrandImage().isEmpty()) {
                    // The brand logo loads into a Target; the brand layout is hidden when loading
                    // starts and when it fails.
                    Picasso.get().load(mVoucher.getBrandImage()).into(new Target()
                    {
                        @Override public void onBitmapFailed(Exception e, Drawable errorDrawable)
                        {
                            if (mBrandImageLayout != null) mBrandImageLayout.setVisibility(View.GONE);
                        }

                        @Override public void onPrepareLoad(Drawable placeHolderDrawable)
                        {
                            if (mBrandImageLayout != null) mBrandImageLayout.setVisibility(View.GONE);
                        }

                        @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                        {
                            if (mBrandImageLayout != null) {
                                mBrandImage.setImageBitmap(bitmap);
                            }
                        }
                    });

                    if (mVoucher.getPreviewImage().isEmpty() && mVoucher.getImage().isEmpty()) {
                        // Resized to the header size, which is still the full width-based size
                        // here because getQRCode runs later and is the step that shrinks mWidth
                        // and mHeight.
                        Picasso.get().load(mVoucher.getBrandImage()).transform(new BlurTransformation(mActivity, 3, 2)).resize(mWidth, mHeight).into(mImage
                                , null);
                        mImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Without a brand image the logo area is removed.
                    mBrandImageLayout.setVisibility(View.GONE);
                }

                // The response icons are loaded now so they are in place when a redeem result
                // shows the response panel.
                Picasso.get().load(R.drawable.ic_icon_error).into(mErrorIcon, null);
                Picasso.get().load(R.drawable.icon_ok).into(mSuccessIcon, null);
                handleCountDown();

                // With no image of any kind the whole header is removed.
                if (mVoucher.getImage().isEmpty() && mVoucher.getPreviewImage().isEmpty() && mVoucher.getBrandImage().isEmpty()) {
                    mImageLayout.setVisibility(View.GONE);
                }

                // EAN13 types build the barcode and reveal it at once; QR types only build it
                // here, and showBarcode reveals it after a successful redeem. Other types draw no
                // code.
                String redeemType = mVoucher.getRedeemType();
                switch (redeemType) {
                    case "EAN13Ci":
                    case "EAN13Ce":
                        getQRCode();
                        showBarcode();
                        break;

                    case "QRCi":
                    case "QRCe":

                        getQRCode();
                        break;
                }
            }
        }
    }

    /**
     * Builds the overlay gradient from opaque at the bottom to transparent at the top. WHITE and
     * BLACK use fixed translucent color steps, DARK passes the primary color through adjustAlpha
     * factors 0.5, 0.3 and 0.1, and any other scheme uses 0.5 and 0.1. Without settings it is
     * plain black to transparent.
     */
    private GradientDrawable getBottomGradient()
    {
        if (mSettings != null) {
            DefaultSettings.ColorScheme scheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();

            DefaultSettings.AppColors colors = mSettings.getSettings().getStyle().getColors();

            if (scheme.equals(DefaultSettings.ColorScheme.WHITE)) {
                return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP
                        , new int[] {
                        Color.WHITE, ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent99, null)
                        , ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent33, null)
                        , ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent11, null), Color.TRANSPARENT
                });
            } else if (scheme.equals(DefaultSettings.ColorScheme.BLACK)) {
                return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP
                        , new int[] {
                        Color.BLACK, ResourcesCompat.getColor(getResources(), R.color.BlackTransparent99, null)
                        , ResourcesCompat.getColor(getResources(), R.color.BlackTransparent33, null)
                        , ResourcesCompat.getColor(getResources(), R.color.BlackTransparent11, null), Color.TRANSPARENT
                });
            } else if (scheme.equals(DefaultSettings.ColorScheme.DARK)) {
                return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP
                        , new int[] {
                        colors.getPrimary_color(), ColorUtils.adjustAlpha(colors.getPrimary_color(), 0.5f)
                        , ColorUtils.adjustAlpha(colors.getPrimary_color(), 0.3f)
                        , ColorUtils.adjustAlpha(colors.getPrimary_color(), 0.1f), Color.TRANSPARENT
                });
            } else {
                return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP
                        , new int[] {
                        mSettings.getSettings().getStyle().getColors().getPrimary_color()
                        , ColorUtils.adjustAlpha(colors.getPrimary_color(), 0.5f)
                        , ColorUtils.adjustAlpha(colors.getPrimary_color(), 0.1f), Color.TRANSPARENT
                });
            }
        } else {
            return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { Color.BLACK, Color.TRANSPARENT });
        }
    }

    /**
     * The redeem broadcast is received only while the fragment is started, because onStop
     * unregisters the receiver.
     */
    @Override public void onStart()
    {
        super.onStart();
        registerFireBaseReceiver();
    }

    @Override public void onStop()
    {
        super.onStop();
        unregisterFireBaseReceiver();
    }

    /**
     * Cancels the end time timer before the views go away so its ticks stop writing to them.
     */
    @Override public void onDestroyView()
    {
        if (mEndTimeTimer != null) mEndTimeTimer.cancel();
        super.onDestroyView();
    }

    /**
     * setBarcodeSize has to run first because the task copies mWidth and mHeight when it is
     * constructed; the voucher code is the task's single parameter.
     */
    private void getQRCode()
    {
        setBarcodeSize();
        QRSetupTask qrSetupTask = new QRSetupTask(mActivity, mVoucher.getRedeemType(), mWidth, mHeight);
        qrSetupTask.execute(mVoucher.getCode());
    }

    /**
     * Encodes the code and paints the result into a bitmap, one pixel per matrix cell, black for
     * set cells and white otherwise. QR types prefix the code with "/wsv/", EAN13 types encode it
     * unchanged. Encoding failures are rethrown so the task can report them.
     */
    private static void setupBarcode(Context context, String vouchercode, String redeemType, int width, int height)
    {
        try {

            // For a QRCi voucher the encoded text is "/wsv/" followed by the code, at the 200 by
            // 200 size set by setBarcodeSize.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(redeemType.equals("QRCe") || redeemType.equals
                    ("QRCi") ? "/wsv/" + vouchercode : vouchercode, getType(redeemType), width, height);

            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            // i runs over the matrix width and j over its height, matching the x and y order of
            // Bitmap.setPixel.
            for (int i = 0; i < w; i++) for (int j = 0; j < h; j++)
                bitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);


            ((Activity) context).runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try {
                        ((ImageView) ((Activity) context).findViewById(R.id.qr_code)).setImageBitmap(bitmap);
                        ((Activity) context).findViewById(R.id.qr_code_layout).setBackgroundColor(Color.WHITE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Maps the redeem type to a barcode format; anything other than the two EAN13 types, including
     * unknown types, yields QR_CODE.
     */
    private static BarcodeFormat getType(String redeemType)
    {
        switch (redeemType) {
            case "EAN13Ci":
            case "EAN13Ce":

                return BarcodeFormat.EAN_13;

            case "QRCi":
            case "QRCe":

                return BarcodeFormat.QR_CODE;

            default:

                return BarcodeFormat.QR_CODE;
        }
    }

    /**
     * Shrinks the shared mWidth and mHeight to the barcode size. EAN13: a quarter of the width,
     * and a third of that as height, e.g. 1080 becomes 270 by 90, plus 10 px vertical margin and
     * padding on the code layout. QR: a fixed 200 by 200. Other types leave both values unchanged.
     */
    private void setBarcodeSize()
    {
        if (mVoucher != null) {
            String redeemType = mVoucher.getRedeemType();
            switch (redeemType) {
                case "EAN13Ci":
                case "EAN13Ce":

                    mWidth = mWidth / 4;
                    mHeight = mWidth / 3;

                    if (mQRCodeLayout != null) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mQRCodeLayout.getLayoutParams();
                        layoutParams.setMargins(0, 10, 0, 10);
                        mQRCodeLayout.setLayoutParams(layoutParams);
                        mQRCodeLayout.setPadding(0, 10, 0, 10);
                    }

                    if (mQRCode != null) {
                        RelativeLayout.LayoutParams barcodeLayoutParams = (RelativeLayout.LayoutParams) mQRCode.getLayoutParams();
                        barcodeLayoutParams.setMargins(0, 0, 0, 0);
                        mQRCode.setLayoutParams(barcodeLayoutParams);
                    }
                    break;

                case "QRCi":
                case "QRCe":

                    mWidth = 200;
                    mHeight = 200;
                    break;
            }
        }
    }

    /**
     * Starts a redeem: without a network connection only a toast appears; otherwise a yes/no
     * dialog asks for confirmation.
     */
    private View.OnClickListener mOnActionClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            if (AppUtils.isNetworkAvailable(getContext())) {

                DialogFactory.DialogClickListener clickListener = new DialogFactory.DialogClickListener()
                {
                    @Override public void onNegativeClick(AlertDialog dialog)
                    {
                        dialog.dismiss();
                    }

                    @Override public void onPositiveClick(AlertDialog dialog)
                    {
                        // For EAN13Ce and QRCe the two-minute countdown starts on confirmation,
                        // before the redeem request is sent.
                        handleCountDownOnActionClick();
                        redeem();
                        dialog.dismiss();
                    }
                };

                DialogFactory.createYesNoDialog(mActivity, getString(R.string.yes), getString(R.string.no)
                        , getString(R.string.redeem_title), getString(R.string.redeem_text), clickListener).show();
            } else {
                ToastUtils.showToast(getContext(), R.string.no_connection, Toast.LENGTH_LONG);
            }
        }
    };

    /**
     * Sends the redeem request with an empty parameter map. A non-null success body leads to
     * handleRedeemType. On error the body is decoded as UTF-8 and matched against two server
     * messages; each match shows the red response panel and finishes the activity after DELAY, and
     * any other text is only logged.
     */
    private void redeem()
    {
        if (mVoucher != null) {
            ArrayMap<String, String> mParams = new ArrayMap<>();

            ApiClient.redeemVoucher(mActivity, mVoucher.getPublicId(), mParams, new RequestManager.VolleyCallback<String>()
            {
                @Override public void onSuccess(String response)
                {
                    if (response != null) {
                        GntLog.info(TAG, response);
                        handleRedeemType();
                    }
                }

                @Override public void onError(VolleyError error)
                {
                    // Only errors that carry a server response are handled; the others leave the
                    // screen unchanged.
                    if (error != null && error.networkResponse != null) {
                        try {
                            String errorResponse = new String(error.networkResponse.data, "UTF-8");

                            GntLog.error(TAG, errorResponse);

                            // An invalid key is logged with the invalid-voucher text, but the user
                            // sees the generic error text.
                            if (errorResponse.contains("Key invalid.")) {

                                GntLog.error(TAG, getString(R.string.voucher_invalid));

                                mResponseLayout.setVisibility(View.VISIBLE);
                                mResponseLayout.setBackgroundColor(Color.RED);
                                mErrorIcon.setVisibility(View.VISIBLE);
                                mResponseText.setText(getString(R.string.other_error));

                                new Handler().postDelayed(new Runnable()
                                {
                                    @Override public void run()
                                    {
                                        if (mActivity != null) mActivity.finish();
                                    }
                                }, DELAY);
                            } else if (errorResponse.contains("Allready redeemed")) {

                                mResponseLayout.setVisibility(View.VISIBLE);
                                mResponseLayout.setBackgroundColor(Color.RED);
                                mErrorIcon.setVisibility(View.VISIBLE);
                                mResponseText.setText(getString(R.string.voucher_already_redeeed));

                                new Handler().postDelayed(new Runnable()
                                {
                                    @Override public void run()
                                    {
                                        if (mActivity != null) mActivity.finish();
                                    }
                                }, DELAY);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Only EAN13Ce and QRCe start the 120-second redeem countdown; the other types get no time
     * limit on this screen.
     */
    private void handleCountDownOnActionClick()
    {
        if (mVoucher != null) {
            String redeemType = mVoucher.getRedeemType();
            switch (redeemType) {
                case "EAN13Ce":
                case "QRCe":

                    startCountDown();
                    break;
            }
        }
    }

    /**
     * Reacts to a successful redeem by type. URL and URLC open the voucher URL in an HTML screen,
     * TXT swaps the action button for the response text, and the barcode types and any unknown
     * type reveal the code layout.
     */
    private void handleRedeemType()
    {
        if (mVoucher != null) {
            String redeemType = mVoucher.getRedeemType();
            switch (redeemType) {

                case "URL":
                case "URLC":

                    WSFragmentActivity.launchHTMLFromUrl(mActivity, mVoucher.getUrl());
                    break;

                case "EAN13Ci":
                case "EAN13Ce":
                case "QRCi":
                case "QRCe":

                    showBarcode();
                    break;

                case "TXT":

                    mActionButton.setVisibility(View.GONE);
                    mActionResponse.setVisibility(View.VISIBLE);
                    break;

                default:

                    showBarcode();
            }
        }
    }

    /**
     * Hides the code layout, fades it in within the content layout after 400 ms, and removes the
     * action button so no second redeem can be started from it.
     */
    private void showBarcode()
    {
        mQRCodeLayout.setVisibility(View.INVISIBLE);

        new Handler().postDelayed(new Runnable()
        {
            @Override public void run()
            {
                ViewGroup scrollView = (ViewGroup) mView.findViewById(R.id.voucher_content_layout);
                AnimationUtils2.fadeInAnimation(scrollView, mQRCodeLayout, null);
            }
        }, 400);
        mActionButton.setVisibility(View.GONE);
    }

    /**
     * Shows the red countdown bar and runs a 120-second timer that ticks every second; an earlier
     * redeem timer is cancelled first so only one runs. When it finishes, the hosting activity is
     * closed.
     */
    private void startCountDown()
    {
        if (mCountDown != null) mCountDown.setTextColor(Color.WHITE);
        if (mCountDownLayout != null) {
            mCountDownLayout.setBackgroundColor(Color.RED);
            mCountDownLayout.setVisibility(View.VISIBLE);
        }
        mCounter = 120;

        if (mRedeemTimer != null) mRedeemTimer.cancel();
        // mCounter * 1000 gives 120000 ms; the shown seconds come from mCounter, which counts
        // ticks only while the fragment is added, not from millisUntilFinished.
        mRedeemTimer = new CountDownTimer(mCounter * 1000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                if (isAdded()) {

                    mCounter--;
                    setTimer(mCounter);
                }
            }

            @Override
            public void onFinish()
            {
                if (mActivity != null) mActivity.finish();
            }
        }.start();
    }

    /**
     * Formats seconds as zero-padded mm:ss after the time-left label, e.g. 75 gives remainder 15
     * and minutes (75 - 15) / 60 = 1, shown as 01:15.
     */
    private void setTimer(int time)
    {
        int     temp     = time % 60;
        int     minutes  = (time - (temp)) / 60;
        String  seconds  = String.format(Locale.getDefault(), "%02d", temp);
        String  minute   = String.format(Locale.getDefault(), "%02d", minutes);
        String  timeLeft = getString(R.string.redeem_time_left);

        timeLeft += minute + ":" + seconds;
        mCountDown.setText(timeLeft);
    }

    /**
     * Runs the end time countdown for vouchers that have one. The end time is parsed as UTC in
     * yyyy-MM-dd'T'HH:mm:ss form; a time already past hides the countdown layout, and a parse
     * failure is only printed with the layout still visible.
     */
    private void handleCountDown()
    {
        if (mVoucher.hasCountDown()) {
            mCountDownLayout.setVisibility(View.VISIBLE);
            SimpleDateFormat eventDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            eventDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                Date endTime  = eventDateFormat.parse(mVoucher.getEndtime());
                long timeLeft = endTime.getTime() - DateTimeFormatUtils.getCurrentTime();
                if (timeLeft > 0) {
                    mEndTimeTimer = new CountDownTimer(timeLeft, 1000)
                    {
                        // A UTC calendar set to the remaining milliseconds yields the minute and
                        // second of that duration without any time zone offset.
                        private Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                        public void onTick(long millisUntilFinished)
                        {
                            if (mCalendar != null && isAdded()) {
                                mCalendar.setTimeInMillis(millisUntilFinished);

                                // Whole hours and days left, both truncated. Two or more days show
                                // only the day count, e.g. 2 days 5 hours gives "2 days". 36 hours
                                // 5 minutes 9 seconds shows 36:5:9, since minutes and seconds are
                                // not padded.
                                long hours = millisUntilFinished / (60 * 60 * 1000);
                                long days  = millisUntilFinished / (24 * 60 * 60 * 1000);

                                String countDownString = getString(R.string.voucher_countdown_action);

                                if (days > 1) {
                                    countDownString += " " + days + " " + getString(R.string.days);
                                } else {
                                    countDownString += hours > 0 ? (" " + hours + ":") : " ";
                                    countDownString += mCalendar.get(Calendar.MINUTE) + ":" + mCalendar.get(Calendar.SECOND);

                                }

                                // With under one hour left the bar turns red.
                                if (hours == 0) mCountDownLayout.setBackgroundColor(Color.RED);

                                mCountDown.setText(countDownString);
                            }

                        }

                        public void onFinish()
                        {

                        }
                    }.start();
                } else {
                    mCountDownLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Rotates the phone button to 55 degrees and back, then opens the dialer with the content's
     * number.
     */
    private View.OnClickListener mOnPhoneClickListener = new View.OnClickListener()
    {
        @Override public void onClick(final View view)
        {
            AnimationUtils2.rotateAnimation(mButtonPhone, 55, new AnimationUtils2.AnimationCallback()
            {
                @Override public void onFinish()
                {
                    AnimationUtils2.rotateAnimation(mButtonPhone, 0, new AnimationUtils2.AnimationCallback()
                    {
                        @Override public void onFinish()
                        {
                            if (mContent != null && getContext() != null) {
                                PackageManager pm     = getContext().getPackageManager();
                                Intent         intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + mContent.getPhoneNumber()));
                                // The dial intent is started only when some app resolves
                                // ACTION_DIAL, so startActivity is not called when no app can
                                // handle it.
                                if (intent.resolveActivity(pm) != null) {startActivity(intent);}
                            }
                        }
                    });
                }
            });

        }
    };

    /**
     * Spins the mail button once and resets its rotation to 0 so the next 360-degree spin starts
     * from there, then passes the content's address and two empty strings to ShareUtils.
     */
    private View.OnClickListener mOnMailClickListener = new View.OnClickListener()
    {
        @Override public void onClick(final View view)
        {
            AnimationUtils2.rotateAnimation(mButtonMail, 360, new AnimationUtils2.AnimationCallback()
            {
                @Override public void onFinish()
                {
                    if (view != null) view.setRotation(0);
                    if (mContent != null) ShareUtils.shareTextOnGMail(mActivity, "", mContent.getEMail(), "");
                }
            });
        }
    };

    /**
     * Opens the first "infos" URL with a non-empty link in a viewing app and stops the loop there.
     * Any exception, including null content or no app for the link, is only printed.
     */
    private View.OnClickListener mOnWebsiteClickListener = new View.OnClickListener()
    {
        @Override public void onClick(final View view)
        {
            AnimationUtils2.rotateAnimation(mButtonWebsite, 360, new AnimationUtils2.AnimationCallback()
            {
                @Override public void onFinish()
                {
                    try {
                        if (view != null) view.setRotation(0);
                        for (Content.URL url : mContent.getUrls()) {
                            if (url.getType().equals("infos")) {

                                if (!url.getLink().isEmpty()) {
                                    Intent intentWebSite = new Intent(Intent.ACTION_VIEW, Uri.parse(url.getLink()));
                                    startActivity(intentWebSite);
                                    break;
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Recolors the map button within the interaction layout, opens the map for the content through
     * WSMapFragment when the animation ends, and restores the colors 2000 ms later.
     */
    private View.OnClickListener mOnMapClickListener = new View.OnClickListener()
    {
        @Override public void onClick(final View view)
        {
            ViewGroup interactionLayout = (ViewGroup) mView.findViewById(R.id.interaction_layout);
            AnimationUtils2.recolorAnimation(interactionLayout, mButtonMap, true, new AnimationUtils2.AnimationCallback()
            {
                @Override public void onFinish()
                {
                    if (mContent != null) {
                        WSMapFragment.startGoogleMap(mActivity, mContent);
                    }
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override public void run()
                        {
                            ViewGroup interactionLayout = (ViewGroup) mView.findViewById(R.id.interaction_layout);
                            AnimationUtils2.recolorAnimation(interactionLayout, mButtonMap, false, null);
                        }
                    }, 2000);

                }
            });

        }
    };

    /**
     * Has to be called before onCreateView, since createView and getRelatedContent read the
     * voucher only there.
     */
    public void setVoucher(Voucher voucher)
    {
        mVoucher = voucher;
    }

    /**
     * Listens on the local broadcast action ws_firebase_action_redeem; any registration error is
     * only printed.
     */
    public void registerFireBaseReceiver()
    {
        IntentFilter mStatusIntentFilter = new IntentFilter("ws_firebase_action_redeem");

        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mFireBaseRedeemReceiver, mStatusIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterFireBaseReceiver()
    {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mFireBaseRedeemReceiver);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Generates the barcode off the main thread. It holds the activity only through a weak
     * reference and reaches views through the activity by id rather than through the fragment.
     */
    static class QRSetupTask extends AsyncTask<String, Void, Boolean>
    {
        private WeakReference<WSBaseActivity> mActivity;
        private int                           mWidth  = 0;
        private int                           mHeight = 0;
        private String                        mType   = "";

        QRSetupTask(WSBaseActivity activity, String type, int width, int height)
        {
            mActivity = new WeakReference<>(activity);
            mWidth = width;
            mHeight = height;
            mType = type;
        }

        @Override protected Boolean doInBackground(String... params)
        {

            try {
                // params[0] is the voucher code passed by getQRCode.
                String vouchercode = params[0];

                // setupBarcode rethrows encoding failures, so they reach the catch below and the
                // task returns false.
                setupBarcode(mActivity.get(), vouchercode, mType, mWidth, mHeight);

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Runs on the main thread after encoding. It hides the loading wheel and message, then
         * shows the code on success, or hides it and writes the unknown error text into the view
         * with id description. A cleared activity reference throws here and is only printed.
         */
        protected void onPostExecute(Boolean result)
        {
            try {
                mActivity.get().findViewById(R.id.loading_wheel).setVisibility(View.GONE);
                mActivity.get().findViewById(R.id.loading_message).setVisibility(View.GONE);

                if (result) {
                    mActivity.get().findViewById(R.id.qr_code).setVisibility(View.VISIBLE);
                } else {
                    mActivity.get().findViewById(R.id.qr_code).setVisibility(View.GONE);
                    ((TextView) mActivity.get().findViewById(R.id.description)).setText(R.string.unknown_error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Closes the screen through a success popup when a redeem broadcast carries this voucher's
     * public_id; an absent extra is treated as empty.
     */
    private BroadcastReceiver mFireBaseRedeemReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            try {
                String voucherUrl = "";
                if (intent.getStringExtra("public_id") != null) {
                    voucherUrl = intent.getStringExtra("public_id");
                }

                // An empty id never matches, and only the id of this exact voucher triggers the
                // popup.
                if (!voucherUrl.isEmpty() && voucherUrl.equals(mVoucher.getPublicId())) {

                    SuccessPopup.newInstance(mActivity, mView, new SuccessPopup.SuccessCloseListener()
                    {
                        @Override public void onClosed()
                        {
                            if (mActivity != null) mActivity.finish();
                        }
                    }).createPopUpWindow();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
