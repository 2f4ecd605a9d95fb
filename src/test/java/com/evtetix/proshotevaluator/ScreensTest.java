package com.evtetix.proshotevaluator;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void permissionScreenShowsItsYesButton() {
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();

        Button yesButton = activity.findViewById(R.id.yesButton);
        assertEquals("Yes", yesButton.getText().toString());
    }
}
