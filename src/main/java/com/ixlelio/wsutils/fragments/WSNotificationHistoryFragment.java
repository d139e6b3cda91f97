/*
 * Shows the notification history saved for the current app id as a list, and lets the user open an
 * entry, toggle its mark, delete it, or clear the whole history. The history is stored as a Gson
 * JSON list under one SharedPreferences key built from the app id and package name. The static
 * read, save and delete helpers at the end are the only code in this class that touches that key,
 * and saveNotificationToHistory appends one entry without needing the fragment. onCreateView loads
 * and sorts the stored list into both mHistory and the adapter. A swipe records the revealed
 * buttons' screen regions and the row position in onSwiped, and a later ACTION_DOWN inside those
 * regions calls removeItem or tagItem, which write the list back at once.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.recycler.SpacingItemDecoration;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.NotificationHistoryAdapter;
import com.ixlelio.wsutils.adapters.SwipeTouchCallback;
import com.ixlelio.wsutils.viewholders.HistoryViewHolder;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.adapters2.WorldShakingDeepLinkHandler;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.comparators.NotificationHistoryComparator;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WSNotificationHistoryFragment extends BaseFragment  implements SwipeTouchCallback.SwipeListener {

    private final String TAG = getClass().getCanonicalName();

    /**
     * Base of the storage key; the full key is this value, the app id and the package name joined
     * by underscores, e.g. "NOTIFICATION_HISTORY_42_com.example.app" for app id 42.
     */
    private static final String KEY_NOTIFICATION_HISTORY = "NOTIFICATION_HISTORY";

    private GNTRecyclerView mRecyclerView;

    private NotificationHistoryAdapter mAdapter;

    private MenuItem mTrashIcon;

    private TextView mItems;

    private RelativeLayout mFrame;

    private TextView mEmptyView;

    private ProgressWheel mLoadingWheel;

    /**
     * Sorted copy of the stored history that removeItem and tagItem index with mCurrentPosition;
     * stays null when nothing is stored.
     */
    private ArrayList<DefaultSettings.MenuEntry> mHistory;

    /**
     * Screen-coordinate rectangles set in onSwiped and tested by the touch listener; all three
     * must be non-null before a tap can act.
     */
    private Rect mDeleteRegion;
    private Rect mTagRegion;
    private Rect mItemRegion;
    private ItemTouchHelper.Callback mItemTouchHelperCallback;

    /**
     * Adapter position of the most recently swiped row, used by removeItem and tagItem to pick the
     * entry they change.
     */
    private int mCurrentPosition = 0;

    public WSNotificationHistoryFragment() {
        // Without this call the options menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    public static WSNotificationHistoryFragment newInstance() {
        return new WSNotificationHistoryFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.notification_history_menu, menu);
        mTrashIcon = menu.findItem(R.id.delete).setIcon(R.drawable.icon_delete);
        ThemeUtils.setAppBarIconColor(getContext(), mTrashIcon);
        // The menu can be built before or after onCreateView has loaded the history, so the icon
        // is only turned visible when a non-empty list is already loaded; setHeader and deleteAll
        // hide it again.
        if (mHistory != null && mHistory.size() > 0) mTrashIcon.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.delete) {
            showDeleteAllDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification_history, container, false);
        // Any failure while building the view is printed and the inflated root is still returned,
        // so a partial screen is shown rather than a crash.
        try {
            mRecyclerView = (GNTRecyclerView) rootView.findViewById(R.id.recycler_view);
            mLoadingWheel = (ProgressWheel) rootView.findViewById(R.id.loading_wheel);
            mEmptyView = (TextView) rootView.findViewById(R.id.empty_view);
            mItems = (TextView) rootView.findViewById(R.id.notification_items);
            mFrame = (RelativeLayout) rootView.findViewById(R.id.notification_frame);

            Drawable background = ResourcesCompat.getDrawable(getResources(), R.drawable.bubble_background, null);
            if (background != null) {
                // MULTIPLY tints the bubble drawable with the semi-transparent black colour before
                // it becomes the header frame's background.
                background.setColorFilter(getResources().getColor(R.color.BlackTransparent66), PorterDuff.Mode.MULTIPLY);
                mFrame.setBackground(background);
            }

            mAdapter = new NotificationHistoryAdapter(mActivity);
            mAdapter.setOnItemClickListener(mOnItemClickListener);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            mRecyclerView.setAdapter(mAdapter);

            // The helper callback receives this fragment as its SwipeListener, so completed swipes
            // arrive in onSwiped below.
            mItemTouchHelperCallback = new SwipeTouchCallback(getContext(), ItemTouchHelper.DOWN, ItemTouchHelper.LEFT, this);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(mItemTouchHelperCallback);
            itemTouchHelper.attachToRecyclerView(mRecyclerView);

            // Taps on the delete or tag button revealed by a swiped row
            mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event != null) {
                        // Only the initial press is tested; raw coordinates are used because the
                        // stored regions are in screen coordinates, not RecyclerView-local ones.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Point touch = new Point((int) event.getRawX(), (int) event.getRawY());
                            if (SwipeTouchCallback.SWIPE_STATE == SwipeTouchCallback.SWIPE_STATE_RIGHT) {
                                if (mDeleteRegion != null && mItemRegion != null && mTagRegion != null) {
                                    // The delete region is tested first, so a tap inside it never
                                    // reaches the tag branch; either action also requires the tap
                                    // to fall within the swiped row's vertical band.
                                    if (mDeleteRegion.contains(touch.x, touch.y)) {
                                        if (mItemRegion.contains(touch.x, touch.y)) {
                                            removeItem();
                                        }
                                    } else if (mTagRegion.contains(touch.x, touch.y)) {
                                        if (mItemRegion.contains(touch.x, touch.y)) {
                                            tagItem();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    v.performClick();
                    // Returning false lets the RecyclerView still handle the event itself, so
                    // scrolling and clicks keep working.
                    return false;
                }
            });

            int dividerColor = ThemeUtils.getBackgroundColor(getContext());
            // The spacing decoration is only added when settings are available; otherwise rows are
            // drawn without the coloured divider.
            if (mSettings != null) {
                DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                DefaultSettings.AppColors appColors = mSettings.getSettings().getStyle().getColors();
                if (colorScheme.equals(DefaultSettings.ColorScheme.DARK)) {
                    dividerColor = appColors.getDark_primary_color();
                } else if (colorScheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                    dividerColor = appColors.getDivider_color();
                } else if (colorScheme.equals(DefaultSettings.ColorScheme.WHITE)) {
                    dividerColor = ResourcesCompat.getColor(getResources(), R.color.GreyTransparent33, null);
                }
                DefaultSettings.BackgroundMode backgroundMode =  mSettings.getSettings().getStyle().getAppearance().getBackgroundMode();
                // For a radial-gradient background the chosen divider colour is passed through
                // adjustAlpha with 0.2 after the scheme colour is picked, so this step must stay
                // after the scheme branches.
                if (backgroundMode.equals(DefaultSettings.BackgroundMode.RADIALGRADIENT)) {
                    dividerColor = ColorUtils.adjustAlpha(dividerColor, 0.2f);
                }

                int spacing = (int) getResources().getDimension(R.dimen.item_divider_height_large);
                mRecyclerView.addItemDecoration(new SpacingItemDecoration(dividerColor, spacing));
            }

            String app_id = App.readAppID(getContext());

            try {
                mHistory = readNotificationHistory(getContext(),app_id);
                // A null or empty result leaves the adapter empty, so setHeader hides the banner
                // and the empty view takes over.
                if ( mHistory != null && mHistory.size() > 0) {
                    try {
                        // A failing comparator only leaves the list unsorted; the entries are
                        // still shown below.
                        Collections.sort( mHistory, new NotificationHistoryComparator());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mAdapter.addAll((ArrayList) mHistory);
                    mAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Must run after the adapter is filled, since the banner text and visibility come from
            // the adapter's item count.
            setHeader();

            mRecyclerView.setEmptyView(mEmptyView);

            mLoadingWheel.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // Swipes delivered after the fragment is detached are ignored because getResources and
        // mActivity need an attached fragment.
        if (isAdded()) {
            if (viewHolder instanceof HistoryViewHolder) {
                HistoryViewHolder historyViewHolder = (HistoryViewHolder) viewHolder;
                TextView delete = historyViewHolder.mDelete;
                TextView tag = historyViewHolder.mTag;
                DisplayMetrics metrics = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;

                // Delete button strip at the right edge: with a 1080 px wide screen and a 200 px
                // delete button it spans x 880 to 1080 over the full height.
                mDeleteRegion = new Rect(width - delete.getWidth(), 0, width, height);
                // The tag region uses the screen height multiplied by the screen density as its
                // bottom edge. The delete region uses the plain height. The item region covers
                // only the swiped row on screen.
                mTagRegion = new Rect(width - (delete.getWidth() + tag.getWidth()), 0, width - (delete.getWidth()), (int) (height * AppUtils.getScreenDensity(getResources())));
                int[] rowLocation = new int[2];
                viewHolder.itemView.getLocationOnScreen(rowLocation);
                // A row whose top is at screen y 400 and whose height is 180 gives an item band of
                // y 400 to 580 across the full width.
                mItemRegion = new Rect(0, rowLocation[1], width, rowLocation[1] + viewHolder.itemView.getHeight());

                mCurrentPosition = position;
            }
        }
    }

    private NotificationHistoryAdapter.ItemClickListener mOnItemClickListener = new NotificationHistoryAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (isAdded()) {
                if (mAdapter != null) {
                    try {
                        DefaultSettings.MenuEntry menuEntry = (DefaultSettings.MenuEntry) mAdapter.get(position);
                        if (menuEntry != null) {
                            menuEntry.setBadgeStateNew(false);
                            menuEntry.setIsMarked(false);
                            // Runs before saving, so the stripped id is persisted and used by the
                            // deep link handler below.
                            filterPrefix(menuEntry);
                            mAdapter.notifyItemChanged(position, menuEntry);

                            String app_id = App.readAppID(getContext());
                            // Saves the adapter's whole list, not mHistory, so the cleared badge,
                            // cleared mark and stripped id are written to storage before the entry
                            // is opened.
                            saveNotificationHistory(getContext(), app_id, (ArrayList) mAdapter.getAll());

                            WorldShakingDeepLinkHandler deepLinkHandler = new WorldShakingDeepLinkHandler(mActivity);
                            deepLinkHandler.openObjectFromJSON(menuEntry);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onActionClick(View view, int position, int viewId) {

        }
    };

    // Strips the first id prefix found, checked in a fixed order
    private void filterPrefix(DefaultSettings.MenuEntry notificationItem) {
        // Null fields are read as empty strings so the checks below need no null tests; setters
        // are only called for the field that matches.
        String content_id =  "";
        if (notificationItem.getContent_id() != null) {
            content_id = notificationItem.getContent_id();
        }

        String container_id =  "";
        if (notificationItem.getContainer_id() != null) {
            container_id = notificationItem.getContainer_id();
        }

        String channel =  "";
        if (notificationItem.getChannel() != null) {
            channel = notificationItem.getChannel();
        }

        String app_id =  "";
        if (notificationItem.getAppId() != null) {
            app_id = notificationItem.getAppId();
        }

        String post_id =  "";
        if (notificationItem.getPostId() != null) {
            post_id = notificationItem.getPostId();
        }

        String prefix_content = "content_id_";
        if (!content_id.isEmpty() && content_id.contains(prefix_content)) {
            notificationItem.setContent_id(content_id.replace(prefix_content, ""));
            return;
        }

        prefix_content = "container_id_";
        if (!container_id.isEmpty() && container_id.contains(prefix_content)) {
            notificationItem.setContainer_id(container_id.replace(prefix_content, ""));
            return;
        }

        prefix_content = "channel_id_";
        if (!channel.isEmpty() && channel.contains(prefix_content)) {
            notificationItem.setChannel(channel.replace(prefix_content, ""));
            return;
        }

        prefix_content = "app_id_";
        if (!app_id.isEmpty() && app_id.contains(prefix_content)) {
            notificationItem.setAppId(app_id.replace(prefix_content, ""));
            return;
        }

        prefix_content = "post_id_";

        if (!post_id.isEmpty() && post_id.contains(prefix_content)) {
            notificationItem.setPostId(post_id.replace(prefix_content, ""));
        }
    }

    private void showDeleteAllDialog() {
        if (isAdded()) {
            // Only the positive button clears anything; the negative button just closes the
            // dialog.
            DialogFactory.createYesNoDialog(mActivity, getString(R.string.yes),
                    getString(R.string.no),
                    getString(R.string.delete),
                    AppUtils.getPoliteText(getContext(), R.string.polite_delete_notification_history, R.string.delete_notification_history),
                    new DialogFactory.DialogClickListener() {
                        @Override
                        public void onPositiveClick(androidx.appcompat.app.AlertDialog dialog) {
                            dialog.dismiss();
                            deleteAll();
                        }

                        @Override
                        public void onNegativeClick(androidx.appcompat.app.AlertDialog dialog) {
                            dialog.dismiss();
                        }

                    }).show();
        }
    }

    private void removeItem() {
        if (isAdded()) {
            try {
                // The entry is removed and saved first, then the adapter is rebuilt from mHistory,
                // so list and storage match; any failure, such as a null mHistory or an
                // out-of-range position, is printed and nothing else happens.
                mHistory.remove(mCurrentPosition);
                String app_id = App.readAppID(getContext());
                saveNotificationHistory(mActivity, app_id,  mHistory);
                mAdapter.clear();
                mAdapter.addAll((ArrayList) mHistory);
                mAdapter.notifyDataSetChanged();
                setHeader();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void tagItem() {
        if (isAdded()) {
            try {
                // Toggles the mark on the mHistory entry and the adapter entry at the same
                // position, so the row refreshed below and the list saved afterwards both carry
                // the new value.
                boolean value = !mHistory.get(mCurrentPosition).isMarked();
                mHistory.get(mCurrentPosition).setIsMarked(value);
                ((DefaultSettings.MenuEntry) mAdapter.get(mCurrentPosition)).setIsMarked(value);
                mAdapter.notifyItemChanged(mCurrentPosition);

                String app_id = App.readAppID(getContext());
                saveNotificationHistory(getContext(),app_id, mHistory);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Zero items hides the count banner and trash icon, one item uses the singular string, and any
     * other count uses the plural string with the count filled in.
     */
    private void setHeader() {
        if (mAdapter != null && mAdapter.getAll().size() == 0) {
            mFrame.setVisibility(View.GONE);
            if (mTrashIcon != null) mTrashIcon.setVisible(false);
        } else if (mAdapter != null && mAdapter.getAll().size() == 1) {
            mItems.setText(getResources().getString(R.string.notification_history_item, mAdapter.getAll().size()));
        } else {
            mItems.setText(getResources().getString(R.string.notification_history_items, mAdapter.getAll().size()));
        }
    }

    private void deleteAll() {
        String app_id = App.readAppID(getContext());
        // Clears the stored key first, then resets the screen: hides the trash icon and banner and
        // empties the adapter so the empty view shows.
        deleteNotificationHistory(mActivity, app_id);
        mRecyclerView.setEmptyView(mEmptyView);
        mTrashIcon.setVisible(false);
        mFrame.setVisibility(View.GONE);
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    public static void deleteNotificationHistory(Context context, String app_id) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // apply writes in the background, so this returns before the removal reaches disk,
            // unlike the save methods, which use commit.
            prefs.edit().remove(KEY_NOTIFICATION_HISTORY + "_" + app_id + "_" + context.getPackageName()).apply();
        }
    }

    /**
     * Reads the stored list, appends the new entry at the end and writes the whole list back;
     * returns commit's result, or false when context is null.
     */
    public static boolean saveNotificationToHistory(Context context, String app_id, DefaultSettings.MenuEntry notificationItem) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            ArrayList<DefaultSettings.MenuEntry> oldItems = null;
            if (readNotificationHistory(context,app_id) != null) {
                oldItems = readNotificationHistory(context,app_id);
            } else {
                oldItems = new ArrayList<DefaultSettings.MenuEntry>();
            }
            // A null entry is not added, but the existing list is still written back unchanged.
            if (oldItems != null && notificationItem != null) {
                oldItems.add(notificationItem);
            }
            return prefs.edit().putString(KEY_NOTIFICATION_HISTORY + "_" + app_id + "_" + context.getPackageName(), new Gson().toJson(oldItems)).commit();
        }
        return false;
    }

    public static boolean saveNotificationHistory(Context context, String app_id, ArrayList<DefaultSettings.MenuEntry> notificationItems) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // Overwrites the stored list with exactly the given one; commit writes synchronously
            // and returns whether the write succeeded.
            return prefs.edit().putString(KEY_NOTIFICATION_HISTORY + "_" + app_id + "_" + context.getPackageName(), new Gson().toJson(notificationItems)).commit();
        }
        return false;
    }

    /**
     * Returns the stored list, null when the key has never been written, and an empty list when
     * context is null, so callers must handle both null and empty.
     */
    public static ArrayList<DefaultSettings.MenuEntry> readNotificationHistory(Context context,String app_id) {
        if (context != null) {
            ArrayList<DefaultSettings.MenuEntry> notificationHistory = null;
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            Gson gson = new Gson();
            Type type = new TypeToken<List<DefaultSettings.MenuEntry>>() {
            }.getType();
            notificationHistory = gson.fromJson(prefs.getString(KEY_NOTIFICATION_HISTORY + "_" + app_id + "_" + context.getPackageName(), ""), type);
            // The parse above runs even when the key is missing; this second lookup with a null
            // default is what decides whether to return the parsed list or null.
            if (prefs.getString(KEY_NOTIFICATION_HISTORY + "_" + app_id+ "_" + context.getPackageName(), null) != null) {
                return notificationHistory;
            }
        } else {
            return new ArrayList<DefaultSettings.MenuEntry>();
        }
        return null;
    }
}
