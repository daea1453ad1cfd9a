package editor

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import app.image.ColorMatrixEditor
import com.tallevan.core.R
import com.tallevan.core.ui.edit.activity.EditActivity
import com.tallevan.core.ui.edit.helpers.RasterContentState
import imageloader.LayoutIds

/**
 * The adjust state's panel over the focused layer's RasterContentState: red, green, blue,
 * brightness, hue and opacity. Each change rebuilds the state's colour matrix with
 * ColorMatrixEditor and shows it on the layer at once; reset gives the layer back the values the
 * panel opened with.
 */
class AdjustFragment : Fragment(LayoutIds.adjustPanel), SeekBar.OnSeekBarChangeListener {

    /**
     * The layer's values when the panel opened; null until the view is created.
     */
    private var opened: RasterContentState? = null
    private var adjusted = RasterContentState()

    private val bars = intArrayOf(
        R.id.adjust_red_bar, R.id.adjust_green_bar, R.id.adjust_blue_bar,
        R.id.adjust_brightness_bar, R.id.adjust_hue_bar, R.id.adjust_alpha_bar
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val state = (requireActivity() as EditActivity).binding.editorView.rasterViewInFocus?.params?.state ?: return
        opened = state.copy(colorArray = state.colorArray.copyOf())
        adjusted = state.copy(colorArray = state.colorArray.copyOf())
        // Hue runs from -100 to 100 and sits on the bar shifted by 100.
        val values = with(adjusted) { intArrayOf(red, green, blue, brightness, hue + 100, alpha) }
        for ((i, id) in bars.withIndex()) {
            view.findViewById<SeekBar>(id).apply {
                progress = values[i]
                setOnSeekBarChangeListener(this@AdjustFragment)
            }
        }
    }

    override fun onProgressChanged(bar: SeekBar, value: Int, fromUser: Boolean) {
        when (bar.id) {
            R.id.adjust_red_bar -> adjusted.red = value
            R.id.adjust_green_bar -> adjusted.green = value
            R.id.adjust_blue_bar -> adjusted.blue = value
            R.id.adjust_brightness_bar -> adjusted.brightness = value
            R.id.adjust_hue_bar -> adjusted.hue = value - 100
            R.id.adjust_alpha_bar -> adjusted.alpha = value
        }
        adjusted.setColorMatrix(colorMatrix(adjusted))
        show(adjusted)
    }

    override fun onStartTrackingTouch(bar: SeekBar) {}
    override fun onStopTrackingTouch(bar: SeekBar) {}

    /**
     * The layer keeps the adjusted values.
     */
    fun apply() = show(adjusted)

    fun save() = show(adjusted)

    fun reset() {
        adjusted = opened ?: return
        show(adjusted)
    }

    /**
     * Puts a copy of the values in the focused layer's params and its matrix on the layer.
     */
    private fun show(state: RasterContentState) {
        if (opened == null) return
        val layer = (requireActivity() as EditActivity).binding.editorView.rasterViewInFocus ?: return
        layer.params.state = state.copy(colorArray = state.colorArray.copyOf())
        layer.colorFilter = ColorMatrixColorFilter(state.colorArray)
    }

    /**
     * Channels scale by value / 100 and opacity by value / 200; brightness adds up to 255 either
     * way from 100; the hue turns last, so the channel scales survive it.
     */
    private fun colorMatrix(state: RasterContentState): ColorMatrix {
        val editor = ColorMatrixEditor.instance
        var matrix = ColorMatrix()
        matrix = editor.withRedScale(matrix, state.red, 100)
        matrix = editor.withGreenScale(matrix, state.green, 100)
        matrix = editor.withBlueScale(matrix, state.blue, 100)
        matrix = editor.withAlphaScale(matrix, state.alpha, 200)
        matrix = editor.withBrightness(matrix, (state.brightness - 100) * 2.55f, 255f)
        return editor.withHueRotate(matrix, state.hue)
    }
}
