package com.evtetix.proshot2.fragments;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.ViewHistogram;
import com.evtetix.proshot2.utils.Utils;

/**
 * This fragment holds the camera screen's overlay views and repositions them for the current
 * orientation in updateTopPillAreaAndMiscUI.
 */
public class CameraUIFragment extends ProShotViewPagerFragment {

    FrameLayout lensButtonsContainer;
    FrameLayout cameraButtonsContainer;
    LinearLayout resolutionButtonsContainer;

    ViewHistogram histogramView;

    View focusIndicator;
    FrameLayout topScreenInfoPill;
    TextView topPillTimeText;
    TextView onScreenZoomText;
    TextView onScreenECText;
    FrameLayout topBarVideoTimelapsePlaceholder;
    FrameLayout levelContainer;

    FrameLayout aspectRatioBorderTop;
    FrameLayout aspectRatioBorderBottom;
    FrameLayout aspectRatioBorderLeft;
    FrameLayout aspectRatioBorderRight;


    FrameLayout photosButton;

    FrameLayout settingsButton;
    LinearLayout imageFormatZoomAndECLabels;
    LinearLayout imageFormatZoomAndECLabelsContainer;

    View navigationBarPaddingLandscape;
    View navigationBarPaddingPortrait;
    TextView topScreenInfoPillModeExtraText;
    TextView topScreenInfoPillModeExtraTextLeft;
    TextView exitDemoButton;
    FrameLayout bottomBarPanelUITitle;

    boolean cameraModeDialIsOpen = false;
    boolean driveModeDialIsOpen = false;
    /**
     * This starts at 1, which falls into the last layout branch until it is changed.
     */
    int currentOrientation = 1;

    /**
     * Only the orientation 0 and 8 branches read this. Zero leaves their horizontal positions
     * unshifted.
     */
    int cutoutWidth = 0;


    /**
     * If any of these is true, 60 dp is added to the inset that pushes the lens, WB, focus
     * peaking, VX and title views away from the bottom bar.
     */
    boolean isMFBarShowing = false;
    boolean isFlashBarShowing = false;
    boolean isWBBarShowing = false;
    boolean isVXBarShowing = false;

    private Context mContext;

    //Audio Meter
    FrameLayout audioBarContainer;
    FrameLayout audioBarContainerPortrait;

    //Manual Focus
    public boolean mIsManualFocusAssistActive = false;
    Button manualFocusButton;

    FrameLayout wbManualButton;
    FrameLayout wbLockButtonParent;
    Button wbLockButton;

    FrameLayout focusPeakingButtonParent;
    Button focusPeakingButton;
    FrameLayout focusPeakingColorButtonParent;
    TextView focusPeakingColorButton;

    //VXMode
    FrameLayout vxModeButton;
    FrameLayout vxModeButtonParent;

















    /**
     * Widths, heights and window positions read here are zero until the views have been laid out.
     * Called before layout, this places everything as if every view were empty. Every translation
     * is set outright rather than added to, so calling it again after a rotation or a bar toggle
     * does not pile up offsets.
     */
    private void updateTopPillAreaAndMiscUI(){
        int[] location1 = new int[2];

        float viewfinderOffset = getViewfinderPositionOffset();
        float actualVF = Utils.getCurrentAspectRatio(isRecordingVideoPlusViewfinderHack());
        float bottomBarQuarter = Utils.convertDpToPixel(18f);
        Utils.convertDpToPixel(15f);
        float awayFromBorderPx = Utils.convertDpToPixel(9f);
        float gapBtwButtonAndEdgePx = Utils.convertDpToPixel(5f);

        FrameLayout.LayoutParams histogramParams = (FrameLayout.LayoutParams) histogramView.getLayoutParams();
        FrameLayout.LayoutParams titleBarParams = (FrameLayout.LayoutParams) bottomBarPanelUITitle.getLayoutParams();
        FrameLayout.LayoutParams whiteBalancePresetsParams = (FrameLayout.LayoutParams) imageFormatZoomAndECLabelsContainer.getLayoutParams();
        LinearLayout.LayoutParams onScreenZoomTextParams = (LinearLayout.LayoutParams) onScreenZoomText.getLayoutParams();
        LinearLayout.LayoutParams onScreenECTextParams = (LinearLayout.LayoutParams) onScreenECText.getLayoutParams();

        Point realScreenSize = Utils.getRealScreenSize(mContext);

        histogramView.setOrientation(currentOrientation);

        // The pill is hidden first and shown again only for drive modes 1, 2 and 4. In landscape
        // it also stays hidden while either mode dial is open.
        topScreenInfoPill.setVisibility(View.GONE);

        updatePositionOfCustomAspectRatioContainer();

        // Colours are reset to primary on every call before the running-timelapse case below
        // switches them. This way they return to normal once that case no longer holds.
        topPillTimeText.setTextColor(Globals.primaryColor);
        topScreenInfoPillModeExtraText.setTextColor(Globals.primaryColor);
        topScreenInfoPillModeExtraTextLeft.setTextColor(Globals.primaryColor);

        if (Utils.isLandscape(currentOrientation)) {
            // The level box is a third of the span between the aspect-ratio borders, less the grid
            // stroke. In landscape the navigation bar padding comes off the width; in portrait it
            // comes off the height. Every term before /3 is an int, so the third is truncated. For
            // example, width 2400, borders of 200 each and a 120 bar give 1880 / 3 = 626 before
            // the stroke is subtracted.
            levelContainer.getLayoutParams().width = (int) ((realScreenSize.x  - aspectRatioBorderLeft.getWidth() - aspectRatioBorderRight.getWidth() - navigationBarPaddingLandscape.getWidth()) / 3 - Globals.gridStrokeWidth);
            levelContainer.getLayoutParams().height = (int) (realScreenSize.y - aspectRatioBorderTop.getHeight() - aspectRatioBorderBottom.getHeight() - Globals.gridStrokeWidth * 2) / 3;
        } else {
            levelContainer.getLayoutParams().width = (int) ((realScreenSize.x   - aspectRatioBorderLeft.getWidth() - aspectRatioBorderRight.getWidth()) / 3 + Globals.gridStrokeWidth );
            levelContainer.getLayoutParams().height = (int) ((realScreenSize.y - aspectRatioBorderTop.getHeight() - aspectRatioBorderBottom.getHeight() - navigationBarPaddingPortrait.getHeight()) / 3 - Globals.gridStrokeWidth);
        }

        audioBarContainer.setVisibility(View.GONE);
        audioBarContainerPortrait.setVisibility(View.GONE);
        // Mode 4 gets the placeholder and the pill but never the audio bar. Only audioBarContainer
        // is ever shown; the portrait one stays hidden in every branch.
        if (Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2 || Globals.currentDriveMode == 4) {
            if (Utils.isLandscape(currentOrientation)) {
                topBarVideoTimelapsePlaceholder.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                topBarVideoTimelapsePlaceholder.getLayoutParams().height = (int) Utils.convertDpToPixel(110f);
                topBarVideoTimelapsePlaceholder.setVisibility(View.GONE);
                if(Globals.currentDriveMode != 4){
                    audioBarContainer.setVisibility(View.VISIBLE);
                }
                if(!(driveModeDialIsOpen || cameraModeDialIsOpen)){
                    topScreenInfoPill.setVisibility(View.VISIBLE);
                }
            } else {
                topBarVideoTimelapsePlaceholder.getLayoutParams().width = (int) Utils.convertDpToPixel(110f);
                topBarVideoTimelapsePlaceholder.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
                topBarVideoTimelapsePlaceholder.setVisibility(View.VISIBLE);
                if(Globals.currentDriveMode != 4){
                    audioBarContainer.setVisibility(View.VISIBLE);
                }
                topScreenInfoPill.setVisibility(View.VISIBLE);
            }
        } else {
            topBarVideoTimelapsePlaceholder.setVisibility(View.GONE);
            audioBarContainer.setVisibility(View.GONE);
            audioBarContainerPortrait.setVisibility(View.GONE);
        }


        //extra offset in dp while a side bar or the focus assist is showing
        float addedVXModeButtonsheight = 0;
        // There is one 60 dp step however many bars are open. With focus assist on top the total
        // reaches 108 dp. These are dp values, converted to pixels where they are used.
        if(isFlashBarShowing || isMFBarShowing || isWBBarShowing || isVXBarShowing){
            addedVXModeButtonsheight = 60f;
        }
        if(mIsManualFocusAssistActive){
            addedVXModeButtonsheight += 48f;
        }

        // Orientations 0 and 8 get mirror-image layouts with the viewfinder offset applied along
        // X. Every other value, including the starting 1, takes the last branch, where the offset
        // is applied along Y.
        if (currentOrientation == 0) {
            topScreenInfoPill.setTranslationX(viewfinderOffset);
            topScreenInfoPill.setTranslationY(gapBtwButtonAndEdgePx);
            topScreenInfoPill.getLayoutParams().width = (int) Utils.convertDpToPixel(125f);
            // Each call starts from the plain background, so a finished timelapse or recording
            // drops its highlight. The timelapse check wins when both cases hold.
            topScreenInfoPill.setBackgroundColor(Globals.backgroundBlackColor);
            if(Globals.currentDriveMode == 4 && isTimelapseRunning() ){
                topScreenInfoPill.setBackgroundColor(Globals.accentColor);
                topPillTimeText.setTextColor(Globals.secondaryColor);
                topScreenInfoPillModeExtraText.setTextColor(Globals.secondaryColor);
                topScreenInfoPillModeExtraTextLeft.setTextColor(Globals.secondaryColor);
            } else if(isRecordingVideo()){
                topScreenInfoPill.setBackgroundColor(Globals.videoColor);
            }



            levelContainer.setTranslationX(viewfinderOffset);
            levelContainer.setTranslationY(0);
            histogramParams.width = (int) Utils.convertDpToPixel(120f);
            histogramParams.height = (int) Utils.convertDpToPixel(33.5f);
            histogramParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            histogramView.setLayoutParams(histogramParams);
            histogramView.requestLayout();
            whiteBalancePresetsParams.gravity = Gravity.TOP | Gravity.LEFT;
            imageFormatZoomAndECLabelsContainer.setLayoutParams(whiteBalancePresetsParams);
            onScreenZoomTextParams.gravity = Gravity.TOP | Gravity.LEFT;
            onScreenECTextParams.gravity = onScreenZoomTextParams.gravity;

            photosButton.getLocationInWindow(location1);
            // This is the distance from the photos button's bottom edge to the screen's bottom.
            // With BOTTOM gravity the histogram is lifted by it, so the two bottoms line up. For
            // example, screen height 1080 with the button top at 900 and height 120 gives 60, a
            // translation of −60.
            int histogramOffsetY = realScreenSize.y - location1[1] - photosButton.getHeight();


            // Both candidates are offsets from the horizontal centre, because the histogram is
            // centred. alignRightPos puts its left edge 9 dp past the photos button's width (plus
            // half the cutout) from the screen edge. alignBorderPos keeps it 9 dp inside the
            // viewfinder, taking realScreenSize.y × actualVF as the viewfinder width. Math.max
            // picks the one further right. For example, a 2400 × 1080 screen, actualVF 4/3, no
            // cutout or offset, a 200 px photos button, a 300 px histogram and a 27 px margin give
            // −823 against −543, so −543 is used.
            float alignRightPos = -realScreenSize.x / 2 + cutoutWidth /2+ photosButton.getWidth() + histogramView.getWidth()/2 + awayFromBorderPx;
            float alignBorderPos = -(realScreenSize.y * actualVF /2) + getViewfinderPositionOffset() + awayFromBorderPx + histogramView.getWidth()/2;
            histogramView.setTranslationX(Math.max(alignRightPos, alignBorderPos));



            histogramView.setTranslationY(-histogramOffsetY);


            //Image Format, Zoom, EV Container
            settingsButton.getLocationInWindow(location1);
            int settingsBtnOffsetY = location1[1];
            // The labels sit 9 dp right of whichever is wider, the left border or the photos
            // button, with their top level with the settings button's top.
            float alignSettingsBtnPos = awayFromBorderPx + aspectRatioBorderLeft.getWidth();
            float alignBorderPos2 = awayFromBorderPx + photosButton.getWidth();
            imageFormatZoomAndECLabelsContainer.setTranslationX(alignSettingsBtnPos > alignBorderPos2 ? alignSettingsBtnPos : alignBorderPos2);
            imageFormatZoomAndECLabelsContainer.setTranslationY(settingsBtnOffsetY);
            ((LinearLayout.LayoutParams) imageFormatZoomAndECLabels.getLayoutParams()).gravity = Gravity.LEFT;
            ((LinearLayout.LayoutParams) resolutionButtonsContainer.getLayoutParams()).gravity = Gravity.LEFT;



            //Focus indicator
            int[] location2 = new int[2];
            aspectRatioBorderRight.getLocationInWindow(location2);
            float alignBorderPos3 = location2[0] - focusIndicator.getWidth() - bottomBarQuarter;
            cameraButtonsContainer.getLocationInWindow(location2);
            float alignHistogramViewPos3 = location2[0] - focusIndicator.getWidth() - bottomBarQuarter;
            // The indicator's right edge ends 18 dp left of whichever comes first, the right
            // border or the camera buttons container.
            focusIndicator.setTranslationX(alignBorderPos3 < alignHistogramViewPos3 ? alignBorderPos3 : alignHistogramViewPos3);
            focusIndicator.setTranslationY(settingsBtnOffsetY);


            //Lens Buttons Offsets
            lensButtonsContainer.setTranslationX(-((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize) - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight) + lensButtonsContainer.getPaddingRight());
            lensButtonsContainer.setTranslationY(-histogramOffsetY + lensButtonsContainer.getPaddingBottom());

            //White balance lock, focus peaking and VX mode buttons
            ((FrameLayout.LayoutParams) wbLockButtonParent.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.TOP;
            // The getWidth()/2 - getHeight()/2 term shifts the view by half the difference between
            // its two sides, placing it as though its width and height were swapped. The same term
            // recurs for the focus peaking, VX and title views.
            wbLockButtonParent.setTranslationX(-((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize) - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight) + wbLockButtonParent.getPaddingRight() + wbLockButtonParent.getWidth()/2 - wbLockButtonParent.getHeight()/2 + ((FrameLayout.LayoutParams) wbLockButton.getLayoutParams()).rightMargin);
            wbLockButtonParent.setTranslationY(-(wbLockButtonParent.getHeight()/2 - wbLockButtonParent.getWidth()/2) + (((FrameLayout) wbManualButton.getParent()).getHeight() - wbLockButtonParent.getWidth())/2);

            ((FrameLayout.LayoutParams) focusPeakingButtonParent.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.TOP;
            focusPeakingButtonParent.setTranslationX(-((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize) - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight) + focusPeakingButtonParent.getPaddingRight() + focusPeakingButtonParent.getWidth()/2 - focusPeakingButtonParent.getHeight()/2 + ((FrameLayout.LayoutParams) focusPeakingButton.getLayoutParams()).rightMargin);
            focusPeakingButtonParent.setTranslationY(-(focusPeakingButtonParent.getHeight()/2 - focusPeakingButtonParent.getWidth()/2) + (((FrameLayout) manualFocusButton.getParent()).getHeight() - focusPeakingButtonParent.getWidth())/2);

            // This reads the focus peaking button's translation, so it must stay after the two
            // lines that set it. The colour button sits one of its own widths below that button
            // here, and one width above it in orientation 8.
            focusPeakingColorButtonParent.setTranslationX(focusPeakingButtonParent.getTranslationX() - ((FrameLayout.LayoutParams) focusPeakingColorButton.getLayoutParams()).rightMargin);
            focusPeakingColorButtonParent.setTranslationY(focusPeakingButtonParent.getTranslationY() + focusPeakingColorButtonParent.getWidth() );
            ((FrameLayout.LayoutParams) focusPeakingColorButtonParent.getLayoutParams()).gravity = ((FrameLayout.LayoutParams) focusPeakingButtonParent.getLayoutParams()).gravity;


            ((FrameLayout.LayoutParams) vxModeButtonParent.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            vxModeButtonParent.setTranslationX(-((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize) - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight) + vxModeButtonParent.getPaddingRight() + vxModeButtonParent.getWidth()/2 - vxModeButtonParent.getHeight()/2 + ((FrameLayout.LayoutParams) vxModeButton.getLayoutParams()).rightMargin);
            vxModeButtonParent.setTranslationY(0);

            // location2 still holds cameraButtonsContainer's window position from the call above,
            // not the right border's. Moving or reusing that array in between changes where the
            // exit demo button lands.
            float alignBorderLeftPos = location2[0] - exitDemoButton.getWidth() - bottomBarQuarter;

            exitDemoButton.setTranslationX(alignBorderPos3 < alignBorderLeftPos ? alignBorderPos3 : alignBorderLeftPos);
            exitDemoButton.setTranslationY(settingsBtnOffsetY);

            titleBarParams.width = (int) Utils.convertDpToPixel(90);
            titleBarParams.height = (int) Utils.convertDpToPixel(30);
            titleBarParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            bottomBarPanelUITitle.setLayoutParams(titleBarParams);
            bottomBarPanelUITitle.requestLayout();
            // The title bar is fixed at 90 × 30 dp, so once laid out the width/height term is 45 −
            // 15 = 30 dp.
            bottomBarPanelUITitle.setTranslationX(-((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize) - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight) + bottomBarPanelUITitle.getWidth()/2-bottomBarPanelUITitle.getHeight()/2 - Globals.oneDP);
            bottomBarPanelUITitle.setTranslationY(0);

        } else if (currentOrientation == 8) {
            topScreenInfoPill.setTranslationX(viewfinderOffset);
            topScreenInfoPill.setTranslationY(gapBtwButtonAndEdgePx);
            topScreenInfoPill.getLayoutParams().width = (int) Utils.convertDpToPixel(125f);
            topScreenInfoPill.setBackgroundColor(Globals.backgroundBlackColor);
            if(Globals.currentDriveMode == 4 && isTimelapseRunning() ){
                topScreenInfoPill.setBackgroundColor(Globals.accentColor);
                topPillTimeText.setTextColor(Globals.secondaryColor);
                topScreenInfoPillModeExtraText.setTextColor(Globals.secondaryColor);
                topScreenInfoPillModeExtraTextLeft.setTextColor(Globals.secondaryColor);
            } else if(isRecordingVideo()){
                topScreenInfoPill.setBackgroundColor(Globals.videoColor);
            }



            levelContainer.setTranslationX(viewfinderOffset);
            levelContainer.setTranslationY(0);
            histogramParams.width = (int) Utils.convertDpToPixel(120f);
            histogramParams.height = (int) Utils.convertDpToPixel(33.5f);
            histogramParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            histogramView.setLayoutParams(histogramParams);
            histogramView.requestLayout();
            whiteBalancePresetsParams.gravity = Gravity.TOP | Gravity.RIGHT;
            imageFormatZoomAndECLabelsContainer.setLayoutParams(whiteBalancePresetsParams);
            onScreenZoomTextParams.gravity = Gravity.TOP | Gravity.RIGHT;
            onScreenECTextParams.gravity = onScreenZoomTextParams.gravity;

            settingsButton.getLocationInWindow(location1);
            int histogramOffsetY = realScreenSize.y - location1[1] - settingsButton.getHeight();


            // This mirrors orientation 0: the offsets run the other way, so Math.min picks the
            // candidate further left.
            float alignRightPos = realScreenSize.x / 2 - cutoutWidth /2  - photosButton.getWidth() - histogramView.getWidth()/2 - awayFromBorderPx;
            float alignBorderPos = realScreenSize.y * actualVF /2 + getViewfinderPositionOffset() - awayFromBorderPx - histogramView.getWidth()/2;
            histogramView.setTranslationX(Math.min(alignRightPos, alignBorderPos));



            histogramView.setTranslationY(-histogramOffsetY);


            //Image Format, Zoom, EV Container
            photosButton.getLocationInWindow(location1);
            int settingsBtnOffsetY = location1[1];
            float alignSettingsBtnPos = - aspectRatioBorderRight.getWidth() - awayFromBorderPx;
            float alignBorderPos2A =  - photosButton.getWidth() - awayFromBorderPx;
            // Gravity is RIGHT here, so the more negative candidate wins, which is the one further
            // from the right edge.
            imageFormatZoomAndECLabelsContainer.setTranslationX(alignSettingsBtnPos < alignBorderPos2A ? alignSettingsBtnPos : alignBorderPos2A);
            imageFormatZoomAndECLabelsContainer.setTranslationY(settingsBtnOffsetY );
            ((LinearLayout.LayoutParams) imageFormatZoomAndECLabels.getLayoutParams()).gravity = Gravity.RIGHT;
            ((LinearLayout.LayoutParams) resolutionButtonsContainer.getLayoutParams()).gravity = Gravity.RIGHT;



            //Focus indicator
            int[] location2 = new int[2];
            float alignBorderPos3 = aspectRatioBorderLeft.getWidth() + bottomBarQuarter;
            cameraButtonsContainer.getLocationInWindow(location2);
            float alignHistogramViewPos3 = cameraButtonsContainer.getWidth() + bottomBarQuarter;
            // Mirrored: the indicator sits 18 dp right of whichever reaches further in, the left
            // border or the camera buttons container's width.
            focusIndicator.setTranslationX(alignBorderPos3 > alignHistogramViewPos3 ? alignBorderPos3 : alignHistogramViewPos3);
            focusIndicator.setTranslationY(settingsBtnOffsetY);


            //Lens Buttons Offsets
            lensButtonsContainer.setTranslationX(-(Utils.getRealScreenSize(mContext).x - ((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize + (int)awayFromBorderPx + Utils.convertDpToPixel(addedVXModeButtonsheight) + cutoutWidth + lensButtonsContainer.getWidth() - lensButtonsContainer.getPaddingBottom())));
            lensButtonsContainer.setTranslationY(-histogramOffsetY + lensButtonsContainer.getPaddingBottom());

            //White balance lock, focus peaking and VX mode buttons
            ((FrameLayout.LayoutParams) wbLockButtonParent.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.BOTTOM;
            wbLockButtonParent.setTranslationX(-(Utils.getRealScreenSize(mContext).x - ((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize + (int)awayFromBorderPx + Utils.convertDpToPixel(addedVXModeButtonsheight) + cutoutWidth + wbLockButtonParent.getWidth() - wbLockButtonParent.getPaddingBottom())) - wbLockButtonParent.getWidth()/2 + wbLockButtonParent.getHeight()/2 - ((FrameLayout.LayoutParams) wbLockButton.getLayoutParams()).leftMargin);
            wbLockButtonParent.setTranslationY((wbLockButtonParent.getHeight()/2 - wbLockButtonParent.getWidth()/2) - (((FrameLayout) wbManualButton.getParent()).getHeight() - wbLockButtonParent.getWidth())/2);

            ((FrameLayout.LayoutParams) focusPeakingButtonParent.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.BOTTOM;
            focusPeakingButtonParent.setTranslationX(-(Utils.getRealScreenSize(mContext).x - ((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize + (int)awayFromBorderPx + Utils.convertDpToPixel(addedVXModeButtonsheight) + cutoutWidth + focusPeakingButtonParent.getWidth() - focusPeakingButtonParent.getPaddingBottom())) - focusPeakingButtonParent.getWidth()/2 + focusPeakingButtonParent.getHeight()/2 - ((FrameLayout.LayoutParams) focusPeakingButton.getLayoutParams()).leftMargin);
            focusPeakingButtonParent.setTranslationY((focusPeakingButtonParent.getHeight()/2 - focusPeakingButtonParent.getWidth()/2) - (((FrameLayout) manualFocusButton.getParent()).getHeight() - focusPeakingButtonParent.getWidth())/2);

            focusPeakingColorButtonParent.setTranslationX(focusPeakingButtonParent.getTranslationX() - ((FrameLayout.LayoutParams) focusPeakingColorButton.getLayoutParams()).rightMargin);
            focusPeakingColorButtonParent.setTranslationY(focusPeakingButtonParent.getTranslationY()- focusPeakingColorButtonParent.getWidth());
            ((FrameLayout.LayoutParams) focusPeakingColorButtonParent.getLayoutParams()).gravity = ((FrameLayout.LayoutParams) focusPeakingButtonParent.getLayoutParams()).gravity;


            ((FrameLayout.LayoutParams) vxModeButtonParent.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            vxModeButtonParent.setTranslationX(-(Utils.getRealScreenSize(mContext).x - ((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize + (int)awayFromBorderPx + Utils.convertDpToPixel(addedVXModeButtonsheight) + cutoutWidth + vxModeButtonParent.getWidth() - vxModeButtonParent.getPaddingBottom())) - vxModeButtonParent.getWidth()/2 + vxModeButtonParent.getHeight()/2 - ((FrameLayout.LayoutParams) vxModeButton.getLayoutParams()).leftMargin);
            vxModeButtonParent.setTranslationY(0);

            // This copies the focus indicator's final translation, so it must come after the
            // indicator is placed.
            exitDemoButton.setTranslationX(focusIndicator.getTranslationX());
            exitDemoButton.setTranslationY(focusIndicator.getTranslationY());

            titleBarParams.width = (int) Utils.convertDpToPixel(90);
            titleBarParams.height = (int) Utils.convertDpToPixel(30);
            titleBarParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            bottomBarPanelUITitle.setLayoutParams(titleBarParams);
            bottomBarPanelUITitle.requestLayout();
            bottomBarPanelUITitle.setTranslationX(-(Utils.getRealScreenSize(mContext).x - ((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize + (int)awayFromBorderPx + Utils.convertDpToPixel(addedVXModeButtonsheight) + cutoutWidth + bottomBarPanelUITitle.getWidth()/2 + bottomBarPanelUITitle.getHeight()/2) + Globals.oneDP));
            bottomBarPanelUITitle.setTranslationY(0);
        } else {
            topScreenInfoPill.setTranslationX(0);
            topScreenInfoPill.setTranslationY(0);
            topScreenInfoPill.getLayoutParams().width = (int) Utils.convertDpToPixel(110f);
            // In this branch the background is fully transparent, unlike the black used in
            // orientations 0 and 8.
            topScreenInfoPill.setBackgroundColor(0x00000000);
            if(Globals.currentDriveMode == 4 && isTimelapseRunning() ){
                topScreenInfoPill.setBackgroundColor(Globals.accentColor);
                topPillTimeText.setTextColor(Globals.secondaryColor);
                topScreenInfoPillModeExtraText.setTextColor(Globals.secondaryColor);
                topScreenInfoPillModeExtraTextLeft.setTextColor(Globals.secondaryColor);
            } else if(isRecordingVideo()){
                topScreenInfoPill.setBackgroundColor(Globals.videoColor);
            }



            levelContainer.setTranslationX(0);
            levelContainer.setTranslationY(viewfinderOffset);
            histogramParams.width = (int) Utils.convertDpToPixel(105f);
            histogramParams.height = (int) Utils.convertDpToPixel(33.5f);
            histogramParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            histogramView.setLayoutParams(histogramParams);
            whiteBalancePresetsParams.gravity = Gravity.TOP | Gravity.LEFT;
            imageFormatZoomAndECLabelsContainer.setLayoutParams(whiteBalancePresetsParams);
            onScreenZoomTextParams.gravity = Gravity.TOP | Gravity.LEFT;
            onScreenECTextParams.gravity = onScreenZoomTextParams.gravity;

            photosButton.getLocationInWindow(location1);
            // This is the photos button's window X. The histogram (LEFT gravity) and the labels
            // container both start there.
            int histogramOffsetX = location1[0];


            histogramView.setTranslationX(histogramOffsetX);
            // This lifts the histogram above the bottom bar. For example, at density 3 a 100 dp
            // bar, 30 px fixed padding, a 9 dp margin and 60 dp extra give −(300 + 30 + 27 + 180)
            // = −537.
            histogramView.setTranslationY(-(int) Utils.convertDpToPixel(getBottomBarHeight()) - (int) Globals.totalFixedBottomPaddingSize - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight));




            //Image Format, Zoom, EV Container
            float alignSettingsBtnPos = aspectRatioBorderTop.getHeight() + awayFromBorderPx;
            float alignBorderPos2 = photosButton.getHeight() + awayFromBorderPx;
            imageFormatZoomAndECLabelsContainer.setTranslationX(histogramOffsetX);
            // The labels sit 9 dp below whichever is taller, the top border or the photos button.
            imageFormatZoomAndECLabelsContainer.setTranslationY(alignSettingsBtnPos > alignBorderPos2 ? alignSettingsBtnPos  : alignBorderPos2);
            ((LinearLayout.LayoutParams) imageFormatZoomAndECLabels.getLayoutParams()).gravity = Gravity.LEFT;
            ((LinearLayout.LayoutParams) resolutionButtonsContainer.getLayoutParams()).gravity = Gravity.LEFT;


            //Focus indicator
            int[] location2 = new int[2];
            settingsButton.getLocationInWindow(location2);
            // X is the settings button's right edge minus 18 dp.
            float alignBorderPos3 = location2[0] + settingsButton.getWidth() - bottomBarQuarter;
            // alignSettingsBtnPos from the labels step is reused as a floor. The indicator sits no
            // higher than 9 dp below the top border and no less than 18 dp below the settings
            // button.
            float alignHistogramViewPos3 = location2[1] + settingsButton.getHeight() + bottomBarQuarter;
            focusIndicator.setTranslationX(alignBorderPos3);
            focusIndicator.setTranslationY(alignSettingsBtnPos > alignHistogramViewPos3 ? alignSettingsBtnPos : alignHistogramViewPos3);


            //Lens Buttons Offsets
            lensButtonsContainer.setTranslationX(-(Utils.getRealScreenSize(mContext).x -  location2[0] - settingsButton.getWidth() ) + lensButtonsContainer.getPaddingBottom());
            lensButtonsContainer.setTranslationY(-(int) Utils.convertDpToPixel(getBottomBarHeight()) - (int) Globals.totalFixedBottomPaddingSize - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight)  + lensButtonsContainer.getPaddingBottom());

            //White balance lock, focus peaking and VX mode buttons
            ((FrameLayout.LayoutParams) wbLockButtonParent.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.BOTTOM;
            // This is half the width difference between the manual WB button's parent and this
            // view. For example, widths of 200 and 120 give 40. With RIGHT gravity the view moves
            // 40 px left, centring it in a span that wide at the right edge.
            int wbButtonsOffsetX = (((FrameLayout) wbManualButton.getParent()).getWidth() - wbLockButtonParent.getWidth()) / 2;
            wbLockButtonParent.setTranslationX(-wbButtonsOffsetX);
            wbLockButtonParent.setTranslationY(-(int) Utils.convertDpToPixel(getBottomBarHeight()) - (int) Globals.totalFixedBottomPaddingSize - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight) + wbLockButtonParent.getPaddingBottom() + ((FrameLayout.LayoutParams) wbLockButton.getLayoutParams()).bottomMargin);

            ((FrameLayout.LayoutParams) focusPeakingButtonParent.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.BOTTOM;
            int mfButtonsOffsetX = (((FrameLayout) manualFocusButton.getParent()).getWidth() - focusPeakingButtonParent.getWidth()) / 2;
            focusPeakingButtonParent.setTranslationX(-mfButtonsOffsetX);
            focusPeakingButtonParent.setTranslationY(-(int) Utils.convertDpToPixel(getBottomBarHeight()) - (int) Globals.totalFixedBottomPaddingSize - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight) + focusPeakingButtonParent.getPaddingBottom() + ((FrameLayout.LayoutParams) focusPeakingButton.getLayoutParams()).bottomMargin);

            // The colour button sits one focus peaking button width to that button's left, pulled
            // back by the colour button's own right margin.
            focusPeakingColorButtonParent.setTranslationX(focusPeakingButtonParent.getTranslationX()- focusPeakingButtonParent.getWidth() + ((FrameLayout.LayoutParams) focusPeakingColorButton.getLayoutParams()).rightMargin);
            focusPeakingColorButtonParent.setTranslationY(focusPeakingButtonParent.getTranslationY());
            ((FrameLayout.LayoutParams) focusPeakingColorButtonParent.getLayoutParams()).gravity = ((FrameLayout.LayoutParams) focusPeakingButtonParent.getLayoutParams()).gravity;


            ((FrameLayout.LayoutParams) vxModeButtonParent.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            vxModeButtonParent.setTranslationX(0);
            vxModeButtonParent.setTranslationY(-(int) Utils.convertDpToPixel(getBottomBarHeight()) - (int) Globals.totalFixedBottomPaddingSize - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight) + vxModeButtonParent.getPaddingBottom() + ((FrameLayout.LayoutParams) vxModeButton.getLayoutParams()).bottomMargin);

            // location2 still holds the settings button's window position from the focus indicator
            // step, so this puts the exit button's right edge on the settings button's right edge.
            exitDemoButton.setTranslationX(location2[0] + settingsButton.getWidth() - exitDemoButton.getWidth() );
            exitDemoButton.setTranslationY(focusIndicator.getTranslationY());

            titleBarParams.width = (int) Utils.convertDpToPixel(90);
            titleBarParams.height = (int) Utils.convertDpToPixel(30);
            titleBarParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            bottomBarPanelUITitle.setLayoutParams(titleBarParams);
            bottomBarPanelUITitle.requestLayout();
            bottomBarPanelUITitle.setTranslationX(0);
            bottomBarPanelUITitle.setTranslationY(-(int) Utils.convertDpToPixel(getBottomBarHeight()) - (int) Globals.totalFixedBottomPaddingSize - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight) - Globals.oneDP);

        }

    }

}
