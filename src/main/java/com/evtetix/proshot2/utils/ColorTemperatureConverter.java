package com.evtetix.proshot2.utils;

import android.hardware.camera2.params.RggbChannelVector;

import com.evtetix.proshot2.Globals;

/**
 * Converts between a colour temperature in kelvin and white balance gains. The gains follow the
 * colour of light at that temperature: red leads below 6500 K, blue above it, and 6500 K gives
 * red and blue gains of 2 (both greens stay 1). The temperature lies only in the blue to red
 * ratio, whose logarithm grows by KELVIN_SLOPE per kelvin. Camera2Fragment turns the manual WB
 * slider's 1500-9900 K around before converting, so a low slider value gives blue-led gains;
 * rggbToKelvin gives the temperature on the slider's scale, so those gains read back as that value.
 */
public class ColorTemperatureConverter {

    private static final int NEUTRAL_KELVIN = 6500;
    private static final double KELVIN_SLOPE = 3.74e-4;

    /**
     * Example: 9900 K gives red 1.06 and blue 3.78; 1500 K gives red 5.09 and blue 0.79.
     */
    public static RggbChannelVector convertKelvinToRggbVector(int kelvin) {
        double halfLogBlueToRed = KELVIN_SLOPE * (kelvin - NEUTRAL_KELVIN) / 2;
        float red = (float) (2 * Math.exp(-halfLogBlueToRed));
        float blue = (float) (2 * Math.exp(halfLogBlueToRed));
        return new RggbChannelVector(red, 1f, 1f, blue);
    }

    /**
     * Rounded to whole kelvin. Gains from the camera's auto white balance give the temperature on
     * the slider's scale too: blue-led gains (warm light) read low.
     */
    public static int rggbToKelvin(RggbChannelVector gains) {
        return Globals.MIN_MANUAL_WB + Globals.MAX_MANUAL_WB - (int) Math.round(NEUTRAL_KELVIN + Math.log(gains.getBlue() / gains.getRed()) / KELVIN_SLOPE);
    }
}
