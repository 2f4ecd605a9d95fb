/*
 * Passes preview frames through unchanged: renderFrame copies the input allocation into the
 * output, and canRenderInPlace reports true.
 */
package com.evtetix.proshot2.utils.renderscript;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

public class DefaultRsRenderer implements RsRenderer {

    @Override
    public void renderFrame(RenderScript rs, Allocation inPreviewFrame, Allocation outPreviewFrame) {
        outPreviewFrame.copyFrom(inPreviewFrame);
    }

    @Override
    public boolean canRenderInPlace() {
        return true;
    }

    @Override
    public String getName() {
        return "default (no edits applied)";
    }
}
