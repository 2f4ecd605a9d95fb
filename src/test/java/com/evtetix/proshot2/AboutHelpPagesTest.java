/*
 * Walks the app to the camera screen with CameraDemo.openCameraScreen, then checks the About page
 * that the settings panel's info button opens, the Help page and the special message screen. Each
 * test stores its session in the shared phone field. The view and text helpers look up ids by name
 * in whatever activity is in front after the last step. Outgoing links are checked through
 * leaveBy, which expects each tap to add exactly one intent to phone.left and then backs out to
 * the same page.
 */
package com.evtetix.proshot2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evtetix.host.Start;
import com.evtetix.proshot2.activities.AboutPageActivity;
import com.evtetix.proshot2.activities.HelpPageActivity;
import com.evtetix.proshot2.activities.MainActivity;
import com.evtetix.proshot2.activities.OnBoardingActivity;
import com.evtetix.proshot2.activities.SpecialMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The About page (info button of the settings panel), the Help page and the special message screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AboutHelpPagesTest {

    /**
     * Each test sets this before calling view, text or leaveBy, which all read it. A test that
     * skipped it would fail with a NullPointerException.
     */
    private Start phone;

    private View view(String idName) {
        // The front activity is fetched on every call, so the helpers follow whichever activity
        // the last step left in front.
        Activity front = phone.frontActivity();
        // getIdentifier resolves the id at run time in the front activity's own package. For a
        // name it cannot find, it returns 0.
        return front.findViewById(front.getResources().getIdentifier(idName, "id", front.getPackageName()));
    }

    private String text(String idName) {
        // The cast is unchecked, so the named view must be a TextView or a subclass such as
        // Button, or the test ends with a ClassCastException.
        return ((TextView) view(idName)).getText().toString();
    }

    /** Taps the view, returns the intent that left the app, and comes back with the back key. */
    private Intent leaveBy(String idName) throws Exception {
        // The count taken before the tap does two jobs: it checks that exactly one intent was
        // added, and it indexes that intent. With 3 intents already recorded, the new one sits at
        // index 3.
        int before = phone.left.size();
        phone.step("tap:" + idName);
        // The id name is the assertion message, so a failure names the view whose link went wrong.
        assertEquals(idName, before + 1, phone.left.size());
        // Backing out before returning leaves the About or Help page in front for the next leaveBy
        // call.
        phone.step("back");
        return phone.left.get(before);
    }

    private void openAboutPage() throws Exception {
        phone = CameraDemo.openCameraScreen();
        phone.step("tap:settingsButton");
        // The wait lets the settings panel open before its info button is tapped.
        phone.step("wait:500");
        phone.step("tap:infoButton");
    }

    @Test
    public void infoButtonOpensTheAboutPageWithItsLinks() throws Exception {
        openAboutPage();
        assertTrue(phone.frontActivity() instanceof AboutPageActivity);
        assertEquals("v1.0", text("versionNumber"));
        assertEquals(" \uD83D\uDCF8 0 ", text("numShotsTaken"));

        assertEquals("fb://page/123456789012345", leaveBy("fbIcon").getDataString());
        assertEquals("http://www.twitter.com/examplestudio", leaveBy("twitterIcon").getDataString());
        assertEquals("http://www.instagram.com/examplestudio", leaveBy("igIcon").getDataString());
        assertEquals("https://www.youtube.com/watch?v=OMKtcX5ufjw", leaveBy("videoTutorialButton").getDataString());
        assertEquals("http://www.devstudio.example/proshot/android/", leaveBy("userManualButton").getDataString());
        assertEquals("http://www.devstudio.example/privacy/", leaveBy("privacyPolicyButton").getDataString());
        assertEquals("market://details?id=com.evtetix.proshotevaluator", leaveBy("rateAppButton").getDataString());

        // The email link leaves as a chooser, so the send intent is read from its EXTRA_INTENT
        // extra, not from the chooser's own data.
        Intent chooser = leaveBy("emailIcon");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@devstudio.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("ProShot 1.0\n"));
        // A mailto: selector narrows the chooser to mail handlers, while the outer send intent
        // still carries the recipient and the body text.
        assertEquals("mailto:", email.getSelector().getDataString());

        assertTrue(phone.frontActivity() instanceof AboutPageActivity);
        phone.step("tap:closeButton");
        assertTrue(phone.frontActivity() instanceof MainActivity);
        // Closing the page also stores the preference that hides the settings panel's hint arrow.
        assertTrue(Globals.userPrefs.getUserPrefsBoolean("HIDE_SETTINGS_PANEL_ASSIST_ARROW"));
    }

    @Test
    public void filenameFormatToggleSwapsTheTwoFormatsAndKeepsIt() throws Exception {
        openAboutPage();
        assertEquals(" \uD83D\uDCC1 FILENAME FORMAT: yyyyMMdd_HHmmss ", text("filenameFormatButton"));
        phone.step("tap:filenameFormatButton");
        // The new format is written to the preferences on the tap itself, not when the page
        // closes.
        assertEquals("yyyy_MM_dd_HH_mm_ss", Globals.userPrefs.getUserPrefsString("FILENAME_FORMAT"));
        assertEquals(" \uD83D\uDCC1 FILENAME FORMAT: yyyy_MM_dd_HH_mm_ss ", text("filenameFormatButton"));
        phone.step("tap:filenameFormatButton");
        // A second tap restores the first format, so the button toggles between these two values.
        assertEquals("yyyyMMdd_HHmmss", Globals.userPrefs.getUserPrefsString("FILENAME_FORMAT"));

        // the tutorial replaces the About page
        phone.step("tap:tutorialButton");
        assertTrue(phone.frontActivity() instanceof OnBoardingActivity);
        phone.step("back");
        assertTrue(phone.frontActivity() instanceof MainActivity);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aShortScreenHidesFilenameRateAndShotCount() throws Exception {
        openAboutPage();
        assertEquals(View.GONE, view("filenameFormatButton").getVisibility());
        assertEquals(View.GONE, view("rateAppButton").getVisibility());
        assertEquals(View.GONE, view("numShotsTaken").getVisibility());
    }

    @Test
    public void helpPageButtonsOpenTheirLinksTheTutorialAndDone() throws Exception {
        phone = CameraDemo.openCameraScreen();
        // The Help page is started directly by its class name, not from a button on the camera
        // screen.
        phone.step("launch:" + HelpPageActivity.class.getName());
        // the buttons come in after a second
        phone.step("wait:1500");
        assertTrue(phone.frontActivity() instanceof HelpPageActivity);
        assertEquals("https://www.youtube.com/watch?v=OMKtcX5ufjw", leaveBy("videoTutorialButton").getDataString());
        assertEquals("http://www.devstudio.example/proshot/android/", leaveBy("userGuideButton").getDataString());
        phone.step("tap:doneButton");
        // The second's wait lets the page close before the camera is expected in front.
        phone.step("wait:1000");
        assertTrue(phone.frontActivity() instanceof MainActivity);

        // Done closed the first Help page, so a fresh launch is needed to test the tutorial path.
        phone.step("launch:" + HelpPageActivity.class.getName());
        phone.step("wait:1500");
        phone.step("tap:tutorialButton");
        assertTrue(phone.frontActivity() instanceof OnBoardingActivity);
        phone.step("back");
        assertTrue(phone.frontActivity() instanceof MainActivity);
    }

    @Test
    public void specialMessageOkReturnsToTheCameraOrStartsIt() throws Exception {
        phone = CameraDemo.openCameraScreen();
        Activity camera = phone.frontActivity();
        // opened over the camera: OK goes back to it
        phone.step("launch:" + SpecialMessageActivity.class.getName());
        assertTrue(phone.frontActivity() instanceof SpecialMessageActivity);
        // Forcing isTaskRoot to false makes the OK handler treat the camera as lying under the
        // message.
        shadowOf(phone.frontActivity()).setIsTaskRoot(false);
        phone.step("tap:okButton");
        assertSame(camera, phone.frontActivity());

        // alone in its task: OK starts the camera
        phone.step("launch:" + SpecialMessageActivity.class.getName());
        phone.step("tap:okButton");
        assertTrue(phone.frontActivity() instanceof MainActivity);
        // assertNotSame shows that a new MainActivity was started, rather than the earlier camera
        // being brought back.
        assertNotSame(camera, phone.frontActivity());
    }
}
