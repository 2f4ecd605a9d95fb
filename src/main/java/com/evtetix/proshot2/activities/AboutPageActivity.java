/*
 * Builds a static about screen. onCreate looks up every view, tints the logo backgrounds and
 * styles the buttons and labels. It then fills in the shot count and version, and attaches click
 * handlers that open social apps, web pages, an email composer, the app store or the onboarding
 * tutorial. The only persisted state it changes is the FILENAME_FORMAT user preference, which the
 * filename button flips between two date patterns. setFilenameFormatButton re-reads that
 * preference to draw the label, so it runs once during setup and again after every toggle. Nothing
 * here initializes Globals, so its colors, unit size and userPrefs must already be set when this
 * activity is created.
 */
package com.evtetix.proshot2.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.Utils;

public class AboutPageActivity extends Activity {

    /**
     * View references are bound once in onCreate and then used only by its listeners and by
     * setFilenameFormatButton.
     */
    ImageView fbIcon;
    ImageView twitterIcon;
    ImageView igIcon;
    ImageView emailIcon;

    Button tutorialButton;
    Button videoTutorialButton;
    Button userManualButton;
    Button privacyPolicyButton;

    TextView versionNumber;
    TextView closeButton;

    TextView designAndProgrammingTitle;
    TextView localizationTitle;
    TextView specialThanksTitle;

    TextView siteLinkText;
    TextView rateAppButton;
    TextView filenameFormatButton;
    TextView numShotsTaken;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_page);

        fbIcon = (ImageView)findViewById(R.id.fbIcon);
        twitterIcon = (ImageView)findViewById(R.id.twitterIcon);
        igIcon = (ImageView)findViewById(R.id.igIcon);
        emailIcon = (ImageView)findViewById(R.id.emailIcon);

        tutorialButton = (Button)findViewById(R.id.tutorialButton);
        videoTutorialButton = (Button)findViewById(R.id.videoTutorialButton);
        userManualButton = (Button)findViewById(R.id.userManualButton);
        privacyPolicyButton = (Button)findViewById(R.id.privacyPolicyButton);

        versionNumber = (TextView)findViewById(R.id.versionNumber);
        numShotsTaken = (TextView)findViewById(R.id.numShotsTaken);
        rateAppButton = (TextView)findViewById(R.id.rateAppButton);

        designAndProgrammingTitle = (TextView)findViewById(R.id.designAndProgrammingTitle);
        localizationTitle = (TextView)findViewById(R.id.localizationTitle);
        specialThanksTitle = (TextView)findViewById(R.id.specialThanksTitle);
        siteLinkText = (TextView)findViewById(R.id.siteLinkText);
        closeButton = (TextView)findViewById(R.id.closeButton);

        filenameFormatButton = (TextView)findViewById(R.id.filenameFormatButton);

        // logo circle
        int tintColor = Color.argb(127, Color.red(Globals.primaryColor), Color.green(Globals.primaryColor), Color.blue(Globals.primaryColor));
        // tintColor keeps the primary color's RGB at alpha 127 of 255, so a pure red primary
        // (255,0,0) becomes (127,255,0,0), a half-transparent stroke. The cast requires the layout
        // to give this view a shape drawable background; anything else throws a ClassCastException
        // and ends onCreate.
        GradientDrawable shapeDrawable = (GradientDrawable) findViewById(R.id.logoBGCircle).getBackground();
        // The int cast truncates Globals.oneDP, e.g. 2.625 becomes a stroke width of 2.
        shapeDrawable.setStroke((int) Globals.oneDP, tintColor);
        shapeDrawable.setColor(Color.BLACK);

        // logo square 1
        GradientDrawable shapeDrawable1 = (GradientDrawable) findViewById(R.id.logoBG1).getBackground();
        shapeDrawable1.setStroke((int) Globals.oneDP, tintColor);
        shapeDrawable1.setColor(Color.BLACK);

        // logo square 2
        GradientDrawable shapeDrawable2 = (GradientDrawable) findViewById(R.id.logoBG2).getBackground();
        shapeDrawable2.setStroke((int) Globals.oneDP, tintColor);
        shapeDrawable2.setColor(Color.BLACK);

        // temporarily use white as accent color while setting the button states
        int tmpAccentColor = Globals.accentColor;
        // The previous accent is saved first and restored right after the seven calls, so the
        // white override never outlasts this block. The email icon is given the SET state while
        // the other six get UNSET.
        Globals.changeAccentColor(Color.WHITE);
        Utils.onScreenButton_setState(tutorialButton, getApplicationContext(), Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(videoTutorialButton, getApplicationContext(), Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(userManualButton, getApplicationContext(), Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(privacyPolicyButton, getApplicationContext(), Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(emailIcon, getApplicationContext(), Utils.BUTTON_STATE.SET, false);
        Utils.onScreenButton_setState(closeButton, getApplicationContext(), Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(rateAppButton, getApplicationContext(), Utils.BUTTON_STATE.UNSET, false);
        Globals.changeAccentColor(tmpAccentColor);

        // One gray is shared by the three section titles and the link color of the site text.
        int grayColor = Color.parseColor("#BDBDBE");
        designAndProgrammingTitle.setTextColor(grayColor);
        localizationTitle.setTextColor(grayColor);
        specialThanksTitle.setTextColor(grayColor);
        siteLinkText.setLinkTextColor(grayColor);

        // use monospace
        Typeface monoSpaceFont = Typeface.MONOSPACE;
        designAndProgrammingTitle.setTypeface(monoSpaceFont);
        localizationTitle.setTypeface(monoSpaceFont);
        specialThanksTitle.setTypeface(monoSpaceFont);
        siteLinkText.setTypeface(monoSpaceFont);
        tutorialButton.setTypeface(monoSpaceFont);
        videoTutorialButton.setTypeface(monoSpaceFont);
        userManualButton.setTypeface(monoSpaceFont);
        privacyPolicyButton.setTypeface(monoSpaceFont);
        closeButton.setTypeface(monoSpaceFont);
        rateAppButton.setTypeface(monoSpaceFont);
        numShotsTaken.setTypeface(monoSpaceFont);
        filenameFormatButton.setTypeface(monoSpaceFont);

        // The counter is shown padded with one space on each side, e.g. a stored 42 appears after
        // the camera emoji as " 42 ".
        int shotsTaken = Globals.userPrefs.getUserPrefsInt("USER_VALUE_NUM_SHOTS_TAKEN");
        numShotsTaken.setText(" 📸 " + shotsTaken + " ");
        rateAppButton.setText(" ♥ " + getString(R.string.rate_proshot).toUpperCase() + " ");

        // This call must come after filenameFormatButton is bound above, since it writes straight
        // into that view.
        setFilenameFormatButton();

        // adjust view if screen height is too small
        Point screenSize = Utils.getAppUsableScreenSize(getApplicationContext());
        // When the usable height is below 1790, the three optional rows are set GONE rather than
        // INVISIBLE so the layout reclaims their space. Their listeners are still attached below,
        // but hidden views cannot be tapped.
        if (screenSize.y < 1790) {
            filenameFormatButton.setVisibility(View.GONE);
            rateAppButton.setVisibility(View.GONE);
            numShotsTaken.setVisibility(View.GONE);
        }

        try {
            // On NameNotFoundException only a log line is written, and versionNumber keeps
            // whatever text the layout gave it.
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            String version = pInfo.versionName;
            versionNumber.setText("v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("WTF", "couldn't find package name");
        }

        fbIcon.setOnClickListener(v -> {
            try {
                // open pro shot's facebook page
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/123456789012345")));
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("http://www.facebook.com/exampleapp")));
            }
        });

        // getPackageInfo throws NameNotFoundException when the Twitter app is absent, which sends
        // the user to the web profile. If the app exists, an explicit component intent opens the
        // profile by numeric user_id. Any other failure, such as that activity being missing, is
        // swallowed, so the tap does nothing.
        twitterIcon.setOnClickListener(v -> {
            try {
                // open developer's twitter profile in app
                getPackageManager().getPackageInfo("com.twitter.android", 0);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName("com.twitter.android", "com.twitter.android.ProfileActivity");
                intent.putExtra("user_id", 1337266442L);
                startActivity(intent);
            } catch (PackageManager.NameNotFoundException e) {
                // open developer's twitter profile in browser
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.twitter.com/examplestudio")));
            }
            catch (Exception e) {} // something else went wrong, just don't do anything
        });

        // The same probe is used for Instagram, but the profile is then opened through an
        // ACTION_VIEW on the _u/ link. Any exception, including the missing package, opens the
        // plain web profile instead.
        igIcon.setOnClickListener(v -> {
            try {
                // open developer's instagram profile in app
                getPackageManager().getPackageInfo("com.instagram.android", 0);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/examplestudio")));
            } catch (Exception e) {
                // open developer's instagram profile in browser
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.instagram.com/examplestudio")));
            }
        });

        emailIcon.setOnClickListener(v -> {
            // If the lookup fails, versionName stays empty and the email is still sent, with a
            // blank version in the report.
            String versionName = "";
            try {
                versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("WTF", "couldn't find package name");
            }

            // The mailto: selector limits the chooser to apps that handle SENDTO email, while the
            // ACTION_SEND intent carries the recipient, subject and body. Without setSelector, any
            // generic share target could receive it.
            Intent emailSelectorIntent = new Intent(Intent.ACTION_SENDTO);
            emailSelectorIntent.setData(Uri.parse("mailto:"));

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@devstudio.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "ProShot Android");
            // The body puts three lines between dashed rulers: the app name with its version, the
            // model followed by the device name in parentheses, and the SDK level.
            String deviceIDStr = "ProShot " + versionName + "\n" + Build.MODEL + " (" + Build.DEVICE + ")\nSDK " + Build.VERSION.SDK_INT;
            emailIntent.putExtra(Intent.EXTRA_TEXT, "--------------------------------------\nPlease include this info:\n" + deviceIDStr + "\n--------------------------------------");

            emailIntent.setSelector(emailSelectorIntent);

            startActivity(Intent.createChooser(emailIntent, ""));
        });

        // Opening the tutorial also finishes this screen, so going back from the tutorial does not
        // land here again.
        tutorialButton.setOnClickListener(v -> {
            startActivity(new Intent(AboutPageActivity.this, OnBoardingActivity.class));

            finish();
        });

        videoTutorialButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("https://www.youtube.com/watch?v=OMKtcX5ufjw"))));

        userManualButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("http://www.devstudio.example/proshot/android/"))));

        privacyPolicyButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("http://www.devstudio.example/privacy/"))));

        filenameFormatButton.setOnClickListener(v -> {
            // toggle between default and alternate filename formats
            String filenameFormat = Globals.userPrefs.getUserPrefsString("FILENAME_FORMAT");
            // Only the two known patterns swap, e.g. yyyyMMdd_HHmmss becomes yyyy_MM_dd_HH_mm_ss
            // and a second tap reverts it. Any other stored value is written back unchanged, so
            // both the preference and the label stay as they were.
            if (filenameFormat.equals("yyyyMMdd_HHmmss"))
                filenameFormat = "yyyy_MM_dd_HH_mm_ss";
            else if (filenameFormat.equals("yyyy_MM_dd_HH_mm_ss"))
                filenameFormat = "yyyyMMdd_HHmmss";

            // The preference is saved before the refresh because setFilenameFormatButton reads the
            // label text back from the preference, not from this local.
            Globals.userPrefs.setUserPrefsString("FILENAME_FORMAT", filenameFormat);
            setFilenameFormatButton();
        });

        rateAppButton.setOnClickListener(v -> {
            try {
                // The market: URI asks for this package's store listing. Exceptions are swallowed,
                // so a device with no handler simply ignores the tap.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {}
        });

        closeButton.setOnClickListener(v -> {
            finish();
        });

        // shrink the text of a long privacy policy button label
        CharSequence labelText = privacyPolicyButton.getText();
        // Labels longer than 10 characters are shrunk by 10 percent. getTextSize returns pixels
        // while setTextSize(float) takes scaled units, so the size is converted first; e.g. if the
        // conversion yields 14, the label is set to 12.6.
        if (labelText.length() > 10 && getApplicationContext() != null) {
            float pixelSize = privacyPolicyButton.getTextSize();
            float dpSize = Utils.convertPixelsToDp(pixelSize, getApplicationContext());
            privacyPolicyButton.setTextSize( 0.9f * dpSize );
        }

        // #01000000 is black at alpha 1 of 255, so the navigation bar is drawn almost fully
        // transparent.
        int transparentMedGray = Color.parseColor("#01000000");
        getWindow().setNavigationBarColor(transparentMedGray);
    }

    /**
     * Renders the filename button from the current FILENAME_FORMAT preference, e.g. " 📁 FILENAME
     * FORMAT: yyyyMMdd_HHmmss ", and marks the view selected so its marquee scrolls.
     */
    private void setFilenameFormatButton() {
        String filenameFormat = Globals.userPrefs.getUserPrefsString("FILENAME_FORMAT");
        if (filenameFormat.equals("yyyyMMdd_HHmmss"))
            filenameFormat = "yyyyMMdd_HHmmss";
        else if (filenameFormat.equals("yyyy_MM_dd_HH_mm_ss"))
            filenameFormat = "yyyy_MM_dd_HH_mm_ss";

        filenameFormatButton.setText(" 📁 FILENAME FORMAT: " + Globals.userPrefs.getUserPrefsString("FILENAME_FORMAT") + " ");
        filenameFormatButton.setSelected(true); // activate marquee
    }
}
