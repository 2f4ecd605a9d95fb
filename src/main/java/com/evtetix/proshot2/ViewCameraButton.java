/*
 * Draws the outer ring of a round capture button as a custom FrameLayout, choosing the ring style
 * from the global drive mode unless ignoreDriveMode forces mode 0. When a countdown is active, a
 * progress ring replaces the drive-mode style. The countdown state and percent are set through
 * startCountdown, setCountdownPercent and stopCountdown, and each of these calls invalidate so
 * onDraw repaints with the new state. One Paint and one RectF are reused across every draw, so
 * each branch sets every paint property it relies on.
 */
package com.evtetix.proshot2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evtetix.proshot2.utils.Utils;

/**
 * FrameLayout normally skips onDraw, so the constructor clears the will-not-draw flag to let the
 * ring render behind any children.
 */
public class ViewCameraButton extends FrameLayout {
    Context mContext;
    /**
     * Shared across every branch of onDraw and keeps its stroke, color, style and path effect
     * between frames, so a branch that forgets to set a property inherits it from the previous
     * draw.
     */
    private Paint paint;

    /**
     * Public so callers can read or set it, but only setIgnoreDriveMode also triggers a redraw.
     */
    public boolean ignoreDriveMode = false;

    boolean isCountingDown = false;
    /**
     * Fraction of the ring still to draw (0 to 1), stored already inverted by setCountdownPercent.
     */
    float countdownPercent = 0;

    /**
     * Reused bounds for drawArc so no RectF is allocated per frame.
     */
    RectF arc1 = new RectF();
    RectF arc2 = new RectF();

    public ViewCameraButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Get context
        this.mContext = context;

        // Set up paint (reused)
        this.paint = new Paint();
        this.paint.setColor(Globals.accentColor);
        this.paint.setAntiAlias(true);

        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width and height are read on every draw so the ring follows layout size changes without
        // extra bookkeeping.
        super.onDraw(canvas);

        // Width and height
        float w = getWidth();
        float h = getHeight();

        // Drive mode
        int currentDriveMode = Globals.currentDriveMode;
        // Forcing mode 0 makes this button draw the plain translucent ring whatever the current
        // mode is.
        if (this.ignoreDriveMode) currentDriveMode = 0;

        // Set stroke cap
        this.paint.setStrokeCap(Paint.Cap.BUTT);

        // Style variables
        float radius = w / 2.0f - (Utils.convertDpToPixel(3)); // inset radius by 3dp
        // The stroke is centered on the radius, so the 3dp inset keeps the outer half of the
        // stroke inside the view; for example, with w = 180 and 3dp = 9px the radius is 81, and a
        // 2dp ring still fits within 90.
        float centerY = h / 2.0f;
        float centerX = w / 2.0f;

        // The countdown check comes before the drive-mode switch, so a running countdown hides the
        // mode-specific ring entirely.
        if (isCountingDown) {
            // Draw the countdown outline
            this.paint.setStrokeWidth(Globals.oneDP * 2.25f);
            this.paint.setColor(Globals.primaryColor);
            // setColor replaces the alpha with the color's own, so alpha is applied after the
            // color each time.
            this.paint.setAlpha(96);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeCap(Paint.Cap.ROUND);
            this.arc1.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            canvas.drawArc(this.arc1, 0, 360, false, this.paint);

            // Draw the countdown percent ring over this
            this.paint.setColor(Globals.accentColor);
            this.paint.setAlpha(255);
            // The sweep starts at 270 degrees, the top of the circle, and runs clockwise; with a
            // stored percent of 0.75 the sweep is 270 degrees, three quarters of the ring.
            canvas.drawArc(this.arc1, 270, 360 * this.countdownPercent, false, this.paint);
        }else {
            // Drive mode values outside 0 to 4 match no case, so only the countdown or nothing is
            // drawn.
            switch (currentDriveMode) {
                case 0:
                    // Draw the button
                    this.paint.setStrokeWidth(Globals.oneDP * 1.75f);
                    this.paint.setColor(Globals.primaryColor);
                    this.paint.setAlpha(128);
                    this.paint.setStyle(Paint.Style.STROKE);
                    this.paint.setStrokeCap(Paint.Cap.ROUND);
                    this.arc1.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
                    canvas.drawArc(this.arc1, 0, 360, false, this.paint);

                    break;

                case 1:
                    // Draw the button outline (white)
                    this.paint.setStrokeWidth(Globals.oneDP * 2.0f);
                    this.paint.setColor(Color.WHITE);
                    this.paint.setAlpha(255);
                    this.paint.setStyle(Paint.Style.STROKE);
                    this.paint.setStrokeCap(Paint.Cap.ROUND);
                    this.arc1.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
                    canvas.drawArc(this.arc1, 0, 360, false, this.paint);

                    break;

                // The ring grows 0.5dp so the thicker segmented stroke sits slightly further out
                // than the plain ring.
                case 3:
                    // Draw six arc segments around the button
                    radius += Utils.convertDpToPixel(0.5f);
                    this.paint.setStrokeWidth(Globals.oneDP * 2.0f);
                    this.paint.setColor(Globals.primaryColor);
                    this.paint.setAlpha(192);
                    this.paint.setStyle(Paint.Style.STROKE);
                    this.paint.setStrokeCap(Paint.Cap.ROUND);
                    this.arc1.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
                    // Each segment starts 8 degrees past a 60-degree boundary and sweeps 52
                    // degrees, so six segments at 8, 68, 128, 188, 248 and 308 leave an 8-degree
                    // gap before each boundary; the round caps shorten the visible gaps a little.
                    int gap = 8;
                    canvas.drawArc(this.arc1, 0 + gap, 60 - gap, false, this.paint);
                    canvas.drawArc(this.arc1, 60 + gap, 60 - gap, false, this.paint);
                    canvas.drawArc(this.arc1, 120 + gap, 60 - gap, false, this.paint);
                    canvas.drawArc(this.arc1, 180 + gap, 60 - gap, false, this.paint);
                    canvas.drawArc(this.arc1, 240 + gap, 60 - gap, false, this.paint);
                    canvas.drawArc(this.arc1, 300 + gap, 60 - gap, false, this.paint);

                    break;

                // No setAlpha here, so the dashes use the alpha carried by primaryColor through
                // setColor, and the cap stays BUTT from the start of onDraw, giving square dash
                // ends.
                case 2:
                    // Draw a dashed ring starting at the bottom
                    radius += Utils.convertDpToPixel(1);
                    // Dashes are 1.5dp long with 3dp gaps; the effect is created on every draw.
                    this.paint.setPathEffect(new DashPathEffect(new float[]{Globals.oneDP * 1.5f, Utils.convertDpToPixel(3)}, 0));
                    this.paint.setStrokeWidth(Globals.oneDP * 3.00f);
                    this.paint.setColor(Globals.primaryColor);
                    this.paint.setStyle(Paint.Style.STROKE);
                    this.arc1.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
                    // Starting at 90 degrees puts the dash pattern's first dash at the bottom of
                    // the circle.
                    canvas.drawArc(this.arc1, 90, 360, false, this.paint);
                    // The path effect is cleared right after drawing, because the shared paint
                    // would otherwise dash every later ring, including the countdown ring.
                    this.paint.setPathEffect(null);

                    break;

                case 4:
                    // Draw a translucent dashed ring
                    radius += Utils.convertDpToPixel(1);
                    this.paint.setPathEffect(new DashPathEffect(new float[]{Globals.oneDP * 1.5f, Utils.convertDpToPixel(3)}, 0));
                    this.paint.setStrokeWidth(Globals.oneDP * 3.0f);
                    this.paint.setColor(Globals.primaryColor);
                    this.paint.setAlpha(192);
                    this.paint.setStyle(Paint.Style.STROKE);
                    this.arc1.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
                    // Unlike case 2, the dash pattern starts at 0 degrees, the right side of the
                    // circle.
                    canvas.drawArc(this.arc1, 0, 360, false, this.paint);
                    this.paint.setPathEffect(null);

                    break;

            }
        }
    }

    /**
     * Updates the field and repaints at once, unlike writing ignoreDriveMode directly.
     */
    public void setIgnoreDriveMode(boolean shouldIgnore) {
        this.ignoreDriveMode = shouldIgnore;
        invalidate();
    }

    /**
     * Does not reset countdownPercent, so a new countdown shows the last set percent until
     * setCountdownPercent is called.
     */
    public void startCountdown() {
        isCountingDown = true;
        invalidate();
    }


    public void stopCountdown() {
        isCountingDown = false;
        invalidate();
    }

    /**
     * Stores the remaining fraction: a percent of 0.25 elapsed becomes 0.75, which onDraw turns
     * into a 270-degree sweep, so the ring shrinks as percent rises toward 1.
     */
    public void setCountdownPercent(float percent) {
        countdownPercent = 1.0f - percent;
        invalidate();
    }
}
