/*
 * Checks the mediation test screen, built from the intent that HeyzapAds.startTestActivity fires,
 * once the shared SDK from SdkTest is up and tapjoy has initialized. Its text must list
 * availability, version and configured ad units for each adapter.
 */
package com.heyzap.sdk.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.tapjoy.Tapjoy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediationTestActivityTest {

    @Test
    public void listsAdaptersAndTheirAdUnits() throws Exception {
        new SdkTest().start();
        // Polls at most 100 times, 50 ms apart (about five seconds), and goes on to the assertions
        // even if tapjoy never reports initialized.
        for (int i = 0; i < 100 && !HeyzapAds.isNetworkInitialized("tapjoy"); i++) {
            Thread.sleep(50);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeyzapAds.startTestActivity(activity);
        // Replays the intent captured by the launching activity's shadow, so the screen gets
        // exactly the extras startTestActivity put in it.
        Activity screen = Robolectric.buildActivity(MediationTestActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        String text = shadowOf(screen.getWindow().getDecorView()).innerText();
        assertTrue(text, text.contains("Tapjoy\nSDK available: true, version " + Tapjoy.getVersion())
                && text.contains("Configured: [INTERSTITIAL, INCENTIVIZED]") && text.contains("Exchange\nSDK available: true")
                && text.contains("Configured: [INTERSTITIAL, VIDEO, INCENTIVIZED, BANNER]"));
    }

}
