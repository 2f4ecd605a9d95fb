/*
 * Shows a screen that asks for camera, photo-storage, microphone and location permissions, or
 * passes straight on when the required list from Globals is already granted. onCreate binds the
 * views and wires each button to a runtime request: code 1 for camera, photos and microphone, and
 * 22 for location. After a one-second delay it reveals the buttons with staggered animations.
 * Every result comes back through onRequestPermissionsResult, which stores the location choice,
 * refreshes the buttons through updateButtons and leaves once every required permission is
 * granted. The nested dialog re-requests permissions when the system says a rationale should be
 * shown, and isFinishing keeps the next button's exit from running twice.
 */
package com.evtetix.proshot2.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.legacy.app.ActivityCompat;

import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.Utils;

/**
 * Extends the platform Activity rather than a compat class, so checkSelfPermission,
 * requestPermissions and shouldShowRequestPermissionRationale are the framework methods, which
 * exist from API 23.
 */
public class PermissionsActivity
        extends Activity {

    LinearLayout buttonsContainer;
    LinearLayout iconContainer;

    TextView requiredPermissionsText;
    Button cameraButton;
    Button photosButton;

    Button microhponeButton;

    TextView optionalPermissionsText;
    Button locationButton;

    /**
     * A frame whose first child is the Button that updateButtons restyles and relabels; the click
     * listener is on the frame itself.
     */
    FrameLayout nextButton;

    /**
     * Made fully transparent in onCreate before the buttons appear.
     */
    LinearLayout thankYouAndNextContainer;

    /**
     * Root view that the next button fades and zooms out before this screen finishes.
     */
    RelativeLayout permissionsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both global setups run before the early exit below, so they happen whether or not this
        // screen is actually shown.
        Globals.oneDP = Utils.convertDpToPixelFirstCall(1, getApplicationContext());

        Globals.getInstance().init(this);

        // Fast path: if every required permission is already granted, go on at once.
        // OnBoardingActivity is chosen while the SHOWN_USER_ONBOARDING flag is false, otherwise
        // MainActivity.
        if (hasPermissionsGranted(Globals.getRequiredCameraPermissionsList(), this)) {
            Intent intent = new Intent(PermissionsActivity.this, MainActivity.class);
            if (!Globals.userPrefs.getUserPrefsBoolean("SHOWN_USER_ONBOARDING")) {
                intent = new Intent(PermissionsActivity.this, OnBoardingActivity.class);
            }
            // CLEAR_TOP brings an existing instance of the target forward and closes the
            // activities above it in the task. The return after finish keeps the layout from being
            // inflated for a screen that is closing.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_permissions_page);

        permissionsContainer = findViewById(R.id.permissionsContainer);

        buttonsContainer = findViewById(R.id.buttonsContainer);
        iconContainer = findViewById(R.id.iconContainer);
        requiredPermissionsText = findViewById(R.id.requiredPermissionsText);
        cameraButton = findViewById(R.id.cameraButton);
        photosButton = findViewById(R.id.photosButton);
        microhponeButton = findViewById(R.id.microphoneButton);
        optionalPermissionsText = findViewById(R.id.optionalPermissionsText);
        locationButton = findViewById(R.id.locationButton);
        nextButton = findViewById(R.id.nextButton);

        thankYouAndNextContainer = findViewById(R.id.thankYouAndNextContainer);
        thankYouAndNextContainer.setAlpha(0.f);

        // The next frame starts disabled; its listener below still makes its own check before
        // leaving.
        nextButton.setEnabled(false);

        // Acts only while the camera permission is denied, so tapping a granted button does
        // nothing. When a rationale is due the dialog opens first; otherwise the system prompt
        // opens directly with code 1.
        cameraButton.setOnClickListener(v -> {
            if (checkSelfPermission(Globals.REQUIRED_PERMISSION_CAMERA[0]) == PackageManager.PERMISSION_DENIED) {
                if (shouldShowRequestPermissionRationale(Globals.REQUIRED_PERMISSION_CAMERA)) {
                    // No arguments are set, so the dialog's retry asks for the full required list
                    // rather than the camera alone.
                    new CameraPermissionsConfirmationDialog().show(getFragmentManager(), FRAGMENT_DIALOG);
                } else {
                    requestPermissions(Globals.REQUIRED_PERMISSION_CAMERA, 1);
                }
            }
        });

        // Same flow as the camera button, except that the dialog receives the microphone array
        // under "permissions", so its retry asks for that permission alone.
        microhponeButton.setOnClickListener(v -> {
            if (checkSelfPermission(Globals.OPTIONAL_PERMISSION_RECORD_AUDIO[0]) == PackageManager.PERMISSION_DENIED) {
                if (shouldShowRequestPermissionRationale(Globals.OPTIONAL_PERMISSION_RECORD_AUDIO)) {
                    CameraPermissionsConfirmationDialog dialog = new CameraPermissionsConfirmationDialog();
                    Bundle args = new Bundle();
                    args.putStringArray("permissions", Globals.OPTIONAL_PERMISSION_RECORD_AUDIO);
                    dialog.setArguments(args);
                    dialog.show(getFragmentManager(), FRAGMENT_DIALOG);
                } else {
                    requestPermissions(Globals.OPTIONAL_PERMISSION_RECORD_AUDIO, 1);
                }
            }
        });

        // Picks the array that gates photo access by OS level: READ_MEDIA_IMAGES from API 33,
        // READ_EXTERNAL_STORAGE on API 30 to 32, and WRITE_EXTERNAL_STORAGE below 30. For example,
        // a device on API 31 gets the read-storage array. updateButtons uses the same split, so
        // the checkmark follows what was asked.
        photosButton.setOnClickListener(v -> {
            String[] permission = Globals.REQUIRED_PERMISSION_WRITE_EXTERNAL_STORAGE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permission = Globals.REQUIRED_PERMISSION_READ_MEDIA_IMAGES;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                permission = Globals.REQUIRED_PERMISSION_READ_EXTERNAL_STORAGE;
            }
            // Only the first entry of the chosen array decides whether to ask, but the whole array
            // goes to the rationale check and to the request.
            if (checkSelfPermission(permission[0]) == PackageManager.PERMISSION_DENIED) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    // Without arguments the dialog's retry requests the full required list.
                    new CameraPermissionsConfirmationDialog().show(getFragmentManager(), FRAGMENT_DIALOG);
                } else {
                    requestPermissions(permission, 1);
                }
            }
        });

        // Location skips the rationale dialog. Code 22 makes onRequestPermissionsResult store the
        // outcome as a preference.
        locationButton.setOnClickListener(v -> {
            if (checkSelfPermission(Globals.OPTIONAL_PERMISSION_LOCATION[0]) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(Globals.OPTIONAL_PERMISSION_LOCATION, 22);
            }
        });

        // canRunApp becomes true as soon as any one entry of the required list is granted. For
        // example, camera granted and storage denied still lets the exit run.
        // onRequestPermissionsResult, by contrast, needs all of them.
        nextButton.setOnClickListener(v -> {
            boolean canRunApp = false;
            for (int i = 0; i < Globals.getRequiredCameraPermissionsList().length; i++) {
                if (checkSelfPermission(Globals.getRequiredCameraPermissionsList()[i]) == PackageManager.PERMISSION_GRANTED) {
                    canRunApp = true;
                }
            }

            if (canRunApp) {
                // Set before the animation starts, so repeated taps while it runs return here and
                // start nothing more.
                if (isFinishing) {
                    return;
                }
                isFinishing = true;
                // The second setDuration overrides the first, so the fade to 0 and the 1.1x zoom
                // last normalAnimationSpeed. The end action runs only once that animation
                // completes.
                permissionsContainer.animate().alpha(0).scaleX(1.1f).scaleY(1.1f).setDuration(Globals.fastAnimationSpeed).setDuration(Globals.normalAnimationSpeed).setInterpolator(new DecelerateInterpolator(2)).withEndAction(() -> {

                    // As task root, finishing would leave nothing behind this screen, so
                    // OnBoardingActivity is started first. Otherwise finishing returns to
                    // whichever activity lies below.
                    if (PermissionsActivity.this.isTaskRoot()) {
                        // Start the app if it's not yet running
                        Intent intent = new Intent(getApplicationContext(), OnBoardingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    PermissionsActivity.this.finish();
                });
            }

        });

        // ARGB colour with alpha 1 of 255: black that is almost fully transparent.
        getWindow().setNavigationBarColor(Color.parseColor("#01000000"));

        // The buttons stay invisible for 1000 ms on a Handler bound to the main thread's looper.
        // They then become visible, play the entry animation and get their first state and labels
        // from updateButtons.
        buttonsContainer.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(() -> {

            buttonsContainer.setVisibility(View.VISIBLE);
            showButtons();
            updateButtons();
        }, 1000);
    }

    /**
     * Only ever set to true in this class, once the exit animation begins.
     */
    boolean isFinishing = false;

    /**
     * Code 1 needs nothing extra here. Code 22 saves whether the first result was granted into
     * USER_PREFS_USE_LOCATION, but only when the results have as many entries as the location
     * list, so an interrupted request with empty results saves nothing. Any other code goes to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: break;
            case 22: {
                if (grantResults.length == Globals.OPTIONAL_PERMISSION_LOCATION.length) {
                    Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_USE_LOCATION", grantResults[0] == PackageManager.PERMISSION_GRANTED);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // Runs for every result, denials included, so each button reflects the current grants.
        updateButtons();

        // Every required permission must be granted to go on. If any is still denied, the screen
        // stays open so the remaining permissions can be granted.
        boolean canRunApp = true;
        for (int i = 0; i < Globals.getRequiredCameraPermissionsList().length; i++) {
            if (checkSelfPermission(Globals.getRequiredCameraPermissionsList()[i]) == PackageManager.PERMISSION_DENIED) {
                canRunApp = false;
            }
        }
        // Same destination choice as the fast path in onCreate.
        if (canRunApp) {
            Intent intent = new Intent(PermissionsActivity.this, MainActivity.class);
            if (!Globals.userPrefs.getUserPrefsBoolean("SHOWN_USER_ONBOARDING")) {
                intent = new Intent(PermissionsActivity.this, OnBoardingActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * For each button, a granted permission gives the SET state and "✓ " before the label, while a
     * denied one gives UNSET and the plain label. Only the first entry of each permission array is
     * checked. The cast below requires the next frame's first child to be a Button, or it throws
     * ClassCastException.
     */
    private void updateButtons() {
        if (checkSelfPermission(Globals.REQUIRED_PERMISSION_CAMERA[0]) == PackageManager.PERMISSION_GRANTED) {
            Utils.onScreenButton_setState(cameraButton, getApplicationContext(), Utils.BUTTON_STATE.SET, true);
            cameraButton.setText("✓ " + getString(R.string.camera));
        } else {
            Utils.onScreenButton_setState(cameraButton, getApplicationContext(), Utils.BUTTON_STATE.UNSET, false);
            cameraButton.setText(getString(R.string.camera));
        }

        if (checkSelfPermission(Globals.OPTIONAL_PERMISSION_RECORD_AUDIO[0]) == PackageManager.PERMISSION_GRANTED) {
            Utils.onScreenButton_setState(microhponeButton, getApplicationContext(), Utils.BUTTON_STATE.SET, true);
            microhponeButton.setText("✓ " + getString(R.string.microphone));
        } else {
            Utils.onScreenButton_setState(microhponeButton, getApplicationContext(), Utils.BUTTON_STATE.UNSET, false);
            microhponeButton.setText(getString(R.string.microphone));
        }

        // Same OS-level split as the photos click handler, so the button reflects the permission
        // that was requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Globals.REQUIRED_PERMISSION_READ_MEDIA_IMAGES[0]) == PackageManager.PERMISSION_GRANTED) {
                Utils.onScreenButton_setState(photosButton, getApplicationContext(), Utils.BUTTON_STATE.SET, true);
                photosButton.setText("✓ " + getString(R.string.photos));
            } else {
                Utils.onScreenButton_setState(photosButton, getApplicationContext(), Utils.BUTTON_STATE.UNSET, false);
                photosButton.setText(getString(R.string.photos));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (checkSelfPermission(Globals.REQUIRED_PERMISSION_READ_EXTERNAL_STORAGE[0]) == PackageManager.PERMISSION_GRANTED) {
                Utils.onScreenButton_setState(photosButton, getApplicationContext(), Utils.BUTTON_STATE.SET, true);
                photosButton.setText("✓ " + getString(R.string.photos));
            } else {
                Utils.onScreenButton_setState(photosButton, getApplicationContext(), Utils.BUTTON_STATE.UNSET, false);
                photosButton.setText(getString(R.string.photos));
            }
        } else {
            if (checkSelfPermission(Globals.REQUIRED_PERMISSION_WRITE_EXTERNAL_STORAGE[0]) == PackageManager.PERMISSION_GRANTED) {
                Utils.onScreenButton_setState(photosButton, getApplicationContext(), Utils.BUTTON_STATE.SET, true);
                photosButton.setText("✓ " + getString(R.string.photos));
            } else {
                Utils.onScreenButton_setState(photosButton, getApplicationContext(), Utils.BUTTON_STATE.UNSET, false);
                photosButton.setText(getString(R.string.photos));
            }
        }

        if (checkSelfPermission(Globals.OPTIONAL_PERMISSION_LOCATION[0]) == PackageManager.PERMISSION_GRANTED) {
            Utils.onScreenButton_setState(locationButton, getApplicationContext(), Utils.BUTTON_STATE.SET, true);
            locationButton.setText("✓ " + getString(R.string.location));
        } else {
            Utils.onScreenButton_setState(locationButton, getApplicationContext(), Utils.BUTTON_STATE.UNSET, false);
            locationButton.setText(getString(R.string.location));
        }

        // Typeface and the next label are applied again on every refresh, not only the first time.
        cameraButton.setTypeface(Typeface.MONOSPACE);
        photosButton.setTypeface(Typeface.MONOSPACE);
        microhponeButton.setTypeface(Typeface.MONOSPACE);
        locationButton.setTypeface(Typeface.MONOSPACE);
        ((Button) nextButton.getChildAt(0)).setTypeface(Typeface.MONOSPACE);
        ((Button) nextButton.getChildAt(0)).setText(getString(R.string.next));

    }

    /**
     * Array overload of the platform method: it returns true as soon as any one permission needs a
     * rationale, and false for an empty array.
     */
    private boolean shouldShowRequestPermissionRationale(String[] permissions) {
        for (String permission : permissions) {
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Tag under which each confirmation dialog is added to the fragment manager.
     */
    private static final String FRAGMENT_DIALOG = "dialog";

    /**
     * Lets another activity request location with the same code 22. The result goes to that
     * activity's own onRequestPermissionsResult, not to this class.
     */
    public static void requestLocationPermission(Activity activity) {
        activity.requestPermissions(Globals.OPTIONAL_PERMISSION_LOCATION, 22);
    }

    /**
     * Returns false at the first permission that is not granted and true only when all are
     * granted, which includes an empty array. It takes any Context, so it can run before an
     * activity has a layout.
     */
    public static boolean hasPermissionsGranted(String[] permissions, Context activityContext) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activityContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Explains the request and, on the positive button, requests the permissions given in its
     * arguments, or else the full required list, again with code 1.
     */
    public static class CameraPermissionsConfirmationDialog extends DialogFragment {
        /**
         * getActivity is checked because the click can arrive after the fragment has been
         * detached. The request uses code 1, so its result reaches the host's
         * onRequestPermissionsResult and, when the host is PermissionsActivity, the all-granted
         * check there.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Dialog_Alert)
                    .setMessage(R.string.request_permission)
                    .setPositiveButton(getString(R.string.retry), (dialog, which) -> {
                        Activity activity = getActivity();
                        if (activity != null) {
                            String[] permissions = Globals.getRequiredCameraPermissionsList();
                            Bundle args = getArguments();
                            if (args != null && args.getStringArray("permissions") != null) {
                                permissions = args.getStringArray("permissions");
                            }
                            activity.requestPermissions(permissions, 1);
                        }
                    })
                    .create();
        }
    }

    /**
     * Each view slides up 60 dp into place while fading in. Because setDuration on an AnimationSet
     * is pushed down to its children, both the slide and the fade run for 400 ms. Start offsets
     * stagger the entries: the icon at 0 ms, the required-permissions text at 100, camera at 200,
     * and then photos, microphone, the optional text and location together at 300.
     */
    private void showButtons() {
        TranslateAnimation slide = new TranslateAnimation(0, 0, Utils.convertDpToPixel(60), 0);
        slide.setInterpolator(new DecelerateInterpolator(2));
        slide.setDuration(400);
        TranslateAnimation slide2 = new TranslateAnimation(0, 0, Utils.convertDpToPixel(60), 0);
        slide2.setInterpolator(new DecelerateInterpolator(2));
        slide2.setDuration(400);
        TranslateAnimation slide3 = new TranslateAnimation(0, 0, Utils.convertDpToPixel(60), 0);
        slide3.setInterpolator(new DecelerateInterpolator(2));
        slide3.setDuration(400);
        TranslateAnimation slide4 = new TranslateAnimation(0, 0, Utils.convertDpToPixel(60), 0);
        slide4.setInterpolator(new DecelerateInterpolator(2));
        slide4.setDuration(400);
        TranslateAnimation slide5 = new TranslateAnimation(0, 0, Utils.convertDpToPixel(60), 0);
        slide5.setInterpolator(new DecelerateInterpolator(2));
        slide5.setDuration(400);
        TranslateAnimation slide6 = new TranslateAnimation(0, 0, Utils.convertDpToPixel(60), 0);
        slide6.setInterpolator(new DecelerateInterpolator(2));
        slide6.setDuration(400);
        TranslateAnimation slide7 = new TranslateAnimation(0, 0, Utils.convertDpToPixel(60), 0);
        slide7.setInterpolator(new DecelerateInterpolator(2));
        slide7.setDuration(400);
        TranslateAnimation slide8 = new TranslateAnimation(0, 0, Utils.convertDpToPixel(60), 0);
        slide8.setInterpolator(new DecelerateInterpolator(2));
        slide8.setDuration(400);

        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(100);
        AlphaAnimation fadeIn2 = new AlphaAnimation(0, 1);
        fadeIn2.setDuration(100);
        AlphaAnimation fadeIn3 = new AlphaAnimation(0, 1);
        fadeIn3.setDuration(100);
        AlphaAnimation fadeIn4 = new AlphaAnimation(0, 1);
        fadeIn4.setDuration(100);
        AlphaAnimation fadeIn5 = new AlphaAnimation(0, 1);
        fadeIn5.setDuration(100);
        AlphaAnimation fadeIn6 = new AlphaAnimation(0, 1);
        fadeIn6.setDuration(100);
        AlphaAnimation fadeIn7 = new AlphaAnimation(0, 1);
        fadeIn7.setDuration(100);
        AlphaAnimation fadeIn8 = new AlphaAnimation(0, 1);
        fadeIn8.setDuration(100);

        AnimationSet firstSet = new AnimationSet(true);
        firstSet.setDuration(400);
        firstSet.addAnimation(slide);
        firstSet.addAnimation(fadeIn);
        AnimationSet secondSet = new AnimationSet(true);
        secondSet.setDuration(400);
        secondSet.addAnimation(slide2);
        secondSet.setStartOffset(100);
        secondSet.addAnimation(fadeIn2);
        AnimationSet thirdSet = new AnimationSet(true);
        thirdSet.setDuration(400);
        thirdSet.addAnimation(slide3);
        thirdSet.setStartOffset(200);
        thirdSet.addAnimation(fadeIn3);
        AnimationSet fourthSet = new AnimationSet(true);
        fourthSet.setDuration(400);
        fourthSet.addAnimation(slide4);
        fourthSet.setStartOffset(300);
        fourthSet.addAnimation(fadeIn4);
        AnimationSet fifthSet = new AnimationSet(true);
        fifthSet.setDuration(400);
        fifthSet.addAnimation(slide5);
        fifthSet.setStartOffset(300);
        fifthSet.addAnimation(fadeIn5);
        AnimationSet sixthSet = new AnimationSet(true);
        sixthSet.setDuration(400);
        sixthSet.addAnimation(slide6);
        sixthSet.setStartOffset(300);
        sixthSet.addAnimation(fadeIn6);
        AnimationSet seventhSet = new AnimationSet(true);
        seventhSet.setDuration(400);
        seventhSet.addAnimation(slide7);
        seventhSet.setStartOffset(300);
        seventhSet.addAnimation(fadeIn7);
        AnimationSet eightSet = new AnimationSet(true);
        eightSet.setDuration(400);
        eightSet.addAnimation(slide8);
        eightSet.setStartOffset(300);
        eightSet.addAnimation(fadeIn8);

        iconContainer.startAnimation(firstSet);

        requiredPermissionsText.startAnimation(secondSet);
        cameraButton.startAnimation(thirdSet);
        photosButton.startAnimation(fourthSet);
        microhponeButton.startAnimation(fifthSet);

        optionalPermissionsText.startAnimation(sixthSet);
        locationButton.startAnimation(seventhSet);

    }

}
