/*
 * Paints the backdrop of the mode dial: a disc filled with Globals.dialsTickColor spanning the
 * view's width, and a 1dp outline ring 13dp inside its edge.
 */
package com.evtetix.proshot2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtetix.proshot2.Globals;

public class ModeDialBGCircleView extends View {

    Context mContext;
    Paint paint = new Paint();

    public ModeDialBGCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        paint.setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // full size of the view
        float width = (float) getWidth();
        float height = (float) getHeight();

        paint.setColor(Globals.dialsTickColor);
        paint.setStyle(Paint.Style.FILL);
        // The radius comes from the width alone, so the disc fits only when the view is at least
        // as tall as it is wide.
        canvas.drawCircle(width/2f, height/2f, (width/2f), paint);

        paint.setColor(Globals.outlineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Globals.oneDP);
        canvas.drawCircle(width/2f, height/2f, (width/2f) - ((Globals.oneDP) * 13f), paint);


    }
}
