package com.evtetix.proshot2;

import static org.junit.Assert.assertTrue;

import com.evtetix.host.Start;
import com.evtetix.proshot2.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraDemoJobsTest {

    @Test
    public void tryLeadsThroughPermissionsAndOnboardingToTheCamera() throws Exception {
        Start phone = CameraDemo.openCameraScreen();
        assertTrue(phone.frontActivity() instanceof MainActivity);
    }
}
