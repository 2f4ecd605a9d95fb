package com.evtetix.proshot2.views;

import android.content.Context;
import android.util.AttributeSet;

import com.evtetix.proshot2.Globals;

/**
 * Ticks of the drive mode dial, one per drive mode (photo, video, slow motion, light painting,
 * timelapse), drawn as the camera mode dial's. They lie where processDriveModeDialTouchAngle in
 * CameraUIFragment looks for them in portrait: 160 degrees split evenly, index 0 at the start of
 * the ring just left of straight up, round to right-and-down.
 */
public class DriveModeDialTicks extends CameraModeDialTicks {

    public DriveModeDialTicks(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxNumTicks = Globals.DRIVE_MODE_TIMELAPSE + 1;
    }

    /**
     * Index 0 is at 265 on screen, index 4 at 393 (33), with the touch code's spacing: 160 / 5 =
     * 32. The dial's container is turned 90 degrees in portrait, so here they are 90 less.
     */
    @Override
    protected int tickAngle(int index) {
        return 175 + index * (160 / maxNumTicks);
    }
}
