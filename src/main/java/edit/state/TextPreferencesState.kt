package edit.state

import com.tallevan.core.ui.edit.activity.EditActivity
import com.tallevan.core.view.TextContentView
import imageloader.Constants
import imageloader.ResourceIds
import ui.edit.fragment.State
import ui.edit.fragment.TextPreferencesFragment

class TextPreferencesState(
    _activity: EditActivity
) : State() {
    private val editActivity = _activity
    /**
     * Set in onEnter; applying or cancelling before that throws.
     */
    private lateinit var _fragment: TextPreferencesFragment
    override val iconRes = Constants.confirmIcon
    override val labelRes = Constants.closeIcon

    override fun onConfirm() {
        editActivity.popState()
    }

    /**
     * Cancel also resets the fragment's params and pops the state.
     */
    override fun onCancel() {
        onApply()
    }

    /**
     * Clears the locks set in onEnter.
     */
    override fun onExit() {
        editActivity.textEditing = false
        editActivity.layoutLocked = false
        editActivity.popToRoot()
    }

    override fun onEnter() {
        editActivity.layoutLocked = true
        editActivity.textEditing = true
        _fragment = TextPreferencesFragment().apply {
            // The focused view must be a TextContentView, or the cast throws.
            val selectedTextContent = editActivity.viewInFocus2 as TextContentView
            textContentView = selectedTextContent
        }
        editActivity
            .beginFragment(_fragment)
            .hide(editActivity.supportFragmentManager.findFragmentById(ResourceIds.toolContainer)!!)
            .commit()
    }

    override fun onApply() {
        _fragment.resetParams()
        editActivity.popState()
    }

    override fun toString() = "TextPreferencesState"
}
