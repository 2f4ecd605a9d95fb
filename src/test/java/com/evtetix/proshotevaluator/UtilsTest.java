/*
 * Checks that findIdealOutputSize at LOW resolution picks 640x480, the smallest size, from an
 * unsorted list of 4:3 sizes whose largest equals the 4000x3000 size passed in.
 */
package com.evtetix.proshotevaluator;

import static org.junit.Assert.assertEquals;

import android.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void lowResolutionCanTakeTheSmallestSize() {
        List<Size> sizes = Arrays.asList(new Size(640, 480), new Size(4000, 3000), new Size(2000, 1500));

        Size low = Utils.findIdealOutputSize(sizes, new Size(4000, 3000), 4f / 3, Globals.IMAGE_RESOLUTION_STATE.LOW);

        assertEquals(new Size(640, 480), low);
    }
}
