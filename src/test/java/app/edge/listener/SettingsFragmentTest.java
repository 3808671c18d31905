/*
 * Robolectric tests that drive the settings pages of the main activity and check what ends up in
 * the shared OverlaySettings stores. Before each test the app's accessibility service is written
 * into the secure settings and the settings object is fetched by its system-service name. The page
 * helper builds the activity once and then switches the pager, so every later call and
 * configuration change acts on the same activity. The type, click and slide helpers change one
 * widget and then run the main looper, so listener work is done before the next assertion. The
 * app-list dialog also needs a worker looper idled first.
 */
package app.edge.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.overlay.settings.OverlaySettings;
import app.settings.SettingsStore;

import com.alnevex.edgetouch.EdgeActivity;
import com.alnevex.edgetouch.R;
import com.alnevex.edgetouch.tile.LeftRightEdgeTileService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private Application app;
    private OverlaySettings config;
    /**
     * Null until the first page call and reused after it, so a test's rotations and page switches
     * all act on one activity.
     */
    private ActivityController<EdgeActivity> controller;

    @Before
    public void enableService() {
        app = RuntimeEnvironment.getApplication();
        // Lists this app's service as enabled in the secure setting the platform keeps, before any
        // activity is built.
        Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services",
                "com.alnevex.edgetouch/com.alnevex.edgetouch.EdgeService");
        // The settings are looked up through getSystemService under a custom name, so the tests
        // read and write the same instance the screens are given.
        config = (OverlaySettings) app.getSystemService("ConfigProvider");
    }

    private static void idle() {
        // Runs every task already queued on the main looper, so work posted by widgets, listeners
        // and the pager is done before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the main screen on page {@code index} (sharing on: 0 left, 1 top; off: 1 right). */
    private SettingsFragment page(int index) {
        // setup() takes the activity through create, start and resume to visible; later calls skip
        // this and reuse the controller.
        if (controller == null) controller = Robolectric.buildActivity(EdgeActivity.class).setup();
        EdgeActivity activity = controller.get();
        ((ViewPager2) activity.findViewById(R.id.pager)).setCurrentItem(index, false);
        idle();
        Fragment edge = activity.getSupportFragmentManager().findFragmentById(R.id.edge_fragment);
        // FragmentStateAdapter tags each page fragment "f" plus its item id, and the test looks
        // the page up by that tag in the edge fragment's child manager.
        SettingsFragment page = (SettingsFragment) edge.getChildFragmentManager().findFragmentByTag("f" + index);
        // Guards against reading a page that was created but is not the current, resumed one.
        assertTrue(page.isResumed());
        return page;
    }

    private static String text(SettingsFragment page, int id) {
        return ((EditText) page.requireView().findViewById(id)).getText().toString();
    }

    private static void type(SettingsFragment page, int id, String value) {
        ((EditText) page.requireView().findViewById(id)).setText(value);
        idle();
    }

    private static void click(SettingsFragment page, int id) {
        page.requireView().findViewById(id).performClick();
        idle();
    }

    private static void slide(SettingsFragment page, int id, int progress) {
        SeekBar bar = page.requireView().findViewById(id);
        // setProgress from code does not end a drag, so the test calls the listener's
        // onStopTrackingTouch itself, as a finished drag would.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    private static boolean checked(SettingsFragment page, int id) {
        return ((CompoundButton) page.requireView().findViewById(id)).isChecked();
    }

    @Test
    public void eachFieldShowsAndStoresItsEdgeOnly() {
        SettingsStore left = config.getLeftPortrait();
        SettingsStore top = config.getTopPortrait();
        SettingsFragment page = page(0);
        // The bar's maximum is the store's getTimeout value, and the thickness is the bar's
        // progress.
        int max = left.getTimeout();
        SeekBar thicknessBar = page.requireView().findViewById(R.id.thickness_seekbar);
        assertEquals(max, thicknessBar.getMax());
        assertEquals(left.getThickness(), thicknessBar.getProgress());
        // The field shows thickness as a whole percent of that maximum, rounded down: thickness 30
        // of a maximum of 200 reads 15.
        assertEquals(String.valueOf(left.getThickness() * 100 / max), text(page, R.id.thickness_value));
        assertEquals("255", text(page, R.id.alpha));
        assertTrue(checked(page, R.id.enabled_switch));

        // The enabled switch starts checked, so this one click leaves the edge disabled.
        click(page, R.id.enabled_switch);
        type(page, R.id.thickness_value, "33");
        // Going from percent back to thickness rounds up: 33 percent of a maximum of 50 is 16.5,
        // which is stored as 17.
        assertEquals((int) Math.ceil(max * 0.33), left.getThickness());
        slide(page, R.id.thickness_seekbar, 30);
        assertEquals(30, left.getThickness());
        assertEquals(String.valueOf(30 * 100 / max), text(page, R.id.thickness_value));
        type(page, R.id.length_value, "40");
        type(page, R.id.position_value, "60");
        click(page, R.id.avoid_keyboard);
        click(page, R.id.avoid_system_ui_setting);
        type(page, R.id.alpha, "128");
        type(page, R.id.red, "1");
        type(page, R.id.green, "2");
        type(page, R.id.blue, "3");
        View preview = page.requireView().findViewById(R.id.color_display);
        // The preview's solid colour is made from the alpha, red, green and blue fields together;
        // turning the gradient on swaps it for a PaintDrawable.
        assertEquals(Color.argb(128, 1, 2, 3), ((ColorDrawable) preview.getBackground()).getColor());
        click(page, R.id.enable_gradient);
        assertTrue(preview.getBackground() instanceof PaintDrawable);
        type(page, R.id.gradient_length_value, "53");
        assertEquals("53", text(page, R.id.gradient_length_value));
        click(page, R.id.show_settings);

        assertFalse(left.isEnabled());
        assertEquals(40, left.length());
        assertEquals(60, left.getPosition());
        assertFalse(left.isKeyboardLocked());
        assertTrue(left.isPaused());
        assertEquals(Arrays.asList(128, 1, 2, 3),
                Arrays.asList(left.getMode(), left.getOffset(), left.getColor(), left.getIndex()));
        assertTrue(left.isVerbose());
        // The gradient length field is a percent that is stored as a fraction, so 53 becomes 0.53.
        assertEquals(0.53f, left.getScale(), 0f);
        // Clicking show_settings is what sets isReady.
        assertTrue(left.isReady());

        // The second edge shows its own values, untouched by the first page, and stores its own.
        SettingsFragment topPage = page(1);
        // The top edge starts disabled with length 100, so none of the edits on page 0 reached it.
        assertFalse(checked(topPage, R.id.enabled_switch));
        assertEquals("100", text(topPage, R.id.length_value));
        click(topPage, R.id.enabled_switch);
        type(topPage, R.id.length_value, "70");
        assertTrue(top.isEnabled());
        assertEquals(70, top.length());
        // The left store still holds what page 0 stored, so page 1 wrote only to the top store.
        assertFalse(left.isEnabled());
        assertEquals(40, left.length());
    }

    @Test
    public void outOfRangeStoresTheBoundAndAnEmptyFieldStoresNothing() {
        SettingsStore left = config.getLeftPortrait();
        SettingsFragment page = page(0);
        type(page, R.id.thickness_value, "250");
        // 250 percent is brought down to the maximum, so the thickness equals getTimeout.
        assertEquals(left.getTimeout(), left.getThickness());
        // Twelve digits is more than an int can hold, yet the bound 255 is still stored.
        type(page, R.id.red, "999999999999");
        assertEquals(255, left.getOffset());
        type(page, R.id.position_value, "-7");
        assertEquals(0, left.getPosition());
        // 101 percent is brought down to 100 percent, which is stored as the fraction 1.
        type(page, R.id.gradient_length_value, "101");
        assertEquals(1f, left.getScale(), 0f);

        type(page, R.id.red, "");
        type(page, R.id.length_value, "");
        // An empty field stores nothing: red keeps the 255 stored above and length keeps its
        // default of 100.
        assertEquals(255, left.getOffset());
        assertEquals(100, left.length());
    }

    @Test
    public void withoutSharingTheSecondPageEditsTheRightEdge() {
        // With sharing off, page 1 edits the right edge rather than the top one.
        config.setSharing(false);
        click(page(1), R.id.enabled_switch);
        // Reads the default preferences file (package name plus "_preferences") directly; the
        // fallback true makes a missing key fail the check.
        assertFalse(app.getSharedPreferences(app.getPackageName() + "_preferences", 0)
                .getBoolean("right_portrait_enabled", true));
        assertTrue(config.getLeftPortrait().isEnabled());
    }

    // Each orientation's page edits its own edge: the fields' restored texts are not written
    // over the edge that the page shows after a rotation.
    @Test
    public void rotationKeepsEachOrientationsStoredValues() {
        // The qualifier is set before the first page call, so the activity is first built in
        // landscape.
        RuntimeEnvironment.setQualifiers("+land");
        SettingsStore landTop = config.getTopLandscape();
        type(page(1), R.id.length_value, "52");
        type(page(1), R.id.red, "99");
        RuntimeEnvironment.setQualifiers("+port");
        // The configuration change recreates the pages, and the texts restored into their fields
        // must not overwrite the portrait store.
        controller.configurationChange();
        type(page(1), R.id.length_value, "12");
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Back in landscape the field shows the landscape value 52, not the 12 typed in portrait.
        assertEquals("52", text(page(1), R.id.length_value));
        assertEquals(Arrays.asList(52, 99), Arrays.asList(landTop.length(), landTop.getOffset()));
        assertEquals(12, config.getTopPortrait().length());
    }

    @Test
    public void changesMadeElsewhereShowOnTheOpenPage() {
        SettingsFragment page = page(0);
        // The left/right tile toggles the left edge while its page is open.
        Robolectric.buildService(LeftRightEdgeTileService.class).create().get().onClick();
        idle();
        // The open page's switch follows the stored change without being recreated.
        assertFalse(checked(page, R.id.enabled_switch));

        // Changed while the screen is paused (another page, e.g. the bubble): shown on return.
        controller.pause();
        // A store written while the activity is paused is shown once it resumes.
        config.getLeftPortrait().setMode(17);
        controller.resume();
        idle();
        assertEquals("17", text(page, R.id.alpha));
    }

    /**
     * Installs a package into the shadow package manager; only a launchable one gets a Main
     * activity with a MAIN/LAUNCHER filter, and the test below shows that the dialog lists only
     * those.
     */
    private void installApp(String pkg, String label, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (!launchable) return;
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private AlertDialog openDialog(SettingsFragment page) {
        click(page, R.id.avoid_app_setting);
        // The app list is gathered on a Handler fetched by a custom service name; its looper is
        // idled first, then the main looper, before the dialog the page holds is read.
        Handler worker = (Handler) app.getSystemService("edge-touch-thread");
        shadowOf(worker.getLooper()).idle();
        idle();
        return page.appSettingsDialog.dialog;
    }

    @Test
    public void avoidAppsDialogListsChecksAndStoresApps() {
        installApp("com.z.mail", "Mail", true);
        installApp("com.a.zoo", "Zoo", true);
        installApp("com.m.camera", "Camera", true);
        installApp("com.hidden", "Hidden", false);
        SettingsStore top = config.getTopPortrait();
        // Seeds the top store with Zoo's package, so Zoo is already checked when the dialog opens.
        top.setName("com.a.zoo");
        SettingsFragment page = page(1);
        AlertDialog dialog = openDialog(page);
        ListView list = dialog.findViewById(R.id.dialog_application_list);
        assertEquals(3, list.getCount());
        // Rows are sorted by label, not by package name: com.z.mail is Mail and sorts between
        // Camera and Zoo.
        assertEquals(Arrays.asList("Camera", "Mail", "Zoo"),
                Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1), list.getItemAtPosition(2)));
        assertTrue(list.isItemChecked(2));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.clear_button).getVisibility());

        // Clicking an unchecked row adds its package and clicking a checked one removes it; the
        // left store is never touched.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals(new HashSet<>(Arrays.asList("com.m.camera", "com.a.zoo")), top.getTags());
        list.performItemClick(null, 2, 2);
        idle();
        assertEquals(Collections.singleton("com.m.camera"), top.getTags());
        assertEquals(Collections.emptySet(), config.getLeftPortrait().getTags());

        CheckBox avoidChecked = dialog.findViewById(R.id.avoid_checked_application_checkbox);
        CheckBox avoidUnchecked = dialog.findViewById(R.id.avoid_unchecked_application_checkbox);
        assertTrue(avoidChecked.isChecked());
        // Clicking the text next to a box selects it too and clears isShown.
        dialog.findViewById(R.id.avoid_unchecked_application_text).performClick();
        assertFalse(top.isShown());
        assertFalse(avoidChecked.isChecked());
        assertTrue(avoidUnchecked.isChecked());
        // The two boxes act as a pair: clicking the chosen one leaves it chosen, and choosing the
        // other flips both boxes and the stored flag.
        avoidUnchecked.performClick(); // unchecking the chosen box is undone
        assertTrue(avoidUnchecked.isChecked() && !top.isShown());
        avoidChecked.performClick();
        assertTrue(top.isShown());
        assertTrue(avoidChecked.isChecked());
        assertFalse(avoidUnchecked.isChecked());

        // Clear empties the stored packages and unchecks every row.
        dialog.findViewById(R.id.clear_button).performClick();
        idle();
        assertTrue(top.getTags().isEmpty());
        assertEquals(0, list.getCheckedItemCount());

        // Leaving the page closes the dialog.
        page(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void clearIsHiddenWhenNoAppIsListed() {
        installApp("com.hidden", "Hidden", false);
        AlertDialog dialog = openDialog(page(0));
        assertEquals(0, ((ListView) dialog.findViewById(R.id.dialog_application_list)).getCount());
        // With no listed app the clear button is INVISIBLE, not GONE, so it keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.clear_button).getVisibility());
    }
}
