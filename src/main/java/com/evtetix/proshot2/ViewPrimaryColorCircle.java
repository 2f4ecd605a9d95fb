/*
 * Paints a filled circle in the shared primary color, centered in the layout with a radius of half
 * its width, behind any child views.
 */
package com.evtetix.proshot2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPrimaryColorCircle extends FrameLayout {
    public ViewPrimaryColorCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        paint = new Paint();
        paint.setColor(Globals.accentColor);
        paint.setAntiAlias(true);
        // FrameLayout, like other view groups, skips onDraw by default; clearing this flag lets
        // the circle draw.
        setWillNotDraw(false);
    }
    private Paint paint;
    Context mContext;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float Width = (float)getWidth();
        float Height = (float)getHeight();

        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setColor(Globals.primaryColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(Width/2,Height/2,Width/2,paint);
    }

}
