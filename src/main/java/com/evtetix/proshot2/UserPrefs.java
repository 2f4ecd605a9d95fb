/*
 * Keeps the app's persisted settings in one Android SharedPreferences file named by
 * PREFS_NAME_STRING, addressed through the string keys declared below. Callers get the single
 * instance from getInstance, give it a Context with setContext, and then use the typed getters and
 * setters. Each getter or setter opens the file, reads or writes one key, and returns. Setters
 * save with commit, so the value is stored before the call returns. Camera mode settings are kept
 * as JSON text that Gson produces and parses. Missing keys come back as false, 0, an empty string
 * or, for camera settings, null.
 */
package com.evtetix.proshot2;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class UserPrefs {

    //Stores information about user settings

    public final static String PREFS_NAME_STRING = "UserPrefsFile";
    /**
     * Shared instance, created on the first getInstance call and returned by every later one.
     */
    public static UserPrefs UserPrefsObj;

    /**
     * Each constant below is only a key; the stored entry is addressed by the string value, not by
     * the constant's name, so editing a value orphans whatever was saved under the old text.
     */
    public final static String USER_VALUE_NUM_SHOTS_TAKEN = "USER_VALUE_NUM_SHOTS_TAKEN";
    public final static String IS_FIRST_APP_LAUNCH_FOR_CHANGELOG = "IS_FIRST_APP_LAUNCH_FOR_CHANGELOG";
    public final static String BUILD_CODE_AT_LAST_REVIEW_PROMPT = "BUILD_CODE_AT_LAST_REVIEW_PROMPT";

    public final static String USER_PREFS_CUSTOM_SAVE_LOCATION_URI = "USER_PREFS_CUSTOM_SAVE_LOCATION_URI";
    public final static String USER_PREFS_SAVE_TO_CUSTOM_FOLDER = "USER_PREFS_SAVE_TO_CUSTOM_FOLDER";

    public final static String MIRROR_SELFIE = "MIRROR_SELFIE";
    public final static String EDGE_MODE_ENABLED = "EDGE_MODE_ENABLED";
    public final static String FOCUS_PEAKING = "FOCUS_PEAKING";
    public final static String FOCUS_PEAKING_COLOR_INDEX = "FOCUS_PEAKING_COLOR_INDEX";
    public final static String USER_PREFS_GRID = "USER_PREFS_GRID";
    public final static String IMAGE_PLUS = "IMAGE_PLUS";
    public final static String VIDEO_STABILIZATION = "VIDEO_STABILIZATION";
    public final static String HIDE_CAMERA_ROLL_UI = "HIDE_CAMERA_ROLL_UI";
    public final static String REDUCE_VIDEO_HQ_PLUS_BITRATE_HACK = "REDUCE_VIDEO_HQ_PLUS_BITRATE_HACK";
    public final static String VIDEO_FORMAT = "VIDEO_FORMAT";
    public final static String SELECTED_ASPECT_RATIO = "SELECTED_ASPECT_RATIO";
    public final static String HISTOGRAM_TYPE = "HISTOGRAM_TYPE";
    public final static String SHUTTER_PREVIEW = "SHUTTER_PREVIEW";
    public final static String RESUME_SETTINGS = "RESUME_SETTINGS";
    public static final String ROTATION_LOCK = "ROTATION_LOCK";
    public static final String ROTATION_LOCK_ORIENTATON = "ROTATION_LOCK_ORIENTATON";
    /**
     * The stored key text differs in form from the constant name, so stored data holds
     * "CurrentCameraMode" rather than the constant's name.
     */
    public static final String CURRENT_CAMERA_MODE_STRING = "CurrentCameraMode";

    public final static String USER_PREFS_CUSTOM1_CAMERA_MODE_SETTINGS_LIST = "USER_PREFS_CUSTOM1_CAMERA_MODE_SETTINGS_LIST";
    public final static String USER_PREFS_CUSTOM2_CAMERA_MODE_SETTINGS_LIST = "USER_PREFS_CUSTOM2_CAMERA_MODE_SETTINGS_LIST";
    public final static String USER_PREFS_AUTO_MODE_SETTINGS_LIST = "USER_PREFS_AUTO_MODE_SETTINGS_LIST";
    public final static String USER_PREFS_MANUAL_MODE_SETTINGS_LIST = "USER_PREFS_MANUAL_MODE_SETTINGS_LIST";
    public final static String USER_PREFS_LEVEL = "USER_PREFS_LEVEL";
    public final static String USER_PREFS_UI_COLOR = "USER_PREFS_UI_COLOR";

    /**
     * The stored text of several of these flags carries a suffix that the constant name lacks; for
     * example, V2 is stored as USER_PREFS_V2_INITIALIZED_1. If a flag is read with
     * getUserPrefsBoolean, a missing key reads as false, so changing a suffix makes the flag read
     * as unset again.
     */
    public final static String USER_PREFS_V2_INITIALIZED = "USER_PREFS_V2_INITIALIZED_1";
    public final static String USER_PREFS_V3_INITIALIZED = "USER_PREFS_V3_INITIALIZED_4";
    public final static String USER_PREFS_V4_INITIALIZED = "USER_PREFS_V4_INITIALIZED_2";
    public final static String USER_PREFS_V5_INITIALIZED = "USER_PREFS_V5_INITIALIZED_2";
    public final static String USER_PREFS_V6_INITIALIZED = "USER_PREFS_V6_INITIALIZED";
    public final static String USER_PREFS_V7_INITIALIZED = "USER_PREFS_V7_INITIALIZED_2";
    public final static String USER_PREFS_V8_INITIALIZED = "USER_PREFS_V8_INITIALIZED";
    public final static String USER_PREFS_V9_INITIALIZED = "USER_PREFS_V9_INITIALIZED";
    public final static String USER_PREFS_V10_INITIALIZED = "USER_PREFS_V10_INITIALIZED";
    public final static String USER_PREFS_V11_INITIALIZED = "USER_PREFS_V11_INITIALIZED";
    public final static String USER_PREFS_V12_INITIALIZED = "USER_PREFS_V12_INITIALIZED";
    public final static String USER_PREFS_V13_INITIALIZED = "USER_PREFS_V13_INITIALIZED";
    public final static String USER_PREFS_V14_INITIALIZED = "USER_PREFS_V14_INITIALIZED";
    public final static String USER_PREFS_V15_INITIALIZED = "USER_PREFS_V15_INITIALIZED";
    public final static String USER_PREFS_V16_INITIALIZED = "USER_PREFS_V16_INITIALIZED";
    public final static String USER_PREFS_V17_INITIALIZED = "USER_PREFS_V17_INITIALIZED";
    public final static String USER_PREFS_V18_INITIALIZED = "USER_PREFS_V18_INITIALIZED";
    public final static String USER_PREFS_V19_INITIALIZED = "USER_PREFS_V19_INITIALIZED";
    public final static String USER_PREFS_V20_INITIALIZED = "USER_PREFS_V20_INITIALIZED";
    public final static String USER_PREFS_V21_INITIALIZED = "USER_PREFS_V21_INITIALIZED";
    public final static String USER_PREFS_V22_INITIALIZED = "USER_PREFS_V22_INITIALIZED";
    public final static String USER_PREFS_V23_INITIALIZED = "USER_PREFS_V23_INITIALIZED";
    public final static String USER_PREFS_V24_INITIALIZED = "USER_PREFS_V24_INITIALIZED";
    public final static String USER_PREFS_V25_INITIALIZED = "USER_PREFS_V25_INITIALIZED";
    public final static String USER_PREFS_V26_INITIALIZED = "USER_PREFS_V26_INITIALIZED";
    public final static String USER_PREFS_V27_INITIALIZED = "USER_PREFS_V27_INITIALIZED";
    public final static String USER_PREFS_V28_INITIALIZED = "USER_PREFS_V28_INITIALIZED";
    public final static String USER_PREFS_V29_INITIALIZED = "USER_PREFS_V29_INITIALIZED";
    public final static String USER_PREFS_V30_INITIALIZED = "USER_PREFS_V30_INITIALIZED";
    public final static String USER_PREFS_V31_INITIALIZED = "USER_PREFS_V31_INITIALIZED";
    public final static String USER_PREFS_V32_INITIALIZED = "USER_PREFS_V32_INITIALIZED";
    public final static String USER_PREFS_V33_INITIALIZED = "USER_PREFS_V33_INITIALIZED";
    public final static String USER_PREFS_V34_INITIALIZED = "USER_PREFS_V34_INITIALIZED";
    public final static String USER_PREFS_V35_INITIALIZED = "USER_PREFS_V35_INITIALIZED";
    public final static String USER_PREFS_V36_INITIALIZED = "USER_PREFS_V36_INITIALIZED";
    public final static String USER_PREFS_V37_INITIALIZED = "USER_PREFS_V37_INITIALIZED";

    public final static String USER_PREFS_BRACKET_TYPE = "USER_PREFS_BRACKET_TYPE";
    public final static String USER_PREFS_BRACKET_FRAME_COUNT = "USER_PREFS_BRACKET_FRAME_COUNT";
    public final static String USER_PREFS_BRACKET_SPEED = "USER_PREFS_BRACKET_SPEED";
    public final static String USER_PREFS_BRACKET_INDEX = "USER_PREFS_BRACKET_INDEX";

    public final static String USER_PREFS_PLAY_SHUTTER_NOISE = "USER_PREFS_PLAY_SHUTTER_NOISE";

    public final static String USER_PREFS_MAX_BRIGHTNESS = "USER_PREFS_MAX_BRIGHTNESS";

    /**
     * The stored keys end in MODE_OFF, which the constant names leave out.
     */
    public final static String USER_PREFS_REAR_STABILIZATION_OFF = "USER_PREFS_REAR_STABILIZATION_MODE_OFF";
    public final static String USER_PREFS_FRONT_STABILIZATION_OFF = "USER_PREFS_FRONT_STABILIZATION_MODE_OFF";
    public final static String USER_PREFS_NOISE_REDUCTION_MODE = "USER_PREFS_NOISE_REDUCTION_MODE";

    public final static String USER_PREFS_PHOTO_MODE = "USER_PREFS_PHOTO_MODE";

    public final static String EC_PERCENT_FLOAT_VALUE = "EC_PERCENT_FLOAT_VALUE";

    public final static String USER_PREFS_ENABLE_MANUAL_MODE_SHUTTER_PREVIEW = "USER_PREFS_ENABLE_MANUAL_MODE_SHUTTER_PREVIEW";

    public final static String USER_PREFS_IMAGE_RESOLUTION_REDUCED_MODE = "USER_PREFS_IMAGE_RESOLUTION_REDUCED_MODE";
    public final static String USER_PREFS_LIGHT_PAINTING_MODE = "USER_PREFS_LIGHT_PAINTING_MODE";
    public final static String USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE = "USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE";
    public final static String USER_PREFS_LIGHT_PAINTING_TIME_INDEX = "USER_PREFS_LIGHT_PAINTING_TIME_INDEX";
    public final static String USER_PREFS_ENABLE_FUN_THEME1 = "USER_PREFS_ENABLE_FUN_THEME1";

    public final static String USER_PREFS_IMAGE_FORMAT_MODE = "USER_PREFS_IMAGE_FORMAT_MODE";
    public final static String USER_PREFS_JPEG_QUALITY = "USER_PREFS_JPEG_QUALITY";
    public final static String USER_PREFS_APP_SOUNDS_VIBRATE_SILENT = "USER_PREFS_APP_SOUNDS_VIBRATE_SILENT";
    public static final String USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO = "USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO";

    public static final String USER_PREFS_TIMELAPSE_DURATION_INDEX = "USER_PREFS_TIMELAPSE_DURATION_INDEX";
    public static final String USER_PREFS_TIMELAPSE_INTERVAL_INDEX = "USER_PREFS_TIMELAPSE_INTERVAL_INDEX";

    public static final String USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX = "USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX";
    public static final String USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_REAR = "USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_REAR";
    public static final String USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_FRONT = "USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_FRONT";

    public final static String USER_PREFS_SIMULATED_SHUTTER_SAFE_MODE = "USER_PREFS_SIMULATED_SHUTTER_SAFE_MODE";
    public final static String USER_PREFS_SIMULATED_SHUTTER_SETUP = "USER_PREFS_SIMULATED_SHUTTER_SETUP";
    public final static String SETUP_DEFAULT_MANUAL_SHUTTER = "SETUP_DEFAULT_MANUAL_SHUTTER";

    public final static String USER_PREFS_TIMER_INDEX = "USER_PREFS_TIMER_INDEX";
    public final static String USER_PREFS_USE_LOCATION = "USER_PREFS_USE_LOCATION";

    public final static String USER_PREFS_VIDEO_RESOLUTION_INDEX_BACK_CAMERA = "USER_PREFS_VIDEO_RESOLUTION_INDEX_BACK_CAMERA";
    public final static String USER_PREFS_VIDEO_RESOLUTION_INDEX_FRONT_CAMERA = "USER_PREFS_VIDEO_RESOLUTION_INDEX_FRONT_CAMERA";

    public final static String USER_PREFS_VIDEO_FRAME_RATE_BACK_CAMERA = "USER_PREFS_VIDEO_FRAME_RATE_BACK_CAMERA";
    public final static String USER_PREFS_VIDEO_FRAME_RATE_FRONT_CAMERA = "USER_PREFS_VIDEO_FRAME_RATE_FRONT_CAMERA";

    public final static String USER_PREFS_SLOMO_RESOLUTION_INDEX_BACK_CAMERA = "USER_PREFS_SLOMO_RESOLUTION_INDEX_BACK_CAMERA";
    public final static String USER_PREFS_SLOMO_RESOLUTION_INDEX_FRONT_CAMERA = "USER_PREFS_SLOMO_RESOLUTION_INDEX_FRONT_CAMERA";

    public final static String USER_PREFS_SLOMO_FRAME_RATE_BACK_CAMERA = "USER_PREFS_SLOMO_FRAME_RATE_BACK_CAMERA";
    public final static String USER_PREFS_SLOMO_FRAME_RATE_FRONT_CAMERA = "USER_PREFS_SLOMO_FRAME_RATE_FRONT_CAMERA";

    public final static String USER_PREFS_CUSTOM_ASPECT_RATIO_WIDTH = "USER_PREFS_CUSTOM_ASPECT_RATIO_WIDTH";
    public final static String USER_PREFS_CUSTOM_ASPECT_RATIO_HEIGHT = "USER_PREFS_CUSTOM_ASPECT_RATIO_HEIGHT";

    public final static String USER_PREFS_VIDEO_QUALITY_INDEX = "USER_PREFS_VIDEO_QUALITY_INDEX";


    public final static String USER_PREFS_MF_ASSIST_HINT_SHOWN = "USER_PREFS_MF_ASSIST_HINT_SHOWN";
    /**
     * The stored key contains a space, unlike the constant name.
     */
    public final static String SHOW_HACKS = "SHOW HACKS";

    public final static String USER_PREFS_SCENE_MODE = "USER_PREFS_SCENE_MODE";
    public final static String HAS_SHOWN_VENDOR_EXTENSION_NOTE = "HAS_SHOWN_VENDOR_EXTENSION_NOTE";
    public final static String HAS_SHOWN_VIDEO_MAX_RES_WARNING = "HAS_SHOWN_VIDEO_MAX_RES_WARNING";
    public final static String HAS_SET_ASPECT_RATIO_FIRST_RUN = "HAS_SET_ASPECT_RATIO_FIRST_RUN";

    /**
     * The stored key ends in a number that the constant name lacks; changing that number leaves
     * the old entry unreachable, so the value reads as its default again.
     */
    public final static String SHOWN_WHATS_NEW = "SHOWN_WHATS_NEW25";

    public final static String HIDE_SETTINGS_PANEL_ASSIST_ARROW = "HIDE_SETTINGS_PANEL_ASSIST_ARROW";

    public final static String SHOWN_USER_ONBOARDING = "SHOWN_USER_ONBOARDING";
    public final static String SHOWN_USER_API_21_MESSAGE = "SHOWN_USER_API_21_MESSAGE";
    public final static String SHOWN_USER_DNG_TUTORIAL = "SHOWN_USER_DNG_TUTORIAL";
    public final static String SHOWN_USER_DEVICE_INCOMPATIBLE_MESSAGE = "SHOWN_USER_DEVICE_INCOMPATIBLE_MESSAGE";

    /**
     * These four keys store short strings that differ from the constant names; the code reaches
     * the entries only through the constants, so keep the values unchanged to keep existing data
     * readable.
     */
    public final static String TIME_AT_LAST_AUTH_CONFIRM = "TALAC";
    public final static String NUM_TIMES_AUTH_FAILED_SINCE_LAST_CONFIRM = "NTAFSLC";
    public final static String NUM_SUCCESSFUL_AUTH_ATTEMPTS = "NSAA";
    public final static String SHOWED_LICENSE_CHECK_FAIL_WARNING = "SLCFW";
    public final static String HAS_ASKED_USER_TO_RATE = "HAS_ASKED_USER_TO_RATE";
    public final static String NUM_TIMES_APP_RUN = "NUM_TIMES_APP_RUN";

    public final static String TIME_USER_LEFT_APP = "TIME_USER_LEFT_APP";

    public final static String VIDEO_60FPS_HACK = "VIDEO_60FPS_HACK";
    public final static String SLOMO_60FPS_HACK = "SLOMO_60FPS_HACK";
    public final static String RAW_HACK = "RAW_HACK";
    public final static String MF_HACK = "MF_HACK";
    public final static String ISOSHR_HACK = "ISOSHR_HACK";
    public final static String MWB_HACK = "MWB_HACK";
    public final static String USE_FULL_LENS_LIST_HACK = "USE_FULL_LENS_LIST_HACK";
    public final static String ENABLE_VOLUME_TRIGGER = "ENABLE_VOLUME_TRIGGER";

    public final static String MIC_BITRATE = "MIC_BITRATE";
    public final static String MIC_KHZ = "MIC_KHZ";

    /**
     * Set by setContext and used by every getter and setter to open the preferences file; it is
     * null until then, so calling any of them first throws a NullPointerException.
     */
    private Context context = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private UserPrefs(){};

    /**
     * Creates the instance lazily on the first call; the instance has no context until setContext
     * is called.
     */
    public static UserPrefs getInstance()
    {
        if(UserPrefsObj == null)
        {
            UserPrefsObj = new UserPrefs();
        }
        return UserPrefsObj;
    }

    /**
     * Must run before any read or write; the instance keeps this Context for later calls, and a
     * later call replaces it.
     */
    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * Returns false both for a missing key and for a stored false, so callers cannot tell the two
     * apart. This and the other getters look the file up by name on each call, and a key saved
     * with a different type makes SharedPreferences throw ClassCastException.
     */
    public boolean getUserPrefsBoolean(String key)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_STRING, Context.MODE_PRIVATE);
        return settings.getBoolean(key,false);
    }

    /**
     * A missing key returns 0, the same as a stored 0.
     */
    public int getUserPrefsInt(String key)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_STRING, Context.MODE_PRIVATE);
        return settings.getInt(key,0);
    }

    /**
     * A missing key returns 0L.
     */
    public long getUserPrefsLong(String key)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_STRING, Context.MODE_PRIVATE);
        return settings.getLong(key,0);
    }

    /**
     * A missing key returns 0f; a value saved under the same key with setUserPrefsInt is not
     * converted and throws instead.
     */
    public float getUserPrefsFloat(String key)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_STRING, Context.MODE_PRIVATE);
        return settings.getFloat(key,0);
    }

    public String getUserPrefsString(String key)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_STRING, Context.MODE_PRIVATE);
        // Returns an empty string rather than null for a missing key, so callers can call equals
        // without a null check; a stored empty string looks the same.
        return settings.getString(key,"");
    }

    /**
     * Rebuilds a CameraModeSettings with Gson from JSON text saved by
     * setUserPrefsCameraSettingsArray; returns null when the key is missing or holds an empty
     * string.
     */
    public CameraModeSettings getUserPrefsCameraSettingsArray(String key)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_STRING, Context.MODE_PRIVATE);
        String settingsListJson = settings.getString(key,"");
        // The empty string is the default passed to getString above, so this branch covers a key
        // that was never written.
        if(settingsListJson.equals(""))
        {
            return null;
        }
        // A new Gson is built on each call; text that is not valid JSON for CameraModeSettings
        // makes Gson throw JsonSyntaxException.
        return new Gson().fromJson(settingsListJson, CameraModeSettings.class);
    }


    /**
     * Writes one boolean and saves it; the other setters follow the same three steps of fetching
     * the file, editing one key and committing.
     */
    public void setUserPrefsBoolean(String key, boolean value)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key,value);
        // commit, unlike apply, saves synchronously, so a caller on the main thread waits for the
        // storage write to finish.
        editor.commit();
    }

    /**
     * Stores an int; reading it back with a getter of another type throws, so each key should keep
     * a single type.
     */
    public void setUserPrefsInt(String key, int value)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key,value);
        editor.commit();
    }

    /**
     * Stores a long under the key; read it back only with getUserPrefsLong.
     */
    public void setUserPrefsLong(String key, long value)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key,value);
        editor.commit();
    }

    /**
     * Stores a float under the key; read it back only with getUserPrefsFloat.
     */
    public void setUserPrefsFloat(String key, float value)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key,value);
        editor.commit();
    }

    /**
     * SharedPreferences.Editor treats a null string as a removal, so passing null deletes the key
     * and a later getUserPrefsString returns an empty string.
     */
    public void setUserPrefsString(String key, String value)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key,value);
        editor.commit();
    }

    /**
     * Serialises the settings object with Gson and saves the JSON text under the key, in the form
     * that getUserPrefsCameraSettingsArray parses back.
     */
    public void setUserPrefsCameraSettingsArray(String key, CameraModeSettings inputArray)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Gson maps JSON to the object by field name, so renaming or retyping a field of
        // CameraModeSettings changes how previously stored JSON is read.
        String settingsListJson = new Gson().toJson(inputArray);
        editor.putString(key,settingsListJson);
        editor.commit();
    }

}
