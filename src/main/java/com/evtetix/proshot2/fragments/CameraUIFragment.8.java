package com.evtetix.proshot2.fragments;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.PopupBackground;
import com.evtetix.proshot2.views.ProShotSlider;
import java.util.ArrayList;

public class CameraUIFragment extends ProShotViewPagerFragment {

    private boolean settingUpUI = true;

    private Context mContext;
    Handler mHandler;

    public void setupUIOrientationIndependent(int devWidth, int devHeight, int newOrientation) {
        this.setupUIOrientationCalled = true;
        // This is compared before currentOrientation is overwritten, so it reflects a real change.
        // previousOrientation is saved for the same reason, because setUIOrientationPostFunc fades
        // and rotates only when the two differ.
        boolean orientationIsChanging = !(currentOrientation == newOrientation);
        previousOrientation = currentOrientation;
        currentOrientation = newOrientation;
        SetModeUISettingsContainerOffset();
        setTotalFixedBottomPaddingSize();

        float distanceFromEdge = Utils.convertDpToPixel(20);
        float minPopupDimension = Math.min(devWidth, devHeight) - distanceFromEdge;

        float popupNubSize = Utils.convertDpToPixel(PopupBackground.rightBarNubWidth);

        // in portrait the popup height is capped so it doesn't get too big; in landscape it uses the full dimension
        float maxRightBarExpandedHeight = Utils.convertDpToPixel(360);
        // Both branches of the ternary add 0, so this is min(360dp, shortest side minus 20dp). For
        // example, if 20dp is 60px and 360dp is 1080px on a 1080x2340 screen, the height is
        // min(1080, 1020) = 1020px. Landscape then overrides it below.
        rightBarExpandedHeight = Math.min(maxRightBarExpandedHeight, minPopupDimension) + (Utils.isLandscape(newOrientation) ? Utils.convertDpToPixel(0) : Utils.convertDpToPixel(0));
        if (Utils.isLandscape(newOrientation)) {
            rightBarExpandedHeight = minPopupDimension;
        }
        rightBarExpanded.getLayoutParams().height = (int) rightBarExpandedHeight;

        // Focus and AE markers are reset only on an actual orientation change, and only while one
        // of them is showing.
        if (orientationIsChanging && (focusTargetContainer.getVisibility() == View.VISIBLE || aeBrackets.getVisibility() == View.VISIBLE)) {
            resetAE();
            resetFocus();

        }

        // Transitions are removed so the re-layout for the new orientation applies at once. They
        // are put back in a posted runnable, which runs after this pass, so later content changes
        // animate again.
        imageFormatZoomAndECLabelsContainer.setLayoutTransition(null);
        imageFormatZoomAndECLabels.setLayoutTransition(null);
        resolutionButtonsContainer.setLayoutTransition(null);
        topBarLinearLayoutInnerButtons.setLayoutTransition(null);
        mHandler.post(() -> {
            imageFormatZoomAndECLabelsContainer.setLayoutTransition(layoutTransition);
            imageFormatZoomAndECLabels.setLayoutTransition(layoutTransition);
            resolutionButtonsContainer.setLayoutTransition(layoutTransition);
            topBarLinearLayoutInnerButtons.setLayoutTransition(layoutTransition);
        });
        setFlashButtons();
    }

    public void setUIOrientationPostFunc(boolean animate) {
        if (!settingUpUI) {
            setGrid(false);
            setViewfinderTouchArea();
            updateTopPillAreaAndMiscUI();

            if (previousOrientation != currentOrientation) {
                View[] fadeOutViews = new View[]{
                        mainContainer.findViewById(R.id.viewfinderItems),
                        focusIndicator,
                        levelContainer,
                        lensButtonsContainer,
                        vxModeButtonParent
                };

                ArrayList<View> viewsToFadeIn = new ArrayList<>();
                ArrayList<Float> viewAlphas = new ArrayList<>();
                for (int i = 0; i < fadeOutViews.length; i++) {
                    // Only views that are visible, not mid-animation and not transparent are
                    // faded. Their current alpha becomes the fade target.
                    if (fadeOutViews[i].getAnimation() == null && fadeOutViews[i].getVisibility() == View.VISIBLE && fadeOutViews[i].getAlpha() > 0) {
                        viewsToFadeIn.add(fadeOutViews[i]);
                        viewAlphas.add(fadeOutViews[i].getAlpha());
                    }
                }

                // The expanded right bar is only included while it is open.
                if (rightBarIsOpen && rightBarExpanded.getAnimation() == null && rightBarExpanded.getAlpha() > 0) {
                    viewsToFadeIn.add(rightBarExpanded);
                    viewAlphas.add(rightBarExpanded.getAlpha());
                }

                for (int i = 0; i < viewsToFadeIn.size(); i++) {
                    float alphaCapture = viewAlphas.get(i);

                    viewsToFadeIn.get(i).animate().cancel();
                    viewsToFadeIn.get(i).setAnimation(null);
                    // A zero-distance TranslateAnimation moves nothing, but it makes
                    // getAnimation() non-null for the length of the fade, so a second call during
                    // the fade skips this view at the checks above instead of restarting it from
                    // 0.
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0);
                    animation.setDuration(Globals.fastAnimationSpeed);
                    animation.setStartTime(System.currentTimeMillis());
                    viewsToFadeIn.get(i).setAnimation(animation);
                    viewsToFadeIn.get(i).setAlpha(0);

                    // A copy of i is needed because the lambda can only capture effectively final
                    // locals.
                    int finalI = i;
                    // The end action restores the exact captured alpha and clears the placeholder
                    // animation, so the view is left as it was before the fade.
                    viewsToFadeIn.get(i).animate().alpha(viewAlphas.get(i)).setDuration(Globals.fastAnimationSpeed).withEndAction(() -> {
                        mHandler.post(() -> {
                            viewsToFadeIn.get(finalI).clearAnimation();
                            viewsToFadeIn.get(finalI).setAlpha(alphaCapture);
                        });
                    });
                }
            }

            if (animate) {
                // orientation values: 0 = landscape, 1 = portrait, 8 = reverse landscape
                int startRotationVal;
                switch (currentOrientation) {
                    case 0:
                        // This is the rotation offset from the previous orientation to the current
                        // one. For example, portrait (1) to landscape (0) gives -90, and reverse
                        // landscape (8) to landscape gives 180. The same orientation or any other
                        // code gives 0, so nothing spins.
                        startRotationVal = previousOrientation == 1 ? -90 : previousOrientation == 8 ? 180 : 0;
                        break;
                    case 8:
                        startRotationVal = previousOrientation == 1 ? 90 : previousOrientation == 0 ? 180 : 0;
                        break;
                    default:
                        startRotationVal = previousOrientation == 0 ? 90 : previousOrientation == 8 ? -90 : 0;
                }

                View[] views = new View[]{
                        photosButtonImageView,
                        aspectRatioCustomButton,
                        aspectRatio169Button,
                        aspectRatio43Button,
                        aspectRatio11Button,
                        gridButton,
                        aeButton,
                        (View) settingsButton.getChildAt(0),
                        switchCameraButton,
                        cameraButtonParent,
                        videoShortcutButton,
                        modeUI,
                        cameraModeButtonText,
                        driveModeButtonIcon,
                        driveModeButtonText,
                        cameraModeButtonTextCopy,
                        driveModeButtonIconCopy,
                        driveModeButtonTextCopy,
                        bottomBarWBButton.getChildAt(1),
                        bottomBarFlashButton.getChildAt(1)
                };

                // Despite the name, this keeps only visible views. Every entry above must be
                // non-null, since getVisibility is called on each one.
                ArrayList<View> nonNullValues = new ArrayList<>();
                for (int i = 0; i < views.length; i++) {
                    if (views[i].getVisibility() == View.VISIBLE) //don't rotate buttons that aren't visible
                        nonNullValues.add(views[i]);
                }

                for (View item : nonNullValues) {
                    Integer startingOrientation;
                    float start = 0;
                    // The tag holds the view's base rotation as an integer string, and parseInt
                    // throws on anything else. Landscape adds 90 and reverse landscape subtracts
                    // 90. For example, tag "0" going from portrait to landscape gives start 90, so
                    // the view is set to -90+90 = 0 and then animates to 90.
                    if (item.getTag() != null) {
                        startingOrientation = Integer.parseInt(item.getTag().toString());
                        if (startingOrientation != null) {
                            start = startingOrientation;
                            if (currentOrientation == 0)
                                start = start + 90;
                            else if (currentOrientation == 8)
                                start = start - 90;
                        }
                    }

                    float finalStart = start;
                    // The view jumps to the old-orientation angle, then animates to its final
                    // angle.
                    item.setRotation(startRotationVal + finalStart);
                    item.animate().rotation(finalStart).setDuration(Globals.fastAnimationSpeed).withEndAction(() -> {
                        item.clearAnimation();
                    });
                }
            }
        }
        // The EC dial is updated even while settingUpUI is true.
        ecDial.orientation = currentOrientation;
        ecDial.invalidate();

        // The timer buttons sit 59dp above the container offset under the camera mode dial and
        // 109dp above it under the drive mode dial. They are not moved when neither dial is open.
        if (cameraModeDialIsOpen) {
            float offset = GetModeUISettingsContainerYOffset();
            timerButtonsContainer.setTranslationY(Utils.convertDpToPixel(-59) + offset);
        } else if (driveModeDialIsOpen) {
            float offset = GetModeUISettingsContainerYOffset();
            timerButtonsContainer.setTranslationY(Utils.convertDpToPixel(-109) + offset);
        }

        setAspectRatioBorders(false);
    }


    public void setUIOrientationPostPOSTFunc() {
        if (!settingUpUI) {
            updateTopPillAreaAndMiscUI();
        }

        if (rightBarIsOpen) {
            // -1 is passed while the right bar is open.
            rightBarItemMouseOver(-1);
        }
        // mContext must be an Activity, or this cast throws.
        Utils.updateGestureExclusion((Activity) mContext);
    }

    /* -------------------------------------------------- general UI handling functions --------------------------------------------------*/

    public void setupUIForPortrait() {
        int prevOrientation = currentOrientation;

        getNavBarSizeForCurrentOrientation();

        rightBarExpanded.setCarrotLocation(PopupBackground.CARROT_NONE);

        handleAnimatedRotateOfUIButtons(prevOrientation, currentOrientation);

        lensButtonsContainer.setScaleX(1);
        // The first child of lensButtonsContainer must be a FrameLayout, or this cast throws. Each
        // child's scale is reset here because reverse landscape may have flipped it to -1.
        FrameLayout frameForSingleButton = (FrameLayout) lensButtonsContainer.getChildAt(0);
        for (int i = 0; i < frameForSingleButton.getChildCount(); i++)
            frameForSingleButton.getChildAt(i).setScaleX(1);

        vxModeButtonParent.setRotation(0);
        vxModeButtonIcon.setRotation(0);

        bottomBarPanelUITitle.setRotation(0);
        cameraModeDialContainer.setRotation(0);
        driveModeDialContainer.setRotation(90);

        // Each copy counter-rotates its dial container, so the net rotation is 0 in every
        // orientation. For example, portrait is 0+0, landscape is -90+90, and reverse landscape is
        // 90-90. The drive copies do the same against 90/0/180.
        cameraModeButtonTextCopy.setRotation(0);
        driveModeButtonIconCopy.setRotation(-90);
        driveModeButtonTextCopy.setRotation(-90);

        rightBarExpandedInnerContainer.setPadding(rightBarExpandedInnerContainer.getPaddingLeft(), rightBarExpandedInnerContainer.getPaddingTop(), rightBarExpandedInnerContainer.getPaddingRight(), 0);

        wbLockButtonParent.setRotation(0);
        focusPeakingButtonParent.setRotation(0);
        focusPeakingColorButtonParent.setRotation(0);

        bottomBarTopAreaContainer.setTranslationX(0);
        bottomBarTopAreaContainer.setTranslationY(Utils.convertDpToPixel(-10));

        ecDialLowText.setRotation(0);
        ecDialHighText.setRotation(0);

        updatePositionOfCameraButtonsAndFocusDialOtherLinearLayouts();

        setupModeTicks(1);

        // The decoration lines are 1dp tall along the bottom in portrait. In landscape they are
        // 1dp wide on the right, and in reverse landscape on the left.
        FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) flashButtonsContainerDecoration.getLayoutParams());
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (Globals.oneDP); //fixed height

        FrameLayout.LayoutParams layoutParams1 = ((FrameLayout.LayoutParams) vxButtonsContainerDecoration.getLayoutParams());
        layoutParams1.gravity = Gravity.BOTTOM;
        layoutParams1.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams1.height = (int) (Globals.oneDP); //fixed height

        FrameLayout.LayoutParams layoutParams2 = ((FrameLayout.LayoutParams) focusOptionsContainerDecoration.getLayoutParams());
        layoutParams2.gravity = Gravity.BOTTOM;
        layoutParams2.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams2.height = (int) (Globals.oneDP); //fixed height

        FrameLayout.LayoutParams layoutParams3 = ((FrameLayout.LayoutParams) wbButtonsContainerDecoration.getLayoutParams());
        layoutParams3.gravity = Gravity.BOTTOM;
        layoutParams3.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams3.height = (int) (Globals.oneDP); //fixed height

        topBarContainer.setPadding((int) Utils.convertDpToPixel(4), 0, (int) Utils.convertDpToPixel(4), 0);
    }

    public void setupUIForLandscape() {
        int prevOrientation = currentOrientation;

        rightBarExpanded.setCarrotLocation(PopupBackground.CARROT_NONE);
        handleAnimatedRotateOfUIButtons(prevOrientation, currentOrientation);

        lensButtonsContainer.setScaleX(1);
        FrameLayout frameForSingleButton = (FrameLayout) lensButtonsContainer.getChildAt(0);
        for (int i = 0; i < frameForSingleButton.getChildCount(); i++)
            frameForSingleButton.getChildAt(i).setScaleX(1);

        vxModeButtonParent.setRotation(-90);
        vxModeButtonIcon.setRotation(90);

        bottomBarPanelUITitle.setRotation(-90);
        cameraModeDialContainer.setRotation(-90);
        driveModeDialContainer.setRotation(0);

        cameraModeButtonTextCopy.setRotation(90);
        driveModeButtonIconCopy.setRotation(0);
        driveModeButtonTextCopy.setRotation(0);

        rightBarExpandedInnerContainer.setPadding(rightBarExpandedInnerContainer.getPaddingLeft(), rightBarExpandedInnerContainer.getPaddingTop(), rightBarExpandedInnerContainer.getPaddingRight(), 0);

        wbLockButtonParent.setRotation(-90);
        focusPeakingButtonParent.setRotation(-90);

        bottomBarTopAreaContainer.setTranslationX(Utils.convertDpToPixel(-10));
        bottomBarTopAreaContainer.setTranslationY(0);

        updatePositionOfCameraButtonsAndFocusDialOtherLinearLayouts();

        setupModeTicks(0);

        FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) flashButtonsContainerDecoration.getLayoutParams());
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.width = (int) (Globals.oneDP); //fixed width
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams layoutParams1 = ((FrameLayout.LayoutParams) vxButtonsContainerDecoration.getLayoutParams());
        layoutParams1.gravity = Gravity.RIGHT;
        layoutParams1.width = (int) (Globals.oneDP); //fixed width
        layoutParams1.height = LinearLayout.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams layoutParams2 = ((FrameLayout.LayoutParams) focusOptionsContainerDecoration.getLayoutParams());
        layoutParams2.gravity = Gravity.RIGHT;
        layoutParams2.width = (int) (Globals.oneDP); //fixed width
        layoutParams2.height = LinearLayout.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams layoutParams3 = ((FrameLayout.LayoutParams) wbButtonsContainerDecoration.getLayoutParams());
        layoutParams3.gravity = Gravity.RIGHT;
        layoutParams3.width = (int) (Globals.oneDP); //fixed width
        layoutParams3.height = LinearLayout.LayoutParams.MATCH_PARENT;

        topBarContainer.setPadding(0, (int) Utils.convertDpToPixel(4), 0, (int) Utils.convertDpToPixel(4));
    }

    public void setupUIForReverseLandscape() {
        // cameraProperties is needed for lensList. The call retries every 100ms until it is set,
        // with no limit.
        if (Utils.cameraProperties == null) {
            mHandler.postDelayed(() -> setupUIForReverseLandscape(), 100);
            return;
        }

        int prevOrientation = currentOrientation;

        rightBarExpanded.setCarrotLocation(PopupBackground.CARROT_NONE);
        handleAnimatedRotateOfUIButtons(prevOrientation, currentOrientation);

        if (Utils.cameraProperties.lensList.size() != 2) {
            // The container and each child are both flipped. The lens order is mirrored, while
            // each child's net scale is -1 * -1 = 1, so its own content is not mirrored. This is
            // skipped when there are exactly two lenses.
            lensButtonsContainer.setScaleX(-1);
            FrameLayout frameForSingleButton = (FrameLayout) lensButtonsContainer.getChildAt(0);
            for (int i = 0; i < frameForSingleButton.getChildCount(); i++)
                frameForSingleButton.getChildAt(i).setScaleX(-1);
        }

        vxModeButtonParent.setRotation(90);
        vxModeButtonIcon.setRotation(-90);

        bottomBarPanelUITitle.setRotation(90);
        cameraModeDialContainer.setRotation(90);
        driveModeDialContainer.setRotation(180);

        cameraModeButtonTextCopy.setRotation(-90);
        driveModeButtonIconCopy.setRotation(-180);
        driveModeButtonTextCopy.setRotation(-180);

        rightBarExpandedInnerContainer.setPadding(rightBarExpandedInnerContainer.getPaddingLeft(), rightBarExpandedInnerContainer.getPaddingTop(), rightBarExpandedInnerContainer.getPaddingRight(), 0);

        wbLockButtonParent.setRotation(90);
        focusPeakingButtonParent.setRotation(90);
        focusPeakingColorButtonParent.setRotation(90);

        bottomBarTopAreaContainer.setTranslationX(Utils.convertDpToPixel(10));
        bottomBarTopAreaContainer.setTranslationY(0);

        updatePositionOfCameraButtonsAndFocusDialOtherLinearLayouts();

        setupModeTicks(8);

        FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) flashButtonsContainerDecoration.getLayoutParams());
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.width = (int) (Globals.oneDP); //fixed width
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams layoutParams1 = ((FrameLayout.LayoutParams) vxButtonsContainerDecoration.getLayoutParams());
        layoutParams1.gravity = Gravity.LEFT;
        layoutParams1.width = (int) (Globals.oneDP); //fixed width
        layoutParams1.height = LinearLayout.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams layoutParams2 = ((FrameLayout.LayoutParams) focusOptionsContainerDecoration.getLayoutParams());
        layoutParams2.gravity = Gravity.LEFT;
        layoutParams2.width = (int) (Globals.oneDP); //fixed width
        layoutParams2.height = LinearLayout.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams layoutParams3 = ((FrameLayout.LayoutParams) wbButtonsContainerDecoration.getLayoutParams());
        layoutParams3.gravity = Gravity.LEFT;
        layoutParams3.width = (int) (Globals.oneDP); //fixed width
        layoutParams3.height = LinearLayout.LayoutParams.MATCH_PARENT;

        topBarContainer.setPadding(0, (int) Utils.convertDpToPixel(4), 0, (int) Utils.convertDpToPixel(4));
    }

    FrameLayout mainContainer;
    LinearLayout topBarLinearLayoutInnerButtons;
    FrameLayout topBarContainer;

    ImageView photosButtonImageView;
    FrameLayout cameraButtonParent;
    FrameLayout wbLockButtonParent;
    FrameLayout vxModeButtonParent;
    FrameLayout focusPeakingButtonParent;
    FrameLayout focusPeakingColorButtonParent;

    View focusIndicator;
    FrameLayout levelContainer;
    LinearLayout resolutionButtonsContainer;
    LinearLayout timerButtonsContainer;
    ImageView vxModeButtonIcon;

    FrameLayout aspectRatioCustomButton;
    FrameLayout aspectRatio169Button;
    FrameLayout aspectRatio43Button;
    FrameLayout aspectRatio11Button;
    FrameLayout gridButton;
    FrameLayout aeButton;

    FrameLayout settingsButton;

    FrameLayout bottomBarWBButton;
    FrameLayout bottomBarFlashButton;

    ProShotSlider ecDial;
    TextView ecDialLowText;
    TextView ecDialHighText;

    LinearLayout imageFormatZoomAndECLabels;
    LinearLayout imageFormatZoomAndECLabelsContainer;
    FrameLayout lensButtonsContainer;

    FrameLayout modeUI;
    boolean cameraModeDialIsOpen = false;
    boolean driveModeDialIsOpen = false;

    PopupBackground rightBarExpanded;
    FrameLayout rightBarExpandedInnerContainer;
    boolean rightBarIsOpen = false;

    FrameLayout cameraModeDialContainer;
    FrameLayout driveModeDialContainer;

    LinearLayout bottomBarTopAreaContainer;
    FrameLayout bottomBarPanelUITitle;
    TextView cameraModeButtonText;
    TextView cameraModeButtonTextCopy;
    TextView driveModeButtonTextCopy;
    ImageView driveModeButtonIconCopy;
    TextView driveModeButtonText;
    ImageView driveModeButtonIcon;

    FrameLayout focusTargetContainer;
    FrameLayout aeBrackets;

    ImageView switchCameraButton;
    ImageView videoShortcutButton;

    View focusOptionsContainerDecoration;
    View wbButtonsContainerDecoration;
    View flashButtonsContainerDecoration;
    View vxButtonsContainerDecoration;

    float rightBarExpandedHeight;

    /**
     * Both start at 1 (portrait), so a first call with 1 counts as no change.
     */
    int currentOrientation = 1;
    int previousOrientation = 1;

    LayoutTransition layoutTransition = new LayoutTransition();
    /**
     * This is set on every call to setupUIOrientationIndependent.
     */
    public boolean setupUIOrientationCalled = false;

}
