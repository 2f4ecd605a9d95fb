package com.evtetix.proshot2.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.animation.DecelerateInterpolator;

import com.evtetix.proshot2.Globals;

/**
 * A TextureView that measures itself to the largest size of the given aspect ratio that fits in
 * the space its parent offers. Until an aspect ratio is set it takes the whole space.
 */
public class AutoFitTextureView extends TextureView {

    /**
     * Width divided by height; 0 means no aspect ratio yet.
     */
    private float mAspectRatio = 0;
    private ValueAnimator mAspectRatioAnimator;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the ratio of width to height counts, so 4000 x 3000 and 4 x 3 give the same size. With
     * animate the size moves to the new ratio over Globals.fastAnimationSpeed, the time the
     * callers use for the scale animation they start beside it.
     */
    public void setAspectRatio(int width, int height, boolean animate) {
        float newAspectRatio = (float) width / height;
        if (mAspectRatioAnimator != null) {
            mAspectRatioAnimator.cancel();
            mAspectRatioAnimator = null;
        }
        if (animate && mAspectRatio != 0) {
            mAspectRatioAnimator = ValueAnimator.ofFloat(mAspectRatio, newAspectRatio);
            mAspectRatioAnimator.setDuration(Globals.fastAnimationSpeed);
            mAspectRatioAnimator.setInterpolator(new DecelerateInterpolator(2f));
            mAspectRatioAnimator.addUpdateListener(animation -> {
                mAspectRatio = (float) animation.getAnimatedValue();
                requestLayout();
            });
            mAspectRatioAnimator.start();
        } else {
            mAspectRatio = newAspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mAspectRatio == 0) {
            setMeasuredDimension(width, height);
        } else if (width < height * mAspectRatio) {
            // The width is the limit, e.g. 1080 x 2340 at 3:4 gives 1080 x 1440.
            setMeasuredDimension(width, Math.round(width / mAspectRatio));
        } else {
            setMeasuredDimension(Math.round(height * mAspectRatio), height);
        }
    }
}
