/*
 * Row holder for image posts in a timeline list. Construction measures the screen once and keeps
 * half its width as a square size. Binding decodes the TimelineObject's JSON payload into a
 * Content with Gson and tags the item view with this holder. Recycling puts the image back to
 * centre-crop with an identity matrix.
 */
package com.ixlelio.wsutils.viewholders;

import android.app.Activity;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.TimelineObject;

public class ImagePostViewHolder extends BaseViewHolder {

    private static final String TAG = "ah";
    
    private Activity mActivity;
    private BaseListAdapter.ItemEventListener mItemClickListener;
    private boolean mHasTopMargin;
    private int mWidth;
    private int mHeight;
    
    public ImageView mImage;
    private View mPostUrlContent;
    private TextView mPostUrlText;
    private TextView mPostUrlBase;
    private View mStripOverlay;

    public ImagePostViewHolder(View itemView, Activity activity, boolean hasTopMargin, BaseListAdapter.ItemEventListener clickListener) {
        super(itemView);
        
        mActivity = activity;
        mItemClickListener = clickListener;
        mHasTopMargin = hasTopMargin;

        // Half the display width serves as both sides of the square; for example, a 1080 px wide
        // screen gives 540 for width and height.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mWidth = displaymetrics.widthPixels / 2;
        mHeight = mWidth;
        
        mImage = (ImageView) itemView.findViewById(R.id.post_image);
        mPostUrlContent = itemView.findViewById(R.id.post_url_content);
        mPostUrlText = (TextView) itemView.findViewById(R.id.post_url_text);
        mPostUrlBase = (TextView) itemView.findViewById(R.id.post_url_base);
        mStripOverlay = itemView.findViewById(R.id.stripe_overlay);
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {

        TimelineObject item = (TimelineObject) object;

        Gson gson = new Gson();
        // No try wraps this, so a malformed payload throws a Gson parse exception out of the bind.
        Content content = gson.fromJson(item.getObject(), Content.class);

        itemView.setTag(this);
    }
    
    
    @Override
    public void onViewRecycled() {
        // Clearing the matrix removes any offset left on the reused ImageView, so the next item
        // draws from an identity transform.
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Matrix matrix = mImage.getImageMatrix();
        matrix.reset();
        mImage.setImageMatrix(matrix);
    }

}
