package app.edge.listener.widget

import android.view.View
import android.widget.EditText

/**
 * Selects the whole text of a field when it gains focus, so typing replaces it.
 */
object FocusSelectListener : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus && v is EditText) v.selectAll()
    }
}
