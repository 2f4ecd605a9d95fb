/*
 * Draws the background of a popup panel as a rounded outline with an arrow tip (the carrot) on one
 * side. Setters store the carrot side, its offset in dp and the fill color, then invalidate;
 * onDraw rebuilds one Path from these fields, fills it with the background color and strokes the
 * same path with the outline color. Child views laid out by the FrameLayout are drawn over this
 * background.
 */
package com.evtetix.proshot2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.Utils;

public class PopupBackground extends FrameLayout {

    final Path path = new Path();
    /**
     * Sentinel meaning no offset was set; onDraw treats it as 0, so the carrot sits on the centre
     * line of its side.
     */
    final int CARROT_OFFSET_INITIAL_VALUE = -99999;
    Paint paint;
    Context mycontext;
    /**
     * A value of -1 in either color field is replaced on the first draw by the matching Globals
     * color and kept; as Color.WHITE equals -1, both defaults and any white passed to setBGColor
     * resolve that way.
     */
    public int outlineColor = Color.WHITE;
    int backgroundColor = Color.WHITE;
    int carrotLocation = CARROT_BOTTOM;
    /**
     * Side codes for setCarrotLocation; onDraw builds a shape only for these five values, and any
     * other value leaves the path empty, so nothing is drawn.
     */
    public static int CARROT_TOP = 0;
    public static int CARROT_BOTTOM = 1;
    public static int CARROT_LEFT = 2;
    public static int CARROT_RIGHT = 3;
    public static int CARROT_NONE = 4;
    private int carrotOffset = CARROT_OFFSET_INITIAL_VALUE;

    /**
     * Depth in dp of the band kept for the carrot; being static, a change applies to every popup
     * on its next draw.
     */
    public static int rightBarNubWidth = 7;

    public PopupBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        mycontext = context;
        // ViewGroups skip onDraw by default, so without this the shape would never be drawn.
        this.setWillNotDraw(false);

        carrotOffset = CARROT_OFFSET_INITIAL_VALUE;

        // setup the paint for outlining
        paint = new Paint() {
            {
                this.setStrokeCap(Cap.SQUARE);
                this.setStrokeWidth(Utils.convertDpToPixel(1));
                this.setAntiAlias(true);
            }
        };
    }

    public void resetCarrotOffset() {
        carrotOffset = CARROT_OFFSET_INITIAL_VALUE;
        invalidate();
    }

    /**
     * Returns true when the offset differs from the stored one, so callers can tell whether the
     * carrot moved; the value is in dp and is converted to pixels in onDraw.
     */
    public boolean setCarrotOffset(int offset) {
        boolean retVal = (carrotOffset != offset);
        carrotOffset = offset;
        invalidate();
        return retVal;
    }


    public void setCarrotLocation(int loc) {
        carrotLocation = loc;
        invalidate();
    }

    public void setBGColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        float width = (float) getWidth();
        float height = (float) getHeight();

        if (outlineColor == -1) {
            outlineColor = Globals.getInstance().outlineColor;
        }

        if (backgroundColor == -1) {
            backgroundColor = Globals.getInstance().backgroundBlackColor;
        }

        // set the paint to draw the filled in part
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);

        // reset the path
        path.reset();

        // dimensions for the bezier curve
        final float r1 = Utils.convertDpToPixel(getResources().getDimension(R.dimen.cornerRadius));
        final float arrowSize = Utils.convertDpToPixel(8);
        final float rightBarNubWidthPx = Utils.convertDpToPixel(rightBarNubWidth);
        final float outlineOffset = Utils.convertPixelsToDp(3, mycontext);

        // Right carrot: the body ends rightBarNubWidthPx short of the right edge, and the path
        // runs counter-clockwise from its top right corner.
        if (carrotLocation == CARROT_RIGHT) {

            path.moveTo((width - rightBarNubWidthPx) - outlineOffset, r1 - outlineOffset);
            path.quadTo((width - rightBarNubWidthPx) - outlineOffset, 0 + outlineOffset, width - r1 - rightBarNubWidthPx - outlineOffset, 0 + outlineOffset);
            path.lineTo(r1, 0 + outlineOffset);
            path.quadTo(0 + outlineOffset, 0 + outlineOffset, 0 + outlineOffset, r1);
            path.lineTo(0 + outlineOffset, height - r1 - outlineOffset);
            path.quadTo(0 + outlineOffset, height - outlineOffset, r1 - outlineOffset, height - outlineOffset);
            path.lineTo(width - r1 - rightBarNubWidthPx, height - outlineOffset);
            path.quadTo((width - rightBarNubWidthPx) - outlineOffset, height - outlineOffset, (width - rightBarNubWidthPx) - outlineOffset, height - r1 - outlineOffset);

            // Example at density 1 with height 100 and an offset of 10: the tip is at y 60, and
            // the base runs from y 68 to 52 along the body's right edge.
            float actualCarrotOffset = (carrotOffset == CARROT_OFFSET_INITIAL_VALUE) ? 0f : Utils.convertDpToPixel(carrotOffset);
            
            path.lineTo((width - rightBarNubWidthPx) - outlineOffset, (height / 2f) + actualCarrotOffset + (arrowSize));
            path.lineTo((width) - outlineOffset, (height / 2f) + actualCarrotOffset);
            path.lineTo((width - rightBarNubWidthPx) - outlineOffset, (height / 2f) + actualCarrotOffset - (arrowSize));
            // The path is never closed with close(): FILL closes it implicitly, and this last
            // segment runs back up to the corner where it began.
            path.lineTo((width - rightBarNubWidthPx) - outlineOffset, r1);
        } else if (carrotLocation == CARROT_LEFT) {
            path.moveTo(outlineOffset + rightBarNubWidthPx, outlineOffset + r1);
            path.quadTo(rightBarNubWidthPx + outlineOffset, outlineOffset, rightBarNubWidthPx + r1 + outlineOffset, outlineOffset);
            path.lineTo(width - r1, outlineOffset);
            path.quadTo(width - outlineOffset, outlineOffset, width - outlineOffset, r1 + outlineOffset);
            path.lineTo(width - outlineOffset, height - r1 - outlineOffset);
            path.quadTo(width - outlineOffset, height - outlineOffset, width - r1 - outlineOffset, height - outlineOffset);
            path.lineTo(r1 + rightBarNubWidthPx, height - outlineOffset);
            path.quadTo(rightBarNubWidthPx + outlineOffset, height - outlineOffset, rightBarNubWidthPx - outlineOffset, height - r1 - outlineOffset);
            float actualCarrotOffset = (carrotOffset == CARROT_OFFSET_INITIAL_VALUE) ? 0f : Utils.convertDpToPixel(carrotOffset);
            path.lineTo(rightBarNubWidthPx + outlineOffset, (height / 2f) + actualCarrotOffset + (arrowSize));
            path.lineTo(outlineOffset, (height / 2f) + actualCarrotOffset);
            path.lineTo(rightBarNubWidthPx + outlineOffset, (height / 2f) + actualCarrotOffset - (arrowSize));
            path.lineTo(rightBarNubWidthPx + outlineOffset, r1);
        } else if (carrotLocation == CARROT_TOP) {
            path.moveTo(outlineOffset, outlineOffset + r1 + rightBarNubWidthPx);
            path.quadTo(outlineOffset, outlineOffset + rightBarNubWidthPx, r1 + outlineOffset, outlineOffset + rightBarNubWidthPx);
            path.lineTo((width / 2f) - arrowSize, rightBarNubWidthPx);
            path.lineTo((width / 2f), outlineOffset);
            path.lineTo((width / 2f) + arrowSize, rightBarNubWidthPx);
            path.lineTo(width - r1, outlineOffset + rightBarNubWidthPx);
            path.quadTo(width - outlineOffset, outlineOffset + rightBarNubWidthPx, width - outlineOffset, outlineOffset + rightBarNubWidthPx + r1);
            path.lineTo(width - outlineOffset, height - r1 - outlineOffset);
            path.quadTo(width - outlineOffset, height - outlineOffset, width - r1 - outlineOffset, height - outlineOffset);
            path.lineTo(r1, height - outlineOffset);
            path.quadTo(0 + outlineOffset, height - outlineOffset, 0 + outlineOffset, height - r1 - outlineOffset);
            path.lineTo(0 + outlineOffset, r1 + rightBarNubWidthPx + outlineOffset);

        } else if (carrotLocation == CARROT_BOTTOM) {
            path.moveTo(outlineOffset, outlineOffset + r1);
            path.quadTo(outlineOffset, outlineOffset, outlineOffset + r1, outlineOffset);
            path.lineTo(width - r1 - arrowSize, outlineOffset);
            path.quadTo(width - outlineOffset - arrowSize, outlineOffset, width - outlineOffset - arrowSize, outlineOffset + r1);
            path.lineTo(width - outlineOffset - arrowSize, height - r1 - outlineOffset - rightBarNubWidthPx);
            path.quadTo(width - outlineOffset - arrowSize, height - outlineOffset - rightBarNubWidthPx, width - r1 - outlineOffset - arrowSize, height - outlineOffset - rightBarNubWidthPx);
            float actualCarrotOffset = (carrotOffset == CARROT_OFFSET_INITIAL_VALUE) ? 0f : Utils.convertDpToPixel(carrotOffset);
            // The tip lands arrowSize/2 left of width/2 plus the offset, with a base 2 × arrowSize
            // wide centred on it; at density 1 with width 200 and no offset, the tip is at x 96
            // and the base runs from 104 to 88.
            path.lineTo((width / 2f) + actualCarrotOffset + (arrowSize / 2f), height - rightBarNubWidthPx);
            path.lineTo((width / 2f) + actualCarrotOffset - (arrowSize / 2f), height - outlineOffset);
            path.lineTo((width / 2f) + actualCarrotOffset - (arrowSize / 2f) - arrowSize, height - rightBarNubWidthPx);
            path.lineTo(r1, height - outlineOffset - rightBarNubWidthPx);
            path.quadTo(outlineOffset, height - outlineOffset - rightBarNubWidthPx, outlineOffset, height - r1 - outlineOffset - rightBarNubWidthPx);
            path.lineTo(outlineOffset, outlineOffset + r1);
        } else if (carrotLocation == CARROT_NONE) {
            path.moveTo(outlineOffset, outlineOffset + r1);
            path.quadTo(outlineOffset, outlineOffset, outlineOffset + r1, outlineOffset);
            path.lineTo(width - r1, outlineOffset);
            path.quadTo(width - outlineOffset, outlineOffset, width - outlineOffset, outlineOffset + r1);
            path.lineTo(width - outlineOffset, height - r1 - outlineOffset);
            path.quadTo(width - outlineOffset, height - outlineOffset, width - r1 - outlineOffset, height - outlineOffset);
            path.lineTo(r1, height - outlineOffset);
            path.quadTo(outlineOffset, height - outlineOffset, outlineOffset, height - r1 - outlineOffset);
            path.lineTo(outlineOffset, outlineOffset + r1);
        }

        // Fill first, then stroke the same path, so the outline lies on top of the fill.
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(outlineColor);
        canvas.drawPath(path, paint);
    }
}
