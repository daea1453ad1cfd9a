package com.tallevan.core.ui.edit.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.RectF
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.data.AppPreferences
import app.drag.ItemMoveCallback
import catalog.CatalogServer
import com.tallevan.core.Catalog
import com.tallevan.core.Host
import com.tallevan.core.ProgramStart
import com.tallevan.core.R
import com.tallevan.core.model.projects.ProjectsRepository
import com.tallevan.core.model.projects.model.Background
import com.tallevan.core.model.projects.model.OnScreenPosition
import com.tallevan.core.model.projects.model.Project
import com.tallevan.core.model.projects.model.TextContent
import com.tallevan.core.view.RasterContentView
import com.tallevan.core.view.TextContentView
import imageloader.ResourceIds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import touch.ItemTouchCallback
import ui.edit.fragment.InitialFragment
import kotlinx.coroutines.runBlocking
import java.io.File
import kotlin.concurrent.thread
import java.time.Duration

/**
 * The Text build (.ci/run: -Dapp.name=Text): the initial state's layer list stands in the tool
 * bar's place. Its rows: the background, one per layer from the bottom one up, and the add row.
 * Stickers come from the catalog stand-in (the Shapes pack, third in the bar, then Lines).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LayerListTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: CatalogServer

    @Before
    fun serve() {
        Host.connectNetwork(app)
        server = Catalog.serve(app)
    }

    @After
    fun stopServer() = Catalog.stop(server)

    @Test
    fun theListShowsTheBackgroundAndTheAddRowWhoseTipAndRowsOpenTheirTools() {
        val editor = openEditor()
        assertTrue(editor.supportFragmentManager.findFragmentById(ResourceIds.toolContainer) is InitialFragment)
        assertEquals(2, editor.rows().adapter!!.itemCount)
        // The first-use tip over the add row: its button opens the layers tool.
        editor.idleUntil { shadowOf(app).latestPopupWindow?.contentView?.findViewById<View>(R.id.btnOk)?.alpha == 1f }
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.btnOk).performClick()
        editor.idleUntil { editor.state.toString() == "RasterInitialState" }
        editor.binding.buttonExtra1Action.performClick()
        editor.idleUntil { editor.state.toString() == "InitialState" }
        editor.row(0).performClick()
        assertEquals("ChangingBackgroundState", editor.state.toString())
        editor.binding.buttonExtra1Action.performClick()
        editor.idleUntil { editor.rows().adapter?.itemCount == 2 }
        editor.row(1).performClick()
        assertEquals("RasterInitialState", editor.state.toString())
    }

    @Test
    fun eachAddedStickerGetsARowThatFocusesHidesAndReordersItsLayer() {
        val editor = openEditor()
        shadowOf(app).latestPopupWindow?.dismiss()
        editor.addStickers()
        val (first, second) = editor.layers()
        // The first sticker's row: its preview focuses it, its eye hides it.
        editor.row(1).findViewById<View>(R.id.zUpper).performClick()
        assertEquals(first, editor.binding.editorView.viewInFocus)
        // Its mirror button on the canvas (once laid out) mirrors the row's preview too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val mirror = editor.binding.editorView.findViewById<View>(R.id.btn_reflect_horizontally)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            mirror.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        }
        editor.idleUntil { editor.row(1).findViewById<View>(R.id.zUpper).scaleX == -1f }
        editor.row(1).findViewById<View>(R.id.closeButton).performClick()
        assertEquals(View.INVISIBLE, first.visibility)
        // Dragged past the second row, it moves above the second sticker.
        val rows = editor.rows()
        val drag = ItemTouchCallback(rows.adapter as ItemMoveCallback)
        drag.onMove(rows, rows.findViewHolderForAdapterPosition(1)!!, rows.findViewHolderForAdapterPosition(2)!!)
        drag.clearView(rows, rows.findViewHolderForAdapterPosition(2)!!)
        editor.idleUntil { editor.layers() == listOf(second, first) }
    }

    @Test
    fun aTextRowsChangeButtonOpensItsTextInTheEditor() {
        val prefs = AppPreferences(app)
        val text = TextContent(OnScreenPosition(bounds = Point(200, 80)), TextContentView.Params(text = "Hello"))
        ProjectsRepository(prefs).addProject(Project(7L, Background(image().toString(), true, 0f, false, RectF(), RectF()), emptyList(), listOf(text), image().toString()))
        val editor = openEditor(ProgramStart.editorIntent(image(), "projects", 7L))
        shadowOf(app).latestPopupWindow?.dismiss()
        editor.row(1).findViewById<View>(R.id.itemImageTwo).performClick()
        editor.idleUntil { editor.state.toString() == "TextEditState" }
        assertEquals("Hello", editor.binding.textInput.text.toString())
    }

    /** Issue 22: the export holds the layers that the canvas shows. */
    @Test
    fun aLayerHiddenWithItsEyeIsLeftOutOfTheExport() {
        val editor = openEditor()
        shadowOf(app).latestPopupWindow?.dismiss()
        editor.addStickers()
        editor.row(2).findViewById<View>(R.id.closeButton).performClick()
        editor.window.decorView.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
        var export: Bitmap? = null
        thread { export = runBlocking { editor.getResultBitmap() } }.join()
        // The top sticker (Lines, 43a047) is hidden: the one beneath it (Shapes, 5e35b1) shows.
        assertEquals(0xff5e35b1.toInt(), export!!.getPixel(export!!.width / 2, export!!.height / 2))
    }

    /** Two stickers through the add row: the first of Shapes, then the first of Lines above it. */
    private fun EditActivity.addStickers() = repeat(2) { n ->
        row(rows().adapter!!.itemCount - 1).performClick()
        idleUntil { findViewById<RecyclerView>(R.id.list_one) != null }
        val bar = findViewById<RecyclerView>(R.id.list_one)
        idleUntil { bar.findViewHolderForAdapterPosition(2)?.itemView?.isClickable == true }
        bar.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The free stickers: the first of each pack.
        val list = findViewById<RecyclerView>(R.id.list_two)
        idleUntil { list.findViewHolderForAdapterPosition(2 * n)?.itemView?.isClickable == true }
        list.findViewHolderForAdapterPosition(2 * n)!!.itemView.performClick()
        // The export reads the layer's image: the tool closes once it has come.
        idleUntil { layers().size == n + 1 && layers()[n].let { it.alpha == 1f && it.rasterDrawableView?.drawable != null } }
        findViewById<View>(R.id.back_button).performClick()
        idleUntil { rows().adapter?.itemCount == 3 + n }
    }

    private fun image(): Uri {
        val file = File(app.cacheDir, "layer_list_test.png")
        val bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** Opens the editor as MainActivity does, once its image and its list are shown. */
    private fun openEditor(intent: Intent = ProgramStart.editorIntent(image())): EditActivity {
        val editor = Robolectric.buildActivity(EditActivity::class.java, intent).setup().get()
        editor.idleUntil { editor.binding.resultImage.drawable != null && editor.rows().adapter != null }
        return editor
    }

    private fun EditActivity.rows(): RecyclerView =
        supportFragmentManager.findFragmentById(ResourceIds.toolContainer)!!.requireView() as RecyclerView

    private fun EditActivity.row(position: Int): View {
        idleUntil { rows().findViewHolderForAdapterPosition(position) != null }
        return rows().findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun EditActivity.layers() = (0 until binding.editorView.childCount)
        .map { binding.editorView.getChildAt(it) }.filterIsInstance<RasterContentView>()

    /** Runs the main looper (animations and Picasso's deliveries included) until the condition holds. */
    private fun EditActivity.idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }
}
