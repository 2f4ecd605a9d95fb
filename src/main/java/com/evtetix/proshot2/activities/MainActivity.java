package com.evtetix.proshot2.activities;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.TotalCaptureResult;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evtetix.proshot2.CameraRoll;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.ProShotViewPager;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.ViewHistogram;
import com.evtetix.proshot2.fragments.Camera2Fragment;
import com.evtetix.proshot2.fragments.CameraRollItemFragment;
import com.evtetix.proshot2.fragments.CameraUIFragment;
import com.evtetix.proshot2.fragments.ProShotViewPagerFragment;
import com.evtetix.proshot2.utils.SoundPoolPlayer;
import com.evtetix.proshot2.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the callback interfaces of the UI fragment, the camera roll item fragments, the
 * camera fragment, the pager and the camera roll, so those components reach each other through
 * this activity.
 */
public class MainActivity extends FragmentActivity implements CameraUIFragment.UIMainActivityInterface, CameraRollItemFragment.CameraRollMainActivityInterface, SensorEventListener, ProShotViewPager.OnViewPagerInteractionListener, CameraRoll.CameraRollListener, Camera2Fragment.CameraMainActivityInterface {

    //region Variables

    //region Constants

    //Accelerometer update delays in microseconds
    private final static int DEFAULT_ACCELEROMETER_DELAY = 200000; //200 ms
    private final static int FAST_ACCELEROMETER_DELAY = 33000; //33 ms
    /**
     * Used by onCreate and by requestFastAccelerometerUpdate(true); at 33 ms the sensor reports
     * about 30 times a second, against 5 times at the 200 ms default.
     */
    private final static int FASTEST_ACCELEROMETER_DELAY = 33000; //33 ms
    /**
     * Scales radians to degrees with the sign flipped, so a pitch of 0.5 rad becomes -28.5.
     */
    private final static int FROM_RADS_TO_DEGS = -57;

    //endregion


    //region Accelerometer Variables

    private float currentAccelerometerRoll, currentAccelerometerPitch, currentAccelerometerYaw;

    /**
     * Nulled in onPause and fetched again by setupAccelerometer, which first unregisters this
     * activity from the previous manager when one is still held.
     */
    private SensorManager mSensorManager;
    private Sensor mRotationSensor;
    /**
     * True only when a TYPE_ROTATION_VECTOR sensor was found and registration did not throw; the
     * game and geomagnetic fallbacks still feed orientation data but report no level support
     * through supportsLevel().
     */
    private boolean supportsLevelFunction = false;
    /**
     * Remembers the last rate chosen through requestFastAccelerometerUpdate so onResume
     * re-registers at that rate rather than the one onCreate used.
     */
    private int requestedAccelerometerUpdateDelay = DEFAULT_ACCELEROMETER_DELAY;

    //endregion

    private int mPagerPreviousPage = 0;

    private ProShotViewPager mPager;

    private ScreenSlidePagerAdapter mPagerAdapter;

    LocationManager locationManager;

    LocationListener locationListener;

    FrameLayout parallaxFrame;


    /**
     * The single viewfinder UI page, created lazily by ScreenSlidePagerAdapter.getItem and cleared
     * in onPageSelected once the pager moves far from the viewfinder; every UI callback below
     * checks it for null first.
     */
    CameraUIFragment uiFragment;

    SoundPoolPlayer soundPoolPlayer;

    /**
     * isUserZooming is set once a gesture passes the dead zone and angle test in checkZoom,
     * userFinishedPinchZoom once a pinch ends mid-zoom; both are cleared when the last finger
     * lifts or the gesture is cancelled.
     */
    private boolean isUserZooming = false;
    private boolean userFinishedPinchZoom = false;
    /**
     * Spans captured in onScaleBegin; checkZoom subtracts them from the live or final spans to get
     * the pinch distance and its x and y parts.
     */
    private float zoomSpanBegin = 0;
    private float zoomXStart = 0;
    private float zoomYStart = 0;
    /**
     * Spans captured in onScaleEnd so checkZoom can still compute the pinch distance after the
     * detector stops reporting progress.
     */
    private float finalPinchZoomSpan = 0;
    private float finalPinchZoomSpanX = 0;
    private float finalPinchZoomSpanY = 0;

    /**
     * Direction of the first movement past the dead zone; checkZoom uses it to shift later
     * distances so the zoom starts from zero instead of jumping by the dead-zone width.
     */
    private boolean zoomStartedAsAZoomIn = false;

    private ScaleGestureDetector mScaleDetector;

    /**
     * Holds an ActivityInfo.SCREEN_ORIENTATION_* value, recomputed by UpdateUIRotation and
     * returned by getOrientation.
     */
    private int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    OrientationEventListener mOrientationListener; // screen orientation listener

    /**
     * -1 marks that automatic brightness was on; restoreUsersBrightnessSetting then switches
     * automatic mode back on instead of writing a level.
     */
    int screenBrightnessWhenSettingChanged = -1; //Store this so we can restore the user's brightness setting

    /**
     * Set by the sensor and orientation callbacks and cleared on pause and destroy;
     * UpdateUIRotation prefers orientation data, then sensor data, and retries when neither is
     * set.
     */
    boolean hasAccelerometerData = false;
    boolean hasOrientationData = false;

    /**
     * Degrees from OrientationEventListener, 0 to 359, or its ORIENTATION_UNKNOWN value of -1 when
     * the device lies flat, which falls in neither landscape band.
     */
    int orientationFromEventListener = 0;

    /**
     * Cleared by the first post from uiCreated; until then latestThumbnailUpdated keeps retrying
     * while the UI fragment is missing.
     */
    boolean firstRun = true;

    boolean updateThumbnailAnimateFlag = false; //Set when the latest thumbnail should be animated on its next update

    int previousSelectedPageNumber = 0;
    /**
     * Pages kept alive on each side of the current one; it also sets the soft-pause and kill
     * thresholds used in onPageSelected, onPause and cameraUnloaded.
     */
    int offscreenPageLimit = 1; //default to 1, set properly later

    /**
     * Schedules the pager's fade back in; its callbacks are cleared before each new post so only
     * the latest request runs.
     */
    Handler resetAlphaHandler = new Handler();

    private float uiScaleMagicNumber = 2.8f;

    /**
     * Two-step flag for gpsSettingUpdated: true after a permission request, so the next call that
     * still lacks permission turns location off.
     */
    boolean leftToRequestGPS = false;

    /**
     * Set on the UI thread by cameraReady and cleared by onPause and cameraUnloaded; it picks a
     * 250 ms rather than 1500 ms fade-in delay and gates the rotation update in onPageScrolled.
     */
    boolean isCameraReady = false;

    /**
     * Two handlers let forceRefreshApp cancel both steps of a pending refresh before scheduling a
     * new one.
     */
    Handler forceRefreshAppHandler1 = new Handler();
    Handler forceRefreshAppHandler2 = new Handler();

    /**
     * Starts true, so focus is locked only on a focus key-down that follows a focus key-up;
     * onKeyDown sets it and onKeyUp clears it, which ignores key repeats while the button is held.
     */
    boolean cameraButtonHalfPressFlag = true;

    /**
     * First component of the latest rotation vector, written on each sensor update that passes the
     * UI-ready checks.
     */
    float rotationAngleToUse = 0;

    /**
     * Set when launched through a secure or plain still-image camera action; onResume acts on it
     * once and clears it.
     */
    private boolean isLaunchedFromASystemShortcut = false;

    /**
     * Holds the one-second fallback from cameraLoaded that shows the pager if the camera flag
     * stays UNKNOWN; cleared when a disconnect forces a refresh.
     */
    Handler cameraLoadedUIFallback = new Handler();

    /**
     * A cached pool starts threads as needed, so the blocking camera calls sent here (reset, soft
     * reset, soft pause, kill, shutter tap, video start and end) stay off the UI thread.
     */
    private final ExecutorService cameraExecutor = Executors.newCachedThreadPool();

    //endregion

    //region INIT


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //region Fix Scaling
        //Calculate initial Globals.oneDP
        Globals.oneDP = Utils.convertDpToPixelFirstCall(1, getApplicationContext());
        // Grid sizes are derived from oneDP before the density adjustment below, so they keep the
        // unscaled value; for oneDP 3 the marker is 24 and the stroke 4.5.
        Globals.gridMarkerSize = Globals.oneDP * 8f;
        Globals.gridStrokeWidth = Globals.oneDP * 1.5f;
        //endregion

        Globals.getInstance().init(this);

        super.onCreate(savedInstanceState);

        //region Fix Scaling
        float scaleIncrease = adjustDisplayScale(getResources().getConfiguration());
        // oneDP is multiplied by the same factor applied to densityDpi, keeping sizes computed
        // from it in step with the rescaled resources.
        Globals.oneDP = Globals.oneDP * scaleIncrease;
        //endregion

        setContentView(R.layout.activity_main_proshot);

        //region App run count
        int numTimesAppRun = Globals.userPrefs.getUserPrefsInt("NUM_TIMES_APP_RUN");
        numTimesAppRun++;

        Globals.userPrefs.setUserPrefsInt("NUM_TIMES_APP_RUN", numTimesAppRun);
        //endregion

        handleIfSecureAppLaunch();

        //Always start with the timer reset
        Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMER_INDEX", 0);

        //Setup sensor manager
        setupAccelerometer(FASTEST_ACCELEROMETER_DELAY);

        // Configuration.orientation stays landscape across a 180-degree turn, so this listener is
        // what detects a flip between the two landscape sides and reruns UpdateUIRotation and the
        // camera transform.
        mOrientationListener = new OrientationEventListener(getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientationInt) {
                hasOrientationData = true;
                MainActivity.this.orientationFromEventListener = orientationInt;

                // Example: at 270 degrees with the UI laid out for reverse landscape, the UI is
                // rebuilt for normal landscape; at 270 with it already in normal landscape nothing
                // is redone, so repeated events in one band cost nothing.
                if (orientationInt > 225 && orientationInt < 315) {
                    //Landscape, normal orientation
                    if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        UpdateUIRotation(Configuration.ORIENTATION_LANDSCAPE, 1, true);

                        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
                        // The camera fragment exists only after initCamera has committed it, so
                        // each lookup by tag is null-checked.
                        if (fragment != null) {
                            ((Camera2Fragment) fragment).requestConfigureTransform(0, 0);
                        }
                    }
                } else if (orientationInt > 45 && orientationInt < 135) {
                    //Landscape, reverse orientation
                    if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        UpdateUIRotation(Configuration.ORIENTATION_LANDSCAPE, 1, true);

                        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
                        if (fragment != null) {
                            ((Camera2Fragment) fragment).requestConfigureTransform(0, 0);
                        }
                    }
                }
            }
        };

        // Where the hardware gives no orientation readings the listener stays disabled and
        // hasOrientationData stays false, leaving the rotation-vector sensor as the source.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        }

        mPager = findViewById(R.id.pager);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            offscreenPageLimit = 1;
        } else {
            //region Detect System Specs to determine offscreen page limit

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            // Total memory divided by 1024 × 1024 × 1000 bytes; for example 6,000,000,000 bytes
            // gives 5 after integer division.
            long gb = mi.totalMem / (1024L * 1024 * 1000);

            if (gb > 4) {
                offscreenPageLimit = 3;
                mPager.setOffscreenPageLimit(3);
            } else if (gb > 2) {
                offscreenPageLimit = 2;
                mPager.setOffscreenPageLimit(2);
            } else {
                offscreenPageLimit = 1;
            }
            //endregion
        }

        // The pager and the thresholds in onPageSelected, onPause and cameraUnloaded read
        // offscreenPageLimit as set here; with 3 and a capacity of 100, selecting page 96
        // soft-pauses the camera and pages below 96 kill it.
        offscreenPageLimit = 3;
        mPager.setOffscreenPageLimit(offscreenPageLimit);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll frame with smooth set, which uses the stricter position <
                // min test in updatePagerSwipeability while the drag is in progress.
                updatePagerSwipeability(position, true);

                if (position < CameraRoll.getCapacity() - 1) { //Only while swiping among camera roll pages

                    // position is the left page of the pair on screen, so capacity - 2 means the
                    // swipe is between the newest roll item and the viewfinder; only then is the
                    // black strip shown and slid by positionOffset.
                    if (position == CameraRoll.getCapacity() - 2) { //Related to parallax animation
                        parallaxFrame.setVisibility(View.VISIBLE);
                        setParallaxFrame(positionOffset);
                    } else {

                        parallaxFrame.setVisibility(View.GONE);
                    }

                    // The offset and left page go to every live roll page together with
                    // mPagerPreviousPage, the page last selected, and the pager's move direction.
                    mPagerAdapter.updateParallax(positionOffset, position);

                    if (mPagerPreviousPage == CameraRoll.getCapacity() - 2) {
                        if (positionOffset > 0 && positionOffset < 0.5) { //We've started to animate back to the live feed so update the UI rotation

                            // Skipped until cameraReady has set isCameraReady and whenever the UI
                            // fragment reports setupUIOrientationCalled, so the rotation runs once
                            // as the swipe from the newest item toward the viewfinder begins.
                            if (uiFragment != null && isCameraReady && !uiFragment.setupUIOrientationCalled) {
                                UpdateUIRotation(getResources().getConfiguration().orientation, 1, false);
                            }
                        }
                    }
                }

            }

            @Override
            public void onPageSelected(int position) {
                //position is the position of the page that is selected

                if (position == CameraRoll.getCapacity() - 1) { //ViewFinder
                    // The outer post runs after onPageSelected returns, when mPagerPreviousPage
                    // already equals this position, so settingChanged's viewfinder check passes;
                    // the rotation itself runs four message-loop passes later, after the settings
                    // and thumbnail calls.
                    new Handler().post(() -> {
                        new Handler().post(() -> {
                            new Handler().post(() -> {
                                new Handler().post(() -> {
                                    new Handler().post(() -> {
                                        UpdateUIRotation(getResources().getConfiguration().orientation, 1, false);
                                    });
                                });
                            });
                        });


                        settingChanged();
                        latestThumbnailUpdated(); //Force this in case anything happened while we were viewing
                    });

                    if (mPagerPreviousPage == CameraRoll.getCapacity() - 2) {
                        int versionCode = 0;
                        try {
                            PackageManager pKManager = MainActivity.this.getApplicationContext().getPackageManager();
                            PackageInfo pkInfo = pKManager.getPackageInfo(MainActivity.this.getApplicationContext().getPackageName(), 0);
                            versionCode = pkInfo.versionCode;
                        } catch (Exception ignored) {
                        }

                        int numTimesAppRun = Globals.userPrefs.getUserPrefsInt("NUM_TIMES_APP_RUN");
                        long milisecondsSinceAppOpen = new Date().getTime() - Globals.timeAtAppStart.getTime();
                    }
                } else if (position == CameraRoll.getCapacity() - offscreenPageLimit - 1) { //Offscreen
                    //Not back on the live feed yet but close, so only soft pause the camera

                    Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
                    if (fragment != null) {
                        // Camera work runs off the UI thread on a shared pool, so two requests
                        // made back to back have no guaranteed order relative to each other.
                        cameraExecutor.execute(() -> {
                            if (fragment != null) {
                                try {
                                    ((Camera2Fragment) fragment).onSoftPause();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else if (position < CameraRoll.getCapacity() - offscreenPageLimit - 1) {
                    //We moved far enough off of the live feed screen so kill it

                    uiFragment = null;
                    // Dropping uiFragment turns the UI callbacks into no-ops and lets getItem
                    // build a fresh UI fragment when the viewfinder page is created again; the
                    // camera is torn down on the executor.
                    Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
                    if (fragment != null) {
                        cameraExecutor.execute(() -> {
                            if (fragment != null) {
                                ((Camera2Fragment) fragment).killCamera();
                            }
                        });
                    }
                }

                // Called again with smooth cleared, which applies the settled-page test in
                // updatePagerSwipeability.
                updatePagerSwipeability(position, false);

                setupWindowFlags();

                mPagerPreviousPage = position;

                // The rotation animation depends on whether the viewfinder is showing, so it is
                // reapplied on each page change along with the window flags.
                updateWindowManagerRotationAnimationType();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Only the start and end spans are recorded here; checkZoom reads the detector's live span
        // while isInProgress() is true, so onScale has nothing to accumulate.
        mScaleDetector = new ScaleGestureDetector(MainActivity.this, new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

                if (uiFragment != null) {
                    if (isUserZooming) {
                        userFinishedPinchZoom = true; //trigger the scale factor logic that will lock in our scale factor
                    }
                }

                //Save off these values in case we're back in here before we can use them elsewhere
                finalPinchZoomSpan = detector.getCurrentSpan();
                finalPinchZoomSpanX = detector.getCurrentSpanX();
                finalPinchZoomSpanY = detector.getCurrentSpanY();

            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {

                //Reset these values so we're all fresh for the next check
                zoomSpanBegin = detector.getCurrentSpan();
                zoomXStart = detector.getCurrentSpanX();
                zoomYStart = detector.getCurrentSpanY();

                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return true;
            }
        });

        // Each visibility change schedules setupWindowFlags after 1000 ms; earlier posts are not
        // cancelled, so several changes in a row reapply the flags several times.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            //Detect when our flags are wiped and restore them, we need to schedule this after a period of time
            new Handler().postDelayed(() -> {
                setupWindowFlags();
            }, 1000);
        });

        setNavBarColor();

        // A 50-wide black strip added beside the pager in its parent; setParallaxFrame slides it
        // during swipes between the newest roll item and the viewfinder.
        parallaxFrame = new FrameLayout(this);
        ((FrameLayout) mPager.getParent()).addView(parallaxFrame);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parallaxFrame.getLayoutParams();
        params.width = (int) Utils.convertDpToPixel(50);
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.LEFT;
        parallaxFrame.setBackgroundColor(0xff000000);

        // Offset 1 parks the strip just past the left edge, at translationX = -frameWidth.
        setParallaxFrame(1);

        initProShot();

    }

    private void initProShot() {
        // The adapter is created before CameraRoll.init; loadCameraRoll and
        // requestReloadCameraRoll skip loading while mPagerAdapter is null.
        mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        // Starts at the page count, one past the last page index.
        previousSelectedPageNumber = mPagerAdapter.getCount();

        CameraRoll.getInstance().init(this);

    }

    /**
     * Pulls the display density halfway toward 440 dpi and the font scale halfway toward 1, then
     * returns the density factor for onCreate to apply to oneDP. At 320 dpi the factor is (440/320
     * + 1) / 2 = 1.1875, giving 380 dpi; at 640 dpi it is 0.84375, giving 540 dpi; a font scale of
     * 1.3 becomes 1.15.
     */
    public float adjustDisplayScale(Configuration configuration) {

        // A null configuration leaves the density untouched and returns a factor of 1.
        if (configuration == null) {
            return 1f;
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();


        float SCALED_DENSITY = metrics.scaledDensity;
        float ANDROID_DP_SCALE = 440f;
        float PROSHOT_DP_SCALE = ANDROID_DP_SCALE;


        float DENSITY_SCALE_MAGIC_NUMBER = (PROSHOT_DP_SCALE / metrics.densityDpi + 1f) / 2f;

        int oldDensity = metrics.densityDpi;

        configuration.densityDpi = (int) (oldDensity * DENSITY_SCALE_MAGIC_NUMBER);
        configuration.fontScale = (configuration.fontScale + 1f) / 2f;

        // Resources loaded after this, including the layout inflated by setContentView in
        // onCreate, use the adjusted density and font scale.
        getResources().updateConfiguration(configuration, metrics);

        return DENSITY_SCALE_MAGIC_NUMBER;
    }

    private void setNavBarColor() {
        // Alpha 0x01 makes the navigation bar nearly transparent black; setupWindowFlags and
        // UpdateUIRotation apply it again.
        getWindow().setNavigationBarColor(Color.parseColor("#01000000"));
    }

    //endregion

    //region App lifecycle

    //region Paused / Destroyed functions

    @Override
    protected void onDestroy() {
        super.onDestroy();

        hasAccelerometerData = false;
        hasOrientationData = false;

        // The orientation listener is turned off here rather than in onPause, so it keeps
        // delivering angles across pause and resume.
        mOrientationListener.disable();

        Globals.userPrefs.setUserPrefsLong("TIME_USER_LEFT_APP", new Date().getTime());
    }

    @Override
    protected void onResume() {
        super.onResume();

        //On resume, check whether the device is still locked
        try {
            // Lock-screen mode is cleared once the keyguard no longer restricts input; if the
            // device is still locked, the camera roll's lock-screen capacity is reset below.
            KeyguardManager myKM = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            if (!myKM.inKeyguardRestrictedInputMode()) {
                Globals.isLaunchedUnderLock = false;
            }
        } catch (Exception e) {

        }

        // Cleared on each resume; while launched under lock and nothing has been captured since,
        // updatePagerSwipeability holds the pager to SwipeDirection.right.
        Globals.hasCapturedMediaSinceResuming = false;

        if (Globals.isLaunchedUnderLock) {
            CameraRoll.getInstance().resetLockScreenCapacity();
        }

        // Without the required camera permissions the rest is skipped: no sensor, brightness, GPS,
        // camera roll, sound or pager setup happens on this resume.
        if (!PermissionsActivity.hasPermissionsGranted(Globals.getRequiredCameraPermissionsList(), this)) {
            return;
        }

        // Registers again at the rate last requested, since onPause unregistered and dropped the
        // sensor manager.
        setupAccelerometer(requestedAccelerometerUpdateDelay);

        //region Get screen brightness

        try {
            // Records the current level, or -1 when automatic brightness is on, so onPause can put
            // it back.
            screenBrightnessWhenSettingChanged = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            if (Settings.System.getInt(MainActivity.this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                screenBrightnessWhenSettingChanged = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //endregion

        gpsSettingUpdated();

        loadCameraRoll();

        try {
            // onPause releases the player, so a new one is built on each resume; playSound builds
            // one on demand if none exists.
            soundPoolPlayer = new SoundPoolPlayer(MainActivity.this);
        } catch (Exception e) {
            soundPoolPlayer = null;
            e.printStackTrace();
        }

        mPager.setAllowedSwipeDirection(ProShotViewPager.SwipeDirection.all);

        //Reset alpha
        if (!Globals.messagePromptActive) {
            // Hidden unless a message prompt is up, then faded back in after 250 ms if the camera
            // is already ready or 1500 ms otherwise, covering the jump to the viewfinder.
            mPager.setAlpha(0f);
        }
        resetAlphaHandler.removeCallbacksAndMessages(null);


        // Forces the viewfinder page on every resume, even when the pager already shows it.
        returnToViewfinder(true);
        resetAlphaHandler.postDelayed(() -> {
            mPager.setAlpha(1f);
        }, isCameraReady ? 250 : 1500);

        // With write-settings permission and the max-brightness preference on, full brightness is
        // applied again after onPause restored the user's level.
        if (canChangeScreenBrightnessSetting()) {
            if (Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_MAX_BRIGHTNESS")) {
                screenBrightnessSettingUpdated();
            }

        }

        // The shortcut flag applies to the first resume after a shortcut launch and is cleared
        // right after.
        if (isLaunchedFromASystemShortcut && mPager.getCurrentItem() == 0) {
            returnToViewfinder(true);
        }
        isLaunchedFromASystemShortcut = false;
    }

    @Override
    protected void onPause() {
        // The camera is marked not ready first, which lengthens the next fade-in delay; zoom
        // returns to 1 except on logical multi-camera devices.
        isCameraReady = false;

        if (Utils.cameraProperties != null && !Utils.cameraProperties.isLogicalMultiCamera) {
            Globals.currentZoom = 1;
        }
        Globals.didUserLeaveApp = true;

        Globals.userPrefs.setUserPrefsLong("TIME_USER_LEFT_APP", new Date().getTime());

        // Unregistering and nulling the sensor manager stops sensor delivery while paused;
        // onResume registers again through setupAccelerometer.
        try {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Hardware compatibility issue (accelerometer)", Toast.LENGTH_LONG).show();
        }
        mSensorManager = null;

        hasAccelerometerData = false;
        hasOrientationData = false;

        if (locationManager != null) {
            // Location updates stop while paused; gpsSettingUpdated on resume registers a new
            // listener if the preference is still on.
            locationManager.removeUpdates(locationListener);
        }
        locationManager = null;

        //Always reset the timer when leaving
        Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMER_INDEX", 0);

        if (soundPoolPlayer != null) {
            soundPoolPlayer.release();
        }

        restoreUsersBrightnessSetting();

        Globals.preferredCameraSide = 1;

        // Records how far from the viewfinder the pause happened: with capacity 100 and limit 3,
        // pages below 96 mean the camera was killed (PAUSED_NO_CAMERA), 96 to 98 mean PAUSED, and
        // the viewfinder page leaves the flag unchanged.
        if (mPager.getCurrentItem() < CameraRoll.getCapacity() - offscreenPageLimit - 1) {
            Globals.cameraWasDisconnectedFlag = Globals.CAMERA_CONNECTED_FLAGS.PAUSED_NO_CAMERA;
        } else if (mPager.getCurrentItem() < CameraRoll.getCapacity() - 1) {
            Globals.cameraWasDisconnectedFlag = Globals.CAMERA_CONNECTED_FLAGS.PAUSED;
        }

        if (!Globals.messagePromptActive) {
            mPager.setAlpha(0f);
        }

        super.onPause();

    }

    //endregion

    private void forceRefreshApp() {
        //Force the ViewPager to refresh itself

        mPager.setAlpha(0f);

        // Jumps the pager to page 0 and back so its pages are rebuilt; from page 0 it returns to
        // the viewfinder. On the newest roll item (capacity - 2) it waits 200 ms before leaving
        // and 400 ms more before returning; other pages use no delay.
        int timeDelay = 0;

        int page = 0;
        if (mPager.getCurrentItem() == 0) {
            page = CameraRoll.getCapacity() - 1;
        } else {
            page = mPager.getCurrentItem();
        }

        if (page == CameraRoll.getCapacity() - 2) { //On the last camera roll item, wait a bit before switching
            timeDelay = 200;
        }

        // Pending fades and earlier refresh steps are cancelled so two overlapping refreshes do
        // not interleave their page jumps.
        resetAlphaHandler.removeCallbacksAndMessages(null);
        forceRefreshAppHandler2.removeCallbacksAndMessages(null);
        forceRefreshAppHandler1.removeCallbacksAndMessages(null);

        int finalPage = page;
        int finalTimeDelay = timeDelay;

        forceRefreshAppHandler1.postDelayed(() -> {
            mPager.setCurrentItem(0, false);

            forceRefreshAppHandler2.postDelayed(() -> {
                mPager.setCurrentItem(finalPage, false);

                // Alpha is restored only after the second jump, so the intermediate page is not
                // seen.
                mPager.setAlpha(1f);

            }, finalTimeDelay * 2);
        }, timeDelay);
    }

    @Override
    public void onBackPressed() {

        // On the viewfinder the UI fragment gets first claim on back; anywhere in the camera roll,
        // back returns to the viewfinder instead of leaving the activity.
        if (isOnViewfinder()) {
            if (uiFragment != null) {
                boolean handledByUI = uiFragment.backPressed();

                if (!handledByUI) {
                    super.onBackPressed();
                }

            } else {
                super.onBackPressed();
            }
        } else {
            mPager.setCurrentItem(CameraRoll.getCapacity() - 1);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returning from the write-settings screen: if permission is now granted, the
        // max-brightness preference is turned on.
        if (requestCode == Globals.SCREEN_BRIGHTNESS_PERMISSION) {
            if (canChangeScreenBrightnessSetting()) {
                Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_MAX_BRIGHTNESS", true);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Each focus change hides the action bar and reapplies the window flags and rotation
        // animation.
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();

        setupWindowFlags();

        updateWindowManagerRotationAnimationType();

        resetAlphaHandler.removeCallbacksAndMessages(null);

        // Losing focus hides the pager only after the user has left the app and no message prompt
        // is active; regaining focus fades it back in after the ready-dependent delay.
        if (!hasFocus && mPager != null && !Globals.messagePromptActive) {
            if (Globals.didUserLeaveApp) {
                mPager.setAlpha(0f);
            }
        } else if (hasFocus && mPager != null) {
            resetAlphaHandler.postDelayed(() -> {
                mPager.setAlpha(1f);
            }, isCameraReady ? 250 : 1500);
        }

    }

    /*
     * Controls the window rotation animation depending on whether the viewfinder is shown
     * */
    private void updateWindowManagerRotationAnimationType() {
        if (mPager == null)
            return;

        Window w = getWindow();
        // From O on, the raw values 3 and 0 are written for the viewfinder and other pages;
        // earlier versions use crossfade on the viewfinder and rotate elsewhere.
        int anim = isOnViewfinder() ? 3 : 0;
        int animFinal = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? (isOnViewfinder() ? WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE : WindowManager.LayoutParams.ROTATION_ANIMATION_ROTATE) : anim;
        WindowManager.LayoutParams params = w.getAttributes();
        params.rotationAnimation = animFinal;
        w.setAttributes(params);
    }

    private void setupWindowFlags() {
        // Full-screen, no-limits layout with dim behind; when launched under lock
        // FLAG_SHOW_WHEN_LOCKED is added so the window shows over the keyguard.
        int baseFlags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().addFlags(Globals.isLaunchedUnderLock ? WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | baseFlags : baseFlags);
        setNavBarColor();

        if (mPager != null) {
            // Lays content out as if the navigation bar were hidden, with stable insets, sticky
            // immersive behaviour and low-profile system icons.
            mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new configuration orientation goes through UpdateUIRotation, which still uses the
        // listener angle or sensor roll to pick the landscape side.
        UpdateUIRotation(newConfig.orientation, 1, true);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the focus (half-press) key unlocks focus and clears the half-press flag so the
        // next press can lock again.
        if (keyCode == KeyEvent.KEYCODE_FOCUS) {
            Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
            if (fragment != null) {
                ((Camera2Fragment) fragment).unlockFocusRequest();
            }
            cameraButtonHalfPressFlag = false;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 24 and 25 are Android's volume up and down key codes and 27 the camera key; volume keys
        // act as a shutter only when ENABLE_VOLUME_TRIGGER is set. On the viewfinder the key is
        // consumed, false is returned while no UI fragment exists, and elsewhere default handling
        // applies.
        if (keyCode == 24 || keyCode == 25 || keyCode == 27) {
            if ((keyCode == 24 || keyCode == 25) && !Globals.userPrefs.getUserPrefsBoolean("ENABLE_VOLUME_TRIGGER")) {
                return super.onKeyDown(keyCode, event);
            }
            if (mPager != null && isOnViewfinder()) {
                if (uiFragment != null) {
                    uiFragment.hardwareCameraButtonPressed();
                    return true;
                } else {
                    return false;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS) {
            // Focus is locked only on the viewfinder and when the UI allows a camera-button press;
            // the flag is set either way, so the press counts as handled until the key is
            // released.
            if (!cameraButtonHalfPressFlag) {
                cameraButtonHalfPressFlag = true;
                Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
                if (fragment != null) {
                    if (uiFragment != null && this.isOnViewfinder() && this.uiFragment.doesUIAllowForCameraButtonPress()) {
                        ((Camera2Fragment) fragment).lockFocus(true);
                    }
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    //endregion

    //region UI

    //region Accelerometer

    private void setupAccelerometer(int delay) {
        try {
            // Level support is assumed, then withdrawn if no rotation-vector sensor exists,
            // falling back to the game rotation vector and then the geomagnetic one. Unregistering
            // first keeps a delay change from stacking registrations.
            supportsLevelFunction = true;

            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
            }

            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

            if (mRotationSensor == null) {
                supportsLevelFunction = false;

                mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);

                if (mRotationSensor == null) {
                    mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
                }

            }
            mSensorManager.registerListener(this, mRotationSensor, delay);

        } catch (Exception e) {
            supportsLevelFunction = false;
            Toast.makeText(this, getString(R.string.camera_error) + "\n0xA005", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Events from other sensors are ignored; only the sensor chosen by setupAccelerometer
        // feeds the orientation math.
        if (event.sensor == mRotationSensor) {
            float[] mAccelerometerReading;
            // Rotation vectors can carry a fifth, heading-accuracy value; only the first four
            // components are passed to getRotationMatrixFromVector.
            if (event.values.length > 4) {
                mAccelerometerReading = new float[4]; //Truncate to appropriate length
                System.arraycopy(event.values, 0, mAccelerometerReading, 0, 4);
                accelerometerUpdate(mAccelerometerReading);
            } else {
                accelerometerUpdate(event.values);
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void accelerometerUpdate(float[] accelerometerReading) {
        // Runs on the UI thread and drops the reading while there is no UI fragment or it is being
        // set up, so readings are not applied mid-rebuild.
        runOnUiThread(() -> {

            if (uiFragment != null) {
                if (uiFragment.SettingUpUI()) { //If the UI is currently being updated, need to hold off on this
                    return;
                }
            } else {
                return;
            }

            rotationAngleToUse = accelerometerReading[0]; //Always need to update this

            float[] rotationMatrix = new float[9];
            // Remapping Y to Z measures pitch and roll for a device held upright facing forward,
            // as a camera is, rather than lying flat.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, accelerometerReading);
            float[] remappedR = new float[9];
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X,
                    SensorManager.AXIS_Z, remappedR);
            float[] orientation = new float[3];
            SensorManager.getOrientation(remappedR, orientation);

            // getOrientation gives azimuth, pitch and roll in radians; each is scaled by -57, so a
            // roll of 0.2 rad becomes -11.4. UpdateUIRotation treats a positive roll as normal
            // landscape.
            currentAccelerometerPitch = orientation[1] * FROM_RADS_TO_DEGS;
            currentAccelerometerRoll = orientation[2] * FROM_RADS_TO_DEGS;
            currentAccelerometerYaw = orientation[0] * FROM_RADS_TO_DEGS;

            hasAccelerometerData = true;

            // The UI level only updates while the level preference is above zero, but the stored
            // angles refresh either way for UpdateUIRotation.
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_LEVEL") > 0) {
                uiFragment.accelerometerUpdate(currentAccelerometerPitch, currentAccelerometerRoll, currentAccelerometerYaw);
            }

        });
    }

    //endregion

    //region Pager / Orientation

    @Override
    public void returnToViewfinder(boolean... overrideConstraint) {
        if (overrideConstraint.length < 1 || !overrideConstraint[0]) { //Without the override, do nothing if there's no pager or we're already on the viewfinder
            if (mPager == null || mPager.getCurrentItem() == CameraRoll.getCapacity() - 1) { //ViewFinder
                return;
            }
        }

        // Jumps without animation; callers pass true to force the jump even when already on the
        // viewfinder, as onResume does.
        mPager.setCurrentItem(CameraRoll.getCapacity() - 1, false);

    }

    @Override
    public void jumpToCameraRoll() {

        // Under lock the camera roll cannot be opened this way; with an empty roll or when already
        // on the newest item nothing happens, otherwise the pager animates to capacity - 2.
        if (Globals.isLaunchedUnderLock) {
            return;
        }

        if (mPager != null) {
            if (mPager.getCurrentItem() == CameraRoll.getCapacity() - 2 || CameraRoll.getNumItems() <= 0) {
                return;
            }

            mPager.setCurrentItem(CameraRoll.getCapacity() - 2, true);
        }
    }

    private void UpdateUIRotation(int orientation, int count, boolean isSwipingRight) {

        //When rotation is locked, use the locked orientation
        if (Globals.userPrefs.getUserPrefsBoolean("ROTATION_LOCK")) {
            // Baseline before the orientation tests: the stored lock orientation when rotation
            // lock is on, otherwise portrait; a landscape configuration below then picks the side.
            currentOrientation = Globals.userPrefs.getUserPrefsInt("ROTATION_LOCK_ORIENTATON");
        } else {
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        // For a landscape configuration the listener angle decides the side (225–315 normal,
        // 45–135 reverse, other angles keep the baseline); without listener data the sign of the
        // sensor roll decides.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //Prefer the orientation event listener, fall back to the accelerometer

            if (hasOrientationData) {
                if (orientationFromEventListener > 225 && orientationFromEventListener < 315) {
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if (orientationFromEventListener > 45 && orientationFromEventListener < 135) {
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
            } else if (hasAccelerometerData) {
                if (currentAccelerometerRoll > 0) {
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
            } else { //if we have neither, default to the upright landscape rotation, BUT keep trying to get one
                currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                // Each retry posts the same call with count + 1 and returns early, so nothing
                // below runs until data arrives or the call with count 100 falls through with
                // normal landscape, at most 99 reposts.
                if (count < 100) { //Fallback to prevent infinite loop
                    new Handler().post(() -> {
                        UpdateUIRotation(orientation, count + 1, isSwipingRight);
                    });
                    return;
                }
            }

        } else if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            //uiCreated() passes 0 to request reverse landscape
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }

        Point screenDimensions = Utils.getRealScreenSize(this);
        int width = screenDimensions.x;
        int height = screenDimensions.y;

        // The UI is rebuilt only once it has been created: orientation-independent layout first,
        // then the per-orientation layout, then post-layout steps.
        if (uiFragment != null) {
            if (uiFragment.UICreated()) {

                uiFragment.setupUIOrientationIndependent(width, height, currentOrientation);

                if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    uiFragment.setupUIForLandscape();
                } else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    uiFragment.setupUIForReverseLandscape();
                } else {
                    uiFragment.setupUIForPortrait();
                }

                uiFragment.setUIOrientationPostFunc(isSwipingRight);


                // setParallaxFrame reads mPager.getWidth(), so it is repeated over three
                // message-loop passes to pick up the width once layout has settled; the
                // post-layout step is repeated once more as well.
                new Handler().post(() -> {
                    if (uiFragment != null) {
                        uiFragment.setUIOrientationPostPOSTFunc();

                        uiFragment.setNavigationBarBackground();

                        setParallaxFrame(1); //Re-align the parallax frame

                        new Handler().post(() -> {
                            setParallaxFrame(1);
                            new Handler().post(() -> {

                                setParallaxFrame(1);
                            });
                        });


                        new Handler().post(() -> {
                            if (uiFragment != null) {
                                uiFragment.setUIOrientationPostPOSTFunc();
                            }
                        });

                    }
                });

                // The camera fragment is told about the new orientation and the preview size is
                // reapplied through updateViewfinderDimensions without animation.
                Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
                if (fragment != null) {
                    ((Camera2Fragment) fragment).orientationUpdated();
                    this.updateViewfinderDimensions(((Camera2Fragment) fragment).getPreviewSize(), false);
                }

                uiFragment.setNavigationBarBackground();
            }
        }

        if (mPagerAdapter != null) {
            // Each retry chain reaches this point once, on its last call, which pushes the
            // orientation to the camera roll pages.
            mPagerAdapter.updateOrientation(currentOrientation);

        }

        // The parallax strip and navigation bar colour are refreshed even while the UI fragment is
        // not yet created.
        setParallaxFrame(1);
        setNavBarColor();

    }

    @Override
    public void uiCreated() {

        //Apply the initial UI orientation on first launch, then load the camera

        new Handler().post(() -> {
            // On the first call only, currentOrientation is turned back into a configuration value
            // for UpdateUIRotation, with reverse landscape sent as ORIENTATION_UNDEFINED; each
            // call then adds a camera fragment through initCamera.
            if (firstRun) {
                firstRun = false;
                Configuration config = new Configuration();
                if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    config.orientation = Configuration.ORIENTATION_LANDSCAPE;
                } else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    config.orientation = Configuration.ORIENTATION_UNDEFINED;
                } else {
                    config.orientation = Configuration.ORIENTATION_PORTRAIT;
                }

                UpdateUIRotation(config.orientation, 1, false);
            }
            initCamera();
        });

    }

    private void initCamera() {
        // Adds the camera fragment under the tag that every camera call in this class looks up;
        // before the commit runs, those calls find no fragment and return their defaults.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Camera2Fragment ProShotCam2 = new Camera2Fragment();
        try {

            ft.add(R.id.viewfinder, ProShotCam2, "ViewfinderFragmentTag");
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updatePagerSwipeability(int position, boolean smoothScrolli) {
        //Set swipeability; we could be deep in the stack but launched under lock screen
        if (mPager == null) {
            return;
        }

        // Under lock until something is captured since resuming, and while light painting runs,
        // the pager is held to SwipeDirection.right.
        if (Globals.isLaunchedUnderLock && !Globals.hasCapturedMediaSinceResuming) {
            mPager.setAllowedSwipeDirection(ProShotViewPager.SwipeDirection.right);
            return;
        }

        if (uiFragment != null && uiFragment.isLightPaintingRunning()) {
            mPager.setAllowedSwipeDirection(ProShotViewPager.SwipeDirection.right);
            return;
        }

        int numPagerExtraItems = 2; //Pages past the camera roll items, besides the viewfinder
        // min is the empty slot just before the oldest item: with capacity 100 and 5 items it is
        // 100 - 2 - 5 = 93 (items on 94 to 98); under lock it is capacity - lockScreenCapacity. It
        // is then clamped to 0 .. capacity - 1.
        int minAllowedPagerItem = Math.max(0, Globals.isLaunchedUnderLock ? CameraRoll.getCapacity() - CameraRoll.lockScreenCapacity : CameraRoll.getCapacity() - numPagerExtraItems - CameraRoll.getNumItems());
        minAllowedPagerItem = Math.min(CameraRoll.getCapacity() - 1, minAllowedPagerItem);

        // While scrolling, pages below min are restricted; on a settled page, min + 1 (the oldest
        // item, 94 above) is restricted too. Nothing is restricted until the camera roll has
        // loaded.
        if ((smoothScrolli ? position < minAllowedPagerItem : position <= minAllowedPagerItem + 1) && CameraRoll.IsLoaded()) {
            mPager.setAllowedSwipeDirection(ProShotViewPager.SwipeDirection.right);
        } else {
            mPager.setAllowedSwipeDirection(ProShotViewPager.SwipeDirection.all);
        }
    }

    private void handleIfSecureAppLaunch() {
        // Secure still-image and secure capture actions turn lock-screen mode on, and any other
        // action turns it off; the secure actions and the plain still-image camera action all mark
        // a shortcut launch for onResume.
        String action = getIntent().getAction();
        if (action != null && (action.equals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE) || action.equals(MediaStore.ACTION_IMAGE_CAPTURE_SECURE))) { //App was launched from the lock screen
            Globals.isLaunchedUnderLock = true;
            isLaunchedFromASystemShortcut = true;
        } else { //App was launched normally
            Globals.isLaunchedUnderLock = false;
        }

        if (action != null && action.equals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)) { //App was launched from a system camera shortcut
            isLaunchedFromASystemShortcut = true;
        }
    }

    //endregion

    //region Slider

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Page the pager last made primary; willUIHandleTheMotionEvent uses it to choose which
         * root view gets the touch checks.
         */
        private Fragment mCurrentFragment;
        private final FragmentManager mFragmentManager;
        private SparseArray<WeakReference<Fragment>> mFragments = new SparseArray<>(); //Weak references to the pages created by this adapter

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
        }

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {

            ProShotViewPagerFragment pageFragment;

            // The last page is the viewfinder UI, and the same instance is returned while
            // uiFragment is set; every other index gets a new CameraRollItemFragment.
            if (position == CameraRoll.getCapacity() - 1) {
                if (uiFragment == null) { //Reuse the single UI fragment
                    uiFragment = new CameraUIFragment();
                    // A cleared reference is stored for the viewfinder slot: it makes mFragments
                    // non-empty, ending the retry loops in updateOrientation and updateCameraRoll,
                    // while those loops skip it because its referent is null.
                    mFragments.put(position, new WeakReference<>(null));
                }
                pageFragment = uiFragment;
            } else {
                pageFragment = new CameraRollItemFragment();
                // Weak references leave the state adapter free to destroy roll pages; a newly
                // created page replaces the entry for its index.
                mFragments.put(position, new WeakReference<>(pageFragment));
            }
            pageFragment.setPosition(position);

            return pageFragment;
        }

        @Override
        public int getCount() {
            // Every camera roll slot is a page and the viewfinder is the last one, so capacity - 1
            // is the viewfinder index used throughout.
            return CameraRoll.getCapacity();
        }

        public void updateOrientation(int orientation) {
            int mNumFrags = mFragments.size();

            // Before getItem has made any page there is nothing to update, so the call repeats
            // every 100 ms until one exists.
            if (mNumFrags == 0) {
                new Handler().postDelayed(() -> {
                    updateOrientation(orientation);
                }, 100);
                return;
            }

            for (int i = 0; i < mNumFrags; i++) {
                final int fragmentID = mFragments.keyAt(i);
                WeakReference<Fragment> ref = mFragments.get(fragmentID);
                final Fragment f = ref.get();

                // The orientation is applied now and again on the next message-loop pass; missing,
                // detached and viewfinder entries are skipped by the null, isAdded and exact-class
                // checks.
                if (f != null && f.isAdded() && f.getClass() == CameraRollItemFragment.class) {
                    ((CameraRollItemFragment) f).updateOrientation(orientation);

                    new Handler().post(() -> {
                        ((CameraRollItemFragment) f).updateOrientation(orientation);
                    });

                }
            }

        }

        public void updateParallax(float offset, int currentPage) {
            int mNumFrags = mFragments.size();
            // An empty map is not retried here, since the next scroll frame calls this again.
            if (mNumFrags == 0) {
                return;
            }

            for (int i = 0; i < mNumFrags; i++) {
                final int fragmentID = mFragments.keyAt(i);
                WeakReference<Fragment> ref = mFragments.get(fragmentID);
                final Fragment f = ref.get();

                if (f != null && f.isAdded() && f.getClass() == CameraRollItemFragment.class) {
                    ((CameraRollItemFragment) f).updateParallax(offset, currentPage, mPagerPreviousPage, mPager.isMoveDirectionRight);
                }
            }
        }

        public void updateCameraRoll(boolean invalidateAll) {
            // Wrapped in runOnUiThread so camera roll callbacks may arrive on any thread; each
            // page is told whether the viewfinder is showing and whether to invalidate everything.
            runOnUiThread(() -> {
                int mNumFrags = mFragments.size();
                if (mNumFrags == 0) {
                    new Handler().postDelayed(() -> {
                        updateCameraRoll(invalidateAll);
                    }, 100);
                    return;
                }

                for (int i = 0; i < mNumFrags; i++) {
                    final int fragmentID = mFragments.keyAt(i);
                    WeakReference<Fragment> ref = mFragments.get(fragmentID);
                    final Fragment f = ref.get();

                    if (f != null && f.isAdded() && f.getClass() == CameraRollItemFragment.class) {
                        ((CameraRollItemFragment) f).update(isOnViewfinder(), invalidateAll);
                    }
                }
            });
        }
    }


    //endregion

    //endregion

    //region Camera Roll

    private void loadCameraRoll() {
        // Loading waits for the adapter, which initProShot creates during onCreate.
        if (mPagerAdapter != null) {
            CameraRoll.getInstance().loadCameraRoll();
        }
    }

    private void setParallaxFrame(float offset) {
        // translationX = (pagerWidth + frameWidth) × (1 - offset) - frameWidth, so offset 1 puts
        // the strip just off the left edge and 0 just off the right; with a 1080 pager and a 150
        // strip, offset 0.5 gives 1230 × 0.5 - 150 = 465.
        int frameWidth = parallaxFrame.getLayoutParams().width;
        int pagerWidth = mPager.getWidth();
        parallaxFrame.setTranslationX((pagerWidth + frameWidth) * (1f - offset) - frameWidth);
    }

    @Override
    public void requestReloadCameraRoll() {
        if (mPagerAdapter != null) {
            CameraRoll.getInstance().loadCameraRoll();
        }
    }

    @Override
    public void cameraRollUpdated() {

        // No pager changes happen while a timelapse runs.
        if (isTimelapseRunning()) //Don't update this at all
            return;

        // Pages are invalidated 500 ms later rather than at once.
        new Handler().postDelayed(() -> {
            if (mPagerAdapter != null) {
                mPagerAdapter.updateCameraRoll(true); //Invalidate the pager
            }
        }, 500);

        // An emptied roll sends the pager back to the viewfinder; otherwise a user on the empty
        // slot before the oldest item moves forward one page. Example: capacity 100 and 4 items
        // give minPageNum 94, so page 94 moves to 95.
        if (CameraRoll.getNumItems() == 0) {
            returnToViewfinder();
        } else {
            if (mPager != null) {
                int minPageNum = Math.max(1, CameraRoll.getCapacity() - 2 - CameraRoll.getNumItems());
                minPageNum = Math.min(CameraRoll.getCapacity() - 1, minPageNum);
                int itemIndexToMoveTo = mPager.getCurrentItem();
                if (mPager.getCurrentItem() == minPageNum && !isOnViewfinder()) {
                    mPager.setCurrentItem(itemIndexToMoveTo + 1);
                }
            }
        }

        if (mPager != null) {
            // Swipe limits are recomputed for the new item count.
            updatePagerSwipeability(mPager.getCurrentItem(), false);
        }

    }

    @Override
    public void requestUpdateCameraRoll() {
        cameraRollUpdated();
    }

    @Override
    public void setAnimateCameraRollThumbnailFlag() {
        // Consumed by the next latestThumbnailUpdated call that finds the UI fragment.
        updateThumbnailAnimateFlag = true;
    }

    @Override
    public void latestThumbnailUpdated() {
        runOnUiThread(() -> {
            // Before the UI exists on first launch the update is retried every 250 ms; once
            // firstRun is cleared, an update with no UI is dropped.
            Bitmap bitmap = CameraRoll.getMostRecentImageThumbnail();

            if (uiFragment != null) {
                uiFragment.updatePhotosButtonThumbnail(bitmap, updateThumbnailAnimateFlag);
                updateThumbnailAnimateFlag = false;
            } else if (firstRun) {
                new Handler().postDelayed(() -> {
                    latestThumbnailUpdated();
                }, 250);
            }
        });
    }

    //endregion

    //region Utility

    //region Zoom
    @Override
    public boolean willUIHandleTheMotionEvent(MotionEvent event, Point zoomBasePoint) {

        // The return value tells the caller whether the UI takes the touch; zoom tracking runs
        // here as a side effect, and manual focusing claims every touch.
        if (mPager == null) {
            return false;
        }

        boolean willUIHandle = false;

        View rootView = null;

        if (uiFragment != null) {
            if (uiFragment.isManualFocusing()) { //Manual focusing consumes the touch
                return true;
            }

            rootView = uiFragment.getView();
        }

        // A camera roll page, when current, replaces the UI root, so touches there are checked
        // against that page's views.
        Fragment currentFragment = mPagerAdapter.getCurrentFragment();

        if (currentFragment != null && currentFragment.getClass() == CameraRollItemFragment.class) {
            rootView = currentFragment.getView();
        }

        // Only FrameLayout roots are checked; any other root yields false.
        if (rootView != null && rootView.getClass() == FrameLayout.class) {
            // Once zooming has begun, every event goes to checkZoom and the UI hit test is
            // skipped.
            if (isUserZooming) {
                checkZoom(event, zoomBasePoint, false);
            } else {

                if (currentFragment.getClass() == CameraRollItemFragment.class) {
                    willUIHandle = Utils.checkUITouchForCameraRoll(rootView, (int) event.getX(), (int) event.getY(), zoomBasePoint);
                } else {
                    // On the viewfinder the UI claims touches on its controls or during a focus or
                    // exposure point drag; zoom is tracked only when the gesture's base point is
                    // off the controls and no drag or focus assist is active.
                    willUIHandle = Utils.checkUITouch(rootView, (int) event.getX(), (int) event.getY()) || uiFragment.getIsDraggingFocusOrAEPoint();

                    //Only zoom when the zoom base point isn't on the UI
                    if (!Utils.checkUITouch(rootView, zoomBasePoint.x, zoomBasePoint.y) && !uiFragment.getIsDraggingFocusOrAEPoint() && !uiFragment.mIsManualFocusAssistActive) {
                        checkZoom(event, zoomBasePoint, willUIHandle);
                    }
                }

            }

            //Eat the event if recording a video
            boolean willUIHandleOverrided = isRecordingVideo() ? true : willUIHandle;

            return willUIHandleOverrided;
        }

        return false;
    }

    private void checkZoom(MotionEvent event, Point zoomBasePoint, boolean forceZoomState) {

        //region Forced zoom state from UI
        if (forceZoomState && !isUserZooming) {
            if (isUserZooming) {

                float dist;

                if (mScaleDetector.isInProgress()) {
                    dist = mScaleDetector.getCurrentSpan() - zoomSpanBegin;  //We're still pinching
                } else if (!userFinishedPinchZoom) {
                    dist = -1 * Math.round(event.getY() - zoomBasePoint.y);
                } else {
                    dist = finalPinchZoomSpan - zoomSpanBegin;
                }

                float zoomStrength2 = dist / 70f;
                isUserZooming = false;
                userFinishedPinchZoom = false;

                uiFragment.handleZoom(zoomStrength2, true);
            }
            // When the UI has claimed the touch (forceZoomState) and no zoom is running, the
            // method returns before feeding the scale detector.
            return;
        }
        //endregion

        mScaleDetector.onTouchEvent(event); //Forward events

        // Dead zone before a zoom starts, and the amount taken off the distance once it has.
        float minZoomDistance = Utils.convertDpToPixel(15);

        float dist;
        float xComponent;
        float yComponent;
        // Distance comes from the live pinch span change, a one-finger vertical drag from the base
        // point (upward is positive: base y 800 to y 700 gives 100), or the final span saved when
        // the pinch ended; two-finger events outside a pinch give zero.
        if (mScaleDetector.isInProgress()) {

            dist = mScaleDetector.getCurrentSpan() - zoomSpanBegin;  //We're still pinching
            xComponent = (zoomXStart - mScaleDetector.getCurrentSpanX()) / 2f;
            yComponent = -1f * (zoomYStart - mScaleDetector.getCurrentSpanY());

        } else if (!userFinishedPinchZoom) {  //Handle single finger drag
            if (event.getPointerCount() == 1) {
                dist = -1 * Math.round(event.getY() - zoomBasePoint.y);
                xComponent = zoomBasePoint.x - event.getX();
                yComponent = zoomBasePoint.y - event.getY();
            } else {
                dist = 0;
                xComponent = 0;
                yComponent = 0;
            }
        } else {
            dist = finalPinchZoomSpan - zoomSpanBegin;  //The pinch finished and we have a final scale factor
            xComponent = (zoomXStart - finalPinchZoomSpanX) / 2f;
            yComponent = -1f * (zoomYStart - finalPinchZoomSpanY);
        }

        //Only start zooming when the movement is long enough and within ~28 degrees of vertical
        if (!isUserZooming && !(Math.abs(dist) >= minZoomDistance && Math.atan(Math.abs(xComponent / yComponent)) <= 0.4886922082434664)) {
            return;
        }

        // Example of the start test for a one-finger drag: dx 10, dy 40 gives atan(0.25) ≈ 0.245
        // rad, inside the 0.489 limit, so it starts once the distance reaches the dead zone; dx
        // 40, dy 40 gives 0.785 and is ignored.
        if (!isUserZooming) {
            //Remember the direction the zoom started in
            if (dist < 0) {
                zoomStartedAsAZoomIn = false;
            } else if (dist > 0) {
                zoomStartedAsAZoomIn = true;
            }
        }

        isUserZooming = true;

        // The dead zone is removed in the starting direction: with a 45 dead zone and a zoom-in
        // start, a distance of 60 becomes 15 and -20 becomes -65.
        if (dist < 0) {
            if (!zoomStartedAsAZoomIn) {
                dist = dist + minZoomDistance;
            } else {
                dist = dist - minZoomDistance;
            }
        } else if (dist > 0) {
            if (!zoomStartedAsAZoomIn) {
                dist = dist + minZoomDistance;
            } else {
                dist = dist - minZoomDistance;
            }
        }

        // Example: with zoomRange 9 and convertDpToPixel(125) returning 375, multiplier = (10 / 9)
        // / 375 ≈ 0.00296; a converted distance of 100 gives 0.296, so strength ≈ 2.67. The clamp
        // keeps the result within ±zoomRange.
        float zoomRange = Math.min(Globals.MAXZOOM, Utils.cameraProperties.maxZoom) - Utils.cameraProperties.minZoom;
        float multiplier = 1f / (Utils.convertDpToPixel(125) / (10f / zoomRange));
        float zoomStrength2 = zoomRange * Math.max(-1f, Math.min(1f, Utils.convertPixelsToDp(dist, this) * multiplier));

        //Handle cases to exit zoom
        boolean isCommitZoom = false;
        // Lifting the last finger or a cancel ends the gesture and asks the UI to commit; every
        // other event sends a preview value.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) { //Last finger up or we canceled the operation
            isUserZooming = false;
            userFinishedPinchZoom = false;
            isCommitZoom = true;
        }

        uiFragment.handleZoom(zoomStrength2, isCommitZoom);
    }

    @Override
    public boolean IsUserZooming() {
        return isUserZooming;
    }

    //endregion

    @Override
    public void updateVideoFileSize(long currentFileSize) {
        // Camera callbacks may come from other threads, so UI updates are posted with
        // runOnUiThread and dropped while no UI fragment exists; the callbacks below follow the
        // same pattern.
        runOnUiThread(() -> {
            if (uiFragment != null) {
                uiFragment.videoFileSizeUpdated(currentFileSize);
            }
        });
    }

    @Override
    public void faceFound(float x, float y, float w, float h) {
        runOnUiThread(() -> {
            if (uiFragment != null) {
                uiFragment.faceFound(x, y, w, h);
            }
        });
    }

    @Override
    public void setRotationLock(int orientation) {

        // Landscape only requests the orientation; reverse landscape and portrait also call
        // UpdateUIRotation directly, and any other value lets the sensor choose.
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

                UpdateUIRotation(Configuration.ORIENTATION_LANDSCAPE, 1, true);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                UpdateUIRotation(Configuration.ORIENTATION_PORTRAIT, 1, true);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }
    }

    @Override
    public View getRootView() {
        return mPager;
    }

    //endregion

    //region Camera Interface

    @Override
    public void cameraLoaded() {

        runOnUiThread(() -> {

            // After a disconnect the whole pager is rebuilt through forceRefreshApp and the flag
            // returns to UNKNOWN; otherwise a one-second fallback shows the pager if the flag is
            // still UNKNOWN, and the UI is told to populate its controls.
            if (Globals.cameraWasDisconnectedFlag == Globals.CAMERA_CONNECTED_FLAGS.DISCONNECTED) { //Camera was disconnected, so force the app to refresh itself
                Globals.cameraWasDisconnectedFlag = Globals.CAMERA_CONNECTED_FLAGS.UNKNOWN;
                cameraLoadedUIFallback.removeCallbacksAndMessages(null);
                forceRefreshApp();
                return;
            }

            //Fallback in case the UI doesn't become visible in time
            cameraLoadedUIFallback.postDelayed(() -> {

                if (Globals.cameraWasDisconnectedFlag == Globals.CAMERA_CONNECTED_FLAGS.UNKNOWN) {
                    mPager.setAlpha(1f);
                }

            }, 1000);

            if (uiFragment == null)
                return;

            uiFragment.cameraHardwareIsLoadedPopulateUI();
        });

    }

    @Override
    public void cameraUnloaded() {
        isCameraReady = false;

        runOnUiThread(() -> {
            if (uiFragment == null)
                return;

            // With capacity 100 and limit 3, the UI hears about the unload on pages 96 to 99 only.
            if (mPager == null || mPager.getCurrentItem() < CameraRoll.getCapacity() - offscreenPageLimit - 1) { //Only notify the UI while near the viewfinder
                return;
            }

            uiFragment.cameraHardwareUnloaded();

        });
    }

    @Override
    public void cameraSoftUnloaded() { //Let the UI know if the camera is about to get killed
        runOnUiThread(() -> {
            if (uiFragment == null)
                return;

            uiFragment.cameraHardwareSoftUnloaded();
        });
    }


    @Override
    public void cameraReady() {
        runOnUiThread(() -> {
            // isCameraReady is set before the null check, so the shorter fade-in delay applies
            // even while no UI fragment exists.
            isCameraReady = true;

            if (uiFragment == null)
                return;

            uiFragment.cameraHardwareIsReadyForUse();

        });
    }

    @Override
    public void resetCameraRequest(boolean shouldKeepSettings, boolean shouldShowLoader) {
        // Reset and soft reset run on the executor; focus and exposure requests below call the
        // fragment on the caller's thread.
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            cameraExecutor.execute(() -> {
                ((Camera2Fragment) fragment).resetCamera(shouldKeepSettings, shouldShowLoader);
            });
        }
    }

    @Override
    public void requestSoftCameraReset() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            cameraExecutor.execute(() -> {
                ((Camera2Fragment) fragment).softResetCamera();
            });
        }
    }

    @Override
    public void requestResetFocus() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            try {
                ((Camera2Fragment) fragment).resetFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void requestFocusAtPoint(PointF coords) {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            try {
                ((Camera2Fragment) fragment).setFocusPoint(coords);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void manualFocusStateChanged() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            ((Camera2Fragment) fragment).manualFocusStateChanged();
        }
    }

    @Override
    public void requestResetAE() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            ((Camera2Fragment) fragment).resetAE();
        }
    }


    @Override
    public void requestAEAtPoint(PointF coords) {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            ((Camera2Fragment) fragment).setAEPoint(coords);
        }
    }

    @Override
    public int checkIfIndexSupported(Utils.SUPPORTED_SETTING_TYPE_FLAG isoFlag, int index) {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            return ((Camera2Fragment) fragment).checkIfIndexSupported(isoFlag, index);
        }
        // 0 is returned when no camera fragment has been added.
        return 0;

    }

    @Override
    public void requestFastAccelerometerUpdate(boolean shouldDo) {
        // The chosen delay is stored for onResume and applied at once by re-registering the
        // listener.
        if (shouldDo) {
            requestedAccelerometerUpdateDelay = FASTEST_ACCELEROMETER_DELAY;
            setupAccelerometer(FASTEST_ACCELEROMETER_DELAY);
        } else {
            requestedAccelerometerUpdateDelay = DEFAULT_ACCELEROMETER_DELAY;
            setupAccelerometer(DEFAULT_ACCELEROMETER_DELAY);
        }
    }

    @Override
    public void cameraButtonTapped() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            cameraExecutor.execute(() -> {
                ((Camera2Fragment) fragment).handleCameraButtonTap();
            });
        }
    }

    @Override
    public void audioLevelUpdated(float currentdBSPL) {
        runOnUiThread(() -> {
            if (uiFragment != null) {
                uiFragment.audioLevelUpdated(currentdBSPL);
            }
        });
    }

    @Override
    public boolean isRecordingVideo() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            return ((Camera2Fragment) fragment).getIsRecordingVideo();
        }

        return false;
    }

    @Override
    public boolean isLightPaintingRunning() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            return ((Camera2Fragment) fragment).getIsLightPaintingRunning();
        }

        return false;
    }

    @Override
    public void startLightPaintingSession() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            ((Camera2Fragment) fragment).startLightPaintingSession();
        }
    }

    @Override
    public void settingChanged() {
        // mPagerPreviousPage is the page last selected, so a setting changed while a roll page is
        // selected is applied when the viewfinder is selected again.
        if (mPagerPreviousPage == CameraRoll.getCapacity() - 1) { //Push the latest settings to the camera when on the viewfinder
            Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
            if (fragment != null) {
                ((Camera2Fragment) fragment).setCameraValues(null, 0f, false);
            }
        }
    }

    @Override
    public void zoomChanged(float newZoom) {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            ((Camera2Fragment) fragment).setZoom(newZoom, null);
        }
    }

    @Override
    public int getTimelapseFrameCount() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            return ((Camera2Fragment) fragment).getTimelapseFrameCount();
        }
        return 0;
    }

    @Override
    public boolean isTimelapseRunning() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            return ((Camera2Fragment) fragment).getIsTimelapseRunning();
        }

        return false;
    }

    @Override
    public void lightPaintingSessionStarted() {
        runOnUiThread(() -> {
            if (uiFragment == null)
                return;

            uiFragment.lightPaintingSessionStarted();
        });
    }

    @Override
    public void lightPaintingStarted() {
        // SCREEN_ORIENTATION_LOCKED freezes the current rotation for the session;
        // lightPaintingStopped restores the stored rotation-lock choice through setRotationLock.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        runOnUiThread(() -> {
            if (uiFragment == null)
                return;

            uiFragment.lightPaintingStarted();
        });
    }

    @Override
    public void lightPaintingStopped() {
        runOnUiThread(() -> {
            setRotationLock(Globals.userPrefs.getUserPrefsInt("ROTATION_LOCK_ORIENTATON"));

            if (uiFragment == null)
                return;

            uiFragment.lightPaintingStopped();
        });
    }

    @Override
    public void timelapseStarted() {
        // Same rotation freeze as light painting; timelaseStopped restores the stored
        // rotation-lock choice.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        runOnUiThread(() -> {
            if (uiFragment == null)
                return;

            uiFragment.timelapseStarted();
        });
    }

    @Override
    public void timelaseStopped() {
        runOnUiThread(() -> {
            setRotationLock(Globals.userPrefs.getUserPrefsInt("ROTATION_LOCK_ORIENTATON"));

            if (uiFragment == null)
                return;

            uiFragment.timelapseStopped();
        });
    }

    @Override
    public void startVideoRecordingSession(boolean shouldRecordAudio, boolean useForceVideoInHighBitRateMode) {

        // requestPermissions returns at once, so the session start below is queued without waiting
        // for the user's answer.
        if (checkSelfPermission(Globals.OPTIONAL_PERMISSION_RECORD_AUDIO[0]) != PackageManager.PERMISSION_GRANTED) {
            String[] perms = Globals.OPTIONAL_PERMISSION_RECORD_AUDIO;
            requestPermissions(perms, 1);
        }

        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            cameraExecutor.execute(() -> {
                ((Camera2Fragment) fragment).startVideoRecordingSession(shouldRecordAudio, useForceVideoInHighBitRateMode);
            });
        }
    }

    @Override
    public void endVideoRecordingSession() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            cameraExecutor.execute(() -> {
                ((Camera2Fragment) fragment).endVideoRecordingSession();
            });
        }
    }

    @Override
    public boolean canStartVideo() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            return ((Camera2Fragment) fragment).CanStartVideo();
        }

        return false;
    }

    @Override
    public float getLastRequestedZoom() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            return ((Camera2Fragment) fragment).getLastRequestedZoom();
        }
        // 1 is the zoom reported when no camera fragment exists.
        return 1f;
    }

    @Override
    public void videoStarted() {
        // Rotation is frozen for the recording; videoStopped hands rotation back to the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        runOnUiThread(() -> {
            if (uiFragment == null)
                return;

            uiFragment.videoStarted();
        });
    }

    @Override
    public void videoStopped() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); //Update our screen orientation once the video ends

        runOnUiThread(() -> {
            if (uiFragment == null)
                return;

            uiFragment.videoStopped();
        });
    }

    @Override
    public void openVirtualShutter() {
        runOnUiThread(() -> {
            if (uiFragment == null)
                return;

            uiFragment.openVirtualShutter();
        });

    }

    @Override
    public void closeVirtualShutter() {
        runOnUiThread(() -> {
            if (uiFragment == null)
                return;

            uiFragment.closeVirtualShutter();
        });

    }

    @Override
    public void showLightPaintingCooldownProgressIndicator(int durationMS) {
        runOnUiThread(() -> {
            if (uiFragment == null)
                return;

            uiFragment.showLightPaintingCooldownProgressIndicator(durationMS);
        });
    }

    @Override
    public void showLongExposureProgressIndicator(int limitExposureWarningIndex) {
        runOnUiThread(() -> {
            if (uiFragment == null)
                return;

            uiFragment.showLongExposureProgressIndicator(limitExposureWarningIndex);
        });
    }

    @Override
    public void showJPEGLongShutterCooldownProgress() {
        runOnUiThread(() -> {
            if (uiFragment == null)
                return;

            uiFragment.showJPEGLongShutterCooldownProgress();
        });
    }

    @Override
    public void hideJPEGLongShutterCooldownProgress() {
        runOnUiThread(() -> {
            if (uiFragment == null)
                return;

            uiFragment.hideJPEGLongShutterCooldownProgress();
        });
    }


    //endregion

    //region CameraRollMainActivityInterface

    @Override
    public ViewHistogram getHistogramView() {
        // Null while no UI fragment exists; part of the interface camera roll pages use.
        if (uiFragment != null) {
            return uiFragment.getHistogramView();
        } else {
            return null;
        }
    }

    @Override
    public boolean isOnViewfinder() {
        // The viewfinder is the last page, index capacity - 1.
        return mPager.getCurrentItem() == CameraRoll.getCapacity() - 1;
    }

    @Override
    public void requestLensSwitch(int requestedFocalLength) {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            ((Camera2Fragment) fragment).switchToLens(requestedFocalLength);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Location results (request code 22 with the expected number of entries) set the location
        // preference from the first result; other codes go only to the superclass.
        if (requestCode == 22 && grantResults.length == Globals.OPTIONAL_PERMISSION_LOCATION.length) { //GPS

            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_USE_LOCATION", false);
            } else {
                Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_USE_LOCATION", true);
            }

        }
    }


    @Override
    public boolean gpsSettingUpdated() {
        try {
            // Returns false only when a permission request was just made or location was just
            // turned off for lack of permission; true otherwise, including after a caught
            // exception.
            if (Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_USE_LOCATION")) {
                if (!PermissionsActivity.hasPermissionsGranted(Globals.OPTIONAL_PERMISSION_LOCATION, this)) {

                    //Request the permission once; if it's still missing next time, turn the setting off

                    if (leftToRequestGPS) {
                        leftToRequestGPS = false;
                        Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_USE_LOCATION", false);
                    } else {
                        leftToRequestGPS = true;
                        PermissionsActivity.requestLocationPermission(this);
                    }

                    return false;


                } else {
                    locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                    locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }
                    };

                    // Updates at most every 10,000 ms and 5 m; the listener ignores them, but
                    // keeping GPS active lets getLastKnownLocation in getGPSLocation return a
                    // recent fix.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 5, locationListener);

                }
            } else {
                //User disabled, let's reset
                leftToRequestGPS = false;
                // Turning location off removes the listener and drops the manager, so
                // getGPSLocation returns null.
                if (locationManager != null) {

                    locationManager.removeUpdates(locationListener);
                    locationManager = null;
                }

            }
        } catch (SecurityException s) {
            s.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;

    }

    @Override
    public Location getGPSLocation() {
        Location location = null;
        try {
            if (locationManager != null) {
                // GPS fix first, then the network provider's last fix; null when neither has one
                // or location is off.
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                return location;
            }
        } catch (SecurityException s1) {
            s1.printStackTrace();
            Toast.makeText(this, getString(R.string.camera_error) + "\n0xA003", Toast.LENGTH_LONG).show();
        }

        return null;
    }

    @Override
    public void playSound(int soundResourceNumber) {

        // Built on demand when none exists; playback exceptions are swallowed so a sound error
        // does not propagate to the caller.
        if (soundPoolPlayer == null) {
            try {
                soundPoolPlayer = new SoundPoolPlayer(MainActivity.this);
            } catch (Exception e) {
                soundPoolPlayer = null;
                e.printStackTrace();
            }
        }

        try {
            if (soundPoolPlayer != null) {
                soundPoolPlayer.playShortResource(soundResourceNumber);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean canChangeScreenBrightnessSetting() {
        // Reflects the modify-system-settings grant that screenBrightnessSettingUpdated requests.
        return Settings.System.canWrite(this);
    }

    @Override
    public void screenBrightnessSettingUpdated() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (canChangeScreenBrightnessSetting()) {

                    // Turning max brightness on saves the current level (or -1 for automatic),
                    // switches to manual mode and writes 255, the top of the 0–255 scale; turning
                    // it off restores the saved state. Without write permission, an enabled
                    // preference opens the system grant screen, and onActivityResult turns the
                    // preference on once granted.
                    if (Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_MAX_BRIGHTNESS")) {

                        screenBrightnessWhenSettingChanged = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                        if (Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                            screenBrightnessWhenSettingChanged = -1;
                        }
                        Settings.System.putInt(getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);

                    } else {
                        if (screenBrightnessWhenSettingChanged < 0) {
                            //The user was on auto-brightness, restore it
                            Settings.System.putInt(this.getContentResolver(),
                                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                        } else {
                            Settings.System.putInt(this.getContentResolver(),
                                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, screenBrightnessWhenSettingChanged);
                        }
                    }

                } else {
                    if (Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_MAX_BRIGHTNESS")) { //We don't have permission to change brightness and we need it, ask for it
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + this.getPackageName()));
                        this.startActivityForResult(intent, Globals.SCREEN_BRIGHTNESS_PERMISSION);
                    }

                }
            }
        } catch (SecurityException s) {
            s.printStackTrace();

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void restoreUsersBrightnessSetting() {
        try {
            // Runs from onPause whether or not max brightness was used: -1, the initial value and
            // the marker for automatic mode, switches automatic mode on; any other value is
            // written back in manual mode.
            if (canChangeScreenBrightnessSetting()) {
                if (screenBrightnessWhenSettingChanged < 0) {
                    //The user was on auto-brightness, restore it
                    Settings.System.putInt(this.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                } else {
                    Settings.System.putInt(this.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, screenBrightnessWhenSettingChanged);
                }
            }
        } catch (SecurityException s) {
            s.printStackTrace();
        }
    }

    //endregion

    //region Live Feed Interface

    @Override
    public boolean supportsLevel() {
        return supportsLevelFunction;
    }

    @Override
    public void burstRequestStarted() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            ((Camera2Fragment) fragment).burstReqestStarted();
        }
    }

    @Override
    public void burstRequestEnded() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            ((Camera2Fragment) fragment).burstRequestEnded();
        }
    }

    @Override
    public boolean isUsingConstrainedHighSpeedVideoSession() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            return ((Camera2Fragment) fragment).shouldUseConstrainedHighSpeedCaptureSession();
        }

        return false;
    }

    @Override
    public boolean pauseResumeVideo() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            return ((Camera2Fragment) fragment).pauseResumeVideo();
        }

        return false;
    }

    @Override
    public int getCurrentIso(int supportedRangeMin, int supportedRangeMax) {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            return ((Camera2Fragment) fragment).getCurrentIso(supportedRangeMin, supportedRangeMax);
        }

        return 0;
    }

    @Override
    public long getCurrentShutter(int supportedRangeMin, int supportedRangeMax) {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            return ((Camera2Fragment) fragment).getCurrentShutter(supportedRangeMin, supportedRangeMax);
        }

        return 0;
    }

    @Override
    public boolean canImageProcessingViewfinderBeUsed() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            return ((Camera2Fragment) fragment).canImageProcessingViewfinderBeUsed();
        }

        return false;
    }

    @Override
    public Integer getCurrentFocusPosition() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            return ((Camera2Fragment) fragment).getCurrentFocusPosition();
        }

        return null;
    }

    @Override
    public void focusPeakingColorUpdated() {
        Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (fragment != null) {
            ((Camera2Fragment) fragment).focusPeakingColorUpdated();
        }
    }

    @Override
    public void updateRealtimeValues(TotalCaptureResult result, CameraCharacteristics c, CameraCharacteristics physicalCharacteristics, long currentTimeStamp) {

        // Per-frame results go to the UI only while the viewfinder page is showing, sparing UI
        // work while browsing the roll.
        if (isOnViewfinder()) {
            runOnUiThread(() -> {
                if (uiFragment == null) {
                    return;
                }

                uiFragment.updateRealtimeValues(result, c, physicalCharacteristics, currentTimeStamp);
            });
        }
    }

    @Override
    public void updateCameraFocusState(Utils.FOCUS_STATES focusState) {

        if (isOnViewfinder()) {
            runOnUiThread(() -> {

                if (uiFragment == null) {
                    return;
                }

                uiFragment.updateCameraFocusState(focusState);
            });
        }
    }

    @Override
    public void updateViewfinderDimensions(Size previewSize, boolean animate) {
        if (previewSize != null) {
            if (uiFragment != null) {
                uiFragment.updateViewfinderDimensions(previewSize, animate, false);
            }


            Fragment fragment = getFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
            // Under lock the camera fragment is also asked for a new transform, with width and
            // height swapped outside the landscape orientations: a 4000 × 3000 preview requests
            // (3000, 4000) in portrait and (4000, 3000) in landscape.
            if (fragment != null && Globals.isLaunchedUnderLock) {
                if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    ((Camera2Fragment) fragment).requestConfigureTransform(previewSize.getHeight(), previewSize.getWidth());
                } else {
                    ((Camera2Fragment) fragment).requestConfigureTransform(previewSize.getWidth(), previewSize.getHeight());
                }
            }

        }
    }

    @Override
    public int getOrientation() {
        return currentOrientation;
    }

    //endregion

    //endregion
}
