/*
 * Binds a product Content item into a title, a subtitle, a price followed by the euro-sign string,
 * and an image whose visibility follows the result of the Picasso load. A tap goes straight to the
 * ItemClickListener with the bound position. The margin and the tag are applied after the try, so
 * they run even when binding fails partway.
 */
package com.ixlelio.wsutils.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter.ItemClickListener;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ProductViewHolder2 extends BaseViewHolder
{
    private static final String TAG = "x";

    private AppCompatActivity mActivity;
    private boolean mHasTopMargin = false;
    private int mTopMargin;

    private ImageView mShoppingCartIcon;
    public ImageView mProductImage;
    private RelativeLayout mInShoppingCart;
    private TextView mInShoppingCartText;

    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mPrice;
    private ItemClickListener mItemClickListener;

    public ProductViewHolder2(View itemView, AppCompatActivity activity, boolean hasTopMargin, int topMargin, ItemClickListener itemClickListener)
    {
        super(itemView);

        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mTopMargin = topMargin;
        mItemClickListener = itemClickListener;

        mProductImage = itemView.findViewById(R.id.product_image);
        mShoppingCartIcon = itemView.findViewById(R.id.shopping_cart);
        mInShoppingCart = itemView.findViewById(R.id.already_shopped);
        mInShoppingCartText = itemView.findViewById(R.id.in_shopping_cart_text);

        mTitle = itemView.findViewById(R.id.product_title);
        mSubTitle = itemView.findViewById(R.id.product_subtitle);
        mPrice = itemView.findViewById(R.id.product_price);
    }

    @Override
    public void onBindViewHolder(Object o, final int position)
    {
        // The cast sits outside the try, so an item that is not a Content throws out of the method
        // before the margin and the tag are set.
        Content content = (Content)o;
        try {
            AppUtils.setText(mTitle, content.getTitle());
            AppUtils.setText(mSubTitle, content.getSubtitle());
            // The text is the price, then a space, then the R.string.euro_sign resource. A null
            // price shows as the word null because of string concatenation.
            AppUtils.setText(mPrice, content.getPrice() + " " + mActivity.getResources().getString(R.string.euro_sign));

            // A null image path throws here, and the catch skips both the image and the click
            // listener.
            if (!content.getImage().isEmpty()) {
                Picasso mPicasso = Picasso.get();
                mPicasso.load(content.getImage()).into(mProductImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The view is made visible again on success, because an earlier failed
                        // load on this reused holder may have set it to GONE.
                        if (mProductImage != null) {
                            mProductImage.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Exception p_e) {
                        if (mProductImage != null) {
                            mProductImage.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                // Without a path, the image is cleared but its visibility stays as the last load
                // left it.
                mProductImage.setImageDrawable(null);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view)
                {
                    // The tap is forwarded with no purchase check and the position captured at
                    // this bind.
                    mItemClickListener.onItemClick(view, position);
                }
            });
        } catch (Exception p_e) {
            p_e.printStackTrace();
        }

        // Outside the try, so the margin is applied even when an earlier step threw.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);

        // The tag is this holder, not the Content.
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled()
    {

    }
}
