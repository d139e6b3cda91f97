/*
 * Shows one content item as a scrolling page: a header image, title, subtitle, an HTML body with
 * inline images, and an optional email contact row. The Content either comes in through
 * newInstance or setContent, or, if none was set when the view is built, it is fetched by
 * mContentID through WsApi and delivered to the callback. onCreateView inflates and lays out the
 * views only once and caches them in mView. It sizes the header to 70% of the screen width and
 * makes the header and floating button move as the page scrolls. The root stays GONE until
 * createUI has bound the data and made it visible.
 */
package com.ixlelio.wsutils.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.HtmlImageGetter;
import com.ixlelio.gntutils.ShareUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTFloatingActionButton;
import com.ixlelio.gntutils.widgets.GNTScrollView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;

public class WSContentFragment extends BaseFragment {
    private static final String TAG = WSContentFragment.class.getCanonicalName();
    private DefaultSettings mSettings;
    private TextView mContentTitle, mContentSubTitle, mContentContent, mEmailAddress;
    private ImageView mHeaderImage, mEmailIcon, mEmailClickIcon;
    private RelativeLayout mEmailLayout;
    private View mContentLayout, mView, mFloatingHeader;
    private Content mContent;
    /**
     * When true, onCreateView moves the floating header, scroll view and floating button down by
     * DefaultSettings.getTopMargin, and may recolour the divider for the dark scheme.
     */
    private boolean mHasTopMargin = false;
    /**
     * Read only when no Content was supplied before onCreateView; it is sent as the "id" request
     * parameter.
     */
    private String mContentID;
    private GNTFloatingActionButton mFloatingButton;
    private GNTScrollView mScrollView;
    /**
     * Header height in pixels, set once in onCreateView to 70% of the screen width. It is reused
     * for the Picasso resize, the content padding and the button offset.
     */
    private int mImageHeight;
    /**
     * Binds mContent to the views cached by onCreateView, so it needs both a non-null mContent and
     * an inflated view. It runs either straight from onCreateView or later from the fetch
     * callback.
     */
    private void createUI() {

        // The fetch callback can arrive after the fragment has been detached. getString and the
        // activity-based calls below need an attached fragment, so the whole bind is skipped in
        // that case.
        if (isAdded()) {
            AppUtils.setText(mContentTitle, mContent.getTitle());
            AppUtils.setText(mContentSubTitle, mContent.getSubtitle());
            HtmlImageGetter imageGetter = new HtmlImageGetter(mContentContent);
            // From API 24 (N) on, fromHtml takes a mode flag, and FROM_HTML_MODE_LEGACY keeps the
            // same block spacing as the older two-argument overload. HtmlImageGetter is passed so
            // that img tags in the body are drawn into mContentContent.
            Spannable spannable = (Spannable) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    Html.fromHtml(mContent.getContent(), Html.FROM_HTML_MODE_LEGACY, imageGetter, null) :
                    Html.fromHtml(mContent.getContent(), imageGetter, null));
            mContentContent.setText(spannable);
            if (mSettings != null) {
                // Paints the header with the theme primary colour first, so a solid block is shown
                // until Picasso replaces it or if the load fails.
                mHeaderImage.setImageDrawable(new ColorDrawable(mSettings.getSettings().getStyle().getColors().getPrimary_color()));
            }
            if (mContent.getImage() != null && !mContent.getImage().equals("")) {
                // Resizing to exactly mWidth by mImageHeight and then center-cropping fills the
                // header box without distortion. For example, a 1080 px wide screen gives a
                // 1080x756 box.
                Picasso.get()
                        .load(mContent.getImage())
                        .resize(mWidth, mImageHeight)
                        .centerCrop()
                        .into(mHeaderImage, null);
            } else {
                // With no image, the large top padding set in onCreateView (mImageHeight) is
                // replaced by 10dp, and the header and its divider are hidden, so the text starts
                // near the top.
                mContentLayout.setPadding(0, AppUtils.convertDpToPixel(10), 0, 0);
                mView.findViewById(R.id.divider).setVisibility(View.GONE);
                mFloatingHeader.setVisibility(View.GONE);
            }
            // The floating button is hidden for every item, whether or not it has an image.
            mFloatingButton.setVisibility(View.GONE);
            // The root has been GONE since inflation, so nothing half-bound is ever shown.
            mView.setVisibility(View.VISIBLE);

            // The contact row is kept only for a non-empty address that passes
            // AppUtils.isValidEmail. Otherwise the row and its divider are both removed.
            if (mContent.getEMail().isEmpty() || !AppUtils.isValidEmail(mContent.getEMail())) {
                mEmailLayout.setVisibility(View.GONE);
                mView.findViewById(R.id.divider_email).setVisibility(View.GONE);
            } else {
                mEmailAddress.setText(getString(R.string.contact));
                ThemeUtils.setIconColor(mEmailIcon, R.drawable.icon_mail);
                mEmailLayout.setOnClickListener(view -> {
                    // Tapping the row hands the item's address to ShareUtils.shareTextOnGMail,
                    // with empty strings for the other two text arguments.
                    ShareUtils.shareTextOnGMail(mActivity, "", mContent.getEMail(), "");
                });
            }
        }

    }

    /**
     * Requests the item whose id is mContentID. The result reaches createUI only through
     * onSuccess.
     */
    private void getContent() {

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", mContentID);

        WsApi.getContent(getContext(), params, new RequestManager.SimpleCallback<Content>() {
            @Override
            public void onError(Throwable e) {
                // Failures are only logged. The view stays GONE because createUI never runs.
                if (null != e) {
                    GntLog.e(TAG, e.toString());
                }
            }

            @Override
            public void onSuccess(Content result) {
                // The result must be stored before createUI, because createUI reads mContent and
                // not the callback argument.
                mContent = result;
                createUI();
            }
        });
    }

    /**
     * The content and the margin flag are kept in plain fields rather than in a fragment arguments
     * Bundle.
     */
    public static WSContentFragment newInstance(Content content, boolean hasTopMargin) {
        WSContentFragment wsContentFragment = new WSContentFragment();
        wsContentFragment.setContent(content);
        wsContentFragment.setHasTopMargin(hasTopMargin);
        return wsContentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (mActivity != null) {
            mActivity.showHideActionBar(-3, -11);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Building only when mView is null means a second onCreateView call returns the same view
        // with its data and listeners. All of the sizing and binding below therefore runs once per
        // fragment instance.
        if (mView == null) {
            try {
                mView = inflater.inflate(R.layout.content_fragment, container, false);
                mView.setVisibility(View.GONE);
                mFloatingHeader = mView.findViewById(R.id.floating_header);
                mHeaderImage = (ImageView) mView.findViewById(R.id.header_image);
                mContentTitle = (TextView) mView.findViewById(R.id.content_title);
                mContentSubTitle = (TextView) mView.findViewById(R.id.content_subtitle);
                mContentLayout = mView.findViewById(R.id.content_layout);
                mContentContent = (TextView) mView.findViewById(R.id.content_content);
                mFloatingButton = (GNTFloatingActionButton) mView.findViewById(R.id.floating_actionbutton);
                mScrollView = (GNTScrollView) mView.findViewById(R.id.scrollview);
                mEmailLayout = (RelativeLayout) mView.findViewById(R.id.email_layout);
                mEmailIcon = (ImageView) mView.findViewById(R.id.email_icon);
                mEmailAddress = (TextView) mView.findViewById(R.id.email_address);
                mEmailClickIcon = (ImageView) mView.findViewById(R.id.email_click);
                ThemeUtils.setIconColor(mEmailClickIcon, R.drawable.icon_right);
                // Parallax: the header moves up at half the scroll speed and the button at full
                // speed. For example, scrolling 200 px moves the header by -100 and the button by
                // -200.
                mScrollView.setOnScrollChangedListener((x, y) -> {
                    int scroll = mScrollView.getScrollY();
                    mFloatingHeader.setTranslationY(-(scroll * 0.5f));
                    mFloatingButton.setTranslationY(-(scroll));
                });
                mScrollView.setBackgroundColor(Color.TRANSPARENT);
                // mWidth and mMetrics are inherited from BaseFragment. For a 1080 px screen,
                // mImageHeight becomes (int) 756.0 = 756.
                mWidth = mMetrics.widthPixels;
                mImageHeight = (int) (mWidth * 0.7);
                mFloatingHeader.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mImageHeight));
                mHeaderImage.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mImageHeight));
                // Padding the content and its divider by the header height starts the text just
                // below the header, which sits behind the scroll view.
                mContentLayout.setPadding(0, mImageHeight, 0, 0);
                mView.findViewById(R.id.divider).setPadding(0, mImageHeight, 0, 0);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFloatingButton.getLayoutParams();
                // Puts the button's centre on the header's bottom edge. For example, with a 56 px
                // button, the top margin is 756 - 28 = 728.
                layoutParams.topMargin = mImageHeight - getResources().getDimensionPixelSize(R.dimen.fab_size_normal) / 2;
                mFloatingButton.setLayoutParams(layoutParams);
                // The same settings top margin is applied to the header and the scroll view, and
                // it is added (+=) to the button's margin already computed above. This keeps the
                // three views aligned.
                if (mHasTopMargin && mSettings != null) {
                    ((RelativeLayout.LayoutParams) mFloatingHeader.getLayoutParams()).topMargin = mSettings.getTopMargin(mActivity);
                    RelativeLayout.LayoutParams scrollLayoutParams = ((RelativeLayout.LayoutParams) mScrollView.getLayoutParams());
                    scrollLayoutParams.topMargin = mSettings.getTopMargin(mActivity);
                    mScrollView.setLayoutParams(scrollLayoutParams);
                    ((RelativeLayout.LayoutParams) mFloatingButton.getLayoutParams()).topMargin += mSettings.getTopMargin(mActivity);
                    // The divider colour is changed only under the dark colour scheme, and only
                    // when the top margin applies.
                    if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)) {
                        mView.findViewById(R.id.divider).setBackgroundColor(mSettings.getSettings().getStyle().getColors().getDivider_color());
                    }
                }
                // If content was supplied, it is bound right away. Otherwise it is fetched and
                // bound later in the callback.
                if (mContent == null) {
                    getContent();
                } else {
                    try {
                        createUI();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return mView;
    }

    public void setContent(Content content) {
        this.mContent = content;
    }

    public void setContentID(String contentID) {
        this.mContentID = contentID;
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        this.mHasTopMargin = hasTopMargin;
    }
}
