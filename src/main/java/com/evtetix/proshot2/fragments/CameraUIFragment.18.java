package com.evtetix.proshot2.fragments;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.ViewCameraButton;
import com.evtetix.proshot2.ViewHistogram;
import com.evtetix.proshot2.utils.Utils;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CameraUIFragment extends ProShotViewPagerFragment {
    /**
     * Minimum shift, in pixels, returned by the fallback branch of getViewfinderPositionOffset().
     */
    static int cameraButtonsContainerBottomPadding = 3;

    TextView noiseReductionButtonText, histogramButtonText;
    // Buttons
    FrameLayout locationButton, noiseReductionButton;
    LinearLayout imageFormatZoomAndECLabels;
    ViewHistogram histogramView;
    ViewCameraButton cameraButton;
    FrameLayout histogramButton;
    ImageView timerImageView;
    FrameLayout aspectRatio169Button, aspectRatioCustomButton, aspectRatio11Button, aspectRatio43Button, gridButton, aeButtonContainer;
    TextView topScreenInfoPillModeExtraText, topScreenInfoPillModeExtraTextLeft, topPillTimeText;
    TextView videoFileSizeText, videoFormatText, h264FormatButton, h265FormatButton, timerLabel;
    ImageView switchCameraButton, videoShortcutButton;
    Button jpegQualityButton;

    private UIMainActivityInterface mUIMainActivityInterface;
    LinearLayout lightPaintingTimeElapsedTextContainer;
    TextView lightPaintingTimeElapsedText;
    FrameLayout videoFileSizeAndFormatAbbreviatedContainer;
    private Context mContext;
    /**
     * Stays true during initial setup so setting updates there do not report settingChanged().
     */
    private boolean settingUpUI = true;
    int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Cutout size in pixels; half of it is subtracted from the viewfinder and bottom bar edges.
     */
    int cutoutWidth = 0, cutoutHeight = 0;
    boolean areAllAspectRatioButtonsShowing = false;
    LayoutTransition layoutTransition = new LayoutTransition();
    private Timer mLightPaintingTimer = new Timer();
    private Date mLightPaintingStartTime = new Date();

    private void hideAspectRatioButtonsExceptCurrent(){
        FrameLayout[] aspectButtonsArray = new FrameLayout[]{aspectRatioCustomButton, aspectRatio169Button, aspectRatio43Button, aspectRatio11Button};
        // Collapses the row when it is expanded or the selected button is hidden, leaving only the
        // selected ratio plus the grid and AE buttons. Otherwise only the selected button's
        // highlight is cleared. SELECTED_ASPECT_RATIO indexes this array: 0 custom, 1 16:9, 2 4:3,
        // 3 1:1; any other value throws.
        if(areAllAspectRatioButtonsShowing || aspectButtonsArray[Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO")].getVisibility() != View.VISIBLE) {
            areAllAspectRatioButtonsShowing = false;

            gridButton.setVisibility(View.VISIBLE);
            aeButtonContainer.setVisibility(View.VISIBLE);
            for (FrameLayout button : aspectButtonsArray) {
                button.setVisibility(View.GONE);
            }
            aspectButtonsArray[Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO")].setVisibility(View.VISIBLE);
        } else {
            aspectButtonsArray[Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO")].getChildAt(0).setBackground(null);
            return;
        }
        aspectButtonsArray[Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO")].getChildAt(0).setBackground(null);
        for(FrameLayout button : aspectButtonsArray) {
            button.invalidate();
        }
    }

    private void hideAllAspectRatioButtons() {
        FrameLayout[] aspectButtonsArray = new FrameLayout[]{aspectRatioCustomButton, aspectRatio169Button, aspectRatio43Button, aspectRatio11Button};
        for(FrameLayout button : aspectButtonsArray) {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a signed pixel shift for the viewfinder, or 0 when there is no viewfinder view or
     * the viewfinder is at least as elongated as the screen. Reverse landscape returns positive
     * values and the other orientations negative ones.
     */
    private float getViewfinderPositionOffset() {
        View mViewfinderView = getViewfinderView();
        if(mViewfinderView == null) return 0;
        getNavBarSizeForCurrentOrientation();
        Utils.getAppUsableScreenSize(mContext);
        Point realScreenSize = Utils.getRealScreenSize(mContext);
        float screenAspectRatio = (float) realScreenSize.x / (float) realScreenSize.y;
        // Ratios are kept as long side over short side. A 1080x2400 portrait screen gives 0.45,
        // inverted to about 2.222, which also counts as a high aspect ratio.
        if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            screenAspectRatio = 1 / screenAspectRatio;
        }
        float viewfinderAspectRatio = Utils.getCurrentAspectRatio(isRecordingVideoPlusViewfinderHack());
        if(viewfinderAspectRatio >= screenAspectRatio) return 0;
        boolean hasHighAspectRatio = screenAspectRatio > 2.22;
        boolean usingOldAspectRatio = hasHighAspectRatio && viewfinderAspectRatio < 1.33f; // using old aspect ratio, new phone with tall aspect ratio

        // Edges of the viewfinder and of the bottom bar, in screen pixels
        float viewfinderTop = realScreenSize.y / 2.0f - (uiHasCompletedLayoutHackFlag() ? mViewfinderView.getWidth() : mViewfinderView.getHeight()) * viewfinderAspectRatio / 2 - cutoutHeight / 2;
        // Which view dimension is used flips with uiHasCompletedLayoutHackFlag(); all four edges
        // must use the same swap.
        float viewfinderBottom = realScreenSize.y / 2.0f + (uiHasCompletedLayoutHackFlag() ? mViewfinderView.getWidth() : mViewfinderView.getHeight()) * viewfinderAspectRatio / 2;
        float bottomBarTop = realScreenSize.y - Utils.convertDpToPixel(getBottomBarHeight()) - Globals.totalFixedBottomPaddingSize - cutoutHeight / 2;
        float viewfinderLeft = realScreenSize.x / 2.0f - (uiHasCompletedLayoutHackFlag() ? mViewfinderView.getHeight() : mViewfinderView.getWidth()) * viewfinderAspectRatio / 2 - cutoutWidth / 2;
        float viewfinderRight = realScreenSize.x / 2.0f + (uiHasCompletedLayoutHackFlag() ? mViewfinderView.getHeight() : mViewfinderView.getWidth()) * viewfinderAspectRatio / 2;
        float bottomBarLeft = realScreenSize.x - Utils.convertDpToPixel(getBottomBarHeight()) - Globals.totalFixedBottomPaddingSize - cutoutWidth / 2;

        if(viewfinderAspectRatio > 1 && !usingOldAspectRatio) {
            float offset;
            // 16:9 and wider viewfinders are placed 48 dp from the top or left edge unless they
            // already reach the bottom padding.
            if(viewfinderAspectRatio >= 1.77f) {
                if(Utils.isLandscape(currentOrientation)) {
                    offset = viewfinderLeft - Utils.convertDpToPixel(48);
                    if(viewfinderRight > realScreenSize.x - Globals.totalFixedBottomPaddingSize) offset = viewfinderLeft;
                } else {
                    offset = viewfinderTop;
                    if(!(viewfinderBottom > realScreenSize.y - Globals.totalFixedBottomPaddingSize)) offset = viewfinderTop - Utils.convertDpToPixel(48);
                }
            } else if(viewfinderAspectRatio > 1.34f && !(screenAspectRatio >= 1.99)) {
                // Between 4:3 and 16:9, on screens narrower than about 2:1, always keep a 48 dp
                // gap from the top or left edge.
                offset = Utils.isLandscape(currentOrientation) ? viewfinderLeft - Utils.convertDpToPixel(48) : viewfinderTop - Utils.convertDpToPixel(48);
            } else if(!Utils.isLandscape(currentOrientation)) {
                // move up so the viewfinder ends above the bottom bar, but no further than its top edge allows
                offset = viewfinderBottom - bottomBarTop;
                // Clamp the upward shift so the viewfinder's top edge never goes above the screen.
                if(viewfinderTop - offset < 0) {
                    offset = viewfinderTop;
                }
            } else {
                offset = viewfinderRight - bottomBarLeft;
                if(viewfinderLeft - offset < 0) {
                    offset = viewfinderLeft;
                }
            }
            if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                return offset;
            }
            return -offset;
        }

        // Fallback for square or narrower viewfinders and old ratios on tall screens: shift by the
        // overlap with the bottom bar, but at least cameraButtonsContainerBottomPadding. An
        // overlap of 100 px gives -100; an overlap of 2 px gives -3.
        float offset;
        if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            offset = -(viewfinderRight - bottomBarLeft);
            return (offset < -cameraButtonsContainerBottomPadding) ? offset : -cameraButtonsContainerBottomPadding;
        } else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            offset = viewfinderRight - bottomBarLeft;
            return (offset > cameraButtonsContainerBottomPadding) ? offset : cameraButtonsContainerBottomPadding;
        } else {
            offset = -(viewfinderBottom - bottomBarTop);
            return (offset < -cameraButtonsContainerBottomPadding) ? offset : -cameraButtonsContainerBottomPadding;
        }
    }

    /**
     * May return null before the view is assigned.
     */
    public ViewHistogram getHistogramView() {
        if(histogramView != null) return histogramView;
        return null;
    }

    /**
     * HISTOGRAM_TYPE above 0 shows the type number on the button. Alpha is reset to 1 first so the
     * dimming below does not persist once its conditions clear.
     */
    private void setHistogram() {
        histogramButtonText.setVisibility(View.GONE);
        if(Utils.cameraProperties.isProcessedViewfinderSupported) {
            enableButton(new View[]{histogramButton});
            if(Globals.userPrefs.getUserPrefsInt("HISTOGRAM_TYPE") > 0) {
                histogramButtonText.setVisibility(View.VISIBLE);
                histogramButtonText.setText("" + Globals.userPrefs.getUserPrefsInt("HISTOGRAM_TYPE"));
                Utils.onScreenButton_setState(histogramButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
                histogramView.setVisibility(View.VISIBLE);
            } else {
                Utils.onScreenButton_setState(histogramButton, mContext, Utils.BUTTON_STATE.UNSET, false);
                histogramView.clear();
                histogramView.setVisibility(View.GONE);
            }
        } else {
            Utils.onScreenButton_setState(histogramButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            disableButton(new View[]{histogramButton});
        }
        histogramButtonText.setTypeface(Typeface.MONOSPACE);
        histogramView.setAlpha(1f);
        // The histogram is dimmed to 33% in high-speed, extension-session, drive mode 3, or
        // no-processed-viewfinder cases.
        if(mUIMainActivityInterface.isUsingConstrainedHighSpeedVideoSession() || Globals.useExtensionSession
                || Globals.currentDriveMode == 3 || !Utils.cameraProperties.isProcessedViewfinderSupported) {
            histogramView.setAlpha(0.33f);
        }
    }

    private void setJPEGQuality() {
        Utils.onScreenButton_setState(jpegQualityButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        int jpegQuality = Globals.userPrefs.getUserPrefsInt("USER_PREFS_JPEG_QUALITY");
        String prefix = "JPEG";
        int imageFormatMode = Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE");
        // modes 1 and 4 save HEIC images
        if(imageFormatMode == 1 || imageFormatMode == 4) {
            prefix = "HEIC";
        }
        // For example "JPEG 95", or "HEIC 95" in modes 1 and 4.
        jpegQualityButton.setText(prefix + " " + jpegQuality);
        jpegQualityButton.setTypeface(Typeface.MONOSPACE);
    }

    private void imageResolutionOrFormatChanged() {
        requestSoftCameraReset();
    }

    /**
     * Mode 2 shows "HQ" and mode 1 "MIN", both marking the button set; mode 0 shows "OFF", and any
     * other value leaves the label blank with the button unset.
     */
    private void setNoiseReduction() {
        Utils.onScreenButton_setState(noiseReductionButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        if(Utils.cameraProperties.supportsNoiseReduction) {
            enableButton(new View[]{noiseReductionButton});
            String label = "";
            switch(Globals.userPrefs.getUserPrefsInt("USER_PREFS_NOISE_REDUCTION_MODE")) {
                case 2:
                    Utils.onScreenButton_setState(noiseReductionButton, mContext, Utils.BUTTON_STATE.SET, false);
                    label = "HQ";
                    break;
                case 1:
                    Utils.onScreenButton_setState(noiseReductionButton, mContext, Utils.BUTTON_STATE.SET, false);
                    label = "MIN";
                    break;
                case 0:
                    label = "OFF";
                    break;
                default:
                    label = "";
                    break;
            }
            noiseReductionButtonText.setText(label);
        } else {
            noiseReductionButtonText.setText("OFF");
            disableButton(new View[]{noiseReductionButton});
        }
        noiseReductionButtonText.setTypeface(Typeface.MONOSPACE);
        ((TextView) ((LinearLayout)noiseReductionButtonText.getParent()).getChildAt(0)).setTypeface(Typeface.MONOSPACE);
        // Only user-driven changes are reported, never the initial setup pass.
        if(!settingUpUI && mUIMainActivityInterface != null) {
            mUIMainActivityInterface.settingChanged();
        }
    }

    private void setGPS() {
        if(Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_USE_LOCATION")) {
            Utils.onScreenButton_setState(locationButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
        } else {
            Utils.onScreenButton_setState(locationButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        }
    }

    public void lightPaintingSessionStarted() {
        setLightPaintingTimeText();
        lightPaintingTimeElapsedTextContainer.setVisibility(View.VISIBLE);
    }

    public void lightPaintingSessionStopped() {
        // The layout transition is removed first so the label container disappears without
        // animating. It is restored in a posted runnable so it comes back only after this layout
        // change. new Handler() needs a Looper on the calling thread.
        imageFormatZoomAndECLabels.setLayoutTransition(null);
        if(lightPaintingTimeElapsedTextContainer.getVisibility() != View.GONE) {
            lightPaintingTimeElapsedTextContainer.setVisibility(View.GONE);
        }
        new Handler().post(() -> imageFormatZoomAndECLabels.setLayoutTransition(layoutTransition));
    }

    public void lightPaintingStarted() {
        disableButtonsForSpecialModes();
        disableButton(new View[]{videoShortcutButton});
        // Lengths under 9999 seconds are finite and get the shrinking countdown on the camera
        // button.
        if(Utils.lightPaintingLengthArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_TIME_INDEX")] < 9999) {
            cameraButton.startCountdown();
            cameraButton.setCountdownPercent(0);
        }
        // 9999 seconds or more means an open-ended session
        if(Utils.lightPaintingLengthArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_TIME_INDEX")]*1000 >= 9999000) {
            // One full turn every 10 s, repeated forever until clearAnimation() in
            // lightPaintingStopped().
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(10000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setFillAfter(true);
            rotate.setRepeatMode(Animation.INFINITE);
            cameraButton.startAnimation(rotate);
            ((View) timerImageView).setAlpha(0f);
            ((View) timerLabel).setAlpha(0f);
        }
        // The start time must be set before scheduling, since the first run happens immediately
        // (delay 0) and reads it.
        mLightPaintingStartTime = new Date();
        mLightPaintingTimer = new Timer();
        // Runs every 33 ms, about 30 updates per second.
        mLightPaintingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // lightPaintingStopped() nulls the timer field, and the task checks it on each
                // tick so a stop also ends this loop.
                if(mLightPaintingTimer == null) {
                    this.cancel();
                    return;
                }
                final float elapsed = (new Date().getTime() - mLightPaintingStartTime.getTime());
                final int duration = Utils.lightPaintingLengthArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_TIME_INDEX")]*1000;
                ((Activity)mContext).runOnUiThread(() -> {
                    if(isLightPaintingRunning()) {
                        if(duration >= 9999000) {
                            // Open-ended sessions count elapsed time up instead of down, e.g. 7250
                            // ms shows "7.3".
                            float timeLeft = elapsed / 1000f;
                            lightPaintingTimeElapsedText.setText(String.format(timeLeft < 10 ? "%.1f" : "%.0f", timeLeft) + " " + getString(R.string.seconds_abbrev).toUpperCase());
                        } else {
                            // Time left is clamped at 0. For a 30 s session at 12500 ms elapsed it
                            // shows "17.5 S" (the unit is the upper-cased seconds abbreviation);
                            // from 10 s upward no decimal is shown.
                            float timeLeft = Math.max(0, (duration / 1000) - elapsed / 1000f);
                            lightPaintingTimeElapsedText.setText(String.format(timeLeft < 10 ? "%.1f" : "%.0f", timeLeft) + " " + getString(R.string.seconds_abbrev).toUpperCase());
                        }
                    }
                });
                if(duration < 9999000) {
                    // The countdown ring shows the fraction remaining, clamped to 0..1: 7500 ms of
                    // 30000 ms gives 0.75.
                    float percent = (float) elapsed / duration;
                    final float percentCalculated = Math.min(Math.max(0, 1f - percent), 1f);
                    ((Activity) mContext).runOnUiThread(() -> {
                        cameraButton.setCountdownPercent(percentCalculated);
                        if (elapsed >= duration) {
                            // Reaching the duration ends the session through the same path as a
                            // user press; the task cancels itself right after, so this click is
                            // posted only once.
                            cameraButton.performClick();
                        }
                    });
                    if(elapsed >= duration) {
                        this.cancel();
                    }
                }
            }
        }, 0, 33);
    }

    /**
     * Undoes lightPaintingStarted(): cancels the timer, stops the spin, restores the timer icon
     * and label alpha and resets the countdown.
     */
    public void lightPaintingStopped() {
        reenableButtonsForSpecialModes();
        enableButton(new View[]{videoShortcutButton});
        if(mLightPaintingTimer != null) mLightPaintingTimer.cancel();
        mLightPaintingTimer = null;
        cameraButton.clearAnimation();
        ((View) timerImageView).setAlpha(1f);
        ((View) timerLabel).setAlpha(1f);
        cameraButton.setCountdownPercent(0);
        cameraButton.stopCountdown();
        enableButton(new View[]{videoShortcutButton});
        if(Utils.cameraProperties.frontAndBackCamerasSupported) {
            enableButton(new View[]{switchCameraButton});
        }
        setLightPaintingTimeText();
    }

    /**
     * Does nothing unless a timelapse is running.
     */
    private void startStopTimelapseRequested() {
        if(isTimelapseRunning()) timelapseStopped();
    }

    Date timelapseStartTime;
    Timer timelapseTimer;
    public void timelapseStarted() {
        updateTopPillAreaAndMiscUI();
        disableButtonsForSpecialModes();
        // 1 = timelapse recorded as video
        if(Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1) {
            closeAndSetVideoFormatMenu();
        }
        timelapseStartTime = new Date();
        timelapseTimer = new Timer();
        // Counters are reset here because the first timer tick only arrives 200 ms later.
        topScreenInfoPillModeExtraText.setText("[0]");
        topPillTimeText.setText("00:00:00");
        disableButton(new View[]{videoShortcutButton});
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(10000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setFillAfter(true);
        rotate.setRepeatMode(Animation.INFINITE);
        cameraButton.startAnimation(rotate);
        // File size and format labels appear only when the timelapse is recorded as video.
        if(Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1) {
            videoFileSizeText.setText("0 MB");
            videoFileSizeAndFormatAbbreviatedContainer.setVisibility(View.VISIBLE);
            Utils.onScreenButton_setState(videoFileSizeAndFormatAbbreviatedContainer, mContext, Utils.BUTTON_STATE.UNSET, false);
            videoFileSizeText.setTypeface(Typeface.MONOSPACE);
            videoFormatText.setTypeface(Typeface.MONOSPACE);
        }
        h264FormatButton.setVisibility(View.GONE);
        h265FormatButton.setVisibility(View.GONE);
        // First tick after 200 ms, then every 100 ms on the Timer thread; all view work goes
        // through runOnUiThread, which requires mContext to be an Activity.
        timelapseTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if(timelapseTimer == null) {
                    this.cancel();
                    return;
                }
                ((Activity)mContext).runOnUiThread(() -> {
                    int timelapseFrameCount = mUIMainActivityInterface.getTimelapseFrameCount();
                    long timeElapsed = new Date().getTime() - timelapseStartTime.getTime();
                    // Hours wrap at 24, so 90061000 ms (25 h 1 min 1 s) shows as 01:01:01.
                    long seconds = (timeElapsed / 1000) % 60;
                    long minutes = (timeElapsed / (1000 * 60)) % 60;
                    long hours = (timeElapsed / (1000 * 60 * 60)) % 24;
                    topScreenInfoPillModeExtraText.setText("[" + timelapseFrameCount + "]");
                    topPillTimeText.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));

                    // The last index of timelapseDurationIntArray has no time limit, so only the
                    // other indices get a countdown and an automatic stop.
                    if(Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX") < Utils.timelapseDurationIntArray.length-1) {
                        // Remaining time is |elapsed - limit| + 1000 ms, so the final second still
                        // reads 00:00:01. For a 5 minute limit (300000 ms) at 299500 ms elapsed
                        // this gives 1500 ms, shown as "00:00:01"; past the limit the absolute
                        // value makes it count up again.
                        long timerRemaining = Math.abs(timeElapsed - (Utils.timelapseDurationIntArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX")] * 1000 * 60)) + 1000;
                        seconds = (timerRemaining / 1000) % 60;
                        minutes = (timerRemaining / (1000 * 60)) % 60;
                        hours = (timerRemaining / (1000 * 60 * 60)) % 24;
                        topScreenInfoPillModeExtraTextLeft.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
                        // Clicking the camera button is how the timelapse ends once the limit is
                        // reached; this check runs on every tick while the timer lives.
                        if (timeElapsed >= Utils.timelapseDurationIntArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX")] * 1000 * 60) {
                            cameraButton.performClick();
                        }
                    } else {
                        topScreenInfoPillModeExtraTextLeft.setText(Utils.timeInSecondsToTimeString(-1));
                    }
                });
            }
        }, 200, 100);
    }
}
