/*
 * Abstract base for dial tick views: subclasses draw in onDraw and set maxNumTicks, while callers
 * can probe doesIndexChange before calling setIndex, which clamps the index and redraws.
 */
package com.evtetix.proshot2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public abstract class ModeDialTicks extends View {

    protected int selectedIndex = 0;
    protected int maxNumTicks = 0;

    protected Paint paint;
    protected Context mycontext;
    protected RectF oval1;
    protected RectF oval2;

    public ModeDialTicks(Context context, AttributeSet attrs) {
        super(context, attrs);
        mycontext = context;
        paint = new Paint();
        oval1 = new RectF();
        oval2 = new RectF();
    }

    @Override
    protected abstract void onDraw(Canvas canvas);

    public boolean doesIndexChange(int newIndex) {
        // Only indices at or above maxNumTicks are rejected; a negative index still counts as a
        // change.
        if(newIndex >= maxNumTicks) return false;
        return (selectedIndex != newIndex);
    }

    public void setIndex(int newIndex) {

        selectedIndex = newIndex;

        // don't allow index to be beyond what we have full-size items for
        selectedIndex = Math.min(maxNumTicks-1, selectedIndex);
        selectedIndex = Math.max(0, selectedIndex);

        invalidate();

    }

    public int getMaxNumTicks() {
        return maxNumTicks;
    }
}
