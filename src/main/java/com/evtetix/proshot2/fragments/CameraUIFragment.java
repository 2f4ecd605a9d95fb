package com.evtetix.proshot2.fragments;
import android.animation.LayoutTransition;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.renderscript.RenderScript;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import com.evtetix.proshot2.ViewCameraButton;
import com.evtetix.proshot2.ViewCameraButtonInner;
import com.evtetix.proshot2.ViewGrid;
import com.evtetix.proshot2.ViewHistogram;
import com.evtetix.proshot2.ViewRoundedRect;
import com.evtetix.proshot2.views.ModeDialTicks;
import com.evtetix.proshot2.views.PopupBackground;
import com.evtetix.proshot2.views.ProShotSlider;
import com.evtetix.proshot2.views.TargetView;
import com.evtetix.proshot2.views.ViewLevel;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Timer;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.Utils;
import android.content.res.ColorStateList;
import android.util.Pair;
import com.evtetix.proshot2.CameraModeSettings;
import com.evtetix.proshot2.CameraRoll;
import com.evtetix.proshot2.utils.RightBarExpandedListItemAdapter;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import com.evtetix.proshot2.views.AutoFitTextureView;
import com.evtetix.proshot2.views.FocusIndicatorView;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.hardware.camera2.CameraMetadata;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Toast;
import com.evtetix.proshot2.activities.AboutPageActivity;
import java.util.TimerTask;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import androidx.documentfile.provider.DocumentFile;
import com.evtetix.proshot2.utils.RightBarExpandedImageListItemAdapter;
import android.view.Gravity;
import android.view.animation.TranslateAnimation;
import android.graphics.drawable.ColorDrawable;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.util.Rational;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.text.Html;
import com.evtetix.proshot2.utils.ColorTemperatureConverter;
import android.graphics.Matrix;
import android.util.Log;
import android.graphics.PointF;
import android.view.animation.OvershootInterpolator;
import android.graphics.Rect;
import androidx.core.graphics.ColorUtils;
import android.content.pm.ActivityInfo;
import android.view.animation.LinearInterpolator;
import java.text.DecimalFormat;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.os.StatFs;
import android.view.inputmethod.InputMethodManager;
import com.evtetix.proshot2.utils.FileUtils;
import java.util.Collections;
import java.util.List;
import android.media.AudioManager;
import android.media.MicrophoneInfo;
import java.io.IOException;

/**
 * Fragment that holds the camera screen's view references and the flags, timers and timestamps
 * saying which panels, dials, drags and recordings are active. Most fields are package-private, so
 * any class in this package can read and change them directly.
 */
public class CameraUIFragment extends ProShotViewPagerFragment {
    //GUI Variables
    static final float topBarContainerHeight = 48;
    static final float optionsBarContainerHeight = 60;
    static final int bottomBarTopAreaContainerHeight = 42;
    static final float bottomBarBottomAreaContainerTranslation = 11;
    static final int bottomBarBottomAreaContainerHeight = 42;
    /**
     * Public, static and not final, so an assignment anywhere changes the tag for every instance
     * of this fragment.
     */
    public static String mLightPaintingPreviewTag = "LightPaintingPreviewTag";
    static final float mfAssistFocusBarTravelDistance = 48;
    static final int SAVE_LOCATION_CHANGE_REQUEST_CODE = 1439;
    static final int BOTTOM_BAR_HEIGHT = 133;
    static final int BURST_MODE_TIME_DELAY = 300;
    /**
     * View alpha runs from 0 to 1, so disabled buttons are drawn about one third opaque.
     */
    static final float DISABLED_BUTTON_ALPHA = 0.33F;
    /**
     * Two negative sentinels that differ by one (-10000 and -9999). They only mean anything while
     * they stay distinct from each other.
     */
    static final int DO_NOT_WAIT_FOR_MORE_STUFF_FLAG = -10000;
    static final int MF_ASSIST_ZOOM_SCALE = 3;
    static final int RIGHT_BAR_EXPANDED_MAX_HEIGHT_IN_DP = 360;
    static final int RIGHT_BAR_EXPANDED_TOP_BOTTOM_PADDING_IN_DP = 20;
    static final int SETTINGS_PANEL_HEIGHT = 312;
    static final float VIEWFINDER_FADE_ANIMATION_FADE_AMOUNT = 0.7F;
    static final int WAIT_FOR_MORE_STUFF_FLAG = -9999;
    static final int bottomBarTopAreaHighlightHeight = 23;
    /**
     * Static and not final, so a change made by one instance is seen by every instance.
     * cameraButtonsContainerBottomPaddingDefault keeps the starting value of 3 for restoring it.
     */
    /**
     * Static, so the value survives across fragment instances. 3 dp is the floor used when a nav
     * bar is present.
     */
    /**
     * Added directly to pixel coordinates in the dial hit tests, with no dp conversion.
     */
    /**
     * Kept equal to the 3 dp subtracted in setNavigationBarBackground; changing it shifts the
     * padding by the difference.
     */
    /**
     * This is in dp. The padding formulas subtract a fixed 3 dp, so at this value the extra
     * padding adds nothing.
     */
    /**
     * Minimum shift, in pixels, returned by the fallback branch of getViewfinderPositionOffset().
     */
    static int cameraButtonsContainerBottomPadding = 3; //In DP
    static final int cameraButtonsContainerBottomPaddingDefault = 3;
    static final float topInfoPillLandscapeWidth = 125.0F;
    static final float topInfoPillPortraitWidth = 110.0F;

    // viewfinder tap to focus/meter
    FrameLayout viewfinderTouchArea;
    FrameLayout normalSettingsContainer;
    //Camera Mode Button
    FrameLayout cameraModeButtonView;
    FrameLayout focusOptionsContainer;
    View focusOptionsContainerDecoration;
    FrameLayout flashButtonsContainer;
    // Flash buttons layout
    LinearLayout flashButtonsContainerLinearLayout;
    // Resume settings button
    LinearLayout resumeSettingsButton;
    TextView resumeSettingsValue;
    // focus elements
    Button autoFocusButton;
    Button manualFocusButton;
    Button manualFocusHackButton;
    Button focusPeakingButton;
    TextView focusPeakingColorButton;
    FrameLayout focusPeakingColorButtonParent;
    View focusPeakingColorButtonBackgroud;
    FrameLayout flashOffButton;
    FrameLayout flashOnButton;
    //Popup Bars
    FrameLayout flashAutoButton;
    FrameLayout flashTorchButton;
    Button shutterAutoButton;
    Button wbLockButton;
    FrameLayout wbLockButtonParent;
    Button rawHackButton;
    FrameLayout wbButtonsContainer;
    LinearLayout wbButtonsOuterLinearLayout;
    View wbButtonsContainerDecoration;
    LinearLayout wbButtonsContainerLinearLayout;
    // camera mode settings buttons
    // white balance
    // white balance settings
    FrameLayout wbAutoButton;
    FrameLayout wbIncandescentButton;
    FrameLayout wbFluorescentButton;
    FrameLayout wbDaylightButton;
    FrameLayout wbCloudyButton;
    FrameLayout wbManualButton;
    FrameLayout vxOffButton;
    LinearLayout vxSelectorLinearLayout;
    FrameLayout vxNightButton;
    FrameLayout vxHDRButton;
    FrameLayout vxBokehButton;
    // extensions
    FrameLayout vxBeautyButton;
    View vxButtonsContainerDecoration;
    FrameLayout vxButtonsContainer;
    Button isoShrHackButton;
    LinearLayout topBarLinearLayoutInnerButtons;
    FrameLayout photosButton;
    FrameLayout histogramButton;
    // grid
    FrameLayout gridButton;
    FrameLayout stabilizationButton;
    FrameLayout noiseReductionButton;
    //endregion
    //region Sharpness Mode UI ("Edge" setting but called "Sharpness" in the UI)
    LinearLayout sharpnessButton;
    FrameLayout cameraShutterSoundButton;
    ImageView cameraShutterSoundButtonIcon;
    FrameLayout volumeTriggerButton;
    FrameLayout uiSoundsButton;
    FrameLayout flashButton;
    //VXMode
    FrameLayout vxModeButton;
    ImageView vxModeButtonIcon;
    FrameLayout vxModeButtonParent;
    Button isoAutoButton;
    //*****************************************************************************************************************
    GridView isoGridView;
    LinearLayout isoGridViewContainer;
    GridView shutterGridView;
    LinearLayout shutterGridViewContainer;
    Button video8KButton;
    Button video4KButton;
    Button video1080pButton;        // Video Resolution buttons
    Button video720pButton;
    LinearLayout bracketingExposureContainer;
    SeekBar bracketingSeekBar;
    //endregion
    //region Bracket mode UI
    LinearLayout bracketingFramesButtonsContainer;
    Button bracket2FramesButton;
    Button bracket3FramesButton;
    Button bracket5FramesButton;
    Button bracket7FramesButton;
    Button videoFrameRate24;
    Button videoFrameRate25;
    Button videoFrameRate30;
    Button videoFrameRate48;
    Button videoFrameRate50;
    Button videoFrameRate60;
    Button slomoFrameRate100;
    Button slomoFrameRate120;
    Button slomoFrameRate240;
    Button slomo1080pButton;
    Button slomo720pButton;
    Button slomo4KButton;
    //------------ Camera buttons -------------
    // These are linear layouts to easily switch orientation. One is for portrait, one for landscape
    LinearLayout cameraButtonsContainerLinearLayout;
    FrameLayout cameraButtonsContainer;
    LinearLayout customModesDescription;
    TextView customModeFocVal;
    TextView customModeISOVal;
    TextView customModeSHRVal;
    TextView customModeEVVal;
    TextView customModeWBVal;
    // Buttons
    FrameLayout locationButton;
    // Button that reveals the hack buttons
    Button showHacksButton;
    ImageView infoButton;
    TextView jpegButton;
    TextView heicButton;
    TextView jpegRAWButton;
    TextView heicRAWButton;
    TextView rawButton;
    ProShotSlider mwbSlider;
    LinearLayout mwbSliderContainerLinearLayout;
    TextView minMWBText;
    TextView maxMWBText;
    LinearLayout focusSliderContainer;
    LinearLayout focusSliderContainerInnerLinearLayout;
    ProShotSlider focusSlider;
    ImageView focusFarIcon;
    ImageView focusNearIcon;
    ProShotSlider ecDial;
    TextView ecDialLowText;
    TextView ecDialHighText;
    ImageView driveModeButtonIcon;
    ImageView driveModeButtonIconCopy;
    //endregion
    //region Drive Mode UI
    TextView driveModeButtonText;
    TextView driveModeButtonTextCopy;
    //Drive Mode Button
    FrameLayout driveModeButtonView;
    FrameLayout driveModeButtonHitRect;
    // Container for the main dial UI
    FrameLayout modeUI;
    //container for the mode settings page
    FrameLayout modeUISettingsContainer;
    FrameLayout settingsPanel;
    FrameLayout modeUISettingsLowerContainer;
    ModeDialTicks cameraModeDialTicks;
    FrameLayout cameraModeDialLabels;
    FrameLayout cameraModeDialContainer;
    View cameraModeDialBG;
    TextView exitDemoButton;
    FrameLayout rightBarExpandedInnerContainer;
    //Right Bar Expanded
    PopupBackground rightBarExpanded;
    float rightBarExpandedHeight;
    TextView rightBarExpandedTitle;
    TextView rightBarExpandedTitleCarrot;
    TextView rightBarExpandedDescription;
    ViewHistogram histogramView;
    //region UI Variables
    ViewGrid gridView;
    // leveler
    FrameLayout levelContainer;
    Button levelButton;
    ViewLevel viewLevel;
    View horizontalLevel;
    FrameLayout verticalLevel;
    TextView debugText;
    ImageView shutterPreviewButton;
    TextView topPillTimeText;
    FrameLayout photosButtonContent;
    ImageView photosButtonImageView;
    TextView photosButtonText;
    FrameLayout cameraModeButtonHitRect;
    TextView cameraModeButtonText;
    TextView cameraModeButtonTextCopy;
    FrameLayout topBarContainer;
    FrameLayout pauseButton;
    TextView videoAndTimelapseStatsText;
    TextView videoFileSizeText;
    TextView videoFormatText;
    FrameLayout topBarVideoTimelapsePlaceholder;
    FrameLayout screenBrightnessButton;
    TextView focusAssistMultiplierText;
    //Timer Info
    LinearLayout timerButtonsContainer;
    ImageView timerOffButton;
    Button timer1SecondButton;
    Button timer3SecondButton;
    Button timer7SecondButton;
    Button timer10SecondButton;
    FrameLayout aeButton;
    FrameLayout focusTargetContainer;
    // auto exposure
    FrameLayout aeButtonContainer;
    FrameLayout aeBrackets;
    Button lensButton0;
    Button lensButton1;
    Button lensButton2;
    Button lensButton3;
    Button lensButton4;
    Button lensButton5;
    ImageView switchCameraButton;
    TextView timerLabel;
    TextView timerText;
    FrameLayout lensButtonsContainer;
    TextView topScreenInfoPillModeExtraText;
    TextView topScreenInfoPillModeExtraTextLeft;
    View topScreenInfoPillUnderlineBar;
    //extra visual stuff, not necessary
    FrameLayout topScreenInfoPill;
    FrameLayout aspectRatioBorderLeft;
    FrameLayout aspectRatioBorderRight;
    FrameLayout aspectRatioBorderTop;
    // aspect ratios
    FrameLayout aspectRatioBorderBottom;
    FrameLayout aspectRatio11Button;
    FrameLayout aspectRatio169Button;
    FrameLayout aspectRatio43Button;
    FrameLayout mirrorSelfieButton;
    FrameLayout bottomBarISOButton;
    FrameLayout bottomBarFocusButton;
    FrameLayout bottomBarShutterButton;
    FrameLayout bottomBarWBButton;
    // bottom bar container variables
    FrameLayout bottomBarFlashButton;
    FrameLayout bottomBarPanelUITitle;
    LinearLayout bottomBarTopAreaContainer;
    // Cosmetic vignette at the bottom
    LinearLayout bottomBarBottomAreaContainer;
    LinearLayout bottomBarTopAreaHighlightContainer;
    FrameLayout rotationLockButton;
    ImageView infoButtonPointer; //Used for oscillation animation
    View audioBarPortrait;
    FrameLayout ecContainer;
    /** View used as the source of tap vibrations */
    View justForClicks; //needed by vibrator utility
    // Wrapper layout around the camera button. This is in the same spot in both portrait and landscape to (kinda) make animations easier.
    FrameLayout cameraButtonParent;
    // Video stabilization toggle
    FrameLayout videoStabilizationButton;
    View navigationBarPaddingPortrait;
    // Navigation bar padding containers
    View navigationBarPaddingLandscape;
    PopupBackground customAspectRatioContainer;
    TextView customAspectRatioCTextHack;
    EditText customAspectRatioWidthEditText;
    EditText customAspectRatioHeightEditText;
    LinearLayout customSaveLocationButton;
    View focusIndicator;
    //Audio Meter
    FrameLayout audioBarContainer;
    FrameLayout mfAssistArrowContainer;
    ImageView mfAssistArrow;
    //audio levels meters for video
    FrameLayout audioBarContainerPortrait;
    //----- ProShot UI Elements -----
    //main views
    FrameLayout mViewfinder;
    TargetView focusTarget;
    ImageView photoModeIcon;
    ImageView videoModeIcon;
    ImageView timelapseModeIcon;
    ImageView slomoModeIcon;
    LinearLayout videoModeHighFrameRateWarning;
    /** Microphone name labels of the video and slow motion overlays */
    TextView videoExternalMicrophoneNameLabel;
    TextView slomoExternalMicrophoneNameLabel;
    TextView slomoWarningText;
    //region View vars
    //region Main Buttons
    ImageView videoShortcutButton;
    FrameLayout slomoNotAvailableSettingsContainer;
    View modeUIUnderline;
    FrameLayout modeDialLabelAuto;
    TextView modeDialLabelP;
    TextView modeDialLabelM;
    TextView modeDialLabelC1;
    // Additional modes UI
    TextView modeDialLabelC2;
    //containers for the video/timelapse stats
    LinearLayout driveModeUITitleBarExtras;
    //title text for the Main dial UI
    TextView modeUITitleText;
    ImageView timelapsePhotoButton;
    ImageView timelapseVideoButton;
    FrameLayout modeUITargetDecoration;
    LinearLayout timelapseFPSSection;
    TextView cameraModeDescription;
    TextView modeExtraText;
    Button timelapseResolutionButton;
    ImageView videoUIMicIcon;
    ImageView slomoUIMicIcon;
    ImageView micIcon;
    FrameLayout videoSettingsContainer;
    FrameLayout slomoSettingsContainer;
    LinearLayout timelapseSettingsContainer;
    //container for the drive mode settings
    FrameLayout driveModeSettingsContainer;
    //container for the camera mode settings
    FrameLayout cameraModeSettingsContainer;
    FrameLayout driveModeDialContainer;
    View driveModeDialBG;
    FrameLayout driveModeDialLabels;
    ModeDialTicks driveModeDialTicks;
    LinearLayout videoMaxResButton;
    TextView videoMaxResButtonText;
    Button videoQualityButton;
    LinearLayout videoMicBitrateButton;
    TextView videoMicBitrateButtonText;
    LinearLayout videoMicHzButton;  // Mic buttons
    TextView videoMicHzButtonText;
    LinearLayout slomoMicBitrateButton;
    TextView slomoMicBitrateButtonText;
    LinearLayout slomoMicHzButton;
    TextView slomoMicHzButtonText;
    //endregion
    //region Timelapse mode UI
    FrameLayout videoFileSizeAndFormatAbbreviatedContainer;
    LinearLayout imageFormatZoomAndECLabels;
    LinearLayout imageFormatZoomAndECLabelsContainer;
    TextView onScreenZoomText;
    TextView onScreenECText;
    //*****************************************************************************************************************
    ViewCameraButton cameraButton;
    ViewCameraButtonInner cameraButtonInner;
    ViewCameraButton shutterCooldownProgressIndicator;
    TextView lightPaintingTimeElapsedText;
    LinearLayout lightPaintingTimeElapsedTextContainer;
    FrameLayout lightPaintingSettingsContainer;
    ImageView lightPaintingModeIcon;
    ImageView lightPaintingOnScreenIcon;
    LinearLayout lightPaintingWaterModeButton;
    LinearLayout lightPaintingStarsModeButton;
    //endregion
    //region Light painting mode UI
    LinearLayout lightPaintingLightModeButton;
    LinearLayout lightPaintingBulbModeButton;
    ViewRoundedRect themeButton1;
    ViewRoundedRect themeButton2;
    ViewRoundedRect themeButton3;
    ViewRoundedRect themeButton4;
    ViewRoundedRect themeButton5;
    ViewRoundedRect themeButton6;
    ViewRoundedRect themeButton7;
    ViewRoundedRect themeButton8;
    ViewRoundedRect themeButton9;
    ViewRoundedRect themeButton10;
    ViewRoundedRect themeButton11;
    ViewRoundedRect themeButton12;
    ViewRoundedRect themeButton13;
    ViewRoundedRect themeButton14;
    ViewRoundedRect themeButton15;
    ViewRoundedRect themeButton16;
    ViewRoundedRect themeButton17;
    ViewRoundedRect themeButton18;
    ViewRoundedRect themeButton19;
    ViewRoundedRect themeButton20;
    Button lightPaintingLengthText;
    SeekBar lightPaintingLengthSeekBar;
    //Main Viewfinder UI
    //Views
    //UI elements
    // UI elements
    //endregion
    //region Other Misc UI
    FrameLayout mainContainer;
    TextView storageText;
    TextView storageLocationText;
    Button lightPaintingHighResButton;
    Button lightPaintingMaxResButton;
    Button lightPaintingLowResButton;
    FrameLayout aspectRatioCustomButton;
    View audioBar;
    /**
     * A receiver stored here that was registered has to be unregistered with the same Context
     * before that Context is destroyed, or Android reports it as leaked. The same applies to
     * microphoneBroadCastReceiver.
     */
    BroadcastReceiver batteryBroadcastReceiver;
    TextView batteryText;
    ImageView bracketShootingButton;
    TextView bracketText;
    TextView customModeEVText;
    TextView customModeFocText;
    TextView customModeISOText;
    TextView customModeSHRText;
    TextView customModeWBText;
    View ecTouchArea;
    View flashButtonsContainerDecoration;
    LinearLayout flashButtonsOuterLinearLayout;
    FrameLayout focusPeakingButtonParent;
    TextView gridButtonText;
    TextView h264FormatButton;
    TextView h265FormatButton;
    ImageView hdrShootingButton;
    TextView histogramButtonText;
    //endregion
    //region Photo Mode UI
    LinearLayout imagePlusButton;
    TextView imagePlusButtonLabel;
    TextView imagePlusButtonValue;
    ProgressBar jpegLongExposureCooldownIndicator;
    Button jpegQualityButton;
    /**
     * The array is not allocated here and is null until assigned. The six single fields
     * lensButton0 to lensButton5 exist alongside it.
     */
    //Lens Buttons
    Button[] lensButtons;
    TextView levelText;
    //Objects
    /**
     * Used for the real screen size and the navigation bar lookup. It must be non-null before
     * getNavBarSizeForCurrentOrientation runs.
     */
    // Global vars
    // data
    private Context mContext;
    // ===== /Additional modes UI =====
    //endregion UI Variables End
    //for handling ui updates
    //Views
    /** Handler used to post layout updates */
    Handler mHandler;
    //the interface to communicate with MainActivity
    // region Regular Members
    // Interface object to our main activity
    private UIMainActivityInterface mUIMainActivityInterface;
    BroadcastReceiver microphoneBroadCastReceiver;
    // Hack buttons
    Button mwbHackButton;
    TextView noiseReductionButtonText;
    LinearLayout resolutionButtonsContainer;
    TextView resolutionHighButton;
    TextView resolutionLowButton;
    TextView resolutionMidButton;
    FrameLayout settingsButton;
    TextView sharpnessButtonText;
    ImageView singleShootingButton;
    /**
     * Not initialized, unlike the other Date fields, so it stays null until a dial tick touch is
     * recorded.
     */
    Date timeWhenUserTouchedADialTick;
    Button timelapse24FPSButton;
    Button timelapse25FPSButton;
    Button timelapse30FPSButton;
    Button timelapse60FPSButton;
    SeekBar timelapseDurationSeekBar;
    Button timelapseDurationText;
    SeekBar timelapseIntervalSeekBar;
    Button timelapseIntervalText;
    /**
     * Null until a recording starts and sets it, and the same holds for videoStartTime. Elapsed
     * time must not be computed from them before that.
     */
    Date timelapseStartTime;
    /**
     * Unlike burstTimer, timerTimer and the marquee timers, this timer starts null and needs a
     * null check before cancel or schedule.
     */
    Timer timelapseTimer;
    ImageView timerImageView;
    LinearLayout topBarLinearLayoutOuterButtons;
    Date videoStartTime;
    Timer videoTimer;
    // Viewfinder UI view group
    FrameLayout viewfinderUI;
    TextView vxModeButtonText;
    TextView wbManualButtonText;
    /**
     * Filled in onCreateView from the layout's bottom padding of photosButtonImageView. It stays 0
     * until then.
     */
    int PHOTOS_BUTTON_PADDING = 0;
    /**
     * Both flags gate the soft camera reset for a light painting resolution change.
     */
    /**
     * The hardware flag gates zoom calls to the activity. settingUpUI hides zero EC readings, and
     * together with the hardware flag it blocks realtime readouts.
     */
    /**
     * The post-video restore steps wait on this flag.
     */
    private boolean isCameraHardwareReady = false;
    /**
     * Stays true during initial setup so setting updates there do not report settingChanged().
     */
    /**
     * While true, audio level updates are ignored.
     */
    private boolean settingUpUI = true; //true while initial settings are being applied
    private boolean uiCreated = false;
    //----- Everything dial-related -----
    //Dynamically changing states
    /** Tracks if the mode dials are open */
    boolean cameraModeDialIsOpen = false;
    /**
     * When true and Globals.currentDriveMode is 1, setVideoUI also writes the two-line bitrate
     * summary into modeExtraText.
     */
    boolean driveModeDialIsOpen = false;
    boolean rightBarIsOpen = false;
    boolean settingsPanelIsOpen = false;
    boolean customAspectRatioContainerlIsOpen = false;
    boolean uiIsAnimating = false;
    /**
     * Both orientation fields start at 1, so a comparison made before any orientation update sees
     * no change.
     */
    /**
     * Starts as portrait. Any other value is treated as landscape by the methods below.
     */
    /**
     * Both start at 1 (portrait), so a first call with 1 counts as no change.
     */
    // 0 = landscape, 8 = reverse landscape, anything else = portrait
    /**
     * This starts at 1, which falls into the last layout branch until it is changed.
     */
    /** Current orientation of the UI */
    int currentOrientation = 1; // as default
    int previousOrientation = 1;
    private float cameraModeButtonTextDefaultSize = 0.0F;
    private boolean isDraggingFocusPoint = false;
    boolean isDraggingAEPoint = false;
    boolean showDebugText = false;
    /**
     * These two start at -1, while the other ...WhenDialWasOpened fields start at 0.
     */
    int driveModeBeforeVideoShortcutWasPressed = -1;    // -1 means "invalid" in other words we don't need to reset driveMode to anything
    //set to whatever driveMode is when the UI opens and when it closes, so that we can only trigger a camera switch with the options changed (list item selected), not when opening/closing the dial.
    int driveModeWhenModeDialWasOpened = -1; //-1 means this isn't used
    int videoResWhenDialWasOpened = 0;
    int videoQualityWhenDialWasOpened = 0;
    int videoFPSWhenDialWasOpened = 0;
    int timelapseResWhenDialWasOpened = 0;
    int timelapseFpsWhenDialWasOpened = 0;
    int timelapseIntervalWhenDialWasOpened = 0;
    int timelapseModeWhenDialWasOpened = 0;  //0 for timelapse photo, 1 for timelapse video
    int lightPaintingResOptionWhenModeDialOpened = 0;
    /**
     * Set to the construction time, so any elapsed time measured from it before the first real
     * viewfinder touch counts from when the fragment was created.
     */
    Date timeAtLastViewfinderTouch = new Date();
    boolean cancelViewfinderTap = false;
    /**
     * Recomputed on every getNavBarSizeForCurrentOrientation call. At most one of cutoutWidth and
     * cutoutHeight is nonzero afterwards, because the branch for the current orientation zeroes
     * the other.
     */
    /**
     * Cutout size in pixels; half of it is subtracted from the viewfinder and bottom bar edges.
     */
    /**
     * Only the orientation 0 and 8 branches read this. Zero leaves their horizontal positions
     * unshifted.
     */
    int cutoutWidth = 0;
    int cutoutHeight = 0;
    /**
     * Also starts at construction time, so a button press right after creation can fall inside the
     * minimum gap checked against this timestamp.
     */
    Date timeSinceLastCameraButtonPress = new Date();
    /**
     * Plain instance fields despite the constant-style names, so each instance holds its own copy
     * and can change it.
     */
    int MIN_TIME_BETWEEN_CAMERA_BUTTON_PRESSES = 250;
    int MIN_VIDEO_RECORD_TIME_FOR_CAMERA_BUTTON_PRESSES = 1000;
    //Flags
    boolean animateCameraRollPopFlag = true;
    Date timeAtLastFocusIndicatorUpdate = new Date();
    /**
     * If any of these is true, 60 dp is added to the inset that pushes the lens, WB, focus
     * peaking, VX and title views away from the bottom bar.
     */
    boolean isMFBarShowing = false;
    boolean isFlashBarShowing = false;
    boolean isWBBarShowing = false;
    boolean isVXBarShowing = false;
    boolean isFocusBarMenuClosingAnimationRunning = false;
    boolean isFlashBarMenuClosingAnimationRunning = false;
    boolean isWBBarMenuClosingAnimationRunning = false;
    boolean isVXBarMenuClosingAnimationRunning = false;
    Point viewfinderStartingTouchPoint = new Point();
    Point viewfinderMovedToTouchPoint = new Point();
    boolean areAllAspectRatioButtonsShowing = false;
    boolean ignoreCameraButtonClickFlag = false;
    LayoutTransition layoutTransition = new LayoutTransition();
    boolean externalMicScanLock = false;
    boolean isScreenUltraWidescreen = false;
    boolean cameraButtonLongPressed = false;
    /**
     * Each java.util.Timer starts its own background thread when it is constructed, so every
     * instance of this fragment creates these threads at once. A cancelled Timer cannot schedule
     * again and throws IllegalStateException, so a cancelled timer here has to be replaced with a
     * new one before reuse.
     */
    Timer burstTimer = new Timer();
    boolean mIsManualFocusing = false;
    //Manual Focus Assist control
    //Manual Focus
    public boolean mIsManualFocusAssistActive = false;   // are the manual focus controls visible
    boolean mfDialIsAnimating = false;
    int timerLength = 0;
    boolean isTimerRunning = false;
    Timer timerTimer = new Timer();
    /**
     * These touch points are null until the first touch of each kind is stored, so readers must
     * handle null.
     */
    Point lastViewfinderTouchPoint = null;
    Point lastFocusTargetTouchPoint = null;
    Point lastAEBracketTouchPoint = null;
    /**
     * The RenderScript context and the blur bitmaps are null until assigned.
     */
    RenderScript blurScript = null;
    Bitmap sourceBlurredBitamp = null;
    Bitmap blurredBitmap1 = null;
    Bitmap blurredBitmap2 = null;
    Bitmap blurredBitmap3 = null;
    Bitmap blurredBitmap4 = null;
    private Timer mLightPaintingTimer = new Timer();
    private Date mLightPaintingStartTime = new Date();
    /**
     * Two-line bitrate summary rebuilt on every setVideoUI call, e.g. "45Mb/s\n337MB/min".
     */
    String mVideoBitrateStatsText = "";
    Date pauseStartTime = new Date();
    long videoPauseTotalTime = 0L;
    boolean isVideoPaused = false;
    /**
     * Both lists start empty. Reading an index before they are filled throws
     * IndexOutOfBoundsException.
     */
    /** Selectable ISO values */
    ArrayList<Integer> isoValues = new ArrayList<>();
    /** Selectable shutter values */
    ArrayList<Long> shutterValues = new ArrayList<>();
    boolean isViewVisible = false;
    /**
     * LinkedHashMap keeps insertion order, so iterating the lenses returns them in the order they
     * were put in.
     */
    LinkedHashMap<String, Float> lensesZoomRatio = new LinkedHashMap<>();
    /**
     * -1 until a touch-down records a tick number.
     */
    int tickNumOnTouchDown = -1;
    /**
     * Default preview size before a real one is set. 1280 by 720 is a 16:9 ratio, about 1.78.
     */
    Size currentPreviewSize = new Size(1280, 720);
    /**
     * Separate X and Y factors allow non-uniform scaling. 1.0 on both means no scaling.
     */
    float currentPreviewScaleX = 1.0F;
    float currentPreviewScaleY = 1.0F;
    /**
     * This is set on every call to setupUIOrientationIndependent.
     */
    public boolean setupUIOrientationCalled = false;
    /**
     * True only while setCameraMode runs inside openCloseCameraModeDial as the camera mode dial
     * opens; it is reset right after that call returns.
     */
    private boolean hackIsCameraModeDialAboutToOpen = false;
    /**
     * These are replaced with new instances every time they are cancelled.
     */
    Timer rightBarExpandedDescriptonMarqueeStartTimer = new Timer();
    Timer rightBarExpandedDescriptonMarqueeEndTimer = new Timer();
    /**
     * While this is non-null, updateRealtimeValues returns before touching any readout.
     */
    ViewGroup blurViewToKeepTrackOf = null;
    Date timeAtLastPreviewImageAnimatePop = new Date();
    // Image and Video format menu open or closed
    boolean isImageFormatMenuOpen = false;
    boolean isVideoFormatMenuOpen = false;
    String selectedLensButtonTag = "";

    // Ultra-widescreen displays get a slightly taller bottom bar.
    private int getBottomBarHeight() {
        if (isScreenUltraWidescreen) {
            return 140;
        }
        // This 133 repeats BOTTOM_BAR_HEIGHT and is not tied to it, so the two must change
        // together. The ultra-wide value, 140, is 7 taller.
        return 133;
    }

    /**
     * settingUpUI starts true, so callers see setup as in progress until code in this class sets
     * it to false.
     */
    public boolean SettingUpUI() {
        return settingUpUI;
    }

    /**
     * uiCreated starts false, so callers see the UI as not created until it is set.
     */
    public boolean UICreated() {
        return uiCreated;
    }

    /**
     * True while either point is being dragged. isDraggingFocusPoint is private but
     * isDraggingAEPoint is package-private, so other classes in the package can set the AE flag
     * directly but not the focus flag.
     */
    public boolean getIsDraggingFocusOrAEPoint() {
        return isDraggingFocusPoint || isDraggingAEPoint;
    }

    /**
     * Only the focusing flag has an accessor here. mIsManualFocusAssistActive is a public field
     * and is read directly.
     */
    public boolean isManualFocusing() {
        return mIsManualFocusing;
    }

    /**
     * Returns false when no host is attached, so callers can use these checks after onDetach
     * without a null check.
     */
    public boolean isLightPaintingRunning() {
        if (mUIMainActivityInterface == null) return false;
        return mUIMainActivityInterface.isLightPaintingRunning();
    }

    public boolean isTimelapseRunning() {
        if (mUIMainActivityInterface == null) return false;
        return mUIMainActivityInterface.isTimelapseRunning();
    }

    public boolean isRecordingVideo() {
        if (mUIMainActivityInterface == null) return false;
        return mUIMainActivityInterface.isRecordingVideo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settingUpUI = true;

        Globals.hasShownViewfinderItems = false;
        try {
            // Failures here are ignored so creation still goes on. It must run before the create
            // calls below, or it would release the new contexts too.
            RenderScript.releaseAllContexts();
        } catch (Exception e) {

        }
        Globals.rs = RenderScript.create(getActivity());
        // mContext is set in onAttach, which runs before onCreate.
        this.blurScript = RenderScript.create(mContext);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_camera_ui, container, false);

        mHandler = new Handler();

        setupUIVariables(rootView);

        // Built only after setupUIVariables, since the lens fields are null until then.
        lensButtons = new Button[]{lensButton0, lensButton1, lensButton2, lensButton3, lensButton4, lensButton5};

        setupTouchEventListeners();

        Point mRealSize = Utils.getRealScreenSize(mContext);
        // In portrait the ratio is flipped so it always reads long side over short. Example:
        // 1080x2400 gives 0.45, flipped to 2.222, which is above 2.22, so the screen counts as
        // ultra-wide.
        float currentAspectRatio = (float)mRealSize.x/(float)mRealSize.y;
        float easyCurrentAspectRatio = currentAspectRatio;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) easyCurrentAspectRatio = 1.0f/currentAspectRatio;
        if (easyCurrentAspectRatio > 2.22 ) {
            isScreenUltraWidescreen = true;
        }

        getNavBarSizeForCurrentOrientation();

        isCameraHardwareReady = false;
        uiCreated = true;

        timer1SecondButton.setText("1" + getString(R.string.seconds_abbrev));
        timer3SecondButton.setText("3" + getString(R.string.seconds_abbrev));
        timer7SecondButton.setText("7" + getString(R.string.seconds_abbrev));
        timer10SecondButton.setText("10" + getString(R.string.seconds_abbrev));
        minMWBText.setText("1500");
        maxMWBText.setText("9900");

        // Read before anything resizes this text, so it records the layout's default size in sp.
        cameraModeButtonTextDefaultSize = Utils.convertPixelsToSp(cameraModeButtonText.getTextSize(), mContext);
        PHOTOS_BUTTON_PADDING = rootView.findViewById(R.id.photosButtonImageView).getPaddingBottom();

        modeUITitleText.setTypeface(Typeface.MONOSPACE);
        jpegButton.setTypeface(Typeface.MONOSPACE);
        heicButton.setTypeface(Typeface.MONOSPACE);
        rawButton.setTypeface(Typeface.MONOSPACE);
        jpegRAWButton.setTypeface(Typeface.MONOSPACE);
        heicRAWButton.setTypeface(Typeface.MONOSPACE);
        resolutionHighButton.setTypeface(Typeface.MONOSPACE);
        resolutionMidButton.setTypeface(Typeface.MONOSPACE);
        resolutionLowButton.setTypeface(Typeface.MONOSPACE);
        onScreenZoomText.setTypeface(Typeface.MONOSPACE);
        onScreenECText.setTypeface(Typeface.MONOSPACE);
        topPillTimeText.setTypeface(Typeface.MONOSPACE);
        ((TextView)mainContainer.findViewById(R.id.themeLabel)).setTypeface(Typeface.MONOSPACE);
        ((TextView)mainContainer.findViewById(R.id.hacksLabel)).setTypeface(Typeface.MONOSPACE);
        timerImageView.setColorFilter(Color.BLACK);
        timerLabel.setTypeface(Typeface.MONOSPACE);
        h264FormatButton.setTypeface(Typeface.MONOSPACE);
        h265FormatButton.setTypeface(Typeface.MONOSPACE);
        videoFileSizeText.setTypeface(Typeface.MONOSPACE);
        videoFormatText.setTypeface(Typeface.MONOSPACE);
        lightPaintingTimeElapsedText.setTypeface(Typeface.MONOSPACE);
        resumeSettingsValue.setTypeface(Typeface.MONOSPACE);
        rightBarExpandedTitle.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        rightBarExpandedTitleCarrot.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        lensButton0.setTypeface(Typeface.MONOSPACE);
        lensButton1.setTypeface(Typeface.MONOSPACE);
        lensButton2.setTypeface(Typeface.MONOSPACE);
        lensButton3.setTypeface(Typeface.MONOSPACE);
        lensButton4.setTypeface(Typeface.MONOSPACE);
        levelText.setTypeface(Typeface.MONOSPACE);
        exitDemoButton.setTypeface(Typeface.MONOSPACE);

        layoutTransition.setDuration(Globals.fastAnimationSpeed);

        layoutTransition.setInterpolator(LayoutTransition.APPEARING, new DecelerateInterpolator(2.0f));
        layoutTransition.setInterpolator(LayoutTransition.DISAPPEARING, new DecelerateInterpolator(2.0f));
        layoutTransition.setInterpolator(LayoutTransition.CHANGE_APPEARING, new DecelerateInterpolator(2.0f));
        layoutTransition.setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, new DecelerateInterpolator(2.0f));
        layoutTransition.setInterpolator(LayoutTransition.CHANGING, new DecelerateInterpolator(2.0f));

        setTotalFixedBottomPaddingSize();

        // A second pass after the current layout pass. Clearing the flag lets the method run even
        // if the first pass already set it in portrait.
        new Handler().post(new Runnable() { @Override public void run() {
            Globals.totalFixedBottomPaddingSizeSet = false; //Force one more change.
            setTotalFixedBottomPaddingSize();
        }});

        mainContainer.findViewById(R.id.viewfinderItems).setVisibility(View.VISIBLE);
        rightBarExpanded.setVisibility(View.INVISIBLE);

        // The caret fades from full to a third over 333 ms. It starts 1.5 s after creation and
        // repeats forever.
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.33f);
        alphaAnim.setDuration(333);
        alphaAnim.setStartOffset(1500);
        alphaAnim.setRepeatCount(Animation.INFINITE);
        rightBarExpandedTitleCarrot.startAnimation(alphaAnim);

        mViewfinder.setAlpha(.5f);
        // The viewfinder shows at half opacity for its first 250 ms.
        mHandler.postDelayed(new Runnable() { @Override public void run() { mViewfinder.setAlpha(1); } }, 250);

        themeButton1.setColor(Color.parseColor("#00BB50"));
        themeButton2.setColor(Color.parseColor("#29FA60"));
        themeButton3.setColor(Color.parseColor("#83DAEF"));
        themeButton4.setColor(Color.parseColor("#4CAAF3"));
        themeButton5.setColor(Color.parseColor("#4198FF"));
        themeButton6.setColor(Color.parseColor("#c489dd"));
        themeButton7.setColor(Color.parseColor("#E592FF"));
        themeButton8.setColor(Color.parseColor("#EEC6F7"));
        themeButton9.setColor(Color.parseColor("#FC4450"));
        themeButton10.setColor(Color.parseColor("#FF2600"));
        themeButton11.setColor(Color.parseColor("#FEF057"));
        themeButton12.setColor(Color.parseColor("#FFA700"));
        themeButton13.setColor(Color.parseColor("#EFC94C"));
        themeButton14.setColor(Color.parseColor("#FFD479"));
        themeButton15.setColor(Color.parseColor("#F6C59D"));
        themeButton16.setColor(Color.parseColor("#ECA6A7"));
        themeButton17.setColor(Color.parseColor("#BDBDBE"));
        themeButton18.setColor(Color.parseColor("#D9D9D9"));
        themeButton19.setColor(Color.parseColor("#F5F8F1"));
        themeButton20.setColor(Color.parseColor("#FFFFFF"));

        customAspectRatioContainer.setBGColor(Color.parseColor("#111111"));
        customAspectRatioContainer.setCarrotLocation(PopupBackground.CARROT_NONE);

        // The main controls start hidden. The info pill uses GONE, so it also takes no layout
        // space.
        viewfinderUI.setVisibility(View.INVISIBLE);
        cameraButtonsContainer.setVisibility(View.INVISIBLE);
        topBarContainer.setVisibility(View.INVISIBLE);
        topScreenInfoPill.setVisibility(View.GONE);
        cameraModeButtonView.setVisibility(View.INVISIBLE);
        driveModeButtonView.setVisibility(View.INVISIBLE);

        // The host is told only after every view lookup and setup above has run, but before the
        // receivers are registered.
        mUIMainActivityInterface.uiCreated();

        Point size = Utils.getAppUsableScreenSize(mContext);
        float screenAR = 0;
        screenAR = (float)size.x / (float)size.y;
        if (size.x < size.y) {
            screenAR = (float)size.y / (float)size.x;
        }

        // Width buckets by long/short screen ratio: under 1.7 gives 265 dp, under 1.8 gives 270,
        // under 1.9 gives 275, otherwise 285. Example: 1080x1920 is 1.78, so 270 dp.
        int modeUISettingsWidthInDP = 285;

        if (screenAR < 1.7) {
            modeUISettingsWidthInDP = 265;
        } else if (screenAR < 1.8) {
            modeUISettingsWidthInDP = 270;
        } else if (screenAR < 1.9) {
            modeUISettingsWidthInDP = 275;
        }

        modeUISettingsContainer.getLayoutParams().width = (int) Utils.convertDpToPixel(modeUISettingsWidthInDP);
        timerButtonsContainer.getLayoutParams().width = (int) Utils.convertDpToPixel(modeUISettingsWidthInDP);
        // The underline is a fifth of the panel less 6 dp. Example: (270 - 6) / 5 = 52.8 dp.
        modeUIUnderline.getLayoutParams().width = (int)Utils.convertDpToPixel((modeUISettingsWidthInDP - 6f)/5f);

        topScreenInfoPill.getLayoutParams().height = (int)Utils.convertDpToPixel(45f);

        batteryBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Level scaled to percent, for example 45 of 100 gives 45. The cast to int below
                // drops any fraction.
                float pct = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / (float)intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // Only AC and USB charging get the "+" prefix. Unplugged and any other plug type
                // show the plain percent.
                if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                    batteryText.setText("+" + (int)pct + "%");
                } else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                    batteryText.setText("+" + (int)pct + "%");
                } else if (plugged == 0) {
                    batteryText.setText((int)pct + "%");
                } else {
                    batteryText.setText((int)pct + "%");
                }
            }
        };
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mContext.registerReceiver(batteryBroadcastReceiver, batteryFilter);

        microphoneBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent msg) {
                if (msg.hasExtra("state")) {
                    // An unplug event clears the flag only when no external mic is still detected.
                    // A plug event sets it.
                    if (Globals.isMicConnected && msg.getIntExtra("state", 0) == 0) {
                        if (!isExternalMicConnected()) {
                            Globals.isMicConnected = false;
                        }
                    } else if (!Globals.isMicConnected && msg.getIntExtra("state", 0) == 1) {
                        Globals.isMicConnected = true;
                    }
                }
                // Runs on every headset broadcast, even one without a "state" extra.
                setMicIcon();
            }
        };
        IntentFilter intentFilter2 = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        mContext.registerReceiver(microphoneBroadCastReceiver, intentFilter2);

        // Once started, this reschedules itself every second.
        final Runnable refreshAvailableStorageText = new Runnable() { @Override public void run() {
            updateStorageAvailableText();
            mHandler.postDelayed(this, 1000);
        }};
        // The first refresh comes after 60 s, and the direct call below covers the time until
        // then.
        mHandler.postDelayed(refreshAvailableStorageText, 60 * 1000);


        updateStorageAvailableText();

        updateHackButtonsVisibility();


        return rootView;
    }

    /**
     * Computes the bottom padding for the camera buttons from the nav bar size and stores the
     * pixel total in Globals. The flag is set only in portrait, so landscape calls keep
     * recomputing, while portrait computes once until the flag is cleared.
     */
    private void setTotalFixedBottomPaddingSize() {
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (!Globals.totalFixedBottomPaddingSizeSet) {
            if (isPortrait) {
                Globals.totalFixedBottomPaddingSizeSet = true;
            }
            final Runnable run = new Runnable() { @Override public void run() {
                Point bottomPadding = getNavBarSizeForCurrentOrientation();
                float padding = bottomPadding.x;
                // The y size is used only when it is larger than x and under 250 px. Example: (0,
                // 126) uses 126, while (0, 300) falls back to 0.
                if (bottomPadding.y > bottomPadding.x && bottomPadding.y < 250) padding = bottomPadding.y;
                float paddingInDP = Utils.convertPixelsToDp(padding, mContext);

                if (paddingInDP > 0) {
                    // Tops up a small nav bar to the minimum, never below 3 dp. Example: with a
                    // minimum of 48 and a 42 dp bar this gives 6. With a 48 dp bar it gives 3.
                    cameraButtonsContainerBottomPadding = Math.max(3, Globals.minNavBarSizeIfItExists - (int)paddingInDP);
                } else {

                    // No nav bar. Only screens longer than 1.88:1 get the full minimum. Otherwise
                    // the static value from an earlier run or its default of 3 is kept.
                    Point size = Utils.getAppUsableScreenSize(mContext);
                    if (size.x > size.y) {
                        float calc = (float) size.x / (float) size.y;
                        if (calc > 1.88f) {
                            cameraButtonsContainerBottomPadding = Globals.minNavBarSizeIfItExists;
                        }
                    } else if (size.y > size.x) {
                        float calc = (float) size.y / (float) size.x;
                        if (calc > 1.88f) {
                            cameraButtonsContainerBottomPadding = Globals.minNavBarSizeIfItExists;
                        }
                    }

                }

                // Nav bar dp plus button padding dp, converted once to pixels. Example: 42 + 6 =
                // 48 dp.
                Globals.totalFixedBottomPaddingSize = Utils.convertDpToPixel(paddingInDP + cameraButtonsContainerBottomPadding);
                updatePositionOfCameraButtonsAndFocusDialOtherLinearLayouts();

            }};


            // Delayed 10 ms so the nav bar size is read after the current layout pass.
            mHandler.postDelayed(run, 10);

            //extra "just to be sure" run later.
            mHandler.postDelayed(new Runnable() { @Override public void run() {
                // This later pass runs only if the screen is still in portrait.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mHandler.post(run);
                }
            }}, 250);

        }
    }

    @Override
    public void onDestroyView() {
        Globals.userPrefs.setUserPrefsLong("TIME_USER_LEFT_APP", new Date().getTime());

        // The receivers were registered on mContext, so this is skipped if onDetach has already
        // cleared it.
        if (mContext != null) {
            mContext.unregisterReceiver(batteryBroadcastReceiver);
            mContext.unregisterReceiver(microphoneBroadCastReceiver);
        }

        Fragment oldFrag = getChildFragmentManager().findFragmentByTag("ViewfinderFragmentTag");
        if (oldFrag != null) {
            getFragmentManager().beginTransaction().remove(oldFrag).commit();
        }

        uiCreated = false;

        super.onDestroyView();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement UIMainActivityInterface, or attaching fails right away.
        if (!(context instanceof UIMainActivityInterface)) {
            throw new RuntimeException(context.toString() + " must implement UIMainActivityInterface");
        } else {
            mUIMainActivityInterface = (UIMainActivityInterface) context;
        }

        mContext = context;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On M and later every RenderScript context is released. Before that only blurScript is
        // destroyed, and errors are just logged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            RenderScript.releaseAllContexts();
        } else {
            try {
                this.blurScript.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // These checks go through the host, so they must run before the host reference is cleared
        // below, or they would all return false.
        if (isLightPaintingRunning()) lightPaintingStopped();
        if (isTimelapseRunning()) startStopTimelapseRequested();
        if (isRecordingVideo()) startStopVideoRequested();

        mUIMainActivityInterface = null;

        isCameraHardwareReady = false;

        mContext = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the first open panel in this order is closed. The aspect ratio buttons are handled
        // on their own below.
        if (cameraModeDialIsOpen) openCloseCameraModeDial(false);
        else if (driveModeDialIsOpen) openCloseDriveModeDial(false);
        else if (rightBarIsOpen) openCloseRightBar(false);
        else if (settingsPanelIsOpen) hideSettingsPanel();
        else if (isMFBarShowing) closeFocusBar(false, false);
        else if (isFlashBarShowing) closeFlashBar(false, false);
        else if (isWBBarShowing) closeWBBar(false, false);
        else if (isVXBarShowing) closeVXBar(false, false);
        else if (customAspectRatioContainerlIsOpen) hideCustomAspectRatioContainer();

        if (areAllAspectRatioButtonsShowing) hideAspectRatioButtonsExceptCurrent();
    }


    @Override
    public void onResume() {
        super.onResume();
        //here we check on resume settings and if we need to go to default mode
        int resume = Globals.userPrefs.getUserPrefsInt("RESUME_SETTINGS");
        // Mode 2 resets once after the user leaves or on a fresh launch, and clears both flags so
        // the reset does not repeat. Mode 0 resets only after more than timeDelayForResettingApp
        // milliseconds away. Any other value keeps the previous state.
        switch (resume) {
            case 2:
                if (Globals.didUserLeaveApp || Globals.freshLaunchForResumeSettings) {
                    Globals.didUserLeaveApp = false;
                    Globals.freshLaunchForResumeSettings = false;
                    //go back to photo mode & default mode
                    setCameraMode(0);
                    // The light painting session has to stop while the drive mode still reads 3,
                    // which is why this comes before the drive mode is reset.
                    if (Globals.currentDriveMode == 3) {
                        lightPaintingSessionStopped();
                    }
                    Globals.currentDriveMode = 0;
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_PHOTO_MODE", Utils.PHOTO_MODES.PHOTO.getValue());
                    if (Globals.isManualFocusEnabled) {
                        disableManualFocus();
                    }
                    Globals.currentZoom = 1.0f;
                    Globals.userPrefs.setUserPrefsFloat("EC_PERCENT_FLOAT_VALUE", 0.5f);
                    CameraModeSettings cm = Utils.getCameraModeSettings(Globals.currentCameraMode);
                    cm.flashValue = Utils.FLASH_STATES.FLASH_OFF.getValue();
                    Utils.setCameraModeSettings(Globals.currentCameraMode, cm);
                }

                break;
            case 0:
                if (new Date().getTime() - Globals.userPrefs.getUserPrefsLong("TIME_USER_LEFT_APP") > Globals.timeDelayForResettingApp) {
                    //go back to photo mode
                    setCameraMode(0);
                    if (Globals.currentDriveMode == 3) {
                        lightPaintingSessionStopped();
                    }
                    Globals.currentDriveMode = 0;
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_PHOTO_MODE", Utils.PHOTO_MODES.PHOTO.getValue());
                    if (Globals.isManualFocusEnabled) {
                        disableManualFocus();
                    }
                    Globals.currentZoom = 1.0f;
                    Globals.userPrefs.setUserPrefsFloat("EC_PERCENT_FLOAT_VALUE", 0.5f);
                    CameraModeSettings cm = Utils.getCameraModeSettings(Globals.currentCameraMode);
                    cm.flashValue = Utils.FLASH_STATES.FLASH_OFF.getValue();
                    Utils.setCameraModeSettings(Globals.currentCameraMode, cm);
                }
                break;

        }
        if (Globals.isLaunchedUnderLock) {
            // This way we don't load the thumbnail from disk when launching under lock screen
            photosButtonImageView.setImageBitmap(null);
        } else {
            updatePhotosButtonThumbnail(CameraRoll.getMostRecentImageThumbnail(), false);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isViewVisible = isVisibleToUser;
        // mainContainer is null until the view exists, so the hint may arrive before there is
        // anything to show or hide.
        if (mainContainer != null) {
            View v = mainContainer.findViewById(R.id.viewfinderItems);
            if (isViewVisible) {
                Globals.hasShownViewfinderItems = true;
                v.setVisibility(View.VISIBLE);
            } else {
                Globals.hasShownViewfinderItems = false;
                v.setVisibility(View.INVISIBLE);
            }
        }
        // The top pill area is only refreshed once the camera hardware is ready as well as
        // visible.
        if (isViewVisible && isCameraHardwareReady) {
            updateTopPillAreaAndMiscUI();
        }
    }

    /**
     * Only one panel closes per press. Returning false tells the caller that nothing was open, so
     * the back press is left for it to handle.
     */
    public boolean backPressed() {
        //close whatever is open, topmost first
        if (rightBarIsOpen) {
            openCloseRightBar(false);
        } else if (cameraModeDialIsOpen) {
            openCloseCameraModeDial(false);
        } else if (driveModeDialIsOpen) {
            openCloseDriveModeDial(false);
        } else if (settingsPanelIsOpen) {
            hideSettingsPanel();
        } else if (isMFBarShowing) {
            closeFocusBar(true, false);
        } else if (isFlashBarShowing) {
            closeFlashBar(true, false);
        } else if (isWBBarShowing) {
            closeWBBar(true, false);
        } else if (isVXBarShowing) {
            closeVXBar(true, false);
        } else if (customAspectRatioContainerlIsOpen) {
            hideCustomAspectRatioContainer();
        } else {
            return false;
        }
        return true;
    }

    public void cameraHardwareUnloaded() {
        // The flags are reset before the activity check so they stay correct even when the
        // fragment is detached.
        settingUpUI = true;
        isCameraHardwareReady = false;
        if (getActivity() == null) {
            return;
        }
        // Transitions are removed so the relayout during the next load does not animate.
        // cameraHardwareIsLoadedPopulateUI adds them back.
        imageFormatZoomAndECLabelsContainer.setLayoutTransition(null);
        imageFormatZoomAndECLabels.setLayoutTransition(null);
        resolutionButtonsContainer.setLayoutTransition(null);
        topBarLinearLayoutInnerButtons.setLayoutTransition(null);
        // The lens buttons stay disabled and dimmed while no camera hardware is loaded.
        for (Button button : lensButtons) {
            button.setEnabled(false);
            button.setAlpha(0.33f);
        }
        animateViewBlur();
    }

    public void cameraHardwareSoftUnloaded() {
        settingUpUI = true;
        isCameraHardwareReady = false;
        if (getActivity() == null) {
            return;
        }
        imageFormatZoomAndECLabelsContainer.setLayoutTransition(null);
        imageFormatZoomAndECLabels.setLayoutTransition(null);
        resolutionButtonsContainer.setLayoutTransition(null);
        topBarLinearLayoutInnerButtons.setLayoutTransition(null);
        for (Button button : lensButtons) {
            button.setEnabled(false);
            button.setAlpha(0.33f);
        }
        animateViewBlur();
    }

    public void cameraHardwareIsLoadedPopulateUI() {
        if (getActivity() == null) {
            return;
        }
        settingUpUI = true;
        // The seek bars index into these arrays, so progress has to run from 0 to length - 1.
        timelapseIntervalSeekBar.setMax(Utils.timelapseIntervalIntArray.length - 1);
        timelapseDurationSeekBar.setMax(Utils.timelapseDurationIntArray.length - 1);
        lightPaintingLengthSeekBar.setMax(Utils.lightPaintingLengthArray.length - 1);
        flashButtonsContainer.setVisibility(View.GONE);
        wbButtonsContainer.setVisibility(View.GONE);
        vxButtonsContainer.setVisibility(View.GONE);
        //turn the layout animations back on after the current layout pass
        mHandler.post(() -> {
            imageFormatZoomAndECLabelsContainer.setLayoutTransition(layoutTransition);
            imageFormatZoomAndECLabels.setLayoutTransition(layoutTransition);
            resolutionButtonsContainer.setLayoutTransition(layoutTransition);
            topBarLinearLayoutInnerButtons.setLayoutTransition(layoutTransition);
        });

        //lens buttons
        lensesZoomRatio.clear();
        ArrayList<Button> lensButtonsList = new ArrayList<>();
        lensButtonsList.add(lensButton0);
        lensButtonsList.add(lensButton1);
        lensButtonsList.add(lensButton2);
        lensButtonsList.add(lensButton3);
        lensButtonsList.add(lensButton4);
        lensButtonsList.add(lensButton5);
        // All six buttons are hidden first so a camera with fewer lenses does not leave stale
        // buttons from the previous one visible.
        for (Button button : lensButtonsList) {
            button.setVisibility(View.INVISIBLE);
        }
        // The touch absorbers are reset here and re-enabled below only for the layout that
        // applies: two lenses, three or four, or five and more.
        mainContainer.findViewById(R.id.lensButtonsTouchAbsorberDualLens).setOnClickListener(null);
        mainContainer.findViewById(R.id.lensButtonsTouchAbsorberDualLens).setVisibility(View.GONE);
        mainContainer.findViewById(R.id.lensButtonsTouchAbsorberThreeOrFourButtons).setOnClickListener(null);
        mainContainer.findViewById(R.id.lensButtonsTouchAbsorberThreeOrFourButtons).setVisibility(View.GONE);
        //swallows taps that land between the lens buttons
        View.OnClickListener touchAbsorber = view -> {};
        LinkedHashMap<Integer, Pair<String, Float>> lensList = Utils.cameraProperties.lensList;
        lensButtonsContainer.setVisibility(View.GONE);
        if (canShowLensButtonsContainer()) {
            lensButtonsContainer.setVisibility(View.VISIBLE);
        }
        // Only the second entry is checked against 23-35mm; when it falls outside, the first entry
        // becomes the main lens whatever its focal length. With 13 and 26 the second is main and
        // the 13 button gets ratio 13/26 = 0.5; with 26 and 52 the first is main and 52 gets 2.0.
        if (Utils.cameraProperties.supportsMultiLens() && lensList.size() > 1) {
            boolean isDualLens = lensList.size() == 2;
            // lensList is a LinkedHashMap, so these positions follow insertion order. The keys are
            // focal lengths and are unique.
            Pair<String, Float> firstLens = (Pair<String, Float>) lensList.values().toArray()[0];
            Pair<String, Float> secondLens = (Pair<String, Float>) lensList.values().toArray()[1];
            String firstLensId = firstLens.first;
            String secondLensId = secondLens.first;
            int firstFocalLength = (Integer) lensList.keySet().toArray()[0];
            int secondFocalLength = (Integer) lensList.keySet().toArray()[1];
            boolean secondIsMainLens;
            int mainFocalLength;
            //the main lens is the one with a 23-35mm focal length
            if (secondFocalLength >= 23 && secondFocalLength <= 35) {
                secondIsMainLens = true;
                mainFocalLength = secondFocalLength;
            } else {
                secondIsMainLens = false;
                mainFocalLength = firstFocalLength;
            }
            if (isDualLens) {
                lensButton0.setVisibility(View.VISIBLE);
                lensButton1.setVisibility(View.VISIBLE);
                mainContainer.findViewById(R.id.lensButtonsTouchAbsorberDualLens).setOnClickListener(touchAbsorber);
                mainContainer.findViewById(R.id.lensButtonsTouchAbsorberDualLens).setVisibility(View.VISIBLE);
                if (secondIsMainLens) {
                    lensButton0.setText("" + firstFocalLength);
                    lensButton0.setTag("" + firstLensId);
                    lensButton1.setText("" + mainFocalLength);
                    lensButton1.setTag("" + secondLensId);
                    lensesZoomRatio.put("" + firstFocalLength, (float) firstFocalLength / mainFocalLength);
                    lensesZoomRatio.put("" + mainFocalLength, 1.0f);
                } else {
                    lensButton0.setText("" + mainFocalLength);
                    lensButton0.setTag("" + firstLensId);
                    lensButton1.setText("" + secondFocalLength);
                    lensButton1.setTag("" + secondLensId);
                    lensesZoomRatio.put("" + mainFocalLength, 1.0f);
                    lensesZoomRatio.put("" + secondFocalLength, (float) secondFocalLength / mainFocalLength);
                }
            } else {
                if (lensList.size() < 5) {
                    mainContainer.findViewById(R.id.lensButtonsTouchAbsorberThreeOrFourButtons)
                            .setOnClickListener(touchAbsorber);
                    mainContainer.findViewById(R.id.lensButtonsTouchAbsorberThreeOrFourButtons).setVisibility(View.VISIBLE);
                } else {
                    // Five or more lenses have no dedicated absorber, so the container's first
                    // child takes that role.
                    lensButtonsContainer.getChildAt(0).setOnClickListener(touchAbsorber);
                }
                //the reference lens is the 23-35mm lens with the largest JPEG size
                Size largestSize = new Size(0, 0);
                Utils.LensInfo mainLensInfo = Utils.cameraProperties.lensInfoList.get(0);
                for (Utils.LensInfo lensInfo : Utils.cameraProperties.lensInfoList) {
                    if (lensInfo.focalLen >= 23 && lensInfo.focalLen <= 35
                            && Utils.getTotalSize(lensInfo.maxJPEGSize) > Utils.getTotalSize(largestSize)) {
                        largestSize = lensInfo.maxJPEGSize;
                        mainLensInfo = lensInfo;
                    }
                }
                int referenceFocalLength = mainLensInfo.focalLen;
                // Every focal length in lensList needs a button here, so this path handles at most
                // six lenses. Ratios are relative to the reference: with a 26mm reference, a 13mm
                // lens maps to 0.5 and a 77mm lens to about 2.96.
                for (int index = 0; index < lensList.size(); index++) {
                    lensButtonsList.get(index).setVisibility(View.VISIBLE);
                    int focalLength = (Integer) lensList.keySet().toArray()[index];
                    float zoomRatio = (float) focalLength / referenceFocalLength;
                    if (zoomRatio == 1.0f) {
                        lensesZoomRatio.put("" + focalLength, 1.0f);
                    } else {
                        lensesZoomRatio.put("" + focalLength, zoomRatio);
                    }
                    lensButtonsList.get(index).setText("" + focalLength);
                    String lensId = ((Pair<String, Float>) lensList.values().toArray()[index]).first;
                    Utils.LensInfo lensInfoForId = Utils.cameraProperties.getLensInfoForId(lensId);
                    // The tag is only set when lens info exists for the id, so a button can
                    // otherwise keep the tag it had before.
                    if (lensInfoForId != null) {
                        lensButtonsList.get(index).setTag("" + lensInfoForId.id);
                    }
                }
            }
        }
        vxModeButtonParent.setVisibility(View.GONE);
        // The VX button is offered only in drive mode 0 and only when extended scene modes exist.
        if (Globals.currentDriveMode == 0 && Utils.cameraProperties.extendedSceneModes.size() > 0) {
            vxModeButtonParent.setVisibility(View.VISIBLE);
        }
        if (Globals.useExtensionSession) {
            imageFormatZoomAndECLabelsContainer.setVisibility(View.GONE);
        } else {
            imageFormatZoomAndECLabelsContainer.setVisibility(View.VISIBLE);
        }

        //flash
        closeFlashBar(false, false);
        bottomBarFlashButton.setAlpha(1f);
        if (!Utils.cameraProperties.flashSupported) {
            bottomBarFlashButton.setAlpha(0.33f);
        }

        //ISO
        ArrayList<String> isoLabels = new ArrayList<>();
        isoValues.clear();
        // The ISO and shutter lists are filled only when both ISO and shutter are supported.
        // Otherwise the grids get empty adapters.
        if (Utils.cameraProperties.isoSupported && Utils.cameraProperties.shutterSupported) {
            int iso = Utils.cameraProperties.isoRange.getLower();
            int lastIso = iso;
            int index = 0;
            int nextIso;
            // Each step takes the next value from Utils.getIsoValueFromIndex, so the loop ends
            // only once that sequence reaches the upper bound. isoLabels and isoValues are filled
            // at the same index and must stay parallel.
            for (; iso < Utils.cameraProperties.isoRange.getUpper(); iso = nextIso) {
                isoLabels.add(index, Integer.toString(iso));
                isoValues.add(iso);
                index++;
                nextIso = Utils.getIsoValueFromIndex(index + 1);
                lastIso = iso;
            }
            //make sure the maximum ISO is always offered
            if (Utils.cameraProperties.isoRange.getUpper() > lastIso) {
                isoLabels.add(index, Integer.toString(Utils.cameraProperties.isoRange.getUpper()));
                isoValues.add(Utils.cameraProperties.isoRange.getUpper());
            }
        }
        RightBarExpandedListItemAdapter isoAdapter = new RightBarExpandedListItemAdapter(mContext,
                R.layout.rightbarexpandedlist_item, isoLabels);
        isoGridView.setAdapter(isoAdapter);
        bottomBarISOButton.setAlpha(1f);
        // The button is dimmed only when ISO has neither native nor hack-only support.
        if (!Utils.cameraProperties.isoSupported && !Utils.cameraProperties.isoSupportedWithHackOnly) {
            bottomBarISOButton.setAlpha(0.33f);
        }

        //WB
        closeWBBar(false, false);
        // The changed settings are saved under the mode that was current before the WB reset. Only
        // after that is the mode recomputed from WB, ISO and shutter and persisted, so these steps
        // must keep this order.
        if (!Utils.cameraProperties.wbModes.contains(Utils.getCurrentCameraModeSettings().wbValue)) {
            CameraModeSettings currentCameraModeSettings = Utils.getCurrentCameraModeSettings();
            currentCameraModeSettings.wbValue = 1;
            Utils.setCameraModeSettings(Globals.currentCameraMode, currentCameraModeSettings);
            Globals.currentCameraMode = getCameraModeBasedOnWbISOorShutter(currentCameraModeSettings);
            Globals.userPrefs.setUserPrefsInt("CurrentCameraMode", Globals.currentCameraMode);
        }
        bottomBarWBButton.setAlpha(1f);
        if (!Utils.cameraProperties.supportsWB) {
            bottomBarWBButton.setAlpha(0.33f);
        }

        //shutter
        ArrayList<String> shutterLabels = new ArrayList<>();
        shutterValues.clear();
        if (Utils.cameraProperties.shutterSupported && Utils.cameraProperties.isoSupported) {
            long shutter = Utils.cameraProperties.shutterRangeExtended.getUpper();
            int index = 0;
            // Shutter values are in nanoseconds and run from the longest exposure downwards. The
            // loop stops once a value is no longer above the lower bound, so that bound itself is
            // never listed. For example, 8,000,000 ns is 0.008 s, which is 1/125.
            for (; shutter > Utils.cameraProperties.shutterRangeExtended.getLower(); shutter = Utils.getShutterValueFromIndex(index + 1)) {
                String label = Utils.convertDoubleToFractionOneOverSomething(shutter / 1e9);
                //mark values beyond the regular shutter range
                if (shutter > Utils.cameraProperties.shutterRange.getUpper()) {
                    label = label + "\u207a";
                }
                shutterLabels.add(index, label);
                shutterValues.add(shutter);
                index++;
            }
        }
        RightBarExpandedListItemAdapter shutterAdapter = new RightBarExpandedListItemAdapter(mContext,
                R.layout.rightbarexpandedlist_item, shutterLabels);
        shutterGridView.setAdapter(shutterAdapter);
        bottomBarShutterButton.setAlpha(1f);
        if (!Utils.cameraProperties.shutterSupported && !Utils.cameraProperties.shutterSupportedWithHackOnly) {
            bottomBarShutterButton.setAlpha(0.33f);
        }

        if (Utils.cameraProperties.frontAndBackCamerasSupported) {
            enableButton(new View[]{switchCameraButton});
        } else {
            disableButton(new View[]{switchCameraButton});
        }
        if (areAllAspectRatioButtonsShowing) {
            hideAspectRatioButtonsExceptCurrent();
        }
        if (Utils.cameraProperties.requiresShutterSound) {
            disableButton(new View[]{cameraShutterSoundButton});
        } else {
            enableButton(new View[]{cameraShutterSoundButton});
        }
        if (Utils.cameraProperties.supportsChangingOpticalStabilization) {
            enableButton(new View[]{stabilizationButton});
        } else {
            disableButton(new View[]{stabilizationButton});
        }

        //focus
        focusAssistMultiplierText.setText("3X");
        // This block only runs when manual focus is off or unsupported, and it dims the button
        // only when unsupported. With manual focus on and supported, the focus UI is left as it
        // is.
        if (!Globals.isManualFocusEnabled || !Utils.cameraProperties.manualFocusSupported) {
            focusOptionsContainer.setVisibility(View.GONE);
            closeFocusBar(false, false);
            bottomBarFocusButton.setAlpha(0.33f);
            if (Utils.cameraProperties.manualFocusSupported) {
                bottomBarFocusButton.setAlpha(1f);
            }
        }
        if (mUIMainActivityInterface != null && mUIMainActivityInterface.supportsLevel()) {
            enableButton(new View[]{levelButton});
        } else {
            disableButton(new View[]{levelButton});
        }

        //bracketing
        if (Utils.cameraProperties.bracketingSupported) {
            bracketingSeekBar.setMax(Utils.cameraProperties.bracketArray.size() - 1);
            // Clamps a stored bracket index that the new camera cannot offer. With three bracket
            // entries, a stored 5 becomes 2. The max with 0 keeps the stored index at 0 when the
            // array is empty.
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_INDEX")
                    >= Utils.cameraProperties.bracketArray.size()) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_BRACKET_INDEX",
                        Math.max(0, Utils.cameraProperties.bracketArray.size() - 1));
            }
            bracketingSeekBar.setProgress(Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_INDEX"));
        }
        setNormalAndBracketingUI();
        setLightPaintingUI();
        setTimelapseUI(false);
        setVideoUI();
        setSlomoUI();
        setFocusBarButtons();

        //custom aspect ratio
        customAspectRatioWidthEditText.setText(""
                + (int) Globals.userPrefs.getUserPrefsFloat("USER_PREFS_CUSTOM_ASPECT_RATIO_WIDTH"));
        customAspectRatioHeightEditText.setText(""
                + (int) Globals.userPrefs.getUserPrefsFloat("USER_PREFS_CUSTOM_ASPECT_RATIO_HEIGHT"));
        customAspectRatioWidthEditText.setBackgroundTintList(ColorStateList.valueOf(Globals.accentColor));
        customAspectRatioHeightEditText.setBackgroundTintList(ColorStateList.valueOf(Globals.accentColor));
        Utils.setCursorColor(customAspectRatioWidthEditText, Globals.accentColor);
        Utils.setCursorColor(customAspectRatioHeightEditText, Globals.accentColor);

        //18 is the HDR scene mode
        if (Utils.cameraProperties.sceneModes.contains(18)) {
            hdrShootingButton.setVisibility(View.VISIBLE);
        } else {
            hdrShootingButton.setVisibility(View.GONE);
        }
        // This shows the viewfinder items only if they are not already shown, and sets the flag so
        // it does not happen twice.
        if (!Globals.hasShownViewfinderItems) {
            Globals.hasShownViewfinderItems = true;
            mainContainer.findViewById(R.id.viewfinderItems).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Called when the camera is ready. This applies the saved preferences to every control,
     * restores or resets focus, AE and zoom, and then clears settingUpUI.
     */
    public void cameraHardwareIsReadyForUse() {
       isCameraHardwareReady = true;
       // Sets the last-press time 500 ms ahead, so an elapsed-time check against it treats the
       // shutter button as just pressed until then.
       timeSinceLastCameraButtonPress = new Date(System.currentTimeMillis() + 500);

       View viewfinderView = getViewfinderView();
       // Without a viewfinder this returns with the hardware flag already set but settingUpUI
       // still true.
       if(viewfinderView == null) return;

       // Assumes the viewfinder is an AutoFitTextureView; any other view type throws here.
       ViewGroup viewFinderParent = (ViewGroup) ((AutoFitTextureView) viewfinderView).getParent();

       if(viewFinderParent.findViewWithTag("BLUR_VIEW_PARENT_TAG") != null) {
           mHandler.postDelayed(this::animateViewUnblur, 400);
       }
       // The touch-blocking view and the blur are removed 400 ms later, in step with the delayed
       // border and focus passes below.
       mHandler.postDelayed(() -> removeTempViewThatBlocksTouches("TEMP_VIEW_TAG"), 400);

        viewfinderUI.setVisibility(View.VISIBLE);
        cameraButtonsContainer.setVisibility(View.VISIBLE);
        topBarContainer.setVisibility(View.VISIBLE);
       cameraModeButtonView.setVisibility(View.VISIBLE);
       driveModeButtonView.setVisibility(View.VISIBLE);
        if(Globals.currentZoom == 1.0f)
            onScreenZoomText.setVisibility(View.GONE);

        // Alpha is zeroed at every zoom level; only the 1.0x case is also removed from layout.
        onScreenZoomText.setAlpha(0.0f);
        mainContainer.findViewById(R.id.texture).setVisibility(View.VISIBLE);
        if(Globals.isViewfinderARenderscriptView)
            mainContainer.findViewById(R.id.texture).setVisibility(View.INVISIBLE);
        if(Utils.cameraProperties.exposureCompensationSupported) {
            float minutes = Math.abs(Utils.cameraProperties.ecMax - Utils.cameraProperties.ecMin);
            double ecStepDouble = Utils.cameraProperties.ecStep.doubleValue();
            int halfEVsInMainActivityEV = (int) (minutes / 2 * ecStepDouble * 100) / 100;
        }

       mHandler.postDelayed(() -> {
            setAspectRatioBorders(true);
       }, 400);

       Globals.isMicConnected = false;
       if(isExternalMicConnected())
           Globals.isMicConnected = true;

       updateTopPillAreaAndMiscUI();

        setGrid(false);
        setWBButtons();
        setVXButtons();
        setViewfinderTouchArea();
        setLevel(false);
        setHistogram();
        setJPEGQuality();
       setNoiseReduction();
       setGPS();
        setTimer();
        setThemeButton();
        setShutterSound();
        setVolumeTrigger();
        setStabilization();
        setMirrorSelfie();
        setRotationLock(false);
        setCustomSaveLocation();
        setFocusPeakingColorButton();

        // Clears the max-brightness pref when the brightness setting can't be changed, so that
        // setScreenBrightness reads the corrected value.
        if (Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_MAX_BRIGHTNESS") && !mUIMainActivityInterface.canChangeScreenBrightnessSetting())
            Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_MAX_BRIGHTNESS", false);
        setScreenBrightness(false);
        setUISounds();
        updateResumeSettingsButton();
        setHackButtons();

        // Lens buttons stay as they are only while recording on a camera that is not a logical
        // multi-camera.
        if (!isRecordingVideo() || Utils.cameraProperties.isLogicalMultiCamera) {
            for (Button b : lensButtons) {
                b.setEnabled(true);
                b.setAlpha(1f);
            }
        }
       if (!Utils.cameraProperties.isLogicalMultiCamera) {
            setLensButtons(false);
       }
       resetFormatAndResolutionButtons();

       rightBarExpanded.outlineColor = Utils.getDimmedAccentColor();

       GradientDrawable sd = (GradientDrawable) getResources().getDrawable(R.drawable.onscreenbutton_neutral, null);
       sd.setStroke(0, Globals.outlineColor);
       bottomBarPanelUITitle.setBackground(sd);

       mUIMainActivityInterface.focusPeakingColorUpdated();

       setCameraMode(Globals.userPrefs.getUserPrefsInt("CurrentCameraMode"));
       setDriveMode(Globals.currentDriveMode);

       // Modes 3 and 4 keep their own exposure compensation; every other mode uses the shared
       // pref.
       if(Globals.currentCameraMode == 3 || Globals.currentCameraMode == 4)
           setECPercent(Utils.getCurrentCameraModeSettings().ecPercent);
       else
           setECPercent(Globals.userPrefs.getUserPrefsFloat("EC_PERCENT_FLOAT_VALUE"));

       // If they come back within the reset delay after leaving, keep the last PF and AE points
       // instead of doing a full reset.
       boolean shouldForceFullReset = false;
       // RESUME_SETTINGS 2 always resets. A value of 0 resets only when the time away exceeds
       // Globals.timeDelayForResettingApp. Any other value never resets.
       if(Globals.userPrefs.getUserPrefsInt("RESUME_SETTINGS") == 2 ||
               (Globals.userPrefs.getUserPrefsInt("RESUME_SETTINGS") == 0 &&
                       (new Date().getTime() - Globals.userPrefs.getUserPrefsLong("TIME_USER_LEFT_APP")) > Globals.timeDelayForResettingApp)) {
           shouldForceFullReset = true;
       }

        if(Globals.isPFEnabled && !shouldForceFullReset) {
            setFocusPoint(Globals.screenFocusPoint);
        } else if(Globals.isManualFocusEnabled) {
            // Runs now and again after 400 ms, once the delayed setup above has run.
            mHandler.postDelayed(this::enableManualFocus, 400);
            enableManualFocus();
        } else {
            mHandler.postDelayed(this::resetFocus, 400);
            resetFocus();
        }

       if(Globals.isAEEnabled && !shouldForceFullReset) {
            setAELockInternal(Globals.aePoint);
        } else {
           resetAE();
       }

        // Zoom goes back to 1.0x only when nothing is capturing and no blur view is being tracked.
        if (shouldForceFullReset && !isRecordingVideo() && !isLightPaintingRunning() && !isTimelapseRunning() && blurViewToKeepTrackOf == null) {
           Globals.currentZoom = 1.0f;
           handleZoom(0.0f, true);
       } else {
           // When zoomed in, the zoom is applied a second time on the next handler pass.
           if (Globals.currentZoom > 1.0f)
               mHandler.post(() -> handleZoom(0, true));
           handleZoom(0.0f, true);
       }

       handleIfFullManualMode();

       if (mUIMainActivityInterface != null)
           mUIMainActivityInterface.settingChanged();

       cameraModeDialBG.invalidate();
       driveModeDialBG.invalidate();
       jpegButton.invalidate();
       heicButton.invalidate();
       jpegLongExposureCooldownIndicator.setIndeterminateTintList(ColorStateList.valueOf(Globals.accentColor));
       jpegLongExposureCooldownIndicator.setProgressTintList(ColorStateList.valueOf(Globals.accentColor));
       rawButton.invalidate();
       jpegRAWButton.invalidate();
       heicRAWButton.invalidate();
       h264FormatButton.invalidate();
       h265FormatButton.invalidate();
       videoFileSizeAndFormatAbbreviatedContainer.invalidate();
       resolutionHighButton.invalidate();
       resolutionMidButton.invalidate();
       resolutionLowButton.invalidate();
       lightPaintingTimeElapsedTextContainer.invalidate();
       modeUIUnderline.setBackgroundColor(Globals.accentColor);
       focusIndicator.setBackground(new FocusIndicatorView());
       bracketingSeekBar.getProgressDrawable().setColorFilter(Globals.accentColor, PorterDuff.Mode.SRC_IN);
       bracketingSeekBar.getThumb().setColorFilter(Globals.accentColor, PorterDuff.Mode.SRC_IN);
       verticalLevel.getChildAt(0).setBackgroundColor(Globals.primaryColor);
       verticalLevel.getChildAt(1).setBackgroundColor(Globals.primaryColor);

       // Cleared only after every setter above has run, so those setters still see the setup
       // phase.
       settingUpUI = false;

       if(driveModeDialIsOpen)
           showHideModeUI(true);
       Globals.firstTimeCameraOpenedOnAppLaunch = false;
   }

    // true once the main container's dimensions match the current orientation
    private boolean uiHasCompletedLayoutHackFlag() {
        // Any non-portrait orientation takes the landscape test. The comparison is strict, so a
        // square container, or one not yet laid out and still 0x0, gives false in both branches.
        if (currentOrientation != Configuration.ORIENTATION_PORTRAIT) {
            return mainContainer.getWidth() > mainContainer.getHeight();
        } else {
            return mainContainer.getHeight() > mainContainer.getWidth();
        }
    }

    /**
     * Derives the space the main container does not cover along the orientation's long axis. It
     * stores that space in cutoutWidth or cutoutHeight and hands both values to the Utils lookup.
     * Both mContext and mainContainer must already be set, or the calls below throw
     * NullPointerException.
     */
    private Point getNavBarSizeForCurrentOrientation() {
        if (currentOrientation != Configuration.ORIENTATION_PORTRAIT) {
            // In landscape the cut-out is taken only along the width, so any height left from a
            // previous portrait pass is cleared.
            cutoutHeight = 0;

            int viewWidth;
            // Once the container's shape matches landscape, its width is the long side to measure.
            if (uiHasCompletedLayoutHackFlag()) {
                viewWidth = mainContainer.getWidth();
            } else {
                // Otherwise the container still has the portrait shape from before the rotation.
                // Its height is the side that is about to become its width, so it is used in place
                // of the width.
                viewWidth = mainContainer.getHeight();
            }

            // Screen width not covered by the container. For example, a real width of 2400 and a
            // container side of 2280 give cutoutWidth 120. Nothing is clamped here, so a container
            // wider than the real size gives a negative value.
            cutoutWidth = Utils.getRealScreenSize(mContext).x - viewWidth;
        } else {
            // In portrait the cut-out is taken only along the height, so any width left from a
            // previous landscape pass is cleared.
            cutoutWidth = 0;

            int bottomNavigationAreaHeight;
            // Same swap as the landscape branch. The height is used once layout matches portrait;
            // before that, the width is used, since it will become the height.
            if (uiHasCompletedLayoutHackFlag()) {
                bottomNavigationAreaHeight = mainContainer.getHeight();
            } else {
                bottomNavigationAreaHeight = mainContainer.getWidth();
            }

            // Screen height not covered by the container. For example, a real height of 2340 and a
            // container side of 2214 give cutoutHeight 126. As with the width, this can go
            // negative.
            cutoutHeight = Utils.getRealScreenSize(mContext).y - bottomNavigationAreaHeight;
        }

        // The orientation is passed along with both cut-out values. The one not measured in this
        // call is always 0, so the lookup sees only the axis that matches the orientation.
        return Utils.getNavigationBarSizeForOrientation(mContext, currentOrientation, cutoutWidth, cutoutHeight);
    }

    /**
     * Looks up every view this fragment works with in the inflated hierarchy v and keeps the
     * result in a field. This must run before any code that reads these fields, including the
     * navigation bar methods above, which read mainContainer. findViewById returns null when an id
     * is absent from v's hierarchy, and such a field stays null until something dereferences it.
     * The generic findViewById result is cast to the field's declared type on assignment. So a
     * layout that gives one of these ids a different view class throws ClassCastException here,
     * not later.
     */
    private void setupUIVariables(View v) {
        // Read by uiHasCompletedLayoutHackFlag and getNavBarSizeForCurrentOrientation, which
        // depend on its measured width and height. Its size is only meaningful after layout;
        // before that, both dimensions are 0.
        mainContainer = v.findViewById(R.id.mainContainer);
        ecDial = v.findViewById(R.id.ecDial);
        ecTouchArea = v.findViewById(R.id.ecTouchArea);

        // The visible mode buttons and their HitRect frames are looked up separately, so their
        // sizes and positions can differ.
        cameraModeButtonView = v.findViewById(R.id.cameraModeButtonView);
        cameraModeButtonHitRect = v.findViewById(R.id.cameraModeButtonHitRect);
        driveModeButtonView = v.findViewById(R.id.driveModeButtonView);
        driveModeButtonHitRect = v.findViewById(R.id.driveModeButtonHitRect);
        cameraModeDialContainer = v.findViewById(R.id.cameraModeDialContainer);
        driveModeDialContainer = v.findViewById(R.id.driveModeDialContainer);
        modeDialLabelAuto = v.findViewById(R.id.modeDialLabelAuto);
        modeDialLabelP = v.findViewById(R.id.modeDialLabelP);
        modeDialLabelM = v.findViewById(R.id.modeDialLabelM);
        modeDialLabelC1 = v.findViewById(R.id.modeDialLabelC1);
        modeDialLabelC2 = v.findViewById(R.id.modeDialLabelC2);
        cameraModeDialBG = v.findViewById(R.id.cameraModeDialBG);
        cameraModeDialLabels = v.findViewById(R.id.cameraModeDialLabels);
        cameraModeDialTicks = v.findViewById(R.id.cameraModeDialTicks);
        driveModeDialBG = v.findViewById(R.id.driveModeDialBG);
        driveModeDialLabels = v.findViewById(R.id.driveModeDialLabels);
        driveModeDialTicks = v.findViewById(R.id.driveModeDialTicks);
        mViewfinder = v.findViewById(R.id.viewfinder);
        viewfinderTouchArea = v.findViewById(R.id.viewfinderTouchArea);
        viewfinderUI = v.findViewById(R.id.viewfinderUI);
        modeUI = v.findViewById(R.id.modeUI);
        photosButton = v.findViewById(R.id.photosButton);
        timerOffButton = v.findViewById(R.id.timerOffButton);
        timer1SecondButton = v.findViewById(R.id.timer1SecondButton);
        timer3SecondButton = v.findViewById(R.id.timer3SecondButton);
        timer7SecondButton = v.findViewById(R.id.timer7SecondButton);
        timer10SecondButton = v.findViewById(R.id.timer10SecondButton);
        modeUIUnderline = v.findViewById(R.id.modeUIUnderline);
        modeUISettingsLowerContainer = v.findViewById(R.id.modeUISettingsLowerContainer);
        cameraModeSettingsContainer = v.findViewById(R.id.cameraModeSettingsContainer);
        driveModeSettingsContainer = v.findViewById(R.id.driveModeSettingsContainer);
        modeUITitleText = v.findViewById(R.id.modeUITitleText);
        modeUISettingsContainer = v.findViewById(R.id.modeUISettingsContainer);
        timerButtonsContainer = v.findViewById(R.id.timerButtonsContainer);
        cameraButtonsContainer = v.findViewById(R.id.cameraButtonsContainer);
        cameraButtonsContainerLinearLayout = v.findViewById(R.id.cameraButtonsContainerLinearLayout);
        bottomBarTopAreaContainer = v.findViewById(R.id.bottomBarTopAreaContainer);
        bottomBarTopAreaHighlightContainer = v.findViewById(R.id.bottomBarTopAreaHighlightContainer);
        bottomBarBottomAreaContainer = v.findViewById(R.id.bottomBarBottomAreaContainer);
        switchCameraButton = v.findViewById(R.id.switchCameraButton);
        rightBarExpanded = v.findViewById(R.id.rightBarExpanded);
        rightBarExpandedInnerContainer = v.findViewById(R.id.rightBarExpandedInnerContainer);
        rightBarExpandedTitle = v.findViewById(R.id.rightBarExpandedTitle);
        rightBarExpandedTitleCarrot = v.findViewById(R.id.rightBarExpandedTitleCarrot);
        rightBarExpandedDescription = v.findViewById(R.id.rightBarExpandedDescription);
        isoGridViewContainer = v.findViewById(R.id.isoGridViewContainer);
        isoGridView = v.findViewById(R.id.isoGridView);
        isoAutoButton = v.findViewById(R.id.isoAutoButton);
        wbAutoButton = v.findViewById(R.id.wbAutoButton);
        wbIncandescentButton = v.findViewById(R.id.wbIncandescentButton);
        wbFluorescentButton = v.findViewById(R.id.wbFluorescentButton);
        wbDaylightButton = v.findViewById(R.id.wbDaylightButton);
        wbCloudyButton = v.findViewById(R.id.wbCloudyButton);
        wbManualButton = v.findViewById(R.id.wbManualButton);
        wbManualButtonText = v.findViewById(R.id.wbManualButtonText);
        wbLockButtonParent = v.findViewById(R.id.wbLockButtonParent);
        wbLockButton = v.findViewById(R.id.wbLockButton);
        focusPeakingButtonParent = v.findViewById(R.id.focusPeakingButtonParent);
        focusPeakingButton = v.findViewById(R.id.focusPeakingButton);
        focusPeakingColorButtonParent = v.findViewById(R.id.focusPeakingColorButtonParent);
        focusPeakingColorButton = v.findViewById(R.id.focusPeakingColorButton);
        focusPeakingColorButtonBackgroud = v.findViewById(R.id.focusPeakingColorButtonBackgroud);
        shutterGridViewContainer = v.findViewById(R.id.shutterGridViewContainer);
        shutterGridView = v.findViewById(R.id.shutterGridView);
        shutterAutoButton = v.findViewById(R.id.shutterAutoButton);
        // The text views and their Copy views are separate, so each must have its own id in the
        // layout.
        cameraModeButtonText = v.findViewById(R.id.cameraModeButtonText);
        cameraModeButtonTextCopy = v.findViewById(R.id.cameraModeButtonTextCopy);
        cameraModeDescription = v.findViewById(R.id.cameraModeDescription);

        normalSettingsContainer = v.findViewById(R.id.normalSettingsContainer);
        lightPaintingSettingsContainer = v.findViewById(R.id.lightPaintingSettingsContainer);
        timelapseSettingsContainer = v.findViewById(R.id.timelapseSettingsContainer);
        videoSettingsContainer = v.findViewById(R.id.videoSettingsContainer);

        modeExtraText = v.findViewById(R.id.modeExtraText);

        driveModeButtonIcon = v.findViewById(R.id.driveModeButtonIcon);
        driveModeButtonIconCopy = v.findViewById(R.id.driveModeButtonIconCopy);
        videoStabilizationButton = v.findViewById(R.id.videoStabilizationButton);
        cameraButtonParent = v.findViewById(R.id.cameraButtonParent);
        // These are typed as the custom ViewCameraButton and ViewCameraButtonInner, so the layout
        // must use those classes for these ids or the assignment fails with ClassCastException.
        cameraButton = v.findViewById(R.id.cameraButton);
        cameraButtonInner = v.findViewById(R.id.cameraButtonInner);

        focusOptionsContainer = v.findViewById(R.id.focusOptionsContainer);
        focusOptionsContainerDecoration = v.findViewById(R.id.focusOptionsContainerDecoration);

        mfAssistArrowContainer = v.findViewById(R.id.mfAssistArrowContainer);
        mfAssistArrow = v.findViewById(R.id.mfAssistArrow);
        focusFarIcon = v.findViewById(R.id.focusFarIcon);
        focusNearIcon = v.findViewById(R.id.focusNearIcon);
        focusAssistMultiplierText = v.findViewById(R.id.focusAssistMultiplierText);

        focusTargetContainer = v.findViewById(R.id.focusTargetContainer);
        ecContainer = v.findViewById(R.id.ecContainer);
        ecDialHighText = v.findViewById(R.id.ecDialHighText);
        ecDialLowText = v.findViewById(R.id.ecDialLowText);
        onScreenZoomText = v.findViewById(R.id.onScreenZoomText);
        onScreenECText = v.findViewById(R.id.onScreenECText);
        aspectRatioCustomButton = v.findViewById(R.id.aspectRatioCustomButton);
        aspectRatio169Button = v.findViewById(R.id.aspectRatio169Button);
        aspectRatio43Button = v.findViewById(R.id.aspectRatio43Button);
        aspectRatio11Button = v.findViewById(R.id.aspectRatio11Button);

        levelContainer = v.findViewById(R.id.levelContainer);
        viewLevel = v.findViewById(R.id.viewLevel);
        horizontalLevel = v.findViewById(R.id.horizontalLevel);
        levelText = v.findViewById(R.id.levelText);
        levelButton = v.findViewById(R.id.levelButton);
        verticalLevel = v.findViewById(R.id.verticalLevel);
        photosButtonImageView = v.findViewById(R.id.photosButtonImageView);
        photosButtonText = v.findViewById(R.id.photosButtonText);
        photosButtonContent = v.findViewById(R.id.photosButtonContent);
        settingsButton = v.findViewById(R.id.settingsButton);
        topScreenInfoPill = v.findViewById(R.id.topScreenInfoPill);

        flashOffButton = v.findViewById(R.id.flashOffButton);
        flashOnButton = v.findViewById(R.id.flashOnButton);
        flashAutoButton = v.findViewById(R.id.flashAutoButton);
        flashTorchButton = v.findViewById(R.id.flashTorchButton);
        settingsPanel = v.findViewById(R.id.settingsPanel);
        // TargetView and ViewGrid are custom classes. The same type rule applies to these ids.
        focusTarget = v.findViewById(R.id.focusTarget);
        aeBrackets = v.findViewById(R.id.aeBrackets);
        gridButton = v.findViewById(R.id.gridButton);
        gridButtonText = v.findViewById(R.id.gridButtonText);
        gridView = v.findViewById(R.id.gridView);
        aspectRatioBorderTop = v.findViewById(R.id.aspectRatioBorderTop);
        aspectRatioBorderBottom = v.findViewById(R.id.aspectRatioBorderBottom);
        aspectRatioBorderLeft = v.findViewById(R.id.aspectRatioBorderLeft);
        aspectRatioBorderRight = v.findViewById(R.id.aspectRatioBorderRight);
        histogramView = v.findViewById(R.id.histogramView);
        bottomBarPanelUITitle = v.findViewById(R.id.bottomBarPanelUITitle);
        histogramButton = v.findViewById(R.id.histogramButton);
        histogramButtonText = v.findViewById(R.id.histogramButtonText);
        jpegQualityButton = v.findViewById(R.id.jpegQualityButton);
        noiseReductionButton = v.findViewById(R.id.noiseReductionButton);
        noiseReductionButtonText = v.findViewById(R.id.noiseReductionButtonText);
        debugText = v.findViewById(R.id.debugText);
        audioBarContainer = v.findViewById(R.id.audioBarContainer);
        topPillTimeText = v.findViewById(R.id.topPillTimeText);
        videoShortcutButton = v.findViewById(R.id.videoShortcutButton);
        pauseButton = v.findViewById(R.id.pauseButton);
        audioBar = v.findViewById(R.id.audioBar);
        timelapseResolutionButton = v.findViewById(R.id.timelapseResolutionButton);
        timelapsePhotoButton = v.findViewById(R.id.timelapsePhotoButton);
        timelapseVideoButton = v.findViewById(R.id.timelapseVideoButton);
        video720pButton = v.findViewById(R.id.video720pButton);
        video1080pButton = v.findViewById(R.id.video1080pButton);
        video4KButton = v.findViewById(R.id.video4KButton);
        video8KButton = v.findViewById(R.id.video8KButton);
        videoMaxResButton = v.findViewById(R.id.videoMaxResButton);
        videoMaxResButtonText = v.findViewById(R.id.videoMaxResButtonText);
        videoFrameRate24 = v.findViewById(R.id.videoFrameRate24);
        videoFrameRate25 = v.findViewById(R.id.videoFrameRate25);
        videoFrameRate30 = v.findViewById(R.id.videoFrameRate30);
        videoFrameRate48 = v.findViewById(R.id.videoFrameRate48);
        videoFrameRate50 = v.findViewById(R.id.videoFrameRate50);
        videoFrameRate60 = v.findViewById(R.id.videoFrameRate60);
        videoQualityButton = v.findViewById(R.id.videoQualityButton);
        topScreenInfoPillUnderlineBar = v.findViewById(R.id.topScreenInfoPillUnderlineBar);
        timelapseIntervalSeekBar = v.findViewById(R.id.timelapseIntervalSeekBar);
        timelapseDurationSeekBar = v.findViewById(R.id.timelapseDurationSeekBar);
        timelapseIntervalText = v.findViewById(R.id.timelapseIntervalText);
        timelapseDurationText = v.findViewById(R.id.timelapseDurationText);
        topScreenInfoPillModeExtraText = v.findViewById(R.id.topScreenInfoPillModeExtraText);
        topScreenInfoPillModeExtraTextLeft = v.findViewById(R.id.topScreenInfoPillModeExtraTextLeft);
        themeButton1 = v.findViewById(R.id.themeButton1);
        themeButton2 = v.findViewById(R.id.themeButton2);
        themeButton3 = v.findViewById(R.id.themeButton3);
        themeButton4 = v.findViewById(R.id.themeButton4);
        themeButton5 = v.findViewById(R.id.themeButton5);
        themeButton6 = v.findViewById(R.id.themeButton6);
        themeButton7 = v.findViewById(R.id.themeButton7);
        themeButton8 = v.findViewById(R.id.themeButton8);
        themeButton9 = v.findViewById(R.id.themeButton9);
        themeButton10 = v.findViewById(R.id.themeButton10);
        themeButton11 = v.findViewById(R.id.themeButton11);
        themeButton12 = v.findViewById(R.id.themeButton12);
        themeButton13 = v.findViewById(R.id.themeButton13);
        themeButton14 = v.findViewById(R.id.themeButton14);
        themeButton15 = v.findViewById(R.id.themeButton15);
        themeButton16 = v.findViewById(R.id.themeButton16);
        themeButton17 = v.findViewById(R.id.themeButton17);
        themeButton18 = v.findViewById(R.id.themeButton18);
        themeButton19 = v.findViewById(R.id.themeButton19);
        themeButton20 = v.findViewById(R.id.themeButton20);
        lightPaintingLightModeButton = v.findViewById(R.id.lightPaintingLightModeButton);
        lightPaintingWaterModeButton = v.findViewById(R.id.lightPaintingWaterModeButton);
        lightPaintingStarsModeButton = v.findViewById(R.id.lightPaintingStarsModeButton);
        lightPaintingBulbModeButton = v.findViewById(R.id.lightPaintingBulbModeButton);
        lightPaintingLowResButton = v.findViewById(R.id.lightPaintingLowResButton);
        lightPaintingHighResButton = v.findViewById(R.id.lightPaintingHighResButton);
        lightPaintingMaxResButton = v.findViewById(R.id.lightPaintingMaxResButton);
        locationButton = v.findViewById(R.id.locationButton);
        infoButton = v.findViewById(R.id.infoButton);
        timerImageView = v.findViewById(R.id.timerImageView);
        timerLabel = v.findViewById(R.id.timerLabel);
        timerText = v.findViewById(R.id.timerText);
        jpegLongExposureCooldownIndicator = v.findViewById(R.id.jpegLongExposureCooldownIndicator);
        jpegButton = v.findViewById(R.id.jpegButton);
        heicButton = v.findViewById(R.id.heicButton);
        rawButton = v.findViewById(R.id.rawButton);
        jpegRAWButton = v.findViewById(R.id.jpegRAWButton);
        heicRAWButton = v.findViewById(R.id.heicRAWButton);
        h264FormatButton = v.findViewById(R.id.h264FormatButton);
        h265FormatButton = v.findViewById(R.id.h265FormatButton);
        videoFileSizeText = v.findViewById(R.id.videoFileSizeText);
        videoFormatText = v.findViewById(R.id.videoFormatText);
        videoFileSizeAndFormatAbbreviatedContainer = v.findViewById(R.id.videoFileSizeAndFormatAbbreviatedContainer);
        lightPaintingTimeElapsedTextContainer = v.findViewById(R.id.lightPaintingTimeElapsedTextContainer);
        lightPaintingOnScreenIcon = v.findViewById(R.id.lightPaintingOnScreenIcon);
        lightPaintingTimeElapsedText = v.findViewById(R.id.lightPaintingTimeElapsedText);
        screenBrightnessButton = v.findViewById(R.id.screenBrightnessButton);
        // Separate padding views exist for portrait and landscape. Both are looked up regardless
        // of the orientation in effect.
        navigationBarPaddingPortrait = v.findViewById(R.id.navigationBarPaddingPortrait);
        navigationBarPaddingLandscape = v.findViewById(R.id.navigationBarPaddingLandscape);
        stabilizationButton = v.findViewById(R.id.stabilizationButton);
        rotationLockButton = v.findViewById(R.id.rotationLockButton);
        cameraShutterSoundButton = v.findViewById(R.id.cameraShutterSoundButton);
        cameraShutterSoundButtonIcon = v.findViewById(R.id.cameraShutterSoundButtonIcon);
        volumeTriggerButton = v.findViewById(R.id.volumeTriggerButton);
        uiSoundsButton = v.findViewById(R.id.uiSoundsButton);
        customSaveLocationButton = v.findViewById(R.id.customSaveLocationButton);
        focusIndicator = v.findViewById(R.id.focusIndicator);

        infoButtonPointer = v.findViewById(R.id.infoButtonPointer);
        singleShootingButton = v.findViewById(R.id.singleShootingButton);
        bracketShootingButton = v.findViewById(R.id.bracketShootingButton);
        bracketingFramesButtonsContainer = v.findViewById(R.id.bracketingFramesButtonsContainer);
        bracketingExposureContainer = v.findViewById(R.id.bracketingExposureContainer);
        bracketingSeekBar = v.findViewById(R.id.bracketingSeekBar);
        bracketText = v.findViewById(R.id.bracketText);
        bracket2FramesButton = v.findViewById(R.id.bracket2FramesButton);
        bracket3FramesButton = v.findViewById(R.id.bracket3FramesButton);
        bracket5FramesButton = v.findViewById(R.id.bracket5FramesButton);
        bracket7FramesButton = v.findViewById(R.id.bracket7FramesButton);
        hdrShootingButton = v.findViewById(R.id.hdrShootingButton);
        customAspectRatioCTextHack = v.findViewById(R.id.customAspectRatioCTextHack);
        // Typed as PopupBackground, so the layout must declare that class for this id.
        customAspectRatioContainer = v.findViewById(R.id.customAspectRatioContainer);
        customAspectRatioWidthEditText = v.findViewById(R.id.customAspectRatioWidthEditText);
        customAspectRatioHeightEditText = v.findViewById(R.id.customAspectRatioHeightEditText);
        lightPaintingLengthSeekBar = v.findViewById(R.id.lightPaintingLengthSeekBar);
        lightPaintingLengthText = v.findViewById(R.id.lightPaintingLengthText);
        driveModeUITitleBarExtras = v.findViewById(R.id.driveModeUITitleBarExtras);
        lensButtonsContainer = v.findViewById(R.id.lensButtonsContainer);
        flashButtonsContainer = v.findViewById(R.id.flashButtonsContainer);
        flashButtonsContainerDecoration = v.findViewById(R.id.flashButtonsContainerDecoration);
        lensButton0 = v.findViewById(R.id.lensButton0);
        lensButton1 = v.findViewById(R.id.lensButton1);
        lensButton2 = v.findViewById(R.id.lensButton2);
        lensButton3 = v.findViewById(R.id.lensButton3);
        lensButton4 = v.findViewById(R.id.lensButton4);
        lensButton5 = v.findViewById(R.id.lensButton5);
        imagePlusButton = v.findViewById(R.id.imagePlusButton);
        imagePlusButtonValue = v.findViewById(R.id.imagePlusButtonValue);
        imagePlusButtonLabel = v.findViewById(R.id.imagePlusButtonLabel);
        sharpnessButton = v.findViewById(R.id.sharpnessButton);
        sharpnessButtonText = v.findViewById(R.id.sharpnessButtonText);
        shutterPreviewButton = v.findViewById(R.id.shutterPreviewButton);
        timelapse24FPSButton = v.findViewById(R.id.timelapse24FPSButton);
        timelapse25FPSButton = v.findViewById(R.id.timelapse25FPSButton);
        timelapse30FPSButton = v.findViewById(R.id.timelapse30FPSButton);
        timelapse60FPSButton = v.findViewById(R.id.timelapse60FPSButton);
        timelapseFPSSection = v.findViewById(R.id.timelapseFPSSection);

        batteryText = v.findViewById(R.id.batteryText);
        storageText = v.findViewById(R.id.storageText);
        photoModeIcon = v.findViewById(R.id.photoModeIcon);
        videoModeIcon = v.findViewById(R.id.videoModeIcon);
        slomoModeIcon = v.findViewById(R.id.slomoModeIcon);
        lightPaintingModeIcon = v.findViewById(R.id.lightPaintingModeIcon);
        timelapseModeIcon = v.findViewById(R.id.timelapseModeIcon);

        bottomBarFlashButton = v.findViewById(R.id.bottomBarFlashButton);
        bottomBarWBButton = v.findViewById(R.id.bottomBarWBButton);
        bottomBarISOButton = v.findViewById(R.id.bottomBarISOButton);
        bottomBarShutterButton = v.findViewById(R.id.bottomBarShutterButton);
        bottomBarFocusButton = v.findViewById(R.id.bottomBarFocusButton);
        focusSliderContainer = v.findViewById(R.id.focusSliderContainer);
        focusSliderContainerInnerLinearLayout = v.findViewById(R.id.focusSliderContainerInnerLinearLayout);
        // ProShotSlider is a custom type, as is ecDial above. The layout view for this id must be
        // that class.
        focusSlider = v.findViewById(R.id.focusSlider);
        flashButtonsOuterLinearLayout = v.findViewById(R.id.flashButtonsOuterLinearLayout);
        flashButtonsContainerLinearLayout = v.findViewById(R.id.flashButtonsContainerLinearLayout);
        autoFocusButton = v.findViewById(R.id.autoFocusButton);
        manualFocusButton = v.findViewById(R.id.manualFocusButton);
        slomoSettingsContainer = v.findViewById(R.id.slomoSettingsContainer);
        slomoNotAvailableSettingsContainer = v.findViewById(R.id.slomoNotAvailableSettingsContainer);
        slomo720pButton = v.findViewById(R.id.slomo720pButton);
        slomo1080pButton = v.findViewById(R.id.slomo1080pButton);
        slomo4KButton = v.findViewById(R.id.slomo4KButton);
        slomoFrameRate100 = v.findViewById(R.id.slmoFrameRate100);
        slomoFrameRate120 = v.findViewById(R.id.slomoFrameRate120);
        slomoFrameRate240 = v.findViewById(R.id.slomoFrameRate240);
        topBarContainer = v.findViewById(R.id.topBarContainer);
        topBarLinearLayoutOuterButtons = v.findViewById(R.id.topBarLinearLayoutOuterButtons);
        topBarLinearLayoutInnerButtons = v.findViewById(R.id.topBarLinearLayoutInnerButtons);

        aeButton = v.findViewById(R.id.aeButton);
        aeButtonContainer = v.findViewById(R.id.aeButtonContainer);
        topBarVideoTimelapsePlaceholder = v.findViewById(R.id.topBarVideoTimelapsePlaceholder);
        audioBarContainerPortrait = v.findViewById(R.id.audioBarContainerPortrait);
        audioBarPortrait = v.findViewById(R.id.audioBarPortrait);
        driveModeButtonText = v.findViewById(R.id.driveModeButtonText);
        driveModeButtonTextCopy = v.findViewById(R.id.driveModeButtonTextCopy);
        imageFormatZoomAndECLabels = v.findViewById(R.id.imageFormatZoomAndECLabels);
        imageFormatZoomAndECLabelsContainer = v.findViewById(R.id.imageFormatZoomAndECLabelsContainer);
        resolutionButtonsContainer = v.findViewById(R.id.resolutionButtonsContainer);
        resumeSettingsButton = v.findViewById(R.id.resumeSettingsButton);
        resumeSettingsValue = v.findViewById(R.id.resumeSettingsValue);

        videoAndTimelapseStatsText = v.findViewById(R.id.videoAndTimelapseStatsText);

        mwbHackButton = v.findViewById(R.id.mwbHackButton);
        isoShrHackButton = v.findViewById(R.id.isoShrHackButton);
        manualFocusHackButton = v.findViewById(R.id.manualFocusHackButton);
        rawHackButton = v.findViewById(R.id.rawHackButton);

        micIcon = v.findViewById(R.id.micIcon);

        modeUITargetDecoration = v.findViewById(R.id.modeUITargetDecoration);
        shutterCooldownProgressIndicator = v.findViewById(R.id.shutterCooldownProgressIndicator);
        justForClicks = v.findViewById(R.id.justForClicks);

        storageLocationText = v.findViewById(R.id.storageLocationText);

        resolutionHighButton = v.findViewById(R.id.resolutionHighButton);
        resolutionMidButton = v.findViewById(R.id.resolutionMidButton);
        resolutionLowButton = v.findViewById(R.id.resolutionLowButton);

        videoModeHighFrameRateWarning = v.findViewById(R.id.videoModeHighFrameRateWarning);

        showHacksButton = v.findViewById(R.id.showHacksButton);

        customModesDescription = v.findViewById(R.id.customModesDescription);
        customModeEVText = v.findViewById(R.id.customModeEVText);
        customModeWBText = v.findViewById(R.id.customModeWBText);
        customModeISOText = v.findViewById(R.id.customModeISOText);
        customModeSHRText = v.findViewById(R.id.customModeSHRText);
        customModeFocText = v.findViewById(R.id.customModeFocText);
        customModeEVVal = v.findViewById(R.id.customModeEVVal);
        customModeWBVal = v.findViewById(R.id.customModeWBVal);
        customModeISOVal = v.findViewById(R.id.customModeISOVal);
        customModeSHRVal = v.findViewById(R.id.customModeSHRVal);
        customModeFocVal = v.findViewById(R.id.customModeFocVal);

        vxModeButtonParent = v.findViewById(R.id.vxModeButtonParent);
        vxModeButton = v.findViewById(R.id.vxModeButton);
        vxModeButtonText = v.findViewById(R.id.vxModeButtonText);
        vxModeButtonIcon = v.findViewById(R.id.vxModeButtonIcon);

        vxButtonsContainer = v.findViewById(R.id.vxButtonsContainer);
        vxButtonsContainerDecoration = v.findViewById(R.id.vxButtonsContainerDecoration);

        vxSelectorLinearLayout = v.findViewById(R.id.vxSelectorLinearLayout);
        vxOffButton = v.findViewById(R.id.vxOffButton);
        vxBeautyButton = v.findViewById(R.id.vxBeautyButton);
        vxBokehButton = v.findViewById(R.id.vxBokehButton);
        vxHDRButton = v.findViewById(R.id.vxHDRButton);
        vxNightButton = v.findViewById(R.id.vxNightButton);
        wbButtonsContainer = v.findViewById(R.id.wbButtonsContainer);
        wbButtonsContainerDecoration = v.findViewById(R.id.wbButtonsContainerDecoration);
        wbButtonsContainerLinearLayout = v.findViewById(R.id.wbButtonsContainerLinearLayout);
        mwbSliderContainerLinearLayout = v.findViewById(R.id.mwbSliderContainerLinearLayout);
        wbButtonsOuterLinearLayout = v.findViewById(R.id.wbButtonsOuterLinearLayout);
        // Both WB containers and the slider are looked up unconditionally. Any of them missing
        // from the layout leaves its field null without an error here.
        mwbSlider = v.findViewById(R.id.mwbSlider);

        minMWBText = v.findViewById(R.id.minMWBText);
        maxMWBText = v.findViewById(R.id.maxMWBText);

        mirrorSelfieButton = v.findViewById(R.id.mirrorSelfieButton);
        videoMicHzButton = v.findViewById(R.id.videoMicHzButton);
        videoMicHzButtonText = v.findViewById(R.id.videoMicHzButtonText);
        videoMicBitrateButton = v.findViewById(R.id.videoMicBitrateButton);
        videoMicBitrateButtonText = v.findViewById(R.id.videoMicBitrateButtonText);
        videoExternalMicrophoneNameLabel = v.findViewById(R.id.videoExternalMicrophoneNameLabel);
        videoUIMicIcon = v.findViewById(R.id.videoUIMicIcon);

        slomoMicHzButton = v.findViewById(R.id.slomoMicHzButton);
        slomoMicHzButtonText = v.findViewById(R.id.slomoMicHzButtonText);
        slomoMicBitrateButton = v.findViewById(R.id.slomoMicBitrateButton);
        slomoMicBitrateButtonText = v.findViewById(R.id.slomoMicBitrateButtonText);
        slomoExternalMicrophoneNameLabel = v.findViewById(R.id.slomoExternalMicrophoneNameLabel);
        slomoUIMicIcon = v.findViewById(R.id.slomoUIMicIcon);
        slomoWarningText = v.findViewById(R.id.slomoWarningText);

        exitDemoButton = v.findViewById(R.id.exitDemoButton);
    }


    /**
     * Must run after all views are bound, since every field used here is dereferenced at once.
     */
    private void setupTouchEventListeners() {

        mViewfinder.setOnClickListener(v -> {
            if (!isCameraHardwareReady) {
                return;
            }
            // A cancelled tap consumes exactly one click and clears the stored point.
            if (cancelViewfinderTap) {
                cancelViewfinderTap = false;
                lastViewfinderTouchPoint = null;
                return;
            }
            // a tap that moved too far from where it started is not a tap
            double movedX = viewfinderMovedToTouchPoint.x;
            double movedY = viewfinderMovedToTouchPoint.y;
            // Rejects the click when the finger ended more than 10 dp from where it went down.
            // Drags that happen to end with a click do nothing.
            if (Math.hypot(viewfinderStartingTouchPoint.x - movedX, viewfinderStartingTouchPoint.y - movedY)
                    > Utils.convertDpToPixel(10.0f)) {
                return;
            }
            // Each tap closes only the topmost open element, in this order: dials, right bar,
            // focus, flash, WB and VX bars, aspect ratio list, image format menu. Only when none
            // is open and the settings panel is closed does a tap reach focus.
            if (!uiIsAnimating) {
                if (cameraModeDialIsOpen) {
                    if (lastViewfinderTouchPoint != null) {
                        // A tap inside the dial plus 20 dp is passed to the dial; any tap outside
                        // closes it.
                        if (Utils.isPointWithinCircularView(cameraModeDialContainer, mainContainer,
                                new Point(lastViewfinderTouchPoint.x, lastViewfinderTouchPoint.y),
                                (int) Utils.convertDpToPixel(20.0f))) {
                            cameraModeDialContainer.performClick();
                        } else {
                            openCloseCameraModeDial(false);
                        }
                    }
                } else if (driveModeDialIsOpen) {
                    if (lastViewfinderTouchPoint != null) {
                        if (Utils.isPointWithinCircularView(driveModeDialContainer, mainContainer,
                                new Point(lastViewfinderTouchPoint.x, lastViewfinderTouchPoint.y),
                                (int) Utils.convertDpToPixel(20.0f))) {
                            driveModeDialContainer.performClick();
                        } else {
                            openCloseDriveModeDial(false);
                        }
                    }
                } else if (rightBarIsOpen) {
                    openCloseRightBar(false);
                } else if (isMFBarShowing) {
                    closeFocusBar(true, false);
                } else if (isFlashBarShowing) {
                    closeFlashBar(true, false);
                } else if (isWBBarShowing) {
                    closeWBBar(true, false);
                } else if (isVXBarShowing) {
                    closeVXBar(true, false);
                } else if (areAllAspectRatioButtonsShowing) {
                    hideAspectRatioButtonsExceptCurrent();
                } else if (isImageFormatMenuOpen) {
                    setJpegRAW(true);
                } else if (!settingsPanelIsOpen) {
                    if (Globals.isManualFocusEnabled) {
                        // flash the manual focus item to show that tap-to-focus is off
                        View vw = currentOrientation == 0 ? bottomBarTopAreaHighlightContainer.getChildAt(0)
                                : bottomBarTopAreaHighlightContainer.getChildAt(4);
                        int accentColor = Globals.accentColor;
                        // Fades from the accent colour to fully transparent, leaving the item with
                        // a clear background when the animation ends.
                        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), accentColor, 0x00000000);
                        colorAnimation.setDuration(Globals.fastAnimationSpeed);
                        View finalVw = vw;
                        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                finalVw.setBackgroundColor((int) animator.getAnimatedValue());
                            }

                        });
                        colorAnimation.start();
                    } else if (lastViewfinderTouchPoint != null && !Globals.useExtensionSession) {
                        setFocusPoint(clampUIElementOriginPointToScreenBoundry(lastViewfinderTouchPoint.x,
                                lastViewfinderTouchPoint.y, focusTargetContainer));
                    }
                }
            }
            // The point is cleared after every click, so each point is used by one tap at most.
            lastViewfinderTouchPoint = null;
        });

        mViewfinder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates minus the cutout inset: x in orientation 0 and y in
                // orientation 1. In other orientations the raw values are used as they are.
                Point offsetPoint = new Point((int) event.getRawX(), (int) event.getRawY());
                if (currentOrientation == 0) {
                    offsetPoint.x -= cutoutWidth;
                } else if (currentOrientation == 1) {
                    offsetPoint.y -= cutoutHeight;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // DOWN stores the same Point object in all three fields. Later code only
                        // replaces these fields and never mutates the point.
                        lastViewfinderTouchPoint = offsetPoint;
                        viewfinderMovedToTouchPoint = offsetPoint;
                        viewfinderStartingTouchPoint = offsetPoint;
                        timeAtLastViewfinderTouch = new Date();
                        break;
                    case MotionEvent.ACTION_UP:
                        isDraggingAEPoint = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (lastViewfinderTouchPoint != null) {
                            Point localPoint = new Point((int) event.getX(), (int) event.getY());
                            double dx = localPoint.x - lastViewfinderTouchPoint.x;
                            double dy = localPoint.y - lastViewfinderTouchPoint.y;
                            // Once the finger is 18 dp from the touch-down point, the stored tap
                            // point is dropped, so the click that follows neither sets focus nor
                            // acts on a dial.
                            if (Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2)) >= Utils.convertDpToPixel(18)) {
                                lastViewfinderTouchPoint = null;
                            }
                        }
                        viewfinderMovedToTouchPoint = offsetPoint;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        isDraggingFocusPoint = false;
                        isDraggingAEPoint = false;
                        lastViewfinderTouchPoint = null;
                        cancelViewfinderTap = false;
                        // CANCEL resets every drag flag and also clears cancelViewfinderTap, so
                        // the next gesture starts fresh.
                        return true;
                    case MotionEvent.ACTION_POINTER_UP:
                        isDraggingAEPoint = false;
                        break;
                }

                float distanceFromStart = 0;
                if (viewfinderStartingTouchPoint != null) {
                    Point endPoint = lastViewfinderTouchPoint;
                    if (endPoint == null) {
                        // With the tap point dropped, the current local position stands in for it
                        // when measuring travel from the start.
                        endPoint = new Point((int) event.getX(), (int) event.getY());
                    }
                    double dx = endPoint.x - (double) viewfinderStartingTouchPoint.x;
                    double dy = endPoint.y - (double) viewfinderStartingTouchPoint.y;
                    distanceFromStart = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                }

                if (cameraModeDialIsOpen) {
                    if (Utils.isPointWithinCircularView(cameraModeDialContainer, mainContainer, offsetPoint,
                            (int) Utils.convertDpToPixel(20.0f))) {
                        cameraModeDialContainer.dispatchTouchEvent(event);
                    } else if (event.getAction() != MotionEvent.ACTION_MOVE && distanceFromStart < 20.0f) {
                        openCloseCameraModeDial(false);
                    }
                } else if (driveModeDialIsOpen) {
                    if (Utils.isPointWithinCircularView(driveModeDialContainer, mainContainer, offsetPoint,
                            (int) Utils.convertDpToPixel(20.0f))) {
                        driveModeDialContainer.dispatchTouchEvent(event);
                    } else if (event.getAction() != MotionEvent.ACTION_MOVE && distanceFromStart < 20.0f) {
                        openCloseDriveModeDial(false);
                    }
                }
                // Returning false leaves the event unconsumed, so the view still produces the
                // click handled above.
                return false;
            }
        });

        cameraButtonsContainerLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the empty part of the button bar are replayed on the viewfinder, and
                // clicks call its performClick. The bar then behaves like the viewfinder for taps
                // and dial closing.
                mViewfinder.dispatchTouchEvent(event);
                return false;
            }
        });

        cameraButtonsContainerLinearLayout.setOnClickListener(v -> mViewfinder.performClick());

        cameraModeSettingsContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch so nothing under the mode settings panel receives it.
                return true;
            }
        });

        cameraButtonsContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch that reaches the camera buttons container itself.
                return true;
            }
        });

        // setup for the "drag the focus point" touch area
        focusTargetContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Point offsetPoint = new Point((int) event.getRawX(), (int) event.getRawY());
                if (currentOrientation == 0) {
                    offsetPoint.x -= cutoutWidth;
                } else if (currentOrientation == 1) {
                    offsetPoint.y -= cutoutHeight;
                }

                // Clamped so the focus target never leaves the screen. The same clamped point is
                // used for moving the view and for the focus request.
                Point clampedOffsetPoint = clampUIElementOriginPointToScreenBoundry(offsetPoint.x, offsetPoint.y, focusTargetContainer);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastFocusTargetTouchPoint = clampedOffsetPoint;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (lastFocusTargetTouchPoint != null) {
                            double dx = clampedOffsetPoint.x - lastFocusTargetTouchPoint.x;
                            double dy = clampedOffsetPoint.y - lastFocusTargetTouchPoint.y;
                            double distance = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                            // A touch becomes a drag only after moving 18 dp from touch-down. A
                            // shorter press stays a tap and reaches the click listener, which
                            // resets focus.
                            if (distance >= Utils.convertDpToPixel(18)) {
                                lastFocusTargetTouchPoint = null;
                                isDraggingFocusPoint = true;
                            }
                        }
                        if (isDraggingFocusPoint) {
                            // Translation minus half the size keeps the target centred under the
                            // finger.
                            focusTargetContainer.setTranslationX(clampedOffsetPoint.x - focusTargetContainer.getWidth()/2);
                            focusTargetContainer.setTranslationY(clampedOffsetPoint.y - focusTargetContainer.getHeight()/2);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (isDraggingFocusPoint) {
                            // Focus is sent once, on release or cancel, as a fraction of the
                            // screen area corrected for the target's size. Moving the target sends
                            // nothing.
                            mUIMainActivityInterface.requestFocusAtPoint(pointAsPercentageOfScreenAreaAdjustedForUIElementSize(clampedOffsetPoint, focusTargetContainer));
                        }
                        // the flag is cleared a little later so the click that follows a drag doesn't reset the focus
                        mHandler.postDelayed(() -> {
                            isDraggingFocusPoint = false;
                        }, 100);

                        lastFocusTargetTouchPoint = null;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isDraggingFocusPoint) {
                            mUIMainActivityInterface.requestFocusAtPoint(pointAsPercentageOfScreenAreaAdjustedForUIElementSize(clampedOffsetPoint, focusTargetContainer));
                        }
                        // the flag is cleared a little later so the click that follows a drag doesn't reset the focus
                        mHandler.postDelayed(() -> {
                            isDraggingFocusPoint = false;
                            lastFocusTargetTouchPoint = null;
                        }, 100);
                        break;
                }
                // Returns false so the click listener still runs after UP.
                return false;
            }
        });

        // setup for reset focus point on tap
        focusTargetContainer.setOnClickListener(v -> {
            if (!isDraggingFocusPoint) {
                resetFocus();
            }
        });

        aeBrackets.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Point offsetPoint = new Point((int) event.getRawX(), (int) event.getRawY());
                if (currentOrientation == 0) {
                    offsetPoint.x -= cutoutWidth;
                } else if (currentOrientation == 1) {
                    offsetPoint.y -= cutoutHeight;
                }

                Point clampedOffsetPoint = clampUIElementOriginPointToScreenBoundry(offsetPoint.x, offsetPoint.y, aeBrackets);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastAEBracketTouchPoint = clampedOffsetPoint;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (lastAEBracketTouchPoint != null) {
                            double dx = clampedOffsetPoint.x - lastAEBracketTouchPoint.x;
                            double dy = clampedOffsetPoint.y - lastAEBracketTouchPoint.y;
                            double distance = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                            if (distance >= Utils.convertDpToPixel(18)) {
                                lastAEBracketTouchPoint = null;
                                isDraggingAEPoint = true;
                            }
                        }
                        if (isDraggingAEPoint) {
                            // Unlike focus, AE follows the finger: every drag step stores the
                            // point globally and sends a new AE request.
                            Globals.aePoint = clampedOffsetPoint;
                            aeBrackets.setTranslationX(clampedOffsetPoint.x - aeBrackets.getWidth()/2);
                            aeBrackets.setTranslationY(clampedOffsetPoint.y - aeBrackets.getHeight()/2);
                            mUIMainActivityInterface.requestAEAtPoint(pointAsPercentageOfScreenAreaAdjustedForUIElementSize(clampedOffsetPoint, aeBrackets));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Cleared 100 ms later, so the click that follows a drag still sees the
                        // flag and skips resetAE.
                        mHandler.postDelayed(() -> {
                            isDraggingAEPoint = false;
                        }, 100);
                        // On release only the tap point is cleared at once; the drag flag waits
                        // for the delayed reset above.
                        lastAEBracketTouchPoint = null;
                        break;
                }
                return false;
            }
        });

        // setup for reset AE point on tap
        aeBrackets.setOnClickListener(v -> {
            if (!isDraggingAEPoint) {
                resetAE();
            }
        });

        // setup touch listener for focus slider
        focusSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!Utils.cameraProperties.manualFocusSupported) {
                    return false;
                }

                // distance across the slider, used to pull the MF assist panel open
                double offsetX = motionEvent.getY();
                // Slider position is the touch x divided by the width, clamped to 0..1. A drag
                // past either end pins it at 0 or 1.
                Globals.mfPercent = Math.max(0, Math.min((float) (motionEvent.getX() / focusSlider.getWidth()), 1));

                if (Utils.isLandscape(currentOrientation)) {
                    // In landscape the slider runs along y and is inverted, so the top of the
                    // slider is 1.
                    Globals.mfPercent = 1 - Math.max(0, Math.min((float) (motionEvent.getY() / focusSlider.getHeight()), 1));
                    offsetX = motionEvent.getX();
                    if (currentOrientation == 8) {
                        // In orientation 8 the sideways offset is mirrored and moved by 60 dp. A
                        // pull to the same screen side then also ends up below -20 dp.
                        offsetX = (offsetX * -1) + Utils.convertDpToPixel(60);
                    }
                }

                // DOWN and MOVE fall out of the switch into the update below. UP, CANCEL and any
                // other action return early without moving the slider.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Globals.isManualFocusSliderMoving = true;
                        if (!Globals.isManualFocusEnabled) {
                            enableManualFocus();
                        }
                        // The hint arrow appears on every touch-down until the user has opened MF
                        // assist once.
                        if (!Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_MF_ASSIST_HINT_SHOWN")) {
                            mfAssistArrowContainer.setVisibility(View.VISIBLE);
                            playMFAssistHintAnimation();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        Globals.isManualFocusSliderMoving = false;
                        mIsManualFocusing = false;
                        stopMFAssistHintAnimation();
                        if (mIsManualFocusAssistActive) {
                            deactivateMFAssist();
                        }

                        // The focus value is stored into the mode settings only in camera modes 3
                        // and 4, and only on release, not during the drag.
                        if (Globals.currentCameraMode == 3 || Globals.currentCameraMode == 4) {
                            CameraModeSettings cameraModeSettings = Utils.getCurrentCameraModeSettings();
                            cameraModeSettings.focusValue = Globals.mfPercent;
                            Utils.setCameraModeSettings(Globals.currentCameraMode, cameraModeSettings);
                        }
                        return true;
                    default:
                        Globals.isManualFocusSliderMoving = false;
                        mIsManualFocusing = false;
                        return true;
                }
                Globals.isManualFocusSliderMoving = true;
                focusSlider.setPercent((float) Globals.mfPercent);
                manualFocusButton.setText("" + (int) (Globals.mfPercent * 100));

                // check to see if MF assist should be activated or deactivated
                if (!mIsManualFocusAssistActive && offsetX < Utils.convertDpToPixel(-20)) {
                    mfAssistArrow.clearAnimation();
                    mfAssistArrowContainer.setVisibility(View.GONE);
                    activateMFAssist();
                    Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_MF_ASSIST_HINT_SHOWN", true);
                } else if (mIsManualFocusAssistActive
                        && (focusOptionsContainer.getAnimation() == null || focusOptionsContainer.getAnimation().hasEnded())
                        && motionEvent.getY() > (focusOptionsContainer.getHeight() + Utils.convertDpToPixel(30))) {
                    deactivateMFAssist();
                }

                if (!settingUpUI) {
                    if (mUIMainActivityInterface != null) {
                        mUIMainActivityInterface.manualFocusStateChanged();
                    }
                }
                return true;
            }
        });

        autoFocusButton.setOnClickListener(v -> {
            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);

            // Disable manual focus
            disableManualFocus();

            resetFocus();
        });

        manualFocusButton.setOnClickListener(v -> {
            if (!Globals.isManualFocusEnabled) {
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);

                // Read the current focus position from the camera
                Integer currentFocusPosition = mUIMainActivityInterface.getCurrentFocusPosition();
                if (currentFocusPosition != null) {
                    // The camera position is read as a percentage, so a value of 37 places the
                    // slider at 0.37. With no reading the slider starts at the middle, 0.5.
                    Globals.mfPercent = currentFocusPosition.intValue() / 100.0f;
                } else {
                    Globals.mfPercent = 0.5f;
                }

                // Update the slider to show the correct position
                focusSlider.setPercent((float) Globals.mfPercent);
                enableManualFocus();
            }
        });

        // Set up the focus peaking button
        focusPeakingButtonParent.setOnClickListener(v -> {
            // Cycles 0 to 3 and back to 0.
            int userPrefsInt = Globals.userPrefs.getUserPrefsInt("FOCUS_PEAKING");
            userPrefsInt += 1;
            if (userPrefsInt > 3) {
                userPrefsInt = 0;
            }
            Globals.userPrefs.setUserPrefsInt("FOCUS_PEAKING", userPrefsInt);
            setFocusBarButtons();
            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        });

        // Set up the focus peaking color button
        focusPeakingColorButtonParent.setOnClickListener(v -> {
            // Cycles through five colours, 0 to 4.
            int userPrefsInt = Globals.userPrefs.getUserPrefsInt("FOCUS_PEAKING_COLOR_INDEX");
            userPrefsInt += 1;
            if (userPrefsInt > 4) {
                userPrefsInt = 0;
            }
            Globals.userPrefs.setUserPrefsInt("FOCUS_PEAKING_COLOR_INDEX", userPrefsInt);
            setFocusPeakingColorButton();
            // The activity is told right away so the peaking overlay changes colour without
            // waiting for a camera reset.
            mUIMainActivityInterface.focusPeakingColorUpdated();
        });

        rightBarExpanded.setOnClickListener(v -> {
            // Attaching this empty click listener will keep touches within this view
            // from falling through to the click listener of mViewfinder.
        });

        ecTouchArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean shouldProcessEvent = false;

                // Only DOWN and MOVE change the value; UP and CANCEL are consumed without effect.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        shouldProcessEvent = true;
                        break;
                }

                if (shouldProcessEvent) {
                    // Exposure compensation is the touch position as a 0..1 fraction of the strip.
                    // In landscape it is inverted along y, and it is clamped so a finger past the
                    // ends gives 0 or 1.
                    float percentFromStart = event.getX() / ecTouchArea.getWidth();
                    if (Utils.isLandscape(currentOrientation)) {
                        percentFromStart = 1 - (event.getY() / ecTouchArea.getHeight());
                    }

                    percentFromStart = Math.max(0f , Math.min(1f, percentFromStart));
                    setECPercent(percentFromStart);
                }
                // Always consumes, so the strip keeps receiving the MOVE events of its own
                // gesture.
                return true;
            }
        });

        cameraModeButtonHitRect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Touch-down opens the dial and passes the same DOWN to it, so the dial
                        // records its start time and tick from this touch.
                        if (!uiIsAnimating) {
                            openCloseCameraModeDial(false);
                            cameraModeDialContainer.dispatchTouchEvent(event);
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (cameraModeDialIsOpen) {
                            // While open, drags are passed to the dial, so one press can open the
                            // dial and pick a mode without lifting.
                            return cameraModeDialContainer.dispatchTouchEvent(event);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // UP is always passed on, even when the dial is closed. The dial's own
                        // listener ignores it unless it is open.
                        cameraModeDialContainer.dispatchTouchEvent(event);
                        if (cameraModeDialIsOpen) {
                            if (!uiIsAnimating) {
                            }
                        }
                        return true;
                    default:
                        break;
                }
                return true;
            }
        });

        cameraModeDialContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false while closed lets events pass through when the dial is hidden.
                if (!cameraModeDialIsOpen) {
                    return false;
                }
                int rectFallOffPercent = 75;

                int[] cameraModeDialLocation = new int[2];
                cameraModeButtonView.getLocationInWindow(cameraModeDialLocation);

                int cameraModeDX = cameraModeDialLocation[0];
                int cameraModeDY = cameraModeDialLocation[1];

                if(currentOrientation == 0) {
                    // In orientation 0 the cutout lies along x, so it is added to x; in every
                    // other orientation it is added to y.
                    cameraModeDX += (cameraModeButtonView.getWidth() / 2) + cameraButtonsContainerBottomPadding+ cutoutWidth;
                    cameraModeDY += cameraModeButtonView.getHeight() / 2;
                } else if (currentOrientation == 8){
                    cameraModeDX += cameraModeButtonView.getWidth() / 2;
                    cameraModeDY += (cameraModeButtonView.getHeight() / 2) + cameraButtonsContainerBottomPadding + cutoutHeight;
                } else {
                    cameraModeDX += cameraModeButtonView.getWidth() / 2;
                    cameraModeDY += (cameraModeButtonView.getHeight() / 2) + cameraButtonsContainerBottomPadding + cutoutHeight;
                }

                // The dial centre comes from window coordinates while the touch uses raw screen
                // coordinates. The padding and cutout added above move the centre into the same
                // space.
                float diffX = cameraModeDX - event.getRawX();
                float diffY = cameraModeDY - event.getRawY();
                float distance = (float) Math.sqrt((double) ((diffX * diffX) + (diffY * diffY)));
                float closeEnoughHitSlop = 0.15f;
                float buttonRadius = cameraModeDialContainer.getWidth()/2;
                // Radius of the central dead zone: 75 % of the button width plus 15 % slack. For
                // example, a 100 px button gives 100 * 0.75 * 1.15 = 86.25 px. Touches inside it
                // never pick a tick.
                float SINGLE_CLICK_RADIUS = ((cameraModeButtonView.getWidth() * ((float)rectFallOffPercent/100)) * (1 + closeEnoughHitSlop));

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Remember when the user touched the dial and which tick was touched
                        timeWhenUserTouchedADialTick = new Date();
                        // The tick at touch-down is the mode already selected, so a quick tap on
                        // the current mode's tick closes the dial.
                        tickNumOnTouchDown = Globals.currentCameraMode;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (distance > SINGLE_CLICK_RADIUS) {
                            processCameraModeDialTouchAngle(diffX, diffY);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // don't perform any action if touch was inside the single tap circle
                        if (distance > SINGLE_CLICK_RADIUS) {
                            // outside the single tap circle but outside the dial too? don't do anything.
                            if (distance < (buttonRadius + Utils.convertDpToPixel(15))) {
                                // figure out which tick we are touching
                                int touchedTick = processCameraModeDialTouchAngle(diffX, diffY);
                                // Closing on release needs three things: the same tick as at
                                // touch-down, a hold longer than 25 ms and shorter than 300 ms,
                                // and no running animation. A slower press, or a press that slid
                                // to another tick, leaves the dial open.
                                if ((touchedTick == tickNumOnTouchDown) // if user interacting with same tick as when they touched down
                                        && ((new Date().getTime() - timeWhenUserTouchedADialTick.getTime()) > 25) // but held the finger down at least X ms
                                        && ((new Date().getTime() - timeWhenUserTouchedADialTick.getTime()) < 300) // but no more than X ms
                                        && !uiIsAnimating) { // and not currently animating
                                    openCloseCameraModeDial(false);
                                }
                            }
                        }
                        return true;
                    default:
                        break;
                }
                return true;
            }
        });

        driveModeButtonHitRect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Touch-down opens the drive mode dial and passes the same DOWN to it, so
                        // timing and tick tracking start with this press.
                        if (!uiIsAnimating) {
                            openCloseDriveModeDial(false);
                            driveModeDialContainer.dispatchTouchEvent(event);
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (driveModeDialIsOpen) {
                            // While open, drags are passed to the dial, so a press can open it and
                            // select without lifting.
                            return driveModeDialContainer.dispatchTouchEvent(event);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        driveModeDialContainer.dispatchTouchEvent(event);
                        if (driveModeDialIsOpen) {
                            if (!uiIsAnimating) {
                            }
                        }
                        return true;
                    default:
                        break;
                }
                return true;
            }
        });

        driveModeDialContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false while closed lets events pass through when the drive mode dial
                // is hidden.
                if (!driveModeDialIsOpen) {
                    return false;
                }
                int rectFallOffPercent = 75;

                int[] driveModeDialLocation = new int[2];
                driveModeButtonView.getLocationInWindow(driveModeDialLocation);

                int driveModeDX = driveModeDialLocation[0];
                int driveModeDY = driveModeDialLocation[1];

                if(currentOrientation == 0) {
                    driveModeDX += (driveModeButtonView.getWidth() / 2) + cameraButtonsContainerBottomPadding+ cutoutWidth;
                    driveModeDY += driveModeButtonView.getHeight() / 2;
                } else if (currentOrientation == 8){
                    driveModeDX += driveModeButtonView.getWidth() / 2;
                    driveModeDY += (driveModeButtonView.getHeight() / 2) + cameraButtonsContainerBottomPadding + cutoutHeight;
                } else {
                    driveModeDX += driveModeButtonView.getWidth() / 2;
                    driveModeDY += (driveModeButtonView.getHeight() / 2) + cameraButtonsContainerBottomPadding + cutoutHeight;
                }

                float diffX = driveModeDX - event.getRawX();
                float diffY = driveModeDY - event.getRawY();
                float distance = (float) Math.sqrt((double) ((diffX * diffX) + (diffY * diffY)));
                float closeEnoughHitSlop = 0.15f;
                float buttonRadius = driveModeDialContainer.getWidth()/2;
                // Same dead-zone rule as the camera mode dial: 75 % of the drive mode button width
                // plus 15 %.
                float SINGLE_CLICK_RADIUS = ((driveModeButtonView.getWidth() * ((float)rectFallOffPercent/100)) * (1 + closeEnoughHitSlop));

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Remember when the user touched the dial and which tick was touched
                        timeWhenUserTouchedADialTick = new Date();
                        // The tick at touch-down is the drive mode already selected, so a quick
                        // tap on the current drive mode's tick closes the dial.
                        tickNumOnTouchDown = Globals.currentDriveMode;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (distance > SINGLE_CLICK_RADIUS) {
                            processDriveModeDialTouchAngle(diffX, diffY);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // don't perform any action if touch was inside the single tap circle
                        if (distance > SINGLE_CLICK_RADIUS) {
                            // outside the single tap circle but outside the dial too? don't do anything.
                            if (distance < (buttonRadius + Utils.convertDpToPixel(15))) {
                                // figure out which tick we are touching
                                int touchedTick = processDriveModeDialTouchAngle(diffX, diffY);
                                // Same 25–300 ms, same-tick and not-animating rule as the camera
                                // mode dial.
                                if ((touchedTick == tickNumOnTouchDown) // if user interacting with same tick as when they touched down
                                        && ((new Date().getTime() - timeWhenUserTouchedADialTick.getTime()) > 25) // but held the finger down at least X ms
                                        && ((new Date().getTime() - timeWhenUserTouchedADialTick.getTime()) < 300) // but no more than X ms
                                        && !uiIsAnimating) { // and not currently animating
                                    openCloseDriveModeDial(false);
                                }
                            }
                        }
                        return true;
                    default:
                        break;
                }
                return true;
            }
        });

        // Modes Bar
        bottomBarTopAreaContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Rewrites the event object itself, so from here on every handler that
                        // sees this event reads ACTION_DOWN, even for a drag.
                        event.setAction(MotionEvent.ACTION_DOWN);

                        int sensitiveAreaCount = 5;
                        int index;

                        if (currentOrientation == 0) {
                            // getHeight() / 5 is integer division before it becomes a float, so up
                            // to four pixels at the far edge can map to an index of 5 or -1.
                            float modeBarMain = bottomBarTopAreaContainer.getHeight() / sensitiveAreaCount;
                            // In orientation 0 the bar is split into five equal slices and counted
                            // from the bottom. For example, with a height of 500 each slice is 100
                            // and y = 430 gives 4 - 4 = item 0. Touches outside 0..4 reach the
                            // default case and do nothing.
                            index = 4 - (int) Math.floor(event.getY() / modeBarMain);
                        }
                        else if (currentOrientation == 8) {
                            float modeBarMain = bottomBarTopAreaContainer.getHeight() / sensitiveAreaCount;
                            index = (int) Math.floor(event.getY() / modeBarMain);
                        }
                        else {
                            float modeBarMain = bottomBarTopAreaContainer.getWidth() / sensitiveAreaCount;
                            index = (int) Math.floor(event.getX() / modeBarMain);
                        }

                        // save rightBar state before any clicks to detect single click
                        boolean rightBarStartingState = rightBarIsOpen;

                        switch (index) {
                            case 0:
                                // Flash Button
                                if (Utils.cameraProperties.flashSupported) {
                                    rightBarItemMouseOver(0);
                                    if (!isFlashBarShowing) { openFlashBar(!rightBarStartingState); }
                                }
                                break;
                            case 1:
                                // White balance
                                if (Utils.cameraProperties.supportsWB) {
                                    rightBarItemMouseOver(1);
                                    if (!isWBBarShowing) openWBBar(!rightBarStartingState);
                                }
                                break;
                            case 2:
                                // ISO
                                if (Utils.cameraProperties.isoSupported || Utils.cameraProperties.isoSupportedWithHackOnly) {
                                    rightBarItemMouseOver(2);
                                }
                                break;
                            case 3:
                                // Shutter Speed
                                if (Utils.cameraProperties.shutterSupported || Utils.cameraProperties.shutterSupportedWithHackOnly) {
                                    rightBarItemMouseOver(3);
                                }
                                break;
                            case 4:
                                // Manual Focus
                                if (Utils.cameraProperties.manualFocusSupported) {
                                    rightBarItemMouseOver(4);
                                    if (!isMFBarShowing) openFocusBar(!rightBarStartingState);
                                }
                                break;
                            default:
                        }
                    break;
                }
                // Always consumes, so a slide along the bar keeps reaching this listener and
                // switches items under the finger.
                return true;
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Touch-down has already taken the photo, so the click that follows the same press
                // is swallowed once.
                if(ignoreCameraButtonClickFlag) {
                    ignoreCameraButtonClickFlag = false;
                    return;
                }

                cameraButtonTapped();
            }
        });
        cameraButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // only trigger the burst timer in single drive mode
                if (Globals.currentDriveMode == 0) {

                    if(Globals.useExtensionSession) {
                        return true;
                    }

                    cameraButtonLongPressed = true;

                    burstTimer = new Timer();
                    // Starts at once and fires every 300 ms until the finger lifts. Each tick runs
                    // on a timer thread, so the capture and the animation are posted to the UI
                    // thread.
                    burstTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            if(burstTimer == null) burstTimer.cancel();

                            Activity activityToRunOn = getActivity();
                            // Ticks that arrive after the fragment has left its activity are
                            // dropped.
                            if (activityToRunOn != null) {
                                activityToRunOn.runOnUiThread(() -> {
                                    // Trigger the capture of a photo
                                    mUIMainActivityInterface.cameraButtonTapped();

                                    // Animate the camera button
                                    animateButtonImplode(cameraButton);
                                });
                            }
                        }
                    }, 0, 300);
                    if (mUIMainActivityInterface != null) {
                        mUIMainActivityInterface.burstRequestStarted();
                    }
                }
                return true;
            }
        });
        cameraButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // MotionEvents are used to stop burst capture once the finger is lifted
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Take a photo
                        cameraButtonTapped();
                        ignoreCameraButtonClickFlag = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Lifting or cancelling stops the burst timer and tells the activity the
                        // burst has ended.
                        burstTimer.cancel();
                        cameraButtonLongPressed = false;
                        if (mUIMainActivityInterface != null) {
                            mUIMainActivityInterface.burstRequestEnded();
                        }
                        break;
                }
                // Returns false so the long-press and click listeners still get the gesture.
                return false;
            }
        });
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUIMainActivityInterface != null) {
                    // Half a turn around the button's own centre over one second, started before
                    // the reset request.
                    RotateAnimation rotate180Animation = new RotateAnimation(
                            0,
                            180,
                            RotateAnimation.RELATIVE_TO_SELF,
                            0.5f,
                            RotateAnimation.RELATIVE_TO_SELF,
                            0.5f
                    );
                    rotate180Animation.setInterpolator(new DecelerateInterpolator(2));
                    rotate180Animation.setDuration(1000);
                    switchCameraButton.startAnimation(rotate180Animation);

                    // Tell main activity to switch camera
                    requestCameraReset(true, false);
                }
            }
        });
        photosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tell main activity to jump to camera roll activity
                if (mUIMainActivityInterface != null && !isRecordingVideo() && !isTimelapseRunning() && !isLightPaintingRunning()) {
                    mUIMainActivityInterface.jumpToCameraRoll();
                }
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsPanelIsOpen) {
                    hideSettingsPanel();
                } else {
                    showSettingsPanel();
                }
            }
        });

        aeButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Globals.isAEEnabled) {
                    setAELock(true);
                } else {
                    resetAE();
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });

        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on settings shows or hides the debug text, apart from the normal
                // tap.
                showDebugText = !showDebugText;
                if (showDebugText) {
                    debugText.setVisibility(View.VISIBLE);
                } else {
                    debugText.setVisibility(View.GONE);
                }
                return true;
            }
        });

        // Keeps clicks inside the settings panel from reaching the viewfinder
        settingsPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        topScreenInfoPill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        aspectRatioCustomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areAllAspectRatioButtonsShowing) {
                    // Index 0 of SELECTED_ASPECT_RATIO belongs to the custom button. Tapping the
                    // ratio already selected collapses the list instead of applying it again.
                    if (Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO") != 0) {
                        Globals.userPrefs.setUserPrefsInt("SELECTED_ASPECT_RATIO", 0);
                        setNewAspectRatio();
                    } else {
                        hideAspectRatioButtonsExceptCurrent();
                    }
                } else {

                    // While collapsed, a tap on the visible button only expands the list; it never
                    // changes the ratio.
                    showAllAspectRatioButtons();
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        aspectRatioCustomButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showCustomAspectRatioContainer();

                return true;
            }
        });
        aspectRatio169Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areAllAspectRatioButtonsShowing) {
                    // Index 1 belongs to this button. Selecting a new ratio applies it, and
                    // tapping the current one collapses the list.
                    if (Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO") != 1) {
                        Globals.userPrefs.setUserPrefsInt("SELECTED_ASPECT_RATIO", 1);
                        setNewAspectRatio();
                    } else {
                        hideAspectRatioButtonsExceptCurrent();
                    }
                } else {

                    // Add all the aspect ratio buttons
                    showAllAspectRatioButtons();
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        aspectRatio43Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areAllAspectRatioButtonsShowing) {
                    // Index 2 belongs to this button, with the same select-or-collapse rule.
                    if (Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO") != 2) {
                        Globals.userPrefs.setUserPrefsInt("SELECTED_ASPECT_RATIO", 2);
                        setNewAspectRatio();
                    } else {
                        hideAspectRatioButtonsExceptCurrent();
                    }
                } else {

                    // Add all the aspect ratio buttons
                    showAllAspectRatioButtons();
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        aspectRatio11Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areAllAspectRatioButtonsShowing) {
                    // Index 3 belongs to this button, with the same select-or-collapse rule.
                    if (Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO") != 3) {
                        Globals.userPrefs.setUserPrefsInt("SELECTED_ASPECT_RATIO", 3);
                        setNewAspectRatio();
                    } else {
                        hideAspectRatioButtonsExceptCurrent();
                    }
                } else {

                    // Add all the aspect ratio buttons
                    showAllAspectRatioButtons();
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });

        flashOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flash state is stored per camera mode, so each mode keeps its own flash
                // choice.
                CameraModeSettings currentCameraModeSettings = Utils.getCameraModeSettings(Globals.currentCameraMode);
                currentCameraModeSettings.flashValue = Utils.FLASH_STATES.FLASH_OFF.getValue();
                Utils.setCameraModeSettings(Globals.currentCameraMode, currentCameraModeSettings);

                handleFlashStateUpdate();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        flashOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CameraModeSettings currentCameraModeSettings = Utils.getCameraModeSettings(Globals.currentCameraMode);
                currentCameraModeSettings.flashValue = Utils.FLASH_STATES.FLASH_ON.getValue();
                Utils.setCameraModeSettings(Globals.currentCameraMode, currentCameraModeSettings);

                handleFlashStateUpdate();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        flashAutoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CameraModeSettings currentCameraModeSettings = Utils.getCameraModeSettings(Globals.currentCameraMode);
                currentCameraModeSettings.flashValue = Utils.FLASH_STATES.FLASH_AUTO.getValue();
                Utils.setCameraModeSettings(Globals.currentCameraMode, currentCameraModeSettings);

                handleFlashStateUpdate();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        flashTorchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CameraModeSettings currentCameraModeSettings = Utils.getCameraModeSettings(Globals.currentCameraMode);
                currentCameraModeSettings.flashValue = Utils.FLASH_STATES.FLASH_TORCH.getValue();
                Utils.setCameraModeSettings(Globals.currentCameraMode, currentCameraModeSettings);

                handleFlashStateUpdate();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });

        lensButtonsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // catch clicks
            }
        });

        final View.OnClickListener lensButtonClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing lens always turns manual focus off first.
                if (Globals.isManualFocusEnabled) {
                    disableManualFocus();
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);

                String buttonTag = v.getTag().toString();
                if (buttonTag == null) {
                    return;
                }

                // With no current lens, or no lens whose id matches the button tag, the tap does
                // nothing beyond the vibration.
                Utils.LensInfo startingLensInfo = Utils.cameraProperties.getCurrentLensInfo();
                if (startingLensInfo == null) {
                    return;
                }

                // Now find endingLensInfo by matching with the tag of the button
                Utils.LensInfo endingLensInfo = null;
                for (Utils.LensInfo lensInfo : Utils.cameraProperties.lensInfoList) {
                    if (lensInfo.id.equals(buttonTag)) {
                        endingLensInfo = lensInfo;
                        break;
                    }
                }
                if (endingLensInfo == null) {
                    return;
                }
                // Check if target button within our logical camera
                boolean targetIsChildInLogicalMultiCamera = false;
                if ((startingLensInfo.parentId != "")
                && startingLensInfo.parentId == endingLensInfo.parentId
                && Utils.cameraProperties.isLogicalMultiCamera) {
                    targetIsChildInLogicalMultiCamera = true;
                }

                // Inside one logical multi-camera the lens change is an animated zoom to that
                // lens's zoom ratio. Otherwise the activity is asked to switch to the lens's focal
                // length.
                if (targetIsChildInLogicalMultiCamera) {
                    // within a logical camera the lens change is done by zooming

                            float ttStart = Globals.currentZoom;


                            // The lookup key is the focal length turned into a string, so it must
                            // match how the keys of lensesZoomRatio were written.
                            float ttEnd = lensesZoomRatio.get(endingLensInfo.focalLen + "");

                            Date timeStarted = new Date();

                            Runnable zoomStepper = new Runnable() {
                                @Override
                                public void run() {
                                    // The elapsed time is multiplied by 4, so the zoom reaches its
                                    // end value after 250 ms of real time. For example, zooming
                                    // from 1.0 to 2.0, 125 ms gives 500 of 1000 units and a zoom
                                    // of 1.5.
                                    float timeTrackerMS = (new Date().getTime() - timeStarted.getTime()) * 4.0f;


                                    float val_count = 1;
                                    // Linear interpolation, with the progress fraction clamped to
                                    // 1 so a late frame never zooms past ttEnd.
                                    float val_progress = ttStart + (ttEnd - ttStart) * Math.min(1f, timeTrackerMS/(1000*val_count));
                                    float pct = (float) val_progress;

                                    setZoomTo(pct, true);

                                    // keep stepping
                                    if(timeTrackerMS < 1000*val_count) {
                                        // Posts the next step about every 16 ms, because 1000/60
                                        // is integer division. Stepping stops at the first run
                                        // where the tracker reaches 1000, and Math.min has already
                                        // pinned that last step to ttEnd.
                                        mHandler.postDelayed(this, 1000/60);
                                    }

                                }
                            };

                            mHandler.post(zoomStepper);
                } else {
                    // destination is separate lens
                    Utils.LensInfo targetLensInfo = Utils.cameraProperties.getLensInfoForId(v.getTag().toString());
                    mUIMainActivityInterface.requestLensSwitch(targetLensInfo.focalLen);
                }
            }
        };
        for (Button lensButton : lensButtons) {
            lensButton.setOnClickListener(lensButtonClickHandler);
        }

        timelapse24FPSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The FPS buttons do nothing while the UI is being set up, so restoring the UI
                // cannot overwrite the saved choice.
                if (!settingUpUI) {
                    // Stores an index (0 to 3 for the four buttons), not the frame rate itself.
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX", 0);
                    Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                    setTimelapseUI(true);
                }
            }
        });
        timelapse25FPSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!settingUpUI) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX", 1);
                    Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                    setTimelapseUI(true);
                }
            }
        });
        timelapse30FPSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!settingUpUI) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX", 2);
                    Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                    setTimelapseUI(true);
                }
            }
        });
        timelapse60FPSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!settingUpUI) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX", 3);
                    Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                    setTimelapseUI(true);
                }
            }
        });

        // setup the classes that get called from the grid view callbacks
        Utils.AdapterViewDoubleClickListener isoPickerListener = new Utils.AdapterViewDoubleClickListener() {
            @Override
            public void onSingleClick(AdapterView<?> parent, View view, int position, long id) {
                handleGridViewSingleClick(parent, position, id);
            }

            @Override
            public void onDoubleClick(AdapterView<?> parent, View view, int position, long id) {
                handleGridViewDoubleClick();
            }
        };
        new Utils.AdapterViewDoubleClickListener() {
            @Override
            public void onSingleClick(AdapterView<?> parent, View view, int position, long id) {
                handleGridViewSingleClick(parent, position, id);
            }

            @Override
            public void onDoubleClick(AdapterView<?> parent, View view, int position, long id) {
                handleGridViewDoubleClick();
            }
        };
        Utils.AdapterViewDoubleClickListener shutterPickerListener = new Utils.AdapterViewDoubleClickListener() {
            @Override
            public void onSingleClick(AdapterView<?> parent, View view, int position, long id) {
                handleGridViewSingleClick(parent, position, id);
            }

            @Override
            public void onDoubleClick(AdapterView<?> parent, View view, int position, long id) {
                handleGridViewDoubleClick();
            }
        };

        // Set up ISO GridView
        isoGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        isoGridView.setOnItemClickListener(isoPickerListener);
        isoAutoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 and -10000 are what the right bar handler receives for the Auto choice on
                // this grid.
                onRightBarItemClickAction(isoGridView, -1, -10000);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });

        wbAutoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.isWBLockOn = false;
                setNewWBValue(CameraMetadata.CONTROL_AWB_MODE_AUTO, 0);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        wbIncandescentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.isWBLockOn = false;
                setNewWBValue(CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT, 0);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        wbFluorescentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.isWBLockOn = false;
                setNewWBValue(CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT, 0);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        wbDaylightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.isWBLockOn = false;
                setNewWBValue(CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT, 0);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        wbCloudyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.isWBLockOn = false;
                setNewWBValue(CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT, 0);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        wbManualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.isWBLockOn = false;
                setNewWBValue(Globals.MANUAL_WB_VALUE, 0);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        wbLockButtonParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock state flips, then the white balance is reapplied in auto mode.
                Globals.isWBLockOn = !Globals.isWBLockOn;
                setNewWBValue(CameraMetadata.CONTROL_AWB_MODE_AUTO, 0);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });

        // Set up Shutter GridView
        shutterGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        shutterGridView.setOnItemClickListener(shutterPickerListener);
        shutterAutoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto on the shutter grid uses the same -1 and -10000 arguments as the ISO Auto
                // button.
                onRightBarItemClickAction(shutterGridView, -1, -10000);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });

        mwbSliderContainerLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so touches on the container still reach the slider inside it.
                return false;
            }
        });


        mwbSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Without manual white balance support the slider ignores touches and lets them
                // pass on.
                if (!Utils.cameraProperties.supportsMWB) {
                    return false;
                }

                float percentOfSlider = Math.max(0, Math.min((float) (motionEvent.getX() / mwbSlider.getWidth()), 1));

                if (Utils.isLandscape(currentOrientation)) {
                    // In landscape the slider runs along y and is inverted, so the top is 1.
                    percentOfSlider = 1 - Math.max(0, Math.min((float) (motionEvent.getY() / mwbSlider.getHeight()), 1));
                }

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        // the mwb updates even if the user is simply tapping the slider in one place
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mwbSlider.setPercent(percentOfSlider);

                        CameraModeSettings currentCameraModeSettings = Utils.getCurrentCameraModeSettings();
                        // The old value is kept so settingChanged fires only when the rounded
                        // value really changes. Small drags inside one 100-step bucket send
                        // nothing.
                        int cachedManualWBValue = currentCameraModeSettings.manualWBValue;
                        // Maps 0..1 onto 1500..9900 and drops the last two digits. For example,
                        // 0.37 gives 3108 + 1500 = 4608, then 46.08, truncated to 46, giving 4600.
                        // 0 gives 1500 and 1 gives 9900.
                        currentCameraModeSettings.manualWBValue = (int) ((int) (percentOfSlider * 8400 + 1500) / 100.0f) * 100;
                        if (!settingUpUI) {
                            setMWBButton();
                            Utils.setCameraModeSettings(Globals.currentCameraMode, currentCameraModeSettings);
                        }

                        // The camera is notified only after the hardware is ready and outside UI
                        // setup. Writes made during setUpUI stay local and are not saved either.
                        if(isCameraHardwareReady && !settingUpUI && cachedManualWBValue != currentCameraModeSettings.manualWBValue) {
                            mUIMainActivityInterface.settingChanged();
                        }
                        break;
                }
                return true;
            }
        });

        levelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0, 1, 2 and back to 0.
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("USER_PREFS_LEVEL");
                userPrefsInt += 1;
                if (userPrefsInt > 2) {
                    userPrefsInt = 0;
                }
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_LEVEL", userPrefsInt);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setLevel(false);
            }
        });

        gridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0 to 3 and back to 0.
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("USER_PREFS_GRID");
                userPrefsInt += 1;
                if (userPrefsInt > 3) {
                    userPrefsInt = 0;
                }
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_GRID", userPrefsInt);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setGrid(false);
            }
        });


        vxModeButtonParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Globals.userPrefs.getUserPrefsBoolean("HAS_SHOWN_VENDOR_EXTENSION_NOTE")) {
                    Globals.userPrefs.setUserPrefsBoolean("HAS_SHOWN_VENDOR_EXTENSION_NOTE", true);
                    Utils.ProShotDialog.newInstance(mContext.getString(R.string.vendor_extensions), mContext.getString(R.string.vendor_extensions_note)).show(getFragmentManager(), "dialog");
                }
                // With more than one extended scene mode the user picks from the VX bar. With only
                // one, this button toggles that single mode directly.
                if (Utils.cameraProperties.extendedSceneModes.size() > 1) {
                    openVXBar(true);
                }
                else
                {
                    Globals.extensionSessionType = Utils.cameraProperties.extendedSceneModes.get(0);
                    Globals.useExtensionSession = !Globals.useExtensionSession;
                    // Any change of extension state resets zoom to 1x, camera mode 0, photo mode
                    // and image format 0 before the camera reset. The new session then starts from
                    // plain photo settings.
                    Globals.currentZoom = 1.0f;
                    setCameraMode(0);
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_PHOTO_MODE", Utils.PHOTO_MODES.PHOTO.getValue());
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE", 0);
                    setVXButtons();
                    requestCameraReset(false, false);
                }
            }
        });
        final View.OnClickListener vxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Defaults to on, so every button except Off turns the extension session on.
                Globals.useExtensionSession = true;

                if (view == vxOffButton) {
                    Globals.useExtensionSession = false;
                } else if (view == vxBeautyButton) {
                    Globals.extensionSessionType = 1;
                } else if (view == vxBokehButton) {
                    Globals.extensionSessionType = 2;
                } else if (view == vxHDRButton) {
                    Globals.extensionSessionType = 3;
                } else if (view == vxNightButton) {
                    Globals.extensionSessionType = 4;
                }
                Globals.currentZoom = 1.0f;
                setCameraMode(0);
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_PHOTO_MODE", Utils.PHOTO_MODES.PHOTO.getValue());
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE", 0);
                closeVXBar(true, false);
                setVXButtons();
                requestCameraReset(false, false);
            }
        };
        vxOffButton.setOnClickListener(vxClickListener);
        vxBeautyButton.setOnClickListener(vxClickListener);
        vxBokehButton.setOnClickListener(vxClickListener);
        vxHDRButton.setOnClickListener(vxClickListener);
        vxNightButton.setOnClickListener(vxClickListener);

        histogramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.cameraProperties.isProcessedViewfinderSupported) {
                    // The settings button cycles 0 to 3, where 0 is one of the states.
                    int userPrefsInt = Globals.userPrefs.getUserPrefsInt("HISTOGRAM_TYPE");
                    userPrefsInt += 1;
                    if (userPrefsInt > 3) {
                        userPrefsInt = 0;
                    }
                    Globals.userPrefs.setUserPrefsInt("HISTOGRAM_TYPE", userPrefsInt);
                    setHistogram();
                    Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                }
            }
        });

        histogramView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.cameraProperties.isProcessedViewfinderSupported) {
                    // Tapping the histogram itself cycles only 1 to 3, so this tap never sets it
                    // back to 0.
                    int userPrefsInt = Globals.userPrefs.getUserPrefsInt("HISTOGRAM_TYPE");
                    userPrefsInt += 1;
                    if (userPrefsInt > 3) {
                        userPrefsInt = 1;
                    }
                    Globals.userPrefs.setUserPrefsInt("HISTOGRAM_TYPE", userPrefsInt);
                    setHistogram();
                    Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                }
            }
        });

        jpegQualityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("USER_PREFS_JPEG_QUALITY");
                // Cycles 90, 95, 99, 100. Any other stored value has no case and is written back
                // unchanged.
                switch (userPrefsInt) {
                    case 90:
                        userPrefsInt = 95;
                        break;
                    case 95:
                        userPrefsInt = 99;
                        break;
                    case 99:
                        userPrefsInt = 100;
                        break;
                    case 100:
                        userPrefsInt = 90;
                        break;
                }
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_JPEG_QUALITY", userPrefsInt);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setJPEGQuality();
            }
        });
        noiseReductionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.supportsNoiseReduction) {
                    int userPrefsInt = Globals.userPrefs.getUserPrefsInt("USER_PREFS_NOISE_REDUCTION_MODE");
                    // Cycles 0, 1, 2. The UI is refreshed even when noise reduction is unsupported
                    // and the value stays the same.
                    switch (userPrefsInt) {
                        case 0:
                            userPrefsInt = 1;
                            break;
                        case 1:
                            userPrefsInt = 2;
                            break;
                        case 2:
                            userPrefsInt = 0;
                            break;
                    }
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_NOISE_REDUCTION_MODE", userPrefsInt);
                    Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                }
                setNoiseReduction();
            }
        });

        // Video Mode
        videoShortcutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraButtonTapped();
            }
        });

       pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true result means the video is now paused. The pause start time is kept to
                // measure the paused span.
                if (mUIMainActivityInterface.pauseResumeVideo()) {
                    isVideoPaused = true;
                    pauseStartTime = new Date();

                    pauseButton.getChildAt(0).setVisibility(View.VISIBLE);
                    pauseButton.getChildAt(0).setAlpha(0f);
                    pauseButton.getChildAt(0).animate().alpha(1f)
                            .setDuration(Globals.fastAnimationSpeed)
                            .setInterpolator(new DecelerateInterpolator(2));

                    pauseButton.getChildAt(1).animate().scaleX(0.7f).scaleY(0.7f)
                            .setDuration(Globals.fastAnimationSpeed)
                            .setInterpolator(new DecelerateInterpolator(2));

                    topScreenInfoPill.animate().alpha(0.7f)
                            .setDuration(Globals.fastAnimationSpeed)
                            .setInterpolator(new DecelerateInterpolator(2));
                } else {
                    // Pause End
                    isVideoPaused = false;
                    // Each resume adds the paused span in milliseconds, so the total covers every
                    // pause in the recording.
                    videoPauseTotalTime += new Date().getTime() - pauseStartTime.getTime();

                    pauseButton.getChildAt(1).setScaleX(0.75f);
                    pauseButton.getChildAt(1).setScaleY(0.75f);

                    pauseButton.getChildAt(0).setVisibility(View.VISIBLE);
                    pauseButton.getChildAt(0).animate().alpha(0f)
                            .setDuration(Globals.fastAnimationSpeed)
                            .setInterpolator(new DecelerateInterpolator(2));

                    pauseButton.getChildAt(1).animate().scaleX(1f).scaleY(1f)
                            .setDuration(Globals.fastAnimationSpeed)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .withEndAction(new Runnable() {

                                @Override
                                public void run() {
                                    // The overlay is hidden only after the scale animation ends,
                                    // so it can finish fading out first.
                                    pauseButton.getChildAt(0).setVisibility(View.GONE);
                                }
                            });

                    topScreenInfoPill.animate().alpha(1f)
                            .setDuration(Globals.fastAnimationSpeed)
                            .setInterpolator(new DecelerateInterpolator(2));
                }
            }
        });

        videoStabilizationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("VIDEO_STABILIZATION");
                userPrefsInt += 1;
                // Switches between 0 and 1, then redraws the panel for drive mode 1 or 2.
                if (userPrefsInt > 1) {
                    userPrefsInt = 0;
                }
                Globals.userPrefs.setUserPrefsInt("VIDEO_STABILIZATION", userPrefsInt);
                if (Globals.currentDriveMode == 1) {
                    setVideoUI();
                } else if (Globals.currentDriveMode == 2) {
                    setSlomoUI();
                }
                if (mUIMainActivityInterface != null && isCameraHardwareReady && !settingUpUI) {
                    mUIMainActivityInterface.settingChanged();
                }
            }
        });

        // Video Resolution
        video720pButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resolution is stored separately for the front and back camera, as an index from
                // 0 to 3.
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_FRONT_CAMERA", 0);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_BACK_CAMERA", 0);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
            }
        });
        video1080pButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_FRONT_CAMERA", 1);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_BACK_CAMERA", 1);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
            }
        });
        video4KButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_FRONT_CAMERA", 2);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_BACK_CAMERA", 2);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
            }
        });
        video8KButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_FRONT_CAMERA", 3);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_BACK_CAMERA", 3);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
            }
        });
        videoMaxResButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_FRONT_CAMERA", 3);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_BACK_CAMERA", 3);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
                if (!Globals.userPrefs.getUserPrefsBoolean("HAS_SHOWN_VIDEO_MAX_RES_WARNING")) {
                    Globals.userPrefs.setUserPrefsBoolean("HAS_SHOWN_VIDEO_MAX_RES_WARNING", true);
                    Utils.ProShotDialog.newInstance(getString(R.string.note), getString(R.string.video_max_res_warning)).show(getChildFragmentManager(), "dialog");
                }
            }
        });
        // Video Frame Rate
        videoFrameRate24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The frame rate is stored as the fps number itself, separately for each camera.
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_FRONT_CAMERA", 24);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_BACK_CAMERA", 24);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
            }
        });
        videoFrameRate25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_FRONT_CAMERA", 25);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_BACK_CAMERA", 25);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
            }
        });
        videoFrameRate30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_FRONT_CAMERA", 30);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_BACK_CAMERA", 30);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
            }
        });
        videoFrameRate48.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_FRONT_CAMERA", 48);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_BACK_CAMERA", 48);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
            }
        });
        videoFrameRate50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_FRONT_CAMERA", 50);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_BACK_CAMERA", 50);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
            }
        });
        videoFrameRate60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_FRONT_CAMERA", 60);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_BACK_CAMERA", 60);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
            }
        });
        View.OnClickListener externalMicrophoneSelectionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanForExternalMic();
            }
        };
        videoUIMicIcon.setOnClickListener(externalMicrophoneSelectionListener);
        videoExternalMicrophoneNameLabel.setOnClickListener(externalMicrophoneSelectionListener);

        // Video KHz
        videoMicHzButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("MIC_KHZ");
                // Switches between 44100 and 48000. Other stored values have no case and stay as
                // they are.
                switch (userPrefsInt) {
                    case 44100:
                        userPrefsInt = 48000;
                        break;
                    case 48000:
                        userPrefsInt = 44100;
                        break;
                }
                Globals.userPrefs.setUserPrefsInt("MIC_KHZ", userPrefsInt);
                setVideoUI();
            }
        });
        // Video Mic Bitrate
        videoMicBitrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("MIC_BITRATE");
                // Cycles 96, 128, 256, 320. Other stored values have no case and stay as they are.
                switch (userPrefsInt) {
                    case 96:
                        userPrefsInt = 128;
                        break;
                    case 128:
                        userPrefsInt = 256;
                        break;
                    case 256:
                        userPrefsInt = 320;
                        break;
                    case 320:
                        userPrefsInt = 96;
                        break;
                }
                Globals.userPrefs.setUserPrefsInt("MIC_BITRATE", userPrefsInt);
                setVideoUI();
            }
        });
        // Video Quality
        videoQualityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_QUALITY_INDEX");
                // Cycles 0, 1, 2, then redraws the panel that matches the current drive mode.
                userPrefsInt += 1;
                if (userPrefsInt > 2) {
                    userPrefsInt = 0;
                }
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_QUALITY_INDEX", userPrefsInt);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);

                if (Globals.currentDriveMode == 1) {
                    setVideoUI();
                } else if (Globals.currentDriveMode == 2) {
                    setSlomoUI();
                }
            }
        });

        // SloMo Resolution
        slomo720pButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slow motion resolution is stored per camera as an index from 0 to 2.
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_FRONT_CAMERA", 0);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_BACK_CAMERA", 0);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setSlomoUI();
            }
        });
        slomo1080pButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_FRONT_CAMERA", 1);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_BACK_CAMERA", 1);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setSlomoUI();
            }
        });
        slomo4KButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_FRONT_CAMERA", 2);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_BACK_CAMERA", 2);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setSlomoUI();
            }
        });

        // SloMo Frame Rate
        slomoFrameRate100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slow motion frame rate is stored as the fps number itself, per camera.
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_FRONT_CAMERA", 100);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_BACK_CAMERA", 100);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setSlomoUI();
            }
        });
        slomoFrameRate120.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_FRONT_CAMERA", 120);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_BACK_CAMERA", 120);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setSlomoUI();
            }
        });
        slomoFrameRate240.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_FRONT_CAMERA", 240);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_BACK_CAMERA", 240);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setSlomoUI();
            }
        });
        slomoUIMicIcon.setOnClickListener(externalMicrophoneSelectionListener);
        slomoExternalMicrophoneNameLabel.setOnClickListener(externalMicrophoneSelectionListener);
        // SloMo KHz
        slomoMicHzButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sample rate pref is shared with the video panel, so a change here also
                // applies to normal video.
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("MIC_KHZ");
                switch (userPrefsInt) {
                    case 44100:
                        userPrefsInt = 48000;
                        break;
                    case 48000:
                        userPrefsInt = 44100;
                        break;
                }
                Globals.userPrefs.setUserPrefsInt("MIC_KHZ", userPrefsInt);
                setSlomoUI();
            }
        });
        // SloMo Mic Bitrate
        slomoMicBitrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bitrate pref is shared with the video panel, so a change here also applies
                // to normal video.
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("MIC_BITRATE");
                switch (userPrefsInt) {
                    case 96:
                        userPrefsInt = 128;
                        break;
                    case 128:
                        userPrefsInt = 256;
                        break;
                    case 256:
                        userPrefsInt = 320;
                        break;
                    case 320:
                        userPrefsInt = 96;
                        break;
                }
                Globals.userPrefs.setUserPrefsInt("MIC_BITRATE", userPrefsInt);
                setSlomoUI();
            }
        });

        timelapseResolutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    int userPrefsInt = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_FRONT");
                    // With 4K allowed, the cycle is 0→2, 1→2 and 2→1, so 0 is never written back.
                    // Without 4K every press stores 1.
                    if (userPrefsInt == 0 && Utils.cameraProperties.canDo4KTimelapseVideo) {
                        userPrefsInt = 1;
                    }
                    userPrefsInt += 1;
                    if (userPrefsInt > 2 || !Utils.cameraProperties.canDo4KTimelapseVideo) {
                        userPrefsInt = 1;
                    }
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_FRONT", userPrefsInt);
                } else {
                    int userPrefsInt = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_REAR");
                    // Same cycle as for the front camera: 0→2, 1→2, 2→1 with 4K, and always 1
                    // without it.
                    if (userPrefsInt == 0 && Utils.cameraProperties.canDo4KTimelapseVideo) {
                        userPrefsInt = 1;
                    }
                    userPrefsInt += 1;
                    if (userPrefsInt > 2 || !Utils.cameraProperties.canDo4KTimelapseVideo) {
                        userPrefsInt = 1;
                    }
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_REAR", userPrefsInt);
                }

                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setTimelapseUI(true);
            }
        });
        timelapsePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO", 0);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setTimelapseUI(true);
            }
        });
        timelapseVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO", 1);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setTimelapseUI(true);
            }
        });

        timelapseDurationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is saved as an index only for user changes outside UI setup.
                // setTimelapseUI(false) refreshes the labels.
                if (!settingUpUI) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX", i);
                    setTimelapseUI(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        timelapseIntervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (!settingUpUI) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_INTERVAL_INDEX", i);
                    setTimelapseUI(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Accent Color Theme Selection
        View.OnClickListener themeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewRoundedRect clickedButton = ((ViewRoundedRect)v);
                int setColor = clickedButton.getColor();
                Globals.changeAccentColor(setColor);
                Utils.vibrateTap(v, mContext, isRecordingVideo(), false);

                // The two setup calls used at camera load rebuild the UI, so views already drawn
                // take the new accent colour.
                cameraHardwareIsLoadedPopulateUI();
                cameraHardwareIsReadyForUse();
                selectedLensButtonTag = "";

                setThemeButton();
            }
        };

        themeButton1.setOnClickListener(themeClickListener);
        themeButton2.setOnClickListener(themeClickListener);
        themeButton3.setOnClickListener(themeClickListener);
        themeButton4.setOnClickListener(themeClickListener);
        themeButton5.setOnClickListener(themeClickListener);
        themeButton6.setOnClickListener(themeClickListener);
        themeButton7.setOnClickListener(themeClickListener);
        themeButton8.setOnClickListener(themeClickListener);
        themeButton9.setOnClickListener(themeClickListener);
        themeButton10.setOnClickListener(themeClickListener);
        themeButton11.setOnClickListener(themeClickListener);
        themeButton12.setOnClickListener(themeClickListener);
        themeButton13.setOnClickListener(themeClickListener);
        themeButton14.setOnClickListener(themeClickListener);
        themeButton15.setOnClickListener(themeClickListener);
        themeButton16.setOnClickListener(themeClickListener);
        themeButton17.setOnClickListener(themeClickListener);
        themeButton18.setOnClickListener(themeClickListener);
        themeButton19.setOnClickListener(themeClickListener);
        themeButton20.setOnClickListener(themeClickListener);

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userPrefsBoolean = !Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_USE_LOCATION");
                Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_USE_LOCATION", userPrefsBoolean);
                if (mUIMainActivityInterface != null) {
                    // When the activity reports that location could not be set up, the pref is set
                    // back to false and the UI shows it off.
                    if (mUIMainActivityInterface.gpsSettingUpdated() == false)
                    {
                        Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_USE_LOCATION", false);
                    }
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setGPS();
            }
        });

        timerOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMER_INDEX", 0);
                // getTimerLengthForIndex takes no argument, so the index has to be stored first.
                timerLength = Utils.getTimerLengthForIndex();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setTimer();
            }
        });
        timer1SecondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMER_INDEX", 1);
                timerLength = Utils.getTimerLengthForIndex();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setTimer();
            }
        });
        timer3SecondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMER_INDEX", 2);
                timerLength = Utils.getTimerLengthForIndex();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setTimer();
            }
        });
        timer7SecondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMER_INDEX", 3);
                timerLength = Utils.getTimerLengthForIndex();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setTimer();
            }
        });
        timer10SecondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMER_INDEX", 4);
                timerLength = Utils.getTimerLengthForIndex();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setTimer();
            }
        });

        screenBrightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The brightness pref flips, then is applied right away.
                Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_MAX_BRIGHTNESS", !Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_MAX_BRIGHTNESS"));
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setScreenBrightness(true);
            }
        });

        cameraShutterSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0, 1, 2 and back to 0.
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("USER_PREFS_PLAY_SHUTTER_NOISE");
                userPrefsInt += 1;
                if (userPrefsInt > 2) {
                    userPrefsInt = 0;
                }
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_PLAY_SHUTTER_NOISE", userPrefsInt);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setShutterSound();
            }
        });

        volumeTriggerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userPrefsBoolean = Globals.userPrefs.getUserPrefsBoolean("ENABLE_VOLUME_TRIGGER");
                Globals.userPrefs.setUserPrefsBoolean("ENABLE_VOLUME_TRIGGER", !userPrefsBoolean);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVolumeTrigger();
            }
        });

        uiSoundsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0, 1, 2 and back to 0.
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("USER_PREFS_APP_SOUNDS_VIBRATE_SILENT");
                userPrefsInt += 1;
                if (userPrefsInt > 2) {
                    userPrefsInt = 0;
                }
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_APP_SOUNDS_VIBRATE_SILENT", userPrefsInt);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setUISounds();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the about page also hides the settings panel's assist arrow for good.
                Globals.userPrefs.setUserPrefsBoolean("HIDE_SETTINGS_PANEL_ASSIST_ARROW", true);
                Intent myIntent = new Intent(mContext, AboutPageActivity.class);
                startActivity(myIntent);
            }
        });

        stabilizationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stabilization off is stored separately for the front and rear camera.
                if (Utils.cameraProperties.isFrontCamera) {
                    boolean userPrefsBoolean = Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_FRONT_STABILIZATION_MODE_OFF");
                    Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_FRONT_STABILIZATION_MODE_OFF", !userPrefsBoolean);
                } else {
                    boolean userPrefsBoolean = Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_REAR_STABILIZATION_MODE_OFF");
                    Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_REAR_STABILIZATION_MODE_OFF", !userPrefsBoolean);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setStabilization();
            }
        });

        mirrorSelfieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    boolean userPrefsBoolean = Globals.userPrefs.getUserPrefsBoolean("MIRROR_SELFIE");
                    Globals.userPrefs.setUserPrefsBoolean("MIRROR_SELFIE", !userPrefsBoolean);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setMirrorSelfie();
            }
        });

        rotationLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userPrefsBoolean = !Globals.userPrefs.getUserPrefsBoolean("ROTATION_LOCK");
                Globals.userPrefs.setUserPrefsBoolean("ROTATION_LOCK", userPrefsBoolean);
                // The current orientation is saved when the lock turns on, and -1 when it turns
                // off.
                Globals.userPrefs.setUserPrefsInt("ROTATION_LOCK_ORIENTATON", userPrefsBoolean ? currentOrientation : -1);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setRotationLock(true);
            }
        });

        customSaveLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER")) {
                    // Open Document Activity for folder selection
                    try {
                        Intent request = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        // The chosen folder comes back in onActivityResult with this request code.
                        // The pref below is set to true as soon as the picker has been asked for.
                        startActivityForResult(request, SAVE_LOCATION_CHANGE_REQUEST_CODE);
                    } catch (Exception e) {
                        Toast.makeText(mContext, "Error opening Document Activity :(", Toast.LENGTH_SHORT).show();
                    }
                    Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER", true);
                } else {
                    // Turning custom saving off clears the stored folder URI and reloads the
                    // camera roll from the default location.
                    Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER", false);
                    Globals.userPrefs.setUserPrefsString("USER_PREFS_CUSTOM_SAVE_LOCATION_URI", "");
                    setCustomSaveLocation();
                    if (mUIMainActivityInterface != null) {
                        mUIMainActivityInterface.requestReloadCameraRoll();
                    }
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });


        // Shooting mode buttons: normal, HDR or bracketing
            singleShootingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int userPrefsInt = Utils.PHOTO_MODES.PHOTO.getValue();
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_PHOTO_MODE", userPrefsInt);
                    Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                    setNormalAndBracketingUI();
                }
            });
            hdrShootingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int userPrefsInt = Utils.PHOTO_MODES.HDR.getValue();
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_PHOTO_MODE", userPrefsInt);
                    Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                    setNormalAndBracketingUI();
                }
            });
            bracketShootingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int userPrefsInt = Utils.PHOTO_MODES.BRACKET.getValue();
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_PHOTO_MODE", userPrefsInt);
                    Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                    setNormalAndBracketingUI();
                }
            });

        // Setup Bracketing Mode
        bracketingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (settingUpUI) {
                    return;
                }

                int bIndex = i;
                // With one bracket step or none, index 0 is always used for display and storage.
                if (Utils.cameraProperties.bracketArray.size() <= 1) {
                    bIndex = 0;
                }
                // Only user-driven changes are saved, so moving the bar from code cannot overwrite
                // the stored index.
                if (b) { // don't save value if seekBar change wasn't user generated
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_BRACKET_INDEX", bIndex);
                }

                if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_PHOTO_MODE") != Utils.PHOTO_MODES.BRACKET.getValue()) {
                    bracketText.setText("±");
                } else {
                    try {
                        // One decimal place using the default locale. For example, 0.7 gives
                        // "±0.7", and some locales show a comma.
                        bracketText.setText("±" + String.format("%.1f", Utils.cameraProperties.bracketArray.get(bIndex)));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();

                    }
                }
                // The drive mode button and its copy show the same text as the bracket label.
                driveModeButtonText.setText(bracketText.getText());
                driveModeButtonTextCopy.setText(bracketText.getText());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bracket2FramesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_BRACKET_FRAME_COUNT", 2);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setNormalAndBracketingUI();
            }
        });
        bracket3FramesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_BRACKET_FRAME_COUNT", 3);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setNormalAndBracketingUI();
            }
        });
        bracket5FramesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_BRACKET_FRAME_COUNT", 5);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setNormalAndBracketingUI();
            }
        });
        bracket7FramesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_BRACKET_FRAME_COUNT", 7);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setNormalAndBracketingUI();
            }
        });

        resumeSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0, 1, 2 and back to 0.
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("RESUME_SETTINGS");
                userPrefsInt += 1;
                if (userPrefsInt > 2) {
                    userPrefsInt = 0;
                }
                Globals.userPrefs.setUserPrefsInt("RESUME_SETTINGS", userPrefsInt);
                updateResumeSettingsButton();
            }
        });

        customAspectRatioWidthEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handleCustomAspectRatioValueChange();
                }
                // Returns false so the keyboard still performs its own Done handling after the
                // value is read.
                return false;
            }
        });
        customAspectRatioHeightEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handleCustomAspectRatioValueChange();
                }
                return false;
            }
        });

        // Light Painting
        lightPaintingLengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (!settingUpUI) {
                    // Saved only for changes outside UI setup, as an index into the light painting
                    // durations.
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_LIGHT_PAINTING_TIME_INDEX", i);
                    setLightPaintingUI();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        lightPaintingLightModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_LIGHT_PAINTING_MODE", 0);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setLightPaintingUI();
                // The drive mode icon depends on the light painting mode, so it is refreshed as
                // well.
                updateDriveModeIcon();
            }
        });
        lightPaintingWaterModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_LIGHT_PAINTING_MODE", 1);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setLightPaintingUI();
                updateDriveModeIcon();
            }
        });
        lightPaintingStarsModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_LIGHT_PAINTING_MODE", 2);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setLightPaintingUI();
                updateDriveModeIcon();
            }
        });
        lightPaintingBulbModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_LIGHT_PAINTING_MODE", 3);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setLightPaintingUI();
                updateDriveModeIcon();
            }
        });
        lightPaintingLowResButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE", 0);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setLightPaintingUI();
            }
        });
        lightPaintingHighResButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE", 1);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setLightPaintingUI();
            }
        });
        lightPaintingMaxResButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE", 2);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setLightPaintingUI();
            }
        });

        imagePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("IMAGE_PLUS");
                userPrefsInt += 1;
                // Switches between 0 and 1, and the camera is notified so the change applies at
                // once.
                if (userPrefsInt > 1) {
                    userPrefsInt = 0;
                }
                Globals.userPrefs.setUserPrefsInt("IMAGE_PLUS", userPrefsInt);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setNormalAndBracketingUI();
                mUIMainActivityInterface.settingChanged();
            }
        });
        sharpnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userPrefsBoolean = !Globals.userPrefs.getUserPrefsBoolean("EDGE_MODE_ENABLED");
                Globals.userPrefs.setUserPrefsBoolean("EDGE_MODE_ENABLED", userPrefsBoolean);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setNormalAndBracketingUI();
            }
        });
        shutterPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userPrefsBoolean = !Globals.userPrefs.getUserPrefsBoolean("SHUTTER_PREVIEW");
                Globals.userPrefs.setUserPrefsBoolean("SHUTTER_PREVIEW", userPrefsBoolean);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setNormalAndBracketingUI();
                // The shutter preview setting goes to the camera at once, as Image Plus does.
                mUIMainActivityInterface.settingChanged();
            }
        });
        jpegButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleImageFormatButtonClick(0);
            }
        });
        heicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleImageFormatButtonClick(1);
            }
        });
        rawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleImageFormatButtonClick(2);
            }
        });
        jpegRAWButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleImageFormatButtonClick(3);
            }
        });
        heicRAWButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleImageFormatButtonClick(4);
            }
        });

        h264FormatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleVideoFormatButtonClick(0);
            }
        });
        h265FormatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleVideoFormatButtonClick(1);
            }
        });

        resolutionHighButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleImageResolutionButtonClick(Globals.IMAGE_RESOLUTION_STATE.HIGH.getValue());
            }
        });
        resolutionMidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleImageResolutionButtonClick(Globals.IMAGE_RESOLUTION_STATE.MID.getValue());
            }
        });
        resolutionLowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleImageResolutionButtonClick(Globals.IMAGE_RESOLUTION_STATE.ULTRA_LOW.getValue());
            }
        });

        mwbHackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userPrefsBoolean = !Globals.userPrefs.getUserPrefsBoolean("MWB_HACK");
                Globals.userPrefs.setUserPrefsBoolean("MWB_HACK", userPrefsBoolean);
                setHackButtons();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                requestCameraReset(false, false);
                // Every hack toggle resets the camera, and the instability warning is shown only
                // when turning one on.
                if (userPrefsBoolean) {
                    Utils.ProShotDialog.newInstance("", getString(R.string.hack_or_instability_warning)).show(getChildFragmentManager(), "dialog");
                }
            }
        });
        isoShrHackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userPrefsBoolean = !Globals.userPrefs.getUserPrefsBoolean("ISOSHR_HACK");
                Globals.userPrefs.setUserPrefsBoolean("ISOSHR_HACK", userPrefsBoolean);
                setHackButtons();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                requestCameraReset(false, false);
                if (userPrefsBoolean) {
                    Utils.ProShotDialog.newInstance("", getString(R.string.hack_or_instability_warning)).show(getChildFragmentManager(), "dialog");
                }
            }
        });
        manualFocusHackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userPrefsBoolean = !Globals.userPrefs.getUserPrefsBoolean("MF_HACK");
                Globals.userPrefs.setUserPrefsBoolean("MF_HACK", userPrefsBoolean);
                setHackButtons();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                requestCameraReset(false, false);
                if (userPrefsBoolean) {
                    Utils.ProShotDialog.newInstance("", getString(R.string.hack_or_instability_warning)).show(getChildFragmentManager(), "dialog");
                }
            }
        });

        rawHackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userPrefsBoolean = !Globals.userPrefs.getUserPrefsBoolean("RAW_HACK");
                Globals.userPrefs.setUserPrefsBoolean("RAW_HACK", userPrefsBoolean);
                setHackButtons();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                requestCameraReset(false, false);
                if (userPrefsBoolean) {
                    Utils.ProShotDialog.newInstance("", getString(R.string.hack_or_instability_warning)).show(getChildFragmentManager(), "dialog");
                }
            }
        });

        // This eats up click events (so they don't pass down to mViewFinder) for views which don't have onClick listeners.
        View[] viewsThatEatClicks =
                {cameraButtonsContainer,
                        navigationBarPaddingPortrait,
                        navigationBarPaddingLandscape,
                        focusOptionsContainer,
                        flashButtonsContainer,
                        wbButtonsContainer,
                        vxButtonsContainer,
                        modeUITitleText,
                        mainContainer.findViewById(R.id.modeUIUnderlineBG),
                        modeUIUnderline,
                        driveModeSettingsContainer,
                        imageFormatZoomAndECLabelsContainer,
                        imageFormatZoomAndECLabels,
                        timerButtonsContainer};
        View.OnClickListener clickEater = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //catch clicks
            }
        };
        // Each of these views gets an empty click listener, so taps on them stop there.
        for (View currentView : viewsThatEatClicks) {
            currentView.setOnClickListener(clickEater);
        }

        showHacksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once set, this pref keeps the hack buttons visible; nothing here sets it back.
                Globals.userPrefs.setUserPrefsBoolean("SHOW HACKS", true);
                updateHackButtonsVisibility();
            }
        });

        onScreenZoomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the zoom readout returns to 1x through the same animated path as the
                // lens buttons.
                setZoomTo(1f, true);
            }
        });
        onScreenECText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the exposure readout returns it to the centre of the strip, 0.5.
                setECPercent(0.5f);
            }
        });

        exitDemoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving demo mode goes through the activity's normal back handling.
                getActivity().onBackPressed();
            }
        });
    }

	//region Overrides
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		if (requestCode == SAVE_LOCATION_CHANGE_REQUEST_CODE && resultCode == Activity.RESULT_OK && mContext != null) {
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
		} else if (requestCode == SAVE_LOCATION_CHANGE_REQUEST_CODE && resultCode != Activity.RESULT_OK && Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER")) {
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
		} else if (usedWBValue == Globals.MANUAL_WB_VALUE) { //Manual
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

    public void setupUIOrientationIndependent(int devWidth, int devHeight, int newOrientation) {
        this.setupUIOrientationCalled = true;
        // This is compared before currentOrientation is overwritten, so it reflects a real change.
        // previousOrientation is saved for the same reason, because setUIOrientationPostFunc fades
        // and rotates only when the two differ.
        boolean orientationIsChanging = !(currentOrientation == newOrientation);
        previousOrientation = currentOrientation;
        currentOrientation = newOrientation;
        SetModeUISettingsContainerOffset();
        setTotalFixedBottomPaddingSize();

        float distanceFromEdge = Utils.convertDpToPixel(20);
        float minPopupDimension = Math.min(devWidth, devHeight) - distanceFromEdge;

        float popupNubSize = Utils.convertDpToPixel(PopupBackground.rightBarNubWidth);

        // in portrait the popup height is capped so it doesn't get too big; in landscape it uses the full dimension
        float maxRightBarExpandedHeight = Utils.convertDpToPixel(360);
        // Both branches of the ternary add 0, so this is min(360dp, shortest side minus 20dp). For
        // example, if 20dp is 60px and 360dp is 1080px on a 1080x2340 screen, the height is
        // min(1080, 1020) = 1020px. Landscape then overrides it below.
        rightBarExpandedHeight = Math.min(maxRightBarExpandedHeight, minPopupDimension) + (Utils.isLandscape(newOrientation) ? Utils.convertDpToPixel(0) : Utils.convertDpToPixel(0));
        if (Utils.isLandscape(newOrientation)) {
            rightBarExpandedHeight = minPopupDimension;
        }
        rightBarExpanded.getLayoutParams().height = (int) rightBarExpandedHeight;

        // Focus and AE markers are reset only on an actual orientation change, and only while one
        // of them is showing.
        if (orientationIsChanging && (focusTargetContainer.getVisibility() == View.VISIBLE || aeBrackets.getVisibility() == View.VISIBLE)) {
            resetAE();
            resetFocus();

        }

        // Transitions are removed so the re-layout for the new orientation applies at once. They
        // are put back in a posted runnable, which runs after this pass, so later content changes
        // animate again.
        imageFormatZoomAndECLabelsContainer.setLayoutTransition(null);
        imageFormatZoomAndECLabels.setLayoutTransition(null);
        resolutionButtonsContainer.setLayoutTransition(null);
        topBarLinearLayoutInnerButtons.setLayoutTransition(null);
        mHandler.post(() -> {
            imageFormatZoomAndECLabelsContainer.setLayoutTransition(layoutTransition);
            imageFormatZoomAndECLabels.setLayoutTransition(layoutTransition);
            resolutionButtonsContainer.setLayoutTransition(layoutTransition);
            topBarLinearLayoutInnerButtons.setLayoutTransition(layoutTransition);
        });
        setFlashButtons();
    }

    public void setUIOrientationPostFunc(boolean animate) {
        if (!settingUpUI) {
            setGrid(false);
            setViewfinderTouchArea();
            updateTopPillAreaAndMiscUI();

            if (previousOrientation != currentOrientation) {
                View[] fadeOutViews = new View[]{
                        mainContainer.findViewById(R.id.viewfinderItems),
                        focusIndicator,
                        levelContainer,
                        lensButtonsContainer,
                        vxModeButtonParent
                };

                ArrayList<View> viewsToFadeIn = new ArrayList<>();
                ArrayList<Float> viewAlphas = new ArrayList<>();
                for (int i = 0; i < fadeOutViews.length; i++) {
                    // Only views that are visible, not mid-animation and not transparent are
                    // faded. Their current alpha becomes the fade target.
                    if (fadeOutViews[i].getAnimation() == null && fadeOutViews[i].getVisibility() == View.VISIBLE && fadeOutViews[i].getAlpha() > 0) {
                        viewsToFadeIn.add(fadeOutViews[i]);
                        viewAlphas.add(fadeOutViews[i].getAlpha());
                    }
                }

                // The expanded right bar is only included while it is open.
                if (rightBarIsOpen && rightBarExpanded.getAnimation() == null && rightBarExpanded.getAlpha() > 0) {
                    viewsToFadeIn.add(rightBarExpanded);
                    viewAlphas.add(rightBarExpanded.getAlpha());
                }

                for (int i = 0; i < viewsToFadeIn.size(); i++) {
                    float alphaCapture = viewAlphas.get(i);

                    viewsToFadeIn.get(i).animate().cancel();
                    viewsToFadeIn.get(i).setAnimation(null);
                    // A zero-distance TranslateAnimation moves nothing, but it makes
                    // getAnimation() non-null for the length of the fade, so a second call during
                    // the fade skips this view at the checks above instead of restarting it from
                    // 0.
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0);
                    animation.setDuration(Globals.fastAnimationSpeed);
                    animation.setStartTime(System.currentTimeMillis());
                    viewsToFadeIn.get(i).setAnimation(animation);
                    viewsToFadeIn.get(i).setAlpha(0);

                    // A copy of i is needed because the lambda can only capture effectively final
                    // locals.
                    int finalI = i;
                    // The end action restores the exact captured alpha and clears the placeholder
                    // animation, so the view is left as it was before the fade.
                    viewsToFadeIn.get(i).animate().alpha(viewAlphas.get(i)).setDuration(Globals.fastAnimationSpeed).withEndAction(() -> {
                        mHandler.post(() -> {
                            viewsToFadeIn.get(finalI).clearAnimation();
                            viewsToFadeIn.get(finalI).setAlpha(alphaCapture);
                        });
                    });
                }
            }

            if (animate) {
                // orientation values: 0 = landscape, 1 = portrait, 8 = reverse landscape
                int startRotationVal;
                switch (currentOrientation) {
                    case 0:
                        // This is the rotation offset from the previous orientation to the current
                        // one. For example, portrait (1) to landscape (0) gives -90, and reverse
                        // landscape (8) to landscape gives 180. The same orientation or any other
                        // code gives 0, so nothing spins.
                        startRotationVal = previousOrientation == 1 ? -90 : previousOrientation == 8 ? 180 : 0;
                        break;
                    case 8:
                        startRotationVal = previousOrientation == 1 ? 90 : previousOrientation == 0 ? 180 : 0;
                        break;
                    default:
                        startRotationVal = previousOrientation == 0 ? 90 : previousOrientation == 8 ? -90 : 0;
                }

                View[] views = new View[]{
                        photosButtonImageView,
                        aspectRatioCustomButton,
                        aspectRatio169Button,
                        aspectRatio43Button,
                        aspectRatio11Button,
                        gridButton,
                        aeButton,
                        (View) settingsButton.getChildAt(0),
                        switchCameraButton,
                        cameraButtonParent,
                        videoShortcutButton,
                        modeUI,
                        cameraModeButtonText,
                        driveModeButtonIcon,
                        driveModeButtonText,
                        cameraModeButtonTextCopy,
                        driveModeButtonIconCopy,
                        driveModeButtonTextCopy,
                        bottomBarWBButton.getChildAt(1),
                        bottomBarFlashButton.getChildAt(1)
                };

                // Despite the name, this keeps only visible views. Every entry above must be
                // non-null, since getVisibility is called on each one.
                ArrayList<View> nonNullValues = new ArrayList<>();
                for (int i = 0; i < views.length; i++) {
                    if (views[i].getVisibility() == View.VISIBLE) //don't rotate buttons that aren't visible
                        nonNullValues.add(views[i]);
                }

                for (View item : nonNullValues) {
                    Integer startingOrientation;
                    float start = 0;
                    // The tag holds the view's base rotation as an integer string, and parseInt
                    // throws on anything else. Landscape adds 90 and reverse landscape subtracts
                    // 90. For example, tag "0" going from portrait to landscape gives start 90, so
                    // the view is set to -90+90 = 0 and then animates to 90.
                    if (item.getTag() != null) {
                        startingOrientation = Integer.parseInt(item.getTag().toString());
                        if (startingOrientation != null) {
                            start = startingOrientation;
                            if (currentOrientation == 0)
                                start = start + 90;
                            else if (currentOrientation == 8)
                                start = start - 90;
                        }
                    }

                    float finalStart = start;
                    // The view jumps to the old-orientation angle, then animates to its final
                    // angle.
                    item.setRotation(startRotationVal + finalStart);
                    item.animate().rotation(finalStart).setDuration(Globals.fastAnimationSpeed).withEndAction(() -> {
                        item.clearAnimation();
                    });
                }
            }
        }
        // The EC dial is updated even while settingUpUI is true.
        ecDial.orientation = currentOrientation;
        ecDial.invalidate();

        // The timer buttons sit 59dp above the container offset under the camera mode dial and
        // 109dp above it under the drive mode dial. They are not moved when neither dial is open.
        if (cameraModeDialIsOpen) {
            float offset = GetModeUISettingsContainerYOffset();
            timerButtonsContainer.setTranslationY(Utils.convertDpToPixel(-59) + offset);
        } else if (driveModeDialIsOpen) {
            float offset = GetModeUISettingsContainerYOffset();
            timerButtonsContainer.setTranslationY(Utils.convertDpToPixel(-109) + offset);
        }

        setAspectRatioBorders(false);
    }

    public void setUIOrientationPostPOSTFunc() {
        if (!settingUpUI) {
            updateTopPillAreaAndMiscUI();
        }

        if (rightBarIsOpen) {
            // -1 is passed while the right bar is open.
            rightBarItemMouseOver(-1);
        }
        // mContext must be an Activity, or this cast throws.
        Utils.updateGestureExclusion((Activity) mContext);
    }

    /* -------------------------------------------------- general UI handling functions --------------------------------------------------*/

    public void setupUIForPortrait() {
        int prevOrientation = currentOrientation;

        getNavBarSizeForCurrentOrientation();

        rightBarExpanded.setCarrotLocation(PopupBackground.CARROT_NONE);

        handleAnimatedRotateOfUIButtons(prevOrientation, currentOrientation);

        lensButtonsContainer.setScaleX(1);
        // The first child of lensButtonsContainer must be a FrameLayout, or this cast throws. Each
        // child's scale is reset here because reverse landscape may have flipped it to -1.
        FrameLayout frameForSingleButton = (FrameLayout) lensButtonsContainer.getChildAt(0);
        for (int i = 0; i < frameForSingleButton.getChildCount(); i++)
            frameForSingleButton.getChildAt(i).setScaleX(1);

        vxModeButtonParent.setRotation(0);
        vxModeButtonIcon.setRotation(0);

        bottomBarPanelUITitle.setRotation(0);
        cameraModeDialContainer.setRotation(0);
        driveModeDialContainer.setRotation(90);

        // Each copy counter-rotates its dial container, so the net rotation is 0 in every
        // orientation. For example, portrait is 0+0, landscape is -90+90, and reverse landscape is
        // 90-90. The drive copies do the same against 90/0/180.
        cameraModeButtonTextCopy.setRotation(0);
        driveModeButtonIconCopy.setRotation(-90);
        driveModeButtonTextCopy.setRotation(-90);

        rightBarExpandedInnerContainer.setPadding(rightBarExpandedInnerContainer.getPaddingLeft(), rightBarExpandedInnerContainer.getPaddingTop(), rightBarExpandedInnerContainer.getPaddingRight(), 0);

        wbLockButtonParent.setRotation(0);
        focusPeakingButtonParent.setRotation(0);
        focusPeakingColorButtonParent.setRotation(0);

        bottomBarTopAreaContainer.setTranslationX(0);
        bottomBarTopAreaContainer.setTranslationY(Utils.convertDpToPixel(-10));

        ecDialLowText.setRotation(0);
        ecDialHighText.setRotation(0);

        updatePositionOfCameraButtonsAndFocusDialOtherLinearLayouts();

        setupModeTicks(1);

        // The decoration lines are 1dp tall along the bottom in portrait. In landscape they are
        // 1dp wide on the right, and in reverse landscape on the left.
        FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) flashButtonsContainerDecoration.getLayoutParams());
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (Globals.oneDP); //fixed height

        FrameLayout.LayoutParams layoutParams1 = ((FrameLayout.LayoutParams) vxButtonsContainerDecoration.getLayoutParams());
        layoutParams1.gravity = Gravity.BOTTOM;
        layoutParams1.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams1.height = (int) (Globals.oneDP); //fixed height

        FrameLayout.LayoutParams layoutParams2 = ((FrameLayout.LayoutParams) focusOptionsContainerDecoration.getLayoutParams());
        layoutParams2.gravity = Gravity.BOTTOM;
        layoutParams2.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams2.height = (int) (Globals.oneDP); //fixed height

        FrameLayout.LayoutParams layoutParams3 = ((FrameLayout.LayoutParams) wbButtonsContainerDecoration.getLayoutParams());
        layoutParams3.gravity = Gravity.BOTTOM;
        layoutParams3.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams3.height = (int) (Globals.oneDP); //fixed height

        topBarContainer.setPadding((int) Utils.convertDpToPixel(4), 0, (int) Utils.convertDpToPixel(4), 0);
    }

    public void setupUIForLandscape() {
        int prevOrientation = currentOrientation;

        rightBarExpanded.setCarrotLocation(PopupBackground.CARROT_NONE);
        handleAnimatedRotateOfUIButtons(prevOrientation, currentOrientation);

        lensButtonsContainer.setScaleX(1);
        FrameLayout frameForSingleButton = (FrameLayout) lensButtonsContainer.getChildAt(0);
        for (int i = 0; i < frameForSingleButton.getChildCount(); i++)
            frameForSingleButton.getChildAt(i).setScaleX(1);

        vxModeButtonParent.setRotation(-90);
        vxModeButtonIcon.setRotation(90);

        bottomBarPanelUITitle.setRotation(-90);
        cameraModeDialContainer.setRotation(-90);
        driveModeDialContainer.setRotation(0);

        cameraModeButtonTextCopy.setRotation(90);
        driveModeButtonIconCopy.setRotation(0);
        driveModeButtonTextCopy.setRotation(0);

        rightBarExpandedInnerContainer.setPadding(rightBarExpandedInnerContainer.getPaddingLeft(), rightBarExpandedInnerContainer.getPaddingTop(), rightBarExpandedInnerContainer.getPaddingRight(), 0);

        wbLockButtonParent.setRotation(-90);
        focusPeakingButtonParent.setRotation(-90);

        bottomBarTopAreaContainer.setTranslationX(Utils.convertDpToPixel(-10));
        bottomBarTopAreaContainer.setTranslationY(0);

        updatePositionOfCameraButtonsAndFocusDialOtherLinearLayouts();

        setupModeTicks(0);

        FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) flashButtonsContainerDecoration.getLayoutParams());
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.width = (int) (Globals.oneDP); //fixed width
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams layoutParams1 = ((FrameLayout.LayoutParams) vxButtonsContainerDecoration.getLayoutParams());
        layoutParams1.gravity = Gravity.RIGHT;
        layoutParams1.width = (int) (Globals.oneDP); //fixed width
        layoutParams1.height = LinearLayout.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams layoutParams2 = ((FrameLayout.LayoutParams) focusOptionsContainerDecoration.getLayoutParams());
        layoutParams2.gravity = Gravity.RIGHT;
        layoutParams2.width = (int) (Globals.oneDP); //fixed width
        layoutParams2.height = LinearLayout.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams layoutParams3 = ((FrameLayout.LayoutParams) wbButtonsContainerDecoration.getLayoutParams());
        layoutParams3.gravity = Gravity.RIGHT;
        layoutParams3.width = (int) (Globals.oneDP); //fixed width
        layoutParams3.height = LinearLayout.LayoutParams.MATCH_PARENT;

        topBarContainer.setPadding(0, (int) Utils.convertDpToPixel(4), 0, (int) Utils.convertDpToPixel(4));
    }

    public void setupUIForReverseLandscape() {
        // cameraProperties is needed for lensList. The call retries every 100ms until it is set,
        // with no limit.
        if (Utils.cameraProperties == null) {
            mHandler.postDelayed(() -> setupUIForReverseLandscape(), 100);
            return;
        }

        int prevOrientation = currentOrientation;

        rightBarExpanded.setCarrotLocation(PopupBackground.CARROT_NONE);
        handleAnimatedRotateOfUIButtons(prevOrientation, currentOrientation);

        if (Utils.cameraProperties.lensList.size() != 2) {
            // The container and each child are both flipped. The lens order is mirrored, while
            // each child's net scale is -1 * -1 = 1, so its own content is not mirrored. This is
            // skipped when there are exactly two lenses.
            lensButtonsContainer.setScaleX(-1);
            FrameLayout frameForSingleButton = (FrameLayout) lensButtonsContainer.getChildAt(0);
            for (int i = 0; i < frameForSingleButton.getChildCount(); i++)
                frameForSingleButton.getChildAt(i).setScaleX(-1);
        }

        vxModeButtonParent.setRotation(90);
        vxModeButtonIcon.setRotation(-90);

        bottomBarPanelUITitle.setRotation(90);
        cameraModeDialContainer.setRotation(90);
        driveModeDialContainer.setRotation(180);

        cameraModeButtonTextCopy.setRotation(-90);
        driveModeButtonIconCopy.setRotation(-180);
        driveModeButtonTextCopy.setRotation(-180);

        rightBarExpandedInnerContainer.setPadding(rightBarExpandedInnerContainer.getPaddingLeft(), rightBarExpandedInnerContainer.getPaddingTop(), rightBarExpandedInnerContainer.getPaddingRight(), 0);

        wbLockButtonParent.setRotation(90);
        focusPeakingButtonParent.setRotation(90);
        focusPeakingColorButtonParent.setRotation(90);

        bottomBarTopAreaContainer.setTranslationX(Utils.convertDpToPixel(10));
        bottomBarTopAreaContainer.setTranslationY(0);

        updatePositionOfCameraButtonsAndFocusDialOtherLinearLayouts();

        setupModeTicks(8);

        FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) flashButtonsContainerDecoration.getLayoutParams());
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.width = (int) (Globals.oneDP); //fixed width
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams layoutParams1 = ((FrameLayout.LayoutParams) vxButtonsContainerDecoration.getLayoutParams());
        layoutParams1.gravity = Gravity.LEFT;
        layoutParams1.width = (int) (Globals.oneDP); //fixed width
        layoutParams1.height = LinearLayout.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams layoutParams2 = ((FrameLayout.LayoutParams) focusOptionsContainerDecoration.getLayoutParams());
        layoutParams2.gravity = Gravity.LEFT;
        layoutParams2.width = (int) (Globals.oneDP); //fixed width
        layoutParams2.height = LinearLayout.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams layoutParams3 = ((FrameLayout.LayoutParams) wbButtonsContainerDecoration.getLayoutParams());
        layoutParams3.gravity = Gravity.LEFT;
        layoutParams3.width = (int) (Globals.oneDP); //fixed width
        layoutParams3.height = LinearLayout.LayoutParams.MATCH_PARENT;

        topBarContainer.setPadding(0, (int) Utils.convertDpToPixel(4), 0, (int) Utils.convertDpToPixel(4));
    }


    /**
     * This method lays out the whole camera UI for currentOrientation: 0 is landscape, 8 is
     * reverse landscape and anything else is portrait. Every size, gravity, translation and
     * rotation is set to an absolute value. The only parts that depend on the previous state are
     * the two child-order reversals at the end.
     */
    private void updatePositionOfCameraButtonsAndFocusDialOtherLinearLayouts() {

        float focusSliderHeight = Utils.convertDpToPixel(50);

        int rotation = currentOrientation;
        boolean isFullWidth = false;

        // In landscape the bars become columns: the camera buttons on the right, the top bar on
        // the left. Text in the bottom bar is turned by -90 degrees.
        if (rotation == 0) {
            FrameLayout.LayoutParams lp;
            lp = (FrameLayout.LayoutParams) cameraButtonsContainer.getLayoutParams();
            lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            // The bar's thickness becomes its width here. Example: getBottomBarHeight() of 100 dp
            // at density 2 gives 200 px, plus the fixed bottom padding.
            lp.width = ((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize);
            cameraButtonsContainer.setLayoutParams(lp);
            cameraButtonsContainer.requestLayout();

            // These params are edited in place without setLayoutParams. They take effect at the
            // layout requested further down.
            LinearLayout[] linearLayouts = new LinearLayout[]{ //make all children fill their parent
                    cameraButtonsContainerLinearLayout,
                    wbButtonsContainerLinearLayout,
                    flashButtonsContainerLinearLayout,
                    vxSelectorLinearLayout,
                    topBarLinearLayoutOuterButtons,
                    topBarLinearLayoutInnerButtons
            };
            for (LinearLayout ll : linearLayouts) {
                int count = ll.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = ll.getChildAt(i);
                    child.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    child.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;

                }
            }
            // A height of 0 in a vertical LinearLayout lets each child's weight share out the
            // height.
            linearLayouts = new LinearLayout[]{ //children fill the width, height comes from their weight
                    flashButtonsOuterLinearLayout,
                    wbButtonsOuterLinearLayout,
                    focusSliderContainer
            };
            for (LinearLayout ll : linearLayouts) {
                for (int i = 0; i < ll.getChildCount(); i++) {
                    View child = ll.getChildAt(i);
                    child.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    child.getLayoutParams().height = 0;

                }
            }

            // The first child's tag records which order the children are in. In landscape the
            // children are reversed when that tag is "0"; in the other two branches they are
            // reversed when it has no tag. The reversal below changes which child is first, so the
            // next call reads a different tag.
            isFullWidth = (cameraButtonsContainerLinearLayout.getChildAt(0).getTag() != null && cameraButtonsContainerLinearLayout.getChildAt(0).getTag().equals("0"));
            cameraButtonsContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            int count = bottomBarTopAreaContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = bottomBarTopAreaContainer.getChildAt(i);
                child.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                child.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                if (child instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) child;
                    int vgCount = vg.getChildCount();
                    for (int k = 0; k < vgCount; k++) {
                        View childView = vg.getChildAt(k);
                        int rotationDegrees = -90;
                        if (childView instanceof TextView) {
                            // These are the parent cell's size from the last layout pass, not the
                            // MATCH_PARENT just assigned. Before the first layout they are 0,
                            // giving the text a 0 x 0 size.
                            int width = child.getWidth();
                            int height = child.getHeight();
                            // The longer side becomes the text width, so text rotated by -90 runs
                            // along the tall cell. Example: a 42 x 120 px cell gives a 120 x 42 px
                            // TextView, which fits the cell once rotated.
                            if (height > width) {
                                int buffer = width;
                                width = height;
                                height = buffer;
                            }
                            childView.getLayoutParams().width = width;
                            childView.getLayoutParams().height = height;


                            ((TextView) childView).setRotation(rotationDegrees);

                        }
                    }
                }
            }
            bottomBarTopAreaContainer.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            bottomBarTopAreaContainer.getLayoutParams().width = (int) Utils.convertDpToPixel(42);
            bottomBarTopAreaContainer.setOrientation(LinearLayout.VERTICAL);
            lp = (FrameLayout.LayoutParams) bottomBarTopAreaContainer.getLayoutParams();
            lp.gravity = Gravity.LEFT;
            bottomBarTopAreaContainer.setLayoutParams(lp);
            // The bottom area is shifted 11 dp toward the screen edge, less the fixed bottom
            // padding. The camera buttons move by half that padding, mirrored in reverse
            // landscape.
            bottomBarBottomAreaContainer.setTranslationX(Utils.convertDpToPixel(11) - Globals.totalFixedBottomPaddingSize);
            bottomBarBottomAreaContainer.setTranslationY(0);
            cameraButtonsContainerLinearLayout.setTranslationX(-Globals.totalFixedBottomPaddingSize / 2);
            cameraButtonParent.setTranslationX(-Globals.totalFixedBottomPaddingSize / 2);
            cameraButtonsContainerLinearLayout.setTranslationY(0);
            cameraButtonParent.setTranslationY(0);

            count = bottomBarBottomAreaContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = bottomBarBottomAreaContainer.getChildAt(i);

                //width to MATCH_PARENT, height from the child's weight
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) child.getLayoutParams();
                llp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The height is the container's last laid-out height times the child's weight.
                // Example: a 400 px container and a weight of 0.25 give 100 px. Before the
                // container has been laid out this is 0.
                llp.height = (int) ((float) bottomBarBottomAreaContainer.getHeight() * llp.weight);
                child.setLayoutParams(llp);


                if (child instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) child;
                    int vgCount = vg.getChildCount();
                    for (int k = 0; k < vgCount; k++) {
                        View childView = vg.getChildAt(k);
                        int rotationDegrees = -90;
                        if (childView instanceof TextView) {
                            int width = child.getWidth();
                            int height = child.getHeight();
                            if (height > width) {
                                int buffer = width;
                                width = height;
                                height = buffer;
                            }
                            childView.getLayoutParams().width = width;
                            childView.getLayoutParams().height = height;


                            // The EC dial end labels are never rotated. In reverse landscape their
                            // texts are swapped at the end of this method instead.
                            if (childView != ecDialLowText && childView != ecDialHighText)
                                ((TextView) childView).setRotation(rotationDegrees);

                        }
                    }
                }
            }

            bottomBarBottomAreaContainer.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            bottomBarBottomAreaContainer.getLayoutParams().width = (int) Utils.convertDpToPixel(42);
            bottomBarBottomAreaContainer.setOrientation(LinearLayout.VERTICAL);
            lp = (FrameLayout.LayoutParams) bottomBarBottomAreaContainer.getLayoutParams();
            lp.gravity = Gravity.RIGHT;
            bottomBarBottomAreaContainer.setLayoutParams(lp);
            cameraButtonsContainer.requestLayout();

            // Rotation is reset in case a previous call left one. The label sits one slider height
            // (50 dp) beside the focus slider.
            focusAssistMultiplierText.setRotation(0);
            focusAssistMultiplierText.setTranslationX(focusSliderHeight);
            focusAssistMultiplierText.setTranslationY(0);

            lp = (FrameLayout.LayoutParams) focusSliderContainer.getLayoutParams();
            focusSliderContainer.setOrientation(LinearLayout.VERTICAL);
            focusSliderContainerInnerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            // The second child is given a fixed 60 dp cross size and 0 along the axis, so its
            // weight sets its length.
            focusSliderContainerInnerLinearLayout.getChildAt(1).getLayoutParams().width = (int) Utils.convertDpToPixel(60);
            focusSliderContainerInnerLinearLayout.getChildAt(1).getLayoutParams().height = 0;
            // The sliders read their orientation field when drawing, so they are invalidated after
            // it changes.
            focusSlider.orientation = currentOrientation;
            focusSlider.invalidate();
            lp = (FrameLayout.LayoutParams) focusOptionsContainer.getLayoutParams();
            lp.width = (int) Utils.convertDpToPixel(60);
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            focusOptionsContainer.setLayoutParams(lp);
            focusOptionsContainer.requestLayout();
            // The margin update runs after the container's new size is set.
            updateFocusButtonsContainerMargins();

            flashButtonsOuterLinearLayout.setOrientation(LinearLayout.VERTICAL);
            flashButtonsContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            lp = (FrameLayout.LayoutParams) flashButtonsContainer.getLayoutParams();
            lp.width = (int) Utils.convertDpToPixel(60);
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            flashButtonsContainer.setLayoutParams(lp);
            flashButtonsContainer.requestLayout();
            updateFlashButtonsContainerMargins();

            wbButtonsOuterLinearLayout.setOrientation(LinearLayout.VERTICAL);
            wbButtonsContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            mwbSliderContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            mwbSliderContainerLinearLayout.getChildAt(1).getLayoutParams().width = (int) Utils.convertDpToPixel(60);
            mwbSliderContainerLinearLayout.getChildAt(1).getLayoutParams().height = 0;
            mwbSlider.orientation = currentOrientation;
            mwbSlider.invalidate();
            lp = (FrameLayout.LayoutParams) wbButtonsContainer.getLayoutParams();
            lp.width = (int) Utils.convertDpToPixel(60);
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            wbButtonsContainer.setLayoutParams(lp);
            wbButtonsContainer.requestLayout();
            updateWBButtonsContainerMargins();

            vxSelectorLinearLayout.setOrientation(LinearLayout.VERTICAL);
            lp = (FrameLayout.LayoutParams) vxButtonsContainer.getLayoutParams();
            lp.width = (int) Utils.convertDpToPixel(60);
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            vxButtonsContainer.setLayoutParams(lp);
            vxButtonsContainer.requestLayout();

            topBarLinearLayoutOuterButtons.setOrientation(LinearLayout.VERTICAL);
            topBarLinearLayoutInnerButtons.setOrientation(LinearLayout.VERTICAL);
            lp = (FrameLayout.LayoutParams) topBarContainer.getLayoutParams();
            lp.gravity = Gravity.LEFT;
            lp.width = (int) Utils.convertDpToPixel(48);
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            topBarContainer.setLayoutParams(lp);
            topBarContainer.requestLayout();

            // The arrow container is offset by 2.33 slider heights. Example: 50 px x 2.33 = 116.5
            // px at density 1. It is also turned to match the column layout.
            mfAssistArrowContainer.setTranslationX(-focusSliderHeight * 2.33f);
            mfAssistArrowContainer.setTranslationY(0);
            mfAssistArrowContainer.setRotation(-90);
            mfAssistArrowContainer.requestLayout();
        } else if (rotation == 8) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cameraButtonsContainer.getLayoutParams();
            lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.width = ((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize);
            cameraButtonsContainer.setLayoutParams(lp);
            cameraButtonsContainer.requestLayout();


            LinearLayout[] linearLayouts = new LinearLayout[]{ //make all children fill their parent
                    cameraButtonsContainerLinearLayout,
                    wbButtonsContainerLinearLayout,
                    flashButtonsContainerLinearLayout,
                    vxSelectorLinearLayout,
                    topBarLinearLayoutOuterButtons,
                    topBarLinearLayoutInnerButtons
            };
            for (LinearLayout ll : linearLayouts) {
                int count = ll.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = ll.getChildAt(i);
                    child.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    child.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;

                }
            }
            linearLayouts = new LinearLayout[]{ //children fill the width, height comes from their weight
                    flashButtonsOuterLinearLayout,
                    wbButtonsOuterLinearLayout,
                    focusSliderContainer
            };
            for (LinearLayout ll : linearLayouts) {
                for (int i = 0; i < ll.getChildCount(); i++) {
                    View child = ll.getChildAt(i);
                    child.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    child.getLayoutParams().height = 0;

                }
            }

            // This uses the same no-tag rule as portrait, unlike the "0" tag check in landscape.
            isFullWidth = (cameraButtonsContainerLinearLayout.getChildAt(0).getTag() == null);
            cameraButtonsContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            int count = bottomBarTopAreaContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = bottomBarTopAreaContainer.getChildAt(i);
                child.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                child.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                if (child instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) child;
                    int vgCount = vg.getChildCount();
                    for (int k = 0; k < vgCount; k++) {
                        View childView = vg.getChildAt(k);
                        // Text turns +90 here, the opposite of landscape, so it still reads along
                        // the column.
                        int rotationDegrees = 90;
                        if (childView instanceof TextView) {
                            int width = child.getWidth();
                            int height = child.getHeight();
                            if (height > width) {
                                int buffer = width;
                                width = height;
                                height = buffer;
                            }
                            childView.getLayoutParams().width = width;
                            childView.getLayoutParams().height = height;


                            ((TextView) childView).setRotation(rotationDegrees);

                        }
                    }
                }
            }
            bottomBarTopAreaContainer.setOrientation(LinearLayout.VERTICAL);
            bottomBarTopAreaContainer.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            bottomBarTopAreaContainer.getLayoutParams().width = (int) Utils.convertDpToPixel(42);
            lp = (FrameLayout.LayoutParams) bottomBarTopAreaContainer.getLayoutParams();
            lp.gravity = Gravity.RIGHT;
            bottomBarTopAreaContainer.setLayoutParams(lp);
            // This is the landscape offset with the sign flipped, toward the other screen edge.
            bottomBarBottomAreaContainer.setTranslationX(-Utils.convertDpToPixel(11) + Globals.totalFixedBottomPaddingSize);
            bottomBarBottomAreaContainer.setTranslationY(0);
            cameraButtonsContainerLinearLayout.setTranslationX(Globals.totalFixedBottomPaddingSize / 2);
            cameraButtonParent.setTranslationX(Globals.totalFixedBottomPaddingSize / 2);
            cameraButtonsContainerLinearLayout.setTranslationY(0);
            cameraButtonParent.setTranslationY(0);


            count = bottomBarBottomAreaContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = bottomBarBottomAreaContainer.getChildAt(i);

                //width to MATCH_PARENT, height from the child's weight
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) child.getLayoutParams();
                llp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The height comes from the container height times the weight, as in landscape. It
                // is 0 before the first layout.
                llp.height = (int) ((float) bottomBarBottomAreaContainer.getHeight() * llp.weight);
                child.setLayoutParams(llp);


                if (child instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) child;
                    int vgCount = vg.getChildCount();
                    for (int k = 0; k < vgCount; k++) {
                        View childView = vg.getChildAt(k);
                        int rotationDegrees = 90;
                        if (childView instanceof TextView) {
                            int width = child.getWidth();
                            int height = child.getHeight();
                            if (height > width) {
                                int buffer = width;
                                width = height;
                                height = buffer;
                            }
                            childView.getLayoutParams().width = width;
                            childView.getLayoutParams().height = height;


                            // The EC dial end labels stay unrotated; their texts are swapped at
                            // the end instead.
                            if (childView != ecDialLowText && childView != ecDialHighText)
                                ((TextView) childView).setRotation(rotationDegrees);

                        }
                    }
                }
            }
            bottomBarBottomAreaContainer.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            bottomBarBottomAreaContainer.getLayoutParams().width = (int) Utils.convertDpToPixel(42);
            bottomBarBottomAreaContainer.setOrientation(LinearLayout.VERTICAL);
            lp = (FrameLayout.LayoutParams) bottomBarBottomAreaContainer.getLayoutParams();
            lp.gravity = Gravity.LEFT;
            bottomBarBottomAreaContainer.setLayoutParams(lp);
            cameraButtonsContainer.requestLayout();

            focusAssistMultiplierText.setRotation(0);
            // The label is placed one slider height on the side opposite to landscape.
            focusAssistMultiplierText.setTranslationX(-focusSliderHeight);
            focusAssistMultiplierText.setTranslationY(0);

            focusSliderContainer.setOrientation(LinearLayout.VERTICAL);
            focusSliderContainerInnerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            focusSliderContainerInnerLinearLayout.getChildAt(1).getLayoutParams().width = (int) Utils.convertDpToPixel(60);
            focusSliderContainerInnerLinearLayout.getChildAt(1).getLayoutParams().height = 0;
            focusSlider.orientation = currentOrientation;
            focusSlider.invalidate();
            lp = (FrameLayout.LayoutParams) focusOptionsContainer.getLayoutParams();
            lp.width = (int) Utils.convertDpToPixel(60);
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            focusOptionsContainer.setLayoutParams(lp);
            focusOptionsContainer.requestLayout();
            updateFocusButtonsContainerMargins();

            flashButtonsOuterLinearLayout.setOrientation(LinearLayout.VERTICAL);
            flashButtonsContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            lp = (FrameLayout.LayoutParams) flashButtonsContainer.getLayoutParams();
            lp.width = (int) Utils.convertDpToPixel(60);
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            flashButtonsContainer.setLayoutParams(lp);
            flashButtonsContainer.requestLayout();
            updateFlashButtonsContainerMargins();

            wbButtonsOuterLinearLayout.setOrientation(LinearLayout.VERTICAL);
            wbButtonsContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            mwbSliderContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            mwbSliderContainerLinearLayout.getChildAt(1).getLayoutParams().width = (int) Utils.convertDpToPixel(60);
            mwbSliderContainerLinearLayout.getChildAt(1).getLayoutParams().height = 0;
            mwbSlider.orientation = currentOrientation;
            mwbSlider.invalidate();
            lp = (FrameLayout.LayoutParams) wbButtonsContainer.getLayoutParams();
            lp.width = (int) Utils.convertDpToPixel(60);
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            wbButtonsContainer.setLayoutParams(lp);
            wbButtonsContainer.requestLayout();
            updateWBButtonsContainerMargins();

            vxSelectorLinearLayout.setOrientation(LinearLayout.VERTICAL);
            lp = (FrameLayout.LayoutParams) vxButtonsContainer.getLayoutParams();
            lp.width = (int) Utils.convertDpToPixel(60);
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            vxButtonsContainer.setLayoutParams(lp);
            vxButtonsContainer.requestLayout();

            topBarLinearLayoutOuterButtons.setOrientation(LinearLayout.VERTICAL);
            topBarLinearLayoutInnerButtons.setOrientation(LinearLayout.VERTICAL);
            lp = (FrameLayout.LayoutParams) topBarContainer.getLayoutParams();
            lp.gravity = Gravity.RIGHT;
            lp.width = (int) Utils.convertDpToPixel(48);
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            topBarContainer.setLayoutParams(lp);
            topBarContainer.requestLayout();

            // This is the landscape arrow offset and rotation, mirrored.
            mfAssistArrowContainer.setTranslationX(focusSliderHeight * 2.33f);
            mfAssistArrowContainer.setTranslationY(0);
            mfAssistArrowContainer.setRotation(90);
            mfAssistArrowContainer.requestLayout();
        } else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cameraButtonsContainer.getLayoutParams();
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            // In portrait the bar thickness is a height, the bottom bar height in px plus the
            // fixed bottom padding.
            lp.height = ((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize);

            cameraButtonsContainer.setLayoutParams(lp);

            LinearLayout[] linearLayouts = new LinearLayout[]{ //make all children fill their parent
                    cameraButtonsContainerLinearLayout,
                    wbButtonsContainerLinearLayout,
                    flashButtonsContainerLinearLayout,
                    vxSelectorLinearLayout,
                    topBarLinearLayoutOuterButtons,
                    topBarLinearLayoutInnerButtons
            };
            for (LinearLayout ll : linearLayouts) {
                int count = ll.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = ll.getChildAt(i);
                    child.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    child.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;

                }
            }
            // A width of 0 in a horizontal LinearLayout lets the weights share out the width.
            linearLayouts = new LinearLayout[]{ //children fill the height, width comes from their weight
                    flashButtonsOuterLinearLayout,
                    wbButtonsOuterLinearLayout,
                    focusSliderContainer
            };
            for (LinearLayout ll : linearLayouts) {
                for (int i = 0; i < ll.getChildCount(); i++) {
                    View child = ll.getChildAt(i);
                    child.getLayoutParams().width = 0;
                    child.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                }
            }
            isFullWidth = (cameraButtonsContainerLinearLayout.getChildAt(0).getTag() == null);
            cameraButtonsContainerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

            int count = bottomBarTopAreaContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = bottomBarTopAreaContainer.getChildAt(i);
                child.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                child.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                if (child instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) child;
                    int vgCount = vg.getChildCount();
                    for (int k = 0; k < vgCount; k++) {
                        View childView = vg.getChildAt(k);

                        if (childView instanceof TextView) {
                            // WRAP_CONTENT and a rotation of 0 replace the fixed sizes and
                            // rotation set by a landscape call.
                            childView.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
                            childView.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
                            ((TextView) childView).setRotation(0);

                        }
                    }
                }
            }

            //do bottom bar top
            bottomBarTopAreaContainer.setOrientation(LinearLayout.HORIZONTAL);
            bottomBarTopAreaContainer.getLayoutParams().height = (int) Utils.convertDpToPixel(42);
            bottomBarTopAreaContainer.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp = (FrameLayout.LayoutParams) bottomBarTopAreaContainer.getLayoutParams();
            lp.gravity = Gravity.TOP;
            bottomBarTopAreaContainer.setLayoutParams(lp);
            //now set translations for other linearlayouts


            bottomBarBottomAreaContainer.setTranslationX(0);
            // The bottom area moves down by 11 dp less the fixed padding. The camera buttons move
            // up by half the padding.
            bottomBarBottomAreaContainer.setTranslationY(Utils.convertDpToPixel(11) - Globals.totalFixedBottomPaddingSize);
            cameraButtonsContainerLinearLayout.setTranslationX(0);
            cameraButtonParent.setTranslationX(0);
            cameraButtonsContainerLinearLayout.setTranslationY(-(Globals.totalFixedBottomPaddingSize / 2));
            cameraButtonParent.setTranslationY((-(Globals.totalFixedBottomPaddingSize / 2)));


            count = bottomBarBottomAreaContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = bottomBarBottomAreaContainer.getChildAt(i);

                //width from the child's weight, height to MATCH_PARENT
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) child.getLayoutParams();
                llp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                // The width comes from the container's last laid-out width times the weight.
                // Example: 1080 px x 0.25 = 270 px.
                llp.width = (int) ((float) bottomBarBottomAreaContainer.getWidth() * llp.weight);


                child.setLayoutParams(llp);
                if (child instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) child;
                    int vgCount = vg.getChildCount();
                    for (int k = 0; k < vgCount; k++) {
                        View childView = vg.getChildAt(k);
                        if (childView instanceof TextView) {
                            childView.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
                            childView.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
                            // The EC dial end labels keep whatever rotation they already have.
                            if (childView != ecDialLowText && childView != ecDialHighText)
                                ((TextView) childView).setRotation(0);

                        }
                    }
                }
            }
            bottomBarBottomAreaContainer.setOrientation(LinearLayout.HORIZONTAL);
            bottomBarBottomAreaContainer.getLayoutParams().height = (int) Utils.convertDpToPixel(42);
            bottomBarBottomAreaContainer.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp = (FrameLayout.LayoutParams) bottomBarBottomAreaContainer.getLayoutParams();
            lp.gravity = Gravity.BOTTOM;
            bottomBarBottomAreaContainer.setLayoutParams(lp);
            cameraButtonsContainer.requestLayout();

            focusAssistMultiplierText.setRotation(0);
            focusAssistMultiplierText.setTranslationX(0);
            focusAssistMultiplierText.setTranslationY(focusSliderHeight);

            focusSliderContainer.setOrientation(LinearLayout.HORIZONTAL);
            focusSliderContainerInnerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The second child gets a 60 dp height and a weight-driven width, the landscape values
            // transposed.
            focusSliderContainerInnerLinearLayout.getChildAt(1).getLayoutParams().width = 0;
            focusSliderContainerInnerLinearLayout.getChildAt(1).getLayoutParams().height = (int) Utils.convertDpToPixel(60);
            focusSlider.orientation = currentOrientation;
            focusSlider.invalidate();
            lp = (FrameLayout.LayoutParams) focusOptionsContainer.getLayoutParams();
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = (int) Utils.convertDpToPixel(60);
            focusOptionsContainer.setLayoutParams(lp);
            focusOptionsContainer.requestLayout();
            updateFocusButtonsContainerMargins();

            flashButtonsOuterLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            flashButtonsContainerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            lp = (FrameLayout.LayoutParams) flashButtonsContainer.getLayoutParams();
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = (int) Utils.convertDpToPixel(60);
            flashButtonsContainer.setLayoutParams(lp);
            flashButtonsContainer.requestLayout();
            updateFlashButtonsContainerMargins();

            wbButtonsOuterLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            wbButtonsContainerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            mwbSliderContainerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            mwbSliderContainerLinearLayout.getChildAt(1).getLayoutParams().width = 0;
            mwbSliderContainerLinearLayout.getChildAt(1).getLayoutParams().height = (int) Utils.convertDpToPixel(60);
            mwbSlider.orientation = currentOrientation;
            mwbSlider.invalidate();
            lp = (FrameLayout.LayoutParams) wbButtonsContainer.getLayoutParams();
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = (int) Utils.convertDpToPixel(60);
            wbButtonsContainer.setLayoutParams(lp);
            wbButtonsContainer.requestLayout();
            updateWBButtonsContainerMargins();

            vxSelectorLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            lp = (FrameLayout.LayoutParams) vxButtonsContainer.getLayoutParams();
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = (int) Utils.convertDpToPixel(60);
            vxButtonsContainer.setLayoutParams(lp);
            vxButtonsContainer.requestLayout();

            topBarLinearLayoutOuterButtons.setOrientation(LinearLayout.HORIZONTAL);
            topBarLinearLayoutInnerButtons.setOrientation(LinearLayout.HORIZONTAL);
            lp = (FrameLayout.LayoutParams) topBarContainer.getLayoutParams();
            lp.gravity = Gravity.TOP;
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = (int) Utils.convertDpToPixel(48);
            topBarContainer.setLayoutParams(lp);
            topBarContainer.requestLayout();

            mfAssistArrowContainer.setTranslationX(0);
            // The arrow container sits 2.33 slider heights above, with no rotation.
            mfAssistArrowContainer.setTranslationY(-focusSliderHeight * 2.33f);
            mfAssistArrowContainer.setRotation(0);
            mfAssistArrowContainer.requestLayout();
        }
        updateLensAndFocusBarPositions();
        // The lens and focus bar positions are updated now and on three more handler passes. The
        // sizes set above only apply after a layout pass, so the first calls may read stale sizes.
        mHandler.post(() -> {
            updateLensAndFocusBarPositions();
            mHandler.post(() -> {
                updateLensAndFocusBarPositions();
                mHandler.post(() -> {
                    updateLensAndFocusBarPositions();
                });
            });
        });


        // Each highlight child copies the size of the top area child at the same index. The top
        // area must have at least as many children as the highlight container, or getChildAt
        // returns null here. This runs before any reversal, and both containers are reversed
        // together, so the indexes stay aligned.
        int count = bottomBarTopAreaHighlightContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = bottomBarTopAreaHighlightContainer.getChildAt(i);

            //copy the size of the matching child of the top area
            child.getLayoutParams().width = bottomBarTopAreaContainer.getChildAt(i).getLayoutParams().width;
            child.getLayoutParams().height = bottomBarTopAreaContainer.getChildAt(i).getLayoutParams().height;


        }

        // The highlight strip is 23 dp thick. In landscape it is a left column, moved to the right
        // in reverse landscape; in portrait it is a top row.
        if (Utils.isLandscape(currentOrientation)) {
            bottomBarTopAreaHighlightContainer.getLayoutParams().width = (int) Utils.convertDpToPixel(23);
            bottomBarTopAreaHighlightContainer.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomBarTopAreaHighlightContainer.getLayoutParams();
            lp.gravity = Gravity.LEFT;
            if (currentOrientation == 8) lp.gravity = Gravity.RIGHT;
            bottomBarTopAreaHighlightContainer.setLayoutParams(lp);
        } else {
            bottomBarTopAreaHighlightContainer.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            bottomBarTopAreaHighlightContainer.getLayoutParams().height = (int) Utils.convertDpToPixel(23);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomBarTopAreaHighlightContainer.getLayoutParams();
            lp.gravity = Gravity.TOP;
            bottomBarTopAreaHighlightContainer.setLayoutParams(lp);
        }
        // The highlight container takes the top area's orientation so its children line up with
        // the ones they highlight.
        bottomBarTopAreaHighlightContainer.setOrientation(bottomBarTopAreaContainer.getOrientation());

        // Each listed layout has its children removed and re-added back to front. A LinearLayout
        // places children in the order they were added, so this mirrors the row or column. A
        // second reversal restores the first order.
        if (isFullWidth) { //we need to reverse the ordering of all the child views in the linearlayouts


            LinearLayout[] linearLayouts = new LinearLayout[]{
                    cameraButtonsContainerLinearLayout,
                    bottomBarTopAreaContainer,
                    bottomBarBottomAreaContainer,
                    bottomBarTopAreaHighlightContainer,
                    focusSliderContainer,
                    focusSliderContainerInnerLinearLayout,
                    flashButtonsOuterLinearLayout,
                    flashButtonsContainerLinearLayout,
                    wbButtonsOuterLinearLayout,
                    wbButtonsContainerLinearLayout,
                    mwbSliderContainerLinearLayout,
                    vxSelectorLinearLayout,
                    topBarLinearLayoutOuterButtons,
                    topBarLinearLayoutInnerButtons
            };

            ArrayList<View> viewList = new ArrayList<>();
            for (LinearLayout ll : linearLayouts) {
                viewList.clear();
                for (int i = 0; i < ll.getChildCount(); i++)
                    viewList.add(ll.getChildAt(i));

                ll.removeAllViews();

                //re-add the children in reverse order:
                for (int i = viewList.size() - 1; i >= 0; i--) {
                    ll.addView(viewList.get(i));
                }


            }

        }
        // In reverse landscape the jpeg button must not be the first child; in every other
        // orientation it must be. The swap runs only when that rule is broken, so repeated calls
        // in one orientation never flip the labels back.
        if ((currentOrientation == 8 && imageFormatZoomAndECLabels.getChildAt(0) == jpegButton) || (currentOrientation != 8 && imageFormatZoomAndECLabels.getChildAt(0) != jpegButton)) {
            //switch the jpeg/zoom box to the other side

            //zoom text & EV compensation animations are saved so they can be restarted after the views are re-added:

            Animation animZoom = onScreenZoomText.getAnimation();
            Animation animEC = onScreenECText.getAnimation();

            LinearLayout[] linearLayouts = new LinearLayout[]{
                    imageFormatZoomAndECLabels,
                    resolutionButtonsContainer
            };
            ArrayList<View> viewList = new ArrayList<>();
            for (LinearLayout ll : linearLayouts) {
                viewList.clear();
                for (int i = 0; i < ll.getChildCount(); i++)
                    viewList.add(ll.getChildAt(i));

                ll.removeAllViews();

                //re-add the children in reverse order:
                for (int i = viewList.size() - 1; i >= 0; i--) {
                    ll.addView(viewList.get(i));
                }


            }
            // The saved animations are restarted on the next handler pass, after the re-add. Their
            // duration is set to 0, so each label jumps to the animation's end state instead of
            // replaying it.
            mHandler.post(() -> {
                if (animZoom != null) {
                    animZoom.setDuration(0);
                    onScreenZoomText.startAnimation(animZoom);
                }
                if (animEC != null) {
                    animEC.setDuration(0);
                    onScreenECText.startAnimation(animEC);
                }
            });
        }


        // The icons and slider end labels are first reset to the normal order, then swapped only
        // for reverse landscape. Because each call starts from the defaults, repeated calls do not
        // toggle them.
        focusNearIcon.setImageDrawable(mContext.getDrawable(R.drawable.macro2));
        focusFarIcon.setImageDrawable(mContext.getDrawable(R.drawable.far2));

        ecDialLowText.setText("-");
        ecDialHighText.setText("+");
        minMWBText.setText("1500");
        maxMWBText.setText("9900");

        // Reverse landscape runs the focus slider, EC dial and manual white balance slider the
        // other way. Their end icons and labels are swapped to match.
        if (currentOrientation == 8) {

            focusNearIcon.setImageDrawable(mContext.getDrawable(R.drawable.far2));
            focusFarIcon.setImageDrawable(mContext.getDrawable(R.drawable.macro2));

            ecDialLowText.setText("+");
            ecDialHighText.setText("-");
            minMWBText.setText("9900");
            maxMWBText.setText("1500");
        }


    }


    /**
     * Moves the four option bar containers next to the camera buttons. Orientation 0 offsets along
     * X, orientation 8 uses the bottom bar height, and every other orientation offsets along Y.
     */
    private void updateLensAndFocusBarPositions() {
        final int cameraButtonsContainerLoc[] = new int[2];
        final int mainContainerLoc[] = new int[2];
        final int[] resultingLoc = new int[2];
        cameraButtonsContainer.getLocationInWindow(cameraButtonsContainerLoc);
        mainContainer.getLocationInWindow(mainContainerLoc);
        // Both locations are window coordinates, so their difference is the buttons container's
        // offset inside mainContainer. For example, 1000 - 40 = 960 px; if 60 dp converts to 120
        // px, the bars sit at 840 px.
        resultingLoc[0] = cameraButtonsContainerLoc[0] - mainContainerLoc[0];
        resultingLoc[1] = cameraButtonsContainerLoc[1] - mainContainerLoc[1];
        if (currentOrientation == 0) {
            focusOptionsContainer.setTranslationX(resultingLoc[0] - Utils.convertDpToPixel(60f));
            focusOptionsContainer.setTranslationY(0f);

            flashButtonsContainer.setTranslationX(resultingLoc[0] - Utils.convertDpToPixel(60f));
            flashButtonsContainer.setTranslationY(0f);

            wbButtonsContainer.setTranslationX(resultingLoc[0] - Utils.convertDpToPixel(60f));
            wbButtonsContainer.setTranslationY(0f);

            vxButtonsContainer.setTranslationX(resultingLoc[0] - Utils.convertDpToPixel(60f));
            vxButtonsContainer.setTranslationY(0f);
        } else if (currentOrientation == 8) {
            // Only the bar height goes through convertDpToPixel; totalFixedBottomPaddingSize is
            // added as it is.
            focusOptionsContainer.setTranslationX(Utils.convertDpToPixel(getBottomBarHeight()) + Globals.totalFixedBottomPaddingSize);
            focusOptionsContainer.setTranslationY(0f);

            flashButtonsContainer.setTranslationX(Utils.convertDpToPixel(getBottomBarHeight()) + Globals.totalFixedBottomPaddingSize);
            flashButtonsContainer.setTranslationY(0f);

            wbButtonsContainer.setTranslationX(Utils.convertDpToPixel(getBottomBarHeight()) + Globals.totalFixedBottomPaddingSize);
            wbButtonsContainer.setTranslationY(0f);

            vxButtonsContainer.setTranslationX(Utils.convertDpToPixel(getBottomBarHeight()) + Globals.totalFixedBottomPaddingSize);
            vxButtonsContainer.setTranslationY(0f);
        } else {
            focusOptionsContainer.setTranslationX(0f);
            focusOptionsContainer.setTranslationY(resultingLoc[1] - Utils.convertDpToPixel(60f));

            flashButtonsContainer.setTranslationX(0f);
            flashButtonsContainer.setTranslationY(resultingLoc[1] - Utils.convertDpToPixel(60f));

            wbButtonsContainer.setTranslationX(0f);
            wbButtonsContainer.setTranslationY(resultingLoc[1] - Utils.convertDpToPixel(60f));

            vxButtonsContainer.setTranslationX(0f);
            vxButtonsContainer.setTranslationY(resultingLoc[1] - Utils.convertDpToPixel(60f));
        }
    }

    /**
     * Shows exactly one of the two padding views and sizes it to the navigation bar, never smaller
     * than totalFixedBottomPaddingSize.
     */
    public void setNavigationBarBackground() {
        //ProShot nav bar background
        if (Utils.isLandscape(currentOrientation)) {
            FrameLayout.LayoutParams navigationBarParams = (FrameLayout.LayoutParams) navigationBarPaddingLandscape.getLayoutParams();
            Point navBarSize = getNavBarSizeForCurrentOrientation();
            int dim = Math.max(navBarSize.x, navBarSize.y);
            // With cameraButtonsContainerBottomPadding at 3, the two dp terms cancel exactly (both
            // are truncated to int before subtracting), so the width is max(dim,
            // totalFixedBottomPaddingSize). A 0 px bar gives the fixed padding.
            navigationBarParams.width = (int)Math.max(dim + (int) Utils.convertDpToPixel(cameraButtonsContainerBottomPadding) - (int) Utils.convertDpToPixel(3), Globals.totalFixedBottomPaddingSize);
            navigationBarParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            navigationBarParams.gravity = Gravity.RIGHT;
            // In orientation 8 the padding moves to the left edge when the navigation bar can
            // appear there.
            if (currentOrientation == 8 && Utils.canNavBarAppearOnTheLeft()) {
                navigationBarParams.gravity = Gravity.LEFT;
            }

            navigationBarPaddingLandscape.setLayoutParams(navigationBarParams);

            //Make sure we're visible
            navigationBarPaddingPortrait.setVisibility(View.GONE);
            navigationBarPaddingLandscape.setVisibility(View.VISIBLE);
        } else {
            Point navBarSize = getNavBarSizeForCurrentOrientation();
            ViewGroup.LayoutParams layoutParams = navigationBarPaddingPortrait.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            // Portrait uses only the bar's y size, with the same cancelling 3 dp terms and the
            // same minimum.
            layoutParams.height = (int)Math.max(navBarSize.y + (int) Utils.convertDpToPixel(cameraButtonsContainerBottomPadding) - (int) Utils.convertDpToPixel(3), Globals.totalFixedBottomPaddingSize);
            navigationBarPaddingPortrait.setLayoutParams(layoutParams);

            //Make sure we're visible
            navigationBarPaddingPortrait.setVisibility(View.VISIBLE);
            navigationBarPaddingLandscape.setVisibility(View.GONE);
        }
    }

    /**
     * Rotates and places the dial labels and mode icons. Orientation 0 angles are the 1/8 angles
     * plus 180: -28.5 + 180 = 151.5, and for icons in orientation 8, -95 + 180 = 85.
     */
    private void setupModeTicks(int orientation) {
        // Only P, C1 and C2 are made visible here; the visibility of Auto and M is left unchanged.
        modeDialLabelP.setVisibility(View.VISIBLE);
        modeDialLabelC1.setVisibility(View.VISIBLE);
        modeDialLabelC2.setVisibility(View.VISIBLE);

        // Orientation 0 sets rotations only, so label translations keep their previous values.
        // Orientations other than 0, 1 and 8 leave the labels untouched.
        if (orientation == 0) {

            modeDialLabelAuto.setRotation(187);
            modeDialLabelP.setRotation(151.5f);
            modeDialLabelM.setRotation(124f);
            modeDialLabelC1.setRotation(90);
            modeDialLabelC2.setRotation(56);

        } else if (orientation == 1 || orientation == 8) {

            modeDialLabelAuto.setRotation(7);
            modeDialLabelP.setRotation(-28.5f);
            modeDialLabelM.setRotation(-56f);
            modeDialLabelC1.setRotation(-90);
            modeDialLabelC2.setRotation(-124);

            modeDialLabelAuto.setTranslationX(Utils.convertDpToPixel(118f));
            modeDialLabelAuto.setTranslationY(Utils.convertDpToPixel(9));

            modeDialLabelP.setTranslationX(Utils.convertDpToPixel(76f));
            modeDialLabelP.setTranslationY(Utils.convertDpToPixel(17.5f));

            modeDialLabelM.setTranslationX(Utils.convertDpToPixel(28f));
            modeDialLabelM.setTranslationY(Utils.convertDpToPixel(57f));

            modeDialLabelC1.setTranslationX(Utils.convertDpToPixel(8f));
            modeDialLabelC1.setTranslationY(Utils.convertDpToPixel(117.5f));

            modeDialLabelC2.setTranslationX(Utils.convertDpToPixel(22.5f));
            modeDialLabelC2.setTranslationY(Utils.convertDpToPixel(173));
        }

        if (orientation == 8) {
            // Orientation 8 rotates four icons only; the light painting icon's rotation and all
            // icon translations keep their previous values.
            photoModeIcon.setRotation(85);
            videoModeIcon.setRotation(114);
            slomoModeIcon.setRotation(147);
            timelapseModeIcon.setRotation(209);
        } else {
            photoModeIcon.setRotation(-95);
            videoModeIcon.setRotation(-66);
            slomoModeIcon.setRotation(-33);
            lightPaintingModeIcon.setRotation(-12);
            timelapseModeIcon.setRotation(29);

            photoModeIcon.setTranslationX(Utils.convertDpToPixel(0));
            photoModeIcon.setTranslationY(Utils.convertDpToPixel(122f));

            videoModeIcon.setTranslationX(Utils.convertDpToPixel(10));
            videoModeIcon.setTranslationY(Utils.convertDpToPixel(61));

            slomoModeIcon.setTranslationX(Utils.convertDpToPixel(47));
            slomoModeIcon.setTranslationY(Utils.convertDpToPixel(14));

            lightPaintingModeIcon.setTranslationX(Utils.convertDpToPixel(108));
            lightPaintingModeIcon.setTranslationY(Utils.convertDpToPixel(-2.5f));

            timelapseModeIcon.setTranslationX(Utils.convertDpToPixel(162));
            timelapseModeIcon.setTranslationY(Utils.convertDpToPixel(11.5f));
        }
    }

    /**
     * Toggles the camera mode dial. Each guard below returns early, so while a bar is open a tap
     * only closes that bar (right bar first, then MF, flash, WB, VX) and a second tap is needed to
     * reach the dial.
     */
    private void openCloseCameraModeDial(boolean ignoreOpenDriveModeDial) {
        if (isDraggingAEPoint || isDraggingFocusPoint) {
            return;
        }

        if (rightBarIsOpen) {
            openCloseRightBar(false);
            return;
        }
        if (isMFBarShowing) {
            closeFocusBar(true, false);
            return;
        }
        if (isFlashBarShowing) {
            closeFlashBar(true, false);
            return;
        }
        if (isWBBarShowing) {
            closeWBBar(true, false);
            return;
        }
        if (isVXBarShowing) {
            closeVXBar(true, false);
            return;
        }

        //Animation has ended?
        if ((cameraModeDialTicks.getAnimation() != null && !cameraModeDialTicks.getAnimation().hasEnded())
        ||(driveModeDialTicks.getAnimation() != null && !driveModeDialTicks.getAnimation().hasEnded())) {
            //Not ended, try again shortly
            mHandler.postDelayed(() -> {
                // Retries with the same argument every 50 ms while either ticks view still reports
                // an unfinished Animation. The drag and bar guards are checked again on each
                // retry.
                openCloseCameraModeDial(ignoreOpenDriveModeDial);
            }, 50);
            return;
        }

        // Closes the drive dial first, passing true so the nested call skips its vibration and
        // showHideModeUI and does not try to close this dial in turn.
        if (driveModeDialIsOpen && !ignoreOpenDriveModeDial) {
            openCloseDriveModeDial(true);
        }

        // The flag also stops the tap vibration, so closing one dial from the other vibrates once,
        // not twice.
        if (!ignoreOpenDriveModeDial) {
            Utils.vibrateTap(cameraModeDialContainer, mContext, isRecordingVideo(), false);
        }

        if (cameraModeDialIsOpen) {
            cameraModeDialBG.animate()
                .scaleX(0).scaleY(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer()
                .withEndAction(() -> {
                    // The container is hidden only once the shrink animation finishes, so the fade
                    // and rotation stay visible while they run.
                    cameraModeDialContainer.setVisibility(View.GONE);
                });
            cameraModeDialTicks.setRotation(0);
            // Closing turns the ticks from 0 to -170 and the labels from 0 to +170, the reverse of
            // opening, where they run from 170 and -170 back to 0.
            cameraModeDialTicks.animate().rotationBy(-170)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();
            cameraModeDialLabels.setRotation(0);
            cameraModeDialLabels.animate().rotationBy(170)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            //Fade out as well
            cameraModeDialTicks.setAlpha(1);
            cameraModeDialLabels.setAlpha(1);
            cameraModeDialBG.setAlpha(1);
            cameraModeButtonTextCopy.setAlpha(1);

            cameraModeDialTicks.animate()
                .alpha(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            cameraModeDialLabels.animate()
                .alpha(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            cameraModeDialBG.animate()
                .alpha(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            cameraModeButtonTextCopy.animate()
                .alpha(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            //Set up P or M mode depending on the selected camera and drive modes
            if (Globals.currentCameraMode == 1) {
                // For camera mode 1, drive modes 1, 2 and 3 use M mode, and so does drive mode 4
                // when the timelapse preference is 1. Every other drive mode uses P mode. Camera
                // modes other than 1 and 2 set up neither.
                if (Globals.currentDriveMode == 1
                || Globals.currentDriveMode == 2
                || Globals.currentDriveMode == 3
                || (Globals.currentDriveMode == 4 && Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1)) {
                    setupMMode();
                } else {
                    setupPMode();
                }
            } else if (Globals.currentCameraMode == 2) {
                setupMMode();
            }

            //Update parameters/Update EC dial position
            CameraModeSettings settings = Utils.getCurrentCameraModeSettings();
            // Camera modes 3 and 4 restore their own stored focus and EC values. A focusValue
            // below 0 means no stored manual focus.
            if (Globals.currentCameraMode == 3
                    || Globals.currentCameraMode == 4) {
                //Use manual focus value as well
                if (settings.focusValue >= 0) {
                    if (Utils.cameraProperties.manualFocusSupported) {
                        Globals.mfPercent = settings.focusValue;
                        enableManualFocus();
                    } else {
                        // Without manual focus support, the stored value is cleared to -1 and
                        // saved, so later openings take the reset branch instead.
                        settings.focusValue = -1f;
                        Utils.setCameraModeSettings(Globals.currentCameraMode, settings);
                    }
                } else {
                    if (Globals.isManualFocusEnabled) {
                        resetFocus();
                    }
                }

                //Use stored exposure value
                setECPercent(settings.ecPercent);
                ecDial.setPercent(settings.ecPercent);
                // Posted through a Handler on the calling thread's looper, so the text update runs
                // after this method returns.
                new Handler().post(() -> {
                    updateECText(getECPercentAsString(settings.ecPercent));
                });

                //Set EC preference to center
                Globals.userPrefs.setUserPrefsFloat("EC_PERCENT_FLOAT_VALUE", 0.5f);
            } else {
                ecDial.setPercent(Globals.userPrefs.getUserPrefsFloat("EC_PERCENT_FLOAT_VALUE"));
            }
        } else {

            hackIsCameraModeDialAboutToOpen = true;
            setCameraMode(Globals.currentCameraMode);
            hackIsCameraModeDialAboutToOpen = false;

            cameraModeDialContainer.setVisibility(View.VISIBLE);

            updateModeUITitleText(true);

            cameraModeDialBG.setScaleX(0);
            cameraModeDialBG.setScaleY(0);
            cameraModeDialBG.animate()
                .scaleX(1).scaleY(1)
                .setDuration((int)(Globals.normalAnimationSpeed * 0.8f))
                .setInterpolator(new DecelerateInterpolator(2.0f))
                .withLayer();
            cameraModeDialTicks.setRotation(170f);
            cameraModeDialTicks.animate().rotationBy(-170)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();
            cameraModeDialLabels.setRotation(-170f);
            cameraModeDialLabels.animate().rotationBy(170)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            //Fade in as well
            cameraModeDialTicks.setAlpha(0);
            cameraModeDialLabels.setAlpha(0);
            cameraModeDialBG.setAlpha(0);
            cameraModeButtonTextCopy.setAlpha(0);

            cameraModeDialTicks.animate()
                .alpha(1)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            cameraModeDialLabels.animate()
                .alpha(1)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            cameraModeDialBG.animate()
                .alpha(1)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            cameraModeButtonTextCopy.animate()
                .alpha(1)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();
        }
        // The flag flips only after the early returns above, so a call that only closed a bar or
        // was deferred leaves the dial state unchanged.
        cameraModeDialIsOpen = !cameraModeDialIsOpen;
        if (!ignoreOpenDriveModeDial) {
            showHideModeUI(cameraModeDialIsOpen);
        }
    }

    /**
     * Mirror of openCloseCameraModeDial for the drive mode dial, with the same guard order, retry
     * and ignore flag.
     */
    private void openCloseDriveModeDial(boolean ignoreOpenCameraModeDial) {
        if (isDraggingAEPoint || isDraggingFocusPoint) {
            return;
        }

        if (rightBarIsOpen) {
            openCloseRightBar(false);
            return;
        }
        if (isMFBarShowing) {
            closeFocusBar(true, false);
            return;
        }
        if (isFlashBarShowing) {
            closeFlashBar(true, false);
            return;
        }
        if (isWBBarShowing) {
            closeWBBar(true, false);
            return;
        }
        if (isVXBarShowing) {
            closeVXBar(true, false);
            return;
        }

        //Animation has ended?
        if ((cameraModeDialTicks.getAnimation() != null && !cameraModeDialTicks.getAnimation().hasEnded())
                ||(driveModeDialTicks.getAnimation() != null && !driveModeDialTicks.getAnimation().hasEnded())) {
            //Not ended, try again shortly
            mHandler.postDelayed(() -> {
                openCloseDriveModeDial(ignoreOpenCameraModeDial);
            }, 50);
            return;
        }

        if (cameraModeDialIsOpen && !ignoreOpenCameraModeDial) {
            openCloseCameraModeDial(true);
        }

        if (!ignoreOpenCameraModeDial) {
            Utils.vibrateTap(driveModeDialContainer, mContext, isRecordingVideo(), false);
        }

        if (driveModeDialIsOpen) {
            // On closing, drive mode 2 falls back to 1 on devices without slow motion support.
            if (Globals.currentDriveMode == 2 && !Utils.cameraProperties.supportsSlomo()) {
                setDriveMode(1);
            }

            driveModeDialBG.animate()
                .scaleX(0).scaleY(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer()
                .withEndAction(() -> {
                    driveModeDialContainer.setVisibility(View.GONE);
                });
            driveModeDialTicks.setRotation(0);
            driveModeDialTicks.animate().rotationBy(-170)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();
            driveModeDialLabels.setRotation(0);
            driveModeDialLabels.animate().rotationBy(170)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            //Fade out as well
            driveModeDialTicks.setAlpha(1);
            driveModeDialLabels.setAlpha(1);
            driveModeDialBG.setAlpha(1);

            driveModeDialTicks.animate()
                .alpha(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            driveModeDialLabels.animate()
                .alpha(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            driveModeDialBG.animate()
                .alpha(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            driveModeButtonIconCopy.animate()
                .alpha(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            driveModeButtonTextCopy.animate()
                .alpha(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();
        } else {
            driveModeDialContainer.setVisibility(View.VISIBLE);

            updateModeUITitleText(false);

            driveModeDialBG.setScaleX(0);
            driveModeDialBG.setScaleY(0);
            driveModeDialBG.animate()
                    .scaleX(1).scaleY(1)
                    .setDuration((int)(Globals.normalAnimationSpeed * 0.8f))
                    .setInterpolator(new DecelerateInterpolator(2.0f))
                    .withLayer();
            driveModeDialTicks.setRotation(170f);
            driveModeDialTicks.animate().rotationBy(-170)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2f))
                    .withLayer();
            driveModeDialLabels.setRotation(-170f);
            driveModeDialLabels.animate().rotationBy(170)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2f))
                    .withLayer();

            //Fade in as well
            driveModeDialTicks.setAlpha(0);
            driveModeDialLabels.setAlpha(0);
            driveModeDialBG.setAlpha(0);

            driveModeDialTicks.animate()
                    .alpha(1)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2f))
                    .withLayer();

            driveModeDialLabels.animate()
                    .alpha(1)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2f))
                    .withLayer();

            driveModeDialBG.animate()
                    .alpha(1)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2f))
                    .withLayer();

            driveModeButtonIconCopy.animate()
                    .alpha(1)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2f))
                    .withLayer();

            driveModeButtonTextCopy.animate()
                    .alpha(1)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2f))
                    .withLayer();
        }
        driveModeDialIsOpen = !driveModeDialIsOpen;
        if (!ignoreOpenCameraModeDial) {
            showHideModeUI(driveModeDialIsOpen);
        }
    }

    private int GetModeUISettingsContainerYOffset()
    {
        Point navBarSize = getNavBarSizeForCurrentOrientation();
        // Point fields are ints, so the halving truncates (97 px gives 48). 48 px at a density of
        // 2 gives 24 dp, negated to -24.
        int offsetInDp = -(int) Utils.convertPixelsToDp( navBarSize.y / 2, mContext);
        if (currentOrientation != 1)  //offset only applies in orientation 1
            offsetInDp = 0;

        return offsetInDp;
    }

    private void SetModeUISettingsContainerOffset(){
        // The offset from GetModeUISettingsContainerYOffset plus 15 dp in pixels. Outside
        // orientation 1 this is the 15 dp alone.
        int yOffset = GetModeUISettingsContainerYOffset() + (int) Utils.convertDpToPixel(15);
        modeUISettingsContainer.setTranslationY( yOffset );
    }


    //function to slide up/down the elements related to the mode settings menu UI


    private void showHideModeUI(boolean showModeUI) {
        // Read once and used by both the open and the close nav bar padding fades.
        Point navBarSize = getNavBarSizeForCurrentOrientation();



        // The flag is cleared only in the viewfinder animation's end action, in both branches.
        uiIsAnimating = true;
        if (showModeUI) {

            // This must run before GetModeUISettingsContainerYOffset() is read for the timer row
            // below.
            SetModeUISettingsContainerOffset();

            //at the opening of the dial, store current settings to use later
            lightPaintingResOptionWhenModeDialOpened = Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE");
            driveModeWhenModeDialWasOpened = Globals.currentDriveMode;
            // Only the width is kept, so the check made when the dial closes sees a resolution
            // change only if the width differs.
            videoResWhenDialWasOpened = Utils.getVideoResolution().getWidth();
            videoQualityWhenDialWasOpened = Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_QUALITY_INDEX");
            videoFPSWhenDialWasOpened = Utils.getVideoFPS();

            // The key read here must match the key compared on close. The front camera uses the
            // FRONT key in both places, and the rear camera the REAR key.
            timelapseResWhenDialWasOpened = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_REAR");
            if (Utils.cameraProperties.isFrontCamera) {
                timelapseResWhenDialWasOpened = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_FRONT");
            }
            timelapseFpsWhenDialWasOpened = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX");
            timelapseIntervalWhenDialWasOpened = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_INTERVAL_INDEX");
            timelapseModeWhenDialWasOpened = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO");


            viewfinderUI.setVisibility(View.INVISIBLE);



            //show/hide camera buttons
            for (int i = 0; i < cameraButtonsContainerLinearLayout.getChildCount(); i++) {
                // Hiding and showing must skip the same indices. Otherwise the close loop will
                // leave buttons in a different state than before the dial opened.
                if ((i != 0) && (i != 4)) { //the buttons at index 0 and 4 stay visible
                    cameraButtonsContainerLinearLayout.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }

            cameraButtonParent.setVisibility(View.INVISIBLE);
            bottomBarBottomAreaContainer.setVisibility(View.INVISIBLE);
            bottomBarTopAreaContainer.setVisibility(View.INVISIBLE);
            bottomBarTopAreaHighlightContainer.setVisibility(View.INVISIBLE);


            modeUI.setVisibility(View.VISIBLE);
            timerButtonsContainer.setVisibility(View.VISIBLE);

            // Both settings pages start GONE, and only the one for the open dial is made visible
            // below.
            cameraModeSettingsContainer.setVisibility(View.GONE);
            driveModeSettingsContainer.setVisibility(View.GONE);


            topScreenInfoPill.setVisibility(View.GONE);
            if (!Utils.isLandscape(currentOrientation)) { //never show in landscape
                if (Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2 || Globals.currentDriveMode == 4) {
                    topScreenInfoPill.setVisibility(View.VISIBLE);
                }
            }


            //for the camera mode dial
            if (cameraModeDialIsOpen) {
                videoStabilizationButton.setVisibility(View.GONE);

                videoQualityButton.setVisibility(View.GONE);
                driveModeUITitleBarExtras.setVisibility(View.GONE);
                resumeSettingsButton.setVisibility(View.VISIBLE);
                cameraModeSettingsContainer.setVisibility(View.VISIBLE);
                videoAndTimelapseStatsText.setVisibility(View.GONE);
                timerButtonsContainer.setAlpha(1);
                timerButtonsContainer.setTranslationY(Utils.convertDpToPixel(-59) + GetModeUISettingsContainerYOffset());

            }
            //for the drive mode dial
            else if (driveModeDialIsOpen) {

                driveModeSettingsContainer.setVisibility(View.VISIBLE);
                resumeSettingsButton.setVisibility(View.GONE);

                // Title extras and setDriveMode run for every drive mode except 3.
                if ((Globals.currentDriveMode == 0) ||
                        (Globals.currentDriveMode == 1) ||
                        (Globals.currentDriveMode == 2) ||
                        (Globals.currentDriveMode == 4)) {

                    driveModeUITitleBarExtras.setVisibility(View.VISIBLE);

                    setDriveMode(Globals.currentDriveMode);

                }

                timerButtonsContainer.setTranslationY(Utils.convertDpToPixel(-109) + GetModeUISettingsContainerYOffset());
            }



            // All title-bar items are placed relative to this offset. The camera dial gives title
            // 75 dp, resume 81 dp, underline 116.5 dp and content 120 dp. The drive dial gives 25,
            // 31, 66.5 and 70 dp.
            int yOffs;
            if (driveModeDialIsOpen) {
                yOffs = -10;
            } else {
                yOffs = 40;
            }


            //camera mode title
            modeUITitleText.setAlpha(0);
            // Each item starts 40 dp below its resting spot at alpha 0 and slides up while fading
            // in. The two dp values are truncated to int before they are added.
            modeUITitleText.setTranslationY((int) Utils.convertDpToPixel(yOffs + 35) + (int) Utils.convertDpToPixel(40)); //offset the item by 40dp
            modeUITitleText.animate()
                    .alpha(1)
                    .translationY((int) Utils.convertDpToPixel(yOffs + 35))
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2));

            //drive mode title
            driveModeUITitleBarExtras.setAlpha(0);
            driveModeUITitleBarExtras.setTranslationY((int) Utils.convertDpToPixel(yOffs + 35) + (int) Utils.convertDpToPixel(40)); //offset the item by 40dp
            driveModeUITitleBarExtras.animate()
                    .alpha(1)
                    .translationY((int) Utils.convertDpToPixel(yOffs + 35))
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2));

            // Resume settings button
            resumeSettingsButton.setAlpha(0);
            resumeSettingsButton.setTranslationY((int) Utils.convertDpToPixel(yOffs + 41) + (int) Utils.convertDpToPixel(40)); //offset the item by 40dp
            resumeSettingsButton.animate()
                    .alpha(1)
                    .translationY((int) Utils.convertDpToPixel(yOffs + 41))
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2));

            //underline
            modeUIUnderline.setAlpha(0);
            modeUIUnderline.setTranslationY((int) Utils.convertDpToPixel(yOffs + 76.5f) + (int) Utils.convertDpToPixel(40));
            modeUIUnderline.animate()
                    .alpha(1)
                    .translationY((int) Utils.convertDpToPixel(yOffs + 76.5f))
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2));

            //underline background
            View modeUIUnderlineBG = mainContainer.findViewById(R.id.modeUIUnderlineBG);
            modeUIUnderlineBG.setAlpha(0);
            modeUIUnderlineBG.setTranslationY((int) Utils.convertDpToPixel(yOffs + 76.5f) + (int) Utils.convertDpToPixel(40));
            modeUIUnderlineBG.animate()
                    .alpha(1)
                    .translationY((int) Utils.convertDpToPixel(yOffs + 76.5f))
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2));


            // The frame layout that has the main dial content inside of it
            modeUISettingsLowerContainer.setAlpha(0);
            // The 150 ms delay lets the dial content arrive after the title row.
            modeUISettingsLowerContainer.setTranslationY((int) Utils.convertDpToPixel(yOffs + 80) + (int) Utils.convertDpToPixel(40));
            modeUISettingsLowerContainer.animate()
                    .alpha(1)
                    .translationY((int) Utils.convertDpToPixel(yOffs + 80))
                    .setDuration(Globals.normalAnimationSpeed)
                    .setStartDelay(150)
                    .setInterpolator(new DecelerateInterpolator(2)).withLayer();


            timerOffButton.setTranslationY((int) Utils.convertDpToPixel(-50));
            timerOffButton.animate()
                    .translationY(0)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2)).withLayer();


            //self timer buttons
            timer1SecondButton.setTranslationY((int) Utils.convertDpToPixel(-50));
            // The timer buttons are staggered in 75 ms steps (75, 150, 225, 300). The off button
            // has no delay, so the row settles left to right.
            timer1SecondButton.animate()
                    .translationY(0)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setStartDelay(75)
                    .setInterpolator(new DecelerateInterpolator(2)).withLayer();
            // animate() returns the view's single animator, so this fade joins the slide above
            // with the same delay.
            timer1SecondButton.setAlpha(0);
            timer1SecondButton.animate().alpha(1).setStartDelay(75);

            timer3SecondButton.setTranslationY((int) Utils.convertDpToPixel(-50));
            timer3SecondButton.animate()
                    .translationY(0)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setStartDelay(150)
                    .setInterpolator(new DecelerateInterpolator(2)).withLayer();
            timer3SecondButton.setAlpha(0);
            timer3SecondButton.animate().alpha(1).setStartDelay(150);

            timer7SecondButton.setTranslationY((int) Utils.convertDpToPixel(-50));
            timer7SecondButton.animate()
                    .translationY(0)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setStartDelay(225)
                    .setInterpolator(new DecelerateInterpolator(2)).withLayer();
            timer7SecondButton.setAlpha(0);
            timer7SecondButton.animate().alpha(1).setStartDelay(225);

            timer10SecondButton.setTranslationY((int) Utils.convertDpToPixel(-50));
            timer10SecondButton.animate()
                    .translationY(0)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setStartDelay(300)
                    .setInterpolator(new DecelerateInterpolator(2)).withLayer();
            timer10SecondButton.setAlpha(0);
            timer10SecondButton.animate().alpha(1).setStartDelay(300);



            // Clearing first stops a previous fade from fighting this one. The 0.7 dim lasts 300
            // ms, and its end marks the opening as finished.
            mViewfinder.clearAnimation();
            mViewfinder.animate()
                    .alpha(0.7f)
                    .setDuration(300).withLayer().withEndAction(
                            () -> {
                                uiIsAnimating = false;
                            });


            //shrink and grow items
            if (cameraModeDialIsOpen) {
                // The camera dial decoration is 143.5 dp tall and the drive dial's is 243.5 dp,
                // 100 dp more.
                modeUITargetDecoration.getLayoutParams().height = (int) Utils.convertDpToPixel(100 + 43.5f);
            } else {
                modeUITargetDecoration.getLayoutParams().height = (int) Utils.convertDpToPixel(243.5f);
            }
            modeUITargetDecoration.setAlpha(1);
            //pulse the graphics

            modeUITargetDecoration.animate().scaleX(1.015f).scaleY(1.015f).setDuration(999999999).setInterpolator(new CycleInterpolator(571428));

            //fade in the navigation bar padding background if there is a navbar or padding at the bottom
            boolean navBarVisibleAtStartState = (currentOrientation == Configuration.ORIENTATION_PORTRAIT && navBarSize.y > 0) ||
                    (Utils.isLandscape(currentOrientation) && (navBarSize.x > 0 || cameraButtonsContainerBottomPadding > 0));

            int clearColor = Color.parseColor("#00000000");



            boolean navBarVisibleAtEndState = false;

            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // The configured padding and the 3 dp are converted and truncated separately. At
                // the initial value of 3 they cancel, so this reduces to max(navBarSize.y,
                // totalFixedBottomPaddingSize). With no nav bar and no fixed padding the result is
                // 0, and the padding is not shown.
                float bottomPadding = Math.max(navBarSize.y + (int) Utils.convertDpToPixel(cameraButtonsContainerBottomPadding) - (int) Utils.convertDpToPixel(3), Globals.totalFixedBottomPaddingSize);
                if (bottomPadding > 0) {
                    navBarVisibleAtEndState = true;
                }
            } else if (Utils.isLandscape(currentOrientation)) {


                // In landscape the nav bar may report its size in either axis, so the larger of x
                // and y is used.
                int widthPlusNavbar = (navBarSize.x > navBarSize.y ? navBarSize.x : navBarSize.y) + (int) Utils.convertDpToPixel(cameraButtonsContainerBottomPadding) - (int) Utils.convertDpToPixel(3);

                float bottomPadding = Math.max(widthPlusNavbar, Globals.totalFixedBottomPaddingSize);

                if (bottomPadding > 0) {
                    navBarVisibleAtEndState = true;
                }
            }


            // Fades in if the padding is visible at either the start or the end state.
            // setNavigationBarBackground runs first, so the fade lands on the right background.
            if (navBarVisibleAtStartState || navBarVisibleAtEndState) {

                setNavigationBarBackground();

                int blackColor = Color.parseColor("#000000");
                ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), clearColor, blackColor);
                anim.setDuration(Globals.normalAnimationSpeed);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        // The same animated colour goes to both padding views, so whichever view
                        // the orientation shows matches.
                        navigationBarPaddingPortrait.setBackgroundColor((Integer) animator.getAnimatedValue());
                        navigationBarPaddingLandscape.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }

                });
                anim.start();
            }

            // The audio meter is hidden while the dial is open and given alpha 1 again when it
            // closes.
            audioBarContainerPortrait.setAlpha(0);



        }
        else { //HIDE Settings UI

            //return the user back to the default jpeg mode
            setJpegRAW(false);




            // The pulse is cut by hiding the decoration and clearing it. The scale is then eased
            // back to 1 on the UI thread, and set exactly at the end so no fraction of the pulse
            // is left.
            modeUITargetDecoration.setAlpha(0);
            modeUITargetDecoration.clearAnimation();

            ((Activity) mContext).runOnUiThread(
                    () -> modeUITargetDecoration.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).withEndAction(
                            () -> {
                                modeUITargetDecoration.clearAnimation();
                                modeUITargetDecoration.setScaleX(1.0f);
                                modeUITargetDecoration.setScaleY(1.0f);
                            }));


            viewfinderUI.setVisibility(View.VISIBLE);

            //show/hide camera buttons
            for (int i = 0; i < cameraButtonsContainerLinearLayout.getChildCount(); i++) {
                if ((i != 0) && (i != 4)) { //the buttons at index 0 and 4 were never hidden
                    cameraButtonsContainerLinearLayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
            cameraButtonParent.setVisibility(View.VISIBLE);
            bottomBarBottomAreaContainer.setVisibility(View.VISIBLE);
            bottomBarTopAreaContainer.setVisibility(View.VISIBLE);
            bottomBarTopAreaHighlightContainer.setVisibility(View.VISIBLE);


            timerButtonsContainer.setVisibility(View.GONE);
            videoAndTimelapseStatsText.setVisibility(View.GONE);






            //show/hide top pill
            if (Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2 || Globals.currentDriveMode == 4) {
                topScreenInfoPill.setVisibility(View.VISIBLE);
            }

            // Alpha and translation are reset in the end action once modeUI is GONE, so the next
            // opening starts from a clean state.
            modeUISettingsContainer.setAlpha(1);
            modeUISettingsContainer.animate()
                    .alpha(0)
                    .translationY((int) Utils.convertDpToPixel(GetModeUISettingsContainerYOffset() + 40))  //offset the item by 40dp
                    .setDuration(Globals.fastAnimationSpeed)
                    .setInterpolator(new AccelerateInterpolator(2)).withLayer().withEndAction(
                            () -> {
                                modeUI.setVisibility(View.GONE);
                                modeUISettingsContainer.setAlpha(1); //set the alpha back to 1 so we don't need to deal with this later
                                modeUISettingsContainer.setTranslationY(0);
                            });


            // The quicker fast-speed fade back to full alpha ends the closing and clears
            // uiIsAnimating.
            mViewfinder.clearAnimation();
            mViewfinder.animate()
                    .alpha(1)
                    .setDuration(Globals.fastAnimationSpeed).withLayer().withEndAction(
                            () -> {
                                uiIsAnimating = false;
                            });



            //fade the navigation bar padding background back to transparent
            boolean navBarVisibleAtStartState = (currentOrientation == Configuration.ORIENTATION_PORTRAIT && navBarSize.y > 0) ||
                    (Utils.isLandscape(currentOrientation) && (navBarSize.x > 0 || cameraButtonsContainerBottomPadding > 0));

            boolean navBarVisibleAtEndState = false;

            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                float bottomPadding = Math.max(navBarSize.y + (int) Utils.convertDpToPixel(cameraButtonsContainerBottomPadding) - (int) Utils.convertDpToPixel(3), Globals.totalFixedBottomPaddingSize);
                if (bottomPadding > 0) {
                    navBarVisibleAtEndState = true;
                }
            } else if (Utils.isLandscape(currentOrientation)) {

                int widthPlusNavbar = (navBarSize.x > navBarSize.y ? navBarSize.x : navBarSize.y) + (int) Utils.convertDpToPixel(cameraButtonsContainerBottomPadding) - (int) Utils.convertDpToPixel(3);

                float bottomPadding = Math.max(widthPlusNavbar, Globals.totalFixedBottomPaddingSize);

                if (bottomPadding > 0) {
                    navBarVisibleAtEndState = true;
                }
            }

            if (navBarVisibleAtStartState || navBarVisibleAtEndState) {

                int blackColor = Color.parseColor("#000000");
                int clearColor = Color.parseColor("#00000000");
                ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), blackColor, clearColor);
                anim.setDuration(Globals.normalAnimationSpeed);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        navigationBarPaddingPortrait.setBackgroundColor((Integer) animator.getAnimatedValue());
                        navigationBarPaddingLandscape.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }

                });
                anim.start();
            }


            //leaving light painting mode ends its session
            if (Globals.currentDriveMode != 3 && driveModeWhenModeDialWasOpened == 3) {

                //kill the session
                lightPaintingSessionStopped();

            }

            // The mode stayed light painting but its resolution option changed, so the camera
            // needs a soft reset. It is skipped while the UI is still being set up or the hardware
            // isn't ready.
            if (Globals.currentDriveMode == 3 && (driveModeWhenModeDialWasOpened == Globals.currentDriveMode) && (lightPaintingResOptionWhenModeDialOpened != Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE"))) {
                //the light painting resolution changed, so the camera is restarted

                if (settingUpUI == false && isCameraHardwareReady) {
                    if (mUIMainActivityInterface != null) {
                        requestSoftCameraReset();

                    }
                }

            } else if (Globals.currentDriveMode == 3) {
                // Light painting was entered during this open/close cycle, so a new session
                // starts. A session that was already running is left alone.
                if (driveModeWhenModeDialWasOpened != Globals.currentDriveMode) {
                    //if currentDriveMode is light painting AND it wasn't before the settingsUI was opened

                    if (mUIMainActivityInterface != null) {
                        mUIMainActivityInterface.startLightPaintingSession();
                    }
                }

            }



            //video modes
            else if (Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2) {

                //if the video parameters changed, restart the camera
                boolean videoRestParamsMatch =  (driveModeWhenModeDialWasOpened == Globals.currentDriveMode) &&
                                                (videoResWhenDialWasOpened == Utils.getVideoResolution().getWidth()) &&
                                                (videoFPSWhenDialWasOpened == Utils.getVideoFPS()) &&
                                                (videoQualityWhenDialWasOpened == Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_QUALITY_INDEX"));

                // When every snapshot matches and the mode is unchanged, the flag lets the session
                // avoid a restart for parameters that didn't change.
                mUIMainActivityInterface.startVideoRecordingSession(false, videoRestParamsMatch);

            }
            //if it's timelapse, make sure to update the timelapse presets
            else if (Globals.currentDriveMode == 4) {


                //if the timelapse resolution changed, restart the camera

                boolean timelapseRestParamsMatch = (driveModeWhenModeDialWasOpened == Globals.currentDriveMode) &&
                        (timelapseModeWhenDialWasOpened == Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO")) &&
                        (timelapseFpsWhenDialWasOpened == Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX")) &&
                        (timelapseIntervalWhenDialWasOpened == Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_INTERVAL_INDEX")) &&
                        (timelapseResWhenDialWasOpened == Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_REAR"));

                // Same rule as when the dial opened: the front camera compares against the FRONT
                // resolution key. Otherwise a front/rear mix would report a change that never
                // happened.
                if (Utils.cameraProperties.isFrontCamera) {
                    timelapseRestParamsMatch = (driveModeWhenModeDialWasOpened == Globals.currentDriveMode) &&
                            (timelapseModeWhenDialWasOpened == Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO")) &&
                            (timelapseFpsWhenDialWasOpened == Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX")) &&
                            (timelapseIntervalWhenDialWasOpened == Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_INTERVAL_INDEX")) &&
                            (timelapseResWhenDialWasOpened == Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_FRONT"));
                }


                // Coming from light painting into timelapse forces a soft reset instead of
                // starting or ending the video session.
                if (driveModeWhenModeDialWasOpened == 3) {
                    requestSoftCameraReset();
                } else {

                    // A preference value of 1 means timelapse video, which reuses the video
                    // session path with the match flag. Timelapse photo ends any running video
                    // session.
                    if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1) {
                        mUIMainActivityInterface.startVideoRecordingSession(false, timelapseRestParamsMatch);
                    } else {
                        mUIMainActivityInterface.endVideoRecordingSession();
                    }
                }





            } else {
                //kill the current video session for the other modes
                if(mUIMainActivityInterface != null)
                {
                    mUIMainActivityInterface.endVideoRecordingSession();

                    // Leaving light painting for a non-video mode restarts the camera here,
                    // because no video session start will do it.
                    if (driveModeWhenModeDialWasOpened == 3) {
                        //we reverted back to another mode that's not video, so a camera restart needs to happen here and not in startVideoRecordingSession()
                        requestSoftCameraReset();
                    }
                }

            }

            //update the background color

            int startColor = Globals.backgroundBlackColor;
            int endColor = Globals.backgroundBlackColor;

            // Video modes fade the button area to transparent (0); all other modes fade it to
            // black. The start colour is taken from the current ColorDrawable when there is one,
            // so the fade continues from whatever colour is showing.
            if (Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2) {
                startColor = Globals.backgroundBlackColor;
                endColor = 0;

                Drawable drawable = cameraButtonsContainer.getBackground();
                if (drawable instanceof ColorDrawable) {
                    startColor = ((ColorDrawable) drawable).getColor();
                }
            } else {
                endColor = Globals.backgroundBlackColor;
                startColor = 0;

                Drawable drawable = cameraButtonsContainer.getBackground();
                if (drawable instanceof ColorDrawable) {
                    startColor = ((ColorDrawable) drawable).getColor();
                }
            }





            ValueAnimator backgroundColorAnimation1 = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            backgroundColorAnimation1.setDuration(Globals.fastAnimationSpeed);
            backgroundColorAnimation1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    cameraButtonsContainer.setBackgroundColor((Integer)animator.getAnimatedValue());
                    cameraButtonsContainer.setBackgroundColor((Integer)animator.getAnimatedValue());
                }

            });
            backgroundColorAnimation1.start();

            audioBarContainerPortrait.setAlpha(1);


        }

    }

    private boolean isRecordingVideoPlusViewfinderHack() {
        // True while recording, in drive modes 1 or 2, or in drive mode 4 when the timelapse
        // preference is 1.
        return ((isRecordingVideo()) || (Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2 || (Globals.currentDriveMode == 4 && Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1)));
    }

    public void hideSettingsPanel() {
        if (!(settingsPanelIsOpen))
            return;

        if (uiIsAnimating) {
            // While another panel animation runs, the call retries every 100 ms until
            // uiIsAnimating is cleared in that animation's end action.
            mHandler.postDelayed(() -> hideSettingsPanel(), 100);
            return;
        }

        Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);

        uiIsAnimating = true;
        settingsPanelIsOpen = false;

        settingsPanel.clearAnimation();
        settingsPanel.setTranslationY(0);
        // The panel slides up by the same 312 dp that showSettingsPanel starts from. It becomes
        // GONE only after the slide ends, so it stays drawn while it moves.
        settingsPanel.animate().translationY(-Utils.convertDpToPixel(312)).setDuration(Globals.normalAnimationSpeed).setInterpolator(new DecelerateInterpolator(2)).withLayer().withEndAction(() -> {
            uiIsAnimating = false;
            settingsPanel.setVisibility(View.GONE);
        });

        storageLocationText.setSelected(false);

        View tempView = mainContainer.findViewWithTag("SETTINGS_PANEL_TEMP_VIEW_TAG");
        if (tempView != null) {
            tempView.clearAnimation();
            // The blocker fades out first and is removed only at the end of the fade.
            tempView.animate().alpha(0).setDuration(Globals.normalAnimationSpeed).withLayer().withEndAction(() -> {
                removeTempViewThatBlocksTouches("SETTINGS_PANEL_TEMP_VIEW_TAG");
            });
        }

        settingsPanel.findViewById(R.id.infoButtonPointer).clearAnimation();
        infoButtonPointer.setVisibility(View.GONE);
    }

    private void openCloseRightBar(boolean shouldOpen) {
        if (shouldOpen) {
            rightBarIsOpen = true;

            gridView.setDimView(true);
            levelContainer.setAlpha(0.1f);

            // The pill is dimmed only in landscape but is always restored to full alpha on close.
            if (Utils.isLandscape(currentOrientation))
                topScreenInfoPill.setAlpha(0.1f); //only dim the top info pill in landscape

            lensButtonsContainer.setVisibility(View.INVISIBLE);
            vxModeButtonParent.setVisibility(View.INVISIBLE);
            focusIndicator.setAlpha(0.1f);

            // The exit demo button always follows the focus indicator's alpha.
            exitDemoButton.setAlpha(focusIndicator.getAlpha());

            focusTargetContainer.setAlpha(0.1f);
            aeBrackets.setAlpha(0.1f);
            rightBarExpanded.setVisibility(View.VISIBLE);

            imageFormatZoomAndECLabelsContainer.setAlpha(0.1f);

            //add View that blocks touches while right bar is open; releasing a touch on it closes the bar
            //region Temp View To Block Touches
            int rightBarOpenTempViewIndex = viewfinderUI.indexOfChild(rightBarExpanded);

            View tempView =  makeTempViewToBlockTouches("RIGHT_BAR_TEMP_VIEW_TAG");
            if (tempView != null) {
                final View finalTempView = tempView;
                tempView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            finalTempView.cancelPendingInputEvents();
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (rightBarIsOpen) {
                                openCloseRightBar(false);
                            }
                        }
                        return true;
                    }
                });
                // The blocker is inserted at the popup's index, so it sits just below the popup
                // and above every other viewfinder child. It consumes every touch, and lifting a
                // finger on it closes the bar.
                viewfinderUI.addView(tempView, rightBarOpenTempViewIndex);
            }
            //endregion Temp View To Block Touches

            //animate in
            rightBarExpanded.setScaleX(0.95f);
            rightBarExpanded.setScaleY(0.95f);
            rightBarExpanded.setAlpha(0f);

            rightBarExpanded.animate().scaleX(1).scaleY(1).alpha(1).setInterpolator(new DecelerateInterpolator(2)).withLayer().setDuration(Globals.fastAnimationSpeed).withLayer();
        } else {
            removeTempViewThatBlocksTouches("RIGHT_BAR_TEMP_VIEW_TAG");

            //close
            rightBarIsOpen = false;

            topScreenInfoPill.setAlpha(1);

            levelContainer.setAlpha(1);
            gridView.setDimView(false);

            if (canShowLensButtonsContainer())
                lensButtonsContainer.setVisibility(View.VISIBLE);

            // The VX button comes back only in drive mode 0 and only when extended scene modes
            // exist.
            if (Globals.currentDriveMode == 0 && Utils.cameraProperties.extendedSceneModes.size() > 0)
                vxModeButtonParent.setVisibility(View.VISIBLE);

            focusIndicator.setAlpha(1);

            exitDemoButton.setAlpha(focusIndicator.getAlpha());

            focusTargetContainer.setAlpha(1);
            aeBrackets.setAlpha(1);

            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);

            rightBarExpanded.setCarrotOffset(-9999);

            imageFormatZoomAndECLabelsContainer.setAlpha(1f);

            // Closing clears the highlight only on children 1 to 3.
            final View[] rightBarItems = {bottomBarTopAreaHighlightContainer.getChildAt(1), bottomBarTopAreaHighlightContainer.getChildAt(2), bottomBarTopAreaHighlightContainer.getChildAt(3)};

            for (int i = 0; i < 3; i++)
                rightBarItems[i].setBackgroundColor(Color.TRANSPARENT);

            //animate out
            rightBarExpanded.animate().scaleX(0.95f).scaleY(0.95f).alpha(0).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2)).withLayer().withEndAction(() -> {
                rightBarExpanded.setVisibility(View.GONE); //hide after animation is completed
            });
        }
    }

    private void showSettingsPanel() {
        if (uiIsAnimating) {
            mHandler.postDelayed(() -> showSettingsPanel(), 100);
            return;
        }
        Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        uiIsAnimating = true;

        settingsPanelIsOpen = true;

        // Only the first open item in this order is closed.
        if (cameraModeDialIsOpen)
            openCloseCameraModeDial(false);
        else if (driveModeDialIsOpen)
            openCloseDriveModeDial(false);
        else if (rightBarIsOpen)
            openCloseRightBar(false);


        settingsPanel.clearAnimation();
        settingsPanel.setVisibility(View.VISIBLE);

        settingsPanel.setTranslationY(-Utils.convertDpToPixel(312));
        settingsPanel.animate().translationY(0).setDuration(Globals.normalAnimationSpeed).setInterpolator(new DecelerateInterpolator(2)).withLayer().withEndAction(() -> uiIsAnimating = false);

        //start the storage location marquee after a delay if the panel is still open
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (settingsPanelIsOpen)
                    storageLocationText.setSelected(true);
            }
        }, 1000);


        //add View that event-blocks touches so user doesn't touch main screen elements while settings panel is open
        //region Temp View To Block Touches
        int settingsPanelTempViewIndex = mainContainer.indexOfChild(settingsPanel);

        View tempView = makeTempViewToBlockTouches("SETTINGS_PANEL_TEMP_VIEW_TAG");
        if (tempView != null) {
            tempView.setBackgroundColor(Color.BLACK);
            final View finalTempView = tempView;

            tempView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    finalTempView.cancelPendingInputEvents();
                if (event.getAction() == MotionEvent.ACTION_UP)
                    hideSettingsPanel();
                return true;
            });
            // The blocker goes directly under the settings panel. It fades in from 0 to 0.3 alpha
            // as a black dim, and lifting a finger on it hides the panel.
            mainContainer.addView(tempView, settingsPanelTempViewIndex);

            ((Activity) mContext).runOnUiThread(() -> {
                tempView.clearAnimation();
                tempView.setAlpha(0);
                tempView.animate().alphaBy(0.3f).setDuration(Globals.normalAnimationSpeed).withLayer();
            });
        }

        //endregion Temp View To Block Touches

        infoButtonPointer.setTranslationY(-47 * Globals.oneDP);
    }

    private void oscillateSettingsPanelPointerAnimation() {
        // The pointer moves up 12 dp and back over two seconds, with no net offset per cycle. The
        // loop stops at the next half cycle once the panel closes.
        infoButtonPointer.animate().translationYBy(-12 * Globals.oneDP).setDuration(1000).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().withEndAction(() -> {
            if (settingsPanelIsOpen)
                infoButtonPointer.animate().translationYBy(12 * Globals.oneDP).setDuration(1000).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().withEndAction(() -> {
                    if (settingsPanelIsOpen)
                        oscillateSettingsPanelPointerAnimation();
                });
        });
    }

    private void rightBarItemMouseOver(int rightBarButttonIndex) {
        // If neither grid is visible, a negative index does nothing.
        if (rightBarButttonIndex < 0) {//negative index: use whichever grid is currently showing
            if (isoGridViewContainer.getVisibility() == View.VISIBLE)
                rightBarButttonIndex = 2;
            else if (shutterGridViewContainer.getVisibility() == View.VISIBLE)
                rightBarButttonIndex = 3;
            else
                return;
        }

        // Buttons 0, 1 and 4 close the expanded bar along with the bars that conflict with them.
        // Any other index opens the expanded bar and closes the focus, flash and white balance
        // bars.
        if (isVXBarShowing)
            closeVXBar(rightBarIsOpen, rightBarButttonIndex == 0 || rightBarButttonIndex == 1 || rightBarButttonIndex == 4);

        if (rightBarButttonIndex == 0) {
            if (rightBarIsOpen)
                openCloseRightBar(false);

            if (isMFBarShowing)
                closeFocusBar(rightBarIsOpen, true);

            if (isWBBarShowing)
                closeWBBar(rightBarIsOpen, true);

        } else if (rightBarButttonIndex == 1) {
            if (rightBarIsOpen)
                openCloseRightBar(false);

            if (isFlashBarShowing)
                closeFlashBar(rightBarIsOpen, true);

            if (isMFBarShowing)
                closeFocusBar(rightBarIsOpen, true);

        } else if (rightBarButttonIndex == 4) {
            if (rightBarIsOpen)
                openCloseRightBar(false);

            if (isFlashBarShowing)
                closeFlashBar(rightBarIsOpen, true);

            if (isWBBarShowing)
                closeWBBar(rightBarIsOpen, true);

        } else {//right bar expanded
            if (isMFBarShowing)
                closeFocusBar(rightBarIsOpen, false);

            if (isFlashBarShowing)
                closeFlashBar(rightBarIsOpen, false);

            if (isWBBarShowing)
                closeWBBar(rightBarIsOpen, false);

            if (!rightBarIsOpen)
                openCloseRightBar(true);
        }

        final View[] rightBarItems = {bottomBarTopAreaHighlightContainer.getChildAt(0), bottomBarTopAreaHighlightContainer.getChildAt(1), bottomBarTopAreaHighlightContainer.getChildAt(2), bottomBarTopAreaHighlightContainer.getChildAt(3), bottomBarTopAreaHighlightContainer.getChildAt(4)};

        for (int i = 0; i < 5; i++)
            rightBarItems[i].setBackgroundColor(Color.TRANSPARENT);

        GradientDrawable gradientDrawable;

        if (currentOrientation == 0) {
            gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.bottom_bar_top_area_highlight, null);
            gradientDrawable.setColor(Globals.backgroundBlackColor);
            gradientDrawable.setStroke((int) (1 * Globals.oneDP), Globals.accentColor);
            // In orientation 0 the button row is reversed, so button index i maps to child 4 - i.
            // For example, index 3 highlights child 1.
            rightBarItems[4 - rightBarButttonIndex].setBackground(gradientDrawable);
        } else {
            gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.bottom_bar_top_area_highlight, null);
            gradientDrawable.setColor(Globals.backgroundBlackColor);
            gradientDrawable.setStroke((int) (1 * Globals.oneDP), Globals.accentColor);
            rightBarItems[rightBarButttonIndex].setBackground(gradientDrawable);
        }

        // Only the buttons that use the expanded bar (2 and 3) get the popup positioned and
        // filled.
        if (rightBarButttonIndex != 0 && rightBarButttonIndex != 1 && rightBarButttonIndex != 4) {
            //position right bar popup

            int carrotX = 0;
            int screenMiddleXOrY = mainContainer.getHeight();
            boolean galleryIsAlreadyShowing = uiHasCompletedLayoutHackFlag();
            int carrotHorizontalIndex;
            int carrotVerticalIndex;

            // These index choices decide which window coordinate is read as horizontal and which
            // as vertical. By default they are swapped and measured against the container width,
            // and when uiHasCompletedLayoutHackFlag() is true they are measured against the
            // height.
            if (galleryIsAlreadyShowing) {
                carrotHorizontalIndex = 0;
                carrotVerticalIndex = 1;
            } else {
                //default
                carrotHorizontalIndex = 1;
                carrotVerticalIndex = 0;
                screenMiddleXOrY = mainContainer.getWidth();
            }

            if (currentOrientation == 0) {
                int[] coords = new int[2];
                rightBarItems[4 - rightBarButttonIndex].getLocationInWindow(coords);

                int buttonCenterX = coords[carrotVerticalIndex] + rightBarItems[4 - rightBarButttonIndex].getHeight() / 2;
                int popupMiddleX = screenMiddleXOrY / 2;
                // The carrot offset is the distance in dp from the middle of screenMiddleXOrY to
                // the button centre. For example, a centre at 900 px on a 1080 px span gives 360
                // px, which is 120 dp at a density of 3.
                carrotX = (int) Utils.convertPixelsToDp(buttonCenterX - popupMiddleX, mContext);
            } else if (currentOrientation == 8) {
                int[] coords = new int[2];
                rightBarItems[rightBarButttonIndex].getLocationInWindow(coords);

                int buttonCenterY = coords[carrotVerticalIndex] + rightBarItems[rightBarButttonIndex].getHeight() / 2;
                int popupMiddleX = screenMiddleXOrY / 2;
                carrotX = (int) Utils.convertPixelsToDp(buttonCenterY - popupMiddleX, mContext);
            }

            float previousX = rightBarExpanded.getX();
            float previousY = rightBarExpanded.getY();

            float spaceBetweenPopupAndButton = 8 * Globals.oneDP;

            if (currentOrientation == 0) {
                int[] coords = new int[2];
                rightBarItems[rightBarButttonIndex].getLocationInWindow(coords);

                // Orientation 0 places the popup to the left of the button and orientation 8 to
                // its right, both with an 8 dp gap and centred on the span. Any other orientation
                // centres the popup above the button.
                rightBarExpanded.setTranslationX(coords[carrotHorizontalIndex] - rightBarExpanded.getWidth() - spaceBetweenPopupAndButton);
                rightBarExpanded.setTranslationY(screenMiddleXOrY / 2 - rightBarExpandedHeight / 2f);
            } else if (currentOrientation == 8) {
                int[] coords = new int[2];
                rightBarItems[rightBarButttonIndex].getLocationInWindow(coords);

                rightBarExpanded.setTranslationX(coords[carrotHorizontalIndex] + rightBarItems[rightBarButttonIndex].getWidth() + spaceBetweenPopupAndButton);
                rightBarExpanded.setTranslationY(screenMiddleXOrY / 2 - rightBarExpandedHeight / 2f);
            } else {
                int[] coords = new int[2];
                rightBarItems[rightBarButttonIndex].getLocationInWindow(coords);
                int buttonWidth = rightBarItems[rightBarButttonIndex].getWidth();
                rightBarExpanded.setTranslationX(coords[carrotHorizontalIndex] + buttonWidth / 2 - rightBarExpanded.getWidth() / 2);
                rightBarExpanded.setTranslationY(coords[carrotVerticalIndex] - rightBarExpandedHeight - spaceBetweenPopupAndButton);
            }

            //check if iso or shutter index and make sure correct one is showing

            boolean hasMovedButDidHaveHeightBeforeMove = false;
            // Switching between the ISO and shutter grids at the same popup position still has to
            // run through the steps below.
            if (rightBarButttonIndex == 2 && isoGridViewContainer.getVisibility() != View.VISIBLE)
                hasMovedButDidHaveHeightBeforeMove = true;
            else if (rightBarButttonIndex == 3 && shutterGridViewContainer.getVisibility() != View.VISIBLE)
                hasMovedButDidHaveHeightBeforeMove = true;

            // If setCarrotOffset returns false, the popup has not moved, and the wanted grid is
            // already visible, nothing more is redone. This keeps repeated moves over the same
            // button from restarting the haptic tap and the marquee timers.
            if (!rightBarExpanded.setCarrotOffset(carrotX) && previousX == rightBarExpanded.getX() && previousY == rightBarExpanded.getY() && !hasMovedButDidHaveHeightBeforeMove)
                return;

            isoGridViewContainer.setVisibility(View.GONE);
            shutterGridViewContainer.setVisibility(View.GONE);

            if (rightBarButttonIndex != 0)
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);

            if (rightBarButttonIndex == 2) {
                rightBarExpandedTitle.setText(getString(R.string.iso));
                rightBarExpandedDescription.setText(getString(R.string.iso_desc));

                isoGridViewContainer.setVisibility(View.VISIBLE);
                // Grid positions are one less than the stored isoIndex and shutterIndex, so an
                // index of 1 selects position 0.
                isoGridView.setSelection(Utils.getCurrentCameraModeSettings().isoIndex - 1);
            } else if (rightBarButttonIndex == 3) {
                rightBarExpandedTitle.setText(getString(R.string.shutter_abbrev));
                rightBarExpandedDescription.setText(getString(R.string.shutter_desc));

                shutterGridViewContainer.setVisibility(View.VISIBLE);
                shutterGridView.setSelection(Utils.getCurrentCameraModeSettings().shutterIndex - 1);
            }

            // A cancelled java.util.Timer cannot be scheduled again, so both timers are cancelled
            // here and replaced by new ones.
            try {
                rightBarExpandedDescriptonMarqueeStartTimer.cancel();
            } catch (Exception ex) {

            }
            try {
                rightBarExpandedDescriptonMarqueeEndTimer.cancel();
            } catch (Exception ex) {

            }
            rightBarExpandedDescription.setSelected(false);
            rightBarExpandedDescriptonMarqueeStartTimer = new Timer();
            rightBarExpandedDescriptonMarqueeEndTimer = new Timer();
            // The description marquee starts 2.5 s after the popup is shown and stops 12 s after
            // that. The timer threads are not the UI thread, so every view change goes through
            // runOnUiThread, and it is skipped once the fragment has no activity.
            rightBarExpandedDescriptonMarqueeStartTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(() -> {
                        rightBarExpandedDescription.setSelected(true);
                    });
                    rightBarExpandedDescriptonMarqueeEndTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Activity endActivity = getActivity();
                            if (endActivity == null) {
                                return;
                            }
                            endActivity.runOnUiThread(() -> {
                                rightBarExpandedDescription.setSelected(false);
                            });
                        }
                    }, 12000);
                }
            }, 2500);
        }
    }

    public void setECPercent(float percentApplyImmediately) {
        float percent;
        boolean changed = false;

        if (Utils.cameraProperties.exposureCompensationSupported) {
            Rational ecStep = Utils.cameraProperties.ecStep;
            if (ecStep == null || ecStep.isZero() || ecStep.isNaN())//treat a missing or invalid step as zero
                ecStep = Rational.ZERO;

            percent = percentApplyImmediately;
            if (ecStep.isZero())//if ecStep is zero, only setting can be zero exposure compensation
                percent = 0;

            //quantize to exposure compensation index (int value)
            int ecMax = Utils.cameraProperties.ecMax;
            int ecMin = Utils.cameraProperties.ecMin;
            int ecRange = Math.abs(ecMax - ecMin);
            // Quantizes the dial position to a whole exposure compensation index. With ecMin -6
            // and ecMax 6 the range is 12, so 0.52 becomes round(6.24) = 6 and then 6 / 12 = 0.5.
            int roundedPercentEcIndex = Math.round(percent * ecRange);
            percent = roundedPercentEcIndex / (float) ecRange;

            float previousECPercent = Globals.userPrefs.getUserPrefsFloat("EC_PERCENT_FLOAT_VALUE");
            // Modes 3 and 4 keep their own ecPercent in their camera mode settings instead of the
            // shared EC_PERCENT_FLOAT_VALUE preference.
            if (Globals.currentCameraMode == 3 || Globals.currentCameraMode == 4) {
                previousECPercent = Utils.getCurrentCameraModeSettings().ecPercent;
            }

            // During initial setup the dial and text are always refreshed, but nothing is saved
            // and settingChanged is not called.
            if (settingUpUI) {
                ecDial.setPercent(percent);
                updateECText(getECPercentAsString(percent));
            } else if (percent != previousECPercent) {
                updateECText(getECPercentAsString(percent));
                ecDial.setPercent(percent);

                if (Globals.currentCameraMode != 3 && Globals.currentCameraMode != 4)
                    Globals.userPrefs.setUserPrefsFloat("EC_PERCENT_FLOAT_VALUE", percent);

                changed = true;
            }

        } else {
            // Without exposure compensation support the dial rests at its midpoint and the EC text
            // is left as it was.
            percent = 0.5f;
            ecDial.setPercent(percent);
        }

        // For modes 3 and 4 this write happens on every call, even when the value did not change
        // or compensation is unsupported.
        if (Globals.currentCameraMode == 3 || Globals.currentCameraMode == 4) {
            CameraModeSettings cameraModeSettings = Utils.getCurrentCameraModeSettings();
            cameraModeSettings.ecPercent = percent;
            Utils.setCameraModeSettings(Globals.currentCameraMode, cameraModeSettings);
        }

        // Only once the value is stored, so that modes 3 and 4 send the new one.
        if (changed && isCameraHardwareReady && mUIMainActivityInterface != null)
            mUIMainActivityInterface.settingChanged();
    }

    private String getECPercentAsString(float percent) {
        Rational ecStep = Utils.cameraProperties.ecStep;
        if (ecStep == null || ecStep.isZero() || ecStep.isNaN())//treat a missing or invalid step as zero
            ecStep = Rational.ZERO;

        float ecPercentValue = percent;
        // With a zero step every position prints as 0.0.
        if (ecStep.isZero())//if ecStep is zero, only setting can be zero exposure compensation
            ecPercentValue = 0;

        int ecMax = Utils.cameraProperties.ecMax;
        int ecMin = Utils.cameraProperties.ecMin;
        int ecRange = Math.abs(ecMax - ecMin);
        int roundedPercentEcIndex = Math.round(ecPercentValue * ecRange);
        percent = roundedPercentEcIndex / (float) ecRange;

        String plusText = "";
        // The plus sign depends on the position being past the dial midpoint, not on the formatted
        // value.
        if (percent > 0.5f)
            plusText = "+";
        // Converts the quantized position back to an index and scales it by the step. With ecMin
        // -6, range 12, step 1/3 and percent 0.75 this gives (-6 + 9) * 0.333, printed as "+1.0".
        // Negative values get their minus sign from the format itself.
        return plusText + String.format("%.1f", (float) (ecMin + (percent * ecRange)) * ecStep.floatValue());
    }

    /**
     * Stores and persists the new camera mode before anything reads Globals.currentCameraMode. The
     * later steps, including the custom-mode summary and ISO/shutter/WB selection, depend on it.
     */
    private void setCameraMode(int mode)
    {
        int oldCameraMode = Globals.currentCameraMode;
        Globals.currentCameraMode = mode;
        Globals.userPrefs.setUserPrefsInt("CurrentCameraMode", Globals.currentCameraMode);

        if(Globals.currentCameraMode == 0 || Globals.currentCameraMode == 3 || Globals.currentCameraMode == 4)
            Globals.isWBLockOn = false; //You can't have WB locked in auto,custom1 or custom2 modes

        if(oldCameraMode == 0 || mode > 2)
        {
            //Leaving auto or entering a custom mode; settings are kept on the first open after launch.
            if(!Globals.firstTimeCameraOpenedOnAppLaunch)
            {
                Utils.resetWBIsoShutterSettingsForPandMmodes();
            }
        }

        cameraModeDialTicks.setIndex(Globals.currentCameraMode);
        rightBarExpanded.resetCarrotOffset();

        // The underline moves one own width per mode index. For example, a width of 120 px in mode
        // 3 gives an offset of 360 px. Before layout the width is 0, so the underline stays at 0.
        modeUIUnderline.setTranslationX(modeUIUnderline.getWidth() * Globals.currentCameraMode);

        cameraModeDescription.setVisibility(View.VISIBLE);
        customModesDescription.setVisibility(View.GONE);

        switch(Globals.currentCameraMode)
        {
            case 0:
                cameraModeButtonText.setText("A");
                cameraModeDescription.setText(this.getString(R.string.auto_mode_desc));
                break;
            case 1:
                cameraModeButtonText.setText("P");
                cameraModeDescription.setText(this.getString(R.string.p_mode_desc));
                break;
            case 2:
                cameraModeButtonText.setText("M");
                cameraModeDescription.setText(this.getString(R.string.m_mode_desc));
                break;
            case 3:
                cameraModeDescription.setVisibility(View.GONE);
                customModesDescription.setVisibility(View.VISIBLE);
                cameraModeButtonText.setText("C1");

                customModeEVVal.setText(getECPercentAsString(Utils.getCurrentCameraModeSettings().ecPercent));
                customModeWBVal.setText(Utils.getCurrentWBString(getContext()).toUpperCase());
                customModeISOVal.setText(Utils.getCurrentIsoString(getContext()).toUpperCase());
                customModeSHRVal.setText(Utils.getCurrentShutterString(getContext()).toUpperCase());
                // A negative focusValue means autofocus. Otherwise the value is scaled to a
                // truncated percentage, so 0.456 is shown as "MF 45".
                customModeFocVal.setText((Utils.getCurrentCameraModeSettings().focusValue < 0)?this.getString(R.string.auto).toUpperCase():"MF " + (int)(Utils.getCurrentCameraModeSettings().focusValue*100));

                break;
            case 4:
                cameraModeDescription.setVisibility(View.GONE);
                customModesDescription.setVisibility(View.VISIBLE);
                cameraModeButtonText.setText("C2");

                customModeEVVal.setText(getECPercentAsString(Utils.getCurrentCameraModeSettings().ecPercent));
                customModeWBVal.setText(Utils.getCurrentWBString(getContext()).toUpperCase());
                customModeISOVal.setText(Utils.getCurrentIsoString(getContext()).toUpperCase());
                customModeSHRVal.setText(Utils.getCurrentShutterString(getContext()).toUpperCase());
                customModeFocVal.setText((Utils.getCurrentCameraModeSettings().focusValue < 0)?this.getString(R.string.auto).toUpperCase():"MF " + (int)(Utils.getCurrentCameraModeSettings().focusValue*100));

                break;
        }

        // The copy takes the button text only after the switch above has set it. A mode outside
        // 0–4 leaves both texts unchanged.
        cameraModeButtonTextCopy.setText(cameraModeButtonText.getText());

        updatePositionOfCameraButtonsAndFocusDialOtherLinearLayouts();

        // Without ready hardware, the supported-index checks can't run, so ISO, WB, shutter and
        // focus are not applied. The flash state and title below are still updated.
        if(isCameraHardwareReady)
        {
            //We need to make sure the camera has been opened.

            int index = Utils.getCurrentCameraModeSettings().isoIndex;
            int indexToUse = index;
            //Fall back to the last ISO value when the saved index isn't supported.
            if (mUIMainActivityInterface.checkIfIndexSupported(Utils.SUPPORTED_SETTING_TYPE_FLAG.ISO, index) < index)
                indexToUse = isoValues.size() - 1;


            index = Utils.getCurrentCameraModeSettings().shutterIndex;
            int shutterIndextoUse = mUIMainActivityInterface.checkIfIndexSupported(Utils.SUPPORTED_SETTING_TYPE_FLAG.SHUTTER, index);

            // These clicks are issued by code, so sound effects are muted for both grids and then
            // restored. Both grids get back the ISO grid's earlier setting.
            boolean isUIsoundsOn = isoGridView.isSoundEffectsEnabled();
            isoGridView.setSoundEffectsEnabled(false);
            shutterGridView.setSoundEffectsEnabled(false);

            // Grid positions are one behind the saved indices, so a saved ISO index of 3 clicks
            // grid position 2. The same offset applies to the shutter grid.
            handleGridViewSingleClick(isoGridView, indexToUse - 1, -9999);
            setNewWBValue(Utils.getCurrentCameraModeSettings().wbValue, -9999);
            handleGridViewSingleClick(shutterGridView, shutterIndextoUse - 1, -10000);

            isoGridView.setSoundEffectsEnabled(isUIsoundsOn);
            shutterGridView.setSoundEffectsEnabled(isUIsoundsOn);

            CameraModeSettings s = Utils.getCurrentCameraModeSettings();

            if(!cameraModeDialIsOpen) //Only open this block when the camera mode dial is NOT open.
            {
                if((Globals.currentCameraMode == 3 || Globals.currentCameraMode == 4))
                {
                    if(s.focusValue >= 0)
                    {
                        if(Utils.cameraProperties.manualFocusSupported)
                        {
                            Globals.mfPercent = s.focusValue;
                            enableManualFocus();
                        }
                        else
                        {
                            // Manual focus can't be applied on this device, so the custom mode's
                            // saved focus is switched to auto (-1) and stored back. Later opens of
                            // the mode then no longer ask for manual focus.
                            s.focusValue = -1;
                            Utils.setCameraModeSettings(Globals.currentCameraMode, s);
                        }
                    }
                    else
                    {
                        if(Globals.isManualFocusEnabled)
                        {
                            resetFocus();
                        }
                    }
                }
            }

            // Only the custom modes carry a stored focus, so manual focus turned on by C1 or C2 is
            // reset when switching to A, P or M.
            if(Globals.currentCameraMode != 3 && Globals.currentCameraMode != 4)
            {
                if((oldCameraMode == 3 || oldCameraMode == 4) && Globals.isManualFocusEnabled)
                {
                    resetFocus();
                }
            }
        }

        handleFlashStateUpdate();
        updateModeUITitleText(true);
    }

    /**
     * Sets the drive mode, rebuilds the visible controls for it, then refreshes related UI. If
     * exactly one of ISO and shutter is on auto where that matters, it may finally switch to M
     * mode.
     */
    private void setDriveMode(int mode)
    {
        // mContext is needed later for getDrawable in updateDriveModeIcon. When the fragment has
        // no activity, the method returns before anything is changed, so Globals.currentDriveMode
        // keeps its old value.
        if(mContext == null)
        {
            if(getActivity() == null)
            {
                return;
            }
            mContext = getActivity();
        }

        Globals.currentDriveMode = mode;

        driveModeDialTicks.setIndex(Globals.currentDriveMode);


        // Every mode-specific view is first hidden or reset to a baseline. The switch below then
        // turns on only what the new mode needs, so this block must run before the switch.
        normalSettingsContainer.setVisibility(View.GONE);
        lightPaintingSettingsContainer.setVisibility(View.GONE);
        timelapseSettingsContainer.setVisibility(View.GONE);
        videoSettingsContainer.setVisibility(View.GONE);
        slomoSettingsContainer.setVisibility(View.GONE);
        slomoNotAvailableSettingsContainer.setVisibility(View.GONE);

        timerButtonsContainer.setAlpha(1f);
        videoStabilizationButton.setVisibility(View.GONE);
        videoQualityButton.setVisibility(View.GONE);

        driveModeUITitleBarExtras.setVisibility(View.GONE);

        resumeSettingsButton.setVisibility(View.GONE);

        // Timer buttons are enabled here and disabled again by the video, slomo and timelapse
        // branches.
        Utils.enableDisableViewGroup(timerButtonsContainer, true);

        videoShortcutButton.setVisibility(View.VISIBLE);

        pauseButton.setVisibility(View.GONE);
        disableButton(new View[]{pauseButton});

        cameraButton.invalidate();

        imagePlusButton.setVisibility(View.GONE);
        sharpnessButton.setVisibility(View.GONE);

        shutterPreviewButton.setVisibility(View.GONE);

        // This is the same underline view that setCameraMode positions, so whichever dial was set
        // last decides where it sits.
        modeUIUnderline.setTranslationX(modeUIUnderline.getWidth() * Globals.currentDriveMode);

        videoAndTimelapseStatsText.setVisibility(View.GONE);


        modeExtraText.setVisibility(View.GONE);

        timelapseResolutionButton.setVisibility(View.GONE);
        // The container is painted solid black only while both dials are closed. Video and slomo
        // then replace that with fully transparent (0x00000000).
        boolean shouldHideCameraButtonContainerBackground = !cameraModeDialIsOpen && !driveModeDialIsOpen;
        if(shouldHideCameraButtonContainerBackground)
            cameraButtonsContainer.setBackgroundColor(Globals.backgroundBlackColor);

        switch(mode)
        {
            case 0:
                normalSettingsContainer.setVisibility(View.VISIBLE);

                hideAspectRatioButtonsExceptCurrent();

                if(driveModeDialIsOpen)
                {
                    modeExtraText.setVisibility(View.GONE);
                    imagePlusButton.setVisibility(View.GONE);
                    sharpnessButton.setVisibility(View.GONE);
                    shutterPreviewButton.setVisibility(View.GONE);

                    if(Utils.cameraProperties.supportsToneMapHighQuality || Utils.cameraProperties.supportsColorAberrationCorrection)
                    {
                        imagePlusButton.setVisibility(View.VISIBLE);
                    }
                    if(Utils.cameraProperties.supportsEdgeModeHighQuality)
                    {
                        sharpnessButton.setVisibility(View.VISIBLE);

                    }

                    if(Utils.cameraProperties.shutterSupported == true)
                        shutterPreviewButton.setVisibility(View.VISIBLE);

                    driveModeUITitleBarExtras.setVisibility(View.VISIBLE);
                }

                break;
            case 3:
                lightPaintingSettingsContainer.setVisibility(View.VISIBLE);

                hideAspectRatioButtonsExceptCurrent();

                break;
            case 4:
                timelapseSettingsContainer.setVisibility(View.VISIBLE);

                if(driveModeDialIsOpen)
                    timelapseResolutionButton.setVisibility(View.VISIBLE);

                driveModeUITitleBarExtras.setVisibility(View.VISIBLE);

                hideAllAspectRatioButtons();

                // Timer buttons are hidden and disabled in timelapse. They are shown dimmed to
                // 0.33 only while the camera mode dial is open.
                timerButtonsContainer.setAlpha(0f);

                if(cameraModeDialIsOpen)
                {
                    timerButtonsContainer.setAlpha(0.33f);
                }

                Utils.enableDisableViewGroup(timerButtonsContainer, false);

                if(driveModeDialIsOpen)
                {
                    videoAndTimelapseStatsText.setVisibility(View.VISIBLE);

                    setTimelapseUI(false);
                }

                break;
            case 1:
                videoSettingsContainer.setVisibility(View.VISIBLE);

                hideAllAspectRatioButtons();

                videoShortcutButton.setVisibility(View.GONE);

                pauseButton.setVisibility(View.VISIBLE);
                videoStabilizationButton.setVisibility(View.VISIBLE);
                enableButton(new View[]{videoStabilizationButton});

                if(Utils.cameraProperties.supportsVideoStabilization == false)
                    disableButton(new View[]{videoStabilizationButton});

                videoQualityButton.setVisibility(View.VISIBLE);

                timerButtonsContainer.setAlpha(0f);

                if(cameraModeDialIsOpen)
                {
                    timerButtonsContainer.setAlpha(0.33f);
                }

                Utils.enableDisableViewGroup(timerButtonsContainer, false);

                if(shouldHideCameraButtonContainerBackground)
                    cameraButtonsContainer.setBackgroundColor(0x00000000);

                if(driveModeDialIsOpen)
                {
                    imagePlusButton.setVisibility(View.GONE);
                    sharpnessButton.setVisibility(View.GONE);
                    shutterPreviewButton.setVisibility(View.GONE);

                    driveModeUITitleBarExtras.setVisibility(View.VISIBLE);

                    videoAndTimelapseStatsText.setVisibility(View.VISIBLE);

                    setVideoUI();
                }

                break;
            case 2:

                // Without slomo support, a not-available panel is shown, but the video controls
                // below are still set up.
                if(Utils.cameraProperties.supportsSlomo())
                {
                    slomoSettingsContainer.setVisibility(View.VISIBLE);

                    if(driveModeDialIsOpen)
                    {
                        imagePlusButton.setVisibility(View.GONE);
                        sharpnessButton.setVisibility(View.GONE);
                        shutterPreviewButton.setVisibility(View.GONE);
                        driveModeUITitleBarExtras.setVisibility(View.VISIBLE);
                    }
                }
                else
                    slomoNotAvailableSettingsContainer.setVisibility(View.VISIBLE);

                if(driveModeDialIsOpen)
                {
                    setSlomoUI();
                    videoAndTimelapseStatsText.setVisibility(View.VISIBLE);
                }

                hideAllAspectRatioButtons();

                videoShortcutButton.setVisibility(View.GONE);

                pauseButton.setVisibility(View.VISIBLE);
                videoStabilizationButton.setVisibility(View.VISIBLE);
                enableButton(new View[]{videoStabilizationButton});

                if(Utils.cameraProperties.supportsVideoStabilization == false)
                    disableButton(new View[]{videoStabilizationButton});

                videoQualityButton.setVisibility(View.VISIBLE);

                timerButtonsContainer.setAlpha(0f);

                if(cameraModeDialIsOpen)
                {
                    timerButtonsContainer.setAlpha(0.33f);
                }

                Utils.enableDisableViewGroup(timerButtonsContainer, false);

                if(shouldHideCameraButtonContainerBackground)
                    cameraButtonsContainer.setBackgroundColor(0x00000000);

                break;
        }

        updateModeUITitleText(false);

        updateDriveModeIcon();

        updateTopScreenInfoPillModeExtraText();

        setJpegRAW(false);

        closeAndSetVideoFormatMenu();

        updateSupportedFlashValues();

        updateTopPillAreaAndMiscUI();

        setTimer();

        setMicIcon();

        // The trigger condition below relies on && binding tighter than ||: timelapse (drive mode
        // 4) counts only when USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO is 1, while drive modes 1, 2 and
        // 3 always count and photo mode (0) never does. The settings are read after every UI
        // update above, so setupMMode runs last.
        CameraModeSettings s = Utils.getCurrentCameraModeSettings();

        //When exactly one of ISO and shutter is on auto in a drive mode that needs it, switch to M mode.
        if(((s.isoIndex == 0 && s.shutterIndex != 0) || (s.isoIndex != 0 && s.shutterIndex == 0)) && (Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2 || Globals.currentDriveMode == 3 || Globals.currentDriveMode == 4 && Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1))
        {
            setupMMode();
        }
    }

    /**
     * Title comes from the camera mode when isForCameraMode is true, otherwise from the drive
     * mode. Unknown indices leave the text unchanged.
     */
    private void updateModeUITitleText(boolean isForCameraMode)
    {
        if(isForCameraMode)
        {
            switch(Globals.currentCameraMode)
            {
                case 0:
                    modeUITitleText.setText(this.getString(R.string.auto));
                    break;
                case 1:
                    modeUITitleText.setText(this.getString(R.string.program_mode));
                    break;
                case 2:
                    modeUITitleText.setText(this.getString(R.string.manual_mode));
                    break;
                case 3:
                    modeUITitleText.setText(this.getString(R.string.custom1_mode));
                    break;
                case 4:
                    modeUITitleText.setText(this.getString(R.string.custom2_mode));
                    break;
            }
        }
        else
        {
            switch(Globals.currentDriveMode)
            {
                case 0:
                    modeUITitleText.setText(this.getString(R.string.photo_mode));
                    break;
                case 1:
                    modeUITitleText.setText(this.getString(R.string.video_mode));
                    break;
                case 2:
                    modeUITitleText.setText(this.getString(R.string.slomo));
                    break;
                case 4:
                    modeUITitleText.setText(this.getString(R.string.timelapse_mode));
                    break;
                case 3:
                    modeUITitleText.setText(this.getString(R.string.light_painting));
                    break;
            }
        }
    }

    private void updateDriveModeIcon()
    {
        driveModeButtonIcon.setVisibility(View.VISIBLE);
        driveModeButtonIconCopy.setVisibility(View.VISIBLE);
        driveModeButtonText.setVisibility(View.INVISIBLE);
        driveModeButtonTextCopy.setVisibility(View.INVISIBLE);

        switch(Globals.currentDriveMode)
        {
            case 0:
                if(Globals.userPrefs.getUserPrefsInt("USER_PREFS_PHOTO_MODE") == Utils.PHOTO_MODES.BRACKET.getValue())
                {
                    driveModeButtonIcon.setVisibility(View.INVISIBLE);
                    driveModeButtonText.setVisibility(View.VISIBLE);

                    driveModeButtonIconCopy.setVisibility(View.INVISIBLE);
                    driveModeButtonTextCopy.setVisibility(View.VISIBLE);
                }
                else if(Globals.userPrefs.getUserPrefsInt("USER_PREFS_PHOTO_MODE") == Utils.PHOTO_MODES.HDR.getValue())
                {
                    driveModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.hdr));
                }
                else
                    driveModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.normalshootingmodeicon));
                break;
            case 3:
                // Light painting preference values outside 0–3 keep whatever drawable was set
                // before.
                switch(Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_MODE"))
                {
                    case 0:
                        driveModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.lightpainting));
                        break;
                    case 1:
                        driveModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.water_icon));
                        break;
                    case 2:
                        driveModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.light_painting_stars));
                        break;
                    case 3:
                        driveModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.light_painting_add_light));
                        break;
                }
                lightPaintingOnScreenIcon.setImageDrawable(driveModeButtonIcon.getDrawable());
                break;
            case 1:
                driveModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.camcorder));
                break;
            case 2:
                driveModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.slo));
                break;
            case 4:
                driveModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.timelapsemodeicon));
                break;
        }

        // The copy must be set after the switch so it mirrors whichever drawable was chosen. In
        // bracket mode it mirrors the icon even though the icon itself is hidden.
        driveModeButtonIconCopy.setImageDrawable(driveModeButtonIcon.getDrawable());
    }

    /**
     * Only video, slomo and timelapse write the pill texts. Photo and light painting leave their
     * previous contents.
     */
    private void updateTopScreenInfoPillModeExtraText()
    {
        switch(Globals.currentDriveMode)
        {
            case 1:
            case 2:

                Utils.getVideoResolution();
                int fps = Utils.getVideoFPS();

                topScreenInfoPillModeExtraTextLeft.setText(getVideoResAsString());
                topScreenInfoPillModeExtraText.setText(fps+"");
                break;
            case 4:
                Utils.getTimelapseVideoResolution();
                Utils.getTimelapseVideoFPS();

                int timelapseDurationIndex = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX");

                // The last entry of the duration array gets no time of its own. -1 is passed
                // instead. Other entries are in minutes and become seconds, so 5 gives 300.
                if(timelapseDurationIndex < Utils.timelapseDurationIntArray.length - 1)
                {
                    topScreenInfoPillModeExtraTextLeft.setText(Utils.timeInSecondsToTimeString((int)((Utils.timelapseDurationIntArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX")]) * 60)));
                }
                else
                {
                    topScreenInfoPillModeExtraTextLeft.setText(Utils.timeInSecondsToTimeString(-1));
                }
                topScreenInfoPillModeExtraText.setText("[" + (0) + "]");

                break;
        }
    }

    /**
     * Builds the short resolution label from the video height alone.
     */
    private String getVideoResAsString()
    {
        Size res = Utils.getVideoResolution();
        String toDisplay = "";

        // The 4320 check must come before the > 2160 test, or 8K would go through the fractional-K
        // formatter. Heights at or below 2160 other than 2160 show as "<height>P", so 1080 gives
        // "1080P".
        if(res.getHeight() == 4320)
        {
            toDisplay = "8K";
        }
        else if(res.getHeight() > 2160)
        {
            toDisplay = Utils.getNicelyFormattedString(Utils.getVideoResolutionInTermsOfK(res)) + "K";
        }
        else if(res.getHeight() == 2160)
        {
            toDisplay = "4K";
        }
        else
        {
            toDisplay = res.getHeight() + "P";
        }

        return toDisplay;
    }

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
        if (Utils.getCurrentCameraModeSettings().wbValue == Globals.MANUAL_WB_VALUE) {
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
                                if (Utils.getTimerLengthForIndex() >= 3) {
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

    //
    // GRIDS
    //
    private void setGrid(boolean forceOff) {
        int gridNumber = Globals.userPrefs.getUserPrefsInt("USER_PREFS_GRID");

        gridButtonText.setVisibility(View.GONE);

        if (gridNumber > 0) {
            // The number label appears whenever a grid is chosen. With forceOff it shows the word
            // "grid" instead of the number.
            gridButtonText.setVisibility(View.VISIBLE);
        }

        if (forceOff || gridNumber == 0) {
            gridButtonText.setText(getString(R.string.grid).toUpperCase());
            gridView.setVisibility(View.GONE);
            Utils.onScreenButton_setState(gridButton.getChildAt(0), mContext, Utils.BUTTON_STATE.UNSET, false);
            gridButton.getChildAt(0).setBackground(getResources().getDrawable(R.drawable.transparent, null));
        } else {
            gridButtonText.setText("" + gridNumber);
            gridView.setVisibility(View.VISIBLE);
            int screenWidth = Utils.getRealScreenSize(mContext).x;
            int screenHeight = Utils.getRealScreenSize(mContext).y;

            if (Utils.isLandscape(currentOrientation)) {
                // The cutout is taken off the width in landscape and off the height in portrait.
                // The same crop is used for the touch area and the aspect ratio borders so that
                // all three line up.
                screenWidth -= cutoutWidth;
            } else {
                screenHeight -= cutoutHeight;
            }

            Rect r = Utils.cropRectBasedOnCurrentAspectRatio(screenWidth, screenHeight, currentOrientation, false, isRecordingVideoPlusViewfinderHack());
            ViewGroup.LayoutParams l = gridView.getLayoutParams();
            l.width = r.width();
            l.height = r.height();
            gridView.setLayoutParams(l);
        }

        gridButtonText.setBackgroundColor(Globals.accentColor);
        gridButtonText.setTextColor(Globals.secondaryColor);
        gridButtonText.invalidate();

        float offset = getViewfinderPositionOffset();
        // Both axes are reset first so that an offset from the previous orientation does not
        // remain on the other axis.
        gridView.setTranslationX(0);
        gridView.setTranslationY(0);

        if (Utils.isLandscape(currentOrientation)) {
            gridView.setTranslationX(offset);
        } else {
            gridView.setTranslationY(offset);
        }
    }

    //
    // WHITE BALANCE
    //
    private void setNewWBValue(int wbValue, int caller) {
        CameraModeSettings cameraModeSettings = Utils.getCameraModeSettings(Globals.currentCameraMode);
        cameraModeSettings.wbValue = wbValue;

        int newCameraMode = getCameraModeBasedOnWbISOorShutter(cameraModeSettings);
        boolean setMode = false;

        // The mode is never switched while the mode dial is open or about to open.
        if (Globals.currentCameraMode != newCameraMode && !hackIsCameraModeDialAboutToOpen && !cameraModeDialIsOpen) {
            Globals.currentCameraMode = newCameraMode;
            setMode = true;
        }

        // This saves under the current mode after any switch. When the mode changed, the settings
        // read from the old mode are stored under the new one.
        Utils.setCameraModeSettings(Globals.currentCameraMode, cameraModeSettings);

        mUIMainActivityInterface.settingChanged();

        // -9999 means the caller handles the UI update itself
        if (setMode && !cameraModeDialIsOpen && caller != -9999) {
            setCameraMode(newCameraMode);
        }

        if (caller != -9999) {
            setWBButtons();
        }
    }

    private void setWBButtons() {
        int wbValue = Utils.getCurrentCameraModeSettings().wbValue;
        View[] wbButtons = new View[]{
            wbAutoButton,
            wbIncandescentButton,
            wbFluorescentButton,
            wbDaylightButton,
            wbCloudyButton,
            wbManualButton,
            wbLockButton
        };

        // All buttons are re-enabled before the capability checks. This lets a button disabled for
        // an earlier camera become usable again.
        enableButton(wbButtons);

        // first, unset all buttons
        for (int i = 0; i < wbButtons.length; i++) {
            Utils.onScreenButton_setState(wbButtons[i], mContext, Utils.BUTTON_STATE.UNSET, false);
        }

        // disable buttons which aren't available
        if (!Utils.cameraProperties.wbModes.contains(2)) {
            disableButton(new View[]{wbIncandescentButton});
        }

        if (!Utils.cameraProperties.wbModes.contains(3)) {
            disableButton(new View[]{wbFluorescentButton});
        }

        if (!Utils.cameraProperties.wbModes.contains(5)) {
            disableButton(new View[]{wbDaylightButton});
        }

        if (!Utils.cameraProperties.wbModes.contains(6)) {
            disableButton(new View[]{wbCloudyButton});
        }

        if (!Utils.cameraProperties.supportsMWB) {
            disableButton(new View[]{wbManualButton});
        }

        wbButtonsContainerLinearLayout.setVisibility(View.VISIBLE);
        mwbSliderContainerLinearLayout.setVisibility(View.GONE);

        switch (wbValue) {
            case CaptureRequest.CONTROL_AWB_MODE_AUTO:
            // Any wbValue not listed here shows Auto as selected.
            default:
                Utils.onScreenButton_setState(wbAutoButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT:
                Utils.onScreenButton_setState(wbIncandescentButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT:
                Utils.onScreenButton_setState(wbFluorescentButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT:
                Utils.onScreenButton_setState(wbDaylightButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT:
                Utils.onScreenButton_setState(wbCloudyButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            // A wbValue of 6500 marks manual mode. The actual temperature is held in
            // manualWBValue.
            case Globals.MANUAL_WB_VALUE: // manual white balance
                Utils.onScreenButton_setState(wbManualButton, mContext, Utils.BUTTON_STATE.SET, false);
                wbButtonsContainerLinearLayout.setVisibility(View.GONE);
                mwbSliderContainerLinearLayout.setVisibility(View.VISIBLE);

                // convert from 1500-9900 to 0-1.f here.
                float pos = (Utils.getCurrentCameraModeSettings().manualWBValue - 1500) / 8400.f;
                mwbSlider.setPercent(pos);
                break;
        }

        if (Globals.isWBLockOn) {
            Utils.onScreenButton_setState(wbLockButton, mContext, Utils.BUTTON_STATE.SET, false);
        }

        wbLockButton.setTypeface(Typeface.MONOSPACE);
        updateBottomBarWBLabel();
        setMWBButton();
    }

    private void setMWBButton() {
        // set M label
        if (Utils.getCurrentCameraModeSettings().wbValue == Globals.MANUAL_WB_VALUE) {
            wbManualButtonText.setText(Utils.getCurrentCameraModeSettings().manualWBValue + "K");
        } else {
            wbManualButtonText.setText("M");
        }
    }

    //
    // EXTENSIONS
    //
    private void setVXButtons() {
        FrameLayout[] vxButtons = new FrameLayout[]{
            vxOffButton,
            vxBeautyButton,
            vxBokehButton,
            vxHDRButton,
            vxNightButton
        };

        // first, unset all buttons
        for (int i = 0; i < vxButtons.length; i++) {
            Utils.onScreenButton_setState(vxButtons[i], mContext, Utils.BUTTON_STATE.UNSET, false);
        }

        // disable buttons which aren't available
        // (1 = beauty, 2 = bokeh, 3 = HDR, 4 = night)
        if (!Utils.cameraProperties.extendedSceneModes.contains(1)) {
            disableButton(new View[]{vxBeautyButton});
        }

        if (!Utils.cameraProperties.extendedSceneModes.contains(2)) {
            disableButton(new View[]{vxBokehButton});
        }

        if (!Utils.cameraProperties.extendedSceneModes.contains(3)) {
            disableButton(new View[]{vxHDRButton});
        }

        if (!Utils.cameraProperties.extendedSceneModes.contains(4)) {
            disableButton(new View[]{vxNightButton});
        }

        // Whatever these two lines set, text visibility is set again below. The icon replaces the
        // text only when an extension is active or the camera offers exactly one mode.
        vxModeButtonText.setVisibility(View.GONE);
        vxModeButtonIcon.setVisibility(View.VISIBLE);
        Utils.onScreenButton_setState(vxModeButton, mContext, Utils.BUTTON_STATE.UNSET, false);

        if (Globals.useExtensionSession) {
            Utils.onScreenButton_setState(vxModeButton, mContext, Utils.BUTTON_STATE.SET, false);

            // A type that is not 1 to 4 leaves every mode button unset except the mode button
            // itself.
            switch (Globals.extensionSessionType) {
                case 2:
                    Utils.onScreenButton_setState(vxBokehButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 4:
                    Utils.onScreenButton_setState(vxNightButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 1:
                    Utils.onScreenButton_setState(vxBeautyButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 3:
                    Utils.onScreenButton_setState(vxHDRButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
            }
        } else {
            Utils.onScreenButton_setState(vxOffButton, mContext, Utils.BUTTON_STATE.SET, false);
            vxModeButtonText.setText("X-MODE");
        }

        vxModeButtonText.setVisibility(View.VISIBLE);
        vxModeButtonIcon.setVisibility(View.GONE);

        if (Globals.useExtensionSession || Utils.cameraProperties.extendedSceneModes.size() == 1) {
            switch (Globals.extensionSessionType) {
                case 1:
                    vxModeButtonText.setVisibility(View.GONE);
                    vxModeButtonIcon.setVisibility(View.VISIBLE);
                    vxModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.beauty));
                    break;
                case 2:
                    vxModeButtonText.setVisibility(View.GONE);
                    vxModeButtonIcon.setVisibility(View.VISIBLE);
                    vxModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.aperture));
                    break;
                case 3:
                    // HDR keeps the text label, and the other modes switch to an icon.
                    vxModeButtonText.setText("HDR");
                    break;
                case 4:
                    vxModeButtonText.setVisibility(View.GONE);
                    vxModeButtonIcon.setVisibility(View.VISIBLE);
                    vxModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.night_mode));
                    break;
            }
        }

        vxModeButtonText.setTypeface(Typeface.MONOSPACE);
    }

    public void setViewfinderTouchArea() {
        int screenWidth = Utils.getRealScreenSize(mContext).x;
        int screenHeight = Utils.getRealScreenSize(mContext).y;
        if (Utils.isLandscape(currentOrientation)) {
            screenWidth -= cutoutWidth;
        } else {
            screenHeight -= cutoutHeight;
        }

        Rect r = Utils.cropRectBasedOnCurrentAspectRatio(screenWidth, screenHeight, currentOrientation, false, isRecordingVideoPlusViewfinderHack());
        ViewGroup.LayoutParams l = viewfinderTouchArea.getLayoutParams();
        l.width = r.width();
        l.height = r.height();
        viewfinderTouchArea.setLayoutParams(l);

        float offset = getViewfinderPositionOffset();
        viewfinderTouchArea.setTranslationX(0);
        viewfinderTouchArea.setTranslationY(0);

        if (Utils.isLandscape(currentOrientation)) {
            viewfinderTouchArea.setTranslationX(offset);
        } else {
            viewfinderTouchArea.setTranslationY(offset);
        }
    }

    //
    // LEVEL
    //

    public void accelerometerUpdate(float x, float y, float z) {
        // The text readout is written only at level setting 2 or higher. Setting 1 shows just the
        // horizontal bar.
        if (currentOrientation == 1) {
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_LEVEL") > 1) {
                levelText.setText(String.format("%.1f°, %.1f°", y, x));
            }
        } else if (currentOrientation == 8) {
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_LEVEL") > 1) {
                levelText.setText(String.format("%.1f°, %.1f°", -1 * (y + 90), x));
            }
        } else {
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_LEVEL") > 1) {
                levelText.setText(String.format("%.1f°, %.1f°", -1 * (y - 90), x));
            }
        }

        float a = 0;
        float hsl[] = new float[3];
        ColorUtils.colorToHSL(Globals.accentColor, hsl);

        if (currentOrientation == 1) {
            a = Math.max(-20, Math.min(20, y));
        } else {
            // In other orientations the reading is measured from ±90, so |y| - 90 is the tilt. It
            // is clamped to ±20 like orientation 1 so that a 0..1 mapping works the same way.
            a = Math.max(-20, Math.min(20, Math.abs(y) - 90));

            if (currentOrientation == 8) {
                // Orientation 8 flips the sign so that the bar turns the same way on screen as in
                // the other landscape case.
                a *= -1;
            }
        }

        a += 20;
        a /= 40;

        // a is the clamped tilt mapped to 0..1, and 0.5 means level. The bar turns up to ±22.5°,
        // so y = 10 in orientation 1 gives a = 30 / 40 = 0.75 and a rotation of 11.25°.
        horizontalLevel.setRotation((a - 0.5f) * 45f);

        // 2.5% tolerance
        if (Math.abs(a - 0.5) <= 0.025) {
            // When the accent's lightness is 0.9 or more, the level state shows opaque green
            // instead of the accent colour.
            if (hsl[2] >= 0.9) {
                horizontalLevel.setBackgroundColor(0xFF00FF00);
            } else {
                horizontalLevel.setBackgroundColor(Globals.accentColor);
            }
        } else {
            horizontalLevel.setBackgroundColor(Globals.primaryColor);
        }

        if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_LEVEL") > 1) {
            // The vertical level uses ±30° over 0..1. The band 0.4875..0.5125 is ±0.0125 × 60,
            // which is ±0.75° of tilt.
            float b = Math.max(-30, Math.min(30, x));
            b += 30;
            b /= 60;

            // At b = 1 the marker moves up by a third of the container height, and at b = 0 it
            // moves down by a third.
            verticalLevel.setTranslationY((b - 0.5f) * -levelContainer.getHeight() * 2.f / 3.f);

            if (b > 0.4875 && b < 0.5125) {
                if (hsl[2] >= 0.9) {
                    verticalLevel.getChildAt(0).setBackgroundColor(0xFF00FF00);
                    verticalLevel.getChildAt(1).setBackgroundColor(0xFF00FF00);
                } else {
                    verticalLevel.getChildAt(0).setBackgroundColor(Globals.accentColor);
                    verticalLevel.getChildAt(1).setBackgroundColor(Globals.accentColor);
                }
            } else {
                verticalLevel.getChildAt(0).setBackgroundColor(Globals.primaryColor);
                verticalLevel.getChildAt(1).setBackgroundColor(Globals.primaryColor);
            }
        }
    }

    private boolean allowButtonAnimation() {
        // Button state changes are not animated while the UI is first being built.
        if (settingUpUI) {
            return false;
        } else {
            return true;
        }
    }

    private void setLevel(boolean disable) {
        // Level setting 0 or a forced disable hides the level. It also stops fast accelerometer
        // updates, which run only while the level is shown.
        if (disable || Globals.userPrefs.getUserPrefsInt("USER_PREFS_LEVEL") == 0) {
            levelContainer.setVisibility(View.GONE);
            levelText.setVisibility(View.GONE);

            // The interface can be null here, so the request is skipped in that case.
            if (mUIMainActivityInterface != null) {
                mUIMainActivityInterface.requestFastAccelerometerUpdate(false);
            }

            Utils.onScreenButton_setState(levelButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            levelButton.setText(getString(R.string.level));
        } else {
            levelContainer.setVisibility(View.VISIBLE);
            levelText.setVisibility(View.GONE);
            verticalLevel.setVisibility(View.GONE);

            String levelString = getString(R.string.level);

            // One space is added when the label is shorter than 7 characters. Together with the
            // monospace typeface, this keeps the number aligned.
            if (levelString.length() < 7) {
                levelString += " ";
            }

            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_LEVEL") == 1) {
                Utils.onScreenButton_setState(levelButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
                levelButton.setText(levelString + "1");
            } else if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_LEVEL") == 2) {
                verticalLevel.setVisibility(View.VISIBLE);
                // Setting 2 never animates the button, while setting 1 animates it unless the UI
                // is still being set up.
                Utils.onScreenButton_setState(levelButton, mContext, Utils.BUTTON_STATE.SET, false);
                levelButton.setText(levelString + "2");
            }

            if (mUIMainActivityInterface != null) {
                mUIMainActivityInterface.requestFastAccelerometerUpdate(true);
            }
        }

        levelButton.setTypeface(Typeface.MONOSPACE);
        viewLevel.invalidate();
        horizontalLevel.invalidate();
    }

    private void setAspectRatioBorders(boolean animate) {
        int screenWidth = Utils.getRealScreenSize(mContext).x;
        int screenHeight = Utils.getRealScreenSize(mContext).y;
        if (Utils.isLandscape(currentOrientation)) {
            screenWidth -= cutoutWidth;
        } else {
            screenHeight -= cutoutHeight;
        }

        Rect r = Utils.cropRectBasedOnCurrentAspectRatio(screenWidth, screenHeight, currentOrientation, false, isRecordingVideoPlusViewfinderHack());

        // With a screen height of 2000 and a crop height of 1500, each of the top and bottom bars
        // is 250. Results below 1, including negative ones, become 0.
        int barThickness = (screenHeight - r.height()) / 2;
        if (barThickness < 1)
            barThickness = 0;

        final FrameLayout borders[] = new FrameLayout[]{aspectRatioBorderTop, aspectRatioBorderBottom, aspectRatioBorderLeft, aspectRatioBorderRight};

        if (animate) {
            for (int i = 0; i < 4; i++) {
                borders[i].getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

                // Old listeners are removed first so that repeated calls don't stack more
                // endTransition callbacks on the same transition.
                for (LayoutTransition.TransitionListener listener : new ArrayList<>(borders[i].getLayoutTransition().getTransitionListeners())) {
                    borders[i].getLayoutTransition().removeTransitionListener(listener);
                }

                borders[i].getLayoutTransition().addTransitionListener(new LayoutTransition.TransitionListener() {
                    @Override
                    public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

                    }

                    @Override
                    public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                        // CHANGING is turned off again once the animation ends, so only the change
                        // that asked for animation is animated.
                        transition.disableTransitionType(LayoutTransition.CHANGING);
                        updateTopPillAreaAndMiscUI();
                    }
                });
            }
        } else {
            // With animate off, every transition type is turned off so that the new sizes snap
            // into place.
            int[] disableTransitions = new int[]{LayoutTransition.CHANGING, LayoutTransition.APPEARING, LayoutTransition.CHANGE_APPEARING, LayoutTransition.DISAPPEARING, LayoutTransition.CHANGE_DISAPPEARING};

            for (int i = 0; i < disableTransitions.length; i++) {
                for (int j = 0; j < borders.length; j++) {
                    borders[j].getLayoutTransition().disableTransitionType(disableTransitions[i]);
                }
            }
        }

        aspectRatioBorderTop.getLayoutParams().width = screenWidth;
        aspectRatioBorderTop.getLayoutParams().height = barThickness;

        aspectRatioBorderBottom.getLayoutParams().width = screenWidth;
        aspectRatioBorderBottom.getLayoutParams().height = barThickness;

        aspectRatioBorderTop.requestLayout();
        aspectRatioBorderBottom.requestLayout();

        barThickness = (screenWidth - r.width()) / 2;
        if (barThickness < 1)
            barThickness = 0;

        aspectRatioBorderLeft.getLayoutParams().width = barThickness;
        aspectRatioBorderLeft.getLayoutParams().height = screenHeight;

        aspectRatioBorderRight.getLayoutParams().width = barThickness;
        aspectRatioBorderRight.getLayoutParams().height = screenHeight;

        aspectRatioBorderLeft.requestLayout();
        aspectRatioBorderRight.requestLayout();

        float offset = getViewfinderPositionOffset();
        View[] views = new View[]{aspectRatioBorderTop, aspectRatioBorderBottom, aspectRatioBorderLeft, aspectRatioBorderRight};
        // Translations are cleared because this view set positions the offset through sizes, not
        // translation.
        for (int i = 0; i < views.length; i++) {
            View v = views[i];
            v.setTranslationX(0);
            v.setTranslationY(0);
        }

        if (Utils.isLandscape(currentOrientation)) {
            // The offset widens one bar and narrows the opposite one by the same amount. The total
            // stays fixed and the uncovered area shifts by the offset. This matches the
            // translation applied to the grid and the touch area.
            views[2].getLayoutParams().width += (int) offset;
            views[3].getLayoutParams().width -= (int) offset;
        } else {
            views[0].getLayoutParams().height += (int) offset;
            views[1].getLayoutParams().height -= (int) offset;
        }
    }

    private void showAllAspectRatioButtons() {
        areAllAspectRatioButtonsShowing = true;
        // While all aspect ratio buttons are shown, the grid button and the AE container are
        // hidden to make room.
        gridButton.setVisibility(View.GONE);
        aeButtonContainer.setVisibility(View.GONE);
        View[] aspectRatioButtons = {
            aspectRatioCustomButton,
            aspectRatio169Button,
            aspectRatio43Button,
            aspectRatio11Button
        };

        for (int i = 0; i < aspectRatioButtons.length; i++) {
            aspectRatioButtons[i].setVisibility(View.VISIBLE);
            ((FrameLayout) aspectRatioButtons[i]).getChildAt(0).setBackgroundColor(0);
        }

        ((FrameLayout) aspectRatioButtons[Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO")]).getChildAt(0).setBackground(getResources().getDrawable(R.drawable.onscreenbutton_nobackground, null));

        for (int i = 0; i < aspectRatioButtons.length; i++) {
            aspectRatioButtons[i].invalidate();
        }
    }

    private void hideAspectRatioButtonsExceptCurrent(){
        FrameLayout[] aspectButtonsArray = new FrameLayout[]{aspectRatioCustomButton, aspectRatio169Button, aspectRatio43Button, aspectRatio11Button};
        // Collapses the row when it is expanded or the selected button is hidden, leaving only the
        // selected ratio plus the grid and AE buttons. Otherwise only the selected button's
        // highlight is cleared. SELECTED_ASPECT_RATIO indexes this array: 0 custom, 1 16:9, 2 4:3,
        // 3 1:1; any other value throws.
        if(areAllAspectRatioButtonsShowing || aspectButtonsArray[Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO")].getVisibility() != View.VISIBLE) {
            areAllAspectRatioButtonsShowing = false;

            gridButton.setVisibility(View.VISIBLE);
            aeButtonContainer.setVisibility(View.VISIBLE);
            for (FrameLayout button : aspectButtonsArray) {
                button.setVisibility(View.GONE);
            }
            aspectButtonsArray[Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO")].setVisibility(View.VISIBLE);
        } else {
            aspectButtonsArray[Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO")].getChildAt(0).setBackground(null);
            return;
        }
        aspectButtonsArray[Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO")].getChildAt(0).setBackground(null);
        for(FrameLayout button : aspectButtonsArray) {
            button.invalidate();
        }
    }

    private void hideAllAspectRatioButtons() {
        FrameLayout[] aspectButtonsArray = new FrameLayout[]{aspectRatioCustomButton, aspectRatio169Button, aspectRatio43Button, aspectRatio11Button};
        for(FrameLayout button : aspectButtonsArray) {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a signed pixel shift for the viewfinder, or 0 when there is no viewfinder view or
     * the viewfinder is at least as elongated as the screen. Reverse landscape returns positive
     * values and the other orientations negative ones.
     */
    private float getViewfinderPositionOffset() {
        View mViewfinderView = getViewfinderView();
        if(mViewfinderView == null) return 0;
        getNavBarSizeForCurrentOrientation();
        Utils.getAppUsableScreenSize(mContext);
        Point realScreenSize = Utils.getRealScreenSize(mContext);
        float screenAspectRatio = (float) realScreenSize.x / (float) realScreenSize.y;
        // Ratios are kept as long side over short side. A 1080x2400 portrait screen gives 0.45,
        // inverted to about 2.222, which also counts as a high aspect ratio.
        if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            screenAspectRatio = 1 / screenAspectRatio;
        }
        float viewfinderAspectRatio = Utils.getCurrentAspectRatio(isRecordingVideoPlusViewfinderHack());
        if(viewfinderAspectRatio >= screenAspectRatio) return 0;
        boolean hasHighAspectRatio = screenAspectRatio > 2.22;
        boolean usingOldAspectRatio = hasHighAspectRatio && viewfinderAspectRatio < 1.33f; // using old aspect ratio, new phone with tall aspect ratio

        // Edges of the viewfinder and of the bottom bar, in screen pixels
        float viewfinderTop = realScreenSize.y / 2.0f - (uiHasCompletedLayoutHackFlag() ? mViewfinderView.getWidth() : mViewfinderView.getHeight()) * viewfinderAspectRatio / 2 - cutoutHeight / 2;
        // Which view dimension is used flips with uiHasCompletedLayoutHackFlag(); all four edges
        // must use the same swap.
        float viewfinderBottom = realScreenSize.y / 2.0f + (uiHasCompletedLayoutHackFlag() ? mViewfinderView.getWidth() : mViewfinderView.getHeight()) * viewfinderAspectRatio / 2;
        float bottomBarTop = realScreenSize.y - Utils.convertDpToPixel(getBottomBarHeight()) - Globals.totalFixedBottomPaddingSize - cutoutHeight / 2;
        float viewfinderLeft = realScreenSize.x / 2.0f - (uiHasCompletedLayoutHackFlag() ? mViewfinderView.getHeight() : mViewfinderView.getWidth()) * viewfinderAspectRatio / 2 - cutoutWidth / 2;
        float viewfinderRight = realScreenSize.x / 2.0f + (uiHasCompletedLayoutHackFlag() ? mViewfinderView.getHeight() : mViewfinderView.getWidth()) * viewfinderAspectRatio / 2;
        float bottomBarLeft = realScreenSize.x - Utils.convertDpToPixel(getBottomBarHeight()) - Globals.totalFixedBottomPaddingSize - cutoutWidth / 2;

        if(viewfinderAspectRatio > 1 && !usingOldAspectRatio) {
            float offset;
            // 16:9 and wider viewfinders are placed 48 dp from the top or left edge unless they
            // already reach the bottom padding.
            if(viewfinderAspectRatio >= 1.77f) {
                if(Utils.isLandscape(currentOrientation)) {
                    offset = viewfinderLeft - Utils.convertDpToPixel(48);
                    if(viewfinderRight > realScreenSize.x - Globals.totalFixedBottomPaddingSize) offset = viewfinderLeft;
                } else {
                    offset = viewfinderTop;
                    if(!(viewfinderBottom > realScreenSize.y - Globals.totalFixedBottomPaddingSize)) offset = viewfinderTop - Utils.convertDpToPixel(48);
                }
            } else if(viewfinderAspectRatio > 1.34f && !(screenAspectRatio >= 1.99)) {
                // Between 4:3 and 16:9, on screens narrower than about 2:1, always keep a 48 dp
                // gap from the top or left edge.
                offset = Utils.isLandscape(currentOrientation) ? viewfinderLeft - Utils.convertDpToPixel(48) : viewfinderTop - Utils.convertDpToPixel(48);
            } else if(!Utils.isLandscape(currentOrientation)) {
                // move up so the viewfinder ends above the bottom bar, but no further than its top edge allows
                offset = viewfinderBottom - bottomBarTop;
                // Clamp the upward shift so the viewfinder's top edge never goes above the screen.
                if(viewfinderTop - offset < 0) {
                    offset = viewfinderTop;
                }
            } else {
                offset = viewfinderRight - bottomBarLeft;
                if(viewfinderLeft - offset < 0) {
                    offset = viewfinderLeft;
                }
            }
            if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                return offset;
            }
            return -offset;
        }

        // Fallback for square or narrower viewfinders and old ratios on tall screens: shift by the
        // overlap with the bottom bar, but at least cameraButtonsContainerBottomPadding. An
        // overlap of 100 px gives -100; an overlap of 2 px gives -3.
        float offset;
        if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            offset = -(viewfinderRight - bottomBarLeft);
            return (offset < -cameraButtonsContainerBottomPadding) ? offset : -cameraButtonsContainerBottomPadding;
        } else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            offset = viewfinderRight - bottomBarLeft;
            return (offset > cameraButtonsContainerBottomPadding) ? offset : cameraButtonsContainerBottomPadding;
        } else {
            offset = -(viewfinderBottom - bottomBarTop);
            return (offset < -cameraButtonsContainerBottomPadding) ? offset : -cameraButtonsContainerBottomPadding;
        }
    }

    /**
     * May return null before the view is assigned.
     */
    public ViewHistogram getHistogramView() {
        if(histogramView != null) return histogramView;
        return null;
    }

    /**
     * HISTOGRAM_TYPE above 0 shows the type number on the button. Alpha is reset to 1 first so the
     * dimming below does not persist once its conditions clear.
     */
    private void setHistogram() {
        histogramButtonText.setVisibility(View.GONE);
        if(Utils.cameraProperties.isProcessedViewfinderSupported) {
            enableButton(new View[]{histogramButton});
            if(Globals.userPrefs.getUserPrefsInt("HISTOGRAM_TYPE") > 0) {
                histogramButtonText.setVisibility(View.VISIBLE);
                histogramButtonText.setText("" + Globals.userPrefs.getUserPrefsInt("HISTOGRAM_TYPE"));
                Utils.onScreenButton_setState(histogramButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
                histogramView.setVisibility(View.VISIBLE);
            } else {
                Utils.onScreenButton_setState(histogramButton, mContext, Utils.BUTTON_STATE.UNSET, false);
                histogramView.clear();
                histogramView.setVisibility(View.GONE);
            }
        } else {
            Utils.onScreenButton_setState(histogramButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            disableButton(new View[]{histogramButton});
        }
        histogramButtonText.setTypeface(Typeface.MONOSPACE);
        histogramView.setAlpha(1f);
        // The histogram is dimmed to 33% in high-speed, extension-session, drive mode 3, or
        // no-processed-viewfinder cases.
        if(mUIMainActivityInterface.isUsingConstrainedHighSpeedVideoSession() || Globals.useExtensionSession
                || Globals.currentDriveMode == 3 || !Utils.cameraProperties.isProcessedViewfinderSupported) {
            histogramView.setAlpha(0.33f);
        }
    }

    private void setJPEGQuality() {
        Utils.onScreenButton_setState(jpegQualityButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        int jpegQuality = Globals.userPrefs.getUserPrefsInt("USER_PREFS_JPEG_QUALITY");
        String prefix = "JPEG";
        int imageFormatMode = Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE");
        // modes 1 and 4 save HEIC images
        if(imageFormatMode == 1 || imageFormatMode == 4) {
            prefix = "HEIC";
        }
        // For example "JPEG 95", or "HEIC 95" in modes 1 and 4.
        jpegQualityButton.setText(prefix + " " + jpegQuality);
        jpegQualityButton.setTypeface(Typeface.MONOSPACE);
    }

    private void imageResolutionOrFormatChanged() {
        requestSoftCameraReset();
    }

    /**
     * Mode 2 shows "HQ" and mode 1 "MIN", both marking the button set; mode 0 shows "OFF", and any
     * other value leaves the label blank with the button unset.
     */
    private void setNoiseReduction() {
        Utils.onScreenButton_setState(noiseReductionButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        if(Utils.cameraProperties.supportsNoiseReduction) {
            enableButton(new View[]{noiseReductionButton});
            String label = "";
            switch(Globals.userPrefs.getUserPrefsInt("USER_PREFS_NOISE_REDUCTION_MODE")) {
                case 2:
                    Utils.onScreenButton_setState(noiseReductionButton, mContext, Utils.BUTTON_STATE.SET, false);
                    label = "HQ";
                    break;
                case 1:
                    Utils.onScreenButton_setState(noiseReductionButton, mContext, Utils.BUTTON_STATE.SET, false);
                    label = "MIN";
                    break;
                case 0:
                    label = "OFF";
                    break;
                default:
                    label = "";
                    break;
            }
            noiseReductionButtonText.setText(label);
        } else {
            noiseReductionButtonText.setText("OFF");
            disableButton(new View[]{noiseReductionButton});
        }
        noiseReductionButtonText.setTypeface(Typeface.MONOSPACE);
        ((TextView) ((LinearLayout)noiseReductionButtonText.getParent()).getChildAt(0)).setTypeface(Typeface.MONOSPACE);
        // Only user-driven changes are reported, never the initial setup pass.
        if(!settingUpUI && mUIMainActivityInterface != null) {
            mUIMainActivityInterface.settingChanged();
        }
    }

    private void setGPS() {
        if(Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_USE_LOCATION")) {
            Utils.onScreenButton_setState(locationButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
        } else {
            Utils.onScreenButton_setState(locationButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        }
    }

    public void lightPaintingSessionStarted() {
        setLightPaintingTimeText();
        lightPaintingTimeElapsedTextContainer.setVisibility(View.VISIBLE);
    }

    public void lightPaintingSessionStopped() {
        // The layout transition is removed first so the label container disappears without
        // animating. It is restored in a posted runnable so it comes back only after this layout
        // change. new Handler() needs a Looper on the calling thread.
        imageFormatZoomAndECLabels.setLayoutTransition(null);
        if(lightPaintingTimeElapsedTextContainer.getVisibility() != View.GONE) {
            lightPaintingTimeElapsedTextContainer.setVisibility(View.GONE);
        }
        new Handler().post(() -> imageFormatZoomAndECLabels.setLayoutTransition(layoutTransition));
    }

    public void lightPaintingStarted() {
        disableButtonsForSpecialModes();
        disableButton(new View[]{videoShortcutButton});
        // Lengths under 9999 seconds are finite and get the shrinking countdown on the camera
        // button.
        if(Utils.lightPaintingLengthArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_TIME_INDEX")] < 9999) {
            cameraButton.startCountdown();
            cameraButton.setCountdownPercent(0);
        }
        // 9999 seconds or more means an open-ended session
        if(Utils.lightPaintingLengthArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_TIME_INDEX")]*1000 >= 9999000) {
            // One full turn every 10 s, repeated forever until clearAnimation() in
            // lightPaintingStopped().
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(10000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setFillAfter(true);
            rotate.setRepeatMode(Animation.INFINITE);
            cameraButton.startAnimation(rotate);
            ((View) timerImageView).setAlpha(0f);
            ((View) timerLabel).setAlpha(0f);
        }
        // The start time must be set before scheduling, since the first run happens immediately
        // (delay 0) and reads it.
        mLightPaintingStartTime = new Date();
        mLightPaintingTimer = new Timer();
        // Runs every 33 ms, about 30 updates per second.
        mLightPaintingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // lightPaintingStopped() nulls the timer field, and the task checks it on each
                // tick so a stop also ends this loop.
                if(mLightPaintingTimer == null) {
                    this.cancel();
                    return;
                }
                final float elapsed = (new Date().getTime() - mLightPaintingStartTime.getTime());
                final int duration = Utils.lightPaintingLengthArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_TIME_INDEX")]*1000;
                ((Activity)mContext).runOnUiThread(() -> {
                    if(isLightPaintingRunning()) {
                        if(duration >= 9999000) {
                            // Open-ended sessions count elapsed time up instead of down, e.g. 7250
                            // ms shows "7.3".
                            float timeLeft = elapsed / 1000f;
                            lightPaintingTimeElapsedText.setText(String.format(timeLeft < 10 ? "%.1f" : "%.0f", timeLeft) + " " + getString(R.string.seconds_abbrev).toUpperCase());
                        } else {
                            // Time left is clamped at 0. For a 30 s session at 12500 ms elapsed it
                            // shows "17.5 S" (the unit is the upper-cased seconds abbreviation);
                            // from 10 s upward no decimal is shown.
                            float timeLeft = Math.max(0, (duration / 1000) - elapsed / 1000f);
                            lightPaintingTimeElapsedText.setText(String.format(timeLeft < 10 ? "%.1f" : "%.0f", timeLeft) + " " + getString(R.string.seconds_abbrev).toUpperCase());
                        }
                    }
                });
                if(duration < 9999000) {
                    // The countdown ring shows the fraction remaining, clamped to 0..1: 7500 ms of
                    // 30000 ms gives 0.75.
                    float percent = (float) elapsed / duration;
                    final float percentCalculated = Math.min(Math.max(0, 1f - percent), 1f);
                    ((Activity) mContext).runOnUiThread(() -> {
                        cameraButton.setCountdownPercent(percentCalculated);
                        if (elapsed >= duration) {
                            // Reaching the duration ends the session through the same path as a
                            // user press; the task cancels itself right after, so this click is
                            // posted only once.
                            cameraButton.performClick();
                        }
                    });
                    if(elapsed >= duration) {
                        this.cancel();
                    }
                }
            }
        }, 0, 33);
    }

    /**
     * Undoes lightPaintingStarted(): cancels the timer, stops the spin, restores the timer icon
     * and label alpha and resets the countdown.
     */
    public void lightPaintingStopped() {
        reenableButtonsForSpecialModes();
        enableButton(new View[]{videoShortcutButton});
        if(mLightPaintingTimer != null) mLightPaintingTimer.cancel();
        mLightPaintingTimer = null;
        cameraButton.clearAnimation();
        ((View) timerImageView).setAlpha(1f);
        ((View) timerLabel).setAlpha(1f);
        cameraButton.setCountdownPercent(0);
        cameraButton.stopCountdown();
        enableButton(new View[]{videoShortcutButton});
        if(Utils.cameraProperties.frontAndBackCamerasSupported) {
            enableButton(new View[]{switchCameraButton});
        }
        setLightPaintingTimeText();
    }

    /**
     * Does nothing unless a timelapse is running.
     */
    private void startStopTimelapseRequested() {
        if(isTimelapseRunning()) timelapseStopped();
    }

    public void timelapseStarted() {
        updateTopPillAreaAndMiscUI();
        disableButtonsForSpecialModes();
        // 1 = timelapse recorded as video
        if(Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1) {
            closeAndSetVideoFormatMenu();
        }
        timelapseStartTime = new Date();
        timelapseTimer = new Timer();
        // Counters are reset here because the first timer tick only arrives 200 ms later.
        topScreenInfoPillModeExtraText.setText("[0]");
        topPillTimeText.setText("00:00:00");
        disableButton(new View[]{videoShortcutButton});
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(10000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setFillAfter(true);
        rotate.setRepeatMode(Animation.INFINITE);
        cameraButton.startAnimation(rotate);
        // File size and format labels appear only when the timelapse is recorded as video.
        if(Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1) {
            videoFileSizeText.setText("0 MB");
            videoFileSizeAndFormatAbbreviatedContainer.setVisibility(View.VISIBLE);
            Utils.onScreenButton_setState(videoFileSizeAndFormatAbbreviatedContainer, mContext, Utils.BUTTON_STATE.UNSET, false);
            videoFileSizeText.setTypeface(Typeface.MONOSPACE);
            videoFormatText.setTypeface(Typeface.MONOSPACE);
        }
        h264FormatButton.setVisibility(View.GONE);
        h265FormatButton.setVisibility(View.GONE);
        // First tick after 200 ms, then every 100 ms on the Timer thread; all view work goes
        // through runOnUiThread, which requires mContext to be an Activity.
        timelapseTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if(timelapseTimer == null) {
                    this.cancel();
                    return;
                }
                ((Activity)mContext).runOnUiThread(() -> {
                    int timelapseFrameCount = mUIMainActivityInterface.getTimelapseFrameCount();
                    long timeElapsed = new Date().getTime() - timelapseStartTime.getTime();
                    // Hours wrap at 24, so 90061000 ms (25 h 1 min 1 s) shows as 01:01:01.
                    long seconds = (timeElapsed / 1000) % 60;
                    long minutes = (timeElapsed / (1000 * 60)) % 60;
                    long hours = (timeElapsed / (1000 * 60 * 60)) % 24;
                    topScreenInfoPillModeExtraText.setText("[" + timelapseFrameCount + "]");
                    topPillTimeText.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));

                    // The last index of timelapseDurationIntArray has no time limit, so only the
                    // other indices get a countdown and an automatic stop.
                    if(Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX") < Utils.timelapseDurationIntArray.length-1) {
                        // Remaining time is |elapsed - limit| + 1000 ms, so the final second still
                        // reads 00:00:01. For a 5 minute limit (300000 ms) at 299500 ms elapsed
                        // this gives 1500 ms, shown as "00:00:01"; past the limit the absolute
                        // value makes it count up again.
                        long timerRemaining = Math.abs(timeElapsed - (Utils.timelapseDurationIntArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX")] * 1000 * 60)) + 1000;
                        seconds = (timerRemaining / 1000) % 60;
                        minutes = (timerRemaining / (1000 * 60)) % 60;
                        hours = (timerRemaining / (1000 * 60 * 60)) % 24;
                        topScreenInfoPillModeExtraTextLeft.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
                        // Clicking the camera button is how the timelapse ends once the limit is
                        // reached; this check runs on every tick while the timer lives.
                        if (timeElapsed >= Utils.timelapseDurationIntArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX")] * 1000 * 60) {
                            cameraButton.performClick();
                        }
                    } else {
                        topScreenInfoPillModeExtraTextLeft.setText(Utils.timeInSecondsToTimeString(-1));
                    }
                });
            }
        }, 200, 100);
    }

    //endregion

    //endregion



    //region Timelapse Functions

    public void timelapseStopped() {
        updateTopPillAreaAndMiscUI();
        reenableButtonsForSpecialModes();
        cameraButton.clearAnimation();
        enableButton(new View[] {videoShortcutButton});
        videoFileSizeAndFormatAbbreviatedContainer.setVisibility(View.GONE);
        // The format menu is closed only when the timelapse preference is 1.
        if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1) {
            closeAndSetVideoFormatMenu();
        }
        if (timelapseTimer != null) {
            timelapseTimer.cancel();
        }
        // The counters are reset 100 ms later rather than at once, like the video reset, so they
        // land after UI work already posted in that window.
        mHandler.postDelayed(() -> {
            topScreenInfoPillModeExtraText.setText("[0] ");
            topPillTimeText.setText("00:00:00");
        }, 100);
        if (mUIMainActivityInterface != null) mUIMainActivityInterface.requestUpdateCameraRoll();
    }

    //endregion //Timelapse


    //region Video Functions

    private void startStopVideoRequested() {
        // When not recording, this only marks the button as recording. The clock and UI changes
        // start in videoStarted.
        if (isRecordingVideo()) {
            videoStopped();
        }
        else {
            cameraButtonInner.setIsRecordingVideo(true);
            cameraButtonInner.invalidate();
        }
    }

    public void videoStarted() {
        closeAndSetVideoFormatMenu();
        updateTopPillAreaAndMiscUI();
        disableButtonsForSpecialModes();
        cameraButtonInner.setIsRecordingVideo(true);
        cameraButtonInner.invalidate();
        enableButton(new View[] {pauseButton});
        videoFileSizeText.setText("0 MB");
        videoFileSizeAndFormatAbbreviatedContainer.setVisibility(View.VISIBLE);
        Utils.onScreenButton_setState(videoFileSizeAndFormatAbbreviatedContainer, mContext, Utils.BUTTON_STATE.UNSET, false);
        videoFileSizeText.setTypeface(Typeface.MONOSPACE);
        videoFormatText.setTypeface(Typeface.MONOSPACE);
        h264FormatButton.setVisibility(View.GONE);
        h265FormatButton.setVisibility(View.GONE);

        // Both start and pause times are reset here, so the elapsed-time formula starts at zero
        // for this recording.
        videoStartTime = new Date();
        pauseStartTime = new Date();
        videoTimer = new Timer();
        topPillTimeText.setText("00:00:00");
        videoTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (videoTimer == null) {
                    videoTimer.cancel();
                }
                ((Activity)mContext).runOnUiThread(() -> {
                    // Elapsed time is wall time since start minus all finished pauses; while
                    // paused, the running pause is also subtracted, so the clock holds still.
                    // Example: 65,000 ms since start and 5,000 ms of finished pauses gives 60,000
                    // ms, shown as 00:01:00.
                    long millis = new Date().getTime() - videoStartTime.getTime() - videoPauseTotalTime;
                    if (isVideoPaused) {
                        millis -= (new Date().getTime() - pauseStartTime.getTime());
                    }
                    long second = (millis / 1000) % 60;
                    long minute = (millis / (1000 * 60)) % 60;
                    // Hours are taken modulo 24, so 3,725,000 ms shows as 01:02:05.
                    long hour = (millis / (1000 * 60 * 60)) % 24;
                    topPillTimeText.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                });
            }
        }, 200, 100);
    }

    public void videoStopped() {
        closeAndSetVideoFormatMenu();
        updateTopPillAreaAndMiscUI();
        reenableButtonsForSpecialModes();
        cameraButtonInner.setIsRecordingVideo(false);
        cameraButtonInner.invalidate();
        disableButton(new View[] {pauseButton});
        pauseButton.getChildAt(0).setVisibility(View.GONE);
        pauseButton.getChildAt(1).setScaleX(1.0f);
        pauseButton.getChildAt(1).setScaleY(1.0f);
        topScreenInfoPill.setAlpha(1.0f);
        videoFileSizeAndFormatAbbreviatedContainer.setVisibility(View.GONE);
        // Pause state is cleared so the next recording's clock starts from zero.
        isVideoPaused = false;
        videoPauseTotalTime = 0;

        if (videoTimer != null) {
            videoTimer.cancel();
        }

        // Cancelling the timer does not drop ticks already posted to the UI thread. Resetting the
        // text 100 ms later keeps a late tick from overwriting "00:00:00".
        mHandler.postDelayed(() -> {
            topPillTimeText.setText("00:00:00");
            audioBar.setScaleX(0.0f);
            audioBarPortrait.setScaleX(0.0f);
            // A drive mode of 0 or more was saved when the video shortcut was used. Setting it
            // back to -1 makes the restore happen once per recording.
            if (driveModeBeforeVideoShortcutWasPressed >= 0) {
                setDriveMode(driveModeBeforeVideoShortcutWasPressed);
                driveModeBeforeVideoShortcutWasPressed = -1;
                // Drive mode 3 goes back into a light painting session; every other mode goes back
                // to photo mode.
                if (Globals.currentDriveMode == 3) {
                    waitUntilCameraHardwareIsReadyThenStartLightPaintingAgain();
                }
                else {
                    waitUntilCameraHardwareIsReadyThenRestorePhotoMode();
                }
            }
        }, 100);
    }

    /**
     * This polls every 50 ms with no limit until isCameraHardwareReady is true, then starts light
     * painting once.
     */
    private void waitUntilCameraHardwareIsReadyThenStartLightPaintingAgain() {
        if (!isCameraHardwareReady) {
            mHandler.postDelayed(() -> waitUntilCameraHardwareIsReadyThenStartLightPaintingAgain(), 50);
            return;
        }
        if (mUIMainActivityInterface != null) mUIMainActivityInterface.startLightPaintingSession();
    }

    /**
     * This polls every 50 ms with no limit until isCameraHardwareReady is true, then ends the
     * video session once.
     */
    private void waitUntilCameraHardwareIsReadyThenRestorePhotoMode() {
        if (!isCameraHardwareReady) {
            mHandler.postDelayed(() -> waitUntilCameraHardwareIsReadyThenRestorePhotoMode(), 50);
            return;
        }
        if (mUIMainActivityInterface != null) mUIMainActivityInterface.endVideoRecordingSession();
    }

    /**
     * The value is used as a horizontal scale, so 0 hides the bar and 1 fills it. Above 0.9 the
     * bar turns yellow. Updates are ignored while settingUpUI is true.
     */
    public void audioLevelUpdated(float value) {
        if (!settingUpUI) {
            if (value > 0.9f) {
                audioBar.setBackgroundColor(0xffffff00);
                audioBarPortrait.setBackgroundColor(0xffffff00);
            } else {
                audioBar.setBackgroundColor(0xffffffff);
                audioBarPortrait.setBackgroundColor(0xffffffff);
            }

            audioBar.setScaleX(value);
            audioBarPortrait.setScaleX(value);
        }
    }

    public void videoFileSizeUpdated(long size) {
        // Zero is shown as "0 MB" instead of being formatted by Utils.fileSizeToString.
        if (size == 0) {
            videoFileSizeText.setText("0 MB");
        }
        else {
            String sizeString = Utils.fileSizeToString(size);
            videoFileSizeText.setText(sizeString);
        }
    }

    //endregion //Video

    public void faceFound(float x, float y, float width, float height) {
        View faceBoxView = mainContainer.findViewById(R.id.faceBox);
        faceBoxView.setVisibility(View.VISIBLE);
        // The arguments are fractions of the touch area. For example, x = 0.25 on a 1080 px wide
        // area gives a 270 px offset.
        faceBoxView.setTranslationX(viewfinderTouchArea.getWidth()*x);
        faceBoxView.setTranslationY(viewfinderTouchArea.getHeight()*y);
        faceBoxView.getLayoutParams().width = (int)(viewfinderTouchArea.getWidth()*width);
        faceBoxView.getLayoutParams().height = (int)(viewfinderTouchArea.getHeight()*height);

        Log.e("", x + ", " + y + ", " + width + ", " + height);
    }

    //region UI Init Functions

    private void setNormalAndBracketingUI() {
        Utils.onScreenButton_setState(singleShootingButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(hdrShootingButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(bracketShootingButton, mContext, Utils.BUTTON_STATE.UNSET, false, true);
        Utils.onScreenButton_setState(bracket2FramesButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(bracket3FramesButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(bracket5FramesButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(bracket7FramesButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        enableButton(new View[] {bracketShootingButton});
        // The bracket button is enabled first and then disabled again when an extension session is
        // in use.
        if (Globals.useExtensionSession) disableButton(new View[] {bracketShootingButton});

        // Set correct bracket frame count
        switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_FRAME_COUNT")) {
            case 2:
                Utils.onScreenButton_setState(bracket2FramesButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 3:
                Utils.onScreenButton_setState(bracket3FramesButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 5:
                Utils.onScreenButton_setState(bracket5FramesButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 7:
                Utils.onScreenButton_setState(bracket7FramesButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
        }

        // Any photo mode other than BRACKET or PHOTO is shown as HDR.
        if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_PHOTO_MODE") != Utils.PHOTO_MODES.BRACKET.getValue()) {
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_PHOTO_MODE") == Utils.PHOTO_MODES.PHOTO.getValue()) {
                Utils.onScreenButton_setState(singleShootingButton, mContext, Utils.BUTTON_STATE.SET, false);
            }
            else {
                Utils.onScreenButton_setState(hdrShootingButton, mContext, Utils.BUTTON_STATE.SET, false);
            }
            // Outside bracket mode, the bracket controls are dimmed to 33% and disabled, and the
            // text shows only "±".
            bracketingFramesButtonsContainer.setAlpha(0.33f);
            bracketingExposureContainer.setAlpha(0.33f);
            bracketText.setText("±");
            bracketingSeekBar.setEnabled(false);
            bracket2FramesButton.setEnabled(false);
            bracket3FramesButton.setEnabled(false);
            bracket5FramesButton.setEnabled(false);
            bracket7FramesButton.setEnabled(false);
        }
        else {
            Utils.onScreenButton_setState(bracketShootingButton, mContext, Utils.BUTTON_STATE.SET, false, true);
            bracketingFramesButtonsContainer.setAlpha(1.0f);
            bracketingExposureContainer.setAlpha(1.0f);
            if (Utils.cameraProperties.bracketArray.size() > 0) {   // the bracket array may still be empty here
                int bracketArrayIndex = Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_INDEX");
                // The bracket value is shown with one decimal place, so 0.7 becomes "±0.7". The
                // drive mode texts copy it.
                bracketText.setText("±" + String.format("%.1f", Utils.cameraProperties.bracketArray.get(bracketArrayIndex)));
                driveModeButtonText.setText(bracketText.getText());
                driveModeButtonTextCopy.setText(bracketText.getText());
            }
            bracketingSeekBar.setEnabled(true);
            bracket2FramesButton.setEnabled(true);
            bracket3FramesButton.setEnabled(true);
            bracket5FramesButton.setEnabled(true);
            bracket7FramesButton.setEnabled(true);
        }


        // The title and icon are refreshed after the bracket text is set, so they read the new
        // state.
        updateModeUITitleText(false);
        updateDriveModeIcon();


        //region Photo Settings - Image+, Sharpness, Shutter Preview

        // Image Plus UI
        Utils.onScreenButton_setState(imagePlusButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        // The value defaults to OFF and is switched to ON only when IMAGE_PLUS is 1.
        imagePlusButtonValue.setText(getString(R.string.off).toUpperCase());
        if (Globals.userPrefs.getUserPrefsInt("IMAGE_PLUS") == 1) {
            Utils.onScreenButton_setState(imagePlusButton, mContext, Utils.BUTTON_STATE.SET, false);
            imagePlusButtonValue.setText(getString(R.string.on).toUpperCase());
        }


        // Sharpness (Edge mode) UI
        Utils.onScreenButton_setState(sharpnessButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        sharpnessButtonText.setText(getString(R.string.off).toUpperCase());
        if (Globals.userPrefs.getUserPrefsBoolean("EDGE_MODE_ENABLED")) {
            Utils.onScreenButton_setState(sharpnessButton, mContext, Utils.BUTTON_STATE.SET, false);
            sharpnessButtonText.setText("+1");
        }


        // Shutter Preview button
        Utils.onScreenButton_setState(shutterPreviewButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        if (Globals.userPrefs.getUserPrefsBoolean("SHUTTER_PREVIEW")) {
            Utils.onScreenButton_setState(shutterPreviewButton, mContext, Utils.BUTTON_STATE.SET, false);
        }
        //endregion
    }

    private void setLightPaintingUI() {

        lightPaintingLengthSeekBar.setProgress(Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_TIME_INDEX"));
        lightPaintingLengthSeekBar.getProgressDrawable().setColorFilter(Globals.accentColor, PorterDuff.Mode.SRC_IN);
        lightPaintingLengthSeekBar.getThumb().setColorFilter(Globals.accentColor, PorterDuff.Mode.SRC_IN);

        // Lengths of 9999 s or more show "∞". Lengths of 60 s or more show whole minutes by
        // integer division, so 90 s shows as 1 minute.
        int secondsLong = Utils.lightPaintingLengthArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_TIME_INDEX")];
        String timeLabel = secondsLong + " " + getString(R.string.seconds_abbrev);

        if (secondsLong >= 9999) {
            timeLabel = "∞";
        }
        else if (secondsLong >= 60) {
            timeLabel = (secondsLong/60) + " " +  getString(R.string.minutes_abbrev);
        }

        lightPaintingLengthText.setText(timeLabel);

        // Mode
        Utils.onScreenButton_setState(lightPaintingLightModeButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(lightPaintingWaterModeButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(lightPaintingStarsModeButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(lightPaintingBulbModeButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        // A mode outside 0–3 leaves no mode button marked.
        switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_MODE")) {
            case 0: // light
                Utils.onScreenButton_setState(lightPaintingLightModeButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 1: // water
                Utils.onScreenButton_setState(lightPaintingWaterModeButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 2: // stars
                Utils.onScreenButton_setState(lightPaintingStarsModeButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 3: // bulb
                Utils.onScreenButton_setState(lightPaintingBulbModeButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
        }

        // Resolution
        Utils.onScreenButton_setState(lightPaintingLowResButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(lightPaintingHighResButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(lightPaintingMaxResButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        // A resolution outside 0–2 leaves no resolution button marked.
        switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE")) {
            case 0: // low res
                Utils.onScreenButton_setState(lightPaintingLowResButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 1: // high res
                Utils.onScreenButton_setState(lightPaintingHighResButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 2: // maximum res
                Utils.onScreenButton_setState(lightPaintingMaxResButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
        }

        setLightPaintingTimeText();
    }

    private void setLightPaintingTimeText() {
        // This shows the configured length, not a running count. Under 10 s it uses one decimal
        // place (5 → "5.0"); otherwise none (30 → "30"). 9999 or more shows "∞".
        float timeElapsed = Utils.lightPaintingLengthArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_TIME_INDEX")];
        String timeLabel = "∞";
        if (timeElapsed < 9999) {
            timeLabel = String.format(timeElapsed < 10 ? "%.1f" : "%.0f", (float) timeElapsed) + " " + getString(R.string.seconds_abbrev).toUpperCase();
        }
        lightPaintingTimeElapsedText.setText(timeLabel);
    }

    //endregion //init UI Functions

    /**
     * Redraws all timelapse controls. An out-of-range preference index throws before the end, so
     * the later button states, stats text and seekbar tints are skipped for that call.
     */
    private void setTimelapseUI(boolean isAnimationAllowed) {
        try {
            timelapseIntervalSeekBar.setProgress(Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_INTERVAL_INDEX"));
            timelapseDurationSeekBar.setProgress(Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX"));

            // Interval table values are seconds. They are shown in the largest whole unit with
            // integer division, so 7200 shows as 2 hours and 90 shows as 1 minute.
            int displayInterval = Utils.timelapseIntervalIntArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_INTERVAL_INDEX")];
            String unitsString = " " + getString(R.string.seconds_abbrev);

            if (displayInterval >= 3600) {
                displayInterval = displayInterval / 3600;
                // A unit abbreviation longer than one character is appended without a space; a
                // single-character one gets a leading space.
                unitsString = getString(R.string.hours_abbrev).length() > 1 ? "" + getString(R.string.hours_abbrev) : " " + getString(R.string.hours_abbrev);
            } else if (displayInterval >= 60) {
                displayInterval = displayInterval / 60;
                unitsString = getString(R.string.minutes_abbrev).length() > 1 ? "" + getString(R.string.minutes_abbrev) : " " + getString(R.string.minutes_abbrev);
            }
            timelapseIntervalText.setText(displayInterval + unitsString);

            // The last entry of the duration table means "no limit" and is never read as a number
            // here.
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX") < Utils.timelapseDurationIntArray.length - 1) {
                int displayDuration = Utils.timelapseDurationIntArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX")];
                // Duration table values are minutes, so 60 or more becomes hours, e.g. 120 shows
                // as 2 hours.
                unitsString = getString(R.string.minutes_abbrev).length() > 1 ? "" + getString(R.string.minutes_abbrev) : " " + getString(R.string.minutes_abbrev);
                if (displayDuration >= 60) {
                    displayDuration = displayDuration / 60;
                    unitsString = getString(R.string.hours_abbrev).length() > 1 ? "" + getString(R.string.hours_abbrev) : " " + getString(R.string.hours_abbrev);
                }
                timelapseDurationText.setText(displayDuration + unitsString);
            } else
                timelapseDurationText.setText(getString(R.string.no_limit));

            // Highlight the FPS button that's been set
            Utils.onScreenButton_setState(timelapse24FPSButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            Utils.onScreenButton_setState(timelapse25FPSButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            Utils.onScreenButton_setState(timelapse30FPSButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            Utils.onScreenButton_setState(timelapse60FPSButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            // An FPS index outside 0..3 keeps 30 for the stats text and leaves every FPS button
            // unset.
            int timelapseVideoFPS = 30;
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX")) {
                case 0:
                    timelapseVideoFPS = 24;
                    Utils.onScreenButton_setState(timelapse24FPSButton, mContext, Utils.BUTTON_STATE.SET, isAnimationAllowed);
                    break;
                case 1:
                    timelapseVideoFPS = 25;
                    Utils.onScreenButton_setState(timelapse25FPSButton, mContext, Utils.BUTTON_STATE.SET, isAnimationAllowed);
                    break;
                case 2:
                    timelapseVideoFPS = 30;
                    Utils.onScreenButton_setState(timelapse30FPSButton, mContext, Utils.BUTTON_STATE.SET, isAnimationAllowed);
                    break;
                case 3:
                    timelapseVideoFPS = 60;
                    Utils.onScreenButton_setState(timelapse60FPSButton, mContext, Utils.BUTTON_STATE.SET, isAnimationAllowed);
                    break;
            }

            // Reset the timelapse resolution button
            Utils.onScreenButton_setState(timelapseResolutionButton, mContext, Utils.BUTTON_STATE.UNSET, false);

            // Value 0 is photo timelapse. Resolution and FPS do not apply there, so they are
            // dimmed and disabled.
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 0)
            {   // Timelapse photo mode enabled
                timelapseResolutionButton.setAlpha(.33f);
                timelapseResolutionButton.setEnabled(false);
                Utils.onScreenButton_setState(timelapsePhotoButton, mContext, Utils.BUTTON_STATE.SET, false);
                Utils.onScreenButton_setState(timelapseVideoButton, mContext, Utils.BUTTON_STATE.UNSET, false);
                timelapseFPSSection.setAlpha(.2f);
                disableButton(new View[]{timelapse24FPSButton, timelapse25FPSButton, timelapse30FPSButton, timelapse60FPSButton});
            } else { // Timelapse video mode enabled
                Utils.onScreenButton_setState(timelapsePhotoButton, mContext, Utils.BUTTON_STATE.UNSET, false);
                Utils.onScreenButton_setState(timelapseVideoButton, mContext, Utils.BUTTON_STATE.SET, false);
                timelapseFPSSection.setAlpha(1);
                enableButton(new View[]{timelapse24FPSButton, timelapse25FPSButton, timelapse30FPSButton, timelapse60FPSButton});
                timelapseResolutionButton.setAlpha(1);
                timelapseResolutionButton.setEnabled(true);
                // Timelapse resolution is stored separately for the front and rear cameras. Only
                // value 2 shows 4K; any other value shows 1080P.
                String resText = "USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_REAR";
                if (Utils.cameraProperties.isFrontCamera)
                    resText = "USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_FRONT";
                String timelapseResolutionText = "1080P";
                if (Globals.userPrefs.getUserPrefsInt(resText) == 2)
                    timelapseResolutionText = "4K";
                timelapseResolutionButton.setText(timelapseResolutionText);
            }

            updateTopScreenInfoPillModeExtraText();

            // -1 marks "no limit" for the stats line below.
            int numTimelapseFrames = -1;
            String frameStatsText = getString(R.string.no_limit);
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX") < Utils.timelapseDurationIntArray.length - 1) {
                // Frames = duration minutes * 60 / interval seconds, e.g. 10 min at a 5 s interval
                // gives 600 / 5 = 120 frames.
                numTimelapseFrames = Utils.timelapseDurationIntArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX")] *
                        60 / Utils.timelapseIntervalIntArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_INTERVAL_INDEX")];
                frameStatsText = "" + numTimelapseFrames;
            }
            String statsText = frameStatsText + " frames";
            // Clip length in seconds at the chosen FPS, e.g. 120 frames at 30 FPS gives 4 s.
            // Integer division truncates.
            String videoLengthText = Utils.timeInSecondsToTimeString(numTimelapseFrames / timelapseVideoFPS);
            // With no limit, -1 is passed through instead of -1 / fps, which integer division
            // would make 0.
            if (numTimelapseFrames < 0) videoLengthText = Utils.timeInSecondsToTimeString(numTimelapseFrames);
            statsText = statsText + "      •      " + timelapseVideoFPS + "FPS      •      " + videoLengthText;
            videoAndTimelapseStatsText.setText(statsText);

            timelapseDurationSeekBar.getProgressDrawable().setColorFilter(Globals.accentColor, PorterDuff.Mode.SRC_IN); // Set color on Seekbar
            timelapseDurationSeekBar.getThumb().setColorFilter(Globals.accentColor, PorterDuff.Mode.SRC_IN); // Set color on Seekbar
            timelapseIntervalSeekBar.getProgressDrawable().setColorFilter(Globals.accentColor, PorterDuff.Mode.SRC_IN); // Set color on Seekbar
            timelapseIntervalSeekBar.getThumb().setColorFilter(Globals.accentColor, PorterDuff.Mode.SRC_IN); // Set color on Seekbar


        } catch (IndexOutOfBoundsException ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Redraws the video controls for the current camera. Resolution index 0..3 means 720p, 1080p,
     * 4K, and 8K or the max-res button.
     */
    private void setVideoUI() {
        // Everything is re-enabled first; only the capability checks below disable buttons again.
        // Without this, a button disabled for another camera would stay disabled.
        enableButton(new View[]{video720pButton});
        enableButton(new View[]{video1080pButton});
        enableButton(new View[]{video4KButton});
        enableButton(new View[]{video8KButton});
        enableButton(new View[]{videoMaxResButton});

        videoMaxResButton.setVisibility(View.GONE);
        video8KButton.setVisibility(View.VISIBLE);

        // On 4K+ capable cameras, the max-res button labelled with the stream's K value takes the
        // 8K button's place.
        if (Utils.cameraProperties.canDo4KPlus) {
            videoMaxResButtonText.setText(Utils.getNicelyFormattedString(Utils.getVideoResolutionInTermsOfK(Utils.cameraProperties.maxVideoStreamSize)) + "K");
            videoMaxResButton.setVisibility(View.VISIBLE);
            video8KButton.setVisibility(View.GONE);
        }
        // Below API 31 the 8K button is always hidden, even if 4320p is reported.
        if (Build.VERSION.SDK_INT < 31)
            video8KButton.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT < 31 && !Utils.cameraProperties.canDo4KPlus) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) video4KButton.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, 0, params.bottomMargin); // No button follows the 4K button here, so drop its right margin
            video4KButton.setLayoutParams(params);
        }

        if (!Utils.cameraProperties.canDo720p) {
            disableButton(new View[]{video720pButton});
        }
        if (!Utils.cameraProperties.canDo1080p) {
            disableButton(new View[]{video1080pButton});
        }
        if (!Utils.cameraProperties.canDo2160p) {
            disableButton(new View[]{video4KButton});
        }
        if (!Utils.cameraProperties.canDo4320p) {
            disableButton(new View[]{video8KButton});
        }

        boolean enable4KButton = Utils.cameraProperties.canDo4KPlus;

        // High frame rates are re-enabled before the check below decides whether the selected
        // resolution supports them.
        enableButton(new View[]{videoFrameRate48});
        enableButton(new View[]{videoFrameRate50});
        enableButton(new View[]{videoFrameRate60});

        // Handle high frame rates that the selected resolution can't do
        if (Utils.cameraProperties.isFrontCamera) {
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_FRONT_CAMERA")) {
                case 0:
                    if (!Utils.cameraProperties.canDo720p60)
                        handleHighFPSVideoNotSupported();
                    break;
                case 1:
                    if (!Utils.cameraProperties.canDo1080p60)
                        handleHighFPSVideoNotSupported();
                    break;
                case 2:
                    if (!Utils.cameraProperties.canDo2160p60)
                        handleHighFPSVideoNotSupported();
                    break;
                case 3:
                    // Index 3 keeps high frame rates if either 8K or the 4K+ max resolution can do
                    // 60 fps.
                    if (!Utils.cameraProperties.canDo4320p60 && !Utils.cameraProperties.canDo4KPlus60)
                        handleHighFPSVideoNotSupported();
                    break;
            }
        } else {
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_BACK_CAMERA")) {
                case 0:
                    if (!Utils.cameraProperties.canDo720p60)
                        handleHighFPSVideoNotSupported();
                    break;
                case 1:
                    if (!Utils.cameraProperties.canDo1080p60)
                        handleHighFPSVideoNotSupported();
                    break;
                case 2:
                    if (!Utils.cameraProperties.canDo2160p60)
                        handleHighFPSVideoNotSupported();
                    break;
                case 3:
                    if (!Utils.cameraProperties.canDo4320p60 && !Utils.cameraProperties.canDo4KPlus60)
                        handleHighFPSVideoNotSupported();
                    break;
            }
        }

        // Highlight the resolution button that's been set
        Utils.onScreenButton_setState(video720pButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(video1080pButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(video4KButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(videoMaxResButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(video8KButton, mContext, Utils.BUTTON_STATE.UNSET, false);

        if (Utils.cameraProperties.isFrontCamera) {
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_FRONT_CAMERA")) {
                case 0:
                    Utils.onScreenButton_setState(video720pButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 1:
                    Utils.onScreenButton_setState(video1080pButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 2:
                    Utils.onScreenButton_setState(video4KButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 3:
                    // Index 3 highlights the 8K button when the camera reports 4320p, otherwise
                    // the max-res button.
                    if(!Utils.cameraProperties.canDo4320p)
                        Utils.onScreenButton_setState(videoMaxResButton, mContext, Utils.BUTTON_STATE.SET, false);
                    else
                        Utils.onScreenButton_setState(video8KButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
            }
        } else {
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_BACK_CAMERA")) {
                case 0:
                    Utils.onScreenButton_setState(video720pButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 1:
                    Utils.onScreenButton_setState(video1080pButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 2:
                    Utils.onScreenButton_setState(video4KButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 3:
                    if(!Utils.cameraProperties.canDo4320p)
                        Utils.onScreenButton_setState(videoMaxResButton, mContext, Utils.BUTTON_STATE.SET, false);
                    else
                        Utils.onScreenButton_setState(video8KButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
            }
        }

        // The warning is shown for any frame rate above 30.
        videoModeHighFrameRateWarning.setVisibility(View.GONE);
        if(Utils.getVideoFPS() > 30)
            videoModeHighFrameRateWarning.setVisibility(View.VISIBLE);

        // Highlight the frame rate button that's been set
        Utils.onScreenButton_setState(videoFrameRate24, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(videoFrameRate25, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(videoFrameRate30, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(videoFrameRate48, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(videoFrameRate50, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(videoFrameRate60, mContext, Utils.BUTTON_STATE.UNSET, false);
        switch (Utils.getVideoFPS()) {
            case 24:
                Utils.onScreenButton_setState(videoFrameRate24, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 25:
                Utils.onScreenButton_setState(videoFrameRate25, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 30:
                Utils.onScreenButton_setState(videoFrameRate30, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 48:
                Utils.onScreenButton_setState(videoFrameRate48, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 50:
                Utils.onScreenButton_setState(videoFrameRate50, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 60:
                Utils.onScreenButton_setState(videoFrameRate60, mContext, Utils.BUTTON_STATE.SET, false);
                break;
        }

        // Highlight the video quality button that's been set
        Utils.onScreenButton_setState(videoQualityButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        // A quality index outside 0..2 leaves the button text unchanged.
        switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_QUALITY_INDEX")) {
            case 0:
                videoQualityButton.setText("LQ");
                break;
            case 1:
                videoQualityButton.setText("HQ");
                break;
            case 2:
                videoQualityButton.setText("HQ+");
                break;
        }

        // Bitrate is in bits per second. Integer division to Mb/s truncates, e.g. 45,500,000 gives
        // 45.
        int bitRate = Utils.getVideoBitrate();
        int bitRateMb = bitRate / 1000000;
        String secondsAbbrev = getString(R.string.seconds_abbrev);
        // Mb/s * 60 / 8 gives megabytes per minute, e.g. 45 gives 337, with the .5 truncated.
        int minutesPerEightMb = bitRateMb * 60 / 8;
        mVideoBitrateStatsText = bitRateMb + "Mb/" + secondsAbbrev + "\n" + minutesPerEightMb + "MB/" + getString(R.string.minutes_short);
        // Despite the name, this is megabytes per hour, e.g. 45 Mb/s gives 45 * 3600 / 8 = 20250
        // MB, i.e. 20 GB/h.
        int hoursPerEightMb = bitRateMb * 60 * 60 / 8;
        int gbPerHour = hoursPerEightMb / 1000;
        String gbPerHourS = "" + gbPerHour;
        // Below 1 GB/h one decimal is shown, e.g. 2 Mb/s gives 900 MB/h, shown as "0.9". Whole
        // values above 1 are truncated.
        if (gbPerHour < 1)
            gbPerHourS = String.format("%.1f", (float) hoursPerEightMb / 1000);
        videoAndTimelapseStatsText.setText(bitRateMb + "Mb/" + getString(R.string.seconds_abbrev) + "      •      " + minutesPerEightMb + "MB/" + getString(R.string.minutes_short) + "      •      " + gbPerHourS + "GB/" + getString(R.string.hours_abbrev));
        if (driveModeDialIsOpen && Globals.currentDriveMode == 1)
            modeExtraText.setText(mVideoBitrateStatsText);

        updateTopScreenInfoPillModeExtraText();

        // Video stabilization
        Utils.onScreenButton_setState(videoStabilizationButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        disableButton(new View[]{videoStabilizationButton});
        if (Utils.cameraProperties.supportsVideoStabilization) {
            enableButton(new View[]{videoStabilizationButton});
            // Only CONTROL_VIDEO_STABILIZATION_MODE_ON highlights the button; any other stored
            // value leaves it unset.
            if (Globals.userPrefs.getUserPrefsInt("VIDEO_STABILIZATION") == CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON)
                Utils.onScreenButton_setState(videoStabilizationButton, mContext, Utils.BUTTON_STATE.SET, false);
        }

        // Mic Settings
        DecimalFormat df = new DecimalFormat("0.#");
        // The stored value is divided by 1000 and shown with at most one decimal, e.g. 48000 shows
        // "48" and 44100 shows "44.1".
        videoMicHzButtonText.setText(df.format(((float) Globals.userPrefs.getUserPrefsInt("MIC_KHZ") / 1000.0f)));
        videoMicBitrateButtonText.setText("" + Globals.userPrefs.getUserPrefsInt("MIC_BITRATE"));
        // The mic buttons are always drawn unset; only their labels carry the current values.
        Utils.onScreenButton_setState(videoMicHzButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(videoMicBitrateButton, mContext, Utils.BUTTON_STATE.UNSET, false);
    }


    private void setSlomoUI() {
        //at least slow-mo must be supported
        int videoSupported = 0;
        // Slow-mo counts as supported if any one of the three resolutions reports a nonzero
        // maximum FPS.
        if (Utils.cameraProperties.slowMo720pMaxFPS > 0 || Utils.cameraProperties.slowMo1080pMaxFPS > 0 || Utils.cameraProperties.slowMo4KMaxFPS > 0)
            videoSupported = 1;

        //disable all buttons if slow-mo is not supported
        View[] viewArr = new View[]{slomo720pButton, slomo1080pButton, slomo4KButton, slomoFrameRate100, slomoFrameRate120, slomoFrameRate240};
        // This early return also leaves the quality, stabilization and mic controls as they were.
        if (videoSupported == 0) {
            disableButton(viewArr);
            videoAndTimelapseStatsText.setText("");
            return;
        }

        //slow-mo is supported - set up the buttons below
        slomoWarningText.setSelected(false);
        // Selection is cleared at once and restored after 2000 ms, only in drive mode 2. The
        // posted action still runs even if the mode changes within that delay.
        if (Globals.currentDriveMode == 2) {
            mHandler.postDelayed(() -> slomoWarningText.setSelected(true), 2000);
        }
        // Start with everything disabled, then enable only what the hardware reports. Skipping
        // this would leave buttons enabled from the previous camera.
        disableButton(new View[]{slomo720pButton, slomo1080pButton, slomo4KButton, slomoFrameRate100, slomoFrameRate120, slomoFrameRate240});
        if (Utils.cameraProperties.slowMo720pMaxFPS > 0)
            enableButton(new View[]{slomo720pButton});
        if (Utils.cameraProperties.slowMo1080pMaxFPS > 0)
            enableButton(new View[]{slomo1080pButton});
        if (Utils.cameraProperties.slowMo4KMaxFPS > 0)
            enableButton(new View[]{slomo4KButton});

        // Back and front cameras keep separate slow-mo preferences. The key is chosen by the
        // current camera.
        int resolution = Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_BACK_CAMERA");
        if (Utils.cameraProperties.isFrontCamera)
            resolution = Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_FRONT_CAMERA");

        // Resolution 0, 1 and 2 map to the 720p, 1080p and 4K buttons, as in the switches below.
        // Any other index enables no frame-rate button and skips the clamp.
        switch (resolution) {
            case 0:
                if (Utils.cameraProperties.slowMo720pMaxFPS >= 240)
                    enableButton(new View[]{slomoFrameRate100, slomoFrameRate120, slomoFrameRate240});
                else if (Utils.cameraProperties.slowMo720pMaxFPS >= 120)
                    enableButton(new View[]{slomoFrameRate100, slomoFrameRate120});
                else
                    enableButton(new View[]{slomoFrameRate100});
                break;
            case 1:
                if (Utils.cameraProperties.slowMo1080pMaxFPS >= 240)
                    enableButton(new View[]{slomoFrameRate100, slomoFrameRate120, slomoFrameRate240});
                else if (Utils.cameraProperties.slowMo720pMaxFPS >= 120)
                    enableButton(new View[]{slomoFrameRate100, slomoFrameRate120});
                else
                    enableButton(new View[]{slomoFrameRate100});
                break;
            case 2:
                if (Utils.cameraProperties.slowMo4KMaxFPS >= 240)
                    enableButton(new View[]{slomoFrameRate100, slomoFrameRate120, slomoFrameRate240});
                else if (Utils.cameraProperties.slowMo720pMaxFPS >= 120)
                    enableButton(new View[]{slomoFrameRate100, slomoFrameRate120});
                else
                    enableButton(new View[]{slomoFrameRate100});
                break;
        }

        //read the saved slomo frame rate
        int savedSlomoFPSHighMax = Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_BACK_CAMERA");
        if (Utils.cameraProperties.isFrontCamera)
            savedSlomoFPSHighMax = Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_FRONT_CAMERA");

        //corner case
        //if the saved slomo frame rate exceeds what the hw supports at the saved resolution, lower the saved frame rate
        switch (resolution) {
            // This clamp must run before the frame-rate buttons are marked further down, because
            // those re-read the preference rather than the local value.
            case 0:
                if (Utils.cameraProperties.slowMo720pMaxFPS < savedSlomoFPSHighMax) {
                    // The saved rate is only ever lowered to 120 or 100, never to 240. If the
                    // hardware maximum is under 100 it is stored as 0, and then none of the
                    // frame-rate buttons below is shown as set.
                    int newFps = 0;
                    if (Utils.cameraProperties.slowMo720pMaxFPS >= 120) newFps = 120;
                    else if (Utils.cameraProperties.slowMo720pMaxFPS >= 100) newFps = 100;
                    if (Utils.cameraProperties.isFrontCamera)
                        Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_FRONT_CAMERA", newFps);
                    else
                        Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_BACK_CAMERA", newFps);
                }
                break;
            case 1:
                if (Utils.cameraProperties.slowMo1080pMaxFPS < savedSlomoFPSHighMax) {
                    int newFps = 0;
                    if (Utils.cameraProperties.slowMo1080pMaxFPS >= 120) newFps = 120;
                    else if (Utils.cameraProperties.slowMo1080pMaxFPS >= 100) newFps = 100;
                    if (Utils.cameraProperties.isFrontCamera)
                        Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_FRONT_CAMERA", newFps);
                    else
                        Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_BACK_CAMERA", newFps);
                }
                break;
            case 2:
                if (Utils.cameraProperties.slowMo4KMaxFPS < savedSlomoFPSHighMax) {
                    int newFps = 0;
                    if (Utils.cameraProperties.slowMo4KMaxFPS >= 120) newFps = 120;
                    else if (Utils.cameraProperties.slowMo4KMaxFPS >= 100) newFps = 100;
                    if (Utils.cameraProperties.isFrontCamera)
                        Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_FRONT_CAMERA", newFps);
                    else
                        Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_BACK_CAMERA", newFps);
                }
                break;
        }

        //reset slomo buttons
        Utils.onScreenButton_setState(slomo720pButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(slomo1080pButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(slomo4KButton, mContext, Utils.BUTTON_STATE.UNSET, false);

        if (Utils.cameraProperties.isFrontCamera) {
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_FRONT_CAMERA")) {
                case 0:
                    Utils.onScreenButton_setState(slomo720pButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 1:
                    Utils.onScreenButton_setState(slomo1080pButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 2:
                    Utils.onScreenButton_setState(slomo4KButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
            }
        } else {
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_BACK_CAMERA")) {
                case 0:
                    Utils.onScreenButton_setState(slomo720pButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 1:
                    Utils.onScreenButton_setState(slomo1080pButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 2:
                    Utils.onScreenButton_setState(slomo4KButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
            }
        }

        // The preference read below holds the value after the clamp above. Only 100, 120 and 240
        // mark a button.
        Utils.onScreenButton_setState(slomoFrameRate100, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(slomoFrameRate120, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(slomoFrameRate240, mContext, Utils.BUTTON_STATE.UNSET, false);

        if (Utils.cameraProperties.isFrontCamera) {
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_FRONT_CAMERA")) {
                case 100:
                    Utils.onScreenButton_setState(slomoFrameRate100, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 120:
                    Utils.onScreenButton_setState(slomoFrameRate120, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 240:
                    Utils.onScreenButton_setState(slomoFrameRate240, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
            }
        } else {
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_BACK_CAMERA")) {
                case 100:
                    Utils.onScreenButton_setState(slomoFrameRate100, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 120:
                    Utils.onScreenButton_setState(slomoFrameRate120, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 240:
                    Utils.onScreenButton_setState(slomoFrameRate240, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
            }
        }

        Utils.onScreenButton_setState(videoQualityButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        // An index outside 0 to 2 leaves the button label unchanged.
        switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_QUALITY_INDEX")) {
            case 0:
                videoQualityButton.setText("LQ");
                break;
            case 1:
                videoQualityButton.setText("HQ");
                break;
            case 2:
                videoQualityButton.setText("HQ+");
                break;
        }

        //Video quality stats
        int mbitsPerSecond = Utils.getVideoBitrate() / 1000000;
        String seconds = getString(R.string.seconds_abbrev);

        // Sizes use integer maths on whole megabits. For example, 100,000,000 bit/s gives 100
        // Mb/s, 100*60/8 = 750 MB per minute and 100*3600/8 = 45000 MB per hour. A bitrate under
        // 1,000,000 shows as 0.
        int mb_per_minute = mbitsPerSecond * 60 / 8;
        mVideoBitrateStatsText = mbitsPerSecond + "Mb/" + seconds + "\n" + mb_per_minute + "MB/" + getString(R.string.minutes_short);
        int mb_per_hour = mbitsPerSecond * 60 * 60 / 8;

        int gb_per_hour = mb_per_hour / 1000;
        String gb_per_hour_str = gb_per_hour + "";
        // Below 1 GB per hour, show one decimal instead of 0. For example, 2 Mb/s gives 900 MB/h,
        // which shows as "0.9". String.format uses the default locale, so the decimal separator
        // can be a comma.
        if (gb_per_hour < 1) {
            gb_per_hour_str = String.format("%.1f", (float) mb_per_hour / 1000f);
        }


        videoAndTimelapseStatsText.setText(mbitsPerSecond + "Mb/" + getString(R.string.seconds_abbrev)
                + "      •      "
                + mb_per_minute + "MB/" + getString(R.string.minutes_short)
                + "      •      "
                + gb_per_hour_str + "GB/" + getString(R.string.hours_abbrev)
        );


        // Only replace the extra text while the dial is open in drive mode 2. Otherwise it keeps
        // its current content.
        if (driveModeDialIsOpen && Globals.currentDriveMode == 2)
            modeExtraText.setText(mVideoBitrateStatsText);
        updateTopScreenInfoPillModeExtraText();

        //Stabilization
        Utils.onScreenButton_setState(videoStabilizationButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        // Start disabled, and re-enable only when the camera supports stabilization. It is shown
        // as set only if the preference is 1.
        disableButton(new View[]{videoStabilizationButton});
        if (Utils.cameraProperties.supportsVideoStabilization) {
            enableButton(new View[]{videoStabilizationButton});
            if (Globals.userPrefs.getUserPrefsInt("VIDEO_STABILIZATION") == 1)
                Utils.onScreenButton_setState(videoStabilizationButton, mContext, Utils.BUTTON_STATE.SET, false);
        }

        //video mic settings
        DecimalFormat df = new DecimalFormat("0.#");
        // The stored value is divided by 1000 and printed with at most one decimal. For example,
        // 44100 shows as "44.1" and 48000 as "48".
        slomoMicHzButtonText.setText(df.format(Globals.userPrefs.getUserPrefsInt("MIC_KHZ") / 1000f));
        slomoMicBitrateButtonText.setText(Globals.userPrefs.getUserPrefsInt("MIC_BITRATE") + "");

        Utils.onScreenButton_setState(slomoMicHzButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(slomoMicBitrateButton, mContext, Utils.BUTTON_STATE.UNSET, false);
    }

    /**
     * Disables the 48, 50 and 60 fps buttons and caps the current camera's saved video frame rate
     * at 30. The other camera's preference is left alone.
     */
    private void handleHighFPSVideoNotSupported() {

        //skip this check if using the VideoHack
        if (Utils.isVideoHackSetForCurrentMode())
            return;

        disableButton(new View[]{videoFrameRate48});
        disableButton(new View[]{videoFrameRate50});
        disableButton(new View[]{videoFrameRate60});

        if (Utils.cameraProperties.isFrontCamera) {
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_FRONT_CAMERA") > 30)
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_FRONT_CAMERA", 30);
        } else {
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_BACK_CAMERA") > 30)
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_BACK_CAMERA", 30);
        }
    }

    /**
     * Marks every theme button whose colour equals the saved UI colour. If two buttons share that
     * colour both are selected, and if none matches none is.
     */
    private void setThemeButton() {
        ArrayList<ViewRoundedRect> themeButtons = new ArrayList<>();
        themeButtons.add(themeButton1);
        themeButtons.add(themeButton2);
        themeButtons.add(themeButton3);
        themeButtons.add(themeButton4);
        themeButtons.add(themeButton5);
        themeButtons.add(themeButton6);
        themeButtons.add(themeButton7);
        themeButtons.add(themeButton8);
        themeButtons.add(themeButton9);
        themeButtons.add(themeButton10);
        themeButtons.add(themeButton11);
        themeButtons.add(themeButton12);
        themeButtons.add(themeButton13);
        themeButtons.add(themeButton14);
        themeButtons.add(themeButton15);
        themeButtons.add(themeButton16);
        themeButtons.add(themeButton17);
        themeButtons.add(themeButton18);
        themeButtons.add(themeButton19);
        themeButtons.add(themeButton20);

        for (ViewRoundedRect tb : themeButtons) {
            // Clear first, so a button chosen earlier does not stay selected after the colour
            // changes.
            tb.setSelected(false);
            if (tb.getColor() == Globals.userPrefs.getUserPrefsInt("USER_PREFS_UI_COLOR"))
                tb.setSelected(true);
        }

    }

    private void resetFormatAndResolutionButtons() {
        ArrayList<View> allButtonsSingleTap = new ArrayList<View>();
        allButtonsSingleTap.add(jpegButton);
        allButtonsSingleTap.add(heicButton);
        allButtonsSingleTap.add(rawButton);
        allButtonsSingleTap.add(jpegRAWButton);
        allButtonsSingleTap.add(heicRAWButton);
        allButtonsSingleTap.add(resolutionHighButton);
        allButtonsSingleTap.add(resolutionMidButton);
        allButtonsSingleTap.add(resolutionLowButton);


        for (View b : allButtonsSingleTap) {
            Utils.onScreenButton_setState(b, mContext, Utils.BUTTON_STATE.UNSET, false);
            // Each button gets a neutral background with an outline one dp wide in the outline
            // colour.
            GradientDrawable mGradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.onscreenbutton_neutral, null);
            mGradientDrawable.setStroke((int) Globals.oneDP, Globals.outlineColor);
            b.setBackground(mGradientDrawable);

            // This is an exact class match, so subclasses of TextView keep their current typeface.
            if (b.getClass() == TextView.class)
                ((TextView) b).setTypeface(Typeface.MONOSPACE);
        }
        // Applied directly so jpegButton is monospace whatever its runtime class is.
        jpegButton.setTypeface(Typeface.MONOSPACE);
    }

    private void openImageFormatMenu() {
        if (isImageFormatMenuOpen){
            // The flag is cleared before setJpegRAW runs, so that method skips its own restore and
            // the on-screen text is restored once, below.
            isImageFormatMenuOpen = false;
            setJpegRAW(true);
            setOnScreenItemValueTextToVisibleWithHack();
            return;
        }
        // A running timelapse blocks only opening. Closing is handled above and still works.
        if (isTimelapseRunning())
            return;
        // These values are hidden while a format menu is open. The close paths restore them
        // through setOnScreenItemValueTextToVisibleWithHack.
        onScreenZoomText.setVisibility(View.INVISIBLE);
        onScreenECText.setVisibility(View.INVISIBLE);


        jpegButton.setText("JPEG");
        heicButton.setText("HEIC");
        rawButton.setText("RAW");
        jpegRAWButton.setText("RAW+JPEG");
        heicRAWButton.setText("RAW+HEIC");

        resolutionButtonsContainer.setVisibility(View.VISIBLE);

        // Slots 2 to 4 all point at the low button, so any index from 0 to 4 (enum values or the
        // saved reduced mode) lands on a button. An index outside that range throws
        // ArrayIndexOutOfBoundsException.
        TextView[] resolutionButtons = {resolutionHighButton, resolutionMidButton, resolutionLowButton, resolutionLowButton, resolutionLowButton};
        for (int i = 0; i < 5; i++) {
            resolutionButtons[i].setVisibility(View.VISIBLE);
        }
        resetFormatAndResolutionButtons();

        resolutionButtons[Globals.IMAGE_RESOLUTION_STATE.HIGH.getValue()].setText(Utils.getNicelyFormattedString(Utils.getImageResolutionInMPRoundedAbove10(Globals.IMAGE_RESOLUTION_STATE.HIGH.getValue())) + " MP");
        resolutionButtons[Globals.IMAGE_RESOLUTION_STATE.MID.getValue()].setText(Utils.getNicelyFormattedString(Utils.getImageResolutionInMPRoundedAbove10(Globals.IMAGE_RESOLUTION_STATE.MID.getValue())) + " MP");
        resolutionButtons[Globals.IMAGE_RESOLUTION_STATE.ULTRA_LOW.getValue()].setText(Utils.getNicelyFormattedString(Utils.getImageResolutionInMPRoundedAbove10(Globals.IMAGE_RESOLUTION_STATE.ULTRA_LOW.getValue())) + " MP");

        jpegButton.setVisibility(View.VISIBLE);
        jpegButton.setTypeface(Typeface.MONOSPACE);

        // The menu counts as open only when there is more than JPEG to choose. With JPEG alone the
        // flag stays false, so every tap runs the open path again.
        if (Utils.cameraProperties.supportsRAW || Utils.cameraProperties.supportsHEIC) {
            isImageFormatMenuOpen = true;
            if (Utils.cameraProperties.supportsRAW)
                rawButton.setVisibility(View.VISIBLE);
            if (Utils.cameraProperties.supportsHEIC)
                heicButton.setVisibility(View.VISIBLE);
            if (Utils.cameraProperties.supportsRAW && Utils.cameraProperties.supportsHEIC)
                heicRAWButton.setVisibility(View.VISIBLE);
            jpegRAWButton.setVisibility(View.VISIBLE);
        }

        // Without RAW support, JPEG is marked whatever the saved mode is.
        if (!Utils.cameraProperties.supportsRAW) {
            Utils.onScreenButton_setState(jpegButton, mContext, Utils.BUTTON_STATE.SET, false);
            jpegButton.setTypeface(Typeface.MONOSPACE);
        } else {
            // There is no default case: a saved mode outside 0 to 4 leaves no format marked.
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE")) {
                case 0:
                    Utils.onScreenButton_setState(jpegButton, mContext, Utils.BUTTON_STATE.SET, false);
                    jpegButton.setTypeface(Typeface.MONOSPACE);
                    break;
                case 1:
                    Utils.onScreenButton_setState(heicButton, mContext, Utils.BUTTON_STATE.SET, false);
                    heicButton.setTypeface(Typeface.MONOSPACE);
                    break;
                case 2:
                    Utils.onScreenButton_setState(rawButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
                    rawButton.setTypeface(Typeface.MONOSPACE);
                    break;
                case 3:
                    Utils.onScreenButton_setState(jpegRAWButton, mContext, Utils.BUTTON_STATE.SET, false);
                    jpegRAWButton.setTypeface(Typeface.MONOSPACE);
                    break;
                case 4:
                    Utils.onScreenButton_setState(heicRAWButton, mContext, Utils.BUTTON_STATE.SET, false);
                    heicRAWButton.setTypeface(Typeface.MONOSPACE);
                    break;

            }
        }

        enableButton(resolutionButtons);

        // Reduced resolutions are only offered for formats without RAW
        if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE") <= 1) {
            int resolutionMode =
                    Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_RESOLUTION_REDUCED_MODE");
            Utils.onScreenButton_setState(resolutionButtons[resolutionMode], mContext, Utils.BUTTON_STATE.SET, false);
            resolutionButtons[resolutionMode].setTypeface(Typeface.MONOSPACE);
        } else {
            // Formats 2 to 4 include RAW, so HIGH is forced and the reduced sizes are disabled.
            Utils.onScreenButton_setState(resolutionButtons[Globals.IMAGE_RESOLUTION_STATE.HIGH.getValue()], mContext, Utils.BUTTON_STATE.SET, false);
            resolutionButtons[Globals.IMAGE_RESOLUTION_STATE.HIGH.getValue()].setTypeface(Typeface.MONOSPACE);
            disableButton(new View[]{resolutionButtons[Globals.IMAGE_RESOLUTION_STATE.MID.getValue()],
                    resolutionButtons[Globals.IMAGE_RESOLUTION_STATE.ULTRA_LOW.getValue()]}, true);
        }
    }

    /**
     * Collapses the format menu to a single button that shows the current resolution and format.
     */
    private void setJpegRAW(boolean withAnimation) {
        if (isImageFormatMenuOpen)
            setOnScreenItemValueTextToVisibleWithHack();
        isImageFormatMenuOpen = false;

        boolean isValidCombination;
        TextView[] metaModeButtons = {jpegButton, heicButton, rawButton, jpegRAWButton, heicRAWButton};

        // Formats apply only in drive mode 0 or in drive mode 4 with timelapse set to photo.
        // Otherwise every format button is hidden and the method returns, leaving the resolution
        // row as it was.
        isValidCombination = Globals.currentDriveMode == 0
                || (Globals.currentDriveMode == 4 && Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 0);


        if (!isValidCombination) {
            for (int i = 0; i < 5; i++) {
                metaModeButtons[i].setVisibility(View.GONE);
            }
            return;
        }

        for (int i = 0; i < 5; i++) {
            TextView metaModeButton = metaModeButtons[i];
            Utils.onScreenButton_setState(metaModeButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            // The cast requires onscreenbutton_neutral to inflate as a GradientDrawable. The
            // stroke is one dp wide in the outline colour.
            GradientDrawable border = (GradientDrawable) getResources().getDrawable(R.drawable.onscreenbutton_neutral, null);
            border.setStroke((int) Globals.oneDP, Globals.outlineColor);
            metaModeButton.setBackground(border);
            // This is an exact class match, so TextView subclasses keep their typeface here.
            if (metaModeButton.getClass() == TextView.class)
                metaModeButton.setTypeface(Typeface.MONOSPACE);
        }


        jpegButton.setTypeface(Typeface.MONOSPACE);


        TextView buttonToBecomeVisible = jpegButton;
        if (!Utils.cameraProperties.supportsRAW) {
            // Without RAW support the label is refreshed only in drive mode 0. In drive mode 4 the
            // JPEG button is still made visible below but keeps its previous text.
            if (Globals.currentDriveMode == 0) {
                buttonToBecomeVisible.setVisibility(View.VISIBLE);
                buttonToBecomeVisible.setText(Utils.getNicelyFormattedString(Utils.getCurrentImageResolutionInMPRoundedAbove10(false)) + " MP");
                if (withAnimation) {
                    buttonToBecomeVisible.setAlpha(0.0f);
                    buttonToBecomeVisible.animate().alpha(1.0f).setDuration(Globals.fastAnimationSpeed);
                }
            }
        } else {
            SpannableString completeText = new SpannableString("");
            String firstHalf = "";
            String secondHalf = "";
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE")) {
                case 0:
                    secondHalf = "MP JPEG";
                    firstHalf = Utils.getNicelyFormattedString(Utils.getCurrentImageResolutionInMPRoundedAbove10(false));
                    buttonToBecomeVisible = jpegButton;
                    break;
                case 1:
                    secondHalf = "MP HEIC";
                    firstHalf = Utils.getNicelyFormattedString(Utils.getCurrentImageResolutionInMPRoundedAbove10(false));
                    buttonToBecomeVisible = heicButton;
                    break;
                case 2:
                    secondHalf = "MP RAW";
                    firstHalf = Utils.getNicelyFormattedString(Utils.getCurrentImageResolutionInMPRoundedAbove10(true));
                    buttonToBecomeVisible = rawButton;
                    break;
                case 3:
                    secondHalf = "MP RAW+";
                    firstHalf = Utils.getNicelyFormattedString(Utils.getCurrentImageResolutionInMPRoundedAbove10(true));
                    buttonToBecomeVisible = jpegRAWButton;
                    break;

                case 4:
                    secondHalf = "MP RAW+";
                    firstHalf = Utils.getNicelyFormattedString(Utils.getCurrentImageResolutionInMPRoundedAbove10(true));
                    buttonToBecomeVisible = heicRAWButton;
                    break;
            }
            completeText = new SpannableString(firstHalf + secondHalf);

            // Shrink the "MP" unit after the number
            completeText.setSpan(new RelativeSizeSpan(0.8f), firstHalf.length(), firstHalf.length() + 2, 0);
            buttonToBecomeVisible.setText(completeText);
            if (withAnimation) {
                buttonToBecomeVisible.setAlpha(0.0f);
                buttonToBecomeVisible.animate().alpha(1.0f).setDuration(Globals.fastAnimationSpeed);
            }
        }

        // Exactly one format button, the chosen one, stays visible.
        for (int i = 0; i < 5; i++) {
            if (metaModeButtons[i] == buttonToBecomeVisible)
                metaModeButtons[i].setVisibility(View.VISIBLE);
            else
                metaModeButtons[i].setVisibility(View.GONE);
        }

        // The children are hidden one by one, so openImageFormatMenu must make each one visible
        // again, as it does before labelling them.
        resolutionButtonsContainer.setVisibility(View.GONE);
        for (int i = 0; i < resolutionButtonsContainer.getChildCount(); i++) {
            resolutionButtonsContainer.getChildAt(i).setVisibility(View.GONE);
        }

        jpegButton.invalidate();
        heicButton.invalidate();
        rawButton.invalidate();
        jpegRAWButton.invalidate();
        heicRAWButton.invalidate();
    }

    private void openVideoFormatMenu() {
        // Recording blocks both opening and closing this menu.
        if (isRecordingVideo())
            return;

        if (isVideoFormatMenuOpen) {
            // The same ordering as the image menu: clear the flag first so
            // closeAndSetVideoFormatMenu does not restore the text a second time.
            isVideoFormatMenuOpen = false;
            closeAndSetVideoFormatMenu();
            setOnScreenItemValueTextToVisibleWithHack();
            return;
        }

        onScreenZoomText.setVisibility(View.INVISIBLE);
        onScreenECText.setVisibility(View.INVISIBLE);
        // H.264 is always offered. H.265 is offered only when supported, and the menu counts as
        // open only then.
        h264FormatButton.setVisibility(View.VISIBLE);
        TextView[] videoFormatButtons = {h264FormatButton, h265FormatButton};
        for (int i = 0; i < 2; i++) {
            TextView metaModeButton = videoFormatButtons[i];
            Utils.onScreenButton_setState(metaModeButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            metaModeButton.setBackground(getResources().getDrawable(R.drawable.onscreenbutton_neutral, null));
            metaModeButton.setTypeface(Typeface.MONOSPACE);
        }

        if (Utils.cameraProperties.supportsH265) {
            isVideoFormatMenuOpen = true;
            h265FormatButton.setVisibility(View.VISIBLE);
            int format = Globals.userPrefs.getUserPrefsInt("VIDEO_FORMAT");

            // A format other than 0 or 1 leaves neither button marked.
            switch (format) {
                case 0:
                    Utils.onScreenButton_setState(h264FormatButton, mContext, Utils.BUTTON_STATE.SET, false);
                    h264FormatButton.setTypeface(Typeface.MONOSPACE);
                    break;
                case 1:
                    Utils.onScreenButton_setState(h265FormatButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
                    h265FormatButton.setTypeface(Typeface.MONOSPACE);
                    break;
            }
        }
    }

    private void closeAndSetVideoFormatMenu() {
        if (isVideoFormatMenuOpen)
            setOnScreenItemValueTextToVisibleWithHack();
        isVideoFormatMenuOpen = false;
        TextView[] videoFormatButtons = {h264FormatButton, h265FormatButton};
        for (int i = 0; i < 2; i++) {
            TextView metaModeButton = videoFormatButtons[i];
            Utils.onScreenButton_setState(metaModeButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            metaModeButton.setBackground(getResources().getDrawable(R.drawable.onscreenbutton_neutral, null));
            metaModeButton.setTypeface(Typeface.MONOSPACE);
        }
        // Only drive modes 1 and 2, or drive mode 4 with timelapse set to video, show a video
        // format. Any other mode hides both buttons.
        if (Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2
                || (Globals.currentDriveMode == 4 && Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1)) {
            int format = Globals.userPrefs.getUserPrefsInt("VIDEO_FORMAT");
            switch (format) {
                case 0:
                    h264FormatButton.setVisibility(View.VISIBLE);
                    h265FormatButton.setVisibility(View.GONE);
                    videoFormatText.setText("H.264");
                    break;
                case 1:
                    h264FormatButton.setVisibility(View.GONE);
                    h265FormatButton.setVisibility(View.VISIBLE);
                    videoFormatText.setText("H.265");
                    break;
            }
        } else {
            h264FormatButton.setVisibility(View.GONE);
            h265FormatButton.setVisibility(View.GONE);
        }
        h264FormatButton.invalidate();
        h265FormatButton.invalidate();
    }

    private void setScreenBrightness(boolean withAnimation) {
        if (Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_MAX_BRIGHTNESS")) {
            Utils.onScreenButton_setState(screenBrightnessButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
        } else {
            Utils.onScreenButton_setState(screenBrightnessButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        }
        // The activity is notified only when withAnimation is true. A call with false updates the
        // button alone.
        if (mUIMainActivityInterface != null && withAnimation)
            mUIMainActivityInterface.screenBrightnessSettingUpdated();
    }

    private void setShutterSound() {
        // A camera that requires a shutter sound forces the click state and ignores the saved
        // preference.
        if (Utils.cameraProperties.requiresShutterSound) {
            Utils.onScreenButton_setState(cameraShutterSoundButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
            cameraShutterSoundButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.camera_shutter_sound_click));
        } else {
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_PLAY_SHUTTER_NOISE") == 0) {
                Utils.onScreenButton_setState(cameraShutterSoundButton, mContext, Utils.BUTTON_STATE.UNSET, allowButtonAnimation());
                cameraShutterSoundButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.camera_shutter_sound_click_off));
            } else if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_PLAY_SHUTTER_NOISE") == 1) {
                Utils.onScreenButton_setState(cameraShutterSoundButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
                cameraShutterSoundButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.camera_shutter_sound_click));
            } else {
                Utils.onScreenButton_setState(cameraShutterSoundButton, mContext, Utils.BUTTON_STATE.SET, false);
                cameraShutterSoundButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.camera_shutter_sound_vibrate));
            }
        }
    }

    private void setVolumeTrigger() {
        if (Globals.userPrefs.getUserPrefsBoolean("ENABLE_VOLUME_TRIGGER")) {
            Utils.onScreenButton_setState(volumeTriggerButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
        } else {
            Utils.onScreenButton_setState(volumeTriggerButton, mContext, Utils.BUTTON_STATE.UNSET, allowButtonAnimation());
        }
    }

    private void setUISounds() {
        // Child 0 must be an ImageView. A value other than 0 to 2 leaves the button unchanged.
        switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_APP_SOUNDS_VIBRATE_SILENT")) {
            case 0:
                ((ImageView) uiSoundsButton.getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.vibrate, null));
                Utils.onScreenButton_setState(uiSoundsButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
                break;
            case 1:
                ((ImageView) uiSoundsButton.getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.sounds_on_icon, null));
                Utils.onScreenButton_setState(uiSoundsButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
                break;
            case 2:
                ((ImageView) uiSoundsButton.getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.sounds_off_icon, null));
                Utils.onScreenButton_setState(uiSoundsButton, mContext, Utils.BUTTON_STATE.UNSET, allowButtonAnimation());
                break;
        }
    }

    private void setStabilization() {
        boolean stabEnabled;
        // The preferences store an "off" flag per facing, so the value is inverted.
        if (Utils.cameraProperties.isFrontCamera)
            stabEnabled = !Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_FRONT_STABILIZATION_MODE_OFF");
        else
            stabEnabled = !Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_REAR_STABILIZATION_MODE_OFF");
        if (stabEnabled) {
            Utils.onScreenButton_setState(stabilizationButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
        } else {
            Utils.onScreenButton_setState(stabilizationButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        }
        // The activity is not notified while the UI is still being set up.
        if (!settingUpUI && mUIMainActivityInterface != null)
            mUIMainActivityInterface.settingChanged();
    }

    private void setMirrorSelfie() {
        // The state is cleared first so a disabled preference always ends UNSET.
        Utils.onScreenButton_setState(mirrorSelfieButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        if (Globals.userPrefs.getUserPrefsBoolean("MIRROR_SELFIE")) {
            Utils.onScreenButton_setState(mirrorSelfieButton, mContext, Utils.BUTTON_STATE.SET, false);
        }
    }

    private void setRotationLock(boolean withAnimation) {
        if (Globals.userPrefs.getUserPrefsBoolean("ROTATION_LOCK")) {
            Utils.onScreenButton_setState(rotationLockButton, mContext, Utils.BUTTON_STATE.SET, false);
            // When animating, the lock uses the current orientation. Otherwise it restores the
            // saved one. Unlike the other setters, this one calls the interface without a null
            // check, so the interface must be assigned first.
            mUIMainActivityInterface.setRotationLock(withAnimation ? currentOrientation :
                    Globals.userPrefs.getUserPrefsInt("ROTATION_LOCK_ORIENTATON"));
        } else {
            Utils.onScreenButton_setState(rotationLockButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            mUIMainActivityInterface.setRotationLock(-1);
        }
    }

    private void playMFAssistHintAnimation() {
        mfAssistArrowContainer.setVisibility(View.VISIBLE);
        // The arrow moves 40 dp upward, and a factor of 2 makes it slow down more sharply at the
        // end.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, Utils.convertDpToPixel(-40));
        animation.setDuration(1500);
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(2);
        animation.setInterpolator(decelerateInterpolator);
        // -1 is Animation.INFINITE, so the hint loops until stopMFAssistHintAnimation clears it.
        animation.setRepeatCount(-1);
        animation.setRepeatMode(-1);
        mfAssistArrow.startAnimation(animation);

    }

    private void stopMFAssistHintAnimation() {
        mfAssistArrow.clearAnimation();
        mfAssistArrowContainer.setVisibility(View.GONE);
    }

    private void enableManualFocus() {
        Globals.isManualFocusEnabled = true;
        closeFocusTarget();

        setFocusBarButtons();

        // mfPercent runs from 0 to 1 and is shown as a truncated whole number: 0.537 shows "53".
        manualFocusButton.setText((int) (Globals.mfPercent * 100) + "");
        if (!settingUpUI && mUIMainActivityInterface != null)
            mUIMainActivityInterface.manualFocusStateChanged();
    }

    private void disableManualFocus() {
        Globals.isManualFocusEnabled = false;
        // Focus resets to the midpoint, and the slider is synced to it.
        Globals.mfPercent = 0.5f;
        focusSlider.setPercent(Globals.mfPercent);
        setFocusBarButtons();

        // Unlike enableManualFocus, this also waits for the camera hardware before notifying.
        if (!settingUpUI && isCameraHardwareReady && mUIMainActivityInterface != null)
            mUIMainActivityInterface.manualFocusStateChanged();
    }

    /**
     * Dims the viewfinder overlays, hides the lens and VX buttons, and shows the focus options
     * together with the peaking buttons. isTouch controls only the tap vibration.
     */
    private void openFocusBar(boolean isTouch) {
        isMFBarShowing = true;
        focusIndicator.setAlpha(0.1f);
        // exitDemoButton always takes the same alpha as focusIndicator, so the two dim and restore
        // together.
        exitDemoButton.setAlpha(focusIndicator.getAlpha());
        imageFormatZoomAndECLabelsContainer.setAlpha(0.1f);
        lensButtonsContainer.setVisibility(View.INVISIBLE);
        vxModeButtonParent.setVisibility(View.INVISIBLE);
        ((TextView) bottomBarPanelUITitle.getChildAt(0)).setText(getResources().getText(R.string.focus));
        if (isTouch) {
            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        }

        focusOptionsContainer.setVisibility(View.VISIBLE);
        bottomBarPanelUITitle.setVisibility(View.VISIBLE);
        focusPeakingButtonParent.setVisibility(View.VISIBLE);
        focusPeakingColorButtonParent.setVisibility(View.VISIBLE);

        //Only animate if no other bar is still closing
        if (!isFlashBarMenuClosingAnimationRunning && !isWBBarMenuClosingAnimationRunning && !isVXBarMenuClosingAnimationRunning) {
            focusOptionsContainer.setAlpha(0);
            focusOptionsContainer.animate().scaleX(0.95f).scaleY(0.95f).setDuration(0);
            focusOptionsContainer.animate().alpha(1).scaleX(1.0f).scaleY(1.0f).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));
            bottomBarPanelUITitle.setAlpha(0);
            bottomBarPanelUITitle.animate().alpha(1).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));
        }
        else {
            //clear any animation
            flashButtonsContainer.clearAnimation();
            wbButtonsContainer.clearAnimation();
            vxButtonsContainer.clearAnimation();
            //Let's just make the closing animation gone immediatelly as the user has opened a new bar.
            flashButtonsContainer.setVisibility(View.GONE);
            wbButtonsContainer.setVisibility(View.GONE);
            vxButtonsContainer.setVisibility(View.GONE);
            focusOptionsContainer.setAlpha(1);
            focusOptionsContainer.setScaleX(1.0f);
            focusOptionsContainer.setScaleY(1.0f);
        }
        // Clearing the other bars' closing flags makes their pending end actions skip the hide,
        // which was already done above. Only the three other bars are reset here, not this bar's
        // own flag.
        isFlashBarMenuClosingAnimationRunning = false;
        isWBBarMenuClosingAnimationRunning = false;
        isVXBarMenuClosingAnimationRunning = false;

        focusPeakingButtonParent.setAlpha(0);
        focusPeakingButtonParent.animate().alpha(1).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));

        focusPeakingColorButtonParent.setAlpha(0);
        focusPeakingColorButtonParent.animate().alpha(1).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));

        //Update the focus slider
        focusSlider.setPercent(Globals.mfPercent);

        setFocusBarButtons();
        updateTopPillAreaAndMiscUI();
        //Refresh once more on the next message loop iteration.
        new android.os.Handler().post(() -> {
            updateTopPillAreaAndMiscUI();
        });
        updateFocusButtonsContainerMargins();
    }

    /**
     * Restores the overlays dimmed by openFocusBar. isImmediate skips the fade-out animation.
     */
    private void closeFocusBar(boolean isTouch, boolean isImmediate) {
        isMFBarShowing = false;
        focusIndicator.setAlpha(1.0f);
        exitDemoButton.setAlpha(focusIndicator.getAlpha());
        imageFormatZoomAndECLabelsContainer.setAlpha(1.0f);
        if (canShowLensButtonsContainer()) {
            lensButtonsContainer.setVisibility(View.VISIBLE);
        }
        // The VX mode button comes back only in drive mode 0 and only when the camera reports at
        // least one extended scene mode. Otherwise it stays hidden after the bar closes.
        if (Globals.currentDriveMode == 0 && Utils.cameraProperties.extendedSceneModes.size() > 0) {
            vxModeButtonParent.setVisibility(View.VISIBLE);
        }
        bottomBarPanelUITitle.setVisibility(View.INVISIBLE);
        focusPeakingButtonParent.setVisibility(View.GONE);
        focusPeakingColorButtonParent.setVisibility(View.GONE);
        // Vibration is suppressed while settingUpUI is true, so closes during setup give no tap
        // feedback.
        if (!settingUpUI && isTouch) {
            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        }

        // The highlight child indices mirror between orientation 0 and the others. Focus uses 0 or
        // 4, flash uses 4 or 0 and WB uses 3 or 1, so changing the child order breaks all three
        // close methods.
        if (currentOrientation == 0)
            bottomBarTopAreaHighlightContainer.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
        else
            bottomBarTopAreaHighlightContainer.getChildAt(4).setBackgroundColor(Color.TRANSPARENT);
        // When isImmediate is true, no animation runs and nothing here hides
        // focusOptionsContainer. The flag stays true until a later open clears it, and that open
        // then hides this container.
        isFocusBarMenuClosingAnimationRunning = true;
        if (!isImmediate) {

            focusOptionsContainer.animate().alpha(0).scaleX(0.95f).scaleY(0.95f).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f)).withLayer().withEndAction(() -> {
                // The end action hides the container only while this flag is still true. Opening
                // the flash, WB or focus bar clears it and hides the container at once, so a late
                // end action then leaves the container alone and only resets the flag.
                if (isFocusBarMenuClosingAnimationRunning) {
                    focusOptionsContainer.setAlpha(0.2f);
                    focusOptionsContainer.setVisibility(View.GONE);

                }
                isFocusBarMenuClosingAnimationRunning = false;
            });

        }
        updateTopPillAreaAndMiscUI();
    }

    /**
     * UI Controls
     */
    private void openFlashBar(boolean isTouch) {
        isFlashBarShowing = true;
        focusIndicator.setAlpha(0.1f);
        exitDemoButton.setAlpha(focusIndicator.getAlpha());
        imageFormatZoomAndECLabelsContainer.setAlpha(0.1f);
        lensButtonsContainer.setVisibility(View.INVISIBLE);
        vxModeButtonParent.setVisibility(View.INVISIBLE);
        ((TextView) bottomBarPanelUITitle.getChildAt(0)).setText(getResources().getText(R.string.flash_title));
        if (isTouch) {
            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        }

        flashButtonsContainer.setVisibility(View.VISIBLE);
        bottomBarPanelUITitle.setVisibility(View.VISIBLE);

        //Only animate if no other bar is still closing
        if (!isFocusBarMenuClosingAnimationRunning && !isWBBarMenuClosingAnimationRunning && !isVXBarMenuClosingAnimationRunning) {
            flashButtonsContainer.setAlpha(0);
            flashButtonsContainer.animate().scaleX(0.95f).scaleY(0.95f).setDuration(0);
            flashButtonsContainer.animate().alpha(1).scaleX(1.0f).scaleY(1.0f).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));
            bottomBarPanelUITitle.setAlpha(0);
            bottomBarPanelUITitle.animate().alpha(1).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));
        }
        else {
            //clear any animation
            wbButtonsContainer.clearAnimation();
            focusOptionsContainer.clearAnimation();
            vxButtonsContainer.clearAnimation();
            //Let's just make the closing animation gone immediatelly as the user has opened a new bar.
            wbButtonsContainer.setVisibility(View.GONE);
            focusOptionsContainer.setVisibility(View.GONE);
            vxButtonsContainer.setVisibility(View.GONE);
            flashButtonsContainer.setAlpha(1);
            flashButtonsContainer.setScaleX(1.0f);
            flashButtonsContainer.setScaleY(1.0f);
        }
        isFocusBarMenuClosingAnimationRunning = false;
        isWBBarMenuClosingAnimationRunning = false;
        isVXBarMenuClosingAnimationRunning = false;

        setFlashButtons();
        updateTopPillAreaAndMiscUI();
        updateFlashButtonsContainerMargins();
    }

    private void closeFlashBar(boolean isTouch, boolean isImmediate) {
        isFlashBarShowing = false;
        focusIndicator.setAlpha(1.0f);
        exitDemoButton.setAlpha(focusIndicator.getAlpha());
        imageFormatZoomAndECLabelsContainer.setAlpha(1.0f);
        if (canShowLensButtonsContainer()) {
            lensButtonsContainer.setVisibility(View.VISIBLE);
        }
        if (Globals.currentDriveMode == 0 && Utils.cameraProperties.extendedSceneModes.size() > 0) {
            vxModeButtonParent.setVisibility(View.VISIBLE);
        }
        bottomBarPanelUITitle.setVisibility(View.INVISIBLE);
        if (!settingUpUI && isTouch) {
            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        }

        if (currentOrientation == 0)
            bottomBarTopAreaHighlightContainer.getChildAt(4).setBackgroundColor(Color.TRANSPARENT);
        else
            bottomBarTopAreaHighlightContainer.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
        isFlashBarMenuClosingAnimationRunning = true;
        if (!isImmediate) {

            flashButtonsContainer.animate().alpha(0).scaleX(0.95f).scaleY(0.95f).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f)).withLayer().withEndAction(() -> {
                if (isFlashBarMenuClosingAnimationRunning) {
                    flashButtonsContainer.setAlpha(0.2f);
                    flashButtonsContainer.setVisibility(View.GONE);
                }
                isFlashBarMenuClosingAnimationRunning = false;
            });
        }
        updateTopPillAreaAndMiscUI();
    }

    private void openWBBar(boolean isTouch) {
        isWBBarShowing = true;
        focusIndicator.setAlpha(0.1f);
        exitDemoButton.setAlpha(focusIndicator.getAlpha());
        imageFormatZoomAndECLabelsContainer.setAlpha(0.1f);
        lensButtonsContainer.setVisibility(View.INVISIBLE);
        vxModeButtonParent.setVisibility(View.INVISIBLE);
        ((TextView) bottomBarPanelUITitle.getChildAt(0)).setText(getResources().getText(R.string.wb_abbrev));
        if (isTouch) {
            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        }

        wbButtonsContainer.setVisibility(View.VISIBLE);
        bottomBarPanelUITitle.setVisibility(View.VISIBLE);
        wbLockButtonParent.setVisibility(View.VISIBLE);

        //Only animate if no other bar is still closing
        if (!isFocusBarMenuClosingAnimationRunning && !isFlashBarMenuClosingAnimationRunning && !isVXBarMenuClosingAnimationRunning) {
            wbButtonsContainer.setAlpha(0);
            wbButtonsContainer.animate().scaleX(0.95f).scaleY(0.95f).setDuration(0);
            wbButtonsContainer.animate().alpha(1).scaleX(1.0f).scaleY(1.0f).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));
            bottomBarPanelUITitle.setAlpha(0);
            bottomBarPanelUITitle.animate().alpha(1).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));
        }
        else {
            //clear any animation
            flashButtonsContainer.clearAnimation();
            focusOptionsContainer.clearAnimation();
            vxButtonsContainer.clearAnimation();
            //Let's just make the closing animation gone immediatelly as the user has opened a new bar.
            flashButtonsContainer.setVisibility(View.GONE);
            focusOptionsContainer.setVisibility(View.GONE);
            vxButtonsContainer.setVisibility(View.GONE);
            wbButtonsContainer.setAlpha(1);
            wbButtonsContainer.setScaleX(1.0f);
            wbButtonsContainer.setScaleY(1.0f);
        }
        isFocusBarMenuClosingAnimationRunning = false;
        isFlashBarMenuClosingAnimationRunning = false;
        isVXBarMenuClosingAnimationRunning = false;

        wbLockButtonParent.setAlpha(0);
        wbLockButtonParent.animate().alpha(1).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));

        setWBButtons();
        updateTopPillAreaAndMiscUI();
        //Refresh once more on the next message loop iteration.
        new android.os.Handler().post(() -> {
            updateTopPillAreaAndMiscUI();
        });
        updateWBButtonsContainerMargins();
    }

    private void closeWBBar(boolean isTouch, boolean isImmediate) {
        isWBBarShowing = false;
        focusIndicator.setAlpha(1.0f);
        exitDemoButton.setAlpha(focusIndicator.getAlpha());
        imageFormatZoomAndECLabelsContainer.setAlpha(1.0f);
        if (canShowLensButtonsContainer()) {
            lensButtonsContainer.setVisibility(View.VISIBLE);
        }
        if (Globals.currentDriveMode == 0 && Utils.cameraProperties.extendedSceneModes.size() > 0) {
            vxModeButtonParent.setVisibility(View.VISIBLE);
        }
        bottomBarPanelUITitle.setVisibility(View.INVISIBLE);
        wbLockButtonParent.setVisibility(View.GONE);
        if (!settingUpUI && isTouch) {
            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        }

        if (currentOrientation == 0)
            bottomBarTopAreaHighlightContainer.getChildAt(3).setBackgroundColor(Color.TRANSPARENT);
        else
            bottomBarTopAreaHighlightContainer.getChildAt(1).setBackgroundColor(Color.TRANSPARENT);
        isWBBarMenuClosingAnimationRunning = true;
        if (!isImmediate) {

            wbButtonsContainer.animate().alpha(0).scaleX(0.95f).scaleY(0.95f).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f)).withLayer().withEndAction(() -> {
                if (isWBBarMenuClosingAnimationRunning) {
                    wbButtonsContainer.setAlpha(0.2f);
                    wbButtonsContainer.setVisibility(View.GONE);
                }
                isWBBarMenuClosingAnimationRunning = false;
            });
        }
        updateTopPillAreaAndMiscUI();
    }

    private void openVXBar(boolean isTouch) {
        isVXBarShowing = true;
        focusIndicator.setAlpha(0.1f);
        exitDemoButton.setAlpha(focusIndicator.getAlpha());
        imageFormatZoomAndECLabelsContainer.setAlpha(0.1f);
        lensButtonsContainer.setVisibility(View.INVISIBLE);
        vxModeButtonParent.setVisibility(View.INVISIBLE);
        ((TextView) bottomBarPanelUITitle.getChildAt(0)).setText("X-MODE");
        if (isTouch) {
            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        }

        // Unlike the other bars, this one always fades in. It does not check or clear the other
        // bars' closing flags and does not hide their containers.
        vxButtonsContainer.setVisibility(View.VISIBLE);

        vxButtonsContainer.setAlpha(0);
        vxButtonsContainer.animate().scaleX(0.95f).scaleY(0.95f).setDuration(0);
        vxButtonsContainer.animate().alpha(1).scaleX(1.0f).scaleY(1.0f).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));

        bottomBarPanelUITitle.setVisibility(View.VISIBLE);
        bottomBarPanelUITitle.setAlpha(0);
        bottomBarPanelUITitle.animate().alpha(1).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f));

        setVXButtons();
        updateTopPillAreaAndMiscUI();
    }

    private void closeVXBar(boolean isTouch, boolean isImmediate) {
        isVXBarShowing = false;
        focusIndicator.setAlpha(1.0f);
        exitDemoButton.setAlpha(focusIndicator.getAlpha());
        imageFormatZoomAndECLabelsContainer.setAlpha(1.0f);
        if (canShowLensButtonsContainer()) {
            lensButtonsContainer.setVisibility(View.VISIBLE);
        }
        if (Globals.currentDriveMode == 0 && Utils.cameraProperties.extendedSceneModes.size() > 0) {
            vxModeButtonParent.setVisibility(View.VISIBLE);
        }
        bottomBarPanelUITitle.setVisibility(View.INVISIBLE);
        if (!settingUpUI && isTouch) {
            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        }

        isVXBarMenuClosingAnimationRunning = true;
        if (!isImmediate) {

            vxButtonsContainer.animate().alpha(0).scaleX(0.95f).scaleY(0.95f).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f)).withLayer().withEndAction(() -> {
                if (isVXBarMenuClosingAnimationRunning) {
                    vxButtonsContainer.setAlpha(0.2f);
                    vxButtonsContainer.setVisibility(View.GONE);
                }
                isVXBarMenuClosingAnimationRunning = false;
            });
        }
        updateTopPillAreaAndMiscUI();
    }

    /**
     * Unselects every lens button and, unless skipUIUpdate is set, selects the one matching the
     * current camera and adds a small "mm" line to it.
     */
    private void setLensButtons(boolean skipUIUpdate) {

        // Every button is reset to UNSET first, so at most the buttons whose tag equals the
        // current camera ID end up SET.
        for (Button button : lensButtons) {
            Utils.onScreenButton_setState(button, mContext, Utils.BUTTON_STATE.UNSET, false);
            String buttonLabel = button.getText().toString();

            // With skipUIUpdate set, the label keeps any "\nmm" suffix and no button is selected.
            // Only the state, spacing and typeface are refreshed.
            if (!skipUIUpdate) {
                buttonLabel = buttonLabel.replace("\nmm", "");
            }
            button.setText(buttonLabel);

            if (!skipUIUpdate) {
                String currentCameraID = Utils.cameraProperties.cameraId;
                // Each lens button's tag must be a String holding a camera ID, because it is cast
                // and compared with Utils.cameraProperties.cameraId.
                String buttonCameraID = (String) button.getTag();

                //If the current camera matches the button's cameraID, select it and append the "mm" unit
                if (currentCameraID.equals(buttonCameraID)) {
                    selectedLensButtonTag = buttonCameraID;
                    Utils.onScreenButton_setState(button, mContext, Utils.BUTTON_STATE.SET, true);
                    buttonLabel = button.getText().toString();
                    // The contains check stops "mm" from being added a second time to a label that
                    // already has it.
                    if (!buttonLabel.contains("mm"))
                        button.setText(Html.fromHtml(button.getText() + "<small><br>mm" + "</small>"));
                }
            }
            // The negative extra spacing pulls the small "mm" line up under the focal length.
            button.setLineSpacing(-9, 1.0f);
            button.setTypeface(Typeface.MONOSPACE);
        }
    }

    private void setFocusPeakingColorButton() {
        focusPeakingColorButtonBackgroud.setBackgroundColor(Utils.focusPeakingColorIndexToColor());
        focusPeakingColorButton.setText("");
        // Color index 4 shows the letter "A" on the swatch. Every other index shows an empty label
        // over the color.
        if (Globals.userPrefs.getUserPrefsInt("FOCUS_PEAKING_COLOR_INDEX") == 4) {
            focusPeakingColorButton.setText("A");
        }
        focusPeakingColorButton.setTypeface(Typeface.MONOSPACE);
    }

    /**
     * Syncs the AF/MF buttons with Globals.isManualFocusEnabled and the peaking button with the
     * FOCUS_PEAKING preference.
     */
    private void setFocusBarButtons() {

        if (Globals.isManualFocusEnabled) {
            Utils.onScreenButton_setState(autoFocusButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            Utils.onScreenButton_setState(manualFocusButton, mContext, Utils.BUTTON_STATE.SET, false);
        } else {
            Utils.onScreenButton_setState(autoFocusButton, mContext, Utils.BUTTON_STATE.SET, false);
            Utils.onScreenButton_setState(manualFocusButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        }

        int focusPeakingPref = Globals.userPrefs.getUserPrefsInt("FOCUS_PEAKING");
        //By default we enable focus peaking button; it is disabled below if the
        //image processing viewfinder can't be used.
        enableButton(new View[]{focusPeakingButtonParent, focusPeakingButton});

        // Any positive preference marks the button as SET. The color button is shown only while
        // the MF bar is open, and a preference of 0 or less always hides it.
        if (focusPeakingPref > 0) {
            Utils.onScreenButton_setState(focusPeakingButton, mContext, Utils.BUTTON_STATE.SET, false);
            if (isMFBarShowing) {
                focusPeakingColorButtonParent.setVisibility(View.VISIBLE);
            }
        } else {
            Utils.onScreenButton_setState(focusPeakingButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            focusPeakingColorButtonParent.setVisibility(View.GONE);
        }
        //If the image processing viewfinder can't be used we disable the button ANYWAYS
        if (!mUIMainActivityInterface.canImageProcessingViewfinderBeUsed()) {
            disableButton(new View[]{focusPeakingButtonParent, focusPeakingButton});
        }

        // Preference 3 gives "PEAK" with a small "MF-A" and preference 2 gives "PEAK" with a small
        // "MF". Preference 1 or less shows the plain string, which is not upper-cased.
        String focusPeakingButtonSubText = focusPeakingPref == 3 ? "MF-A" : "MF";
        if (focusPeakingPref > 1) {
            focusPeakingButton.setText(Html.fromHtml(getString(R.string.peak).toUpperCase() + "<small><br>" + focusPeakingButtonSubText + "</small>"));
            focusPeakingButton.setLineSpacing(-2, 1.0f);
        } else {
            focusPeakingButton.setText(getString(R.string.peak));
        }
        focusPeakingButton.setTypeface(Typeface.MONOSPACE);
    }

    /**
     * Zooms the viewfinder 3x and slides the focus dial out of the way, depending on orientation.
     */
    private void activateMFAssist() {
        mIsManualFocusAssistActive = true;
        // The scale multiplies the current value, so each call without a matching undo compounds
        // it: 1x becomes 3x, then 9x. This runs before the mfDialIsAnimating check, so the early
        // return below still leaves the viewfinder scaled.
        mViewfinder.setScaleX(mViewfinder.getScaleX() * 3.0f);
        mViewfinder.setScaleY(mViewfinder.getScaleY() * 3.0f);

        // The offset is 48 dp converted to pixels and negated. Orientation 0 slides the dial left
        // on X, orientation 8 slides it right, and any other orientation slides it up on Y.
        int rotationAmount = (int) Utils.convertDpToPixel(-48);

        // mfDialIsAnimating is set just below and cleared only in the slide's end action. A second
        // call during the slide therefore skips the slide, so the dial is offset only once.
        if (mfDialIsAnimating) {
            //The dial is still animating, so undo the assist shortly after.
            mHandler.postDelayed(() -> {
                deactivateMFAssist();
            }, 50);
            return;
        }
        ((TextView) bottomBarPanelUITitle.getChildAt(0)).setText(getResources().getText(R.string.focus) + " (3X)");

        Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);

        mfDialIsAnimating = true;

        if (currentOrientation == 0) {
            focusOptionsContainer.animate().translationXBy(rotationAmount).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f)).withLayer().withEndAction(() -> {
                mfDialIsAnimating = false;
            });
        } else if (currentOrientation == 8) {
            focusOptionsContainer.animate().translationXBy(-rotationAmount).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f)).withLayer().withEndAction(() -> {
                mfDialIsAnimating = false;
            });
        } else {
            focusOptionsContainer.animate().translationYBy(rotationAmount).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f)).withLayer().withEndAction(() -> {
                mfDialIsAnimating = false;
            });
        }
        updateTopPillAreaAndMiscUI();
    }

    // turns manual focus assist controls off onscreen
    private void deactivateMFAssist() {
        mIsManualFocusAssistActive = false;

        // Unzoom the preview when manual focus mode is tapped off
        mViewfinder.setScaleX(1.0f);
        mViewfinder.setScaleY(1.0f);

        final int distanceToAnimate = (int) Utils.convertDpToPixel(48);

        // Retries every 50 ms until the running dial animation ends. The flag reset and unzoom
        // above run again on each retry, so they must stay idempotent.
        if(mfDialIsAnimating) {
            mHandler.postDelayed(() -> deactivateMFAssist() , 50);
            return;
        }

        ((TextView)bottomBarPanelUITitle.getChildAt(0)).setText(getResources().getText(R.string.focus));
        Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        mfDialIsAnimating = true;
        // Slides the focus controls 48dp off screen: +X in landscape, -X in reverse landscape, +Y
        // otherwise. This mirrors the direction used to bring them in.
        if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            focusOptionsContainer.animate().translationXBy(distanceToAnimate).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2)).withLayer().withEndAction(()->{
                mfDialIsAnimating = false;
            });
        } else if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            focusOptionsContainer.animate().translationXBy(-distanceToAnimate).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2)).withLayer().withEndAction(()->{
                mfDialIsAnimating = false;
            });
        } else {
            focusOptionsContainer.animate().translationYBy(distanceToAnimate).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2)).withLayer().withEndAction(()->{
                mfDialIsAnimating = false;
            });
        }
        updateTopPillAreaAndMiscUI();
    }

    private void setCustomSaveLocation() {
        if(Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER")) {
            // When the custom folder is enabled but the stored URI string is empty, asks the user
            // to reset. Either answer re-clicks the button on the next handler pass, and this call
            // returns without updating the UI.
            if("".equals(Globals.userPrefs.getUserPrefsString("USER_PREFS_CUSTOM_SAVE_LOCATION_URI"))) {

                Utils.ProShotDialogWithConfirmationCallback.IProShotDialogButtonCallback cb = new Utils.ProShotDialogWithConfirmationCallback.IProShotDialogButtonCallback() {
                    @Override
                    public void onPositiveClick() {
                        Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER",false);

                        //Re-perform the click.
                        mHandler.post(() -> customSaveLocationButton.performClick());
                    }

                    @Override
                    public void onCancelClick() {
                        //Re-perform the click.
                        mHandler.post(() -> customSaveLocationButton.performClick());
                    }
                };

                mHandler.post(() -> {
                    Utils.ProShotDialogWithConfirmationCallback.newInstance(getString(R.string.custom_save_location), getString(R.string.custom_save_location_permission_reset_message), true, cb)
                            .show(getChildFragmentManager(), "dialog");
                });
                return;

            }
            // Fills in the save path and removes the padding views, so the two lines of text stay
            // centered.
            Utils.onScreenButton_setState(customSaveLocationButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());

            storageLocationText.setVisibility(View.VISIBLE);
            storageLocationText.setText(FileUtils.getCameraMediaDirAsUri((Activity) mContext).getPath());

            //Hack fix to get the text vertically centered.
            mainContainer.findViewById(R.id.storageButtonHackPadding1).setVisibility(View.GONE);
            mainContainer.findViewById(R.id.storageButtonHackPadding2).setVisibility(View.GONE);
        } else {
            Utils.onScreenButton_setState(customSaveLocationButton, mContext, Utils.BUTTON_STATE.UNSET, false);

            storageLocationText.setVisibility(View.GONE);
            storageLocationText.setText("");

            //Hack fix to get the text vertically centered.
            mainContainer.findViewById(R.id.storageButtonHackPadding1).setVisibility(View.VISIBLE);
            mainContainer.findViewById(R.id.storageButtonHackPadding2).setVisibility(View.VISIBLE);
        }
        customSaveLocationButton.forceLayout();

        // Set on both branches, so the next camera roll update animates.
        animateCameraRollPopFlag = true;
    }

    private void enableButton(View[] buttonsToEnable) {
        for (View thisBtn : buttonsToEnable) {
            thisBtn.setEnabled(true);
            thisBtn.setAlpha(1.0f);
        }
    }

    private void disableButton(View[] buttonsToDisable) {
        disableButton(buttonsToDisable, false);
    }

    /**
     * Buttons are disabled at once even when animated; only the fade to 33% opacity is delayed.
     */
    private void disableButton(View[] buttonsToDisable, boolean animate) {
        for (View thisBtn : buttonsToDisable) {
            thisBtn.setEnabled(false);
            final float newAlpha = 0.33f; //33% opacity
            if(animate) {
                thisBtn.animate().alpha(newAlpha).setDuration(Globals.fastAnimationSpeed);
            } else {
                thisBtn.setAlpha(newAlpha);
            }
        }
    }

    private void disableButtonsForSpecialModes() {
        disableButton(new View[]{
                switchCameraButton,
                histogramButton,
                customSaveLocationButton,
                driveModeButtonView,
                driveModeButtonHitRect
        });

        // Disable lens buttons unless they are part of a logical multi-camera.
        for(Button thisBtn : lensButtons) {
            // A button without a tag is compared as "-1". A button whose id matches no lens entry
            // keeps its current state.
            String idOfThisButton = thisBtn.getTag() != null ? thisBtn.getTag().toString() : "-1";

            for(Utils.LensInfo thisLensInfo : Utils.cameraProperties.lensInfoList) {
                if(thisLensInfo.id.equals(idOfThisButton)) {
                    // A lens button stays usable only if its lens belongs to a logical
                    // multi-camera and the device reports one.
                    if(thisLensInfo.isPartOfLogicalMultiCam && Utils.cameraProperties.isLogicalMultiCamera) {
                        //Leave the button enabled.
                    } else {
                        thisBtn.setEnabled(false);
                        final float newAlpha = 0.33f; //33% opacity
                        thisBtn.setAlpha(newAlpha);
                    }
                }
            }
        }
    }

    private void reenableButtonsForSpecialModes() {
        List<View> viewsToEnable = new ArrayList<>();

        // The switch button comes back only when both front and back cameras exist. The histogram
        // comes back only when drive mode is not 2. Lens buttons are all re-enabled with no lens
        // check.
        if(Utils.cameraProperties.frontAndBackCamerasSupported)
            viewsToEnable.add(switchCameraButton);

        Collections.addAll(viewsToEnable, customSaveLocationButton, driveModeButtonView, driveModeButtonHitRect);

        if(Globals.currentDriveMode != 2) {
            viewsToEnable.add(histogramButton);
        }

        enableButton(viewsToEnable.toArray((new View[0])));

        for(Button thisBtn : lensButtons) {
            thisBtn.setEnabled(true);
            thisBtn.setAlpha(1.0f);
        }
    }

    /**
     * Aligns the popup and the text view with the custom aspect ratio button for each orientation.
     * Landscape uses a fixed X offset of 48dp plus 10dp. Reverse landscape puts the popup 10dp to
     * the left of the button. Portrait centers it horizontally on the button's first child and
     * uses a fixed Y offset.
     */
    private void updatePositionOfCustomAspectRatioContainer() {

        //update the position of the popup so it's perfectly aligned to the button
        int spaceBetweenButtonAndPopup = (int)Utils.convertDpToPixel(10);
        int[] coords = new int[2]; //make this here cause reusing for both stuff.
        if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            aspectRatioCustomButton.getLocationInWindow(coords);
            customAspectRatioContainer.setTranslationX(spaceBetweenButtonAndPopup + Utils.convertDpToPixel(48));  //offset by 48dp plus the spacing
            customAspectRatioCTextHack.setTranslationX(coords[0] + (aspectRatioCustomButton.getWidth() / 2) - (customAspectRatioCTextHack.getWidth() / 2));
            customAspectRatioContainer.setTranslationY(coords[1]  + (aspectRatioCustomButton.getHeight() / 2) - (customAspectRatioContainer.getHeight() / 2));
            customAspectRatioCTextHack.setTranslationY(coords[1] + (aspectRatioCustomButton.getHeight() / 2) - (customAspectRatioCTextHack.getHeight() / 2));

        } else if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
            aspectRatioCustomButton.getLocationInWindow(coords);
            customAspectRatioContainer.setTranslationX(coords[0] - spaceBetweenButtonAndPopup - customAspectRatioContainer.getWidth());
            customAspectRatioCTextHack.setTranslationX(coords[0] + (aspectRatioCustomButton.getWidth() / 2) - (customAspectRatioCTextHack.getWidth() / 2));
            customAspectRatioContainer.setTranslationY(coords[1]  + (aspectRatioCustomButton.getHeight() / 2) - (customAspectRatioContainer.getHeight() / 2));
            customAspectRatioCTextHack.setTranslationY(coords[1] + (aspectRatioCustomButton.getHeight() / 2) - (customAspectRatioCTextHack.getHeight() / 2));

        } else {
            aspectRatioCustomButton.getChildAt(0).getLocationInWindow(coords);
            customAspectRatioContainer.setTranslationX(coords[0] + (aspectRatioCustomButton.getChildAt(0).getWidth() / 2) - (customAspectRatioContainer.getWidth()/2));
            customAspectRatioCTextHack.setTranslationX(coords[0] + (aspectRatioCustomButton.getChildAt(0).getWidth() / 2) - (customAspectRatioCTextHack.getWidth() / 2));

            // Overwrites coords with the button's own position, so the Y below uses the button and
            // not its child.
            aspectRatioCustomButton.getLocationInWindow(coords);
            customAspectRatioContainer.setTranslationY((spaceBetweenButtonAndPopup + Utils.convertDpToPixel(48))); //offset by 48dp plus the spacing
            //By here, coords still refers to the custom aspect ratio button
            customAspectRatioCTextHack.setTranslationY(coords[1] + (aspectRatioCustomButton.getHeight() / 2) - (customAspectRatioCTextHack.getHeight() / 2));

        }
    }

    private void showCustomAspectRatioContainer() {
        customAspectRatioContainerlIsOpen = true;

        //Set some states
        customAspectRatioContainer.setVisibility(View.VISIBLE);
        customAspectRatioCTextHack.setVisibility(View.VISIBLE);
        customAspectRatioContainer.setCarrotLocation(PopupBackground.CARROT_NONE);

        //Start the transparency at zero for the animation
        customAspectRatioCTextHack.setAlpha(0.0f);
        customAspectRatioContainer.setAlpha(0.0f);

        //Start the animation
        customAspectRatioCTextHack.animate().alpha(1.0f).setDuration(Globals.fastAnimationSpeed);
        customAspectRatioContainer.animate().alpha(1.0f).setDuration(Globals.fastAnimationSpeed);
        // Posted because the container was just made visible, and its width and height stay 0
        // until the next layout pass. Positioning now would center it wrongly.
        mHandler.post(()-> updatePositionOfCustomAspectRatioContainer());


        //bring up the soft-keyboard
        customAspectRatioWidthEditText.requestFocus();
        customAspectRatioWidthEditText.setCursorVisible(true);
        customAspectRatioWidthEditText.setSelection(customAspectRatioWidthEditText.getText().length());
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(customAspectRatioWidthEditText, InputMethodManager.SHOW_IMPLICIT);

        // The blocker is inserted at this index, so it is drawn beneath the text view and
        // everything above it, but over the views below.
        int tempviewIndex = mainContainer.indexOfChild(customAspectRatioCTextHack); //find index of something, so we can move things below it.
        View tempView = makeTempViewToBlockTouches("CUSTOM_ASPECT_RATIO_TEMP_VIEW_TAG");
        // When no blocker is returned, the popup opens without a dimmed backdrop or
        // tap-outside-to-close.
        if(tempView != null) {
            tempView.setBackgroundColor(Color.BLACK);
            tempView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consumes every touch so the camera UI underneath never receives it. Only
                    // lifting the finger closes the popup.
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        tempView.cancelPendingInputEvents();
                    }
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        hideCustomAspectRatioContainer();
                    }
                    return true;
                }
            });
            mainContainer.addView(tempView, tempviewIndex);
            ((Activity)mContext).runOnUiThread(()-> {
                tempView.clearAnimation();
                // Resets to 0 first so alphaBy(0.7f) always ends at 0.7, even if an earlier fade
                // was interrupted.
                tempView.setAlpha(0.0f); //reset
                tempView.animate().alphaBy(0.7f).setDuration(Globals.normalAnimationSpeed).withLayer();
            });
        }
    }

    private void hideCustomAspectRatioContainer() {
        customAspectRatioContainerlIsOpen = false;

        //Set some states
        customAspectRatioContainer.setVisibility(View.GONE);
        customAspectRatioCTextHack.setVisibility(View.GONE);

        //Hide the soft-keyboard.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the keyboard for both fields, since either one may hold focus.
        imm.hideSoftInputFromWindow(customAspectRatioWidthEditText.getWindowToken(),0);
        imm.hideSoftInputFromWindow(customAspectRatioHeightEditText.getWindowToken(),0);

        View tempView = mainContainer.findViewWithTag("CUSTOM_ASPECT_RATIO_TEMP_VIEW_TAG");

        if(tempView != null) {
            tempView.clearAnimation();
            // The blocker is removed only after it has faded out.
            tempView.animate().alpha(0.0f).setDuration(Globals.normalAnimationSpeed).withLayer().withEndAction(() ->
                    removeTempViewThatBlocksTouches("CUSTOM_ASPECT_RATIO_TEMP_VIEW_TAG"));
        }

        handleCustomAspectRatioValueChange();
    }

    /**
     * Commits the width and height fields when the popup closes. An empty field or "0" becomes 2,
     * and anything above 42 is clamped to 42, so "100" is saved as 42. Values are stored as
     * floats, and index 0 of SELECTED_ASPECT_RATIO is the custom ratio.
     */
    private void handleCustomAspectRatioValueChange() {
        final String maxAllowedDimension = "42";

        //Take the new custom values, clean them up, then compare to the old ones. If different, update.
        String width = customAspectRatioWidthEditText.getText().toString();
        String height = customAspectRatioHeightEditText.getText().toString();

        if(width.equals("") || width.equals("0") ) {
            width = "2";
        } else if(Integer.parseInt(width) > Integer.parseInt(maxAllowedDimension)) {
            width = maxAllowedDimension;
        }

        if(height.equals("") || height.equals("0") ) {
            height = "2";
        } else if(Integer.parseInt(height) > Integer.parseInt(maxAllowedDimension)) {
            height = maxAllowedDimension;
        }

        float oldWidth = Globals.userPrefs.getUserPrefsFloat("USER_PREFS_CUSTOM_ASPECT_RATIO_WIDTH");
        float oldHeight= Globals.userPrefs.getUserPrefsFloat("USER_PREFS_CUSTOM_ASPECT_RATIO_HEIGHT");
        float newWidth = Float.parseFloat(width);
        float newHeight = Float.parseFloat(height);

        // aspect ratio index 0 is the custom aspect ratio
        if(newWidth != oldWidth || newHeight != oldHeight || Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO") != 0) {
            Globals.userPrefs.setUserPrefsFloat("USER_PREFS_CUSTOM_ASPECT_RATIO_WIDTH", newWidth);
            Globals.userPrefs.setUserPrefsFloat("USER_PREFS_CUSTOM_ASPECT_RATIO_HEIGHT", newHeight);
            Globals.userPrefs.setUserPrefsInt("SELECTED_ASPECT_RATIO", 0);
            setNewAspectRatio();
        }
    }

    private void cameraButtonTapped() {
        // With the self-timer set (drive modes 0 and 3), the countdown runs first and its last
        // tick taps the shutter again, while isTimerRunning is still true.
        if (!isTimerRunning && (Globals.currentDriveMode == 0 || Globals.currentDriveMode == 3) && Utils.getTimerLengthForIndex() > 0) {
            timerLength = Utils.getTimerLengthForIndex();
            runTimer();
            return;
        }
        // Drive modes 1 and 2 skip the implode animation. The demo dialog is shown in every mode.
        if(Globals.currentDriveMode != 1 && Globals.currentDriveMode != 2) {
            animateButtonImplode(cameraButtonInner);
        }
        showDemoMessage();
    }

    private void showDemoMessage() {
        Utils.ProShotDialogWithConfirmationCallback.IProShotDialogButtonCallback cb = new Utils.ProShotDialogWithConfirmationCallback.IProShotDialogButtonCallback() {
            @Override
            public void onPositiveClick() {
                String url = "https://play.google.com/store/apps/details?id=com.evtetix.proshot2";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                CameraUIFragment.this.startActivity(i);
            }

            @Override
            public void onCancelClick() {

            }
        };

        mHandler.post(() -> {
            Utils.ProShotDialogWithConfirmationCallback.newInstance("Demo Mode", "Cannot save in demo mode. Would you like to open ProShot in Google Play?", true, cb)
                    .show(getChildFragmentManager(), "dialog");
        });
    }

    public void showLongExposureProgressIndicator(int timeInMilliseconds) {
        cameraButton.setEnabled(false);
        switchCameraButton.setEnabled(false);
        videoShortcutButton.setEnabled(false);

        cameraButton.startCountdown();

        cameraButton.setCountdownPercent(0.0f);
        final Date startTime = new Date();
        // Runs on a timer thread, so UI changes go through runOnUiThread. The button shows the
        // remaining fraction: with 2000 ms and 500 ms elapsed, 1 - 0.25 = 0.75. Clamping keeps
        // late ticks within 0 to 1.
        new Timer().scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Date currentTime = new Date();
                float percentage = (float)(currentTime.getTime() - startTime.getTime());
                percentage = 1.0f - (percentage / timeInMilliseconds);
                percentage = Math.min(Math.max(0, percentage), 1);
                float finalPercentage = percentage;

                ((Activity)mContext).runOnUiThread(()->{
                    cameraButton.setCountdownPercent(finalPercentage);
                });

                // The timer cancels itself after the full duration and restores the buttons that
                // were disabled above. The switch button is restored only if both cameras are
                // supported. A duration of 0 ends on the first tick.
                if(currentTime.getTime() - startTime.getTime()  >= timeInMilliseconds) {
                    cancel();
                    ((Activity)mContext).runOnUiThread(()->{
                        cameraButton.stopCountdown();

                        cameraButton.setEnabled(true);
                        videoShortcutButton.setEnabled(true);
                        if(Utils.cameraProperties.frontAndBackCamerasSupported)
                            switchCameraButton.setEnabled(true);
                    });

                }
            }
        }, 0, 33); //30 times per second (1000 / 30) = 33 milliseconds
    }

    /**
     * Shown together with hideJPEGLongShutterCooldownProgress. Buttons disabled here are
     * re-enabled only by that method.
     */
    public void showJPEGLongShutterCooldownProgress() {
        jpegLongExposureCooldownIndicator.setVisibility(View.VISIBLE);
        cameraButton.setEnabled(false);
        switchCameraButton.setEnabled(false);
        videoShortcutButton.setEnabled(false);
    }

    public void hideJPEGLongShutterCooldownProgress() {
        jpegLongExposureCooldownIndicator.setVisibility(View.GONE);
        cameraButton.setEnabled(true);
        videoShortcutButton.setEnabled(true);
        if(Utils.cameraProperties.frontAndBackCamerasSupported)
            switchCameraButton.setEnabled(true);
    }

    /**
     * Return true if the UI would allow us to press the camera button, for instance if
     * we're not waiting on hardware or initializing anything.
     */
    public boolean doesUIAllowForCameraButtonPress() {
        // The hardware shutter is ignored until the camera is ready and setup has finished, and
        // while either dial is open.
        return isCameraHardwareReady && !settingUpUI && !cameraModeDialIsOpen && !driveModeDialIsOpen;
    }

    public void hardwareCameraButtonPressed() {
        if(!doesUIAllowForCameraButtonPress())
            return;

        // Goes through performClick so a hardware press takes the same path as an on-screen tap.
        if(cameraButton != null)
            cameraButton.performClick();
    }

    public void openVirtualShutter() {
        List<View> viewsToOpen = new ArrayList<>();
        viewsToOpen.add(getViewfinderView());
        // findViewWithTag returns null when the texture view is absent, so null entries are
        // skipped below.
        viewsToOpen.add(mainContainer.findViewWithTag(Globals.renderscriptTextureViewTag));
        for(int i = 0; i < viewsToOpen.size(); i++) {
            View thisView = viewsToOpen.get(i);
            if(thisView != null) {
                thisView.animate().alpha(1.0f).setDuration(Globals.ultraFastAnimationSpeed);
            }
        }
    }

    /**
     * During long exposure the preview goes fully black; otherwise it dims to 25%.
     * openVirtualShutter restores full opacity.
     */
    public void closeVirtualShutter() {
        List<View> viewsToClose = new ArrayList<>();
        viewsToClose.add(getViewfinderView());
        viewsToClose.add(mainContainer.findViewWithTag(Globals.renderscriptTextureViewTag));
        for(int i = 0; i < viewsToClose.size(); i++) {
            View thisView = viewsToClose.get(i);
            if(thisView != null) {
                thisView.setAlpha(Utils.isLongExposure() ? 0.0f : 0.25f);
            }
        }
    }

    public void showLightPaintingCooldownProgressIndicator(int timeInMilliseconds) {
        shutterCooldownProgressIndicator.setVisibility(View.VISIBLE);
        shutterCooldownProgressIndicator.startCountdown();

        shutterCooldownProgressIndicator.setCountdownPercent(0.0f);
        final Date startTime = new Date();
        // Same countdown as the long exposure timer, but on the cooldown indicator, which is
        // hidden when the time runs out.
        new Timer().scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                Date currentTime = new Date();
                float percentage = (float)(currentTime.getTime() - startTime.getTime());
                percentage = 1.0f - (percentage / timeInMilliseconds);
                percentage = Math.min(Math.max(0, percentage), 1);
                float finalPercentage = percentage;

                ((Activity)mContext).runOnUiThread(()->{
                    shutterCooldownProgressIndicator.setCountdownPercent(finalPercentage);
                });

                if(currentTime.getTime() - startTime.getTime()  >= timeInMilliseconds) {
                    cancel();

                    shutterCooldownProgressIndicator.stopCountdown();

                    ((Activity)mContext).runOnUiThread(()->{
                        shutterCooldownProgressIndicator.setVisibility(View.GONE);
                    });
                }
            }
        }, 0, 33); //30 times per second (1000 / 30) = 33 milliseconds
    }

    /**
     * Despite its name, bytesAvailableInKB holds bytes. The unit index is floor(log1024(bytes)),
     * capped at TB. For example, 5,368,709,120 bytes gives index 3, which is GB, and the value
     * 5.0. Values under 100 get one decimal place, so this shows "5.0 GB", while 150 GB shows "150
     * GB".
     */
    public void updateStorageAvailableText() {
        long bytesAvailable = -1;
        try {
            StatFs stats = new StatFs (FileUtils.getCameraMediaDirAsUri(getActivity()).getPath());
            bytesAvailable = stats.getBlockSizeLong() * stats.getAvailableBlocksLong();

            // A size of zero, a negative size, or a failed StatFs falls through to the "0 GB" text
            // below.
            if(bytesAvailable <= 0) {
                storageText.setText("0");
            }
        } catch(Exception e) {
            storageText.setText("0");
            e.printStackTrace();
        }

        if(bytesAvailable > 0) {
            long bytesAvailableInKB = bytesAvailable;
            String[] units = {"B", "kB", "MB", "GB", "TB"};

            final double conversion = 1024.0;
            int suffixToUse = (int) (Math.log10(bytesAvailableInKB) / Math.log10(conversion));

            if (suffixToUse >= units.length)
                suffixToUse = units.length - 1;

            String finalText = (int) (bytesAvailableInKB / (Math.pow(conversion, suffixToUse))) + " " + units[suffixToUse];

            //Make sure the formatting isn't too big.
            if (bytesAvailableInKB / (Math.pow(conversion, suffixToUse)) < 100) {
                // String.format uses the default locale, so the decimal separator can be a comma.
                finalText = (String.format("%.1f", (bytesAvailableInKB / (Math.pow(conversion, suffixToUse)))) + " " + units[suffixToUse]);
            }

            //Add the preceeding dot if the user has enabled "Save to Custom Folder"
            if(Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER")) {
                finalText = "\u2B24 " + finalText;
            }

            storageText.setText(finalText);

        } else {
            String finalText = Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER") ? "\u2B24 " + "0 GB" : "0 GB";
            storageText.setText(finalText);
        }
    }


    /**
     * Widths, heights and window positions read here are zero until the views have been laid out.
     * Called before layout, this places everything as if every view were empty. Every translation
     * is set outright rather than added to, so calling it again after a rotation or a bar toggle
     * does not pile up offsets.
     */
    private void updateTopPillAreaAndMiscUI(){
        int[] location1 = new int[2];

        float viewfinderOffset = getViewfinderPositionOffset();
        float actualVF = Utils.getCurrentAspectRatio(isRecordingVideoPlusViewfinderHack());
        float bottomBarQuarter = Utils.convertDpToPixel(18f);
        Utils.convertDpToPixel(15f);
        float awayFromBorderPx = Utils.convertDpToPixel(9f);
        float gapBtwButtonAndEdgePx = Utils.convertDpToPixel(5f);

        FrameLayout.LayoutParams histogramParams = (FrameLayout.LayoutParams) histogramView.getLayoutParams();
        FrameLayout.LayoutParams titleBarParams = (FrameLayout.LayoutParams) bottomBarPanelUITitle.getLayoutParams();
        FrameLayout.LayoutParams whiteBalancePresetsParams = (FrameLayout.LayoutParams) imageFormatZoomAndECLabelsContainer.getLayoutParams();
        LinearLayout.LayoutParams onScreenZoomTextParams = (LinearLayout.LayoutParams) onScreenZoomText.getLayoutParams();
        LinearLayout.LayoutParams onScreenECTextParams = (LinearLayout.LayoutParams) onScreenECText.getLayoutParams();

        Point realScreenSize = Utils.getRealScreenSize(mContext);

        histogramView.setOrientation(currentOrientation);

        // The pill is hidden first and shown again only for drive modes 1, 2 and 4. In landscape
        // it also stays hidden while either mode dial is open.
        topScreenInfoPill.setVisibility(View.GONE);

        updatePositionOfCustomAspectRatioContainer();

        // Colours are reset to primary on every call before the running-timelapse case below
        // switches them. This way they return to normal once that case no longer holds.
        topPillTimeText.setTextColor(Globals.primaryColor);
        topScreenInfoPillModeExtraText.setTextColor(Globals.primaryColor);
        topScreenInfoPillModeExtraTextLeft.setTextColor(Globals.primaryColor);

        if (Utils.isLandscape(currentOrientation)) {
            // The level box is a third of the span between the aspect-ratio borders, less the grid
            // stroke. In landscape the navigation bar padding comes off the width; in portrait it
            // comes off the height. Every term before /3 is an int, so the third is truncated. For
            // example, width 2400, borders of 200 each and a 120 bar give 1880 / 3 = 626 before
            // the stroke is subtracted.
            levelContainer.getLayoutParams().width = (int) ((realScreenSize.x  - aspectRatioBorderLeft.getWidth() - aspectRatioBorderRight.getWidth() - navigationBarPaddingLandscape.getWidth()) / 3 - Globals.gridStrokeWidth);
            levelContainer.getLayoutParams().height = (int) (realScreenSize.y - aspectRatioBorderTop.getHeight() - aspectRatioBorderBottom.getHeight() - Globals.gridStrokeWidth * 2) / 3;
        } else {
            levelContainer.getLayoutParams().width = (int) ((realScreenSize.x   - aspectRatioBorderLeft.getWidth() - aspectRatioBorderRight.getWidth()) / 3 + Globals.gridStrokeWidth );
            levelContainer.getLayoutParams().height = (int) ((realScreenSize.y - aspectRatioBorderTop.getHeight() - aspectRatioBorderBottom.getHeight() - navigationBarPaddingPortrait.getHeight()) / 3 - Globals.gridStrokeWidth);
        }

        audioBarContainer.setVisibility(View.GONE);
        audioBarContainerPortrait.setVisibility(View.GONE);
        // Mode 4 gets the placeholder and the pill but never the audio bar. Only audioBarContainer
        // is ever shown; the portrait one stays hidden in every branch.
        if (Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2 || Globals.currentDriveMode == 4) {
            if (Utils.isLandscape(currentOrientation)) {
                topBarVideoTimelapsePlaceholder.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                topBarVideoTimelapsePlaceholder.getLayoutParams().height = (int) Utils.convertDpToPixel(110f);
                topBarVideoTimelapsePlaceholder.setVisibility(View.GONE);
                if(Globals.currentDriveMode != 4){
                    audioBarContainer.setVisibility(View.VISIBLE);
                }
                if(!(driveModeDialIsOpen || cameraModeDialIsOpen)){
                    topScreenInfoPill.setVisibility(View.VISIBLE);
                }
            } else {
                topBarVideoTimelapsePlaceholder.getLayoutParams().width = (int) Utils.convertDpToPixel(110f);
                topBarVideoTimelapsePlaceholder.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
                topBarVideoTimelapsePlaceholder.setVisibility(View.VISIBLE);
                if(Globals.currentDriveMode != 4){
                    audioBarContainer.setVisibility(View.VISIBLE);
                }
                topScreenInfoPill.setVisibility(View.VISIBLE);
            }
        } else {
            topBarVideoTimelapsePlaceholder.setVisibility(View.GONE);
            audioBarContainer.setVisibility(View.GONE);
            audioBarContainerPortrait.setVisibility(View.GONE);
        }


        //extra offset in dp while a side bar or the focus assist is showing
        float addedVXModeButtonsheight = 0;
        // There is one 60 dp step however many bars are open. With focus assist on top the total
        // reaches 108 dp. These are dp values, converted to pixels where they are used.
        if(isFlashBarShowing || isMFBarShowing || isWBBarShowing || isVXBarShowing){
            addedVXModeButtonsheight = 60f;
        }
        if(mIsManualFocusAssistActive){
            addedVXModeButtonsheight += 48f;
        }

        // Orientations 0 and 8 get mirror-image layouts with the viewfinder offset applied along
        // X. Every other value, including the starting 1, takes the last branch, where the offset
        // is applied along Y.
        if (currentOrientation == 0) {
            topScreenInfoPill.setTranslationX(viewfinderOffset);
            topScreenInfoPill.setTranslationY(gapBtwButtonAndEdgePx);
            topScreenInfoPill.getLayoutParams().width = (int) Utils.convertDpToPixel(125f);
            // Each call starts from the plain background, so a finished timelapse or recording
            // drops its highlight. The timelapse check wins when both cases hold.
            topScreenInfoPill.setBackgroundColor(Globals.backgroundBlackColor);
            if(Globals.currentDriveMode == 4 && isTimelapseRunning() ){
                topScreenInfoPill.setBackgroundColor(Globals.accentColor);
                topPillTimeText.setTextColor(Globals.secondaryColor);
                topScreenInfoPillModeExtraText.setTextColor(Globals.secondaryColor);
                topScreenInfoPillModeExtraTextLeft.setTextColor(Globals.secondaryColor);
            } else if(isRecordingVideo()){
                topScreenInfoPill.setBackgroundColor(Globals.videoColor);
            }



            levelContainer.setTranslationX(viewfinderOffset);
            levelContainer.setTranslationY(0);
            histogramParams.width = (int) Utils.convertDpToPixel(120f);
            histogramParams.height = (int) Utils.convertDpToPixel(33.5f);
            histogramParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            histogramView.setLayoutParams(histogramParams);
            histogramView.requestLayout();
            whiteBalancePresetsParams.gravity = Gravity.TOP | Gravity.LEFT;
            imageFormatZoomAndECLabelsContainer.setLayoutParams(whiteBalancePresetsParams);
            onScreenZoomTextParams.gravity = Gravity.TOP | Gravity.LEFT;
            onScreenECTextParams.gravity = onScreenZoomTextParams.gravity;

            photosButton.getLocationInWindow(location1);
            // This is the distance from the photos button's bottom edge to the screen's bottom.
            // With BOTTOM gravity the histogram is lifted by it, so the two bottoms line up. For
            // example, screen height 1080 with the button top at 900 and height 120 gives 60, a
            // translation of −60.
            int histogramOffsetY = realScreenSize.y - location1[1] - photosButton.getHeight();


            // Both candidates are offsets from the horizontal centre, because the histogram is
            // centred. alignRightPos puts its left edge 9 dp past the photos button's width (plus
            // half the cutout) from the screen edge. alignBorderPos keeps it 9 dp inside the
            // viewfinder, taking realScreenSize.y × actualVF as the viewfinder width. Math.max
            // picks the one further right. For example, a 2400 × 1080 screen, actualVF 4/3, no
            // cutout or offset, a 200 px photos button, a 300 px histogram and a 27 px margin give
            // −823 against −543, so −543 is used.
            float alignRightPos = -realScreenSize.x / 2 + cutoutWidth /2+ photosButton.getWidth() + histogramView.getWidth()/2 + awayFromBorderPx;
            float alignBorderPos = -(realScreenSize.y * actualVF /2) + getViewfinderPositionOffset() + awayFromBorderPx + histogramView.getWidth()/2;
            histogramView.setTranslationX(Math.max(alignRightPos, alignBorderPos));



            histogramView.setTranslationY(-histogramOffsetY);


            //Image Format, Zoom, EV Container
            settingsButton.getLocationInWindow(location1);
            int settingsBtnOffsetY = location1[1];
            // The labels sit 9 dp right of whichever is wider, the left border or the photos
            // button, with their top level with the settings button's top.
            float alignSettingsBtnPos = awayFromBorderPx + aspectRatioBorderLeft.getWidth();
            float alignBorderPos2 = awayFromBorderPx + photosButton.getWidth();
            imageFormatZoomAndECLabelsContainer.setTranslationX(alignSettingsBtnPos > alignBorderPos2 ? alignSettingsBtnPos : alignBorderPos2);
            imageFormatZoomAndECLabelsContainer.setTranslationY(settingsBtnOffsetY);
            ((LinearLayout.LayoutParams) imageFormatZoomAndECLabels.getLayoutParams()).gravity = Gravity.LEFT;
            ((LinearLayout.LayoutParams) resolutionButtonsContainer.getLayoutParams()).gravity = Gravity.LEFT;



            //Focus indicator
            int[] location2 = new int[2];
            aspectRatioBorderRight.getLocationInWindow(location2);
            float alignBorderPos3 = location2[0] - focusIndicator.getWidth() - bottomBarQuarter;
            cameraButtonsContainer.getLocationInWindow(location2);
            float alignHistogramViewPos3 = location2[0] - focusIndicator.getWidth() - bottomBarQuarter;
            // The indicator's right edge ends 18 dp left of whichever comes first, the right
            // border or the camera buttons container.
            focusIndicator.setTranslationX(alignBorderPos3 < alignHistogramViewPos3 ? alignBorderPos3 : alignHistogramViewPos3);
            focusIndicator.setTranslationY(settingsBtnOffsetY);


            //Lens Buttons Offsets
            lensButtonsContainer.setTranslationX(-((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize) - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight) + lensButtonsContainer.getPaddingRight());
            lensButtonsContainer.setTranslationY(-histogramOffsetY + lensButtonsContainer.getPaddingBottom());

            //White balance lock, focus peaking and VX mode buttons
            ((FrameLayout.LayoutParams) wbLockButtonParent.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.TOP;
            // The getWidth()/2 - getHeight()/2 term shifts the view by half the difference between
            // its two sides, placing it as though its width and height were swapped. The same term
            // recurs for the focus peaking, VX and title views.
            wbLockButtonParent.setTranslationX(-((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize) - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight) + wbLockButtonParent.getPaddingRight() + wbLockButtonParent.getWidth()/2 - wbLockButtonParent.getHeight()/2 + ((FrameLayout.LayoutParams) wbLockButton.getLayoutParams()).rightMargin);
            wbLockButtonParent.setTranslationY(-(wbLockButtonParent.getHeight()/2 - wbLockButtonParent.getWidth()/2) + (((FrameLayout) wbManualButton.getParent()).getHeight() - wbLockButtonParent.getWidth())/2);

            ((FrameLayout.LayoutParams) focusPeakingButtonParent.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.TOP;
            focusPeakingButtonParent.setTranslationX(-((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize) - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight) + focusPeakingButtonParent.getPaddingRight() + focusPeakingButtonParent.getWidth()/2 - focusPeakingButtonParent.getHeight()/2 + ((FrameLayout.LayoutParams) focusPeakingButton.getLayoutParams()).rightMargin);
            focusPeakingButtonParent.setTranslationY(-(focusPeakingButtonParent.getHeight()/2 - focusPeakingButtonParent.getWidth()/2) + (((FrameLayout) manualFocusButton.getParent()).getHeight() - focusPeakingButtonParent.getWidth())/2);

            // This reads the focus peaking button's translation, so it must stay after the two
            // lines that set it. The colour button sits one of its own widths below that button
            // here, and one width above it in orientation 8.
            focusPeakingColorButtonParent.setTranslationX(focusPeakingButtonParent.getTranslationX() - ((FrameLayout.LayoutParams) focusPeakingColorButton.getLayoutParams()).rightMargin);
            focusPeakingColorButtonParent.setTranslationY(focusPeakingButtonParent.getTranslationY() + focusPeakingColorButtonParent.getWidth() );
            ((FrameLayout.LayoutParams) focusPeakingColorButtonParent.getLayoutParams()).gravity = ((FrameLayout.LayoutParams) focusPeakingButtonParent.getLayoutParams()).gravity;


            ((FrameLayout.LayoutParams) vxModeButtonParent.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            vxModeButtonParent.setTranslationX(-((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize) - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight) + vxModeButtonParent.getPaddingRight() + vxModeButtonParent.getWidth()/2 - vxModeButtonParent.getHeight()/2 + ((FrameLayout.LayoutParams) vxModeButton.getLayoutParams()).rightMargin);
            vxModeButtonParent.setTranslationY(0);

            // location2 still holds cameraButtonsContainer's window position from the call above,
            // not the right border's. Moving or reusing that array in between changes where the
            // exit demo button lands.
            float alignBorderLeftPos = location2[0] - exitDemoButton.getWidth() - bottomBarQuarter;

            exitDemoButton.setTranslationX(alignBorderPos3 < alignBorderLeftPos ? alignBorderPos3 : alignBorderLeftPos);
            exitDemoButton.setTranslationY(settingsBtnOffsetY);

            titleBarParams.width = (int) Utils.convertDpToPixel(90);
            titleBarParams.height = (int) Utils.convertDpToPixel(30);
            titleBarParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            bottomBarPanelUITitle.setLayoutParams(titleBarParams);
            bottomBarPanelUITitle.requestLayout();
            // The title bar is fixed at 90 × 30 dp, so once laid out the width/height term is 45 −
            // 15 = 30 dp.
            bottomBarPanelUITitle.setTranslationX(-((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize) - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight) + bottomBarPanelUITitle.getWidth()/2-bottomBarPanelUITitle.getHeight()/2 - Globals.oneDP);
            bottomBarPanelUITitle.setTranslationY(0);

        } else if (currentOrientation == 8) {
            topScreenInfoPill.setTranslationX(viewfinderOffset);
            topScreenInfoPill.setTranslationY(gapBtwButtonAndEdgePx);
            topScreenInfoPill.getLayoutParams().width = (int) Utils.convertDpToPixel(125f);
            topScreenInfoPill.setBackgroundColor(Globals.backgroundBlackColor);
            if(Globals.currentDriveMode == 4 && isTimelapseRunning() ){
                topScreenInfoPill.setBackgroundColor(Globals.accentColor);
                topPillTimeText.setTextColor(Globals.secondaryColor);
                topScreenInfoPillModeExtraText.setTextColor(Globals.secondaryColor);
                topScreenInfoPillModeExtraTextLeft.setTextColor(Globals.secondaryColor);
            } else if(isRecordingVideo()){
                topScreenInfoPill.setBackgroundColor(Globals.videoColor);
            }



            levelContainer.setTranslationX(viewfinderOffset);
            levelContainer.setTranslationY(0);
            histogramParams.width = (int) Utils.convertDpToPixel(120f);
            histogramParams.height = (int) Utils.convertDpToPixel(33.5f);
            histogramParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            histogramView.setLayoutParams(histogramParams);
            histogramView.requestLayout();
            whiteBalancePresetsParams.gravity = Gravity.TOP | Gravity.RIGHT;
            imageFormatZoomAndECLabelsContainer.setLayoutParams(whiteBalancePresetsParams);
            onScreenZoomTextParams.gravity = Gravity.TOP | Gravity.RIGHT;
            onScreenECTextParams.gravity = onScreenZoomTextParams.gravity;

            settingsButton.getLocationInWindow(location1);
            int histogramOffsetY = realScreenSize.y - location1[1] - settingsButton.getHeight();


            // This mirrors orientation 0: the offsets run the other way, so Math.min picks the
            // candidate further left.
            float alignRightPos = realScreenSize.x / 2 - cutoutWidth /2  - photosButton.getWidth() - histogramView.getWidth()/2 - awayFromBorderPx;
            float alignBorderPos = realScreenSize.y * actualVF /2 + getViewfinderPositionOffset() - awayFromBorderPx - histogramView.getWidth()/2;
            histogramView.setTranslationX(Math.min(alignRightPos, alignBorderPos));



            histogramView.setTranslationY(-histogramOffsetY);


            //Image Format, Zoom, EV Container
            photosButton.getLocationInWindow(location1);
            int settingsBtnOffsetY = location1[1];
            float alignSettingsBtnPos = - aspectRatioBorderRight.getWidth() - awayFromBorderPx;
            float alignBorderPos2A =  - photosButton.getWidth() - awayFromBorderPx;
            // Gravity is RIGHT here, so the more negative candidate wins, which is the one further
            // from the right edge.
            imageFormatZoomAndECLabelsContainer.setTranslationX(alignSettingsBtnPos < alignBorderPos2A ? alignSettingsBtnPos : alignBorderPos2A);
            imageFormatZoomAndECLabelsContainer.setTranslationY(settingsBtnOffsetY );
            ((LinearLayout.LayoutParams) imageFormatZoomAndECLabels.getLayoutParams()).gravity = Gravity.RIGHT;
            ((LinearLayout.LayoutParams) resolutionButtonsContainer.getLayoutParams()).gravity = Gravity.RIGHT;



            //Focus indicator
            int[] location2 = new int[2];
            float alignBorderPos3 = aspectRatioBorderLeft.getWidth() + bottomBarQuarter;
            cameraButtonsContainer.getLocationInWindow(location2);
            float alignHistogramViewPos3 = cameraButtonsContainer.getWidth() + bottomBarQuarter;
            // Mirrored: the indicator sits 18 dp right of whichever reaches further in, the left
            // border or the camera buttons container's width.
            focusIndicator.setTranslationX(alignBorderPos3 > alignHistogramViewPos3 ? alignBorderPos3 : alignHistogramViewPos3);
            focusIndicator.setTranslationY(settingsBtnOffsetY);


            //Lens Buttons Offsets
            lensButtonsContainer.setTranslationX(-(Utils.getRealScreenSize(mContext).x - ((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize + (int)awayFromBorderPx + Utils.convertDpToPixel(addedVXModeButtonsheight) + cutoutWidth + lensButtonsContainer.getWidth() - lensButtonsContainer.getPaddingBottom())));
            lensButtonsContainer.setTranslationY(-histogramOffsetY + lensButtonsContainer.getPaddingBottom());

            //White balance lock, focus peaking and VX mode buttons
            ((FrameLayout.LayoutParams) wbLockButtonParent.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.BOTTOM;
            wbLockButtonParent.setTranslationX(-(Utils.getRealScreenSize(mContext).x - ((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize + (int)awayFromBorderPx + Utils.convertDpToPixel(addedVXModeButtonsheight) + cutoutWidth + wbLockButtonParent.getWidth() - wbLockButtonParent.getPaddingBottom())) - wbLockButtonParent.getWidth()/2 + wbLockButtonParent.getHeight()/2 - ((FrameLayout.LayoutParams) wbLockButton.getLayoutParams()).leftMargin);
            wbLockButtonParent.setTranslationY((wbLockButtonParent.getHeight()/2 - wbLockButtonParent.getWidth()/2) - (((FrameLayout) wbManualButton.getParent()).getHeight() - wbLockButtonParent.getWidth())/2);

            ((FrameLayout.LayoutParams) focusPeakingButtonParent.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.BOTTOM;
            focusPeakingButtonParent.setTranslationX(-(Utils.getRealScreenSize(mContext).x - ((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize + (int)awayFromBorderPx + Utils.convertDpToPixel(addedVXModeButtonsheight) + cutoutWidth + focusPeakingButtonParent.getWidth() - focusPeakingButtonParent.getPaddingBottom())) - focusPeakingButtonParent.getWidth()/2 + focusPeakingButtonParent.getHeight()/2 - ((FrameLayout.LayoutParams) focusPeakingButton.getLayoutParams()).leftMargin);
            focusPeakingButtonParent.setTranslationY((focusPeakingButtonParent.getHeight()/2 - focusPeakingButtonParent.getWidth()/2) - (((FrameLayout) manualFocusButton.getParent()).getHeight() - focusPeakingButtonParent.getWidth())/2);

            focusPeakingColorButtonParent.setTranslationX(focusPeakingButtonParent.getTranslationX() - ((FrameLayout.LayoutParams) focusPeakingColorButton.getLayoutParams()).rightMargin);
            focusPeakingColorButtonParent.setTranslationY(focusPeakingButtonParent.getTranslationY()- focusPeakingColorButtonParent.getWidth());
            ((FrameLayout.LayoutParams) focusPeakingColorButtonParent.getLayoutParams()).gravity = ((FrameLayout.LayoutParams) focusPeakingButtonParent.getLayoutParams()).gravity;


            ((FrameLayout.LayoutParams) vxModeButtonParent.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            vxModeButtonParent.setTranslationX(-(Utils.getRealScreenSize(mContext).x - ((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize + (int)awayFromBorderPx + Utils.convertDpToPixel(addedVXModeButtonsheight) + cutoutWidth + vxModeButtonParent.getWidth() - vxModeButtonParent.getPaddingBottom())) - vxModeButtonParent.getWidth()/2 + vxModeButtonParent.getHeight()/2 - ((FrameLayout.LayoutParams) vxModeButton.getLayoutParams()).leftMargin);
            vxModeButtonParent.setTranslationY(0);

            // This copies the focus indicator's final translation, so it must come after the
            // indicator is placed.
            exitDemoButton.setTranslationX(focusIndicator.getTranslationX());
            exitDemoButton.setTranslationY(focusIndicator.getTranslationY());

            titleBarParams.width = (int) Utils.convertDpToPixel(90);
            titleBarParams.height = (int) Utils.convertDpToPixel(30);
            titleBarParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            bottomBarPanelUITitle.setLayoutParams(titleBarParams);
            bottomBarPanelUITitle.requestLayout();
            bottomBarPanelUITitle.setTranslationX(-(Utils.getRealScreenSize(mContext).x - ((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize + (int)awayFromBorderPx + Utils.convertDpToPixel(addedVXModeButtonsheight) + cutoutWidth + bottomBarPanelUITitle.getWidth()/2 + bottomBarPanelUITitle.getHeight()/2) + Globals.oneDP));
            bottomBarPanelUITitle.setTranslationY(0);
        } else {
            topScreenInfoPill.setTranslationX(0);
            topScreenInfoPill.setTranslationY(0);
            topScreenInfoPill.getLayoutParams().width = (int) Utils.convertDpToPixel(110f);
            // In this branch the background is fully transparent, unlike the black used in
            // orientations 0 and 8.
            topScreenInfoPill.setBackgroundColor(0x00000000);
            if(Globals.currentDriveMode == 4 && isTimelapseRunning() ){
                topScreenInfoPill.setBackgroundColor(Globals.accentColor);
                topPillTimeText.setTextColor(Globals.secondaryColor);
                topScreenInfoPillModeExtraText.setTextColor(Globals.secondaryColor);
                topScreenInfoPillModeExtraTextLeft.setTextColor(Globals.secondaryColor);
            } else if(isRecordingVideo()){
                topScreenInfoPill.setBackgroundColor(Globals.videoColor);
            }



            levelContainer.setTranslationX(0);
            levelContainer.setTranslationY(viewfinderOffset);
            histogramParams.width = (int) Utils.convertDpToPixel(105f);
            histogramParams.height = (int) Utils.convertDpToPixel(33.5f);
            histogramParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            histogramView.setLayoutParams(histogramParams);
            whiteBalancePresetsParams.gravity = Gravity.TOP | Gravity.LEFT;
            imageFormatZoomAndECLabelsContainer.setLayoutParams(whiteBalancePresetsParams);
            onScreenZoomTextParams.gravity = Gravity.TOP | Gravity.LEFT;
            onScreenECTextParams.gravity = onScreenZoomTextParams.gravity;

            photosButton.getLocationInWindow(location1);
            // This is the photos button's window X. The histogram (LEFT gravity) and the labels
            // container both start there.
            int histogramOffsetX = location1[0];


            histogramView.setTranslationX(histogramOffsetX);
            // This lifts the histogram above the bottom bar. For example, at density 3 a 100 dp
            // bar, 30 px fixed padding, a 9 dp margin and 60 dp extra give −(300 + 30 + 27 + 180)
            // = −537.
            histogramView.setTranslationY(-(int) Utils.convertDpToPixel(getBottomBarHeight()) - (int) Globals.totalFixedBottomPaddingSize - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight));




            //Image Format, Zoom, EV Container
            float alignSettingsBtnPos = aspectRatioBorderTop.getHeight() + awayFromBorderPx;
            float alignBorderPos2 = photosButton.getHeight() + awayFromBorderPx;
            imageFormatZoomAndECLabelsContainer.setTranslationX(histogramOffsetX);
            // The labels sit 9 dp below whichever is taller, the top border or the photos button.
            imageFormatZoomAndECLabelsContainer.setTranslationY(alignSettingsBtnPos > alignBorderPos2 ? alignSettingsBtnPos  : alignBorderPos2);
            ((LinearLayout.LayoutParams) imageFormatZoomAndECLabels.getLayoutParams()).gravity = Gravity.LEFT;
            ((LinearLayout.LayoutParams) resolutionButtonsContainer.getLayoutParams()).gravity = Gravity.LEFT;


            //Focus indicator
            int[] location2 = new int[2];
            settingsButton.getLocationInWindow(location2);
            // X is the settings button's right edge minus 18 dp.
            float alignBorderPos3 = location2[0] + settingsButton.getWidth() - bottomBarQuarter;
            // alignSettingsBtnPos from the labels step is reused as a floor. The indicator sits no
            // higher than 9 dp below the top border and no less than 18 dp below the settings
            // button.
            float alignHistogramViewPos3 = location2[1] + settingsButton.getHeight() + bottomBarQuarter;
            focusIndicator.setTranslationX(alignBorderPos3);
            focusIndicator.setTranslationY(alignSettingsBtnPos > alignHistogramViewPos3 ? alignSettingsBtnPos : alignHistogramViewPos3);


            //Lens Buttons Offsets
            lensButtonsContainer.setTranslationX(-(Utils.getRealScreenSize(mContext).x -  location2[0] - settingsButton.getWidth() ) + lensButtonsContainer.getPaddingBottom());
            lensButtonsContainer.setTranslationY(-(int) Utils.convertDpToPixel(getBottomBarHeight()) - (int) Globals.totalFixedBottomPaddingSize - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight)  + lensButtonsContainer.getPaddingBottom());

            //White balance lock, focus peaking and VX mode buttons
            ((FrameLayout.LayoutParams) wbLockButtonParent.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.BOTTOM;
            // This is half the width difference between the manual WB button's parent and this
            // view. For example, widths of 200 and 120 give 40. With RIGHT gravity the view moves
            // 40 px left, centring it in a span that wide at the right edge.
            int wbButtonsOffsetX = (((FrameLayout) wbManualButton.getParent()).getWidth() - wbLockButtonParent.getWidth()) / 2;
            wbLockButtonParent.setTranslationX(-wbButtonsOffsetX);
            wbLockButtonParent.setTranslationY(-(int) Utils.convertDpToPixel(getBottomBarHeight()) - (int) Globals.totalFixedBottomPaddingSize - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight) + wbLockButtonParent.getPaddingBottom() + ((FrameLayout.LayoutParams) wbLockButton.getLayoutParams()).bottomMargin);

            ((FrameLayout.LayoutParams) focusPeakingButtonParent.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.BOTTOM;
            int mfButtonsOffsetX = (((FrameLayout) manualFocusButton.getParent()).getWidth() - focusPeakingButtonParent.getWidth()) / 2;
            focusPeakingButtonParent.setTranslationX(-mfButtonsOffsetX);
            focusPeakingButtonParent.setTranslationY(-(int) Utils.convertDpToPixel(getBottomBarHeight()) - (int) Globals.totalFixedBottomPaddingSize - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight) + focusPeakingButtonParent.getPaddingBottom() + ((FrameLayout.LayoutParams) focusPeakingButton.getLayoutParams()).bottomMargin);

            // The colour button sits one focus peaking button width to that button's left, pulled
            // back by the colour button's own right margin.
            focusPeakingColorButtonParent.setTranslationX(focusPeakingButtonParent.getTranslationX()- focusPeakingButtonParent.getWidth() + ((FrameLayout.LayoutParams) focusPeakingColorButton.getLayoutParams()).rightMargin);
            focusPeakingColorButtonParent.setTranslationY(focusPeakingButtonParent.getTranslationY());
            ((FrameLayout.LayoutParams) focusPeakingColorButtonParent.getLayoutParams()).gravity = ((FrameLayout.LayoutParams) focusPeakingButtonParent.getLayoutParams()).gravity;


            ((FrameLayout.LayoutParams) vxModeButtonParent.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            vxModeButtonParent.setTranslationX(0);
            vxModeButtonParent.setTranslationY(-(int) Utils.convertDpToPixel(getBottomBarHeight()) - (int) Globals.totalFixedBottomPaddingSize - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight) + vxModeButtonParent.getPaddingBottom() + ((FrameLayout.LayoutParams) vxModeButton.getLayoutParams()).bottomMargin);

            // location2 still holds the settings button's window position from the focus indicator
            // step, so this puts the exit button's right edge on the settings button's right edge.
            exitDemoButton.setTranslationX(location2[0] + settingsButton.getWidth() - exitDemoButton.getWidth() );
            exitDemoButton.setTranslationY(focusIndicator.getTranslationY());

            titleBarParams.width = (int) Utils.convertDpToPixel(90);
            titleBarParams.height = (int) Utils.convertDpToPixel(30);
            titleBarParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            bottomBarPanelUITitle.setLayoutParams(titleBarParams);
            bottomBarPanelUITitle.requestLayout();
            bottomBarPanelUITitle.setTranslationX(0);
            bottomBarPanelUITitle.setTranslationY(-(int) Utils.convertDpToPixel(getBottomBarHeight()) - (int) Globals.totalFixedBottomPaddingSize - (int)awayFromBorderPx - Utils.convertDpToPixel(addedVXModeButtonsheight) - Globals.oneDP);

        }

    }


    // endregion

    private void updateResumeSettingsButton()
    {
        // Set first so that only the OFF value ends up shown as unset.
        Utils.onScreenButton_setState(resumeSettingsButton, mContext, Utils.BUTTON_STATE.SET, false);

        // On Screen button depend on RESUME_SETTINGS
        switch (Globals.userPrefs.getUserPrefsInt("RESUME_SETTINGS"))
        {
            case 0:
                resumeSettingsValue.setText(this.getString(R.string.auto).toUpperCase());
                break;
            case 1:
                resumeSettingsValue.setText(this.getString(R.string.on).toUpperCase());
                break;
            case 2:
                resumeSettingsValue.setText(this.getString(R.string.off).toUpperCase());
                Utils.onScreenButton_setState(resumeSettingsButton, mContext, Utils.BUTTON_STATE.UNSET, false);
                break;
            // Unknown values are shown as AUTO, the same as 0.
            default:
                resumeSettingsValue.setText(this.getString(R.string.auto).toUpperCase());
                break;
        }
        resumeSettingsValue.setTypeface(Typeface.MONOSPACE);
    }

    /**
     * Does nothing unless ISO is supported. Fills in an ISO index from the camera only when none
     * is chosen; the shutter is left to the camera.
     */
    private void setupPMode()
    {
        // ISO has to be supported for PMode
        if (!Utils.cameraProperties.isoSupported)
            return;

        CameraModeSettings cameraModeSettings = Utils.getCameraModeSettings((Globals.currentCameraMode));
        if (Utils.getCameraModeSettings(Globals.currentCameraMode).isoIndex == 0)
        {
            int cameraIso;
            int newIsoIndex = 0;
            cameraIso = mUIMainActivityInterface.getCurrentIso(Globals.currentCameraMode, 0);
            // Settings index 0 means no ISO is chosen yet, so indices for real values start at 1.
            // At or below the smallest value this gives 1, and at or above the largest it gives
            // size() - 1.
            if (cameraIso <= isoValues.get(0))
                newIsoIndex = 1;
            else if (cameraIso < isoValues.get(isoValues.size() - 1))
            {
                // Searches only positions 1 to size()-3. A camera ISO between two neighbours gives
                // the index one past the lower one; for example, with isoValues [100, 200, 400,
                // 800, 1600], an ISO of 300 gives i = 1 and index 2.
                for (int i = 1; i < isoValues.size() - 2; i++)
                {
                    if (cameraIso >= isoValues.get(i - 1) && cameraIso < isoValues.get(i + 1))
                    {
                        newIsoIndex = i + 1;
                        break;
                    }
                }
            } else
                newIsoIndex = isoValues.size() - 1;

            cameraModeSettings.isoIndex = newIsoIndex;
        }
        // Saved even when an ISO index was already chosen, and then pushed to both grids.
        Utils.setCameraModeSettings(Globals.currentCameraMode, cameraModeSettings);
        // The grid position is the settings index minus one, because settings index 0 has no grid
        // entry.
        onRightBarItemClickAction(isoGridView, cameraModeSettings.isoIndex - 1, -9999L);
        // The shutter grid gets position -1, unlike the ISO grid.
        onRightBarItemClickAction(shutterGridView, -1, -10000L);
        mUIMainActivityInterface.settingChanged();
    }

    /**
     * Needs both ISO and shutter support. Each index that is still 0 is taken from the camera's
     * current values.
     */
    private void setupMMode()
    {
        //Both ISO and shutter have to be supported for MMode
        if (!Utils.cameraProperties.isoSupported || !Utils.cameraProperties.shutterSupported)
            return;

        CameraModeSettings cameraModeSettings = Utils.getCameraModeSettings((Globals.currentCameraMode));
        int selectedIsoIndex;
        int selectedShutterIndex;

        if (Utils.getCameraModeSettings(Globals.currentCameraMode).isoIndex == 0)
        {
            int cameraIso;
            int newIsoIndex = 0;
            // The camera ISO is looked up with the stored shutter index, which has not been
            // resolved yet at this point.
            cameraIso = mUIMainActivityInterface.getCurrentIso(Globals.currentCameraMode, Utils.getCameraModeSettings(Globals.currentCameraMode).shutterIndex);
            if (cameraIso <= isoValues.get(0))
                newIsoIndex = 1;
            else if (cameraIso < isoValues.get(isoValues.size() - 1))
            {
                for (int i = 1; i < isoValues.size() - 2; i++)
                {
                    if (cameraIso >= isoValues.get(i - 1) && cameraIso < isoValues.get(i + 1))
                    {
                        newIsoIndex = i + 1;
                        break;
                    }
                }
            } else
                newIsoIndex = isoValues.size() - 1;

            cameraModeSettings.isoIndex = newIsoIndex;
        } else
        {
            cameraModeSettings.isoIndex = Utils.getCameraModeSettings(Globals.currentCameraMode).isoIndex;
        }
        if (Utils.getCameraModeSettings(Globals.currentCameraMode).shutterIndex == 0)
        {
            long cameraShutter;
            int newShutterIndex = 0;
            // Uses the ISO index resolved just above, so the ISO step has to run before the
            // shutter step.
            cameraShutter = mUIMainActivityInterface.getCurrentShutter(Globals.currentCameraMode, cameraModeSettings.isoIndex);
            // The comparisons are the reverse of the ISO search, so shutterValues is searched as
            // running from largest to smallest. At or above the first value this gives 1, and at
            // or below the last it gives size() - 1.
            if (cameraShutter >= shutterValues.get(0))
                newShutterIndex = 1;
            else if (cameraShutter > shutterValues.get(shutterValues.size() - 1))
            {
                for (int i = 1; i < shutterValues.size() - 2; i++)
                {
                    // Matches a value in the range (shutterValues[i+1], shutterValues[i-1]] and
                    // picks index i + 1, mirroring the ISO search.
                    if (cameraShutter <= shutterValues.get(i - 1) && cameraShutter > shutterValues.get(i + 1))
                    {
                        newShutterIndex = i + 1;
                        break;
                    }
                }
            } else
                newShutterIndex = shutterValues.size() - 1;

            cameraModeSettings.shutterIndex = newShutterIndex;
        } else
        {
            cameraModeSettings.shutterIndex = Utils.getCameraModeSettings(Globals.currentCameraMode).shutterIndex;
        }


        selectedIsoIndex = cameraModeSettings.isoIndex;
        selectedShutterIndex = cameraModeSettings.shutterIndex;


        Utils.setCameraModeSettings(Globals.currentCameraMode, cameraModeSettings);
        onRightBarItemClickAction(isoGridView, selectedIsoIndex - 1, -9999L);
        onRightBarItemClickAction(shutterGridView, selectedShutterIndex - 1, -10000L);
        mUIMainActivityInterface.settingChanged();

        // Modes 3 and 4 are kept as they are; any other mode is switched to 2 once the manual
        // values are set.
        if ((Globals.currentCameraMode == 3) || (Globals.currentCameraMode == 4))
            setCameraMode(Globals.currentCameraMode);
        else
            setCameraMode(2);
    }

//*********************HACKS***************************************

    private void setHackButtons()
    {
        // Disable hack buttons, will be re-enabled if applicable.
        disableButton(new View[]{mwbHackButton, isoShrHackButton, manualFocusHackButton, rawHackButton});

        // Manual white balance
        Utils.onScreenButton_setState(mwbHackButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        if (Utils.cameraProperties.supportsMWBWithHackOnly)
        {
            enableButton(new View[]{mwbHackButton});
            if (Globals.userPrefs.getUserPrefsBoolean("MWB_HACK"))
                Utils.onScreenButton_setState(mwbHackButton, mContext, Utils.BUTTON_STATE.SET, false);
        }

        // ISO & Shutter
        Utils.onScreenButton_setState(isoShrHackButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        // Also enabled whenever ISOSHR_HACK is on, so a hack that is already on stays reachable
        // even when the camera reports ISO or shutter support.
        if (!Utils.cameraProperties.isoSupported && !Utils.cameraProperties.shutterSupported || Globals.userPrefs.getUserPrefsBoolean("ISOSHR_HACK"))
        {
            enableButton(new View[]{isoShrHackButton});
            if (Globals.userPrefs.getUserPrefsBoolean("ISOSHR_HACK"))
                Utils.onScreenButton_setState(isoShrHackButton, mContext, Utils.BUTTON_STATE.SET, false);
        }

        // Manual Focus
        Utils.onScreenButton_setState(manualFocusHackButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        if (Utils.cameraProperties.supportsManualFocusWithHackOnly)
        {
            enableButton(new View[]{manualFocusHackButton});
            if (Globals.userPrefs.getUserPrefsBoolean("MF_HACK"))
                Utils.onScreenButton_setState(manualFocusHackButton, mContext, Utils.BUTTON_STATE.SET, false);
        }

        // RAW
        Utils.onScreenButton_setState(rawHackButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        if (Utils.cameraProperties.supportsRAWWithHackOnly)
        {
            enableButton(new View[]{rawHackButton});
            if (Globals.userPrefs.getUserPrefsBoolean("RAW_HACK"))
                Utils.onScreenButton_setState(rawHackButton, mContext, Utils.BUTTON_STATE.SET, false);
        }


        // All buttons
        mwbHackButton.setTypeface(Typeface.MONOSPACE);
        isoShrHackButton.setTypeface(Typeface.MONOSPACE);
        manualFocusHackButton.setTypeface(Typeface.MONOSPACE);
        rawHackButton.setTypeface(Typeface.MONOSPACE);

    }

    // hide / show mic icon overlay
    private void setMicIcon()
    {
        // Show the icon only in video or slow motion drive mode with a microphone connected
        micIcon.setVisibility(View.GONE);
        // Drive modes 1 and 2 are the only ones that can show the icon.
        if ((Globals.currentDriveMode == 1) || (Globals.currentDriveMode == 2))
        {
            if (Globals.isMicConnected)
            {
                micIcon.setVisibility(View.VISIBLE);
            }
        }
        // The labels are refreshed even when the icon is hidden.
        videoExternalMicrophoneNameLabel.setText(getMicrophoneNameOrNoteText());
        slomoExternalMicrophoneNameLabel.setText(getMicrophoneNameOrNoteText());
    }

    /**
     * The parameter hides the currentOrientation field, so this method reads only the passed
     * value.
     */
    private void handleAnimatedRotateOfUIButtons(final int currentOrientation, int nextOrientation)
    {
        if (currentOrientation == nextOrientation)
            return;
        int rotateDegrees = 90;
        // Rotates by -90 when going from reverse landscape to portrait or from portrait to
        // landscape. Every other change of orientation rotates by +90.
        if (!(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && nextOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) && ((currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE && nextOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) || (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && nextOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)))
        {
            rotateDegrees = -90;
        }
        // Only the first child of settingsButton is rotated, not its frame.
        View[] UIElementsToAnimate = {switchCameraButton, photosButtonContent, gridButton, aspectRatio43Button, aspectRatio11Button, aspectRatio169Button, aspectRatioCustomButton, aeButton, settingsButton.getChildAt(0), cameraButton, videoShortcutButton};
        for (View v : UIElementsToAnimate)
        {
            // Each view jumps to the offset angle and eases back to 0, so it seems to turn into
            // its new place.
            v.setRotation(rotateDegrees);
            v.animate().rotation(0).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(1.0f)).withLayer();
        }
        // Rotate the mode UI while a dial is open, otherwise the mode buttons
        if ((cameraModeDialIsOpen) || (driveModeDialIsOpen))
        {
            modeUI.setRotation(rotateDegrees);
            modeUI.animate().rotation(0).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(1.0f)).withLayer();
        } else
        {
            cameraModeButtonView.setRotation(rotateDegrees);
            cameraModeButtonView.animate().rotation(0).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(1.0f)).withLayer();
            driveModeButtonView.setRotation(rotateDegrees);
            driveModeButtonView.animate().rotation(0).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(1.0f)).withLayer();
        }
    }

//************************************************************************************************************************************************************
//*******************************************                   IMAGE  RESOLUTION  FORMAT                  ********************************************
//************************************************************************************************************************************************************


    /** Opens the image format menu, or applies the chosen image format mode */
    private void handleImageFormatButtonClick(int mode)
    {
        if (isImageFormatMenuOpen)
        {
            // Choosing the current mode again while the menu is open hands off to setJpegRAW(true)
            // instead of changing anything.
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE") == mode)
                setJpegRAW(true);
            else  // new mode choosen, set it!
            {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE", mode);
                // Apply the new mode with a soft camera reset
                requestSoftCameraReset();
            }
        } else
            openImageFormatMenu();

        // Vibrates on every click, whether it opened the menu or chose a mode.
        Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
    }

    private void handleVideoFormatButtonClick(int format)
    {
        // not here if already recording
        if (isRecordingVideo())
            return;

        if (isVideoFormatMenuOpen)
        {
            if (Globals.userPrefs.getUserPrefsInt("VIDEO_FORMAT") == format)
            {
                // format the same, close menu
                closeAndSetVideoFormatMenu();
            } else  // new format choosen, set it!
            {
                Globals.userPrefs.setUserPrefsInt("VIDEO_FORMAT", format);
                closeAndSetVideoFormatMenu();
                // Restart the video recording session
                if (mUIMainActivityInterface != null)
                    mUIMainActivityInterface.startVideoRecordingSession(false, true);
            }
        } else
            openVideoFormatMenu();

        Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
    }

//************************************************************************************************************************************************************
//************************************          PHOTOS   DISPLAY  REDUCED   RESOLUTION  MODE                ********************************************
//************************************************************************************************************************************************************

    private void handleImageResolutionButtonClick(int mode)
    {
        // Vibrates before the mode is checked, so a repeat click also gives feedback.
        Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_RESOLUTION_REDUCED_MODE") == mode)
            setJpegRAW(true);
        else  // new mode choosen, set it!
        {
            Globals.userPrefs.setUserPrefsInt("USER_PREFS_IMAGE_RESOLUTION_REDUCED_MODE", mode);
            // A changed mode goes through imageResolutionOrFormatChanged rather than a camera
            // reset.
            imageResolutionOrFormatChanged();
        }
    }

    /**
     * Reads the user prefs and shows either the show-hacks button or the hack buttons
     */
    private void updateHackButtonsVisibility()
    {
        Utils.onScreenButton_setState(showHacksButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        showHacksButton.setTypeface(Typeface.MONOSPACE);


        // The pref key contains a space and must match exactly where it is stored.
        if (Globals.userPrefs.getUserPrefsBoolean("SHOW HACKS"))
        {
            showHacksButton.setVisibility(View.GONE);
            mwbHackButton.setVisibility(View.VISIBLE);
            isoShrHackButton.setVisibility(View.VISIBLE);
            manualFocusHackButton.setVisibility(View.VISIBLE);
            rawHackButton.setVisibility(View.VISIBLE);
        } else
        {
            showHacksButton.setVisibility(View.VISIBLE);
            mwbHackButton.setVisibility(View.GONE);
            isoShrHackButton.setVisibility(View.GONE);
            manualFocusHackButton.setVisibility(View.GONE);
            rawHackButton.setVisibility(View.GONE);
        }
    }

    /**
     * Tells whether the lens button container can be shown, based on multi-lens support.
     */
    private Boolean canShowLensButtonsContainer()
    {
        boolean multiCameraIsSupported = Utils.cameraProperties.supportsMultiLens();
        // Needs multi-lens support and more than one lens. A logical multi-camera also needs zoom
        // support.
        if (multiCameraIsSupported && Utils.cameraProperties.lensList.size() > 1)
        {
            // Don't show if it is a logical multi camera and zoom is not supported
            if (Utils.cameraProperties.isLogicalMultiCamera && !Utils.cameraProperties.zoomSupported)
                return false;
            else
                return true;
        }
        return false;
    }

//************************************************************************************************************************************************************
//************************************                                                                        ********************************************
//************************************                          FLASH BUTTONS                                 ********************************************
//************************************                                                                        ********************************************
//************************************************************************************************************************************************************

    /**
     * Adjusts margins of flash button container, so it will look centered.
     */
    private void updateFlashButtonsContainerMargins()
    {
        // Every orientation other than landscape and reverse landscape centres the container
        // horizontally. The landscape ones centre it vertically.
        if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
        {
            // Margin from the off button's free space minus the first button's free space
            int maxMarginLeft = (((FrameLayout) flashOffButton.getParent())).getWidth() - flashOffButton.getWidth();
            int selectedButtonLeft = flashButtonsContainerLinearLayout.getChildAt(0).getWidth() - ((FrameLayout) flashButtonsContainerLinearLayout.getChildAt(0)).getChildAt(0).getWidth();
            FrameLayout.LayoutParams selectedButtonLayoutParams = (FrameLayout.LayoutParams) flashButtonsContainerLinearLayout.getLayoutParams();
            selectedButtonLayoutParams.setMargins(maxMarginLeft / 2 - selectedButtonLeft / 2, 0, maxMarginLeft / 2 - selectedButtonLeft / 2, 0);
            flashButtonsContainerLinearLayout.setLayoutParams(selectedButtonLayoutParams);

            // Repeat once the layout pass has updated the sizes
            mHandler.post(() ->
            {
                int maxMarginLeft1 = (((FrameLayout) (flashOffButton.getParent()))).getWidth() - flashOffButton.getWidth();
                int selectedButtonLeft1 = flashButtonsContainerLinearLayout.getChildAt(0).getWidth() - ((FrameLayout) flashButtonsContainerLinearLayout.getChildAt(0)).getChildAt(0).getWidth();
                FrameLayout.LayoutParams selectedButtonLayoutParams1 = (FrameLayout.LayoutParams) flashButtonsContainerLinearLayout.getLayoutParams();
                selectedButtonLayoutParams.setMargins(maxMarginLeft1 / 2 - selectedButtonLeft1 / 2, 0, maxMarginLeft1 / 2 - selectedButtonLeft1 / 2, 0);
                flashButtonsContainerLinearLayout.setLayoutParams(selectedButtonLayoutParams1);
            });
        } else
        {
            // Margin from the off button's free space minus the first button's free space
            int maxMarginTop = (((FrameLayout) flashOffButton.getParent())).getHeight() - flashOffButton.getHeight();
            int selectedButtonTop = flashButtonsContainerLinearLayout.getChildAt(0).getHeight() - ((FrameLayout) flashButtonsContainerLinearLayout.getChildAt(0)).getChildAt(0).getHeight();
            FrameLayout.LayoutParams selectedButtonLayoutParams = (FrameLayout.LayoutParams) flashButtonsContainerLinearLayout.getLayoutParams();
            selectedButtonLayoutParams.setMargins(0, maxMarginTop / 2 - selectedButtonTop / 2, 0, maxMarginTop / 2 - selectedButtonTop / 2);
            flashButtonsContainerLinearLayout.setLayoutParams(selectedButtonLayoutParams);

            // Repeat once the layout pass has updated the sizes
            mHandler.post(() ->
            {
                int maxMarginTop1 = (((FrameLayout) (flashOffButton.getParent()))).getHeight() - flashOffButton.getHeight();
                int selectedButtonTop1 = flashButtonsContainerLinearLayout.getChildAt(0).getHeight() - ((FrameLayout) flashButtonsContainerLinearLayout.getChildAt(0)).getChildAt(0).getHeight();
                FrameLayout.LayoutParams selectedButtonLayoutParams1 = (FrameLayout.LayoutParams) flashButtonsContainerLinearLayout.getLayoutParams();
                selectedButtonLayoutParams.setMargins(0, maxMarginTop1 / 2 - selectedButtonTop1 / 2, 0, maxMarginTop1 / 2 - selectedButtonTop1 / 2);
                flashButtonsContainerLinearLayout.setLayoutParams(selectedButtonLayoutParams1);
            });
        }
    }


    /**
     * Calls the fragment makes to its host for camera, capture, zoom and setting actions.
     */
    public interface UIMainActivityInterface {
        boolean canImageProcessingViewfinderBeUsed();
        void jumpToCameraRoll();
        void cameraButtonTapped();
        boolean isUsingConstrainedHighSpeedVideoSession();
        boolean isOnViewfinder();
        boolean isRecordingVideo();
        boolean pauseResumeVideo();
        void requestReloadCameraRoll();
        void requestFocusAtPoint(PointF pointFloat);
        void requestAEAtPoint(PointF pointFloat);
        void requestSoftCameraReset();
        void setRotationLock(int newRotationLock);
        void startLightPaintingSession();
        void focusPeakingColorUpdated();
        boolean isLightPaintingRunning();
        void requestFastAccelerometerUpdate(boolean enable);
        void playSound(int sound);
        void settingChanged();
        boolean canStartVideo();
        void requestResetAE();
        void requestResetFocus();
        float getLastRequestedZoom();
        void zoomChanged(float ratio);
        boolean IsUserZooming();
        void startVideoRecordingSession(boolean onlyRecordVideo, boolean constrainedHighSpeedVideo);
        void endVideoRecordingSession();
        void requestUpdateCameraRoll();
        void resetCameraRequest(boolean closeSettings, boolean resetCurrentFrame);
        void requestLensSwitch(int requestedFocalLength);
        boolean gpsSettingUpdated();
        void screenBrightnessSettingUpdated();
        boolean canChangeScreenBrightnessSetting();
        boolean isTimelapseRunning();
        void burstRequestStarted();
        void burstRequestEnded();
        void uiCreated();
        Integer getCurrentFocusPosition();
        void manualFocusStateChanged();
        boolean supportsLevel();
        int checkIfIndexSupported(Utils.SUPPORTED_SETTING_TYPE_FLAG whichArray, int index);
        int getCurrentIso(int current, int start);
        long getCurrentShutter(int current, int start);
        int getTimelapseFrameCount();
    }

    private void setAELock(Point location) {
    }

    /**
     * Centres the WB button row within the space left by the auto button and widens the manual WB
     * slider. Portrait uses horizontal margins, and landscape uses vertical ones.
     */
    private void updateWBButtonsContainerMargins() {
        // Any orientation other than the two landscape values, including the portrait default,
        // takes the horizontal layout.
        if(currentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            int availableWidth = ((FrameLayout) wbAutoButton.getParent()).getWidth() - wbAutoButton.getWidth();
            // leftOver is the padding between the first WB child and its inner view. Subtracting
            // half of it keeps the inner view, not its frame, centred.
            int leftOver = wbButtonsContainerLinearLayout.getChildAt(0).getWidth() - ((FrameLayout) wbButtonsContainerLinearLayout.getChildAt(0)).getChildAt(0).getWidth();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) wbButtonsContainerLinearLayout.getLayoutParams();
            // The cast binds to availableWidth alone, and both halves use integer division. For
            // example, a parent of 1000 with a 200 button gives 800, and a child of 120 around an
            // inner 100 gives leftOver 20, so each side gets 400 - 10 = 390.
            lp.setMargins((int) availableWidth/2-leftOver/2, 0, (int) availableWidth/2-leftOver/2, 0);
            wbButtonsContainerLinearLayout.setLayoutParams(lp);
            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mwbSliderContainerLinearLayout.getLayoutParams();
            // Negative margins of half the free space let the slider reach past its container on
            // both sides. With the 800 from the example, that is -400 left and right.
            lp2.setMargins(-(int) availableWidth/2, 0, -(int) availableWidth/2, 0);
            mwbSliderContainerLinearLayout.setLayoutParams(lp2);
            // The same margins are computed again from a posted task, because sizes read here can
            // still be stale (zero before the first layout). By the time the task runs, the layout
            // requested by setLayoutParams has had a chance to run, so it sees measured sizes.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int availableWidth = ((FrameLayout) wbAutoButton.getParent()).getWidth() - wbAutoButton.getWidth();
                    int leftOver = wbButtonsContainerLinearLayout.getChildAt(0).getWidth() - ((FrameLayout) wbButtonsContainerLinearLayout.getChildAt(0)).getChildAt(0).getWidth();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) wbButtonsContainerLinearLayout.getLayoutParams();
                    lp.setMargins((int) availableWidth/2-leftOver/2, 0, (int) availableWidth/2-leftOver/2, 0);
                    wbButtonsContainerLinearLayout.setLayoutParams(lp);
                    FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mwbSliderContainerLinearLayout.getLayoutParams();
                    lp2.setMargins(-(int) availableWidth/2, 0, -(int) availableWidth/2, 0);
                    mwbSliderContainerLinearLayout.setLayoutParams(lp2);
                }
            });
        }
        else {
            // The landscape branch performs the same computation on heights, with top and bottom
            // margins.
            int availableHeight = ((FrameLayout) wbAutoButton.getParent()).getHeight() - wbAutoButton.getHeight();
            int leftOver = wbButtonsContainerLinearLayout.getChildAt(0).getHeight() - ((FrameLayout) wbButtonsContainerLinearLayout.getChildAt(0)).getChildAt(0).getHeight();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) wbButtonsContainerLinearLayout.getLayoutParams();
            lp.setMargins(0, (int) availableHeight/2-leftOver/2, 0, (int) availableHeight/2-leftOver/2);
            wbButtonsContainerLinearLayout.setLayoutParams(lp);
            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mwbSliderContainerLinearLayout.getLayoutParams();
            lp2.setMargins(0, -(int) availableHeight/2, 0, -(int) availableHeight/2);
            mwbSliderContainerLinearLayout.setLayoutParams(lp2);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int availableHeight = ((FrameLayout) wbAutoButton.getParent()).getHeight() - wbAutoButton.getHeight();
                    int leftOver = wbButtonsContainerLinearLayout.getChildAt(0).getHeight() - ((FrameLayout) wbButtonsContainerLinearLayout.getChildAt(0)).getChildAt(0).getHeight();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) wbButtonsContainerLinearLayout.getLayoutParams();
                    lp.setMargins(0, (int) availableHeight/2-leftOver/2, 0, (int) availableHeight/2-leftOver/2);
                    wbButtonsContainerLinearLayout.setLayoutParams(lp);
                    FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mwbSliderContainerLinearLayout.getLayoutParams();
                    lp2.setMargins(0, -(int) availableHeight/2, 0, -(int) availableHeight/2);
                    mwbSliderContainerLinearLayout.setLayoutParams(lp2);
                }
            });
        }
    }

    /**
     * Widens the focus slider by the space left beside the auto-focus button, using the same
     * orientation split and posted repeat as the WB margins.
     */
    private void updateFocusButtonsContainerMargins() {
        if(currentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            int availableWidth = ((FrameLayout) autoFocusButton.getParent()).getWidth() - autoFocusButton.getWidth();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) focusSliderContainerInnerLinearLayout.getLayoutParams();
            lp.setMargins(-(int) availableWidth/2, 0, -(int) availableWidth/2, 0);
            focusSliderContainerInnerLinearLayout.setLayoutParams(lp);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int availableWidth = ((FrameLayout) autoFocusButton.getParent()).getWidth() - autoFocusButton.getWidth();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) focusSliderContainerInnerLinearLayout.getLayoutParams();
                    lp.setMargins(-(int) availableWidth/2, 0, -(int) availableWidth/2, 0);
                    focusSliderContainerInnerLinearLayout.setLayoutParams(lp);
                }
            });
        }
        else {
            int availableHeight = ((FrameLayout) autoFocusButton.getParent()).getHeight() - autoFocusButton.getHeight();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) focusSliderContainerInnerLinearLayout.getLayoutParams();
            lp.setMargins(0, -(int) availableHeight/2, 0, -(int) availableHeight/2);
            focusSliderContainerInnerLinearLayout.setLayoutParams(lp);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int availableHeight = ((FrameLayout) autoFocusButton.getParent()).getHeight() - autoFocusButton.getHeight();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) focusSliderContainerInnerLinearLayout.getLayoutParams();
                    lp.setMargins(0, -(int) availableHeight/2, 0, -(int) availableHeight/2);
                    focusSliderContainerInnerLinearLayout.setLayoutParams(lp);
                }
            });
        }
    }

    /**
     * Reports whether any listed microphone has a type counted as Bluetooth, USB or line-in. The
     * built-in type, type 25 and unknown types never count.
     */
    private boolean isExternalMicConnected() {
        // AudioManager.getMicrophones needs API 28. Older devices always report no external mic.
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                boolean externalMic = false;
                AudioManager audiomanager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                List<MicrophoneInfo> mi = audiomanager.getMicrophones();
                String s = "";
                for (MicrophoneInfo m : mi) {
                    switch (m.getType()) {
                        case 7:
                        case 26:
                            s += "BLUETOOTH";
                            externalMic = true;
                            break;
                        case 11:
                        case 22:
                            s += "USB";
                            externalMic = true;
                            break;
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 19:
                            s += "LINE-IN";
                            externalMic = true;
                            break;
                        case 15:
                            s += "BUILT IN";
                            break;
                        case 25:
                            // this type is skipped without being listed
                            continue;
                        // Unknown types are labelled but never set externalMic.
                        default:
                            s += "UNKNOWN";
                            break;
                    }
                    s += ": "+m.getType()+"\n";
                    s += m.getDescription()+"\n";
                    s += "------"+"\n";
                }
                return externalMic;
            }
            catch(IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Returns the description of the first microphone whose type is in the external set used by
     * isExternalMicConnected. Otherwise it returns the tap-to-scan note, including below API 28
     * and on IOException.
     */
    private String getMicrophoneNameOrNoteText() {
        String s = getString(R.string.tap_to_scan_for_mic);
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                AudioManager audiomanager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                List<MicrophoneInfo> mi = audiomanager.getMicrophones();
                for (MicrophoneInfo m : mi) {
                    switch (m.getType()) {
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 11:
                        case 19:
                        case 22:
                        case 26:
                            s = m.getDescription();
                            // An empty description still yields a visible label instead of a blank
                            // one.
                            if (s.equals("")) {
                                s = "EXT-MIC";
                            } else {
                                // Integer parsing is tried first so a whole-number description
                                // reads "EXT-MIC ID: 5" rather than "5.0". The Double parse then
                                // fails on that prefixed text and leaves it unchanged. A
                                // description such as "1.5" only succeeds as a Double.
                                try {
                                    int id = Integer.parseInt(s);
                                    s = "EXT-MIC ID: " + id;
                                } catch (NumberFormatException e) {}
                                try {
                                    double id = Double.parseDouble(s);
                                    s = "EXT-MIC ID: " + id;
                                } catch (NumberFormatException e) {}
                            }
                            return s;
                    }
                }
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    private void scanForExternalMic() {
        // The lock blocks overlapping scans while one is pending. It is cleared at once on
        // success, or one second after the "not found" text is shown. Once a mic has been found,
        // isMicConnected stops all further scans.
        if(!externalMicScanLock && !Globals.isMicConnected) {
            externalMicScanLock = true;
            videoExternalMicrophoneNameLabel.setText(getString(R.string.scanning));
            slomoExternalMicrophoneNameLabel.setText(getString(R.string.scanning));
            // The result is checked one second after "scanning" is shown, so the label change
            // stays readable.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isExternalMicConnected()) {
                        externalMicScanLock = false;
                        Globals.isMicConnected = true;
                        videoExternalMicrophoneNameLabel.setText(getMicrophoneNameOrNoteText());
                        slomoExternalMicrophoneNameLabel.setText(getMicrophoneNameOrNoteText());
                        // A soft camera reset is requested only in drive modes 1 and 2.
                        if(Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2) {
                            requestSoftCameraReset();
                        }
                    }
                    else {
                        videoExternalMicrophoneNameLabel.setText(getString(R.string.external_mic_not_found));
                        slomoExternalMicrophoneNameLabel.setText(getString(R.string.external_mic_not_found));
                        // The "not found" text stays for one second before the label returns to
                        // the tap-to-scan note, and only then is a new scan allowed.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                externalMicScanLock = false;
                                videoExternalMicrophoneNameLabel.setText(getMicrophoneNameOrNoteText());
                                slomoExternalMicrophoneNameLabel.setText(getMicrophoneNameOrNoteText());
                            }
                        }, 1000);
                    }
                }
            }, 1000);
        }
    }

    private View getViewfinderView() {
        return mainContainer.findViewById(R.id.texture);
    }

    // makes the zoom/EC value labels visible with the layout transition briefly disabled
    private void setOnScreenItemValueTextToVisibleWithHack() {
        View[] onscreenInfoViews = {onScreenZoomText, onScreenECText};
        boolean hackRequired = false;
        for(View onscreenInfo : onscreenInfoViews) {
            // The workaround is needed only when a label is hidden but not fully transparent. If
            // no label matches, none are made visible here.
            if(onscreenInfo.getVisibility() != View.VISIBLE && onscreenInfo.getAlpha() > 0)
                hackRequired = true;
        }
        if(hackRequired) {
            // With the transition removed, the visibility change applies without animating the
            // row.
            imageFormatZoomAndECLabels.setLayoutTransition(null);
            for(View onscreenInfo : onscreenInfoViews) {
                if(onscreenInfo.getVisibility() != View.VISIBLE)
                    onscreenInfo.setVisibility(View.VISIBLE);
            }
            // The transition is restored on the next pass of this thread's message queue, after
            // the visibility changes have been handled. This requires a Looper on the calling
            // thread.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    imageFormatZoomAndECLabels.setLayoutTransition(layoutTransition);
                }
            });
        }
    }
}
