package com.evtetix.proshot2.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    private int clicks;
    private int singleTaps;

    @Test
    public void aTapFiresTheClickListenerOrElseOnSingleTapNeverBoth() {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        view.setCameraRollGestureListenerListener(new TouchImageView.CameraRollGestureListener() {
            @Override
            public void onSingleTap() {
                singleTaps++;
            }

            @Override
            public void zoomHappened(boolean zoomed) {
            }

            @Override
            public void onSwipeDown() {
            }
        });

        tap(view);
        assertEquals(0, clicks);
        assertEquals(1, singleTaps);

        view.setOnClickListener(v -> clicks++);
        tap(view);
        assertEquals(1, clicks);
        assertEquals(1, singleTaps);
    }

    private static void tap(TouchImageView view) {
        long downTime = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // A tap is confirmed once no second tap follows within the double-tap time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
