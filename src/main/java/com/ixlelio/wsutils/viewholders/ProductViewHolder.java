/*
 * Binds a Content item into a fixed-size product tile. The constructor forces the item view to the
 * width and height it is given. Each bind loads the image with Picasso, sets the title and a bold
 * subtitle, and sends clicks with the bound position to OrderListAdapter.ItemClickListener. A
 * wrong item type throws at the cast, other bind errors are only printed, and margin and tag are
 * applied regardless.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.OrderListAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;

public class ProductViewHolder extends BaseViewHolder{
    private static final String TAG = "bb";
    private WSBaseActivity mActivity;
    private RelativeLayout mLayout;
    private RelativeLayout ContentLayout;
    private ImageView mImage;
    private TextView mTitle;
    private TextView mSubTitle;
    private int mWidth;
    private int mHeight;
    private boolean mHasTopMargin;
    private int mTopMargin;
    private OrderListAdapter.ItemClickListener mOnItemClickListener;

    public ProductViewHolder(View itemView, WSBaseActivity fragmentActivity, int width, int height, boolean hasTopMargin, int topMargin, OrderListAdapter.ItemClickListener listener) {
        super(itemView);
        mActivity = fragmentActivity;
        mWidth = width;
        mHeight = height;
        mHasTopMargin = hasTopMargin;
        mTopMargin = topMargin;
        mOnItemClickListener = listener;

        // The inflated view must already carry layout params; they are overwritten once per
        // holder, so every tile built with the same size arguments matches.
        ViewGroup.LayoutParams mlayoutParams = itemView.getLayoutParams();
        mlayoutParams.width = mWidth;
        mlayoutParams.height = mHeight;
        itemView.setLayoutParams(mlayoutParams);

        mImage = itemView.findViewById(R.id.product_image);
        mTitle = itemView.findViewById(R.id.product_title);
        mSubTitle = itemView.findViewById(R.id.product_subtitle);
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        final Content content = (Content) object;
        try {
            // An empty or null path becomes null, for which Picasso makes no request and cancels
            // any earlier one for this view.
            Picasso.get().load(TextUtils.isEmpty(content.getImage()) ? null : content.getImage())
                    .into(mImage, null);

            mTitle.setText(content.getTitle());
            mSubTitle.setText(content.getSubtitle());

            // Bold is set on every bind, not once in the layout.
            mSubTitle.setTypeface(null, Typeface.BOLD);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The position is the one captured at this bind; the listener is called
                    // without a null check.
                    mOnItemClickListener.onItemClick(view, position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the setMargin overload that takes the explicit top margin given to the constructor.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
        // The tag is the holder itself, not the Content item.
        itemView.setTag(this);
    }
}
