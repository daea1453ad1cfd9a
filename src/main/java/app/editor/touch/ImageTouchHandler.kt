/*
 * Moves the image holder in response to translate and scale gestures, and toggles the content
 * holder's enabled state around them. initViews must run before any gesture callback, because both
 * holders are lateinit fields assigned there after the base setup. A gesture saves the translation
 * when begin is true, feeds each step through applyGesture, and when end is true restores the
 * layout, re-enabling the content holder in its callback.
 */
package app.editor.touch

import com.tallevan.core.ui.edit.views.ImageHolderFrameLayout
import com.tallevan.core.view.ContentHolderFrameLayout
import imageloader.ResourceIds

class ImageTouchHandler(
    touchReceivers: Set<TouchReceiver>,
) : TouchTargetBase(touchReceivers) {

    private lateinit var imageHolder: ImageHolderFrameLayout
    private lateinit var contentHolder: ContentHolderFrameLayout

    override fun initViews() {
        super.initViews()
        imageHolder = findView(ResourceIds.imageHolder) as ImageHolderFrameLayout
        imageHolder.isEnabled = true
        contentHolder = findView(ResourceIds.contentHolder) as ContentHolderFrameLayout
        contentHolder.isEnabled = true
    }

    override fun onTranslate(dx: Float, dy: Float, begin: Boolean, end: Boolean) {
        if (begin)
            imageHolder.saveTranslation()
        // A translate step passes 0f as the scale, while a scale step passes zero offsets, so each
        // call feeds one kind of motion.
        imageHolder.applyGesture(0f, dx, dy)
        // If begin and end are both true, one call saves, applies and restores.
        if (end)
            imageHolder.restoreLayout {
                contentHolder.isEnabled = true
            }
    }

    override fun onScale(scale: Float, begin: Boolean, end: Boolean) {
        if (begin) {
            // Disabled while the scale runs; it is re-enabled only in the restoreLayout callback,
            // when a call passes end as true.
            contentHolder.isEnabled = false
            imageHolder.saveTranslation()
        }
        imageHolder.applyGesture(scale, 0f, 0f)
        if (end)
            imageHolder.restoreLayout {
                contentHolder.isEnabled = true
            }
    }
}
