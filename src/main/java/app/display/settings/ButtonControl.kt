/*
 * Builds one square toggle button, places it through ServiceLayout and keeps its on/off state in
 * active. toggle and deselect change that state and then call apply, which picks the art for the
 * state and darkens it by dimLevel when dimmed is set. dimmed and dimLevel are read only by apply,
 * so a change to either shows only after the next apply.
 */
package app.display.settings

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import app.hdr.setup.ServiceLayout
import com.bistarma.hdrvider.MainActivity

/**
 * A square on/off button placed at column x (in button sizes) and y (a fraction of the panel
 * side) from the corner that gravity names. Without art it is a plain text button.
 */
class ButtonControl(
    activity: MainActivity,
    serviceLayout: ServiceLayout,
    layout: ConstraintLayout,
    size: Int,
    x: Float,
    y: Float,
    gravity: Int,
    val offDrawable: Int?,
    val onDrawable: Int?
) {
    @JvmField
    var view: Button? = Button(activity)

    @JvmField
    var active = false

    @JvmField
    var dimmed = false

    @JvmField
    var dimLevel = 255

    val isOn: Boolean
        get() = active

    init {
        view!!.setPadding(0, 0, 0, 0)
        // x counts button widths and is turned into the fraction of the panel side that place
        // expects. For example, x = 2, size 100 and a side of 1000 give 0.2, which is a 200 px
        // margin, or two buttons. y is passed unchanged.
        serviceLayout.place(view!!, layout, size, size, gravity, x * size / serviceLayout.panelSide().toFloat(), y)
        apply()
    }

    fun toggle() {
        active = !active
        apply()
    }

    fun deselect() {
        active = false
        apply()
    }

    fun hide() {
        view?.visibility = View.GONE
    }

    /** Shows the art of the current state, under the dim level when dimmed. */
    fun apply() {
        // A button with no on-art keeps showing its off-art while active.
        val art = if (active && onDrawable != null) onDrawable else offDrawable
        if (art != null) view?.setBackgroundResource(art)
        // MULTIPLY by a grey of dimLevel scales every channel by dimLevel / 255. So 255 leaves the
        // art as it is, and 128 about halves it.
        if (dimmed) view?.background?.setColorFilter(Color.rgb(dimLevel, dimLevel, dimLevel), PorterDuff.Mode.MULTIPLY)
    }
}
