package com.evtetix.proshot2.fragments;
import android.animation.LayoutTransition;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.RenderScript;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.ViewRoundedRect;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.PopupBackground;
import java.util.Date;

/**
 * Camera screen overlay fragment. It builds the controls over the viewfinder, sizes them to the
 * screen shape and nav bar, keeps the battery, mic and storage readouts current, and closes open
 * panels on pause.
 */
public class CameraUIFragment extends ProShotViewPagerFragment {

    private UIMainActivityInterface mUIMainActivityInterface;

    private Context mContext;
    /**
     * Filled in onCreateView from the layout's bottom padding of photosButtonImageView. It stays 0
     * until then.
     */
    int PHOTOS_BUTTON_PADDING = 0;
    /**
     * Static, so the value survives across fragment instances. 3 dp is the floor used when a nav
     * bar is present.
     */
    static int cameraButtonsContainerBottomPadding = 3;

    //Main Viewfinder UI
    FrameLayout mainContainer;
    FrameLayout viewfinderUI;
    FrameLayout mViewfinder;
    Handler mHandler;
    FrameLayout topBarContainer;
    FrameLayout cameraButtonsContainer;
    private boolean isCameraHardwareReady = false;
    private boolean settingUpUI = true;
    private boolean uiCreated = false;

    //Camera Mode Button
    FrameLayout cameraModeButtonView;
    TextView cameraModeButtonText;
    ImageView photosButtonImageView;

    //Drive Mode Button
    FrameLayout driveModeButtonView;

    //Right Bar Expanded
    PopupBackground rightBarExpanded;
    TextView rightBarExpandedTitle;
    TextView rightBarExpandedTitleCarrot;
    TextView resumeSettingsValue;
    TextView levelText;
    TextView exitDemoButton;

    //Timer Info
    LinearLayout timerButtonsContainer;
    ImageView timerImageView;
    TextView timerLabel;
    Button timer1SecondButton;
    Button timer3SecondButton;
    Button timer7SecondButton;
    Button timer10SecondButton;

    //Lens Buttons
    Button[] lensButtons;
    Button lensButton0;
    Button lensButton1;
    Button lensButton2;
    Button lensButton3;
    Button lensButton4;
    Button lensButton5;

    boolean cameraModeDialIsOpen = false;
    boolean driveModeDialIsOpen = false;
    boolean rightBarIsOpen = false;
    boolean settingsPanelIsOpen = false;
    boolean customAspectRatioContainerlIsOpen = false;
    int currentOrientation = Configuration.ORIENTATION_PORTRAIT;
    private float cameraModeButtonTextDefaultSize = 0f;
    PopupBackground customAspectRatioContainer;
    BroadcastReceiver batteryBroadcastReceiver;
    BroadcastReceiver microphoneBroadCastReceiver;
    TextView onScreenZoomText;
    TextView onScreenECText;
    TextView minMWBText;
    TextView maxMWBText;
    TextView topPillTimeText;
    TextView batteryText;
    FrameLayout topScreenInfoPill;
    TextView videoFormatText;
    TextView videoFileSizeText;
    TextView lightPaintingTimeElapsedText;
    TextView h265FormatButton;
    TextView h264FormatButton;
    TextView resolutionHighButton;
    TextView resolutionMidButton;
    TextView resolutionLowButton;
    TextView rawButton;
    TextView jpegButton;
    TextView jpegRAWButton;
    TextView heicButton;
    TextView heicRAWButton;
    FrameLayout modeUISettingsContainer;
    TextView modeUITitleText;
    View modeUIUnderline;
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
    boolean isMFBarShowing = false;
    boolean isFlashBarShowing = false;
    boolean isWBBarShowing = false;
    boolean isVXBarShowing = false;
    boolean areAllAspectRatioButtonsShowing = false;
    LayoutTransition layoutTransition = new LayoutTransition();
    boolean isScreenUltraWidescreen = false;
    RenderScript blurScript = null;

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

}
