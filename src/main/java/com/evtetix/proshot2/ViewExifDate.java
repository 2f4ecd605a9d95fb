/*
 * Draws a trapezoid tab that is wide at the top and narrows by 8dp on each side at the bottom,
 * filled with the global background black color and edged with the EXIF border color. The path is
 * rebuilt on every draw from the current size, so the tab follows layout changes.
 */
package com.evtetix.proshot2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evtetix.proshot2.utils.Utils;

public class ViewExifDate extends View {
    Context mycontext;
    Path path = new Path();

    Paint paint;


    float xOffset1;
    float xOffset2;

    public ViewExifDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        mycontext = context;
        path = new Path();

        // Anti-aliasing is off and the stroke is 1dp with square caps, giving a crisp
        // single-pixel-style border line.
        paint = new Paint() {
            {
                setStrokeCap(Paint.Cap.SQUARE);
                setStrokeWidth(Utils.convertDpToPixel(1));
                setAntiAlias(false);
            }
        };

        xOffset1 = Utils.convertDpToPixel(8);
        xOffset2 = Utils.convertDpToPixel(10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is cleared first, since it is a field and would otherwise gain another outline
        // on every draw.
        path.reset();

        float w = getWidth();
        // Raising the bottom edge by 1dp keeps the 1dp border stroke along the bottom inside the
        // view instead of being clipped.
        float h = getHeight() - Utils.convertDpToPixel(1);

        // The path is left open: the fill closes it along the top edge, but the stroke draws only
        // the two slanted sides and the bottom.
        path.moveTo(0, 0);
        path.lineTo(xOffset1, h);
        path.lineTo(w - xOffset1, h);
        path.lineTo(w, 0);

        // Fill the shape
        this.paint.setColor(Globals.getInstance().backgroundBlackColor);
        this.paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, this.paint);

        // Draw the border
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(Globals.getInstance().exifBorderColor);
        canvas.drawPath(path, this.paint);
    }
}
