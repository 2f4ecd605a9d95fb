package com.evtetix.proshot2.fragments;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MicrophoneInfo;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.Utils;

import java.io.IOException;
import java.util.List;

public class CameraUIFragment extends ProShotViewPagerFragment {
    FrameLayout mainContainer;
    TextView onScreenZoomText;
    TextView onScreenECText;
    Handler mHandler;

    TextView videoExternalMicrophoneNameLabel;
    TextView slomoExternalMicrophoneNameLabel;

    // white balance settings
    FrameLayout wbAutoButton;
    LinearLayout wbButtonsContainerLinearLayout;
    LinearLayout mwbSliderContainerLinearLayout;

    // focus elements
    Button autoFocusButton;
    LinearLayout focusSliderContainerInnerLinearLayout;

    private boolean uiCreated = false;

    /**
     * Calls the fragment makes to its host for camera, capture, zoom and setting actions.
     */
    public interface UIMainActivityInterface {
        boolean canImageProcessingViewfinderBeUsed();
        void jumpToCameraRoll();
        void cameraButtonTapped();
        boolean isUsingConstrainedHighSpeedVideoSession();
        boolean isOnViewfinder();
        boolean isRecordingVideo();
        boolean pauseResumeVideo();
        void requestReloadCameraRoll();
        void requestFocusAtPoint(PointF pointFloat);
        void requestAEAtPoint(PointF pointFloat);
        void requestSoftCameraReset();
        void setRotationLock(int newRotationLock);
        void startLightPaintingSession();
        void focusPeakingColorUpdated();
        boolean isLightPaintingRunning();
        void requestFastAccelerometerUpdate(boolean enable);
        void playSound(int sound);
        void settingChanged();
        boolean canStartVideo();
        void requestResetAE();
        void requestResetFocus();
        float getLastRequestedZoom();
        void zoomChanged(float ratio);
        boolean IsUserZooming();
        void startVideoRecordingSession(boolean onlyRecordVideo, boolean constrainedHighSpeedVideo);
        void endVideoRecordingSession();
        void requestUpdateCameraRoll();
        void resetCameraRequest(boolean closeSettings, boolean resetCurrentFrame);
        void requestLensSwitch(int nextLensIndex);
        boolean gpsSettingUpdated();
        void screenBrightnessSettingUpdated();
        boolean canChangeScreenBrightnessSetting();
        boolean isTimelapseRunning();
        void burstRequestStarted();
        void burstRequestEnded();
        void uiCreated();
        Integer getCurrentFocusPosition();
        void manualFocusStateChanged();
        boolean supportsLevel();
        int checkIfIndexSupported(Utils.SUPPORTED_SETTING_TYPE_FLAG whichArray, int index);
        int getCurrentIso(int current, int start);
        long getCurrentShutter(int current, int start);
        int getTimelapseFrameCount();
    }

    private void setAELock(Point location) {
    }

    int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; // as default
    /**
     * Centres the WB button row within the space left by the auto button and widens the manual WB
     * slider. Portrait uses horizontal margins, and landscape uses vertical ones.
     */
    private void updateWBButtonsContainerMargins() {
        // Any orientation other than the two landscape values, including the portrait default,
        // takes the horizontal layout.
        if(currentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            int availableWidth = ((FrameLayout) wbAutoButton.getParent()).getWidth() - wbAutoButton.getWidth();
            // leftOver is the padding between the first WB child and its inner view. Subtracting
            // half of it keeps the inner view, not its frame, centred.
            int leftOver = wbButtonsContainerLinearLayout.getChildAt(0).getWidth() - ((FrameLayout) wbButtonsContainerLinearLayout.getChildAt(0)).getChildAt(0).getWidth();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) wbButtonsContainerLinearLayout.getLayoutParams();
            // The cast binds to availableWidth alone, and both halves use integer division. For
            // example, a parent of 1000 with a 200 button gives 800, and a child of 120 around an
            // inner 100 gives leftOver 20, so each side gets 400 - 10 = 390.
            lp.setMargins((int) availableWidth/2-leftOver/2, 0, (int) availableWidth/2-leftOver/2, 0);
            wbButtonsContainerLinearLayout.setLayoutParams(lp);
            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mwbSliderContainerLinearLayout.getLayoutParams();
            // Negative margins of half the free space let the slider reach past its container on
            // both sides. With the 800 from the example, that is -400 left and right.
            lp2.setMargins(-(int) availableWidth/2, 0, -(int) availableWidth/2, 0);
            mwbSliderContainerLinearLayout.setLayoutParams(lp2);
            // The same margins are computed again from a posted task, because sizes read here can
            // still be stale (zero before the first layout). By the time the task runs, the layout
            // requested by setLayoutParams has had a chance to run, so it sees measured sizes.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int availableWidth = ((FrameLayout) wbAutoButton.getParent()).getWidth() - wbAutoButton.getWidth();
                    int leftOver = wbButtonsContainerLinearLayout.getChildAt(0).getWidth() - ((FrameLayout) wbButtonsContainerLinearLayout.getChildAt(0)).getChildAt(0).getWidth();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) wbButtonsContainerLinearLayout.getLayoutParams();
                    lp.setMargins((int) availableWidth/2-leftOver/2, 0, (int) availableWidth/2-leftOver/2, 0);
                    wbButtonsContainerLinearLayout.setLayoutParams(lp);
                    FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mwbSliderContainerLinearLayout.getLayoutParams();
                    lp2.setMargins(-(int) availableWidth/2, 0, -(int) availableWidth/2, 0);
                    mwbSliderContainerLinearLayout.setLayoutParams(lp2);
                }
            });
        }
        else {
            // The landscape branch performs the same computation on heights, with top and bottom
            // margins.
            int availableHeight = ((FrameLayout) wbAutoButton.getParent()).getHeight() - wbAutoButton.getHeight();
            int leftOver = wbButtonsContainerLinearLayout.getChildAt(0).getHeight() - ((FrameLayout) wbButtonsContainerLinearLayout.getChildAt(0)).getChildAt(0).getHeight();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) wbButtonsContainerLinearLayout.getLayoutParams();
            lp.setMargins(0, (int) availableHeight/2-leftOver/2, 0, (int) availableHeight/2-leftOver/2);
            wbButtonsContainerLinearLayout.setLayoutParams(lp);
            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mwbSliderContainerLinearLayout.getLayoutParams();
            lp2.setMargins(0, -(int) availableHeight/2, 0, -(int) availableHeight/2);
            mwbSliderContainerLinearLayout.setLayoutParams(lp2);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int availableHeight = ((FrameLayout) wbAutoButton.getParent()).getHeight() - wbAutoButton.getHeight();
                    int leftOver = wbButtonsContainerLinearLayout.getChildAt(0).getHeight() - ((FrameLayout) wbButtonsContainerLinearLayout.getChildAt(0)).getChildAt(0).getHeight();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) wbButtonsContainerLinearLayout.getLayoutParams();
                    lp.setMargins(0, (int) availableHeight/2-leftOver/2, 0, (int) availableHeight/2-leftOver/2);
                    wbButtonsContainerLinearLayout.setLayoutParams(lp);
                    FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mwbSliderContainerLinearLayout.getLayoutParams();
                    lp2.setMargins(0, -(int) availableHeight/2, 0, -(int) availableHeight/2);
                    mwbSliderContainerLinearLayout.setLayoutParams(lp2);
                }
            });
        }
    }

    /**
     * Widens the focus slider by the space left beside the auto-focus button, using the same
     * orientation split and posted repeat as the WB margins.
     */
    private void updateFocusButtonsContainerMargins() {
        if(currentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            int availableWidth = ((FrameLayout) autoFocusButton.getParent()).getWidth() - autoFocusButton.getWidth();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) focusSliderContainerInnerLinearLayout.getLayoutParams();
            lp.setMargins(-(int) availableWidth/2, 0, -(int) availableWidth/2, 0);
            focusSliderContainerInnerLinearLayout.setLayoutParams(lp);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int availableWidth = ((FrameLayout) autoFocusButton.getParent()).getWidth() - autoFocusButton.getWidth();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) focusSliderContainerInnerLinearLayout.getLayoutParams();
                    lp.setMargins(-(int) availableWidth/2, 0, -(int) availableWidth/2, 0);
                    focusSliderContainerInnerLinearLayout.setLayoutParams(lp);
                }
            });
        }
        else {
            int availableHeight = ((FrameLayout) autoFocusButton.getParent()).getHeight() - autoFocusButton.getHeight();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) focusSliderContainerInnerLinearLayout.getLayoutParams();
            lp.setMargins(0, -(int) availableHeight/2, 0, -(int) availableHeight/2);
            focusSliderContainerInnerLinearLayout.setLayoutParams(lp);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int availableHeight = ((FrameLayout) autoFocusButton.getParent()).getHeight() - autoFocusButton.getHeight();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) focusSliderContainerInnerLinearLayout.getLayoutParams();
                    lp.setMargins(0, -(int) availableHeight/2, 0, -(int) availableHeight/2);
                    focusSliderContainerInnerLinearLayout.setLayoutParams(lp);
                }
            });
        }
    }

    boolean externalMicScanLock = false;

    /**
     * Reports whether any listed microphone has a type counted as Bluetooth, USB or line-in. The
     * built-in type, type 25 and unknown types never count.
     */
    private boolean isExternalMicConnected() {
        // AudioManager.getMicrophones needs API 28. Older devices always report no external mic.
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                boolean externalMic = false;
                AudioManager audiomanager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                List<MicrophoneInfo> mi = audiomanager.getMicrophones();
                String s = "";
                for (MicrophoneInfo m : mi) {
                    switch (m.getType()) {
                        case 7:
                        case 26:
                            s += "BLUETOOTH";
                            externalMic = true;
                            break;
                        case 11:
                        case 22:
                            s += "USB";
                            externalMic = true;
                            break;
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 19:
                            s += "LINE-IN";
                            externalMic = true;
                            break;
                        case 15:
                            s += "BUILT IN";
                            break;
                        case 25:
                            // this type is skipped without being listed
                            continue;
                        // Unknown types are labelled but never set externalMic.
                        default:
                            s += "UNKNOWN";
                            break;
                    }
                    s += ": "+m.getType()+"\n";
                    s += m.getDescription()+"\n";
                    s += "------"+"\n";
                }
                return externalMic;
            }
            catch(IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Returns the description of the first microphone whose type is in the external set used by
     * isExternalMicConnected. Otherwise it returns the tap-to-scan note, including below API 28
     * and on IOException.
     */
    private String getMicrophoneNameOrNoteText() {
        String s = getString(R.string.tap_to_scan_for_mic);
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                AudioManager audiomanager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                List<MicrophoneInfo> mi = audiomanager.getMicrophones();
                for (MicrophoneInfo m : mi) {
                    switch (m.getType()) {
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 11:
                        case 19:
                        case 22:
                        case 26:
                            s = m.getDescription();
                            // An empty description still yields a visible label instead of a blank
                            // one.
                            if (s.equals("")) {
                                s = "EXT-MIC";
                            } else {
                                // Integer parsing is tried first so a whole-number description
                                // reads "EXT-MIC ID: 5" rather than "5.0". The Double parse then
                                // fails on that prefixed text and leaves it unchanged. A
                                // description such as "1.5" only succeeds as a Double.
                                try {
                                    int id = Integer.parseInt(s);
                                    s = "EXT-MIC ID: " + id;
                                } catch (NumberFormatException e) {}
                                try {
                                    double id = Double.parseDouble(s);
                                    s = "EXT-MIC ID: " + id;
                                } catch (NumberFormatException e) {}
                            }
                            return s;
                    }
                }
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    private void scanForExternalMic() {
        // The lock blocks overlapping scans while one is pending. It is cleared at once on
        // success, or one second after the "not found" text is shown. Once a mic has been found,
        // isMicConnected stops all further scans.
        if(!externalMicScanLock && !Globals.isMicConnected) {
            externalMicScanLock = true;
            videoExternalMicrophoneNameLabel.setText(getString(R.string.scanning));
            slomoExternalMicrophoneNameLabel.setText(getString(R.string.scanning));
            // The result is checked one second after "scanning" is shown, so the label change
            // stays readable.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isExternalMicConnected()) {
                        externalMicScanLock = false;
                        Globals.isMicConnected = true;
                        videoExternalMicrophoneNameLabel.setText(getMicrophoneNameOrNoteText());
                        slomoExternalMicrophoneNameLabel.setText(getMicrophoneNameOrNoteText());
                        // A soft camera reset is requested only in drive modes 1 and 2.
                        if(Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2) {
                            requestSoftCameraReset();
                        }
                    }
                    else {
                        videoExternalMicrophoneNameLabel.setText(getString(R.string.external_mic_not_found));
                        slomoExternalMicrophoneNameLabel.setText(getString(R.string.external_mic_not_found));
                        // The "not found" text stays for one second before the label returns to
                        // the tap-to-scan note, and only then is a new scan allowed.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                externalMicScanLock = false;
                                videoExternalMicrophoneNameLabel.setText(getMicrophoneNameOrNoteText());
                                slomoExternalMicrophoneNameLabel.setText(getMicrophoneNameOrNoteText());
                            }
                        }, 1000);
                    }
                }
            }, 1000);
        }
    }

    private View getViewfinderView() {
        return mainContainer.findViewById(R.id.texture);
    }

    LinearLayout imageFormatZoomAndECLabels;
    LayoutTransition layoutTransition = new LayoutTransition();

    // makes the zoom/EC value labels visible with the layout transition briefly disabled
    private void setOnScreenItemValueTextToVisibleWithHack() {
        View[] onscreenInfoViews = {onScreenZoomText, onScreenECText};
        boolean hackRequired = false;
        for(View onscreenInfo : onscreenInfoViews) {
            // The workaround is needed only when a label is hidden but not fully transparent. If
            // no label matches, none are made visible here.
            if(onscreenInfo.getVisibility() != View.VISIBLE && onscreenInfo.getAlpha() > 0)
                hackRequired = true;
        }
        if(hackRequired) {
            // With the transition removed, the visibility change applies without animating the
            // row.
            imageFormatZoomAndECLabels.setLayoutTransition(null);
            for(View onscreenInfo : onscreenInfoViews) {
                if(onscreenInfo.getVisibility() != View.VISIBLE)
                    onscreenInfo.setVisibility(View.VISIBLE);
            }
            // The transition is restored on the next pass of this thread's message queue, after
            // the visibility changes have been handled. This requires a Looper on the calling
            // thread.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    imageFormatZoomAndECLabels.setLayoutTransition(layoutTransition);
                }
            });
        }
    }
}
