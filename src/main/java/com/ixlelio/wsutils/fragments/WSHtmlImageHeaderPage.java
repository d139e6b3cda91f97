/*
 * Shows a content item, fetched by id through WsApi.pullContent, as HTML text under a header
 * image, with the same image drawn blurred behind it. The view is inflated once and reused for the
 * life of the fragment instance. The content is requested again on every onResume, and the shared
 * mCallback renders a response only while the fragment is added. Links in the HTML open through
 * WSFragmentActivity.launchHTMLFromUrl. setContentID and setHasTopMargin, normally called by
 * newInstance, must run before the view is created and resumed.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.link.LinkUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;

public class WSHtmlImageHeaderPage extends BaseFragment {
    private static final String TAG = WSHtmlImageHeaderPage.class.getName();
    private DefaultSettings mSettings;

    private String mContentID;
    private View mView;
    private RelativeLayout mRootLayout;
    private View mImageContainer;
    private ImageView mImage;
    private ImageView mBackground;
    private TextView mText;

    private Content mContent;
    private boolean mHasTopMargin;

    /**
     * One callback serves every fetch. The isAdded check drops responses that arrive after the
     * fragment is detached, so createUI never runs without an activity. Errors are only logged,
     * and the previously shown content stays.
     */
    private RequestManager.SimpleCallback mCallback = new RequestManager.SimpleCallback<Content>() {
        @Override
        public void onSuccess(Content response) {
            if (isAdded()) {
                createUI(response);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            if (throwable != null) {
                GntLog.e(TAG, throwable.toString());
            }
        }
    };

    /**
     * isTop selects whether the root layout gets the top margin from settings in onCreateView.
     */
    public static WSHtmlImageHeaderPage newInstance(String contentId, boolean isTop) {
        WSHtmlImageHeaderPage page = new WSHtmlImageHeaderPage();
        page.setContentID(contentId);
        page.setHasTopMargin(isTop);

        return page;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A cached view is returned as is, so the binding, margin and text color are applied only
        // on the first call.
        if (mView == null) {
            try{
                mView = inflater.inflate(R.layout.fragment_html_image_header_page, container, false);

                /* Layout elements */
                mRootLayout = (RelativeLayout) mView.findViewById(R.id.html_image_header_root_layout);
                mImageContainer = mView.findViewById(R.id.image_container);
                mImage = (ImageView) mView.findViewById(R.id.html_image_header_image);
                mBackground = (ImageView) mView.findViewById(R.id.background);
                mText = (TextView) mView.findViewById(R.id.html_image_header_text);

                if (mHasTopMargin && mSettings != null) {
                    // The cast requires the root layout's parent to be a FrameLayout; otherwise
                    // the catch below prints the exception and skips the text color.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRootLayout.getLayoutParams();
                    params.topMargin = mSettings.getTopMargin(mActivity);
                    mRootLayout.setLayoutParams(params);
                }

                if (mSettings != null) {
                    // WHITE uses the primary text color, and every other scheme uses the
                    // text/icons color.
                    if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)) {
                        mText.setTextColor(mSettings.getSettings().getStyle().getColors().getPrimary_text_color());
                    } else {
                        mText.setTextColor(mSettings.getSettings().getStyle().getColors().getText_icons_color());
                    }
                }

            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return mView;
    }

    @Override
    public void onResume () {
        super.onResume();

        // Fetching on each resume refreshes the page whenever the user comes back to it, at the
        // cost of one request per resume.
        getContent();
    }

    /* Get content from API */
    private void getContent () {
        try {
            androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
            // The id comes from setContentID; a null id is put into the map as is.
            params.put("id", mContentID);
            WsApi.pullContent(getContext(), params, mCallback, "wshtmlimageheaderpage");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /* Create the UI */
    private void createUI (Content content) {
        // A null response is ignored, leaving whatever was rendered before.
        if (content != null) {
            mContent = content;

            LinkUtils.setTextViewHTML(mText, content.getContent(), new LinkUtils.LinkClickListener() {
                @Override
                public void onClick(String url) {
                    WSFragmentActivity.launchHTMLFromUrl(mActivity, url);
                }
            });

            // The header image box is half as tall as it is wide: a width of 1080 gives a height
            // of 540.
            int height = (int)(mWidth * 0.5);
            if (mImageContainer != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageContainer.getLayoutParams();
                params.height = height;
                params.width = mWidth;
                mImageContainer.setLayoutParams(params);
            }

            if (getContext() != null) {
                if (!mContent.getImage().isEmpty()) {
                    mImage.setVisibility(View.VISIBLE);
                    mBackground.setVisibility(View.VISIBLE);
                    // The same URL is loaded twice, sharp into the header and blurred into the
                    // background view.
                    Picasso.get().load(mContent.getImage()).into(mImage, null);
                    Picasso.get().load(mContent.getImage())
                            .transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getContext(), 10, 5)).into(mBackground, null);
                } else {
                   // Both views are hidden here and are made visible again by a later fetch
                   // that does return an image.
                   mBackground.setVisibility(View.GONE);
                   mImage.setVisibility(View.GONE);
                }
            }
        }
    }

    /* Set the content ID */
    public void setContentID (String contentID) {
        mContentID = contentID;
    }

    /* Set has top margin */
    public void setHasTopMargin (boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }
}
