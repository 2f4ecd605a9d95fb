/*
 * Draws a circular focus marker as a Drawable: a half-transparent filled disc inside an opaque
 * accent-colored ring, both sized from the canvas it is drawn into. setColor changes the disc
 * color and requests a redraw, while the ring always uses Globals.accentColor.
 */
package com.evtetix.proshot2.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.utils.Utils;

public class FocusIndicatorView extends Drawable {

    Paint paint;
    /**
     * -1 means no custom color, so draw falls back to Globals.accentColor; since -1 is also the
     * int value of opaque white, setColor with white gives the accent fill too.
     */
    int mColor = -1;

    public FocusIndicatorView() {
        super();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {

        float width = (float) canvas.getWidth();
        float height = (float) canvas.getHeight();
        // draw the filled-in part
        if(mColor == -1) {
            paint.setColor(Globals.accentColor);
        }
        else {
            paint.setColor(mColor);
        }
        paint.setStyle(Paint.Style.FILL);
        // setAlpha has to follow setColor, because setColor replaces the alpha channel.
        paint.setAlpha(127);
        canvas.drawCircle(width/2f, height/2f, (width/2f)-Utils.convertDpToPixel(1.5f), paint);

        // draw the outline

        paint.setStrokeWidth(Globals.oneDP * 1.5f);
        paint.setColor(Globals.accentColor);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(width/2f, height/2f, (width/2f), paint);

    }

    public void setColor(int color) {
        mColor = color;
        invalidateSelf();
    }
}
