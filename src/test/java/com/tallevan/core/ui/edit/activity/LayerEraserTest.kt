package com.tallevan.core.ui.edit.activity

import android.Manifest
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.graphics.PorterDuff
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.view.children
import com.tallevan.core.Host
import com.tallevan.core.R
import editor.EraserFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ui.edit.fragment.LayerToolsFragment

/** Issue 9: the eraser and the lasso on a sticker layer (RasterEraserState, EraserFragment). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LayerEraserTest {

    private fun LayerScreen.eraser(): EraserFragment {
        click(R.id.tool_eraser)
        assertEquals("RasterEraserState", editor.state.toString())
        return editor.supportFragmentManager.findFragmentById(R.id.fragment_container) as EraserFragment
    }

    private val LayerScreen.drawn get() = layer.rasterDrawableView!!

    private fun alpha(color: Int) = Color.alpha(color)

    @Test
    fun aDragErasesThePixelsUnderItAndOnlyThose() {
        val screen = LayerScreen()
        screen.eraser()
        screen.drag(screen.drawn, 0.1f to 0.5f, 0.5f to 0.5f, 0.9f to 0.5f)
        assertEquals(0, screen.pixel(0.5f, 0.5f))
        assertEquals(0, screen.pixel(0.2f, 0.5f))
        assertEquals(Color.BLUE, screen.pixel(0.5f, 0.05f))
        assertEquals(Color.BLUE, screen.pixel(0.5f, 0.95f))
    }

    @Test
    fun thePanelsSizeAppliesToTheStrokesThatFollow() {
        val screen = LayerScreen()
        val bar = screen.eraser().binding.seekBar
        // The bar runs from 10 to 100 over its width: near the start is about 10 px, 55 % about 60.
        screen.drag(bar, 0.5f to 0.5f, 0.0f to 0.5f, 0.0f to 0.5f)
        screen.drag(screen.drawn, 0.1f to 0.25f, 0.9f to 0.25f)
        screen.drag(bar, 0.5f to 0.5f, 0.55f to 0.5f, 0.55f to 0.5f)
        screen.drag(screen.drawn, 0.1f to 0.75f, 0.9f to 0.75f)
        // 10 px of a 106 px view are about 19 px of the 200 px layer: 20 px off the line stays.
        assertEquals(0, screen.pixel(0.5f, 0.25f))
        assertEquals(Color.BLUE, screen.pixel(0.5f, 0.35f))
        // 60 px are about 113 px: 40 px off the second line is erased too.
        assertEquals(0, screen.pixel(0.5f, 0.55f))
    }

    @Test
    fun aTapOnTheSizeBarSetsTheSizeOfTheStrokesThatFollow() {
        val screen = LayerScreen()
        val bar = screen.eraser().binding.seekBar
        // A tap near the bar's start gives about 10 px, as a drag there does.
        screen.tap(bar, 0.0f, 0.5f)
        screen.drag(screen.drawn, 0.1f to 0.25f, 0.9f to 0.25f)
        assertEquals(0, screen.pixel(0.5f, 0.25f))
        assertEquals(Color.BLUE, screen.pixel(0.5f, 0.35f))
    }

    /** The layer view's own clearing, with which a new image's load starts. */
    @Test
    fun clearedStrokesGiveTheShownLayerItsPixelsBack() {
        val screen = LayerScreen()
        screen.eraser()
        screen.drag(screen.drawn, 0.1f to 0.5f, 0.9f to 0.5f)
        assertEquals(0, alpha(screen.shown(0.5f, 0.5f)))
        screen.drawn.clearStrokes()
        assertEquals(Color.BLUE, screen.shown(0.5f, 0.5f))
    }

    @Test
    fun afterTheCutsAreClearedAStrokeErasesTheShownLayer() {
        val screen = LayerScreen()
        screen.eraser()
        val drawn = screen.drawn
        // The left half cut out, as button one cuts a lasso round it.
        val left = listOf(PointF(0f, 0f), PointF(drawn.width / 2f, 0f), PointF(drawn.width / 2f, drawn.height.toFloat()), PointF(0f, drawn.height.toFloat()))
        drawn.addLassoPath(left, PorterDuff.Mode.SRC_OUT)
        drawn.clearErasures()
        screen.drag(drawn, 0.1f to 0.5f, 0.9f to 0.5f)
        assertEquals(Color.BLUE, screen.shown(0.25f, 0.1f))
        assertEquals(0, alpha(screen.shown(0.25f, 0.5f)))
    }

    @Test
    fun aClosedLassoCutsTheLayerByTheModeButton() {
        val screen = LayerScreen()
        val panel = screen.eraser().binding
        panel.switchControl.findViewById<View>(R.id.controlsSecondButton).performClick()
        screen.idle()
        assertEquals(View.GONE, panel.layoutPanel.visibility)
        val lasso = screen.layer.lasso!!
        // Four corners, then a tap near the first closes the lasso.
        for ((x, y) in listOf(0.3f to 0.3f, 0.7f to 0.3f, 0.7f to 0.7f, 0.3f to 0.7f, 0.32f to 0.31f)) screen.tap(lasso, x, y)
        screen.idle()
        assertEquals(View.VISIBLE, panel.layoutPanel.visibility)
        // Button one cuts out the inside.
        panel.circleButtonOne.performClick()
        screen.frame()
        assertEquals(0, screen.pixel(0.5f, 0.5f))
        assertEquals(Color.BLUE, screen.pixel(0.1f, 0.1f))
        screen.idle()
        assertEquals(View.GONE, panel.layoutPanel.visibility)
        screen.click(R.id.button_action)
        assertEquals("InitialState", screen.editor.state.toString())
        assertEquals(0, screen.pixel(0.5f, 0.5f))
    }

    @Test
    fun cancelUndoesTheStrokesOneByOneThenLeaves() {
        val screen = LayerScreen()
        screen.eraser()
        screen.drag(screen.drawn, 0.1f to 0.2f, 0.9f to 0.2f)
        screen.drag(screen.drawn, 0.1f to 0.8f, 0.9f to 0.8f)
        screen.click(R.id.button_extra_1_action)
        screen.frame()
        assertEquals(Color.BLUE, screen.pixel(0.5f, 0.8f))
        assertEquals(0, screen.pixel(0.5f, 0.2f))
        screen.click(R.id.button_extra_1_action)
        screen.frame()
        assertEquals(Color.BLUE, screen.pixel(0.5f, 0.2f))
        assertEquals("RasterEraserState", screen.editor.state.toString())
        screen.click(R.id.button_extra_1_action)
        assertEquals("InitialState", screen.editor.state.toString())
    }

    @Test
    fun upTakesTheLassoCutBackAndAModeButtonCutsAgain() {
        val screen = LayerScreen()
        val panel = screen.eraser().binding
        panel.switchControl.findViewById<View>(R.id.controlsSecondButton).performClick()
        val lasso = screen.layer.lasso!!
        for ((x, y) in listOf(0.3f to 0.3f, 0.7f to 0.3f, 0.7f to 0.7f, 0.32f to 0.31f)) screen.tap(lasso, x, y)
        panel.circleButtonOne.performClick()
        screen.frame()
        assertEquals(0, screen.pixel(0.6f, 0.4f))
        // Up (reset) steps the lasso back: the cut is undone and its closed outline is back.
        screen.click(R.id.button_up)
        screen.frame()
        screen.idle()
        assertEquals(Color.BLUE, screen.pixel(0.6f, 0.4f))
        assertEquals(View.VISIBLE, panel.layoutPanel.visibility)
        // Button two keeps only the inside.
        panel.circleButtonTwo.performClick()
        screen.frame()
        assertEquals(Color.BLUE, screen.pixel(0.6f, 0.4f))
        assertEquals(0, screen.pixel(0.1f, 0.9f))
        assertEquals("RasterEraserState", screen.editor.state.toString())
    }

    @Test
    fun applyKeepsTheErasureAndGivesTheLayerBackToTheEditor() {
        val screen = LayerScreen()
        screen.eraser()
        screen.drag(screen.drawn, 0.1f to 0.5f, 0.9f to 0.5f)
        screen.click(R.id.button_action)
        assertEquals("InitialState", screen.editor.state.toString())
        assertFalse(screen.editor.binding.editorView.eraserMode)
        assertTrue(screen.editor.supportFragmentManager.findFragmentById(R.id.fragment_container) is LayerToolsFragment)
        // A drag now moves the layer instead of erasing it.
        screen.drag(screen.drawn, 0.5f to 0.2f, 0.6f to 0.2f)
        screen.frame()
        assertEquals(0, screen.pixel(0.5f, 0.5f))
        assertEquals(Color.BLUE, screen.pixel(0.5f, 0.2f))
    }

    @Test
    fun theToolRowFollowsTheFocusedLayer() {
        val screen = LayerScreen()
        assertTrue(screen.editor.supportFragmentManager.findFragmentById(R.id.fragment_container) is LayerToolsFragment)
        screen.editor.binding.editorView.performClick()
        screen.idle()
        assertNull(screen.editor.supportFragmentManager.findFragmentById(R.id.fragment_container))
    }

    /** Two fingers spread on the screen, from 180 px apart to 300 px apart. */
    private fun LayerScreen.pinch() {
        val root = editor.window.decorView
        val y = root.height / 2f
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, half: Float, count: Int = 2) {
            val ids = Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val at = Array(count) { MotionEvent.PointerCoords().apply { x = root.width / 2f + (if (it == 0) -half else half); this.y = y } }
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, ids, at, 0, 0, 1f, 1f, 0, 0, 0, 0))
        }
        send(MotionEvent.ACTION_DOWN, 90f, 1)
        send(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 90f)
        for (half in listOf(100f, 115f, 130f, 150f)) send(MotionEvent.ACTION_MOVE, half)
        send(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150f)
        send(MotionEvent.ACTION_UP, 150f, 1)
        idle()
    }

    /**
     * The image pinched larger, a lasso touch at its bottom edge: the helper window shows the photo
     * there (red), not the sticker higher up.
     */
    @Test
    fun pinchedLargerTheHelperWindowShowsThePhotoAtTheBottomEdge() {
        val screen = LayerScreen()
        screen.eraser().binding.switchControl.findViewById<View>(R.id.controlsSecondButton).performClick()
        screen.idle()
        screen.pinch()
        val scale = screen.editor.binding.imageHolder.scaleX
        assertTrue("scale $scale", scale > 1.2f)
        val holder = screen.editor.binding.editorView
        val time = SystemClock.uptimeMillis()
        holder.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, holder.width / 2f, holder.height - 2f, 0))
        val helper = screen.editor.binding.editLayout.children.last()
        val shown = (helper.background as RoundedBitmapDrawable).bitmap!!
        for (y in listOf(0, shown.height / 2, shown.height - 1)) assertEquals(Color.RED, shown.getPixel(shown.width / 2, y))
    }

    /**
     * Issue 17: the export draws each layer off the main thread, and a layer's lasso reports every
     * draw to its observer; the eraser panel stays it no longer once its state is closed.
     */
    @Test
    fun anErasedAndLassoCutLayerIsSavedToTheGalleryWithThePhotoShowingThrough() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        val screen = LayerScreen()
        val panel = screen.eraser().binding
        screen.drag(screen.drawn, 0.1f to 0.2f, 0.9f to 0.2f)
        panel.switchControl.findViewById<View>(R.id.controlsSecondButton).performClick()
        val lasso = screen.layer.lasso!!
        for (top in listOf(0.35f, 0.65f)) {
            for ((x, y) in listOf(0.3f to top, 0.7f to top, 0.7f to top + 0.2f, 0.3f to top + 0.2f, 0.32f to top + 0.01f)) screen.tap(lasso, x, y)
            panel.circleButtonOne.performClick()
        }
        // With no lasso left, cancel takes the last cut back into its outline and closes the eraser.
        screen.click(R.id.button_extra_1_action)
        assertEquals("InitialState", screen.editor.state.toString())
        screen.click(R.id.button_action)
        assertEquals("SharingState", screen.editor.state.toString())
        val written = Host.galleryOutput(app)
        val save = screen.editor.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView().requireViewById<View>(R.id.first_image)
        save.performClick()
        // The save button is enabled again once the whole image is written.
        screen.idleUntil("the image is in the gallery") { save.isClickable && written.size() > 0 }
        val image = BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size())
        val holder = screen.editor.binding.editorView
        val redOverBlue = { fx: Float, fy: Float ->
            val pixel = image.getPixel(((screen.layer.left + fx * screen.layer.width) * image.width / holder.width).toInt(),
                ((screen.layer.top + fy * screen.layer.height) * image.height / holder.height).toInt())
            Color.red(pixel) - Color.blue(pixel)
        }
        // The photo (red) under the stroke and the cut, the layer (blue) elsewhere, the outline's shade on both.
        assertTrue(redOverBlue(0.5f, 0.2f) > 60 && redOverBlue(0.5f, 0.45f) > 60)
        assertTrue(redOverBlue(0.1f, 0.95f) < -60)
    }
}
