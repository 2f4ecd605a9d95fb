package com.evtetix.proshot2.utils.renderscript;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.renderscript.ScriptIntrinsicHistogram;
import android.renderscript.Type;

import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.ScriptC_yuvLightenAndMean;
import com.evtetix.proshot2.ViewHistogram;
import com.evtetix.proshot2.utils.Utils;

import java.nio.ByteBuffer;

/**
 * The processed viewfinder. Per frame it fills the histogram view (HISTOGRAM_TYPE above 0), marks
 * sharp edges in the focus peaking colour (FOCUS_PEAKING), and while light painting runs it adds
 * the frame to the accumulated exposure (ScriptC_yuvLightenAndMean) and shows that instead. With
 * clearBackgroundPixels only the peaking marks are drawn, over the normal preview underneath.
 */
public class RsCameraPreviewRenderer extends RsSurfaceRenderer {

    /**
     * Edge response (0-255) above which a pixel is marked as in focus.
     */
    private static final int FOCUS_PEAKING_THRESHOLD = 40;

    public volatile boolean isLightPaintingRunning = false;
    public volatile boolean clearBackgroundPixels = false;

    private ViewHistogram mHistogramView;
    private final ScriptIntrinsicHistogram mHistogramScript;
    private final Allocation mHistogramAllocation;
    private final int[] mHistogram = new int[256];
    private final int[] mHistogramBars = new int[256];

    private final ScriptIntrinsicConvolve3x3 mEdgeScript;
    private final Allocation mEdgeAllocation;
    private int mFocusPeakingColor;

    private final byte[] mFramePixels;
    private final byte[] mEdgePixels;
    private final byte[] mOutputPixels;

    /**
     * Made when light painting starts and dropped on the first frame after it stops. The planes
     * are full size, one byte per pixel.
     */
    private ScriptC_yuvLightenAndMean mLightPaintingScript;
    private Allocation mYIn, mUIn, mVIn, mYBase, mUBase, mVBase;
    private byte[] mYPlane, mUPlane, mVPlane;
    private long mLightPaintingFrameNumber;

    public RsCameraPreviewRenderer(RenderScript rs, int width, int height) {
        super(rs, width, height);
        mHistogramScript = ScriptIntrinsicHistogram.create(rs, Element.U8_4(rs));
        mHistogramAllocation = Allocation.createSized(rs, Element.I32(rs), 256);
        mHistogramScript.setOutput(mHistogramAllocation);

        // Laplacian: flat areas give 0, fine detail in focus gives a strong response.
        mEdgeScript = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));
        mEdgeScript.setCoefficients(new float[] {0, -1, 0, -1, 4, -1, 0, -1, 0});
        mEdgeAllocation = Allocation.createTyped(rs, Type.createXY(rs, Element.U8_4(rs), width, height), Allocation.USAGE_SCRIPT);

        mFramePixels = new byte[width * height * 4];
        mEdgePixels = new byte[width * height * 4];
        mOutputPixels = new byte[width * height * 4];
        updateFocusPeakingColor();
    }

    public void setHistogramView(ViewHistogram histogramView) {
        mHistogramView = histogramView;
    }

    /**
     * Reads the colour of the FOCUS_PEAKING_COLOR_INDEX pref again.
     */
    public void updateFocusPeakingColor() {
        mFocusPeakingColor = Utils.focusPeakingColorIndexToColor();
    }

    /**
     * The accumulated light painting as it stands, or null when light painting hasn't run.
     */
    public synchronized Bitmap getAccumulationBitmap() {
        if (mLightPaintingScript == null) {
            return null;
        }
        byte[] pixels = new byte[mWidth * mHeight * 4];
        planesToRgba(pixels);
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
        return bitmap;
    }

    @Override
    protected void processFrame(Allocation frame, Allocation output) {
        if (mHistogramView != null && Globals.userPrefs.getUserPrefsInt("HISTOGRAM_TYPE") > 0) {
            updateHistogram(frame);
        }

        frame.copyTo(mFramePixels);
        lightPainting(frame);

        boolean isFocusPeakingOn = isFocusPeakingOn();
        if (isFocusPeakingOn) {
            mEdgeScript.setInput(frame);
            mEdgeScript.forEach(mEdgeAllocation);
            mEdgeAllocation.copyTo(mEdgePixels);
        }
        for (int i = 0; i < mOutputPixels.length; i += 4) {
            // The green channel's response stands for the pixel.
            if (isFocusPeakingOn && (mEdgePixels[i + 1] & 0xFF) > FOCUS_PEAKING_THRESHOLD) {
                mOutputPixels[i] = (byte) Color.red(mFocusPeakingColor);
                mOutputPixels[i + 1] = (byte) Color.green(mFocusPeakingColor);
                mOutputPixels[i + 2] = (byte) Color.blue(mFocusPeakingColor);
                mOutputPixels[i + 3] = (byte) 255;
            } else if (clearBackgroundPixels) {
                mOutputPixels[i] = mOutputPixels[i + 1] = mOutputPixels[i + 2] = mOutputPixels[i + 3] = 0;
            } else {
                System.arraycopy(mFramePixels, i, mOutputPixels, i, 4);
            }
        }
        output.copyFrom(mOutputPixels);
    }

    /**
     * FOCUS_PEAKING 1 marks always, 2 ("MF") while manual focus is on, 3 ("MF-A") while the
     * manual focus slider is being moved.
     */
    private boolean isFocusPeakingOn() {
        int focusPeaking = Globals.userPrefs.getUserPrefsInt("FOCUS_PEAKING");
        return focusPeaking == 1
                || (focusPeaking == 2 && Globals.isManualFocusEnabled)
                || (focusPeaking == 3 && Globals.isManualFocusSliderMoving);
    }

    /**
     * The luminance histogram, scaled so the fullest bin reaches the top of the view (the view
     * draws a value v at v / 1.2 px above its base).
     */
    private void updateHistogram(Allocation frame) {
        mHistogramScript.forEach_Dot(frame);
        mHistogramAllocation.copyTo(mHistogram);
        int max = 1;
        for (int count : mHistogram) {
            max = Math.max(max, count);
        }
        float scale = mHistogramView.getHeight() * 1.2f / max;
        for (int i = 0; i < mHistogram.length; i++) {
            mHistogramBars[i] = (int) (mHistogram[i] * scale);
        }
        mHistogramView.setData(mHistogramBars);
    }

    /**
     * While light painting runs, adds the frame (mFramePixels) to the accumulation and puts the
     * accumulated image into mFramePixels to be shown.
     */
    private synchronized void lightPainting(Allocation frame) {
        if (!isLightPaintingRunning) {
            if (mLightPaintingScript != null) {
                mLightPaintingScript.destroy();
                mLightPaintingScript = null;
                mYIn.destroy();
                mUIn.destroy();
                mVIn.destroy();
                mYBase.destroy();
                mUBase.destroy();
                mVBase.destroy();
            }
            return;
        }
        if (mLightPaintingScript == null) {
            startLightPainting();
        }
        rgbaToPlanes(mFramePixels);
        mYIn.copyFrom(mYPlane);
        mUIn.copyFrom(mUPlane);
        mVIn.copyFrom(mVPlane);
        // Frame 0 starts the accumulation over.
        mLightPaintingScript.set_frameNumber(mLightPaintingFrameNumber++);
        mLightPaintingScript.forEach_doAdd(frame);
        mYBase.copyTo(mYPlane);
        mUBase.copyTo(mUPlane);
        mVBase.copyTo(mVPlane);
        planesToRgba(mFramePixels);
    }

    private void startLightPainting() {
        int size = mWidth * mHeight;
        mYIn = Allocation.createSized(mRs, Element.U8(mRs), size);
        mUIn = Allocation.createSized(mRs, Element.U8(mRs), size);
        mVIn = Allocation.createSized(mRs, Element.U8(mRs), size);
        mYBase = Allocation.createSized(mRs, Element.U8(mRs), size);
        mUBase = Allocation.createSized(mRs, Element.U8(mRs), size);
        mVBase = Allocation.createSized(mRs, Element.U8(mRs), size);
        mYPlane = new byte[size];
        mUPlane = new byte[size];
        mVPlane = new byte[size];

        mLightPaintingScript = new ScriptC_yuvLightenAndMean(mRs);
        mLightPaintingScript.set_width(mWidth);
        mLightPaintingScript.set_height(mHeight);
        mLightPaintingScript.set_picWidth(mWidth);
        mLightPaintingScript.set_uvPixelStride(1);
        mLightPaintingScript.set_uvRowStride(mWidth);
        mLightPaintingScript.set_ypsIn(mYIn);
        mLightPaintingScript.set_uIn(mUIn);
        mLightPaintingScript.set_vIn(mVIn);
        mLightPaintingScript.set_ypsBase(mYBase);
        mLightPaintingScript.set_uBase(mUBase);
        mLightPaintingScript.set_vBase(mVBase);
        mLightPaintingFrameNumber = 0;
    }

    /**
     * RGBA to the Y, U and V planes (BT.601, U and V centred on 128).
     */
    private void rgbaToPlanes(byte[] rgba) {
        for (int p = 0, i = 0; p < mYPlane.length; p++, i += 4) {
            int r = rgba[i] & 0xFF, g = rgba[i + 1] & 0xFF, b = rgba[i + 2] & 0xFF;
            mYPlane[p] = (byte) clamp(0.299f * r + 0.587f * g + 0.114f * b);
            mUPlane[p] = (byte) clamp(128 - 0.169f * r - 0.331f * g + 0.5f * b);
            mVPlane[p] = (byte) clamp(128 + 0.5f * r - 0.419f * g - 0.081f * b);
        }
    }

    private void planesToRgba(byte[] rgba) {
        for (int p = 0, i = 0; p < mYPlane.length; p++, i += 4) {
            int y = mYPlane[p] & 0xFF, u = (mUPlane[p] & 0xFF) - 128, v = (mVPlane[p] & 0xFF) - 128;
            rgba[i] = (byte) clamp(y + 1.402f * v);
            rgba[i + 1] = (byte) clamp(y - 0.344f * u - 0.714f * v);
            rgba[i + 2] = (byte) clamp(y + 1.772f * u);
            rgba[i + 3] = (byte) 255;
        }
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
