/*
 * Builds one slider row: the SeekBar and a yellow label are stacked in a FrameLayout whose
 * background is the slider art, and the frame is placed through ServiceLayout. The SeekBar and
 * label are exposed so callers can attach listeners and update them with setValue and setText.
 * setLabel does the same as setText.
 */
package app.display.settings

import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.hdr.setup.ServiceLayout
import com.bistarma.hdrvider.MainActivity

/**
 * One slider row: a frame with the slider art as background, the SeekBar over the range min..max
 * and a label. x and y place the row as fractions of the panel side.
 */
class SliderControl(
    activity: MainActivity,
    layout: ConstraintLayout,
    serviceLayout: ServiceLayout,
    width: Int,
    height: Int,
    x: Float,
    y: Float,
    min: Int,
    max: Int,
    value: Int,
    drawable: Int,
    text: String
) {
    @JvmField
    val view: FrameLayout = FrameLayout(activity)

    @JvmField
    val seekBar: SeekBar = SeekBar(activity)

    val label: TextView? = TextView(activity)

    init {
        view.setBackgroundResource(drawable)
        // min and max are set before progress because SeekBar clamps progress to its current
        // range. With the default max of 100, a value of 150 for a 0..200 range would end up as
        // 100.
        seekBar.min = min
        seekBar.max = max
        seekBar.progress = value
        // The SeekBar takes the row's full size, so the bar lines up with the background art.
        view.addView(seekBar, FrameLayout.LayoutParams(width, height, Gravity.CENTER_VERTICAL))
        label!!.text = text
        label.setTextColor(Color.YELLOW)
        // -2 is WRAP_CONTENT, so the label stays as small as its text and sits in the middle, over
        // the bar.
        view.addView(label, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
        // TOP or START makes x and y the top margin and the start-side margin. In a right-to-left
        // layout, START resolves to the right edge.
        serviceLayout.place(view, layout, width, height, Gravity.TOP or Gravity.START, x, y)
    }

    fun setValue(value: Int) {
        seekBar.progress = value
    }

    fun setText(text: String) {
        label?.text = text
    }

    fun setLabel(text: String) = setText(text)
}
