package com.evtetix.proshot2.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Size;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.documentfile.provider.DocumentFile;

import com.evtetix.proshot2.CameraModeSettings;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.RightBarExpandedImageListItemAdapter;
import com.evtetix.proshot2.utils.RightBarExpandedListItemAdapter;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.AutoFitTextureView;
import java.util.ArrayList;

/**
 * This fragment holds the camera screen controls: flash, white balance, ISO and shutter grids, and
 * the viewfinder layout. It keeps the camera mode consistent with the manual settings chosen.
 */
public class CameraUIFragment extends ProShotViewPagerFragment {
	private Context mContext;
	private UIMainActivityInterface mUIMainActivityInterface;
	Handler mHandler;
	private boolean isCameraHardwareReady = false;
	private boolean settingUpUI = true;
	boolean cameraModeDialIsOpen = false;
	boolean rightBarIsOpen = false;
	int currentOrientation = 1;
	int cutoutWidth = 0;
	int cutoutHeight = 0;

	//UI elements
	FrameLayout mainContainer;
	GridView isoGridView, shutterGridView;
	Button isoAutoButton, shutterAutoButton;
	ArrayList<Integer> isoValues = new ArrayList<>();
	ArrayList<Long> shutterValues = new ArrayList<>();
	View justForClicks;

	Size currentPreviewSize = new Size(1280, 720);
	float currentPreviewScaleX = 1;
	float currentPreviewScaleY = 1;

	//Popup Bars
	FrameLayout flashOnButton, flashOffButton, flashAutoButton, flashTorchButton , wbIncandescentButton, wbFluorescentButton, wbDaylightButton, wbCloudyButton;
	FrameLayout bottomBarFlashButton, bottomBarWBButton;

	LinearLayout customSaveLocationButton;

	private boolean hackIsCameraModeDialAboutToOpen = false;

	//region Overrides
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		if (requestCode == 1439 && resultCode == Activity.RESULT_OK && mContext != null) {
			Uri uri = resultData.getData();
			// A persistable permission keeps access to the chosen tree URI across app restarts.
			mContext.grantUriPermission(mContext.getPackageName(), uri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			mContext.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			String uriString = uri.toString();
			if (uriString.equals("")) {
				Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER", false);
				Globals.userPrefs.setUserPrefsString("USER_PREFS_CUSTOM_SAVE_LOCATION_URI", "");
				return;
			}

			Globals.userPrefs.setUserPrefsString("USER_PREFS_CUSTOM_SAVE_LOCATION_URI", uriString);
			Uri leatestUri = Uri.parse(Globals.userPrefs.getUserPrefsString("USER_PREFS_CUSTOM_SAVE_LOCATION_URI"));
			DocumentFile root = DocumentFile.fromTreeUri(mContext, leatestUri);
			if (root.canWrite()) {
				// Check that the folder is really writable by creating and deleting a test file
				try {
					// canWrite alone is not relied on. A test file is created and then deleted to
					// confirm the folder really accepts writes.
					DocumentFile dp = root.createFile("image/jpg", "testing");
					if (dp != null && dp.exists()) {
						dp.delete();
						Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER", true);
					} else {
						showCustomSaveLocationErrorDialog();
						// On failure the custom save location button is clicked again, so its
						// state follows the failed pick.
						customSaveLocationButton.performClick();
					}
					// The camera roll is reloaded even when the test file could not be created.
					mUIMainActivityInterface.requestReloadCameraRoll();

				} catch (Exception e) {
					e.printStackTrace();
					showCustomSaveLocationErrorDialog();
					customSaveLocationButton.performClick();
				}
			} else {
				showCustomSaveLocationErrorDialog();
				customSaveLocationButton.performClick();
			}
		} else if (requestCode == 1439 && resultCode != Activity.RESULT_OK && Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER")) {
			// A cancelled pick while saving to a custom folder is enabled also clicks the button
			// again.
			customSaveLocationButton.performClick();
		}
	}
	//endregion

	private void showCustomSaveLocationErrorDialog() {
		Utils.ProShotDialog dialog = Utils.ProShotDialog.newInstance("", getString(R.string.error_writing_to_dir));
		dialog.show(getChildFragmentManager(),"dialog");
	}

	/**
	 * When surfaceTextureUpdatedOnly is true, imageSize is not stored and the previously stored
	 * currentPreviewSize is used instead. A null imageSize still returns early.
	 */
	public void updateViewfinderDimensions(final Size imageSize, final boolean animate, boolean surfaceTextureUpdatedOnly) {
		if (imageSize == null) {
			return;
		}

		if (getActivity() == null) {
			return;
		}

		View viewfinderView = getViewfinderView();
		if (viewfinderView == null) {
			return;
		}

		// The renderscript view, when present, gets the same aspect ratio, scale and offset as the
		// viewfinder.
		View renderscriptView = mainContainer.findViewWithTag(Globals.renderscriptTextureViewTag);
		View[] viewsToUpdate;
		if (renderscriptView == null) {
			viewsToUpdate = new View[] {viewfinderView};
		} else {
			viewsToUpdate = new View[] {viewfinderView, renderscriptView};
		}

		for (View toUpdate : viewsToUpdate) {
			if (!surfaceTextureUpdatedOnly) {
				currentPreviewSize = imageSize;
				currentPreviewScaleX = toUpdate.getScaleX();
				currentPreviewScaleY = toUpdate.getScaleY();

				toUpdate.setScaleX(currentPreviewScaleX);
				toUpdate.setScaleY(currentPreviewScaleY);
			}

			// Every view updated here, including the renderscript view, must be an
			// AutoFitTextureView or this cast throws.
			AutoFitTextureView autoFitTextureView = (AutoFitTextureView) toUpdate;
			if (Utils.isLandscape(currentOrientation)) {
				autoFitTextureView.setAspectRatio(currentPreviewSize.getWidth(), currentPreviewSize.getHeight(), animate);
			} else {
				// In portrait, width and height are swapped so that the aspect ratio follows the
				// screen's long axis.
				autoFitTextureView.setAspectRatio(currentPreviewSize.getHeight(), currentPreviewSize.getWidth(), animate);
			}

			//Scale the viewfinder properly
			float currentAR = Utils.getCurrentAspectRatio(isRecordingVideoPlusViewfinderHack());
			float imageAR = (float) currentPreviewSize.getWidth() / currentPreviewSize.getHeight();
			// Worked example with a 1080x2340 portrait screen, no cutout and currentAR 1.778:
			// scaleNeeded = 2340 / 1080 / 1.778 = 1.22, which is capped to 1. With a 1440x1080
			// preview (imageAR 1.333), scaleToApply = 1.778 / 1.333 = 1.33.
			float scaleNeeded = ((float) Utils.getRealScreenSize(mContext).y - cutoutHeight) / Utils.getRealScreenSize(mContext).x / currentAR;
			if (Utils.isLandscape(currentOrientation)) {
				scaleNeeded = ((float) Utils.getRealScreenSize(mContext).x - cutoutWidth) / Utils.getRealScreenSize(mContext).y / currentAR;
			}
			float scaleToApply = currentAR / imageAR * Math.min(scaleNeeded, 1);

			//Never scale the viewfinder below its original size
			scaleToApply = Math.max(scaleToApply, 1);
			if (animate) {
				toUpdate.animate().scaleX(scaleToApply).setDuration(Globals.fastAnimationSpeed);
				toUpdate.animate().scaleY(scaleToApply).setDuration(Globals.fastAnimationSpeed);
			} else {
				toUpdate.setScaleX(scaleToApply);
				toUpdate.setScaleY(scaleToApply);
			}

			//Offset the viewfinder along the long screen axis
			float dY = getViewfinderPositionOffset();

			if (Utils.isLandscape(currentOrientation)) {
				if (animate) {
					toUpdate.animate().translationX(dY).setDuration(Globals.fastAnimationSpeed);
					toUpdate.animate().translationY(0).setDuration(Globals.fastAnimationSpeed);
				} else {
					toUpdate.setTranslationX(dY);
					toUpdate.setTranslationY(0);
				}
			} else {
				if (animate) {
					toUpdate.animate().translationX(0).setDuration(Globals.fastAnimationSpeed);
					toUpdate.animate().translationY(dY).setDuration(Globals.fastAnimationSpeed);
				} else {
					toUpdate.setTranslationX(0);
					toUpdate.setTranslationY(dY);
				}
			}
		}
	}

	/**
	 * This rebuilds the supported flash modes and enables or disables the buttons to match. If the
	 * saved flash value is no longer offered, it falls back to flash off.
	 */
	private void updateSupportedFlashValues() {
		FrameLayout[] flashButtons = {flashOffButton, flashOnButton, flashAutoButton, flashTorchButton};
		enableButton(flashButtons);

		//Disable/enable specific flash buttons
		if (Utils.cameraProperties.flashSupported) {
			// The list is cleared first so that repeated calls do not add duplicate modes.
			Utils.cameraProperties.flashModes.clear();
			// The full flash set is offered only when useFlashHack is false and the drive mode is
			// not 1, 2 or 3.
			if (!Utils.useFlashHack() && ((Globals.currentDriveMode != 3 && Globals.currentDriveMode != 1 && Globals.currentDriveMode != 2))) {
				Utils.cameraProperties.flashModes.add(Utils.FLASH_STATES.FLASH_OFF);
				Utils.cameraProperties.flashModes.add(Utils.FLASH_STATES.FLASH_ON);
				Utils.cameraProperties.flashModes.add(Utils.FLASH_STATES.FLASH_AUTO);
				Utils.cameraProperties.flashModes.add(Utils.FLASH_STATES.FLASH_TORCH);
			} else {
				Utils.cameraProperties.flashModes.add(Utils.FLASH_STATES.FLASH_OFF); //Only off and torch are offered here
				Utils.cameraProperties.flashModes.add(Utils.FLASH_STATES.FLASH_TORCH);
				disableButton(new View[]{flashOnButton});
				disableButton(new View[]{flashAutoButton});
			}
		} else {
			Utils.cameraProperties.flashModes.clear();
			Utils.cameraProperties.flashModes.add(Utils.FLASH_STATES.FLASH_OFF);
			disableButton(new View[]{flashOnButton});
			disableButton(new View[]{flashAutoButton});
			disableButton(new View[]{flashTorchButton});
		}

		//Disable unsupported flash states
		CameraModeSettings currentSettings = Utils.getCameraModeSettings(Globals.currentCameraMode);
		int usedFlashValue = currentSettings.flashValue;
		boolean flashSupported = false;
		for (Utils.FLASH_STATES state : Utils.cameraProperties.flashModes) {
			if (state.getValue() == usedFlashValue) {
				flashSupported = true;
				break;
			}
		}

		if (!flashSupported) {
			// settingsToSet is the same object as currentSettings, so the stored mode settings are
			// rewritten with flash off.
			CameraModeSettings settingsToSet = currentSettings;
			settingsToSet.flashValue = Utils.FLASH_STATES.FLASH_OFF.getValue();
			Utils.setCameraModeSettings(Globals.currentCameraMode, settingsToSet);

			// This refreshes the buttons. settingChanged is sent only once hardware is ready and
			// UI setup has finished.
			handleFlashStateUpdate();
		}
	}

	private void setFlashButtons() {
		FrameLayout[] flashButtons = {flashOffButton, flashOnButton, flashAutoButton, flashTorchButton};
		for (int i = 0; i < flashButtons.length; i++) {
			Utils.onScreenButton_setState(flashButtons[i], mContext, Utils.BUTTON_STATE.UNSET, false);
		}

		// flashButtons is indexed by the flash state's value, so this array's order (off, on,
		// auto, torch) must match each state's getValue().
		Utils.onScreenButton_setState(flashButtons[Utils.getFlashStateFromValue(Utils.getCurrentCameraModeSettings().flashValue).getValue()], mContext, Utils.BUTTON_STATE.SET, true);
		ImageView flashIndicator = ((ImageView) bottomBarFlashButton.getChildAt(1));

		flashIndicator.setTranslationX(0);
		flashIndicator.setTranslationY(0);
		// The flash indicator is moved up for orientation 0, down for orientation 8, and to the
		// right otherwise.
		if (currentOrientation == 0) {
			flashIndicator.setTranslationY(Utils.convertDpToPixel(-15.0f));
		} else if (currentOrientation == 8) {
			flashIndicator.setTranslationY(Utils.convertDpToPixel(15.0f));
		} else {
			flashIndicator.setTranslationX(Utils.convertDpToPixel(15.0f));
		}

		switch (Utils.getFlashStateFromValue(Utils.getCurrentCameraModeSettings().flashValue)) {
			case FLASH_OFF:
				flashIndicator.setImageDrawable(getResources().getDrawable(R.drawable.flash_off, null));
				break;
			case FLASH_ON:
				flashIndicator.setImageDrawable(getResources().getDrawable(R.drawable.flash_on, null));
				break;
			case FLASH_AUTO:
				flashIndicator.setImageDrawable(getResources().getDrawable(R.drawable.flash_auto, null));
				break;
			case FLASH_TORCH:
				flashIndicator.setImageDrawable(getResources().getDrawable(R.drawable.torch, null));
				break;
			default:
				break;
		}
		flashIndicator.setColorFilter(Globals.primaryColor);
	}

	private void handleFlashStateUpdate() {
		setFlashButtons();

		if (mUIMainActivityInterface != null && isCameraHardwareReady && !settingUpUI) {
			mUIMainActivityInterface.settingChanged();
		}
	}

	private void handleGridViewSingleClick(AdapterView<?> parent, int position, long id) {
		onRightBarItemClickAction(parent, position, id);
		// Ids -9999 and -10000 skip the haptic tap. The click action itself still runs for them.
		if (id != -9999L && id != -10000L) {
			Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
		}
	}

	private void handleGridViewDoubleClick() {
		if (rightBarIsOpen) {
			openCloseRightBar(false);
		}
	}

	/**
	 * This applies an ISO or shutter grid selection, keeps auto/manual pairing rules for some
	 * drive modes, and switches camera mode when the settings require it.
	 */
	private void onRightBarItemClickAction(AdapterView<?> parent, int position, long id) {
		if (settingUpUI || !isCameraHardwareReady) {
			// Retry once the UI and camera are ready
			mHandler.postDelayed(() -> onRightBarItemClickAction(parent, position, id), 100);
		} else {
			// An exact class comparison is used, so subclasses of these adapters do not get their
			// selection updated.
			if (parent.getAdapter().getClass() == RightBarExpandedListItemAdapter.class) { //ISO/Shutter gridviews
				RightBarExpandedListItemAdapter currentAdapter = (RightBarExpandedListItemAdapter) parent.getAdapter();
				currentAdapter.mSelectedItem = position;
				currentAdapter.notifyDataSetChanged();
			} else if (parent.getAdapter().getClass() == RightBarExpandedImageListItemAdapter.class) {
				RightBarExpandedImageListItemAdapter currentAdapter = (RightBarExpandedImageListItemAdapter) parent.getAdapter();
				currentAdapter.mSelectedItem = position;
				currentAdapter.notifyDataSetChanged();
			}

			CameraModeSettings newSettings = Utils.getCameraModeSettings(Globals.currentCameraMode);
			if (parent == isoGridView) {
				// Index 0 means auto and grid position p is stored as index p + 1, so position -1
				// (the auto button) becomes 0 and the first grid entry becomes 1.
				newSettings.isoIndex = position + 1;
				if (position == -1) {
					Utils.onScreenButton_setState(isoAutoButton, mContext, Utils.BUTTON_STATE.SET, false);
				} else {
					Utils.onScreenButton_setState(isoAutoButton, mContext, Utils.BUTTON_STATE.UNSET, false);
				}
			} else if (parent == shutterGridView) {
				newSettings.shutterIndex = position + 1;
				if (position == -1) {
					Utils.onScreenButton_setState(shutterAutoButton, mContext, Utils.BUTTON_STATE.SET, false);
				} else {
					Utils.onScreenButton_setState(shutterAutoButton, mContext, Utils.BUTTON_STATE.UNSET, false);
				}
			}

			// This is the mode implied by the new WB/ISO/shutter values. The drive-mode coupling
			// below can still override it.
			int theoreticalMode = getCameraModeBasedOnWbISOorShutter(newSettings);

			boolean changedMode = false;

			//In these drive modes ISO and shutter are either both auto or both manual
			if (Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2 || Globals.currentDriveMode == 3 || ((Globals.currentDriveMode == 4 && Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1))) {
				if (parent == isoGridView) {
					if (position == -1 && Utils.getCameraModeSettings(Globals.currentCameraMode).shutterIndex != 0) { //If ISO is auto, shutter also has to be
						newSettings.isoIndex = 0;
						newSettings.shutterIndex = 0;
						theoreticalMode = 0;
					}
				} else if (parent == shutterGridView) {
					if (position == -1 && Utils.getCameraModeSettings(Globals.currentCameraMode).isoIndex != 0) { //If shutter is auto, ISO also has to be
						newSettings.isoIndex = 0;
						newSettings.shutterIndex = 0;
						theoreticalMode = 0;
					}
				}

				// In these drive modes, when only ISO is auto, the current ISO is read for the
				// manual shutter and snapped to a grid index so both end up manual. If there are
				// one or no ISO values, ISO stays at auto.
				if (newSettings.isoIndex == 0 && newSettings.shutterIndex != 0) { //If ISO is set to Auto but shutter isn't
					if (isoValues.size() > 1) {
						if (Globals.currentCameraMode != 3 && Globals.currentCameraMode != 4) {
							theoreticalMode = 2;
						}
						int currentISO = mUIMainActivityInterface.getCurrentIso(theoreticalMode, newSettings.shutterIndex);


						// isoValues is treated as ascending. Values at or below the first entry
						// select index 1.
						if (currentISO <= isoValues.get(0)) {
							newSettings.isoIndex = 1; //Just deselect Auto toggle
						} else if (currentISO >= isoValues.get(isoValues.size() - 1)) {
							newSettings.isoIndex = isoValues.size() - 1; //Set to the last value
						} else {
							int found = 0;
							for (int i = 1; i < isoValues.size() - 2; i++) {
								if (currentISO >= isoValues.get(i - 1) && currentISO < isoValues.get(i + 1)) {
									found = i + 1;
									break;
								}
							}

							newSettings.isoIndex = found;
						}
					}
				} else if (newSettings.isoIndex != 0 && newSettings.shutterIndex == 0) { //If shutter is set to Auto but ISO isn't
					if (Globals.currentCameraMode != 3 && Globals.currentCameraMode != 4) {
						theoreticalMode = 2;
					}
					long currentShutter = mUIMainActivityInterface.getCurrentShutter(theoreticalMode, newSettings.isoIndex);
					// shutterValues is treated as descending (longest exposure first). get(0)
					// throws if the list is empty.
					if (currentShutter >= shutterValues.get(0)) {
						newSettings.shutterIndex = 1; //Just deselect Auto toggle
					} else if (currentShutter <= shutterValues.get(shutterValues.size() - 1)) {
						newSettings.shutterIndex = shutterValues.size() - 1; //Set to the last value
					} else {
						int found = 0;
						for (int i = 1; i < shutterValues.size() - 2; i++) {
							if (currentShutter <= shutterValues.get(i - 1) && currentShutter > shutterValues.get(i + 1)) {
								found = i + 1;
								break;
							}
						}

						newSettings.shutterIndex = found;
					}
				}
			}

			// While the camera mode dial is open or about to open, the mode is not switched, and
			// the settings are saved under the current mode.
			if (Globals.currentCameraMode != theoreticalMode && !hackIsCameraModeDialAboutToOpen && !cameraModeDialIsOpen) {
				changedMode = true;
				Globals.currentCameraMode = theoreticalMode;
			}

			//Save adjusted settings
			Utils.setCameraModeSettings(Globals.currentCameraMode, newSettings);

			// For id -9999 the settings are saved, but no label refresh, settingChanged or mode
			// change follows.
			if (id != -9999L) {
				updateBottomBarWBLabel();

				mUIMainActivityInterface.settingChanged();
				handleIfFullManualMode();
				if (changedMode && !cameraModeDialIsOpen) {
					setCameraMode(theoreticalMode);
				}
			}
		}


	}

	/**
	 * Only modes 0, 1 and 2 can change here. Any other mode is returned unchanged.
	 */
	private int getCameraModeBasedOnWbISOorShutter(CameraModeSettings set) {
		int theoreticalModeNeeded = Globals.currentCameraMode;
		int currentMode = Globals.currentCameraMode;
		if (currentMode == 0) {
			if (set.wbValue > 1 || Globals.isWBLockOn) { //If WB is anything but auto, switch to mode 1
				theoreticalModeNeeded = 1;
			}

			if (set.isoIndex > 0) { //If ISO is anything other than auto, switch to mode 1
				theoreticalModeNeeded = 1;
			}

			if (set.shutterIndex > 0) { //If shutter speed is anything other than auto, switch to mode 2
				theoreticalModeNeeded = 2;
			}
		} else if (currentMode == 1) {
			if (set.wbValue == 1 && !Globals.isWBLockOn && set.isoIndex == 0 && set.shutterIndex == 0) { //If all settings are back to auto, switch back to auto mode
				theoreticalModeNeeded = 0;
			} else if (set.shutterIndex > 0) {
				theoreticalModeNeeded = 2;
			}
		} else if (currentMode == 2) {
			if (set.wbValue == 1 && set.isoIndex == 0 && set.shutterIndex == 0) { //If all settings are back to auto, switch back to auto mode
				theoreticalModeNeeded = 0;
			} else if (set.shutterIndex == 0) {
				theoreticalModeNeeded = 1;
			}
		}
		return theoreticalModeNeeded;
	}

	private void updateBottomBarWBLabel() {
		//Set WB Text
		int usedWBValue = Utils.getCurrentCameraModeSettings().wbValue;
		if (usedWBValue == 1) {
			if (Globals.isWBLockOn) {
				bottomBarWBButton.getChildAt(0).setVisibility(View.GONE);
				bottomBarWBButton.getChildAt(1).setVisibility(View.VISIBLE);
				((ImageView) bottomBarWBButton.getChildAt(1)).setImageDrawable(getResources().getDrawable(R.drawable.lock_icon));
			} else { //AUTO
				bottomBarWBButton.getChildAt(0).setVisibility(View.VISIBLE);
				bottomBarWBButton.getChildAt(1).setVisibility(View.GONE);
			}
		} else if (usedWBValue == 6500) { //Manual
			int usedWBTempValue = Utils.getCurrentCameraModeSettings().manualWBValue;
			int newValue;
			if (usedWBTempValue < Utils.cameraProperties.wbRange.getLower()) {
				newValue = Utils.cameraProperties.wbRange.getLower();
			} else if (usedWBTempValue > Utils.cameraProperties.wbRange.getUpper()) {
				newValue = Utils.cameraProperties.wbRange.getUpper();
			} else {
				newValue = usedWBTempValue;
			}
			bottomBarWBButton.getChildAt(0).setVisibility(View.VISIBLE);
			bottomBarWBButton.getChildAt(1).setVisibility(View.GONE);
		} else { //Preset
			bottomBarWBButton.getChildAt(0).setVisibility(View.GONE);
			bottomBarWBButton.getChildAt(1).setVisibility(View.VISIBLE);
			Drawable toSet = null;

			switch (usedWBValue) {
				case 2:
					toSet = ((ImageView) ((FrameLayout) wbIncandescentButton).getChildAt(0)).getDrawable();
					break;
				case 3:
					toSet = ((ImageView) ((FrameLayout) wbFluorescentButton).getChildAt(0)).getDrawable();
					break;
				case 5:
					toSet = ((ImageView) ((FrameLayout) wbDaylightButton).getChildAt(0)).getDrawable();
					break;
				case 6:
					toSet = ((ImageView) ((FrameLayout) wbCloudyButton).getChildAt(0)).getDrawable();
					break;
			}

			if (toSet != null) {
				// mutate() plus newDrawable() gives the bottom bar its own Drawable instance, so
				// the preset button's drawable is not shared between the two views.
				Drawable newDrawable = toSet.mutate().getConstantState().newDrawable();
				((ImageView) bottomBarWBButton.getChildAt(1)).setImageDrawable(newDrawable);
				((ImageView) bottomBarWBButton.getChildAt(1)).setColorFilter(Globals.primaryColor);
			}
		}
	}
}
