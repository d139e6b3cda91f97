/*
 * Binds an event Content item into a coloured row that shows a title, a subtitle, a start time, an
 * end time and an accent marker. The constructor saves the parent layout's original background, so
 * a reused holder can restore it when an item has no main colour. Both times are parsed from
 * "yyyy-MM-dd HH:mm:ss" strings and shown as hour and minute. A tap is forwarded only when
 * PurchaseUtils reports the item as purchased or not purchasable.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter.ItemClickListener;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.billing.PurchaseUtils;
import com.ixlelio.wsutils.objects.Content;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventViewHolder3 extends BaseViewHolder
{
    private static final String TAG = "com.ixlelio.wsutils.a.b.y";

    private WSBaseActivity mActivity;
    private DefaultSettings mSettings;

    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mStartTime;
    private TextView mEndTime;
    private RelativeLayout mParentLayout;
    private RelativeLayout mMarker;
    /**
     * Kept as a ConstantState so each restore gets a new drawable from newDrawable rather than
     * sharing one instance across binds.
     */
    private Drawable.ConstantState mDefaultBackground;

    private boolean mHasTopMargin;
    private int mTopMargin;

    private SimpleDateFormat mDateTimeFormat;
    private SimpleDateFormat mDateFormatTime;

    ItemClickListener mItemClickListener;

    public EventViewHolder3(View itemView, WSBaseActivity activity, boolean hasTopMargin, int topMargin, ItemClickListener itemClickListener) {
        super(itemView);

        // Both formats use fixed patterns with the German locale. A stored time of 09:05:00 is
        // parsed and printed back as 09:05.
        mDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
        mDateFormatTime = new SimpleDateFormat("HH:mm", Locale.GERMAN);

        mActivity = activity;
        mSettings = DefaultSettings.getInstance();

        mHasTopMargin = hasTopMargin;
        mTopMargin = topMargin;

        mItemClickListener = itemClickListener;

        mParentLayout = itemView.findViewById(R.id.parent);
        Drawable background = mParentLayout.getBackground();
        // A layout without a background gives a null state, and restoring then sets no background
        // at all.
        mDefaultBackground = background != null ? background.getConstantState() : null;
        mTitle = itemView.findViewById(R.id.title);
        mSubTitle = itemView.findViewById(R.id.sub_title);
        mStartTime = itemView.findViewById(R.id.start_time);
        mEndTime = itemView.findViewById(R.id.end_time);
        mMarker = itemView.findViewById(R.id.marker);
    }

    @Override
    public void onBindViewHolder(Object o, final int positon)
    {
        try
        {
            final Content content = (Content)o;

            // An empty colour restores the layout's original background. A value that
            // Color.parseColor rejects throws, and the catch then skips the times, the click
            // listener and the tag.
            if (!content.getMainColor().isEmpty())
            {
                mParentLayout.setBackgroundColor(Color.parseColor(content.getMainColor()));
            }
            else
            {
                mParentLayout.setBackground(mDefaultBackground != null ? mDefaultBackground.newDrawable() : null);
            }

            AppUtils.setText(mTitle, content.getTitle());
            AppUtils.setText(mSubTitle, content.getSubtitle());

            // A string that does not match the pattern throws ParseException. The catch then skips
            // both times, the marker, the listener, the margin and the tag.
            Date startDate = mDateTimeFormat.parse(content.getStartdate());
            Date endDate = mDateTimeFormat.parse(content.getEnddate());

            mStartTime.setText(mDateFormatTime.format(startDate));
            mEndTime.setText(mDateFormatTime.format(endDate));

            // An empty accent leaves the marker's current background untouched. A non-empty value
            // must be accepted by Color.parseColor, or the rest of the bind is skipped.
            if (!content.getAccentcolor().equals(""))
            {
                mMarker.setBackgroundColor(Color.parseColor(content.getAccentcolor()));
            }

            // The check is made at tap time with the false flag. Only onNotPurchaseAble and
            // onPurchased forward the view and the bound position.
            itemView.setOnClickListener(view -> PurchaseUtils.checkIfPurchased(mActivity, content, false, new PurchaseUtils.PurchaseCallback() {
                @Override
                public void onNotPurchaseAble()
                {
                    mItemClickListener.onItemClick(view, positon);
                }

                @Override
                public void onPurchased()
                {
                    mItemClickListener.onItemClick(view, positon);
                }

                @Override
                public void onNotPurchased()
                {

                }
            }));

            // The top margin and the position go to the shared margin helper.
            BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, positon, mTopMargin, 1);

            // Inside the try, so the Content becomes the tag only when every earlier step
            // succeeded.
            itemView.setTag(content);
        }
        catch (Exception p_e)
        {
            p_e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled()
    {

    }
}
