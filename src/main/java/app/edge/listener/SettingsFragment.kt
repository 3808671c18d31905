/*
 * Builds the settings screen for one edge overlay source. It inflates the layout, and each time
 * view state is restored it picks a per-orientation settings object by the integer given to
 * newInstance. It then binds text fields, seek bars and switches to that object, with each field
 * or control getting a handler or listener that holds it. While resumed, layoutAction is
 * registered on the activity-level OverlaySettings, so each notification posts a
 * ViewRestoreRunnable to the view. Text watchers are kept in fields so a later bind, and
 * onDestroyView, can detach the previous ones.
 */
package app.edge.listener

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import app.overlay.settings.OverlaySettings
import app.drawable.GradientShaderFactory
import app.overlay.DialogController
import app.edge.listener.widget.FocusSelectListener
import app.edge.listener.widget.RangeTextWatcher
import com.alnevex.edgetouch.R

/**
 * getSystemService is called with a service name that is not one of the Context constants, which
 * the WrongConstant lint check would flag.
 */
@SuppressLint("WrongConstant")
class SettingsFragment : Fragment() {
    /**
     * Resolved on first use, without synchronization, from the activity's application; the first
     * use happens in onResume or onPause, when the fragment is attached and on the main thread.
     */
    private val configProvider: OverlaySettings by lazy(LazyThreadSafetyMode.NONE) {
        requireActivity().application.getSystemService("ConfigProvider") as OverlaySettings
    }
    /**
     * Created at most once in bindSettingsViews and dismissed in onPause; the field is exposed
     * directly so other code holding the fragment can read it.
     */
    @JvmField
    var appSettingsDialog: DialogController? = null
    /**
     * Kept as one stored lambda because removeListener must receive the same instance that
     * addListener got. Posting defers the work to the view's message queue, and nothing is posted
     * once the view is gone.
     */
    private val layoutAction: () -> Unit = {
        view?.let {
            it.post(ViewRestoreRunnable(this, it))
        }
    }
    /**
     * One watcher per numeric field; each is null before the first bind and after onDestroyView.
     */
    private var thicknessTextWatcher: RangeTextWatcher? = null
    private var lengthTextWatcher: RangeTextWatcher? = null
    private var positionTextWatcher: RangeTextWatcher? = null
    private var alphaTextWatcher: RangeTextWatcher? = null
    private var redTextWatcher: RangeTextWatcher? = null
    private var greenTextWatcher: RangeTextWatcher? = null
    private var blueTextWatcher: RangeTextWatcher? = null
    private var gradientLengthTextWatcher: RangeTextWatcher? = null

    companion object {
        /**
         * Fallback when the argument key is missing; any source other than 1, 2 or 3 selects the
         * left settings.
         */
        const val DEFAULT_SOURCE = 0

        @JvmStatic
        fun newInstance(source: Int): Fragment {
            val args = Bundle()
            args.putInt("e.d", source)
            val fragment = SettingsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    /**
     * Each watcher is detached from the EditText it holds and its field is cleared, so a later
     * view gets fresh watchers and the old views are not kept reachable through these fields.
     */
    override fun onDestroyView() {
        gradientLengthTextWatcher?.let { it.editText.removeTextChangedListener(it) }
        gradientLengthTextWatcher = null
        positionTextWatcher?.let { it.editText.removeTextChangedListener(it) }
        positionTextWatcher = null
        thicknessTextWatcher?.let { it.editText.removeTextChangedListener(it) }
        thicknessTextWatcher = null
        lengthTextWatcher?.let { it.editText.removeTextChangedListener(it) }
        lengthTextWatcher = null
        alphaTextWatcher?.let { it.editText.removeTextChangedListener(it) }
        alphaTextWatcher = null
        redTextWatcher?.let { it.editText.removeTextChangedListener(it) }
        redTextWatcher = null
        greenTextWatcher?.let { it.editText.removeTextChangedListener(it) }
        greenTextWatcher = null
        blueTextWatcher?.let { it.editText.removeTextChangedListener(it) }
        blueTextWatcher = null
        super.onDestroyView()
    }

    /**
     * Unregistering here pairs with the registration in onResume, so no restore runnables are
     * posted while the fragment is paused.
     */
    override fun onPause() {
        appSettingsDialog?.dismiss()
        configProvider.removeListener(layoutAction)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        configProvider.addListener(layoutAction)
        // Changes made while paused (in the bubble, say) fired no listener here: show them now.
        layoutAction()
    }

    /**
     * Binding after the framework restores saved widget state means the values read from the
     * settings object win over the restored text and progress.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        view?.let { bindSettingsViews(it) }
    }

    /**
     * Can run more than once on the same view, so every section first detaches the previous
     * watcher and only rewrites text that differs.
     */
    fun bindSettingsViews(view: View) {
        // Fetched from the application context under the same service name as the lazy field. The
        // local configProvider below shadows that field, so inside this method the name means the
        // per-side object.
        val globalConfigProvider =
                requireContext().applicationContext.getSystemService("ConfigProvider") as OverlaySettings

        val portrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        // A fragment with no arguments bundle throws, while a bundle without the key yields
        // DEFAULT_SOURCE.
        val source = arguments?.getInt("e.d", DEFAULT_SOURCE)
                ?: throw IllegalStateException("Fragment $this does not have any arguments.")
        // For example, source 2 in landscape selects getTopLandscape(), and source 7 in portrait
        // falls through to getLeftPortrait().
        val configProvider = when {
            portrait -> when (source) {
                1 -> globalConfigProvider.getActivePortraitSide()
                2 -> globalConfigProvider.getTopPortrait()
                3 -> globalConfigProvider.getActivePortraitVertical()
                else -> globalConfigProvider.getLeftPortrait()
            }
            else -> when (source) {
                1 -> globalConfigProvider.getActiveLandscapeSide()
                2 -> globalConfigProvider.getTopLandscape()
                3 -> globalConfigProvider.getActiveLandscapeVertical()
                else -> globalConfigProvider.getLeftLandscape()
            }
        }

        // Description of the bound source; the formatted text is not used further.
        String.format(
                "Created settings fragment %s with source name=%s enabled=%s max_thickness=%s",
                this,
                configProvider::class.java.simpleName, configProvider.isEnabled(),
                configProvider.getTimeout()
        )

        val thicknessEditText = view.findViewById<EditText>(R.id.thickness_value)
        val thicknessSeekBar = view.findViewById<SeekBar>(R.id.thickness_seekbar)
        // The max is set before the progress because SeekBar clamps progress to its current max;
        // with the default max of 100, a thickness of 150 would be cut to 100.
        thicknessSeekBar.max = configProvider.getTimeout()
        thicknessSeekBar.progress = configProvider.getThickness()

        // runCatching keeps a failed removal from stopping the bind.
        thicknessTextWatcher?.let { listener ->
            runCatching { thicknessEditText.removeTextChangedListener(listener) }
        }
        // The text shows thickness as a truncated percentage of getTimeout(), while the seek bar
        // above uses raw units. For example, 30 of 120 gives "25", and 7 of 30 gives 23.33, which
        // truncates to "23".
        val thickness = (configProvider.getThickness().toFloat() / configProvider.getTimeout() *
                100f).toInt().toString()
        // The old watcher is already detached, so this setText does not reach a handler. Skipping
        // equal text leaves the cursor and any typing in place, and the selection moves the cursor
        // to the end.
        if (thicknessEditText.text?.toString() != thickness) {
            thicknessEditText.setText(thickness)
            thicknessEditText.setSelection(thickness.length)
        }
        thicknessEditText.onFocusChangeListener = FocusSelectListener
        // Edits are bounded to 0–100 as a percentage, matching the text above rather than the seek
        // bar's raw scale.
        val thicknessWatcher = RangeTextWatcher(
                0,
                100, thicknessEditText, PercentChangeHandler(
                configProvider
        )
        )
        thicknessEditText.addTextChangedListener(thicknessWatcher)
        thicknessTextWatcher = thicknessWatcher
        thicknessSeekBar.setOnSeekBarChangeListener(PercentSeekBarListener(configProvider))


        val lengthEditText = view.findViewById<EditText>(R.id.length_value)
        val lengthSeekBar = view.findViewById<SeekBar>(R.id.length_seekbar)
        // No max is set here, so the seek bar keeps the max from the layout, while the text shows
        // the raw value.
        lengthSeekBar.progress = configProvider.length()

        lengthTextWatcher?.let { listener ->
            runCatching { lengthEditText.removeTextChangedListener(listener) }
        }
        val length = configProvider.length().toString()
        if (lengthEditText.text?.toString() != length) {
            lengthEditText.setText(length)
            lengthEditText.setSelection(length.length)
        }
        lengthEditText.onFocusChangeListener = FocusSelectListener
        val lengthWatcher = RangeTextWatcher(
                0,
                100, lengthEditText, SizeChangeHandler(
                configProvider
        )
        )
        lengthEditText.addTextChangedListener(lengthWatcher)
        lengthTextWatcher = lengthWatcher
        lengthSeekBar.setOnSeekBarChangeListener(SizeSeekBarListener(configProvider))


        val positionEditText = view.findViewById<EditText>(R.id.position_value)
        val positionSeekBar = view.findViewById<SeekBar>(R.id.position_seekbar)
        positionSeekBar.progress = configProvider.getPosition()

        positionTextWatcher?.let { listener ->
            runCatching { positionEditText.removeTextChangedListener(listener) }
        }
        val position = configProvider.getPosition().toString()
        if (positionEditText.text?.toString() != position) {
            positionEditText.setText(position)
            positionEditText.setSelection(position.length)
        }
        positionEditText.onFocusChangeListener = FocusSelectListener
        val positionWatcher = RangeTextWatcher(
                0,
                100, positionEditText, GapChangeHandler(
                configProvider
        )
        )
        positionEditText.addTextChangedListener(positionWatcher)
        positionTextWatcher = positionWatcher
        positionSeekBar.setOnSeekBarChangeListener(GapSeekBarListener(configProvider))

        // The initial state is set before the new listener is attached, so on the first bind it is
        // not written back through the listener.
        val lockSwitch = view.findViewById<SwitchCompat>(R.id.avoid_keyboard)
        lockSwitch.isChecked = configProvider.isKeyboardLocked()
        lockSwitch.setOnCheckedChangeListener(AvoidKeyboardSwitchListener(configProvider))

        val pauseSwitch = view.findViewById<SwitchCompat>(R.id.avoid_system_ui_setting)
        pauseSwitch.isChecked = configProvider.isPaused()
        pauseSwitch.setOnCheckedChangeListener(AvoidSystemUiSwitchListener(configProvider))

        val colorDisplay = view.findViewById<View>(R.id.color_display)

        val opacityEditText = view.findViewById<EditText>(R.id.alpha)
        alphaTextWatcher?.let { listener ->
            runCatching { opacityEditText.removeTextChangedListener(listener) }
        }
        // Opacity is read from getMode() and bounded 0–255 as a colour channel; it is the alpha
        // component of the preview colour built below.
        val opacity = configProvider.getMode().toString()
        if (opacityEditText.text?.toString() != opacity) {
            opacityEditText.setText(opacity)
            opacityEditText.setSelection(opacity.length)
        }
        opacityEditText.onFocusChangeListener = FocusSelectListener
        val opacityWatcher = RangeTextWatcher(
                0,
                255, opacityEditText, AlphaChangeHandler(
                configProvider
        )
        )
        opacityEditText.addTextChangedListener(opacityWatcher)
        alphaTextWatcher = opacityWatcher

        val redEditText = view.findViewById<EditText>(R.id.red)
        redTextWatcher?.let { listener ->
            runCatching { redEditText.removeTextChangedListener(listener) }
        }
        // Red, green and blue come from getOffset(), getColor() and getIndex(), in that order, the
        // same order they are passed to Color.argb below.
        val red = configProvider.getOffset().toString()
        if (redEditText.text?.toString() != red) {
            redEditText.setText(red)
            redEditText.setSelection(red.length)
        }
        redEditText.onFocusChangeListener = FocusSelectListener
        val redWatcher = RangeTextWatcher(
                0,
                255, redEditText, RedChangeHandler(
                configProvider
        )
        )
        redEditText.addTextChangedListener(redWatcher)
        redTextWatcher = redWatcher

        val greenEditText = view.findViewById<EditText>(R.id.green)
        greenTextWatcher?.let { listener ->
            runCatching { greenEditText.removeTextChangedListener(listener) }
        }
        val green = configProvider.getColor().toString()
        if (greenEditText.text?.toString() != green) {
            greenEditText.setText(green)
            greenEditText.setSelection(green.length)
        }
        greenEditText.onFocusChangeListener = FocusSelectListener
        val greenWatcher = RangeTextWatcher(
                0,
                255, greenEditText, WidthChangeHandler(
                configProvider
        )
        )
        greenEditText.addTextChangedListener(greenWatcher)
        greenTextWatcher = greenWatcher

        val blueEditText = view.findViewById<EditText>(R.id.blue)
        blueTextWatcher?.let { listener ->
            runCatching { blueEditText.removeTextChangedListener(listener) }
        }
        val blue = configProvider.getIndex().toString()
        if (blueEditText.text?.toString() != blue) {
            blueEditText.setText(blue)
            blueEditText.setSelection(blue.length)
        }
        blueEditText.onFocusChangeListener = FocusSelectListener
        val blueWatcher = RangeTextWatcher(
                0,
                255, blueEditText, BlueChangeHandler(
                configProvider
        )
        )
        blueEditText.addTextChangedListener(blueWatcher)
        blueTextWatcher = blueWatcher

        view.findViewById<View>(R.id.gradient_length_title)
        view.findViewById<View>(R.id.gradient_length_content)

        val balanceEditText = view.findViewById<EditText>(R.id.gradient_length_value)
        val balanceSeekBar = view.findViewById<SeekBar>(R.id.gradient_length_seekbar)
        // getScale() is shown as a percentage, rounded and clamped to 0–100. For example, 0.375
        // gives 37.5 and rounds to 38, 1.4 gives 100, and -0.2 gives 0.
        val balance = Math.min(
                Math.max((configProvider.getScale() *
                        100f).let { Math.round(it) },
                        0),
                100
        )

        gradientLengthTextWatcher?.let { listener ->
            runCatching { balanceEditText.removeTextChangedListener(listener) }
        }
        val balanceClamp = balance.toString()
        if (balanceEditText.text?.toString() != balanceClamp) {
            balanceEditText.setText(balanceClamp)
            balanceEditText.setSelection(balanceClamp.length)
        }
        balanceEditText.onFocusChangeListener = FocusSelectListener
        val balanceWatcher = RangeTextWatcher(
                0,
                100, balanceEditText, OpacityChangeHandler(
                configProvider
        )
        )
        balanceEditText.addTextChangedListener(balanceWatcher)
        gradientLengthTextWatcher = balanceWatcher

        // The seek bar uses the same clamped percentage as the text field.
        balanceSeekBar.progress = balance
        balanceSeekBar.setOnSeekBarChangeListener(OpacitySeekBarListener(configProvider))

        val gradientSelectSwitch = view.findViewById<SwitchCompat>(R.id.enable_gradient)
        gradientSelectSwitch.isChecked = configProvider.isVerbose()
        gradientSelectSwitch.setOnCheckedChangeListener(GradientSwitchListener(configProvider))

        // Packs the four 0–255 values into one colour int; for example, alpha 128, red 255, green
        // 0 and blue 0 give 0x80FF0000, a half-transparent red.
        val overlayColor = Color.argb(
                configProvider.getMode(),
                configProvider.getOffset(),
                configProvider.getColor(),
                configProvider.getIndex()
        )
        // The preview is drawn from the values read during this bind. When isVerbose() is true, it
        // is a rectangle whose shader comes from GradientShaderFactory with getScale() running
        // left to right; otherwise it is a solid fill.
        when {
            configProvider.isVerbose() -> {
                val shapeDrawable = PaintDrawable()
                shapeDrawable.shape = RectShape()
                shapeDrawable.shaderFactory = GradientShaderFactory(
                        configProvider.getScale(),
                        overlayColor,
                        GradientDrawable.Orientation.LEFT_RIGHT
                )
                colorDisplay.background = shapeDrawable
            }
            else -> {
                colorDisplay.setBackgroundColor(overlayColor)
            }
        }

        val showSettingsSwitch = view.findViewById<SwitchCompat>(R.id.show_settings)
        showSettingsSwitch.isChecked = configProvider.isReady()
        showSettingsSwitch.setOnCheckedChangeListener(ShowSettingsSwitchListener(configProvider))

        val appSettingButton = view.findViewById<View>(R.id.avoid_app_setting)
        // Made once and kept across binds, so onPause dismisses the dialog that is open.
        appSettingsDialog = appSettingsDialog ?: DialogController(view.context)
        // The listener receives both the fragment and the per-side settings object.
        appSettingButton.setOnClickListener(OpenAppDialogListener(this, configProvider))

        // The enable switch follows the same pattern as the other switches: the state is set
        // first, then the listener is attached.
        val onOffSwitch = view.findViewById<SwitchCompat>(R.id.enabled_switch)
        onOffSwitch.isChecked = configProvider.isEnabled()
        onOffSwitch.setOnCheckedChangeListener(EnableSwitchListener(configProvider))
    }
}
