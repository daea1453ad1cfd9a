/*
 * Lets the user edit the text style held by textContentView. Five option views choose which
 * property the bottom area edits, and the area shows a seek bar, a color list, or both. Selecting
 * an option turns the current state value into seek bar progress. The seek listener turns user
 * progress back into a value, and color clicks change the stroke or background color; both write a
 * copied params with a new state. selectedView routes both kinds of event, and textContentView
 * must be assigned before onViewCreated, which snapshots its state for resetParams and then
 * selects the line-spacing option.
 */
package ui.edit.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.UiThread
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.image.hideView
import app.image.showView
import app.picker.ColorPickerAdapter
import app.ui.binding.RelativeListBinding
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import com.tallevan.core.ui.helpers.TextContentState
import com.tallevan.core.view.TextContentView
import imageloader.LayoutIds
import imageloader.StringRes
import logging.ErrorLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Suppress("DEPRECATION")
class TextPreferencesFragment : Fragment(LayoutIds.fragmentTextStyle) {

    /**
     * Attached to the color-loading coroutine so a failure to read or parse the asset is logged
     * and shown as a toast instead of crashing.
     */
    private val errorHandler = ErrorToastHandler()

    private lateinit var binding: RelativeListBinding

    /**
     * Palette passed to ColorPickerAdapter; entries are ARGB ints, with 0 first so fully
     * transparent can be chosen.
     */
    private val fillColors = ArrayList<Int>()
    /**
     * The highlighted option view; it decides which state property seek and color events change,
     * and is null only until the first selection.
     */
    private var selectedView: View? = null

    /**
     * Must be set by the owner before onViewCreated, which reads its params at once.
     */
    lateinit var textContentView: TextContentView

    /**
     * Snapshot taken in onViewCreated that resetParams restores.
     */
    private lateinit var initialState: TextContentState

    private fun setSeekBarProgress(progress: Float) {
        binding.seekBar.showView().setProgress(progress.toInt())
    }

    private fun showColorAndSeekBar(@ColorInt selectedColorCode: Int, progress: Float) {
        binding.seekBar.showView().setProgress(progress.toInt())
        setColorAdapter(selectedColorCode)
    }

    private fun setColorAdapter(@ColorInt colorCode: Int) {
        // indexOf gives -1 when the color is not in the palette, and that is passed on as the
        // selected position.
        val position = fillColors.indexOf(colorCode)
        binding.recyclerView.showView().adapter =
            ColorPickerAdapter(fillColors, position, ::onColorClick)
    }

    /**
     * Change the color of appropriate styles
     */
    private fun onColorClick(@ColorInt color: Int) {
        // Only the stroke (imageFour) and background (imageOne) options take a color; for any
        // other selection both colors keep their values, yet params is still reassigned.
        val state = textContentView.params.state
        var newBgColor: Int = state.bgColor
        var newStrokeColor: Int = state.strokeColor
        when (selectedView) {
            binding.imageFour -> newStrokeColor = color
            binding.imageOne -> newBgColor = color
        }

        val newParams = textContentView.params.copy(
            state = state.copy(
                strokeColor = newStrokeColor,
                bgColor = newBgColor
            )
        )

        // The change reaches the view by assigning a new params object, not by mutating the old
        // state.
        textContentView.params = newParams
    }

    private fun showSeekBar(progress: Float) {
        binding.recyclerView.hideView()
        setSeekBarProgress(progress)
    }

    private fun showColorList(@ColorInt selectedColorCode: Int) {
        binding.seekBar.hideView()
        setColorAdapter(selectedColorCode)
    }

    /**
     * Update the bottom section according to the selected preference
     */
    private fun selectOption(view: View) {
        // Clicking the option that is already selected does nothing, so the seek bar is not reset
        // to the stored value.
        selectedView?.let {
            if (it == view) return
        }
        selectedView?.isSelected = false
        selectedView = view
        view.isSelected = true

        val style = textContentView.params.state

        when (selectedView) {
            binding.imageThree -> {
                // Line spacing maps to progress as (spacing - 1) * 200, so 1.5 gives 100; the seek
                // listener inverts this.
                val mapped = (style.lineSpacing - 1) * 200
                showSeekBar(mapped)
                binding.seekBar.min = 0
            }

            binding.imageTwo -> {
                // Letter spacing uses a factor of 400 and a minimum of -100, so 0.1 shows as 40
                // and progress -100 means -0.25.
                val mapped = style.letterSpacing * 400
                binding.seekBar.min = -100
                showSeekBar(mapped)
            }

            binding.imageFour -> {
                // Stroke editing shows both controls: width times 10 (2.5 gives 25) and the
                // current stroke color in the palette.
                showColorAndSeekBar(style.strokeColor, style.strokeWidth * 10)
                binding.seekBar.min = 0
            }

            binding.imageOne -> {
                showColorList(style.bgColor)
            }

            binding.imageFive -> {
                // Alpha 0.8 shows as progress 80.
                val mapped = style.alpha * 100
                showSeekBar(mapped)
                binding.seekBar.min = 0
            }

            else -> error("Unknown text preference selected.")
        }
    }

    private fun bindListeners() {
        val container = binding
        container.imageThree.setOnClickListener(::selectOption)
        container.imageTwo.setOnClickListener(::selectOption)
        container.imageFour.setOnClickListener(::selectOption)
        container.imageOne.setOnClickListener(::selectOption)
        container.imageFive.setOnClickListener(::selectOption)
        binding.seekBar.setOnSeekBarChangeListener(seekListener)
    }

    /**
     * Runs on Dispatchers.IO; each asset line goes through Color.parseColor, and a bad line throws
     * into errorHandler, leaving only the colors read before it.
     */
    private fun loadFillColors(): Job = lifecycleScope.launch(Dispatchers.IO + errorHandler) {
        // 0 (transparent) comes first, then the colors listed in the asset file; a new view
        // starts the list again
        fillColors.clear()
        fillColors.add(0)
        requireActivity().assets!!.open("fill_bg_colors").bufferedReader().use { reader ->
            for (line in reader.readLines()) {
                fillColors.add(Color.parseColor(line))
            }
        }
    }

    @UiThread
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RelativeListBinding.inflate(inflater, container, false)
        return binding.root
    }

    @UiThread
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps this fragment instance across configuration changes, so textContentView and
        // initialState stay set.
        retainInstance = true

        // Taken before any listener can change params, so resetParams returns to the style as it
        // was when the view was created.
        initialState = textContentView.params.state.copy()
        loadFillColors()
        bindListeners()
        // Selecting line spacing first gives the bottom area content as soon as the view opens.
        binding.imageThree.callOnClick()
    }

    /**
     * Replaces only the state; the other params fields keep their current values.
     */
    fun resetParams() {
        textContentView.params = textContentView.params.copy(
            state = initialState
        )
    }

    private val seekListener: NoOpSeekBarListener = object : NoOpSeekBarListener() {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Ignores the setProgress calls made by selectOption, so switching options does not
            // write a rounded value back.
            if (!fromUser) return

            val style = textContentView.params.state
            var letterSpacing: Float = style.letterSpacing
            var lineSpacing: Float = style.lineSpacing
            var strokeWidth: Float = style.strokeWidth
            var alpha: Float = style.alpha

            when (selectedView) {
                // Inverts the mappings in selectOption: progress 100 gives line spacing 1.5, 80
                // gives alpha 0.8, -40 gives letter spacing -0.1, and 25 gives stroke width 2.5.
                binding.imageThree -> lineSpacing = 1f + progress.toFloat() / 200f
                binding.imageFive -> alpha = progress / 100f
                binding.imageTwo -> letterSpacing = progress / 400f
                binding.imageFour -> strokeWidth = progress / 10f
            }

            // All four values are copied in, but only the one for the selected option differs from
            // the current state.
            val newStyle = style.copy(
                strokeWidth = strokeWidth,
                letterSpacing = letterSpacing,
                lineSpacing = lineSpacing, alpha = alpha
            )
            textContentView.params = textContentView.params.copy(state = newStyle)
        }
    }

    private inner class ErrorToastHandler : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Logs first, then tells the user with a short toast using the shared error message.
            ErrorLog.log(exception)
            Toast.makeText(requireContext(), StringRes.errorMessage, Toast.LENGTH_SHORT).show()
        }
    }
}
