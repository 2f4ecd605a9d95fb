/*
 * A View whose onDraw strokes a ring arc sized from the view's width, redrawn whenever setPercent
 * changes the fraction it covers.
 */
package com.evtetix.proshot2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evtetix.proshot2.utils.Utils;

/**
 * Draws a circular arc, starting at the top, covering the given fraction of a full circle.
 */
public class ViewArc extends View {
    Paint paint;
    Path path;
    Context mycontext;
    /**
     * Fraction of the circle to cover; 1 draws the whole ring.
     */
    float percent = 1f;
    public boolean useAccentColor = false;
    RectF oval;

    public ViewArc(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mycontext = context;
        path = new Path();
        paint = new Paint(){{
            setColor(Globals.getInstance().semitransparentBackgroundColor);
            setStrokeCap(Cap.BUTT);
            setStrokeWidth(Utils.convertDpToPixel(1));
            setAntiAlias(true);
        }};
        oval = new RectF();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float strokeWidthDp = 5;
        float strokeWidthPx = Utils.convertDpToPixel(strokeWidthDp);

        float width = getWidth();
        float height = getHeight();
        float cx = width / 2;
        float cy = height / 2;
        // The radius comes from the width alone, inset by a full stroke width; since the stroke is
        // centred on the oval, half a stroke of margin remains at each side.
        float radius = cx - strokeWidthPx;

        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        // Otherwise the paint keeps the semitransparent background color set in the constructor.
        if (useAccentColor)
        {
            paint.setColor(Globals.getInstance().accentColor);
        }
        paint.setStrokeWidth(strokeWidthPx);

        // Angles run clockwise from three o'clock, so -90 starts at the top; a percent of 0.25
        // gives a 90 degree sweep that ends at three o'clock.
        canvas.drawArc(oval, -90, 360 * percent, false, paint);
    }

    public void setPercent(float p) {
        percent = p;
        // invalidate schedules onDraw so the new sweep appears.
        invalidate();
    }

}
