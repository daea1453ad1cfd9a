package edit.state

import com.tallevan.core.ui.edit.activity.EditActivity
import imageloader.Constants
import ui.edit.fragment.ContentListFragment
import ui.edit.fragment.State

/**
 * The sticker tool: the content list (packs, their stickers, own images) takes the tool bar's
 * place, and each pick there adds a layer (EditActivity's list callbacks). The action button opens
 * the shown source's full-screen grid; cancel, back and up close the list.
 */
class RasterInitialState(private val editActivity: EditActivity) : State() {

    private val contentList = ContentListFragment.newInstance()
    override val labelRes: Int = Constants.closeIcon
    override val iconRes: Int = Constants.gridIcon

    override fun onEnter() {
        editActivity.setPanelVisible(true)
        editActivity.beginFragment(contentList).commit()
    }

    override fun onExit() {
        editActivity.setPanelVisible(false)
    }

    override fun onConfirm() {
        contentList.showGridFragment()
    }

    override fun onCancel() {
        editActivity.finishState()
    }

    override fun onApply() {
        editActivity.finishState()
    }

    override fun onDiscard() {
        editActivity.finishState()
    }

    override fun toString() = "RasterInitialState"
}
