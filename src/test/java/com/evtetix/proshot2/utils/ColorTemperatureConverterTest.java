package com.evtetix.proshot2.utils;

import static org.junit.Assert.assertEquals;

import com.evtetix.proshot2.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorTemperatureConverterTest {

    @Test
    public void gainsGiveBackTheirKelvinOverTheManualRange() {
        for (int kelvin = Globals.MIN_MANUAL_WB; kelvin <= Globals.MAX_MANUAL_WB; kelvin++) {
            assertEquals(kelvin, ColorTemperatureConverter.rggbToKelvin(ColorTemperatureConverter.convertKelvinToRggbVector(kelvin)));
        }
    }
}
