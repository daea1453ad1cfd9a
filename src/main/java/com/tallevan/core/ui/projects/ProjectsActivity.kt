/*
 * Shows saved projects in a two-column grid with the highest id first, returns the tapped project
 * to the calling activity, and on long press opens a full-screen blurred popup with an enlarged
 * preview and a delete button. Each onResume reads the repository on the IO scope, sorts the list
 * and builds a new adapter on the main thread. A long press passes a delete callback to
 * showProjectPopup, where a successful Picasso load starts PreviewLoadCallback's chain: fade in
 * the popup, center and enlarge the preview, then place and reveal the delete button.
 */
package com.tallevan.core.ui.projects

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import eightbitlab.com.blurview.RenderScriptBlur
import com.tallevan.core.model.projects.ProjectsRepository
import com.tallevan.core.model.projects.model.Project
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import core.R
import app.data.AppPreferences
import databinding.ActivityProjectsBinding
import eightbitlab.com.blurview.BlurView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import edit.state.PopupFactory
import app.image.WindowViewUtils.getActivityContentSize
import app.image.WindowViewUtils.hideSystemBars
import app.image.WindowViewUtils.showView
import kotlin.coroutines.CoroutineContext

class ProjectsActivity : AppCompatActivity(), CoroutineScope, ProjectAdapter.OnProjectClickListener {
    private lateinit var binding: ActivityProjectsBinding

    /**
     * Built on first access, which happens inside the IO coroutine in onResume; Kotlin's default
     * lazy is synchronized, so concurrent first reads share one instance.
     */
    private val repository by lazy {
        ProjectsRepository(
            AppPreferences(this)
        )
    }
    private var adapter: ProjectAdapter? = null

    /**
     * Because this scope backs the activity's coroutineContext, every launch here starts on an IO
     * thread, so each view change is wrapped in withContext(Dispatchers.Main).
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProjectsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
    }

    private fun setupViews() {
        binding.closeButton.setOnClickListener { finish() }
        binding.recyclerView.layoutManager =
            GridLayoutManager(
                /* context = */ this,
                /* spanCount = */ 2,
                /* orientation = */ GridLayoutManager.VERTICAL,
                /* reverseLayout = */ false
            )
    }

    override fun onResume() {
        hideSystemBars(this)
        super.onResume()
        // Runs on every resume, so the grid gets a fresh adapter each time the activity comes back
        // to the foreground.
        launch {
            // With no projects only the empty view is shown, and the adapter field keeps whatever
            // value it already had, which is null on the first resume.
            if (repository.projects.isEmpty()) {
                withContext(Dispatchers.Main) { showView(binding.emptyView) }
            } else {
                val sortedProjects = repository.projects
                    .sortedWith(ProjectIdComparator()).toMutableList()
                withContext(Dispatchers.Main) {
                    adapter = ProjectAdapter(
                        sortedProjects,
                        this@ProjectsActivity,
                        (getActivityContentSize(this@ProjectsActivity).x / 2.5).toInt()
                    )
                    binding.recyclerView.adapter = adapter
                }
            }
        }
    }

    private fun showProjectPopup(project: Project, onDeleteBtnClick: () -> Unit) {
        val contentView = layoutInflater.inflate(R.layout.project_popup_layout, binding.root, false)
        val popupWindow = PopupFactory.INSTANCE.createMeasuredPopup(contentView)

        // The popup covers the whole screen and blurs the list behind it
        popupWindow.width = binding.root.width
        popupWindow.height = binding.root.height
        popupWindow.showAtLocation(binding.root, Gravity.CENTER, 0, 0)

        val previewView = popupWindow.contentView.findViewById<ImageView>(R.id.preview_image)
        val deleteBtn = popupWindow.contentView.findViewById<LinearLayout>(R.id.delete_layout)
        // The cast requires project_popup_layout's root view to be a BlurView; any other root
        // throws ClassCastException.
        val blurView = popupWindow.contentView as BlurView
        // Blurring binding.root makes the activity's own content the blurred background behind the
        // popup.
        blurView.setupWith(binding.root)
            .setBlurRadius(20f)
            .setBlurAlgorithm(RenderScriptBlur(this))

        Picasso.get()
            .load(project.preview)
            .resize((getActivityContentSize(this).x / 1.5).toInt(), 0)
            .centerInside()
            .into(previewView, PreviewLoadCallback(previewView, popupWindow, this, deleteBtn))

        popupWindow.contentView.setOnClickListener {
            popupWindow.contentView.animate().alpha(0f)
                .withEndAction {
                    dismissPopup(popupWindow, this)
                }.start()
        }

        deleteBtn.setOnClickListener {
            popupWindow.contentView.animate().alpha(0f)
                .withEndAction {
                    dismissPopupAfterDelete(popupWindow, this)
                }

            // The deletion starts right away and does not wait for the fade-out to finish.
            onDeleteBtnClick()
        }
    }

    private class PreviewLoadCallback(
        private val view: ImageView,
        private val window: PopupWindow,
        private val activity: ProjectsActivity,
        private val layout: LinearLayout
    ) : Callback.EmptyCallback() {
        /**
         * Only a successful load runs the reveal animation; on failure EmptyCallback does nothing.
         */
        override fun onSuccess() {
            // Posting defers the work until the ImageView has been laid out, so animatePreview
            // reads real width and height.
            view.post {
                animateInPopup(window, view, activity, layout)
            }
        }

        private fun animateInPopup(
            popupWindow: PopupWindow,
            view: ImageView,
            activity: ProjectsActivity,
            layout: LinearLayout
        ) {
            popupWindow.contentView.animate().alpha(1f).withStartAction {
                this@PreviewLoadCallback.animatePreview(view, activity, layout)
            }
        }

        private fun animatePreview(view: ImageView, activity: ProjectsActivity, layout: LinearLayout) {
            val actualWidth = view.width
            val actualHeight = view.height
            // Centers the unscaled view, e.g. a 1080x1920 content area and a 720x540 view give x =
            // 180 and y = 690.
            view.x = (getActivityContentSize(activity).x - actualWidth) / 2f
            view.y = (getActivityContentSize(activity).y - actualHeight) / 2f
            // Scaling multiplies the current scale by 1.2; the default pivot is the view's center,
            // so the preview stays centered while it grows.
            view.animate().scaleX(view.scaleX * 1.2f)
                .scaleY(view.scaleY * 1.2f)
                .withEndAction {
                    this@PreviewLoadCallback.animateLayout(layout, activity, view)
                }.start()
        }

        private fun animateLayout(layout: LinearLayout, activity: ProjectsActivity, view: ImageView) {
            // Positioning in the start action places the button before its fade-in becomes
            // visible.
            layout.animate().alpha(1f).withStartAction {
                this@PreviewLoadCallback.positionLayout(layout, activity, view)
            }.start()
        }

        // Centers the delete button horizontally below the enlarged preview
        private fun positionLayout(layout: LinearLayout, activity: ProjectsActivity, view: ImageView) {
            layout.x = (getActivityContentSize(activity).x - layout.width) / 2f
            // view.height is the unscaled height, so with y = 690, height 540 and a 100 px button,
            // y = 690 + 540 + 200 = 1430, still below the enlarged bottom edge at 1284.
            layout.y = view.y.toFloat() + view.height + layout.height * 2
        }
    }

    private fun dismissPopup(popupWindow: PopupWindow, activity: ProjectsActivity) {
        popupWindow.dismiss()
        hideSystemBars(activity)
    }


    private fun dismissPopupAfterDelete(popupWindow: PopupWindow, activity: ProjectsActivity) {
        popupWindow.dismiss()
        hideSystemBars(activity)
    }

    override fun onProjectOpen(id: Long, backgroundImageUri: String) {
        val intent = Intent()
        // These two extra keys are the contract the calling activity reads from the RESULT_OK
        // intent.
        intent.putExtra("saved_project_id", id)
        intent.putExtra("SAVED_PROJECT_IMAGE_URI", backgroundImageUri)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onProjectLongPress(project: Project) {
        showProjectPopup(project) {
            launch {
                // The repository removal runs on IO; the adapter is updated only afterwards on the
                // main thread, so the list changes after the stored data is gone.
                repository.removeProject(project.id)

                withContext(Dispatchers.Main) {
                    adapter?.removeProject(project)
                }
            }
        }
    }

    private class ProjectIdComparator : Comparator<Project> {
        /**
         * Arguments are swapped for descending order, e.g. ids 3, 7, 5 sort to 7, 5, 3.
         */
        override fun compare(o1: Project, o2: Project): Int = compareValues(o2.id, o1.id)

    }
}
