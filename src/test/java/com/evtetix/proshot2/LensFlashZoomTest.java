/*
 * Drives the camera screen through tap, touch and drag steps and checks that flash, zoom and lens
 * choices reach the preview capture request and Utils.cameraProperties. Each test opens a fresh
 * camera screen after asInANewProcess has run. It then alternates steps on the Start driver with
 * assertions read from preview() and the camera properties, so each step, including its wait, must
 * finish before the assertion that follows it. The second test checks that a flash setting chosen
 * on the main lens is not carried over to the front camera, whose flash bar then offers no
 * flash-on button.
 */
package com.evtetix.proshot2;

import static com.evtetix.proshot2.CameraModesTest.preview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.camera2.CaptureRequest;
import android.widget.TextView;

import com.evtetix.host.StandInCamera;
import com.evtetix.host.Start;
import com.evtetix.proshot2.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StandInCamera.Preview.class)
public class LensFlashZoomTest {

    /**
     * Runs before each test and hands setup to CameraModesTest.asInANewProcess, which the other
     * camera test classes also use.
     */
    @Before
    public void newProcess() {
        CameraModesTest.asInANewProcess();
    }

    @Test
    public void flashZoomAndLensesGoToTheCamera() throws Exception {
        Start phone = CameraDemo.openCameraScreen();
        Activity camera = phone.frontActivity();

        // flash: the FL item of the bottom bar opens the flash bar
        phone.step("touch:bottomBarFlashButton");
        // The wait lets the flash bar open before its buttons are tapped.
        phone.step("wait:600");
        phone.step("tap:flashOnButton");
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH, (int) preview().get(CaptureRequest.CONTROL_AE_MODE));
        phone.step("tap:flashTorchButton");
        // Torch leaves auto-exposure at plain ON and sets the torch through FLASH_MODE, whereas
        // flash-on works through the AE mode.
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, (int) preview().get(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) preview().get(CaptureRequest.FLASH_MODE));
        // Returns to the viewfinder before the zoom gestures.
        phone.step("tap:viewfinder");

        // zoom: a finger slid up the viewfinder zooms in, two fingers closing zoom back out
        phone.step("drag:viewfinder:0,-60");
        float zoomedIn = preview().get(CaptureRequest.CONTROL_ZOOM_RATIO);
        // Only a lower bound is checked, because the exact ratio after the 0,-60 drag is not
        // pinned.
        assertTrue(zoomedIn > 1.5f);
        phone.step("pinch:viewfinder:-40");
        assertTrue(preview().get(CaptureRequest.CONTROL_ZOOM_RATIO) < zoomedIn);

        // the back lenses in focal length order, then the front camera
        assertEquals("24\nmm", text(camera, R.id.lensButton0));
        phone.step("tap:lensButton1");
        // Switching lens reopens the camera, which is why a longer wait comes before cameraId is
        // read.
        phone.step("wait:1500");
        assertEquals("1", Utils.cameraProperties.cameraId);
        assertEquals("72\nmm", text(camera, R.id.lensButton1));
        // The new lens starts unzoomed, with the ratio at exactly 1.0, even though the main lens
        // was zoomed before the switch.
        assertEquals(1.0f, preview().get(CaptureRequest.CONTROL_ZOOM_RATIO), 0);
        // zoom stops at this lens's max digital zoom
        phone.step("drag:viewfinder:0,-250");
        // The 0,-250 drag would go past the cap, so an exact 4.0 shows that the ratio is clamped
        // at this lens's maximum.
        assertEquals(4.0f, preview().get(CaptureRequest.CONTROL_ZOOM_RATIO), 0);
        phone.step("tap:switchCameraButton");
        phone.step("wait:1500");
        assertEquals("2", Utils.cameraProperties.cameraId);
        assertTrue(Utils.cameraProperties.isFrontCamera);
        // On the front camera the lens buttons are hidden; lensButton0 is the one checked.
        assertFalse(camera.findViewById(R.id.lensButton0).isShown());
        phone.step("tap:switchCameraButton");
        phone.step("wait:1500");
        // A second switch goes back to camera "0", the 24 mm main lens, and not to lens "1", which
        // was in use before the front camera.
        assertEquals("0", Utils.cameraProperties.cameraId);
    }

    @Test
    public void aLensWithoutFlashLeavesTheFlashOut() throws Exception {
        Start phone = CameraDemo.openCameraScreen();
        phone.step("touch:bottomBarFlashButton");
        phone.step("wait:600");
        phone.step("tap:flashOnButton");
        phone.step("tap:viewfinder");
        phone.step("tap:switchCameraButton");
        phone.step("wait:1500");
        assertTrue(Utils.cameraProperties.isFrontCamera);
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, (int) preview().get(CaptureRequest.CONTROL_AE_MODE));
        // The flash mode key is left unset on the front camera, so get returns null rather than
        // FLASH_MODE_OFF.
        assertEquals(null, preview().get(CaptureRequest.FLASH_MODE));
        phone.step("touch:bottomBarFlashButton");
        phone.step("wait:600");
        // When the flash bar is opened again on the front camera, it shows no flash-on button.
        assertFalse(phone.frontActivity().findViewById(R.id.flashOnButton).isShown());
    }

    /**
     * Reads a TextView's text. The lens labels hold a line break between the number and "mm".
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
