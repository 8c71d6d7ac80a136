/*
 * Checks that the start screen's privacy button starts BikiniSuit_PrivacyActivity, and that this
 * screen shows the R.string.privacy_policy text.
 */
package com.norronix.BikiniSuitPhotoEditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norronix.BikiniSuitPhotoEditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BikiniSuit_PrivacyActivityTest {

    @Test
    public void privacyButtonOpensThePolicy() {
        BikiniSuit_StartActivity start = Robolectric.setupActivity(BikiniSuit_StartActivity.class);
        start.findViewById(R.id.privacy).performClick();
        // Idling runs any work the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(BikiniSuit_PrivacyActivity.class.getName(), opened.getComponent().getClassName());

        // The privacy screen is built from the exact intent that the start screen sent.
        BikiniSuit_PrivacyActivity privacy = Robolectric.buildActivity(BikiniSuit_PrivacyActivity.class, opened).setup().get();
        TextView text = privacy.findViewById(R.id.privacy_text);
        assertEquals(privacy.getString(R.string.privacy_policy), text.getText().toString());
    }
}
