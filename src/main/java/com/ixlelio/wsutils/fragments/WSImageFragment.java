package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Shows one zoomable image in a PhotoView, taken either from a Content handed in directly or from
 * one fetched by id through WsApi.getContent. The two newInstance overloads choose the source.
 * getContent runs when the view is first built and fetches only when no Content is set. loadImage
 * draws the image with Picasso, and setPhotoViewSettings sets the zoom levels only after a
 * successful load.
 */
public class WSImageFragment extends BaseFragment {
    private static final String TAG = WSImageFragment.class.getName();
    private DefaultSettings mSettings;

    private boolean mHasTopMargin;
    private PhotoView mImageView;
    private View mView;

    private Content mContent;
    private String mContentID;

    public static WSImageFragment newInstance(String contentId, boolean isTop) {
        WSImageFragment fragment = new WSImageFragment();
        fragment.setHasTopMargin(isTop);
        fragment.setContentID(contentId);

        return fragment;
    }

    /**
     * With a preset Content, no id is needed and getContent skips the network request.
     */
    public static WSImageFragment newInstance(Content content, boolean isTop) {
        WSImageFragment fragment = new WSImageFragment();
        fragment.setContent(content);
        fragment.setHasTopMargin(isTop);

        return fragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is cached, so the margin setup and getContent run only once per fragment
        // instance.
        if (mView == null) {
            try{
                // The layout is inflated without a parent, so the root's layout_ attributes are
                // not applied. The PhotoView's params come from its parent inside the layout,
                // which the cast below requires to be a LinearLayout.
                mView = inflater.inflate(R.layout.fragment_image_view, null);
                mImageView = (PhotoView) mView.findViewById(R.id.image);

                if (mHasTopMargin && mSettings != null) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
                    params.topMargin = mSettings.getTopMargin(getActivity());
                    mImageView.setLayoutParams(params);
                }

                getContent();

            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return mView;
    }

    /* Get the content */
    private void getContent () {
        try {
            // A Content set through newInstance or setContent is shown directly; otherwise the
            // stored id is sent as the "id" parameter.
            if (mContent == null) {
                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
                params.put("id", mContentID);
                WsApi.getContent(getContext(), params, new RequestManager.SimpleCallback<Content>() {
                    @Override
                    public void onSuccess(Content response) {
                        // The response is stored even when it is null, and loadImage then does
                        // nothing.
                        mContent = response;

                        loadImage();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable != null) {
                            GntLog.e(TAG, throwable);
                        }
                    }
                });
            } else {
                loadImage();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /* Load the content image */
    private void loadImage () {
        if (mContent != null) {
            // An empty image URL leaves the view blank, and a failed load is ignored, so no zoom
            // levels are set.
            if (!mContent.getImage().isEmpty()) {
                Picasso.get().load(mContent.getImage()).into(mImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        setPhotoViewSettings();
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }
    }

    /* Set photo view settings */
    private void setPhotoViewSettings () {
        // The scales are kept ascending, minimum 1 below medium 2 below maximum 3.
        mImageView.setMinimumScale(1.0f);
        mImageView.setMediumScale(2.0f);
        mImageView.setMaximumScale(3.0f);
    }

    /* Has top margin */
    public void setHasTopMargin (boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }

    /* Set the content ID */
    public void setContentID (String contentID) {
        mContentID = contentID;
    }

    /* Set the content */
    public void setContent (Content content) {
        // A Content set after the view exists is not shown, because getContent runs only while the
        // view is first created.
        mContent = content;
    }
}
