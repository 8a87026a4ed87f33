/*
 * Builds a diagnostic screen once, on creation, with one text block per adapter registered in the
 * mediator. Each block gives the network name, whether its SDK is present and its version, whether
 * it is initialized, and its supported and configured ad units. It then lists each required
 * permission and activity, marked declared or missing. Nothing is refreshed after onCreate.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.heyzap.mediation.adapter.AdapterBase;

/**
 * The SDK's test screen: each adapter, its SDK, state, ad units and what the app must declare.
 */
public final class MediationTestActivity extends Activity {

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        PackageManager packageManager = getPackageManager();
        // Blocks appear in the order the registry returns its adapters.
        for (AdapterBase adapter : HeyzapAds.mediator.registry.getAdapters()) {
            StringBuilder text = new StringBuilder(adapter.getNetworkName())
                    .append("\nSDK available: ").append(adapter.isSdkAvailable()).append(", version ").append(adapter.getSdkVersion())
                    .append("\nInitialized: ").append(adapter.isInitialized())
                    .append("\nSupported: ").append(adapter.getSupportedAdUnits())
                    .append("\nConfigured: ").append(adapter.getConfiguredAdUnits());
            for (String permission : adapter.getRequiredPermissions()) {
                // A permission counts as declared only when the package manager reports it granted
                // to this package.
                line(text, permission, packageManager.checkPermission(permission, getPackageName()) == PackageManager.PERMISSION_GRANTED);
            }
            for (String activity : adapter.getRequiredActivities()) {
                // An activity counts as declared when an explicit intent naming that class in this
                // package resolves through the manifest.
                line(text, activity, packageManager.resolveActivity(new Intent().setClassName(this, activity), 0) != null);
            }
            TextView view = new TextView(this);
            view.setText(text);
            list.addView(view);
        }
        // The vertical list is wrapped in a ScrollView so that adapters beyond the screen height
        // stay reachable.
        ScrollView view = new ScrollView(this);
        view.addView(list);
        setContentView(view);
    }

    private static void line(final StringBuilder text, final String name, final boolean declared) {
        text.append('\n').append(name).append(declared ? ": declared" : ": missing");
    }

}
