package com.ixlelio.gntutils.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixlelio.gntutils.ThemeUtils;

/**
 * Hint text ("swipe to ...") over which stripes of a strong and a weak colour keep moving from
 * left to right while the view is shown. The colours come from ThemeUtils.setSwipeTextColors.
 */
public class GNTSwipeText extends AppCompatTextView {
    private static final String TAG = GNTSwipeText.class.getName();

    /**
     * Time in which the stripes move by the width of the view.
     */
    private static final long SWIPE_DURATION = 2000;

    private int[] mColors;
    private LinearGradient mGradient;
    private final Matrix mMatrix = new Matrix();
    private ValueAnimator mAnimator;

    public GNTSwipeText(Context context) {
        super(context);
        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTSwipeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTSwipeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            updateUI();
        }
    }

    private void updateUI() {
        ThemeUtils.setSwipeTextColors(getContext(), this);
    }

    /**
     * The seven colours of the stripes, from left to right over the width of the view. The text
     * takes the first colour where no stripes are drawn.
     */
    public void setColors(int color1, int color2, int color3, int color4, int color5, int color6, int color7) {
        mColors = new int[]{color1, color2, color3, color4, color5, color6, color7};
        setTextColor(color1);
        updateGradient();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGradient();
    }

    /**
     * The stripes repeat beyond the width, so moving them by a whole width joins seamlessly.
     */
    private void updateGradient() {
        if (mColors == null || getWidth() == 0) {
            return;
        }
        mGradient = new LinearGradient(0, 0, getWidth(), 0, mColors, null, Shader.TileMode.REPEAT);
        mGradient.setLocalMatrix(mMatrix);
        getPaint().setShader(mGradient);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0, 1);
        mAnimator.setDuration(SWIPE_DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mMatrix.setTranslate(getWidth() * (float) animation.getAnimatedValue(), 0);
            if (mGradient != null) {
                mGradient.setLocalMatrix(mMatrix);
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }
}
