/*
 * Builds a full-screen content card. onCreateView inflates the layout, pads it below the status
 * bar unless settings hide that bar, finds the content views, makes the close button run an exit
 * reveal, and draws blurred copies of the app icon as backgrounds. On every resume, pollView fills
 * a Content object with fixed title, subtitle, body and image URL, writes them into the views and
 * reveals the card. Closing only animates the view out; the fragment stays attached, so the next
 * resume shows the card again.
 */
package com.ixlelio.wsutils.fragments.infoview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;

public class WSInfoViewFullscreenFragment extends BaseFragment {

    private static final String TAG = WSInfoViewFullscreenFragment.class.getSimpleName();

    /**
     * Supplied by newInstance and may be null. Each use in onCreateView checks for null first.
     */
    private AppSettings mSettings;

    private View mView;

    /**
     * Rebuilt by every pollView call, so it never carries data from one resume to the next.
     */
    private Content mContent;
    private TextView mContentTitle;
    private TextView mContentSubtitle;
    private TextView mContentContent;
    private ImageView mContentImage;

    private void getContent() {
        // Builds an empty parameter map and returns without a request, so nothing here sets
        // mContent.
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
    }

    public static WSInfoViewFullscreenFragment newInstance(AppSettings settings) {
        // Settings are stored before any lifecycle callback, so onCreateView can read the status
        // bar flag and the app icon.
        WSInfoViewFullscreenFragment fragment = new WSInfoViewFullscreenFragment();
        fragment.setSettings(settings);
        return fragment;
    }

    private void pollView() {
        // Runs only while the fragment is attached, so the view fields set in onCreateView are
        // available.
        if (this.isAdded()) {
            // The content is built locally from the fixed values below rather than from a network
            // response.
            mContent = new Content();

            if (mContent!=null) {
                mContent.setImage("https://media.example/uploads/welcome-image.jpg");
                mContent.setTitle("Willkommen!");
                mContent.setSubtitle("Das ist eine neue App");
                mContent.setContent("Decorator pattern allows a user to add new functionality to an existing object without altering its structure. This type of design pattern comes under structural pattern as this pattern acts as a wrapper to existing class.\n\nThis pattern creates a decorator class which wraps the original class and provides additional functionality keeping class methods signature intact.\n\nWe are demonstrating the use of decorator pattern via following example in which we will decorate a shape with some color without alter shape class.\nImplementation\n\nWe're going to create a Shape interface and concrete classes implementing the Shape interface. We will then create an abstract decorator class ShapeDecorator implementing the Shape interface and having Shape object as its instance variable.\n\nRedShapeDecorator is concrete class implementing ShapeDecorator.\n\nDecoratorPatternDemo, our demo class will use RedShapeDecorator to decorate Shape objects.");

                AppUtils.setText(mContentTitle, mContent.getTitle());
                AppUtils.setText(mContentSubtitle, mContent.getSubtitle());
                AppUtils.setText(mContentContent, mContent.getContent());
                // The image is loaded only for a non-empty URL. Otherwise the image view keeps
                // whatever the layout gives it.
                if (!mContent.getImage().isEmpty()) {
                    Picasso.get().load(mContent.getImage())
                            .into(mContentImage,null);
                }
            }

            // The reveal runs on every attached resume, even after the close button has hidden the
            // card.
            AnimationUtils2.enterReveal(mView,AnimationUtils2.ANIM_DEFAULT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.infoview_fullscreen_fragment, container,
                false);

        try {
            // Starts at the status bar height and drops to 0 when settings say the bar is hidden.
            // With null settings the padding stays.
            int paddingTop = AppUtils.getStatusBarHeight(mActivity);
            if (mSettings!=null && (mSettings.getSettings().getStyle().getAppearance().isStatus_bar_hidden() || mSettings.getSettings().getStyle().getAppearance().isStatus_bar_hidden())) {
                paddingTop = 0;
            }

            mView.setPadding(0,paddingTop,0,0);

            ImageView contentImageBg = mView.findViewById(R.id.background_image);
            mContentTitle = mView.findViewById(R.id.content_title);
            mContentImage = mView.findViewById(R.id.content_image);
            mContentSubtitle = mView.findViewById(R.id.content_subtitle);
            mContentContent = mView.findViewById(R.id.content_content);

            TextView mCloseButton = mView.findViewById(R.id.close_button);

            // Closing only plays the exit animation. The fragment is not removed, and onResume
            // reveals it again.
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AnimationUtils2.exitReveal(mView);
                }
            });

            // Two blurred copies of the app icon are drawn, one at radius 15 for the page
            // background and one at radius 25 for the button background, each with sampling 5.
            // Both are skipped when the icon string is empty.
            if (mSettings!=null && !mSettings.getAppIcon().isEmpty()) {
                Picasso.get().load(mSettings.getAppIcon())
                        .transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getContext(), 15, 5))
                        .into(contentImageBg, null);
                Picasso.get().load(mSettings.getAppIcon())
                        .transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getContext(), 25, 5))
                        .into((ImageView) mView.findViewById(R.id.button_background), null);
            }

        } catch (Exception e) {
            // Any failure is printed and the partly set-up view is still returned, so later fields
            // may stay null.
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume rebuilds and reveals the content.
        pollView();
    }

    @Override
    public void setSettings(AppSettings settings) {
        mSettings = settings;
    }
}
