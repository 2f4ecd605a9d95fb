/*
 * Draws a TextView on an accent-colored rounded rectangle that fills its bounds, with the text
 * painted over it.
 */
package com.evtetix.proshot2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.utils.Utils;

public class TextViewBar extends TextView {

    Context mContext;
    Paint paint = new Paint();
    Path path = new Path();

    public TextViewBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        paint.setAntiAlias(true);
    }

    protected void onDraw(Canvas canvas) {

        float width = (float) getWidth();
        float height = (float) getHeight();

        path.reset();
        // The corner radius is 2dp truncated to whole pixels.
        path.addRoundRect(0, 0, width, height, (int)Utils.convertDpToPixel(2), (int)Utils.convertDpToPixel(2), Path.Direction.CW);
        paint.setColor(Globals.accentColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        // The parent draws the text last, so it lands on top of the background.
        super.onDraw(canvas);
    }


}
