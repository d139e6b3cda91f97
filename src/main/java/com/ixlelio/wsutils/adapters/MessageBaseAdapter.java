/*
 * Backs a message thread list in which position 0 is always a header row and every later position
 * is a reply drawn with a text or picture layout chosen from the reply's type string.
 * getItemViewType turns each position into a view-type code, and onCreateViewHolder turns that
 * code into an inflated layout and holder. Each new holder receives the activity, the top-margin
 * flag and the click listener as they stand when it is created. Any position that cannot be mapped
 * gets an empty placeholder holder. The static colorizeUserIcon helper tints the user icon to
 * match the configured color scheme.
 */
package com.ixlelio.wsutils.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DefaultSettings.ColorScheme;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.Reply;
import com.ixlelio.wsutils.viewholders.EmptyViewHolder;
import com.ixlelio.wsutils.viewholders.MessageViewHolder3;
import com.ixlelio.wsutils.viewholders.ReplyViewHolder3;
import com.ixlelio.wsutils.viewholders.ReplyViewHolder4;

import java.util.ArrayList;

public class MessageBaseAdapter extends BaseListAdapter<Object> {
    private static final String TAG = MessageBaseAdapter.class.getCanonicalName();
    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder switches on; -1 is not
     * one of them and falls through to the empty holder.
     */
    static final int HEADER = 0;
    static final int TEXT = 1;
    protected static final int PIC = 2;
    /**
     * Action codes delivered as the action argument of ItemClickListener.onActionClick; they form
     * a separate domain from the view-type codes, so equal numbers do not clash.
     */
    public static final int ACTION_VOTE_UP = 0;
    public static final int ACTION_VOTE_DOWN = 1;
    public static final int ACTION_SETINGS = 2;
    public static final int ACTION_IMAGE_SHOW = 5;
    public static final int ACTION_IMAGE_HIDE = 6;

    /**
     * Passed into each holder's constructor, so holders created before setOnItemClickListener is
     * called keep the old listener.
     */
    protected ItemClickListener mItemClickListener;
    protected boolean mHasTopMargin;
    Message mMessage;
    protected WSBaseActivity mActivity;

    /**
     * mObjects starts as an empty list, so getItemViewType has nothing to index until items are
     * added.
     */
    public MessageBaseAdapter(WSBaseActivity activity, boolean hasTopMargin, Message message) {
        mObjects = new ArrayList<>();
        mActivity = activity;
        mMessage = message;
        mHasTopMargin = hasTopMargin;
    }

    /**
     * Static so holders can call it without an adapter; SRC_ATOP keeps the icon's shape and
     * replaces its color. A DARK scheme uses the dark primary color, BLACK uses plain black and
     * any other scheme uses the text-and-icons color.
     */
    public static void colorizeUserIcon(View userImage) {
        try {
            DefaultSettings settings = DefaultSettings.getInstance();
            ColorScheme colorScheme = settings.getSettings().getStyle().getAppearance().getColor_scheme();
            DefaultSettings.AppColors mColors = settings.getSettings().getStyle().getColors();
            Drawable d = ResourcesCompat.getDrawable(userImage.getResources(),
                    R.drawable.icon_user, null);
            // If the drawable cannot be loaded, no filter is applied and the background is set to
            // null on the next step.
            if (d != null) {
                if (colorScheme.equals(ColorScheme.DARK)) {
                    d.setColorFilter(mColors.getDark_primary_color(), PorterDuff.
                            Mode.SRC_ATOP);
                } else if (colorScheme.equals(ColorScheme.BLACK)) {
                    d.setColorFilter(Color.BLACK, PorterDuff.
                            Mode.SRC_ATOP);
                } else
                    d.setColorFilter(mColors.getText_icons_color(), PorterDuff.
                            Mode.SRC_ATOP);
            }
            userImage.setBackground(d);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The header is decided by position alone, whatever object sits at index 0.
     */
    private boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    public ArrayList<Object> filterData(String query) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // For a list of [message, TXT reply, PIC reply], this returns 0, 1 and 2 in order.
        if (isHeader(position)) {
            return HEADER;
        } else {
            // A Message found past index 0 is not cast to Reply; it gets -1 and therefore an empty
            // holder.
            if (mObjects.get(position) instanceof Message) return -1;
            // Any object that is neither a Message nor a Reply fails this cast, and a null type
            // string makes the switch throw a NullPointerException.
            String type = ((Reply) mObjects.get(position)).getType();
            switch (type) {
                case "TXT":
                    return TEXT;
                case "PIC":
                    return PIC;
                default:
                    return -1;
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false applies the parent's layout params while leaving
        // RecyclerView to attach the row itself.
        switch (viewType) {
            case HEADER:
                View view0 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_header_item, parent, false);
                return new MessageViewHolder3(view0, mActivity, mHasTopMargin, mItemClickListener);

            case TEXT:
                View view1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.reply_item, parent, false);
                return new ReplyViewHolder4(view1, mActivity, mHasTopMargin, mItemClickListener);

            case PIC:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.reply_item_pic, parent, false);
                return new ReplyViewHolder3(view, mActivity, mHasTopMargin, mItemClickListener);

            // An unlisted code, including -1, yields a bare View in an EmptyViewHolder instead of
            // an error.
            default:
                return new EmptyViewHolder(new View(mActivity));
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * In onActionClick the action code comes before the position, which is the reverse of the
     * order used by the notification and order adapters.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onActionClick(View view, int action, int position);
    }
}
