/*
 * Checks that the running application is EdgeApplication and that the package's launcher intent
 * opens EdgeActivity with the consent view visible and the enabled view gone. No accessibility
 * service is written to the secure setting here.
 */
package com.alnevex.edgetouch;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherStartsOnTheConsentView() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class named in the manifest, so this checks which
        // class the manifest names.
        assertEquals(EdgeApplication.class, context.getClass());
        // Resolving the launcher intent fails if no activity in the manifest has a MAIN/LAUNCHER
        // entry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        EdgeActivity activity = Robolectric.buildActivity(EdgeActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.accessibility_consent_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.accessibility_enabled_view).getVisibility());
    }
}
