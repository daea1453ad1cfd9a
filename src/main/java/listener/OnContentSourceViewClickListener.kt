package listener

/**
 * Told which source of the source bar (app.picker.ContentSourceAdapter) was tapped: a pack or the
 * saved images by the identifier of their thumbnail, the text source, or the own-images source.
 */
interface OnContentSourceViewClickListener {
    fun onThumbnailSelected(key: String)

    fun applyTextSource()

    fun showOwnImages()
}
