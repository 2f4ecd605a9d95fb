/*
 * A View that fills its whole bounds with a round-cornered rectangle, coloured with the global
 * accent color unless setcustomColor has switched it to a given color, until resetColor switches
 * it back.
 */
package com.evtetix.proshot2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evtetix.proshot2.utils.Utils;

/**
 * Draws a filled rounded bar in the accent color or a custom color.
 */
public class ViewBar extends View {
    Paint paint;
    Path path;
    Context mContext;
    boolean useCustomColor = false;
    int customColor = Color.BLACK;

    public ViewBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        paint = new Paint();
        path = new Path();
        paint.setAntiAlias(true);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        // The path is rebuilt on each draw from the current size, so a resized view still gets a
        // full-size bar.
        path.reset();
        path.addRoundRect(0, 0, w, h, (int)Utils.convertDpToPixel(3), (int)Utils.convertDpToPixel(3), Path.Direction.CW);

        if (useCustomColor) {
            paint.setColor(customColor);
        } else {
            paint.setColor(Globals.accentColor);
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    public void setcustomColor(int _customColor) {
        this.useCustomColor = true;
        this.customColor = _customColor;
        invalidate();
    }

    public void resetColor() {
        // Invalidates only when a custom color was active, which skips a redraw that would change
        // nothing.
        if (this.useCustomColor) {
            this.useCustomColor = false;
            invalidate();
        }
    }

}
