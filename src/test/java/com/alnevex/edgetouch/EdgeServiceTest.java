/*
 * Robolectric tests for EdgeService, the accessibility service that places four edge strips as
 * overlay windows. It hides, shortens, colours and notifies based on the settings and the current
 * window list. Each test sets the settings first; connect() then creates the service, gives it a
 * fake window list and lets its refresh run. Window events queue a refresh on the worker looper,
 * which then updates the views on the main looper; refresh() and settled() advance the two loopers
 * in that order, so assertions read laid-out views. Expected positions are in pixels of a 1080 by
 * 2400 screen.
 */
package com.alnevex.edgetouch;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.accessibility.AccessibilityWindowInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.*;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.*;
import android.provider.Settings;
import android.text.*;
import android.view.*;
import android.view.accessibility.*;
import androidx.core.app.NotificationCompat;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.*;
import app.drawable.GradientShaderFactory;
import app.overlay.settings.OverlaySettings;
import app.settings.SettingsStore;
import com.alnevex.edgetouch.notification.QuickSettingNotificationService;

/** EdgeService on a 1080x2400 portrait screen, its worker thread and the main looper driven by the clock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class EdgeServiceTest {
    Application app;
    OverlaySettings cfg;
    SettingsStore left;
    Looper worker;
    ServiceController<EdgeService> controller;
    EdgeService s;

    @Before
    public void setUp() {
        // The service must be listed as enabled, because notification actions take effect only
        // while it is, as the last quick-settings test shows.
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.alnevex.edgetouch/" + EdgeService.class.getName());
        cfg = (OverlaySettings) app.getSystemService("ConfigProvider");
        // Every test starts from a left portrait strip 40 px thick, 30% of the height long, at
        // position 80. The expected values place it at x 0, y 480, 40 by 720 px.
        left = cfg.getLeftPortrait();
        left.setWidth(40);
        left.setHeight(30);
        left.setPosition(80);
        // The worker looper is the one behind the app-wide "edge-touch-thread" Handler. The burst
        // test counts the service's pending refreshes in this looper's queue.
        worker = ((Handler) app.getSystemService("edge-touch-thread")).getLooper();
    }

    /**
     * Builds a window of the given type and screen bounds. A package name is attached through a
     * root node, which is how the avoided-app checks learn which app a window belongs to.
     */
    static AccessibilityWindowInfo window(int type, Rect bounds, String pkg) {
        AccessibilityWindowInfo w = AccessibilityWindowInfo.obtain();
        shadowOf(w).setType(type);
        shadowOf(w).setBoundsInScreen(bounds);
        if (pkg != null) {
            AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
            root.setPackageName(pkg);
            shadowOf(w).setRoot(root);
        }
        return w;
    }

    void connect(AccessibilityWindowInfo... windows) {
        controller = Robolectric.buildService(EdgeService.class).create();
        s = controller.get();
        shadowOf(s).setWindows(Arrays.asList(windows));
        // onServiceConnected is called directly after create, so the strips are added with the
        // fake windows already in place.
        s.onServiceConnected();
        refresh();
    }

    /** New windows: an event, the refresh 400 ms later, the views 200 ms after that. */
    void windows(AccessibilityWindowInfo... windows) {
        shadowOf(s).setWindows(Arrays.asList(windows));
        s.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOWS_CHANGED));
        refresh();
    }

    /**
     * Advances the worker clock 400 ms to run the delayed refresh, then the main clock 200 ms to
     * apply its view changes. Running the main looper first would miss them.
     */
    void refresh() {
        shadowOf(worker).idleFor(Duration.ofMillis(400));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** A settings change refreshes at once (no delay). */
    void settled() {
        // Runs only the work already due on each looper, without moving the clock. This is enough
        // because settings changes post without delay.
        shadowOf(worker).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns x, y, width, height and visibility, so one array comparison checks placement and
     * visibility together.
     */
    static int[] at(View v) {
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
        return new int[]{p.x, p.y, p.width, p.height, v.getVisibility()};
    }

    static int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    int leftShown() {
        return s.getLeftEdgeView().getVisibility();
    }

    Notification posted() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** A 63 px navigation bar along the bottom, which the window bounds already cover. */
    @Implements(className = "android.window.WindowMetricsController", isInAndroidSdk = false)
    public static class NavigationBar {
        @RealObject Object real;

        /**
         * Keeps the real window bounds but reports a 63 px navigation bar inset at the bottom. The
         * bottom strip is expected at y 2370, which is 2400 minus its 30 px, so the inset is not
         * subtracted a second time.
         */
        @Implementation
        protected WindowMetrics getCurrentWindowMetrics() {
            // The reflector with @Direct calls the real method rather than this shadow, so the
            // call does not recurse.
            Rect bounds = reflector(Metrics.class, real).getCurrentWindowMetrics().getBounds();
            return new WindowMetrics(bounds, new WindowInsets.Builder()
                    .setInsetsIgnoringVisibility(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 63)).build());
        }

        @ForType(className = "android.window.WindowMetricsController")
        interface Metrics {
            @Direct WindowMetrics getCurrentWindowMetrics();
        }
    }

    @Test
    @Config(shadows = NavigationBar.class)
    public void stripsArePlacedFromTheSettingsAndFollowEventsSharingAndRotation() {
        // Sharing off makes the right portrait store active, set here to 60 px thick and 50% long.
        // Top portrait is enabled at 30 px thick and 50% wide, at position 75.
        cfg.setSharing(false);
        cfg.getActivePortraitSide().setWidth(60);
        cfg.getActivePortraitSide().setHeight(50);
        SettingsStore top = cfg.getTopPortrait();
        top.setEnabled(true);
        top.setWidth(30);
        top.setHeight(50);
        top.setPosition(75);
        connect();
        ShadowWindowManagerImpl wm = Shadow.extract(s.getWindowManager());
        // Four distinct views are added, one per edge, even though the bottom one is GONE.
        assertEquals(4, new HashSet<>(wm.getViews()).size());
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, ((WindowManager.LayoutParams) s.getLeftEdgeView().getLayoutParams()).type);
        // The expected numbers fit length = height% of the edge and offset = (100 − position)% of
        // it. Left: 720 of 2400 at y 480 for position 80. Right: 1200 at y 0 for the default
        // position 100, with x = 1080 − 60. Top: 540 of 1080 at x 270 for position 75.
        assertArrayEquals(new int[]{0, 480, 40, 720, VISIBLE}, at(s.getLeftEdgeView()));
        assertArrayEquals(new int[]{1020, 0, 60, 1200, VISIBLE}, at(s.getRightEdgeView()));
        assertArrayEquals(new int[]{270, 0, 540, 30, VISIBLE}, at(s.getTopEdgeView()));
        assertEquals(GONE, s.getBottomEdgeView().getVisibility());

        // A burst of events leaves one pending refresh.
        for (int i = 0; i < 3; i++) s.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        // Three events in a row leave one message queued on the worker, so repeated events do not
        // stack refreshes.
        assertEquals(1, ((ShadowPausedMessageQueue) Shadow.extract(worker.getQueue())).internalGetSize());

        // With sharing on, the right and bottom strips copy left and top. The right strip moves to
        // x 1040 with the left strip's size, the bottom strip sits at 2400 − 30, and no view is
        // added or removed.
        cfg.setSharing(true);
        settled();
        assertArrayEquals(new int[]{1040, 480, 40, 720, VISIBLE}, at(s.getRightEdgeView()));
        assertArrayEquals(new int[]{270, 2370, 540, 30, VISIBLE}, at(s.getBottomEdgeView()));
        assertEquals(4, new HashSet<>(wm.getViews()).size());

        SettingsStore land = cfg.getLeftLandscape();
        land.setEnabled(true);
        land.setHeight(50);
        land.setPosition(50);
        // Switching to landscape and passing the new configuration makes the touch width the long
        // side, 2400. The landscape left store, at 50% and position 50, gives 540 px at y 540 out
        // of 1080, with the store's default thickness.
        RuntimeEnvironment.setQualifiers("+land");
        s.onConfigurationChanged(app.getResources().getConfiguration());
        refresh();
        assertEquals(2400, s.touchWidth);
        assertArrayEquals(new int[]{0, 540, land.getThickness(), 540, VISIBLE}, at(s.getLeftEdgeView()));
    }

    @Test
    public void stripColourShowsOnlyWhenAskedAndUnbindRemovesTheStrips() {
        connect();
        // The strip stays transparent until setVisible(true); then mode, offset, color and index
        // become alpha, red, green and blue.
        assertEquals(0, color(s.getLeftEdgeView()));
        left.setMode(200);
        left.setOffset(10);
        left.setColor(20);
        left.setIndex(30);
        left.setVisible(true);
        settled();
        int argb = Color.argb(200, 10, 20, 30);
        assertEquals(argb, color(s.getLeftEdgeView()));
        assertEquals(argb, color(s.getRightEdgeView())); // sharing
        assertEquals(0, color(s.getTopEdgeView()));
        // While configuring, a strip shows colour even with visible off. Top portrait's defaults
        // give argb(255, 150, 0, 0).
        cfg.setConfiguring(true);
        settled();
        assertEquals(Color.argb(255, 150, 0, 0), color(s.getTopEdgeView()));

        // A scale with verbose on switches the background to a PaintDrawable with a gradient
        // shader, which runs right to left on the right strip.
        left.setScale(0.5f);
        left.setVerbose(true);
        settled();
        GradientShaderFactory g = (GradientShaderFactory) ((PaintDrawable) s.getRightEdgeView().getBackground()).getShaderFactory();
        assertEquals(argb, g.color);
        assertEquals(0.5f, g.alpha, 0f);
        assertEquals(GradientDrawable.Orientation.RIGHT_LEFT, g.orientation);
        // A diagonal runs from its first corner to the opposite one: top right to bottom left.
        Shader diagonal = new GradientShaderFactory(1f, argb, GradientDrawable.Orientation.TR_BL).resize(100, 50);
        float[] ends = new float[4];
        for (int i = 0; i < 4; i++) ends[i] = ReflectionHelpers.getField(diagonal, new String[]{"mX0", "mY0", "mX1", "mY1"}[i]);
        assertArrayEquals(new float[]{100, 0, 0, 50}, ends, 0f);

        // Unbinding while a refresh waits on the worker and another on the main thread.
        cfg.setConfiguring(false);
        // Idling only the worker leaves the configuring change's view update waiting on the main
        // looper, and the event queues another refresh on the worker. Both run after unbind and
        // must not add any strip back.
        shadowOf(worker).idle();
        s.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOWS_CHANGED));
        controller.unbind();
        refresh();
        for (View v : new View[]{s.getLeftEdgeView(), s.getRightEdgeView(), s.getTopEdgeView(), s.getBottomEdgeView()}) {
            assertNull(v.getParent());
        }
    }

    /**
     * Html.toHtml writes a bold span as <b>, so a title can be checked for which edge is bold.
     */
    static String html(CharSequence label) {
        return Html.toHtml((Spanned) label, 0);
    }

    @Test
    public void quickSettingsNotificationIsPostedOnceAndCancelledWhenOff() {
        // Sharing is off, right portrait off and top portrait on, so the titles show Left and Top
        // in bold: the enabled edge of each pair.
        cfg.setSharing(false);
        cfg.getActivePortraitSide().setEnabled(false);
        cfg.getTopPortrait().setEnabled(true);
        cfg.setQuickSettings(true);
        connect();
        Notification n = posted();
        assertEquals("1", n.getChannelId());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(2, NotificationCompat.getActionCount(n));
        String lr = html(NotificationCompat.getAction(n, 0).title);
        assertTrue(lr, lr.contains("<b>Left</b> Right"));
        String tb = html(NotificationCompat.getAction(n, 1).title);
        assertTrue(tb, tb.contains("<b>Top</b> Bottom"));
        // The bubble intent opens BubbleActivity, and the notification's shortcut id matches the
        // published dynamic shortcut.
        Intent bubble = shadowOf(n.getBubbleMetadata().getIntent()).getSavedIntent();
        assertEquals(BubbleActivity.class.getName(), bubble.getComponent().getClassName());
        assertEquals("121", n.getShortcutId());
        assertEquals("121", app.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0).getId());

        // A window refresh leaves the same Notification object posted. Turning quick settings off
        // cancels it.
        windows();
        assertSame(n, posted());
        cfg.setQuickSettings(false);
        settled();
        assertNull(posted());
    }

    /** Sends the notification's action as the system does and runs the service start it asks for. */
    void tap(int action) throws Exception {
        // Sending the action's PendingIntent makes Robolectric record a service start whose "dir"
        // is the action index plus one. That Intent is then run through
        // QuickSettingNotificationService by hand.
        NotificationCompat.getAction(posted(), action).actionIntent.send();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(action + 1, start.getIntExtra("dir", 0));
        Robolectric.buildService(QuickSettingNotificationService.class, start).create().startCommand(0, 1);
        settled();
    }

    /** The enabled flags the posted action carries, "10" for first on, second off. */
    String shown(int action) {
        Bundle b = NotificationCompat.getAction(posted(), action).getExtras();
        return (b.getBoolean("first") ? "1" : "0") + (b.getBoolean("second") ? "1" : "0");
    }

    @Test
    public void notificationActionsStepTheEdgesWhileTheServiceIsEnabled() throws Exception {
        cfg.setSharing(false);
        cfg.setQuickSettings(true);
        connect();
        // Each tap on the left/right action steps 11, 01, 00, 10 and back to 11. Top/bottom starts
        // at 00, both off, and steps 10, 11, 01, 00. With sharing on, a tap from 11 goes to 00.
        // Once the service is no longer listed as enabled, taps leave both actions unchanged.
        String lr = shown(0), tb = shown(1);
        for (int i = 0; i < 4; i++) {
            tap(0);
            lr += " " + shown(0);
            tap(1);
            tb += " " + shown(1);
        }
        assertEquals("11 01 00 10 11", lr);
        assertEquals("00 10 11 01 00", tb);

        cfg.setSharing(true);
        settled();
        tap(0);
        assertEquals("00", shown(0));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        tap(0);
        tap(1);
        assertEquals("00 00", shown(0) + " " + shown(1));
    }

    @Test
    public void stripUnderSystemWindowOrOverAvoidedAppIsHidden() {
        // Sharing (the default) puts the left strip (0..40 x 480..1200) on the right too.
        connect(window(TYPE_SYSTEM, new Rect(0, 0, 200, 1300), null));
        // The system window covers 0..200 by 0..1300, over the left strip but not the right strip
        // at x 1040. The left strip stays visible until setPaused(true) and then hides alone. A
        // system window ending at 1000 covers the strip only in part, so it shows again.
        assertEquals(VISIBLE, leftShown());
        left.setPaused(true);
        settled();
        assertEquals(GONE, leftShown());
        assertEquals(VISIBLE, s.getRightEdgeView().getVisibility());
        windows(window(TYPE_SYSTEM, new Rect(0, 0, 200, 1000), null));
        assertEquals(VISIBLE, leftShown());

        Rect full = new Rect(0, 0, 1080, 2400);
        // setName lists an app, and a full-screen window of that app hides both strips. In split
        // screen the game's upper half, 0..1300, covers the strip at 480..1200 and hides it, while
        // a full-screen mail window shows it.
        left.setName("com.example.game");
        windows(window(TYPE_APPLICATION, full, "com.example.game"));
        assertEquals(GONE, leftShown());
        assertEquals(GONE, s.getRightEdgeView().getVisibility());
        // Split screen: the game's half, listed first, holds the strip; the mail's half is below.
        windows(window(TYPE_APPLICATION, new Rect(0, 0, 1080, 1300), "com.example.game"),
                window(TYPE_APPLICATION, new Rect(0, 1300, 1080, 2400), "com.example.mail"));
        assertEquals(GONE, leftShown());
        windows(window(TYPE_APPLICATION, full, "com.example.mail"));
        assertEquals(VISIBLE, leftShown());
        // setShown(false) reverses the rule: the strip now hides over the mail app and shows over
        // the listed game and over this app's own window.
        left.setShown(false);
        settled();
        assertEquals(GONE, leftShown());
        windows(window(TYPE_APPLICATION, full, "com.example.game"));
        assertEquals(VISIBLE, leftShown());
        windows(window(TYPE_APPLICATION, full, "com.alnevex.edgetouch"));
        assertEquals(VISIBLE, leftShown());
    }

    @Test
    public void keyboardCutsTheStripAndWithoutOneTheStripsKeepTheirSize() {
        SettingsStore top = cfg.getTopPortrait();
        top.setEnabled(true);
        top.setWidth(30);
        // A keyboard whose top is at 1000 cuts the strip from 480..1200 to 480..1000, a height of
        // 520. A keyboard from 400 starts above the strip, so the strip hides. With no keyboard
        // the strip is 720 again, and the top strip keeps its 30 px.
        connect(window(TYPE_INPUT_METHOD, new Rect(0, 1000, 1080, 2400), null));
        assertArrayEquals(new int[]{0, 480, 40, 520, VISIBLE}, at(s.getLeftEdgeView()));
        windows(window(TYPE_INPUT_METHOD, new Rect(0, 400, 1080, 2400), null));
        assertEquals(GONE, leftShown());
        windows();
        assertArrayEquals(new int[]{0, 480, 40, 720, VISIBLE}, at(s.getLeftEdgeView()));
        assertEquals(30, at(s.getTopEdgeView())[3]);
        // With setKeyboard(false), the same keyboard no longer shortens the strip.
        left.setKeyboard(false);
        windows(window(TYPE_INPUT_METHOD, new Rect(0, 1000, 1080, 2400), null));
        assertArrayEquals(new int[]{0, 480, 40, 720, VISIBLE}, at(s.getLeftEdgeView()));
    }
}
