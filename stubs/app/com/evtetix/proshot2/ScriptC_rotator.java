/*
 * STAND-IN for the ScriptC class the RenderScript compiler generates from rotator.rs. Neither the
 * .rs kernel nor the compiler is here. This plain class has the members Utils.rotateClockwise
 * calls and turns the image on the CPU instead of in a kernel.
 */
package com.evtetix.proshot2;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

public class ScriptC_rotator {
    private int inWidth;
    private int inHeight;
    private Allocation inImage;

    public ScriptC_rotator(RenderScript rs) {
    }

    public void set_inWidth(int v) {
        inWidth = v;
    }

    public void set_inHeight(int v) {
        inHeight = v;
    }

    public void set_inImage(Allocation v) {
        inImage = v;
    }

    public void forEach_rotate_90_clockwise(Allocation ain, Allocation aout) {
        rotate(90, aout);
    }

    public void forEach_rotate_180(Allocation ain, Allocation aout) {
        rotate(180, aout);
    }

    public void forEach_rotate_270_clockwise(Allocation ain, Allocation aout) {
        rotate(270, aout);
    }

    private void rotate(int degrees, Allocation aout) {
        Bitmap in = Bitmap.createBitmap(inWidth, inHeight, Bitmap.Config.ARGB_8888);
        inImage.copyTo(in);
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        aout.copyFrom(Bitmap.createBitmap(in, 0, 0, inWidth, inHeight, matrix, false));
    }
}
