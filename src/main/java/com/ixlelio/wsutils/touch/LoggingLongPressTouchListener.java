/*
 * Turns a held touch into show and hide actions for the image at one list position, sent through
 * the adapter's ItemClickListener. A press counts as long once it outlasts the threshold. A
 * delayed re-check posted on each event catches a finger held still, and MOVE events catch it
 * directly. UP or CANCEL hides the image again. The fields persist between events and carry the
 * state of the current press. Every event is logged and consumed.
 */
package com.ixlelio.wsutils.touch;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.ixlelio.gntutils.GntLog;
import com.ixlelio.wsutils.adapters.MessageBaseAdapter;

public class LoggingLongPressTouchListener implements View.OnTouchListener
{
    private static final String TAG = "b";

    /**
     * Milliseconds a press must last before the image is shown.
     */
    private static final long mThreshold = 250L;
    private int mPosition = 0;
    private boolean mIsFullscreen = false;
    private long mStart = 0L;
    private boolean mActionUp = false;

    private MessageBaseAdapter.ItemClickListener mItemClickListener;

    public LoggingLongPressTouchListener(MessageBaseAdapter.ItemClickListener itemClickListener, int position)
    {
        mItemClickListener = itemClickListener;
        mPosition = position;
    }

    /**
     * CANCEL sends HIDE even when nothing is shown, and marks the press as ended so a pending
     * re-check will hide rather than show.
     */
    private void handleCancelling(MotionEvent event, View view)
    {
        // We need to disable the onTouch events to some context, so only for the cancel
        if (event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            // User scrolling fast they will get canceled
            mItemClickListener.onActionClick(view, MessageBaseAdapter.ACTION_IMAGE_HIDE, mPosition);

            mIsFullscreen = false;
            mActionUp = true;
        }
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent)
    {
        // Logs every event, including those received when no listener is set.
        GntLog.i(TAG, "Event: " + motionEvent);

        // The DOWN timestamp identifies the press; later events and re-checks compare against it.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            mStart = System.currentTimeMillis();
            mActionUp = false;
        }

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
                        // Example: a DOWN at t=1000 posts a re-check for about t=1250; a new DOWN
                        // at t=1200 sets mStart to 1200, so the old re-check sees 1000 ≠ 1200 and
                        // stops.
                        return;
                    }

                    // The finger is still down after the threshold, so the image is shown;
                    // mIsFullscreen keeps the repeated re-checks posted by MOVE events from
                    // sending SHOW again.
                    if (!mActionUp)
                    {
                        if (!mIsFullscreen)
                        {
                            mItemClickListener.onActionClick(view, MessageBaseAdapter.ACTION_IMAGE_SHOW, mPosition);
                        }
                        mIsFullscreen = true;
                    }
                    else
                    {
                        mActionUp = true;

                        if (mIsFullscreen)
                        {
                            mItemClickListener.onActionClick(view, MessageBaseAdapter.ACTION_IMAGE_HIDE, mPosition);
                            mIsFullscreen = false;
                        }
                    }
                }
            }, mThreshold);

            // Example: with DOWN at t=1000, a MOVE at t=1300 has 300 > 250 elapsed and shows the
            // image at once, without waiting for a re-check.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE)
            {
                if (!mIsFullscreen && (System.currentTimeMillis() - mStart) > mThreshold)
                {
                    mItemClickListener.onActionClick(view, MessageBaseAdapter.ACTION_IMAGE_SHOW, mPosition);
                    mIsFullscreen = true;
                }
            }
            else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
            {
                // Marks the press as ended so re-checks still pending for this press hide instead
                // of show.
                mActionUp = true;

                if (mIsFullscreen)
                {
                    mItemClickListener.onActionClick(view, MessageBaseAdapter.ACTION_IMAGE_HIDE, mPosition);
                    mIsFullscreen = false;
                }
            }

            // We need to disable the onTouch events to some context, so only for the cancel
            handleCancelling(motionEvent, view);
        }

        // Returning true consumes the event, so the view's own touch handling, such as click
        // detection, does not run.
        return true;
    }
}
