package com.evtetix.proshot2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.evtetix.proshot2.Globals;

/**
 * Ticks of the camera mode dial, one per mode (auto, program, manual, custom 1 and 2). They lie on
 * the ring outside ModeDialBGCircleView's outline, where processCameraModeDialTouchAngle in
 * CameraUIFragment looks for them in portrait: 175 degrees split evenly, index 0 at the far end of
 * the ring, from up-and-right of the centre round to down-and-left. The selected tick is long,
 * thick and in the accent colour.
 */
public class CameraModeDialTicks extends ModeDialTicks {

    public CameraModeDialTicks(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxNumTicks = Globals.CAMERA_MODE_CUSTOM2 + 1;
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float ringEdge = getWidth() / 2f;
        for (int i = 0; i < maxNumTicks; i++) {
            double angle = Math.toRadians(tickAngle(i));
            boolean isSelected = (i == selectedIndex);
            float inner = ringEdge - Globals.oneDP * (isSelected ? 12f : 9f);
            float outer = ringEdge - Globals.oneDP * 3f;
            paint.setColor(isSelected ? Globals.accentColor : Globals.outlineColor);
            paint.setStrokeWidth(Globals.oneDP * (isSelected ? 3f : 1.5f));
            canvas.drawLine(centerX + inner * (float) Math.cos(angle), centerY + inner * (float) Math.sin(angle),
                    centerX + outer * (float) Math.cos(angle), centerY + outer * (float) Math.sin(angle), paint);
        }
    }

    /**
     * Canvas angles run clockwise from 3 o'clock: index 0 is at 280, index 4 at 140, with the
     * touch code's whole-degree spacing: 175 / 5 = 35.
     */
    protected int tickAngle(int index) {
        return 105 + (maxNumTicks - index) * (175 / maxNumTicks);
    }
}
