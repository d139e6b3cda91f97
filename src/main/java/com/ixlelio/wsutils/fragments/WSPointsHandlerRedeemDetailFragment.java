/*
 * Shows one Points record and lets the user confirm posting or deleting those points through
 * ApiClient. The caller builds the fragment with newInstance, which stores the record and its type
 * string. onCreateView inflates the layout, sizes the image area from the inherited width, applies
 * colour-scheme gradients and then calls createUI. createUI wires the redeem button for the post
 * or delete case. A tap disables the button and sends the request. On success a SuccessPopup is
 * shown whose callback finishes the host activity; on an error with a response body, the body
 * appears in a red panel and the activity finishes after DELAY.
 */
package com.ixlelio.wsutils.fragments;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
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
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GradientBackground;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.Points;
import com.ixlelio.wsutils.popup.SuccessPopup;
import com.squareup.picasso.Picasso;

public class WSPointsHandlerRedeemDetailFragment extends BaseFragment
{
    private static final String TAG = WSPointsHandlerRedeemDetailFragment.class.getName();
    /**
     * Delay in milliseconds, as Handler.postDelayed expects, between showing the error panel and
     * finishing the activity.
     */
    private static final long DELAY = 1500;

    private View mOverlayBottom, mView, mImageLayout, mResponseLayout;
    private DefaultSettings mSettings;
    private TextView mSubtitle, mTitle, mResponseText, mPointsView;
    private Button mButtonRedeem, mButtonCancel;
    private ImageView mImage;
    private ImageView mErrorIcon, mSuccessIcon;
    private Points mPoints;
    /**
     * Starts as an empty string so the switch in handleType has a non-null value even if setType
     * is never called; an empty string matches no case.
     */
    private String mType = "";


    /**
     * The points argument must not be null, because its getType() is read here. Both setters must
     * run before onCreateView, since handleType reads mType and mPoints while the view is built.
     */
    public static WSPointsHandlerRedeemDetailFragment newInstance(Points points)
    {
        WSPointsHandlerRedeemDetailFragment fragment = new WSPointsHandlerRedeemDetailFragment();
        fragment.setPoints(points);
        fragment.setType(points.getType());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read in onCreate so that onCreateView and getBottomGradient can use the settings; both
        // also allow it to be null.
        mSettings = DefaultSettings.getInstance();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_points_handler_detail, container, false);
        // Any exception during setup is only printed, and the partly configured view is still
        // returned.
        try
        {
            mPointsView = mView.findViewById(R.id.points);
            mTitle = mView.findViewById(R.id.title);

            mImageLayout = mView.findViewById(R.id.image_layout);
            mOverlayBottom = mView.findViewById(R.id.image_overlay_bottom);
            mImage = mView.findViewById(R.id.image);
            mSubtitle = mView.findViewById(R.id.subtitle);
            mButtonRedeem = mView.findViewById(R.id.button_redeem);
            mButtonRedeem.setAllCaps(true);
            mButtonCancel = mView.findViewById(R.id.button_cancel);
            mButtonCancel.setAllCaps(true);

            mResponseLayout = mView.findViewById(R.id.response_layout);
            mErrorIcon = mView.findViewById(R.id.response_icon_error);
            mSuccessIcon = mView.findViewById(R.id.response_icon_success);
            mResponseText = mView.findViewById(R.id.response_text);


            mButtonCancel.setOnClickListener(v ->
            {
                if (mActivity != null)
                    mActivity.finish();
            });

            // Keeps the image area at a width-to-height ratio of 1.71. For example, mWidth 1080
            // gives 1080 / 1.71 ≈ 631.6, truncated to 631. The bottom overlay is then 631 / 3 =
            // 210 pixels tall.
            mHeight = (int) (mWidth / 1.71f);

            // The cast requires the image layout's parent to be a LinearLayout; any other parent
            // throws ClassCastException, which the surrounding catch swallows.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageLayout.getLayoutParams();
            layoutParams.height = mHeight;
            layoutParams.width = mWidth;
            mImageLayout.setLayoutParams(layoutParams);

            mOverlayBottom.setBackground(getBottomGradient());
            RelativeLayout.LayoutParams bottomOverlayLayout = (RelativeLayout.LayoutParams) mOverlayBottom.getLayoutParams();
            bottomOverlayLayout.height = mHeight / 3;
            bottomOverlayLayout.width = mWidth;
            mOverlayBottom.setLayoutParams(bottomOverlayLayout);

            if (mSettings != null)
            {
                DefaultSettings.ColorScheme scheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                // The gradient views and the overlay are made visible only in radial-gradient
                // mode. In other modes they keep the visibility set in the layout.
                if (mSettings.getSettings().getStyle().getAppearance().getBackgroundMode().equals(DefaultSettings.BackgroundMode.RADIALGRADIENT))
                {
                    mView.findViewById(R.id.top_gradient).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.bottom_gradient).setVisibility(View.VISIBLE);
                    mOverlayBottom.setVisibility(View.VISIBLE);
                    // BLACK draws a GradientBackground under a translucent black overlay. DARK and
                    // LIGHT both use ThemeUtils' middle gradient, and LIGHT also hides the top
                    // gradient. Other schemes leave the gradient view unstyled.
                    if (scheme.equals(DefaultSettings.ColorScheme.BLACK))
                    {
                        GradientBackground gradient = new GradientBackground(mActivity);
                        mView.findViewById(R.id.gradient).setBackground(gradient);
                        mView.findViewById(R.id.overlay).setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.BlackTransparent99, null));
                    } else if (scheme.equals(DefaultSettings.ColorScheme.DARK))
                    {
                        View gradient = mView.findViewById(R.id.gradient);
                        ThemeUtils.setMiddleGradient(gradient);
                    } else if (scheme.equals(DefaultSettings.ColorScheme.LIGHT))
                    {
                        mView.findViewById(R.id.top_gradient).setVisibility(View.GONE);
                        View gradient = mView.findViewById(R.id.gradient);
                        ThemeUtils.setMiddleGradient(gradient);
                    }
                }
            }

            createUI();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return mView;
    }

    /**
     * Builds the fade for the bottom of the image. BOTTOM_TOP puts the first colour at the bottom
     * and ends fully transparent at the top. WHITE and BLACK use fixed translucent colour
     * resources. DARK passes the primary colour with factors 0.5f, 0.3f and 0.1f to
     * ColorUtils.adjustAlpha. Any other scheme uses the text/icons colour with only four stops.
     * Without settings it falls back to a plain black-to-transparent fade.
     */
    private GradientDrawable getBottomGradient()
    {
        if (mSettings != null)
        {
            DefaultSettings.ColorScheme scheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
            DefaultSettings.AppColors appColors = mSettings.getSettings().getStyle().getColors();

            if (scheme.equals(DefaultSettings.ColorScheme.WHITE))
                return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                    Color.WHITE,
                    ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent99, null),
                    ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent33, null),
                    ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent11, null),
                    Color.TRANSPARENT
                });
            else if (scheme.equals(DefaultSettings.ColorScheme.BLACK))
                return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                    Color.BLACK,
                    ResourcesCompat.getColor(getResources(), R.color.BlackTransparent99, null),
                    ResourcesCompat.getColor(getResources(), R.color.BlackTransparent33, null),
                    ResourcesCompat.getColor(getResources(), R.color.BlackTransparent11, null),
                    Color.TRANSPARENT
                });
            else if (scheme.equals(DefaultSettings.ColorScheme.DARK))
                return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                    appColors.getPrimary_color(),
                    ColorUtils.adjustAlpha(appColors.getPrimary_color(), 0.5f),
                    ColorUtils.adjustAlpha(appColors.getPrimary_color(), 0.3f),
                    ColorUtils.adjustAlpha(appColors.getPrimary_color(), 0.1f),
                    Color.TRANSPARENT
                });
            else
                return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                    appColors.getText_icons_color(),
                    ColorUtils.adjustAlpha(appColors.getText_icons_color(), 0.5f),
                    ColorUtils.adjustAlpha(appColors.getText_icons_color(), 0.1f),
                    Color.TRANSPARENT
                });
        } else
        {
            return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                Color.BLACK,
                Color.TRANSPARENT
            });
        }
    }

    private void createUI()
    {
        // Skips all work if the fragment is not attached, since getString and getResources need an
        // attached fragment.
        if (isAdded())
        {
            handleType();

            if (getContext() != null)
            {
                // The two status icons are loaded into their views up front. setErrorView only has
                // to toggle visibility, and the success icon is never shown in this class.
                Picasso.get().load(R.drawable.ic_icon_error).into(mErrorIcon, null);
                Picasso.get().load(R.drawable.icon_ok).into(mSuccessIcon, null);
            }
        }
    }

    private void handleType()
    {
        // Only "post_points" and "delete_points" are handled. Any other value leaves the points
        // text, the title and the redeem button as the layout defines them, so the button has no
        // click listener.
        switch (mType) //different use cases
        {
            case "post_points":
                adaptToPostType();
                break;
            case "delete_points":
                adaptToDeleteType();
                break;
        }
    }


    private void adaptToDeleteType()
    {
        try
        {
            // The delete case shows the getApp() value, whereas the post case shows
            // getInteraction().
            mPointsView.setText(String.valueOf(mPoints.getApp()));
            mTitle.setText(getString(R.string.points_delete_title));

            mButtonRedeem.setOnClickListener(v ->
            {
                // Disabling before the request blocks repeated taps while it is in flight. Each
                // callback re-enables the button.
                mButtonRedeem.setEnabled(false);
                delete();
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void adaptToPostType()
    {
        try
        {
            mPointsView.setText(String.valueOf(mPoints.getInteraction()));
            mTitle.setText(getString(R.string.points_post_title));

            mButtonRedeem.setOnClickListener(v ->
            {
                mButtonRedeem.setEnabled(false);
                post();
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setPoints(Points points)
    {
        mPoints = points;
    }

    public void setType(String mType)
    {
        this.mType = mType;
    }


    /**
     * Sends the four target identifiers from mPoints as string pairs; a null field is put into the
     * map as null.
     */
    private void delete()
    {
        androidx.collection.ArrayMap<String, String> types = new androidx.collection.ArrayMap<>();
        types.put("target_virtual_user_key", mPoints.getTarget_virtual_user_key());
        types.put("target_access_token", mPoints.getTarget_access_token());
        types.put("content_id", mPoints.getContent_id());
        types.put("target_subapp_id", mPoints.getTarget_subapp_id());

        ApiClient.deletePoints(getContext(), types, new RequestManager.VolleyCallback<String>()
        {
            @Override
            public void onError(VolleyError volleyError)
            {
                if (volleyError != null)
                {
                    GntLog.e(TAG, volleyError);

                    try
                    {
                        // Volley leaves networkResponse null when no response arrived, for example
                        // on a timeout. The resulting NullPointerException is caught, so no error
                        // panel appears and only the button is re-enabled.
                        String resBody = new String(volleyError.networkResponse.data, "UTF-8");
                        GntLog.e(TAG, resBody);
                        setErrorView(resBody);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
                // Runs on every error, even after setErrorView has scheduled the activity to
                // finish, so the user can retry during the delay.
                if (mButtonRedeem != null)
                    mButtonRedeem.setEnabled(true);
            }

            @Override
            public void onSuccess(String result)
            {
                // A null result skips the popup, so the screen stays open and only the button is
                // re-enabled.
                if (result != null)
                {

                    GntLog.i(TAG, result);

                    // The callback given to SuccessPopup finishes the host activity when the popup
                    // invokes it, provided the activity is still set.
                    SuccessPopup.newInstance(mActivity, mView, true, false, () ->
                        {
                            if (mActivity != null)
                                mActivity.finish();
                        }
                    ).createPopUpWindow();
                }

                if (mButtonRedeem != null)
                    mButtonRedeem.setEnabled(true);
            }
        });
    }


    private void post()
    {
        // This map is passed empty; the request data comes from the mPoints argument handed to
        // postPoints.
        androidx.collection.ArrayMap<String, String> types = new androidx.collection.ArrayMap<>();

        ApiClient.postPoints(getContext(), mPoints, types, new RequestManager.VolleyCallback<String>()
        {
            @Override
            public void onError(VolleyError volleyError)
            {
                if (volleyError != null)
                {
                    GntLog.e(TAG, volleyError);

                    try
                    {
                        // Same null-networkResponse path as in delete: it is caught and printed,
                        // and no error panel is shown.
                        String resBody = new String(volleyError.networkResponse.data, "UTF-8");
                        GntLog.e(TAG, resBody);
                        setErrorView(resBody);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if (mButtonRedeem != null)
                    mButtonRedeem.setEnabled(true);
            }

            @Override
            public void onSuccess(String result)
            {
                if (result != null)
                {

                    GntLog.i(TAG, result);

                    // Same success handling as delete: the host activity is finished through the
                    // popup's callback.
                    SuccessPopup.newInstance(mActivity, mView, true, false, () ->
                        {
                            if (mActivity != null)
                                mActivity.finish();
                        }
                    ).createPopUpWindow();
                }

                if (mButtonRedeem != null)
                    mButtonRedeem.setEnabled(true);
            }
        });
    }

    /**
     * Shows the raw response body as the error message on a red panel, then closes the screen.
     */
    private void setErrorView(String message)
    {
        mResponseLayout.setVisibility(View.VISIBLE);
        mResponseLayout.setBackgroundColor(Color.RED);
        mErrorIcon.setVisibility(View.VISIBLE);
        mResponseText.setText(message);

        // Handler() with no argument binds to the calling thread's looper. Volley delivers
        // callbacks on the main thread, so the finish runs there 1500 ms later. It is skipped if
        // mActivity is null by then.
        new android.os.Handler().postDelayed(() ->
        {
            if (mActivity != null)
                mActivity.finish();
        }, DELAY);
    }


}
