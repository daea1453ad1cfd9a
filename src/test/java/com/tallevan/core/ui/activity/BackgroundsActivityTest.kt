/*
 * Drives BackgroundsActivity end to end under Robolectric. start builds the screen, and idleUntil
 * runs the main looper in 50 ms steps with short real sleeps, so images loaded on other threads
 * get delivered. preview reads the centre pixel of the fully shown image. pick taps a row only
 * once the preview has settled. assertSaved presses save and checks the returned file's name,
 * folder and colour. Before each test the network is reported online and a catalog server is
 * served, and it is stopped after.
 */
package com.tallevan.core.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.BillingManager
import catalog.CatalogServer
import com.tallevan.core.Catalog
import com.tallevan.core.Host
import com.tallevan.core.R
import com.tallevan.core.model.InAppsCache
import com.tallevan.core.ui.purchase.PurchaseActivity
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
import org.robolectric.shadows.ShadowSystemClock
import ui.edit.fragment.BackgroundsListFragment
import java.io.File
import java.time.Duration

/**
 * The Backgrounds screen, started from its own intent after App, against the catalog stand-in. Its
 * wallpapers, in list order: Warm e53935, fb8c00, fdd835 (locked); Cool 1e88e5, 00897b (locked), 3949ab (locked).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BackgroundsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: CatalogServer
    /**
     * The expected fill colours come from the same asset the screen lists; each line must be a
     * colour Color.parseColor accepts.
     */
    private val colours = app.assets.open("fill_bg_colors").bufferedReader().readLines().map(Color::parseColor)

    @Before
    fun serve() {
        Host.connectNetwork(app)
        server = Catalog.serve(app)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun catalogIsFetchedOnceAndCachedInInAppsJson() {
        assertEquals(6, start().listed().adapter!!.itemCount)
        assertEquals(1, server.catalogRequests)
        // The cached file keeps the catalog as served, full-image URLs included.
        assertTrue(File(app.filesDir, "in-apps.json").readText().contains("https://media.example/images/fdd835.png"))
        // Within 30 minutes a second screen gets the same catalog without a fetch.
        assertEquals(6, start().listed().adapter!!.itemCount)
        assertEquals(1, server.catalogRequests)
    }

    @Test
    fun browseListsTheWallpaperSetsAndTheSwitchTheFillColours() {
        val activity = start()
        activity.listed()
        // The second list holds the two wallpaper sets, Warm and Cool.
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.secondRecyclerView).adapter!!.itemCount)
        // The first wallpaper, e53935, is previewed without any tap once the list has loaded.
        activity.idleUntil { activity.preview() == 0xffe53935.toInt() }
        activity.findViewById<View>(R.id.controlsSecondButton).performClick()
        activity.idleUntil { activity.list().adapter?.itemCount == colours.size }
        // Pins the first asset colour, so the preview check below compares against a known value.
        assertEquals(Color.parseColor("#0D0D0D"), colours[0])
        activity.idleUntil { activity.preview() == colours[0] }
    }

    @Test
    fun aPickedWallpaperIsPreviewedWithThePremiumBadgeWhenLocked() {
        val activity = start()
        // Position 2 is fdd835, the first locked wallpaper; both the preview's badge and the row's
        // badge must show.
        activity.pick(2)
        activity.idleUntil { activity.preview() == 0xfffdd835.toInt() }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.proBadge).visibility)
        val lockedRow = activity.list().findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals(View.VISIBLE, lockedRow.findViewById<View>(R.id.premiumBadge).visibility)
        // Picking the free fb8c00 at position 1 must hide the preview badge again.
        activity.pick(1)
        activity.idleUntil { activity.preview() == 0xfffb8c00.toInt() }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.proBadge).visibility)
    }

    @Test
    fun saveReturnsACopyOfAFreeWallpaperOrAColourThroughTheImageCache() {
        val wallpaper = start()
        wallpaper.pick(1)
        // The saved file's prefix carries the picked position: wallpaper_1_ for the wallpaper, and
        // color_3_ for the colour at position 3.
        assertSaved(wallpaper, "wallpaper_1_", 0xfffb8c00.toInt())
        val colour = start()
        colour.findViewById<View>(R.id.controlsSecondButton).performClick()
        colour.idleUntil { colour.list().adapter?.itemCount == colours.size }
        colour.pick(3)
        assertSaved(colour, "color_3_", colours[3])
    }

    /** A picked wallpaper shows its smaller preview first, then its full image. */
    @Test
    fun aPickedWallpaperShowsItsPreviewBeforeItsFullImage() {
        val activity = start()
        activity.pick(1)
        val image = activity.findViewById<ImageView>(R.id.backgroundImage)
        val shown = ArrayList<android.graphics.Bitmap>()
        // One main-thread task at a time: the two deliveries are two tasks, which one longer idle could run together.
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10_000
        // When the looper is idle, the clock moves 1 ms and the test sleeps briefly; otherwise
        // exactly one task runs, so each delivery can be seen between tasks.
        while (shown.size < 2) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            if (looper.isIdle) {
                Thread.sleep(2)
                ShadowSystemClock.advanceBy(Duration.ofMillis(1))
            } else looper.runOneTask()
            val bitmap = (image.drawable as? BitmapDrawable)?.bitmap
            // The identity check (!==) keeps the same bitmap, read again on the next step, from
            // being counted twice.
            if (bitmap != null && bitmap.getPixel(bitmap.width / 2, bitmap.height / 2) == 0xfffb8c00.toInt() && shown.lastOrNull() !== bitmap) {
                shown.add(bitmap)
            }
        }
        // The narrower bitmap first shows the smaller preview came before the full image.
        assertTrue(shown[0].width < shown[1].width)
    }

    /** The catalog kept from an earlier start and the image server out of reach: the set thumbs stop loading. */
    @Test
    fun withTheImagesOutOfReachTheSetThumbsStopLoading() {
        File(app.filesDir, "in-apps.json").writeText(CatalogServer.CATALOG)
        // A closed loopback port: the catalog is read from disk, and every image request fails.
        app.getSharedPreferences("network_config", android.content.Context.MODE_PRIVATE).edit().putString("server", "http://127.0.0.1:1").commit()
        val activity = start()
        activity.listed()
        val sets = activity.findViewById<RecyclerView>(R.id.secondRecyclerView)
        // Passes once both set rows hide their loading view and show the image view, that is once
        // the failed loads have ended.
        activity.idleUntil {
            sets.childCount == 2 && (0 until 2).all {
                val row = sets.getChildAt(it)
                row.findViewById<View>(R.id.thumbLoading).visibility == View.GONE && row.findViewById<View>(R.id.thumbImage).visibility == View.VISIBLE
            }
        }
    }

    @Test
    fun saveOnALockedWallpaperWhileUnpaidOpensThePurchaseScreen() {
        val activity = start()
        activity.pick(2)
        activity.findViewById<View>(R.id.saveButton).performClick()
        val purchase = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PurchaseActivity::class.java.name, purchase.intent.component!!.className)
        // The screen is expected to start the purchase screen for a result, with 4 in this extra
        // for the locked wallpaper at position 2, and to stay open.
        assertEquals(4, purchase.intent.getIntExtra("extra_purchase_first_element_position", 0))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun withTheServerDownTheErrorOffersRetryWhichLoadsTheListOnceItIsBack() {
        server.stop()
        val activity = start()
        val error = activity.findViewById<View>(R.id.progressBar)
        activity.idleUntil { error.visibility == View.VISIBLE }
        assertEquals(0, activity.list().adapter?.itemCount ?: 0)
        // Serving again on a new port writes the new address to the stored config before the retry
        // button is pressed.
        server = Catalog.serve(app)
        activity.findViewById<View>(R.id.storagePermissionButton).performClick()
        assertEquals(6, activity.listed().adapter!!.itemCount)
        // The retry must also hide the error view and preview the first wallpaper again.
        activity.idleUntil { error.visibility == View.GONE && activity.preview() == 0xffe53935.toInt() }
    }

    @Test
    fun aPaidUserSavesALockedWallpaperWithoutBadge() {
        // Marks billing as connected for this test only, since TestApp resets it, so the locked
        // wallpaper shows no badge and saves without the purchase screen.
        BillingManager.setConnected(true)
        val activity = start()
        activity.pick(2)
        activity.idleUntil { activity.preview() == 0xfffdd835.toInt() }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.proBadge).visibility)
        assertSaved(activity, "wallpaper_2_", 0xfffdd835.toInt())
    }

    @Test
    fun aSavedBackgroundsUriReopensItsListAtItsPosition() {
        // The data Uri names a saved colour file for position 4: the screen must open on the
        // colour list with that colour previewed.
        val activity = start(Uri.fromFile(File(app.cacheDir, "color_4_1700000000000.jpeg")))
        activity.idleUntil { activity.list().adapter?.itemCount == colours.size && activity.preview() == colours[4] }
        // The first switch button goes back to the wallpapers, which preview the first one.
        activity.findViewById<View>(R.id.controlsFirstButton).performClick()
        activity.idleUntil { activity.preview() == 0xffe53935.toInt() }
    }

    @Test
    fun afterARotationTheFillColourListAndItsSwitchSideStayAndSaveAColour() {
        val controller = Robolectric.buildActivity(BackgroundsActivity::class.java, Intent(app, BackgroundsActivity::class.java)).setup()
        var activity = controller.get()
        activity.listed()
        activity.findViewById<View>(R.id.controlsSecondButton).performClick()
        activity.idleUntil { activity.list().adapter?.itemCount == colours.size }
        activity.pick(3)
        activity.idleUntil { activity.preview() == colours[3] }
        activity = controller.recreate().get()
        activity.idleUntil { activity.list().adapter?.itemCount == colours.size && activity.preview() == colours[3] }
        // After recreate the second switch button stays unclickable, as it is after being pressed.
        assertFalse(activity.findViewById<View>(R.id.controlsSecondButton).isClickable)
        assertSaved(activity, "color_3_", colours[3])
    }

    @Test
    fun aWallpaperWhoseImageCannotBeFetchedIsNotReturned() {
        val activity = start()
        // The first preview has loaded before the server goes, so the second wallpaper's thumbnail
        // can still show.
        activity.idleUntil { activity.preview() == 0xffe53935.toInt() }
        // Offline: the second wallpaper's thumbnail shows, its full image can't be fetched.
        Catalog.stop(server)
        activity.pick(1)
        activity.findViewById<View>(R.id.saveButton).performClick()
        val end = System.currentTimeMillis() + 3_000
        // Waits up to three seconds of real time; the screen must not finish, so it returns no
        // result for a wallpaper whose full image fails.
        activity.idleUntil { System.currentTimeMillis() > end || activity.isFinishing }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aSetTappedAfterTheCatalogWasFetchedAgainScrollsToItsWallpapers() {
        val controller = Robolectric.buildActivity(BackgroundsActivity::class.java, Intent(app, BackgroundsActivity::class.java)).setup()
        val activity = controller.get()
        activity.listed()
        // Half an hour on, the catalog is due again: the screen fetches it when it comes back to the front.
        InAppsCache::class.java.getDeclaredField("lastFetchTime").apply { isAccessible = true }.setLong(null, 0L)
        // A full pause, stop, restart, start and resume brings the screen back to the front, which
        // is when it fetches again.
        controller.pause().stop().restart().start().resume()
        activity.idleUntil { server.catalogRequests == 2 }
        val sets = activity.findViewById<RecyclerView>(R.id.secondRecyclerView)
        activity.idleUntil { sets.findViewHolderForAdapterPosition(1)?.itemView?.isClickable == true }
        val shown = activity.list().layoutManager as LinearLayoutManager
        // Before the tap nothing past position 4 is shown, so seeing position 5 afterwards proves
        // the list scrolled.
        assertTrue(shown.findLastVisibleItemPosition() < 5)
        sets.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The list scrolls to the set's first wallpaper (3), as far as its end lets it.
        activity.idleUntil { shown.findLastVisibleItemPosition() == 5 }
    }

    @Test
    fun withADiskCacheThatCannotOpenTheWallpapersStillShow() {
        // A new process finds a file where the image cache's folder goes.
        File(app.cacheDir, "amazon-cache").apply { deleteRecursively() }.writeText("")
        app.onCreate()
        val activity = start()
        activity.idleUntil { activity.preview() == 0xffe53935.toInt() }
    }

    /**
     * Each call builds a new activity through setup; data, when given, goes on the intent.
     */
    private fun start(data: Uri? = null): BackgroundsActivity =
        Robolectric.buildActivity(BackgroundsActivity::class.java, Intent(app, BackgroundsActivity::class.java).setData(data))
            .setup().get()

    /**
     * Read from the fragment on each call, so the list of a recreated activity is found.
     */
    private fun BackgroundsActivity.list(): RecyclerView =
        (supportFragmentManager.findFragmentById(R.id.contentFragment) as BackgroundsListFragment).recyclerView

    private fun BackgroundsActivity.listed(): RecyclerView {
        // A null adapter counts as zero rows; the wait ends at the first row.
        idleUntil { list().adapter?.itemCount ?: 0 > 0 }
        return list()
    }

    /**
     * Taps a row once its image has loaded and the preview has settled: the preview's image comes in
     * two steps, and a fade-out started before the second cancels that image's fade-in (and the
     * reverse), as a tap would on a device.
     */
    private fun BackgroundsActivity.pick(position: Int) {
        val image = findViewById<ImageView>(R.id.backgroundImage)
        var shown: Any? = null
        var since = System.currentTimeMillis()
        idleUntil {
            // Any change of drawable, or an alpha below 1, restarts the 300 ms count, so the tap
            // waits until the image has stayed fully shown that long.
            if (image.drawable !== shown || image.alpha != 1f) {
                shown = image.drawable
                since = System.currentTimeMillis()
            }
            shown != null && System.currentTimeMillis() - since > 300
        }
        // Then waits until the row at that position is bound and clickable.
        idleUntil { list().findViewHolderForAdapterPosition(position)?.itemView?.isClickable == true }
        list().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** The colour in the middle of the preview, once it is fully shown. */
    private fun BackgroundsActivity.preview(): Int? {
        val image = findViewById<ImageView>(R.id.backgroundImage)
        val bitmap = (image.drawable as? BitmapDrawable)?.bitmap ?: return null
        // Null while there is no bitmap or while it fades, so waits on preview go on until the
        // image is fully shown.
        return if (image.alpha == 1f) bitmap.getPixel(bitmap.width / 2, bitmap.height / 2) else null
    }

    private fun assertSaved(activity: BackgroundsActivity, prefix: String, colour: Int) {
        activity.findViewById<View>(R.id.saveButton).performClick()
        activity.idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val file = File(shadowOf(activity).resultIntent.data!!.path!!)
        // The file must lie two levels below a folder whose path ends in img_cache.
        assertTrue(file.name, file.name.startsWith(prefix) && file.parentFile!!.parent!!.endsWith("img_cache"))
        val saved = file.inputStream().use(BitmapFactory::decodeStream)
        val pixel = saved.getPixel(saved.width / 2, saved.height / 2)
        // Checks red, green and blue, and not alpha, each within 2 of the expected value: expected
        // 0xfb and saved 0xfd passes, 0xfe fails.
        for (shift in listOf(16, 8, 0)) {
            assertTrue(Math.abs((pixel shr shift and 0xff) - (colour shr shift and 0xff)) <= 2)
        }
    }

    /** Runs the main looper (animations and Picasso's deliveries included) until the condition holds. */
    private fun Activity.idleUntil(condition: () -> Boolean) {
        // Ten seconds of real time; each round moves the looper's clock 50 ms, running the tasks
        // that fall due, then sleeps 5 ms so worker threads can post results.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }
}
