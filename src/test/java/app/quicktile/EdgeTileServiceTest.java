/*
 * Robolectric tests for the two edge tile services. The Host class binds each service the way the
 * Quick Settings panel does and then makes calls through the returned binder, idling the main
 * looper after each one. Each test sets the accessibility secure setting and the OverlaySettings
 * stores, then checks the tile's state and icon and the enabled flags the clicks store. A tile is
 * marked off with the clear icon whenever the app's service is not listed, whatever the stores
 * hold. When it is on, the icon names which edges of its pair are enabled.
 */
package app.quicktile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.service.quicksettings.IQSTileService;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import app.overlay.settings.OverlaySettings;
import app.settings.SettingsStore;
import com.alnevex.edgetouch.EdgeActivity;
import com.alnevex.edgetouch.R;
import com.alnevex.edgetouch.tile.LeftRightEdgeTileService;
import com.alnevex.edgetouch.tile.TopBottomEdgeTileService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EdgeTileServiceTest {
    /**
     * Short names for the active and inactive tile states used in assertions.
     */
    private static final int ON = Tile.STATE_ACTIVE, OFF = Tile.STATE_INACTIVE;
    /**
     * Icon every test expects while a tile is inactive.
     */
    private static final int CLEAR = R.drawable.ic_baseline_border_clear_24;

    private Application app;
    private OverlaySettings config;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        config = (OverlaySettings) app.getSystemService("ConfigProvider");
    }

    private void serviceOn() {
        // Puts another service first, joined by a colon, so the app's entry has to be found inside
        // a list of several services.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.pkg/other.pkg.A11y:com.alnevex.edgetouch/com.alnevex.edgetouch.EdgeService");
    }

    /**
     * Plays the Quick Settings host: binds the tile service with the extras the system passes
     * (its IQSService and a tile token) and calls it through the binder it returns; each call is
     * a message the service handles on its main looper.
     */
    private static final class Host<T extends EdgeTileService> {
        final T service;
        final IQSTileService binder;

        Host(Class<T> type) {
            Bundle extras = new Bundle();
            extras.putBinder("service", new Binder());
            extras.putBinder("token", new Binder());
            Intent bind = new Intent(TileService.ACTION_QS_TILE).putExtras(extras);
            service = Robolectric.buildService(type, bind).create().get();
            // The binder from onBind is local, so asInterface hands back the service's own stub
            // and each call runs in-process.
            binder = IQSTileService.Stub.asInterface(service.onBind(bind));
        }

        void added() throws RemoteException {
            binder.onTileAdded();
            idle();
        }

        void listen() throws RemoteException {
            binder.onStartListening();
            idle();
        }

        void stop() throws RemoteException {
            binder.onStopListening();
            idle();
        }

        void click() throws RemoteException {
            // onClick takes a token binder; a fresh one does here.
            binder.onClick(new Binder());
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tile added, then the panel opens. */
    private static <T extends EdgeTileService> Host<T> listen(Class<T> type) throws RemoteException {
        Host<T> host = new Host<>(type);
        host.added();
        host.listen();
        return host;
    }

    private static void assertTile(Host<?> host, int state, int icon) {
        Tile tile = host.service.getQsTile();
        assertEquals("state", state, tile.getState());
        // Compares icons by their resource id.
        assertEquals("icon", icon, tile.getIcon().getResId());
    }

    private static void assertStored(SettingsStore first, boolean firstOn, SettingsStore second, boolean secondOn) {
        assertEquals(firstOn, first.isEnabled());
        assertEquals(secondOn, second.isEnabled());
    }

    @Test
    public void serviceOffTileIsClearAndClickOpensTheSettingsScreen() throws RemoteException {
        // Another accessibility service is on, this app's is not.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.pkg/other.pkg.A11y");
        // Left portrait is on by default: with the service off the tile still shows clear.
        Host<LeftRightEdgeTileService> tile = listen(LeftRightEdgeTileService.class);
        // Left portrait is enabled, yet the tile is inactive because the service is not listed.
        assertTile(tile, OFF, CLEAR);

        tile.click();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EdgeActivity.class.getName(), started.getComponent().getClassName());
        // The activity is started from a service context, so it must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The click changes no setting and leaves the tile clear.
        assertTrue(config.getLeftPortrait().isEnabled());
        assertTile(tile, OFF, CLEAR);

        // No value at all (no service ever enabled) is off too.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, null);
        Host<TopBottomEdgeTileService> top = listen(TopBottomEdgeTileService.class);
        // Enabling an edge while the service is off still leaves the tile clear.
        config.getTopPortrait().setEnabled(true);
        assertTile(top, OFF, CLEAR);
        top.click();
        assertEquals(EdgeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceOnTileShowsItsPairPerOrientation() throws RemoteException {
        serviceOn();
        // Defaults (shared settings): left/right portrait on, top/bottom portrait off.
        Host<LeftRightEdgeTileService> sides = listen(LeftRightEdgeTileService.class);
        Host<TopBottomEdgeTileService> ends = listen(TopBottomEdgeTileService.class);
        assertTile(sides, ON, R.drawable.ic_baseline_border_left_right_24);
        assertTile(ends, OFF, CLEAR);

        // Separate settings: the icon tells which edge of the pair is on.
        config.setSharing(false);
        config.getLeftPortrait().setEnabled(false);
        config.getTopPortrait().setEnabled(true);
        assertTile(sides, ON, R.drawable.ic_baseline_border_right_24);
        assertTile(ends, ON, R.drawable.ic_baseline_border_top_24);

        // Turning to landscape reads the landscape stores: left/right off, top/bottom on by default.
        RuntimeEnvironment.setQualifiers("+land");
        // The test calls onConfigurationChanged itself so the services switch to the landscape
        // stores.
        sides.service.onConfigurationChanged(app.getResources().getConfiguration());
        ends.service.onConfigurationChanged(app.getResources().getConfiguration());
        assertTile(sides, OFF, CLEAR);
        assertTile(ends, ON, R.drawable.ic_baseline_border_top_bottom_24);
        config.getTopLandscape().setEnabled(false);
        // Landscape bottom is on by default, so turning top off leaves the bottom-only icon.
        assertTile(ends, ON, R.drawable.ic_baseline_border_bottom_24);
        config.getLeftLandscape().setEnabled(true);
        assertTile(sides, ON, R.drawable.ic_baseline_border_left_24);
    }

    @Test
    public void clicksStepEachPairThroughTheCycleAndStoreIt() throws RemoteException {
        serviceOn();
        config.setSharing(false);
        // getActivePortraitSide is the store the right edge uses while sharing is off.
        SettingsStore left = config.getLeftPortrait(), right = config.getActivePortraitSide();
        Host<LeftRightEdgeTileService> sides = listen(LeftRightEdgeTileService.class);
        // Both the left and right stores start enabled, so the cycle starts from the both-on icon.
        assertTile(sides, ON, R.drawable.ic_baseline_border_left_right_24);
        sides.click();
        assertTile(sides, ON, R.drawable.ic_baseline_border_right_24);
        assertStored(left, false, right, true);
        sides.click();
        assertTile(sides, OFF, CLEAR);
        assertStored(left, false, right, false);
        sides.click();
        assertTile(sides, ON, R.drawable.ic_baseline_border_left_24);
        assertStored(left, true, right, false);
        sides.click();
        assertTile(sides, ON, R.drawable.ic_baseline_border_left_right_24);
        assertStored(left, true, right, true);

        SettingsStore top = config.getTopPortrait(), bottom = config.getActivePortraitVertical();
        // Both pairs step through the same cycle, none, first, both, second, none; the sides start
        // it at both and the ends at none.
        Host<TopBottomEdgeTileService> ends = listen(TopBottomEdgeTileService.class);
        assertTile(ends, OFF, CLEAR);
        ends.click();
        assertTile(ends, ON, R.drawable.ic_baseline_border_top_24);
        assertStored(top, true, bottom, false);
        ends.click();
        assertTile(ends, ON, R.drawable.ic_baseline_border_top_bottom_24);
        assertStored(top, true, bottom, true);
        ends.click();
        assertTile(ends, ON, R.drawable.ic_baseline_border_bottom_24);
        assertStored(top, false, bottom, true);
        ends.click();
        assertTile(ends, OFF, CLEAR);
        assertStored(top, false, bottom, false);
        // With the service on, no click opens the settings screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sharedSettingsClickTogglesOneStore() throws RemoteException {
        serviceOn();
        assertTrue(config.isSharing());
        Host<LeftRightEdgeTileService> sides = listen(LeftRightEdgeTileService.class);
        Host<TopBottomEdgeTileService> ends = listen(TopBottomEdgeTileService.class);

        // While sharing, one click flips a single store: left on becomes off.
        sides.click();
        assertTile(sides, OFF, CLEAR);
        assertFalse(config.getLeftPortrait().isEnabled());
        sides.click();
        assertTile(sides, ON, R.drawable.ic_baseline_border_left_right_24);
        assertTrue(config.getLeftPortrait().isEnabled());

        ends.click();
        // Under sharing, the top store alone shows the icon for both edges.
        assertTile(ends, ON, R.drawable.ic_baseline_border_top_bottom_24);
        assertTrue(config.getTopPortrait().isEnabled());
        ends.click();
        assertTile(ends, OFF, CLEAR);
        assertFalse(config.getTopPortrait().isEnabled());

        // The edges kept for separate settings were never touched.
        config.setSharing(false);
        // After leaving sharing, the right store is still on and the bottom still off, their
        // defaults.
        assertTrue(config.getActivePortraitSide().isEnabled());
        assertFalse(config.getActivePortraitVertical().isEnabled());
    }

    @Test
    public void tileFollowsChangesMadeElsewhereOnlyWhileListening() throws RemoteException {
        serviceOn();
        Host<LeftRightEdgeTileService> sides = listen(LeftRightEdgeTileService.class);
        Host<TopBottomEdgeTileService> ends = listen(TopBottomEdgeTileService.class);
        // Settings screen turns edges on and off.
        config.getLeftPortrait().setEnabled(false);
        config.getTopPortrait().setEnabled(true);
        // Changes made while the tiles are listening show up without a click.
        assertTile(sides, OFF, CLEAR);
        assertTile(ends, ON, R.drawable.ic_baseline_border_top_bottom_24);
        // Leaving shared settings picks the right/bottom stores (right on, bottom off by default).
        config.setSharing(false);
        assertTile(sides, ON, R.drawable.ic_baseline_border_right_24);
        assertTile(ends, ON, R.drawable.ic_baseline_border_top_24);

        // The panel closes: later changes no longer reach the tiles.
        sides.stop();
        ends.stop();
        config.getLeftPortrait().setEnabled(true);
        config.getTopPortrait().setEnabled(false);
        // Once the tiles stop listening they keep their last state, even though the stores have
        // changed.
        assertTile(sides, ON, R.drawable.ic_baseline_border_right_24);
        assertTile(ends, ON, R.drawable.ic_baseline_border_top_24);

        // Opening the panel again shows the current settings.
        sides.listen();
        ends.listen();
        // Listening again reads the current stores: left on plus right on shows both, and top off
        // plus bottom off shows clear.
        assertTile(sides, ON, R.drawable.ic_baseline_border_left_right_24);
        assertTile(ends, OFF, CLEAR);
    }
}
