/*
 * Draws a ring whose filled arc, as a percent of a full turn, follows mProgress. Each constructor
 * sets up the two stroke paints once through updateUI. A change of progress goes through
 * animateProgress, whose ValueAnimator hands each frame to setProgressValue, which stores the
 * value and invalidates the view so that onDraw repaints it. Only one animator is kept at a time,
 * because starting a new one or detaching the view cancels the old one. Subclasses drive the ring
 * through these protected methods with their own duration and interpolator.
 */
package com.ixlelio.gntutils.widgets;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;

/**
 * Ring that fills clockwise from the top with the progress, 0 to 100, in the accent colour on a
 * faint ring of the same colour.
 */
public class GNTCircleProgressBar extends View {
    private static final String TAG = GNTCircleProgressBar.class.getName();

    /**
     * updateUI multiplies this by the screen density, so at density 2.5 the stroke is 10 px.
     */
    private static final int STROKE_WIDTH_DP = 4;
    private static final long PROGRESS_ANIMATION_DURATION = 500;

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Progress in percent, within 0 to 100 once an animation has clamped it, and the start value
     * of the next animation.
     */
    private float mProgress = 0;
    /**
     * The running animation, or null when none runs; cancelAnimation sets it back to null.
     */
    private ValueAnimator mAnimator;

    public GNTCircleProgressBar(Context context) {
        super(context);
        updateUI();
    }

    public GNTCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateUI();
    }

    public GNTCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateUI();
    }

    /**
     * Outside the layout editor the colours follow the settings' accent colour.
     */
    private void updateUI() {
        // Fallback colour, used in the layout editor and whenever the settings cannot be read.
        int color = 0xFFCDDC39;
        if (!isInEditMode()) {
            // A failure anywhere along this chain of settings is printed and the fallback colour
            // kept, so the view still draws.
            try {
                color = DefaultSettings.getInstance().getSettings().getStyle().getColors().getAccent_color();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        float strokeWidth = STROKE_WIDTH_DP * AppUtils.getScreenDensity(getResources());
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(strokeWidth);
        // The background ring is the same colour passed through ColorUtils.adjustAlpha with factor
        // 0.3.
        mBackgroundPaint.setColor(ColorUtils.adjustAlpha(color, 0.3f));
        mForegroundPaint.setStyle(Paint.Style.STROKE);
        mForegroundPaint.setStrokeWidth(strokeWidth);
        // Round caps end the arc with a half circle; the background is a full oval and needs no
        // caps.
        mForegroundPaint.setStrokeCap(Paint.Cap.ROUND);
        mForegroundPaint.setColor(color);
    }

    /**
     * Moves the ring from the progress shown to the new one within half a second. Values outside
     * 0 to 100 are clamped.
     */
    public void setProgressWithAnimation(int progress) {
        animateProgress(progress, PROGRESS_ANIMATION_DURATION, new DecelerateInterpolator());
    }

    /**
     * Any running progress animation is cancelled first.
     */
    protected void animateProgress(float progress, long duration, TimeInterpolator interpolator) {
        cancelAnimation();
        // Starts from the value shown now, so a new target that interrupts a running animation
        // carries on from there; a target of 140 is clamped to 100 and -5 to 0.
        mAnimator = ValueAnimator.ofFloat(mProgress, Math.max(0, Math.min(100, progress)));
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(interpolator);
        // Each frame goes through setProgressValue, so a subclass that overrides it sees every
        // animated value.
        mAnimator.addUpdateListener(animation -> setProgressValue((float) animation.getAnimatedValue()));
        mAnimator.start();
    }

    protected void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Set to null so that later calls skip the cancel.
            mAnimator = null;
        }
    }

    protected void setProgressValue(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so it no longer invalidates a view that has left the window.
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on its path, so the oval is inset by half the stroke width to keep
        // the whole ring inside the view.
        float half = mForegroundPaint.getStrokeWidth() / 2;
        // The ring fits a square of the smaller content side, centred in the padded area; a 200 x
        // 100 px view without padding gives size 100, left 50 and top 0.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mRect.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(mRect, mBackgroundPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise; progress 25 gives a sweep of 90
        // degrees.
        canvas.drawArc(mRect, -90, 360 * mProgress / 100, false, mForegroundPaint);
    }
}
