/*
 * Holds app-wide state as static fields that other classes read and write directly: UI colors,
 * permission lists, camera and drive mode constants, viewfinder flags and tunable limits.
 * getInstance lazily builds the one Globals object, and its constructor fills the color fields and
 * colorsArray, so those stay 0 until it runs. init is then called on that instance with a Context;
 * it creates the RenderScript context, runs initUserPrefs and classifies device memory.
 * initUserPrefs applies a chain of versioned default blocks to UserPrefs, each guarded by its own
 * stored flag, then reloads the accent color. changeAccentColor depends on userPrefs having been
 * set there first.
 */
package com.evtetix.proshot2;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.renderscript.RenderScript;

import com.evtetix.proshot2.utils.Utils;

import java.util.Arrays;
import java.util.Date;

/**
 * Every field is static, so all readers share one copy; creating the instance through getInstance
 * is what assigns the color fields.
 */
public class Globals {
    public static final String viewfinderFragmentTag = "ViewfinderFragmentTag";
    /**
     * Stays null until the first getInstance call; later calls return this same object, so the
     * constructor's color setup runs once through that path.
     */
    public static Globals GlobalsObj = null;
    /**
     * This class leaves it at its default null until init assigns it, so code using RenderScript
     * must run after init.
     */
    public static RenderScript rs;
    /**
     * Assigned in initUserPrefs; changeAccentColor dereferences it, so calling that method before
     * initUserPrefs throws a NullPointerException.
     */
    public static UserPrefs userPrefs;
    /**
     * Starts from the constructor's parsed value and is saved as the first-run USER_PREFS_UI_COLOR
     * default. initUserPrefs then overwrites it with the stored value, and changeAccentColor
     * overwrites it again.
     */
    public static int accentColor;
    public static int outlineColor;
    public static int outlineColorMoreTransparent;
    public static int circleButtonOutlineColor;
    public static int backgroundBlackColor;
    public static int exifBorderColor;
    public static int dialsOutlineColor;
    public static int dialsTickColor;
    public static int focusArcsColor;
    public static int semitransparentBackgroundColor;
    public static int buttonOutlineColor;
    public static int grayAccentColor;
    public static int primaryColor;
    public static int secondaryColor;
    public static int bottomBarItemHighlight;
    public static int rightBarOutlineColor;
    public static int videoColor;

    public static float gridMarkerSize;
    public static float gridStrokeWidth;
    public static float oneDP;

    /**
     * Request codes let permission results be matched to their request; the two values differ so
     * the camera and location requests can be told apart.
     */
    public static final int MY_PERMISSIONS_REQUEST = 1;
    public static final int LOCATION_PERMISSIONS_REQUEST = 22;

    public static int SCREEN_BRIGHTNESS_PERMISSION = 5;

    /**
     * All three camera permission arrays hold only CAMERA, so getRequiredCameraPermissionsList
     * yields the same single permission on every SDK level.
     */
    private static final String[] REQUIRED_CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    private static final String[] REQUIRED_CAMERA_PERMISSIONS_13_OR_HIGHER = new String[]{
            Manifest.permission.CAMERA};

    private static final String[] REQUIRED_CAMERA_PERMISSIONS_10_OR_HIGHER = new String[]{
            Manifest.permission.CAMERA};

    /**
     * Checks run from the newest level down: API 33 (TIRAMISU) and up takes the first branch, API
     * 30 (R) through 32 the second, and anything older the base array. The array itself is
     * returned, not a copy, so a caller that changes an element changes it for everyone.
     */
    public static String[] getRequiredCameraPermissionsList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return REQUIRED_CAMERA_PERMISSIONS_13_OR_HIGHER;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return REQUIRED_CAMERA_PERMISSIONS_10_OR_HIGHER;
        } else {
            return REQUIRED_CAMERA_PERMISSIONS;
        }
    }

    /**
     * Each permission sits in its own one-element array because the platform permission request
     * calls take a String array.
     */
    public static final String[] REQUIRED_PERMISSION_CAMERA = new String[]{Manifest.permission.CAMERA};
    public static final String[] OPTIONAL_PERMISSION_RECORD_AUDIO = new String[]{Manifest.permission.RECORD_AUDIO};
    public static final String[] REQUIRED_PERMISSION_READ_EXTERNAL_STORAGE = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] REQUIRED_PERMISSION_READ_MEDIA_IMAGES = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
    public static final String[] REQUIRED_PERMISSION_WRITE_EXTERNAL_STORAGE = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] OPTIONAL_PERMISSION_LOCATION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    public static final String VIEW_SET_TAG = "VIEW_SET_TAG";
    public static final String TEMP_VIEW_TAG = "TEMP_VIEW_TAG";
    public static final String CUSTOM_ASPECT_RATIO_TEMP_VIEW_TAG = "CUSTOM_ASPECT_RATIO_TEMP_VIEW_TAG";
    public static final String RIGHT_BAR_TEMP_VIEW_TAG = "RIGHT_BAR_TEMP_VIEW_TAG";
    public static final String SETTINGS_PANEL_TEMP_VIEW_TAG = "SETTINGS_PANEL_TEMP_VIEW_TAG";
    public static final String BLUR_VIEW_TAG = "BLUR_VIEW_TAG";
    public static final String BLUR_VIEW_PARENT_TAG = "BLUR_VIEW_PARENT_TAG";
    /**
     * The five mode ids, 0 to 4, are listed in the same order as the five per-mode settings keys
     * written in initUserPrefs.
     */
    public static final int CAMERA_MODE_AUTO = 0;
    public static final int CAMERA_MODE_PROGRAM = 1;
    public static final int CAMERA_MODE_MANUAL = 2;
    public static final int CAMERA_MODE_CUSTOM1 = 3;
    public static final int CAMERA_MODE_CUSTOM2 = 4;
    public static int currentCameraMode = CAMERA_MODE_AUTO;
    public static final int DRIVE_MODE_PHOTO = 0;
    public static final int DRIVE_MODE_VIDEO = 1;
    public static final int DRIVE_MODE_SLOMO = 2;
    public static final int DRIVE_MODE_LIGHT_PAINTING = 3;
    public static final int DRIVE_MODE_TIMELAPSE = 4;
    public static int currentDriveMode = DRIVE_MODE_PHOTO;
    /**
     * Holds a camera2 LENS_FACING constant, so it should be compared against
     * CameraCharacteristics.LENS_FACING values rather than against the mode ids above.
     */
    public static int preferredCameraSide = CameraCharacteristics.LENS_FACING_BACK;
    /**
     * The selection ids 0 to 3 are what the SELECTED_ASPECT_RATIO preference stores; NORMAL is the
     * first-run default written in initUserPrefs.
     */
    public static final int ASPECT_RATIO_CUSTOM_SELECTION = 0;
    public static final int ASPECT_RATIO_WIDE_SELECTION = 1;
    public static final int ASPECT_RATIO_NORMAL_SELECTION = 2;
    public static final int ASPECT_RATIO_SQUARE_SELECTION = 3;
    /**
     * Ratios of long side to short side rounded to two places: 16/9 = 1.777… becomes 1.78, and 4/3
     * = 1.333… becomes 1.33.
     */
    public static final float ASPECT_RATIO_WIDE = 1.78f;
    public static final float ASPECT_RATIO_NORMAL = 1.33f;
    public static final float ASPECT_RATIO_SQUARE = 1.0f;
    public static int UNBLUR_DELAY_LENGTH = 333;

    public static final float ASPECT_TOLERANCE = 0.0875f;
    /**
     * Manual white balance limits; the default of 6500 lies inside the range 1500 to 9900.
     */
    public static final int MIN_MANUAL_WB = 1500;
    public static final int MANUAL_WB_VALUE = 6500;
    public static final int MAX_MANUAL_WB = 9900;
    /**
     * These limits are not final, so other code can change them at run time; the 8K limit is
     * 50,000,000 above the general one.
     */
    public static int MAX_VIDEO_BITRATE = 175000000;
    public static int MAX_VIDEO_BITRATE_8K = 225000000;
    public static boolean isLaunchedUnderLock = false;

    /**
     * colorsArray is sized once when the class loads, so changing SIZE_OF_COLORS_ARRAY later does
     * not resize it. The constructor writes indices 0 to 3, so the array must hold at least four
     * entries.
     */
    public static int SIZE_OF_COLORS_ARRAY = 4;
    public static int[] colorsArray = new int[SIZE_OF_COLORS_ARRAY];

    /**
     * Starts at -1, which lies outside every valid array index.
     */
    public static int currentLensIndex = -1;
    public static int minNavBarSizeIfItExists = 42;
    /**
     * The size starts at 0 with this flag false, so readers can tell a size that was never set
     * from a computed size of zero.
     */
    public static boolean totalFixedBottomPaddingSizeSet = false;
    public static float totalFixedBottomPaddingSize = 0;
    /**
     * Three durations ordered 200 < 333 < 500; UNBLUR_DELAY_LENGTH shares the 333 value.
     */
    public static int fastAnimationSpeed = 333;
    public static int ultraFastAnimationSpeed = 200;
    public static int normalAnimationSpeed = 500;
    public static boolean hasShownViewfinderItems = false;
    /**
     * Set when the Globals class is first loaded, not necessarily at process start.
     */
    public static Date timeAtAppStart = new Date();
    /**
     * 10 * 60 * 1000 = 600,000, which is ten minutes when compared with Date.getTime millisecond
     * values; the product fits in an int before it is widened to long.
     */
    public static long timeDelayForResettingApp = 10 * 60 * 1000;
    public static boolean freshLaunchForResumeSettings = true;
    public static boolean didUserLeaveApp = false;

    public static boolean isManualFocusEnabled = false;
    public static boolean isManualFocusSliderMoving = false;
    /**
     * Starts at the 0.5 midpoint, the same value initUserPrefs stores for EC_PERCENT_FLOAT_VALUE.
     */
    public static float mfPercent = 0.5f;
    public static boolean isPFEnabled = false;
    /**
     * Both points start at (0, 0) and are shared mutable objects, so writers change them in place
     * for every reader.
     */
    public static Point screenFocusPoint = new Point();
    public static boolean isAEEnabled = false;
    public static Point aePoint = new Point();

    public static float currentZoom = 1;
    public static float MAXZOOM = 12;

    public static boolean messagePromptActive = false;

    public static boolean isWBLockOn = false;

    public enum CAMERA_CONNECTED_FLAGS {
        UNKNOWN,
        PAUSED,
        PAUSED_NO_CAMERA,
        DISCONNECTED
    }

    /**
     * init assigns only HIGH or LOW; this class never assigns MED.
     */
    public enum DEVICE_MEMORY_LEVEL {
        LOW,
        MED,
        HIGH
    }

    /**
     * Each constant stores an explicit int, which is the value saved to preferences. Reordering
     * the constants would therefore not change stored values, although today each int equals its
     * ordinal.
     */
    public enum IMAGE_RESOLUTION_STATE {
        HIGH(0),
        MID(1),
        LOW(2),
        OPTIMIZED_HIGH(3),
        ULTRA_LOW(4);

        private final int value;

        private IMAGE_RESOLUTION_STATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Starts as HIGH, so code that reads it before init runs sees HIGH.
     */
    public static DEVICE_MEMORY_LEVEL deviceMemoryLevel = DEVICE_MEMORY_LEVEL.HIGH;

    public static final int minSDKForDNGPreviews = 25;

    public static boolean isMicConnected = false;

    public static boolean firstTimeCameraOpenedOnAppLaunch = true;

    public static boolean useExtensionSession = false;

    public static boolean useExtensionSessionHackForTesting = false;
    public static Integer extensionSessionType = 2;

    public static float buttonStrokeWidth = 0.9f;

    /**
     * With the list empty as declared, the model check at the end of initUserPrefs matches no
     * device; names added here are compared without regard to case.
     */
    public static String[] lensHackExceptionsList = {};

    public static String[] highResOutputCheckExceptionsList = {};

    public static String[] disableViewfinderProcessingForVideoExceptionsList = {"motorola edge 20 lite", "motorola edge 20 fusion"};

    public static String renderscriptTextureViewTag = "RenderscriptTextureViewTag";
    public static boolean isViewfinderARenderscriptView = false;
    public static boolean renderscriptViewfinderLock = false;

    public static boolean hasCapturedMediaSinceResuming = false;

    /**
     * Starts as UNKNOWN until other code records a pause or disconnect state.
     */
    public static CAMERA_CONNECTED_FLAGS cameraWasDisconnectedFlag = CAMERA_CONNECTED_FLAGS.UNKNOWN;

    public static String mediaEventString = "Media Event";

    /**
     * Private, so getInstance is the only way in. Color.parseColor accepts #RRGGBB strings, which
     * get full alpha, and #AARRGGBB strings, which carry their own alpha; an unparseable string
     * would throw IllegalArgumentException.
     */
    private Globals() {
        accentColor = Color.parseColor("#FFD479");
        outlineColor = Color.parseColor("#55FFFFFF");
        outlineColorMoreTransparent = Color.parseColor("#11FFFFFF");
        circleButtonOutlineColor = Color.parseColor("#55777777");
        backgroundBlackColor = Color.parseColor("#8B000000");
        exifBorderColor = Color.parseColor("#7F7F7F");
        dialsOutlineColor = Color.parseColor("#FF3F3F3F");
        dialsTickColor = Color.parseColor("#222222");
        focusArcsColor = Color.parseColor("#42E6E6E6");
        semitransparentBackgroundColor = Color.parseColor("#33FFFFFF");
        buttonOutlineColor = Color.parseColor("#FFFFFF");
        grayAccentColor = Color.parseColor("#7F7F7F7F");
        primaryColor = Color.WHITE;
        secondaryColor = Color.BLACK;
        bottomBarItemHighlight = Color.parseColor("#CC888888");
        rightBarOutlineColor = Color.parseColor("#33FFFFFF");
        videoColor = Color.parseColor("#ff392c");

        // Fills all four slots of colorsArray; changing the number of entries here means changing
        // SIZE_OF_COLORS_ARRAY to match.
        colorsArray[0] = Color.parseColor("#4285F4");
        colorsArray[1] = Color.parseColor("#34A853");
        colorsArray[2] = Color.parseColor("#FBBC05");
        colorsArray[3] = Color.parseColor("#EA4335");
    }

    /**
     * The first call constructs the object and stores it in GlobalsObj; every later call returns
     * that stored object.
     */
    public static Globals getInstance() {
        if (GlobalsObj == null) {
            GlobalsObj = new Globals();
        }
        return GlobalsObj;
    }

    /**
     * Each call creates a new RenderScript context and overwrites rs, runs the preference
     * migration, and then classifies memory.
     */
    public void init(Context context) {
        rs = RenderScript.create(context);
        initUserPrefs(context);

        //Good idea keep track of how much RAM the device has
        ActivityManager actManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        // getMemoryInfo fills this MemoryInfo object in place; totalMem is read only after that
        // call.
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // Dividing bytes by 1048576 (2^20) gives whole MiB, rounded down. For example,
        // 8,000,000,000 bytes gives 7629 and 3,500,000,000 bytes gives 3337.
        long totalMemory = memInfo.totalMem / 1048576L;

        // Reset to HIGH on every call, so a repeated init reclassifies from scratch instead of
        // keeping an earlier LOW.
        deviceMemoryLevel = DEVICE_MEMORY_LEVEL.HIGH;

        //Devices with less than about 4 GB of RAM count as low memory
        if (totalMemory < 4000) {
            // The cutoff is 4000 × 1048576 = 4,194,304,000 bytes. A device reporting 3337 MiB
            // becomes LOW, while one reporting 7629 MiB stays HIGH.
            deviceMemoryLevel = DEVICE_MEMORY_LEVEL.LOW;
        }
    }

    /**
     * Each block checks its own stored flag, sets that flag, and then writes its defaults, so once
     * the flag reads true the block is skipped on later calls. On a fresh install every block runs
     * in sequence, and a later block wins wherever two blocks write the same key. Renaming any key
     * string here orphans the value already stored under the old name.
     */
    public void initUserPrefs(Context context) {
        userPrefs = UserPrefs.getInstance();
        // The context must be set before any get or set call below, because every block reads and
        // writes through userPrefs.
        userPrefs.setContext(context);

        // First-run defaults. This runs on an instance, so the constructor has already set the
        // accentColor that is stored at the end of this block.
        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V2_INITIALIZED_1")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V2_INITIALIZED_1", true);
            userPrefs.setUserPrefsFloat("EC_PERCENT_FLOAT_VALUE", 0.5f);
            userPrefs.setUserPrefsInt("SELECTED_ASPECT_RATIO", Globals.ASPECT_RATIO_NORMAL_SELECTION);
            // The custom aspect ratio defaults to width 3 by height 2.
            userPrefs.setUserPrefsFloat("USER_PREFS_CUSTOM_ASPECT_RATIO_WIDTH", 3);
            userPrefs.setUserPrefsFloat("USER_PREFS_CUSTOM_ASPECT_RATIO_HEIGHT", 2);
            // The five per-mode settings keys are written with fresh CameraModeSettings here and
            // again in the V29 and V31 blocks. A fresh install therefore writes them three times,
            // and an upgrade that reaches V29 or V31 replaces the settings already saved.
            userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_AUTO_MODE_SETTINGS_LIST", new CameraModeSettings());
            userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_PROGRAM_MODE_SETTINGS_LIST", new CameraModeSettings());
            userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_MANUAL_MODE_SETTINGS_LIST", new CameraModeSettings());
            userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_CUSTOM1_CAMERA_MODE_SETTINGS_LIST", new CameraModeSettings());
            userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_CUSTOM2_CAMERA_MODE_SETTINGS_LIST", new CameraModeSettings());
            userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_INTERVAL_INDEX", 0);
            userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX", 10);
            userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO", 1);
            userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX", 2);
            userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_FRONT", 0);
            userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_REAR", 0);
            userPrefs.setUserPrefsInt("USER_PREFS_JPEG_QUALITY", 95);
            userPrefs.setUserPrefsInt("USER_PREFS_BRACKET_FRAME_COUNT", 3);
            userPrefs.setUserPrefsInt("USER_PREFS_APP_SOUNDS_VIBRATE_SILENT", 2);
            userPrefs.setUserPrefsInt("USER_PREFS_NOISE_REDUCTION_MODE", CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY);
            userPrefs.setUserPrefsInt("USER_PREFS_LEVEL", 0);
            userPrefs.setUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER", false);
            userPrefs.setUserPrefsString("USER_PREFS_CUSTOM_SAVE_LOCATION_URI", "");
            userPrefs.setUserPrefsBoolean("USER_PREFS_MAX_BRIGHTNESS", false);
            // The constructor's accent color becomes the stored default, which is read back into
            // accentColor near the end of this method.
            userPrefs.setUserPrefsInt("USER_PREFS_UI_COLOR", Globals.accentColor);

            userPrefs.setUserPrefsInt("NTAFSLC", 0);
            userPrefs.setUserPrefsInt("NSAA", 1);

            // Stored as milliseconds since the epoch, taken from Date.getTime.
            userPrefs.setUserPrefsLong("TALAC", new Date().getTime());

            userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_BACK_CAMERA", 0);
            userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_FRONT_CAMERA", 0);
            userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_BACK_CAMERA", 30);
            userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_FRONT_CAMERA", 30);
            userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_QUALITY_INDEX", 1);
            userPrefs.setUserPrefsBoolean("USER_PREFS_FRONT_STABILIZATION_MODE_OFF", false);
            userPrefs.setUserPrefsBoolean("USER_PREFS_REAR_STABILIZATION_MODE_OFF", false);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V3_INITIALIZED_4")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V3_INITIALIZED_4", true);
            // The V20 block writes these same two keys again, so it resets them even for installs
            // that already passed this block.
            userPrefs.setUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER", false);
            userPrefs.setUserPrefsString("USER_PREFS_CUSTOM_SAVE_LOCATION_URI", "");
            userPrefs.setUserPrefsInt("USER_PREFS_PLAY_SHUTTER_NOISE", 1);
            // The V6 block writes the same false value again for installs that reach it.
            userPrefs.setUserPrefsBoolean("VIDEO_60FPS_HACK", false);
            userPrefs.setUserPrefsBoolean("USER_PREFS_USE_LOCATION", false);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V4_INITIALIZED_2")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V4_INITIALIZED_2", true);
            userPrefs.setUserPrefsBoolean("EDGE_MODE_ENABLED", true);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V5_INITIALIZED_2")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V5_INITIALIZED_2", true);
            userPrefs.setUserPrefsBoolean("HAS_SET_ASPECT_RATIO_FIRST_RUN", false);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V6_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V6_INITIALIZED", true);
            userPrefs.setUserPrefsBoolean("VIDEO_60FPS_HACK", false);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V7_INITIALIZED_2")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V7_INITIALIZED_2", true);
            // Stored as the enum's int value, so HIGH is saved as 0.
            userPrefs.setUserPrefsInt("USER_PREFS_IMAGE_RESOLUTION_REDUCED_MODE", Globals.IMAGE_RESOLUTION_STATE.HIGH.getValue());
            // The same index of 2 that the first-run block wrote, now also applied to installs
            // that skipped that block.
            userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX", 2);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V8_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V8_INITIALIZED", true);
            userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_BACK_CAMERA", 0);
            userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_FRONT_CAMERA", 0);
            // The slow-motion frame rate defaults to 120 for both cameras, and both resolution
            // indices start at 0.
            userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_BACK_CAMERA", 120);
            userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_FRONT_CAMERA", 120);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V10_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V10_INITIALIZED", true);
            userPrefs.setUserPrefsInt("BUILD_CODE_AT_LAST_REVIEW_PROMPT", 0);
            userPrefs.setUserPrefsInt("NUM_TIMES_APP_RUN", 0);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V11_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V11_INITIALIZED", true);
            userPrefs.setUserPrefsBoolean("SLOMO_60FPS_HACK", false);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V12_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V12_INITIALIZED", true);
            userPrefs.setUserPrefsInt("VIDEO_FORMAT", 0);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V13_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V13_INITIALIZED", true);
            userPrefs.setUserPrefsInt("RESUME_SETTINGS", 0);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V14_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V14_INITIALIZED", true);
            userPrefs.setUserPrefsInt("VIDEO_STABILIZATION", 0);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V15_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V15_INITIALIZED", true);
            userPrefs.setUserPrefsBoolean("MWB_HACK", false);
            userPrefs.setUserPrefsBoolean("ISOSHR_HACK", false);
            userPrefs.setUserPrefsBoolean("MF_HACK", false);
            userPrefs.setUserPrefsBoolean("RAW_HACK", false);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V16_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V16_INITIALIZED", true);
            userPrefs.setUserPrefsInt("USER_PREFS_LIGHT_PAINTING_TIME_INDEX", 0);
            userPrefs.setUserPrefsInt("USER_PREFS_LIGHT_PAINTING_MODE", 0);
            userPrefs.setUserPrefsInt("USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE", 0);
            userPrefs.setUserPrefsInt("HISTOGRAM_TYPE", 0);

            userPrefs.setUserPrefsBoolean("IS_FIRST_APP_LAUNCH_FOR_CHANGELOG", true);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V17_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V17_INITIALIZED", true);
            userPrefs.setUserPrefsBoolean("HIDE_CAMERA_ROLL_UI", false);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V18_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V18_INITIALIZED", true);
            userPrefs.setUserPrefsBoolean("ROTATION_LOCK", false);
            // The key is spelled ROTATION_LOCK_ORIENTATON, and readers must use that exact
            // spelling; the V19 block writes the same -1 again.
            userPrefs.setUserPrefsInt("ROTATION_LOCK_ORIENTATON", -1);
        }

        if (!userPrefs.getUserPrefsBoolean("USER_PREFS_V19_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V19_INITIALIZED", true);
            userPrefs.setUserPrefsInt("ROTATION_LOCK_ORIENTATON", -1);
        }

        if (!userPrefs.getUserPrefsBoolean("USER_PREFS_V20_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V20_INITIALIZED", true);
            userPrefs.setUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER", false);
            userPrefs.setUserPrefsString("USER_PREFS_CUSTOM_SAVE_LOCATION_URI", "");
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V21_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V21_INITIALIZED", true);

            // Turned on here, but the model check at the end of this method turns it back off on
            // every call for a listed device.
            userPrefs.setUserPrefsBoolean("USE_FULL_LENS_LIST_HACK", true);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V22_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V22_INITIALIZED", true);

            userPrefs.setUserPrefsBoolean("SHOWN_USER_ONBOARDING", false);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V23_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V23_INITIALIZED", true);

            userPrefs.setUserPrefsBoolean("ENABLE_VOLUME_TRIGGER", true);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V24_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V24_INITIALIZED", true);

            // Uses the IMAGE_RESOLUTION_STATE.HIGH int, so this key also starts at 0.
            userPrefs.setUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE", Globals.IMAGE_RESOLUTION_STATE.HIGH.getValue());
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V25_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V25_INITIALIZED", true);

            // The key contains a space, and any reader must match it exactly.
            userPrefs.setUserPrefsBoolean("SHOW HACKS", false);
        }

        //Runs if either of the two flags is not yet set
        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V26_INITIALIZED") || !userPrefs.getUserPrefsBoolean("USER_PREFS_V27_INITIALIZED")) {
            // Both flags are set together, so an install that had only one of them set runs this
            // block once more and has IMAGE_PLUS reset to 1.
            userPrefs.setUserPrefsBoolean("USER_PREFS_V26_INITIALIZED", true);
            userPrefs.setUserPrefsBoolean("USER_PREFS_V27_INITIALIZED", true);

            userPrefs.setUserPrefsInt("IMAGE_PLUS", 1);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V28_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V28_INITIALIZED", true);

            userPrefs.setUserPrefsBoolean("SHUTTER_PREVIEW", false);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V29_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V29_INITIALIZED", true);

            // Stored as epoch milliseconds at the moment this block first runs.
            userPrefs.setUserPrefsLong("TIME_USER_LEFT_APP", new Date().getTime());
            userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_AUTO_MODE_SETTINGS_LIST", new CameraModeSettings());
            userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_PROGRAM_MODE_SETTINGS_LIST", new CameraModeSettings());
            userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_MANUAL_MODE_SETTINGS_LIST", new CameraModeSettings());
            userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_CUSTOM1_CAMERA_MODE_SETTINGS_LIST", new CameraModeSettings());
            userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_CUSTOM2_CAMERA_MODE_SETTINGS_LIST", new CameraModeSettings());
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V30_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V30_INITIALIZED", true);
            userPrefs.setUserPrefsBoolean("HAS_SHOWN_VENDOR_EXTENSION_NOTE", false);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V31_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V31_INITIALIZED", true);
            // A date-time pattern: four-digit year, month, day, an underscore, then 24-hour hour,
            // minutes and seconds.
            userPrefs.setUserPrefsString("FILENAME_FORMAT", "yyyyMMdd_HHmmss");

            userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_AUTO_MODE_SETTINGS_LIST", new CameraModeSettings());
            userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_PROGRAM_MODE_SETTINGS_LIST", new CameraModeSettings());
            userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_MANUAL_MODE_SETTINGS_LIST", new CameraModeSettings());
            userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_CUSTOM1_CAMERA_MODE_SETTINGS_LIST", new CameraModeSettings());
            userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_CUSTOM2_CAMERA_MODE_SETTINGS_LIST", new CameraModeSettings());
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V32_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V32_INITIALIZED", true);
            userPrefs.setUserPrefsBoolean("MIRROR_SELFIE", false);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V33_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V33_INITIALIZED", true);
            userPrefs.setUserPrefsInt("MIC_KHZ", 44100);
            userPrefs.setUserPrefsInt("MIC_BITRATE", 256);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V34_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V34_INITIALIZED", true);
            userPrefs.setUserPrefsInt("FOCUS_PEAKING", 0);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V35_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V35_INITIALIZED", true);
            // Selects the last index of Utils.lightPaintingLengthArray, replacing the 0 written in
            // the V16 block; an empty array would store -1.
            userPrefs.setUserPrefsInt("USER_PREFS_LIGHT_PAINTING_TIME_INDEX", Utils.lightPaintingLengthArray.length - 1);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V36_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V36_INITIALIZED", true);

            userPrefs.setUserPrefsBoolean("REDUCE_VIDEO_HQ_PLUS_BITRATE_HACK", false);
        }

        if(!userPrefs.getUserPrefsBoolean("USER_PREFS_V37_INITIALIZED")) {
            userPrefs.setUserPrefsBoolean("USER_PREFS_V37_INITIALIZED", true);

            userPrefs.setUserPrefsBoolean("HAS_SHOWN_VIDEO_MAX_RES_WARNING", false);
            userPrefs.setUserPrefsInt("FOCUS_PEAKING_COLOR_INDEX", 0);
        }

       // Re-read on every call, so a color saved by changeAccentColor survives restarts. This line
       // must stay below the first-run block, which guarantees a fresh install has a value to
       // read.
       accentColor = userPrefs.getUserPrefsInt("USER_PREFS_UI_COLOR");

        //Devices listed as lens hack exceptions get the full lens list hack turned off
        String deviceModel = Build.MODEL.toUpperCase();
        // Runs on every call, after the V21 block, so a listed device always ends with the hack
        // off even though that block turned it on.
        if(Arrays.stream(lensHackExceptionsList).anyMatch(exception -> exception.toUpperCase().equals(deviceModel))) {
            userPrefs.setUserPrefsBoolean("USE_FULL_LENS_LIST_HACK", false);
        }
    }

    /**
     * Saves the new color before updating the field, so the field and the stored value agree;
     * userPrefs must already be set by initUserPrefs.
     */
    public static void changeAccentColor(int newColor) {
        userPrefs.setUserPrefsInt("USER_PREFS_UI_COLOR", newColor);
        accentColor = newColor;
    }
}
