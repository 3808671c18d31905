/*
 * Backs FtueStore with one boolean preference. The getter returns the stored value, or true when
 * nothing is stored, and marking writes false asynchronously through apply.
 */
package app.onboarding;

import android.content.SharedPreferences;

public final class SharedPreferencesFtueStore implements FtueStore {

    public final SharedPreferences preferences;

    public SharedPreferencesFtueStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public boolean isLandscapeHintShown() {
        return preferences.getBoolean(KEY_LANDSCAPE_HINT, true);
    }

    @Override
    public void markLandscapeHintShown() {
        preferences.edit().putBoolean(KEY_LANDSCAPE_HINT, false).apply();
    }

    private static final String KEY_LANDSCAPE_HINT = "ftue.landscape";
}
