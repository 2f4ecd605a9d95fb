package com.evtetix.proshot2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Camera roll image with pinch zoom and pan. The image is fitted inside the view as with
 * fitCenter; the zoom goes from that fitted size up to MAX_ZOOM, and panning stops at the image's
 * edges. While zoomed, horizontal drags stay with the image instead of turning the pager's page.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 5f;

    /**
     * Pinch zoom and pan, applied in view coordinates on top of the fitted image.
     */
    private final Matrix mZoomMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mImageRect = new RectF();
    private final float[] mMatrixValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private CameraRollGestureListener mCameraRollGestureListener;
    private boolean mIsZoomed = false;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = getZoom() * detector.getScaleFactor();
                // Pinching below the fitted size snaps back to it.
                if (zoom <= 1f) {
                    mZoomMatrix.reset();
                } else {
                    float factor = Math.min(zoom, MAX_ZOOM) / getZoom();
                    mZoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                }
                applyZoom();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mIsZoomed) {
                    mZoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyZoom();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The fragment's click listener ends in onSingleTap itself, so a tap goes to the
                // click listener when there is one and to onSingleTap only otherwise.
                if (hasOnClickListeners()) {
                    performClick();
                } else if (mCameraRollGestureListener != null) {
                    mCameraRollGestureListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The same downward fling the video page takes: faster than 500 px/s, with the
                // sideways speed under half the vertical.
                if (!mIsZoomed && mCameraRollGestureListener != null
                        && velocityY > 500 && Math.abs(velocityX) < Math.abs(velocityY) * 0.5f) {
                    mCameraRollGestureListener.onSwipeDown();
                }
                return true;
            }
        });
    }

    public void setCameraRollGestureListenerListener(CameraRollGestureListener listener) {
        mCameraRollGestureListener = listener;
    }

    public boolean isZoomed() {
        return mIsZoomed;
    }

    public void resetZoom() {
        mZoomMatrix.reset();
        applyZoom();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        applyZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // A pinch must not turn the page, even when it starts at the fitted size.
        if (event.getPointerCount() > 1) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    /**
     * The pager only turns the page when no child view can scroll that way.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return mIsZoomed;
    }

    private float getZoom() {
        mZoomMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    /**
     * Fits the image, keeps the zoomed image over the whole view where it is larger than the view
     * (centred where it is smaller), and reports a change of the zoomed state.
     */
    private void applyZoom() {
        Drawable drawable = getDrawable();
        if (drawable != null && getWidth() > 0) {
            mImageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mDrawMatrix.setRectToRect(mImageRect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            RectF shown = new RectF(mImageRect);
            mDrawMatrix.mapRect(shown);
            mZoomMatrix.mapRect(shown);
            mZoomMatrix.postTranslate(edgeOffset(shown.left, shown.right, getWidth()), edgeOffset(shown.top, shown.bottom, getHeight()));
            mDrawMatrix.postConcat(mZoomMatrix);
            setImageMatrix(mDrawMatrix);
        }
        boolean isZoomed = getZoom() > 1f;
        if (isZoomed != mIsZoomed) {
            mIsZoomed = isZoomed;
            if (mCameraRollGestureListener != null) {
                mCameraRollGestureListener.zoomHappened(isZoomed);
            }
        }
    }

    private static float edgeOffset(float start, float end, float viewSize) {
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    public interface CameraRollGestureListener {
        void onSingleTap();
        void zoomHappened(boolean zoomed);
        void onSwipeDown();
    }
}
