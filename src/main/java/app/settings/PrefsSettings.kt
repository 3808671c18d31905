package app.settings

import android.content.SharedPreferences
import androidx.core.content.edit
import app.overlay2.OverlayKeys

/**
 * Settings kept in one SharedPreferences, each under a key from overlayKeys. An absent key yields
 * the default in its getter.
 */
internal class PrefsSettings(
    private val overlayKeys: OverlayKeys,
    private val prefs: SharedPreferences,
    private val defaultEnabled: Boolean,
    private val screenHeight: Int
) : SettingsStore {

    init {
        overlayKeys.primaryKey()
        overlayKeys.secondaryKey()
    }

    override val isPaused: Boolean
        get() = prefs.getBoolean(overlayKeys.pausedKey(), false)

    override val isReady: Boolean
        get() = prefs.getBoolean(overlayKeys.readyKey(), false)

    override val count: Int
        get() = prefs.getInt(overlayKeys.countKey(), 0)

    override val index: Int
        get() = prefs.getInt(overlayKeys.indexKey(), 0)

    override val alpha: Float
        get() = prefs.getFloat(overlayKeys.alphaKey(), 1f)

    override val depth: Int
        get() = prefs.getInt(overlayKeys.depthKey(), 150)

    override val mode: Int
        get() = prefs.getInt(overlayKeys.modeKey(), 255)

    override val speed: Int
        get() = prefs.getInt(overlayKeys.speedKey(), 100)

    override fun length(): Int = prefs.getInt(overlayKeys.lengthKey(), 100)

    override val priority: Boolean
        get() = prefs.getBoolean(overlayKeys.priorityKey(), true)

    /**
     * The default comes from the constructor rather than a fixed value.
     */
    override val isEnabled: Boolean
        get() = prefs.getBoolean(overlayKeys.enabledKey(), defaultEnabled)

    // Defaults to 5% of screenHeight.
    override val value: Int
        get() = prefs.getInt(overlayKeys.valueKey(), (screenHeight * 0.05).toInt())

    /**
     * Not read from prefs: always the screenHeight passed in.
     */
    override val flag: Int
        get() = screenHeight

    override val isPinned: Boolean
        get() = prefs.getBoolean(overlayKeys.pinnedKey(), true)

    override val tag: Boolean
        get() = prefs.getBoolean(overlayKeys.tagKey(), false)

    /**
     * An absent key gives an empty set. Callers must not modify the set SharedPreferences returns.
     */
    override val items: Set<String>
        get() = prefs.getStringSet(overlayKeys.itemsKey(), setOf()) as Set<String>

    /**
     * edit {} applies asynchronously by default. Reads in this process see the new value at once,
     * but the disk write may lag.
     */
    override fun setCount(count: Int) = prefs.edit { putInt(overlayKeys.countKey(), count) }

    override fun setIndex(index: Int) = prefs.edit { putInt(overlayKeys.indexKey(), index) }

    override fun setAlpha(alpha: Float) = prefs.edit { putFloat(overlayKeys.alphaKey(), alpha) }

    override fun setMode(mode: Int) = prefs.edit { putInt(overlayKeys.modeKey(), mode) }

    override fun setLength(length: Int) = prefs.edit { putInt(overlayKeys.lengthKey(), length) }

    override fun setPinned(pinned: Boolean) = prefs.edit { putBoolean(overlayKeys.pinnedKey(), pinned) }

    override fun setValue(value: Int) = prefs.edit { putInt(overlayKeys.valueKey(), value) }

    override fun setReady(ready: Boolean) = prefs.edit { putBoolean(overlayKeys.readyKey(), ready) }

    override fun setPaused(paused: Boolean) = prefs.edit { putBoolean(overlayKeys.pausedKey(), paused) }

    override fun setDepth(depth: Int) = prefs.edit { putInt(overlayKeys.depthKey(), depth) }

    override fun setTag(tag: Boolean) = prefs.edit { putBoolean(overlayKeys.tagKey(), tag) }

    override fun removeItem(item: String) {
        // The stored set is copied before changing it, because the instance getStringSet returns
        // must not be modified. If the key is absent, an empty set is stored, so the key exists
        // afterwards, unlike after clearItems.
        val tags = prefs.getStringSet(overlayKeys.itemsKey(), null)?.toMutableSet() ?: mutableSetOf()
        tags.remove(item)
        prefs.edit { putStringSet(overlayKeys.itemsKey(), tags) }
    }

    override fun setPriority(priority: Boolean) = prefs.edit { putBoolean(overlayKeys.priorityKey(), priority) }

    override fun setEnabled(enabled: Boolean) = prefs.edit { putBoolean(overlayKeys.enabledKey(), enabled) }

    override fun addItem(item: String) {
        // Copied for the same reason as in removeItem. A first add creates the key.
        val tags = prefs.getStringSet(overlayKeys.itemsKey(), null)?.toMutableSet() ?: mutableSetOf()
        tags.add(item)
        prefs.edit { putStringSet(overlayKeys.itemsKey(), tags) }
    }

    override fun setSpeed(speed: Int) = prefs.edit { putInt(overlayKeys.speedKey(), speed) }

    override fun clearItems() = prefs.edit { remove(overlayKeys.itemsKey()) }
}
