/*
 * Provides app-wide objects and moves old settings forward once at startup. getSystemService
 * answers two custom names with lazily built, per-process singletons, an OverlaySettings sized
 * from the display and a Handler on a background thread, and passes every other name to the
 * platform. onCreate registers the notification channel, then copies values stored under legacy
 * preference keys into that OverlaySettings and deletes the keys. onTerminate stops the background
 * looper.
 */
package com.alnevex.edgetouch;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import app.overlay.prefs.PreferencesHolder;
import app.overlay.settings.OverlaySettings;
import app.overlay.settings.SharedOverlaySettings;
import androidx.core.app.NotificationManagerCompat;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EdgeApplication extends Application {
    /**
     * Built on the first "ConfigProvider" lookup, or in onCreate if that comes first; every later
     * lookup returns that same instance.
     */
    public final Lazy configLazy = LazyKt.lazy(new ScreenConfigFactory());
    /**
     * The background thread is only started when this lazy is first read.
     */
    public final Lazy handlerLazy = LazyKt.lazy(HandlerThreadFactory.instance);

    @Override
    public Object getSystemService(String name) {
        // Any code holding this context can fetch these two objects by name through
        // getSystemService.
        if (Intrinsics.areEqual("ConfigProvider", name)) {
            return this.configLazy.getValue();
        } else if (Intrinsics.areEqual("edge-touch-thread", name)) {
            return this.handlerLazy.getValue();
        }
        return super.getSystemService(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Notification channels exist only from API 26; channel "1" has low importance and shows
        // no badge.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("1", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            if (Build.VERSION.SDK_INT >= 26) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Move values stored under legacy keys into the per-edge settings
        PreferencesHolder preferencesHolder = new PreferencesHolder(this, (OverlaySettings) this.configLazy.getValue());
        SharedPreferences.Editor editor = preferencesHolder.getPrefs().edit();
        // Each block runs only when its key is present and removes it, so after the batch is
        // applied, later launches skip the whole migration.
        if (preferencesHolder.getPrefs().contains("size")) {
            // The default is never used because the key is known to exist; the one width goes to
            // the left and active side edges in both orientations.
            int portraitWidthPercentage = preferencesHolder.getPrefs().getInt("size", 50);
            preferencesHolder.config.getLeftPortrait().setWidth(portraitWidthPercentage);
            preferencesHolder.config.getLeftLandscape().setWidth(portraitWidthPercentage);
            preferencesHolder.config.getActivePortraitSide().setWidth(portraitWidthPercentage);
            preferencesHolder.config.getActiveLandscapeSide().setWidth(portraitWidthPercentage);

            editor.remove("size");
        }
        if (preferencesHolder.getPrefs().contains("keyboard")) {
            // The old single flag only reaches the two portrait edges.
            boolean leftKeyboard = preferencesHolder.getPrefs().getBoolean("keyboard", true);
            preferencesHolder.config.getLeftPortrait().setKeyboard(leftKeyboard);
            preferencesHolder.config.getActivePortraitSide().setKeyboard(leftKeyboard);

            editor.remove("keyboard");
        }
        if (preferencesHolder.getPrefs().contains("landscape")) {
            // Turns both landscape side edges on or off together.
            boolean onForLandscape = preferencesHolder.getPrefs().getBoolean("landscape", false);
            preferencesHolder.config.getLeftLandscape().setEnabled(onForLandscape);
            preferencesHolder.config.getActiveLandscapeSide().setEnabled(onForLandscape);

            editor.remove("landscape");
        }
        if (preferencesHolder.getPrefs().contains("left_landscape_enabled")) {
            boolean onForLandscape = preferencesHolder.getPrefs().getBoolean("left_landscape_enabled", false);
            // The left_landscape_* keys feed the top landscape edge, and the right_landscape_*
            // keys feed the active landscape vertical edge.
            preferencesHolder.config.getTopLandscape().setEnabled(onForLandscape);

            editor.remove("left_landscape_enabled");
        }
        if (preferencesHolder.getPrefs().contains("right_landscape_enabled")) {
            boolean onForLandscape = preferencesHolder.getPrefs().getBoolean("right_landscape_enabled", false);
            preferencesHolder.config.getActiveLandscapeVertical().setEnabled(onForLandscape);

            editor.remove("right_landscape_enabled");
        }
        if (preferencesHolder.getPrefs().contains("left_landscape_width")) {
            int width = preferencesHolder.getPrefs().getInt("left_landscape_width", 0);
            preferencesHolder.config.getTopLandscape().setWidth(width);
            editor.remove("left_landscape_width");
        }
        if (preferencesHolder.getPrefs().contains("right_landscape_width")) {
            int width = preferencesHolder.getPrefs().getInt("right_landscape_width", 0);
            preferencesHolder.config.getActiveLandscapeVertical().setWidth(width);
            editor.remove("right_landscape_width");
        }
        if (preferencesHolder.getPrefs().contains("left_landscape_height")) {
            int height = preferencesHolder.getPrefs().getInt("left_landscape_height", 100);
            preferencesHolder.config.getTopLandscape().setHeight(height);
            editor.remove("left_landscape_height");
        }
        if (preferencesHolder.getPrefs().contains("right_landscape_height")) {
            int height = preferencesHolder.getPrefs().getInt("right_landscape_height", 100);
            preferencesHolder.config.getActiveLandscapeVertical().setHeight(height);
            editor.remove("right_landscape_height");
        }
        if (preferencesHolder.getPrefs().contains("left_landscape_position")) {
            int height = preferencesHolder.getPrefs().getInt("left_landscape_position", 100);
            preferencesHolder.config.getTopLandscape().setPosition(height);
            editor.remove("left_landscape_position");
        }
        if (preferencesHolder.getPrefs().contains("right_landscape_position")) {
            int height = preferencesHolder.getPrefs().getInt("right_landscape_position", 100);
            preferencesHolder.config.getActiveLandscapeVertical().setPosition(height);
            editor.remove("right_landscape_position");
        }
        if (preferencesHolder.getPrefs().contains("left_keyboard")) {
            // Runs after the "keyboard" block, so when both keys exist, left_keyboard wins for the
            // left portrait edge.
            boolean leftKeyboard = preferencesHolder.getPrefs().getBoolean("left_keyboard", true);
            preferencesHolder.config.getLeftPortrait().setKeyboard(leftKeyboard);
            preferencesHolder.config.getLeftLandscape().setKeyboard(leftKeyboard);

            editor.remove("left_keyboard");
        }
        if (preferencesHolder.getPrefs().contains("right_keyboard")) {
            // Likewise overrides "keyboard" for the active portrait side.
            boolean rightKeyboard = preferencesHolder.getPrefs().getBoolean("right_keyboard", true);
            preferencesHolder.config.getActivePortraitSide().setKeyboard(rightKeyboard);
            preferencesHolder.config.getActiveLandscapeSide().setKeyboard(rightKeyboard);

            editor.remove("right_keyboard");
        }
        // All removals are written in one batch; apply does not wait for the disk write.
        editor.apply();
    }

    @Override
    public void onTerminate() {
        // Reading the lazy here starts the thread if no lookup ever did, and quits it right after.
        Handler h = (Handler) this.handlerLazy.getValue();
        // A null token clears every pending message and runnable, so quitSafely has nothing left
        // to run.
        h.removeCallbacksAndMessages(null);

        try {
            h.getLooper().quitSafely();
        } catch (Throwable t) {
            // The failure is wrapped and dropped, so termination always goes on.
            ResultKt.createFailure(t);
        }

        super.onTerminate();
    }

    private final class ScreenConfigFactory extends Lambda<OverlaySettings> implements Function0<OverlaySettings> {
        ScreenConfigFactory() {
            super(0);
        }

        @Override
        public OverlaySettings invoke() {
            int initialSize = OverlaySettings.INITIAL;

            Context context = EdgeApplication.this;
            // Each size is half the display's pixel count times 0.9, truncated, e.g. widthPixels
            // 1080 gives 540 * 0.9 = 486. The half is taken in integer math, so 1081 also gives
            // 486.
            int portraitWidthDp = (int) ((context.getResources().getDisplayMetrics().widthPixels / 2) * 0.9F);
            int landscapeHeightDp = (int) ((context.getResources().getDisplayMetrics().heightPixels / 2) * 0.9F);
            int portraitHeightDp = (int) ((context.getResources().getDisplayMetrics().heightPixels / 2) * 0.9F);
            // Both width values match, and both height values match; they use the display metrics
            // at the moment of the first lookup.
            int landscapeWidthDp = (int) ((context.getResources().getDisplayMetrics().widthPixels / 2) * 0.9F);

            return new SharedOverlaySettings(
                    context,
                    portraitWidthDp,
                    landscapeHeightDp,
                    portraitHeightDp,
                    landscapeWidthDp
            );
        }
    }
}
