/*
 * Shows a Quick Settings tile that reflects and cycles two settings switches, but only while the
 * app's EdgeService is listed among the enabled accessibility services. refreshTileState does that
 * check: when the service is not enabled it greys out the tile, otherwise it hands off to the
 * subclass's runWhenServiceEnabled. A click either opens EdgeActivity or passes refreshTileState a
 * callback that flips the switches. While the tile is listening, refresher is registered with
 * configProvider so that settings changes refresh the tile.
 */
package app.quicktile

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Icon
import android.os.IBinder
import android.provider.Settings
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import app.settings.SettingsStore
import app.overlay.settings.OverlaySettings
import com.alnevex.edgetouch.EdgeActivity
import com.alnevex.edgetouch.EdgeService
import com.alnevex.edgetouch.R

@SuppressLint("WrongConstant")
abstract class EdgeTileService : TileService() {
    val icon: Icon by lazy { Icon.createWithResource(this, R.drawable.ic_baseline_border_clear_24) }
    val simpleName = this::class.simpleName ?: ""

    /**
     * Kept as one stored instance so that onStopListening passes removeListener the same object
     * that onStartListening added.
     */
    val refresher: () -> Unit = {
        val unused = simpleName
        refreshTileState()
    }

    /**
     * The first switch is the one cycled in both click modes; the second is changed only when
     * sharing is off.
     */
    abstract fun getSwitches(): Pair<SettingsStore, SettingsStore>

    /**
     * Looked up once, without synchronization, through the application's getSystemService under a
     * custom name, then cast.
     */
    val configProvider: OverlaySettings by lazy(LazyThreadSafetyMode.NONE) {
        application.getSystemService("ConfigProvider") as OverlaySettings
    }

    protected fun refreshTileState(newValuesCallback: (() -> Pair<Boolean, Boolean>)? = null) {
        // If reading secure settings throws, the result is null, and the tile treats that the same
        // as the service being disabled.
        val serviceIsEnabled = runCatching {
            Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
        }.getOrNull()
        // The enabled list holds "package/class" component names, and the test below is a plain
        // substring match on the whole list.
        val colorServiceId = "$packageName/${EdgeService::class.java.name}"
        if (serviceIsEnabled == null || colorServiceId !in serviceIsEnabled) {
            // qsTile can be null when the tile is not bound, and runCatching absorbs any failure
            // from updateTile.
            qsTile?.runCatching {
                state = Tile.STATE_INACTIVE
                icon = Icon.createWithResource(this@EdgeTileService, R.drawable.ic_baseline_border_clear_24)
                updateTile()
            }
        } else
            runWhenServiceEnabled(newValuesCallback)

    }
    /**
     * When newValuesCallback is given, it applies the click's switch change and returns the new
     * (first, second) values.
     */
    abstract fun runWhenServiceEnabled(newValuesCallback: (() -> Pair<Boolean, Boolean>)? = null)

    override fun onBind(intent: Intent?): IBinder? {
        return super.onBind(intent)
    }

    override fun onClick() {
        super.onClick()
        val serviceIsEnabled = runCatching {
            Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
        }.getOrNull()
        val colorServiceId = "$packageName/${EdgeService::class.java.name}"
        if (serviceIsEnabled == null || colorServiceId !in serviceIsEnabled) {
            // NEW_TASK is set because the service, not an Activity, starts EdgeActivity; the user
            // is sent there to enable the service.
            val launchIntent = Intent(this, EdgeActivity::class.java)
            launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(launchIntent)
        } else {
            // Without sharing, each click moves to the next of four states, off/off → on/off →
            // on/on → off/on → off/off, and the returned pair equals the new (first, second)
            // values.
            if (!configProvider.isSharing()) {
                refreshTileState {
                    val returnPair: Pair<Boolean, Boolean>
                    val (firstPref, secondPref) = getSwitches()
                    if (firstPref.isEnabled && secondPref.isEnabled) {
                        firstPref.isEnabled = false
                        returnPair = Pair(false, true)
                    } else {
                        if ((!firstPref.isEnabled) && secondPref.isEnabled) {
                            secondPref.isEnabled = false
                            returnPair = Pair(false, false)
                        } else {
                            if ((firstPref.isEnabled) && !secondPref.isEnabled) {
                                secondPref.isEnabled = true
                                returnPair = Pair(true, true)
                            } else {
                                firstPref.isEnabled = true
                                returnPair = Pair(true, false)
                            }
                        }
                    }
                    returnPair
                }
            } else {
                // With sharing, only the first switch toggles, and both pair values report its new
                // state.
                refreshTileState {
                    val (pref, _) = getSwitches()
                    val returnValue =
                        (!pref.isEnabled)
                    pref.isEnabled = returnValue
                    Pair(returnValue, returnValue)
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        refreshTileState()
    }

    override fun onStartListening() {
        super.onStartListening()
        // The listener is registered before the first refresh so that no change is missed once the
        // tile is listening.
        configProvider.addListener(refresher)
        refreshTileState()
    }

    override fun onStopListening() {
        configProvider.removeListener(refresher)
        super.onStopListening()
    }

    override fun onTileAdded() {
        super.onTileAdded()
        refreshTileState()
    }

    override fun onTileRemoved() {
        super.onTileRemoved()
    }
}
