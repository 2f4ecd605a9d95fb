/*
 * Shows a message screen with one OK button. Tapping OK finishes the screen, first starting
 * MainActivity with CLEAR_TOP when this screen is the task root, so finishing does not leave the
 * task empty.
 */
package com.evtetix.proshot2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.evtetix.proshot2.R;

public class SpecialMessageActivity
        extends AppCompatActivity {

    Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_special_message);

        okButton = findViewById(R.id.okButton);

        okButton.setOnClickListener(v -> {
            if (SpecialMessageActivity.this.isTaskRoot()) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        });
    }
}
