/*
 * Drives swipe gestures for RecyclerView rows. For SwipeAppViewHolder and HistoryViewHolder rows,
 * only the foreground view is translated, so the background stays visible underneath. A completed
 * swipe is forwarded with the row's adapter position to the SwipeListener. While drawing, the code
 * records in the static SWIPE_STATE whether the drag has reached a full screen width to the right
 * or left, or has returned to zero. The foreground and background views are held in fields between
 * draw calls.
 */
package com.ixlelio.wsutils.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlelio.wsutils.viewholders.HistoryViewHolder;
import com.ixlelio.wsutils.viewholders.SwipeAppViewHolder;

public class SwipeTouchCallback extends ItemTouchHelper.SimpleCallback {
    private static final String TAG = "p";
    public static final int SWIPE_STATE_MID = 0;
    /**
     * Static and mutable, so one value is shared by every instance; within this class only
     * onChildDraw writes it.
     */
    public static int SWIPE_STATE = SWIPE_STATE_MID;
    public static final int SWIPE_STATE_LEFT = 1;
    public static final int SWIPE_STATE_RIGHT = 2;
    /**
     * These fields keep the views of the last SwipeAppViewHolder or HistoryViewHolder drawn; a
     * holder of another type leaves them unchanged.
     */
    private View mForegroundView;
    private View mBackgroundView;
    private SwipeListener mListener;
    private Context mContext;

    public interface SwipeListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int layoutPosition);
    }

    /**
     * The drag and swipe direction flags go to SimpleCallback, which uses them to build the
     * movement flags.
     */
    public SwipeTouchCallback(Context context, int dragDirs, int swipeDirs, SwipeListener listener) {
        super(dragDirs, swipeDirs);
        mContext = context;
        mListener = listener;
    }


    /**
     * Every drag is reported as a successful move; no data is reordered here.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The adapter position is read when the swipe finishes, and RecyclerView reports
        // NO_POSITION (-1) if the item is no longer in the adapter.
        mListener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (viewHolder instanceof SwipeAppViewHolder) {
            mForegroundView = ((SwipeAppViewHolder) viewHolder).mViewForeground;
            mBackgroundView = ((SwipeAppViewHolder) viewHolder).mViewBackground;
        } else if (viewHolder instanceof HistoryViewHolder) {
            mForegroundView = ((HistoryViewHolder) viewHolder).mViewForeground;
            mBackgroundView = ((HistoryViewHolder) viewHolder).mViewBackground;
        }
        try {
            // A positive offset of at least the screen width is recorded as LEFT and a negative
            // one as RIGHT; any non-zero offset between those bounds leaves the previous state
            // unchanged.
            if (dX >= mContext.getResources().getDisplayMetrics().widthPixels) {
                if (SWIPE_STATE != SWIPE_STATE_LEFT) SWIPE_STATE = SWIPE_STATE_LEFT;
            } else if (dX <= -mContext.getResources().getDisplayMetrics().widthPixels) {
                if (SWIPE_STATE != SWIPE_STATE_RIGHT) SWIPE_STATE = SWIPE_STATE_RIGHT;
            } else if (dX == 0){
                if (SWIPE_STATE != SWIPE_STATE_MID) SWIPE_STATE = SWIPE_STATE_MID;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The ratio is screen width divided by background width, so the foreground moves by dX
        // scaled to the background; for example, a 1080-pixel screen with a 540-pixel background
        // gives a ratio of 2, and a 300-pixel drag moves the foreground 150 pixels.
        float ratio = 0f;
        try {
            ratio = (float) mContext.getResources().getDisplayMetrics().widthPixels
                    / (float) mBackgroundView.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the foreground view is passed to the default UI util, so the translation leaves the
        // background in place.
        getDefaultUIUtil().onDraw(c,
                recyclerView, mForegroundView, dX / ratio, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                                boolean isCurrentlyActive) {
        // Nothing is drawn over the child.
        getDefaultUIUtil();
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null) {
            getDefaultUIUtil();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        View foregroundView = null;

        // Only the two known holder types have a foreground view to reset; for any other type
        // foregroundView stays null.
        if (viewHolder instanceof SwipeAppViewHolder) {
            foregroundView = ((SwipeAppViewHolder) viewHolder).mViewForeground;
        } else if (viewHolder instanceof HistoryViewHolder) {
            foregroundView = ((HistoryViewHolder) viewHolder).mViewForeground;
        }
        // Restores the foreground view's default state once the swipe or drag ends, so a recycled
        // row does not keep the offset.
        getDefaultUIUtil().clearView(foregroundView);
    }
}
