/*
 * Edits the color of the focused text view. onEnter records the view's current color, shows a
 * color picker fragment over the hidden tool container and locks the layout. onApply writes the
 * recorded color back into the view's params before popping. Confirm, cancel and discard only pop
 * the state, and onExit returns the activity to its root state and clears both editing flags.
 */
package edit.state

import com.tallevan.core.ui.edit.activity.EditActivity
import com.tallevan.core.view.TextContentView
import imageloader.Constants
import ui.edit.fragment.ColorPickerFragment
import ui.edit.fragment.State
import imageloader.ResourceIds

class TextColorPickerState(
    private val editActivity: EditActivity
) : State() {
    /**
     * Set from the focused view in onEnter; onApply copies it into a new params object.
     */
    private var selectedColor: Int = 0
    override val iconRes: Int = Constants.confirmIcon
    override val labelRes: Int = Constants.closeIcon

    override fun onConfirm() {
        editActivity.popState()
    }

    override fun onCancel() {
        editActivity.popState()
    }

    override fun onExit() {
        super.onExit()
        editActivity.popToRoot()
        editActivity.textEditing = false
        editActivity.layoutLocked = false
    }

    override fun onEnter() {
        super.onEnter()
        // The focused view must be a TextContentView, otherwise the cast throws.
        val textView = editActivity.viewInFocus as TextContentView
        selectedColor = textView.params.textColor
        editActivity.textEditing = true
        editActivity.layoutLocked = true
        // The tool container must hold a fragment, or the non-null assertion throws.
        editActivity
            .beginFragment(ColorPickerFragment(editActivity).withSelectedColor(selectedColor))
            .hide(editActivity.supportFragmentManager.findFragmentById(ResourceIds.toolContainer)!!)
            .commit()
    }

    override fun onDiscard() {
        editActivity.popState()
    }

    override fun onApply() {
        val textView = editActivity.viewInFocus as TextContentView
        textView.params = textView.params.copy(textColor = selectedColor)
        editActivity.popState()
    }

    override fun toString() = "TextColorPickerState"
}
