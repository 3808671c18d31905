package app.overlay.settings;

import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

/**
 * A {@link SharedPreferences.OnSharedPreferenceChangeListener} that invokes the functions in {@link SharedOverlaySettings#listeners} when {@link SharedOverlaySettings#prefs} changes.
 *
 * @see SharedOverlaySettings#addListener
 * @see SharedOverlaySettings#removeListener
 */
public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final SharedOverlaySettings owner;

    public PrefsChangeListener(SharedOverlaySettings owner) {
        this.owner = owner;
    }

    /**
     * The changed key is ignored: any change in the watched preferences invokes every registered
     * listener.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String k) {
        for (Function0<Unit> listener : CollectionsKt.toSet(owner.listeners)) {
            // An exception from one listener leaves this loop, so later listeners are skipped.
            listener.invoke();
        }
    }
}
