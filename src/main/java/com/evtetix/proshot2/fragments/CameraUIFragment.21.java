package com.evtetix.proshot2.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.ViewRoundedRect;
import com.evtetix.proshot2.utils.Utils;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CameraUIFragment extends ProShotViewPagerFragment {
    private Context mContext;

    //for handling ui updates
    Handler mHandler;

    Button slomo720pButton, slomo1080pButton, slomo4KButton;
    Button slomoFrameRate100, slomoFrameRate120, slomoFrameRate240;
    Button videoFrameRate48, videoFrameRate50, videoFrameRate60;
    Button videoQualityButton;
    FrameLayout videoStabilizationButton;
    TextView jpegButton, heicButton, rawButton, jpegRAWButton, heicRAWButton;
    TextView resolutionHighButton, resolutionMidButton, resolutionLowButton;
    TextView modeExtraText;
    TextView videoAndTimelapseStatsText;
    TextView slomoWarningText;
    String mVideoBitrateStatsText = "";
    boolean driveModeDialIsOpen = false;
    LinearLayout slomoMicHzButton, slomoMicBitrateButton;
    TextView slomoMicHzButtonText, slomoMicBitrateButtonText;
    ViewRoundedRect themeButton1, themeButton2, themeButton3, themeButton4, themeButton5;
    ViewRoundedRect themeButton6, themeButton7, themeButton8, themeButton9, themeButton10;
    ViewRoundedRect themeButton11, themeButton12, themeButton13, themeButton14, themeButton15;
    ViewRoundedRect themeButton16, themeButton17, themeButton18, themeButton19, themeButton20;

    private void setSlomoUI() {
        //at least slow-mo must be supported
        int videoSupported = 0;
        // Slow-mo counts as supported if any one of the three resolutions reports a nonzero
        // maximum FPS.
        if (Utils.cameraProperties.slowMo720pMaxFPS > 0 || Utils.cameraProperties.slowMo1080pMaxFPS > 0 || Utils.cameraProperties.slowMo4KMaxFPS > 0)
            videoSupported = 1;

        //disable all buttons if slow-mo is not supported
        View[] viewArr = new View[]{slomo720pButton, slomo1080pButton, slomo4KButton, slomoFrameRate100, slomoFrameRate120, slomoFrameRate240};
        // This early return also leaves the quality, stabilization and mic controls as they were.
        if (videoSupported == 0) {
            disableButton(viewArr);
            videoAndTimelapseStatsText.setText("");
            return;
        }

        //slow-mo is supported - set up the buttons below
        slomoWarningText.setSelected(false);
        // Selection is cleared at once and restored after 2000 ms, only in drive mode 2. The
        // posted action still runs even if the mode changes within that delay.
        if (Globals.currentDriveMode == 2) {
            mHandler.postDelayed(() -> slomoWarningText.setSelected(true), 2000);
        }
        // Start with everything disabled, then enable only what the hardware reports. Skipping
        // this would leave buttons enabled from the previous camera.
        disableButton(new View[]{slomo720pButton, slomo1080pButton, slomo4KButton, slomoFrameRate100, slomoFrameRate120, slomoFrameRate240});
        if (Utils.cameraProperties.slowMo720pMaxFPS > 0)
            enableButton(new View[]{slomo720pButton});
        if (Utils.cameraProperties.slowMo1080pMaxFPS > 0)
            enableButton(new View[]{slomo1080pButton});
        if (Utils.cameraProperties.slowMo4KMaxFPS > 0)
            enableButton(new View[]{slomo4KButton});

        // Back and front cameras keep separate slow-mo preferences. The key is chosen by the
        // current camera.
        int resolution = Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_BACK_CAMERA");
        if (Utils.cameraProperties.isFrontCamera)
            resolution = Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_FRONT_CAMERA");

        // Resolution 0, 1 and 2 map to the 720p, 1080p and 4K buttons, as in the switches below.
        // Any other index enables no frame-rate button and skips the clamp.
        switch (resolution) {
            case 0:
                if (Utils.cameraProperties.slowMo720pMaxFPS >= 240)
                    enableButton(new View[]{slomoFrameRate100, slomoFrameRate120, slomoFrameRate240});
                else if (Utils.cameraProperties.slowMo720pMaxFPS >= 120)
                    enableButton(new View[]{slomoFrameRate100, slomoFrameRate120});
                else
                    enableButton(new View[]{slomoFrameRate100});
                break;
            case 1:
                if (Utils.cameraProperties.slowMo1080pMaxFPS >= 240)
                    enableButton(new View[]{slomoFrameRate100, slomoFrameRate120, slomoFrameRate240});
                else if (Utils.cameraProperties.slowMo720pMaxFPS >= 120)
                    enableButton(new View[]{slomoFrameRate100, slomoFrameRate120});
                else
                    enableButton(new View[]{slomoFrameRate100});
                break;
            case 2:
                if (Utils.cameraProperties.slowMo4KMaxFPS >= 240)
                    enableButton(new View[]{slomoFrameRate100, slomoFrameRate120, slomoFrameRate240});
                else if (Utils.cameraProperties.slowMo720pMaxFPS >= 120)
                    enableButton(new View[]{slomoFrameRate100, slomoFrameRate120});
                else
                    enableButton(new View[]{slomoFrameRate100});
                break;
        }

        //read the saved slomo frame rate
        int savedSlomoFPSHighMax = Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_BACK_CAMERA");
        if (Utils.cameraProperties.isFrontCamera)
            savedSlomoFPSHighMax = Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_FRONT_CAMERA");

        //corner case
        //if the saved slomo frame rate exceeds what the hw supports at the saved resolution, lower the saved frame rate
        switch (resolution) {
            // This clamp must run before the frame-rate buttons are marked further down, because
            // those re-read the preference rather than the local value.
            case 0:
                if (Utils.cameraProperties.slowMo720pMaxFPS < savedSlomoFPSHighMax) {
                    // The saved rate is only ever lowered to 120 or 100, never to 240. If the
                    // hardware maximum is under 100 it is stored as 0, and then none of the
                    // frame-rate buttons below is shown as set.
                    int newFps = 0;
                    if (Utils.cameraProperties.slowMo720pMaxFPS >= 120) newFps = 120;
                    else if (Utils.cameraProperties.slowMo720pMaxFPS >= 100) newFps = 100;
                    if (Utils.cameraProperties.isFrontCamera)
                        Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_FRONT_CAMERA", newFps);
                    else
                        Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_BACK_CAMERA", newFps);
                }
                break;
            case 1:
                if (Utils.cameraProperties.slowMo1080pMaxFPS < savedSlomoFPSHighMax) {
                    int newFps = 0;
                    if (Utils.cameraProperties.slowMo1080pMaxFPS >= 120) newFps = 120;
                    else if (Utils.cameraProperties.slowMo1080pMaxFPS >= 100) newFps = 100;
                    if (Utils.cameraProperties.isFrontCamera)
                        Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_FRONT_CAMERA", newFps);
                    else
                        Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_BACK_CAMERA", newFps);
                }
                break;
            case 2:
                if (Utils.cameraProperties.slowMo4KMaxFPS < savedSlomoFPSHighMax) {
                    int newFps = 0;
                    if (Utils.cameraProperties.slowMo4KMaxFPS >= 120) newFps = 120;
                    else if (Utils.cameraProperties.slowMo4KMaxFPS >= 100) newFps = 100;
                    if (Utils.cameraProperties.isFrontCamera)
                        Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_FRONT_CAMERA", newFps);
                    else
                        Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_BACK_CAMERA", newFps);
                }
                break;
        }

        //reset slomo buttons
        Utils.onScreenButton_setState(slomo720pButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(slomo1080pButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(slomo4KButton, mContext, Utils.BUTTON_STATE.UNSET, false);

        if (Utils.cameraProperties.isFrontCamera) {
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_FRONT_CAMERA")) {
                case 0:
                    Utils.onScreenButton_setState(slomo720pButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 1:
                    Utils.onScreenButton_setState(slomo1080pButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 2:
                    Utils.onScreenButton_setState(slomo4KButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
            }
        } else {
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_BACK_CAMERA")) {
                case 0:
                    Utils.onScreenButton_setState(slomo720pButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 1:
                    Utils.onScreenButton_setState(slomo1080pButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 2:
                    Utils.onScreenButton_setState(slomo4KButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
            }
        }

        // The preference read below holds the value after the clamp above. Only 100, 120 and 240
        // mark a button.
        Utils.onScreenButton_setState(slomoFrameRate100, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(slomoFrameRate120, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(slomoFrameRate240, mContext, Utils.BUTTON_STATE.UNSET, false);

        if (Utils.cameraProperties.isFrontCamera) {
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_FRONT_CAMERA")) {
                case 100:
                    Utils.onScreenButton_setState(slomoFrameRate100, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 120:
                    Utils.onScreenButton_setState(slomoFrameRate120, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 240:
                    Utils.onScreenButton_setState(slomoFrameRate240, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
            }
        } else {
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_BACK_CAMERA")) {
                case 100:
                    Utils.onScreenButton_setState(slomoFrameRate100, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 120:
                    Utils.onScreenButton_setState(slomoFrameRate120, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 240:
                    Utils.onScreenButton_setState(slomoFrameRate240, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
            }
        }

        Utils.onScreenButton_setState(videoQualityButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        // An index outside 0 to 2 leaves the button label unchanged.
        switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_QUALITY_INDEX")) {
            case 0:
                videoQualityButton.setText("LQ");
                break;
            case 1:
                videoQualityButton.setText("HQ");
                break;
            case 2:
                videoQualityButton.setText("HQ+");
                break;
        }

        //Video quality stats
        int mbitsPerSecond = Utils.getVideoBitrate() / 1000000;
        String seconds = getString(R.string.seconds_abbrev);

        // Sizes use integer maths on whole megabits. For example, 100,000,000 bit/s gives 100
        // Mb/s, 100*60/8 = 750 MB per minute and 100*3600/8 = 45000 MB per hour. A bitrate under
        // 1,000,000 shows as 0.
        int mb_per_minute = mbitsPerSecond * 60 / 8;
        mVideoBitrateStatsText = mbitsPerSecond + "Mb/" + seconds + "\n" + mb_per_minute + "MB/" + getString(R.string.minutes_short);
        int mb_per_hour = mbitsPerSecond * 60 * 60 / 8;

        int gb_per_hour = mb_per_hour / 1000;
        String gb_per_hour_str = gb_per_hour + "";
        // Below 1 GB per hour, show one decimal instead of 0. For example, 2 Mb/s gives 900 MB/h,
        // which shows as "0.9". String.format uses the default locale, so the decimal separator
        // can be a comma.
        if (gb_per_hour < 1) {
            gb_per_hour_str = String.format("%.1f", (float) mb_per_hour / 1000f);
        }


        videoAndTimelapseStatsText.setText(mbitsPerSecond + "Mb/" + getString(R.string.seconds_abbrev)
                + "      •      "
                + mb_per_minute + "MB/" + getString(R.string.minutes_short)
                + "      •      "
                + gb_per_hour_str + "GB/" + getString(R.string.hours_abbrev)
        );


        // Only replace the extra text while the dial is open in drive mode 2. Otherwise it keeps
        // its current content.
        if (driveModeDialIsOpen && Globals.currentDriveMode == 2)
            modeExtraText.setText(mVideoBitrateStatsText);
        updateTopScreenInfoPillModeExtraText();

        //Stabilization
        Utils.onScreenButton_setState(videoStabilizationButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        // Start disabled, and re-enable only when the camera supports stabilization. It is shown
        // as set only if the preference is 1.
        disableButton(new View[]{videoStabilizationButton});
        if (Utils.cameraProperties.supportsVideoStabilization) {
            enableButton(new View[]{videoStabilizationButton});
            if (Globals.userPrefs.getUserPrefsInt("VIDEO_STABILIZATION") == 1)
                Utils.onScreenButton_setState(videoStabilizationButton, mContext, Utils.BUTTON_STATE.SET, false);
        }

        //video mic settings
        DecimalFormat df = new DecimalFormat("0.#");
        // The stored value is divided by 1000 and printed with at most one decimal. For example,
        // 44100 shows as "44.1" and 48000 as "48".
        slomoMicHzButtonText.setText(df.format(Globals.userPrefs.getUserPrefsInt("MIC_KHZ") / 1000f));
        slomoMicBitrateButtonText.setText(Globals.userPrefs.getUserPrefsInt("MIC_BITRATE") + "");

        Utils.onScreenButton_setState(slomoMicHzButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(slomoMicBitrateButton, mContext, Utils.BUTTON_STATE.UNSET, false);
    }

    /**
     * Disables the 48, 50 and 60 fps buttons and caps the current camera's saved video frame rate
     * at 30. The other camera's preference is left alone.
     */
    private void handleHighFPSVideoNotSupported() {

        //skip this check if using the VideoHack
        if (Utils.isVideoHackSetForCurrentMode())
            return;

        disableButton(new View[]{videoFrameRate48});
        disableButton(new View[]{videoFrameRate50});
        disableButton(new View[]{videoFrameRate60});

        if (Utils.cameraProperties.isFrontCamera) {
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_FRONT_CAMERA") > 30)
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_FRONT_CAMERA", 30);
        } else {
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_BACK_CAMERA") > 30)
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_BACK_CAMERA", 30);
        }
    }

    /**
     * Marks every theme button whose colour equals the saved UI colour. If two buttons share that
     * colour both are selected, and if none matches none is.
     */
    private void setThemeButton() {
        ArrayList<ViewRoundedRect> themeButtons = new ArrayList<>();
        themeButtons.add(themeButton1);
        themeButtons.add(themeButton2);
        themeButtons.add(themeButton3);
        themeButtons.add(themeButton4);
        themeButtons.add(themeButton5);
        themeButtons.add(themeButton6);
        themeButtons.add(themeButton7);
        themeButtons.add(themeButton8);
        themeButtons.add(themeButton9);
        themeButtons.add(themeButton10);
        themeButtons.add(themeButton11);
        themeButtons.add(themeButton12);
        themeButtons.add(themeButton13);
        themeButtons.add(themeButton14);
        themeButtons.add(themeButton15);
        themeButtons.add(themeButton16);
        themeButtons.add(themeButton17);
        themeButtons.add(themeButton18);
        themeButtons.add(themeButton19);
        themeButtons.add(themeButton20);

        for (ViewRoundedRect tb : themeButtons) {
            // Clear first, so a button chosen earlier does not stay selected after the colour
            // changes.
            tb.setSelected(false);
            if (tb.getColor() == Globals.userPrefs.getUserPrefsInt("USER_PREFS_UI_COLOR"))
                tb.setSelected(true);
        }

    }

    private void resetFormatAndResolutionButtons() {
        ArrayList<View> allButtonsSingleTap = new ArrayList<View>();
        allButtonsSingleTap.add(jpegButton);
        allButtonsSingleTap.add(heicButton);
        allButtonsSingleTap.add(rawButton);
        allButtonsSingleTap.add(jpegRAWButton);
        allButtonsSingleTap.add(heicRAWButton);
        allButtonsSingleTap.add(resolutionHighButton);
        allButtonsSingleTap.add(resolutionMidButton);
        allButtonsSingleTap.add(resolutionLowButton);


        for (View b : allButtonsSingleTap) {
            Utils.onScreenButton_setState(b, mContext, Utils.BUTTON_STATE.UNSET, false);
            // Each button gets a neutral background with an outline one dp wide in the outline
            // colour.
            GradientDrawable mGradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.onscreenbutton_neutral, null);
            mGradientDrawable.setStroke((int) Globals.oneDP, Globals.outlineColor);
            b.setBackground(mGradientDrawable);

            // This is an exact class match, so subclasses of TextView keep their current typeface.
            if (b.getClass() == TextView.class)
                ((TextView) b).setTypeface(Typeface.MONOSPACE);
        }
        // Applied directly so jpegButton is monospace whatever its runtime class is.
        jpegButton.setTypeface(Typeface.MONOSPACE);
    }
}
