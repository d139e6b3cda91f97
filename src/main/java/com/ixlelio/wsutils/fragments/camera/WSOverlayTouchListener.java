/*
 * Pans, pinch-zooms and twist-rotates an ImageView by editing one Matrix and applying it to the
 * view after each touch event. The constructor attaches the inner listener to the view. The
 * listener rebuilds the matrix from a copy saved when each gesture starts, so moves are measured
 * from the gesture's start rather than added up event by event. getMatrix and getZoom read the
 * state the listener leaves behind.
 */
package com.ixlelio.wsutils.fragments.camera;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixlelio.gntutils.camera.core.TouchUtils;

/**
 * Class which handles touch events and scales an imageview and also rotates.
 */
public class WSOverlayTouchListener
{
    // These matrices will be used to scale points of the image
    private Matrix mMatrix = new Matrix();

    // Pointer coordinates of the last multi-touch event
    private float[]          mLastEvent = null;

    // we can be in one of these 3 states
    private static final int NONE       = 0;
    private static final int DRAG       = 1;
    private static final int ZOOM       = 2;

    private ImageView        mRootView;
    /**
     * Scale factor of the latest zoom move, relative to the matrix saved when the second finger
     * went down rather than to the untouched image; it stays 0 until a zoom move happens.
     */
    private float            mZoom;

    private View.OnTouchListener  mOnTouchListener = new View.OnTouchListener()
                                              {
        // DRAG after the first finger lands, ZOOM once a second finger lands more than 10 px from
        // it, NONE after any finger lifts.
        private int     mMode      = NONE;

        // Remember some things for zooming
        private Matrix  mSavedMatrix = new Matrix();

        // Start point of a drag
        private PointF  mCoordinates   = new PointF();

        // Mid of the Finger-dragging
        private PointF  mMid         = new PointF();
        // Finger spacing when the second finger went down; later spacings are divided by it to get
        // the zoom factor.
        float           mOldDist     = 1f;
        // Finger angle when the second finger went down; rotation moves turn the image by the
        // change from this angle.
        float           mStartRot    = 0f;

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch( event.getAction() & MotionEvent.ACTION_MASK )
            {
            case MotionEvent.ACTION_DOWN:
                // Start panning
                mSavedMatrix.set(mMatrix);
                mCoordinates.set(event.getX(), event.getY());
                mMode = DRAG;
                mLastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A spacing of 10 px or less is too small to divide by, so the mode stays DRAG and
                // the matrix is not saved again.
                mOldDist = TouchUtils.spacing(event);

                // Start zooming
                if( mOldDist > 10f ){
                    mSavedMatrix.set(mMatrix);
                    TouchUtils.midPoint(mMid, event);
                    mMode = ZOOM;
                }
                // Only whether this array is null matters later: the rotation branch needs a
                // multi-touch to have started.
                mLastEvent = new float[4];
                mLastEvent[0] = event.getX(0);
                mLastEvent[1] = event.getX(1);
                mLastEvent[2] = event.getY(0);
                mLastEvent[3] = event.getY(1);
                mStartRot = TouchUtils.rotation(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture, and moves are ignored until a new
                // ACTION_DOWN starts another one.
                mMode = NONE;
                mLastEvent = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if( mMode == DRAG )
                {
                    // Starting again from the saved matrix makes the translation absolute. A press
                    // at (100, 200) followed by a move to (130, 180) gives postTranslate(30, -20)
                    // on the matrix saved at the press.
                    mMatrix.set(mSavedMatrix);
                    float dX = event.getX() - mCoordinates.x;
                    float dY = event.getY() - mCoordinates.y;
                    mMatrix.postTranslate(dX, dY);
                }
                else if (mMode == ZOOM)
                {
                    float newDist = TouchUtils.spacing(event);
                    if (newDist > 10f )
                    {
                        mMatrix.set(mSavedMatrix);
                        // For example, fingers 200 px apart at the press and 300 px apart now give
                        // mZoom 1.5, scaled around the midpoint saved at the press.
                        mZoom = newDist / mOldDist;
                        mMatrix.postScale( mZoom, mZoom, mMid.x, mMid.y);
                    }

                    // Rotates by the angle change since the second finger's press. The pivot is
                    // the matrix translation plus half the view's width and height (integer
                    // halves), both multiplied by the x scale.
                    if (mLastEvent != null && event.getPointerCount() == 3)
                    {
                        float newRot = TouchUtils.rotation(event);
                        float r = newRot - mStartRot;
                        float[] values = new float[9];
                        mMatrix.getValues(values);
                        float tx = values[2];
                        float ty = values[5];
                        float sx = values[0];
                        float xc = (mRootView.getWidth() / 2) * sx;
                        float yc = (mRootView.getHeight() / 2) * sx;
                        mMatrix.postRotate(r, tx + xc, ty + yc);
                    }
                }
                break;
            }
            // The matrix is applied after every event, including events that changed nothing.
            mRootView.setImageMatrix( mMatrix);

            // Returning true consumes each event, so the view keeps getting the rest of the
            // gesture.
            v.performClick();
            return true;
        }

    };

    /**
     * With a null view the reference is stored but no listener is attached.
     */
    WSOverlayTouchListener( ImageView rootView )
    {
        mRootView = rootView;

        if( mRootView != null )
        {
            mRootView.setOnTouchListener( mOnTouchListener );
        }
    }

    /**
     * Returns the same Matrix object the listener edits, not a copy, and creates one only if the
     * field is null.
     */
    public Matrix getMatrix()
    {
        if( mMatrix == null )
        {
            mMatrix = new Matrix();
        }
        return( mMatrix );
    }

    public float getZoom()
    {
        return( mZoom );
    }

}
