/*
 * Implements SettingsStore on SharedPreferences, with each getter and setter pair bound to one
 * OverlayKeys key and a default returned when that key is missing. Thickness defaults to five
 * percent of screenHeight, so a height of 2000 gives 100. getTimeout returns screenHeight rather
 * than a stored value. Setters write through the androidx edit extension, which applies the change
 * instead of committing it. The app-tag set is changed by copying it, editing the copy and writing
 * it back.
 */
package app.settings

import android.content.SharedPreferences
import androidx.core.content.edit
import app.overlay2.OverlayKeys

internal class PrefsSettings(
    private val overlayKeys: OverlayKeys,
    private val prefs: SharedPreferences,
    private val defaultEnabled: Boolean,
    private val screenHeight: Int
) : SettingsStore {

    init {
        overlayKeys.side
        overlayKeys.orientation
    }

    /**
     * The method names do not match their keys. Each getter pairs with a setter through the same
     * key, for example getColor and setColor both use greenKey.
     */
    override fun isPaused(): Boolean = prefs.getBoolean(overlayKeys.avoidSystemUiKey, false)

    override fun isReady(): Boolean = prefs.getBoolean(overlayKeys.showingKey, false)

    override fun getColor(): Int = prefs.getInt(overlayKeys.greenKey, 0)

    override fun getIndex(): Int = prefs.getInt(overlayKeys.blueKey, 0)

    override fun getScale(): Float = prefs.getFloat(overlayKeys.gradientLengthKey, 1f)

    /**
     * The missing-key defaults here are 150 for offset, 255 for mode, and 100 each for position
     * and length.
     */
    override fun getOffset(): Int = prefs.getInt(overlayKeys.redKey, 150)

    override fun getMode(): Int = prefs.getInt(overlayKeys.alphaKey, 255)

    override fun getPosition(): Int = prefs.getInt(overlayKeys.positionKey, 100)

    override fun length(): Int = prefs.getInt(overlayKeys.heightKey, 100)

    override fun isShown(): Boolean = prefs.getBoolean(overlayKeys.avoidableIncludeOrExcludeKey, true)

    override fun isEnabled(): Boolean = prefs.getBoolean(overlayKeys.enabledKey, defaultEnabled)

    // Defaults to 5% of screenHeight.
    override fun getThickness(): Int = prefs.getInt(overlayKeys.widthKey, (screenHeight * 0.05).toInt())

    /**
     * No setter writes this value; it changes only with the constructor argument.
     */
    override fun getTimeout(): Int = screenHeight

    override fun isKeyboardLocked(): Boolean = prefs.getBoolean(overlayKeys.keyboardKey, true)

    override fun isVerbose(): Boolean = prefs.getBoolean(overlayKeys.gradientKey, false)

    /**
     * If no set is stored, the result is an empty set, never null.
     */
    override fun getTags(): Set<String> = prefs.getStringSet(overlayKeys.avoidableAppsKey, setOf())

    override fun setColor(color: Int) = prefs.edit { putInt(overlayKeys.greenKey, color) }

    override fun setIndex(index: Int) = prefs.edit { putInt(overlayKeys.blueKey, index) }

    override fun setScale(scale: Float) = prefs.edit { putFloat(overlayKeys.gradientLengthKey, scale) }

    override fun setMode(mode: Int) = prefs.edit { putInt(overlayKeys.alphaKey, mode) }

    override fun setHeight(height: Int) = prefs.edit { putInt(overlayKeys.heightKey, height) }

    override fun setKeyboard(keyboard: Boolean) = prefs.edit { putBoolean(overlayKeys.keyboardKey, keyboard) }

    override fun setWidth(width: Int) = prefs.edit { putInt(overlayKeys.widthKey, width) }

    override fun setVisible(visible: Boolean) = prefs.edit { putBoolean(overlayKeys.showingKey, visible) }

    override fun setPaused(paused: Boolean) = prefs.edit { putBoolean(overlayKeys.avoidSystemUiKey, paused) }

    override fun setOffset(offset: Int) = prefs.edit { putInt(overlayKeys.redKey, offset) }

    override fun setVerbose(verbose: Boolean) = prefs.edit { putBoolean(overlayKeys.gradientKey, verbose) }

    override fun setLabel(item: String) {
        // A missing set starts empty, so removing an item then stores an empty set. Removing an
        // absent item still rewrites the set.
        val tags = prefs.getStringSet(overlayKeys.avoidableAppsKey, null)?.toMutableSet() ?: mutableSetOf()
        tags.remove(item)
        prefs.edit { putStringSet(overlayKeys.avoidableAppsKey, tags) }
    }

    override fun setShown(shown: Boolean) = prefs.edit { putBoolean(overlayKeys.avoidableIncludeOrExcludeKey, shown) }

    override fun setEnabled(enabled: Boolean) = prefs.edit { putBoolean(overlayKeys.enabledKey, enabled) }

    override fun setName(item: String) {
        val tags = prefs.getStringSet(overlayKeys.avoidableAppsKey, null)?.toMutableSet() ?: mutableSetOf()
        // A fresh mutable copy is written instead of the instance getStringSet returned, and
        // adding a duplicate leaves the set unchanged.
        tags.add(item)
        prefs.edit { putStringSet(overlayKeys.avoidableAppsKey, tags) }
    }

    override fun setPosition(position: Int) = prefs.edit { putInt(overlayKeys.positionKey, position) }

    /**
     * Only the app-tag set is cleared, and every other key keeps its value.
     */
    override fun reset() = prefs.edit { remove(overlayKeys.avoidableAppsKey) }
}
