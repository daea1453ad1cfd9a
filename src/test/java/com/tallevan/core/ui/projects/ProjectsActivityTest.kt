package com.tallevan.core.ui.projects

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.data.AppPreferences
import com.tallevan.core.R
import com.tallevan.core.model.projects.ProjectsRepository
import com.tallevan.core.model.projects.model.Background
import com.tallevan.core.model.projects.model.OnScreenPosition
import com.tallevan.core.model.projects.model.Project
import com.tallevan.core.model.projects.model.RasterContent
import com.tallevan.core.view.RasterContentView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong

@RunWith(RobolectricTestRunner::class)
class ProjectsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs by lazy { AppPreferences(app) }

    @Before
    fun appIsUp() = ShadowLooper.idleMainLooper()

    /** Billing's state is static: each test leaves it as a new process finds it. */
    private fun png(name: String, width: Int, height: Int) = File(prefs.projectsDir, name).also { file ->
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.BLUE)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * A saved project made for the run, its files in the projects folder: background, one layer,
     * and a 20*id x 40 preview (the shown preview's shape tells the id).
     */
    private fun project(id: Long): Project {
        val background = png("background_$id.png", 30, 30)
        val raster = png("raster_${id}_0.png", 10, 10)
        val preview = png("preview_$id.png", 20 * id.toInt(), 40)
        val layer = RasterContent(OnScreenPosition(), RasterContentView.Params(), "", "library", raster.path)
        return Project(id, Background(Uri.fromFile(background).toString(), true, 0f, false, RectF(), RectF()),
            listOf(layer), emptyList(), Uri.fromFile(preview).toString())
    }

    private fun save(vararg ids: Long) = ProjectsRepository(prefs).let { repo -> ids.forEach { repo.addProject(project(it)) } }

    private fun files(id: Long) = listOf("background_$id.png", "raster_${id}_0.png", "preview_$id.png")
        .map { File(prefs.projectsDir, it) }

    /** Polls (moving the paused clock on) while the IO coroutines and Picasso work. */
    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
        assertTrue(what, done())
    }

    private fun start(): ProjectsActivity =
        Robolectric.buildActivity(ProjectsActivity::class.java, Intent(app, ProjectsActivity::class.java)).setup().get()

    private val ProjectsActivity.list get() = requireViewById<RecyclerView>(R.id.recyclerView)

    /** The ids of the shown items, read from their previews' shapes, once every preview is shown. */
    private fun shownIds(activity: ProjectsActivity, count: Int): List<Long> {
        val items = { (0 until activity.list.childCount).map { activity.list.getChildAt(it) as ImageView } }
        idleUntil("$count previews shown") { items().size == count && items().all { it.drawable != null } }
        return items().map { (it.drawable.intrinsicWidth * 2f / it.drawable.intrinsicHeight).roundToLong() }
    }

    @Test
    fun listShowsTheSavedProjectsNewestIdFirstWithTheirPreviews() {
        save(1, 2)
        val activity = start()
        assertEquals(listOf(2L, 1L), shownIds(activity, 2))
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.emptyView).visibility)
    }

    @Test
    fun withNoProjectsTheEmptyViewShows() {
        val activity = start()
        idleUntil("empty view shown") { activity.requireViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        assertNull(activity.list.adapter)
    }

    @Test
    fun projectsSortByDescendingId() {
        save(3, 7, 5)
        assertEquals(listOf(7L, 5L, 3L), shownIds(start(), 3))
    }

    @Test
    fun aTapReturnsTheProjectIdAndItsImage() {
        save(1, 2)
        val activity = start()
        shownIds(activity, 2)
        activity.list.getChildAt(1).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals(1L, result.getLongExtra("saved_project_id", -1L))
        assertEquals(Uri.fromFile(files(1)[0]).toString(), result.getStringExtra("SAVED_PROJECT_IMAGE_URI"))
    }

    /**
     * Long press, then, once the popup has faded in with the preview and its delete button, the
     * delete button: the popup fades out.
     */
    private fun deleteShown(activity: ProjectsActivity, position: Int) {
        activity.list.getChildAt(position).performLongClick()
        val popup = shadowOf(app).latestPopupWindow
        val delete = popup.contentView.requireViewById<View>(R.id.delete_layout)
        idleUntil("popup shown") { popup.isShowing && popup.contentView.alpha == 1f && delete.alpha == 1f }
        assertTrue(popup.contentView.requireViewById<ImageView>(R.id.preview_image).drawable != null)
        delete.performClick()
        idleUntil("popup closed") { !popup.isShowing }
    }

    @Test
    fun deleteFromTheLongPressPopupRemovesTheProjectItsFilesAndItsItem() {
        save(1, 2)
        val activity = start()
        shownIds(activity, 2)
        deleteShown(activity, 1)
        idleUntil("item removed") { activity.list.adapter!!.itemCount == 1 }
        assertEquals(listOf(2L), ProjectsRepository(prefs).projects.map { it.id })
        assertTrue(files(1).none { it.exists() })
        assertTrue(files(2).all { it.exists() })
        assertEquals(listOf(2L), shownIds(activity, 1))
    }

    @Test
    fun deletingTheOnlyProjectEmptiesTheList() {
        save(1)
        val activity = start()
        shownIds(activity, 1)
        deleteShown(activity, 0)
        idleUntil("item removed") { activity.list.adapter!!.itemCount == 0 }
        assertEquals("[]", prefs.savedProjectsList)
    }

    @Test
    fun removeProjectDeletesExactlyThatProjectsFilesAndAnUnknownIdNothing() {
        save(1, 2)
        val other = png("unrelated.png", 5, 5)
        val repo = ProjectsRepository(prefs)
        repo.removeProject(9)
        assertEquals(listOf(1L, 2L), ProjectsRepository(prefs).projects.map { it.id })
        repo.removeProject(1)
        assertEquals(listOf(2L), ProjectsRepository(prefs).projects.map { it.id })
        assertTrue(files(1).none { it.exists() })
        assertTrue((files(2) + other).all { it.exists() })
    }

    @Test
    fun closeReturnsWithoutAResult() {
        save(1)
        val activity = start()
        activity.requireViewById<View>(R.id.closeButton).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertNull(shadowOf(activity).resultIntent)
    }
}
