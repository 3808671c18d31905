/*
 * Keeps eight preference-backed stores, one per edge and orientation. Four active fields point at
 * either the left/top stores or the right/bottom stores, chosen by the stored "sharing" flag. The
 * constructor, setSharing and reload all make that choice through updateSideSelection and
 * updateVerticalSelection. The configuring, sharing and quick settings flags are read and written
 * directly in the same default SharedPreferences. Outside callbacks are kept in a concurrent set,
 * and a single PrefsChangeListener is registered with the preferences only while that set is
 * non-empty.
 */
package app.overlay.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.overlay2.OverlayConfig;
import app.overlay.orientation.Orientation;
import com.example.app.overlay.side.Side;
import app.settings.PrefsSettings;
import app.settings.SettingsStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A {@link SharedPreferences} backed implementation for {@link OverlaySettings}.
 */
public final class SharedOverlaySettings implements OverlaySettings {
    public final SharedPreferences prefs;
    public final SettingsStore leftPortrait;
    public final SettingsStore rightPortrait;
    public final SettingsStore leftLandscape;
    public final SettingsStore rightLandscape;
    public final SettingsStore topPortrait;
    public final SettingsStore bottomPortrait;
    public final SettingsStore topLandscape;
    public final SettingsStore bottomLandscape;
    /**
     * Backed by a ConcurrentHashMap, so callbacks can be added or removed from other threads while
     * PrefsChangeListener copies the set and walks it.
     */
    public final Set<Function0<Unit>> listeners;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, and
     * unregistering needs this same instance.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    public SettingsStore activePortraitSide;
    public SettingsStore activeLandscapeSide;
    public SettingsStore activePortraitVertical;
    public SettingsStore activeLandscapeVertical;

    /**
     * Each default value seeds a pair of stores; for example, defaultLeftRightPortrait is the
     * default for both the left and the right portrait stores.
     */
    public SharedOverlaySettings(Context context, int defaultLeftRightPortrait, int defaultLeftRightLandscape, int defaultTopBottomPortrait, int defaultTopBottomLandscape) {
        this.listeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
        this.prefsListener = new PrefsChangeListener(this);
        // All eight stores use this one preferences object. The third PrefsSettings argument is
        // true for the left/right portrait and top/bottom landscape stores, and false for the
        // other four.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Left/Right
        // Portrait
        SettingsStore leftPortrait = new PrefsSettings(new OverlayConfig(Side.LEFT, Orientation.PORTRAIT), prefs, true, defaultLeftRightPortrait);
        SettingsStore rightPortrait = new PrefsSettings(new OverlayConfig(Side.RIGHT, Orientation.PORTRAIT), prefs, true, defaultLeftRightPortrait);
        // Landscape
        SettingsStore leftLandscape = new PrefsSettings(new OverlayConfig(Side.LEFT, Orientation.LANDSCAPE), prefs, false, defaultLeftRightLandscape);
        SettingsStore rightLandscape = new PrefsSettings(new OverlayConfig(Side.RIGHT, Orientation.LANDSCAPE), prefs, false, defaultLeftRightLandscape);
        // Top/Bottom
        // Portrait
        SettingsStore topPortrait = new PrefsSettings(new OverlayConfig(Side.TOP, Orientation.PORTRAIT), prefs, false, defaultTopBottomPortrait);
        SettingsStore bottomPortrait = new PrefsSettings(new OverlayConfig(Side.BOTTOM, Orientation.PORTRAIT), prefs, false, defaultTopBottomPortrait);
        // Landscape
        SettingsStore topLandscape = new PrefsSettings(new OverlayConfig(Side.TOP, Orientation.LANDSCAPE), prefs, true, defaultTopBottomLandscape);
        SettingsStore bottomLandscape = new PrefsSettings(new OverlayConfig(Side.BOTTOM, Orientation.LANDSCAPE), prefs, true, defaultTopBottomLandscape);

        this.prefs = prefs;
        this.leftPortrait = leftPortrait;
        this.rightPortrait = rightPortrait;
        this.leftLandscape = leftLandscape;
        this.rightLandscape = rightLandscape;
        this.topPortrait = topPortrait;
        this.bottomPortrait = bottomPortrait;
        this.topLandscape = topLandscape;
        this.bottomLandscape = bottomLandscape;

        // The two update calls below replace these values at once. With the stored sharing flag
        // true, which is its default when the key is absent, they select left and top.
        this.activePortraitSide = rightPortrait;
        this.activeLandscapeSide = rightLandscape;
        this.activePortraitVertical = bottomPortrait;
        this.activeLandscapeVertical = bottomLandscape;

        updateSideSelection(isSharing());
        updateVerticalSelection(isSharing());
    }

    @Override
    public SettingsStore getTopLandscape() {
        return this.topLandscape;
    }

    @Override
    public void setConfiguring(boolean configuring) {
        // apply changes the in-memory preferences at once and writes to disk in the background, so
        // isConfiguring returns the new value right away.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("configuring", configuring);
        editor.apply();
    }

    @Override
    public SettingsStore getLeftLandscape() {
        return this.leftLandscape;
    }

    @Override
    public void removeListener(Function0<Unit> listener) {
        // Unregisters the preference listener once the last callback is gone, so change events
        // stop while nobody listens. Removing an unknown callback also unregisters if the set is
        // then empty.
        this.listeners.remove(listener);
        if (this.listeners.isEmpty()) {
            this.prefs.unregisterOnSharedPreferenceChangeListener(this.prefsListener);
        }
    }

    @Override
    public void setSharing(boolean sharing) {
        // The active stores switch before the flag is saved, so getters called right after this
        // method see the new selection. Registered callbacks fire only if the stored value
        // actually changes.
        updateSideSelection(sharing);
        updateVerticalSelection(sharing);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sharing", sharing);
        editor.apply();
    }

    @Override
    public SettingsStore getActivePortraitVertical() {
        return activePortraitVertical;
    }

    @Override
    public SettingsStore getActiveLandscapeSide() {
        return activeLandscapeSide;
    }

    @Override
    public SettingsStore getActivePortraitSide() {
        return activePortraitSide;
    }

    @Override
    public boolean isSharing() {
        return this.prefs.getBoolean("sharing", true);
    }

    @Override
    public boolean isQuickSettings() {
        return this.prefs.getBoolean("quickSettings", false);
    }

    @Override
    public SettingsStore getTopPortrait() {
        return this.topPortrait;
    }

    @Override
    public SettingsStore getLeftPortrait() {
        return this.leftPortrait;
    }

    @Override
    public boolean isConfiguring() {
        return this.prefs.getBoolean("configuring", false);
    }

    @Override
    public SettingsStore getActiveLandscapeVertical() {
        return this.activeLandscapeVertical;
    }

    @Override
    public void setQuickSettings(boolean quickSettings) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("quickSettings", quickSettings);
        editor.apply();
    }

    @Override
    public void addListener(Function0<Unit> listener) {
        // Registers only when the set goes from empty to non-empty, so the preferences hold one
        // PrefsChangeListener however many callbacks are added.
        boolean wasEmpty = this.listeners.isEmpty();
        this.listeners.add(listener);
        if (wasEmpty) {
            prefs.registerOnSharedPreferenceChangeListener(this.prefsListener);
        }
    }

    @Override
    public void reload() {
        // Needed when the "sharing" key was written without going through setSharing; otherwise
        // the active fields keep the old selection.
        updateSideSelection(isSharing());
        updateVerticalSelection(isSharing());
    }

    public final void updateVerticalSelection(boolean shared) {
        activePortraitVertical = shared ? this.topPortrait : this.bottomPortrait;
        activeLandscapeVertical = shared ? this.topLandscape : this.bottomLandscape;
    }

    /**
     * Only swaps the in-memory selection: true picks left, false picks right, and the stored flag
     * stays as it is.
     */
    public final void updateSideSelection(boolean shared) {
        this.activePortraitSide = shared ? this.leftPortrait : this.rightPortrait;
        this.activeLandscapeSide = shared ? this.leftLandscape : this.rightLandscape;
    }
}
