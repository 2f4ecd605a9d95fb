/*
 * Holds shared constants for the camera permission flow, capture limits and image resolution
 * states. It also has paired getters and setters for two integers in the "UserPrefsFile"
 * SharedPreferences: a run count since the review prompt and the build code at that prompt. Each
 * accessor opens the file in private mode (0), and the getters return 0 when a key has never been
 * written.
 */
package com.evtetix.proshotevaluator;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

public class Globals {
    public static final String FRAGMENT_DIALOG = "dialog";
    /**
     * Passed whole to permission checks and requests; index 0 is used where a single permission
     * name is needed.
     */
    public static final String[] REQUIRED_PERMISSION_CAMERA = {Manifest.permission.CAMERA};
    public static final String PREFS_NAME_STRING = "UserPrefsFile";
    public final static String hasRequestedPermissionsKey = "hasRequestedPermissions";
    public final static int MY_PERMISSIONS_REQUEST = 1;
    //user Prefs
    public static int preferredCameraSide = 1;

    /**
     * Unlike the limits below, these two are not final, so other code can change them at run time.
     */
    public static int MAX_VIDEO_BITRATE = 175000000;
    public static int MAX_SUPPORTED_VIDEO_FPS = 240;
    public static final int MIN_MANUAL_WB = 1300;
    public static final int MAX_MANUAL_WB = 9200;
    public static final float ASPECT_TOLERANCE = 0.0925f;


    public enum IMAGE_RESOLUTION_STATE {
        /**
         * Each constant carries an explicit int, returned by getValue, that matches its
         * declaration position here.
         */
        HIGH(0), MID(1), LOW(2), OPTIMIZED_HIGH(3);

        private final int value;

        IMAGE_RESOLUTION_STATE(int value) {
            this.value = value;
        }

        public int getValue(){
            return value;
        }
    }

    private static String NUM_TIMES_EVAL_APP_RUN = "NUM_TIMES_EVAL_APP_RUN";
    private static String BUILD_CODE_AT_LAST_EVAL_REVIEW_PROMPT = "BUILD_CODE_AT_LAST_EVAL_REVIEW_PROMPT";



    public static int getNumTimesAppRunSinceReviewPrompt(Context act) {
        SharedPreferences settings = act.getSharedPreferences(PREFS_NAME_STRING, 0);
        return settings.getInt(NUM_TIMES_EVAL_APP_RUN, 0);
    }

    public static void setNumTimesAppRunSinceReviewPrompt(Context act, int value) {
        SharedPreferences settings = act.getSharedPreferences(PREFS_NAME_STRING, 0);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putInt(NUM_TIMES_EVAL_APP_RUN, value);
        // commit writes synchronously on the calling thread, and its boolean success result is
        // ignored.
        settingsEditor.commit();
    }

    public static int getBuildCodeAtLastReviewPrompt(Context act) {
        SharedPreferences settings = act.getSharedPreferences(PREFS_NAME_STRING, 0);
        return settings.getInt(BUILD_CODE_AT_LAST_EVAL_REVIEW_PROMPT, 0);
    }

    public static void setBuildCodeAtLastReviewPrompt(Context act, int value) {
        SharedPreferences settings = act.getSharedPreferences(PREFS_NAME_STRING, 0);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putInt(BUILD_CODE_AT_LAST_EVAL_REVIEW_PROMPT, value);
        settingsEditor.commit();
    }


}
