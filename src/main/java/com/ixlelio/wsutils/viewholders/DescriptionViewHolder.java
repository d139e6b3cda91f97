/*
 * Binds a Content item into an image, a title and a description, and gives the content area a
 * shadow drawable tinted with the accent colour from DefaultSettings. A tap goes straight to the
 * ItemClickListener with the bound position, without a purchase check. Any exception during
 * binding is printed and swallowed, and the holder itself is set as the view's tag either way.
 */
package com.ixlelio.wsutils.viewholders;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter.ItemClickListener;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;

public class DescriptionViewHolder extends BaseViewHolder
{
    private static final String TAG = "com.ixlelio.wsutils.a.b.z";

    private Activity mActivity;
    private boolean mHasTopMargin = false;

    private ImageView mImage;

    private View mContainer;
    private View mContentLayout;

    private TextView mTitle;
    private TextView mDescription;

    private int mWidth;
    private int mHeight;

    private ItemClickListener mOnItemClickListener;

    public DescriptionViewHolder(View itemView, Activity activity, boolean hasTopMargin, ItemClickListener itemClickListener)
    {
        super(itemView);

        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mOnItemClickListener = itemClickListener;

        // Reads the display size in pixels once, when the holder is built, not on every bind.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mWidth = displayMetrics.widthPixels;
        mHeight = displayMetrics.heightPixels;

        mContainer = itemView.findViewById(R.id.container);
        mImage = itemView.findViewById(R.id.image);
        mContentLayout = itemView.findViewById(R.id.content_layout);
        mTitle = itemView.findViewById(R.id.title);
        mDescription = itemView.findViewById(R.id.description);
    }

    @Override
    public void onBindViewHolder(Object o, final int position)
    {
        try
        {
            // The cast is inside the try, so an item that is not a Content only prints a trace and
            // leaves the previous item's views in place.
            Content content = (Content)o;

            Picasso mPicasso = Picasso.get();
            // Picasso rejects an empty path with IllegalArgumentException, so an empty path is
            // loaded as null, which clears the image instead.
            String imagePath = content.getImage();
            if (imagePath != null && imagePath.trim().isEmpty())
            {
                imagePath = null;
            }
            mPicasso.load(imagePath).into(mImage, null);

            AppUtils.setText(mTitle, content.getTitle());
            AppUtils.setText(mDescription, content.getContent());

            // The drawable is fetched on every bind. If the lookup returns null, the next line
            // throws, and the catch skips the background and the click listener.
            Drawable drawableMask = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.diagonal_header_drop_shadow_small, null);
            // MULTIPLY multiplies each channel by the accent colour, so white pixels take the
            // accent colour exactly and black pixels stay black.
            drawableMask.setColorFilter(DefaultSettings.getInstance().getSettings().getStyle().getColors().getAccent_color(), PorterDuff.Mode.MULTIPLY);

            mContentLayout.setBackground(drawableMask);

            // A null listener makes the tap do nothing. The position is the one captured at this
            // bind.
            itemView.setOnClickListener(view -> {
                if (mOnItemClickListener != null)
                {
                    mOnItemClickListener.onItemClick(view, position);
                }
            });
        }
        catch (Exception p_e)
        {
            p_e.printStackTrace();
        }

        // The tag is this holder, not the Content, and it is set even after a failed bind.
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled()
    {

    }
}
