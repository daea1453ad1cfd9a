/*
 * Edits a raster shadow through three linear seekbars and a circular angle control. A snapshot of
 * the host's parameters is kept untouched while a working copy is changed, and each change is sent
 * back to the host as a fresh copy. discardEdits resets the working copy to the snapshot. Both
 * lateinit fields are filled in onViewCreated, so no push may happen before it.
 */
package editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import app.ui.binding.ShadowPanelBinding
import com.tallevan.core.ui.edit.helpers.RasterShadowParams
import com.tallevan.core.view.CircleSeekBar
import imageloader.R

/**
 * Fragment that is responsible for changing raster shadow settings - size, blur, opacity and angle.
 */
class ShadowFragment : Fragment(R.layout.fragment_seekbar_panel), SeekBar.OnSeekBarChangeListener,
    CircleSeekBar.OnAngleChangeListener {
    interface RasterShadowCallback {
        fun getShadowParams(): RasterShadowParams
        fun updateShadowParams(shadowParams: RasterShadowParams)
    }

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: ShadowPanelBinding? = null
    private val binding: ShadowPanelBinding
        get() = _binding!!

    /**
     * Snapshot that discardEdits reverts to; nothing here changes it.
     */
    private lateinit var shadowParams: RasterShadowParams
    private lateinit var adjustedShadowParams: RasterShadowParams

    /**
     * Posted rather than applied at once; onDestroyView removes it before the binding is cleared.
     */
    private val adjustRunnable = Runnable { binding.circleSeekBar.setCurrentProgress(adjustedShadowParams.angle) }
    /**
     * Cast on first use; a host context that does not implement RasterShadowCallback throws
     * ClassCastException.
     */
    private val callback by lazy { context as RasterShadowCallback }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ShadowPanelBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding.circleSeekBar.removeCallbacks(adjustRunnable)
        _binding = null
    }

    /**
     * Sends a copy, so later edits to the working object do not change what the host holds.
     */
    fun pushAdjustedParams() = callback.updateShadowParams(adjustedShadowParams.copy())

    /**
     * Reverts all edits, pushes the result and returns the restored visible flag.
     */
    fun discardEdits(): Boolean {
        adjustedShadowParams = shadowParams.copy()
        pushAdjustedParams()
        return adjustedShadowParams.visible
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        shadowParams = callback.getShadowParams()
        adjustedShadowParams = shadowParams.copy()

        binding.apply {
            thirdSeekBar.apply {
                max = this@ShadowFragment.resources.getDimensionPixelSize(R.dimen.seekbarMax)
                progress = adjustedShadowParams.size
            }
            seekBar.progress = adjustedShadowParams.blur
            secondSeekBar.progress = adjustedShadowParams.opacity
            circleSeekBar.post(adjustRunnable)

            // Listeners are attached after the initial progress values are set, so setup itself
            // triggers no push.
            thirdSeekBar.setOnSeekBarChangeListener(this@ShadowFragment)
            seekBar.setOnSeekBarChangeListener(this@ShadowFragment)
            secondSeekBar.setOnSeekBarChangeListener(this@ShadowFragment)
            circleSeekBar.setOnSeekBarChangeListener(this@ShadowFragment)
        }
    }

    override fun onAngleChanged(circleSeekBar: CircleSeekBar?, angle: Int) {
        adjustedShadowParams.angle = angle
        pushAdjustedParams()
    }

    /** Callbacks for the [binding] seekbars. */
    override fun onProgressChanged(bar: SeekBar?, value: Int, fromUser: Boolean) {
        when (bar) {
            binding.thirdSeekBar -> adjustedShadowParams.size = value
            // Blur is never stored as 0: a value of 0 becomes 1, while 5 stays 5.
            binding.seekBar -> adjustedShadowParams.blur = if (value == 0) 1 else value
            binding.secondSeekBar -> adjustedShadowParams.opacity = value
        }
        // Pushes on every progress change, whether or not it came from the user.
        pushAdjustedParams()
    }

    override fun onStartTrackingTouch(bar: SeekBar?) {}
    override fun onStopTrackingTouch(bar: SeekBar?) {}
}
