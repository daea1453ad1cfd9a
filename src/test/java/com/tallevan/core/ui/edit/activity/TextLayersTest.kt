/*
 * Drives the editor activity under Robolectric with native graphics, checking that text entered in
 * the text tool becomes TextContentView layers inside binding.editorView, and that the case,
 * alignment, font, colour and look-panel controls change those layers. Each test starts from
 * openEditor, which writes a red 300x400 PNG to the cache and launches the editor on
 * ProgramStart.editorIntent for it. The helpers then press tools, buttons and list items, draining
 * the main looper after each so that posted work has run before assertions read state. Results are
 * read back through the state's toString name, each layer's params and the AutoFitTextView inside
 * the layer. until polls for work that finishes off the main thread, such as the colour list's
 * asset read, and fails the test after five seconds.
 */
package com.tallevan.core.ui.edit.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.Layout
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.image.FontRegistry
import com.tallevan.core.ProgramStart
import com.tallevan.core.R
import com.tallevan.core.ui.helpers.TextContentState
import com.tallevan.core.view.AutoFitTextView
import com.tallevan.core.view.TextContentView
import imageloader.Constants
import imageloader.ResourceIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import ui.edit.fragment.ColorPickerFragment
import ui.edit.fragment.TextStyleFragment
import ui.edit.fragment.TextPreferencesFragment
import ui.edit.fragment.ToolManager
import java.io.File
import java.util.concurrent.TimeUnit

/** Text layers in the editor, opened the way MainActivity opens it (EditActivity.start's intent). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextLayersTest {
    /**
     * Robolectric's application; openEditor writes its test image into this application's
     * cacheDir.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs whatever start-up queued on the main looper before each test, so that work does not run
     * in the middle of the test's first clicks.
     */
    @Before
    fun appIsUp() = ShadowLooper.idleMainLooper()

    private fun openEditor(): EditActivity {
        // The same file name is reused by every test, so each run overwrites the previous image;
        // the PNG quality argument of 100 has no effect on PNG output.
        val file = File(app.cacheDir, "text_test.png")
        val bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.RED)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = ProgramStart.editorIntent(Uri.fromFile(file))
        // setup() takes the activity through create, start, resume and visible; the idle
        // afterwards runs what the editor posted during those steps.
        val activity = Robolectric.buildActivity(EditActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * performClick runs the listener at once; idling afterwards lets posted follow-ups such as
     * fragment transactions finish before the caller reads views.
     */
    private fun EditActivity.click(view: View) {
        view.performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Tool buttons are looked up under the root of the fragment in toolContainer, not the activity
     * layout; the !! fails the test when no fragment is attached there.
     */
    private fun EditActivity.tool(id: Int) =
        click(supportFragmentManager.findFragmentById(ResourceIds.toolContainer)!!.requireView().requireViewById(id))

    /**
     * Only direct children that are TextContentView count, in child order, so the last element is
     * the most recently added layer.
     */
    private fun EditActivity.layers() = binding.editorView.children.filterIsInstance<TextContentView>().toList()

    /**
     * Tests read the text, paint size, flags, colour and typeface of a layer from this inner view.
     */
    private fun TextContentView.shown() = requireViewById<AutoFitTextView>(ResourceIds.autoFitText)

    /**
     * The cast fails the test if a fragment other than TextStyleFragment fills the container.
     */
    private fun EditActivity.styleButtons() =
        (supportFragmentManager.findFragmentById(ResourceIds.textStyleContainer) as TextStyleFragment).requireView()

    /** The text tool, what is typed, then the action button. */
    private fun EditActivity.addText(text: String, style: EditActivity.() -> Unit = {}): TextContentView? {
        // Opens text-edit state first, so the style block runs while the input is showing and the
        // text is already set.
        tool(R.id.tool_text)
        binding.textInput.setText(text)
        style()
        click(binding.buttonAction)
        // lastOrNull gives null when no layer exists; if layers already existed and none was
        // added, it returns the older last layer instead.
        return layers().lastOrNull()
    }

    /** Lets the posted work and the colour list's asset read (Dispatchers.IO) finish. */
    private fun until(done: () -> Boolean) {
        // Each round sleeps 20 ms of real time for background threads and advances the looper 50
        // ms so delayed messages run; the final assert fails the test rather than letting it
        // continue.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
        assertTrue(done())
    }

    private fun RecyclerView.clickItem(position: Int) {
        // The holder exists only after the adapter has its data and the row is laid out, which for
        // the colour lists waits on a background read.
        until { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun typedWordsBecomeALayerFittedToItsBox() {
        val editor = openEditor()
        editor.tool(R.id.tool_text)
        // The state's toString yields its name, which the tests compare against.
        assertEquals("TextEditState", editor.state.toString())
        assertEquals(View.VISIBLE, editor.binding.textInput.visibility)
        editor.binding.textInput.setText("hello world")
        editor.click(editor.binding.buttonAction)

        assertEquals("InitialState", editor.state.toString())
        assertEquals(View.GONE, editor.binding.textInput.visibility)
        val layer = editor.layers().single()
        val shown = layer.shown()
        assertEquals("hello world", shown.text.toString())
        // The text size was fitted to the box: at that size both words lie on one line inside it.
        assertEquals(layer.params.textSize, shown.paint.textSize, 0f)
        // Rebuilds the layout with the view's own builder, centred and with line spacing 1, at the
        // view's width; one line and a height within the layer show the fitted size keeps "hello
        // world" on one line inside the box.
        val laidOut = TextContentView.buildLayout(shown.text, shown.width, shown.paint, Layout.Alignment.ALIGN_CENTER, 1f)
        assertEquals(1, laidOut.lineCount)
        assertTrue(laidOut.height <= layer.height && shown.width <= layer.width)
    }

    /** Each key as the window hands it on: to the pre-IME pass, then, unless that took it, to the views. */
    private fun EditActivity.type(vararg codes: Int) {
        // Each code is sent as a down then an up, as a physical key press produces; a true return
        // from the pre-IME pass stops normal dispatch for that event.
        for (code in codes) for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            val event = KeyEvent(action, code)
            if (!window.decorView.dispatchKeyEventPreIme(event)) window.decorView.dispatchKeyEvent(event)
        }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun wordsTypedOnAHardwareKeyboardBecomeTheLayer() {
        val editor = openEditor()
        editor.tool(R.id.tool_text)
        editor.type(KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_I)
        assertEquals("hi", editor.binding.textInput.text.toString())
        editor.click(editor.binding.buttonAction)
        assertEquals("hi", editor.layers().single().shown().text.toString())
    }

    @Test
    fun aTextLayerMovedInTheStackWithoutAnimationKeepsOneText() {
        val editor = openEditor()
        val layer = editor.addText("hello world")!!
        // Moves the layer to index 0 with animation off; a child count of one afterwards shows the
        // layer still holds a single text view.
        editor.binding.editorView.reattachChild(layer, 0, false)
        ShadowLooper.idleMainLooper()
        assertEquals(1, layer.childCount)
        assertEquals("hello world", layer.shown().text.toString())
    }

    @Test
    fun applyingWithNothingTypedAddsNoLayer() {
        val editor = openEditor()
        // Empty input adds nothing, so addText returns null; the editor still leaves text-edit
        // state and hides the input.
        assertEquals(null, editor.addText(""))
        assertEquals("InitialState", editor.state.toString())
        assertEquals(View.GONE, editor.binding.textInput.visibility)
    }

    @Test
    fun theTextToolEditsTheLayerInFocus() {
        val editor = openEditor()
        // One alignment click moves centre to end before applying, and the new layer takes the
        // focus.
        val layer = editor.addText("hello world") { click(binding.buttonExtra2Action) }!!
        assertEquals(layer, editor.viewInFocus)
        editor.tool(R.id.tool_text)
        // The input opens on the layer's text and alignment, and the layer hides while it is edited.
        assertEquals("hello world", editor.binding.textInput.text.toString())
        // getGravity returns the alignment icon constant, not a Gravity value.
        assertEquals(Constants.alignEndIcon, editor.state.getGravity())
        // INVISIBLE keeps the layer's place in the layout while its text is edited.
        assertEquals(View.INVISIBLE, layer.visibility)
        editor.binding.textInput.setText("good night")
        editor.click(editor.binding.buttonAction)

        // The same layer instance is updated in place; no second layer is added.
        assertEquals(listOf(layer), editor.layers())
        assertEquals("good night", layer.shown().text.toString())
        assertEquals(Gravity.END, layer.params.gravity)
        assertEquals(View.VISIBLE, layer.visibility)
    }

    @Test
    fun caseStrikeUnderlineAndAlignmentReachTheLayer() {
        val editor = openEditor()
        val layer = editor.addText("hello world") {
            val buttons = styleButtons()
            // Per the assertions below, these three clicks give upper case, strike-through and
            // underline, and the extra action turns centre into end.
            click(buttons.requireViewById(ResourceIds.secondButton))
            click(buttons.requireViewById(ResourceIds.fourthButton))
            click(buttons.requireViewById(ResourceIds.fifthButton))
            click(binding.buttonExtra2Action)
        }!!

        assertEquals("HELLO WORLD", layer.shown().text.toString())
        val flags = layer.shown().paint.flags
        assertTrue(flags and Paint.STRIKE_THRU_TEXT_FLAG != 0 && flags and Paint.UNDERLINE_TEXT_FLAG != 0)
        assertEquals(Gravity.END, layer.params.gravity)
        // Equality holds only if every other state field is still at its default.
        assertEquals(TextContentState(cap = TextContentState.Capitalization.ALL_UPPER_CASE, lineThrough = true, underline = true), layer.params.state)
    }

    @Test
    fun sentenceCaseAndTheActiveCaseSwitchedOff() {
        val editor = openEditor()
        val input = editor.binding.textInput
        editor.tool(R.id.tool_text)
        input.setText("hello. WORLD?ok")
        val firstUpper = editor.styleButtons().requireViewById<View>(ResourceIds.thirdButton)
        editor.click(firstUpper)
        // Each letter after the start, a '.' or a '?' is capitalised and the rest lowered: "WORLD"
        // becomes "World" and "ok" after '?' becomes "Ok".
        assertEquals("Hello. World?Ok", input.text.toString())
        // A second click turns case off and keeps the text as it is.
        editor.click(firstUpper)
        assertEquals("Hello. World?Ok", input.text.toString())
        editor.click(editor.binding.buttonAction)
        assertEquals(TextContentState.Capitalization.NONE, editor.layers().single().params.state.cap)
    }

    @Test
    fun theAlignmentButtonCyclesCentreEndStartAndWraps() {
        val editor = openEditor()
        editor.tool(R.id.tool_text)
        // The state's gravity is the alignment button's icon.
        assertEquals(Constants.alignCenterIcon, editor.state.getGravity())
        // Three clicks starting from centre; each step records the input's gravity masked to its
        // horizontal bits, together with the state's icon.
        val seen = (1..3).map {
            editor.click(editor.binding.buttonExtra2Action)
            (editor.binding.textInput.gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) to editor.state.getGravity()
        }
        assertEquals(
            listOf(
                Gravity.END to Constants.alignEndIcon,
                Gravity.START to Constants.alignStartIcon,
                Gravity.CENTER_HORIZONTAL to Constants.alignCenterIcon
            ),
            seen
        )
    }

    @Test
    fun aFontPickedInTheFontListIsSetOnTheText() {
        val editor = openEditor()
        val layer = editor.addText("hello world")!!
        val serif = FontRegistry.instance.getTypeface("Serif")
        // Checks the new layer does not already use Serif, so the final equality shows a change.
        assertNotEquals(serif, layer.shown().paint.typeface)
        // The content list's text source (the bar's first item) lists the fonts.
        editor.tool(R.id.tool_layers)
        val bar = editor.findViewById<RecyclerView>(R.id.list_one)
        until { bar.findViewHolderForAdapterPosition(0) != null }
        bar.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val fonts = editor.findViewById<RecyclerView>(R.id.list_two)
        // Rows of the font list follow FontRegistry.fontNames order, so Serif's index there is its
        // row.
        val serifAt = FontRegistry.instance.fontNames.indexOf("Serif")
        until { fonts.findViewHolderForAdapterPosition(serifAt) != null }
        fonts.findViewHolderForAdapterPosition(serifAt)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Serif", layer.params.fontName)
        assertEquals(serif, layer.shown().paint.typeface)
    }

    @Test
    fun theColourPickerColoursTheTextInFocus() {
        val editor = openEditor()
        val layer = editor.addText("hello world")!!
        editor.tool(R.id.tool_text_color)
        assertEquals("TextColorPickerState", editor.state.toString())
        val picker = editor.supportFragmentManager.findFragmentById(ResourceIds.fragmentContainer) as ColorPickerFragment
        val list = picker.requireView() as RecyclerView
        // The list is the asset's colours with the dark default moved first.
        list.clickItem(0)
        // The focused layer is recoloured as soon as a row is clicked, before the action button
        // confirms.
        assertEquals(Color.parseColor("#0D0D0D"), layer.shown().paint.color)
        // Per the final assertions, row 1 is white; the action then keeps it and returns to the
        // initial state.
        list.clickItem(1)
        editor.click(editor.binding.buttonAction)

        assertEquals("InitialState", editor.state.toString())
        assertEquals(Color.WHITE, layer.params.textColor)
        assertEquals(Color.WHITE, layer.shown().paint.color)
    }

    @Test
    fun theBackKeyInTheColourPickerPutsTheColourBack() {
        val editor = openEditor()
        val layer = editor.addText("hello world")!!
        editor.tool(R.id.tool_text_color)
        val list = editor.supportFragmentManager.findFragmentById(ResourceIds.fragmentContainer)!!.requireView() as RecyclerView
        list.clickItem(1)
        assertEquals(Color.WHITE, layer.params.textColor)
        // Back leaves the picker and puts black back, although white had already been written to
        // params.
        editor.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertEquals("InitialState", editor.state.toString())
        assertEquals(Color.BLACK, layer.params.textColor)
    }

    /** Taps the background, then the layer: a text layer getting the focus opens its look panel. */
    private fun EditActivity.openLook(layer: TextContentView): View {
        click(binding.editorView)
        click(layer)
        assertEquals("TextPreferencesState", state.toString())
        // The cast fails the test if another fragment fills the container.
        return (supportFragmentManager.findFragmentById(ResourceIds.fragmentContainer) as TextPreferencesFragment).requireView()
    }

    private fun View.drag(progress: Int) {
        // Setting progress from code reports fromUser false, so the listener is called directly
        // with true, as for a drag.
        val seekBar = requireViewById<SeekBar>(ResourceIds.listSeekBar)
        seekBar.progress = progress
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, progress, true)
    }

    @Test
    fun theLookPanelSetsSpacingStrokeBackgroundAndOpacity() {
        val editor = openEditor()
        val layer = editor.addText("hello world")!!
        val look = editor.openLook(layer)
        val colours = look.requireViewById<RecyclerView>(ResourceIds.listRecyclerView)
        // The first drag, made before any image button is pressed, sets line spacing (100 gives
        // 1.5); after it, 40 gives letter spacing 0.1, 25 gives stroke width 2.5 and 50 gives
        // alpha 0.5, as the final state shows.
        look.drag(100)
        editor.click(look.requireViewById(ResourceIds.listImageTwo))
        look.drag(40)
        editor.click(look.requireViewById(ResourceIds.listImageFour))
        look.drag(25)
        // The asset's colours after the fragment's leading 0: #0D0D0D is item 1, black item 3.
        until { colours.adapter!!.itemCount == 17 }
        // Image one then row 1 sets the background colour; image four then row 3 sets the stroke
        // colour.
        editor.click(look.requireViewById(ResourceIds.listImageOne))
        colours.clickItem(1)
        editor.click(look.requireViewById(ResourceIds.listImageFour))
        colours.clickItem(3)
        editor.click(look.requireViewById(ResourceIds.listImageFive))
        look.drag(50)
        editor.click(editor.binding.buttonAction)

        assertEquals(
            TextContentState(lineSpacing = 1.5f, letterSpacing = 0.1f, strokeWidth = 2.5f, strokeColor = Color.BLACK, bgColor = Color.parseColor("#0D0D0D"), alpha = 0.5f),
            layer.params.state
        )
        // Opacity is applied to the whole layer view, and the background colour as a
        // ColorDrawable.
        assertEquals(0.5f, layer.alpha, 0f)
        assertEquals(Color.parseColor("#0D0D0D"), (layer.background as ColorDrawable).color)
        assertEquals(0.1f, layer.shown().letterSpacing, 0f)
        assertEquals(2.5f, layer.shown().contentState.strokeWidth, 0f)
    }

    @Test
    fun cancelInTheLookPanelPutsTheLookBack() {
        val editor = openEditor()
        val layer = editor.addText("hello world")!!
        val look = editor.openLook(layer)
        editor.click(look.requireViewById(ResourceIds.listImageFive))
        look.drag(30)
        assertEquals(0.3f, layer.alpha, 0.001f)
        // Extra action 1 cancels: the state returns to all defaults and the view's alpha to 1.
        editor.click(editor.binding.buttonExtra1Action)
        assertEquals(TextContentState(), layer.params.state)
        assertEquals(1f, layer.alpha, 0f)
    }
}
