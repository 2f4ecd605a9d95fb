package com.evtetix.proshot2.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.ColorTemperatureConverter;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.ModeDialTicks;
import java.util.Date;

public class CameraUIFragment extends ProShotViewPagerFragment {
    TextView debugText;
    TextView onScreenECText;
    ModeDialTicks cameraModeDialTicks;
    ModeDialTicks driveModeDialTicks;
    FrameLayout cameraModeDialContainer;
    FrameLayout driveModeDialContainer;
    FrameLayout bottomBarFlashButton;
    FrameLayout bottomBarWBButton;
    FrameLayout bottomBarISOButton;
    FrameLayout bottomBarFocusButton;
    FrameLayout bottomBarShutterButton;
    FrameLayout focusTargetContainer;
    boolean cameraModeDialIsOpen = false;
    boolean driveModeDialIsOpen = false;
    int currentOrientation = 1;
    boolean showDebugText = false;
    Date timeAtLastFocusIndicatorUpdate = new Date();
    /**
     * While this is non-null, updateRealtimeValues returns before touching any readout.
     */
    ViewGroup blurViewToKeepTrackOf = null;
    View focusIndicator;
    private Context mContext;
    private UIMainActivityInterface mUIMainActivityInterface;

    /**
     * The hardware flag gates zoom calls to the activity. settingUpUI hides zero EC readings, and
     * together with the hardware flag it blocks realtime readouts.
     */
    private boolean isCameraHardwareReady=false, settingUpUI=true;

    boolean isImageFormatMenuOpen = false;
    boolean isVideoFormatMenuOpen = false;

    Button[] lensButtons;
    String selectedLensButtonTag = "";

    /**
     * Converts a touch point on the camera mode dial into a tick index. Math.atan only covers -90
     * to 90 degrees, so a half-turn is added on one side of the dial to get a continuous angle.
     * 57.29577951308232 is 180/PI and turns radians into degrees. Each orientation value has its
     * own offset and span. Float division means touchX of 0 gives an infinite ratio and no
     * exception. A touch at exactly 0,0 gives NaN, which Math.round turns into 0, so the highest
     * index is picked.
     */
    private int processCameraModeDialTouchAngle(float touchX, float touchY) {
        float touchAngleRadians = (float) Math.atan(touchY / touchX);
        float touchAngle = 0;
        int selectedIndex = 0;

        if (currentOrientation == 0) {
            if (touchX > 0) touchAngleRadians += Math.PI;

            //remove any wacky angle changes, constrain them to stay within the normal range of the ring
            touchAngle = Math.max(Math.min((float) (touchAngleRadians * 57.29577951308232) - 35, 160), 0);

            //use the current angle to work out where the nearest tick is
            float howManyDegreesBetweenTicks = 160 / cameraModeDialTicks.getMaxNumTicks();
            // Tick spacing uses integer division: 160 over 8 ticks is 20 degrees, but over 7 ticks
            // it is 22, not 22.9. getMaxNumTicks must not be 0. The index counts down from the far
            // end. At 80 degrees with 8 ticks, round(80 / 20) = 4 and the index is 8 - 4 = 4. At 0
            // degrees the index is 8.
            selectedIndex = cameraModeDialTicks.getMaxNumTicks() - Math.round(touchAngle / howManyDegreesBetweenTicks);
        } else if (currentOrientation == 8) {
            if (touchX > 0) touchAngleRadians -= Math.PI;

            //remove any wacky angle changes, constrain them to stay within the normal range of the ring
            touchAngle = Math.max(Math.min((float) (touchAngleRadians * 57.29577951308232) + 150, 160), 0);

            //use the current angle to work out where the nearest tick is
            float howManyDegreesBetweenTicks = 160 / cameraModeDialTicks.getMaxNumTicks();
            selectedIndex = cameraModeDialTicks.getMaxNumTicks() - Math.round(touchAngle / howManyDegreesBetweenTicks);
        } else {
            if (touchX < 0) touchAngleRadians += Math.PI;

            //constrain any massive jumps back to within the normal range of the ring
            touchAngle = Math.max(Math.min((float) (touchAngleRadians * 57.29577951308232) + 75, 175), 0);

            //use the current angle to work out where the nearest tick is
            float howManyDegreesBetweenTicks = 175 / cameraModeDialTicks.getMaxNumTicks();
            // This branch spans 175 degrees, so 7 ticks are 25 degrees apart.
            selectedIndex = cameraModeDialTicks.getMaxNumTicks() - Math.round(touchAngle / howManyDegreesBetweenTicks);
        }
        
        // The vibration, the tick update and the mode change happen only when doesIndexChange
        // reports true. Dragging within one tick fires nothing more.
        if (cameraModeDialTicks.doesIndexChange(selectedIndex)) {
            Utils.vibrateTap(cameraModeDialContainer,mContext,isRecordingVideo(), false);
            //update the ticks view
            cameraModeDialTicks.setIndex(selectedIndex);
            //update the camera etc.
            setCameraMode(selectedIndex);
        }

        return selectedIndex;
    }

    /**
     * Maps a touch on the drive mode dial the same way, except that the index counts up from 0 at
     * the start of the ring instead of down from the maximum.
     */
    private int processDriveModeDialTouchAngle(float touchX, float touchY) {
        float touchAngleRadians = (float) Math.atan(touchY / touchX);
        float touchAngle = 0;

        if (currentOrientation == 0) {
            if (touchX < 0) touchAngleRadians += Math.PI;

            //remove any wacky angle changes, constrain them to stay within the normal range of the ring
            touchAngle = Math.max(Math.min((float) (touchAngleRadians * 57.29577951308232) + 15, 175), 0);

            //use the current angle to work out where the nearest tick is
            float howManyDegreesBetweenTicks = 175 / driveModeDialTicks.getMaxNumTicks();
            // touchAngle now holds the rounded tick index, not degrees, which is why later uses
            // cast it to int. For example, 175 over 5 ticks is 35, and a touch at 100 degrees
            // gives round(100 / 35) = 3.
            touchAngle = Math.round(touchAngle / howManyDegreesBetweenTicks);
        } else if (currentOrientation == 8) {
            if (touchX > 0) touchAngleRadians += Math.PI;

            //remove any wacky angle changes, constrain them to stay within the normal range of the ring
            touchAngle = Math.max(Math.min((float) (touchAngleRadians * 57.29577951308232) + 5, 165), 0);

            //use the current angle to work out where the nearest tick is
            float howManyDegreesBetweenTicks = 165 / driveModeDialTicks.getMaxNumTicks();
            touchAngle = Math.round(touchAngle / howManyDegreesBetweenTicks);
        } else {
            if (touchX < 0) touchAngleRadians += Math.PI;

            //remove any wacky angle changes, constrain them to stay within the normal range of the ring
            touchAngle = Math.max(Math.min((float) (touchAngleRadians * 57.29577951308232) - 85, 160), 0);

            //use the current angle to work out where the nearest tick is
            float howManyDegreesBetweenTicks = 160 / driveModeDialTicks.getMaxNumTicks();
            touchAngle = Math.round(touchAngle / howManyDegreesBetweenTicks);
        }

        if (driveModeDialTicks.doesIndexChange((int) touchAngle)) {
            Utils.vibrateTap(driveModeDialContainer,mContext,isRecordingVideo(), false);
            //update the camera etc.
            setDriveMode((int) touchAngle);
        }

        // The index is returned even when it did not change.
        return (int) touchAngle;
    }

    /**
     * The pinch scale is added to the stored zoom, not multiplied: a stored 2.0 plus 0.3 gives
     * 2.3. Globals.currentZoom only moves when the gesture completes, so each step of a pinch is
     * relative to the zoom at its start.
     */
    public void handleZoom(float scale,boolean scaleComplete) {
        setZoomTo((float) (Globals.currentZoom + scale), scaleComplete);
    }

    private void setZoomTo(float zoom, boolean scaleComplete) {
        if (Utils.cameraProperties.zoomSupported) {
            // Clamped between the device minimum and the smaller of Globals.MAXZOOM and the device
            // maximum.
            zoom = Math.max(Utils.cameraProperties.minZoom, Math.min(Math.min(Globals.MAXZOOM, Utils.cameraProperties.maxZoom), zoom));
        } else {
            // Without zoom support the stored zoom is forced back to 1 on every call, complete or
            // not.
            zoom = 1;
            Globals.currentZoom = 1;
        }

        if (isCameraHardwareReady) {
            // Before Android R the interface receives the square of the zoom, so 2.0X is passed as
            // 4.0. From R onward the value is passed as is. The interface is only told once the
            // camera hardware is ready, but the label below still updates.
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
                mUIMainActivityInterface.zoomChanged((float)zoom * (float)zoom);
            } else {
                mUIMainActivityInterface.zoomChanged((float)zoom);
            }
        }

        //if this is the end of the scaling, store the value for when the setup is done in case of camera route changes.
        if (scaleComplete) Globals.currentZoom = zoom;

        if (Utils.cameraProperties.zoomSupported) {
            // For example, zoom 2.0 with a 4.5 mm lens shows "2.0X (9mm)". The millimetre figure
            // is truncated, not rounded. String.format uses the default locale, so the decimal
            // separator may be a comma.
            updateZoomText(String.format("%.1f", zoom) + "X (" + (int) (zoom * Utils.cameraProperties.lensFocalLength) + "mm)");
        } else {
            updateZoomText("Ø");
        }
    }

    /**
     * A zero reading can arrive as "0.0", "0,0" or "0". While the UI is being set up, zero
     * readings are ignored, and any reading is ignored while either mode dial is open. Zero fades
     * out after a one-second delay; other values stay fully visible. Text and alpha change even
     * while a format menu is open, but the view is only made visible when both format menus are
     * closed.
     */
    private void updateECText(String newText) {
        boolean newTextIs0 = newText.equals("0.0") || newText.equals("0,0") || newText.equals("0");

        if (!settingUpUI || !newTextIs0) {
            if (!cameraModeDialIsOpen && !driveModeDialIsOpen) {

                onScreenECText.setText(newText);
                onScreenECText.clearAnimation();
                onScreenECText.setAlpha(1);
                if (!isImageFormatMenuOpen && !isVideoFormatMenuOpen) {
                    onScreenECText.setVisibility(View.VISIBLE);
                }
                if (newTextIs0) {
                    onScreenECText.setText(newText);
                    onScreenECText.animate().alpha(0).setDuration((Globals.fastAnimationSpeed)).setStartDelay(1000);
                } else {
                    onScreenECText.setText(newText);
                    onScreenECText.animate().alpha(1).setDuration((Globals.fastAnimationSpeed)).setStartDelay(1000);
                }
            }
        }
    }

    /**
     * Refreshes the bottom bar readouts and lens buttons from one capture result. The attached
     * activity is checked first because getString and getResources need it. A null result or null
     * characteristics resets the labels to placeholders, even before the camera is ready. Past
     * that point nothing updates while a blur view is tracked, the hardware is not ready, or setup
     * is still running.
     */
    public void updateRealtimeValues(TotalCaptureResult result, CameraCharacteristics characteristics,CameraCharacteristics parentCharacteristics, long frameNumber) {
        //this function updates the real-time icons in the UI based on the current capture session.
        //don't do anything if the activity is gone.
        Activity fa = getActivity();
        if (fa==null) {
            return;
        }

        if (result == null || characteristics == null) {
            String defaultValuesText = "<font color=" + "#aaaaaa" + ">" + getString(R.string.flash_abbrev).toUpperCase() + " </font><font color=#ffffff>" + "&nbsp;&nbsp;&nbsp;&nbsp;" + "</font>";
            ((TextView) bottomBarFlashButton.getChildAt(0)).setText(Html.fromHtml(defaultValuesText, Html.FROM_HTML_MODE_LEGACY));
            ((TextView) bottomBarISOButton.getChildAt(0)).setText("ISO");
            ((TextView) bottomBarShutterButton.getChildAt(0)).setText("SHR");
            ((TextView) bottomBarFocusButton.getChildAt(0)).setText("AF");
            ((TextView) bottomBarWBButton.getChildAt(0)).setText("WB");
            return;
        }

        if (blurViewToKeepTrackOf!=null) return;

        if (isCameraHardwareReady == false) return;
        if (settingUpUI == true) return;

        if (showDebugText && fa!=null) {
            String ver = "";
            try {
                // If the package lookup fails, ver stays empty and only the device lines follow.
                ver = getResources().getString(R.string.app_name) + " " + fa.getPackageManager().getPackageInfo(fa.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e1) {
            }

            ver += "\n" + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ")";
            ver += "\n" + "SDK " + Build.VERSION.SDK_INT;

            // Get the application's used and maximum heap memory
            Runtime runtime = Runtime.getRuntime();
            // 1048576 bytes is 1 MiB. Used heap is total minus free, so 300 MB total with 100 MB
            // free shows 200MB.
            long usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
            long maxHeapSizeInMB = runtime.maxMemory() / 1048576L;

            ver += "\n" + usedMemInMB + "MB / " + maxHeapSizeInMB + "MB";

            ver += "\nSensor Rotation: ";
            ver += characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

            debugText.setText(ver);
        }

        // Masking with 0xFFFFFF drops the alpha so the accent colour fits #RRGGBB; 0xFF33B5E5
        // becomes #33B5E5. This dot marks readouts that come from a manual setting.
        String cWM = "<font color=" + String.format("#%06X", (0xFFFFFF & Globals.accentColor)) + ">" + "\u2B24" + " " + "</font>";

        // Flash values above 0 get the marker. The padding after the label is kept only for the
        // four listed flash states.
        int fl = Utils.getFlashStateFromValue(Utils.getCurrentCameraModeSettings().flashValue).getValue();
        String nbsp = "&nbsp;&nbsp;&nbsp;&nbsp;";
        switch (Utils.getFlashStateFromValue(Utils.getCurrentCameraModeSettings().flashValue)) {
            case FLASH_OFF:
            case FLASH_ON:
            case FLASH_AUTO:
            case FLASH_TORCH:
                break;
            default:
                nbsp = "";
                break;
        }

        String finalText = "";
        finalText += (fl > 0 ? cWM : "");
        finalText += "<font color=" + "#aaaaaa" + ">" + getString(R.string.flash_abbrev).toUpperCase() + " </font><font color=#ffffff>" + nbsp + "</font>";
        ((TextView) bottomBarFlashButton.getChildAt(0)).setText(Html.fromHtml(finalText, Html.FROM_HTML_MODE_LEGACY));

        finalText = "";

        // A wbValue of 6500 shows the stored manual temperature with the marker. The " K" is
        // removed and added back in grey so the unit is styled apart from the number.
        if (Utils.getCurrentCameraModeSettings().wbValue == 6500) {
            finalText += cWM + "<font color=#ffffff>" + Utils.getCurrentCameraModeSettings().manualWBValue + " K</font>";
            finalText = finalText.replace(" K", "");
            finalText += " <font color=#aaaaaa>" + "K" + "</font>";
            ((TextView) bottomBarWBButton.getChildAt(0)).setText(Html.fromHtml(finalText, Html.FROM_HTML_MODE_LEGACY));

        } else if (Utils.getCurrentCameraModeSettings().wbValue == CaptureRequest.CONTROL_AWB_MODE_AUTO &&
                result.get(CaptureResult.COLOR_CORRECTION_GAINS) != null) {
            finalText += "" + ColorTemperatureConverter.rggbToKelvin(result.get(CaptureResult.COLOR_CORRECTION_GAINS));
            finalText = "<font color=#ffffff>" + finalText + " " + "</font>";
            finalText += "<font color=#aaaaaa>" + "K" + "</font>";
            ((TextView) bottomBarWBButton.getChildAt(0)).setText(Html.fromHtml(finalText, Html.FROM_HTML_MODE_LEGACY));
        }

        if (result.get(CaptureResult.SENSOR_SENSITIVITY) != null && result.get(CaptureResult.SENSOR_EXPOSURE_TIME) != null) {
            //display the ISO, depending on the way the camera is being used at the moment
            if (Globals.currentCameraMode >= 1 && Utils.getCurrentCameraModeSettings().isoIndex > 0) {
                //we are in a mode where the ISO is manually set, so display the manual value
                finalText = "";
                finalText += cWM + "<font color=#ffffff>" + Utils.getIsoValueFromIndex(Utils.getCurrentCameraModeSettings().isoIndex) + "</font>";
                ((TextView) bottomBarISOButton.getChildAt(0)).setText(Html.fromHtml(finalText, Html.FROM_HTML_MODE_LEGACY));
            } else {
                //we are in a mode where the ISO is irrelevant because it is handled by the camera device
                finalText = "" + result.get(CaptureResult.SENSOR_SENSITIVITY);
                ((TextView) bottomBarISOButton.getChildAt(0)).setText(finalText);
            }

            //if we are manually defining a shutter speed but deferring to automatic gain, work out and display what the gain will be
            if (Globals.currentCameraMode > 1 && (Utils.getCurrentCameraModeSettings().isoIndex == 0) && Utils.getCurrentCameraModeSettings().shutterIndex > 0) {
                //scale the current ISO by the ratio of the current exposure time to the manual one, within the sensor's range
                double targetEVValue = (double) ((double) Utils.getShutterValueFromIndex(Utils.getCurrentCameraModeSettings().shutterIndex) / (double) result.get(CaptureResult.SENSOR_EXPOSURE_TIME));
                // The manual exposure divided by the current one scales the current ISO down. For
                // example, manual 1/30 s (33,333,333 ns) over a current 16,666,667 ns is 2, so ISO
                // 400 shows as 200, held within the sensor's sensitivity range.
                double targetISOValue = Math.max(characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE).getLower(), (double) ((double) result.get(CaptureResult.SENSOR_SENSITIVITY) / (double) targetEVValue));
                targetISOValue = Math.min(targetISOValue, characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE).getUpper());
                String isoText = Utils.convertDoubleToFractionOneOverSomething(targetISOValue);
                ((TextView) bottomBarISOButton.getChildAt(0)).setText(isoText);
            } else if (Globals.currentCameraMode > 1 && (Utils.getCurrentCameraModeSettings().isoIndex > 0) && Utils.getCurrentCameraModeSettings().shutterIndex > 0) {
                finalText = "";
                finalText += cWM + "<font color=#ffffff>" + Utils.getIsoValueFromIndex(Utils.getCurrentCameraModeSettings().isoIndex) + "</font>";

                ((TextView) bottomBarISOButton.getChildAt(0)).setText(Html.fromHtml(finalText, Html.FROM_HTML_MODE_LEGACY));
            }
        } else {
            ((TextView) bottomBarISOButton.getChildAt(0)).setText("ISO");
        }

        if (result.get(CaptureResult.SENSOR_EXPOSURE_TIME) != null && result.get(CaptureResult.SENSOR_SENSITIVITY) != null) {
            if (Globals.currentCameraMode >= 1 && Utils.getCurrentCameraModeSettings().isoIndex > 0) {
                //the ISO is manually defined, so the shown shutter speed is adjusted by the ratio of the manual ISO to the current one
                float exposureTimeMultiplier = ((float) Utils.getIsoValueFromIndex(Utils.getCurrentCameraModeSettings().isoIndex)) / ((float) result.get(CaptureResult.SENSOR_SENSITIVITY));
                double targetShutterEVSpeed = ((double) Math.min(characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE).getUpper(), (double) result.get(CaptureResult.SENSOR_EXPOSURE_TIME) / exposureTimeMultiplier)) / 1E09;

                // Exposures of 1 ms or less are shown without the seconds suffix.
                if (targetShutterEVSpeed <= .001) {
                    finalText = Utils.convertDoubleToFractionOneOverSomething(targetShutterEVSpeed);
                } else {
                    finalText = Utils.convertDoubleToFractionOneOverSomething(targetShutterEVSpeed) + " " + getString(R.string.seconds_abbrev).toUpperCase();
                }
            } else {
                //we are in a mode where the shutter speed is irrelevant because it is handled by the camera device.
                finalText = (Utils.convertDoubleToFractionOneOverSomething((double) result.get(CaptureResult.SENSOR_EXPOSURE_TIME) / 1E09) + " " + getString(R.string.seconds_abbrev).toUpperCase());
            }

            //if we are manually defining a shutter speed but deferring to automatic gain, work out and display what the gain will be
            if (Globals.currentCameraMode > 1 && (Utils.getCurrentCameraModeSettings().isoIndex == 0) && Utils.getCurrentCameraModeSettings().shutterIndex > 0) {
                // In modes above 1, a manual shutter value replaces whatever was computed above
                // and gets the marker.
                double eVSpeed = (double) ((double) Utils.getShutterValueFromIndex(Utils.getCurrentCameraModeSettings().shutterIndex) / 1E09);
                if (eVSpeed <= .001) {
                    finalText = cWM + "<font color=#ffffff>" + Utils.convertDoubleToFractionOneOverSomething(eVSpeed) + "</font>";
                } else {
                    finalText = cWM + "<font color=#ffffff>" + Utils.convertDoubleToFractionOneOverSomething(eVSpeed) + " " + getString(R.string.seconds_abbrev).toUpperCase() + "</font>";
                }
            } else if (Globals.currentCameraMode > 1 && (Utils.getCurrentCameraModeSettings().isoIndex > 0) && Utils.getCurrentCameraModeSettings().shutterIndex > 0) {
                double eVSpeed = (double) ((double) Utils.getShutterValueFromIndex(Utils.getCurrentCameraModeSettings().shutterIndex) / 1E09);
                if (eVSpeed <= .001) {
                    finalText = cWM + "<font color=#ffffff>" + Utils.convertDoubleToFractionOneOverSomething(eVSpeed) + "</font>";
                } else {
                    finalText = cWM + "<font color=#ffffff>" + Utils.convertDoubleToFractionOneOverSomething(eVSpeed) + " " + getString(R.string.seconds_abbrev).toUpperCase() + "</font>";
                }
            } else if (Globals.currentCameraMode > 1 && (Utils.getCurrentCameraModeSettings().isoIndex == 0) && Utils.getCurrentCameraModeSettings().shutterIndex == 0) {
                double eVSpeed = (double) ((double) result.get(CaptureResult.SENSOR_EXPOSURE_TIME) / 1E09);
                if (eVSpeed <= .001) {
                    finalText = Utils.convertDoubleToFractionOneOverSomething(eVSpeed);
                } else {
                    finalText = Utils.convertDoubleToFractionOneOverSomething(eVSpeed) + " " + getString(R.string.seconds_abbrev).toUpperCase();
                }
            }

            // The suffix is stripped from the text and appended again in grey, leaving the space
            // before it in white.
            if (finalText.contains(" "+getString(R.string.seconds_abbrev).toUpperCase())) {
                finalText = finalText.replace(getString(R.string.seconds_abbrev).toUpperCase(), "");
                finalText += "<font color=#aaaaaa>" + getString(R.string.seconds_abbrev).toUpperCase() + "</font>";
                ((TextView) bottomBarShutterButton.getChildAt(0)).setText(Html.fromHtml(finalText, Html.FROM_HTML_MODE_LEGACY));
            } else {
                 ((TextView) bottomBarShutterButton.getChildAt(0)).setText(Html.fromHtml(finalText, Html.FROM_HTML_MODE_LEGACY));
            }

        } else {
            ((TextView) bottomBarShutterButton.getChildAt(0)).setText("SHR");
        }

        Integer focusValue = mUIMainActivityInterface.getCurrentFocusPosition();
        if (focusValue!= null && Utils.cameraProperties.manualFocusSupported){

            int isPFToUse = 0;
            String focusValueText = "" + focusValue;
            boolean isMFToUse = Globals.isManualFocusEnabled;
            boolean isAFToUse = false;
            String focusModeName = "AF";

            // A visible focus target shows PF and takes precedence over MF. The marker is then
            // left off even if manual focus is on.
            if (focusTargetContainer.getVisibility() == View.VISIBLE) {
                isPFToUse = 1;
                focusModeName = "PF";
            } else {
                isAFToUse = !isMFToUse;
                if (isAFToUse)
                    focusModeName = "AF";
                else {
                    focusModeName = "MF";
                }
            }

            finalText = "";
            //only manual focus gets the accent marker
            finalText += (isPFToUse == 0 && isMFToUse ? "</font>" + cWM : "");
            finalText += "<font color=" + "#aaaaaa" + ">" + focusModeName + (focusModeName.length() > 0 ? " " : "") + "</font>";
            finalText += "<font color=#ffffff>" + focusValueText + "</font>";
            ((TextView) bottomBarFocusButton.getChildAt(0)).setText(Html.fromHtml(finalText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            // Without manual focus support or a reported focus position, only the mode name is
            // shown.
            String focusModeName = "AF";
            if (focusTargetContainer.getVisibility() == View.VISIBLE) {
                focusModeName = "PF";
            }
            ((TextView) bottomBarFocusButton.getChildAt(0)).setText(focusModeName);
        }

        // On Android R and later the active physical camera is read from the result. Its button is
        // found by that id, then by cameraProperties.cameraId, then by the current lens info's id
        // or parent id. With no match the buttons are left unchanged.
        if (Utils.cameraProperties.isLogicalMultiCamera && parentCharacteristics!=null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                String currentCameraId = result.get(CaptureResult.LOGICAL_MULTI_CAMERA_ACTIVE_PHYSICAL_ID);

                if (currentCameraId!=null) {
                    boolean okToExit = false;
                    Button currentButton = null;

                    for(Button button:lensButtons){
                        if (button.getTag()!=null) {
                            String tagString = button.getTag().toString();
                            if (tagString != null && tagString.equals(currentCameraId)) {
                                okToExit = true;
                                currentButton = button;
                                break;
                            }
                        }
                    }

                    if (!okToExit) {
                        for(Button button:lensButtons){
                            if (button.getTag()!=null) {
                                String tagString = button.getTag().toString();
                                if (tagString != null && tagString.equals(Utils.cameraProperties.cameraId)) {
                                    okToExit = true;
                                    currentButton = button;
                                    break;
                                }
                            }
                        }
                    }

                    if (!okToExit) {
                        Utils.LensInfo lensInfo = Utils.cameraProperties.getCurrentLensInfo();

                        for(Button button:lensButtons){
                            if (button.getTag()!=null) {
                                String tagString = button.getTag().toString();
                                if (tagString != null && (tagString.equals(lensInfo.id) || tagString.equals(lensInfo.parentId))) {
                                    okToExit = true;
                                    currentButton = button;
                                    break;
                                }
                            }
                        }
                    }

                    if (okToExit) {

                        boolean mmFound = false;

                        for(Button button:lensButtons){
                            if (button.getText().toString().contains("mm")) {
                                mmFound = true;
                            }
                        }

                        // Skips the rebuild when the same physical id is still selected and the
                        // labels already carry "mm". The tag stored is always the physical id,
                        // even when a fallback found the button.
                        if (currentCameraId.equals(selectedLensButtonTag) && mmFound) return;

                        setLensButtons(true);
                        selectedLensButtonTag = currentCameraId;

                        Utils.onScreenButton_setState(currentButton,mContext, Utils.BUTTON_STATE.SET,true);
                        for(Button button:lensButtons){
                            try {
                                // A button whose tag or lens info lookup fails keeps its old
                                // label.
                                Utils.LensInfo btnLensInfo = Utils.cameraProperties.getLensInfoForId(button.getTag().toString());
                                ((TextView) button).setText("" + btnLensInfo.focalLen);
                            } catch (Exception e) {
                                //do nothing
                            }
                        }

                        // The "mm" line is added only once, so later rebuilds do not stack it.
                        if (!currentButton.getText().toString().contains("mm")) {
                            currentButton.setText(Html.fromHtml(currentButton.getText() + "<small><br>mm</small>"));
                            currentButton.setLineSpacing(-9, 1);
                        }
                        currentButton.setTypeface(Typeface.MONOSPACE);
                    }

                }

            }
        } else {
            // Without parent characteristics the buttons are reset with false, unless
            // cameraProperties.cameraId is already the selected tag and a label shows "mm".
            if (Utils.cameraProperties.isLogicalMultiCamera && parentCharacteristics == null) {
                boolean mmFound = false;

                for(Button button:lensButtons){
                    if (button.getText().toString().contains("mm")) {
                        mmFound = true;
                    }
                }

                if (Utils.cameraProperties.cameraId.equals(selectedLensButtonTag) && mmFound) return;

                setLensButtons(false);
            }
        }

    }

    /**
     * Calls within 250 ms of the last accepted one are dropped. An accepted call hides the focus
     * indicator whatever the state.
     */
    public void updateCameraFocusState(Utils.FOCUS_STATES focusState) {
        Date now = new Date();
        if (now.getTime() - timeAtLastFocusIndicatorUpdate.getTime() < 250) return;
        timeAtLastFocusIndicatorUpdate = now;
        focusIndicator.setVisibility(View.GONE);
    }
}
