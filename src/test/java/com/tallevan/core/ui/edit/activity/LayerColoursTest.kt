package com.tallevan.core.ui.edit.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.tallevan.core.R
import editor.AdjustFragment
import editor.ColorPickerFragment
import editor.ShadowFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Issue 10: a sticker layer's colours, template colour and shadow (Raster*State). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LayerColoursTest {

    private inline fun <reified T> LayerScreen.open(tool: Int, state: String): T {
        click(tool)
        assertEquals(state, editor.state.toString())
        return editor.supportFragmentManager.findFragmentById(R.id.fragment_container) as T
    }

    private fun LayerScreen.bar(fragment: androidx.fragment.app.Fragment, id: Int) = fragment.requireView().findViewById<View>(id)

    @Test
    fun theAdjustBarsChangeTheLayersColoursAndApplyKeepsThem() {
        val screen = LayerScreen()
        val panel = screen.open<AdjustFragment>(R.id.tool_adjust, "RasterAdjustContentState")
        assertEquals(Color.BLUE, screen.shown(0.5f, 0.5f))
        // Blue down to 0 leaves black; red up to 200 doubles a channel that is 0 here.
        screen.drag(screen.bar(panel, R.id.adjust_blue_bar), 0f to 0.5f)
        assertEquals(Color.BLACK, screen.shown(0.5f, 0.5f))
        screen.click(R.id.button_action)
        assertEquals("InitialState", screen.editor.state.toString())
        assertEquals(0, screen.layer.params.state.blue)
        assertEquals(Color.BLACK, screen.shown(0.5f, 0.5f))
    }

    @Test
    fun resetGivesBackTheColoursThePanelOpenedWithAndCancelKeepsTheChange() {
        val screen = LayerScreen()
        var panel = screen.open<AdjustFragment>(R.id.tool_adjust, "RasterAdjustContentState")
        screen.drag(screen.bar(panel, R.id.adjust_blue_bar), 0f to 0.5f)
        screen.click(R.id.button_up)
        assertEquals("InitialState", screen.editor.state.toString())
        assertEquals(Color.BLUE, screen.shown(0.5f, 0.5f))
        panel = screen.open(R.id.tool_adjust, "RasterAdjustContentState")
        screen.drag(screen.bar(panel, R.id.adjust_alpha_bar), 0f to 0.5f)
        screen.click(R.id.button_extra_1_action)
        assertEquals("InitialState", screen.editor.state.toString())
        // Opacity 0 keeps about a tenth of the alpha.
        assertEquals(23f, Color.alpha(screen.shown(0.5f, 0.5f)).toFloat(), 2f)
        assertEquals(View.VISIBLE, screen.editor.binding.toolContainer.visibility)
    }

    @Test
    fun aPickedColourBecomesTheLayersTemplateColourAndShows() {
        val screen = LayerScreen()
        val picker = screen.open<ColorPickerFragment>(R.id.tool_color, "RasterColorPickerState")
        val list = picker.requireView() as RecyclerView
        // The list starts with the layer's own colours, then the fill_bg_colors asset: #E53935 is fifth.
        list.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        screen.idle()
        assertEquals(Color.parseColor("#E53935"), screen.layer.params.templateColor)
        assertEquals(Color.parseColor("#E53935"), screen.shown(0.5f, 0.5f))
        screen.click(R.id.button_action)
        assertEquals(Color.parseColor("#E53935"), screen.shown(0.5f, 0.5f))
        // The picker opens on the layer's colour.
        val again = screen.open<ColorPickerFragment>(R.id.tool_color, "RasterColorPickerState").requireView() as RecyclerView
        assertTrue(again.findViewHolderForAdapterPosition(5)!!.itemView.isSelected)
    }

    /** More colours than the screen holds: the ones laid out are spaced alike, the end space is the last colour's. */
    @Test
    fun theColoursLaidOutAreSpacedAlike() {
        val screen = LayerScreen()
        val list = screen.open<ColorPickerFragment>(R.id.tool_color, "RasterColorPickerState").requireView() as RecyclerView
        val manager = list.layoutManager!!
        assertTrue(list.childCount < list.adapter!!.itemCount)
        for (i in 0 until list.childCount) {
            val item = list.getChildAt(i)
            assertEquals(manager.getLeftDecorationWidth(item), manager.getRightDecorationWidth(item))
        }
    }

    @Test
    fun theShadowBarsAndDialDrawAndChangeTheShadowAndApplyKeepsIt() {
        val screen = LayerScreen(margin = 50)
        val panel = screen.open<ShadowFragment>(R.id.tool_shadow, "RasterShadowState")
        assertEquals(0, Color.alpha(screen.shown(0.85f, 0.85f)))
        // Size to its end: the shadow falls down and right (angle 135), blurred and half opaque.
        screen.drag(screen.bar(panel, R.id.panel_third_seek_bar), 0.99f to 0.5f)
        val shadow = Color.alpha(screen.shown(0.8f, 0.8f))
        assertTrue("shadow $shadow", shadow in 40..140)
        assertEquals(0, Color.alpha(screen.shown(0.15f, 0.15f)))
        // Blurred, the shadow reaches past its edge; with the blur at its start it does not.
        assertTrue(Color.alpha(screen.shown(0.95f, 0.95f)) > 0)
        screen.drag(screen.bar(panel, R.id.panel_seek_bar), 0f to 0.5f)
        assertEquals(0, Color.alpha(screen.shown(0.95f, 0.95f)))
        // Full opacity darkens it.
        screen.drag(screen.bar(panel, R.id.panel_second_seek_bar), 0.99f to 0.5f)
        assertEquals(255, Color.alpha(screen.shown(0.8f, 0.8f)))
        // The dial turned to the upper left moves it there.
        screen.drag(screen.bar(panel, R.id.panel_circle_seek_bar), 0.2f to 0.2f, 0.15f to 0.15f)
        assertEquals(315, screen.layer.params.shadowParams.angle)
        assertEquals(0, Color.alpha(screen.shown(0.8f, 0.8f)))
        assertEquals(255, Color.alpha(screen.shown(0.2f, 0.2f)))
        screen.click(R.id.button_action)
        assertEquals("InitialState", screen.editor.state.toString())
        assertEquals(255, Color.alpha(screen.shown(0.2f, 0.2f)))
    }

    @Test
    fun theShadowDialShowsItsPointerAtTheShadowsAngle() {
        val screen = LayerScreen()
        val panel = screen.open<ShadowFragment>(R.id.tool_shadow, "RasterShadowState")
        val dial = screen.bar(panel, R.id.panel_circle_seek_bar)
        val drawn = Bitmap.createBitmap(dial.width, dial.height, Bitmap.Config.ARGB_8888).also { dial.draw(Canvas(it)) }
        // The white pointer lies on the wheel's middle line inside the padding, at the angle (135
        // degrees clockwise from the top), not at the centre.
        val radius = (dial.width - dial.paddingLeft - dial.paddingRight - dial.resources.getDimension(R.dimen.shadow_direction_wheel_width)) / 2
        val at = dial.width / 2f + radius * Math.sin(Math.toRadians(45.0)).toFloat()
        assertEquals(135, screen.layer.params.shadowParams.angle)
        assertEquals(Color.WHITE, drawn.getPixel(at.toInt(), at.toInt()))
        assertNotEquals(Color.WHITE, drawn.getPixel(dial.width / 2, dial.width / 2))
    }
}
