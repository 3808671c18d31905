/*
 * Robolectric tests drive EdgeActivity and BubbleActivity through their consent, settings and hint
 * screens, and test the orientation listener on its own. Each test first writes the secure list of
 * enabled accessibility services with service(), because the activity picks its visible view from
 * that list. Most tests also store "ftue.landscape" as false, so the one-time landscape hint opens
 * no dialog over the settings view. The helpers turn state into plain strings (which of the three
 * views is visible, the tab titles, the "e.d" argument of each pager page), so each check is a
 * single string comparison.
 */
package com.alnevex.edgetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.orientation.OrientationListener;
import app.overlay.settings.OverlaySettings;

@RunWith(RobolectricTestRunner.class)
public class EdgeActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Writes the secure setting as a colon-separated list. With on, the list names this app's
     * EdgeService after an unrelated entry, so the lookup must find it among others rather than as
     * the only entry.
     */
    private void service(boolean on) {
        Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services",
                on ? "other/x.Y:com.alnevex.edgetouch/com.alnevex.edgetouch.EdgeService" : "other/x.Y");
    }

    /**
     * Advances the main looper's clock by two seconds. This runs posted and delayed work, such as
     * dialog callbacks and tab changes, before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Joins the resource names of every visible view among the three. A single visible view yields
     * its bare name; two visible views yield a joined string that matches no expected value.
     */
    private static String shown(Activity a) {
        String s = "";
        for (int id : new int[]{R.id.accessibility_consent_view, R.id.accessibility_disable_view, R.id.accessibility_enabled_view})
            if (a.findViewById(id).getVisibility() == View.VISIBLE) s += a.getResources().getResourceEntryName(id);
        return s;
    }

    private static String tabs(Activity a) {
        TabLayout tabs = a.findViewById(R.id.tabs);
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText());
        return titles.toString();
    }

    /** The "e.d" source of each page the pager shows, reached by selecting its tab. */
    private static String pageSources(Activity a) {
        TabLayout tabs = a.findViewById(R.id.tabs);
        ViewPager2 pager = a.findViewById(R.id.pager);
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, which holds the
        // view holder for each adapter position.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        List<Integer> sources = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            idle();
            assertEquals(i, pager.getCurrentItem());
            // The page fragment's view is the first child of the holder's item view.
            // FragmentManager.findFragment walks from that view to the fragment, whose argument
            // bundle holds "e.d".
            View page = ((ViewGroup) pages.findViewHolderForAdapterPosition(i).itemView).getChildAt(0);
            sources.add(FragmentManager.findFragment(page).requireArguments().getInt("e.d"));
        }
        return sources.toString();
    }

    /**
     * Wraps the activity's SensorManager in its Robolectric shadow, so tests can add sensors
     * before the activity starts and can inspect or feed its registered listeners.
     */
    private static ShadowSensorManager sensors(Activity a) {
        return shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE));
    }

    // Job 1: consent accepted, the enable view opens the system settings, and the choice
    // survives a recreation; once the service is on and off again the consent view is back.
    @Test
    public void acceptedConsentLeadsToAccessibilitySettingsAndSurvivesRecreation() {
        service(false);
        // setup() runs create through resume with the service off, so the consent view shows. The
        // text must contain no literal "<b>", which shows the HTML was rendered rather than
        // printed.
        ActivityController<EdgeActivity> c = Robolectric.buildActivity(EdgeActivity.class).setup();
        TextView text = c.get().findViewById(R.id.accessibility_consent_text);
        assertTrue(text.getText().toString().contains("Accessibility Service"));
        assertFalse(text.getText().toString().contains("<b>"));
        c.get().findViewById(R.id.accessibility_consent_accept_text).performClick();
        assertEquals("accessibility_disable_view", shown(c.get()));
        c.get().findViewById(R.id.accessibility_go_to_settings).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(c.get()).getNextStartedActivity().getAction());

        // recreate() destroys and rebuilds the activity. The accepted consent must still show the
        // disable view, and no dialog is shown.
        c.recreate();
        assertEquals("accessibility_disable_view", shown(c.get()));
        assertNull(ShadowDialog.getLatestDialog());

        // Turning the service on and resuming shows the enabled view. Turning it off again brings
        // back the consent view, not the disable view, so the accepted consent does not outlast an
        // enabled service.
        service(true);
        c.pause().resume();
        assertEquals("accessibility_enabled_view", shown(c.get()));
        service(false);
        c.pause().resume();
        assertEquals("accessibility_consent_view", shown(c.get()));
    }

    // Error path of job 1: declining closes the screen and opens nothing.
    @Test
    public void declinedConsentClosesTheScreen() {
        service(false);
        EdgeActivity a = Robolectric.buildActivity(EdgeActivity.class).setup().get();
        // Declining finishes the activity without starting the settings screen.
        a.findViewById(R.id.accessibility_consent_decline_text).performClick();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // Job 2: the settings view, its title and rotate button, both switches and the tabs.
    @Test
    public void settingsViewStoresSwitchesAndRebuildsTabs() {
        service(true);
        // With the hint stored as seen, no dialog covers the settings view. The object served
        // under "ConfigProvider" is the app-wide settings object that the switches write to.
        prefs.edit().putBoolean("ftue.landscape", false).commit();
        OverlaySettings settings = (OverlaySettings) app.getSystemService("ConfigProvider");
        EdgeActivity a = Robolectric.buildActivity(EdgeActivity.class).setup().get();
        idle();
        assertEquals("accessibility_enabled_view", shown(a));
        // In portrait the title names the current orientation, and the rotate button requests the
        // other one.
        assertEquals("Settings (portrait)", ((TextView) a.findViewById(R.id.setting_title)).getText().toString());
        a.findViewById(R.id.rotate_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());

        a.findViewById(R.id.quick_settings).performClick();
        assertTrue(settings.isQuickSettings());

        // Swiping between pages is off, so pages change only through the tabs, which is how
        // pageSources reaches them.
        assertFalse(((ViewPager2) a.findViewById(R.id.pager)).isUserInputEnabled());
        SwitchCompat share = a.findViewById(R.id.share_settings);
        // Sharing is on by default, giving two combined tabs whose pages carry sources 0 and 2.
        // Turning it off stores false under "sharing" and rebuilds four tabs with sources 0 to 3.
        // Turning it on again restores the two tabs.
        assertTrue(share.isChecked());
        assertEquals("[Left / Right, Top / Bottom]", tabs(a));
        assertEquals("[0, 2]", pageSources(a));
        share.performClick();
        idle();
        assertFalse(prefs.getBoolean("sharing", true));
        assertEquals("[Left, Right, Top, Bottom]", tabs(a));
        assertEquals("[0, 1, 2, 3]", pageSources(a));
        share.performClick();
        idle();
        assertEquals("[Left / Right, Top / Bottom]", tabs(a));

        // "+land" changes only the orientation qualifier. A fresh activity built afterwards shows
        // the landscape title, and its rotate button asks for portrait.
        RuntimeEnvironment.setQualifiers("+land");
        EdgeActivity land = Robolectric.buildActivity(EdgeActivity.class).setup().get();
        assertEquals("Settings (landscape)", ((TextView) land.findViewById(R.id.setting_title)).getText().toString());
        land.findViewById(R.id.rotate_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, land.getRequestedOrientation());
    }

    // Job 2 in landscape: the header scrolls away, so every control of the shown page can be
    // brought fully on screen, on the default window and on a wide phone.
    @Test
    public void landscapePageControlsCanBeScrolledIntoView() {
        service(true);
        prefs.edit().putBoolean("ftue.landscape", false).commit();
        // Runs once on the default landscape window and once on a wide, short window of 800 by 360
        // dp.
        for (String qualifiers : new String[]{"+land", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            EdgeActivity a = Robolectric.buildActivity(EdgeActivity.class).setup().get();
            idle();
            // The controls are the children of the enabled switch's parent. Each is asked onto the
            // screen with immediate scrolling and must then be visible over its whole height,
            // which fails if a fixed header still covers part of it.
            ViewGroup controls = (ViewGroup) a.findViewById(R.id.enabled_switch).getParent();
            for (int i = 0; i < controls.getChildCount(); i++) {
                View control = controls.getChildAt(i);
                control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
                idle();
                Rect seen = new Rect();
                assertTrue(control.getGlobalVisibleRect(seen));
                assertEquals(control.getHeight(), seen.height());
            }
        }
    }

    // Job 3: the landscape hint shows once; OK stores that it was shown.
    @Test
    public void landscapeHintShowsOnceAndOkStoresIt() {
        service(true);
        // With no stored "ftue.landscape", the enabled view opens the hint dialog at once. Its
        // title and message are read from the AppCompat alert layout.
        ActivityController<EdgeActivity> c = Robolectric.buildActivity(EdgeActivity.class).setup();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Landscape settings", ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().startsWith("Landscape has settings"));
        // Pausing and resuming must not open a second dialog, so the count of shown dialogs stays
        // at one.
        c.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The positive button closes the dialog and stores false. A fresh activity built after the
        // first is destroyed therefore shows no new dialog, and the count still reads one.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        assertFalse(prefs.getBoolean("ftue.landscape", true));
        c.pause().stop().destroy();
        Robolectric.buildActivity(EdgeActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    // Job 3, the other ways to close it: back and a plain dismiss store it too.
    @Test
    public void landscapeHintClosedByBackOrDismissIsStored() {
        service(true);
        Robolectric.buildActivity(EdgeActivity.class).setup();
        // Pressing back on the dialog, with no button pressed, must also store the flag.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertFalse(prefs.getBoolean("ftue.landscape", true));

        // Clearing the preferences makes the hint due again. The second activity shows it,
        // bringing the count of shown dialogs to two, and a plain dismiss stores the flag as well.
        prefs.edit().clear().commit();
        Robolectric.buildActivity(EdgeActivity.class).setup();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        d.dismiss();
        idle();
        assertFalse(prefs.getBoolean("ftue.landscape", true));
    }

    // Job 4: the bubble shows the settings without the rotate button, the orientation listener
    // and the landscape hint.
    @Test
    public void bubbleShowsSettingsWithoutRotateButtonOrOrientationListener() {
        service(true);
        // The accelerometer is added after create but before start, so a listener registered on
        // resume would find a sensor; the empty listener list therefore means none was registered.
        // No hint dialog appears, even though this test stores no flag.
        ActivityController<BubbleActivity> c = Robolectric.buildActivity(BubbleActivity.class).create();
        sensors(c.get()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        c.start().postCreate(null).resume().visible();
        BubbleActivity b = c.get();
        assertEquals("accessibility_enabled_view", shown(b));
        assertEquals("Settings (portrait)", ((TextView) b.findViewById(R.id.setting_title)).getText().toString());
        assertEquals(View.GONE, b.findViewById(R.id.rotate_button).getVisibility());
        assertTrue(sensors(b).getListeners().isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // Job 5: while resumed with the service on, a turn of the device drops focus and hides the
    // keyboard, and so does a scroll; pausing stops listening and ends configuring.
    @Test
    public void orientationChangeDropsFocusAndHidesKeyboard() {
        service(true);
        prefs.edit().putBoolean("ftue.landscape", false).commit();
        OverlaySettings settings = (OverlaySettings) app.getSystemService("ConfigProvider");
        // Same order as the bubble test: the sensor exists before start, so resume registers
        // exactly one listener and sets the configuring flag.
        ActivityController<EdgeActivity> c = Robolectric.buildActivity(EdgeActivity.class).create();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors(c.get()).addSensor(accelerometer);
        c.start().postCreate(null).resume().visible();
        idle();
        EdgeActivity a = c.get();
        assertEquals(1, sensors(a).getListeners().size());
        assertTrue(settings.isConfiguring());
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);

        EditText field = a.findViewById(R.id.thickness_value);
        assertTrue(field.requestFocus());
        // Focus is taken and the keyboard shown first, then one accelerometer reading is delivered
        // to the registered listener. Afterwards both the focus and the keyboard must be gone.
        imm.showSoftInput(field, 0);
        sensors(a).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 9.8f, 0f}).build());
        assertFalse(field.hasFocus());
        assertFalse(shadowOf(imm).isSoftInputVisible());

        assertTrue(field.requestFocus());
        imm.showSoftInput(field, 0);
        // Scrolling the enabled view by 5 px must clear focus and hide the keyboard in the same
        // way.
        a.findViewById(R.id.accessibility_enabled_view).scrollTo(0, 5);
        assertFalse(field.hasFocus());
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // Pausing unregisters the listener and clears the configuring flag.
        c.pause();
        assertTrue(sensors(a).getListeners().isEmpty());
        assertFalse(settings.isConfiguring());
    }

    // The listener's rule: portrait 1 / landscape 0, reported only on a change of band; flat,
    // in-between and (unless allowed) upside-down readings are dropped.
    @Test
    public void orientationListenerReportsOnlyBandChanges() {
        // With reverse off: -1 is flat and dropped, 10 reports 1, 30 lies between bands and is
        // dropped, 90 reports 0, 100 stays in the same band, 180 is upside down and dropped, 270
        // is landscape with no change, and 350 reports 1, giving [1, 0, 1]. With reverse on, 180
        // counts as portrait and reports 1, so 270 reports 0 again, giving [1, 0, 1, 0, 1].
        int[] angles = {-1, 10, 30, 90, 100, 180, 270, 350};
        for (boolean reverse : new boolean[]{false, true}) {
            List<Integer> seen = new ArrayList<>();
            // The callback is a Kotlin function type, so the lambda returns Unit.INSTANCE.
            // onOrientationChanged is called directly, with no sensor involved.
            OrientationListener l = new OrientationListener(app, 3, reverse, v -> { seen.add(v); return kotlin.Unit.INSTANCE; });
            for (int angle : angles) l.onOrientationChanged(angle);
            assertEquals(reverse ? "[1, 0, 1, 0, 1]" : "[1, 0, 1]", seen.toString());
        }
    }
}
