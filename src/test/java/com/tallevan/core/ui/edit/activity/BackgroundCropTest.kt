/*
 * Robolectric tests for the editor's background flow: choosing a source, showing the picked image,
 * cropping it and exporting the kept part. Each test writes PNGs to the cache dir with image() and
 * opens the editor through ProgramStart.editorIntent. It then drives the editor with clicks,
 * shadowed activity results and dispatched MotionEvents. It checks the name of editor.state, the
 * fragment in the container, the crop mask's layout params and the pixels of exported bitmaps.
 * Picasso delivers its results through the paused main looper, so waitFor polls real time while
 * moving the looper clock. The last test inflates the mask layout alone and calls pan and zoom on
 * it directly.
 */
package com.tallevan.core.ui.edit.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import com.tallevan.core.ProgramStart
import com.tallevan.core.R
import com.tallevan.core.ui.edit.views.CropMaskLayout
import com.tallevan.core.view.TextContentView
import imageloader.ResourceIds
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowLooper
import ui.edit.fragment.ActionButtonsFragment
import ui.edit.fragment.CropFragment
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * NATIVE graphics mode makes Canvas drawing and Bitmap.getPixel give real colour values, and the
 * colour assertions depend on them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BackgroundCropTest {
    /**
     * The application's cacheDir holds the generated PNGs, and the first test shadows its package
     * manager.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Drains the main-looper tasks posted while the application started, so each test begins with
     * an empty queue.
     */
    @Before
    fun appIsUp() = ShadowLooper.idleMainLooper()

    /** A PNG made for the run: [top] rows of red over blue. */
    private fun image(name: String, width: Int, height: Int, top: Int): Uri {
        // Rows 0 to top-1 are red and the rest are blue. For example, image(name, 300, 400, 100)
        // gives red rows 0–99 and blue rows 100–399. A top of 0 gives all blue, and a top equal to
        // height gives all red.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        for (y in 0 until height) for (x in 0 until width) bitmap.setPixel(x, y, if (y < top) Color.RED else Color.BLUE)
        // Calls with the same name write the same file, so every "picked.png" replaces the one
        // before it.
        val file = File(app.cacheDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** Opens the editor from the program's start: MainActivity, a source and its image. */
    private fun openEditor(): EditActivity {
        // With top 400, the 300x400 image is all red. This is the red portrait the first test
        // expects to be replaced.
        val intent = ProgramStart.editorIntent(image("opened.png", 300, 400, 400))
        val editor = Robolectric.buildActivity(EditActivity::class.java, intent).setup().get()
        // setup() only runs the lifecycle to resumed, and the image arrives later from Picasso.
        // The editor is returned only once resultImage has a drawable.
        waitFor { editor.binding.resultImage.drawable != null }
        return editor
    }

    /** Picasso decodes on its own threads: polls, moving the paused clock on. */
    private fun waitFor(condition: () -> Boolean) {
        // The deadline is 5 s of wall-clock time. Each pass sleeps 20 ms so Picasso's threads can
        // work, then advances the paused looper 50 ms so posted results are delivered. On timeout,
        // the final assertTrue fails the test instead of returning quietly.
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
        assertTrue(condition())
    }

    /** The tool bar's Background tool, then the gallery action, answered with [picked]. */
    private fun pickFromGallery(editor: EditActivity, picked: Uri) {
        // The idle lets the Background tool's fragment commit, so the action row ids can be found.
        // Clicking rowLabelTwo starts the ACTION_GET_CONTENT chooser, as the first test checks.
        editor.findViewById<View>(R.id.tool_background).performClick()
        ShadowLooper.idleMainLooper()
        editor.findViewById<View>(ResourceIds.rowLabelTwo).performClick()
        // The chooser the click started is answered with RESULT_OK and picked as its data, as if
        // that file had been chosen. The helper then waits until the editor reaches CropState.
        val chooser = shadowOf(editor).nextStartedActivityForResult.intent
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(picked))
        waitFor { editor.state.toString() == "CropState" }
        // The crop screen gets one full draw pass before any gesture or measurement.
        draw(editor)
    }

    /** Robolectric lays the window out but does not draw it: the screen's draw, done here. */
    private fun draw(editor: EditActivity) {
        // The decor view is drawn into a throwaway bitmap of its own size; only the draw calls
        // matter, not the bitmap. A zero width or height would make createBitmap throw.
        val root = editor.window.decorView
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
    }

    /** The editor's export, which loads the image with Picasso off the main thread. */
    private fun export(editor: EditActivity): Bitmap {
        // getResultBitmap is suspending, so runBlocking runs it on a separate thread. runCatching
        // carries any exception back, and getOrThrow rethrows it here. If the thread has not
        // finished within 5 s, result is still null and the !! fails the test.
        var result: Result<Bitmap>? = null
        val thread = Thread { result = runCatching { runBlocking { editor.getResultBitmap() } } }
        thread.start()
        thread.join(5000)
        return result!!.getOrThrow()
    }

    private fun touch(editor: EditActivity, action: Int, x: Float, y: Float) {
        // Down time and event time are the same, and meta state is 0. The single-pointer event
        // goes through editLayout's own touch dispatch.
        val time = SystemClock.uptimeMillis()
        editor.binding.editLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    /** Two fingers, the first put down on the image, [from] px apart at height [y], moved to [to] px apart, lifted. */
    private fun pinch(editor: EditActivity, y: Float, from: Float, to: Float) {
        // centre is the middle of editLayout. Pointer i is placed at centre + (i - 0.5) * span, so
        // two pointers sit span px apart around it. With editLayout 300 wide and span 300, they
        // are at x 0 and 300. With count 1, the one pointer is at centre - span / 2, so a span of
        // 0 puts the first finger on the centre.
        val time = SystemClock.uptimeMillis()
        val centre = editor.binding.editLayout.width / 2f
        fun event(action: Int, span: Float, count: Int = 2): MotionEvent {
            val ids = Array(count) { MotionEvent.PointerProperties().apply { id = it } }
            val at = Array(count) { MotionEvent.PointerCoords().apply { x = centre + (it - 0.5f) * span; this.y = y } }
            return MotionEvent.obtain(time, time, action, count, ids, at, 0, 0, 1f, 1f, 0, 0, 0, 0)
        }
        val layout = editor.binding.editLayout
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0f, 1))
        // Shifting 1 into the pointer-index bits marks pointer 1 as the one going down, and on the
        // later POINTER_UP as the one lifted.
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), from))
        // The five moves interpolate the span linearly. From 300 to 180 they give 276, 252, 228,
        // 204 and 180.
        for (step in 1..5) layout.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, from + (to - from) * step / 5))
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), to))
        // The last pointer lifts at centre - to / 2.
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_UP, to, 1))
    }

    @Test
    fun eachActionOpensItsSourceAndThePickedImageBecomesTheBackgroundUnderTheLayers() {
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the shadow package manager finds
        // something that answers the camera intent.
        val capture = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), capture)
        val editor = openEditor()
        // The text layer is added before the background changes. The last assertion checks that
        // exactly one TextContentView child survives it.
        editor.binding.editorView.addTextContent(TextContentView.Params(text = "layer"))
        editor.findViewById<View>(R.id.tool_background).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("ChangingBackgroundState", editor.state.toString())
        assertTrue(editor.supportFragmentManager.findFragmentById(ResourceIds.fragmentContainer) is ActionButtonsFragment)
        // The tool bar, which lies over the fragments, makes way for the actions.
        assertEquals(View.INVISIBLE, editor.binding.toolContainer.visibility)

        // rowLabelOne starts the camera capture. Its EXTRA_OUTPUT uri must come from the app's
        // FileProvider authority.
        editor.findViewById<View>(ResourceIds.rowLabelOne).performClick()
        val camera = shadowOf(editor).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.tallevan.core.fileprovider", output.authority)
        // No photo taken: the background stays and so does the state.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_CANCELED, null)
        assertEquals("ChangingBackgroundState", editor.state.toString())
        // rowLabelThree opens BackgroundsActivity for a result.
        editor.findViewById<View>(ResourceIds.rowLabelThree).performClick()
        assertEquals("com.tallevan.core.ui.activity.BackgroundsActivity", shadowOf(editor).nextStartedActivityForResult.intent.component!!.className)
        editor.findViewById<View>(ResourceIds.rowLabelTwo).performClick()
        val chooser = shadowOf(editor).nextStartedActivityForResult.intent
        // The chooser wraps the real request in EXTRA_INTENT: a GET_CONTENT intent for any image
        // type.
        val pick = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", pick.action to pick.type)

        // A landscape blue image comes back and is shown in place of the red portrait one.
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(image("picked.png", 400, 300, 0)))
        waitFor { editor.state.toString() == "CropState" }
        val shown = (editor.binding.resultImage.drawable as BitmapDrawable).bitmap
        assertTrue(shown.width > shown.height)
        assertEquals(Color.BLUE, shown.getPixel(shown.width / 2, shown.height / 2))
        assertEquals(1, editor.binding.editorView.children.count { it is TextContentView })
    }

    @Test
    fun aRatioSetsTheMaskAndDragsAndPinchesChooseThePartTheEditorKeeps() {
        val editor = openEditor()
        // 300x400: the top quarter red, the rest blue.
        pickFromGallery(editor, image("picked.png", 300, 400, 100))
        assertTrue(editor.supportFragmentManager.findFragmentById(ResourceIds.fragmentContainer) is CropFragment)
        // crop1x1 makes the mask square. Equal width and height in its layout params show this.
        editor.findViewById<View>(ResourceIds.crop1x1).performClick()
        val mask = editor.findViewById<CropMaskLayout>(R.id.crop_mask_layout)
        assertEquals(mask.layoutParams.width, mask.layoutParams.height)

        // The centred square, the whole width, takes in red; pinched smaller and dragged down to
        // the bottom it holds only blue.
        pinch(editor, 200f, 300f, 180f)
        touch(editor, MotionEvent.ACTION_DOWN, 100f, 200f)
        touch(editor, MotionEvent.ACTION_MOVE, 100f, 600f)
        touch(editor, MotionEvent.ACTION_UP, 100f, 600f)
        // buttonAction applies the crop. The one-second idle lets posted work finish before the
        // state and the tool bar are checked.
        editor.binding.buttonAction.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("InitialState", editor.state.toString())
        assertEquals(View.VISIBLE, editor.binding.toolContainer.visibility)
        draw(editor)
        val kept = export(editor)
        // The export must be square within 2 px. Its width must be under 250, so the pinch took
        // effect. Its top-left pixel must be blue, so the kept part lies below the red rows.
        assertEquals(kept.width.toFloat(), kept.height.toFloat(), 2f)
        assertTrue("pinched under the whole width of 300, was ${kept.width}", kept.width < 250)
        assertEquals(Color.BLUE, kept.getPixel(1, 1))
    }

    @Test
    fun eachRatioFitsTheMaskOfThatShapeInTheImage() {
        val editor = openEditor()
        pickFromGallery(editor, image("picked.png", 300, 400, 100))
        val mask = editor.findViewById<CropMaskLayout>(R.id.crop_mask_layout)
        // Free is the whole portrait image; the others fill its width or its height.
        val whole = mask.layoutParams.width to mask.layoutParams.height
        // The free mask covers the whole 300x400 image, giving a ratio of 300 / 400 = 0.75.
        assertEquals(0.75f, whole.first.toFloat() / whole.second, 0.01f)
        val ratios = mapOf(ResourceIds.crop9x16 to 9f / 16, ResourceIds.crop4x5 to 4f / 5, ResourceIds.crop1x1 to 1f, ResourceIds.crop3x2 to 3f / 2)
        for ((button, ratio) in ratios) {
            editor.findViewById<View>(button).performClick()
            val (width, height) = mask.layoutParams.width to mask.layoutParams.height
            // Each ratio must fit inside the image along one full side. For 3:2 (1.5, wider than
            // 0.75), the width is full and the height is 300 * 2 / 3 = 200. For 9:16 (0.5625,
            // narrower), the height is full and the width is 400 * 0.5625 = 225.
            assertEquals(ratio, width.toFloat() / height, 0.01f)
            assertTrue(width == whole.first && height <= whole.second || height == whole.second && width <= whole.first)
        }
        editor.findViewById<View>(ResourceIds.cropFreeProportions).performClick()
        // Free proportions restore exactly the whole-image size.
        assertEquals(whole, mask.layoutParams.width to mask.layoutParams.height)
    }

    @Test
    fun theMaskMovesAndZoomsOnlyInsideTheImageAndNotBelowItsMinimum() {
        // A bare Activity hosts the inflated crop_mask layout, so the mask is tested without the
        // editor.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        LayoutInflater.from(activity).inflate(R.layout.crop_mask, container, true)
        val mask = container.findViewById<CropMaskLayout>(R.id.crop_mask_layout)
        // A 300x400 image: the square fills its width, centred at y 50.
        mask.setImageAndContainerSize(1f, Point(300, 400), Point(300, 400))
        fun frame() = listOf(mask.translationX, mask.translationY, mask.layoutParams.width.toFloat(), mask.layoutParams.height.toFloat())
        assertEquals(listOf(0f, 50f, 300f, 300f), frame())
        // pan clamps to the image. x stays 0 because the square already fills the width, and y
        // stops at 400 - 300 = 100. Panning by -500 then stops at 0.
        mask.pan(-40f, 500f)
        assertEquals(listOf(0f, 100f, 300f, 300f), frame())
        mask.pan(0f, -500f)
        assertEquals(listOf(0f, 0f, 300f, 300f), frame())
        // Zooming out keeps the centre; zooming in past the image, or out below the minimum
        // size (48 px here), changes nothing.
        mask.zoom(0.5f)
        assertEquals(listOf(75f, 75f, 150f, 150f), frame())
        mask.zoom(3f)
        assertEquals(listOf(75f, 75f, 150f, 150f), frame())
        mask.zoom(0.2f)
        assertEquals(listOf(75f, 75f, 150f, 150f), frame())
    }
}
