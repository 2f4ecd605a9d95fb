package com.evtetix.proshot2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtetix.proshot2.utils.Utils;

/**
 * Draws a 1dp white rule 5dp from the top with a V-shaped notch ("carrot") centred horizontally.
 * Views under 10dp wide get only the notch.
 */
public class Underline extends View {
    Paint paint = new Paint();
    Context mycontext;
    float carrotSize, oneDP;
    float yVal;
    boolean isAnimating = false;
    public Underline(Context context, AttributeSet attrs){
        super(context, attrs);
        mycontext = context;
        // yVal is 1dp, so the rule's y of yVal*5 is 5dp.
        yVal = Utils.convertDpToPixel(1);
        oneDP= Utils.convertDpToPixel(1);
        carrotSize= Utils.convertDpToPixel(5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(Utils.convertDpToPixel(1));
        paint.setColor(Color.GRAY);
        paint.setColor(Color.WHITE);
        //narrow view: draw only the carrot
        if (w < Utils.convertDpToPixel(10)) {
            // The notch is 10dp wide, and its tip sits 5 + 5 + 1 = 11dp from the top.
            canvas.drawLine(w/2-carrotSize, yVal*5, w/2, yVal*5+carrotSize+oneDP, paint);
            canvas.drawLine(w/2, yVal*5+carrotSize+oneDP, w/2+carrotSize, yVal*5, paint);
        }
        else {
            //if not animating, draw small line from the view's start to the line's start
            if (!isAnimating)
                canvas.drawLine(0, yVal, yVal*5, yVal*5, paint);

            //line before carrot
            canvas.drawLine(yVal*5, yVal*5, w/2-carrotSize, yVal*5, paint);
            //first carrot half
            canvas.drawLine(w/2-carrotSize, yVal*5, w/2, yVal*5+carrotSize+oneDP, paint);
            //second carrot half
            canvas.drawLine(w/2, yVal*5+carrotSize+oneDP, w/2+carrotSize, yVal*5, paint);
            //line after carrot
            canvas.drawLine(w/2+carrotSize, yVal*5, w-yVal*5, yVal*5, paint);
            //if not animating, draw small line from the line's end to the screen's end
            if (!isAnimating)
                canvas.drawLine(w-yVal*5, yVal*5, w, yVal, paint);
        }

    }

    /**
     * When true, the next draw skips the two slanted end pieces that rise to 1dp at each edge.
     */
    public void setIsAnimating(boolean isAnimating) {
        this.isAnimating = isAnimating;
    }
}
