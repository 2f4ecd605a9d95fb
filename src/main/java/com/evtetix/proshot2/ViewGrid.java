/*
 * Draws a composition guide over the camera preview, choosing the style from the USER_PREFS_GRID
 * preference on each draw: 1 gives four small crosshairs at the thirds intersections, 2 gives full
 * thirds lines and 3 gives a single center cross. Every style is built into one path and drawn
 * twice, first with a wider dark outline paint and then with a narrower light paint on top, so
 * lines stay visible on light and dark scenes. setDimView switches both paints to low-alpha colors
 * and repaints.
 */
package com.evtetix.proshot2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evtetix.proshot2.utils.Utils;

public class ViewGrid extends View {
    /**
     * Draws the light 1.5dp line on top of the outline.
     */
    Paint paint;
    /**
     * Draws the dark 2dp line underneath, so about 0.25dp of it shows on each side of the light
     * line.
     */
    Paint outlinePaint;
    Context mContext;

    Path path = new Path();
    Color lineColor = new Color();

    /**
     * When true, every grid style uses the same faint colors regardless of the preference.
     */
    boolean dimView = false;

    public ViewGrid(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;

        this.paint = new Paint() {
            {
                setStrokeCap(Paint.Cap.SQUARE);
                setStrokeWidth(Utils.convertDpToPixel(1.5f));
                setAntiAlias(false);
            }
        };

        this.outlinePaint = new Paint() {
            {
                setStrokeCap(Paint.Cap.SQUARE);
                setStrokeWidth(Utils.convertDpToPixel(2));
                setAntiAlias(false);
            }
        };
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();

        // The shared path is cleared each draw; with a preference value other than 1 to 3 it stays
        // empty, so nothing visible is drawn.
        this.path.reset();

        // The preference is read again in each else-if, so up to three lookups happen per draw.
        if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_GRID") == 1) {
            // Draw crosshair markers at the thirds intersections
            float s = Globals.gridMarkerSize * 0.5f;

            this.path.moveTo(w / 3.0f - s, h / 3.0f);
            this.path.lineTo(w / 3.0f + s, h / 3.0f);
            this.path.moveTo(w / 3.0f, h / 3.0f - s);
            this.path.lineTo(w / 3.0f, h / 3.0f + s);

            this.path.moveTo(w * 2.0f / 3.0f - s, h / 3.0f);
            this.path.lineTo(w * 2.0f / 3.0f + s, h / 3.0f);
            this.path.moveTo(w * 2.0f / 3.0f, h / 3.0f - s);
            this.path.lineTo(w * 2.0f / 3.0f, h / 3.0f + s);

            this.path.moveTo(w / 3.0f - s, h * 2.0f / 3.0f);
            this.path.lineTo(w / 3.0f + s, h * 2.0f / 3.0f);
            this.path.moveTo(w / 3.0f, h * 2.0f / 3.0f - s);
            this.path.lineTo(w / 3.0f, h * 2.0f / 3.0f + s);

            this.path.moveTo(w * 2.0f / 3.0f - s, h * 2.0f / 3.0f);
            this.path.lineTo(w * 2.0f / 3.0f + s, h * 2.0f / 3.0f);
            this.path.moveTo(w * 2.0f / 3.0f, h * 2.0f / 3.0f - s);
            this.path.lineTo(w * 2.0f / 3.0f, h * 2.0f / 3.0f + s);

            // The colors are 8-digit ARGB strings, so the leading pair sets the alpha; the dim
            // pair uses a much lower alpha than the normal pair.
            if (this.dimView) {
                this.paint.setColor(Color.parseColor("#2FFFFFFF"));
                this.outlinePaint.setColor(Color.parseColor("#2F000000"));
            } else {
                this.paint.setColor(Color.parseColor("#FFFFFFFF"));
                this.outlinePaint.setColor(Color.parseColor("#B6000000"));
            }
        }
        else if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_GRID") == 2) {
            // Draw the rule of thirds grid
            this.path.moveTo(w / 3.0f, 0);
            this.path.lineTo(w / 3.0f, h);

            this.path.moveTo(w * 2.0f / 3.0f, 0);
            this.path.lineTo(w * 2.0f / 3.0f, h);

            this.path.moveTo(0, h / 3.0f);
            this.path.lineTo(w, h / 3.0f);

            this.path.moveTo(0, h * 2.0f / 3.0f);
            this.path.lineTo(w, h * 2.0f / 3.0f);

            if (this.dimView) {
                this.paint.setColor(Color.parseColor("#2FFFFFFF"));
                this.outlinePaint.setColor(Color.parseColor("#2F000000"));
            } else {
                this.paint.setColor(Color.parseColor("#66FFFFFF"));
                this.outlinePaint.setColor(Color.parseColor("#66000000"));
            }
        }
        else if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_GRID") == 3) {
            // Draw the center grid
            this.path.moveTo(w / 2.0f, 0);
            this.path.lineTo(w / 2.0f, h);

            this.path.moveTo(0, h / 2.0f);
            this.path.lineTo(w, h / 2.0f);

            if (this.dimView) {
                this.paint.setColor(Color.parseColor("#2FFFFFFF"));
                this.outlinePaint.setColor(Color.parseColor("#2F000000"));
            } else {
                this.paint.setColor(Color.parseColor("#66FFFFFF"));
                this.outlinePaint.setColor(Color.parseColor("#66000000"));
            }
        }

        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // The outline must be drawn before the light line, since drawing it second would cover the
        // light line with the wider dark stroke.
        canvas.drawPath(this.path, this.outlinePaint);
        canvas.drawPath(this.path, this.paint);
    }


    /**
     * Repaints at once so the grid switches between dim and normal colors without waiting for
     * another redraw.
     */
    public void setDimView(boolean shouldDimView) {
        this.dimView = shouldDimView;
        invalidate();
    }
}
