/*
 * Shows one Content item as a detail screen with a header image, an optional brand image, title,
 * subtitle, HTML body, end date and a contribute button. onCreate picks up the settings and a
 * LocalBroadcastManager. onCreateView inflates the layout, sizes the header, takes over a bitmap
 * passed through WsConstants.bitmap, styles the view for the color scheme, and then initUI fills
 * in the texts and staggers their fade-ins. The button runs checkSession, which joins at once,
 * after a token refresh, or sends the user to login. setContent must run before the view is
 * created, because onCreateView and initUI read mContent.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.link.LinkUtils;
import com.ixlelio.gntutils.widgets.GradientBackground;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.WsConstants;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.session.OAuthToken;
import com.ixlelio.wsutils.session.SessionManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

/**
 * A simple {@link Fragment} subclass.
 */

public class WSGameFragment extends BaseFragment {
    /**
     * The item shown on this screen; only setContent assigns it. If it is null, the getId call in
     * onCreateView throws inside the try, so the styling and initUI are skipped.
     */
    private Content mContent;
    private ImageView mBrandImage;
    private ImageView mImage;
    private TextView mContentTitle;
    private TextView mContentContent;
    private TextView mContentSubtitle;
    private String mStartDate;
    private TextView mEndDate;
    private Button mButtonContribute;

    private View mImageLayout;
    private View mView;
    private View mBrandImageLayout;

    private DefaultSettings mSettings;
    private static final String TAG = WSGameFragment.class.getName();
    /**
     * Delay in milliseconds for the next fade-in. Each applyDelay call uses the current value and
     * then adds 150. With every text present, the title fades in at 250, the subtitle at 400, the
     * body at 550, the button at 700 and the end date at 850.
     */
    private int mCascade = 250;
    /**
     * Used only by notifyViewObserver to tell local listeners that the user has participated.
     */
    private LocalBroadcastManager mViewObserver;

    /**
     * The framework recreates fragments through this constructor. A fragment built that way gets
     * no content unless setContent is called on it.
     */
    public WSGameFragment(){

    }

    /**
     * This is the usual way to build the fragment, since it sets the content before any lifecycle
     * call reads it.
     */
    public static WSGameFragment newInstance(Content content){
        WSGameFragment fragment = new WSGameFragment();
        fragment.setContent(content);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();

        mViewObserver = LocalBroadcastManager.getInstance(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_game, container, false);

        try {
            mImageLayout = mView.findViewById(R.id.image_layout);
            mImage = (ImageView) mView.findViewById(R.id.image);

            mBrandImageLayout = mView.findViewById(R.id.brand_image_layout);
            mBrandImage = (ImageView) mView.findViewById(R.id.brand_image);

            mContentTitle = (TextView) mView.findViewById(R.id.content_title);
            mContentSubtitle = (TextView) mView.findViewById(R.id.content_subtitle);
            mContentContent = (TextView) mView.findViewById(R.id.content_content);
            mButtonContribute = (Button) mView.findViewById(R.id.contribute_button);
            View bottom_layout = mView.findViewById(R.id.bottom_layout);
            // The bottom panel gets the scheme-dependent gradient built by getGradient.
            bottom_layout.setBackground(getGradient());

            mEndDate = (TextView) mView.findViewById(R.id.voucher_end_time);

            // Keeps the header at a 1.91:1 ratio. An inherited mWidth of 1080 gives a height of
            // 565.
            mHeight = (int) (mWidth/1.91f);

            LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) mImageLayout.getLayoutParams();
            imageLayoutParams.height = mHeight;
            imageLayoutParams.width = mWidth;
            mImageLayout.setLayoutParams(imageLayoutParams);

            // Shows the bitmap that was handed over through the static field straight away, before
            // Picasso loads the full image in initUI. Clearing the field stops a later screen from
            // reusing the bitmap and stops the static field from holding it.
            mImage.setImageBitmap(WsConstants.bitmap);
            WsConstants.bitmap=null;
            // The name is built from the item id so that it can pair with a view that uses the
            // same transition name.
            ViewCompat.setTransitionName(mImage, "transition_"+mContent.getId());

            if (mSettings != null) {
                if(mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(
                        DefaultSettings.ColorScheme.BLACK)) {

                    GradientBackground gradientBackground = new GradientBackground(mActivity);
                    mView.findViewById(R.id.gradient).setBackground(gradientBackground);

                    mView.findViewById(R.id.overlay).setBackgroundColor(
                            ResourcesCompat.getColor(getResources(), R.color.BlackTransparent99, null));
                } else if(mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(
                        DefaultSettings.ColorScheme.DARK)) {
                    ThemeUtils.setMiddleGradient(mView.findViewById(R.id.gradient));

                } else if(mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(
                        DefaultSettings.ColorScheme.LIGHT)) {
                    mView.findViewById(R.id.top_gradient).setVisibility(View.GONE);
                }
            }
            mButtonContribute.setOnClickListener(v->{
                checkSession();
            });

            initUI();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    /**
     * There are three paths: an active session joins at once; a stored token with an inactive
     * session tries a refresh first; no token at all opens login. If the SessionManager instance
     * is null, the refresh path does nothing.
     */
    private void checkSession(){
        try {
            if (SessionManager.isSessionActive(getContext())) {
                participate();
            } else {
                if(OAuthToken.readToken(getContext())!=null){
                    SessionManager instance = SessionManager.getInstance();
                    if (instance != null) {
                        instance.refreshTokenRequest(new SessionManager.ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                participate();
                            }

                            @Override
                            public void onError(VolleyError error) {
                                // A failed refresh is treated like having no session, so the user
                                // is sent to log in.
                                WSLoginActivity.launch(mActivity);
                            }
                        });
                    }
                }
                else{
                    WSLoginActivity.launch(mActivity);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each text that is not empty is set and then queued for a fade-in. The order of the calls
     * fixes the order of the cascade. A null field would throw here, and the try in onCreateView
     * would catch it.
     */
    private void initUI(){
        if(mContent!=null){

            if (!mContent.getTitle().isEmpty()) {
                mContentTitle.setText(mContent.getTitle());
                applyDelay(mContentTitle, mContent.getTitle());
            }
            if (!mContent.getSubtitle().isEmpty()) {
                mContentSubtitle.setText(mContent.getSubtitle());
                applyDelay(mContentSubtitle, mContent.getSubtitle());
            }
            if (!mContent.getContent().isEmpty()) {
                // Links in the HTML body open in the in-app web view rather than an outside
                // browser.
                LinkUtils.setTextViewHTML(mContentContent, mContent.getContent(), url -> {
                    WSFragmentActivity.launchWebView(mActivity, url, null,null);
                });
                applyDelay(mContentContent, mContent.getContent());
            }
            // The button is always queued, and it passes an empty text so that the fallback in
            // applyDelay only makes it visible.
            applyDelay(mButtonContribute, "");

            String endDate = getString(R.string.voucher_end_time)+" "+getDateResolved();
            if (!endDate.isEmpty()) {
                mEndDate.setText(endDate);
                applyDelay(mEndDate, endDate);
            }

            // If there is an image, it is used and blurred when there is also an icon, so the
            // brand icon sits over a blurred backdrop. If there is only an icon, the icon is
            // blurred and used as the header.
            if (!mContent.getImage().isEmpty()){
                setProductImage(mContent.getImage(), !mContent.getIcon().isEmpty());
            }else if (!mContent.getIcon().isEmpty()){
                setProductImage(mContent.getIcon(), true);
            }

            // With neither an image nor an icon, the header area is removed completely.
            if (mContent.getImage().isEmpty()&&mContent.getIcon().isEmpty()){
                mImageLayout.setVisibility(View.GONE);
            }

            if (!mContent.getIcon().isEmpty()) {
                // The icon is loaded into a Target rather than an ImageView so that setBrandLayout
                // can size its frame from the bitmap's own dimensions.
                Picasso.get().load(mContent.getIcon()).into(mBrandImageTarget);
            } else {
                mBrandImageLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The Handler is created on the calling thread, which is the main thread here, so the fade-in
     * runs on the UI thread. If posting throws, the view is shown without animation: its text is
     * set, or it is made visible when the text is empty.
     */
    private void applyDelay(View v, String text){
        try {
            new Handler().postDelayed(() -> {
                AnimationUtils2.fadeInAnimation(v);
            }, mCascade);

            mCascade+=150;
        }catch (Exception e){
            if (!text.isEmpty()) {
                AppUtils.setText((TextView) v, text);
            }else{
                v.setVisibility(View.VISIBLE);
            }
            e.printStackTrace();
        }
    }

    /**
     * The Target is kept in a field because Picasso holds Targets only weakly, and a Target held
     * nowhere else could be collected before its callback runs.
     */
    private Target mBrandImageTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            setBrandLayout(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // Hides the brand frame when the icon cannot be loaded. The null check covers a
            // callback that arrives before the view is bound.
            if(mBrandImageLayout!=null){
                mBrandImageLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    public void setContent(Content content) {
        mContent = content;
    }

    private void setProductImage(String url, boolean blur){
        RequestCreator request;
        if(blur){
            // BlurTransformation takes a radius of 3 and a sampling factor of 2; the sampling
            // factor shrinks the bitmap by that amount before blurring.
            request = Picasso.get().load(url).transform(new jp.wasabeef.picasso.transformations.BlurTransformation(mActivity, 3, 2));
        }else{
            request = Picasso.get().load(url);
        }

        request.into(mImage, null);
    }


    /**
     * Builds the end-date label from four calls to DateTimeFormatUtils with the patterns "EE",
     * "MMM" and "HH:mm", joined by spaces, ". " and the localized "at" string.
     */
    private String getDateResolved(){
        String time =
                com.ixlelio.gntutils.date.DateTimeFormatUtils.getDay(mActivity, mContent.getEnddate(), "EE")+
                        " "+
                        com.ixlelio.gntutils.date.DateTimeFormatUtils.getDayOfYear(mActivity, mContent.getEnddate())+
                        ". "+
                        com.ixlelio.gntutils.date.DateTimeFormatUtils.getMonth(mActivity, mContent.getEnddate(), "MMM")+" "+
                        getString(R.string.at)+" "+
                        com.ixlelio.gntutils.date.DateTimeFormatUtils.getTime(mActivity, mContent.getEnddate(), "HH:mm");
        return time;
    }

    /**
     * A square bitmap is shown at 90dp by 90dp. In the other cases the bitmap is scaled by 0.75,
     * since dividing by 1.3333 gives the same result. A 120x160 bitmap becomes 90x120 pixels, and
     * a 200x100 bitmap becomes 150x75 pixels.
     */
    private void setBrandLayout(Bitmap bitmap){
        try{
            int bmpW = bitmap.getWidth();
            int bmpH = bitmap.getHeight();

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mBrandImageLayout.getLayoutParams();
            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams)mBrandImage.getLayoutParams();

            if (bmpW==bmpH){
                imgParams.width = AppUtils.convertDpToPixel(90);
                imgParams.height = AppUtils.convertDpToPixel(90);
            }
            else if (bmpH>bmpW){
                imgParams.height = (int) (((float)bmpH)/1.3333333333f);
                imgParams.width = (int)(((float)bmpW)/1.3333333333f);
            }
            else{
                imgParams.height = (int) (((float)bmpH)*0.75f);
                imgParams.width = (int)(((float)bmpW)*0.75f);
            }

            // The frame is 10dp larger than the image in each direction, which leaves a margin
            // around the icon.
            layoutParams.height = imgParams.height +AppUtils.convertDpToPixel(10);
            layoutParams.width = imgParams.width +AppUtils.convertDpToPixel(10);
            mBrandImage.setLayoutParams(imgParams);
            mBrandImageLayout.setLayoutParams(layoutParams);

            if (mBrandImage!=null)
                mBrandImage.setImageBitmap(bitmap);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends an empty "ws_view_observer" broadcast on the local manager so that other parts of the
     * app registered for it can react to a new participation.
     */
    private void notifyViewObserver(){
        if (mViewObserver!=null) {
            Intent intent = new Intent("ws_view_observer");
            mViewObserver.sendBroadcast(intent);
        }
    }

    private void participate(){
        // A value of 1 means the user has already joined, so the dialog is shown again and no
        // request is sent.
        if (mContent.isParticipated()==1){
            mContent.createParticipatedDialog(mActivity, AppUtils.getPoliteText(getContext(), R.string.polite_is_already_participated_dialog, R.string.is_already_participated_dialog));
        }
        else{
            performCall();
        }
    }

    /**
     * The server call is made only when content exists. On error the failure is logged and the
     * user gets no feedback.
     */
    private void performCall(){
        if(mContent!=null){
            mContent.participate(getContext(), new WsApi.InteractionCallback() {
                @Override
                public void onError(Throwable e) {
                    if (e!=null) {
                        GntLog.e(TAG, e);
                    }
                }

                @Override
                public void onSuccess(Interaction result) {
                    if(result!=null){
                        // The flag is set locally, so a later tap on the button shows the
                        // already-participated dialog without another request.
                        mContent.setIsParticipated(1);
                        mContent.createParticipatedDialog(mActivity, AppUtils.getPoliteText(mActivity, R.string.polite_participate_dialog, R.string.participate_dialog));
                        notifyViewObserver();
                    }
                }
            });
        }
    }

    private void showMoreContent(){
        try {
            new Handler().postDelayed(() -> {
                // Fades out the body area, lifts the line limit, and then fades it back in through
                // applyDelay with the cascade reset to 100ms.
                AnimationUtils2.fadeOutAnimation(mView.findViewById(R.id.content_content_layout), () -> {
                    mContentContent.setMaxLines(Integer.MAX_VALUE);
                    mCascade = 100;
                    applyDelay(mView.findViewById(R.id.content_content_layout), mContent.getContent());
                });
            }, 50);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Without settings, the gradient runs from opaque black at the bottom to transparent at the
     * top. With settings, the base color is the theme background, replaced by the dark primary
     * color for DARK or the text and icon color for LIGHT.
     */
    private GradientDrawable getGradient(){
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[] {0xFF000000, 0x00000000 });

        if (mSettings != null) {
            DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
            DefaultSettings.AppColors colors = mSettings.getSettings().getStyle().getColors();

            int backgroundColor = ThemeUtils.getBackgroundColor(getContext());
            if (colorScheme.equals(DefaultSettings.ColorScheme.DARK)) {
                backgroundColor = colors.getDark_primary_color();
            } else if (colorScheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                backgroundColor = colors.getText_icons_color();
            }

            // GradientDrawable spaces its colors evenly. The base color is solid over the bottom
            // third, moves to the ColorUtils.adjustAlpha value with 0.9F by two thirds, and then
            // fades to transparent at the top.
            gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[] {backgroundColor, backgroundColor, ColorUtils.adjustAlpha(backgroundColor, 0.9F),
                            0x00000000});
        }

        return gradient;
    }
}
