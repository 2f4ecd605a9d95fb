package com.evtetix.proshot2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.TextView;

import com.evtetix.host.StandInCamera;
import com.evtetix.host.Start;
import com.evtetix.proshot2.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The camera screen's settings panel (settings button) and the top bar's grid and aspect ratio.
 * The timer buttons are tried in DriveModesTest, the level and rotation lock in LevelTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StandInCamera.Preview.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsPanelTest {

    private Start phone;

    @Before
    public void newProcess() {
        CameraModesTest.asInANewProcess();
    }

    private View view(String idName) {
        Activity front = phone.frontActivity();
        return front.findViewById(front.getResources().getIdentifier(idName, "id", front.getPackageName()));
    }

    /** A button in the SET state is filled with the accent colour. */
    private boolean isSet(String idName) {
        GradientDrawable background = (GradientDrawable) view(idName).getBackground();
        return background.getColor().getDefaultColor() == Globals.accentColor;
    }

    private void toggleSettingsPanel() throws Exception {
        phone.step("tap:settingsButton");
        phone.step("wait:500");
    }

    @Test
    public void eachSettingChangesWhatTheCameraDoesAndIsKeptInUserPrefs() throws Exception {
        phone = CameraDemo.openCameraScreen();

        // two taps on Grid: the rule-of-thirds lines are drawn over the viewfinder
        phone.step("tap:gridButton");
        phone.step("tap:gridButton");
        assertEquals(2, Globals.userPrefs.getUserPrefsInt("USER_PREFS_GRID"));
        View grid = view("gridView");
        assertEquals(View.VISIBLE, grid.getVisibility());
        Bitmap drawn = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(drawn));
        assertNotEquals(0, Color.alpha(drawn.getPixel(grid.getWidth() / 3, grid.getHeight() / 2)));
        assertEquals(0, Color.alpha(drawn.getPixel(grid.getWidth() / 2, grid.getHeight() / 2)));

        // the aspect ratio list opens on the current 4:3; 16:9 takes the 16:9 photo size
        phone.step("tap:aspectRatio43Button");
        phone.step("tap:aspectRatio169Button");
        phone.step("wait:1000");
        assertEquals(1, Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO"));
        assertEquals("9MP JPEG", ((TextView) view("jpegButton")).getText().toString());

        // location asks for the permission; granted, it is on
        toggleSettingsPanel();
        phone.step("tap:locationButton");
        phone.step("allow");
        assertTrue(Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_USE_LOCATION"));
        // the camera screen comes back from the permission dialog with the panel closed
        toggleSettingsPanel();
        assertTrue(isSet("locationButton"));
        // histogram (and focus peaking) need the processed viewfinder, which needs the YUV stream the stand-in lacks
        assertFalse(view("histogramButton").isEnabled());

        phone.step("tap:levelButton");
        assertEquals(1, Globals.userPrefs.getUserPrefsInt("USER_PREFS_LEVEL"));
        assertEquals(View.VISIBLE, view("levelContainer").getVisibility());
        assertEquals("Level 1", ((TextView) view("levelButton")).getText().toString());

        // shutter sound: click, then vibrate
        phone.step("tap:cameraShutterSoundButton");
        assertEquals(2, Globals.userPrefs.getUserPrefsInt("USER_PREFS_PLAY_SHUTTER_NOISE"));

        // app sounds: off, then vibrate; the next tap vibrates
        phone.step("tap:uiSoundsButton");
        assertEquals(0, Globals.userPrefs.getUserPrefsInt("USER_PREFS_APP_SOUNDS_VIBRATE_SILENT"));
        phone.step("tap:volumeTriggerButton");
        assertEquals(HapticFeedbackConstants.CONTEXT_CLICK, shadowOf(view("justForClicks")).lastHapticFeedbackPerformed());
        assertFalse(Globals.userPrefs.getUserPrefsBoolean("ENABLE_VOLUME_TRIGGER"));
        assertFalse(isSet("volumeTriggerButton"));

        // the first theme colour becomes the accent colour
        phone.step("tap:themeButton1");
        int theme1 = ((ViewRoundedRect) view("themeButton1")).getColor();
        assertEquals(theme1, Globals.accentColor);
        assertEquals(theme1, Globals.userPrefs.getUserPrefsInt("USER_PREFS_UI_COLOR"));
        assertTrue(isSet("levelButton"));

        phone.step("tap:screenBrightnessButton");
        assertTrue(Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_MAX_BRIGHTNESS"));
        assertEquals(255, Settings.System.getInt(phone.frontActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        // the hacks show; the stand-in camera does all of it without them, so they stay disabled
        phone.step("tap:showHacksButton");
        assertTrue(Globals.userPrefs.getUserPrefsBoolean("SHOW HACKS"));
        assertTrue(view("mwbHackButton").isShown());
        assertFalse(view("mwbHackButton").isEnabled());

        // panel closed: with the volume key off, the volume key no longer fires the shutter (no Demo Mode dialog)
        toggleSettingsPanel();
        int left = phone.left.size();
        phone.step("key:KEYCODE_VOLUME_DOWN");
        phone.step("tap:button1");
        assertEquals(left, phone.left.size());

        // the front lens lacks manual white balance; the MWB hack gives it the kelvin slider
        phone.step("tap:switchCameraButton");
        phone.step("wait:1000");
        toggleSettingsPanel();
        phone.step("tap:mwbHackButton");
        phone.step("tap:button1");
        toggleSettingsPanel();
        phone.step("touch:bottomBarTopAreaContainer:-72,0");
        phone.step("tap:wbManualButton");
        phone.step("drag:mwbSlider:-400,0");
        assertEquals("1500K", ((TextView) view("wbManualButtonText")).getText().toString());
        assertEquals(CaptureRequest.CONTROL_AWB_MODE_OFF, (int) CameraModesTest.preview().get(CaptureRequest.CONTROL_AWB_MODE));

        // the save folder is picked in the system's folder picker
        toggleSettingsPanel();
        phone.step("tap:customSaveLocationButton");
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, phone.left.get(phone.left.size() - 1).getAction());
    }

    @Test
    public void settingsAreAppliedAgainOnTheNextStart() throws Exception {
        phone = CameraDemo.openCameraScreen();
        phone.step("tap:gridButton");
        toggleSettingsPanel();
        phone.step("tap:levelButton");
        phone.step("tap:volumeTriggerButton");
        phone.step("tap:themeButton5");
        int theme5 = ((ViewRoundedRect) view("themeButton5")).getColor();
        toggleSettingsPanel();

        // leave the camera for the evaluator, and try it again
        phone.step("back");
        phone.step("tap:tryProShotButton");
        phone.step("wait:2000");
        assertTrue(phone.frontActivity() instanceof MainActivity);
        assertEquals(View.VISIBLE, view("gridView").getVisibility());
        assertEquals("1", ((TextView) view("gridButtonText")).getText().toString());
        assertEquals(View.VISIBLE, view("levelContainer").getVisibility());
        assertEquals(theme5, Globals.accentColor);
        assertTrue(isSet("levelButton"));
        assertFalse(isSet("volumeTriggerButton"));
    }

    @Test
    public void locationStaysOffWhenThePermissionIsDenied() throws Exception {
        phone = CameraDemo.openCameraScreen();
        toggleSettingsPanel();
        phone.step("tap:locationButton");
        phone.step("deny");
        assertFalse(Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_USE_LOCATION"));
        assertFalse(isSet("locationButton"));
    }

    @Test
    public void aSaveFolderThatCannotBeWrittenIsRefusedAndTheSettingTurnsOff() throws Exception {
        phone = CameraDemo.openCameraScreen();
        Activity camera = phone.frontActivity();
        toggleSettingsPanel();
        phone.step("tap:customSaveLocationButton");
        Intent picker = phone.left.get(phone.left.size() - 1);
        assertTrue(Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER"));

        // the picker returns a folder, as the system does before the camera screen comes back
        shadowOf(camera).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADCIM")));
        phone.step("back");
        assertEquals(camera.getString(R.string.error_writing_to_dir),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER"));
        assertEquals("", Globals.userPrefs.getUserPrefsString("USER_PREFS_CUSTOM_SAVE_LOCATION_URI"));
    }
}
