/*
 * Draws a level overlay: white brackets on the left and right edges around the vertical centre,
 * plus four fainter ticks per edge at one sixth, one third, two thirds and five sixths of the
 * height when the stored level preference is 2. The Path and Paint are kept between draws, so each
 * group resets the path and sets its own colour, style and width.
 */
package com.evtetix.proshot2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.utils.Utils;

public class ViewLevel extends View {
    Context mContext;
    float strokeWidth;
    Paint paint;
    Path path = new Path();

    public ViewLevel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Assigned before the Paint is built because the Paint's initializer block reads
        // strokeWidth; in the other order the stroke width would be 0.
        strokeWidth = Utils.convertDpToPixel(1.5f);
        paint = new Paint() {
            { setStrokeCap(Cap.SQUARE);
              setStrokeWidth(strokeWidth);
              setAntiAlias(true); } };

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();

        float markerSize = 0.5f * Globals.gridMarkerSize;
        float gapSize = 5f * Globals.oneDP;
        // Points sit half a stroke in from each edge so the whole stroke lands inside the view
        // rather than being clipped.
        float halfStroke = 0.5f * strokeWidth;

        // draw corners
        {
            // Each side is two L shapes split by a gap at mid-height, and the moveTo between them
            // starts the lower L without a joining segment. With height 100, markerSize 10 and
            // gapSize 5, the upper arm spans y 37.5 to 47.5 and the lower arm spans 52.5 to 62.5.
            path.reset();

            // left side
            path.moveTo(0 + halfStroke, height * 0.5f - markerSize - 0.5f * gapSize); // top
            path.lineTo(0 + halfStroke, height * 0.5f - 0.5f * gapSize); // top middle
            path.lineTo(0 + halfStroke + markerSize, height * 0.5f - 0.5f * gapSize); // top right
            path.moveTo(0 + halfStroke + markerSize, height * 0.5f + 0.5f * gapSize); // bottom right
            path.lineTo(0 + halfStroke, height * 0.5f + 0.5f * gapSize); // bottom middle
            path.lineTo(0 + halfStroke, height * 0.5f + markerSize + 0.5f * gapSize); // bottom

            // right side
            path.moveTo(width - halfStroke, height * 0.5f - markerSize - 0.5f * gapSize); // top
            path.lineTo(width - halfStroke, height * 0.5f - 0.5f * gapSize); // top middle
            path.lineTo(width - halfStroke - markerSize, height * 0.5f - 0.5f * gapSize); // top left
            path.moveTo(width - halfStroke - markerSize, height * 0.5f + 0.5f * gapSize); // bottom left
            path.lineTo(width - halfStroke, height * 0.5f + 0.5f * gapSize); // bottom middle
            path.lineTo(width - halfStroke, height * 0.5f + markerSize + 0.5f * gapSize); // bottom

            paint.setColor(Color.parseColor("#FFFFFFFF"));
            paint.setStyle(Paint.Style.STROKE);
            // Restores the full width because the tick block narrows this same Paint to 0.8 of it,
            // and that narrower width would otherwise carry into the next draw's brackets.
            paint.setStrokeWidth(strokeWidth);
            canvas.drawPath(path, paint);
        }

        // Empties the path so the bracket segments are not stroked a second time with the tick
        // colour and width.
        path.reset();

        // Only the exact value 2 adds the ticks; any other stored value leaves just the brackets.
        if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_LEVEL") == 2) {
            paint.setStrokeWidth(strokeWidth * 0.8f);

            // left side
            float horizontalLineMarkerSize = 0.5f * Globals.gridMarkerSize;

            path.moveTo(0 + halfStroke, height * 1.0f / 6.0f); // 1st on
            path.lineTo(0 + halfStroke + horizontalLineMarkerSize, height * 1.0f / 6.0f);

            path.moveTo(0 + halfStroke, height * 1.0f / 3.0f); // 2nd on
            path.lineTo(0 + halfStroke + horizontalLineMarkerSize, height * 1.0f / 3.0f);

            path.moveTo(0 + halfStroke, height * 2.0f / 3.0f); // 3rd on
            path.lineTo(0 + halfStroke + horizontalLineMarkerSize, height * 2.0f / 3.0f);

            path.moveTo(0 + halfStroke, height * 5.0f / 6.0f); // 4th on
            path.lineTo(0 + halfStroke + horizontalLineMarkerSize, height * 5.0f / 6.0f);


            // right side
            path.moveTo(width - halfStroke, height * 1.0f / 6.0f); // 1st on
            path.lineTo(width - halfStroke - horizontalLineMarkerSize, height * 1.0f / 6.0f);

            path.moveTo(width - halfStroke, height * 1.0f / 3.0f); // 2nd on
            path.lineTo(width - halfStroke - horizontalLineMarkerSize, height * 1.0f / 3.0f);

            path.moveTo(width - halfStroke, height * 2.0f / 3.0f); // 3rd on
            path.lineTo(width - halfStroke - horizontalLineMarkerSize, height * 2.0f / 3.0f);

            path.moveTo(width - halfStroke, height * 5.0f / 6.0f); // 4th on
            path.lineTo(width - halfStroke - horizontalLineMarkerSize, height * 5.0f / 6.0f);

            // White with partial alpha, so the ticks look dimmer than the opaque brackets.
            paint.setColor(Color.parseColor("#8AFFFFFF"));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }
    }
}
