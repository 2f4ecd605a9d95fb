/*
 * End-to-end checks of the camera demo's jobs, driven as a user would through a Start session: the
 * first run through permissions and onboarding, the permission screen's asking and explaining, the
 * demo dialog behind the shutter and the volume key, launching over the lock screen, and the
 * battery and microphone indicators. Before each test, the static Globals state is reset through
 * CameraModesTest.asInANewProcess. Camera requests are read back with
 * StandInCamera.Preview.lastRequest, and intents that leave the app through phone.left. Dialog
 * buttons are tapped by their platform ids: button1 is positive and button2 is negative.
 */
package com.evtetix.proshot2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetix.host.StandInCamera;
import com.evtetix.host.Start;
import com.evtetix.proshot2.activities.MainActivity;
import com.evtetix.proshot2.activities.OnBoardingActivity;
import com.evtetix.proshot2.activities.PermissionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StandInCamera.Preview.class)
public class CameraDemoJobsTest {

    @Before
    public void newProcess() {
        // Globals fields keep their values between tests in one JVM, so without this reset a lens,
        // zoom or drive mode left by an earlier test would change what these tests see.
        CameraModesTest.asInANewProcess();
    }

    @Test
    public void tryLeadsThroughPermissionsAndOnboardingToTheCamera() throws Exception {
        Start phone = new Start();
        phone.launch();
        phone.step("tap:yesButton");
        // This grants the permission requested after the yes answer. As the next comment notes,
        // the camera is already granted by the time the try button is tapped.
        phone.step("allow");
        phone.step("tap:tryProShotButton");
        // the camera is granted already: onboarding comes first
        Activity onboarding = phone.frontActivity();
        assertTrue(onboarding instanceof OnBoardingActivity);
        // The five dots match the five pages that CameraDemo.openCameraScreen taps through.
        assertEquals(5, ((LinearLayout) onboarding.findViewById(R.id.onBoardingCountDots)).getChildCount());
        assertEquals("Next", text(onboarding, R.id.onBoardingDoneButton));
        // Four taps take page 1 to page 5, where the button changes from Next to Done.
        for (int page = 1; page < 5; page++) {
            phone.step("tap:onBoardingDoneButton");
            phone.step("wait:500");
        }
        assertEquals("Done", text(onboarding, R.id.onBoardingDoneButton));
        // The flag is still false on the last page. Only the final Done tap sets it, as the check
        // after that tap shows.
        assertFalse(Globals.userPrefs.getUserPrefsBoolean("SHOWN_USER_ONBOARDING"));
        phone.step("tap:onBoardingDoneButton");
        phone.step("wait:1000");
        assertTrue(Globals.userPrefs.getUserPrefsBoolean("SHOWN_USER_ONBOARDING"));

        // the viewfinder: the 24 mm main lens (camera "0", 12 MP) is open and its preview runs
        Activity camera = phone.frontActivity();
        assertTrue(camera instanceof MainActivity);
        assertEquals("24\nmm", text(camera, R.id.lensButton0));
        assertEquals("72", text(camera, R.id.lensButton1));
        assertEquals("12MP JPEG", text(camera, R.id.jpegButton));
        assertEquals("A", text(camera, R.id.cameraModeButtonText));
        CaptureRequest preview = StandInCamera.Preview.lastRequest();
        // AE mode ON is automatic exposure, which matches the A label of the default mode.
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, (int) preview.get(CaptureRequest.CONTROL_AE_MODE));

        // a second start skips the onboarding
        phone.step("back");
        phone.step("tap:tryProShotButton");
        // With SHOWN_USER_ONBOARDING now true, the same button goes straight to the camera.
        assertTrue(phone.frontActivity() instanceof MainActivity);
    }

    @Test
    public void permissionScreenAsksForEachAndExplainsAfterADenial() throws Exception {
        Start phone = new Start();
        phone.launch();
        // Declining on the first screen leaves the permissions unasked, so try leads to the
        // permission screen instead of the onboarding.
        phone.step("tap:noButton");
        phone.step("tap:tryProShotButton");
        phone.step("wait:1500");
        Activity permissions = phone.frontActivity();
        assertTrue(permissions instanceof PermissionsActivity);
        // All four permission buttons must be visible, the optional ones as well as the required
        // ones.
        for (int button : new int[] {R.id.cameraButton, R.id.photosButton, R.id.microphoneButton, R.id.locationButton}) {
            assertTrue(permissions.findViewById(button).isShown());
        }

        // an optional answer is kept, and the screen stays open until the required ones are granted
        phone.step("tap:locationButton");
        phone.step("allow");
        // The location answer is stored as a preference as soon as it is granted.
        assertTrue(Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_USE_LOCATION"));
        assertSame(permissions, phone.frontActivity());

        // after a denial, the explanation's retry asks again for the button's own permission
        phone.step("tap:microphoneButton");
        phone.step("deny");
        phone.step("tap:microphoneButton");
        // button1 is the explanation dialog's positive button, the retry.
        phone.step("tap:button1");
        phone.step("allow");
        // This checks that the retry asked for RECORD_AUDIO, the microphone button's own
        // permission, and not for another one.
        assertEquals(PackageManager.PERMISSION_GRANTED, permissions.checkSelfPermission(Manifest.permission.RECORD_AUDIO));

        phone.step("tap:cameraButton");
        phone.step("deny");
        // A denied camera keeps the screen open, with no move to the onboarding.
        assertSame(permissions, phone.frontActivity());

        phone.step("tap:cameraButton");
        // After a denial, a tap on the same button shows the explanation dialog first instead of
        // asking directly.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        phone.step("tap:button1");
        phone.step("allow");
        // Once the camera is granted, the screen gives way to the onboarding, which has not been
        // shown in this test.
        assertTrue(phone.frontActivity() instanceof OnBoardingActivity);
    }

    @Test
    public void theShutterAndTheVolumeKeyShowTheDemoDialogThatOffersTheStore() throws Exception {
        Start phone = CameraDemo.openCameraScreen();
        phone.step("tap:cameraButton");
        AlertDialog demo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Demo Mode", shadowOf(demo).getTitle().toString());
        // The negative button only closes the dialog: no intent leaves the app.
        phone.step("tap:button2");
        assertTrue(phone.left.isEmpty());

        phone.step("key:KEYCODE_VOLUME_DOWN");
        // A new dialog instance shows that the volume key opens its own dialog rather than reusing
        // the first one.
        assertNotSame(demo, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Demo Mode", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        phone.step("tap:button1");
        // The positive button sends the one intent recorded so far, a view of the app's store
        // page.
        Intent store = phone.left.get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.evtetix.proshot2"), store.getData());
    }

    @Test
    public void fromTheLockScreenTheCameraShowsOverItWithoutThePhotosThumbnail() throws Exception {
        Start phone = new Start();
        phone.launch();
        // The phone is locked before the secure still-image action arrives, so the camera starts
        // under the lock.
        for (String step : new String[] {"tap:yesButton", "allow", "lock",
                "launch:" + MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE, "wait:1500"}) {
            phone.step(step);
        }
        Activity camera = phone.frontActivity();
        assertTrue(camera instanceof MainActivity);
        assertTrue(Globals.isLaunchedUnderLock);
        // The bit is tested with a mask because the window's flags field holds many flags.
        assertTrue((camera.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        // The photos button's drawable holds no bitmap, so no picture is shown while the phone is
        // locked.
        assertNull(((BitmapDrawable) ((ImageView) camera.findViewById(R.id.photosButtonImageView)).getDrawable()).getBitmap());
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, (int) StandInCamera.Preview.lastRequest().get(CaptureRequest.CONTROL_AE_MODE));
    }

    @Test
    public void theBatteryTextAndTheVideoMicrophoneIconFollowThePhone() throws Exception {
        Start phone = CameraDemo.openCameraScreen();
        Activity camera = phone.frontActivity();
        // 80% is the battery level the session reports before any battery step.
        assertEquals("80%", text(camera, R.id.batteryText));
        phone.step("battery:55:usb");
        // While charging over USB, the level gets a leading plus sign.
        assertEquals("+55%", text(camera, R.id.batteryText));

        // the headset plugged in, then the video drive mode from the drive dial
        phone.step("headset:in");
        phone.step("touch:driveModeButtonHitRect");
        phone.step("wait:600");
        phone.step("touch:videoModeIcon");
        phone.step("wait:600");
        // The first touch on the video icon picks it; the second closes the dial and starts the
        // session.
        phone.step("touch:videoModeIcon");
        // This answers the permission request that starting video raises.
        phone.step("allow");
        phone.step("wait:1000");
        // The microphone icon shows only while a headset is plugged in during video, as the unplug
        // check next confirms.
        assertTrue(camera.findViewById(R.id.micIcon).isShown());
        phone.step("headset:out");
        assertFalse(camera.findViewById(R.id.micIcon).isShown());
    }

    private static String text(Activity activity, int id) {
        // The cast is unchecked, so the id must belong to a TextView or a subclass of it.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
