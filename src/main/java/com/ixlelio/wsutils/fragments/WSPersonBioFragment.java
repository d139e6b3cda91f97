package com.ixlelio.wsutils.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.ixlelio.gntutils.link.LinkUtils;
import com.ixlelio.gntutils.widgets.GNTImageView;
import com.ixlelio.gntutils.widgets.GNTScrollView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.adapters2.ContentActions;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.session.SessionManager;
import com.ixlelio.wsutils.viewmodel.ContentViewModel;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * WSPersonBioFragment shows the bio of a person described by a {@link Content} object
 * --------------------------------------------------
 *
 * Use one of the newInstance methods to create a new instance
 *
 *-----------------------------------------------
 *
 * @see ContentViewModel
 * @see ContentActions
 *
 *-----------------------------------------------
 */

public class WSPersonBioFragment extends BaseFragment {

    private final String TAG = WSPersonBioFragment.class.getCanonicalName();
    private View mView;
    private TextView mContentContent;

    private CircleImageView mProfileImage;
    private ImageView mBackgroundImage;
    private GNTImageView mFollowIcon;
    private View mFollowButton;
    private TextView mFollowText,mTitle;

    protected ProgressWheel mLoadingWheel;

    private Content mContent;
    private DefaultSettings mSettings;
    private ContentViewModel mViewModel;
    private LocalBroadcastManager mViewObserver;
    private String mContentID;
    private boolean mHasTopMargin = false;
    private WSLoginActivity.LoginStateListener mLoginCallback = new WSLoginActivity.LoginStateListener() {
        @Override
        public void onAborted() {

        }

        @Override
        public void onLoggedIn() {

            // Reload after login so the following state and count reflect the signed-in user.
            mViewModel.updateContent();
        }
    };
    /**
     * Call back interface triggered after we make a web service request from @link{ContentActions}
     */
    private WsApi.InteractionCallback mCallback = new WsApi.InteractionCallback() {
        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
        }

        @Override
        public void onSuccess(Interaction interaction) {
            // 1 = unfollow, 0 = follow
            notifyViewObserver(mContent.isFollowing() ? BaseFragment.ACTION_UNFOLLOW : BaseFragment.ACTION_FOLLOW);
        }
    };

    /**
     * We check if thers is a connection available, if not we display a toast
     * If there is connection available, we check if we have an active session.
     * If there is no active seesion, we send to the user to the Login Activity and make sure to register a callback
     *
     * if there is an active session, we go to content actions and try to follow or unfollow this content
     */
    private void checkSession() {

        // The network check comes first, so an offline tap shows a toast and never opens the login
        // screen.
        if (!AppUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext(), R.string.connection_lost, Toast.LENGTH_LONG);
            return;
        }
        try {
            if (SessionManager.getInstance().isSessionActive()) {
                ContentActions.followContent(getContext(), mContent, mCallback);
            } else {

                WSLoginActivity.launch(mActivity, mLoginCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void createUI() {
        // getString needs an attached fragment, so content emitted while detached is ignored.
        if (!isAdded())
            return;
        LinkUtils.setTextViewHTML(mContentContent,mContent.getContent(), url -> {WSFragmentActivity.launchWebView(mActivity, url, null, null);});
        mTitle.setText(Html.fromHtml(mContent.getTitle()));
        mFollowText.setText(String.format(getString(R.string.num_follows), mContent.getNum_follows()));
        int icon = mContent.isFollowing() ? R.drawable.ic_icon_person_following : R.drawable.icon_person_follow;
        ThemeUtils.setProminentIconColor(getContext(),mFollowIcon, icon);
        if(getContext() == null)
            return;
        // Images and the follow button are only made visible when an image URL is present. An
        // empty URL leaves them as the layout defines them.
        if (mContent.getImage() != null && !mContent.getImage().equals("")) {
            BlurTransformation blurTransform = new BlurTransformation(getContext(), 20, 10);

            // The same URL is loaded twice: blurred for the header background and sharp for the
            // round profile image.
            Picasso.get()
                    .load(mContent.getImage())
                    .transform(blurTransform)
                    .into(mBackgroundImage, null);

            Picasso.get()
                    .load(mContent.getImage())
                    .into(mProfileImage,null);
            mProfileImage.setBorderColor(mSettings.getSettings().getStyle().getColors().getDark_primary_color());
            mBackgroundImage.setVisibility(View.VISIBLE);
            mProfileImage.setVisibility(View.VISIBLE);
            mFollowButton.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Use this instance for creating a fragment that will manage the onTap function for links shown in the fragment
     * @param content
     * @param hasTopMargin - if set to true, the toolbar will hide and show as the user scrolls the fragment
     */
    public static WSPersonBioFragment newInstance(Content content, boolean hasTopMargin) {
        WSPersonBioFragment fragment = new WSPersonBioFragment();
        // This path leaves mContentID null, and that null is what gets passed to the view model.
        fragment.setContent(content);
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }
    /**
     * Use this instance for creating a fragment that will manage the onTap function for links shown in the fragment
     * @param contentID
     * @param hasTopMargin - if set to true, the toolbar will hide and show as the user scrolls the fragment
     */
    public static WSPersonBioFragment newInstance(String contentID, boolean hasTopMargin) {
        WSPersonBioFragment fragment = new WSPersonBioFragment();
        fragment.setContentID(contentID);
        Bundle args = new Bundle();
        args.putString("content_id", contentID);
        fragment.setArguments(args);
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }

    private void notifyViewObserver(int action){
        if(mViewObserver != null){
            // The action string and the "action" extra must match what the receiving side reads,
            // or the follow count never updates.
            Intent intent = new Intent("ws_view_observer");
            intent.putExtra("action",action);
            mViewObserver.sendBroadcast(intent);
        }


    }

    private void updateInteraction(Interaction interactionData) {
        if (mContent != null) {

            // The flag is toggled instead of being read from the server, so it only stays right if
            // each broadcast matches exactly one follow or unfollow.
            mContent.setFollowing(!mContent.isFollowing());
            mContent.setNum_follows(interactionData.getCount());
            updateUI(mContent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mSettings = DefaultSettings.getInstance();
        mViewModel = ViewModelProviders.of(this).get(ContentViewModel.class);
        if (mContentID == null && getArguments() != null)
            mContentID = getArguments().getString("content_id");
        // Every emission replaces mContent, including one set through setContent, and rebuilds the
        // whole UI.
        mViewModel.getContent(mContentID).observe(this,content -> {
            mContent = content;
            createUI();
            if(mActivity != null) {
                mActivity.onFragmentActionCallback(6, "wspersonbio",mContent);}
        });
        // Without a context mViewObserver stays null, and notifyViewObserver then drops every
        // broadcast without error.
        if (getContext() != null)
            mViewObserver = LocalBroadcastManager.getInstance(getContext());
        registerViewObserver();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mActivity.showHideActionBar(-3, -100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so later calls return the same view without
        // binding it again.
        if (mView == null) {
            try {
                mView = inflater.inflate(R.layout.fragment_bio, container, false);
                mBackgroundImage = (ImageView) mView.findViewById(R.id.header_image);
                mProfileImage = (CircleImageView) mView.findViewById(R.id.person_image);
                mContentContent = (TextView) mView.findViewById(R.id.content_content);
                mScrollView = (ScrollView) mView.findViewById(R.id.scrollview);
                mTitle = (TextView) mView.findViewById(R.id.content_title);
                mFollowButton = mView.findViewById(R.id.follow_button);

                mScrollView.setBackgroundColor(Color.TRANSPARENT);
                mFollowIcon = (GNTImageView) mView.findViewById(R.id.follow_icon);
                mFollowText = (TextView) mView.findViewById(R.id.follow_text);

                mFollowButton.setOnClickListener((view) -> {checkSession();});
                ((GNTScrollView) mScrollView).setOnScrollChangedListener((l, t) -> {
                    int scrollY = mScrollView.getScrollY(); //for verticalScrollView
                    // Only fragments created with hasTopMargin true move the action bar while
                    // scrolling.
                    if (mHasTopMargin) {
                        mActivity.showHideActionBar(t, -scrollY);
                    }

                });

                DefaultSettings.AppColors appColors = mSettings.getSettings().getStyle().getColors();
                DefaultSettings.ColorScheme scheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                // The outlined button style is applied only for the WHITE and LIGHT schemes.
                // button_background must be a GradientDrawable for the cast to succeed.
                if(scheme.equals(DefaultSettings.ColorScheme.WHITE) || scheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                    GradientDrawable drawable = (GradientDrawable) ResourcesCompat.getDrawable(getResources(),
                            R.drawable.button_background, null);
                    if (drawable != null) {
                        drawable = (GradientDrawable) drawable.mutate();
                        // Adds a 1dp primary-colour outline, then 30dp horizontal padding with no
                        // vertical padding.
                        drawable.setStroke(AppUtils.convertDpToPixel(1), appColors.getPrimary_color());
                        mFollowButton.setBackground(drawable);
                        int dp30 = AppUtils.convertDpToPixel(30);

                        mFollowButton.setPadding(dp30,0,dp30,0);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy to pair with the registration in onCreate, not with the view
        // lifecycle.
        unregisterViewObserver();
    }

    @Override
    public void onViewChanged(int action) {
        Interaction interaction = new Interaction();
        switch (action){
            case BaseFragment.ACTION_FOLLOW: // follow
                // Worked example: 5 follows while not following gives action 0, so the count
                // becomes 6 and updateInteraction flips following to true. Action codes other than
                // 0 and 1 change nothing.
                interaction.setCount(mContent.getNum_follows() + 1);
                updateInteraction(interaction);
                break;
            case BaseFragment.ACTION_UNFOLLOW: // unfollow
                interaction.setCount(mContent.getNum_follows() - 1);
                updateInteraction(interaction);
                break;
        }

    }

    @Override
    public void refresh() {
        mViewModel.updateContent();
    }

    /**
     * Please use newInstance method to create fragment instances
     *
     * @param content
     */

    public void setContent(Content content) {
        mContent = content;
    }

    /**
     * Please use newInstance method to create fragment instances
     *
     * @param contentID
     */

    public void setContentID(String contentID) {
        mContentID = contentID;
    }

    /**
     * Please use newInstance method to create fragment instances
     *
     * @param toolbarHasTransparency if set to true, the toolbar will hide and show as the user scrolls the fragment
     */

    public void setHasTopMargin(boolean toolbarHasTransparency) {
        mHasTopMargin = toolbarHasTransparency;
    }

    /**
     * Refreshes only the follow count and icon, leaving the title, text and images untouched.
     */
    public void updateUI(Content content){
        if(isAdded()) {
            mContent = content;

            mFollowText.setText(String.format(getString(R.string.num_follows), content.getNum_follows()));            ThemeUtils.setProminentIconColor(getContext(), mFollowIcon, mContent.isFollowing() ? R.drawable.ic_icon_person_following : R.drawable.icon_person_follow);
        }
    }

}
