/*
 * Draws a two-tone bar for a value from 0 to 1: the used part in the Globals primaryColor and the
 * rest in outlineColor, with a small gap between them. setPercent stores the value without range
 * checks and redraws; the public orientation field picks either a vertical bar filled from the
 * bottom or a horizontal bar filled from the left.
 */
package com.evtetix.proshot2.views;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.utils.Utils;

public class ProShotSlider extends View {

    Context mycontext;
    Paint paint = new Paint();
    float percent = 0.5f;
    RectF oval1;
    RectF oval2;
    RectF oval3;
    public int orientation = Configuration.ORIENTATION_PORTRAIT;

    public ProShotSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        mycontext = context;
        paint = new Paint();
        oval1 = new RectF();
        oval2 = new RectF();
        oval3 = new RectF();
        paint.setAntiAlias(true);
    }

    public void setPercent(float newPercent) {
        percent = newPercent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        float width = (float) getWidth();
        float height = (float) getHeight();
    
        float strokeWidth = Utils.convertDpToPixel(5);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Globals.getInstance().primaryColor);
        paint.setStrokeWidth(strokeWidth);

        // Only the two landscape screen-orientation constants select the vertical layout; any
        // other value, including the field's default, draws horizontally.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {

            float inversePercent = (1f - percent);

            // leave an inset on the horizontal axis
            float horizontalInset = 0.1f * strokeWidth;
            float verticalInset = 1.75f * strokeWidth;

            float xValue = (width * 0.5f) + horizontalInset;
            // The used line runs from yValue1 down to the bottom and the unused one from the top
            // to yValue2; e.g. with stroke 10, height 200 and percent 0.25, yValue1 = 182.5 × 0.75
            // + 17.5 = 154.4 and yValue2 = 187.5 × 0.75 = 140.6.
            float yValue1 = ((height - verticalInset) * inversePercent) + verticalInset;
            float yValue2 = ((height - (strokeWidth * 1.25f)) * inversePercent);

            // draw the used in value
            canvas.drawLine(xValue,
                    yValue1,
                    xValue,
                    height,
                    paint);

            // draw the unused value
            if (percent == 1.0f) {
                paint.setColor(Globals.getInstance().primaryColor);
            } else {
                paint.setColor(Globals.getInstance().outlineColor);
            }
            canvas.drawLine(xValue,
                    0,
                    xValue,
                    yValue2,
                    paint);

        } else {

            // leave an inset on the horizontal axis
            float horizontalInset = 1.75f * strokeWidth;
            float verticalInset = 0.1f * strokeWidth;

            float yValue = (height * 0.5f) + verticalInset;
            // With width 200, stroke 10 and percent 0.5, the used line ends at xValue3 = 187.5 ×
            // 0.5 = 93.75 and the unused one starts at xValue2 = 182.5 × 0.5 + 17.5 = 108.75.
            float xValue2 = ((width - horizontalInset) * percent) + horizontalInset;
            float xValue3 = ((width - (strokeWidth * 1.25f)) * percent);

            // draw the used in value
            canvas.drawLine(0,
                    yValue,
                    xValue3,
                    yValue,
                    paint);

            // draw the unused value
            if (percent == 1.0f) {
                paint.setColor(Globals.getInstance().primaryColor);
            } else {
                paint.setColor(Globals.getInstance().outlineColor);
            }
            canvas.drawLine(xValue2,
                    yValue,
                    width,
                    yValue,
                    paint);
        }

    }
}
