/*
 * Shows a camera permission prompt on launch and then hands off to MainActivity. onCreate skips
 * the prompt when the permission is already granted or when the stored hasRequestedPermissions
 * flag is set. goToMainActivity sets that flag every time it runs, so after any hand-off later
 * launches skip the prompt. The yes button requests the permission, going through a rationale
 * dialog when Android advises one, and the no button leaves at once. A permission result moves on
 * only if the camera is granted.
 */
package com.evtetix.proshotevaluator;

import static com.evtetix.proshotevaluator.Globals.FRAGMENT_DIALOG;
import static com.evtetix.proshotevaluator.Globals.MY_PERMISSIONS_REQUEST;
import static com.evtetix.proshotevaluator.Globals.PREFS_NAME_STRING;
import static com.evtetix.proshotevaluator.Globals.REQUIRED_PERMISSION_CAMERA;
import static com.evtetix.proshotevaluator.Globals.hasRequestedPermissionsKey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

public class PermissionsActivity extends Activity {
    Button yesButton, noButton;
    TextView permissionsExplanation;
    LinearLayout permissionsContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        setupWindowFlags();
        // Views must be bound before the checks below, because goToMainActivity touches
        // permissionsContainer.
        setupUIVars();
        setOnClickListeners();


        yesButton.setTypeface(Typeface.MONOSPACE);
        noButton.setTypeface(Typeface.MONOSPACE);

        permissionsExplanation.setText(Html.fromHtml(getString(R.string.permissions_explanation), Html.FROM_HTML_MODE_LEGACY));

        SharedPreferences settings;
        settings = getSharedPreferences(PREFS_NAME_STRING, 0);

        // Either branch finishes this activity during onCreate, so in those cases the prompt is
        // not left on screen.
        if (hasPermissionsGranted(REQUIRED_PERMISSION_CAMERA, this)) {
            goToMainActivity();
        }
        else if (settings.getBoolean(hasRequestedPermissionsKey,false)) {
            goToMainActivity();
        }

    }

    private void setupWindowFlags() {
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setNavigationBarColor(Color.BLACK);
    }

    private void setupUIVars() {
        permissionsContainer = findViewById(R.id.permissionsContainer);
        yesButton = findViewById(R.id.yesButton);
        noButton = findViewById(R.id.noButton);
        permissionsExplanation = findViewById(R.id.permissionsExplanation);
    }

    private void setOnClickListeners() {

        yesButton.setOnClickListener(arg0 -> {
            if (PackageManager.PERMISSION_DENIED == checkSelfPermission(REQUIRED_PERMISSION_CAMERA[0])) {
                // Android returns true here after an earlier denial that did not block further
                // requests, so the user first sees the explanation dialog, whose retry button
                // sends the same request.
                if (shouldShowRequestPermissionRationale(REQUIRED_PERMISSION_CAMERA[0])) {
                    new CameraPermissionsConfirmationDialog().show(getFragmentManager(), FRAGMENT_DIALOG);
                }
                else {
                    // Directly ask for the permission.
                    requestPermissions(REQUIRED_PERMISSION_CAMERA, MY_PERMISSIONS_REQUEST);
                }
            }// else all needed permissions are granted
        });

        noButton.setOnClickListener(arg0 -> goToMainActivity());
    }

    private void goToMainActivity() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME_STRING, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(hasRequestedPermissionsKey, true);
        // commit writes before finish, so the flag is stored by the time the next launch reads it.
        editor.commit();

        permissionsContainer.setAlpha(0f);
        Intent i = new Intent(PermissionsActivity.this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared; finish then
        // removes this screen so back does not return to it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }



    //for checking required permissions
    public static boolean hasPermissionsGranted(String[] permissions, Context c) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(c, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static class CameraPermissionsConfirmationDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Dialog_Alert)
                    .setMessage(R.string.request_permission)
                    .setPositiveButton(getString(R.string.retry),
                            (dialog, which) -> {
                                Activity parent = getActivity();
                                // getActivity returns null once the fragment is detached, and then
                                // the request is skipped; results land in the host's
                                // onRequestPermissionsResult.
                                if (null!=parent) {
                                    parent.requestPermissions(REQUIRED_PERMISSION_CAMERA, MY_PERMISSIONS_REQUEST);
                                }
                            })
                    .create();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST:
                break;
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
        // Decides from the live permission state rather than grantResults, so an empty result from
        // a cancelled request keeps the user on this screen to choose again.
        if (hasPermissionsGranted(REQUIRED_PERMISSION_CAMERA, this)) {
            goToMainActivity();
        }
    }



}
