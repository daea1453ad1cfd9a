/*
 * Runs text entry for a new or existing text item. onEnter opens the editor, derives the alignment
 * from the focused view, and stacks a style fragment bound to the activity's text input. The
 * alignment cycles through gravityOptions, and each change stores the matching icon resource and
 * asks the activity to re-render this state. onExit hands the fragment's content state and the
 * applied flag to finishTextEditing, so only onApply marks the edit as kept; confirm pops without
 * it and cancel resets to the main state.
 */
package edit.state

import android.view.Gravity
import com.tallevan.core.ui.edit.activity.EditActivity
import com.tallevan.core.ui.helpers.TextContentState
import com.tallevan.core.view.TextContentView
import imageloader.Constants
import imageloader.ResourceIds
import ui.edit.fragment.State
import ui.edit.fragment.TextStyleFragment

class TextEditState(
    activity: EditActivity,
) : State() {
    private val editActivity = activity
    /**
     * Position in gravityOptions. TextAlignment indices follow the same order (center 0, end 1,
     * start 2), so one index serves both lookups.
     */
    private var alignmentIndex = 0
    private var applied = false
    /**
     * Holds the icon resource for the current alignment, not a Gravity value, and this is what
     * getGravity returns.
     */
    private var gravity = 0
    private var textFragment: TextStyleFragment? = null

    enum class TextAlignment(val buttonResId: Int, val index: Int) {
        CENTER(Constants.alignCenterIcon, 0),
        END(Constants.alignEndIcon, 1),
        START(Constants.alignStartIcon, 2),
    }

    private fun Int.gravityToIndex() = when (this) {
        Gravity.CENTER -> TextAlignment.CENTER.index
        Gravity.START -> TextAlignment.START.index
        Gravity.END -> TextAlignment.END.index
        else -> TextAlignment.CENTER.index
    }

    private fun Int.indexToButtonRes() = when (this) {
        TextAlignment.CENTER.index -> TextAlignment.CENTER.buttonResId
        TextAlignment.START.index -> TextAlignment.START.buttonResId
        TextAlignment.END.index -> TextAlignment.END.buttonResId
        else -> TextAlignment.CENTER.buttonResId
    }

    override val labelRes = Constants.closeIcon
    override val iconRes = Constants.confirmIcon

    private val gravityOptions = arrayOf(Gravity.CENTER, Gravity.END, Gravity.START)

    // Cycles through the alignments, wrapping around at the end
    private fun nextGravity(): Int {
        // Example: from start (2) the next index is (2 + 1) % 3 = 0, so the alignment wraps to
        // center.
        alignmentIndex = (alignmentIndex + 1) % gravityOptions.size
        return gravityOptions[alignmentIndex]
    }

    override fun getGravity() = gravity

    override fun applyGravity() {
        gravity = alignmentIndex.indexToButtonRes()
        editActivity.renderState(this)
    }

    override fun onConfirm() {
        editActivity.popState()
    }

    override fun onCancel() {
        editActivity.resetToMainState()
    }

    override fun onExit() {
        super.onExit()
        // textFragment is set only in onEnter, so exiting without entering first throws. applied
        // is true only after onApply.
        editActivity.finishTextEditing(textFragment!!.contentState, applied)
        editActivity.textEditing = false
        // Undoes the moveContentDown done in onEnter.
        editActivity.moveContentUp()
        editActivity.popToRoot()
    }

    override fun onEnter() {
        super.onEnter()
        val view = editActivity.viewInFocus
        // An existing text view opens the editor with its current state; anything else starts a
        // new edit with an empty TextContentState.
        val textState = when (view) {
            is TextContentView -> view.run {
                editActivity.openTextEditor()
                params = params.copy(state = params.state)
                params.state
            }
            else -> {
                editActivity.startTextEditing()
                TextContentState()
            }
        }
        editActivity.textEditing = true
        editActivity.moveContentDown()
        // Unknown gravities and non-text views both fall back to the center index.
        alignmentIndex = (editActivity.viewInFocus as? TextContentView)?.params?.gravity
            ?.gravityToIndex() ?: Gravity.CENTER.gravityToIndex()
        applyGravity()
        textFragment = TextStyleFragment().apply {
            contentState = textState
            setEditText(editActivity.binding.textInput)
        }
        editActivity.supportFragmentManager
            .beginTransaction()
            .add(ResourceIds.textStyleContainer, textFragment!!, null)
            .addToBackStack(null)
            .commit()
    }

    override fun onCycleGravity() {
        editActivity.binding.textInput.gravity = nextGravity()
        applyGravity()
    }

    override fun onApply() {
        applied = true
        editActivity.popState()
    }

    override fun toString() = "TextEditState"
}
