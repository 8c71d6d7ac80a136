/*
 * Checks, under Robolectric, how isNetworkAvailable reads the shadowed ConnectivityManager. With
 * mobile and Wi-Fi both disconnected it must report no network, a Wi-Fi entry that is only
 * connecting already counts as available, and a missing mobile entry still leaves the answer true.
 * Each step changes one type on the shadow and keeps the state the earlier steps left.
 */
package com.norronix.BikiniSuitPhotoEditor.DataModel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BikiniSuit_DataModelJsonUnitIDTest {

    /**
     * Builds network info for the given type with subtype 0 and available set to true, and
     * installs it on the manager's shadow, replacing any earlier entry for that type.
     */
    private static void set(ConnectivityManager cm, int type, DetailedState detailed, State state) {
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
    }

    @Test
    public void networkCheck() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        set(cm, ConnectivityManager.TYPE_MOBILE, DetailedState.DISCONNECTED, State.DISCONNECTED);
        set(cm, ConnectivityManager.TYPE_WIFI, DetailedState.DISCONNECTED, State.DISCONNECTED);
        assertFalse(BikiniSuit_DataModelJsonUnitID.isNetworkAvailable(app, cm));

        set(cm, ConnectivityManager.TYPE_WIFI, DetailedState.CONNECTING, State.CONNECTING);
        // Only Wi-Fi changed and mobile is still disconnected, so CONNECTING on Wi-Fi alone has to
        // be enough for true.
        assertTrue(BikiniSuit_DataModelJsonUnitID.isNetworkAvailable(app, cm));

        // A Wi-Fi-only device has no mobile network info.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Wi-Fi is still CONNECTING and the mobile entry is now null; the method must return true
        // rather than fail on the absent type.
        assertTrue(BikiniSuit_DataModelJsonUnitID.isNetworkAvailable(app, cm));
    }
}
