/*
 * Renders a chat thread from Message objects as three kinds of row: the user's own messages,
 * others' messages and date separators. getMessageSenderType decides the kind by comparing the
 * sender id with the current user from the constructor or setMe, and both the view-type lookup and
 * the bubble colouring use it. Rows read from mObjectsFiltered, and the message holder also reads
 * the previous filtered item to hide a repeated sender name. Timestamps are parsed as UTC with the
 * shared mSimpleDateFormat and reformatted in the device's default time zone.
 */
package com.ixlelio.wsutils.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.User;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class MessageListAdapter extends BaseListAdapter<Object> {

    private static final String TAG = MessageListAdapter.class.getCanonicalName();
    /**
     * View-type codes returned by getMessageSenderType and read by onCreateViewHolder.
     */
    private static final int ME = 0;
    private static final int FOREIGN = 1;
    private static final int DATE = 2;
    private WSBaseActivity mActivity;
    private boolean mHasTopMargin;
    private User mMe;
    /**
     * Parser for each message's created string, shared by both holder classes.
     */
    private SimpleDateFormat mSimpleDateFormat;
    private DefaultSettings mSettings;

    public MessageListAdapter(WSBaseActivity activity, User me, boolean hasTopMargin) {
        this.mActivity = activity;
        this.mMe = me;
        this.mHasTopMargin = hasTopMargin;
        // The locale comes from the activity's resources, and the UTC zone set next means a stored
        // time of 12:00:00 is read as noon UTC before the holders reformat it locally.
        this.mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                AppUtils.getCurrentLocale(activity.getResources()));
        this.mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.mSettings = DefaultSettings.getInstance();
    }

    @Override
    public ArrayList<Object> filterData(String query) {
        return mObjects;
    }

    private int getMessageSenderType(Message message) {
        // A sender id of -1 marks a date separator rather than a real message.
        if (message.getUser_Id_From() == -1) {
            return DATE;
        }
        // With no current user or a user id of 0, every real message counts as foreign, so none is
        // drawn as the user's own.
        if (mMe == null || mMe.getId() == 0 || message.getUser_Id_From() != mMe.getId()) {
            return FOREIGN;
        }
        return ME;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads mObjectsFiltered, the same list the message holder uses for the previous row, so
        // position and item stay aligned.
        return getMessageSenderType((Message) mObjectsFiltered.get(position));
    }

    public User getMe() {
        return mMe;
    }

    /**
     * Rows bound later use the new user; rows already bound keep their layout until they are
     * rebound.
     */
    public void setMe(User me) {
        this.mMe = me;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ME and FOREIGN share MessageViewHolder and differ only in the inflated layout.
        if (viewType == DATE) {
            return new DateViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_item_date,
                    parent, false));
        } else {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(viewType == ME ? R.layout.chat_item_me :
                                    R.layout.chat_item_foreign,
                            parent, false));
        }
    }

    /**
     * Inner, non-static class so it can reach the adapter's activity, settings, date format and
     * filtered list.
     */
    public final class MessageViewHolder extends BaseViewHolder {

        private ImageView mMessageUserImage;
        private TextView mMessageContent, mMessageDate, mMessageSenderName;
        private View mMessageFrame;

        MessageViewHolder(View v) {
            super(v);
            mMessageUserImage = (ImageView) v.findViewById(R.id.chatProfileImage);
            mMessageContent = (TextView) v.findViewById(R.id.chatMessage);
            mMessageDate = (TextView) v.findViewById(R.id.chatTime);
            mMessageSenderName = (TextView) v.findViewById(R.id.chatMessageUserName);
            mMessageFrame = v.findViewById(R.id.chatMessageFrame);
        }

        @Override
        public void onBindViewHolder(Object obj, int pos) {
            try {
                Calendar instance;
                SimpleDateFormat simpleDateFormat;
                String stringDate;
                Message message = (Message) obj;
                mMessageContent.setText(message.getMessage());
                // Every row sets its sender's picture, so a reused row never keeps another's.
                if (!message.getUser_from_image().isEmpty())
                    Picasso.get().load(message.getUser_from_image())
                            .placeholder(R.drawable.user_placeholder_small)
                            .error(R.drawable.user_placeholder_small)
                            .into(mMessageUserImage, null);
                else
                    mMessageUserImage.setImageResource(R.drawable.user_placeholder_small);
                // The first row always shows the sender name; later rows compare the sender with
                // the previous filtered item. Only the branch where senders differ also makes the
                // time view visible.
                if (pos > 0) {
                    // previous message
                    Message prevMessage = (Message) mObjectsFiltered.get(pos - 1);
                    // When the sender is the same as the previous row, the name is hidden.
                    if (prevMessage.getUser_Id_From() == message.getUser_Id_From()) {
                        mMessageSenderName.setVisibility(View.GONE);
                    } else {
                        mMessageSenderName.setText(String.format(mActivity.getString(R.string.message_user_name),
                                message.getUser_From_Screenname()));
                        mMessageSenderName.setVisibility(View.VISIBLE);
                        mMessageDate.setVisibility(View.VISIBLE);
                    }
                } else {
                    mMessageSenderName.setText(String.format(mActivity.getString(R.string.message_user_name),
                            message.getUser_From_Screenname()));
                    mMessageSenderName.setVisibility(View.VISIBLE);
                }

                // Own messages then hide the name whatever the check above decided.
                int type = getMessageSenderType(message);
                android.graphics.drawable.Drawable frame;
                if (type == ME) {
                    mMessageSenderName.setVisibility(View.GONE);

                    // Own messages use in_message_bg; with no message colour the bubble is tinted
                    // with the theme's dark primary colour.
                    frame = ResourcesCompat.getDrawable(mActivity.getResources(),
                            R.drawable.in_message_bg, null);
                    if (frame != null) {
                        // A message colour tints the bubble. Color.parseColor throws on a
                        // malformed string, and the catch below then sets margin and tag and
                        // clears the time for this row.
                        if (!message.getColor().isEmpty()) {
                            // Color.parseColor throws on a malformed colour string, which sends
                            // the bind to the catch below.
                            frame.setColorFilter(Color.parseColor(message.getColor()),
                                    android.graphics.PorterDuff.Mode.SRC_ATOP);
                        } else {
                            frame.setColorFilter(mSettings.getSettings().getStyle().getColors().getDark_primary_color(),
                                    android.graphics.PorterDuff.Mode.SRC_ATOP);
                        }
                        // 0xeb is 235 of 255, leaving the bubble about 92% opaque.
                        frame.setAlpha(0xeb);

                    }
                    mMessageFrame.setBackground(frame);
                } else {
                    // Others' messages use out_message_bg with the same tinting and alpha steps.
                    frame = ResourcesCompat.getDrawable(mActivity.getResources(),
                            R.drawable.out_message_bg, null);
                    if (frame != null) {
                        if (!message.getColor().isEmpty()) {
                            frame.setColorFilter(Color.parseColor(message.getColor()),
                                    android.graphics.PorterDuff.Mode.SRC_ATOP);
                        } else {
                            // Without a message colour, the light primary colour is passed through
                            // ColorUtils.darker with a factor of 1.0f.
                            frame.setColorFilter(ColorUtils.darker(mSettings.getSettings().getStyle()
                                            .getColors().getLight_primary_color(), 1.0f),
                                    android.graphics.PorterDuff.Mode.SRC_ATOP);
                        }
                        frame.setAlpha(0xeb);

                    }
                    mMessageFrame.setBackground(frame);
                }

                // The tag is the Message itself, unlike ContainerViewHolder, which tags the
                // holder.
                BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, pos, 1);
                itemView.setTag(message);
                instance = Calendar.getInstance();
                // parse throws ParseException on a malformed created string, and the catch then
                // blanks the time.
                instance.setTime(mSimpleDateFormat.parse(message.getCreated()));
                // Shows hours and minutes in the device's default zone; a message created at noon
                // UTC shows 13:00 in a zone one hour ahead.
                simpleDateFormat = new SimpleDateFormat("HH:mm", AppUtils.getCurrentLocale(mActivity.getResources()));
                stringDate = simpleDateFormat.format(instance.getTime());
                mMessageDate.setText(stringDate);
            } catch (Throwable e) {
                e.printStackTrace();
                BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, pos, 1);
                itemView.setTag(obj);
                mMessageDate.setText("");
            }
        }

        @Override
        public void onViewRecycled() {

        }

    }

    /**
     * Separator row showing the day of a message whose sender id is -1.
     */
    public final class DateViewHolder extends BaseViewHolder {

        private TextView mChatDate;

        DateViewHolder(View v) {
            super(v);
            mChatDate = (TextView) v.findViewById(R.id.chatDate);
        }

        @Override
        public void onBindViewHolder(Object obj, int pos) {
            try {
                Calendar instance;
                SimpleDateFormat simpleDateFormat;
                String stringDate;
                Message message = (Message) obj;

                instance = Calendar.getInstance();
                instance.setTime(mSimpleDateFormat.parse(message.getCreated()));
                // Pattern gives the short weekday, day of month, full month name and year, in the
                // activity's locale.
                simpleDateFormat = new SimpleDateFormat("EE dd. MMMM yyy", AppUtils.getCurrentLocale(mActivity.getResources()));
                stringDate = simpleDateFormat.format(instance.getTime());
                mChatDate.setText(stringDate);
                // Separator text takes the secondary text colour from the shared settings.
                mChatDate.setTextColor(mSettings.getSettings().getStyle().getColors().getSecondary_text_color());

                // Unlike the message holder, margin and tag sit inside the try, so a parse failure
                // skips them for this row.
                BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, pos, 1);
                itemView.setTag(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onViewRecycled() {

        }

    }
}
