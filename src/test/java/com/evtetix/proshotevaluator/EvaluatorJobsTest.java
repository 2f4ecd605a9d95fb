/*
 * Runs the evaluator app from launch through the Start driver and checks its permission flow, its
 * camera information screen and the actions that leave the app. The camera permission question
 * leads to MainActivity, which lists the rear lenses ordered by focal length along with property
 * rows. That screen also switches to the front camera and rereads the cameras when permission is
 * granted later or when it resumes. Other tests cover the store link, hiding that link when the
 * camera app's package is installed, starting the camera demo, and the review prompt, which is
 * counted by resumes. Between steps the tests edit CameraManager's shadow to change which cameras
 * exist.
 */
package com.evtetix.proshotevaluator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetix.host.StandInPlayStore;
import com.evtetix.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EvaluatorJobsTest {

    @Test
    public void grantingTheCameraShowsTheRearLensesSortedAndTheirRows() throws Exception {
        Start phone = new Start();
        phone.launch();
        // A fresh launch asks for the camera permission first.
        assertTrue(phone.frontActivity() instanceof PermissionsActivity);
        assertEquals("Yes", ((Button) phone.frontActivity().findViewById(R.id.yesButton)).getText().toString());
        // the 24 mm main lens gets the highest id: the buttons follow the focal length, not the id order
        CameraManager cameras = cameras();
        CameraCharacteristics mainLens = cameras.getCameraCharacteristics("0");
        shadowOf(cameras).removeCamera("0");
        // Moves the main lens's characteristics under id "3", which becomes the highest id.
        shadowOf(cameras).addCamera("3", mainLens);
        phone.step("tap:yesButton");
        // Yes raises the system permission request, and allow grants it.
        phone.step("allow");

        MainActivity main = (MainActivity) phone.frontActivity();
        assertEquals("24", ((TextView) main.findViewById(R.id.lens1FocalLen)).getText().toString());
        assertEquals("72", ((TextView) main.findViewById(R.id.lens2FocalLen)).getText().toString());
        LinearLayout rows = main.findViewById(R.id.innerInfoContainer);
        // The screen lists more rows than the few checked below.
        assertTrue(rows.getChildCount() > 3);
        assertEquals("3", row(main, "ID"));
        assertEquals("JPEG, RAW (DNG)", row(main, "FORMATS"));
        assertEquals("4000x3000, 3264x2448, 640x480", row(main, "RESOLUTIONS"));

        phone.step("tap:frontLabelContainer");
        assertEquals("28", ((TextView) main.findViewById(R.id.lens1FocalLen)).getText().toString());
        // The front camera has a single lens, so the second lens button is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.lens2ButtonContainer).getVisibility());
        assertEquals("2", row(main, "ID"));
        assertEquals("JPEG", row(main, "FORMATS"));
        // the front lens lists one noise-reduction mode
        assertEquals("✗", row(main, "NOISE REDUCTION"));

        phone.step("tap:rearLabelContainer");
        // Back on the rear cameras, the second button is the 72 mm lens with id "1".
        phone.step("tap:lens2ButtonContainer");
        assertEquals("1", row(main, "ID"));
        assertEquals("f/2.4", row(main, "APERTURE"));
    }

    @Test
    public void yesAfterADenialExplainsAndRetryAsksAgain() throws Exception {
        Start phone = new Start();
        phone.launch();
        phone.step("tap:yesButton");
        phone.step("deny");
        // A denial keeps the permission screen in front.
        assertTrue(phone.frontActivity() instanceof PermissionsActivity);

        phone.step("tap:yesButton");
        // Yes after a denial shows an explanation dialog instead of asking straight away.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // button1 is the dialog's positive button, which asks for the permission again.
        phone.step("tap:button1");
        phone.step("allow");
        assertTrue(phone.frontActivity() instanceof MainActivity);
    }

    @Test
    public void noGoesToTheMainScreenAndLaterLaunchesSkipTheQuestion() throws Exception {
        Start phone = new Start();
        phone.launch();
        phone.step("tap:noButton");
        MainActivity main = (MainActivity) phone.frontActivity();
        // Without the permission, the main screen offers a button to ask for it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.enableCameraPermissionButton).getVisibility());

        // the home screen starts the launcher again
        PermissionsActivity later = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // The answer is remembered: a new launcher activity finishes at once and forwards to
        // MainActivity without asking again.
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enableCameraAsksThenRereadsTheCameras() throws Exception {
        Start phone = new Start();
        phone.launch();
        phone.step("tap:noButton");
        MainActivity main = (MainActivity) phone.frontActivity();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lens2ButtonContainer).getVisibility());
        // A camera is removed before the grant, so the change only shows if the cameras are read
        // again after it.
        shadowOf(cameras()).removeCamera("1");

        phone.step("tap:enableCameraPermissionButton");
        phone.step("allow");
        assertEquals(View.GONE, main.findViewById(R.id.enableCameraPermissionButton).getVisibility());
        // After the grant, the ask button is gone and the lens list reflects the removed camera.
        assertEquals(View.GONE, main.findViewById(R.id.lens2ButtonContainer).getVisibility());
    }

    @Test
    public void getOpensTheStorePage() throws Exception {
        Start phone = grantedMainScreen();
        phone.step("tap:getProShotButton");

        // phone.left holds the intents that left the app; the store intent is the first one.
        Intent store = phone.left.get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.evtetix.proshot2"), store.getData());
    }

    @Test
    public void getIsHiddenWhenTheCameraAppIsInstalled() throws Exception {
        PackageInfo cameraApp = new PackageInfo();
        cameraApp.packageName = "com.evtetix.proshot2";
        // With a package of the camera app's name installed, MainActivity offers the try button
        // instead of the get button.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cameraApp);
        Start phone = grantedMainScreen();

        assertEquals(View.GONE, phone.frontActivity().findViewById(R.id.getProShotContainer).getVisibility());
        assertEquals(View.VISIBLE, phone.frontActivity().findViewById(R.id.tryProShotButton).getVisibility());
    }

    @Test
    public void tryStartsTheDemoAndBackRereadsTheCameras() throws Exception {
        Start phone = grantedMainScreen();
        MainActivity main = (MainActivity) phone.frontActivity();
        phone.step("tap:tryProShotButton");
        // Only the package of the started activity is checked, not its class.
        assertTrue(phone.frontActivity().getClass().getName().startsWith("com.evtetix.proshot2.activities."));
        // The camera is removed while the demo is in front.
        shadowOf(cameras()).removeCamera("1");

        phone.step("back");
        // Back returns to the same MainActivity instance, which rereads the cameras on resume and
        // so hides the second lens.
        assertEquals(main, phone.frontActivity());
        assertEquals(View.GONE, main.findViewById(R.id.lens2ButtonContainer).getVisibility());
    }

    @Test
    public void theReviewIsLaunchedFromTheFourthResumeOncePerVersion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Start phone = grantedMainScreen();
        // Reaching the main screen counts as the first resume, and each get-then-back resumes
        // MainActivity once more, so the loop brings the count to three.
        for (int resume = 2; resume <= 3; resume++) {
            phone.step("tap:getProShotButton");
            phone.step("back");
        }
        assertEquals(0, Globals.getBuildCodeAtLastReviewPrompt(app));
        // After three resumes there is no review yet and no build code recorded.
        assertEquals(0, StandInPlayStore.reviewsShown);

        phone.step("tap:getProShotButton");
        phone.step("back");
        // The fourth resume shows the review and records the current version code, 1.
        assertEquals(1, Globals.getBuildCodeAtLastReviewPrompt(app));
        assertEquals(1, StandInPlayStore.reviewsShown);
        phone.step("tap:getProShotButton");
        phone.step("back");
        // With the same version, no further review is shown.
        assertEquals(1, StandInPlayStore.reviewsShown);

        // Raising versionCode to 2 makes the next resume prompt again and record 2.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        phone.step("tap:getProShotButton");
        phone.step("back");
        assertEquals(2, Globals.getBuildCodeAtLastReviewPrompt(app));
        assertEquals(2, StandInPlayStore.reviewsShown);
    }

    /**
     * Launches the app and grants the camera permission, leaving MainActivity in front.
     */
    private static Start grantedMainScreen() throws Exception {
        Start phone = new Start();
        phone.launch();
        phone.step("tap:yesButton");
        phone.step("allow");
        return phone;
    }

    /**
     * Returns the app's CameraManager, whose shadow the tests use to add and remove cameras.
     */
    private static CameraManager cameras() {
        return (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
    }

    /** The value of the row with that label on the main screen. */
    private static String row(MainActivity main, String label) {
        // Walks the rows in order and returns the first match, or null if there is none. A
        // matching row's second child must be a TextView.
        LinearLayout rows = main.findViewById(R.id.innerInfoContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof LinearLayout && ((LinearLayout) row).getChildAt(0) instanceof TextView
                    && label.equals(((TextView) ((LinearLayout) row).getChildAt(0)).getText().toString())) {
                return ((TextView) ((LinearLayout) row).getChildAt(1)).getText().toString();
            }
        }
        return null;
    }
}
