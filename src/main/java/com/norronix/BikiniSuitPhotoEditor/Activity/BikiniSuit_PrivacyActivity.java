/*
 * Screen that shows the privacy-policy layout and holds no state of its own.
 */
package com.norronix.BikiniSuitPhotoEditor.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norronix.BikiniSuitPhotoEditor.R;

/**
 * Shows the privacy policy text (R.string.privacy_policy) under a titled toolbar.
 */
public class BikiniSuit_PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bikinisuit_activity_privacy);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the start screen's shared static flag on every resume, as SecActivity does in its
        // own onResume.
        BikiniSuit_StartActivity.returningFromStore = false;
    }
}
