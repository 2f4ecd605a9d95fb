package com.evtetix.proshot2.fragments;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.renderscript.RenderScript;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetix.proshot2.CameraModeSettings;
import com.evtetix.proshot2.CameraRoll;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.AutoFitTextureView;
import com.evtetix.proshot2.views.TargetView;
import java.util.Date;

public class CameraUIFragment extends ProShotViewPagerFragment {
	TargetView focusTarget;
	FrameLayout focusTargetContainer;
	FrameLayout mainContainer;
	FrameLayout aspectRatioBorderLeft;
	FrameLayout aspectRatioBorderRight;
	FrameLayout aspectRatioBorderTop;
	FrameLayout aspectRatioBorderBottom;
	FrameLayout photosButtonContent;
	ImageView photosButtonImageView;
	FrameLayout aeButton;
	FrameLayout aeBrackets;
	TextView photosButtonText;
	FrameLayout viewfinderTouchArea;
	Button manualFocusButton;
	Handler mHandler;
	int PHOTOS_BUTTON_PADDING = 0;
	private Context mContext;
	private boolean isCameraHardwareReady = false;
	private boolean settingUpUI = true;
	int currentOrientation = 1;
	private UIMainActivityInterface mUIMainActivityInterface;

	boolean isDraggingAEPoint = false;

	Date timeAtLastViewfinderTouch = new Date();
	boolean cancelViewfinderTap = false;
	Point lastViewfinderTouchPoint = null;

	RenderScript blurScript = null;
	Bitmap sourceBlurredBitamp = null;
	Bitmap blurredBitmap1 = null;
	Bitmap blurredBitmap2 = null;
	Bitmap blurredBitmap3 = null;
	Bitmap blurredBitmap4 = null;

	ViewGroup blurViewToKeepTrackOf = null;

	private void animateViewUnblur()
	{
		if (getActivity() == null)
			return;

		View viewfinderView = getViewfinderView();
		if (Globals.isViewfinderARenderscriptView)
			viewfinderView = mainContainer.findViewWithTag(Globals.renderscriptTextureViewTag);

		if (viewfinderView == null)
			return;

		AutoFitTextureView viewfinderViewAsTexture = (AutoFitTextureView)viewfinderView;

		ViewGroup thisViewParent = (ViewGroup)viewfinderViewAsTexture.getParent();

		View tempParent = thisViewParent.findViewWithTag("BLUR_VIEW_PARENT_TAG");
		if (tempParent == null)
			return;

		ViewGroup blurViewParent = (ViewGroup)tempParent;

		ImageView blurredImageView = (ImageView)blurViewParent.findViewWithTag("BLUR_VIEW_TAG");
		if (blurredImageView == null)
			return;

		final float downscaleFactor = 6;
		if (currentOrientation == 0) {
			if (Globals.isViewfinderARenderscriptView) {
				// Captures are taken at one sixth of the view size to keep blurring cheap; the int
				// cast truncates, so a 1080 x 1920 view gives a 180 x 320 bitmap.
				sourceBlurredBitamp = viewfinderViewAsTexture.getBitmap(
						viewfinderViewAsTexture.getWidth() / (int)downscaleFactor,
						viewfinderViewAsTexture.getHeight() / (int)downscaleFactor);
				// mirror bitmap
				if (Utils.cameraProperties.sensorOrientation == 270) {
					Matrix matrix = new Matrix();
					if (!Utils.cameraProperties.isFrontCamera)
						matrix.postScale(-1, -1);
					else
						matrix.postScale(-1, 1);
					sourceBlurredBitamp = Bitmap.createBitmap(sourceBlurredBitamp, 0, 0, sourceBlurredBitamp.getWidth(), sourceBlurredBitamp.getHeight(),
							matrix, true);
				}
			} else {
				// Width and height are swapped in this request, and the -90 rotation below turns
				// the result back to the view's proportions: 320 x 180 becomes 180 x 320.
				sourceBlurredBitamp = viewfinderViewAsTexture.getBitmap(
						viewfinderViewAsTexture.getHeight() / (int)downscaleFactor,
						viewfinderViewAsTexture.getWidth() / (int)downscaleFactor);
				// rotate
				Matrix matrix = new Matrix();
				matrix.postRotate(-90);
				sourceBlurredBitamp = Bitmap.createBitmap(sourceBlurredBitamp, 0, 0, sourceBlurredBitamp.getWidth(), sourceBlurredBitamp.getHeight(),
						matrix, true);
			}
		} else if (currentOrientation == 8) {
			if (Globals.isViewfinderARenderscriptView) {
				sourceBlurredBitamp = viewfinderViewAsTexture.getBitmap(
						viewfinderViewAsTexture.getWidth() / (int)downscaleFactor,
						viewfinderViewAsTexture.getHeight() / (int)downscaleFactor);
				// rotate
				Matrix matrix = new Matrix();
				matrix.postRotate(-180);
				// mirror bitmap
				if (Utils.cameraProperties.sensorOrientation == 270) {
					if (!Utils.cameraProperties.isFrontCamera)
						matrix.postScale(-1, -1);
					else
						matrix.postScale(-1, 1);
				}
				sourceBlurredBitamp = Bitmap.createBitmap(sourceBlurredBitamp, 0, 0, sourceBlurredBitamp.getWidth(), sourceBlurredBitamp.getHeight(),
						matrix, true);
			} else {
				// Same swap as the orientation 0 branch, but rotated the opposite way (90 instead
				// of -90).
				sourceBlurredBitamp = viewfinderViewAsTexture.getBitmap(
						viewfinderViewAsTexture.getHeight() / (int)downscaleFactor,
						viewfinderViewAsTexture.getWidth() / (int)downscaleFactor);
				// rotate
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				sourceBlurredBitamp = Bitmap.createBitmap(sourceBlurredBitamp, 0, 0, sourceBlurredBitamp.getWidth(), sourceBlurredBitamp.getHeight(),
						matrix, true);
			}
		} else {
			if (Globals.isViewfinderARenderscriptView) {
				// postScale runs after the 90 degree rotation, so the front camera flips the y
				// axis here rather than the x axis used in the orientation 0 branch.
				sourceBlurredBitamp = viewfinderViewAsTexture.getBitmap(
						viewfinderViewAsTexture.getHeight() / (int)downscaleFactor,
						viewfinderViewAsTexture.getWidth() / (int)downscaleFactor);
				// rotate
				Matrix matrix = new Matrix();
				matrix.postRotate(90);

				// mirror bitmap
				if (Utils.cameraProperties.sensorOrientation == 270) {
					if (!Utils.cameraProperties.isFrontCamera)
						matrix.postScale(-1, -1);
					else
						matrix.postScale(1, -1);
				}
				sourceBlurredBitamp = Bitmap.createBitmap(sourceBlurredBitamp, 0, 0, sourceBlurredBitamp.getWidth(), sourceBlurredBitamp.getHeight(),
						matrix, true);
			} else {
				// Only this case takes the capture as-is, with no rotation or mirroring.
				sourceBlurredBitamp = viewfinderViewAsTexture.getBitmap(
						viewfinderViewAsTexture.getWidth() / (int)downscaleFactor,
						viewfinderViewAsTexture.getHeight() / (int)downscaleFactor);
			}
		}


		if (sourceBlurredBitamp == null || mContext == null)
			return;
		// Each pass blurs the previous pass's output, so the four bitmaps get steadily blurrier
		// and each depends on the one before.
		blurredBitmap1 = Utils.blurBitmap(blurScript, sourceBlurredBitamp, 2, getActivity());
		blurredBitmap2 = Utils.blurBitmap(blurScript, blurredBitmap1, 5, getActivity());
		blurredBitmap3 = Utils.blurBitmap(blurScript, blurredBitmap2, 10, getActivity());
		blurredBitmap4 = Utils.blurBitmap(blurScript, blurredBitmap3, 15, getActivity());

		// The overlay starts at the strongest blur; the helper calls below step it back toward the
		// lightest one.
		blurredImageView.setImageBitmap(blurredBitmap4);

		final int blurAnimationTime = 150;
		// The steps land at 50, 100 and 150 ms; the multiplication in the second delay runs before
		// the integer division, giving 300 / 3 = 100.
		Utils.blurViewAnimationHackHelper(blurViewParent, blurredBitmap3, blurAnimationTime / 3,
				0.1f);
		Utils.blurViewAnimationHackHelper(blurViewParent, blurredBitmap2, blurAnimationTime *
				2 / 3, 0.3f);
		Utils.blurViewAnimationHackHelper(blurViewParent, blurredBitmap1, blurAnimationTime, 0.67f);

		blurredImageView.setTranslationX(viewfinderViewAsTexture.getTranslationX());
		blurredImageView.setTranslationY(viewfinderViewAsTexture.getTranslationY());

		blurredImageView.setScaleX(viewfinderViewAsTexture.getScaleX());
		blurredImageView.setScaleY(viewfinderViewAsTexture.getScaleY());

		final View viewfinderViewConst = viewfinderViewAsTexture;
		final ImageView blurredImageViewConst = blurredImageView;

		// keep the blur overlay aligned with the viewfinder while it fades out
		final int viewfinderUnblurDelaySteps = 30;
		// Thirty updates spaced 5 ms apart, at 0 to 145 ms, cover the fade so the overlay follows
		// any viewfinder movement.
		for (int i = 0; i < viewfinderUnblurDelaySteps; i++) {
			mHandler.postDelayed(() -> {
				blurredImageViewConst.setTranslationX(viewfinderViewConst.getTranslationX());
				blurredImageViewConst.setTranslationY(viewfinderViewConst.getTranslationY());
			}, (int)(i * ((float)blurAnimationTime / viewfinderUnblurDelaySteps)));
		}

		final ViewGroup blurViewParentConst = blurViewParent;
		final ViewGroup thisViewParentConst = thisViewParent;

		// Removal at 200 ms comes after the last blur step at 150 ms, so the overlay is never
		// pulled mid-fade.
		mHandler.postDelayed(() -> {
			thisViewParentConst.removeView(blurViewParentConst);
			blurViewToKeepTrackOf = null;
		}, 200);
	}

	public void updatePhotosButtonThumbnail(Bitmap thumbnail, boolean isAnimate) {
		// Under the lock screen, nothing is shown until something has been captured in this
		// session.
		if (Globals.isLaunchedUnderLock && Globals.hasCapturedMediaSinceResuming == false) {
			return;
		}

		final boolean isImageDNG = CameraRoll.getIsMostRecentImageDNG();

		photosButtonImageView.setAlpha(1f);
		photosButtonImageView.clearAnimation();
		photosButtonImageView.setVisibility(View.VISIBLE);
		photosButtonText.setVisibility(View.GONE);

		// The content is hidden here so animateButtonPop can fade it in from zero alongside the
		// scale-up.
		if (isAnimate)
			photosButtonContent.setAlpha(0f);

		if (isImageDNG) {
			photosButtonImageView.setPadding((int)(1.5 * Globals.oneDP), (int)(1.5 * Globals.oneDP),
					(int)(1.5 * Globals.oneDP), (int)(1.5 * Globals.oneDP));
			// without a usable thumbnail, show the text label instead
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 || thumbnail == null) {
				photosButtonText.setBackgroundColor(Color.DKGRAY);
				photosButtonText.setVisibility(View.VISIBLE);
				photosButtonImageView.setVisibility(View.GONE);
			} else {
				photosButtonImageView.setImageBitmap(null);
				photosButtonImageView.setImageBitmap(thumbnail);
			}
			if (isAnimate)
				animateButtonPop(photosButtonContent);
			else
				photosButtonContent.animate().alpha(1f).setDuration(200).withLayer();
		} else {
			if (thumbnail != null) {
				photosButtonImageView.setPadding((int)(1.5 * Globals.oneDP),
						(int)(1.5 * Globals.oneDP), (int)(1.5 * Globals.oneDP),
						(int)(1.5 * Globals.oneDP));
				photosButtonImageView.setImageBitmap(null);
				photosButtonImageView.setImageBitmap(thumbnail);
				if (isAnimate)
					animateButtonPop(photosButtonContent);
				else
					photosButtonContent.animate().alpha(1f).setDuration(200).withLayer();
			} else {
				photosButtonContent.animate().alpha(1f).setDuration(200).withLayer();
				photosButtonImageView.setPadding(PHOTOS_BUTTON_PADDING, PHOTOS_BUTTON_PADDING,
						PHOTOS_BUTTON_PADDING, PHOTOS_BUTTON_PADDING);
				CameraRoll.getInstance();
				// An empty camera roll clears any stale image; otherwise the current image is
				// kept.
				if (CameraRoll.getNumItems() == 0)
					photosButtonImageView.setImageBitmap(null);
			}
		}

		updateStorageAvailableText();
	}

	/**
	 * Scales up from 0.8 with a strong overshoot; the end action pins alpha at 1 once the
	 * animation ends.
	 */
	private void animateButtonPop(View vg) {
		if (vg == null)
			return;

		vg.clearAnimation();
		vg.setScaleX(0.8f);
		vg.setScaleY(0.8f);

		vg.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(Globals.normalAnimationSpeed).setInterpolator(new OvershootInterpolator(10)).withLayer()
				.withEndAction(() -> {
					vg.setAlpha(1f);
				});
	}

	private void animateButtonImplode(View vg) {
		if (vg == null)
			return;

		vg.clearAnimation();

		vg.animate().scaleX(1f).scaleY(1f).setDuration(Globals.normalAnimationSpeed).setInterpolator(new OvershootInterpolator(10)).withLayer();
		// Shrinks to 0.9 over 250 ms, then the end action grows it back to full size over another
		// 250 ms.
		vg.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).setInterpolator(new DecelerateInterpolator(2f)).withLayer().withEndAction(() -> {
			// animate back to full size
			vg.animate().scaleX(1f).scaleY(1f).setDuration(250).setInterpolator(new DecelerateInterpolator(2f)).withLayer();
		});
	}

	/**
	 * The focus target is always closed, but the camera reset only happens once setup is done, the
	 * hardware is ready and the interface is attached.
	 */
	private void resetFocus() {
		closeFocusTarget();
		if (!settingUpUI && isCameraHardwareReady && mUIMainActivityInterface != null) {
			int totalDelay = 0;
			if (Globals.isManualFocusEnabled) {
				disableManualFocus();
				// The reset request waits 150 ms when manual focus had to be switched off first,
				// so it is sent after that change.
				totalDelay = 150;
			}
			mHandler.postDelayed(() -> {
				if (mUIMainActivityInterface != null)
					mUIMainActivityInterface.requestResetFocus();
			}, totalDelay);
			// save settings immediately
			if (Globals.currentCameraMode == 3
					|| Globals.currentCameraMode == 4) {
				CameraModeSettings settings = Utils.getCurrentCameraModeSettings();
				settings.focusValue = -1;
				Utils.setCameraModeSettings(Globals.currentCameraMode, settings);
			}
			manualFocusButton.setText("MF");
		}
	}

	private void setFocusPoint(Point point) {
		Globals.screenFocusPoint = point;

		if (Globals.isManualFocusEnabled)
			disableManualFocus();

		// Offsets by half the container size so the target is centred on the touch point.
		focusTargetContainer.setTranslationX(point.x - focusTargetContainer.getWidth() / 2);
		focusTargetContainer.setTranslationY(point.y - focusTargetContainer.getHeight() / 2);
		focusTargetContainer.setVisibility(View.VISIBLE);

		Globals.isPFEnabled = true;

		focusTarget.setScaleX(0.67f);
		focusTarget.setScaleY(0.67f);

		focusTarget.animate().scaleX(1f).scaleY(1f).alpha(1f).setInterpolator(new DecelerateInterpolator(2f)).withLayer()
				.setDuration(Globals.ultraFastAnimationSpeed).withLayer();
		int totalDelay = 0;
		if (Globals.isManualFocusEnabled) {
			disableManualFocus();
			mHandler.postDelayed(() -> {
				if (mUIMainActivityInterface != null)
					mUIMainActivityInterface.requestResetFocus();
			}, 100);
			totalDelay = 250;
		}

		// The point is sent as a 0 to 1 fraction of the touch area, after a 250 ms delay if manual
		// focus was on.
		mHandler.postDelayed(() -> {
			if (mUIMainActivityInterface != null)
				mUIMainActivityInterface.requestFocusAtPoint(pointAsPercentageOfScreenAreaAdjustedForUIElementSize(point, focusTargetContainer));
		}, totalDelay);
	}

	private void closeFocusTarget() {
		if (focusTargetContainer.getVisibility() == View.VISIBLE) {
			Globals.isPFEnabled = false;

			// Visibility is set to INVISIBLE only at the end of the animation, so the shrink and
			// fade stay visible.
			focusTarget.animate().scaleX(0.1f).scaleY(0.1f).alpha(0f).setInterpolator(new DecelerateInterpolator(2f))
					.withLayer().setDuration(Globals.fastAnimationSpeed).withLayer().withEndAction(() -> {
				focusTargetContainer.setVisibility(View.INVISIBLE);
			});
			focusTarget.invalidate();
		}
	}

	private void resetAE() {
		// Clearing the flag first makes setAELockInternal take its reset branch, which hides the
		// brackets and requests an AE reset.
		Globals.isAEEnabled = false;
		setAELockInternal(new Point(0, 0));
		aeBrackets.invalidate();
		if (!settingUpUI && mUIMainActivityInterface != null)
			mUIMainActivityInterface.settingChanged();
	}

	/**
	 * Keeps a view of focusView's size fully inside the touch area, in window coordinates.
	 * Example: area at x 0, width 1000, view width 100; origin 980 becomes 950. If the view is
	 * wider than the area, the right and bottom checks run last and win.
	 */
	private Point clampUIElementOriginPointToScreenBoundry(int originX, int originY,
														   View focusView) {
		final int[] aeContainerPos = new int[2];
		viewfinderTouchArea.getLocationInWindow(aeContainerPos);

		// clamp points to not go outside the viewfinder preview area
		if (aeContainerPos[0] > originX - focusView.getWidth() / 2) {
			originX = aeContainerPos[0] + focusView.getWidth() / 2;
		}
		if (aeContainerPos[0] + viewfinderTouchArea.getWidth() < originX + focusView.getWidth() / 2) {
			originX = aeContainerPos[0] + viewfinderTouchArea.getWidth() - focusView.getWidth() / 2;
		}
		if (aeContainerPos[1] > originY - focusView.getHeight() / 2) {
			originY = aeContainerPos[1] + focusView.getHeight() / 2;
		}
		if (aeContainerPos[1] + viewfinderTouchArea.getHeight() < originY + focusView.getHeight() / 2) {
			originY = aeContainerPos[1] + viewfinderTouchArea.getHeight() - focusView.getHeight() / 2;
		}

		Point adjustedPoint = new Point(originX, originY);
		return adjustedPoint;
	}

	/**
	 * Window coordinates are made relative to the touch area, then divided by its size. Example:
	 * area at (0, 200), size 1000 x 1500; point (500, 950) becomes (0.5, 0.5).
	 */
	private PointF pointAsPercentageOfScreenAreaAdjustedForUIElementSize(Point screenPoint,
																		 View focusView) {
		final int[] aeContainerPos = new int[2];
		viewfinderTouchArea.getLocationInWindow(aeContainerPos);

		Point adjustedPoint = new Point();
		adjustedPoint.x = screenPoint.x - aeContainerPos[0];
		adjustedPoint.y = screenPoint.y - aeContainerPos[1];

		// ...and then convert the resulting point to fractions
		PointF p = new PointF((float)adjustedPoint.x / viewfinderTouchArea.getWidth(),
				(float)adjustedPoint.y / viewfinderTouchArea.getHeight());

		// lock the fractions to a value from zero through one
		p.x = Math.max(0, Math.min(1, p.x));
		p.y = Math.max(0, Math.min(1, p.y));

		return p;
	}

	private void setAELock(boolean isAEReset) {
		// The flag is set before the early returns below, so it stays true even when the lock is
		// not applied.
		Globals.isAEEnabled = true;
		// check no widgets are being dragged etc.
		if (!isAEReset) {
			// A drag lock is ignored until 500 ms have passed since the last viewfinder touch, or
			// while the user is zooming.
			if (new Date().getTime() - timeAtLastViewfinderTouch.getTime() < 500)
				return;

			if (lastViewfinderTouchPoint == null)
				return;

			if (mUIMainActivityInterface == null || mUIMainActivityInterface.IsUserZooming())
				return;
		}
		Point screenSize = Utils.getRealScreenSize(mContext);

		int originX;
		int originY;

		if (isAEReset) {
			// The reset point is the centre of the area between the aspect ratio borders. Example:
			// screen 1080 x 2000, left and right 0, top 100, bottom 300 gives (540, 900).
			originX = aspectRatioBorderLeft.getWidth() + (screenSize.x - aspectRatioBorderLeft.getWidth() - aspectRatioBorderRight.getWidth()) / 2;
			originY = aspectRatioBorderTop.getHeight() + (screenSize.y - aspectRatioBorderTop.getHeight() - aspectRatioBorderBottom.getHeight()) / 2;

			// The viewfinder offset goes on x for orientation 0, is subtracted from x for 8, and
			// goes on y otherwise.
			if (currentOrientation == 0)
				originX += getViewfinderPositionOffset();
			else if (currentOrientation != 8)
				originY += getViewfinderPositionOffset();
			else
				originX -= getViewfinderPositionOffset();
		} else {
			isDraggingAEPoint = true;
			cancelViewfinderTap = true;

			originX = lastViewfinderTouchPoint.x;
			originY = lastViewfinderTouchPoint.y;

			Utils.vibrateTap(mainContainer, mContext, isRecordingVideo(), true);
		}

		Point point = new Point(originX, originY);

		setAELockInternal(point);
	}

	private void setAELockInternal(Point point) {
		// The stored AE point is the centre; the brackets' translation below is their top-left
		// corner.
		Globals.aePoint = point;
		int originX = point.x;
		int originY = point.y;

		originX -= aeBrackets.getWidth() / 2;
		originY -= aeBrackets.getHeight() / 2;

		// keep the brackets from going off the top/left edge
		if (originX < 0)
			originX = 0;
		if (originY < 0)
			originY = 0;

		// Hidden brackets first jump to the screen centre at low alpha, so they visibly fly to the
		// new point.
		if (aeBrackets.getVisibility() != View.VISIBLE) {
			// set the position before animating
			Point screenSize = Utils.getRealScreenSize(mContext);
			int bracketsPositionX = screenSize.x / 2 - aeBrackets.getWidth() / 2;
			int bracketsPositionY = screenSize.y / 2 - aeBrackets.getHeight() / 2;
			aeBrackets.setTranslationX(bracketsPositionX);
			aeBrackets.setTranslationY(bracketsPositionY);
			aeBrackets.setAlpha(0.2f);
		}

		aeBrackets.animate().translationX(originX).translationY(originY).alpha(1f).setInterpolator(new DecelerateInterpolator(1f))
				.withLayer().setDuration(Globals.ultraFastAnimationSpeed).withLayer();

		if (Globals.isAEEnabled) {
			// The brackets are only shown and the AE request only sent once the hardware is ready
			// and the interface is attached.
			if (isCameraHardwareReady && point != null && mUIMainActivityInterface != null) {
				aeBrackets.setVisibility(View.VISIBLE);
				mUIMainActivityInterface.requestAEAtPoint(pointAsPercentageOfScreenAreaAdjustedForUIElementSize(point, aeBrackets));
			}

			Utils.onScreenButton_setState(aeButton, mContext, Utils.BUTTON_STATE.SET, false);
			aeButton.setBackground(getResources().getDrawable(R.drawable.transparent, null));
			aeButton.getChildAt(0).setBackground(getResources().getDrawable(R.drawable.onscreen_button_selected, null));
		} else {
			aeBrackets.setVisibility(View.INVISIBLE);
			aeButton.getChildAt(0).setBackground(getResources().getDrawable(R.drawable.transparent, null));

			Utils.onScreenButton_setState(aeButton, mContext, Utils.BUTTON_STATE.UNSET, false);
			aeButton.setBackground(getResources().getDrawable(R.drawable.transparent, null));
			if (isCameraHardwareReady) {
				if (mUIMainActivityInterface != null)
					mUIMainActivityInterface.requestResetAE();
			}
		}
	}
}
