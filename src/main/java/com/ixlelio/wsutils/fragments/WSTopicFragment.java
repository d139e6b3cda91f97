/*
 * Shows one Content item: a header image sized by the fragment width, a title, a subtitle and an
 * HTML body. The look follows the colour scheme in DefaultSettings. newInstance stores the
 * content, and onCreate fetches the settings. onCreateView inflates the layout only once and keeps
 * it in mView, so later calls return the same view. It sizes the image and the bottom gradient,
 * then calls initUI, which fills the texts and fades the content in after 400 ms.
 */
package com.ixlelio.wsutils.fragments;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.HtmlImageGetter;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.widgets.GradientBackground;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class WSTopicFragment extends BaseFragment {

    private static final String TAG = WSTopicFragment.class.getName();

    private DefaultSettings mSettings;

    private View mView;
    private View mImageLayout;

    private ImageView mContentImage;

    private TextView mContentTitle;
    private TextView mContentSubTitle;
    private TextView mContentContent;

    private Content mContent;
    private boolean mHasTopMargin = false;

    /**
     * Builds a bottom-to-top fade from an opaque colour to transparent. WHITE and BLACK use fixed
     * colours. DARK uses the primary colour at alpha 1, 0.5, 0.3 and 0.1, and any other scheme
     * uses the text/icon colour at the same steps. Without settings the fade is a plain
     * black-to-transparent pair.
     */
    private GradientDrawable getBottomGradient() {
        GradientDrawable bottomGradient;
        if (mSettings != null) {
            if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)) {
                int[] colors = {Color.WHITE, ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent99, null), ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent33, null), ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent11, null), Color.TRANSPARENT};
                bottomGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            } else if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) {
                int[] colors = {Color.BLACK, ResourcesCompat.getColor(getResources(), R.color.BlackTransparent99, null), ResourcesCompat.getColor(getResources(), R.color.BlackTransparent33, null), ResourcesCompat.getColor(getResources(), R.color.BlackTransparent11, null), Color.TRANSPARENT};
                bottomGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            } else if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)) {
                int[] colors = {mSettings.getSettings().getStyle().getColors().getPrimary_color(),
                        ColorUtils.adjustAlpha(mSettings.getSettings().getStyle().getColors().getPrimary_color(), 0.5f),
                        ColorUtils.adjustAlpha(mSettings.getSettings().getStyle().getColors().getPrimary_color(), 0.3f),
                        ColorUtils.adjustAlpha(mSettings.getSettings().getStyle().getColors().getPrimary_color(), 0.1f), Color.TRANSPARENT};
                bottomGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            } else {
                int[] colors = {mSettings.getSettings().getStyle().getColors().getText_icons_color(),
                        ColorUtils.adjustAlpha(mSettings.getSettings().getStyle().getColors().getText_icons_color(), 0.5f),
                        ColorUtils.adjustAlpha(mSettings.getSettings().getStyle().getColors().getText_icons_color(), 0.3f),
                        ColorUtils.adjustAlpha(mSettings.getSettings().getStyle().getColors().getText_icons_color(), 0.1f), Color.TRANSPARENT};
                bottomGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            }
        } else {
            int[] colors = {Color.BLACK, Color.TRANSPARENT};
            bottomGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        }
        return bottomGradient;
    }

    /**
     * Needs the views found in onCreateView, so it runs only from there. Any exception is caught
     * and printed, and the steps after the failing one are skipped.
     */
    private void initUI() {
        if (mContent != null) {
            try {
                if (mContent.getImage() != null && !mContent.getImage().isEmpty()) {
                    if (getContext() != null) {
                        Picasso.get().load(mContent.getImage()).into(mContentImage,new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                // A failed load hides only the image view. The surrounding image
                                // layout keeps its size.
                                if (mContentImage != null) {
                                    mContentImage.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } else {
                    // With no image URL, the whole image block is removed from the layout.
                    mImageLayout.setVisibility(View.GONE);
                }

                AppUtils.setText(mContentTitle, mContent.getTitle());
                AppUtils.setText(mContentSubTitle, mContent.getSubtitle());

                // An empty body also removes the divider above it.
                if (mContent.getContent().isEmpty() && mView != null) {
                    mView.findViewById(R.id.content_divider).setVisibility(View.GONE);
                }

                HtmlImageGetter imageGetter = new HtmlImageGetter(mContentContent);
                Spannable spannable;
                // Android N and newer need the mode flag. Older versions use the two-argument
                // overload, and the result is cast to Spannable in both cases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spannable = (Spannable) Html.fromHtml(mContent.getContent(), Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
                } else {
                    spannable = (Spannable) Html.fromHtml(mContent.getContent(), imageGetter, null);
                }
                mContentContent.setText(spannable);

                // INVISIBLE keeps the layout's space, so the fade-in does not shift the content.
                mView.findViewById(R.id.interaction_layout).setVisibility(View.INVISIBLE);

                // A Handler built without a looper binds to the current thread's looper, which is
                // the UI thread when called from onCreateView.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        AnimationUtils2.fadeInAnimation((ViewGroup)mView.findViewById(R.id.linear_content_layout),
                                mView.findViewById(R.id.interaction_layout), null);
                    }
                }, 400);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the content and the margin flag straight on the new instance, so they must be in place
     * before onCreateView runs.
     */
    public static WSTopicFragment newInstance(Content content, boolean topMargin) {
        WSTopicFragment f = new WSTopicFragment();
        f.setContent(content);
        f.setHasTopMargin(topMargin);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onCreateView, which reads the colour scheme from it.
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Init the view
            if (mView == null) {
                // Inflated only while mView is null. If the view is created again, the cached view
                // comes back unchanged and initUI does not run again.
                mView = inflater.inflate(R.layout.fragment_topic, container, false);
                mContentImage = mView.findViewById(R.id.image);

                mContentTitle = mView.findViewById(R.id.content_title);
                mContentSubTitle = mView.findViewById(R.id.content_subtitle);
                mContentContent = mView.findViewById(R.id.content_content);
                mImageLayout = mView.findViewById(R.id.image_layout);

                float aspectRatio = 1.71f;
                // Height follows the width at a 1.71 ratio. For example, a width of 1080 gives
                // (int) 631.58 = 631.
                mHeight = (int) (mWidth / aspectRatio);

                // BLACK adds a gradient background and a dark overlay, and DARK switches the texts
                // to white with a middle gradient. LIGHT hides the top gradient, and other schemes
                // keep the layout defaults.
                DefaultSettings.ColorScheme mode = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                if (mode.equals(DefaultSettings.ColorScheme.BLACK)) {
                    GradientBackground gradientBackground = new GradientBackground(mActivity);
                    mView.findViewById(R.id.gradient).setBackground(gradientBackground);

                    mView.findViewById(R.id.overlay).setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.BlackTransparent99, null));
                } else if (mode.equals(DefaultSettings.ColorScheme.DARK)) {
                    mContentTitle.setTextColor(Color.WHITE);
                    mContentSubTitle.setTextColor(Color.WHITE);
                    mContentContent.setTextColor(Color.WHITE);

                    ThemeUtils.setMiddleGradient(mView.findViewById(R.id.gradient));
                } else if (mode.equals(DefaultSettings.ColorScheme.LIGHT)) {
                    mView.findViewById(R.id.top_gradient).setVisibility(View.GONE);
                }

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mImageLayout.getLayoutParams();
                params1.height = mHeight;
                params1.width = mWidth;
                mImageLayout.setLayoutParams(params1);

                View gradientPanel = mView.findViewById(R.id.image_overlay_bottom);
                gradientPanel.setBackground(getBottomGradient());
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) gradientPanel.getLayoutParams();
                // The bottom fade covers a third of the image height, for example 631 / 3 = 210.
                params2.height = mHeight / 3;
                params2.width = mWidth;
                gradientPanel.setLayoutParams(params2);

                // Runs after sizing, so the image layout already has its final size when it is
                // hidden or filled.
                initUI();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If inflation threw before mView was assigned, this returns null.
        return mView;
    }

    public void setContent(Content content) {
        // Read only by initUI during the first onCreateView, so later changes are not shown.
        this.mContent = content;
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        this.mHasTopMargin = hasTopMargin;
    }
}
