package edit.state

import com.tallevan.core.ui.edit.activity.EditActivity
import imageloader.Constants
import ui.edit.fragment.CropFragment
import ui.edit.fragment.State

/**
 * Crops the background: CropFragment gives the mask over the image its ratio, drags and pinches
 * move and zoom the mask over the image, and confirm keeps the part under the mask. Cancel, up and
 * back leave the image whole.
 */
class CropState(private val editActivity: EditActivity) : State() {

    override val labelRes: Int = Constants.closeIcon
    override val iconRes: Int = Constants.confirmIcon

    override fun onEnter() {
        editActivity.setPanelVisible(true)
        editActivity.showCropMask()
        editActivity.addFragment(CropFragment()).commit()
    }

    override fun onConfirm() {
        // applyCrop reads the mask at once, so the mask may go with the state right after.
        editActivity.applyCrop()
        editActivity.finishState()
    }

    override fun onCancel() {
        editActivity.finishState()
    }

    override fun onDiscard() = onCancel()

    override fun onApply() = onCancel()

    override fun onExit() {
        editActivity.setPanelVisible(false)
        editActivity.hideCropMask()
    }

    override fun toString() = "CropState"
}
