/*
 * An accessibility service keeps four transparent overlay strips along the screen edges in step
 * with settings and screen state. Connecting, configuration changes, every accessibility event and
 * each settings change call scheduleRefresh, which posts a UiUpdateTask to the worker handler
 * tagged with updateToken. createOverlayTask, applyBackground and the two boolean checks supply
 * per-strip placement, visibility and colour logic. Unbinding drops the settings listener, pending
 * messages under both tokens and all four strips.
 */
package com.alnevex.edgetouch

import android.accessibilityservice.AccessibilityService
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import app.overlay.settings.OverlaySettings
import app.edge.listener.UiUpdateTask
import app.settings.SettingsStore
import app.drawable.GradientShaderFactory
import app.notification.QuickSettingNotifier
import kotlin.LazyThreadSafetyMode.NONE

@SuppressLint("WrongConstant")
class EdgeService : AccessibilityService() {
    val configProvider : OverlaySettings by lazy(NONE) { application.getSystemService("ConfigProvider") as OverlaySettings }
    /**
     * Settings changes refresh at once with zero delay and zero duration, unlike the 400 ms and
     * 200 ms defaults.
     */
    val refreshTask : () -> Unit = { this.scheduleRefresh(0, 0) }
    val windowManager : WindowManager by lazy(NONE) { getSystemService(Context.WINDOW_SERVICE) as WindowManager }
    val leftEdgeView : View by lazy { View(this).apply { setBackgroundColor(0) } }
    val rightEdgeView : View by lazy { View(this).apply { setBackgroundColor(0) } }
    val topEdgeView : View by lazy { View(this).apply { setBackgroundColor(0) } }
    val bottomEdgeView : View by lazy { View(this).apply { setBackgroundColor(0) } }
    /**
     * MetricsFactory yields a new, unfilled DisplayMetrics on first access.
     */
    val displayMetrics : DisplayMetrics by lazy(MetricsFactory)
    val workerHandler : Handler by lazy(NONE) { application.getSystemService("edge-touch-thread") as Handler }
    @JvmField
    val mainHandler : Handler = Handler(Looper.getMainLooper())
    @JvmField
    val notifier : Lazy<QuickSettingNotifier> = lazy { QuickSettingNotifier(this) }

    @JvmField
    var bounds : Rect = Rect()
    @JvmField
    var tempBounds : Rect = Rect()
    @JvmField
    var touchWidth : Int = 0
    @JvmField
    var touchHeight : Int = 0

    override fun onServiceConnected() {
        super.onServiceConnected()
        this.scheduleRefresh()
        // The same lambda instance is passed to removeListener in onUnbind, so it must stay a
        // stored field rather than a fresh lambda.
        this.configProvider.addListener(this.refreshTask)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        this.configProvider.removeListener(this.refreshTask)
        workerHandler.apply {
            removeCallbacksAndMessages(updateToken)
            removeCallbacksAndMessages(hideToken)
        }
        // UiUpdateTask posts the strips' update to the main handler under hideToken.
        mainHandler.removeCallbacksAndMessages(hideToken)
        windowManager.apply {
            // Removal failures are swallowed, since removeView throws for a strip that was never
            // added or is already gone.
            arrayOf(leftEdgeView, rightEdgeView, topEdgeView, bottomEdgeView).forEach { runCatching { removeView(it) } }
        }

        return super.onUnbind(intent)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        this.scheduleRefresh()
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        this.scheduleRefresh()
    }

    override fun onInterrupt() {}

    /**
     * A tagged package blocks the strip only when its rect contains the strip bounds and isShown
     * is true; an untagged package or a null appInfo blocks when isShown is false; this app's own
     * package never blocks. For example, tagged rect (0,0,1080,2400), strip (0,100,20,600) and
     * isShown true give true.
     */
    fun isOverlayBlocked(bounds: Rect, settings: SettingsStore, appInfo: Pair<String, Rect>?): Boolean = when {
        appInfo == null -> !settings.isShown
        appInfo.first == "com.alnevex.edgetouch" -> false
        settings.tags.find { it == appInfo.first } != null -> appInfo.second.run { contains(bounds) } && settings.isShown
        else -> !settings.isShown
    }

    /**
     * True only when isKeyboardLocked is set and the bounds have positive height; a zero-height
     * rect counts as no edge.
     */
    fun hasVisibleEdge(config: SettingsStore, bounds: Rect): Boolean = config.isKeyboardLocked && bounds.height() > 0

    fun scheduleRefresh(interval : Long = 400L, duration: Long = 200L) {
        val handler = workerHandler
        val task = UiUpdateTask(this, duration)
        // Only the latest pending refresh is kept
        handler.removeCallbacksAndMessages(updateToken)
        val message = Message.obtain(handler, task)
        message.obj = updateToken
        message.isAsynchronous = true
        // With the defaults the task runs 400 ms from now and receives 200 as its duration.
        handler.sendMessageAtTime(message, SystemClock.uptimeMillis() + interval)
    }

    /**
     * Builds, but does not run, the action that shows or updates one strip; portraitHint is not
     * read. The strip is VISIBLE (0) only when enabled, not blocked, sized above zero on both axes
     * and not flagged as both left and top edge; for example width 0 gives GONE (8).
     */
    fun createOverlayTask(frame: View,
                          portraitHint: String?,
                          x : Int,
                          y : Int,
                          width: Int,
                          height: Int,
                          isEnabled: Boolean,
                          isLeftEdge: Boolean,
                          isTopEdge: Boolean,
                          blocked: Boolean): () -> Unit = {
        val visibility = if (isEnabled && (!isLeftEdge || !isTopEdge) && !blocked && width > 0 && height > 0)
            0
        else
            8

        val layoutParams = frame.layoutParams as WindowManager.LayoutParams? ?: WindowManager.LayoutParams().apply {
            // Accessibility overlay, translucent
            type = 2032
            format = -3
            // Not focusable, laid out in screen, split touch
            flags = 8388872
            if (Build.VERSION.SDK_INT >= 28) {
                this.layoutInDisplayCutoutMode = 1
            }

            this.width = 0
            this.height = 0
            // Top | start
            gravity = 8388659
        }

        layoutParams.run {
            this.y = y
            this.x = x
            this.width = width
            this.height = height
        }

        frame.visibility = visibility

        windowManager.apply {
            fun attempt() = runCatching { addView(frame, layoutParams) }

            // The view is already attached when adding fails
            attempt().onFailure {
                runCatching {
                    updateViewLayout(frame, layoutParams)
                }
            }
        }
    }

    /**
     * The colour comes from config's mode, offset, color and index as alpha, red, green and blue
     * while configuring or once the config is ready, otherwise from defaultColor. In plain mode
     * the background is replaced only when it is not already a ColorDrawable of that colour; in
     * verbose mode a gradient is built from config.scale and the colour.
     */
    fun applyBackground(
        target: View,
        portraitHint: String?,
        defaultColor: Int,
        orientationIndex: GradientDrawable.Orientation,
        config: SettingsStore
    ) {
        var defaultColor = defaultColor
        val configValue = if (configProvider.isConfiguring || config.isReady) Color.argb(
            config.mode,
            config.offset,
            config.color,
            config.index
        ) else null
        val argb = configValue ?: defaultColor

        // Reassigned so the gradient below uses the resolved colour, not the caller's default.
        defaultColor = argb
        val background = target.background

        val isAdvancedStyle = config.isVerbose

        if (isAdvancedStyle || background !is ColorDrawable || background.color != argb) {
            if (!isAdvancedStyle) {
                target.setBackgroundColor(argb)
            } else {
                // Keep the current gradient when it already matches
                val shaderFactory = (background as? PaintDrawable)?.shaderFactory
                // A gradient with the same colour and alpha equal to config.scale is left in
                // place.
                if (shaderFactory is GradientShaderFactory && shaderFactory.color == argb && shaderFactory.alpha == config.scale) {
                    return
                }

                val scaleFactorRgbIndex = config.scale

                PaintDrawable().apply {
                    setShape(RectShape())
                    setShaderFactory(GradientShaderFactory(scaleFactorRgbIndex, defaultColor, orientationIndex))
                    target.background = this
                }

            }
        }
    }

    companion object {
        @JvmField
        val updateToken = Any()

        @JvmField
        val hideToken = Any()
    }
}
