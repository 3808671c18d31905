package app.overlay.settings;

import app.settings.SettingsStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Provide access to values that affect the app's overlay.
 */
public interface OverlaySettings {

    /**
     * Interface fields are implicitly public, static and final; INITIAL is computed once from
     * initialValue() when the interface initializes, so it always holds 0.
     */
    int INITIAL = initialValue();

    /**
     * As a static interface method it is not inherited by implementations; call it as
     * OverlaySettings.initialValue(). Changing its result changes INITIAL everywhere.
     */
    static int initialValue() {
        return 0;
    }

    /**
     * Returns whether the app is configuring.
     *
     * @return true when configuring, false otherwise.
     */
    boolean isConfiguring();

    /**
     * Indicate whether the app is configuring.
     */
    void setConfiguring(boolean configuring);

    /**
     * Returns the {@link SettingsStore} corresponding to the left-side portrait orientation.
     *
     * @return the store for left-side portrait.
     */
    SettingsStore getLeftPortrait();

    /**
     * Returns the {@link SettingsStore} corresponding to the left-side landscape orientation.
     *
     * @return the store for left-side landscape orientation.
     */
    SettingsStore getLeftLandscape();

    /**
     * Returns the {@link SettingsStore} corresponding to the top-side portrait orientation.
     *
     * @return the store for top portrait orientation.
     */
    SettingsStore getTopPortrait();

    /**
     * Returns the {@link SettingsStore} corresponding to the top-side landscape orientation.
     *
     * @return the store for top landscape orientation.
     */
    SettingsStore getTopLandscape();

    /**
     * Returns the active left/right portrait {@link SettingsStore}.
     *
     * @return the active portrait store.
     */
    SettingsStore getActivePortraitSide();

    /**
     * Returns the active left/right landscape {@link SettingsStore}.
     *
     * @return the active landscape store.
     */
    SettingsStore getActiveLandscapeSide();

    /**
     * Returns the active top/bottom portrait {@link SettingsStore}.
     *
     * @return the active vertical portrait store.
     */
    SettingsStore getActivePortraitVertical();

    /**
     * Returns the active top/bottom landscape {@link SettingsStore}.
     *
     * @return the active vertical landscape store.
     */
    SettingsStore getActiveLandscapeVertical();

    /**
     * Returns whether sharing is on. When on, the left and top stores are active, otherwise the right and bottom ones.
     *
     * @return true when sharing, false otherwise.
     */
    boolean isSharing();

    /**
     * Sets sharing and updates the active stores.
     *
     * @param sharing whether sharing is on.
     */
    void setSharing(boolean sharing);

    /**
     * Returns the Quick Settings state.
     *
     * @return the quick settings.
     */
    boolean isQuickSettings();

    /**
     * Set the quick settings state.
     */
    void setQuickSettings(boolean quickSettings);

    /**
     * Re-read the stored sharing flag and select the active stores from it, for when the
     * preferences were changed behind this object's back (for example by a sync import).
     */
    void reload();

    /**
     * Register a callback for changes that can take place on any of the app's settings.
     *
     * @param listener a function called on any change.
     * @see #removeListener
     */
    void addListener(Function0<Unit> listener);

    /**
     * Unregister a callback for changes that can take place on any of the app's settings.
     *
     * @param listener the previously registered function.
     * @see #addListener
     */
    void removeListener(Function0<Unit> listener);

}
