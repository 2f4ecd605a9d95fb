package com.evtetix.proshot2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserPrefsTest {

    @Test
    public void keepsAModesSettingsAndReadsThemBack() {
        UserPrefs prefs = UserPrefs.getInstance();
        prefs.setContext(RuntimeEnvironment.getApplication());
        assertNull(prefs.getUserPrefsCameraSettingsArray(UserPrefs.USER_PREFS_MANUAL_MODE_SETTINGS_LIST));

        CameraModeSettings settings = new CameraModeSettings();
        settings.isoIndex = 4;
        settings.focusValue = 0.25f;
        prefs.setUserPrefsCameraSettingsArray(UserPrefs.USER_PREFS_MANUAL_MODE_SETTINGS_LIST, settings);

        CameraModeSettings read = prefs.getUserPrefsCameraSettingsArray(UserPrefs.USER_PREFS_MANUAL_MODE_SETTINGS_LIST);
        assertEquals(4, read.isoIndex);
        assertEquals(0.25f, read.focusValue, 0f);
        assertEquals(1, read.wbValue);
    }
}
