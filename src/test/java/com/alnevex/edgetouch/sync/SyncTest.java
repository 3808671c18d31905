/*
 * Tests the settings sync between the app and a companion package, which runs over explicit
 * broadcasts under Robolectric. Each test installs a fake companion and opens EdgeActivity, which
 * then offers migration. The test then presses dialog buttons, sends broadcasts to the app's own
 * receivers as if they came from the companion, and advances the main looper's clock. It checks
 * which dialog message shows, what lands in the default shared preferences, and which intents went
 * to the companion. SyncResponseBroadcastReceiver.callbacks is static and shared between tests,
 * which is why tearDown empties it.
 */
package com.alnevex.edgetouch.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.alnevex.edgetouch.EdgeActivity;
import com.alnevex.edgetouch.EdgeService;
import com.alnevex.edgetouch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * broadcasts() counts only intents addressed to this package.
     */
    private static final String COMPANION = "com.alnevex.edgetouch.donation";
    private static final String REQUEST = "com.alnevex.edgetouch.SYNC_DATA_REQUEST";
    private static final String RESPONSE = "com.alnevex.edgetouch.SYNC_DATA_RESPONSE";

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        SyncResponseBroadcastReceiver.callbacks.clear(); // static: outlives the test's application
    }

    @Test
    public void migrationStoresEveryValueAndAsksToUninstallCompanion() {
        // EdgeService is listed as an enabled accessibility service, and the count of exactly one
        // shown dialog below is checked with this setting in place.
        Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services",
                app.getPackageName() + "/" + EdgeService.class.getName());
        openWithCompanion();
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // no landscape hint
        assertMessage(R.string.sync_migrate_msg);
        click(DialogInterface.BUTTON_POSITIVE);
        assertMessage(R.string.syncing);
        // The request must be explicit, aimed at the companion's SyncRequestBroadcastReceiver, and
        // carry this app's package as requester.
        Intent request = lastBroadcast(REQUEST);
        assertEquals(new ComponentName(COMPANION, SyncRequestBroadcastReceiver.class.getName()), request.getComponent());
        assertEquals(app.getPackageName(), request.getStringExtra("requester"));

        // The response carries one value of each preference type, and "set" arrives as a list but
        // must be stored as a string set.
        respond(COMPANION, companionData());
        assertEquals("s", prefs.getString("str", null));
        assertEquals(7, prefs.getInt("int", 0));
        // 1L << 40 is 1099511627776, beyond int range, so this proves the value was kept as a
        // long.
        assertEquals(1L << 40, prefs.getLong("long", 0));
        assertEquals(0.5f, prefs.getFloat("float", 0), 0f);
        assertTrue(prefs.getBoolean("bool", false));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), prefs.getStringSet("set", null));
        assertMessage(R.string.sync_uninstall);
        AlertDialog uninstall = ShadowAlertDialog.getLatestAlertDialog();
        // Thirty seconds is the full timeout (the timeout test shows 29 still syncing and 30
        // timing out), so the same dialog still being latest proves no timeout dialog appeared.
        idleFor(30); // the response stopped the timeout
        assertSame(uninstall, ShadowAlertDialog.getLatestAlertDialog());

        click(DialogInterface.BUTTON_POSITIVE);
        // Uninstall is requested as an ACTION_DELETE activity on the companion's package URI.
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + COMPANION, delete.getDataString());
    }

    @Test
    public void answeringCompanionSendsAllSettingsWithTypesKept() {
        // commit() writes synchronously, so all six values are present when the request arrives.
        prefs.edit().putString("str", "s").putInt("int", 7).putLong("long", 1L << 40).putFloat("float", 0.5f)
                .putBoolean("bool", true).putStringSet("set", new HashSet<>(Arrays.asList("a", "b"))).commit();
        // The requester names the companion, so the reply must go to the companion's
        // SyncResponseBroadcastReceiver.
        sendAsCompanion(new Intent(REQUEST).putExtra("requester", COMPANION), SyncRequestBroadcastReceiver.class);

        Intent response = lastBroadcast(RESPONSE);
        assertEquals(new ComponentName(COMPANION, SyncResponseBroadcastReceiver.class.getName()), response.getComponent());
        assertEquals(app.getPackageName(), response.getStringExtra("source"));
        Bundle data = response.getBundleExtra("data");
        // The bundle holds exactly the stored preference keys, with none added or dropped.
        assertEquals(prefs.getAll().keySet(), data.keySet());
        assertEquals("s", data.get("str"));
        assertEquals(7, data.get("int"));
        assertEquals(1L << 40, data.get("long"));
        assertEquals(0.5f, data.get("float"));
        assertEquals(true, data.get("bool"));
        // The string set is sent as a string ArrayList whose order is not fixed, so it is sorted
        // before comparing.
        ArrayList<String> set = data.getStringArrayList("set");
        set.sort(null);
        assertEquals(Arrays.asList("a", "b"), set);
    }

    @Test
    public void timeoutOffersRetryThatSendsAgainOrCancelToUninstall() {
        openWithCompanion();
        click(DialogInterface.BUTTON_POSITIVE);
        // At 29 seconds the syncing dialog still shows. One more second reaches the limit, which
        // swaps in the timeout dialog and leaves no pending callback.
        idleFor(29);
        assertMessage(R.string.syncing);
        idleFor(1);
        assertMessage(R.string.sync_timeout_msg);
        assertTrue(SyncResponseBroadcastReceiver.callbacks.isEmpty());

        // Retry sends a second request, so two REQUEST broadcasts are counted.
        click(DialogInterface.BUTTON_POSITIVE); // retry
        assertMessage(R.string.syncing);
        assertEquals(2, broadcasts(REQUEST).size());
        idleFor(30);
        assertMessage(R.string.sync_timeout_msg);
        // A response after the timeout is still stored in preferences, but the dialog no longer
        // reacts to it.
        respond(COMPANION, companionData()); // too late: stored, but the timeout dialog stays
        assertEquals("s", prefs.getString("str", null));
        assertMessage(R.string.sync_timeout_msg);

        click(DialogInterface.BUTTON_NEGATIVE);
        assertMessage(R.string.sync_uninstall);
    }

    @Test
    public void migrateCancelGoesToUninstallAndPauseDropsTheTimeout() {
        ActivityController<EdgeActivity> screen = openWithCompanion();
        // Declining migration sends no request and goes straight to the uninstall prompt.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertMessage(R.string.sync_uninstall);
        assertTrue(broadcasts(REQUEST).isEmpty());

        // Because the companion is still installed, a pause and resume offers migration again.
        screen.pause().resume(); // the companion is still there: asked again
        assertMessage(R.string.sync_migrate_msg);
        click(DialogInterface.BUTTON_POSITIVE);
        AlertDialog syncing = ShadowAlertDialog.getLatestAlertDialog();
        // Pausing during sync dismisses the syncing dialog and unregisters its callback, so idling
        // the next 30 seconds produces no timeout dialog.
        screen.pause();
        assertFalse(syncing.isShowing());
        assertTrue(SyncResponseBroadcastReceiver.callbacks.isEmpty());
        idleFor(30);
        assertSame(syncing, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ownPackageOrEmptyDataChangesNothing() {
        openWithCompanion();
        click(DialogInterface.BUTTON_POSITIVE);
        // A request naming this app itself as requester gets no response.
        sendAsCompanion(new Intent(REQUEST).putExtra("requester", app.getPackageName()), SyncRequestBroadcastReceiver.class);
        assertTrue(broadcasts(RESPONSE).isEmpty());

        // A response whose source is this app and one with no data extra are both ignored: nothing
        // is stored, the syncing dialog stays, and its callback stays registered.
        respond(app.getPackageName(), companionData());
        respond(COMPANION, null);
        assertNull(prefs.getString("str", null));
        assertMessage(R.string.syncing);
        assertEquals(1, SyncResponseBroadcastReceiver.callbacks.size());
    }

    /**
     * The companion is registered with the shadow package manager before the activity is set up,
     * so the activity sees it as installed.
     */
    private ActivityController<EdgeActivity> openWithCompanion() {
        PackageInfo companion = new PackageInfo();
        companion.packageName = COMPANION;
        companion.applicationInfo = new ApplicationInfo();
        companion.applicationInfo.packageName = COMPANION;
        shadowOf(app.getPackageManager()).installPackage(companion);
        return Robolectric.buildActivity(EdgeActivity.class).setup();
    }

    /**
     * These are the same six values the companion would send, with the set carried as an
     * ArrayList.
     */
    private static Bundle companionData() {
        Bundle data = new Bundle();
        data.putString("str", "s");
        data.putInt("int", 7);
        data.putLong("long", 1L << 40);
        data.putFloat("float", 0.5f);
        data.putBoolean("bool", true);
        data.putStringArrayList("set", new ArrayList<>(Arrays.asList("a", "b")));
        return data;
    }

    private void respond(String source, Bundle data) {
        Intent intent = new Intent(RESPONSE).putExtra("source", source);
        // A null argument leaves out the "data" extra entirely, which is the empty-data case.
        if (data != null) intent.putExtra("data", data);
        sendAsCompanion(intent, SyncResponseBroadcastReceiver.class);
    }

    /**
     * The intent is aimed at this app's own receiver class as if sent by the companion. The main
     * looper then runs so the receiver and any work it posts finish before returning.
     */
    private void sendAsCompanion(Intent intent, Class<?> receiver) {
        // The flag lets the broadcast reach packages in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setComponent(new ComponentName(app.getPackageName(), receiver.getName()));
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps, in send order, every broadcast the app sent that has this action and a component in
     * the companion package.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction()) && COMPANION.equals(intent.getComponent().getPackageName())) {
                found.add(intent);
            }
        }
        return found;
    }

    /**
     * Fails with the message "<action> not sent" when nothing matches, and otherwise returns the
     * most recent match.
     */
    private Intent lastBroadcast(String action) {
        List<Intent> found = broadcasts(action);
        assertFalse(action + " not sent", found.isEmpty());
        return found.get(found.size() - 1);
    }

    /**
     * Requires the latest dialog to be still showing, with a message equal to the given string
     * resource.
     */
    private void assertMessage(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
    }

    private static void click(int button) {
        // Clicks the button on the latest dialog, then runs the main looper so the work the click
        // posts completes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock, running delayed tasks due within that span, such as
        // the sync timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
