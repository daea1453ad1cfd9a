package com.tallevan.core.ui.edit.activity

import com.tallevan.core.ProgramStart
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.tallevan.core.ui.edit.utils.ImageProvider
import com.tallevan.core.view.RasterContentView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The editor opened as MainActivity opens it (EditActivity.start's intent) on a red 300x400 image,
 * with a blue 200x200 sticker layer (margin pixels round it transparent) added the way a pick adds one
 * (ContentHolderFrameLayout.addRasterContent with an ImageProvider of a PNG made for the run) and
 * tapped into focus. Robolectric draws no frames by itself: frame() draws one, as the device does
 * after every change.
 */
class LayerScreen(margin: Int = 0) {
    private val app = RuntimeEnvironment.getApplication()
    val editor: EditActivity
    val layer: RasterContentView

    init {
        editor = Robolectric.buildActivity(EditActivity::class.java, ProgramStart.editorIntent(Uri.fromFile(png("layer_screen_image.png", 300, 400, Color.RED)))).setup().get()
        idleUntil("the image is shown") { editor.binding.resultImage.drawable != null }
        layer = editor.binding.editorView.addRasterContent(ImageProvider.fromFile(png("layer_screen_sticker.png", 200, 200, Color.BLUE, margin)), "custom")
        idleUntil("the layer is shown") { layer.rasterDrawableView?.drawable != null && layer.alpha == 1f }
        frame()
        layer.performClick()
        idle()
    }

    private fun png(name: String, width: Int, height: Int, color: Int, margin: Int = 0): File {
        val file = File(app.cacheDir, name)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { clipRect(margin, margin, width - margin, height - margin) }.drawColor(color)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Picasso decodes on its own threads: polls, moving the paused clock on, until done. */
    fun idleUntil(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
        assertTrue(what, check())
    }

    /** Runs what is posted, animations (at most a second long) included. */
    fun idle() = ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

    fun frame(): Bitmap {
        val root = editor.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        return bitmap
    }

    fun click(id: Int) {
        editor.findViewById<View>(id).performClick()
        idle()
    }

    /** The layer's own pixel (as saved and exported) at a fraction of its size. */
    fun pixel(fx: Float, fy: Float): Int {
        val bitmap = layer.eraserBitmap
        return bitmap.getPixel((fx * (bitmap.width - 1)).toInt(), (fy * (bitmap.height - 1)).toInt())
    }

    /** The layer as drawn (shadow, colours and all, as the export draws it) at a fraction of its size. */
    fun shown(fx: Float, fy: Float): Int {
        val bitmap = Bitmap.createBitmap(layer.width, layer.height, Bitmap.Config.ARGB_8888)
        layer.draw(Canvas(bitmap))
        return bitmap.getPixel((fx * (bitmap.width - 1)).toInt(), (fy * (bitmap.height - 1)).toInt())
    }

    /**
     * A finger on the screen over the view, at fractions of its size, going through the points in
     * turn; history gives a move its earlier samples.
     */
    fun drag(view: View, vararg points: Pair<Float, Float>) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = { p: Pair<Float, Float> -> at[0] + p.first * view.width }
        val y = { p: Pair<Float, Float> -> at[1] + p.second * view.height }
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, p: Pair<Float, Float>, before: Pair<Float, Float>? = null) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x(before ?: p), y(before ?: p), 0)
            if (before != null) event.addBatch(SystemClock.uptimeMillis(), x(p), y(p), 1f, 1f, 0)
            editor.window.decorView.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, points.first())
        for (i in 1 until points.size) send(MotionEvent.ACTION_MOVE, points[i], points[i - 1])
        send(MotionEvent.ACTION_UP, points.last())
        idle()
        frame()
    }

    fun tap(view: View, fx: Float, fy: Float) = drag(view, fx to fy)
}
