/*
 * Draws four L-shaped corner brackets in Globals.primaryColor at alpha 192 around the view's
 * edges, as one path of four separate strokes rebuilt on every draw; child views of this
 * FrameLayout are drawn over them.
 */
package com.evtetix.proshot2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.utils.Utils;

public class TargetView extends FrameLayout {

    Paint paint;
    Context mycontext;
    float strokeWidth = 0;
    Path path;

    public TargetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mycontext = context;
        this.setWillNotDraw(false);

        // This must be set before the paint below is built, because the paint's initializer reads
        // strokeWidth.
        strokeWidth = Utils.convertDpToPixel(2);

        // create a path to draw the outline
        path = new Path();

        paint = new Paint() {
            {
                this.setStrokeCap(Cap.SQUARE);
                this.setStrokeWidth(strokeWidth);
                this.setAntiAlias(true);
            }
        };
    }

    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();

        // Strokes are centred on the path, so insetting by half the width keeps each line inside
        // the view; e.g. at density 2 the stroke is 4px, the inset 2px, and each bracket arm ends
        // 20px from its corner.
        float inset = strokeWidth * 0.5f;
        int tick_length = (int) Utils.convertDpToPixel(10);

        // draw a path for the targetview corners
        path.reset();
        path.moveTo(tick_length, inset);
        path.lineTo(inset, inset);
        path.lineTo(inset, tick_length);
        path.moveTo(w - tick_length, inset);
        path.lineTo(w - inset, inset);
        path.lineTo(w - inset, tick_length);
        path.moveTo(w - inset, h - tick_length);
        path.lineTo(w - inset, h - inset);
        path.lineTo(w - tick_length, h - inset);
        path.moveTo(inset, h - tick_length);
        path.lineTo(inset, h - inset);
        path.lineTo(tick_length, h - inset);

        // draw the parts on screen
        paint.setColor(Globals.primaryColor);
        // setAlpha follows setColor because setColor replaces the alpha channel.
        paint.setAlpha(192);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);

    }
}
