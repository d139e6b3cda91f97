/*
 * Binds a Board to a row with its display name and an avatar image that Picasso fetches from a
 * fixed base location plus the board's avatar name. An empty avatar name or a failed download
 * falls back to a tinted default icon. onViewRecycled cancels any pending request so that a late
 * download cannot land in a holder that now shows another board.
 */
package com.ixlelio.wsutils.viewholders;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.BoardsListAdapter;
import com.ixlelio.wsutils.objects.Board;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class BoardViewHolder extends BaseViewHolder {
    private static final String TAG = "com.ixlelio.wsutils.a.b.i";
    private TextView mTitle;
    private ImageView mImage;

    private BoardsListAdapter.OnBoardClickListener mClickListener;
    private boolean mHasTopMargin;

    private final static String AVATAR_URL = "https://cdn-apps.example/boardavatars/";

    public BoardViewHolder(View itemView, boolean hasTopMargin, BoardsListAdapter.OnBoardClickListener clickListener) {
        super(itemView);
        this.mHasTopMargin = hasTopMargin;
        mClickListener = clickListener;

        mTitle = itemView.findViewById(R.id.title);
        mImage = itemView.findViewById(R.id.icon);
    }

    @Override
    public void onViewRecycled() {
        try {
            // Cancelling is wrapped in try so that a failure here is logged and does not escape
            // onViewRecycled.
            Picasso.get().cancelRequest(mImage);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadDefaultIcon() {
        if (mImage != null)
            ThemeUtils.setIconColor(mImage, R.drawable.icon_collage);
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        try {
            final Board board = (Board) object;
            // Clears the previous board's image first, so nothing stale shows while the new avatar
            // downloads.
            mImage.setImageBitmap(null);
            AppUtils.setText(mTitle, board.getDisplayName());
            // An empty avatar name skips the network request and shows the default icon at once;
            // the success callback has nothing to add.
            if (!board.getAvatar().isEmpty())
                Picasso.get().load(AVATAR_URL + board.getAvatar()).into(mImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        loadDefaultIcon();

                    }
                });
            else loadDefaultIcon();

            itemView.setOnClickListener((v) -> {
                if (mClickListener != null)
                    mClickListener.onItemClick(v, position);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The row's context is cast to Activity outside the try, so this holder must be inflated
        // with an Activity context or binding throws.
        BaseListAdapter.setMargin((Activity) itemView.getContext(), itemView, mHasTopMargin, position, 1);

        itemView.setTag(this);
    }
}
