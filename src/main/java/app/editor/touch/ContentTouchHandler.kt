package app.editor.touch

import com.tallevan.core.view.ContentHolderFrameLayout
import imageloader.ResourceIds

class ContentTouchHandler(
    touchReceivers: Set<TouchReceiver>,
) : TouchTargetBase(touchReceivers) {

    /**
     * Looked up at construction, so findView must work once the base constructor returns.
     */
    private val contentHolder: ContentHolderFrameLayout = findView(ResourceIds.contentHolder) as ContentHolderFrameLayout

    init {
        contentHolder.isEnabled = true
    }

    /**
     * Re-run after a pop: the base call disables every receiver, and the holder is enabled again.
     */
    override fun initViews() {
        super.initViews()
        findView(ResourceIds.contentHolder).isEnabled = true
    }
}
