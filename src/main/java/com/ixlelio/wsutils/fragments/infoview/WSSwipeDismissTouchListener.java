/*
 * Turns one view into a vertically swipeable card. ACTION_DOWN records the raw start point and, if
 * the callback allows it, starts a VelocityTracker. ACTION_MOVE turns the gesture into a swipe
 * once vertical travel passes the touch slop and stays dominant, then moves and fades the view.
 * ACTION_UP chooses one of three outcomes: it slides the view away, collapses its height and calls
 * onDismiss; it calls onClick if no swipe started; or it springs the view back. Only an upward
 * drag or fling dismisses the view; a downward one springs back. The transient fields are shared
 * by these events and reset at the end of each gesture.
 */
package com.ixlelio.wsutils.fragments.infoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.wsutils.R;

/**
 * A {@link View.OnTouchListener} that lets a single view be dismissed by swiping it vertically.
 * A tap without swiping is reported as a click.
 */
public class WSSwipeDismissTouchListener implements View.OnTouchListener {

    private static final String TAG = WSSwipeDismissTouchListener.class.getCanonicalName();

    // Cached ViewConfiguration and system-wide constant values
    private int mSlop;
    /**
     * Sixteen times the system minimum. For example, a system minimum of 50 px/s requires at least
     * 800 px/s here.
     */
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    /**
     * The platform's short animation duration in milliseconds, used by every slide, fade and
     * collapse.
     */
    private long mAnimationTime;

    // Fixed properties
    private View mView;
    private Callback mCallback;
    private int mViewHeight = 1; // 1 and not 0 to prevent dividing by zero

    // Transient properties
    private Object mToken;
    private float mDownX;
    private float mDownY;
    /**
     * Vertical drag distance from the down point. It is added back to each event's local
     * coordinates at the start of onTouch.
     */
    private float mTranslationY;
    /**
     * Resting opacity. It is loaded from resources in the constructor and restored on cancel or
     * spring-back instead of full opacity.
     */
    private float mAlpha = 1f;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;
    /**
     * The signed slop, +mSlop for downward and -mSlop for upward drags. It is subtracted from the
     * translation so the view does not jump by the slop when a swipe starts.
     */
    private int mSwipingSlop;

    /**
     * The callback interface used by {@link WSSwipeDismissTouchListener} to inform its client
     * about a successful dismissal of an item.
     */
    public interface Callback {
        /**
         * Called to determine whether the given item can be dismissed.
         */
        boolean canDismiss(Object token);

        /**
         * Called when the user has touched the item.
         */
        void onClick(View view);

        /**
         * Called when the view should be dismissed.
         */
        void onDismiss(View view, Object token);
    }

    /**
     * Constructs a new swipe-to-dismiss touch listener for the given view.
     *
     * @param view     The view to make dismissable.
     * @param token    An object passed back to the callback.
     * @param callback The callback to trigger when the user has indicated that she would like
     *                 to dismiss this view.
     */
    public WSSwipeDismissTouchListener(View view, Object token, Callback callback) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = view.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        mView = view;
        // Replaces the 1f default with the configured info view opacity.
        mAlpha = AppUtils.getFloatFromResources(mView.getContext(), R.dimen.info_view_opacity);
        mToken = token;
        mCallback = callback;
    }

    /**
     * Animates the layout height from the current height down to 1 px. When the animation ends, it
     * calls onDismiss, then leaves the view transparent with zero translation and restores the
     * original height in its layout params.
     */
    private void performDismiss() {
        final ViewGroup.LayoutParams lp = mView.getLayoutParams();
        final int originalHeight = mView.getHeight();

        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(mAnimationTime);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The callback runs before the height is restored, so it sees the view collapsed
                // and fully faded.
                mCallback.onDismiss(mView, mToken);

                mView.setAlpha(0);
                mView.setTranslationY(0);
                lp.height = originalHeight;
                mView.setLayoutParams(lp);
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the animated height back through setLayoutParams, which
                // triggers a new layout pass.
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                mView.setLayoutParams(lp);
            }
        });

        animator.start();
    }



    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Shifts the event's local coordinates by the current drag offset. The gesture math below
        // uses raw screen coordinates instead.
        motionEvent.offsetLocation(0, mTranslationY);

        // The height stays below 2 until the view has been laid out, so it is read again on each
        // touch until a real height is known.
        if (mViewHeight < 2) {
            mViewHeight = mView.getHeight();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = motionEvent.getRawX();
                mDownY = motionEvent.getRawY();
                // Without a tracker, the MOVE, UP and CANCEL branches all return early, so the
                // gesture is consumed and ignored.
                if (mCallback.canDismiss(mToken)) {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(motionEvent);
                }
                // Returning true on down makes the rest of the gesture arrive at this listener.
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }

                // On cancel the view animates back to no offset and resting opacity, and the
                // gesture state is cleared.
                mView.animate()
                        .translationY(0)
                        .alpha(mAlpha)
                        .setDuration(mAnimationTime)
                        .setListener(null);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTranslationY = 0;
                mDownX = 0;
                mDownY = 0;
                mSwiping = false;
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }

                float deltaY = motionEvent.getRawY() - mDownY;
                mVelocityTracker.addMovement(motionEvent);
                // Velocities are computed in pixels per second, with no cap passed.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityY = mVelocityTracker.getYVelocity();
                float absVelocityY = Math.abs(velocityY);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                boolean dismiss = false;
                boolean dismissRight = false;
                // The distance rule dismisses once the drag exceeds half the height, using integer
                // division. For example, a 200 px card needs more than 100 px of travel.
                if (Math.abs(deltaY) > mViewHeight / 2 && mSwiping) {
                    dismiss = true;
                    dismissRight = deltaY > 0;
                } else if (mMinFlingVelocity <= absVelocityY
                        && absVelocityY <= mMaxFlingVelocity
                        && absVelocityX < absVelocityY
                        && absVelocityX < absVelocityY
                        && mSwiping) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityY < 0) == (deltaY < 0);
                    dismissRight = mVelocityTracker.getYVelocity() > 0;
                }
                // Only upward motion reaches the dismiss path. The view slides up by its full
                // height while fading to 0, then performDismiss collapses it.
                if (dismiss && !dismissRight) {
                    mView.animate().translationY(dismissRight ? mViewHeight : -mViewHeight).alpha(0)
                            .setDuration(mAnimationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    performDismiss();
                                }
                            });
                } else if (!mSwiping) {
                    mCallback.onClick(mView);
                } else {
                    // A swipe that neither went far nor fast enough springs back, and so does any
                    // downward swipe.
                    mView.animate()
                            .translationY(0)
                            .alpha(mAlpha)
                            .setDuration(mAnimationTime)
                            .setListener(null);
                }
                // The tracker is returned to the system pool and the shared state is cleared so
                // the next gesture starts fresh.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTranslationY = 0;
                mDownX = 0;
                mDownY = 0;
                mSwiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;
                // Horizontal travel must stay under half of the vertical travel. For example, with
                // a slop of 24, deltaY 30 and deltaX 10 starts a swipe because 10 < 15, but deltaX
                // 20 does not.
                if (Math.abs(deltaY) > mSlop && Math.abs(deltaX) < Math.abs(deltaY) / 2) {
                    mSwiping = true;
                    mSwipingSlop = (deltaY > 0 ? mSlop : -mSlop);
                    // Stops a parent such as a scrolling container from taking over the gesture
                    // once the swipe begins.
                    mView.getParent().requestDisallowInterceptTouchEvent(true);

                    // Cancel the view's own touch handling
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    // The pointer index is kept in the action bits so the cancel stays tied to the
                    // same pointer.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (motionEvent.getActionIndex()
                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    mView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (mSwiping) {
                    mTranslationY = deltaY;
                    // For example, deltaY -60 with a slop of 24 gives mSwipingSlop -24 and a
                    // translation of -36.
                    mView.setTranslationY(deltaY - mSwipingSlop);
                    // Opacity falls linearly to 0 at half the height and is clamped to 0..1. For
                    // example, on a 200 px card deltaY 50 gives 0.5 and deltaY 100 gives 0.
                    mView.setAlpha(Math.max(0f, Math.min(1f,
                            1f - 2f * Math.abs(deltaY) / mViewHeight)));
                    // Move events are consumed only while swiping.
                    return true;
                }
                break;
            }

        }

        // Every other path returns false so the view can keep handling the event itself.
        return false;
    }
}
