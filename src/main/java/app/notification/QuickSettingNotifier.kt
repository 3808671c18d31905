/*
 * Builds the two actions of a quick-setting notification and the state bundles that describe them.
 * Each action's label names two edges and bolds each edge whose SettingsStore is enabled, and
 * tapping it starts QuickSettingNotificationService with a "dir" extra of 1 or 2. The stores come
 * from the "ConfigProvider" OverlaySettings service for the current orientation, and when
 * isSharing() is true the second store is the first one again. Every member is lazy, so leftAction
 * and rightAction keep the orientation and states they saw on first access, and baseBuilder adds
 * them only once.
 */
package app.notification

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import app.overlay.settings.OverlaySettings
import app.settings.SettingsStore
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.alnevex.edgetouch.R
import com.alnevex.edgetouch.notification.QuickSettingNotificationService

@SuppressLint("WrongConstant")
class QuickSettingNotifier(@JvmField val context: Context) {

    val compatManager by lazy {
        NotificationManagerCompat.from(context)
    }

    /**
     * Exposed as the Lazy object itself rather than as a delegate, so callers read
     * notificationManager.value.
     */
    @JvmField
    val notificationManager = lazy(LazyThreadSafetyMode.NONE) {
        context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
    val configProvider by lazy(LazyThreadSafetyMode.NONE) {
        // Fetched by a custom service name from the application context; the cast throws if that
        // service is not an OverlaySettings.
        context.applicationContext.getSystemService("ConfigProvider") as OverlaySettings
    }
    /**
     * Each build*Extras call writes into and returns one of these shared bundles, so a bundle
     * handed out earlier shows the latest values after the next call.
     */
    private val emptyBundle by lazy { Bundle(2) }
    private val stateBundle by lazy { Bundle(2) }

    /**
     * Uses channel id "1" and adds the left action before the right. Reading leftAction and
     * rightAction here fixes their labels and states.
     */
    val baseBuilder by lazy {
        NotificationCompat.Builder(context, "1").apply {
            leftAction?.let { addAction(it) }
            rightAction?.let { addAction(it) }
        }
    }

    val leftAction by lazy {
        val content = buildLeftLabel(
            isPortrait = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        )
        val intent = Intent(context, QuickSettingNotificationService::class.java)
        intent.putExtra("dir", 1)
        // Request code 1, against 2 for the right action, keeps the two PendingIntents distinct,
        // because extras alone do not make intents differ. FLAG_UPDATE_CURRENT replaces the extras
        // of an existing matching intent.
        val pendingIntent = PendingIntent.getService(
            context,
            1,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The action has no icon, and its title is the styled label.
        NotificationCompat.Action.Builder(
            null,
            content,
            pendingIntent
        ).apply {
            // The same store states as the label are attached, so later state can be compared with
            // areExtrasEqual.
            val extras = buildLeftExtras(context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            addExtras(extras)
        }.build()
    }
    val rightAction by lazy {
        val content = buildRightLabel(
            isPortrait = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        )
        val intent = Intent(context, QuickSettingNotificationService::class.java)
        intent.putExtra("dir", 2)
        // Request code 2 and "dir" 2 separate this action from the left one.
        val pendingIntent = PendingIntent.getService(
            context,
            2,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        NotificationCompat.Action.Builder(
            null,
            content,
            pendingIntent
        ).apply {
            val extras = buildRightExtras(context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            addExtras(extras)
        }.build()
    }

    /**
     * The label pairs flags and labels crosswise: isSecondActive bolds secondLabel, which is
     * printed first. For example, buildLeftLabel with left on and right off yields "<b>Left</b>
     * Right", where "Left" stands for R.string.left. Flags 0 is legacy HTML mode.
     */
    private fun buildHtmlLabel(isSecondActive: Boolean, secondLabel: String, isFirstActive: Boolean, firstLabel: String): Spanned {
        val first = if (isSecondActive) "<b>$secondLabel</b>" else secondLabel
        val second = if (isFirstActive) "<b>$firstLabel</b>" else firstLabel
        return Html.fromHtml("$first $second", 0)
    }

    fun formatStatusIcon(store: SettingsStore): String {
        return if (store.isEnabled) "✓" else "✕"
    }

    // Missing previous extras count as equal; otherwise both flags must match.
    fun areExtrasEqual(extras1: Bundle?, extras2: Bundle): Boolean {
        if (extras1 == null) {
            return true
        } else {
            // getBoolean returns false for absent keys, so a bundle lacking both keys equals one
            // holding two false values.
            return extras1.getBoolean("first") == extras2.getBoolean("first") &&
                    extras1.getBoolean("second") == extras2.getBoolean("second")
        }
    }

    fun buildLeftLabel(isPortrait: Boolean): Spanned {
        val leftLabel = context.getString(R.string.left)
        val configProvider = this.configProvider
        val leftStore = if (isPortrait) configProvider.getLeftPortrait() else configProvider.getLeftLandscape()
        val rightLabel = context.getString(R.string.right)
        // With sharing on, both names take the same state and are bold together. Otherwise the
        // second state comes from the orientation's active side store.
        val rightStore = if (configProvider.isSharing()) {
            leftStore
        } else if (!isPortrait) {
            configProvider.getActiveLandscapeSide()
        } else {
            configProvider.getActivePortraitSide()
        }
        return buildHtmlLabel(leftStore.isEnabled, leftLabel, rightStore.isEnabled, rightLabel)
    }

    /**
     * Uses the same store choice as buildLeftLabel, so for one orientation the extras match the
     * bolding in the label.
     */
    fun buildLeftExtras(isPortrait: Boolean): Bundle {
        val configProvider = this.configProvider
        val leftStore = if (isPortrait) configProvider.getLeftPortrait() else configProvider.getLeftLandscape()
        val rightStore = if (configProvider.isSharing()) {
            leftStore
        } else if (!isPortrait) {
            configProvider.getActiveLandscapeSide()
        } else {
            configProvider.getActivePortraitSide()
        }
        return emptyBundle.apply {
            putBoolean("first", leftStore.isEnabled)
            putBoolean("second", rightStore.isEnabled)
        }
    }

    /**
     * Mirrors buildLeftLabel with the top store and the orientation's active vertical store.
     */
    fun buildRightLabel(isPortrait: Boolean): Spanned {
        val topLabel = context.getString(R.string.top)
        val configProvider = this.configProvider
        val topStore = if (isPortrait) configProvider.getTopPortrait() else configProvider.getTopLandscape()
        val bottomLabel = context.getString(R.string.bottom)
        val bottomStore = if (configProvider.isSharing()) {
            topStore
        } else if (!isPortrait) {
            configProvider.getActiveLandscapeVertical()
        } else {
            configProvider.getActivePortraitVertical()
        }
        return buildHtmlLabel(topStore.isEnabled, topLabel, bottomStore.isEnabled, bottomLabel)
    }

    /**
     * Mirrors buildLeftExtras, but it writes into stateBundle, not emptyBundle.
     */
    fun buildRightExtras(isPortrait: Boolean): Bundle {
        val configProvider = this.configProvider
        val topStore = if (isPortrait) configProvider.getTopPortrait() else configProvider.getTopLandscape()
        val bottomStore = if (configProvider.isSharing()) {
            topStore
        } else if (!isPortrait) {
            configProvider.getActiveLandscapeVertical()
        } else {
            configProvider.getActivePortraitVertical()
        }
        return stateBundle.apply {
            putBoolean("first", topStore.isEnabled)
            putBoolean("second", bottomStore.isEnabled)
        }
    }
}
