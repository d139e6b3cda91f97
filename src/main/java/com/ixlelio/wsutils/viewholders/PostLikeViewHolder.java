/*
 * Binds a post into a row with a large image, a person image, like and follow counts, and their
 * toggle icons. The item may be a TimelineObject whose JSON payload is decoded with Gson, or a
 * Content passed directly. The post image is requested twice into the same view, first plain and
 * then blurred, and each success callback sets centre-crop and shifts the image up by 100 pixels;
 * onViewRecycled clears that matrix. Like and follow taps go to the shared item-event listener
 * with an action constant and the bound position.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsConstants;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.TimelineObject;
import jp.wasabeef.picasso.transformations.BlurTransformation;

public class PostLikeViewHolder extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.an";
    
    private WSBaseActivity mActivity;
    private BaseListAdapter.ItemEventListener mListener;
    private boolean mHasTopMargin;
    private int mWidth;
    private int mHeight;

    //UI
    public ImageView mImage;
    private ImageView mPersonImage;
    private View mLikeButton;
    private View mFollowButton;
    private ImageView mLikeIcon;
    private TextView mLikeText;
    private ImageView mFollowIcon;
    private TextView mFollowText;


    public PostLikeViewHolder(View itemView, WSBaseActivity activity, boolean hasTopMargin, BaseListAdapter.ItemEventListener listener) {
        super(itemView);

        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mListener = listener;

        mImage = (ImageView) itemView.findViewById(R.id.post_image);
        mPersonImage = (ImageView) itemView.findViewById(R.id.persion_image);
        mLikeButton = itemView.findViewById(R.id.like_button);
        mFollowButton = itemView.findViewById(R.id.follow_button);
        mLikeIcon = (ImageView) itemView.findViewById(R.id.like_icon);
        mLikeText = (TextView) itemView.findViewById(R.id.num_likes);
        mFollowIcon = (ImageView) itemView.findViewById(R.id.follow_icon);
        mFollowText = (TextView) itemView.findViewById(R.id.follow_text);

        // mWidth is half the display width; for example, 1080 px gives 540, and the first image
        // load then requests half of that again, 270 by 270.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mWidth = displaymetrics.widthPixels / 2;
        mHeight = mWidth;
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {

        Content content = null;
        // Any other type is cast straight to Content, so an unexpected object throws
        // ClassCastException, while a null object passes the cast and then fails at
        // content.getImage().
        if (object instanceof TimelineObject) {
            TimelineObject item = (TimelineObject) object;
            Gson gson = new Gson();
            content = gson.fromJson(item.getObject(), Content.class);
        } else {
            content = (Content) object;
        }
        
        AppUtils.loadImageWithLightPlaceholder(mActivity, mImage, content.getImage(), mWidth / 2, mWidth / 2, new Callback() {
            @Override
            public void onSuccess() {
                if(mImage != null) {
                    mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Matrix matrix = mImage.getImageMatrix();
                    // postTranslate composes with the current matrix to draw the image 100 pixels
                    // higher; onViewRecycled resets the matrix so the offset does not carry into
                    // the next item.
                    matrix.postTranslate(0, -100);
                    mImage.setImageMatrix(matrix);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });

        Picasso.get().load(content.getImage()).transform(new BlurTransformation(mActivity, 10, 5)).into(mImage, new Callback() {
            @Override
            public void onSuccess() {
                mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Matrix matrix = mImage.getImageMatrix();
                matrix.postTranslate(0, -100);
                mImage.setImageMatrix(matrix);
            }

            @Override
            public void onError(Exception e) {


            }
        });

        // Both format strings come from resources and take the count as their argument, formatted
        // with the default locale.
        mLikeText.setText(String.format(mActivity.getString(R.string.num_likes), content.getNum_likes()));
        mFollowText.setText(String.format(mActivity.getString(R.string.num_follows), content.getNum_follows()));

        // isLiked() returns a number here, and only 1 counts as liked; any other value shows the
        // outline star.
        mLikeIcon.setImageResource(content.isLiked() == 1 ? R.drawable.ic_icon_star_solid : R.drawable.icon_star);
        mFollowIcon.setImageResource(content.isFollowing() ? R.drawable.ic_icon_person_following : R.drawable.icon_person_follow);

        // The person image loads from the same content image URL as the post, with no callback.
        Picasso.get().load(content.getImage()).into(mPersonImage, null);


        mLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so taps need a non-null listener;
                // both buttons pass 0 and an empty string as the second and last arguments.
                mListener.onActionEvent(v, 0, WsConstants.ACTION_LIKE_CONTENT, position, "");
            }
        });

        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onActionEvent(v, 0, WsConstants.ACTION_FOLLOW, position, "");
            }
        });

        itemView.setTag(this);
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
    }

    @Override
    public void onViewRecycled() {
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Matrix matrix = mImage.getImageMatrix();
        matrix.reset();
        mImage.setImageMatrix(matrix);
    }
}
