package com.evtetix.proshot2.fragments;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.renderscript.RenderScript;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.ViewCameraButton;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.AutoFitTextureView;
import java.util.Timer;
import java.util.TimerTask;

    public class CameraUIFragment extends ProShotViewPagerFragment {
        LinearLayout imageFormatZoomAndECLabels;
        TextView onScreenZoomText;
        TextView timerText;
        Button timer1SecondButton, timer3SecondButton, timer7SecondButton, timer10SecondButton;
        ImageView timerImageView, timerOffButton;
        TextView timerLabel;
        FrameLayout aeButtonContainer;
        FrameLayout mainContainer, ecContainer;
        Handler mHandler;
        FrameLayout viewfinderUI;
        ViewCameraButton cameraButton;
        private Context mContext;
        private UIMainActivityInterface mUIMainActivityInterface;
        private boolean isCameraHardwareReady = false;
        private boolean settingUpUI = true;
        boolean cameraModeDialIsOpen = false;
        boolean driveModeDialIsOpen = false;
        int currentOrientation = 1;
        LayoutTransition layoutTransition = new LayoutTransition();
        int timerLength = 0;
        boolean isTimerRunning = false;
        Timer timerTimer = new Timer();
        RenderScript blurScript = null;
        Bitmap sourceBlurredBitamp = null;
        Bitmap blurredBitmap1 = null;
        Bitmap blurredBitmap2 = null;
        Bitmap blurredBitmap3 = null;
        Bitmap blurredBitmap4 = null;
        ViewGroup blurViewToKeepTrackOf = null;
        boolean isImageFormatMenuOpen = false;
        boolean isVideoFormatMenuOpen = false;

        private void updateZoomText(String zoomText) {
            // While the UI is being set up or either dial is open, the label keeps its old text
            // and state.
            if (settingUpUI || cameraModeDialIsOpen || driveModeDialIsOpen) {
                return;
            }
            onScreenZoomText.setText(zoomText);
            onScreenZoomText.clearAnimation();
            onScreenZoomText.setAlpha(1f);
            // With a format menu open, the text and alpha are still updated but the label is not
            // made visible.
            if (!isImageFormatMenuOpen && !isVideoFormatMenuOpen) {
                onScreenZoomText.setVisibility(View.VISIBLE);
            }
            // The fade to hidden runs only at 1x zoom and only when the label reads as the 1x
            // value. The end action checks the zoom again, because it can change during the 1 s
            // start delay and the fade.
            if ((Globals.currentZoom == 1f) && (zoomText.contains("1.0") || zoomText.contains("1,0") || zoomText.contains("Ø"))
                    && mUIMainActivityInterface != null) {
                onScreenZoomText.animate().alpha(0f).setDuration(Globals.fastAnimationSpeed).setStartDelay(1000).withEndAction(() -> {
                    if (Globals.currentZoom == 1f) {
                        // The layout transition is detached so that hiding the label doesn't
                        // animate the rest of the label row. It is reattached on the next handler
                        // pass, after the GONE change has been laid out, so later changes still
                        // animate.
                        imageFormatZoomAndECLabels.setLayoutTransition(null);
                        onScreenZoomText.setVisibility(View.GONE);
                        new Handler().post(
                                () -> imageFormatZoomAndECLabels.setLayoutTransition(layoutTransition)
                        );
                    }
                });
            } else {
                // At any zoom other than 1x, this cancels a pending fade so the label stays fully
                // opaque.
                onScreenZoomText.clearAnimation();
                onScreenZoomText.animate().alpha(1f).setDuration(Globals.fastAnimationSpeed);
            }
        }

        /**
         * When both ISO and shutter are manual, or an extension session is in use, exposure
         * compensation is set to the midpoint (0.5) and locked, and the AE button is disabled. If
         * AE was on, it is reset, and the change is reported only once the camera hardware is
         * ready.
         */
        private void handleIfFullManualMode() {
            if (isFullManualMode() || Globals.useExtensionSession) {
                setECPercent(0.5f);
                ecContainer.setAlpha(0.1f);
                Utils.enableDisableViewGroup(ecContainer, false);
                if (Globals.isAEEnabled) {
                    resetAE();
                    if (mUIMainActivityInterface != null) {
                        if (isCameraHardwareReady) {
                            mUIMainActivityInterface.settingChanged();
                        }
                    }
                }
                aeButtonContainer.setEnabled(false);
                aeButtonContainer.setAlpha(0.33f);
            } else {
                ecContainer.setAlpha(1f);
                Utils.enableDisableViewGroup(ecContainer, true);
                aeButtonContainer.setEnabled(true);
                aeButtonContainer.setAlpha(1f);
            }
        }

        /**
         * Both the ISO and shutter indices must be nonzero. Index 0 on either one, or a camera
         * mode below 2, means this is not full manual.
         */
        private boolean isFullManualMode() {
            return (Globals.currentCameraMode >= 2 && Utils.getCurrentCameraModeSettings().isoIndex > 0 && Utils.getCurrentCameraModeSettings().shutterIndex > 0);
        }

        /**
         * The PF flag is cleared even when no reset is sent. The touch blocker is added before the
         * reset is posted, so taps made while the reset is queued are swallowed. Manual focus is
         * turned off in the posted runnable, right before the reset request.
         */
        private void requestCameraReset(boolean updateRenderer, boolean updateCamera) {
            Globals.isPFEnabled = false;
            if (!settingUpUI && mUIMainActivityInterface != null) {
                View tempView = makeTempViewToBlockTouches("TEMP_VIEW_TAG");
                if (tempView != null) {
                    mainContainer.addView(tempView);
                }
                mHandler.post(() -> {
                    if (Globals.isManualFocusEnabled) {
                        disableManualFocus();
                    }
                    mUIMainActivityInterface.resetCameraRequest(updateRenderer, updateCamera);
                });
            }
        }

        private void requestSoftCameraReset() {
            Globals.isPFEnabled = false;
            if (!settingUpUI && mUIMainActivityInterface != null) {
                View tempView = makeTempViewToBlockTouches("TEMP_VIEW_TAG");
                if (tempView != null) {
                    mainContainer.addView(tempView);
                }
                mHandler.post(() -> mUIMainActivityInterface.requestSoftCameraReset());
            }
        }

        /**
         * Returns null when a view with this tag is already in mainContainer, so repeated reset
         * requests add only one blocker. Callers must check for null.
         */
        private View makeTempViewToBlockTouches(String viewTag) {
            View newView = null;
            if (mainContainer.findViewWithTag(viewTag) == null) {
                newView = new View(mContext);
                newView.setBackgroundColor(Color.TRANSPARENT);
                newView.setTag(viewTag);
                newView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true consumes every touch, so the views beneath get none.
                        return true;
                    }
                });
            }
            return newView;
        }

        /**
         * viewfinderUI is searched first. Only if it has no view with this tag is mainContainer
         * tried, and at most one view is removed.
         */
        private void removeTempViewThatBlocksTouches(String viewTag) {
            View foundView = viewfinderUI.findViewWithTag(viewTag);
            if (foundView != null) {
                viewfinderUI.removeView(foundView);
            } else {
                foundView = mainContainer.findViewWithTag(viewTag);
                if (foundView != null) {
                    mainContainer.removeView(foundView);
                }
            }
        }

        private void setNewAspectRatio() {
            if (mUIMainActivityInterface != null) {
                setGrid(true);
                requestSoftCameraReset();
            }
        }

        /**
         * All five buttons are cleared first, then only the one for the stored index is set. Index
         * 0 hides the icon and label. An index outside 0–4 leaves every button unset while the
         * icon stays visible.
         */
        private void setTimer() {
            timerImageView.setVisibility(View.VISIBLE);
            timerLabel.setVisibility(View.VISIBLE);
            Utils.onScreenButton_setState(timerOffButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            Utils.onScreenButton_setState(timer1SecondButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            Utils.onScreenButton_setState(timer3SecondButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            Utils.onScreenButton_setState(timer7SecondButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            Utils.onScreenButton_setState(timer10SecondButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            // The timer UI shows only in drive modes 0 and 3 and is hidden in all others.
            if (Globals.currentDriveMode == 0 || Globals.currentDriveMode == 3) {
                timerLabel.setText(Utils.getTimerLengthForIndex() + "");
                switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMER_INDEX")) {
                    case 0:
                        Utils.onScreenButton_setState(timerOffButton, mContext, Utils.BUTTON_STATE.SET, false);
                        timerImageView.setVisibility(View.GONE);
                        timerLabel.setVisibility(View.GONE);
                        break;

                    case 1:
                        Utils.onScreenButton_setState(timer1SecondButton, mContext, Utils.BUTTON_STATE.SET, false);
                        break;

                    case 2:
                        Utils.onScreenButton_setState(timer3SecondButton, mContext, Utils.BUTTON_STATE.SET, false);
                        break;

                    case 3:
                        Utils.onScreenButton_setState(timer7SecondButton, mContext, Utils.BUTTON_STATE.SET, false);
                        break;

                    case 4:
                        Utils.onScreenButton_setState(timer10SecondButton, mContext, Utils.BUTTON_STATE.SET, false);
                        break;
                }
            } else {
                timerImageView.setVisibility(View.GONE);
                timerLabel.setVisibility(View.GONE);
            }
        }

        private void runTimer() {
            // A length of 0 fires the shutter at once, with no countdown.
            if (timerLength == 0) {
                cameraButton.performClick();
            } else {
                isTimerRunning = true;
                timerText.setText("" + timerLength);
                // The countdown text appears 100 ms after it is set.
                mHandler.postDelayed(() -> timerText.setVisibility(View.VISIBLE), 100);
                // A cancelled java.util.Timer cannot be scheduled again, so each run needs a new
                // one.
                timerTimer = new Timer();
                int delay = 0; // no initial delay
                int period = 1000; // repeat every second
                // Each tick shows the current count and then decrements it. The shot fires on the
                // tick that sees a value below 1. For a length of 3, the ticks at 0, 1, 2 and 3 s
                // show 3, 2, 1 and 0, and the shot fires at 3 s.
                timerTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        if (timerTimer == null) {
                            timerTimer.cancel();
                        }

                        // TimerTask runs off the main thread, so view work is posted to the UI
                        // thread. If the fragment has no activity, that tick does nothing and the
                        // count does not drop.
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                timerText.setText("" + timerLength);
                                if (Utils.getTimerLengthForIndex() > 3) {
                                    if (Utils.getTimerLengthForIndex() == 3) {
                                        if (timerLength == 1) {
                                            mUIMainActivityInterface.playSound(R.raw.countdownbeephigh);
                                        } else if (timerLength == 2) {
                                            mUIMainActivityInterface.playSound(R.raw.countdownbeeplow);
                                        }
                                    } else {
                                        if (Utils.getTimerLengthForIndex() > 3) {
                                            if (timerLength == 1) {
                                                mUIMainActivityInterface.playSound(R.raw.countdownbeephigh);
                                            } else if (timerLength == 3 || timerLength == 2) {
                                                mUIMainActivityInterface.playSound(R.raw.countdownbeeplow);
                                            }
                                        }
                                    }
                                }
                                if (timerLength < 1) {
                                    cancelTimer();
                                    cameraButton.performClick();
                                }
                                timerLength--;
                                Log.e("ProShot", timerLength + "");
                            });
                        }
                    }
                }, delay, period);
            }
        }

        private void cancelTimer() {
            timerTimer.cancel();
            timerTimer = null;
            // isTimerRunning stays true for 500 ms after cancelling, so checks made in that window
            // still see a running timer.
            mHandler.postDelayed(() -> isTimerRunning = false, 500);
            Activity activity = getActivity();
            if (activity != null) {
                // The text is cleared on the UI thread, so this method can be called from any
                // thread.
                activity.runOnUiThread(() -> {
                    timerText.setText("");
                    timerText.setVisibility(View.GONE);
                });
            }
        }

        private void animateViewBlur() {
            //Overlays progressively blurred snapshots of the viewfinder on top of its parent view
            if (getActivity() == null) {
                return;
            }

            // Runs only while the viewfinder is showing, and only when its parent has no blur
            // overlay yet.
            if (mUIMainActivityInterface != null && mUIMainActivityInterface.isOnViewfinder()) {
                View textureView = getViewfinderView();
                if (Globals.isViewfinderARenderscriptView) {
                    textureView = mainContainer.findViewWithTag(Globals.renderscriptTextureViewTag);
                }
                if (textureView != null) {
                    AutoFitTextureView viewfinderTexture = (AutoFitTextureView) textureView;
                    if (((ViewGroup)viewfinderTexture.getParent()).findViewWithTag("BLUR_VIEW_PARENT_TAG") == null) {
                        FrameLayout viewfinderBlurLayout = new FrameLayout(getActivity());
                        viewfinderBlurLayout.setBackgroundColor(Color.TRANSPARENT);
                        viewfinderBlurLayout.setTag("BLUR_VIEW_PARENT_TAG");
                        final ImageView blurImageView = new ImageView(getActivity());
                        if (currentOrientation == 0) {
                            if (Globals.isViewfinderARenderscriptView) {
                                // The snapshot is taken at one sixth of the view size, e.g. a
                                // 1080×1920 view gives 180×320. Where the branch rotates by 90°,
                                // width and height are passed swapped so the rotated bitmap
                                // matches the view's shape.
                                sourceBlurredBitamp = viewfinderTexture.getBitmap(viewfinderTexture.getWidth() / 6, viewfinderTexture.getHeight() / 6);
                                // With a sensor orientation of 270, the snapshot is mirrored.
                                // Scaling (-1, -1) equals a 180° turn; the front camera flips only
                                // one axis.
                                if (Utils.cameraProperties.sensorOrientation == 270) {
                                    Matrix matrix = new Matrix();
                                    if (!Utils.cameraProperties.isFrontCamera) {
                                        matrix.postScale(-1, -1);
                                    } else {
                                        matrix.postScale(-1, 1);
                                    }
                                    sourceBlurredBitamp = Bitmap.createBitmap(sourceBlurredBitamp, 0, 0, sourceBlurredBitamp.getWidth(), sourceBlurredBitamp.getHeight(), matrix, true);
                                }
                            } else {
                                sourceBlurredBitamp = viewfinderTexture.getBitmap(viewfinderTexture.getHeight() / 6, viewfinderTexture.getWidth() / 6);
                                Matrix matrix = new Matrix();
                                matrix.postRotate(-90f);
                                sourceBlurredBitamp = Bitmap.createBitmap(sourceBlurredBitamp, 0, 0, sourceBlurredBitamp.getWidth(), sourceBlurredBitamp.getHeight(), matrix, true);
                            }
                        } else if (currentOrientation == 8) {
                            if (Globals.isViewfinderARenderscriptView) {
                                sourceBlurredBitamp = viewfinderTexture.getBitmap(viewfinderTexture.getWidth() / 6, viewfinderTexture.getHeight() / 6);
                                Matrix matrix = new Matrix();
                                matrix.postRotate(-180f);
                                if (Utils.cameraProperties.sensorOrientation == 270) {
                                    if (!Utils.cameraProperties.isFrontCamera) {
                                        matrix.postScale(-1, -1);
                                    } else {
                                        matrix.postScale(-1, 1);
                                    }
                                }

                                sourceBlurredBitamp = Bitmap.createBitmap(sourceBlurredBitamp, 0, 0, sourceBlurredBitamp.getWidth(), sourceBlurredBitamp.getHeight(), matrix, true);
                            } else {
                                sourceBlurredBitamp = viewfinderTexture.getBitmap(viewfinderTexture.getHeight() / 6, viewfinderTexture.getWidth() / 6);
                                Matrix matrix = new Matrix();
                                matrix.postRotate(90f);
                                sourceBlurredBitamp = Bitmap.createBitmap(sourceBlurredBitamp, 0, 0, sourceBlurredBitamp.getWidth(), sourceBlurredBitamp.getHeight(), matrix, true);
                            }
                        } else {
                            if (Globals.isViewfinderARenderscriptView) {
                                sourceBlurredBitamp = viewfinderTexture.getBitmap(viewfinderTexture.getHeight() / 6, viewfinderTexture.getWidth() / 6);
                                Matrix matrix = new Matrix();
                                matrix.postRotate(90f);
                                if (Utils.cameraProperties.sensorOrientation == 270) {
                                    if (!Utils.cameraProperties.isFrontCamera) {
                                        matrix.postScale(-1, -1);
                                    } else {
                                        matrix.postScale(1, -1);
                                    }
                                }
                                sourceBlurredBitamp = Bitmap.createBitmap(sourceBlurredBitamp, 0, 0, sourceBlurredBitamp.getWidth(), sourceBlurredBitamp.getHeight(), matrix, true);
                            } else {
                                sourceBlurredBitamp = viewfinderTexture.getBitmap(viewfinderTexture.getWidth() / 6, viewfinderTexture.getHeight() / 6);
                            }
                        }
                        // If the capture returned null or there is no context, no overlay is
                        // added.
                        if (sourceBlurredBitamp != null && mContext != null) {
                            // Each stage blurs the output of the one before it, so the radii 2, 5,
                            // 10 and 15 build on each other.
                            blurredBitmap1 = Utils.blurBitmap(blurScript, sourceBlurredBitamp, 2f, getActivity());
                            blurredBitmap2 = Utils.blurBitmap(blurScript, blurredBitmap1, 5f, getActivity());
                            blurredBitmap3 = Utils.blurBitmap(blurScript, blurredBitmap2, 10f, getActivity());
                            blurredBitmap4 = Utils.blurBitmap(blurScript, blurredBitmap3, 15f, getActivity());
                            blurImageView.setImageBitmap(blurredBitmap1);
                            blurImageView.setTag("BLUR_VIEW_TAG");
                            viewfinderBlurLayout.addView(blurImageView);
                            ViewGroup vg = (ViewGroup) viewfinderTexture.getParent();
                            // The new layout isn't attached yet, so only an older overlay in this
                            // parent can match the tag.
                            if (vg.findViewWithTag("BLUR_VIEW_TAG") != null) {
                                vg.removeView(vg.findViewWithTag("BLUR_VIEW_TAG"));
                            }
                            blurViewToKeepTrackOf = viewfinderBlurLayout;
                            // The overlay is added as a sibling of the texture view and so draws
                            // above it.
                            vg.addView(viewfinderBlurLayout);
                            // The three more-blurred stages go to the helper in order with 50, 100
                            // and 150.
                            Utils.blurViewAnimationHackHelper(vg, blurredBitmap2, 50, 0f);
                            Utils.blurViewAnimationHackHelper(vg, blurredBitmap3, 100, 0f);
                            Utils.blurViewAnimationHackHelper(vg, blurredBitmap4, 150, 0f);
                            // Copying the texture view's translation and scale keeps the overlay
                            // aligned with the live preview.
                            blurImageView.setTranslationX(viewfinderTexture.getTranslationX());
                            blurImageView.setTranslationY(viewfinderTexture.getTranslationY());
                            blurImageView.setScaleX(viewfinderTexture.getScaleX());
                            blurImageView.setScaleY(viewfinderTexture.getScaleY());
                        }
                    }
                }
            }
        }
    }
