package com.evtetix.proshot2.fragments;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.StatFs;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.ViewCameraButton;
import com.evtetix.proshot2.ViewCameraButtonInner;
import com.evtetix.proshot2.utils.FileUtils;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.PopupBackground;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraUIFragment extends ProShotViewPagerFragment {
    private boolean isCameraHardwareReady = false;
    private boolean settingUpUI = true;

    //Views
    Handler mHandler;
    FrameLayout mainContainer;
    FrameLayout mViewfinder;
    ViewCameraButtonInner cameraButtonInner;
    ViewCameraButton cameraButton;
    ViewCameraButton shutterCooldownProgressIndicator;
    ImageView switchCameraButton;
    ImageView videoShortcutButton;
    Button[] lensButtons;
    private Context mContext;
    ProgressBar jpegLongExposureCooldownIndicator;
    PopupBackground customAspectRatioContainer;
    TextView customAspectRatioCTextHack;
    EditText customAspectRatioWidthEditText;
    EditText customAspectRatioHeightEditText;
    LinearLayout customSaveLocationButton;
    TextView storageText;
    TextView storageLocationText;
    FrameLayout focusOptionsContainer;
    FrameLayout histogramButton;
    FrameLayout driveModeButtonView;
    FrameLayout driveModeButtonHitRect;
    FrameLayout bottomBarPanelUITitle;
    FrameLayout aspectRatioCustomButton;
    View justForClicks;

    //Dynamically changing states
    boolean cameraModeDialIsOpen = false;
    boolean driveModeDialIsOpen = false;

    boolean customAspectRatioContainerlIsOpen = false;
    int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    //Flags
    boolean animateCameraRollPopFlag = true;



    public boolean mIsManualFocusAssistActive = false;   // are the manual focus controls visible
    boolean mfDialIsAnimating = false;



    // turns manual focus assist controls off onscreen
    private void deactivateMFAssist() {
        mIsManualFocusAssistActive = false;

        // Unzoom the preview when manual focus mode is tapped off
        mViewfinder.setScaleX(1.0f);
        mViewfinder.setScaleY(1.0f);

        final int distanceToAnimate = (int) Utils.convertDpToPixel(48);

        // Retries every 50 ms until the running dial animation ends. The flag reset and unzoom
        // above run again on each retry, so they must stay idempotent.
        if(mfDialIsAnimating) {
            mHandler.postDelayed(() -> deactivateMFAssist() , 50);
            return;
        }

        ((TextView)bottomBarPanelUITitle.getChildAt(0)).setText(getResources().getText(R.string.focus));
        Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        mfDialIsAnimating = true;
        // Slides the focus controls 48dp off screen: +X in landscape, -X in reverse landscape, +Y
        // otherwise. This mirrors the direction used to bring them in.
        if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            focusOptionsContainer.animate().translationXBy(distanceToAnimate).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2)).withLayer().withEndAction(()->{
                mfDialIsAnimating = false;
            });
        } else if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            focusOptionsContainer.animate().translationXBy(-distanceToAnimate).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2)).withLayer().withEndAction(()->{
                mfDialIsAnimating = false;
            });
        } else {
            focusOptionsContainer.animate().translationYBy(distanceToAnimate).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2)).withLayer().withEndAction(()->{
                mfDialIsAnimating = false;
            });
        }
        updateTopPillAreaAndMiscUI();
    }

    private void setCustomSaveLocation() {
        if(Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER")) {
            // When the custom folder is enabled but the stored URI string is empty, asks the user
            // to reset. Either answer re-clicks the button on the next handler pass, and this call
            // returns without updating the UI.
            if("".equals(Globals.userPrefs.getUserPrefsString("USER_PREFS_CUSTOM_SAVE_LOCATION_URI"))) {

                Utils.ProShotDialogWithConfirmationCallback.IProShotDialogButtonCallback cb = new Utils.ProShotDialogWithConfirmationCallback.IProShotDialogButtonCallback() {
                    @Override
                    public void onPositiveClick() {
                        Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER",false);

                        //Re-perform the click.
                        mHandler.post(() -> customSaveLocationButton.performClick());
                    }

                    @Override
                    public void onCancelClick() {
                        //Re-perform the click.
                        mHandler.post(() -> customSaveLocationButton.performClick());
                    }
                };

                mHandler.post(() -> {
                    Utils.ProShotDialogWithConfirmationCallback.newInstance(getString(R.string.custom_save_location), getString(R.string.custom_save_location_permission_reset_message), true, cb)
                            .show(getChildFragmentManager(), "dialog");
                });
                return;

            }
            // Fills in the save path and removes the padding views, so the two lines of text stay
            // centered.
            Utils.onScreenButton_setState(customSaveLocationButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());

            storageLocationText.setVisibility(View.VISIBLE);
            storageLocationText.setText(FileUtils.getCameraMediaDirAsUri((Activity) mContext).getPath());

            //Hack fix to get the text vertically centered.
            mainContainer.findViewById(R.id.storageButtonHackPadding1).setVisibility(View.GONE);
            mainContainer.findViewById(R.id.storageButtonHackPadding2).setVisibility(View.GONE);
        } else {
            Utils.onScreenButton_setState(customSaveLocationButton, mContext, Utils.BUTTON_STATE.UNSET, false);

            storageLocationText.setVisibility(View.GONE);
            storageLocationText.setText("");

            //Hack fix to get the text vertically centered.
            mainContainer.findViewById(R.id.storageButtonHackPadding1).setVisibility(View.VISIBLE);
            mainContainer.findViewById(R.id.storageButtonHackPadding2).setVisibility(View.VISIBLE);
        }
        customSaveLocationButton.forceLayout();

        // Set on both branches, so the next camera roll update animates.
        animateCameraRollPopFlag = true;
    }

    private void enableButton(View[] buttonsToEnable) {
        for (View thisBtn : buttonsToEnable) {
            thisBtn.setEnabled(true);
            thisBtn.setAlpha(1.0f);
        }
    }
    private void disableButton(View[] buttonsToDisable) {
        disableButton(buttonsToDisable, false);
    }

    /**
     * Buttons are disabled at once even when animated; only the fade to 33% opacity is delayed.
     */
    private void disableButton(View[] buttonsToDisable, boolean animate) {
        for (View thisBtn : buttonsToDisable) {
            thisBtn.setEnabled(false);
            final float newAlpha = 0.33f; //33% opacity
            if(animate) {
                thisBtn.animate().alpha(newAlpha).setDuration(Globals.fastAnimationSpeed);
            } else {
                thisBtn.setAlpha(newAlpha);
            }
        }
    }

    private void disableButtonsForSpecialModes() {
        disableButton(new View[]{
                switchCameraButton,
                histogramButton,
                customSaveLocationButton,
                driveModeButtonView,
                driveModeButtonHitRect
        });

        // Disable lens buttons unless they are part of a logical multi-camera.
        for(Button thisBtn : lensButtons) {
            // A button without a tag is compared as "-1". A button whose id matches no lens entry
            // keeps its current state.
            String idOfThisButton = thisBtn.getTag() != null ? thisBtn.getTag().toString() : "-1";

            for(Utils.LensInfo thisLensInfo : Utils.cameraProperties.lensInfoList) {
                if(thisLensInfo.id.equals(idOfThisButton)) {
                    // A lens button stays usable only if its lens belongs to a logical
                    // multi-camera and the device reports one.
                    if(thisLensInfo.isPartOfLogicalMultiCam && Utils.cameraProperties.isLogicalMultiCamera) {
                        //Leave the button enabled.
                    } else {
                        thisBtn.setEnabled(false);
                        final float newAlpha = 0.33f; //33% opacity
                        thisBtn.setAlpha(newAlpha);
                    }
                }
            }
        }
    }

    private void reenableButtonsForSpecialModes() {
        List<View> viewsToEnable = new ArrayList<>();

        // The switch button comes back only when both front and back cameras exist. The histogram
        // comes back only when drive mode is not 2. Lens buttons are all re-enabled with no lens
        // check.
        if(Utils.cameraProperties.frontAndBackCamerasSupported)
            viewsToEnable.add(switchCameraButton);

        Collections.addAll(viewsToEnable, customSaveLocationButton, driveModeButtonView, driveModeButtonHitRect);

        if(Globals.currentDriveMode != 2) {
            viewsToEnable.add(histogramButton);
        }

        enableButton(viewsToEnable.toArray((new View[0])));

        for(Button thisBtn : lensButtons) {
            thisBtn.setEnabled(true);
            thisBtn.setAlpha(1.0f);
        }
    }


    /**
     * Aligns the popup and the text view with the custom aspect ratio button for each orientation.
     * Landscape uses a fixed X offset of 48dp plus 10dp. Reverse landscape puts the popup 10dp to
     * the left of the button. Portrait centers it horizontally on the button's first child and
     * uses a fixed Y offset.
     */
    private void updatePositionOfCustomAspectRatioContainer() {

        //update the position of the popup so it's perfectly aligned to the button
        int spaceBetweenButtonAndPopup = (int)Utils.convertDpToPixel(10);
        int[] coords = new int[2]; //make this here cause reusing for both stuff.
        if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            aspectRatioCustomButton.getLocationInWindow(coords);
            customAspectRatioContainer.setTranslationX(spaceBetweenButtonAndPopup + Utils.convertDpToPixel(48));  //offset by 48dp plus the spacing
            customAspectRatioCTextHack.setTranslationX(coords[0] + (aspectRatioCustomButton.getWidth() / 2) - (customAspectRatioCTextHack.getWidth() / 2));
            customAspectRatioContainer.setTranslationY(coords[1]  + (aspectRatioCustomButton.getHeight() / 2) - (customAspectRatioContainer.getHeight() / 2));
            customAspectRatioCTextHack.setTranslationY(coords[1] + (aspectRatioCustomButton.getHeight() / 2) - (customAspectRatioCTextHack.getHeight() / 2));

        } else if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
            aspectRatioCustomButton.getLocationInWindow(coords);
            customAspectRatioContainer.setTranslationX(coords[0] - spaceBetweenButtonAndPopup - customAspectRatioContainer.getWidth());
            customAspectRatioCTextHack.setTranslationX(coords[0] + (aspectRatioCustomButton.getWidth() / 2) - (customAspectRatioCTextHack.getWidth() / 2));
            customAspectRatioContainer.setTranslationY(coords[1]  + (aspectRatioCustomButton.getHeight() / 2) - (customAspectRatioContainer.getHeight() / 2));
            customAspectRatioCTextHack.setTranslationY(coords[1] + (aspectRatioCustomButton.getHeight() / 2) - (customAspectRatioCTextHack.getHeight() / 2));

        } else {
            aspectRatioCustomButton.getChildAt(0).getLocationInWindow(coords);
            customAspectRatioContainer.setTranslationX(coords[0] + (aspectRatioCustomButton.getChildAt(0).getWidth() / 2) - (customAspectRatioContainer.getWidth()/2));
            customAspectRatioCTextHack.setTranslationX(coords[0] + (aspectRatioCustomButton.getChildAt(0).getWidth() / 2) - (customAspectRatioCTextHack.getWidth() / 2));

            // Overwrites coords with the button's own position, so the Y below uses the button and
            // not its child.
            aspectRatioCustomButton.getLocationInWindow(coords);
            customAspectRatioContainer.setTranslationY((spaceBetweenButtonAndPopup + Utils.convertDpToPixel(48))); //offset by 48dp plus the spacing
            //By here, coords still refers to the custom aspect ratio button
            customAspectRatioCTextHack.setTranslationY(coords[1] + (aspectRatioCustomButton.getHeight() / 2) - (customAspectRatioCTextHack.getHeight() / 2));

        }
    }

    private void showCustomAspectRatioContainer() {
        customAspectRatioContainerlIsOpen = true;

        //Set some states
        customAspectRatioContainer.setVisibility(View.VISIBLE);
        customAspectRatioCTextHack.setVisibility(View.VISIBLE);
        customAspectRatioContainer.setCarrotLocation(PopupBackground.CARROT_NONE);

        //Start the transparency at zero for the animation
        customAspectRatioCTextHack.setAlpha(0.0f);
        customAspectRatioContainer.setAlpha(0.0f);

        //Start the animation
        customAspectRatioCTextHack.animate().alpha(1.0f).setDuration(Globals.fastAnimationSpeed);
        customAspectRatioContainer.animate().alpha(1.0f).setDuration(Globals.fastAnimationSpeed);
        // Posted because the container was just made visible, and its width and height stay 0
        // until the next layout pass. Positioning now would center it wrongly.
        mHandler.post(()-> updatePositionOfCustomAspectRatioContainer());


        //bring up the soft-keyboard
        customAspectRatioWidthEditText.requestFocus();
        customAspectRatioWidthEditText.setCursorVisible(true);
        customAspectRatioWidthEditText.setSelection(customAspectRatioWidthEditText.getText().length());
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(customAspectRatioWidthEditText, InputMethodManager.SHOW_IMPLICIT);

        // The blocker is inserted at this index, so it is drawn beneath the text view and
        // everything above it, but over the views below.
        int tempviewIndex = mainContainer.indexOfChild(customAspectRatioCTextHack); //find index of something, so we can move things below it.
        View tempView = makeTempViewToBlockTouches("CUSTOM_ASPECT_RATIO_TEMP_VIEW_TAG");
        // When no blocker is returned, the popup opens without a dimmed backdrop or
        // tap-outside-to-close.
        if(tempView != null) {
            tempView.setBackgroundColor(Color.BLACK);
            tempView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consumes every touch so the camera UI underneath never receives it. Only
                    // lifting the finger closes the popup.
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        tempView.cancelPendingInputEvents();
                    }
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        hideCustomAspectRatioContainer();
                    }
                    return true;
                }
            });
            mainContainer.addView(tempView, tempviewIndex);
            ((Activity)mContext).runOnUiThread(()-> {
                tempView.clearAnimation();
                // Resets to 0 first so alphaBy(0.7f) always ends at 0.7, even if an earlier fade
                // was interrupted.
                tempView.setAlpha(0.0f); //reset
                tempView.animate().alphaBy(0.7f).setDuration(Globals.normalAnimationSpeed).withLayer();
            });
        }
    }

    private void hideCustomAspectRatioContainer() {
        customAspectRatioContainerlIsOpen = false;

        //Set some states
        customAspectRatioContainer.setVisibility(View.GONE);
        customAspectRatioCTextHack.setVisibility(View.GONE);

        //Hide the soft-keyboard.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the keyboard for both fields, since either one may hold focus.
        imm.hideSoftInputFromWindow(customAspectRatioWidthEditText.getWindowToken(),0);
        imm.hideSoftInputFromWindow(customAspectRatioHeightEditText.getWindowToken(),0);

        View tempView = mainContainer.findViewWithTag("CUSTOM_ASPECT_RATIO_TEMP_VIEW_TAG");

        if(tempView != null) {
            tempView.clearAnimation();
            // The blocker is removed only after it has faded out.
            tempView.animate().alpha(0.0f).setDuration(Globals.normalAnimationSpeed).withLayer().withEndAction(() ->
                    removeTempViewThatBlocksTouches("CUSTOM_ASPECT_RATIO_TEMP_VIEW_TAG"));
        }

        handleCustomAspectRatioValueChange();
    }

    /**
     * Commits the width and height fields when the popup closes. An empty field or "0" becomes 2,
     * and anything above 42 is clamped to 42, so "100" is saved as 42. Values are stored as
     * floats, and index 0 of SELECTED_ASPECT_RATIO is the custom ratio.
     */
    private void handleCustomAspectRatioValueChange() {
        final String maxAllowedDimension = "42";

        //Take the new custom values, clean them up, then compare to the old ones. If different, update.
        String width = customAspectRatioWidthEditText.getText().toString();
        String height = customAspectRatioHeightEditText.getText().toString();

        if(width.equals("") || width.equals("0") ) {
            width = "2";
        } else if(Integer.parseInt(width) > Integer.parseInt(maxAllowedDimension)) {
            width = maxAllowedDimension;
        }

        if(height.equals("") || height.equals("0") ) {
            height = "2";
        } else if(Integer.parseInt(height) > Integer.parseInt(maxAllowedDimension)) {
            height = maxAllowedDimension;
        }

        float oldWidth = Globals.userPrefs.getUserPrefsFloat("USER_PREFS_CUSTOM_ASPECT_RATIO_WIDTH");
        float oldHeight= Globals.userPrefs.getUserPrefsFloat("USER_PREFS_CUSTOM_ASPECT_RATIO_HEIGHT");
        float newWidth = Float.parseFloat(width);
        float newHeight = Float.parseFloat(height);

        // aspect ratio index 0 is the custom aspect ratio
        if(newWidth != oldWidth || newHeight != oldHeight || Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO") != 0) {
            Globals.userPrefs.setUserPrefsFloat("USER_PREFS_CUSTOM_ASPECT_RATIO_WIDTH", newWidth);
            Globals.userPrefs.setUserPrefsFloat("USER_PREFS_CUSTOM_ASPECT_RATIO_HEIGHT", newHeight);
            Globals.userPrefs.setUserPrefsInt("SELECTED_ASPECT_RATIO", 0);
            setNewAspectRatio();
        }
    }

    private void cameraButtonTapped() {
        // Drive modes 1 and 2 skip the implode animation. The demo dialog is shown in every mode.
        if(Globals.currentDriveMode != 1 && Globals.currentDriveMode != 2) {
            animateButtonImplode(cameraButtonInner);
        }
        showDemoMessage();
    }

    private void showDemoMessage() {
        Utils.ProShotDialogWithConfirmationCallback.IProShotDialogButtonCallback cb = new Utils.ProShotDialogWithConfirmationCallback.IProShotDialogButtonCallback() {
            @Override
            public void onPositiveClick() {
                String url = "https://play.google.com/store/apps/details?id=com.evtetix.proshot2";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                CameraUIFragment.this.startActivity(i);
            }

            @Override
            public void onCancelClick() {

            }
        };

        mHandler.post(() -> {
            Utils.ProShotDialogWithConfirmationCallback.newInstance("Demo Mode", "Cannot save in demo mode. Would you like to open ProShot in Google Play?", true, cb)
                    .show(getChildFragmentManager(), "dialog");
        });
    }


    public void showLongExposureProgressIndicator(int timeInMilliseconds) {
        cameraButton.setEnabled(false);
        switchCameraButton.setEnabled(false);
        videoShortcutButton.setEnabled(false);

        cameraButton.startCountdown();

        cameraButton.setCountdownPercent(0.0f);
        final Date startTime = new Date();
        // Runs on a timer thread, so UI changes go through runOnUiThread. The button shows the
        // remaining fraction: with 2000 ms and 500 ms elapsed, 1 - 0.25 = 0.75. Clamping keeps
        // late ticks within 0 to 1.
        new Timer().scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Date currentTime = new Date();
                float percentage = (float)(currentTime.getTime() - startTime.getTime());
                percentage = 1.0f - (percentage / timeInMilliseconds);
                percentage = Math.min(Math.max(0, percentage), 1);
                float finalPercentage = percentage;

                ((Activity)mContext).runOnUiThread(()->{
                    cameraButton.setCountdownPercent(finalPercentage);
                });

                // The timer cancels itself after the full duration and restores the buttons that
                // were disabled above. The switch button is restored only if both cameras are
                // supported. A duration of 0 ends on the first tick.
                if(currentTime.getTime() - startTime.getTime()  >= timeInMilliseconds) {
                    cancel();
                    ((Activity)mContext).runOnUiThread(()->{
                        cameraButton.stopCountdown();

                        cameraButton.setEnabled(true);
                        videoShortcutButton.setEnabled(true);
                        if(Utils.cameraProperties.frontAndBackCamerasSupported)
                            switchCameraButton.setEnabled(true);
                    });

                }
            }
        }, 0, 33); //30 times per second (1000 / 30) = 33 milliseconds
    }

    /**
     * Shown together with hideJPEGLongShutterCooldownProgress. Buttons disabled here are
     * re-enabled only by that method.
     */
    public void showJPEGLongShutterCooldownProgress() {
        jpegLongExposureCooldownIndicator.setVisibility(View.VISIBLE);
        cameraButton.setEnabled(false);
        switchCameraButton.setEnabled(false);
        videoShortcutButton.setEnabled(false);
    }

    public void hideJPEGLongShutterCooldownProgress() {
        jpegLongExposureCooldownIndicator.setVisibility(View.GONE);
        cameraButton.setEnabled(true);
        videoShortcutButton.setEnabled(true);
        if(Utils.cameraProperties.frontAndBackCamerasSupported)
            switchCameraButton.setEnabled(true);
    }

    /**
     * Return true if the UI would allow us to press the camera button, for instance if
     * we're not waiting on hardware or initializing anything.
     */
    public boolean doesUIAllowForCameraButtonPress() {
        // The hardware shutter is ignored until the camera is ready and setup has finished, and
        // while either dial is open.
        return isCameraHardwareReady && !settingUpUI && !cameraModeDialIsOpen && !driveModeDialIsOpen;
    }

    public void hardwareCameraButtonPressed() {
        if(!doesUIAllowForCameraButtonPress())
            return;

        // Goes through performClick so a hardware press takes the same path as an on-screen tap.
        if(cameraButton != null)
            cameraButton.performClick();
    }



    public void openVirtualShutter() {
        List<View> viewsToOpen = new ArrayList<>();
        viewsToOpen.add(getViewfinderView());
        // findViewWithTag returns null when the texture view is absent, so null entries are
        // skipped below.
        viewsToOpen.add(mainContainer.findViewWithTag(Globals.renderscriptTextureViewTag));
        for(int i = 0; i < viewsToOpen.size(); i++) {
            View thisView = viewsToOpen.get(i);
            if(thisView != null) {
                thisView.animate().alpha(1.0f).setDuration(Globals.ultraFastAnimationSpeed);
            }
        }
    }


    /**
     * During long exposure the preview goes fully black; otherwise it dims to 25%.
     * openVirtualShutter restores full opacity.
     */
    public void closeVirtualShutter() {
        List<View> viewsToClose = new ArrayList<>();
        viewsToClose.add(getViewfinderView());
        viewsToClose.add(mainContainer.findViewWithTag(Globals.renderscriptTextureViewTag));
        for(int i = 0; i < viewsToClose.size(); i++) {
            View thisView = viewsToClose.get(i);
            if(thisView != null) {
                thisView.setAlpha(Utils.isLongExposure() ? 0.0f : 0.25f);
            }
        }
    }

    public void showLightPaintingCooldownProgressIndicator(int timeInMilliseconds) {
        shutterCooldownProgressIndicator.setVisibility(View.VISIBLE);
        shutterCooldownProgressIndicator.startCountdown();

        shutterCooldownProgressIndicator.setCountdownPercent(0.0f);
        final Date startTime = new Date();
        // Same countdown as the long exposure timer, but on the cooldown indicator, which is
        // hidden when the time runs out.
        new Timer().scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                Date currentTime = new Date();
                float percentage = (float)(currentTime.getTime() - startTime.getTime());
                percentage = 1.0f - (percentage / timeInMilliseconds);
                percentage = Math.min(Math.max(0, percentage), 1);
                float finalPercentage = percentage;

                ((Activity)mContext).runOnUiThread(()->{
                    shutterCooldownProgressIndicator.setCountdownPercent(finalPercentage);
                });

                if(currentTime.getTime() - startTime.getTime()  >= timeInMilliseconds) {
                    cancel();

                    shutterCooldownProgressIndicator.stopCountdown();

                    ((Activity)mContext).runOnUiThread(()->{
                        shutterCooldownProgressIndicator.setVisibility(View.GONE);
                    });
                }
            }
        }, 0, 33); //30 times per second (1000 / 30) = 33 milliseconds
    }

    /**
     * Despite its name, bytesAvailableInKB holds bytes. The unit index is floor(log1024(bytes)),
     * capped at TB. For example, 5,368,709,120 bytes gives index 3, which is GB, and the value
     * 5.0. Values under 100 get one decimal place, so this shows "5.0 GB", while 150 GB shows "150
     * GB".
     */
    public void updateStorageAvailableText() {
        long bytesAvailable = -1;
        try {
            StatFs stats = new StatFs (FileUtils.getCameraMediaDirAsUri(getActivity()).getPath());
            bytesAvailable = stats.getBlockSizeLong() * stats.getAvailableBlocksLong();

            // A size of zero, a negative size, or a failed StatFs falls through to the "0 GB" text
            // below.
            if(bytesAvailable <= 0) {
                storageText.setText("0");
            }
        } catch(Exception e) {
            storageText.setText("0");
            e.printStackTrace();
        }

        if(bytesAvailable > 0) {
            long bytesAvailableInKB = bytesAvailable;
            String[] units = {"B", "kB", "MB", "GB", "TB"};

            final double conversion = 1024.0;
            int suffixToUse = (int) (Math.log10(bytesAvailableInKB) / Math.log10(conversion));

            if (suffixToUse >= units.length)
                suffixToUse = units.length - 1;

            String finalText = (int) (bytesAvailableInKB / (Math.pow(conversion, suffixToUse))) + " " + units[suffixToUse];

            //Make sure the formatting isn't too big.
            if (bytesAvailableInKB / (Math.pow(conversion, suffixToUse)) < 100) {
                // String.format uses the default locale, so the decimal separator can be a comma.
                finalText = (String.format("%.1f", (bytesAvailableInKB / (Math.pow(conversion, suffixToUse)))) + " " + units[suffixToUse]);
            }

            //Add the preceeding dot if the user has enabled "Save to Custom Folder"
            if(Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER")) {
                finalText = "\u2B24 " + finalText;
            }

            storageText.setText(finalText);

        } else {
            String finalText = Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER") ? "\u2B24 " + "0 GB" : "0 GB";
            storageText.setText(finalText);
        }
    }

}
