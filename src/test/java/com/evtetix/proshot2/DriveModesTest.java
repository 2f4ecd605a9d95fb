/*
 * Checks that each drive mode picked on the dial sets Globals.currentDriveMode and starts the
 * matching capture session. The tests tell sessions apart by the last preview request's targets
 * and its frame-rate range. Both helpers open the dial with a touch and wait for it. pickDriveMode
 * leaves the dial open, and chooseDriveMode touches the icon again to close it and start the
 * session. A further test runs the 3-second self-timer, polling until the demo dialog appears, and
 * reads the played beeps from the activity's sound player by reflection. Before each test, the
 * static state is reset through CameraModesTest.asInANewProcess.
 */
package com.evtetix.proshot2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.camera2.CaptureRequest;
import android.media.SoundPool;
import android.util.Range;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.evtetix.host.StandInCamera;
import com.evtetix.host.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StandInCamera.Preview.class)
public class DriveModesTest {

    // each drive mode's icon on the dial
    private static final String PHOTO = "photoModeIcon";
    /**
     * The icon names are view id names, passed to touch steps as targets.
     */
    private static final String VIDEO = "videoModeIcon";
    private static final String SLOW_MOTION = "slomoModeIcon";
    private static final String LIGHT_PAINTING = "lightPaintingModeIcon";
    private static final String TIMELAPSE = "timelapseModeIcon";

    @Before
    public void newProcess() {
        // Each test starts from photo mode on the back main lens, whatever the previous test left
        // in Globals.
        CameraModesTest.asInANewProcess();
    }

    @Test
    public void theDialStartsTheSessionOfEachDriveMode() throws Exception {
        Start phone = CameraDemo.openCameraScreen();

        // video: the preview also feeds the recorder's input surface, at the video's 30 fps
        chooseDriveMode(phone, VIDEO);
        // This answers the permission request that the first video session raises.
        phone.step("allow");
        phone.step("wait:1500");
        // Drive modes are read as numbers: video is 1, slow motion 2, light painting 3 and
        // timelapse 4.
        assertEquals(1, Globals.currentDriveMode);
        assertTrue(feedsTheRecorder(StandInCamera.Preview.lastRequest()));
        // A range of 30 to 30 pins the frame rate at 30 fps.
        assertEquals(new Range<>(30, 30), StandInCamera.Preview.lastRequest().get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));

        // timelapse (video by default): the recorder again, at the template's frame rate
        chooseDriveMode(phone, TIMELAPSE);
        assertEquals(4, Globals.currentDriveMode);
        assertTrue(feedsTheRecorder(StandInCamera.Preview.lastRequest()));
        // No target frame-rate range is set, so the request keeps whatever its template gives.
        assertNull(StandInCamera.Preview.lastRequest().get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));

        // light painting: the preview alone
        chooseDriveMode(phone, LIGHT_PAINTING);
        assertEquals(3, Globals.currentDriveMode);
        // A single target means only the preview surface is fed.
        assertEquals(1, StandInCamera.Preview.lastRequest().getTargets().size());

        // Light painting's shutter still ends at the demo dialog.
        phone.step("tap:cameraButton");
        assertEquals("Demo Mode", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void slowMotionFallsBackToVideoWithoutHighSpeedSizes() throws Exception {
        Start phone = CameraDemo.openCameraScreen();
        // pickDriveMode leaves the dial open, so the not-available panel can be checked while slow
        // motion is selected, with the mode read as 2.
        pickDriveMode(phone, SLOW_MOTION);
        assertEquals(2, Globals.currentDriveMode);
        assertTrue(phone.frontActivity().findViewById(R.id.slomoNotAvailableSettingsContainer).isShown());
        // The confirming touch starts video instead of slow motion, so the mode reads 1
        // afterwards.
        phone.step("touch:" + SLOW_MOTION);
        phone.step("allow");
        phone.step("wait:1500");
        assertEquals(1, Globals.currentDriveMode);
        assertTrue(feedsTheRecorder(StandInCamera.Preview.lastRequest()));
    }

    @Test
    public void theSelfTimerCountsDownWithBeepsThenFiresTheShutter() throws Exception {
        Start phone = CameraDemo.openCameraScreen();
        // the timer is offered in photo (and light painting) mode, above the open dial
        phone.step("touch:driveModeButtonHitRect");
        phone.step("wait:600");
        // The timer button is chosen while the dial is open, before the photo icon closes it.
        phone.step("tap:timer3SecondButton");
        phone.step("touch:" + PHOTO);
        phone.step("wait:600");

        Activity camera = phone.frontActivity();
        phone.step("tap:cameraButton");
        phone.step("wait:300");
        TextView countdown = camera.findViewById(R.id.timerText);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("3", countdown.getText().toString());
        // No dialog yet: the shutter waits for the countdown instead of firing on the tap.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the countdown runs on a timer thread, one tick a second
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            phone.step("wait:200");
        }
        assertEquals("Demo Mode", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(countdown.isShown());
        // The sound pool is reached through the private fields soundPoolPlayer and mShortPlayer,
        // so renaming either one breaks this test.
        SoundPool sounds = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "soundPoolPlayer"), "mShortPlayer");
        // Both the low and the high beep must have played during the countdown.
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.countdownbeeplow));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.countdownbeephigh));
    }

    /** A tap on the drive mode button opens the dial, a tap on the mode's icon picks it. */
    private static void pickDriveMode(Start phone, String icon) throws Exception {
        phone.step("touch:driveModeButtonHitRect");
        // The 600 ms waits give the dial time to open before an icon is touched, and to settle
        // after the pick.
        phone.step("wait:600");
        phone.step("touch:" + icon);
        phone.step("wait:600");
    }

    /** The mode picked, a second tap on its icon closes the dial. */
    private static void chooseDriveMode(Start phone, String icon) throws Exception {
        pickDriveMode(phone, icon);
        // The second touch on the icon closes the dial. The 1500 ms wait lets the new session
        // start before its request is read.
        phone.step("touch:" + icon);
        phone.step("wait:1500");
    }

    /** The recorder's input is the codec's persistent surface. */
    private static boolean feedsTheRecorder(CaptureRequest request) {
        for (Surface target : request.getTargets()) {
            // The target is matched by its simple class name, so the check needs no reference to
            // the class itself.
            if (target.getClass().getSimpleName().equals("PersistentSurface")) {
                return true;
            }
        }
        // False when no target matches, as for the light-painting request, whose one target is the
        // preview.
        return false;
    }
}
