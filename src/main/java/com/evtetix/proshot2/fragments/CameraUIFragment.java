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
    static int cameraButtonsContainerBottomPadding = 3;
    static final int cameraButtonsContainerBottomPaddingDefault = 3;
    static final float topInfoPillLandscapeWidth = 125.0F;
    static final float topInfoPillPortraitWidth = 110.0F;

    FrameLayout viewfinderTouchArea;
    FrameLayout normalSettingsContainer;
    FrameLayout cameraModeButtonView;
    FrameLayout focusOptionsContainer;
    View focusOptionsContainerDecoration;
    FrameLayout flashButtonsContainer;
    LinearLayout flashButtonsContainerLinearLayout;
    LinearLayout resumeSettingsButton;
    TextView resumeSettingsValue;
    Button autoFocusButton;
    Button manualFocusButton;
    Button manualFocusHackButton;
    Button focusPeakingButton;
    TextView focusPeakingColorButton;
    FrameLayout focusPeakingColorButtonParent;
    View focusPeakingColorButtonBackgroud;
    FrameLayout flashOffButton;
    FrameLayout flashOnButton;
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
    FrameLayout vxBeautyButton;
    View vxButtonsContainerDecoration;
    FrameLayout vxButtonsContainer;
    Button isoShrHackButton;
    LinearLayout topBarLinearLayoutInnerButtons;
    FrameLayout photosButton;
    FrameLayout histogramButton;
    FrameLayout gridButton;
    FrameLayout stabilizationButton;
    FrameLayout noiseReductionButton;
    LinearLayout sharpnessButton;
    FrameLayout cameraShutterSoundButton;
    ImageView cameraShutterSoundButtonIcon;
    FrameLayout volumeTriggerButton;
    FrameLayout uiSoundsButton;
    FrameLayout flashButton;
    FrameLayout vxModeButton;
    ImageView vxModeButtonIcon;
    FrameLayout vxModeButtonParent;
    Button isoAutoButton;
    GridView isoGridView;
    LinearLayout isoGridViewContainer;
    GridView shutterGridView;
    LinearLayout shutterGridViewContainer;
    Button video8KButton;
    Button video4KButton;
    Button video1080pButton;
    Button video720pButton;
    LinearLayout bracketingExposureContainer;
    SeekBar bracketingSeekBar;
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
    LinearLayout cameraButtonsContainerLinearLayout;
    FrameLayout cameraButtonsContainer;
    LinearLayout customModesDescription;
    TextView customModeFocVal;
    TextView customModeISOVal;
    TextView customModeSHRVal;
    TextView customModeEVVal;
    TextView customModeWBVal;
    FrameLayout locationButton;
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
    TextView driveModeButtonText;
    TextView driveModeButtonTextCopy;
    FrameLayout driveModeButtonView;
    FrameLayout driveModeButtonHitRect;
    FrameLayout modeUI;
    FrameLayout modeUISettingsContainer;
    FrameLayout settingsPanel;
    FrameLayout modeUISettingsLowerContainer;
    ModeDialTicks cameraModeDialTicks;
    FrameLayout cameraModeDialLabels;
    FrameLayout cameraModeDialContainer;
    View cameraModeDialBG;
    TextView exitDemoButton;
    FrameLayout rightBarExpandedInnerContainer;
    PopupBackground rightBarExpanded;
    float rightBarExpandedHeight;
    TextView rightBarExpandedTitle;
    TextView rightBarExpandedTitleCarrot;
    TextView rightBarExpandedDescription;
    ViewHistogram histogramView;
    ViewGrid gridView;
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
    LinearLayout timerButtonsContainer;
    ImageView timerOffButton;
    Button timer1SecondButton;
    Button timer3SecondButton;
    Button timer7SecondButton;
    Button timer10SecondButton;
    FrameLayout aeButton;
    FrameLayout focusTargetContainer;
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
    FrameLayout topScreenInfoPill;
    FrameLayout aspectRatioBorderLeft;
    FrameLayout aspectRatioBorderRight;
    FrameLayout aspectRatioBorderTop;
    FrameLayout aspectRatioBorderBottom;
    FrameLayout aspectRatio11Button;
    FrameLayout aspectRatio169Button;
    FrameLayout aspectRatio43Button;
    FrameLayout mirrorSelfieButton;
    FrameLayout bottomBarISOButton;
    FrameLayout bottomBarFocusButton;
    FrameLayout bottomBarShutterButton;
    FrameLayout bottomBarWBButton;
    FrameLayout bottomBarFlashButton;
    FrameLayout bottomBarPanelUITitle;
    LinearLayout bottomBarTopAreaContainer;
    LinearLayout bottomBarBottomAreaContainer;
    LinearLayout bottomBarTopAreaHighlightContainer;
    FrameLayout rotationLockButton;
    ImageView infoButtonPointer;
    View audioBarPortrait;
    FrameLayout ecContainer;
    View justForClicks;
    FrameLayout cameraButtonParent;
    FrameLayout videoStabilizationButton;
    View navigationBarPaddingPortrait;
    View navigationBarPaddingLandscape;
    PopupBackground customAspectRatioContainer;
    TextView customAspectRatioCTextHack;
    EditText customAspectRatioWidthEditText;
    EditText customAspectRatioHeightEditText;
    LinearLayout customSaveLocationButton;
    View focusIndicator;
    FrameLayout audioBarContainer;
    FrameLayout mfAssistArrowContainer;
    ImageView mfAssistArrow;
    FrameLayout audioBarContainerPortrait;
    FrameLayout mViewfinder;
    TargetView focusTarget;
    ImageView photoModeIcon;
    ImageView videoModeIcon;
    ImageView timelapseModeIcon;
    ImageView slomoModeIcon;
    LinearLayout videoModeHighFrameRateWarning;
    TextView videoExternalMicrophoneNameLabel;
    TextView slomoExternalMicrophoneNameLabel;
    TextView slomoWarningText;
    ImageView videoShortcutButton;
    FrameLayout slomoNotAvailableSettingsContainer;
    View modeUIUnderline;
    FrameLayout modeDialLabelAuto;
    TextView modeDialLabelP;
    TextView modeDialLabelM;
    TextView modeDialLabelC1;
    TextView modeDialLabelC2;
    LinearLayout driveModeUITitleBarExtras;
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
    FrameLayout driveModeSettingsContainer;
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
    LinearLayout videoMicHzButton;
    TextView videoMicHzButtonText;
    LinearLayout slomoMicBitrateButton;
    TextView slomoMicBitrateButtonText;
    LinearLayout slomoMicHzButton;
    TextView slomoMicHzButtonText;
    FrameLayout videoFileSizeAndFormatAbbreviatedContainer;
    LinearLayout imageFormatZoomAndECLabels;
    LinearLayout imageFormatZoomAndECLabelsContainer;
    TextView onScreenZoomText;
    TextView onScreenECText;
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
    LinearLayout imagePlusButton;
    TextView imagePlusButtonLabel;
    TextView imagePlusButtonValue;
    ProgressBar jpegLongExposureCooldownIndicator;
    Button jpegQualityButton;
    /**
     * The array is not allocated here and is null until assigned. The six single fields
     * lensButton0 to lensButton5 exist alongside it.
     */
    Button[] lensButtons;
    TextView levelText;
    private Context mContext;
    Handler mHandler;
    private UIMainActivityInterface mUIMainActivityInterface;
    BroadcastReceiver microphoneBroadCastReceiver;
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
    FrameLayout viewfinderUI;
    TextView vxModeButtonText;
    TextView wbManualButtonText;
    int PHOTOS_BUTTON_PADDING = 0;
    private boolean isCameraHardwareReady = false;
    private boolean settingUpUI = true;
    private boolean uiCreated = false;
    boolean cameraModeDialIsOpen = false;
    boolean driveModeDialIsOpen = false;
    boolean rightBarIsOpen = false;
    boolean settingsPanelIsOpen = false;
    boolean customAspectRatioContainerlIsOpen = false;
    boolean uiIsAnimating = false;
    /**
     * Both orientation fields start at 1, so a comparison made before any orientation update sees
     * no change.
     */
    int currentOrientation = 1;
    int previousOrientation = 1;
    private float cameraModeButtonTextDefaultSize = 0.0F;
    private boolean isDraggingFocusPoint = false;
    boolean isDraggingAEPoint = false;
    boolean showDebugText = false;
    /**
     * These two start at -1, while the other ...WhenDialWasOpened fields start at 0.
     */
    int driveModeBeforeVideoShortcutWasPressed = -1;
    int driveModeWhenModeDialWasOpened = -1;
    int videoResWhenDialWasOpened = 0;
    int videoQualityWhenDialWasOpened = 0;
    int videoFPSWhenDialWasOpened = 0;
    int timelapseResWhenDialWasOpened = 0;
    int timelapseFpsWhenDialWasOpened = 0;
    int timelapseIntervalWhenDialWasOpened = 0;
    int timelapseModeWhenDialWasOpened = 0;
    int lightPaintingResOptionWhenModeDialOpened = 0;
    /**
     * Set to the construction time, so any elapsed time measured from it before the first real
     * viewfinder touch counts from when the fragment was created.
     */
    Date timeAtLastViewfinderTouch = new Date();
    boolean cancelViewfinderTap = false;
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
    boolean animateCameraRollPopFlag = true;
    Date timeAtLastFocusIndicatorUpdate = new Date();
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
    public boolean mIsManualFocusAssistActive = false;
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
    String mVideoBitrateStatsText = "";
    Date pauseStartTime = new Date();
    long videoPauseTotalTime = 0L;
    boolean isVideoPaused = false;
    /**
     * Both lists start empty. Reading an index before they are filled throws
     * IndexOutOfBoundsException.
     */
    ArrayList<Integer> isoValues = new ArrayList<>();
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
    public boolean setupUIOrientationCalled = false;
    private boolean hackIsCameraModeDialAboutToOpen = false;
    Timer rightBarExpandedDescriptonMarqueeStartTimer = new Timer();
    Timer rightBarExpandedDescriptonMarqueeEndTimer = new Timer();
    ViewGroup blurViewToKeepTrackOf = null;
    Date timeAtLastPreviewImageAnimatePop = new Date();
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
}
