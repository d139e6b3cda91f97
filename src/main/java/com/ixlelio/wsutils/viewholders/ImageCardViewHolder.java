/*
 * Binds a Content item into a card row with title, subtitle and a background image sized to the
 * screen width. It also sets a click handler that runs a purchase check before forwarding the
 * click. The constructor looks up the views and reads the display width once, and each bind reuses
 * them. Errors during binding are printed, and the margin and tag are still applied after them.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Matrix;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.billing.PurchaseUtils;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Callback;

import java.net.URLEncoder;

public class ImageCardViewHolder extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.q";
    private WSBaseActivity mActivity;
    private boolean mHasTopMargin = false;
    private int mTopMargin = 0;
    private TextView mTitle;
    private TextView mSubTitle;
    public ImageView mImage;
    private View mBackgroundOverlay;
    private ContentAdapter.ItemClickListener mItemClickListener;
    private int mHeight;
    private int mWidth;

    public ImageCardViewHolder(View itemView, WSBaseActivity activity, boolean hasTopMargin, int topMargin,
                               ContentAdapter.ItemClickListener itemClickListener) {
        super(itemView);
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mTopMargin = topMargin;
        mItemClickListener = itemClickListener;
        mTitle = itemView.findViewById(R.id.title);
        mSubTitle = itemView.findViewById(R.id.sub_title);

        mImage = itemView.findViewById(R.id.image);
        mBackgroundOverlay = itemView.findViewById(R.id.background_overlay);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Both image dimensions later use this width, so a 1080 px wide screen requests a 1080 x
        // 1080 image.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mWidth = displaymetrics.widthPixels;
        mHeight = displaymetrics.heightPixels;
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindViewHolder(Object obj, final int position) {
        // This cast is outside the try, so an object that is not a Content throws out of the bind
        // and skips the margin and tag.
        final Content content = (Content) obj;
        try {
            AppUtils.setText(mTitle, content.getTitle());
            AppUtils.setText(mSubTitle, content.getSubtitle());

            String imgURL;
            // Before Lollipop only the last path segment is percent-encoded. An encoding failure
            // makes imgURL null, and the load below is still started with it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgURL = content.getImage();
            } else {
                imgURL = ImageUrlEncoding(content.getImage());
            }

            // Visibility is reset on every bind because onError hides the view, and a recycled
            // holder may still carry that state.
            mImage.setVisibility(View.VISIBLE);
            AppUtils.loadImageWithLightPlaceholderDeepScale(mActivity, mImage,
                    imgURL, mWidth, mWidth,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            // CENTER_CROP is set only after a successful load, so while loading
                            // the view keeps its previous scale type.
                            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            Matrix matrix = mImage.getImageMatrix();
                            matrix.postTranslate(0, 0);
                            mImage.setImageMatrix(matrix);
                        }

                        @Override
                        public void onError(Exception e) {
                            // This logs the item's raw image URL, not the possibly encoded one
                            // passed to the loader.
                            GntLog.e(TAG, "Image not loading: " + content.getImage());
                            if (mImage != null) {
                                mImage.setVisibility(View.GONE);
                            }
                        }
                    });

            // Each of the three purchase outcomes forwards the click the same way, with the
            // clicked view and the position captured when this row was bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    PurchaseUtils.checkIfPurchased(mActivity, content, false,
                            new PurchaseUtils.PurchaseCallback() {
                                @Override
                                public void onNotPurchaseAble() {
                                    mItemClickListener.onItemClick(v, position);
                                }

                                @Override
                                public void onNotPurchased() {
                                    mItemClickListener.onItemClick(v, position);
                                }

                                @Override
                                public void onPurchased() {
                                    mItemClickListener.onItemClick(v, position);
                                }
                            });

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is applied after the try, so the row gets its margin for this position even if
        // binding the content failed.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);

        itemView.setTag(this);
    }

    /**
     * Encodes only the part after the last "/", e.g. ".../my pic.jpg" becomes ".../my%20pic.jpg".
     * Input without "/" or a null string is logged and yields null.
     */
    private String ImageUrlEncoding(String urlString) {
        try {
            //Encode just the last part of the URL
            String encodedURL;
            String actualURL;
            String imageFileName;

            int indexSlash = urlString.lastIndexOf("/");
            imageFileName = urlString.substring(indexSlash + 1);
            // A literal "+" in the file name is encoded as "%2B" first, so this replace only turns
            // encoded spaces into "%20"; for example, "a+b c.png" becomes "a%2Bb%20c.png".
            imageFileName = URLEncoder.encode(imageFileName, "UTF-8").replace("+", "%20");
            actualURL = urlString.substring(0, indexSlash);
            actualURL = actualURL.concat("/").concat(imageFileName);

            encodedURL = actualURL;
            return encodedURL;
        } catch (Exception ex) {
            GntLog.e(TAG, "Encoding failed for: " + urlString);
            return null;
        }
    }
}
