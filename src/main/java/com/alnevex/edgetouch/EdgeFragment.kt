/*
 * Runs the overlay configuration screen. It shows one of three panels: a consent prompt, the
 * settings panel, or a prompt to go to accessibility settings, chosen from whether EdgeService is
 * enabled and whether consent was accepted. consentGiven is kept across recreation through the
 * saved state. While resumed with the service enabled, configProvider is marked as configuring and
 * an orientation listener clears focus; onPause undoes both. setupTabs switches the pager between
 * two adapters to follow the sharing switch, and keeps the current TabLayoutMediator in a shared
 * Ref so that it can be detached.
 */
package com.alnevex.edgetouch

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.edge.listener.TabLabelBinder
import app.edge.listener.TabTitleBinder
import app.orientation.OrientationListener
import app.overlay.settings.OverlaySettings
import app.ui.pager.MainPagerAdapter
import app.ui.pager.TwoPagePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlin.jvm.internal.Ref

@SuppressLint("ApplySharedPref", "WrongConstant")
class EdgeFragment : Fragment() {
    /**
     * Set when the user accepts consent, restored in onActivityCreated, and cleared once the
     * service is found enabled.
     */
    @JvmField
    var consentGiven = false
    private var orientationListener: OrientationEventListener? = null
    /**
     * Exposed as a Lazy, so callers read .value, and the manager is first looked up when focus is
     * first cleared.
     */
    @JvmField
    val inputMethodManager = lazy(LazyThreadSafetyMode.NONE) { requireContext().applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }

    /**
     * In a BubbleActivity host, the orientation listener and the rotate button are left out and
     * focus is never cleared.
     */
    private val isBubbleActivity by lazy(LazyThreadSafetyMode.NONE) { requireActivity() is BubbleActivity }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edge, container, false)
    }

    override fun onPause() {
        // Pairs with setConfiguring(true) in onResume, and the listener is nulled because onResume
        // builds a new one each time.
        configProvider.setConfiguring(false)
        orientationListener?.disable()
        orientationListener = null
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val context = requireContext()
        val serviceIsEnabled =
            runCatching { Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) }.getOrNull()
        val colorServiceId = "${context.packageName}/${EdgeService::class.java.name}"
        if (serviceIsEnabled != null && colorServiceId in serviceIsEnabled) {
            // Consent is reset here, so if the service is later disabled the consent panel appears
            // again instead of the settings prompt.
            consentGiven = false
            view?.findViewById<View>(R.id.accessibility_consent_view)?.visibility = View.GONE
            view?.findViewById<View>(R.id.accessibility_enabled_view)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.accessibility_disable_view)?.visibility = View.GONE
            configProvider.setConfiguring(true)
            if (!isBubbleActivity) {
                // The callback clicks the window's decor view and then clears focus and the
                // keyboard.
                orientationListener = OrientationListener(requireContext(), 3, false) {
                    requireActivity().window.decorView.performClick()
                    clearFocusIfNotTouchingView()
                }.apply { enable() }
            }
        } else {
            // Consent was accepted but the service is not yet enabled, so the panel that leads to
            // accessibility settings is shown.
            if (consentGiven) {
                view?.findViewById<View>(R.id.accessibility_consent_view)?.visibility = View.GONE
                view?.findViewById<View>(R.id.accessibility_enabled_view)?.visibility = View.GONE
                view?.findViewById<View>(R.id.accessibility_disable_view)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<View>(R.id.accessibility_consent_view)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.accessibility_enabled_view)?.visibility = View.GONE
                view?.findViewById<View>(R.id.accessibility_disable_view)?.visibility = View.GONE
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The "consent" key must match the one read in onActivityCreated.
        outState.putBoolean("consent", consentGiven)
    }

    /**
     * Looked up again on every access, so it throws if the fragment is not attached to an
     * activity.
     */
    private val configProvider: OverlaySettings
        get() = requireActivity().application.getSystemService("ConfigProvider") as OverlaySettings

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // On a fresh start there is no bundle, so consent defaults to false.
        consentGiven = savedInstanceState?.getBoolean("consent", false) ?: false
        val view = view ?: return
        // Scrolling the settings panel dismisses focus and the keyboard.
        view.findViewById<View>(R.id.accessibility_enabled_view)?.setOnScrollChangeListener { _, _, _, _, _ ->
            clearFocusIfNotTouchingView()
        }
        val rotateButton = view.findViewById<View>(R.id.rotate_button)
        rotateButton.setOnClickListener {
            val orientation = resources.configuration.orientation
            // Only a portrait reading leads to landscape, and any other value, such as undefined,
            // requests portrait.
            val newOrientation = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            clearFocusIfNotTouchingView()
            // Setting requestedOrientation pins the activity to that orientation instead of
            // following the sensor.
            requireActivity().requestedOrientation = newOrientation
        }
        rotateButton.visibility = if (isBubbleActivity) View.GONE else View.VISIBLE
        val settings = configProvider
        val orientation: Int = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            R.string.portrait
        } else {
            R.string.landscape
        }
        // The title is formatted with the name of the orientation that was current when the view
        // was set up.
        view.findViewById<TextView>(R.id.setting_title).text = resources.getString(R.string.settings_title, getString(orientation))
        val adapter = TwoPagePagerAdapter(this)
        val mainAdapter = MainPagerAdapter(this)
        val tabLayout = view.findViewById<TabLayout>(R.id.tabs)
        val viewPager = view.findViewById<ViewPager2>(R.id.pager)
        // Swiping is off, so pages change only through the tabs.
        viewPager.isUserInputEnabled = false
        // Shared with every setupTabs call, including those from the sharing listener, so each
        // call can detach the mediator left by the previous one.
        val move = Ref.ObjectRef<TabLayoutMediator>()

        val quickSettings = view.findViewById<SwitchCompat>(R.id.quick_settings)
        quickSettings.isChecked = settings.isQuickSettings()
        quickSettings.setOnCheckedChangeListener { _, checked ->
            settings.setQuickSettings(checked)
        }
        // Below API 26 the switch is hidden but still bound to the setting.
        quickSettings.visibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) View.VISIBLE else View.GONE
        val sharing = view.findViewById<SwitchCompat>(R.id.share_settings)
        sharing.isChecked = settings.isSharing()
        // Toggling saves the setting and rebuilds the tabs at once for the new mode.
        sharing.setOnCheckedChangeListener { _, checked ->
            settings.setSharing(checked)
            setupTabs(move, viewPager, adapter, tabLayout, mainAdapter, checked)
        }
        // The first build follows the saved sharing value.
        setupTabs(move, viewPager, adapter, tabLayout, mainAdapter, sharing.isChecked)
        view.findViewById<View>(R.id.accessibility_go_to_settings).setOnClickListener {
            openAccessibilitySettings()
        }
        view.findViewById<View>(R.id.accessibility_consent_accept_text).setOnClickListener {
            // Calling onResume directly swaps the panels right away, without waiting for a
            // lifecycle change.
            consentGiven = true
            onResume()
        }
        view.findViewById<TextView>(R.id.accessibility_consent_text).text = Html.fromHtml(getString(R.string.accessibility_consent_content), Html.FROM_HTML_MODE_LEGACY)
        view.findViewById<View>(R.id.accessibility_consent_decline_text).setOnClickListener {
            requireActivity().finish()
        }
    }
    private fun clearFocusIfNotTouchingView() {
        // Skipped in a bubble and while MainPagerAdapter.isTouched is true, so the keyboard is not
        // pulled away during a touch.
        if (!isBubbleActivity && !MainPagerAdapter.isTouched) {
            requireView().clearFocus()
            inputMethodManager.value.hideSoftInputFromWindow(requireView().windowToken, 0)
        }
    }
    fun openAccessibilitySettings() =
        startActivityForResult(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), -1)
    companion object {
        const val initialValue = 0
        @JvmStatic
        fun setupTabs(
            move: Ref.ObjectRef<TabLayoutMediator>,
            viewPager: ViewPager2,
            adapter: TwoPagePagerAdapter,
            tabLayout: TabLayout,
            mainAdapter: MainPagerAdapter,
            newValue: Boolean
        ) {
            // Set up the two-page adapter
            if (newValue) {
                // The old mediator is detached before the adapter is replaced so that it stops
                // following the old pager.
                move.element?.detach()
                viewPager.adapter = adapter
                tabLayout.removeAllTabs()
                for (it in initialValue..2) {
                    val tab = tabLayout.newTab()
                    // A tab is labelled left_right only when its index is 0, and top_bottom at
                    // every other index.
                    tab.text = adapter.fragment.requireContext().getString(if (it == 0) R.string.left_right else R.string.top_bottom)
                    // Only the first tab added is selected, because tabCount is zero only at that
                    // point.
                    tabLayout.addTab(tab, tabLayout.tabCount == 0)
                }
                // The new mediator is stored in move so that the next mode switch can detach it.
                TabLayoutMediator(tabLayout, viewPager, TabLabelBinder(adapter)).run {
                    attach()
                    move.element = this
                }
            } else {
                move.element?.detach()
                viewPager.adapter = mainAdapter
                tabLayout.removeAllTabs()
                for (it in initialValue..4) {
                    val tab = tabLayout.newTab()
                    // Titles come from mainAdapter.pageTitle for each index in initialValue..4.
                    tab.text = mainAdapter.pageTitle(it)
                    tabLayout.addTab(tab, tabLayout.tabCount == 0)
                }
                // Re-configure and attach new tab mediator
                TabLayoutMediator(tabLayout, viewPager, TabTitleBinder(mainAdapter)).run {
                    attach()
                    move.element = this
                }
            }
        }

    }
}
