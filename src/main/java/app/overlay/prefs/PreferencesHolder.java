/*
 * Hands out the app's default SharedPreferences together with an OverlaySettings, and creates the
 * preferences object only when getPrefs is first called. The constructor wraps a PrefsInitializer
 * in a Kotlin lazy. The first getPrefs call runs PreferenceManager.getDefaultSharedPreferences
 * once, and later calls return the cached result.
 */
package app.overlay.prefs;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.overlay.settings.OverlaySettings;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PreferencesHolder {
    public final OverlaySettings config;
    public final Lazy prefsLazy;

    public PreferencesHolder(Application application, OverlaySettings config) {
        this.config = config;
        // NONE mode does no locking, so if several threads make the first getPrefs call at the
        // same time, each may run the initializer.
        this.prefsLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new PrefsInitializer(application));
    }

    public final SharedPreferences getPrefs() {
        return (SharedPreferences) prefsLazy.getValue();
    }

    public static final class PrefsInitializer extends Lambda<SharedPreferences> implements Function0<SharedPreferences> {
        public final Application application;

        public PrefsInitializer(Application application) {
            super(0);
            this.application = application;
        }

        @Override
        public SharedPreferences invoke() {
            return PreferenceManager.getDefaultSharedPreferences(application);
        }
    }
}
