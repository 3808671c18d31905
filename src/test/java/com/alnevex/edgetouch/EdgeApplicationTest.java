/*
 * Robolectric tests for EdgeApplication cover the notification channel and the one-time move of
 * old preference keys done in onCreate. They also cover the app-wide objects served through
 * getSystemService, and the SharedOverlaySettings object with its eight SettingsStore edges. The
 * stores read and write the default SharedPreferences under per-edge keys, so the tests check
 * behaviour by comparing prefs.getAll() with expected maps. Sharing decides which store of each
 * pair is active, and listeners registered on the settings run on each change.
 */
package com.alnevex.edgetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import app.overlay.settings.SharedOverlaySettings;
import app.settings.SettingsStore;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EdgeApplicationTest {
    private final EdgeApplication app = (EdgeApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The same object comes back on each lookup, so changes made through it in a test are the ones
     * the app sees.
     */
    private final SharedOverlaySettings config = (SharedOverlaySettings) app.getSystemService("ConfigProvider");

    @Test
    public void startCreatesTheChannelAndMovesLegacyKeysOnce() {
        // The channel already exists because Robolectric ran onCreate when it created the
        // application.
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("1");
        assertEquals("Edge Touch", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertFalse(channel.canShowBadge());

        // A user of the old version: one width, the portrait keyboard flag, a right-side keyboard
        // flag (applied last, so it wins over "keyboard") and an old left landscape width, whose
        // key equals the new left landscape key without "_2".
        prefs.edit().putInt("size", 30).putBoolean("keyboard", false).putBoolean("right_keyboard", true)
                .putInt("left_landscape_width", 7).putBoolean("left_landscape_enabled", true).commit();
        // Calling onCreate again runs the migration over the old keys written just above.
        app.onCreate();

        for (String legacy : Arrays.asList("size", "keyboard", "right_keyboard", "left_landscape_width", "left_landscape_enabled")) {
            assertFalse(legacy, prefs.contains(legacy));
        }
        // Sharing is on by default, so the active side is the left one.
        assertEquals(30, prefs.getInt("left_portrait_width", 0));
        // The old single width of 30 lands in both left portrait and the new "_2" left landscape
        // key. The old left landscape width of 7 and its enabled flag end up on top landscape,
        // while left landscape stays disabled.
        assertEquals(30, prefs.getInt("left_landscape_width_2", 0));
        assertEquals(30, config.getLeftLandscape().getThickness());
        assertFalse(prefs.contains("right_portrait_width"));
        // "keyboard" false followed by "right_keyboard" true leaves true on both left keyboard
        // flags.
        assertTrue(prefs.getBoolean("left_portrait_keyboard", false));
        assertTrue(prefs.getBoolean("left_landscape_keyboard", false));
        assertEquals(7, config.getTopLandscape().getThickness());
        assertTrue(config.getTopLandscape().isEnabled());
        assertFalse(config.getLeftLandscape().isEnabled());

        // The user changes a value afterwards: a second start keeps everything as it is.
        config.getLeftPortrait().setWidth(44);
        // A copy of every stored value taken before the second start. Equality afterwards shows
        // the migration does nothing once the old keys are gone and does not overwrite the width
        // of 44.
        Map<String, ?> before = new HashMap<>(prefs.getAll());
        app.onCreate();
        assertEquals(before, prefs.getAll());
    }

    @Test
    public void systemServicesAreAppWideAndTheThreadStopsOnTerminate() {
        assertSame(config, app.getSystemService("ConfigProvider"));
        // The worker Handler is served under "edge-touch-thread", one instance per app, running on
        // its own looper rather than the main one. Idling that looper's shadow runs the posted
        // task.
        Handler handler = (Handler) app.getSystemService("edge-touch-thread");
        assertSame(handler, app.getSystemService("edge-touch-thread"));
        assertNotSame(Looper.getMainLooper(), handler.getLooper());
        boolean[] ran = new boolean[1];
        handler.post(() -> ran[0] = true);
        shadowOf(handler.getLooper()).idle();
        assertTrue(ran[0]);

        // onTerminate stops the worker looper, after which post returns false.
        app.onTerminate();
        assertFalse(handler.post(() -> { }));
    }

    @Test
    public void sharingSelectsTheActiveStoresAlsoAfterReload() {
        // Nothing stored: sharing, so left and top are active.
        assertTrue(config.isSharing());
        assertActive(true);

        // A sync import writes the flag behind the object's back: only reload() follows it.
        prefs.edit().putBoolean("sharing", false).commit();
        // Writing "sharing" straight into the preferences does not change the active stores until
        // reload() reads it again. setSharing writes the key and switches at once.
        assertActive(true);
        config.reload();
        assertActive(false);

        config.setSharing(true);
        assertTrue(prefs.getBoolean("sharing", false));
        assertActive(true);
        prefs.edit().putBoolean("sharing", false).commit();
        config.reload();
        assertFalse(config.isSharing());
        assertActive(false);
    }

    /**
     * Sharing on selects the left and top stores for sides and verticals in both orientations;
     * sharing off selects right and bottom. assertSame checks the exact objects, not equal values.
     */
    private void assertActive(boolean sharing) {
        assertSame(sharing ? config.leftPortrait : config.rightPortrait, config.getActivePortraitSide());
        assertSame(sharing ? config.leftLandscape : config.rightLandscape, config.getActiveLandscapeSide());
        assertSame(sharing ? config.topPortrait : config.bottomPortrait, config.getActivePortraitVertical());
        assertSame(sharing ? config.topLandscape : config.bottomLandscape, config.getActiveLandscapeVertical());
    }

    @Test
    public void anEdgeReadsDefaultsAndRoundTripsThroughItsOwnKeys() {
        // Enabled by default: left/right portrait and top/bottom landscape only.
        assertTrue(config.leftPortrait.isEnabled() && config.rightPortrait.isEnabled());
        assertTrue(config.topLandscape.isEnabled() && config.bottomLandscape.isEnabled());
        assertFalse(config.leftLandscape.isEnabled() || config.rightLandscape.isEnabled());
        assertFalse(config.topPortrait.isEnabled() || config.bottomPortrait.isEnabled());

        SettingsStore edge = config.rightLandscape;
        // Right landscape defaults: size is 90% of half the display height in pixels. The timeout
        // equals size, and the thickness is 5% of it truncated to int; the other values are fixed
        // numbers.
        int size = (int) ((app.getResources().getDisplayMetrics().heightPixels / 2) * 0.9F);
        assertEquals(size, edge.getTimeout());
        assertEquals((int) (size * 0.05), edge.getThickness());
        assertEquals(Arrays.asList(100, 100, 255, 150, 0, 0),
                Arrays.asList(edge.length(), edge.getPosition(), edge.getMode(), edge.getOffset(), edge.getColor(), edge.getIndex()));
        assertEquals(1f, edge.getScale(), 0f);
        assertTrue(edge.isKeyboardLocked() && edge.isShown());
        assertFalse(edge.isPaused() || edge.isReady() || edge.isVerbose());
        assertEquals(Collections.emptySet(), edge.getTags());

        edge.setEnabled(true);
        edge.setWidth(12);
        edge.setHeight(60);
        edge.setPosition(40);
        edge.setKeyboard(false);
        edge.setPaused(true);
        edge.setVisible(true);
        edge.setVerbose(true);
        edge.setShown(false);
        edge.setMode(200);
        edge.setOffset(10);
        edge.setColor(20);
        edge.setIndex(30);
        edge.setScale(0.5f);
        edge.setName("a.b");
        edge.setName("c.d");
        edge.setLabel("a.b");

        // The expected map ties setters to keys. Width, height, position and enabled keys carry
        // "_2"; setMode, setOffset, setColor and setIndex write alpha, red, green and blue;
        // setScale writes gradient_length; the second setName replaces the first in the
        // avoidable_apps set. setLabel adds no key, since the map holds nothing else.
        Map<String, Object> expected = new HashMap<>();
        expected.put("right_landscape_enabled_2", true);
        expected.put("right_landscape_width_2", 12);
        expected.put("right_landscape_height_2", 60);
        expected.put("right_landscape_position_2", 40);
        expected.put("right_landscape_keyboard", false);
        expected.put("right_landscape_avoid_system_ui", true);
        expected.put("right_landscape_showing", true);
        expected.put("right_landscape_gradient", true);
        expected.put("right_landscape_avoidable_include_or_exclude_avoidable_apps", false);
        expected.put("right_landscape_alpha", 200);
        expected.put("right_landscape_red", 10);
        expected.put("right_landscape_green", 20);
        expected.put("right_landscape_blue", 30);
        expected.put("right_landscape_gradient_length", 0.5f);
        expected.put("right_landscape_avoidable_apps", new HashSet<>(Collections.singleton("c.d")));
        assertEquals(expected, prefs.getAll());

        assertTrue(edge.isEnabled() && edge.isPaused() && edge.isReady() && edge.isVerbose());
        assertFalse(edge.isKeyboardLocked() || edge.isShown());
        assertEquals(Arrays.asList(12, 60, 40, 200, 10, 20, 30),
                Arrays.asList(edge.getThickness(), edge.length(), edge.getPosition(), edge.getMode(), edge.getOffset(), edge.getColor(), edge.getIndex()));
        assertEquals(0.5f, edge.getScale(), 0f);
        assertEquals(Collections.singleton("c.d"), edge.getTags());
        // No other edge reads these keys; top landscape keeps the plain names.
        assertFalse(config.leftLandscape.isEnabled() || config.rightPortrait.isPaused());
        // Left landscape and right portrait read back unchanged, so no other edge picked up these
        // keys. Top landscape writes "top_landscape_width" with no suffix.
        config.topLandscape.setWidth(9);
        assertEquals(9, prefs.getInt("top_landscape_width", 0));

        // reset() removes the edge's stored app set, so its tags read back as an empty set.
        edge.reset();
        assertFalse(prefs.contains("right_landscape_avoidable_apps"));
        assertEquals(Collections.emptySet(), edge.getTags());
    }

    @Test
    public void everyListenerRunsOncePerChangeUntilRemoved() {
        int[] runs = new int[2];
        Function0<Unit> first = () -> { runs[0]++; return Unit.INSTANCE; };
        Function0<Unit> second = () -> { runs[1]++; return Unit.INSTANCE; };
        // Adding the same function twice registers it once, so a single settings change runs it
        // one time.
        config.addListener(first);
        config.addListener(first);
        config.addListener(second);

        config.getTopPortrait().setHeight(50);
        assertEquals(1, runs[0]);
        assertEquals(1, runs[1]);

        // Each kind of change (an edge value, quick settings, configuring, sharing) notifies the
        // listeners still registered. A removed listener stops counting.
        config.removeListener(first);
        config.setQuickSettings(true);
        assertEquals(1, runs[0]);
        assertEquals(2, runs[1]);

        config.removeListener(second);
        config.setConfiguring(true);
        assertEquals(1, runs[0]);
        assertEquals(2, runs[1]);
        // Adding again after the last one was removed registers anew.
        config.addListener(first);
        config.setSharing(false);
        assertEquals(2, runs[0]);
    }
}
