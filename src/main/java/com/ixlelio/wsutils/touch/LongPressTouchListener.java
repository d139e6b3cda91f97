package com.ixlelio.wsutils.touch;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.ixlelio.wsutils.adapters.MessageListAdapter2;

/**
 * This listener can be attached to any view, so it accepts any actions.
 * It uses the callback of the {@link MessageListAdapter2} to forward the actions.
 */
public class LongPressTouchListener implements View.OnTouchListener
{
    /**
     * Press duration in milliseconds before code 5 is sent. It is also the delay of the re-check
     * that is posted on every event.
     */
    private static final String TAG = "a";
    private static final long mThreshold = 250L;
    private int mPosition = 0;
    /**
     * True from a sent code 5 until the matching code 6, so each goes out at most once per press.
     */
    private boolean mIsFullscreen = false;
    private long mStart = 0L;
    /**
     * Set on up or cancel and cleared only on ACTION_DOWN, so a re-check still pending from a
     * press sees that it ended.
     */
    private boolean mActionUp = false;
    private MessageListAdapter2.ItemClickListener mItemClickListener;

    public LongPressTouchListener(MessageListAdapter2.ItemClickListener itemClickListener, int position)
    {
        mItemClickListener = itemClickListener;
        mPosition = position;
    }

    /**
     * Sends code 6 on every ACTION_CANCEL, even when no code 5 went out, and marks the press as
     * ended.
     */
    private void handleCancelling(MotionEvent event, View view)
    {
        // We need to disable the onTouch events to some context, so only for the cancel
        if (event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            // User scrolling fast they will get canceled
            mItemClickListener.onActionClick(view, MessageListAdapter2.ACTION_IMAGE_HIDE, mPosition);

            mIsFullscreen = false;
            mActionUp = true;
        }
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent)
    {
        // Only ACTION_DOWN restarts the timer. A move with no prior down measures from the last
        // press, or from 0.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            mStart = System.currentTimeMillis();
            mActionUp = false;
        }

        // Each event posts a re-check to the calling thread's Looper after 250 ms. None is
        // removed, so a long stream of moves queues many of them.
        if (mItemClickListener != null)
        {
            // Re-check the press state once the threshold has passed
            final long start = mStart;
            (new Handler()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // A re-check posted during an earlier press does nothing.
                    if (start != mStart)
                    {
                        return;
                    }

                    // Still held when the re-check runs, so code 5 is sent once.
                    if (!mActionUp)
                    {
                        if (!mIsFullscreen)
                        {
                            mItemClickListener.onActionClick(view, MessageListAdapter2.ACTION_IMAGE_SHOW, mPosition);
                        }
                        mIsFullscreen = true;
                    }
                    else
                    {
                        // Released before the re-check, so code 6 is sent only if code 5 went out.
                        mActionUp = true;

                        if (mIsFullscreen)
                        {
                            mItemClickListener.onActionClick(view, MessageListAdapter2.ACTION_IMAGE_HIDE, mPosition);
                            mIsFullscreen = false;
                        }
                    }
                }
            }, mThreshold);

            // Catches a press that passed the threshold before any posted re-check ran.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE)
            {
                if (!mIsFullscreen && (System.currentTimeMillis() - mStart) > mThreshold)
                {
                    mItemClickListener.onActionClick(view, MessageListAdapter2.ACTION_IMAGE_SHOW, mPosition);
                    mIsFullscreen = true;
                }
            }
            else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
            {
                mActionUp = true;

                if (mIsFullscreen)
                {
                    mItemClickListener.onActionClick(view, MessageListAdapter2.ACTION_IMAGE_HIDE, mPosition);
                    mIsFullscreen = false;
                }
            }

            // We need to disable the onTouch events to some context, so only for the cancel
            handleCancelling(motionEvent, view);
        }

        // Not consumed, so the view's own click handling still receives the event.
        return false;
    }
}
