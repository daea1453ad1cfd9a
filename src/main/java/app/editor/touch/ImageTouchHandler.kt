package app.editor.touch

import com.tallevan.core.ui.edit.views.ImageHolderFrameLayout
import com.tallevan.core.view.ContentHolderFrameLayout
import imageloader.ResourceIds

class ImageTouchHandler(
    touchReceivers: Set<TouchReceiver>,
) : TouchTargetBase(touchReceivers) {

    private lateinit var _imageHolder: ImageHolderFrameLayout
    private lateinit var _contentHolder: ContentHolderFrameLayout

    override fun initViews() {
        super.initViews()
        // Both holders must be enabled before any gesture arrives.
        _imageHolder = findView(ResourceIds.imageHolder) as ImageHolderFrameLayout
        _imageHolder.isEnabled = true
        _contentHolder = findView(ResourceIds.contentHolder) as ContentHolderFrameLayout
        _contentHolder.isEnabled = true
    }

    override fun onTranslate(dx: Float, dy: Float, namespace: Boolean, param: Boolean) {
        if (namespace)
            // Saved before applyGesture, so the stored translation predates this move.
            _imageHolder.saveTranslation()
        _imageHolder.applyGesture(0f, dx, dy)
        if (param)
            _imageHolder.restoreLayout {
                _contentHolder.isEnabled = true
            }
    }

    override fun onScale(scale: Float, namespace: Boolean, param: Boolean) {
        if (namespace) {
            // Disabled while the scale runs; it is re-enabled only in the restoreLayout callback,
            // when a call passes param as true.
            _contentHolder.isEnabled = false
            _imageHolder.saveTranslation()
        }
        _imageHolder.applyGesture(scale, 0f, 0f)
        if (param)
            _imageHolder.restoreLayout {
                _contentHolder.isEnabled = true
            }
    }
}
