/*
 * Drives the editor's starting state: it puts either a layer list or a tool manager into the tool
 * container, shows a floating save button while resumed, and on apply or cancel shows a blurred
 * overlay offering ways to leave the editor. The save button and the overlay both call the
 * activity's saveProject. When a project matching the current id was found beforehand, they also
 * remove that project from the repository. Several branches depend on the app name returned by the
 * activity and on billing readiness combined with boolean resources. onResume and onPause add and
 * remove the button, and onConfirm moves the activity to a sharing state.
 */
package edit.state

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import eightbitlab.com.blurview.RenderScriptBlur
import com.tallevan.core.model.projects.ProjectsRepository
import com.tallevan.core.ui.edit.activity.EditActivity
import com.tallevan.core.view.ListenerFrameLayout
import com.tallevan.core.view.RasterContentView
import eightbitlab.com.blurview.BlurView
import imageloader.Colors
import imageloader.Constants
import imageloader.LayoutIds
import imageloader.ResourceIds
import imageloader.StringRes
import app.billing.BillingManager
import app.image.PermissionChecker
import app.image.WindowViewUtils
import app.ui.binding.BlurButtonsBinding
import ui.edit.fragment.InitialFragment
import ui.edit.fragment.State
import ui.edit.fragment.ToolManager

/**
 * The layer list and tool manager are created once per instance and reused each time onEnter swaps
 * one of them into the tool container.
 */
class InitialState(
    private val editActivity: EditActivity,
    private val projectsRepo: ProjectsRepository
) : State() {

    /**
     * Created by addSaveButton and detached on pause. It stays null when the app name skips the
     * button, and in that case no click path reaches saveAndClose.
     */
    private var saveButton: AppCompatTextView? = null
    private val layerList = InitialFragment()
    private val toolManager = ToolManager()
    /**
     * Used as a ConstraintLayout parent: the button and the overlay cast their layout params to
     * ConstraintLayout.LayoutParams after being added here.
     */
    private val rootLayout = editActivity.binding.root
    override val labelRes: Int = Constants.closeIcon
    override val iconRes: Int = Constants.shareIcon

    private fun addSaveButton() {
        // For the two listed app names no button is created, so saveButton keeps whatever value it
        // had before.
        if (editActivity.getAppName() == "TATTOO" || editActivity.getAppName() == "LittleTattoo") return

        saveButton = AppCompatTextView(editActivity).apply {
            id = View.generateViewId()
            // The view is added before its params are read, because the parent assigns default
            // ConstraintLayout params during addView and the next lines adjust those.
            rootLayout.addView(this)
            val params = layoutParams as ConstraintLayout.LayoutParams
            // Height is in raw pixels, and the 30 px bottom margin lifts the button off the
            // parent's bottom edge between the two anchor views.
            params.height = 100
            params.startToEnd = ResourceIds.saveButtonStartAnchor
            params.endToStart = ResourceIds.saveButtonEndAnchor
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            params.setMargins(0, 0, 0, 30)
            layoutParams = params

            val drawableEnd = when {
                // The premium icon appears only when billing is not ready and the boolean resource
                // is true; otherwise no end drawable is set.
                BillingManager.INSTANCE.isReady() || !resources.getBoolean(Colors.colorFourth) -> null
                else -> Constants.premiumIcon
            }

            text = context.getString(StringRes.saveProjectButtonText).uppercase()
            textSize = 10f
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(Color.WHITE)
            letterSpacing = 0.12f
            gravity = Gravity.CENTER
            setBackgroundResource(Constants.saveButtonBackground)
            drawableEnd?.let {
                setCompoundDrawablesWithIntrinsicBounds(
                    null, null, ContextCompat.getDrawable(context, it), null
                )
            }

            setOnClickListener {
                saveAndClose()
            }
        }
    }

    private fun saveAndClose() {
        // When billing is not ready and this boolean resource is true, the purchase screen opens
        // instead of saving and nothing else happens.
        if (!BillingManager.INSTANCE.isReady() && editActivity.resources.getBoolean(Colors.colorSecond)) {
            editActivity.openPurchase(2)
        } else {
            // The button stays disabled until the delayed save finishes, so repeated taps cannot
            // start a second save in the meantime.
            saveButton!!.isEnabled = false
            val loadingPopup = editActivity.showLoadingPopup()
            // The save runs 100 ms later on the root view's message queue rather than inline,
            // after the loading popup has been requested.
            rootLayout.postDelayed({
                // The project is looked up before saveProject runs, and only that found record is
                // removed afterwards; if none matched the current id, nothing is removed.
                val projectToArchive = projectsRepo.findProject(editActivity.projectIdValue)
                editActivity.saveProject()
                projectToArchive?.let { projectsRepo.removeProject(it.id) }
                loadingPopup.dismiss()
                saveButton!!.isEnabled = true
            }, 100)
        }
    }

    /**
     * Removes whatever view saveButton holds. The field is not cleared, and a later onResume
     * creates a fresh button.
     */
    private fun removeSaveButton() {
        rootLayout.removeView(saveButton)
    }

    // Overlay
    private fun showOverlay() {
        // A null result hides the third button below and turns any removal in the click handler
        // into a no-op.
        val projectToArchive = projectsRepo.findProject(editActivity.projectIdValue)

        val overlayView = LayoutInflater.from(editActivity).inflate(
            LayoutIds.blurButtons,
            null
        )

        val binding = BlurButtonsBinding.bind(overlayView)

        if (projectToArchive == null) WindowViewUtils.hideView(binding.thirdButton)
        // The second button is hidden either when the boolean resource is set and billing is not
        // ready, or for the two listed app names.
        if (editActivity.resources.getBoolean(Colors.colorFourth) && !BillingManager.INSTANCE.isReady()
            || (editActivity.getAppName() == "TATTOO" || editActivity.getAppName() == "LittleTattoo")) {
            WindowViewUtils.hideView(binding.secondButton)
        }

        overlayView.alpha = 0f
        // The inflated root must be a BlurView. The blur samples rootLayout's content with a
        // radius of 20.
        val blurView = overlayView as BlurView
        blurView.setupWith(rootLayout)
            .setOverlayColor(Color.parseColor("#AB000000"))
            .setBlurAlgorithm(RenderScriptBlur(editActivity))
            .setBlurRadius(20f)

        // Shared by all three buttons. It disables every child of the overlay's first child so no
        // second choice can be tapped, then fades that child out and runs the action for the
        // tapped id. It finishes the activity in every case, including ids matched by neither
        // branch.
        val onClickListener = View.OnClickListener {
            (blurView.getChildAt(0) as ViewGroup).children.forEach { view ->
                view.isEnabled = false
            }
            blurView.getChildAt(0).animate().alpha(0f).start()
            when (it.id) {
                // Saves, then deletes the project that was found when the overlay opened, if there
                // was one.
                ResourceIds.replaceProjectButton -> {
                    editActivity.saveProject()
                    projectToArchive?.let { project -> projectsRepo.removeProject(project.id) }
                }
                // Saves without touching the earlier project.
                ResourceIds.saveAsNewButton -> {
                    editActivity.saveProject()
                }
                else -> {
                }
            }
            editActivity.finish()
        }

        for (button in listOf(binding.secondButton, binding.thirdButton, binding.firstButton))
            button.setOnClickListener(onClickListener)

        // Tapping outside the buttons fades the overlay out and detaches it only after the fade
        // ends, returning to the editor without saving.
        binding.root.setOnClickListener {
            overlayView.animate().alpha(0f).withEndAction {
                rootLayout.removeView(overlayView)
            }.start()
        }

        rootLayout.addView(overlayView)
        // Params are set after addView because the ConstraintLayout only supplies them once the
        // view is attached. The four parent constraints plus match_parent make the overlay cover
        // the whole root.
        overlayView.layoutParams = (overlayView.layoutParams as ConstraintLayout.LayoutParams).apply {
            width = ConstraintLayout.LayoutParams.MATCH_PARENT
            height = ConstraintLayout.LayoutParams.MATCH_PARENT
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        }

        // The overlay starts from the alpha of 0 set earlier, so it fades in.
        overlayView.animate().alpha(1f).start()

    }

    fun removeLayerRow(chosenContent: ListenerFrameLayout) {
        layerList.removeContent(chosenContent)
    }

    fun getLayerList(): InitialFragment{
        return layerList
    }

    // tools
    fun showTextTool() {
        // For the two listed app names the layer list stands in for the tool manager, so this
        // releases its views instead of opening the text tool.
        if (editActivity.getAppName() == "Text" || editActivity.getAppName() == "DADA") {
            layerList.releaseViews()
            return
        }
        toolManager.showTextTool()
    }

    fun mirrorRasterPreview(rasterContentView: RasterContentView) {
        layerList.flipHorizontal(rasterContentView)
    }

    fun flipRasterPreview(rasterContentView: RasterContentView) {
        layerList.flipVertical(rasterContentView)
    }

    fun refreshLayerList() {
        layerList.refreshAdapter()
    }




    fun showStickerTool() {
        // Same app-name branch as showTextTool: here the layer list sets up its content instead of
        // the sticker tool opening.
        if (editActivity.getAppName() == "Text" || editActivity.getAppName() == "DADA") {
            layerList.setupContent()
            return
        }
        toolManager.showStickerTool()
    }

    override fun onConfirm() {
        // Without media permission the user only sees a toast and the state does not change.
        if (!PermissionChecker.instance.hasMediaPermission(editActivity)) {
            Toast.makeText(
                editActivity,
                "Can't share the image due to\nNo storage access permission granted.",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        editActivity.state = (SharingState(editActivity))
    }

    /**
     * Cancel and apply both lead to the exit overlay.
     */
    override fun onCancel() {
        onApply()
    }

    override fun onEnter() {
        // Replaces whatever fragment occupies the tool container. The two listed app names get the
        // layer list, and all others get the tool manager.
        if (editActivity.getAppName() == "Text" || editActivity.getAppName() == "DADA")
            editActivity.supportFragmentManager.beginTransaction()
                .replace(ResourceIds.toolContainer, layerList).commit()
        else
            editActivity.supportFragmentManager.beginTransaction()
                .replace(ResourceIds.toolContainer, toolManager).commit()
    }

    /**
     * Pairs with onResume so that buttons do not pile up across pause and resume cycles.
     */
    override fun onPause() {
        super.onPause()
        removeSaveButton()
    }

    override fun onResume() {
        super.onResume()
        addSaveButton()
    }

    override fun onApply() {
        showOverlay()
    }

    override fun toString() = "InitialState"
}
