/*
 * Shows a help screen with tutorial, video and guide buttons and a Done control, animating them in
 * after a delay and out before closing. onCreate prepares the views fully transparent and hidden,
 * then posts a one-second delayed runnable that reveals them and calls showButtons for a staggered
 * slide-up fade-in. Tapping Done sets isFinishing and calls hideButtons, which disables the
 * buttons and plays staggered slide-down fades in reverse order. When the last of those animations
 * ends, the activity finishes. The tutorial button instead jumps straight to onboarding and
 * finishes at once.
 */
package com.evtetix.proshot2.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.Utils;

public class HelpPageActivity extends Activity {

    LinearLayout buttonsContainer;
    LinearLayout iconContainer;
    Button tutorialButton;
    Button videoTutorialButton;
    Button userGuideButton;
    TextView doneButton;

    /**
     * This flag is set on the first Done tap, so later taps return early and the exit animation
     * and finish run only once.
     */
    boolean isFinishing = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started by name, it may be the first screen of the process: the accent color below needs userPrefs
        Globals.getInstance().init(this);
        setContentView(R.layout.activity_help_page);

        buttonsContainer = (LinearLayout)findViewById(R.id.buttonsContainer);
        iconContainer = (LinearLayout)findViewById(R.id.iconContainer);
        tutorialButton = (Button)findViewById(R.id.tutorialButton);
        videoTutorialButton = (Button)findViewById(R.id.videoTutorialButton);
        userGuideButton = (Button)findViewById(R.id.userGuideButton);
        doneButton = (TextView)findViewById(R.id.doneButton);

        // temporarily use white as accent color while setting the button states
        int tmpAccentColor = Globals.accentColor;
        // The current accent is saved, white is applied for the three button-state calls, and the
        // old value is then restored so the global keeps its setting.
        Globals.changeAccentColor(Color.WHITE);
        Utils.onScreenButton_setState(tutorialButton, getApplicationContext(), Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(videoTutorialButton, getApplicationContext(), Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(userGuideButton, getApplicationContext(), Utils.BUTTON_STATE.UNSET, false);
        Globals.changeAccentColor(tmpAccentColor);

        // use monospace
        Typeface monoSpaceFont = Typeface.MONOSPACE;
        tutorialButton.setTypeface(monoSpaceFont);
        videoTutorialButton.setTypeface(monoSpaceFont);
        userGuideButton.setTypeface(monoSpaceFont);
        doneButton.setTypeface(monoSpaceFont);

        tutorialButton.setOnClickListener(v -> {
            startActivity(new Intent(HelpPageActivity.this, OnBoardingActivity.class));

            finish();
        });

        videoTutorialButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("https://www.youtube.com/watch?v=OMKtcX5ufjw"))));

        userGuideButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("http://www.devstudio.example/proshot/android/"))));

        doneButton.setOnClickListener(v -> {
            if (isFinishing)
                return;

            isFinishing = true;

            hideButtons();
        });

        // Every animated view starts at alpha 0 and showButtons later raises it to 1; without this
        // step the views would already be visible before they slide in.
        doneButton.setAlpha(0f);
        iconContainer.setAlpha(0f);
        tutorialButton.setAlpha(0f);
        videoTutorialButton.setAlpha(0f);
        userGuideButton.setAlpha(0f);

        // buttonsContainer and doneButton stay INVISIBLE, keeping their layout space, until the
        // runnable posted for 1000 ms reveals them. The no-argument Handler binds to the looper of
        // the thread running onCreate, which is the main thread, so the runnable may touch views.
        buttonsContainer.setVisibility(View.INVISIBLE);
        doneButton.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(() -> {
            buttonsContainer.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            showButtons();
        }, 1000);

        // #01000000 is black at alpha 1 of 255, which leaves the navigation bar nearly
        // transparent.
        int transparentMedGray = Color.parseColor("#01000000");
        getWindow().setNavigationBarColor(transparentMedGray);
    }

    private void showButtons() {
        // Each view is moved 60 dp down and then animated back to 0 while fading in over 400 ms.
        // Start delays of 0, 100, 200 and 300 ms make them rise one after another. Done fades in
        // without moving, starting at 500 ms, so the entrance ends about 900 ms after this call.
        iconContainer.setTranslationY(Utils.convertDpToPixel(60f));
        iconContainer.animate().alpha(1f).translationY(0f).setDuration(400);
        tutorialButton.setTranslationY(Utils.convertDpToPixel(60f));
        tutorialButton.animate().alpha(1f).translationY(0f).setDuration(400).setStartDelay(100);
        videoTutorialButton.setTranslationY(Utils.convertDpToPixel(60f));
        videoTutorialButton.animate().alpha(1f).translationY(0f).setDuration(400).setStartDelay(200);
        userGuideButton.setTranslationY(Utils.convertDpToPixel(60f));
        userGuideButton.animate().alpha(1f).translationY(0f).setDuration(400).setStartDelay(300);
        doneButton.animate().alpha(1f).setStartDelay(500).setDuration(400).setInterpolator(new DecelerateInterpolator(2.0f));
    }

    private void hideButtons() {

        // The three buttons are disabled first so none of them can launch anything while it slides
        // out.
        tutorialButton.setEnabled(false);
        videoTutorialButton.setEnabled(false);
        userGuideButton.setEnabled(false);

        // clear all animations
        iconContainer.clearAnimation();
        tutorialButton.clearAnimation();
        videoTutorialButton.clearAnimation();
        userGuideButton.clearAnimation();

        // Each slide moves its view 60 dp down from where it currently sits.
        TranslateAnimation slideDown1 = new TranslateAnimation(0, 0, 0, Utils.convertDpToPixel(60f));
        slideDown1.setInterpolator(new DecelerateInterpolator(2.0f));
        slideDown1.setDuration(400);
        TranslateAnimation slideDown2 = new TranslateAnimation(0, 0, 0, Utils.convertDpToPixel(60f));
        slideDown2.setInterpolator(new DecelerateInterpolator(2.0f));
        slideDown2.setDuration(400);
        TranslateAnimation slideDown3 = new TranslateAnimation(0, 0, 0, Utils.convertDpToPixel(60f));
        slideDown3.setInterpolator(new DecelerateInterpolator(2.0f));
        slideDown3.setDuration(400);
        TranslateAnimation slideDown4 = new TranslateAnimation(0, 0, 0, Utils.convertDpToPixel(60f));
        slideDown4.setInterpolator(new DecelerateInterpolator(2.0f));
        slideDown4.setDuration(400);
        TranslateAnimation slideDown5 = new TranslateAnimation(0, 0, 0, Utils.convertDpToPixel(60f));
        slideDown5.setInterpolator(new DecelerateInterpolator(2.0f));
        slideDown5.setDuration(400);

        AlphaAnimation fade1 = new AlphaAnimation(1.0f, 0.0f);
        fade1.setDuration(100);
        AlphaAnimation fade2 = new AlphaAnimation(1.0f, 0.0f);
        fade2.setDuration(100);
        AlphaAnimation fade3 = new AlphaAnimation(1.0f, 0.0f);
        fade3.setDuration(100);
        AlphaAnimation fade4 = new AlphaAnimation(1.0f, 0.0f);
        fade4.setDuration(100);
        AlphaAnimation fade5 = new AlphaAnimation(1.0f, 0.0f);
        fade5.setDuration(100);

        // Passing true makes the set share one interpolator among its children. setFillAfter
        // leaves each view shifted and faded at the end, so nothing snaps back in the moment
        // before finish.
        AnimationSet slideDownFadeOut1 = new AnimationSet(true);
        slideDownFadeOut1.setDuration(400);
        slideDownFadeOut1.addAnimation(slideDown1);
        slideDownFadeOut1.addAnimation(fade1);
        slideDownFadeOut1.setFillAfter(true);

        AnimationSet slideDownFadeOut2 = new AnimationSet(true);
        slideDownFadeOut2.setDuration(400);
        slideDownFadeOut2.addAnimation(slideDown2);
        // Start offsets of 0, 100, 200 and 300 ms across the four sets stagger the exit.
        slideDownFadeOut2.setStartOffset(100);
        slideDownFadeOut2.addAnimation(fade2);
        slideDownFadeOut2.setFillAfter(true);

        AnimationSet slideDownFadeOut3 = new AnimationSet(true);
        slideDownFadeOut3.setDuration(400);
        slideDownFadeOut3.addAnimation(slideDown3);
        slideDownFadeOut3.setStartOffset(200);
        slideDownFadeOut3.addAnimation(fade3);
        slideDownFadeOut3.setFillAfter(true);

        AnimationSet slideDownFadeOut5 = new AnimationSet(true);
        slideDownFadeOut5.setDuration(400);
        slideDownFadeOut5.addAnimation(slideDown5);
        slideDownFadeOut5.setStartOffset(300);
        slideDownFadeOut5.addAnimation(fade5);
        slideDownFadeOut5.setFillAfter(true);

        // Only the set with the largest offset gets a listener. Since all four sets have the same
        // duration, it ends last, so finish runs only after every view has left.
        slideDownFadeOut5.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                HelpPageActivity.this.runOnUiThread(() -> HelpPageActivity.this.finish());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // userGuideButton leaves first and the icon row last, the reverse of showButtons, where
        // the icon row entered first.
        iconContainer.startAnimation(slideDownFadeOut5);
        tutorialButton.startAnimation(slideDownFadeOut3);
        videoTutorialButton.startAnimation(slideDownFadeOut2);
        userGuideButton.startAnimation(slideDownFadeOut1);
    }
}
