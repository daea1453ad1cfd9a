package keyboard

/**
 * Told the soft keyboard's height by TextStylePresenter.
 */
interface KeyboardHeightListener {
    fun onKeyboardHeightChanged(height: Int)
}
