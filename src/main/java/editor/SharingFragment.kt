package editor

import ui.edit.fragment.ImageResultFragment

/**
 * The sharing state's fragment under the name SharingState uses: ImageResultFragment's panel
 * (save to the gallery, Instagram), and share() offers the result through the chooser.
 */
class SharingFragment : ImageResultFragment() {
    fun share() = shareViaChooser()
}
