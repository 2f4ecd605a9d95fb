/*
 * Draws a histogram panel: a rounded, filled background, then an int array shown as a filled
 * outline, vertical bars or top marks. The HISTOGRAM_TYPE user preference, read on every draw,
 * picks the style. setData stores the array and asks for a redraw from any thread, and clear
 * zeroes the array in place. onDraw spreads the elements as evenly spaced columns across the width
 * and reads its colors from Globals each time.
 */
package com.evtetix.proshot2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.evtetix.proshot2.utils.Utils;

import java.util.Arrays;

public class ViewHistogram extends View {
    Context mContext;
    Path mHistogramPath = new Path();
    Path mPath = new Path();
    Paint mPaint;
    Paint mBackgroundPaint;
    /**
     * Bin values from setData, held by reference; while this is null, only the background is
     * drawn.
     */
    int[] mBarsArray = null;
    int orientation = 1;

    public ViewHistogram(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mHistogramPath = new Path();
        mPaint = new Paint() {
            {
                setStrokeCap(Cap.ROUND);
                setAntiAlias(false);
            }
        };
        mBackgroundPaint = new Paint() {
            {
                setStrokeCap(Cap.SQUARE);
                setStrokeWidth(Utils.convertDpToPixel(1.0f));
                setAntiAlias(true);
            }
        };
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float histogramMargins = Utils.convertDpToPixel(2.0f);
        float Width = (float)getWidth();
        float Height = (float)getHeight();

        //background
        mPath.reset();
        // The background outline runs counter-clockwise from the top-right, inset by the stroke
        // width, and each corner is a quadratic curve whose control point is the corner itself.
        float cornerRadius = Utils.convertDpToPixel(getResources().getDimension(R.dimen.cornerRadius)/2.0f);
        float strokeWidth = Utils.convertDpToPixel(1.0f);
        mPath.moveTo(Width-strokeWidth-strokeWidth,cornerRadius-strokeWidth);
        mPath.quadTo(Width-strokeWidth-strokeWidth,strokeWidth,Width-strokeWidth-cornerRadius-strokeWidth,strokeWidth);
        mPath.lineTo(cornerRadius,strokeWidth);
        mPath.quadTo(strokeWidth,strokeWidth,strokeWidth,cornerRadius);
        mPath.lineTo(strokeWidth,Height-cornerRadius-strokeWidth);
        mPath.quadTo(strokeWidth,Height-strokeWidth,cornerRadius-strokeWidth,Height-strokeWidth);
        mPath.lineTo(Width-strokeWidth-cornerRadius,Height-strokeWidth);
        mPath.quadTo(Width-strokeWidth-strokeWidth,Height-strokeWidth,Width-strokeWidth-strokeWidth,Height-cornerRadius-strokeWidth);
        mPath.lineTo(Width-strokeWidth-strokeWidth,cornerRadius-strokeWidth);

        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(Globals.backgroundBlackColor);
        canvas.drawPath(mPath,mBackgroundPaint);

        mHistogramPath.reset();
        mHistogramPath.moveTo(0,Height-histogramMargins);
        mPaint.setStrokeWidth(Utils.convertDpToPixel(1.25f));
        if (mBarsArray != null) {
            // The baseline sits one dp plus the margin above the bottom. A bin of value v rises
            // v/1.2 px from it and is clamped so it never climbs above stroke width plus margin
            // from the top, so a value of 120 draws 100 px tall.
            float mTop = Height - Globals.oneDP;
            int mLeft = (int)mPaint.getStrokeWidth() + (int) histogramMargins*1;
            //line style
            if (Globals.userPrefs.getUserPrefsInt("HISTOGRAM_TYPE") == 1) {
                mHistogramPath.moveTo(mLeft, mTop - histogramMargins);
                float y = 0.0f;
                for (int i = 0; i < this.mBarsArray.length; i++) {
                    // Bin i lands at i times (Width - 2*margins)/length, offset by mLeft, so 256
                    // bins over 512 px of usable width put bin 10 at 20 px past mLeft.
                    int x = (int) ((float) i * ((Width - 2 * histogramMargins)/this.mBarsArray.length)) + mLeft;
                    y = Math.max(mTop - histogramMargins - this.mBarsArray[i]/1.2f,(int)mPaint.getStrokeWidth()+histogramMargins);
                    mHistogramPath.lineTo(x,y);
                }
                // Drops to the baseline at the right edge so the fill covers the area under the
                // curve; y keeps the last bin's height, or 0 if the array is empty.
                mHistogramPath.lineTo(Width-mLeft,y);
                mHistogramPath.lineTo(Width-mLeft,mTop - histogramMargins);

                mPaint.setColor(Globals.outlineColor);
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawPath(mHistogramPath,mPaint);

                // The same path is stroked again in white, over the fill, to outline it.
                mPaint.setStrokeWidth(Globals.oneDP);
                mPaint.setColor(Color.WHITE);
                mPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(mHistogramPath,mPaint);
            //normal line style
            } else if (Globals.userPrefs.getUserPrefsInt("HISTOGRAM_TYPE") == 2) {
                // One vertical segment per bin, from the baseline up to its clamped height.
                for (int i = 0; i < this.mBarsArray.length; i++) {
                    int x = (int) ((float) i * ((Width - 2 * histogramMargins)/this.mBarsArray.length)) + mLeft;
                    mHistogramPath.moveTo(x,mTop-histogramMargins);
                    mHistogramPath.lineTo(x,Math.max(mTop - histogramMargins - this.mBarsArray[i]/1.2f,(int)mPaint.getStrokeWidth()+histogramMargins));
                }

                mPaint.setColor(Color.WHITE);
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawPath(mHistogramPath,mPaint);
            }
            else if (Globals.userPrefs.getUserPrefsInt("HISTOGRAM_TYPE") == 3) {
                for (int i = 0; i < this.mBarsArray.length; i++) {
                    int x = (int) ((float) i * ((Width - 2 * histogramMargins)/this.mBarsArray.length)) + mLeft;
                    // Both endpoints sit at the bin's height and only separate when y falls within
                    // the top margin, so each bin shows as a short mark at its top rather than a
                    // full bar.
                    float y = mTop - histogramMargins - this.mBarsArray[i]/1.2f;
                    mHistogramPath.moveTo(x,Math.max(y,(int)mPaint.getStrokeWidth()));
                    mHistogramPath.lineTo(x,Math.max(y,(int)mPaint.getStrokeWidth()+histogramMargins));
                }

                mPaint.setColor(Color.WHITE);
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawPath(mHistogramPath,mPaint);
            }
        }
    }

    public void setData(int[] newData) {
        mBarsArray = newData;
        // invalidate has to run on the UI thread, so calls from other threads post it through the
        // hosting Activity, which needs mContext to be an Activity.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ((Activity) mContext).runOnUiThread(() -> invalidate());
        } else {
            invalidate();
        }
    }
    public void clear() {
        // The array is zeroed in place, so the caller's array given to setData is cleared too; a
        // null or empty array triggers no redraw.
        if (mBarsArray != null && mBarsArray.length > 0) {
            Arrays.fill(mBarsArray, 0);
            invalidate();
        }
    }

    public void setOrientation(int mOrientation) {
        orientation = mOrientation;
        invalidate();
    }
}
