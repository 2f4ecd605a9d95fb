package com.evtetix.proshot2.utils.renderscript;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicColorMatrix;

/**
 * Turns the frame into shades of grey by its luminance.
 */
public class GreyscaleRsRenderer implements RsRenderer {

    private ScriptIntrinsicColorMatrix mGreyscaleScript;

    @Override
    public void renderFrame(RenderScript rs, Allocation inPreviewFrame, Allocation outPreviewFrame) {
        // Made on the first frame, in the RenderScript context the frames belong to.
        if (mGreyscaleScript == null) {
            mGreyscaleScript = ScriptIntrinsicColorMatrix.create(rs);
            mGreyscaleScript.setGreyscale();
        }
        mGreyscaleScript.forEach(inPreviewFrame, outPreviewFrame);
    }

    /**
     * The colour matrix reads and writes each pixel on its own.
     */
    @Override
    public boolean canRenderInPlace() {
        return true;
    }

    @Override
    public String getName() {
        return "greyscale";
    }
}
