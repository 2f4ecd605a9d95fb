/*
 * Shows the camera capabilities of the device one lens at a time, as a tabbed list of rows
 * (sensor, formats, ISO, shutter, white balance, video modes and more). At start,
 * getCameraProperties queries the Camera2 service once and builds a list of CameraProperties.
 * Rear/front tabs and up to four lens buttons set lensFacingDirection and lensIndex, and each tap
 * calls populateUI. populateUI filters that list by facing, sorts it by focal length and turns the
 * selected lens into label/value pairs through makePropertiesList, then renders them as fading
 * rows. An intro animation must finish before populateUI does anything, and a busy flag drops
 * calls while rows are still fading in.
 */
package com.evtetix.proshotevaluator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraExtensionCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.Size;
import android.util.SizeF;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Single screen that wires the views, plays the intro animation, reads the cameras once and
 * redraws the info list on every tab or lens tap.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Facing filter for the list; only LENS_FACING_BACK and LENS_FACING_FRONT are ever assigned,
     * by the rear and front tabs.
     */
    int lensFacingDirection = CameraCharacteristics.LENS_FACING_BACK;
    /**
     * Position of the selected lens in the focal-length-sorted list of the current facing, and
     * also the index into the four lens button, selector and padding views (0 to 3). populateUI
     * resets it to 0 when it is past the number of lenses shown.
     */
    int lensIndex = 0;
    /**
     * Pixels per density-independent pixel, set in init from the display density; for example
     * density 3.0 makes 5 dp rows use 15 px margins.
     */
    float oneDP = 0;

    /**
     * Value markers: a value containing the check mark gets a green mark, a value equal to the
     * cross is drawn red, and the question mark stands for a state that cannot be known without
     * camera permission.
     */
    final String checkString = "✓";
    final String xString = "✗";
    final String unknownString = "?";

    /**
     * Set at the end of the intro animation; until then populateUI returns without drawing, so
     * early taps or resumes have no effect.
     */
    boolean isSetUp = false;

    /**
     * Scrolled back to the top on each redraw so a new lens is shown from its first row.
     */
    ScrollView containerScrollView;
    TextView enableCameraPermissionText;

    ////////////////////////////////
    // UI VARIABLES

    FrameLayout logoContainer, rearLabelContainer, frontLabelContainer, infoContainer;
    LinearLayout rearFrontButtonsContainer;
    TextView rearLabel, frontLabel;
    View rearLabelUnderline, frontLabelUnderline;

    View lensButtonPadding0, lensButtonPadding1, lensButtonPadding2, lensButtonPadding3;
    FrameLayout lens1ButtonContainer, lens2ButtonContainer, lens3ButtonContainer, lens4ButtonContainer;
    View lens1Selector, lens1Selector2, lens2Selector, lens2Selector2, lens3Selector, lens3Selector2, lens4Selector, lens4Selector2;
    TextView lens1FocalLen, lens2FocalLen, lens3FocalLen, lens4FocalLen;
    LinearLayout innerInfoContainer, lensesContainer;
    TextView evaluatorLabel, hiddenLensWarning;

    FrameLayout getProShotButton, tryProShotButton, getProShotContainer;
    FrameLayout enableCameraPermissionButton;

    ////////////////////////////////

    private ArrayList<CameraProperties> mCameraPropertiesList;
    /**
     * Camera id to (focal length, (characteristics, false)), in the order ids are read. Rebuilt by
     * each getCameraProperties call and handed to every CameraProperties it creates.
     */
    private LinkedHashMap<String, Pair<Integer, Pair<CameraCharacteristics, Boolean>>> mCameraCharacteristicsList = new LinkedHashMap<String, Pair<Integer, Pair<CameraCharacteristics, Boolean>>>();

    /**
     * Views must be looked up before listeners are attached and before init touches them, hence
     * this order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Whenever the system UI visibility changes (for example bars shown by a swipe), the
        // window flags are applied again one second later.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            Handler h = new Handler();
            h.postDelayed(this::setupWindowFlags, 1000);
        });

        setupWindowFlags();

        setupUIVariables();
        setupOnClickListeners();

        init();
    }

    /**
     * Fullscreen with dimming and a black navigation bar; called at creation and again after each
     * system UI change.
     */
    private void setupWindowFlags(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setNavigationBarColor(Color.BLACK); // Changes navigation bar color to black
    }

    /**
     * Set just before the demo activity is launched; the next onResume consumes it to re-read the
     * cameras and redraw.
     */
    boolean hasLeftForDemo = false;
    /**
     * Undoes the fade to 0 and scale to 1.1 that both outbound buttons play on the logo's parent,
     * so the screen is visible again on return. Also counts launches toward the in-app review
     * prompt.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ((ViewGroup)logoContainer.getParent()).setAlpha(1);
        ((ViewGroup)logoContainer.getParent()).setScaleX(1);
        ((ViewGroup)logoContainer.getParent()).setScaleY(1);

        // Only the first resume after launching the demo re-reads camera data; the flag is cleared
        // so later resumes do not repeat the camera queries.
        if(hasLeftForDemo){
            hasLeftForDemo = false;

            // Re-read the camera properties
            mCameraPropertiesList = getCameraProperties();

            // populateUI returns at once if the intro has not finished, so this redraw only takes
            // effect after setup.
            populateUI();
        }

        // Run counter kept in Globals storage, incremented on every resume, not only on a cold
        // start.
        int numTimesAppRunSinceReviewPrompt =
                Globals.getNumTimesAppRunSinceReviewPrompt(getApplicationContext()) + 1;
        Globals.setNumTimesAppRunSinceReviewPrompt(getApplicationContext(), numTimesAppRunSinceReviewPrompt);

        // Fallback used if the package lookup throws; being very large it will normally exceed the
        // stored code and allow a prompt.
        int buildCode = 999999;
        try {
            buildCode =
                    getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
        } catch (Exception ignored) {
        }
        // A prompt needs both more than three counted runs and a version code greater than the one
        // stored at the last prompt, so each version code can prompt at most once. Example: stored
        // code 40, current 41, fifth run, so prompt, and 41 is stored.
        if(numTimesAppRunSinceReviewPrompt > 3){ // If app has run 4 or more times...
            // The code is stored before the request, so a failed review request still uses up this
            // version's prompt.
            if(buildCode > Globals.getBuildCodeAtLastReviewPrompt(getApplicationContext())){ // And if app is the latest build...
                Globals.setBuildCodeAtLastReviewPrompt(getApplicationContext(), buildCode); // Update the build code at last review prompt

                // Play In-App Review: first request a ReviewInfo, then launch the flow with it
                // from this activity.
                ReviewManager manager = ReviewManagerFactory.create(getApplicationContext());
                Task<ReviewInfo> request = manager.requestReviewFlow();
                // Callback runs when the request task completes; on failure nothing is shown and
                // the screen carries on.
                request.addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // We got the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();

                        Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                        flow.addOnCompleteListener(task1 -> {
                            // The flow has finished. The API does not indicate whether the user
                            // reviewed or not, or even whether the review dialog was shown. Thus, no
                            // matter the result, we continue our app flow.
                        });
                    } else {
                        // There was some problem, continue regardless of the result.
                    }
                });
            }
        }
    }

    /**
     * Binds every field to its layout view; must run before setupOnClickListeners and init, which
     * use these fields.
     */
    private void setupUIVariables(){
        logoContainer = findViewById(R.id.logoContainer);
        rearFrontButtonsContainer = findViewById(R.id.rearFrontButtonsContainer);
        infoContainer = findViewById(R.id.infoContainer);
        getProShotContainer = findViewById(R.id.getProShotContainer);

        rearLabelContainer = findViewById(R.id.rearLabelContainer);
        frontLabelContainer = findViewById(R.id.frontLabelContainer);
        rearLabel = findViewById(R.id.rearLabel);
        frontLabel = findViewById(R.id.frontLabel);
        rearLabelUnderline = findViewById(R.id.rearLabelUnderline);
        frontLabelUnderline = findViewById(R.id.frontLabelUnderline);

        lensButtonPadding0 = findViewById(R.id.lensButtonPadding0);
        lens1ButtonContainer = findViewById(R.id.lens1ButtonContainer);
        lens1Selector = findViewById(R.id.lens1Selector);
        lens1Selector2 = findViewById(R.id.lens1Selector2);
        lens1FocalLen = findViewById(R.id.lens1FocalLen);

        lensButtonPadding1 = findViewById(R.id.lensButtonPadding1);
        lens2ButtonContainer = findViewById(R.id.lens2ButtonContainer);
        lens2Selector = findViewById(R.id.lens2Selector);
        lens2Selector2 = findViewById(R.id.lens2Selector2);
        lens2FocalLen = findViewById(R.id.lens2FocalLen);

        lensButtonPadding2 = findViewById(R.id.lensButtonPadding2);
        lens3ButtonContainer = findViewById(R.id.lens3ButtonContainer);
        lens3Selector = findViewById(R.id.lens3Selector);
        lens3Selector2 = findViewById(R.id.lens3Selector2);
        lens3FocalLen = findViewById(R.id.lens3FocalLen);

        lensButtonPadding3 = findViewById(R.id.lensButtonPadding3);
        lens4ButtonContainer = findViewById(R.id.lens4ButtonContainer);
        lens4Selector = findViewById(R.id.lens4Selector);
        lens4Selector2 = findViewById(R.id.lens4Selector2);
        lens4FocalLen = findViewById(R.id.lens4FocalLen);

        innerInfoContainer = findViewById(R.id.innerInfoContainer);
        lensesContainer = findViewById(R.id.lensesContainer);

        getProShotButton = findViewById(R.id.getProShotButton);
        tryProShotButton = findViewById(R.id.tryProShotButton);

        evaluatorLabel = findViewById(R.id.evaluatorLabel);
        hiddenLensWarning = findViewById(R.id.hiddenLensWarning);

        containerScrollView = findViewById(R.id.containerScrollView);

        enableCameraPermissionButton = findViewById(R.id.enableCameraPermissionButton);
        enableCameraPermissionText = findViewById(R.id.enableCameraPermissionText);
    }

    /**
     * Lens buttons set lensIndex to their position 0 to 3; facing tabs also reset lensIndex to 0
     * since the lens lists differ per side. Every handler ends in populateUI, which may drop the
     * redraw while a previous one is still busy.
     */
    private void setupOnClickListeners(){
        lens1ButtonContainer.setOnClickListener(v -> {
            lensIndex = 0;
            populateUI();
        });

        lens2ButtonContainer.setOnClickListener(v -> {
            lensIndex = 1;
            populateUI();
        });

        lens3ButtonContainer.setOnClickListener(v -> {
            lensIndex = 2;
            populateUI();
        });

        lens4ButtonContainer.setOnClickListener(v -> {
            lensIndex = 3;
            populateUI();
        });

        // Switching to rear resets the lens to the first, shortest focal length, entry.
        rearLabelContainer.setOnClickListener(v -> {
            lensIndex = 0;
            lensFacingDirection = CameraCharacteristics.LENS_FACING_BACK;
            populateUI();
        });

        // Same as the rear tab but filters for front lenses.
        frontLabelContainer.setOnClickListener(v -> {
            lensIndex = 0;
            lensFacingDirection = CameraCharacteristics.LENS_FACING_FRONT;
            populateUI();
        });

        // Fades and slightly enlarges the logo's parent, then launches the external
        // PermissionsActivity; onResume restores the fade and re-reads the cameras.
        tryProShotButton.setOnClickListener(v -> {
            ((ViewGroup)logoContainer.getParent()).animate()
                    .alpha(0)
                    .scaleX(1.1f)
                    .scaleY(1.1f)
                    .setDuration(com.evtetix.proshot2.Globals.fastAnimationSpeed)
                    .setDuration(com.evtetix.proshot2.Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2))
                    .withEndAction(() -> {
                        // Set inside the end action so the flag is only raised once the launch
                        // actually happens.
                        hasLeftForDemo = true;
                        Intent intent = new Intent(getApplicationContext(), com.evtetix.proshot2.activities.PermissionsActivity.class);

                        // NEW_TASK is set because the intent is started from the application
                        // context's class reference, outside this activity's task stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    });
        });

        // Same exit animation, then opens the Play Store listing for the other package through an
        // ACTION_VIEW intent.
        getProShotButton.setOnClickListener(v -> ((ViewGroup)logoContainer.getParent()).animate()
                .alpha(0)
                .scaleX(1.1f)
                .scaleY(1.1f)
                .setDuration(com.evtetix.proshot2.Globals.fastAnimationSpeed)
                .setDuration(com.evtetix.proshot2.Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2))
                .withEndAction(() -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evtetix.proshot2"))))
        );

        // Acts only while camera permission is denied: shows the confirmation dialog if the user
        // already refused once, otherwise asks directly with request code 1, which
        // onRequestPermissionsResult handles.
        enableCameraPermissionButton.setOnClickListener(v -> {
            if(checkSelfPermission(Globals.REQUIRED_PERMISSION_CAMERA[0]) == PackageManager.PERMISSION_DENIED){
                if(shouldShowRequestPermissionRationale(Globals.REQUIRED_PERMISSION_CAMERA[0])){ // User has already denied camera permission once
                    PermissionsActivity.CameraPermissionsConfirmationDialog cpcd = new PermissionsActivity.CameraPermissionsConfirmationDialog();

                    cpcd.show(getFragmentManager(), "dialog");
                }else{ // User has not been asked yet
                    requestPermissions(Globals.REQUIRED_PERMISSION_CAMERA, 1);
                }
            }
        });
    }

    /**
     * Prepares labels, hides or shows the install panel, plays the intro and reads the cameras.
     * Also called again after permission is granted, which replays the intro and re-reads every
     * camera.
     */
    private void init(){
        // Visible by default; the lookup below hides it only when the named package is installed,
        // since a missing package throws NameNotFoundException and skips the hide.
        getProShotContainer.setVisibility(View.VISIBLE);
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.evtetix.proshot2", 0);

            getProShotContainer.setVisibility(View.GONE);
        }catch(PackageManager.NameNotFoundException e) {

        }

        hiddenLensWarning.setTypeface(Typeface.MONOSPACE);
        enableCameraPermissionText.setTypeface(Typeface.MONOSPACE);

        // Disabled until the intro reveals it, so taps on the info area do nothing during the
        // animation.
        infoContainer.setEnabled(false);

        evaluatorLabel.setText("Evaluator");
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            evaluatorLabel.setText("Evaluator v" + info.versionName);
        }catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Density is pixels per dp, so 1.0 times density is one dp in pixels.
        oneDP = 1.0f * getApplicationContext().getResources().getDisplayMetrics().density;

        // Tabs, info list and install panel start transparent and fade in after the logo settles.
        rearFrontButtonsContainer.setAlpha(0);
        infoContainer.setAlpha(0);
        getProShotContainer.setAlpha(0);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;

        // Starts the logo near screen centre: half the height minus 45 dp. Example: 2400 px tall
        // at density 3 gives 1200 minus 135, so 1065 px down.
        logoContainer.setTranslationY((screenHeight / 2) - (45 * oneDP));
        logoContainer.setScaleX(0.01f);
        logoContainer.setScaleY(0.01f);
        // Step one pops the logo from 1 percent to full size with overshoot in 500 ms; the end
        // action then slides it to its layout position and schedules the fades.
        logoContainer.animate()
                .scaleX(1).scaleY(1)
                .setInterpolator(new OvershootInterpolator(2))
                .setDuration(500)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Slide starts 500 ms after the pop ends and lasts 1000 ms.
                        logoContainer.animate()
                                .translationY(0)
                                .setInterpolator(new DecelerateInterpolator(5))
                                .setDuration(1000)
                                .setStartDelay(500);

                        // 1250 ms is passed to postDelayed right away, so the panels fade in after
                        // the logo has mostly moved; the field is then reused for the row delay.
                        populateUIDelay = 1250;
                        Handler h = new Handler();
                        // Re-enables the info area and staggers the three panel fades by 0, 150
                        // and 300 ms.
                        h.postDelayed(() -> {
                                    infoContainer.setEnabled(true);

                                    rearFrontButtonsContainer.animate()
                                            .alpha(1)
                                            .setDuration(500);

                                    infoContainer.animate()
                                            .alpha(1)
                                            .setDuration(500)
                                            .setStartDelay(150);

                                    getProShotContainer.animate()
                                            .alpha(1)
                                            .setDuration(500)
                                            .setStartDelay(300);
                                }
                                , populateUIDelay);

                        // Setup is marked done before the first redraw so populateUI no longer
                        // returns early; the 1000 ms start delay makes the rows fade in together
                        // with the panels.
                        isSetUp = true;
                        populateUIDelay = 1000;
                        populateUI();
                    }
                });

        // Read the camera properties
        mCameraPropertiesList = getCameraProperties();
    }

    /**
     * True from the start of a redraw until its last row fade is due; calls in between return at
     * once.
     */
    boolean busyPopulatingFlag = false;
    /**
     * Start delay for the first row fade; populateUI resets it to 0 so only the first redraw after
     * setup waits.
     */
    private int populateUIDelay = 0;
    /**
     * Redraws tabs, lens buttons and info rows for lensFacingDirection and lensIndex from
     * mCameraPropertiesList. Keeps the first three children of innerInfoContainer and replaces
     * everything after them.
     */
    private void populateUI(){
        if(!isSetUp){
            return;
        }
        if(busyPopulatingFlag){
            return;
        }
        busyPopulatingFlag = true;

        // Resets the scroll so the new list starts at its top.
        containerScrollView.scrollTo(0, 0);

        // Rear styling is the default; the block below swaps it when the front tab is active.
        rearLabel.setTextColor(getResources().getColor(R.color.colorAccent));
        rearLabelUnderline.setVisibility(View.VISIBLE);
        frontLabel.setTextColor(Color.WHITE);
        frontLabelUnderline.setVisibility(View.GONE);
        if(lensFacingDirection == CameraCharacteristics.LENS_FACING_FRONT){
            rearLabel.setTextColor(Color.WHITE);
            rearLabelUnderline.setVisibility(View.GONE);
            frontLabel.setTextColor(getResources().getColor(R.color.colorAccent));
            frontLabelUnderline.setVisibility(View.VISIBLE);
        }

        // The permission button is only ever hidden here, once permission is held.
        if (hasPermissionsGranted()) {
            enableCameraPermissionButton.setVisibility(View.GONE);
        }

        // Buttons 2 to 4 start hidden and are shown below once enough lenses of this facing exist;
        // button 1 is always shown.
        lens1ButtonContainer.setVisibility(View.VISIBLE);
        lens2ButtonContainer.setVisibility(View.GONE);
        lens3ButtonContainer.setVisibility(View.GONE);
        lens4ButtonContainer.setVisibility(View.GONE);

        // The four selector views are indexed like lensIndex; only the selected one is shown.
        ArrayList<View> lensSelectors = new ArrayList<>();
        lensSelectors.add(lens1Selector);
        lensSelectors.add(lens2Selector);
        lensSelectors.add(lens3Selector);
        lensSelectors.add(lens4Selector);

        for(View s : lensSelectors){
            s.setVisibility(View.GONE);
        }
        // Uses lensIndex before it is range-checked; the check further down moves the highlight if
        // the index turns out too large.
        lensSelectors.get(lensIndex).setVisibility(View.VISIBLE);

        ArrayList<View> lensSelectors2 = new ArrayList<>();
        lensSelectors2.add(lens1Selector2);
        lensSelectors2.add(lens2Selector2);
        lensSelectors2.add(lens3Selector2);
        lensSelectors2.add(lens4Selector2);

        for(View s : lensSelectors2){
            s.setBackground(getResources().getDrawable(R.drawable.circle_white, null));
        }
        lensSelectors2.get(lensIndex).setBackground(getResources().getDrawable(R.drawable.themed_circle, null));

        // Padding views are hidden and reset to full opacity on every redraw.
        ArrayList<View> lensPaddings = new ArrayList<>();
        lensPaddings.add(lensButtonPadding0);
        lensPaddings.add(lensButtonPadding1);
        lensPaddings.add(lensButtonPadding2);
        lensPaddings.add(lensButtonPadding3);

        for(View v : lensPaddings){
            v.setVisibility(View.GONE);
            v.setAlpha(1);
        }

        // No cameras could be read at all: show an error row
        if(mCameraPropertiesList.size() == 0){
            // Error row for the case where no camera could be read at all; the lens label is set
            // to 0.
            TextView typeString = Utils.generateInfoListTextView(getResources().getString(R.string.error_restart), getApplicationContext(), 13f, Color.WHITE, true);
            TextView infoString = Utils.generateInfoListTextView("", getApplicationContext(), 13f, Color.WHITE, false);

            LinearLayout infoRow = Utils.generateInfoListRow(getApplicationContext(), typeString, infoString, (int)(oneDP * 5));
            innerInfoContainer.addView(infoRow);

            lens1FocalLen.setText("0");
            busyPopulatingFlag = false;
            return;
        }

        // Filtered list of lenses for the active facing, drawn from the CameraProperties front
        // flag.
        ArrayList<CameraProperties> allCameras = new ArrayList<>();

        if(lensFacingDirection == CameraCharacteristics.LENS_FACING_BACK){
            for(CameraProperties properties : mCameraPropertiesList){
                if(!properties.isFrontCamera){
                    allCameras.add(properties);
                }
            }
        }else{
            for(CameraProperties properties : mCameraPropertiesList){
                if(properties.isFrontCamera){
                    allCameras.add(properties);
                }
            }
        }

        // No lens on this side: clear the rows after the first three, add a single message row and
        // release the busy flag right away since no fades are scheduled.
        if(allCameras.size() == 0){
            for(int i = innerInfoContainer.getChildCount() - 1; i > 2; i--){
                innerInfoContainer.removeViewAt(i);
            }
            TextView typeString = Utils.generateInfoListTextView(getResources().getString(R.string.no_cameras_detected), getApplicationContext(), 13f, Color.WHITE, true);
            TextView infoString = Utils.generateInfoListTextView("", getApplicationContext(), 13f, Color.WHITE, false);

            LinearLayout infoRow = Utils.generateInfoListRow(getApplicationContext(), typeString, infoString, (int)(oneDP * 5));
            innerInfoContainer.addView(infoRow);

            lens1FocalLen.setText("0");
            busyPopulatingFlag = false;
            return;
        }

        // Sorted by Utils.CompareFocalLen, so button 1 maps to the first entry it orders and
        // lensIndex positions follow that order.
        allCameras.sort(new Utils.CompareFocalLen());

        boolean allLensesOfficial = true;
        for(CameraProperties properties : allCameras){
            if(!properties.isInOfficialList){
                allLensesOfficial = false;
                break;
            }
        }

        // Example: lens 3 was selected on rear, then a redraw finds only two lenses; the highlight
        // moves from index 2 back to index 0.
        if(lensIndex >= allCameras.size()){
            lensSelectors.get(lensIndex).setVisibility(View.GONE);
            lensSelectors2.get(lensIndex).setBackground(getResources().getDrawable(R.drawable.circle_white, null));
            lensIndex = 0;
            lensSelectors.get(lensIndex).setVisibility(View.VISIBLE);
            lensSelectors2.get(lensIndex).setBackground(getResources().getDrawable(R.drawable.themed_circle, null));
        }

        // A lens not in the official list gets the warning text and an asterisk after its focal
        // length.
        boolean isHiddenLens = false;
        isHiddenLens = !allCameras.get(lensIndex).isInOfficialList;

        if(isHiddenLens){
            hiddenLensWarning.setVisibility(View.GONE);
            hiddenLensWarning.setVisibility(View.VISIBLE);
        }else{
            hiddenLensWarning.setVisibility(View.GONE);
        }

        int numLens = allCameras.size();

        // Each button shows its lens focal length; buttons past the lens count stay hidden.
        if(allCameras.size() > 0){
            CameraProperties camera = allCameras.get(0);
            lens1FocalLen.setText("" + camera.lensFocalLength + (camera.isInOfficialList ? "" : "*"));
        }
        if(allCameras.size() > 1){
            lens2ButtonContainer.setVisibility(View.VISIBLE);

            CameraProperties camera = allCameras.get(1);
            lens2FocalLen.setText("" + camera.lensFocalLength + (camera.isInOfficialList ? "" : "*"));
        }
        if(allCameras.size() > 2){
            lens3ButtonContainer.setVisibility(View.VISIBLE);

            CameraProperties camera = allCameras.get(2);
            lens3FocalLen.setText("" + camera.lensFocalLength + (camera.isInOfficialList ? "" : "*"));
        }
        if(allCameras.size() > 3){
            lens4ButtonContainer.setVisibility(View.VISIBLE);

            CameraProperties camera = allCameras.get(3);
            lens4FocalLen.setText("" + camera.lensFocalLength + (camera.isInOfficialList ? "" : "*"));
        }

        // Rows fade in one after another starting from populateUIDelay; each row and each
        // separator adds 10 ms.
        int delay = populateUIDelay;

        // The first three children are fixed headers; everything after them came from an earlier
        // redraw.
        if(innerInfoContainer.getChildCount() > 3){
            for(int i = innerInfoContainer.getChildCount() - 1; i > 2; i--){
                innerInfoContainer.removeViewAt(i);
            }
        }

        // Insertion order of the map is the display order of the rows.
        LinkedHashMap<String, String> properties = makePropertiesList(allCameras.get(lensIndex));

        // Each entry becomes a row plus a separator; the last separator is removed after the loop.
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            int infoValueColor = Color.WHITE;
            // A value equal to the cross is drawn red; a null value becomes empty so the contains
            // check and text setting below do not receive null.
            if(entry.getValue() != null){
                if(entry.getValue().equals(xString)){
                    infoValueColor = Color.RED;
                }
            }else{
                // Map.Entry.setValue writes through to the LinkedHashMap, so the empty string
                // replaces null in the map itself.
                entry.setValue("");
            }

            TextView typeString = Utils.generateInfoListTextView(entry.getKey(), getApplicationContext(), 13f, Color.WHITE, true);
            TextView infoString = Utils.generateInfoListTextView(entry.getValue(), getApplicationContext(), 13f, infoValueColor, false);

            typeString.setTypeface(Typeface.MONOSPACE);
            infoString.setTypeface(Typeface.MONOSPACE);

            // Rebuilds the text as HTML so only the check mark is green. Example: "✓ 1500K -
            // 9000K" becomes a green mark followed by " 1500K - 9000K".
            if(entry.getValue().contains(checkString)){
                infoString.setText(Html.fromHtml("<font color=#00ff00>" + checkString + "</font>" + infoString.getText().toString().replace(checkString, ""), Html.FROM_HTML_MODE_LEGACY));
            }

            // Rows get 5 dp margins and separators are 1 dp, both converted with oneDP.
            LinearLayout infoRow = Utils.generateInfoListRow(getApplicationContext(), typeString, infoString, (int)(oneDP * 5));
            View infoSeparator = Utils.generateInfoSeparator(getApplicationContext(), (int)(oneDP));

            long fadeInDuration = 300;
            infoRow.setAlpha(0);
            infoRow.animate()
                    .alpha(1)
                    .setDuration(fadeInDuration)
                    .setStartDelay(delay);
            // Example: 1000 ms start and 15 entries gives row fades at 1000, 1020 and so on,
            // ending at a final delay of 1300 ms.
            delay += 10;

            infoSeparator.setAlpha(0);
            infoSeparator.animate()
                    .alpha(1)
                    .setDuration(fadeInDuration)
                    .setStartDelay(delay);
            delay += 10;

            innerInfoContainer.addView(infoRow);
            innerInfoContainer.addView(infoSeparator);
        }
        // Drops the trailing separator added after the last row.
        innerInfoContainer.removeViewAt(innerInfoContainer.getChildCount() - 1);

        // Later redraws, such as tab taps, start their fades immediately.
        populateUIDelay = 0;

        int finalDelay = delay;
        Handler h = new Handler();
        // Clears the busy flag once the last fade is due to start, so taps made during the cascade
        // are ignored.
        h.postDelayed(() -> {
            busyPopulatingFlag = false;
        }, finalDelay);
    }

    /**
     * Turns one CameraProperties into ordered label to text pairs; labels come from string
     * resources in upper case and missing features use the cross or question markers.
     */
    private LinkedHashMap<String, String> makePropertiesList(CameraProperties properties){
        LinkedHashMap<String, String> properties2 = new LinkedHashMap<>();

        // Megapixels from the largest resolution. Example: 4000x3000 gives 12,000,000, divided by
        // 1,000,000 is 12.0 MP.
        double megaPixels = Utils.round(((double)properties.highRes.getWidth() * (double)properties.highRes.getHeight()) / 1000000d, 1);

        int aspectWidth = 1, aspectHeight = 1;

        // Width over height picks a common ratio when it falls in a band: 4000/3000 = 1.333 gives
        // 4:3, 1920/1080 = 1.778 gives 16:9.
        double ar = (double)properties.highRes.getWidth() / (double)properties.highRes.getHeight();
        if(ar > 1.3d && ar < 1.4d){
            aspectWidth = 4;
            aspectHeight = 3;
        }else if(ar > 1.7d && ar < 1.8d){
            aspectWidth = 16;
            aspectHeight = 9;
        }else{
            // Any other ratio goes through Utils.convertDoubleToFraction; a result without a slash
            // is read as the width over 1.
            String asd = Utils.convertDoubleToFraction(ar);

            if(asd.split("/").length < 2){
                aspectWidth = Integer.parseInt(asd.split("/")[0]);
                aspectHeight = 1;
            }else{
                aspectWidth = Integer.parseInt(asd.split("/")[0]);
                aspectHeight = Integer.parseInt(asd.split("/")[1]);
            }
        }

        // Sensor diagonal from the physical width and height by Pythagoras, then millimetres to
        // inches with 0.03937008 per mm.
        SizeF physicalSize = properties.sensorPhysicalSize;
        double diagonalMillimeters = Math.sqrt((physicalSize.getWidth() * physicalSize.getWidth()) + (physicalSize.getHeight() * physicalSize.getHeight()));
        // Example: 6.4 x 4.8 mm gives sqrt(40.96 + 23.04) = 8.0 mm, about 0.315 inch.
        double diagonalInches = diagonalMillimeters * 0.03937008d;

        String diagonalString;
        // One inch or more is written as a fraction of the rounded value; smaller sensors use the
        // "1/x" optical format, so 0.315 inch becomes 1/ followed by about 3.2.
        if(diagonalInches >= 1){
            diagonalString = Utils.convertDoubleToFraction(Utils.round(diagonalInches, 1));
        }else{
            diagonalString = "1/" + Utils.round(1 / diagonalInches, 1);
        }

        // Sensor row combines megapixels, ratio and diagonal over two lines, for example "12.0 MP,
        // [4:3]," then the inch and mm sizes.
        properties2.put(getResources().getString(R.string.sensor).toUpperCase(), "" + megaPixels + " MP, [" + aspectWidth + ":" + aspectHeight + "]," + "\n" + "" + diagonalString + "\" (" + Utils.round(diagonalMillimeters, 2) + "mm)");
        properties2.put("ID", properties.cameraId);

        // JPEG is always listed; HEIC and RAW follow the two flags set in getCameraProperties.
        String formatsString = "JPEG";
        if(properties.supportsHEIC){
            formatsString += ", HEIC";
        }
        if(properties.supportsRAW){
            formatsString += ", RAW (DNG)";
        }

        properties2.put(getResources().getString(R.string.formats).toUpperCase(), formatsString);

        properties2.put(getResources().getString(R.string.resolutions).toUpperCase(), "" + properties.highRes.getWidth() + "x" + properties.highRes.getHeight() + ", " + properties.midRes.getWidth() + "x" + properties.midRes.getHeight() + ", " + properties.lowRes.getWidth() + "x" + properties.lowRes.getHeight());
        // Aperture is printed as f/ followed by the stored value unchanged.
        properties2.put(getResources().getString(R.string.aperture).toUpperCase(), "f/" + properties.lensAperture);

        // An upper ISO of zero or less is treated as no ISO range and shown as the cross.
        if(properties.isoRange.getUpper() > 0){
            properties2.put("ISO", "" + properties.isoRange.getLower() + " - " + properties.isoRange.getUpper());
        }else{
            properties2.put("ISO", xString);
        }

        // Exposure limits are divided by 1e9, so nanoseconds become seconds; the upper limit is
        // rounded to one decimal, the lower one is not rounded.
        double upper = Utils.round(properties.shutterRangeExtended.getUpper() / 1000000000d, 1);
        double lower = properties.shutterRangeExtended.getLower() / 1000000000d;

        // A long exposure under 0.05 s rounds to 0 at one decimal, so two decimals are tried;
        // example: 0.04 s. Only if that is also 0 is shutter shown as unsupported.
        if(upper == 0){
            upper = Utils.round(properties.shutterRangeExtended.getUpper() / 1000000000d, 2);

            if(upper == 0){
                properties2.put(getResources().getString(R.string.shutter).toUpperCase(), xString);
            }else{
                properties2.put(getResources().getString(R.string.shutter).toUpperCase(), Utils.convertDoubleToFraction(upper) + getResources().getString(R.string.seconds_abbrev).toLowerCase() + " - " + Utils.convertDoubleToFraction(lower) + "s");
            }
        }else{
            properties2.put(getResources().getString(R.string.shutter).toUpperCase(), Utils.convertDoubleToFraction(upper) + getResources().getString(R.string.seconds_abbrev).toLowerCase() + " - " + Utils.convertDoubleToFraction(lower) + "s");
        }
        // Starts with AUTO and appends the name of each known white balance mode; the ", "
        // separator is added after every mode, including modes the switch does not name.
        String wbModes = "" + getResources().getString(R.string.auto).toUpperCase();
        // wbModes holds CameraMetadata AWB constants; only incandescent, fluorescent, shade,
        // cloudy daylight and daylight have labels here.
        for(int i : properties.wbModes){
            switch(i){
                case CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT:
                    wbModes += getResources().getString(R.string.wb_incandescent).toUpperCase();
                    break;
                case CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT:
                    wbModes += getResources().getString(R.string.wb_fluorescent).toUpperCase();
                    break;
                case CameraMetadata.CONTROL_AWB_MODE_SHADE:
                    wbModes += getResources().getString(R.string.wb_shade).toUpperCase();
                    break;
                case CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT:
                    wbModes += getResources().getString(R.string.wb_cloudy).toUpperCase();
                    break;
                case CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT:
                    wbModes += getResources().getString(R.string.wb_daylight).toUpperCase();
                    break;
            }

            wbModes += ", ";
        }

        // Drops the trailing ", " the loop leaves after the final mode.
        if(wbModes.length() > 0){
            wbModes = wbModes.substring(0, wbModes.length() - 2);
        }

        properties2.put(getResources().getString(R.string.white_balance).toUpperCase(), wbModes);
        // Manual white balance shows a fixed 1500K to 9000K range when the flag is set.
        properties2.put(getResources().getString(R.string.manual_white_balance).toUpperCase(), properties.supportsMWB ? (checkString + " 1500K - 9000K") : xString);

        // Without camera permission a missing manual focus flag cannot be confirmed, so it shows
        // the question mark instead of the cross.
        properties2.put(getResources().getString(R.string.manual_focus).toUpperCase(), properties.manualFocusSupported ?
                        checkString : (hasPermissionsGranted() ? xString : unknownString));

        properties2.put(getResources().getString(R.string.max_zoom).toUpperCase(), properties.maxZoom + "X");

        String vendorModesString = "";

        // Extension names are only checked on Android 12 (S) and later, where
        // CameraExtensionCharacteristics exists; they are joined with ", ".
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (properties.extendedSceneModes.stream().anyMatch(x -> x == CameraExtensionCharacteristics.EXTENSION_BEAUTY)) {
                vendorModesString += getResources().getString(R.string.vx_beauty).toUpperCase() + ", ";
            }
            if (properties.extendedSceneModes.stream().anyMatch(x -> x == CameraExtensionCharacteristics.EXTENSION_BOKEH)) {
                vendorModesString += getResources().getString(R.string.vx_bokeh).toUpperCase() + ", ";
            }
            if (properties.extendedSceneModes.stream().anyMatch(x -> x == CameraExtensionCharacteristics.EXTENSION_HDR)) {
                vendorModesString += getResources().getString(R.string.vx_hdr).toUpperCase() + ", ";
            }

            if (properties.extendedSceneModes.stream().anyMatch(x -> x == CameraExtensionCharacteristics.EXTENSION_NIGHT)) {
                vendorModesString += getResources().getString(R.string.vx_night).toUpperCase() + ", ";
            }
        }

        // A non-empty mode list selects the trimmed name list; an empty one shows the cross.
        if(properties.extendedSceneModes.size() > 0){
            vendorModesString = vendorModesString.substring(0, vendorModesString.length() - 2);

            properties2.put(getResources().getString(R.string.vendor_extensions).toUpperCase(), vendorModesString);
        }else{
            properties2.put(getResources().getString(R.string.vendor_extensions).toUpperCase(), xString);
        }

        // Lists the noise reduction modes among OFF, MINIMAL and HIGH_QUALITY in that fixed order,
        // comma separated; none found shows the cross.
        String nrModesString = "";
        if (Arrays.stream(properties.supportedNoiseReductionModes).anyMatch(x -> x == CaptureRequest.NOISE_REDUCTION_MODE_OFF)) {
            nrModesString += getResources().getString(R.string.off).toUpperCase() + ", ";
        }
        if (Arrays.stream(properties.supportedNoiseReductionModes).anyMatch(x -> x == CaptureRequest.NOISE_REDUCTION_MODE_MINIMAL)) {
            nrModesString += getResources().getString(R.string.minimal).toUpperCase() + ", ";
        }
        if (Arrays.stream(properties.supportedNoiseReductionModes).anyMatch(x -> x == CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY)) {
            nrModesString += getResources().getString(R.string.high_quality).toUpperCase() + ", ";
        }

        if(nrModesString.length() > 0){
            nrModesString = nrModesString.substring(0, nrModesString.length() - 2);

            properties2.put(getResources().getString(R.string.noise_reduction).toUpperCase(), nrModesString);
        }else{
            properties2.put(getResources().getString(R.string.noise_reduction).toUpperCase(), xString);
        }

        // Edge row is either the fixed pair OFF and HIGH QUALITY or the cross.
        if(properties.supportsEdgeModeHighQuality){
            properties2.put(getResources().getString(R.string.edge_detection).toUpperCase(), getString(R.string.off).toUpperCase() + ", " + getString(R.string.high_quality).toUpperCase());
        }else{
            properties2.put(getResources().getString(R.string.edge_detection).toUpperCase(), xString);
        }

        // Custom aspect ratio is shown as supported for every lens.
        properties2.put(getResources().getString(R.string.custom_aspect_ratio).toUpperCase(),
                checkString);
        properties2.put(getResources().getString(R.string.histogram).toUpperCase(),
                properties.histogramSupported ? checkString : xString);
        properties2.put(getResources().getString(R.string.light_painting).toUpperCase(),
                !properties.lightPaintingSupported ? xString : checkString);

        String videoModesString = "";

        // Each video tier adds a block "size @ min-max Mb/s", a frame rate range and a blank line;
        // bitrates from getVideoBitrate are divided by 1,000,000. Tier numbers 3, 2, 1, 0 are
        // passed for 8K, 4K, 1080P and 720P.
        if(properties.sizeOf8KStream != null){ // 8K is supported
            // Check if 8K at 60 FPS is supported
            int maxFPS = (properties.canDo4320p60 ? 60 : 30);
            // 8K tops out at 60 FPS if the 60 fps flag is set, otherwise 30.
            videoModesString += "8K @ " + properties.getVideoBitrate(3, true)/1000000 + "-"+ properties.getVideoBitrate(3, false)/1000000 + " Mb/s\n24-" + maxFPS + " FPS" + "\n\n";
        }else{ // 8K not supported
            // Without an 8K stream, a size above 4K is labelled by its K value from
            // Utils.getVideoResolutionInTermsOfK, fixed at 24 to 30 FPS.
            if(properties.canDo4KPlus){
                videoModesString += Utils.getVideoResolutionInTermsOfK(properties.maxVideoStreamSize) + "K @ " + properties.getVideoBitrate(3, true)/1000000 + "-"+ properties.getVideoBitrate(3, false)/1000000 + " Mb/s\n24-30 FPS" + "\n\n";
            }
        }
        // A slow motion maximum above 60 replaces the normal cap. Example: slowMo4KMaxFPS 120
        // gives "24-120 FPS"; otherwise the cap is 60 or 30.
        if(properties.sizeOf4KStream != null){ // 4K is supported
            int maxFPS;
            if(properties.slowMo4KMaxFPS > 60){
                maxFPS = properties.slowMo4KMaxFPS;
            }else{
                // Check if 4K at 60 FPS is supported
                maxFPS = properties.canDo2160p60 ? 60 : 30;
            }

            videoModesString += "4K @ " + properties.getVideoBitrate(2, true)/1000000 + "-"+ properties.getVideoBitrate(2, false)/1000000 + " Mb/s\n24-" + maxFPS + " FPS" + "\n\n";
        }
        // 1080P uses the same rule: for example a 240 fps slow motion maximum gives "24-240 FPS".
        if(properties.canDo1080p){ // 1080P is supported
            int maxFPS;
            if(properties.slowMo1080pMaxFPS > 60){
                maxFPS = properties.slowMo1080pMaxFPS;
            }else{
                // Check if 1080P at 60 FPS is supported
                maxFPS = properties.canDo1080p60 ? 60 : 30;
            }

            videoModesString += "1080P @ " + properties.getVideoBitrate(1, true)/1000000 + "-"+ properties.getVideoBitrate(1, false)/1000000 + " Mb/s\n24-" + maxFPS + " FPS" + "\n\n";
        }
        if(properties.canDo720p){ // 720P is supported
            int maxFPS;
            if(properties.slowMo720pMaxFPS > 60){
                maxFPS = properties.slowMo720pMaxFPS;
            }else{
                // Check if 720P at 60 FPS is supported
                maxFPS = properties.canDo720p60 ? 60 : 30;
            }

            videoModesString += "720P @ " + properties.getVideoBitrate(0, true)/1000000 + "-"+ properties.getVideoBitrate(0, false)/1000000 + " Mb/s\n24-" + maxFPS + " FPS" + "\n\n";
        }

        // Removes the final blank line ("\n\n") after the last block; the row is added in both
        // branches, empty when no tier matched.
        if(videoModesString.length() > 0){
            videoModesString = videoModesString.substring(0, videoModesString.length() - 2);

            properties2.put(getResources().getString(R.string.video_mode).toUpperCase(), videoModesString);
        }else{
            properties2.put(getResources().getString(R.string.video_mode).toUpperCase(), videoModesString);
        }

        // H.264 is always supported on Android devices
        properties2.put(getResources().getString(R.string.video_formats).toUpperCase(), "" + "H.264" + (properties.supportsH265 ? ", H.265" : ""));

        // Only the highest timelapse tier is checked; it lists that tier and the lower ones in the
        // fixed text, for example 4K gives "4K, 1080p".
        String timelapseModesString = "";

        if(properties.canDo8KTimelapseVideo){
            timelapseModesString = "8K, 4K, 1080p";
        }else if(properties.canDo4KTimelapseVideo){
            timelapseModesString = "4K, 1080p";
        }else if(properties.canDo1080pTimelapseVideo){
            timelapseModesString = "1080p";
        }else if(properties.canDo720pTimelapseVideo){
            timelapseModesString = "720p";
        }

        // No timelapse tier matched, so the row shows the cross.
        if(timelapseModesString.equals("")){
            properties2.put(getResources().getString(R.string.timelapse_video).toUpperCase(), xString);
        }else{
            properties2.put(getResources().getString(R.string.timelapse_video).toUpperCase(), timelapseModesString);
        }

        // The map is used for display only; populateUI may replace null values in it.
        return properties2;
    }

    /**
     * Queries the Camera2 service and returns one CameraProperties per JPEG-compatible lens id
     * from Utils.getCompatibleLensIds. A lens whose query throws is logged and skipped, so the
     * list can be empty, which populateUI shows as an error row.
     */
    private ArrayList<CameraProperties> getCameraProperties() {
        ArrayList<CameraProperties> propertiesList = new ArrayList<>();

        CameraManager cameraManager;
        // If the service cannot be obtained the empty list is returned and no characteristics map
        // is built.
        try {
            cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        }catch(Exception e){
            e.printStackTrace();

            return propertiesList;
        }

        // Build hidden camera list
        ArrayList<String> hiddenCameras = new ArrayList<>();

        // The map is rebuilt on each call so a re-read after the demo does not keep old entries.
        mCameraCharacteristicsList.clear();

        // First pass over Utils.getAllCameraIds with false: records each id's focal length and
        // characteristics in mCameraCharacteristicsList, with the inner flag initially false.
        ArrayList<String> allCameras2 = Utils.getAllCameraIds(cameraManager, false);
        for(String id : allCameras2){
            try {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);

                int focalLength = Utils.getFocalLengthFrom(characteristics);

                // On Android 11 (R) and later, a logical multi-camera reports its physical lens
                // ids, which are gathered here without duplicates.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES) != null) {
                        if ((Utils.arrayContains(characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES),
                                CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA))) {
                            // Logical camera is present

                            // Add physical camera ids to list
                            for (String physicalId : characteristics.getPhysicalCameraIds()) {
                                if (!hiddenCameras.contains(physicalId)) {
                                    hiddenCameras.add(physicalId);
                                }
                            }
                        }
                    }
                }

                // Put after the logical check, so an exception in either step leaves this id out
                // of the map.
                mCameraCharacteristicsList.put(id, new Pair<>(focalLength, new Pair<>(characteristics, false)));
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        // Check how many front facing and rear facing cameras exist
        int numFrontCamera = 0, numRearCamera = 0;
        // Second pass over Utils.getAllCameraIds with true counts front and rear lenses; ids with
        // other or missing facing are not counted.
        for (String cameraId : Utils.getAllCameraIds(cameraManager, true)) {
            try {
                CameraCharacteristics c = cameraManager.getCameraCharacteristics(cameraId);

                Integer lensFacing = c.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    numFrontCamera++;
                }else if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    numRearCamera++;
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        boolean shouldSkipInnerCamera = false;
        boolean shouldSkipOuterCamera;

        // More than one lens on a side sets that side's skip flag passed to every
        // CameraProperties. Example: two rear lenses and one front give outer true and inner
        // false.
        shouldSkipInnerCamera = numFrontCamera > 1;
        shouldSkipOuterCamera = numRearCamera > 1;

        // Third pass: only ids Utils.getCompatibleLensIds returns for JPEG become entries.
        ArrayList<String> allCameras = Utils.getCompatibleLensIds(cameraManager, ImageFormat.JPEG, true, false);

        for(String id : allCameras){
            try {
                CameraCharacteristics c = cameraManager.getCameraCharacteristics(id);
                StreamConfigurationMap map = c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                int focalLengthInt = Utils.getFocalLengthFrom(c);

                int supportedImageFormat;
                Size supportedImageResolution;

                // JPEG is the format kept when no other format reports a larger maximum size.
                supportedImageFormat = ImageFormat.JPEG;

                // Pick the image format with the largest output resolution
                Size maxSizeImageFormats = new Size(0, 0);
                // Tracks the format with the most output pixels; the comparison is strict, so on a
                // tie the earlier format in the array (JPEG before YUV, before HEIC) is kept.
                int maxSizeImageFormat = supportedImageFormat;

                boolean supportsHEIC = false;
                boolean supportsRAW = false;

                int[] formats = new int[]{ImageFormat.JPEG, ImageFormat.YUV_420_888};

                // Also check for HEIC
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Android 10 (Q) and later, HEIC is added to the candidate formats only
                    // when the stream map lists it as an output.
                    boolean supportsHeicOutput = false;
                    int[] outputFormats = map.getOutputFormats();
                    for (int i = 0; i < outputFormats.length; i++) {
                        if (outputFormats[i] == ImageFormat.HEIC) {
                            supportsHeicOutput = true;
                            break;
                        }
                    }

                    if (supportsHeicOutput) {
                        formats = new int[]{ImageFormat.JPEG, ImageFormat.YUV_420_888, ImageFormat.HEIC};
                    }
                }

                // Example: JPEG max 4000x3000 and YUV max 4000x3000 tie, so JPEG stays; a HEIC max
                // of 8000x6000 would win.
                for(int format : formats){
                    Size size = Utils.getMaxImageOutputResolution(c, format);

                    if(Utils.getTotalSize(size) > Utils.getTotalSize(maxSizeImageFormats)){
                        maxSizeImageFormats = size;
                        maxSizeImageFormat = format;
                    }
                }

                // The winning format drives the CameraProperties and the three resolutions below.
                supportedImageFormat = maxSizeImageFormat;
                supportedImageResolution = maxSizeImageFormats;

                // Dynamic check for YUV support as a last resort
                Size[] imageSizes = map.getOutputSizes(ImageFormat.YUV_420_888);
                // Both flags follow only the presence of YUV_420_888 output sizes in the stream
                // map.
                if(imageSizes != null && imageSizes.length != 0){
                    supportsHEIC = true;
                    supportsRAW = true;
                }

                // The constructor receives the shared characteristics map and skip flags along
                // with the chosen format and focal length.
                CameraProperties properties = new CameraProperties(this, c, id, supportedImageFormat, focalLengthInt, shouldSkipInnerCamera, shouldSkipOuterCamera, supportsHEIC, supportsRAW, mCameraCharacteristicsList);

                // The aspect ratio of the largest output in the chosen format is passed so the
                // three resolution levels are picked at that ratio by
                // Utils.getImageFormatResolution.
                Size maxImageResolution = Utils.getMaxImageOutputResolution(c, supportedImageFormat);
                float aspectRatio = (float)maxImageResolution.getWidth() / (float)maxImageResolution.getHeight();

                // HIGH, MID and LOW resolutions are set on the object after construction;
                // makePropertiesList reads all three.
                properties.highRes = Utils.getImageFormatResolution(c, Globals.IMAGE_RESOLUTION_STATE.HIGH, supportedImageFormat, aspectRatio);
                properties.midRes = Utils.getImageFormatResolution(c, Globals.IMAGE_RESOLUTION_STATE.MID, supportedImageFormat, aspectRatio);
                properties.lowRes = Utils.getImageFormatResolution(c, Globals.IMAGE_RESOLUTION_STATE.LOW, supportedImageFormat, aspectRatio);

                // Only lenses whose every step above succeeded are added; an exception anywhere in
                // the block skips just that lens.
                propertiesList.add(properties);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return propertiesList;
    }

    /**
     * Request code 1 comes from the permission button; other codes go to the superclass. In every
     * case, if permission is now held, init runs again to reread cameras and replay the intro.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        switch (requestCode) {
            case 1: {
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        // Rerunning init also resets the panels to transparent and replays the logo animation
        // before rows are redrawn.
        if (hasPermissionsGranted()) {
            init();
        }
    }

    /**
     * True only when every permission in Globals.REQUIRED_PERMISSION_CAMERA is granted; it returns
     * false at the first one that is not.
     */
    public boolean hasPermissionsGranted() {
        for (String permission : Globals.REQUIRED_PERMISSION_CAMERA) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
