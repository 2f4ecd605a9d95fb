/*
 * STAND-IN for code the RenderScript compiler generates from yuvLightenAndMean.rs. Neither the
 * .rs kernel nor the compiler is here, so there is no bitcode: both arrays are empty, and making a
 * ScriptC_yuvLightenAndMean from them fails on a device (light painting can't accumulate).
 */
package com.evtetix.proshot2;

public class yuvLightenAndMeanBitCode {

    public static byte[] getBitCode32() {
        return new byte[0];
    }

    public static byte[] getBitCode64() {
        return new byte[0];
    }
}
