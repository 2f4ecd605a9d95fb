package com.evtetix.proshot2.fragments;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.ProShotSlider;

public class CameraUIFragment extends ProShotViewPagerFragment {

    FrameLayout flashButtonsContainer;
    FrameLayout wbButtonsContainer;
    FrameLayout vxButtonsContainer;
    FrameLayout focusOptionsContainer;
    Button focusPeakingButton;
    FrameLayout focusPeakingButtonParent;
    View focusPeakingColorButtonBackgroud;
    TextView focusPeakingColorButton;
    FrameLayout focusPeakingColorButtonParent;
    Button autoFocusButton;
    Button manualFocusButton;
    FrameLayout bottomBarPanelUITitle;
    LinearLayout bottomBarTopAreaHighlightContainer;
    View focusIndicator;
    private Context mContext;
    private boolean settingUpUI = true;
    int currentOrientation = 1;
    boolean isFlashBarShowing = false;
    boolean isWBBarShowing = false;
    boolean isVXBarShowing = false;
    //Manual Focus Assist control
    public boolean mIsManualFocusAssistActive = false;
    boolean mfDialIsAnimating = false;
    private UIMainActivityInterface mUIMainActivityInterface;
    /**
     * Dims the viewfinder overlays, hides the lens and VX buttons, and shows the focus options
     * together with the peaking buttons. isTouch controls only the tap vibration.
     */
    private void openFocusBar(boolean isTouch) {
        isMFBarShowing = true;
        focusIndicator.setAlpha(0.1f);
        // exitDemoButton always takes the same alpha as focusIndicator, so the two dim and restore
        // together.
        exitDemoButton.setAlpha(focusIndicator.getAlpha());
        imageFormatZoomAndECLabelsContainer.setAlpha(0.1f);
        lensButtonsContainer.setVisibility(View.INVISIBLE);
        vxModeButtonParent.setVisibility(View.INVISIBLE);
        ((TextView) bottomBarPanelUITitle.getChildAt(0)).setText(getResources().getText(R.string.focus));
        if (isTouch) {
            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        }

        focusOptionsContainer.setVisibility(View.VISIBLE);
        bottomBarPanelUITitle.setVisibility(View.VISIBLE);
        focusPeakingButtonParent.setVisibility(View.VISIBLE);
        focusPeakingColorButtonParent.setVisibility(View.VISIBLE);

        //Only animate if no other bar is still closing
        if (!isFlashBarMenuClosingAnimationRunning && !isWBBarMenuClosingAnimationRunning && !isVXBarMenuClosingAnimationRunning) {
            focusOptionsContainer.setAlpha(0);
            focusOptionsContainer.animate().scaleX(0.95f).scaleY(0.95f).setDuration(0);
            focusOptionsContainer.animate().alpha(1).scaleX(1.0f).scaleY(1.0f).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));
            bottomBarPanelUITitle.setAlpha(0);
            bottomBarPanelUITitle.animate().alpha(1).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));
        }
        else {
            //clear any animation
            flashButtonsContainer.clearAnimation();
            wbButtonsContainer.clearAnimation();
            vxButtonsContainer.clearAnimation();
            //Let's just make the closing animation gone immediatelly as the user has opened a new bar.
            flashButtonsContainer.setVisibility(View.GONE);
            wbButtonsContainer.setVisibility(View.GONE);
            vxButtonsContainer.setVisibility(View.GONE);
            focusOptionsContainer.setAlpha(1);
            focusOptionsContainer.setScaleX(1.0f);
            focusOptionsContainer.setScaleY(1.0f);
        }
        // Clearing the other bars' closing flags makes their pending end actions skip the hide,
        // which was already done above. Only the three other bars are reset here, not this bar's
        // own flag.
        isFlashBarMenuClosingAnimationRunning = false;
        isWBBarMenuClosingAnimationRunning = false;
        isVXBarMenuClosingAnimationRunning = false;

        focusPeakingButtonParent.setAlpha(0);
        focusPeakingButtonParent.animate().alpha(1).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));

        focusPeakingColorButtonParent.setAlpha(0);
        focusPeakingColorButtonParent.animate().alpha(1).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));

        //Update the focus slider
        focusSlider.setPercent(Globals.mfPercent);

        setFocusBarButtons();
        updateTopPillAreaAndMiscUI();
        //Refresh once more on the next message loop iteration.
        new android.os.Handler().post(() -> {
            updateTopPillAreaAndMiscUI();
        });
        updateFocusButtonsContainerMargins();
    }
    FrameLayout mViewfinder;
    boolean isFocusBarMenuClosingAnimationRunning = false;
    /**
     * Restores the overlays dimmed by openFocusBar. isImmediate skips the fade-out animation.
     */
    private void closeFocusBar(boolean isTouch, boolean isImmediate) {
        isMFBarShowing = false;
        focusIndicator.setAlpha(1.0f);
        exitDemoButton.setAlpha(focusIndicator.getAlpha());
        imageFormatZoomAndECLabelsContainer.setAlpha(1.0f);
        if (canShowLensButtonsContainer()) {
            lensButtonsContainer.setVisibility(View.VISIBLE);
        }
        // The VX mode button comes back only in drive mode 0 and only when the camera reports at
        // least one extended scene mode. Otherwise it stays hidden after the bar closes.
        if (Globals.currentDriveMode == 0 && Utils.cameraProperties.extendedSceneModes.size() > 0) {
            vxModeButtonParent.setVisibility(View.VISIBLE);
        }
        bottomBarPanelUITitle.setVisibility(View.INVISIBLE);
        focusPeakingButtonParent.setVisibility(View.GONE);
        focusPeakingColorButtonParent.setVisibility(View.GONE);
        // Vibration is suppressed while settingUpUI is true, so closes during setup give no tap
        // feedback.
        if (!settingUpUI && isTouch) {
            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        }

        // The highlight child indices mirror between orientation 0 and the others. Focus uses 0 or
        // 4, flash uses 4 or 0 and WB uses 3 or 1, so changing the child order breaks all three
        // close methods.
        if (currentOrientation == 0)
            bottomBarTopAreaHighlightContainer.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
        else
            bottomBarTopAreaHighlightContainer.getChildAt(4).setBackgroundColor(Color.TRANSPARENT);
        // When isImmediate is true, no animation runs and nothing here hides
        // focusOptionsContainer. The flag stays true until a later open clears it, and that open
        // then hides this container.
        isFocusBarMenuClosingAnimationRunning = true;
        if (!isImmediate) {

            focusOptionsContainer.animate().alpha(0).scaleX(0.95f).scaleY(0.95f).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f)).withLayer().withEndAction(() -> {
                // The end action hides the container only while this flag is still true. Opening
                // the flash, WB or focus bar clears it and hides the container at once, so a late
                // end action then leaves the container alone and only resets the flag.
                if (isFocusBarMenuClosingAnimationRunning) {
                    focusOptionsContainer.setAlpha(0.2f);
                    focusOptionsContainer.setVisibility(View.GONE);

                }
                isFocusBarMenuClosingAnimationRunning = false;
            });

        }
        updateTopPillAreaAndMiscUI();
    }

    /**
     * UI Controls
     */
    private void openFlashBar(boolean isTouch) {
        isFlashBarShowing = true;
        focusIndicator.setAlpha(0.1f);
        exitDemoButton.setAlpha(focusIndicator.getAlpha());
        imageFormatZoomAndECLabelsContainer.setAlpha(0.1f);
        lensButtonsContainer.setVisibility(View.INVISIBLE);
        vxModeButtonParent.setVisibility(View.INVISIBLE);
        ((TextView) bottomBarPanelUITitle.getChildAt(0)).setText(getResources().getText(R.string.flash_title));
        if (isTouch) {
            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        }

        flashButtonsContainer.setVisibility(View.VISIBLE);
        bottomBarPanelUITitle.setVisibility(View.VISIBLE);

        //Only animate if no other bar is still closing
        if (!isFocusBarMenuClosingAnimationRunning && !isWBBarMenuClosingAnimationRunning && !isVXBarMenuClosingAnimationRunning) {
            flashButtonsContainer.setAlpha(0);
            flashButtonsContainer.animate().scaleX(0.95f).scaleY(0.95f).setDuration(0);
            flashButtonsContainer.animate().alpha(1).scaleX(1.0f).scaleY(1.0f).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));
            bottomBarPanelUITitle.setAlpha(0);
            bottomBarPanelUITitle.animate().alpha(1).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));
        }
        else {
            //clear any animation
            wbButtonsContainer.clearAnimation();
            focusOptionsContainer.clearAnimation();
            vxButtonsContainer.clearAnimation();
            //Let's just make the closing animation gone immediatelly as the user has opened a new bar.
            wbButtonsContainer.setVisibility(View.GONE);
            focusOptionsContainer.setVisibility(View.GONE);
            vxButtonsContainer.setVisibility(View.GONE);
            flashButtonsContainer.setAlpha(1);
            flashButtonsContainer.setScaleX(1.0f);
            flashButtonsContainer.setScaleY(1.0f);
        }
        isFocusBarMenuClosingAnimationRunning = false;
        isWBBarMenuClosingAnimationRunning = false;
        isVXBarMenuClosingAnimationRunning = false;

        setFlashButtons();
        updateTopPillAreaAndMiscUI();
        updateFlashButtonsContainerMargins();
    }

    boolean isFlashBarMenuClosingAnimationRunning = false;
    private void closeFlashBar(boolean isTouch, boolean isImmediate) {
        isFlashBarShowing = false;
        focusIndicator.setAlpha(1.0f);
        exitDemoButton.setAlpha(focusIndicator.getAlpha());
        imageFormatZoomAndECLabelsContainer.setAlpha(1.0f);
        if (canShowLensButtonsContainer()) {
            lensButtonsContainer.setVisibility(View.VISIBLE);
        }
        if (Globals.currentDriveMode == 0 && Utils.cameraProperties.extendedSceneModes.size() > 0) {
            vxModeButtonParent.setVisibility(View.VISIBLE);
        }
        bottomBarPanelUITitle.setVisibility(View.INVISIBLE);
        if (!settingUpUI && isTouch) {
            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        }

        if (currentOrientation == 0)
            bottomBarTopAreaHighlightContainer.getChildAt(4).setBackgroundColor(Color.TRANSPARENT);
        else
            bottomBarTopAreaHighlightContainer.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
        isFlashBarMenuClosingAnimationRunning = true;
        if (!isImmediate) {

            flashButtonsContainer.animate().alpha(0).scaleX(0.95f).scaleY(0.95f).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f)).withLayer().withEndAction(() -> {
                if (isFlashBarMenuClosingAnimationRunning) {
                    flashButtonsContainer.setAlpha(0.2f);
                    flashButtonsContainer.setVisibility(View.GONE);
                }
                isFlashBarMenuClosingAnimationRunning = false;
            });
        }
        updateTopPillAreaAndMiscUI();
    }

    boolean isMFBarShowing = false;
    ProShotSlider focusSlider;
    FrameLayout wbLockButtonParent;
    private void openWBBar(boolean isTouch) {
        isWBBarShowing = true;
        focusIndicator.setAlpha(0.1f);
        exitDemoButton.setAlpha(focusIndicator.getAlpha());
        imageFormatZoomAndECLabelsContainer.setAlpha(0.1f);
        lensButtonsContainer.setVisibility(View.INVISIBLE);
        vxModeButtonParent.setVisibility(View.INVISIBLE);
        ((TextView) bottomBarPanelUITitle.getChildAt(0)).setText(getResources().getText(R.string.wb_abbrev));
        if (isTouch) {
            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        }

        wbButtonsContainer.setVisibility(View.VISIBLE);
        bottomBarPanelUITitle.setVisibility(View.VISIBLE);
        wbLockButtonParent.setVisibility(View.VISIBLE);

        //Only animate if no other bar is still closing
        if (!isFocusBarMenuClosingAnimationRunning && !isFlashBarMenuClosingAnimationRunning && !isVXBarMenuClosingAnimationRunning) {
            wbButtonsContainer.setAlpha(0);
            wbButtonsContainer.animate().scaleX(0.95f).scaleY(0.95f).setDuration(0);
            wbButtonsContainer.animate().alpha(1).scaleX(1.0f).scaleY(1.0f).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));
            bottomBarPanelUITitle.setAlpha(0);
            bottomBarPanelUITitle.animate().alpha(1).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));
        }
        else {
            //clear any animation
            flashButtonsContainer.clearAnimation();
            focusOptionsContainer.clearAnimation();
            vxButtonsContainer.clearAnimation();
            //Let's just make the closing animation gone immediatelly as the user has opened a new bar.
            flashButtonsContainer.setVisibility(View.GONE);
            focusOptionsContainer.setVisibility(View.GONE);
            vxButtonsContainer.setVisibility(View.GONE);
            wbButtonsContainer.setAlpha(1);
            wbButtonsContainer.setScaleX(1.0f);
            wbButtonsContainer.setScaleY(1.0f);
        }
        isFocusBarMenuClosingAnimationRunning = false;
        isFlashBarMenuClosingAnimationRunning = false;
        isVXBarMenuClosingAnimationRunning = false;

        wbLockButtonParent.setAlpha(0);
        wbLockButtonParent.animate().alpha(1).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));

        setWBButtons();
        updateTopPillAreaAndMiscUI();
        //Refresh once more on the next message loop iteration.
        new android.os.Handler().post(() -> {
            updateTopPillAreaAndMiscUI();
        });
        updateWBButtonsContainerMargins();
    }

    boolean isWBBarMenuClosingAnimationRunning = false;
    private void closeWBBar(boolean isTouch, boolean isImmediate) {
        isWBBarShowing = false;
        focusIndicator.setAlpha(1.0f);
        exitDemoButton.setAlpha(focusIndicator.getAlpha());
        imageFormatZoomAndECLabelsContainer.setAlpha(1.0f);
        if (canShowLensButtonsContainer()) {
            lensButtonsContainer.setVisibility(View.VISIBLE);
        }
        if (Globals.currentDriveMode == 0 && Utils.cameraProperties.extendedSceneModes.size() > 0) {
            vxModeButtonParent.setVisibility(View.VISIBLE);
        }
        bottomBarPanelUITitle.setVisibility(View.INVISIBLE);
        wbLockButtonParent.setVisibility(View.GONE);
        if (!settingUpUI && isTouch) {
            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        }

        if (currentOrientation == 0)
            bottomBarTopAreaHighlightContainer.getChildAt(3).setBackgroundColor(Color.TRANSPARENT);
        else
            bottomBarTopAreaHighlightContainer.getChildAt(1).setBackgroundColor(Color.TRANSPARENT);
        isWBBarMenuClosingAnimationRunning = true;
        if (!isImmediate) {

            wbButtonsContainer.animate().alpha(0).scaleX(0.95f).scaleY(0.95f).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f)).withLayer().withEndAction(() -> {
                if (isWBBarMenuClosingAnimationRunning) {
                    wbButtonsContainer.setAlpha(0.2f);
                    wbButtonsContainer.setVisibility(View.GONE);
                }
                isWBBarMenuClosingAnimationRunning = false;
            });
        }
        updateTopPillAreaAndMiscUI();
    }

    private void openVXBar(boolean isTouch) {
        isVXBarShowing = true;
        focusIndicator.setAlpha(0.1f);
        exitDemoButton.setAlpha(focusIndicator.getAlpha());
        imageFormatZoomAndECLabelsContainer.setAlpha(0.1f);
        lensButtonsContainer.setVisibility(View.INVISIBLE);
        vxModeButtonParent.setVisibility(View.INVISIBLE);
        ((TextView) bottomBarPanelUITitle.getChildAt(0)).setText("X-MODE");
        if (isTouch) {
            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        }

        // Unlike the other bars, this one always fades in. It does not check or clear the other
        // bars' closing flags and does not hide their containers.
        vxButtonsContainer.setVisibility(View.VISIBLE);

        vxButtonsContainer.setAlpha(0);
        vxButtonsContainer.animate().scaleX(0.95f).scaleY(0.95f).setDuration(0);
        vxButtonsContainer.animate().alpha(1).scaleX(1.0f).scaleY(1.0f).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));

        bottomBarPanelUITitle.setVisibility(View.VISIBLE);
        bottomBarPanelUITitle.setAlpha(0);
        bottomBarPanelUITitle.animate().alpha(1).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));

        setVXButtons();
        updateTopPillAreaAndMiscUI();
    }

    boolean isVXBarMenuClosingAnimationRunning = false;
    private void closeVXBar(boolean isTouch, boolean isImmediate) {
        isVXBarShowing = false;
        focusIndicator.setAlpha(1.0f);
        exitDemoButton.setAlpha(focusIndicator.getAlpha());
        imageFormatZoomAndECLabelsContainer.setAlpha(1.0f);
        if (canShowLensButtonsContainer()) {
            lensButtonsContainer.setVisibility(View.VISIBLE);
        }
        if (Globals.currentDriveMode == 0 && Utils.cameraProperties.extendedSceneModes.size() > 0) {
            vxModeButtonParent.setVisibility(View.VISIBLE);
        }
        bottomBarPanelUITitle.setVisibility(View.INVISIBLE);
        if (!settingUpUI && isTouch) {
            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        }

        isVXBarMenuClosingAnimationRunning = true;
        if (!isImmediate) {

            vxButtonsContainer.animate().alpha(0).scaleX(0.95f).scaleY(0.95f).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f)).withLayer().withEndAction(() -> {
                if (isVXBarMenuClosingAnimationRunning) {
                    vxButtonsContainer.setAlpha(0.2f);
                    vxButtonsContainer.setVisibility(View.GONE);
                }
                isVXBarMenuClosingAnimationRunning = false;
            });
        }
        updateTopPillAreaAndMiscUI();
    }

    /*
    Set the lens buttons based on the selected camera
     */
    View justForClicks;
    Button[] lensButtons;
    FrameLayout lensButtonsContainer;
    String selectedLensButtonTag = "";
    /**
     * Unselects every lens button and, unless skipUIUpdate is set, selects the one matching the
     * current camera and adds a small "mm" line to it.
     */
    private void setLensButtons(boolean skipUIUpdate) {

        // Every button is reset to UNSET first, so at most the buttons whose tag equals the
        // current camera ID end up SET.
        for (Button button : lensButtons) {
            Utils.onScreenButton_setState(button, mContext, Utils.BUTTON_STATE.UNSET, false);
            String buttonLabel = button.getText().toString();

            // With skipUIUpdate set, the label keeps any "\nmm" suffix and no button is selected.
            // Only the state, spacing and typeface are refreshed.
            if (!skipUIUpdate) {
                buttonLabel = buttonLabel.replace("\nmm", "");
            }
            button.setText(buttonLabel);

            if (!skipUIUpdate) {
                String currentCameraID = Utils.cameraProperties.cameraId;
                // Each lens button's tag must be a String holding a camera ID, because it is cast
                // and compared with Utils.cameraProperties.cameraId.
                String buttonCameraID = (String) button.getTag();

                //If the current camera matches the button's cameraID, select it and append the "mm" unit
                if (currentCameraID.equals(buttonCameraID)) {
                    selectedLensButtonTag = buttonCameraID;
                    Utils.onScreenButton_setState(button, mContext, Utils.BUTTON_STATE.SET, true);
                    buttonLabel = button.getText().toString();
                    // The contains check stops "mm" from being added a second time to a label that
                    // already has it.
                    if (!buttonLabel.contains("mm"))
                        button.setText(Html.fromHtml(button.getText() + "<small><br>mm" + "</small>"));
                }
            }
            // The negative extra spacing pulls the small "mm" line up under the focal length.
            button.setLineSpacing(-9, 1.0f);
            button.setTypeface(Typeface.MONOSPACE);
        }
    }

    FrameLayout vxModeButtonParent;
    private void setFocusPeakingColorButton() {
        focusPeakingColorButtonBackgroud.setBackgroundColor(Utils.focusPeakingColorIndexToColor());
        focusPeakingColorButton.setText("");
        // Color index 4 shows the letter "A" on the swatch. Every other index shows an empty label
        // over the color.
        if (Globals.userPrefs.getUserPrefsInt("FOCUS_PEAKING_COLOR_INDEX") == 4) {
            focusPeakingColorButton.setText("A");
        }
        focusPeakingColorButton.setTypeface(Typeface.MONOSPACE);
    }

    /**
     * Syncs the AF/MF buttons with Globals.isManualFocusEnabled and the peaking button with the
     * FOCUS_PEAKING preference.
     */
    private void setFocusBarButtons() {

        if (Globals.isManualFocusEnabled) {
            Utils.onScreenButton_setState(autoFocusButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            Utils.onScreenButton_setState(manualFocusButton, mContext, Utils.BUTTON_STATE.SET, false);
        } else {
            Utils.onScreenButton_setState(autoFocusButton, mContext, Utils.BUTTON_STATE.SET, false);
            Utils.onScreenButton_setState(manualFocusButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        }

        int focusPeakingPref = Globals.userPrefs.getUserPrefsInt("FOCUS_PEAKING");
        //By default we enable focus peaking button; it is disabled below if the
        //image processing viewfinder can't be used.
        enableButton(new View[]{focusPeakingButtonParent, focusPeakingButton});

        // Any positive preference marks the button as SET. The color button is shown only while
        // the MF bar is open, and a preference of 0 or less always hides it.
        if (focusPeakingPref > 0) {
            Utils.onScreenButton_setState(focusPeakingButton, mContext, Utils.BUTTON_STATE.SET, false);
            if (isMFBarShowing) {
                focusPeakingColorButtonParent.setVisibility(View.VISIBLE);
            }
        } else {
            Utils.onScreenButton_setState(focusPeakingButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            focusPeakingColorButtonParent.setVisibility(View.GONE);
        }
        //If the image processing viewfinder can't be used we disable the button ANYWAYS
        if (!mUIMainActivityInterface.canImageProcessingViewfinderBeUsed()) {
            disableButton(new View[]{focusPeakingButtonParent, focusPeakingButton});
        }

        // Preference 3 gives "PEAK" with a small "MF-A" and preference 2 gives "PEAK" with a small
        // "MF". Preference 1 or less shows the plain string, which is not upper-cased.
        String focusPeakingButtonSubText = focusPeakingPref == 3 ? "MF-A" : "MF";
        if (focusPeakingPref > 1) {
            focusPeakingButton.setText(Html.fromHtml(getString(R.string.peak).toUpperCase() + "<small><br>" + focusPeakingButtonSubText + "</small>"));
            focusPeakingButton.setLineSpacing(-2, 1.0f);
        } else {
            focusPeakingButton.setText(getString(R.string.peak));
        }
        focusPeakingButton.setTypeface(Typeface.MONOSPACE);
    }

    /**
     * Zooms the viewfinder 3x and slides the focus dial out of the way, depending on orientation.
     */
    private void activateMFAssist() {
        mIsManualFocusAssistActive = true;
        // The scale multiplies the current value, so each call without a matching undo compounds
        // it: 1x becomes 3x, then 9x. This runs before the mfDialIsAnimating check, so the early
        // return below still leaves the viewfinder scaled.
        mViewfinder.setScaleX(mViewfinder.getScaleX() * 3.0f);
        mViewfinder.setScaleY(mViewfinder.getScaleY() * 3.0f);

        // The offset is 48 dp converted to pixels and negated. Orientation 0 slides the dial left
        // on X, orientation 8 slides it right, and any other orientation slides it up on Y.
        int rotationAmount = (int) Utils.convertDpToPixel(-48);

        // mfDialIsAnimating is set just below and cleared only in the slide's end action. A second
        // call during the slide therefore skips the slide, so the dial is offset only once.
        if (mfDialIsAnimating) {
            //The dial is still animating, so undo the assist shortly after.
            mHandler.postDelayed(() -> {
                deactivateMFAssist();
            }, 50);
            return;
        }
        ((TextView) bottomBarPanelUITitle.getChildAt(0)).setText(getResources().getText(R.string.focus) + " (3X)");

        Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);

        mfDialIsAnimating = true;

        if (currentOrientation == 0) {
            focusOptionsContainer.animate().translationXBy(rotationAmount).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f)).withLayer().withEndAction(() -> {
                mfDialIsAnimating = false;
            });
        } else if (currentOrientation == 8) {
            focusOptionsContainer.animate().translationXBy(-rotationAmount).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f)).withLayer().withEndAction(() -> {
                mfDialIsAnimating = false;
            });
        } else {
            focusOptionsContainer.animate().translationYBy(rotationAmount).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f)).withLayer().withEndAction(() -> {
                mfDialIsAnimating = false;
            });
        }
        updateTopPillAreaAndMiscUI();
    }
    Handler mHandler;
    TextView exitDemoButton;
    LinearLayout imageFormatZoomAndECLabelsContainer;
}
