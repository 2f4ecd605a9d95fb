/*
 * Draws the inner face of the capture button inside a FrameLayout. In drive modes 1 and 2 it fills
 * a shape that morphs between a circle and a smaller rounded square in the video color and
 * outlines it with a thin white ring. In modes 0, 3 and 4 it fills a plain circle.
 * setIsRecordingVideo flips the recording state and restarts the morph, and onDraw advances the
 * morph a step per frame by calling invalidate until buttonAnimationLerp reaches 1.
 */
package com.evtetix.proshot2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evtetix.proshot2.utils.Utils;

public class ViewCameraButtonInner extends FrameLayout {
    Context mContext;

    /**
     * One Paint is reused for the fill and the outline, so its color, style and stroke width are
     * reset before each shape.
     */
    private Paint paint;

    private boolean isRecordingVideo = false;

    RectF arc1 = new RectF();

    /**
     * Progress of the circle-to-square morph from 0 to 1; a value of 1 means the shape is at rest
     * and onDraw draws the end shape without interpolating.
     */
    private float buttonAnimationLerp = 1;


    public ViewCameraButtonInner(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Get context
        this.mContext = context;

        // Set up paint (reused)
        this.paint = new Paint();
        this.paint.setColor(Globals.accentColor);
        this.paint.setAntiAlias(true);


        // Cleared so that FrameLayout actually calls onDraw for this view.
        setWillNotDraw(false);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width and height
        float w = getWidth();
        float h = getHeight();

        // Drive mode
        int currentDriveMode = Globals.currentDriveMode;

        // Set stroke cap
        this.paint.setStrokeCap(Paint.Cap.BUTT);

        // Style variables
        if (currentDriveMode == 1 || currentDriveMode == 2){
            // This is a video mode so we need a modified inner to reflect that
            // Paint the basic inner shape

            this.paint.setStrokeWidth(Globals.oneDP * 3.00f);
            this.paint.setColor(Color.WHITE);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(Globals.videoColor);

            // The out shape spans 1.5% to 98.5% of each side with corner radii of half the width,
            // which gives a circle when the view is square; with w = h = 200 it runs from 3 to 197
            // with radius 100.
            float outWidth = w * 0.015f;
            float outHeight = h * 0.015f;
            float outRight = w * 0.985f;
            float outBottom = h * 0.985f;
            float outRx = w * 0.5f;
            // Both corner radii come from the width, so a view that is not square draws an
            // ellipse-cornered shape rather than a circle.
            float ourRy = w * 0.5f;


            // The in shape spans the middle half of each side with fixed 15px corners, a rounded
            // square; with w = h = 200 it runs from 50 to 150.
            float inWidth = w * 0.25f;
            float inHeight = h * 0.25f;
            float inRight = w * 0.75f;
            float inBottom = h * 0.75f;
            // These radii are pixels, not dp, so the square's corners look sharper on denser
            // screens.
            float inRx = 15;
            float inRy = 15;

            // While recording, the shape goes from the circle toward the square; when not
            // recording, the same interpolation runs in the opposite direction, so each state
            // change reverses the morph.
            if (isRecordingVideo){
                // Once the morph has finished the end shape is drawn directly, which avoids
                // interpolating when buttonAnimationLerp sits at 1.
                if (buttonAnimationLerp < 1) {
                    float renderWidth = Utils.lerp(outWidth, inWidth, buttonAnimationLerp);
                    float renderHeight = Utils.lerp(outHeight, inHeight, buttonAnimationLerp);
                    float renderRight = Utils.lerp(outRight, inRight, buttonAnimationLerp);
                    float renderBottom = Utils.lerp(outBottom, inBottom, buttonAnimationLerp);
                    float renderRx = Utils.lerp(outRx, inRx, buttonAnimationLerp);
                    float renderRy = Utils.lerp(outRx, inRx, buttonAnimationLerp);
                    canvas.drawRoundRect(renderWidth, renderHeight, renderRight, renderBottom, renderRx,renderRy,  this.paint);
                }else {
                    canvas.drawRoundRect(inWidth, inHeight, inRight, inBottom, inRx,inRy,  this.paint);
                }
            }
            else {
                if (buttonAnimationLerp < 1) {
                    float renderWidth = Utils.lerp(inWidth, outWidth, buttonAnimationLerp);
                    float renderHeight = Utils.lerp(inHeight, outHeight, buttonAnimationLerp);
                    float renderRight = Utils.lerp(inRight, outRight, buttonAnimationLerp);
                    float renderBottom = Utils.lerp(inBottom, outBottom, buttonAnimationLerp);
                    float renderRx = Utils.lerp(inRx, outRx, buttonAnimationLerp);
                    float renderRy = Utils.lerp(inRx, outRx, buttonAnimationLerp);
                    canvas.drawRoundRect(renderWidth, renderHeight, renderRight, renderBottom, renderRx,renderRy,  this.paint);
                }
                else {
                    canvas.drawRoundRect(outWidth, outHeight, outRight, outBottom, outRx,ourRy,  this.paint);
                }
            }

            // Draw the outer ring transitioning between a rounded square and a circle
            this.paint.setColor(Color.WHITE);
            this.paint.setAlpha(127);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(Globals.oneDP * 1.00f);

            // Half the 1dp stroke width, then halved again in each branch below, so every edge of
            // the ring is shifted by a quarter of the stroke width.
            float offsetRing = this.paint.getStrokeWidth() / 2.0f;
            if (isRecordingVideo){
                if (buttonAnimationLerp < 1) {
                    offsetRing = offsetRing /2;
                    float renderWidth = Utils.lerp(outWidth - offsetRing, inWidth - offsetRing, buttonAnimationLerp);
                    float renderHeight = Utils.lerp(outHeight - offsetRing, inHeight - offsetRing, buttonAnimationLerp);
                    float renderRight = Utils.lerp(outRight - offsetRing, inRight - offsetRing, buttonAnimationLerp);
                    float renderBottom = Utils.lerp(outBottom - offsetRing, inBottom - offsetRing, buttonAnimationLerp);
                    float renderRx = Utils.lerp(outRx, inRx, buttonAnimationLerp);
                    float renderRy = Utils.lerp(outRx, inRx, buttonAnimationLerp);
                    // The ring follows the same start and end shapes and the same progress value
                    // as the fill, so the outline and the fill morph together.
                    canvas.drawRoundRect(renderWidth, renderHeight, renderRight, renderBottom, renderRx,renderRy, this.paint);
                }else {
                    offsetRing = offsetRing /2;
                    canvas.drawRoundRect(inWidth - offsetRing, inHeight - offsetRing, inRight - offsetRing, inBottom - offsetRing, inRx,inRy,  this.paint);
                }
            }
            else {
                if (buttonAnimationLerp < 1) {
                    offsetRing = offsetRing /2;
                    float renderWidth = Utils.lerp(inWidth - offsetRing, outWidth - offsetRing, buttonAnimationLerp);
                    float renderHeight = Utils.lerp(inHeight - offsetRing, outHeight - offsetRing, buttonAnimationLerp);
                    float renderRight = Utils.lerp(inRight - offsetRing, outRight - offsetRing, buttonAnimationLerp);
                    float renderBottom = Utils.lerp(inBottom - offsetRing, outBottom - offsetRing, buttonAnimationLerp);
                    float renderRx = Utils.lerp(inRx, outRx, buttonAnimationLerp);
                    float renderRy = Utils.lerp(inRx, outRx, buttonAnimationLerp);
                    canvas.drawRoundRect(renderWidth, renderHeight, renderRight, renderBottom, renderRx,renderRy, this.paint);
                }else {
                    offsetRing = offsetRing /2;
                    canvas.drawRoundRect(outWidth - offsetRing, outHeight - offsetRing, outRight - offsetRing, outBottom - offsetRing, outRx, ourRy,  this.paint);
                }
            }

            // Animation
            if (buttonAnimationLerp < 1) {
                buttonAnimationLerp += 0.1f;
                invalidate();
            }
        }
        else if (currentDriveMode == 0 || currentDriveMode == 3 || currentDriveMode == 4) {
            // For the other known drive modes, paint the same solid circle inner
            buttonAnimationLerp = 1;
            this.paint.setColor(Globals.primaryColor);
            this.paint.setStyle(Paint.Style.FILL);
            // The circle uses half the width as its radius, so it fills the view edge to edge
            // horizontally.
            canvas.drawCircle(w / 2.0f, h / 2.0f, w / 2.0f, this.paint);
        }
    }


    /**
     * Setting the same state again does nothing, so repeated calls do not restart the morph; this
     * method does not call invalidate, so the morph begins on the next draw.
     */
    public void setIsRecordingVideo(boolean isRecording) {
        // Restart the shape animation only when the recording state changes
        if (isRecording != this.isRecordingVideo) {
            this.isRecordingVideo = isRecording;
            this.buttonAnimationLerp = 0;
        }
    }

}
