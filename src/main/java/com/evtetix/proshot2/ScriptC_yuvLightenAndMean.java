/*
 * Wraps a compiled RenderScript script so Java code can drive it. The constructor loads the script
 * by resource name from 32- and 64-bit bitcode. Each setter writes a value into a numbered script
 * global and keeps a Java-side copy, and forEach_doAdd launches the kernel at slot 1 over one
 * allocation of four-byte elements. Two int sizes, four unsigned 32-bit values and six allocations
 * are bound this way, and each global keeps whatever was last set, so values the kernel relies on
 * must be set before a launch. The four unsigned setters share one FieldPacker buffer, which is
 * one reason they are synchronized.
 */
package com.evtetix.proshot2;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class ScriptC_yuvLightenAndMean extends ScriptC {
    /**
     * The runtime locates the script resource by this name, together with the bitcode passed to
     * the superclass.
     */
    private static final String __rs_resource_name = "yuvlightenandmean";
    // Constructor
    public  ScriptC_yuvLightenAndMean(RenderScript rs) {
        // Both bitcode variants are handed over so the runtime can choose the one that matches the
        // device's pointer width.
        super(rs,
              __rs_resource_name,
              yuvLightenAndMeanBitCode.getBitCode32(),
              yuvLightenAndMeanBitCode.getBitCode64());
        __I32 = Element.I32(rs);
        __U32 = Element.U32(rs);
        __ALLOCATION = Element.ALLOCATION(rs);
        // Element objects belong to a RenderScript context, so they are built here from rs. __U8_4
        // is the one forEach_doAdd checks against.
        __U8_4 = Element.U8_4(rs);
    }

    private Element __I32;
    private Element __U32;
    private Element __ALLOCATION;
    private Element __U8_4;


    /**
     * Each mExportVarIdx value is the slot setVar writes to, and it must match the order of
     * globals in the script.
     */
    private final static int mExportVarIdx_width = 0;
    private int width;
    /**
     * setVar pushes the value to the script at once, then the Java copy is updated so the getter
     * can report it.
     */
    public synchronized void set_width(int v) {
        setVar(mExportVarIdx_width, v);
        width = v;
    }

    /**
     * Returns the Java copy, not a value read back from the script, so it is 0 until set_width
     * runs.
     */
    public int get_width() {
        return width;
    }

    public Script.FieldID getFieldID_width() {
        return createFieldID(mExportVarIdx_width, null);
    }

    private final static int mExportVarIdx_height = 1;
    private int height;
    public synchronized void set_height(int v) {
        setVar(mExportVarIdx_height, v);
        height = v;
    }

    public int get_height() {
        return height;
    }

    public Script.FieldID getFieldID_height() {
        return createFieldID(mExportVarIdx_height, null);
    }

    private final static int mExportVarIdx_picWidth = 2;
    private long picWidth;
    /**
     * One 4-byte packer shared by all four unsigned setters, created lazily on first use and
     * cleared before each write.
     */
    private FieldPacker fieldPackerU32;
    public synchronized void set_picWidth(long v) {
        // reset rewinds the packer so the new value goes at offset 0 rather than after the
        // previous one.
        if (fieldPackerU32 != null) {
            fieldPackerU32.reset();
        } else {
            fieldPackerU32 = new FieldPacker(4);
        }

        // A long is taken so the full unsigned range fits, e.g. 4000000000 packs into four bytes
        // though it exceeds Java's int range.
        fieldPackerU32.addU32(v);
        setVar(mExportVarIdx_picWidth, fieldPackerU32);
        picWidth = v;
    }

    public long get_picWidth() {
        return picWidth;
    }

    public Script.FieldID getFieldID_picWidth() {
        return createFieldID(mExportVarIdx_picWidth, null);
    }

    private final static int mExportVarIdx_uvPixelStride = 3;
    private long uvPixelStride;
    public synchronized void set_uvPixelStride(long v) {
        if (fieldPackerU32 != null) {
            fieldPackerU32.reset();
        } else {
            fieldPackerU32 = new FieldPacker(4);
        }

        fieldPackerU32.addU32(v);
        setVar(mExportVarIdx_uvPixelStride, fieldPackerU32);
        uvPixelStride = v;
    }

    public long get_uvPixelStride() {
        return uvPixelStride;
    }

    public Script.FieldID getFieldID_uvPixelStride() {
        return createFieldID(mExportVarIdx_uvPixelStride, null);
    }

    private final static int mExportVarIdx_uvRowStride = 4;
    private long uvRowStride;
    public synchronized void set_uvRowStride(long v) {
        if (fieldPackerU32 != null) {
            fieldPackerU32.reset();
        } else {
            fieldPackerU32 = new FieldPacker(4);
        }

        fieldPackerU32.addU32(v);
        setVar(mExportVarIdx_uvRowStride, fieldPackerU32);
        uvRowStride = v;
    }

    public long get_uvRowStride() {
        return uvRowStride;
    }

    public Script.FieldID getFieldID_uvRowStride() {
        return createFieldID(mExportVarIdx_uvRowStride, null);
    }

    private final static int mExportVarIdx_frameNumber = 5;
    private long frameNumber;
    public synchronized void set_frameNumber(long v) {
        if (fieldPackerU32 != null) {
            fieldPackerU32.reset();
        } else {
            fieldPackerU32 = new FieldPacker(4);
        }

        fieldPackerU32.addU32(v);
        setVar(mExportVarIdx_frameNumber, fieldPackerU32);
        frameNumber = v;
    }

    public long get_frameNumber() {
        return frameNumber;
    }

    public Script.FieldID getFieldID_frameNumber() {
        return createFieldID(mExportVarIdx_frameNumber, null);
    }

    private final static int mExportVarIdx_ypsIn = 6;
    private Allocation ypsIn;
    /**
     * Binds the allocation to the script global by reference. The getter hands back this same
     * object.
     */
    public synchronized void set_ypsIn(Allocation v) {
        setVar(mExportVarIdx_ypsIn, v);
        ypsIn = v;
    }

    public Allocation get_ypsIn() {
        return ypsIn;
    }

    public Script.FieldID getFieldID_ypsIn() {
        return createFieldID(mExportVarIdx_ypsIn, null);
    }

    private final static int mExportVarIdx_uIn = 7;
    private Allocation uIn;
    public synchronized void set_uIn(Allocation v) {
        setVar(mExportVarIdx_uIn, v);
        uIn = v;
    }

    public Allocation get_uIn() {
        return uIn;
    }

    public Script.FieldID getFieldID_uIn() {
        return createFieldID(mExportVarIdx_uIn, null);
    }

    private final static int mExportVarIdx_vIn = 8;
    private Allocation vIn;
    public synchronized void set_vIn(Allocation v) {
        setVar(mExportVarIdx_vIn, v);
        vIn = v;
    }

    public Allocation get_vIn() {
        return vIn;
    }

    public Script.FieldID getFieldID_vIn() {
        return createFieldID(mExportVarIdx_vIn, null);
    }

    private final static int mExportVarIdx_ypsBase = 9;
    private Allocation ypsBase;
    public synchronized void set_ypsBase(Allocation v) {
        setVar(mExportVarIdx_ypsBase, v);
        ypsBase = v;
    }

    public Allocation get_ypsBase() {
        return ypsBase;
    }

    public Script.FieldID getFieldID_ypsBase() {
        return createFieldID(mExportVarIdx_ypsBase, null);
    }

    private final static int mExportVarIdx_uBase = 10;
    private Allocation uBase;
    public synchronized void set_uBase(Allocation v) {
        setVar(mExportVarIdx_uBase, v);
        uBase = v;
    }

    public Allocation get_uBase() {
        return uBase;
    }

    public Script.FieldID getFieldID_uBase() {
        return createFieldID(mExportVarIdx_uBase, null);
    }

    private final static int mExportVarIdx_vBase = 11;
    private Allocation vBase;
    public synchronized void set_vBase(Allocation v) {
        setVar(mExportVarIdx_vBase, v);
        vBase = v;
    }

    public Allocation get_vBase() {
        return vBase;
    }

    public Script.FieldID getFieldID_vBase() {
        return createFieldID(mExportVarIdx_vBase, null);
    }

    /**
     * The kernel's slot number, shared by the launch methods and the kernel ID below.
     */
    private final static int mExportForEachIdx_doAdd = 1;
    public Script.KernelID getKernelID_doAdd() {
        // Builds a KernelID for the same slot, for APIs that take a kernel handle instead of a
        // direct launch. Both null arguments mean no input or output Type is pinned.
        return createKernelID(mExportForEachIdx_doAdd, 58, null, null);
    }

    /**
     * Passing null launch options runs the kernel over the whole allocation.
     */
    public void forEach_doAdd(Allocation ain) {
        forEach_doAdd(ain, null);
    }

    /**
     * A null ain fails with a NullPointerException at getType() before the element check runs.
     */
    public void forEach_doAdd(Allocation ain, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // No input allocation is given and ain goes in the output position, so the kernel runs
        // once per cell of ain and writes its result there.
        forEach(mExportForEachIdx_doAdd, (Allocation) null, ain, null, sc);
    }

}
