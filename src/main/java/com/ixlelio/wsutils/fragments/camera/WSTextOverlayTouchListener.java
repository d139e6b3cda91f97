/*
 * Lets the user drag a view up and down inside its RelativeLayout parent, and opens the soft
 * keyboard on a quick tap, treating the view as an EditText. The constructor sets the view's top
 * margin to the toolbar plus status bar height and sets it to half the screen width. It limits
 * drags to the band between that height and the same distance above the screen bottom, then
 * attaches the listener. Each drag sets the view's topMargin and makes the same vertical shift in
 * a shared Matrix. An event whose masked action is ACTION_INIT shifts the matrix down first and
 * marks that state for the next press.
 */
package com.ixlelio.wsutils.fragments.camera;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ixlelio.gntutils.AppUtils;

/**
 * Class which handles touch events and scale a text-view
 */
public class WSTextOverlayTouchListener
{
    private static final String    TAG          = WSTextOverlayTouchListener.class.getSimpleName();
    // These matrices will be used to scale points of the image
    private Matrix                 mMatrix      = new Matrix();

    // we can be in one of these states
    private static final int       NONE         = 0;
    private static final int       DRAG         = 1;

    /**
     * Custom action code, not one of the MotionEvent constants. The listener handles it in its
     * switch like any masked action.
     */
    public static final int        ACTION_INIT  = 20;

    /**
     * True after a quick tap, or when the constructor is told the keyboard is showing.
     */
    private boolean                mIsKeyBoardShown = false;

    private View                   mRootView;
    private Activity               mActivity;
    private int                    mWidth;
    private int                    mHeight;
    /**
     * The top limit becomes the toolbar plus status bar height; the bottom limit is the screen
     * height minus that. For example, 1920 and 200 give 1720.
     */
    private int                    mTopBoundary = 0;
    private int                    mBottomBoundary = 0;

    private Callback               mCallback;

    private long                   mStart       = 0;
    /**
     * A press released in under 100 ms counts as a tap.
     */
    private static final long      mThreshold     = 100L; // Finger threshold in millisec

    public interface Callback
    {
        void onCalled(  );
    }

    private View.OnTouchListener        mOnTouchListener = new View.OnTouchListener()
                                                      {
        private int         mMode      = NONE;

        // Remember some things for dragging
        private Matrix      mSavedMatrix = new Matrix();

        // Start point of a drag
        private PointF      mCoordinates   = new PointF();

        // Set by ACTION_INIT, so the next press undoes that downward shift with mTopBoundary
        // instead of the current top margin.
        private boolean     mInitState = false;

        // Vertical shift applied to the matrix on the last ACTION_DOWN
        private float       mDownShift = 0f;

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {

            // This cast requires the view to sit in a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

            switch( event.getAction() & MotionEvent.ACTION_MASK )
            {
            case MotionEvent.ACTION_DOWN:
                mStart = System.currentTimeMillis();
                // Each press shifts the matrix up by the view's current offset and records the
                // amount. A later drag then adds back the full offset from the saved matrix.
                if( mInitState )
                {
                    mInitState = false;
                    mMatrix.postTranslate( 0f, -mTopBoundary );
                    mDownShift = mTopBoundary;
                }
                else
                {
                    mMatrix.postTranslate( 0f, -layoutParams.topMargin );
                    mDownShift = layoutParams.topMargin;
                }

                // Storing rawY minus the margin makes later offsets absolute. With margin 150 and
                // a press at rawY 400, 250 is stored; a move to 450 then gives yOffset 200 and
                // topMargin 200.
                mCoordinates.set( 0f, event.getRawY() - layoutParams.topMargin );
                mSavedMatrix.set( mMatrix );

                mMode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                long now = System.currentTimeMillis();
                // Only a tap with a callback set opens the keyboard. The cast that follows
                // requires the view to be an EditText.
                if (now - mStart < mThreshold && mCallback != null)
                {
                    AppUtils.showSoftKeyboard( mActivity,  v );
                    ((EditText)v).setCursorVisible( true );
                    mIsKeyBoardShown = true;
                    mCallback.onCalled( );
                }

                // No move was applied since the press, so put back the shift made on ACTION_DOWN.
                if( mMode == DRAG && mMatrix.equals( mSavedMatrix ) )
                {
                    mMatrix.postTranslate( 0f, mDownShift );
                }

                mMode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if( mMode == DRAG )
                {
                        // Moves with rawY at or beyond either limit are consumed without moving
                        // the view or the matrix.
                        if( event.getRawY() <= mTopBoundary || event.getRawY() >= mBottomBoundary )
                        {
                            return true;
                        }

                        mMatrix.set( mSavedMatrix );

                        float yOffset = ( event.getRawY() - mCoordinates.y );
                        mMatrix.postTranslate( 0f, yOffset );

                        // Save new position
                        layoutParams.topMargin = (int) yOffset;
                        // Writing the params back is what moves the view; the matrix only repeats
                        // the same shift, truncated to whole pixels in the margin.
                        v.setLayoutParams( layoutParams );
                }
                break;
            case ACTION_INIT:
                // Moves the matrix down by the top limit; the next ACTION_DOWN shifts it back up
                // by the same amount.
                mMatrix.postTranslate( 0f, mTopBoundary );
                mInitState = true;
                break;
            }

            return true;
        }
    };

    /**
     * The activity must not be null, since display metrics are read from it. A null view skips
     * both attaching the listener and the layout setup, which leaves both limits at 0.
     */
    public WSTextOverlayTouchListener( Activity activity, View rootView, boolean isShowing, Callback callback )
    {
        mRootView = rootView;
        mActivity = activity;
        mIsKeyBoardShown = isShowing;
        mCallback = callback;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics( displaymetrics );

        mWidth  = displaymetrics.widthPixels;
        mHeight = displaymetrics.heightPixels;

        if( mRootView != null )
        {
            mRootView.setOnTouchListener( mOnTouchListener );

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
            int x = AppUtils.getToolbarBarHeight( activity ) + AppUtils.getStatusBarHeight( activity );
            layoutParams.topMargin = x;
            mTopBoundary = layoutParams.topMargin;
            mBottomBoundary = mHeight - mTopBoundary;
            // The view's width is fixed to half the screen width.
            layoutParams.width = mWidth / 2;
            mRootView.setLayoutParams( layoutParams );
        }
    }

    public Matrix getMatrix()
    {
        if( mMatrix == null )
        {
            mMatrix = new Matrix();
        }
        return( mMatrix );
    }

    /**
     * Exposes the listener, so callers can attach it to other views or pass it events themselves.
     */
    public View.OnTouchListener getOnTouchListener()
    {
        return( mOnTouchListener );
    }

    public boolean isKeyBoardShowing()
    {
        return( mIsKeyBoardShown );
    }

    /**
     * The listener reads mMatrix on each event, so events after this call edit the matrix passed
     * here.
     */
    public void setMatrix( Matrix matrix )
    {
        mMatrix = matrix;
    }

}
