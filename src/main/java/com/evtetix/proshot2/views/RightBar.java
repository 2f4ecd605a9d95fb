/*
 * Paints a panel background with rounded, slightly inset corners along one long side, filled with
 * the Globals backgroundBlackColor and outlined with outlineColor. onDraw rebuilds the open path
 * each time from the view size and from the side chosen through setIsAlignedToRightSideOfScreen,
 * which triggers a redraw.
 */
package com.evtetix.proshot2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.utils.Utils;

public class RightBar extends LinearLayout {

    Context mycontext;
    Path path;
    Paint paint;
    /**
     * Fixed pixel sizes from dp: each corner starts 8dp in and 7dp down, and the straight edge
     * runs 1dp in from the side, between 16dp from the top and 16dp from the bottom.
     */
    float xOffset1;
    float xOffset2;
    float y1;
    float yOffset2;
    boolean isAlignedToRightSideOfScreen = false;

    public RightBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mycontext = context;
        this.setWillNotDraw(false);

        // setup the path
        path = new Path();

        // setup the paint for outlining
        paint = new Paint() {
            {
                this.setStrokeCap(Cap.SQUARE);
                this.setStrokeWidth(Utils.convertDpToPixel(1));
                this.setAntiAlias(true);
            }
        };

        // set up the specific dimensions
        xOffset1 = Utils.convertDpToPixel(8.0f);
        xOffset2 = Utils.convertDpToPixel(1.0f);
        y1 = Utils.convertDpToPixel(7.0f);
        yOffset2 = Utils.convertDpToPixel(16.0f);

    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        path.reset();

        float w = (float) getWidth();
        float h = (float) getHeight();

        // draw bezier curve
        if (isAlignedToRightSideOfScreen) {
            path.moveTo(0, 0);
            path.lineTo(w - xOffset1, y1);
            path.quadTo(w - Utils.convertDpToPixel(0.5f), Utils.convertDpToPixel(8.0f), w - xOffset2, yOffset2);
            path.lineTo(w - xOffset2, h - yOffset2);
            path.quadTo(w - Utils.convertDpToPixel(0.5f), h - Utils.convertDpToPixel(8.0f), w - xOffset1, h - y1);
            path.lineTo(0, h);
        } else {
            path.moveTo(w, 0);
            path.lineTo(xOffset1, y1);
            path.quadTo(Utils.convertDpToPixel(0.5f), Utils.convertDpToPixel(8.0f), xOffset2, yOffset2);
            path.lineTo(xOffset2, h - yOffset2);
            path.quadTo(Utils.convertDpToPixel(0.5f), h - Utils.convertDpToPixel(8.0f), xOffset1, h - y1);
            path.lineTo(w, h);
        }

        // fill the path
        paint.setColor(Globals.getInstance().backgroundBlackColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        // draw an outline
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Globals.getInstance().outlineColor);
        canvas.drawPath(path, paint);
    }

    public void setIsAlignedToRightSideOfScreen(boolean rightAligned) {
        isAlignedToRightSideOfScreen = rightAligned;
        invalidate();
    }
}
