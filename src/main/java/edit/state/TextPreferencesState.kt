/*
 * Shows a text preferences fragment for the focused text view in place of the tool container,
 * locking the layout and marking text editing while it is open. Confirm pops the state as is.
 * Apply and cancel both call resetParams on the fragment before popping, and onExit clears the
 * flags and returns to the root.
 */
package edit.state

import com.tallevan.core.ui.edit.activity.EditActivity
import com.tallevan.core.view.TextContentView
import imageloader.Constants
import imageloader.ResourceIds
import ui.edit.fragment.State
import ui.edit.fragment.TextPreferencesFragment

class TextPreferencesState(
    activity: EditActivity
) : State() {
    private val editActivity = activity
    /**
     * Assigned in onEnter; calling onApply or onCancel before that throws because it is still
     * uninitialized.
     */
    private lateinit var styleFragment: TextPreferencesFragment
    override val iconRes = Constants.confirmIcon
    override val labelRes = Constants.closeIcon

    override fun onConfirm() {
        editActivity.popState()
    }

    override fun onCancel() {
        onApply()
    }

    override fun onExit() {
        editActivity.textEditing = false
        editActivity.layoutLocked = false
        editActivity.popToRoot()
    }

    override fun onEnter() {
        editActivity.layoutLocked = true
        editActivity.textEditing = true
        styleFragment = TextPreferencesFragment().apply {
            textContentView = editActivity.viewInFocus as TextContentView
        }
        editActivity
            .beginFragment(styleFragment)
            .hide(editActivity.supportFragmentManager.findFragmentById(ResourceIds.toolContainer)!!)
            .commit()
    }

    override fun onApply() {
        styleFragment.resetParams()
        editActivity.popState()
    }

    override fun toString() = "TextPreferencesState"
}
