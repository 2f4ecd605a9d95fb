package com.evtetix.proshot2.utils.renderscript;

import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.view.Surface;

/**
 * Takes camera frames through the Surface of a YUV input allocation, turns each into RGBA,
 * applies the RsRenderer (DefaultRsRenderer until one is set) and sends the result to the output
 * Surface. Frames are handled one by one on the renderer's own thread.
 */
public class RsSurfaceRenderer {

    protected final RenderScript mRs;
    protected final int mWidth;
    protected final int mHeight;

    private final Allocation mInputAllocation;
    private final Allocation mFrameAllocation;
    private final Allocation mOutputAllocation;
    /**
     * Made on the first frame of an RsRenderer that can't render in place.
     */
    private Allocation mRenderedAllocation;
    private final ScriptIntrinsicYuvToRGB mYuvToRgbScript;
    private final HandlerThread mRenderThread;
    private final Handler mRenderHandler;
    private RsRenderer mRsRenderer = new DefaultRsRenderer();

    public RsSurfaceRenderer(RenderScript rs, int width, int height) {
        mRs = rs;
        mWidth = width;
        mHeight = height;

        Type yuvType = new Type.Builder(rs, Element.YUV(rs)).setX(width).setY(height).setYuvFormat(ImageFormat.YUV_420_888).create();
        mInputAllocation = Allocation.createTyped(rs, yuvType, Allocation.USAGE_IO_INPUT | Allocation.USAGE_SCRIPT);
        Type rgbaType = Type.createXY(rs, Element.U8_4(rs), width, height);
        mFrameAllocation = Allocation.createTyped(rs, rgbaType, Allocation.USAGE_SCRIPT);
        mOutputAllocation = Allocation.createTyped(rs, rgbaType, Allocation.USAGE_IO_OUTPUT | Allocation.USAGE_SCRIPT);

        mYuvToRgbScript = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
        mYuvToRgbScript.setInput(mInputAllocation);

        mRenderThread = new HandlerThread("RsSurfaceRenderer");
        mRenderThread.start();
        mRenderHandler = new Handler(mRenderThread.getLooper());
        // Every buffer the camera queues must be taken by one ioReceive, so each gets its own post.
        mInputAllocation.setOnBufferAvailableListener(allocation -> mRenderHandler.post(this::renderFrame));
    }

    /**
     * The Surface the camera session sends its frames to.
     */
    public Surface getInputSurface() {
        return mInputAllocation.getSurface();
    }

    public void setOutputSurface(Surface surface) {
        mOutputAllocation.setSurface(surface);
    }

    public void setRsRenderer(RsRenderer rsRenderer) {
        mRsRenderer = rsRenderer;
    }

    /**
     * Takes no more frames. The frames already posted are still drawn, then the allocations are
     * freed and the thread ends.
     */
    public void shutdown() {
        mInputAllocation.setOnBufferAvailableListener(null);
        mRenderHandler.post(() -> {
            mInputAllocation.destroy();
            mFrameAllocation.destroy();
            mOutputAllocation.destroy();
            if (mRenderedAllocation != null) {
                mRenderedAllocation.destroy();
            }
        });
        mRenderThread.quitSafely();
    }

    private void renderFrame() {
        mInputAllocation.ioReceive();
        mYuvToRgbScript.forEach(mFrameAllocation);

        RsRenderer rsRenderer = mRsRenderer;
        Allocation rendered = mFrameAllocation;
        if (!rsRenderer.canRenderInPlace()) {
            if (mRenderedAllocation == null) {
                mRenderedAllocation = Allocation.createTyped(mRs, mFrameAllocation.getType(), Allocation.USAGE_SCRIPT);
            }
            rendered = mRenderedAllocation;
        }
        rsRenderer.renderFrame(mRs, mFrameAllocation, rendered);

        processFrame(rendered, mOutputAllocation);
        mOutputAllocation.ioSend();
    }

    /**
     * Fills output, the next frame shown, from the rendered frame. Runs on the renderer's thread.
     */
    protected void processFrame(Allocation frame, Allocation output) {
        output.copyFrom(frame);
    }
}
