/*
 * Toggles edge-overlay settings each time the service is started with an intent whose "dir" extra
 * is 1 or 2, but only while EdgeService is listed among the enabled accessibility services. The
 * overlay configuration is fetched lazily from the application's "ConfigProvider" system service
 * through configProvider. The current screen orientation decides whether the portrait or the
 * landscape settings objects are changed. Nothing binds to the service; it does its work in
 * onStartCommand and asks not to be restarted.
 */
package com.alnevex.edgetouch.notification

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.content.res.Configuration
import android.os.IBinder
import android.provider.Settings
import com.alnevex.edgetouch.EdgeService
import app.overlay.settings.OverlaySettings
import kotlin.LazyThreadSafetyMode

@SuppressLint("WrongConstant")
class QuickSettingNotificationService : Service() {

    /**
     * Created on the first read of configProvider with no locking, so reads are expected on one
     * thread, as onStartCommand runs on the main thread; the cast fails if that system service is
     * not an OverlaySettings.
     */
    @JvmField
    val configLazy =
        lazy(LazyThreadSafetyMode.NONE) { application.getSystemService("ConfigProvider") as OverlaySettings }

    val configProvider: OverlaySettings
        get() = configLazy.value

    /**
     * Returning null makes the service start-only, so bindService calls get no binder.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any exception while reading the secure setting becomes null, which the check below
        // treats the same as the service being disabled.
        val enabledServices = runCatching {
            Settings.Secure.getString(
                contentResolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            )
        }.getOrNull()
        // Matches the "package/ClassName" component entry by substring within the colon-separated
        // setting value.
        if (enabledServices?.contains(packageName + "/" + EdgeService::class.java.name) == true) {
            // A null intent gives null and a missing extra gives 0, and neither matches a branch,
            // so nothing is changed.
            when (intent?.getIntExtra("dir", 0)) {
                1 -> {
                    // Any orientation other than portrait, including undefined, selects the
                    // landscape settings.
                    val portrait =
                        resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

                    val topSettings = if (portrait) {
                        configProvider.leftPortrait
                    } else {
                        configProvider.leftLandscape
                    }

                    // In sharing mode only the left setting for this orientation is flipped.
                    if (configProvider.isSharing) {
                        topSettings.isEnabled = !topSettings.isEnabled
                    } else {
                        val vertical =
                            when {
                                configProvider.isSharing && portrait -> {
                                    configProvider.leftPortrait
                                }
                                configProvider.isSharing && !portrait -> {
                                    configProvider.leftLandscape
                                }
                                else -> {
                                    if (portrait)
                                        // Outside sharing mode the second setting is the active
                                        // side for the current orientation.
                                        configProvider.activePortraitSide
                                    else configProvider.activeLandscapeSide
                                }
                            }

                        when {
                            // Successive starts step the pair (left, side) through a four-state
                            // cycle: (off,off) goes to (on,off), then (on,on), then (off,on), then
                            // back to (off,off).
                            topSettings.isEnabled && vertical.isEnabled -> {
                                topSettings.isEnabled = false
                            }
                            topSettings.isEnabled -> {
                                vertical.isEnabled = true
                            }
                            vertical.isEnabled -> {
                                vertical.isEnabled = false
                            }

                            else -> {
                                topSettings.isEnabled = !topSettings.isEnabled
                            }
                        }
                    }
                }

                // Same flow as direction 1, but it uses the top settings and the active vertical
                // setting for the current orientation.
                2 -> {
                    val portrait =
                        resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

                    val topSettings = if (portrait) {
                        configProvider.topPortrait
                    } else {
                        configProvider.topLandscape
                    }

                    if (configProvider.isSharing) {
                        topSettings.isEnabled = !topSettings.isEnabled
                    } else {
                        val vertical =
                            when {
                                configProvider.isSharing && portrait -> {
                                    configProvider.topPortrait
                                }
                                configProvider.isSharing && !portrait -> {
                                    configProvider.topLandscape
                                }
                                else -> {
                                    if (portrait)
                                        configProvider.activePortraitVertical
                                    else configProvider.activeLandscapeVertical
                                }
                            }

                        when {
                            topSettings.isEnabled && vertical.isEnabled -> {
                                topSettings.isEnabled = false
                            }
                            topSettings.isEnabled -> {
                                vertical.isEnabled = true
                            }
                            vertical.isEnabled -> {
                                vertical.isEnabled = false
                            }

                            else -> {
                                topSettings.isEnabled = !topSettings.isEnabled
                            }
                        }
                    }
                }
            }
        }

        // If the process is killed, the service is not recreated; each toggle needs a new start.
        return START_NOT_STICKY
    }

}
