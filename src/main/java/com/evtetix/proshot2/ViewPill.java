/*
 * Fills its bounds with a pill shape whose corner radius is half the height. The color is either a
 * custom one set through setcustomColor or the shared gray accent color, read on each draw.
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

public class ViewPill extends View {
    public ViewPill(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        paint.setAntiAlias(true);
        paint.setStrokeWidth(Utils.convertDpToPixel(1.0f));
    }

    /**
     * Field initializers run before the constructor body, so paint already exists when the
     * constructor configures it.
     */
    Paint paint = new Paint();
    Path path = new Path();
    boolean useCustomColor = false;
    int customColor = Color.BLACK;
    Context mContext;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float Width = (float)getWidth();
        float Height = (float)getHeight();

        path.reset();
        path.addRoundRect(0,0,Width,Height,Height/2.0f,Height/2.0f, Path.Direction.CW);
        if (useCustomColor) {
            paint.setColor(customColor);
        } else {
            paint.setColor(Globals.grayAccentColor);
        }
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(path,paint);
    }

    public void setcustomColor(int color) {
        useCustomColor = true;
        customColor = color;
        invalidate();
    }
    public void resetColor() {
        // Redraws only when a custom color was active, so repeated calls do nothing.
        if (useCustomColor) {
            useCustomColor = false;
            invalidate();
        }
    }

}
