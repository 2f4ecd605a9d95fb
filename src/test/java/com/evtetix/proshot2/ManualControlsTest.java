/*
 * Checks that the camera screen's manual exposure, white balance, focus, exposure compensation and
 * metering controls end up in the preview capture request. Most tests turn the mode dial to manual
 * and open a picker or slider by touching the bottom bar at an offset. They then pick or drag, and
 * leave with a touch high on the viewfinder before reading keys from preview(). The helpers pick,
 * turnDialTo, text and preview come from CameraModesTest, and asInANewProcess runs before each
 * test. One test sends raw touch events to check that a double tap closes the picker.
 */
package com.evtetix.proshot2;

import static com.evtetix.proshot2.CameraModesTest.pick;
import static com.evtetix.proshot2.CameraModesTest.preview;
import static com.evtetix.proshot2.CameraModesTest.text;
import static com.evtetix.proshot2.CameraModesTest.turnDialTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.RggbChannelVector;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.evtetix.host.StandInCamera;
import com.evtetix.host.Start;
import com.evtetix.proshot2.utils.ColorTemperatureConverter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StandInCamera.Preview.class)
public class ManualControlsTest {

    @Before
    public void newProcess() {
        CameraModesTest.asInANewProcess();
    }

    @Test
    public void manualPickersAndSlidersGoIntoThePreviewRequest() throws Exception {
        Start phone = CameraDemo.openCameraScreen();
        turnDialTo(phone, Globals.CAMERA_MODE_MANUAL);
        // The bottom bar's top area holds controls side by side. Touching it at x offsets -72, 0,
        // 72 and 144 opens white balance, ISO, shutter and focus respectively.
        phone.step("touch:bottomBarTopAreaContainer");
        pick(phone, "isoGridView", "800");
        phone.step("touch:bottomBarTopAreaContainer:72,0");
        pick(phone, "shutterGridView", "1/200");
        // Leaves the picker with a touch high on the viewfinder before the request is read.
        phone.step("touch:viewfinder:0,-205");
        assertEquals(CaptureRequest.CONTROL_AE_MODE_OFF, (int) preview().get(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(800, (int) preview().get(CaptureRequest.SENSOR_SENSITIVITY));
        // Manual ISO turns auto-exposure off. A 1/200 s shutter is 5 ms, which the request holds
        // in nanoseconds as 5,000,000.
        assertEquals(5000000L, (long) preview().get(CaptureRequest.SENSOR_EXPOSURE_TIME));

        // white balance: a preset, then kelvin from the slider
        phone.step("touch:bottomBarTopAreaContainer:-72,0");
        phone.step("tap:wbDaylightButton");
        assertEquals(CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT, (int) preview().get(CaptureRequest.CONTROL_AWB_MODE));
        phone.step("tap:wbManualButton");
        phone.step("drag:mwbSlider:-50,0");
        // Manual kelvin turns auto white balance off and hands colour to a transform matrix with
        // gains, whose values the kelvin test checks.
        assertEquals(CaptureRequest.CONTROL_AWB_MODE_OFF, (int) preview().get(CaptureRequest.CONTROL_AWB_MODE));
        assertEquals(CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX, (int) preview().get(CaptureRequest.COLOR_CORRECTION_MODE));
        phone.step("touch:viewfinder:0,-205");

        // focus: the slider drives the lens (in diopters, 10 the nearest the main lens goes)
        phone.step("touch:bottomBarTopAreaContainer:144,0");
        phone.step("drag:focusSlider:-40,0");
        assertEquals(CaptureRequest.CONTROL_AF_MODE_OFF, (int) preview().get(CaptureRequest.CONTROL_AF_MODE));
        float diopters = preview().get(CaptureRequest.LENS_FOCUS_DISTANCE);
        // Only a range is checked: above 0 diopters (infinity) and below the 10-diopter near
        // limit, which shows the drag moved focus somewhere between them.
        assertTrue(diopters > 0 && diopters < 10);
        // and its AF button gives focus back to the camera
        phone.step("tap:autoFocusButton");
        phone.step("wait:300");
        // After the 300 ms wait, the AF button has put continuous-picture autofocus back.
        assertEquals(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE, (int) preview().get(CaptureRequest.CONTROL_AF_MODE));
    }

    @Test
    public void exposureCompensationAndTheMeteringAndFocusPointsGoIntoThePreviewRequest() throws Exception {
        Start phone = CameraDemo.openCameraScreen();
        // a third of the strip past the middle: +4 of the -12..12 sixth-stops (the camera takes
        // exposure compensation from half a second after its session starts)
        Thread.sleep(500);
        phone.step("drag:ecTouchArea:50,0");
        assertEquals(4, (int) preview().get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));

        // AE: metering on a point (a square of the sensor's short side / 3.5), shown by the brackets
        phone.step("tap:aeButtonContainer");
        assertTrue(phone.frontActivity().findViewById(R.id.aeBrackets).isShown());
        // 857 is 3000 / 3.5 rounded down, the metering square for a short side of 3000 pixels.
        assertEquals(857, preview().get(CaptureRequest.CONTROL_AE_REGIONS)[0].getWidth());

        // a tap on the viewfinder focuses there: upper left of the frame
        phone.step("touch:viewfinder:-60,-60");
        phone.step("wait:300");
        // A tap on the viewfinder switches to single AUTO focus, not continuous, and sets an AF
        // region of the same 857 size.
        assertEquals(CaptureRequest.CONTROL_AF_MODE_AUTO, (int) preview().get(CaptureRequest.CONTROL_AF_MODE));
        assertTrue(phone.frontActivity().findViewById(R.id.focusTargetContainer).isShown());
        assertEquals(857, preview().get(CaptureRequest.CONTROL_AF_REGIONS)[0].getWidth());
    }

    @Test
    public void anIsoAboveTheOtherLensRangeIsHeldAtItsTop() throws Exception {
        Start phone = CameraDemo.openCameraScreen();
        turnDialTo(phone, Globals.CAMERA_MODE_MANUAL);
        phone.step("touch:bottomBarTopAreaContainer");
        pick(phone, "isoGridView", "3200");
        phone.step("touch:bottomBarTopAreaContainer:72,0");
        pick(phone, "shutterGridView", "1/30");
        phone.step("touch:viewfinder:0,-205");
        // The back lens accepts ISO 3200 as picked, together with the 1/30 shutter.
        assertEquals(3200, (int) preview().get(CaptureRequest.SENSOR_SENSITIVITY));

        // the front lens goes up to ISO 1600
        phone.step("tap:switchCameraButton");
        phone.step("wait:1000");
        // After the switch, the same picked ISO is clamped to the front lens's top value rather
        // than refused or reset.
        assertEquals(1600, (int) preview().get(CaptureRequest.SENSOR_SENSITIVITY));
    }

    @Test
    public void theKelvinSliderGivesGainsThatCorrectThatLight() throws Exception {
        Start phone = CameraDemo.openCameraScreen();
        turnDialTo(phone, Globals.CAMERA_MODE_MANUAL);
        phone.step("touch:bottomBarTopAreaContainer:-72,0");
        phone.step("tap:wbManualButton");

        // warm light (candles, 1500 K) wants more blue than red
        phone.step("drag:mwbSlider:-400,0");
        assertEquals("1500K", text(phone, R.id.wbManualButtonText));
        RggbChannelVector gains = preview().get(CaptureRequest.COLOR_CORRECTION_GAINS);
        // A blue gain above the red one counteracts warm light.
        assertTrue(gains.getBlue() > gains.getRed());
        // and such gains from the auto white balance read as that light, on the slider's scale
        assertEquals(1500, ColorTemperatureConverter.rggbToKelvin(gains));

        // cold light (shade, 9900 K) more red than blue
        phone.step("drag:mwbSlider:400,0");
        assertEquals("9900K", text(phone, R.id.wbManualButtonText));
        gains = preview().get(CaptureRequest.COLOR_CORRECTION_GAINS);
        // For cold light the order is reversed.
        assertTrue(gains.getRed() > gains.getBlue());
    }

    @Test
    public void aDoubleTapOnAPickerValueClosesThePicker() throws Exception {
        Start phone = CameraDemo.openCameraScreen();
        turnDialTo(phone, Globals.CAMERA_MODE_MANUAL);
        phone.step("touch:bottomBarTopAreaContainer");
        View picker = phone.frontActivity().findViewById(R.id.rightBarExpanded);
        // A single pick of 400 leaves the picker open; only a double tap closes it.
        pick(phone, "isoGridView", "400");
        assertTrue(picker.isShown());

        // two taps of a finger within 300 ms
        GridView grid = phone.frontActivity().findViewById(R.id.isoGridView);
        // This is the sixth cell of the grid; the final assert shows that it holds 800.
        View cell = grid.getChildAt(5);
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        // Each pass sends a down and an up 50 ms apart at the cell's centre in window coordinates,
        // then idles the main looper for 100 ms. Idling also advances SystemClock, so the second
        // down comes about 100 ms after the first, well inside the 300 ms window.
        for (int tap = 0; tap < 2; tap++) {
            long down = SystemClock.uptimeMillis();
            float x = at[0] + cell.getWidth() / 2f;
            float y = at[1] + cell.getHeight() / 2f;
            // The events are dispatched from the root view, so normal touch dispatch carries them
            // down to the grid cell.
            cell.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            cell.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        phone.step("wait:500");
        // The double tap both closes the picker and applies the tapped value.
        assertFalse(picker.isShown());
        assertEquals(800, (int) preview().get(CaptureRequest.SENSOR_SENSITIVITY));
    }
}
