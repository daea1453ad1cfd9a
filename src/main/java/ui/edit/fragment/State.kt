package ui.edit.fragment

/**
 * An editor state. EditActivity keeps every state, Kotlin or Java (editor.EditState), on one
 * UiState.StateStack, and the stack's hooks reach the state as: onCreate -> onEnter (after the
 * toolbar shows it), onCleanup -> onExit (when popped), the action button (iconRes) -> onConfirm,
 * the first extra button (labelRes) -> onCancel, the second extra button -> onCycleGravity, the up
 * button -> onDiscard and the back key -> onApply. onPause and onResume come from UiState: a state
 * pauses when another is pushed over it or the activity pauses, and resumes when it is on top
 * again.
 */
open class State : UiState() {

    /**
     * Drawable of the cancel button; 0 leaves the button disabled.
     */
    open val labelRes: Int = 0

    /**
     * Drawable of the action button; 0 leaves the button disabled.
     */
    open val iconRes: Int = 0

    open fun onConfirm() {
    }

    open fun onCancel() {
    }

    open fun onApply() {
    }

    open fun onEnter() {
    }

    open fun onExit() {
    }

    open fun onDiscard() {
    }

    /**
     * Drawable of the alignment button; 0 hides the button.
     */
    open fun getGravity(): Int = 0

    open fun applyGravity() {
    }

    open fun onCycleGravity() {
    }

    final override fun onCreate() = onEnter()

    final override fun onCleanup() = onExit()

    final override fun onActionButtonClicked() = onConfirm()

    final override fun onExtraActionButtonClicked() = onCancel()

    final override fun onExtraActionButton2Clicked() = onCycleGravity()

    final override fun onUpButtonClicked() = onDiscard()

    final override fun onBackPressed() = onApply()
}
