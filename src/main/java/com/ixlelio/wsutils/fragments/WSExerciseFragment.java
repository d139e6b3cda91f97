/*
 * Shows one exercise item (a blurred backdrop, a numbered title, subtitle, body text, point count
 * and end time) and builds a QR code from a JSON points transaction. getQRCode fills mPoints in
 * getKey, serialises it with Gson and passes the JSON to QrCodeGenerator, whose callback swaps the
 * loading message for the bitmap. The finish button slides the QR panel up and fades the rest, and
 * the close button reverses this. Between onStart and onStop a local broadcast receiver waits for
 * a redeem message, and on a positive amount it closes the panel, shows a popup and adds the
 * amount to the stored total. mContent must be set through newInstance or setContent before the
 * view is created, because onCreateView reads it throughout.
 */
package com.ixlelio.wsutils.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.wsutils.QrCodeGenerator;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.popup.PointsPostedPopup;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Points;
import com.ixlelio.wsutils.objects.Transaction;
import com.ixlelio.wsutils.session.SessionManager;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.json.JSONException;
import org.json.JSONObject;

import static android.graphics.Color.BLACK;
import static android.graphics.Color.TRANSPARENT;
import static android.graphics.drawable.GradientDrawable.Orientation.BOTTOM_TOP;

/**
 * The content item and the top-margin flag are held only in plain fields that the factory sets,
 * not in the fragment's argument Bundle.
 */
public class WSExerciseFragment extends BaseFragment {

    private final static String TAG = WSExerciseFragment.class.getName();
    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mPointsView;
    private TextView mContentContent;
    private TextView mChallengeCount;
    private TextView mEndTime;
    private TextView mLoadingMessage;
    private ImageView mQRCode;
    private ImageView mContentImage;
    private ImageView mBackground;
    private Content mContent;
    private DefaultSettings mSettings;
    private boolean mHasTopMargin;
    private View mView;
    private View mPointsLayout;
    private View mScrollView;
    private View mQRCodeLayout;
    /**
     * A single Points instance serves two roles: getKey fills it as the payload for the QR code,
     * and the redeem receiver uses it to read and save the stored points total.
     */
    private Points mPoints = new Points();
    private Button mFinishButton, mCloseButton;
    private TextView mInfoText;

    /**
     * Each handler catches and prints any exception from touching the views, so a failed update
     * never escapes into the generator.
     */
    private QrCodeGenerator.QrCodeCallback mQRCodeCallback = new QrCodeGenerator.QrCodeCallback() {
        @Override
        public void onSuccess(Bitmap image) {
            try {
                mLoadingMessage.setVisibility(View.GONE);
                mQRCode.setImageBitmap(image);
                mLoadingMessage.setText(
                        AppUtils.getPoliteText(getContext(),
                                R.string.polite_qr_generator_description,
                                R.string.qr_generator_description
                        ));
                mQRCode.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError() {
            // On failure the QR image is hidden and the loading message shows the error.
            try {
                mLoadingMessage.setVisibility(View.VISIBLE);
                mQRCode.setVisibility(View.GONE);
                mLoadingMessage.setText(R.string.unknown_error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared settings may be null, so onCreateView and getGradient both skip their colour
        // theming in that case.
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_exercise, container, false);

        try {
            // Find the views just one time
            mBackground = mView.findViewById(R.id.background);
            mScrollView = mView.findViewById(R.id.scroll_view);

            mChallengeCount = mView.findViewById(R.id.challenge_count);
            mContentImage = mView.findViewById(R.id.content_image);
            mTitle = mView.findViewById(R.id.title);
            mSubTitle = mView.findViewById(R.id.sub_title);
            mPointsLayout = mView.findViewById(R.id.points_layout);
            mPointsView = mView.findViewById(R.id.points);
            mContentContent = mView.findViewById(R.id.content_content);
            mFinishButton = mView.findViewById(R.id.finish_button);
            mFinishButton.setOnClickListener(view -> showQRCodeLayout());
            mEndTime = mView.findViewById(R.id.challenge_end_time);
            mCloseButton = mView.findViewById(R.id.close_button);
            mCloseButton.setOnClickListener(view -> hideQRCodeLayout());
            mQRCodeLayout = mView.findViewById(R.id.qr_code_layout);
            mQRCode = mView.findViewById(R.id.qr_code);
            mLoadingMessage = mView.findViewById(R.id.loading_message);
            mInfoText = mView.findViewById(R.id.info_text);
            // Both calls read mContent, so a missing content item throws here and the outer catch
            // skips the rest of the setup.
            setBluredImage();
            getQRCode();

            if (mSettings != null) {
                // Default alpha factor for the item's accent background; the light and white
                // schemes raise it to 0.9 so the panel is nearly opaque.
                float transparency = 0.3f;

                // Settings
                DefaultSettings.ColorScheme colorScheme =
                        mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                DefaultSettings.AppColors colors =
                        mSettings.getSettings().getStyle().getColors();

                if (colorScheme.equals(DefaultSettings.ColorScheme.LIGHT) ||
                        colorScheme.equals(DefaultSettings.ColorScheme.WHITE)) {
                    transparency = 0.9f;
                    mChallengeCount.setTextColor(colors.getText_icons_color());
                    TextView label = mView.findViewById(R.id.challenge_exercise);
                    label.setTextColor(colors.getText_icons_color());
                    GradientDrawable background =
                            (GradientDrawable) ResourcesCompat.getDrawable(getResources(),
                                    R.drawable.button_background, null);
                    if (background != null) {
                        // mutate gives this view its own drawable state, so the stroke does not
                        // change other users of the shared button_background resource.
                        background = (GradientDrawable) background.mutate();
                        final float density = AppUtils.getScreenDensity(getResources());
                        // The stroke is 1dp converted to pixels and truncated: density 2.0 gives 2
                        // px, and density 1.5 gives 1 px.
                        final int strokeWidth = (int) (1.f * density);
                        background.setStroke(strokeWidth, colors.getPrimary_color());
                        mPointsLayout.setBackground(background);
                        // Padding is set after setBackground because setting a background can
                        // replace the view's padding with the drawable's own.
                        int paddingTopBottom = AppUtils.convertDpToPixel(10);
                        int paddingLeftRight = AppUtils.convertDpToPixel(15);
                        mPointsLayout.setPadding(
                                paddingLeftRight,
                                paddingTopBottom,
                                paddingLeftRight,
                                paddingTopBottom
                        );
                    }
                }

                // The accent colour with its alpha adjusted by the factor chosen above (0.3 by
                // default, 0.9 for the light and white schemes).
                int transparent = ColorUtils
                        .adjustAlpha(colors.getAccent_color(), transparency);
                mView.findViewById(R.id.challenge_item_layout).setBackgroundColor(transparent);

                // Apply top margin
                if (mHasTopMargin) {
                    // The margin is applied as top padding on the root view, so the content starts
                    // below it.
                    mView.setPadding(0, mSettings.getTopMargin(getContext()), 0, 0);
                }
            }

            // The bottom gradient is set even without settings, in which case getGradient falls
            // back to black fading to transparent.
            mView.findViewById(R.id.bottom_layout).setBackground(getGradient());

            initUI();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is live only between onStart and onStop, so redeem broadcasts sent while
        // the fragment is stopped are not seen.
        registerFireBaseReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterFireBaseReceiver();
    }

    private String getDateResolved() {
        // Builds a string of the form "<weekday> <day>. <month> <at> <HH:mm>" from the content's
        // end date, and it needs an attached activity for formatting.
        return DateTimeFormatUtils.getDay(mActivity, mContent.getEnddate(), "EE") + " "
                + DateTimeFormatUtils.getDayOfYear(mActivity, mContent.getEnddate()) + ". "
                + DateTimeFormatUtils.getMonth(mActivity, mContent.getEnddate(), "MMM") + " "
                + getString(R.string.at) + " "
                + DateTimeFormatUtils.getTime(mActivity, mContent.getEnddate(), "HH:mm");
    }

    /**
     * Returns the "error" field of a JSON message, or an empty string when the field is absent or
     * the message is not valid JSON.
     */
    private String getError(String message) {
        try {
            JSONObject response = new JSONObject(message);
            if (response.has("error")) {
                return response.getString("error");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Puts the error text in the info view, hides the loading message and replaces the QR image
     * with the forbidden icon.
     */
    private void handleError(String error) {
        AppUtils.setText(mInfoText, error);
        mLoadingMessage.setVisibility(View.GONE);
        ThemeUtils.setProminentIconColor(getContext(), mQRCode, R.drawable.ic_icon_forbidden);
    }

    private void registerFireBaseReceiver() {
        // The action string must match the one the sender broadcasts on, or onReceive never fires.
        IntentFilter intentFilter = new IntentFilter("ws_firebase_action_redeem");
        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mFireBaseRedeemReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterFireBaseReceiver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mFireBaseRedeemReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assembles the QR payload by setting the access token, stored virtual user key, content id,
     * sub-app id, type "post_points" and the content's interaction points on mPoints. It then
     * wraps them in a Transaction and encodes the Gson JSON. Constructing the generator starts the
     * work, and the result arrives through mQRCodeCallback.
     */
    private void getKey() {
        mPoints.setTarget_access_token(SessionManager.getInstance().getAccessToken());
        SharedPreferences p = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
        // The default is an empty string when no virtual user key has been stored for this
        // package.
        String virtualUserKey = p.getString("virtual_user_key", "");
        mPoints.setTarget_virtual_user_key(virtualUserKey);
        mPoints.setContent_id(mContent.getId());
        mPoints.setTarget_subapp_id(App.readAppID(getContext()));
        mPoints.setType("post_points");
        mPoints.setInteraction(mContent.getPoints().getInteraction());

        Transaction transaction = new Transaction();
        transaction.setPoints(mPoints);
        String response = new Gson().toJson(transaction);

        new QrCodeGenerator(mActivity, response, mQRCodeCallback);
    }

    private void initUI() {
        try {
            mContent.setContent(mContent.getContent());
            // Position is zero-based and shown one-based, so position 0 displays as "1.".
            AppUtils.setText(mChallengeCount, mContent.getPosition() + 1 + ".");
            AppUtils.setText(mTitle, mContent.getTitle());
            AppUtils.setText(mSubTitle, mContent.getSubtitle());
            AppUtils.setText(mContentContent, mContent.getContent());

            // Exactly 1 uses the singular string; every other count, including 0, uses the plural.
            String points = getString(R.string.num_points, mContent.getPoints().getInteraction());
            if (mContent.getPoints().getInteraction() == 1) {
                points = getString(R.string.num_point, mContent.getPoints().getInteraction());
            }
            mPointsView.setText(points);

            String text = "";
            text = getString(R.string.task_end_time) + " " + getDateResolved();

            if (!text.isEmpty()) {
                mEndTime.setText(text);
            }

            // The image is loaded only for a non-empty URL; a null URL throws here and the catch
            // below swallows it.
            if (!mContent.getImage().isEmpty()) {
                Picasso.get().load(mContent.getImage()).into(mContentImage, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The QR code is generated only when a network is available. When offline, the user gets a
     * toast, and both the QR image and the loading message are hidden.
     */
    private void getQRCode() {
        if (AppUtils.isNetworkAvailable(getContext())) {
            getKey();
        } else {
            ToastUtils.showToast(mActivity, R.string.qr_generator_no_network_connection);
            mLoadingMessage.setText(R.string.qr_generator_no_network_connection);
            mQRCode.setVisibility(View.GONE);
            mLoadingMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Gradient runs from bottom to top. It stays solid background colour for two stops, then drops
     * to 90% alpha, then fades to transparent at the top. The dark scheme uses the dark primary
     * colour, the light scheme uses the text/icons colour, and any other scheme (white included)
     * keeps the theme background.
     */
    private GradientDrawable getGradient() {
        GradientDrawable gradientDrawable = new GradientDrawable(BOTTOM_TOP,
                new int[]{BLACK, TRANSPARENT});
        if (mSettings != null) {
            DefaultSettings.ColorScheme colorScheme = mSettings.getSettings()
                    .getStyle().getAppearance().getColor_scheme();
            DefaultSettings.AppColors colors = mSettings.getSettings().getStyle().getColors();

            int backgroundColor = ThemeUtils.getBackgroundColor(getContext());

            if (colorScheme.equals(DefaultSettings.ColorScheme.DARK)) {
                backgroundColor = colors.getDark_primary_color();
            } else if (colorScheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                backgroundColor = colors.getText_icons_color();
            }

            gradientDrawable = new GradientDrawable(BOTTOM_TOP,
                    new int[]{
                            backgroundColor,
                            backgroundColor,
                            ColorUtils
                                    .adjustAlpha(backgroundColor, 0.9f),
                            TRANSPARENT});
        }

        return gradientDrawable;
    }

    /**
     * Use this factory so that the content and margin flag are in place before onCreateView runs.
     */
    public static WSExerciseFragment newInstance(Content content, boolean hasTopMargin) {
        WSExerciseFragment f = new WSExerciseFragment();
        f.setContent(content);
        f.setHasTopMargin(hasTopMargin);
        return f;
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }

    public void setContent(Content content) {
        this.mContent = content;
    }

    private void setBluredImage() {
        try {
            if (getContext() != null) {
                // A radius of 25 sets the blur strength, and sampling 10 shrinks the image by that
                // factor before blurring, which keeps the work small.
                int radius = 25;
                int sampling = 10;
                BlurTransformation transformation =
                        new BlurTransformation(getContext(), radius, sampling);
                Picasso.get()
                        .load(mContent.getImage())
                        .transform(transformation)
                        .into(mBackground, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The extra defaults to 0 when missing, so only a positive "points" value acts. The panel
     * closes and the popup shows the received amount, then that amount is added to the stored
     * total: receiving 5 with 20 stored saves 25.
     */
    private BroadcastReceiver mFireBaseRedeemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int points = intent.getIntExtra("points", 0);

                if (points > 0) {
                    hideQRCodeLayout();
                    showPopup(points);
                    points += mPoints.getPoints(getContext());
                    mPoints.savePoints(context, points);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base handling, the hosting activity is finished unless it is already
        // finishing; the popup's dismiss callback routes here, so closing the popup ends the
        // screen.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    private void showQRCodeLayout() {
        // The button stays disabled while the panel is up, so repeated taps cannot restart the
        // slide; hideQRCodeLayout enables it again.
        mFinishButton.setEnabled(false);
        Animation animationSlideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        animationSlideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    // The panel becomes visible when the slide-up ends, so it stays shown after
                    // the animation finishes.
                    mQRCodeLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Animate other views
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.1f);
        fadeOut.setFillAfter(true);
        fadeOut.setDuration(animationSlideUp.getDuration());
        mScrollView.startAnimation(fadeOut);
        mView.findViewById(R.id.bottom_layout).startAnimation(fadeOut);
        mQRCodeLayout.startAnimation(animationSlideUp);
    }

    private void hideQRCodeLayout() {
        mFinishButton.setEnabled(true);
        Animation animationSlideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        animationSlideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Close is disabled while the slide-down runs, so the hide cannot restart midway;
                // onAnimationEnd enables it again.
                if (mCloseButton != null) {
                    mCloseButton.setEnabled(false);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    // INVISIBLE rather than GONE keeps the panel's space in the layout, so the
                    // surrounding views do not shift.
                    mQRCodeLayout.setVisibility(View.INVISIBLE);
                    mCloseButton.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Animate other views
        AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
        fadeIn.setFillAfter(true);
        fadeIn.setDuration(animationSlideDown.getDuration());
        mScrollView.startAnimation(fadeIn);
        mView.findViewById(R.id.bottom_layout).startAnimation(fadeIn);
        mQRCodeLayout.startAnimation(animationSlideDown);
    }

    private void showPopup(final int points) {
        // The content's interaction value is overwritten with the received amount so the popup
        // reports what was actually redeemed.
        mContent.getPoints().setInteraction(points);
        PointsPostedPopup.newInstance(mActivity, mView, mContent, () -> onBackPressed()).createPopUpWindow();
    }
}
