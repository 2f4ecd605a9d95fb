package com.evtetix.proshot2.utils.renderscript;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * An edit applied to each viewfinder frame (RGBA, one byte per channel) by RsSurfaceRenderer.
 */
public interface RsRenderer {

    void renderFrame(RenderScript rs, Allocation inPreviewFrame, Allocation outPreviewFrame);

    /**
     * True when inPreviewFrame and outPreviewFrame may be the same allocation.
     */
    boolean canRenderInPlace();

    String getName();
}
