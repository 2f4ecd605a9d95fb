package com.evtetix.proshot2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.evtetix.proshot2.Globals;

/**
 * Ticks of the drive mode dial, one per drive mode (photo, video, slow motion, light painting,
 * timelapse). They lie on the ring outside ModeDialBGCircleView's outline, where
 * processDriveModeDialTouchAngle in CameraUIFragment looks for them in portrait: 160 degrees
 * split evenly, index 0 at the start of the ring just left of straight up, round to
 * right-and-down. The selected tick is long, thick and in the accent colour.
 */
public class DriveModeDialTicks extends ModeDialTicks {

    public DriveModeDialTicks(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxNumTicks = Globals.DRIVE_MODE_TIMELAPSE + 1;
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float ringEdge = getWidth() / 2f;
        // Same whole-degree spacing as the touch code: 160 / 5 = 32.
        float degreesBetweenTicks = 160 / maxNumTicks;
        for (int i = 0; i < maxNumTicks; i++) {
            // Canvas angles run clockwise from 3 o'clock: index 0 is at 265, index 4 at 393 (33).
            double angle = Math.toRadians(265 + i * degreesBetweenTicks);
            boolean isSelected = (i == selectedIndex);
            float inner = ringEdge - Globals.oneDP * (isSelected ? 12f : 9f);
            float outer = ringEdge - Globals.oneDP * 3f;
            paint.setColor(isSelected ? Globals.accentColor : Globals.outlineColor);
            paint.setStrokeWidth(Globals.oneDP * (isSelected ? 3f : 1.5f));
            canvas.drawLine(centerX + inner * (float) Math.cos(angle), centerY + inner * (float) Math.sin(angle),
                    centerX + outer * (float) Math.cos(angle), centerY + outer * (float) Math.sin(angle), paint);
        }
    }
}
