/*
 * Checks the level overlay and the rotation lock on the camera screen; both are switched from the
 * settings panel, which settingsButton opens and closes. The level test feeds tilt steps and reads
 * the horizon bar's rotation and background colour. The lock test reads the orientation stored in
 * user prefs and the one the activity requests, including after leaving for the evaluator screen
 * and coming back.
 */
package com.evtetix.proshot2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.evtetix.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LevelTest {

    @Test
    public void theLevelShowsWhenOnAndFollowsTheRotationSensor() throws Exception {
        Start phone = CameraDemo.openCameraScreen();
        Activity camera = phone.frontActivity();
        View level = camera.findViewById(R.id.levelContainer);
        View horizon = camera.findViewById(R.id.horizontalLevel);
        // The level stays hidden until it is turned on from settings.
        assertFalse(level.isShown());

        phone.step("tap:settingsButton");
        phone.step("wait:600");
        phone.step("tap:levelButton");
        // The panel is closed again before isShown is checked on the level.
        phone.step("tap:settingsButton");
        phone.step("wait:600");
        assertTrue(level.isShown());

        // the phone turned 10 degrees: the bar turns by a quarter more (22.5 degrees at 20), off the level colour
        phone.step("tilt:10");
        // A tilt of 10 gives 11.25, so the bar turns by 1.125 times the tilt; the 0.1 tolerance
        // absorbs float rounding.
        assertEquals(11.25f, horizon.getRotation(), 0.1f);
        assertEquals(Globals.primaryColor, ((ColorDrawable) horizon.getBackground()).getColor());
        phone.step("tilt:0");
        // When the phone is flat, the rotation goes back to 0 and the bar takes the accent colour;
        // while tilted it had the primary colour.
        assertEquals(0f, horizon.getRotation(), 0.1f);
        assertEquals(Globals.accentColor, ((ColorDrawable) horizon.getBackground()).getColor());
    }

    @Test
    public void theRotationLockKeepsTheOrientationItWasSetIn() throws Exception {
        Start phone = CameraDemo.openCameraScreen();
        Activity camera = phone.frontActivity();
        phone.step("tap:settingsButton");
        phone.step("wait:600");
        phone.step("tap:rotationLockButton");
        // The test runs in a portrait configuration (w360dp-h640dp), so the lock stores portrait.
        // The prefs key must be read exactly as spelled.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Globals.userPrefs.getUserPrefsInt("ROTATION_LOCK_ORIENTATON"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, camera.getRequestedOrientation());

        // back to the camera later: still locked
        phone.step("back");
        phone.step("tap:tryProShotButton");
        phone.step("wait:1500");
        // The lock outlives the camera activity: after the camera screen is reopened, the new
        // front activity still requests portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, phone.frontActivity().getRequestedOrientation());

        phone.step("tap:settingsButton");
        phone.step("wait:600");
        phone.step("tap:rotationLockButton");
        // A second tap unlocks and hands orientation back to the sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, phone.frontActivity().getRequestedOrientation());
    }
}
