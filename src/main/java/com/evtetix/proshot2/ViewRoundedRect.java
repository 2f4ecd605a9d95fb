/*
 * Draws a color swatch as a rounded rectangle inset from its bounds, and when selected overlays a
 * translucent dark circle with a black check mark; setColor and setSelected store state and ask
 * for a redraw.
 */
package com.evtetix.proshot2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtetix.proshot2.utils.Utils;

public class ViewRoundedRect extends View {
    public ViewRoundedRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    Paint paint = new Paint();
    int color = Color.BLACK;
    boolean selected = false;
    Context mContext;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = this.getWidth();
        int h = this.getHeight();
        int px = (int)Utils.convertDpToPixel(3);
        int radiusPx = (int)Utils.convertDpToPixel(getResources().getDimension(R.dimen.cornerRadius));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // Each side is inset by one dp plus 3 dp, which leaves a gap around the swatch.
        canvas.drawRoundRect((float)Globals.oneDP+px, (float)Globals.oneDP+px, (float)(w-Globals.oneDP)-px, (float)(h-Globals.oneDP)-px,radiusPx,radiusPx, paint);

        if (selected) {
            paint.setColor(Color.argb(64,0,0,0));
            canvas.drawCircle(w*0.5f, h*0.5f, h*0.3f, paint);

            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(Globals.oneDP*2);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // The check mark is two lines through fractions of the size: in a 100 by 100 view it
            // runs from (37.5, 50) down to (50, 60) and up to (62.5, 40), inside the 30 px circle.
            canvas.drawLine(w*0.375f,h*0.5f,w*0.5f,h*0.6f, paint);
            canvas.drawLine(w*0.5f,h*0.6f,w*0.625f,h*0.4f, paint);
        }
    }

    public int getColor() {
        return(color);
    }

    public void setColor(int newColor) {
        color = newColor;
        invalidate();
    }

    @Override
    public void setSelected(boolean newSelected) {
        selected = newSelected;
        invalidate();
    }

}
