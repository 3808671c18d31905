package app.edge.listener.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Hands each whole number typed into [editText] to [handler], brought into [min]..[max]. Text that
 * is no number, such as an empty field, hands on nothing.
 */
class RangeTextWatcher(
        private val min: Int,
        private val max: Int,
        val editText: EditText,
        private val handler: (Int) -> Unit
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Read as a BigInteger so that a number too long for an Int is still brought into range.
        val value = s?.toString()?.trim()?.toBigIntegerOrNull() ?: return
        handler(value.coerceIn(min.toBigInteger(), max.toBigInteger()).toInt())
    }
}
