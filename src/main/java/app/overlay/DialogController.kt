/*
 * Holds an optional AlertDialog and two handlers: one obtained from the "edge-touch-thread" system
 * service and one on the main looper. dismiss first cancels everything posted with messageToken on
 * both handlers, then closes the dialog. The companion helper changes checkboxes while their
 * listeners are detached.
 */
package app.overlay

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.CheckBox
import android.widget.CompoundButton
import kotlin.jvm.internal.Ref

@SuppressLint("WrongConstant")
class DialogController(@JvmField val context: Context) {
    @JvmField
    var dialog: AlertDialog? = null

    @JvmField
    val threadHandler = lazy(LazyThreadSafetyMode.NONE) {
        context.applicationContext.getSystemService("edge-touch-thread") as Handler
    }

    @JvmField
    val mainHandler = lazy {
        Handler(Looper.getMainLooper())
    }

    fun dismiss() {
        // Only callbacks and messages posted with messageToken are removed. Reading .value creates
        // a handler if it does not exist yet.
        threadHandler.value.removeCallbacksAndMessages(messageToken)
        mainHandler.value.removeCallbacksAndMessages(messageToken)
        // Any exception thrown by dismiss is caught and dropped.
        runCatching { dialog?.dismiss() }
    }

    companion object {
        /**
         * This is one instance shared by every controller, so dismiss on any controller cancels
         * the tagged posts of all of them.
         */
        @JvmField
        val messageToken = Any()

        /**
         * Runs [action] with the check listeners of both boxes detached, then attaches them again.
         */
        @JvmStatic
        fun runWithoutCheckListeners(
            checkBox2: CheckBox,
            checkBox1: CheckBox,
            onCheckedChangeListener2: Ref.ObjectRef<CompoundButton.OnCheckedChangeListener>,
            onCheckedChangeListener1: Ref.ObjectRef<CompoundButton.OnCheckedChangeListener>,
            action: () -> Unit
        ) {
            checkBox2.setOnCheckedChangeListener(null)
            checkBox1.setOnCheckedChangeListener(null)
            action()
            // The listeners are read from the refs at this moment, so a listener assigned to a ref
            // during action is the one that gets attached.
            checkBox2.setOnCheckedChangeListener(onCheckedChangeListener2.element)
            checkBox1.setOnCheckedChangeListener(onCheckedChangeListener1.element)
        }
    }
}
