package com.tallevan.core.ui.edit.activity

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.drawToBitmap
import androidx.recyclerview.widget.RecyclerView
import app.billing.BillingManager
import app.data.ImageCache
import catalog.CatalogServer
import com.android.billingclient.api.BillingClient
import com.tallevan.core.Catalog
import com.tallevan.core.Host
import com.tallevan.core.ProgramStart
import com.tallevan.core.R
import com.tallevan.core.ui.purchase.PurchaseActivity
import com.tallevan.core.view.RasterContentView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ui.edit.fragment.LayerToolsFragment
import ui.edit.fragment.RasterGridFragment
import java.io.File
import java.time.Duration

/**
 * The sticker tool of the editor against the catalog stand-in. Its packs, in bar order: Shapes
 * (thumb 8e24aa; 5e35b1, d81b60 locked) and Lines (thumb 7cb342; 43a047, c0ca33 locked), after the
 * text and own-image sources.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StickersTest {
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
    fun thePacksAreListedAndAStickerPickedInThemBecomesALayerShowingItsImage() {
        val editor = openStickers()
        editor.idleUntil { listOf(2, 3).map { editor.shown(editor.bar(), it) } == listOf(0xff8e24aa.toInt(), 0xff7cb342.toInt()) }
        editor.pick(editor.bar(), 3)
        // The list moves to the Lines pack's first sticker.
        editor.idleUntil { editor.shown(editor.list(), 2) == 0xff43a047.toInt() }
        editor.pick(editor.list(), 2)
        val layer = editor.layers().single()
        assertEquals("Lines", layer.source)
        assertEquals(layer, editor.binding.editorView.viewInFocus)
        assertEquals(0xff43a047.toInt(), editor.colourOf(layer))
    }

    /** Before any pack is chosen the bar shows the first pack chosen, and a sticker picked then is of that pack. */
    @Test
    fun aStickerPickedBeforeAPackIsChosenIsOfThePackTheBarShows() {
        val editor = openStickers()
        editor.pick(editor.list(), 0)
        assertTrue(editor.bar().findViewHolderForAdapterPosition(2)!!.itemView.isSelected)
        assertEquals("Shapes", editor.layers().single().source)
    }

    @Test
    fun aPacksGridOpensFromTheListAndAPickThereAddsTheLayer() {
        val editor = openStickers()
        editor.pick(editor.bar(), 2)
        editor.binding.buttonAction.performClick()
        editor.idleUntil { editor.grid()?.view?.findViewById<RecyclerView>(R.id.grid_recycler_view)?.adapter?.itemCount == 4 }
        val grid = editor.grid()!!.requireView().findViewById<RecyclerView>(R.id.grid_recycler_view)
        editor.pick(grid, 0)
        editor.idleUntil { editor.grid() == null }
        val layer = editor.layers().single()
        assertEquals("Shapes", layer.source)
        assertEquals(0xff5e35b1.toInt(), editor.colourOf(layer))
    }

    /** A locked sticker while unpaid is shown in focus, and the purchase screen opens over it. */
    @Test
    fun aLockedStickerWhileUnpaidOpensThePurchaseScreen() {
        val editor = openStickers()
        editor.pick(editor.bar(), 2)
        editor.idleUntil { editor.shown(editor.list(), 1) == 0xffd81b60.toInt() }
        editor.pick(editor.list(), 1)
        val purchase = shadowOf(editor).nextStartedActivityForResult
        assertEquals(PurchaseActivity::class.java.name, purchase.intent.component!!.className)
        assertEquals(0, purchase.intent.getIntExtra("extra_purchase_first_element_position", -1))
        assertTrue(editor.layers().single().imageProvider!!.isPaid)
    }

    @Test
    fun theListsBackButtonClosesTheToolAndItsLayersStay() {
        val editor = openStickers()
        editor.pick(editor.list(), 0)
        editor.findViewById<View>(R.id.back_button).performClick()
        editor.idleUntil { editor.supportFragmentManager.findFragmentById(R.id.fragment_container) is LayerToolsFragment }
        assertEquals("InitialState", editor.state.toString())
        assertEquals(View.VISIBLE, editor.binding.toolContainer.visibility)
        assertEquals(1, editor.layers().size)
        // The picked layer keeps the focus, and its tool row is there (issue 21). The eraser reads
        // the layer's image: it opens once the image has come.
        editor.colourOf(editor.layers().single())
        editor.findViewById<View>(R.id.tool_eraser).performClick()
        assertEquals("RasterEraserState", editor.state.toString())
    }

    @Test
    fun theOwnImagesSourceOpensThePaywallUntilPaidThenAddsAGalleryImageAsALayer() {
        val gallery = galleryImages(0xff00acc1.toInt(), 0xfff4511e.toInt())
        val editor = openStickers()
        editor.bar().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val paywall = shadowOf(editor).nextStartedActivityForResult
        assertEquals(1, paywall.intent.getIntExtra("extra_purchase_first_element_position", -1))
        // This build has no page 1 (issue 18): the screen keeps its order and binds; the week plan is bought there.
        buy(paywall.intent, R.id.purchasePriceMonth, R.string.product_week_subscription)
        assertTrue(BillingManager.INSTANCE.isReady())
        editor.bar().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        editor.idleUntil { editor.list().adapter?.itemCount == gallery.size }
        editor.pick(editor.list(), 1)
        val layer = editor.layers().single()
        assertEquals("custom", layer.source)
        assertEquals(0xfff4511e.toInt(), editor.colourOf(layer))
        assertTrue(ImageCache.getInstance(app).containsProvider(layer.imageProvider!!))
    }

    @Test
    fun aLongPressOnASavedOwnImageShowsItsPopupWhoseDeleteRemovesIt() {
        galleryImages(0xff00acc1.toInt())
        val editor = openStickers()
        buy()
        editor.bar().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        editor.idleUntil { editor.list().adapter?.itemCount == 1 }
        editor.pick(editor.list(), 0)
        val saved = editor.layers().single().imageProvider!!
        // The saved images join the bar after the own-images source; back to the stickers of
        // Shapes, the saved image comes first.
        assertEquals(5, editor.bar().adapter!!.itemCount)
        editor.pick(editor.bar(), 3)
        editor.idleUntil { editor.list().adapter?.itemCount == 5 && editor.shown(editor.list(), 0) == 0xff00acc1.toInt() }
        editor.list().findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        editor.idleUntil { true }
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(R.id.delete_layout).performClick()
        editor.idleUntil { !popup.isShowing }
        assertFalse(ImageCache.getInstance(app).containsProvider(saved))
        assertEquals(4, editor.list().adapter!!.itemCount)
        assertEquals(4, editor.bar().adapter!!.itemCount)
    }

    @Test
    fun touchFocusesALayerMovesItAndItsHandleScalesAndRotatesIt() {
        val editor = openStickers()
        editor.pick(editor.list(), 0)
        editor.pick(editor.list(), 2)
        val (first, second) = editor.layers()
        editor.colourOf(first)
        assertEquals(second, editor.binding.editorView.viewInFocus)
        first.performClick()
        assertEquals(first, editor.binding.editorView.viewInFocus)

        val x = first.x
        val y = first.y
        editor.drag(first, 60f, 40f)
        assertEquals(x + 60f, first.x, 0.5f)
        assertEquals(y + 40f, first.y, 0.5f)

        // The handle at the frame's corner, turned a quarter round the frame's centre and pulled
        // out to twice its distance from it.
        val width = first.width
        val handle = editor.binding.editorView.findViewById<View>(R.id.btn_scale_rotate)
        val frame = handle.parent as View
        val origin = IntArray(2).also { frame.getLocationOnScreen(it) }
        val w = frame.width / 2f
        val h = frame.height / 2f
        touch(handle, MotionEvent.ACTION_DOWN, origin[0] + 2 * w, origin[1] + 2 * h)
        touch(handle, MotionEvent.ACTION_MOVE, origin[0] + w - 2 * h, origin[1] + h + 2 * w)
        touch(handle, MotionEvent.ACTION_UP, origin[0] + w - 2 * h, origin[1] + h + 2 * w)
        editor.idleUntil { first.width != width }
        assertEquals(90f, first.rotation, 0.5f)
        // The distance from the frame's corner grows from (2w, 2h) to (w - 2h, h + 2w).
        val ratio = Math.hypot((w - 2 * h).toDouble(), (h + 2 * w).toDouble()) / Math.hypot(2.0 * w, 2.0 * h)
        assertEquals(width * ratio, first.width.toDouble(), 1.0)
    }

    /** A drag near the centre holds the layer there and shows the centre guide until it is pulled on. */
    @Test
    fun aDragSnapsToTheCentreWithItsGuideAndTheReflectButtonsMirrorTheLayer() {
        val editor = openStickers()
        editor.pick(editor.list(), 0)
        val layer = editor.layers().single()
        editor.colourOf(layer)
        val centre = layer.x
        val guide = editor.binding.editorView.findViewById<View>(R.id.screen_center_horizontal)
        editor.drag(layer, 40f, 0f, -38f) {
            assertEquals(centre, layer.x, 0.01f)
            assertEquals(View.VISIBLE, guide.visibility)
        }
        editor.drag(layer, 30f, 0f)
        assertEquals(centre + 30f, layer.x, 0.5f)
        assertEquals(View.GONE, guide.visibility)

        for (id in listOf(R.id.btn_reflect_horizontally, R.id.btn_reflect_vertically)) {
            val button = editor.binding.editorView.findViewById<View>(id)
            touch(button, MotionEvent.ACTION_DOWN, 1f, 1f)
            touch(button, MotionEvent.ACTION_UP, 1f, 1f)
            editor.idleUntil { layer.isEnabled }
        }
        assertEquals(-1f, layer.rasterDrawableView!!.scaleX)
        assertEquals(-1f, layer.rasterDrawableView!!.scaleY)
        assertTrue(layer.params.changedHorizontalReflection && layer.params.changedVerticalReflection)
    }

    /** As EditActivity.sendBackward moves it: the layer leaves the holder and comes back at the index. */
    @Test
    fun aLayerMovedInTheStackWithoutAnimationKeepsItsViews() {
        val screen = LayerScreen()
        screen.editor.binding.editorView.reattachChild(screen.layer, 0, false)
        screen.idle()
        // Its shadow, image and lasso, once each.
        assertEquals(3, screen.layer.childCount)
        assertEquals(Color.BLUE, screen.shown(0.5f, 0.5f))
    }

    // --- helpers

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(time, time, action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    /**
     * One finger on the layer, moved by each step in turn; during runs after the moves, before the
     * finger is lifted.
     */
    private fun EditActivity.drag(layer: View, vararg steps: Float, during: () -> Unit = {}) {
        val screen = findViewById<View>(R.id.edit_layout)
        val at = IntArray(2).also { layer.getLocationInWindow(it) }
        val origin = IntArray(2).also { screen.getLocationInWindow(it) }
        var x = at[0] - origin[0] + layer.width / 2f
        var y = at[1] - origin[1] + layer.height / 2f
        touch(screen, MotionEvent.ACTION_DOWN, x, y)
        for (i in steps.indices step 2) {
            x += steps[i]
            y += steps.getOrElse(i + 1) { 0f }
            touch(screen, MotionEvent.ACTION_MOVE, x, y)
        }
        during()
        touch(screen, MotionEvent.ACTION_UP, x, y)
        idleUntil { true }
    }

    private fun image(): Uri {
        val file = File(app.cacheDir, "stickers_test.png")
        val bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** Opens the editor as MainActivity does, then its sticker tool, once the packs are listed. */
    private fun openStickers(): EditActivity {
        val intent = ProgramStart.editorIntent(image())
        val editor = Robolectric.buildActivity(EditActivity::class.java, intent).setup().get()
        editor.idleUntil { editor.binding.resultImage.drawable != null }
        editor.findViewById<View>(R.id.tool_layers).performClick()
        editor.idleUntil { editor.bar().adapter?.itemCount == 4 && editor.list().adapter?.itemCount == 4 }
        assertEquals("RasterInitialState", editor.state.toString())
        return editor
    }

    /** The gallery (MediaStore) holds one PNG per colour, the first the newest. */
    private fun galleryImages(vararg colours: Int): List<File> {
        val files = colours.mapIndexed { i, colour ->
            File(app.cacheDir, "gallery_$i.png").apply {
                val bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)
                bitmap.eraseColor(colour)
                outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        Gallery.paths = files.map { it.path }
        Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        return files
    }

    class Gallery : ContentProvider() {
        companion object {
            var paths = listOf<String>()
        }

        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { paths.forEach { addRow(arrayOf(it)) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** Buys a plan (by default the year plan, selected at the start) on a purchase screen. */
    private fun buy(intent: Intent = Intent(app, PurchaseActivity::class.java), plan: Int = R.id.purchasePrice, product: Int = R.string.product_year_subscription) {
        val purchase = Robolectric.buildActivity(PurchaseActivity::class.java, intent).setup().get()
        purchase.idleUntil { purchase.findViewById<TextView>(R.id.purchaseTitle) != null }
        purchase.findViewById<View>(plan).performClick()
        BillingClient.completePurchaseForTest(app.getString(product))
        purchase.findViewById<View>(R.id.purchaseButton).performClick()
        purchase.idleUntil { purchase.isFinishing }
    }

    private fun EditActivity.bar(): RecyclerView = findViewById(R.id.list_one)

    private fun EditActivity.list(): RecyclerView = findViewById(R.id.list_two)

    private fun EditActivity.grid() = supportFragmentManager.findFragmentByTag("grid_tag") as RasterGridFragment?

    private fun EditActivity.layers() = (0 until binding.editorView.childCount)
        .map { binding.editorView.getChildAt(it) }.filterIsInstance<RasterContentView>()

    /** The colour in the middle of a row's image once it is loaded, or null. */
    private fun EditActivity.shown(list: RecyclerView, position: Int): Int? {
        val row = list.findViewHolderForAdapterPosition(position)?.itemView ?: return null
        val image = row.findViewById<ImageView>(R.id.thumbImage)
        val bitmap = (image.drawable as? BitmapDrawable)?.bitmap ?: return null
        return if (row.isClickable) bitmap.getPixel(bitmap.width / 2, bitmap.height / 2) else null
    }

    /** Taps a row once its image has loaded. */
    private fun EditActivity.pick(list: RecyclerView, position: Int) {
        idleUntil { list.findViewHolderForAdapterPosition(position)?.itemView?.isClickable == true }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idleUntil { true }
    }

    /** The colour in the middle of the layer, once its image has faded in. */
    private fun EditActivity.colourOf(layer: RasterContentView): Int {
        idleUntil { layer.alpha == 1f && layer.rasterDrawableView?.drawable != null && layer.height > 0 }
        val bitmap = layer.drawToBitmap()
        return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
    }

    /** Runs the main looper (animations and Picasso's deliveries included) until the condition holds. */
    private fun Activity.idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        do {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        } while (!condition())
    }
}
