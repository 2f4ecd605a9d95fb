package com.evtetix.proshot2.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.Utils;

/**
 * Fragment for the camera screen overlay. It drives the mode dial's show/hide animations and, when
 * the dial closes, decides whether the camera session must restart.
 */
public class CameraUIFragment extends ProShotViewPagerFragment {

    private Context mContext;



    //the interface to communicate with MainActivity
    private UIMainActivityInterface mUIMainActivityInterface;


    /**
     * Both flags gate the soft camera reset for a light painting resolution change.
     */
    private boolean isCameraHardwareReady = false;
    private boolean settingUpUI = true;

    //----- ProShot UI Elements -----

    //main views
    FrameLayout mViewfinder, mainContainer;

    // Viewfinder UI view group
    FrameLayout viewfinderUI;

    // Navigation bar padding containers
    View navigationBarPaddingPortrait, navigationBarPaddingLandscape;

    //------------ Camera buttons -------------

    // These are linear layouts to easily switch orientation. One is for portrait, one for landscape
    LinearLayout cameraButtonsContainerLinearLayout;

    // Wrapper layout around the camera button. This is in the same spot in both portrait and landscape to (kinda) make animations easier.
    FrameLayout cameraButtonParent, cameraButtonsContainer;

    // Cosmetic vignette at the bottom
    LinearLayout bottomBarBottomAreaContainer;



    // Container for the main dial UI
    FrameLayout modeUI;
    View modeUIUnderline;
    FrameLayout modeUITargetDecoration;
    FrameLayout modeUISettingsLowerContainer;

    //container for the mode settings page
    FrameLayout modeUISettingsContainer;
    //container for the camera mode settings
    FrameLayout cameraModeSettingsContainer;
    //container for the drive mode settings
    FrameLayout driveModeSettingsContainer;

    //containers for the video/timelapse stats
    LinearLayout driveModeUITitleBarExtras;
    TextView videoAndTimelapseStatsText;


    //audio levels meters for video
    FrameLayout audioBarContainerPortrait;


    //title text for the Main dial UI
    TextView modeUITitleText;

    Button timer1SecondButton;
    Button timer3SecondButton;
    Button timer7SecondButton;
    Button timer10SecondButton;
    Button videoQualityButton;

    ImageView timerOffButton;

    LinearLayout timerButtonsContainer;

    LinearLayout bottomBarTopAreaContainer;
    LinearLayout bottomBarTopAreaHighlightContainer;

    LinearLayout resumeSettingsButton;

    // Video stabilization toggle
    FrameLayout videoStabilizationButton;



    /**
     * This is in dp. The padding formulas subtract a fixed 3 dp, so at this value the extra
     * padding adds nothing.
     */
    static int cameraButtonsContainerBottomPadding = 3;



    //extra visual stuff, not necessary
    FrameLayout topScreenInfoPill;


    //----- Everything dial-related -----

    boolean cameraModeDialIsOpen = false;
    boolean driveModeDialIsOpen = false;


    boolean uiIsAnimating = false;
    int currentOrientation = Configuration.ORIENTATION_PORTRAIT;



    //set to whatever driveMode is when the UI opens and when it closes, so that we can only trigger a camera switch with the options changed (list item selected), not when opening/closing the dial.
    int driveModeWhenModeDialWasOpened = -1; //-1 means this isn't used
    int videoResWhenDialWasOpened = 0;
    int videoQualityWhenDialWasOpened = 0;
    int videoFPSWhenDialWasOpened = 0;
    int timelapseResWhenDialWasOpened = 0;
    int timelapseFpsWhenDialWasOpened = 0;
    int timelapseIntervalWhenDialWasOpened = 0;
    int timelapseModeWhenDialWasOpened = 0;  //0 for timelapse photo, 1 for timelapse video
    int lightPaintingResOptionWhenModeDialOpened = 0;


    //function to slide up/down the elements related to the mode settings menu UI


    private void showHideModeUI(boolean showModeUI) {
        // Read once and used by both the open and the close nav bar padding fades.
        Point navBarSize = getNavBarSizeForCurrentOrientation();



        // The flag is cleared only in the viewfinder animation's end action, in both branches.
        uiIsAnimating = true;
        if (showModeUI) {

            // This must run before GetModeUISettingsContainerYOffset() is read for the timer row
            // below.
            SetModeUISettingsContainerOffset();

            //at the opening of the dial, store current settings to use later
            lightPaintingResOptionWhenModeDialOpened = Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE");
            driveModeWhenModeDialWasOpened = Globals.currentDriveMode;
            // Only the width is kept, so the check made when the dial closes sees a resolution
            // change only if the width differs.
            videoResWhenDialWasOpened = Utils.getVideoResolution().getWidth();
            videoQualityWhenDialWasOpened = Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_QUALITY_INDEX");
            videoFPSWhenDialWasOpened = Utils.getVideoFPS();

            // The key read here must match the key compared on close. The front camera uses the
            // FRONT key in both places, and the rear camera the REAR key.
            timelapseResWhenDialWasOpened = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_REAR");
            if (Utils.cameraProperties.isFrontCamera) {
                timelapseResWhenDialWasOpened = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_FRONT");
            }
            timelapseFpsWhenDialWasOpened = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX");
            timelapseIntervalWhenDialWasOpened = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_INTERVAL_INDEX");
            timelapseModeWhenDialWasOpened = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO");


            viewfinderUI.setVisibility(View.INVISIBLE);



            //show/hide camera buttons
            for (int i = 0; i < cameraButtonsContainerLinearLayout.getChildCount(); i++) {
                // Hiding and showing must skip the same indices. Otherwise the close loop will
                // leave buttons in a different state than before the dial opened.
                if ((i != 0) && (i != 4)) { //the buttons at index 0 and 4 stay visible
                    cameraButtonsContainerLinearLayout.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }

            cameraButtonParent.setVisibility(View.INVISIBLE);
            bottomBarBottomAreaContainer.setVisibility(View.INVISIBLE);
            bottomBarTopAreaContainer.setVisibility(View.INVISIBLE);
            bottomBarTopAreaHighlightContainer.setVisibility(View.INVISIBLE);


            modeUI.setVisibility(View.VISIBLE);
            timerButtonsContainer.setVisibility(View.VISIBLE);

            // Both settings pages start GONE, and only the one for the open dial is made visible
            // below.
            cameraModeSettingsContainer.setVisibility(View.GONE);
            driveModeSettingsContainer.setVisibility(View.GONE);


            topScreenInfoPill.setVisibility(View.GONE);
            if (!Utils.isLandscape(currentOrientation)) { //never show in landscape
                if (Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2 || Globals.currentDriveMode == 4) {
                    topScreenInfoPill.setVisibility(View.VISIBLE);
                }
            }


            //for the camera mode dial
            if (cameraModeDialIsOpen) {
                videoStabilizationButton.setVisibility(View.GONE);

                videoQualityButton.setVisibility(View.GONE);
                driveModeUITitleBarExtras.setVisibility(View.GONE);
                resumeSettingsButton.setVisibility(View.VISIBLE);
                cameraModeSettingsContainer.setVisibility(View.VISIBLE);
                videoAndTimelapseStatsText.setVisibility(View.GONE);
                timerButtonsContainer.setAlpha(1);
                timerButtonsContainer.setTranslationY(Utils.convertDpToPixel(-59) + GetModeUISettingsContainerYOffset());

            }
            //for the drive mode dial
            else if (driveModeDialIsOpen) {

                driveModeSettingsContainer.setVisibility(View.VISIBLE);
                resumeSettingsButton.setVisibility(View.GONE);

                // Title extras and setDriveMode run for every drive mode except 3.
                if ((Globals.currentDriveMode == 0) ||
                        (Globals.currentDriveMode == 1) ||
                        (Globals.currentDriveMode == 2) ||
                        (Globals.currentDriveMode == 4)) {

                    driveModeUITitleBarExtras.setVisibility(View.VISIBLE);

                    setDriveMode(Globals.currentDriveMode);

                }

                timerButtonsContainer.setTranslationY(Utils.convertDpToPixel(-109) + GetModeUISettingsContainerYOffset());
            }



            // All title-bar items are placed relative to this offset. The camera dial gives title
            // 75 dp, resume 81 dp, underline 116.5 dp and content 120 dp. The drive dial gives 25,
            // 31, 66.5 and 70 dp.
            int yOffs;
            if (driveModeDialIsOpen) {
                yOffs = -10;
            } else {
                yOffs = 40;
            }


            //camera mode title
            modeUITitleText.setAlpha(0);
            // Each item starts 40 dp below its resting spot at alpha 0 and slides up while fading
            // in. The two dp values are truncated to int before they are added.
            modeUITitleText.setTranslationY((int) Utils.convertDpToPixel(yOffs + 35) + (int) Utils.convertDpToPixel(40)); //offset the item by 40dp
            modeUITitleText.animate()
                    .alpha(1)
                    .translationY((int) Utils.convertDpToPixel(yOffs + 35))
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2));

            //drive mode title
            driveModeUITitleBarExtras.setAlpha(0);
            driveModeUITitleBarExtras.setTranslationY((int) Utils.convertDpToPixel(yOffs + 35) + (int) Utils.convertDpToPixel(40)); //offset the item by 40dp
            driveModeUITitleBarExtras.animate()
                    .alpha(1)
                    .translationY((int) Utils.convertDpToPixel(yOffs + 35))
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2));

            // Resume settings button
            resumeSettingsButton.setAlpha(0);
            resumeSettingsButton.setTranslationY((int) Utils.convertDpToPixel(yOffs + 41) + (int) Utils.convertDpToPixel(40)); //offset the item by 40dp
            resumeSettingsButton.animate()
                    .alpha(1)
                    .translationY((int) Utils.convertDpToPixel(yOffs + 41))
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2));

            //underline
            modeUIUnderline.setAlpha(0);
            modeUIUnderline.setTranslationY((int) Utils.convertDpToPixel(yOffs + 76.5f) + (int) Utils.convertDpToPixel(40));
            modeUIUnderline.animate()
                    .alpha(1)
                    .translationY((int) Utils.convertDpToPixel(yOffs + 76.5f))
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2));

            //underline background
            View modeUIUnderlineBG = mainContainer.findViewById(R.id.modeUIUnderlineBG);
            modeUIUnderlineBG.setAlpha(0);
            modeUIUnderlineBG.setTranslationY((int) Utils.convertDpToPixel(yOffs + 76.5f) + (int) Utils.convertDpToPixel(40));
            modeUIUnderlineBG.animate()
                    .alpha(1)
                    .translationY((int) Utils.convertDpToPixel(yOffs + 76.5f))
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2));


            // The frame layout that has the main dial content inside of it
            modeUISettingsLowerContainer.setAlpha(0);
            // The 150 ms delay lets the dial content arrive after the title row.
            modeUISettingsLowerContainer.setTranslationY((int) Utils.convertDpToPixel(yOffs + 80) + (int) Utils.convertDpToPixel(40));
            modeUISettingsLowerContainer.animate()
                    .alpha(1)
                    .translationY((int) Utils.convertDpToPixel(yOffs + 80))
                    .setDuration(Globals.normalAnimationSpeed)
                    .setStartDelay(150)
                    .setInterpolator(new DecelerateInterpolator(2)).withLayer();


            timerOffButton.setTranslationY((int) Utils.convertDpToPixel(-50));
            timerOffButton.animate()
                    .translationY(0)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2)).withLayer();


            //self timer buttons
            timer1SecondButton.setTranslationY((int) Utils.convertDpToPixel(-50));
            // The timer buttons are staggered in 75 ms steps (75, 150, 225, 300). The off button
            // has no delay, so the row settles left to right.
            timer1SecondButton.animate()
                    .translationY(0)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setStartDelay(75)
                    .setInterpolator(new DecelerateInterpolator(2)).withLayer();
            // animate() returns the view's single animator, so this fade joins the slide above
            // with the same delay.
            timer1SecondButton.setAlpha(0);
            timer1SecondButton.animate().alpha(1).setStartDelay(75);

            timer3SecondButton.setTranslationY((int) Utils.convertDpToPixel(-50));
            timer3SecondButton.animate()
                    .translationY(0)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setStartDelay(150)
                    .setInterpolator(new DecelerateInterpolator(2)).withLayer();
            timer3SecondButton.setAlpha(0);
            timer3SecondButton.animate().alpha(1).setStartDelay(150);

            timer7SecondButton.setTranslationY((int) Utils.convertDpToPixel(-50));
            timer7SecondButton.animate()
                    .translationY(0)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setStartDelay(225)
                    .setInterpolator(new DecelerateInterpolator(2)).withLayer();
            timer7SecondButton.setAlpha(0);
            timer7SecondButton.animate().alpha(1).setStartDelay(225);

            timer10SecondButton.setTranslationY((int) Utils.convertDpToPixel(-50));
            timer10SecondButton.animate()
                    .translationY(0)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setStartDelay(300)
                    .setInterpolator(new DecelerateInterpolator(2)).withLayer();
            timer10SecondButton.setAlpha(0);
            timer10SecondButton.animate().alpha(1).setStartDelay(300);



            // Clearing first stops a previous fade from fighting this one. The 0.7 dim lasts 300
            // ms, and its end marks the opening as finished.
            mViewfinder.clearAnimation();
            mViewfinder.animate()
                    .alpha(0.7f)
                    .setDuration(300).withLayer().withEndAction(
                            () -> {
                                uiIsAnimating = false;
                            });


            //shrink and grow items
            if (cameraModeDialIsOpen) {
                // The camera dial decoration is 143.5 dp tall and the drive dial's is 243.5 dp,
                // 100 dp more.
                modeUITargetDecoration.getLayoutParams().height = (int) Utils.convertDpToPixel(100 + 43.5f);
            } else {
                modeUITargetDecoration.getLayoutParams().height = (int) Utils.convertDpToPixel(243.5f);
            }
            modeUITargetDecoration.setAlpha(1);
            //pulse the graphics

            modeUITargetDecoration.animate().scaleX(1.015f).scaleY(1.015f).setDuration(999999999).setInterpolator(new CycleInterpolator(571428));

            //fade in the navigation bar padding background if there is a navbar or padding at the bottom
            boolean navBarVisibleAtStartState = (currentOrientation == Configuration.ORIENTATION_PORTRAIT && navBarSize.y > 0) ||
                    (Utils.isLandscape(currentOrientation) && (navBarSize.x > 0 || cameraButtonsContainerBottomPadding > 0));

            int clearColor = Color.parseColor("#00000000");



            boolean navBarVisibleAtEndState = false;

            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // The configured padding and the 3 dp are converted and truncated separately. At
                // the initial value of 3 they cancel, so this reduces to max(navBarSize.y,
                // totalFixedBottomPaddingSize). With no nav bar and no fixed padding the result is
                // 0, and the padding is not shown.
                float bottomPadding = Math.max(navBarSize.y + (int) Utils.convertDpToPixel(cameraButtonsContainerBottomPadding) - (int) Utils.convertDpToPixel(3), Globals.totalFixedBottomPaddingSize);
                if (bottomPadding > 0) {
                    navBarVisibleAtEndState = true;
                }
            } else if (Utils.isLandscape(currentOrientation)) {


                // In landscape the nav bar may report its size in either axis, so the larger of x
                // and y is used.
                int widthPlusNavbar = (navBarSize.x > navBarSize.y ? navBarSize.x : navBarSize.y) + (int) Utils.convertDpToPixel(cameraButtonsContainerBottomPadding) - (int) Utils.convertDpToPixel(3);

                float bottomPadding = Math.max(widthPlusNavbar, Globals.totalFixedBottomPaddingSize);

                if (bottomPadding > 0) {
                    navBarVisibleAtEndState = true;
                }
            }


            // Fades in if the padding is visible at either the start or the end state.
            // setNavigationBarBackground runs first, so the fade lands on the right background.
            if (navBarVisibleAtStartState || navBarVisibleAtEndState) {

                setNavigationBarBackground();

                int blackColor = Color.parseColor("#000000");
                ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), clearColor, blackColor);
                anim.setDuration(Globals.normalAnimationSpeed);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        // The same animated colour goes to both padding views, so whichever view
                        // the orientation shows matches.
                        navigationBarPaddingPortrait.setBackgroundColor((Integer) animator.getAnimatedValue());
                        navigationBarPaddingLandscape.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }

                });
                anim.start();
            }

            // The audio meter is hidden while the dial is open and given alpha 1 again when it
            // closes.
            audioBarContainerPortrait.setAlpha(0);



        }
        else { //HIDE Settings UI

            //return the user back to the default jpeg mode
            setJpegRAW(false);




            // The pulse is cut by hiding the decoration and clearing it. The scale is then eased
            // back to 1 on the UI thread, and set exactly at the end so no fraction of the pulse
            // is left.
            modeUITargetDecoration.setAlpha(0);
            modeUITargetDecoration.clearAnimation();

            ((Activity) mContext).runOnUiThread(
                    () -> modeUITargetDecoration.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).withEndAction(
                            () -> {
                                modeUITargetDecoration.clearAnimation();
                                modeUITargetDecoration.setScaleX(1.0f);
                                modeUITargetDecoration.setScaleY(1.0f);
                            }));


            viewfinderUI.setVisibility(View.VISIBLE);

            //show/hide camera buttons
            for (int i = 0; i < cameraButtonsContainerLinearLayout.getChildCount(); i++) {
                if ((i != 0) && (i != 4)) { //the buttons at index 0 and 4 were never hidden
                    cameraButtonsContainerLinearLayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
            cameraButtonParent.setVisibility(View.VISIBLE);
            bottomBarBottomAreaContainer.setVisibility(View.VISIBLE);
            bottomBarTopAreaContainer.setVisibility(View.VISIBLE);
            bottomBarTopAreaHighlightContainer.setVisibility(View.VISIBLE);


            timerButtonsContainer.setVisibility(View.GONE);
            videoAndTimelapseStatsText.setVisibility(View.GONE);






            //show/hide top pill
            if (Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2 || Globals.currentDriveMode == 4) {
                topScreenInfoPill.setVisibility(View.VISIBLE);
            }

            // Alpha and translation are reset in the end action once modeUI is GONE, so the next
            // opening starts from a clean state.
            modeUISettingsContainer.setAlpha(1);
            modeUISettingsContainer.animate()
                    .alpha(0)
                    .translationY((int) Utils.convertDpToPixel(GetModeUISettingsContainerYOffset() + 40))  //offset the item by 40dp
                    .setDuration(Globals.fastAnimationSpeed)
                    .setInterpolator(new AccelerateInterpolator(2)).withLayer().withEndAction(
                            () -> {
                                modeUI.setVisibility(View.GONE);
                                modeUISettingsContainer.setAlpha(1); //set the alpha back to 1 so we don't need to deal with this later
                                modeUISettingsContainer.setTranslationY(0);
                            });


            // The quicker fast-speed fade back to full alpha ends the closing and clears
            // uiIsAnimating.
            mViewfinder.clearAnimation();
            mViewfinder.animate()
                    .alpha(1)
                    .setDuration(Globals.fastAnimationSpeed).withLayer().withEndAction(
                            () -> {
                                uiIsAnimating = false;
                            });



            //fade the navigation bar padding background back to transparent
            boolean navBarVisibleAtStartState = (currentOrientation == Configuration.ORIENTATION_PORTRAIT && navBarSize.y > 0) ||
                    (Utils.isLandscape(currentOrientation) && (navBarSize.x > 0 || cameraButtonsContainerBottomPadding > 0));

            boolean navBarVisibleAtEndState = false;

            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                float bottomPadding = Math.max(navBarSize.y + (int) Utils.convertDpToPixel(cameraButtonsContainerBottomPadding) - (int) Utils.convertDpToPixel(3), Globals.totalFixedBottomPaddingSize);
                if (bottomPadding > 0) {
                    navBarVisibleAtEndState = true;
                }
            } else if (Utils.isLandscape(currentOrientation)) {

                int widthPlusNavbar = (navBarSize.x > navBarSize.y ? navBarSize.x : navBarSize.y) + (int) Utils.convertDpToPixel(cameraButtonsContainerBottomPadding) - (int) Utils.convertDpToPixel(3);

                float bottomPadding = Math.max(widthPlusNavbar, Globals.totalFixedBottomPaddingSize);

                if (bottomPadding > 0) {
                    navBarVisibleAtEndState = true;
                }
            }

            if (navBarVisibleAtStartState || navBarVisibleAtEndState) {

                int blackColor = Color.parseColor("#000000");
                int clearColor = Color.parseColor("#00000000");
                ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), blackColor, clearColor);
                anim.setDuration(Globals.normalAnimationSpeed);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        navigationBarPaddingPortrait.setBackgroundColor((Integer) animator.getAnimatedValue());
                        navigationBarPaddingLandscape.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }

                });
                anim.start();
            }


            //leaving light painting mode ends its session
            if (Globals.currentDriveMode != 3 && driveModeWhenModeDialWasOpened == 3) {

                //kill the session
                lightPaintingSessionStopped();

            }

            // The mode stayed light painting but its resolution option changed, so the camera
            // needs a soft reset. It is skipped while the UI is still being set up or the hardware
            // isn't ready.
            if (Globals.currentDriveMode == 3 && (driveModeWhenModeDialWasOpened == Globals.currentDriveMode) && (lightPaintingResOptionWhenModeDialOpened != Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE"))) {
                //the light painting resolution changed, so the camera is restarted

                if (settingUpUI == false && isCameraHardwareReady) {
                    if (mUIMainActivityInterface != null) {
                        requestSoftCameraReset();

                    }
                }

            } else if (Globals.currentDriveMode == 3) {
                // Light painting was entered during this open/close cycle, so a new session
                // starts. A session that was already running is left alone.
                if (driveModeWhenModeDialWasOpened != Globals.currentDriveMode) {
                    //if currentDriveMode is light painting AND it wasn't before the settingsUI was opened

                    if (mUIMainActivityInterface != null) {
                        mUIMainActivityInterface.startLightPaintingSession();
                    }
                }

            }



            //video modes
            else if (Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2) {

                //if the video parameters changed, restart the camera
                boolean videoRestParamsMatch =  (driveModeWhenModeDialWasOpened == Globals.currentDriveMode) &&
                                                (videoResWhenDialWasOpened == Utils.getVideoResolution().getWidth()) &&
                                                (videoFPSWhenDialWasOpened == Utils.getVideoFPS()) &&
                                                (videoQualityWhenDialWasOpened == Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_QUALITY_INDEX"));

                // When every snapshot matches and the mode is unchanged, the flag lets the session
                // avoid a restart for parameters that didn't change.
                mUIMainActivityInterface.startVideoRecordingSession(false, videoRestParamsMatch);

            }
            //if it's timelapse, make sure to update the timelapse presets
            else if (Globals.currentDriveMode == 4) {


                //if the timelapse resolution changed, restart the camera

                boolean timelapseRestParamsMatch = (driveModeWhenModeDialWasOpened == Globals.currentDriveMode) &&
                        (timelapseModeWhenDialWasOpened == Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO")) &&
                        (timelapseFpsWhenDialWasOpened == Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX")) &&
                        (timelapseIntervalWhenDialWasOpened == Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_INTERVAL_INDEX")) &&
                        (timelapseResWhenDialWasOpened == Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_REAR"));

                // Same rule as when the dial opened: the front camera compares against the FRONT
                // resolution key. Otherwise a front/rear mix would report a change that never
                // happened.
                if (Utils.cameraProperties.isFrontCamera) {
                    timelapseRestParamsMatch = (driveModeWhenModeDialWasOpened == Globals.currentDriveMode) &&
                            (timelapseModeWhenDialWasOpened == Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO")) &&
                            (timelapseFpsWhenDialWasOpened == Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX")) &&
                            (timelapseIntervalWhenDialWasOpened == Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_INTERVAL_INDEX")) &&
                            (timelapseResWhenDialWasOpened == Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_FRONT"));
                }


                // Coming from light painting into timelapse forces a soft reset instead of
                // starting or ending the video session.
                if (driveModeWhenModeDialWasOpened == 3) {
                    requestSoftCameraReset();
                } else {

                    // A preference value of 1 means timelapse video, which reuses the video
                    // session path with the match flag. Timelapse photo ends any running video
                    // session.
                    if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1) {
                        mUIMainActivityInterface.startVideoRecordingSession(false, timelapseRestParamsMatch);
                    } else {
                        mUIMainActivityInterface.endVideoRecordingSession();
                    }
                }





            } else {
                //kill the current video session for the other modes
                if(mUIMainActivityInterface != null)
                {
                    mUIMainActivityInterface.endVideoRecordingSession();

                    // Leaving light painting for a non-video mode restarts the camera here,
                    // because no video session start will do it.
                    if (driveModeWhenModeDialWasOpened == 3) {
                        //we reverted back to another mode that's not video, so a camera restart needs to happen here and not in startVideoRecordingSession()
                        requestSoftCameraReset();
                    }
                }

            }

            //update the background color

            int startColor = Globals.backgroundBlackColor;
            int endColor = Globals.backgroundBlackColor;

            // Video modes fade the button area to transparent (0); all other modes fade it to
            // black. The start colour is taken from the current ColorDrawable when there is one,
            // so the fade continues from whatever colour is showing.
            if (Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2) {
                startColor = Globals.backgroundBlackColor;
                endColor = 0;

                Drawable drawable = cameraButtonsContainer.getBackground();
                if (drawable instanceof ColorDrawable) {
                    startColor = ((ColorDrawable) drawable).getColor();
                }
            } else {
                endColor = Globals.backgroundBlackColor;
                startColor = 0;

                Drawable drawable = cameraButtonsContainer.getBackground();
                if (drawable instanceof ColorDrawable) {
                    startColor = ((ColorDrawable) drawable).getColor();
                }
            }





            ValueAnimator backgroundColorAnimation1 = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            backgroundColorAnimation1.setDuration(Globals.fastAnimationSpeed);
            backgroundColorAnimation1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    cameraButtonsContainer.setBackgroundColor((Integer)animator.getAnimatedValue());
                    cameraButtonsContainer.setBackgroundColor((Integer)animator.getAnimatedValue());
                }

            });
            backgroundColorAnimation1.start();

            audioBarContainerPortrait.setAlpha(1);


        }

    }
}
