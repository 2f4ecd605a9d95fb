package com.evtetix.proshot2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evtetix.host.StandInCamera;
import com.evtetix.host.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StandInCamera.Preview.class)
public class CameraModesTest {

    // each mode's label on the dial: auto, program, manual, custom 1, custom 2
    private static final String[] LABEL = {"modeDialLabelAuto", "modeDialLabelP", "modeDialLabelM", "modeDialLabelC1", "modeDialLabelC2"};

    /**
     * The app's static state outlives its activities, as in one process; the tests share one, so
     * each starts with what a new process has: the back main lens, photo, no zoom, no focus or AE
     * point kept, no manual focus, no WB lock.
     */
    @Before
    public void newProcess() {
        asInANewProcess();
    }

    static void asInANewProcess() {
        Globals.preferredCameraSide = CameraCharacteristics.LENS_FACING_BACK;
        Globals.currentLensIndex = -1;
        Globals.currentDriveMode = Globals.DRIVE_MODE_PHOTO;
        Globals.currentZoom = 1;
        Globals.isPFEnabled = false;
        Globals.isAEEnabled = false;
        Globals.isManualFocusEnabled = false;
        Globals.isWBLockOn = false;
    }

    /**
     * A tap on the mode button opens the dial, a tap on the mode's label turns it; a tap on the
     * viewfinder closes the dial (near its top: the pickers cover its middle).
     */
    static void turnDialTo(Start phone, int mode) throws Exception {
        phone.step("touch:cameraModeButtonHitRect");
        phone.step("wait:600");
        phone.step("touch:" + LABEL[mode]);
        phone.step("touch:viewfinder:0,-205");
    }

    /** A finger's tap on the picker cell that shows the value. */
    static void pick(Start phone, String gridName, String value) throws Exception {
        // the picker scrolls to the chosen value first
        phone.step("wait:500");
        Activity camera = phone.frontActivity();
        GridView grid = camera.findViewById(camera.getResources().getIdentifier(gridName, "id", camera.getPackageName()));
        float dp = camera.getResources().getDisplayMetrics().density;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (value.contentEquals(((TextView) cell.findViewById(R.id.rightBarExpandedListItemText)).getText())) {
                phone.step("touch:" + gridName + ":" + (cell.getLeft() + cell.getWidth() / 2f - grid.getWidth() / 2f) / dp
                        + "," + (cell.getTop() + cell.getHeight() / 2f - grid.getHeight() / 2f) / dp);
                return;
            }
        }
        throw new AssertionError("no " + value + " in " + gridName);
    }

    static CaptureRequest preview() {
        return StandInCamera.Preview.lastRequest();
    }

    static String text(Start phone, int id) {
        return ((TextView) phone.frontActivity().findViewById(id)).getText().toString();
    }

    @Test
    public void theDialTurnsTheModeAndACustomModeGetsItsSettingsBack() throws Exception {
        Start phone = CameraDemo.openCameraScreen();
        turnDialTo(phone, Globals.CAMERA_MODE_CUSTOM1);
        // exposure compensation +4 of the -12..12 sixth-stops reaches the camera at once, as in
        // the other modes (it is taken from half a second after the session starts)
        Thread.sleep(500);
        phone.step("drag:ecTouchArea:50,0");
        assertEquals(4, (int) preview().get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        // ISO (the middle of the modes bar) 800, shutter (next to it) 1/15
        phone.step("touch:bottomBarTopAreaContainer");
        pick(phone, "isoGridView", "800");
        phone.step("touch:bottomBarTopAreaContainer:72,0");
        pick(phone, "shutterGridView", "1/15");
        phone.step("touch:viewfinder:0,-205");
        assertEquals(800, (int) preview().get(CaptureRequest.SENSOR_SENSITIVITY));

        turnDialTo(phone, Globals.CAMERA_MODE_CUSTOM2);
        assertEquals("C2", text(phone, R.id.cameraModeButtonText));
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, (int) preview().get(CaptureRequest.CONTROL_AE_MODE));

        turnDialTo(phone, Globals.CAMERA_MODE_CUSTOM1);
        assertEquals("C1", text(phone, R.id.cameraModeButtonText));
        assertEquals(CaptureRequest.CONTROL_AE_MODE_OFF, (int) preview().get(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(800, (int) preview().get(CaptureRequest.SENSOR_SENSITIVITY));
        assertEquals(66666666L, (long) preview().get(CaptureRequest.SENSOR_EXPOSURE_TIME));
    }

    @Test
    public void manualKeepsItsValuesThroughProgramButAutoResetsThem() throws Exception {
        Start phone = CameraDemo.openCameraScreen();
        turnDialTo(phone, Globals.CAMERA_MODE_MANUAL);
        phone.step("touch:bottomBarTopAreaContainer");
        pick(phone, "isoGridView", "800");
        phone.step("touch:viewfinder:0,-205");
        assertEquals(800, (int) preview().get(CaptureRequest.SENSOR_SENSITIVITY));

        turnDialTo(phone, Globals.CAMERA_MODE_PROGRAM);
        assertEquals("P", text(phone, R.id.cameraModeButtonText));
        turnDialTo(phone, Globals.CAMERA_MODE_MANUAL);
        assertEquals(800, (int) preview().get(CaptureRequest.SENSOR_SENSITIVITY));

        turnDialTo(phone, Globals.CAMERA_MODE_AUTO);
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, (int) preview().get(CaptureRequest.CONTROL_AE_MODE));
        turnDialTo(phone, Globals.CAMERA_MODE_MANUAL);
        // the lowest ISO, where manual starts
        assertEquals(50, (int) preview().get(CaptureRequest.SENSOR_SENSITIVITY));
    }

    @Test
    public void aManualValueChosenInAutoMovesTheDialAndAllAutoBringsItBack() throws Exception {
        Start phone = CameraDemo.openCameraScreen();
        phone.step("touch:bottomBarTopAreaContainer");
        pick(phone, "isoGridView", "800");
        assertEquals("P", text(phone, R.id.cameraModeButtonText));
        phone.step("touch:bottomBarTopAreaContainer:72,0");
        pick(phone, "shutterGridView", "1/15");
        assertEquals("M", text(phone, R.id.cameraModeButtonText));

        phone.step("tap:shutterAutoButton");
        assertEquals("P", text(phone, R.id.cameraModeButtonText));
        phone.step("touch:bottomBarTopAreaContainer");
        phone.step("tap:isoAutoButton");
        assertEquals("A", text(phone, R.id.cameraModeButtonText));
    }
}
