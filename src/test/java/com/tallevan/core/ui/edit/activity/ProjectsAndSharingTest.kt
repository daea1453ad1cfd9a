package com.tallevan.core.ui.edit.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.billing.BillingManager
import app.data.AppPreferences
import com.android.billingclient.api.BillingClient
import com.tallevan.core.Catalog
import com.tallevan.core.Host
import com.tallevan.core.ProgramStart
import com.tallevan.core.R
import com.tallevan.core.model.projects.ProjectsRepository
import com.tallevan.core.model.projects.model.Project
import com.tallevan.core.ui.edit.utils.ImageProvider
import com.tallevan.core.ui.main.MainActivity
import com.tallevan.core.ui.projects.ProjectsActivity
import com.tallevan.core.ui.purchase.PurchaseActivity
import com.tallevan.core.view.RasterContentView
import com.tallevan.core.view.TextContentView
import eightbitlab.com.blurview.BlurView
import imageloader.ResourceIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Saving and reopening projects, the exit overlay, and export and share from the sharing state,
 * in the editor opened the way MainActivity opens it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProjectsAndSharingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val repository get() = ProjectsRepository(AppPreferences(app))

    @Before
    fun appIsUp() = ShadowLooper.idleMainLooper()

    private fun png(name: String, width: Int, height: Int, color: Int): File = File(app.cacheDir, name).also { file ->
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Polls, moving the paused clock on, while Picasso and the coroutines work. */
    private fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
        assertTrue(what, done())
    }

    private fun start(intent: Intent): EditActivity {
        val editor = Robolectric.buildActivity(EditActivity::class.java, intent).setup().get()
        until("the image is shown") { editor.binding.resultImage.drawable != null }
        editor.drawFrame()
        return editor
    }

    /**
     * Robolectric lays the window out but never draws it; the image view takes its bitmap (which
     * the export crops) on its first draw, as on a device's first frame.
     */
    private fun EditActivity.drawFrame() = window.decorView.let { screen ->
        screen.draw(android.graphics.Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)))
    }

    /** EditActivity.start's intent, by default for a red 300x400 image. */
    private fun openEditor(
        uri: Uri = Uri.fromFile(png("background.png", 300, 400, Color.RED)), projectId: Long = -1L, source: String = "library"
    ): EditActivity {
        return start(ProgramStart.editorIntent(uri, source, projectId))
    }

    private fun EditActivity.click(view: View) {
        view.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun EditActivity.rasters() = binding.editorView.children.filterIsInstance<RasterContentView>().toList()
    private fun EditActivity.texts() = binding.editorView.children.filterIsInstance<TextContentView>().toList()

    /** A blue sticker the way a pick adds one, moved and turned, and a text layer typed in. */
    private fun EditActivity.addLayers() {
        val sticker = binding.editorView.addRasterContent(ImageProvider.fromFile(png("sticker.png", 60, 60, Color.BLUE)), "library")
        until("the sticker is shown") { sticker.rasterDrawableView?.drawable != null && sticker.alpha == 1f }
        sticker.translationX = 20f
        sticker.translationY = -30f
        sticker.rotation = 15f
        click(supportFragmentManager.findFragmentById(ResourceIds.toolContainer)!!.requireView().requireViewById(R.id.tool_text))
        binding.textInput.setText("hello")
        click(binding.buttonAction)
        texts().single().translationY = 40f
    }

    private fun EditActivity.saveButton() = binding.root.children.filterIsInstance<TextView>().first { it.text == "SAVE PROJECT" }

    private fun EditActivity.overlay() = binding.root.children.filterIsInstance<BlurView>().singleOrNull()

    /** Buys the year plan on the paywall that the intent opens. */
    private fun pay(paywall: Intent) {
        val purchase = Robolectric.buildActivity(PurchaseActivity::class.java, paywall).setup().get()
        until("the paywall is shown") { purchase.findViewById<View?>(R.id.purchaseTitle) != null }
        BillingClient.completePurchaseForTest(app.getString(R.string.product_year_subscription))
        purchase.requireViewById<View>(R.id.purchaseButton).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(BillingManager.INSTANCE.isReady())
    }

    /** The save button of an editor with a sticker and a text layer, edited by edit, once paid. */
    private fun savedProject(edit: EditActivity.() -> Unit = {}): Project {
        val editor = openEditor()
        editor.addLayers()
        editor.edit()
        pay(Intent(app, PurchaseActivity::class.java))
        editor.click(editor.saveButton())
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS)
        return repository.projects.single()
    }

    @Test
    fun saveStoresPreviewBackgroundAndLayersThatTheProjectsScreenListsAndUnpaidItOpensThePaywall() {
        val editor = openEditor()
        editor.addLayers()
        // Unpaid, with the premium-save flag on: the paywall opens and nothing is saved.
        editor.click(editor.saveButton())
        val paywall = shadowOf(editor).nextStartedActivity
        assertEquals(PurchaseActivity::class.java.name, paywall.component!!.className)
        assertEquals(2, paywall.getIntExtra("extra_purchase_first_element_position", -1))
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS)
        assertTrue(repository.projects.isEmpty())

        pay(paywall)
        editor.click(editor.saveButton())
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS)
        val project = repository.projects.single()
        val sticker = project.rasters.single()
        assertEquals("library", sticker.sourceName)
        assertEquals(20f, sticker.position.coordinates.x)
        assertEquals(15f, sticker.position.rotation)
        assertEquals(Color.BLUE, BitmapFactory.decodeStream(File(sticker.filePath).inputStream()).getPixel(5, 5))
        assertEquals("hello", project.texts.single().params.text)
        val background = BitmapFactory.decodeStream(File(Uri.parse(project.background.uri).path!!).inputStream())
        assertEquals(listOf(300, 400, Color.RED), listOf(background.width, background.height, background.getPixel(1, 1)))
        assertTrue(File(Uri.parse(project.preview).path!!).length() > 0)

        val projects = Robolectric.buildActivity(ProjectsActivity::class.java).setup().get()
        val list = projects.requireViewById<RecyclerView>(R.id.recyclerView)
        until("the project's preview is listed") { list.childCount == 1 && (list.getChildAt(0) as android.widget.ImageView).drawable != null }
    }

    @Test
    fun aProjectOpenedFromTheProjectsScreenShowsTheSameBackgroundAndLayersInTheirPlaces() {
        val saved = savedProject()
        val server = Catalog.serve(app)
        try {
            Host.registerMainVideo(app)
            shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.CAMERA)
            val main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
            main.requireViewById<View>(R.id.projectsButton).performClick()
            val request = shadowOf(main).nextStartedActivityForResult.intent
            val projects = Robolectric.buildActivity(ProjectsActivity::class.java, request).setup().get()
            val list = projects.requireViewById<RecyclerView>(R.id.recyclerView)
            until("the project is listed") { list.childCount == 1 }
            list.getChildAt(0).performClick()
            shadowOf(main).receiveResult(request, shadowOf(projects).resultCode, shadowOf(projects).resultIntent)
            ShadowLooper.idleMainLooper()

            val editor = start(shadowOf(main).nextStartedActivity)
            assertEquals(saved.id, editor.projectIdValue)
            until("the sticker is shown") { editor.rasters().singleOrNull()?.rasterDrawableView?.drawable != null }
            val shown = editor.binding.resultImage.drawable
            assertEquals(4f / 3f, shown.intrinsicHeight.toFloat() / shown.intrinsicWidth, 0.02f)
            val sticker = editor.rasters().single()
            val place = saved.rasters.single().position
            assertEquals(listOf(20f, -30f, 15f), listOf(sticker.translationX, sticker.translationY, sticker.rotation))
            assertEquals(listOf(place.bounds.x, place.bounds.y), listOf(sticker.layoutParams.width, sticker.layoutParams.height))
            val text = editor.texts().single()
            assertEquals("hello", text.params.text)
            assertEquals(40f, text.translationY)
            // The layers keep their order: the sticker under the text.
            assertTrue(editor.binding.editorView.indexOfChild(sticker) < editor.binding.editorView.indexOfChild(text))
        } finally {
            server.stop()
        }
    }

    /** White in the layer colour picker is no tint: the layer shows its own colours, and opens again so. */
    @Test
    fun aLayerColouredWhiteOpensAgainInItsOwnColours() {
        val saved = savedProject {
            val sticker = rasters().single()
            click(sticker)
            click(findViewById(R.id.tool_color))
            val list = supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView() as RecyclerView
            // The layer's own colour comes first, then the fill_bg_colors asset: #FFFFFF is second.
            click(list.findViewHolderForAdapterPosition(2)!!.itemView)
            click(binding.buttonAction)
            assertEquals(Color.WHITE, sticker.params.templateColor)
        }
        val editor = openEditor(Uri.parse(saved.background.uri), saved.id, "projects")
        until("the sticker is shown") { editor.rasters().singleOrNull()?.let { it.rasterDrawableView?.drawable != null && it.alpha == 1f } == true }
        val sticker = editor.rasters().single()
        val shown = Bitmap.createBitmap(sticker.width, sticker.height, Bitmap.Config.ARGB_8888).also { sticker.draw(android.graphics.Canvas(it)) }
        assertEquals(Color.BLUE, shown.getPixel(shown.width / 2, shown.height / 2))
    }

    @Test
    fun replaceInTheExitOverlayOverwritesTheOpenedProject() {
        val saved = savedProject()
        val editor = openEditor(Uri.parse(saved.background.uri), saved.id, "projects")
        until("the layers are back") { editor.rasters().size == 1 && editor.texts().size == 1 }
        editor.click(editor.binding.buttonExtra1Action)
        val replace = editor.overlay()!!.requireViewById<View>(R.id.replace_project_button)
        assertEquals(View.VISIBLE, replace.visibility)
        editor.click(replace)
        assertTrue(editor.isFinishing)
        val replacing = repository.projects.single()
        assertTrue(replacing.id != saved.id)
        assertEquals(1, replacing.rasters.size)
        assertEquals(1, replacing.texts.size)
        // The replaced project's files are gone, the new one's background is its own copy.
        assertFalse(File(saved.rasters.single().filePath).exists())
        assertFalse(File(Uri.parse(saved.background.uri).path!!).exists())
        assertTrue(File(Uri.parse(replacing.background.uri).path!!).exists())
    }

    @Test
    fun theExitOverlayOffersWhatCanBeDoneAndCloseSavesNothing() {
        val editor = openEditor()
        editor.click(editor.binding.buttonExtra1Action)
        val overlay = editor.overlay()!!
        // No project was opened: nothing to replace; unpaid: saving as new is premium.
        assertEquals(View.GONE, overlay.requireViewById<View>(R.id.replace_project_button).visibility)
        assertEquals(View.GONE, overlay.requireViewById<View>(R.id.save_as_new_button).visibility)
        // A tap outside the buttons closes the overlay and keeps the editor.
        editor.click(overlay)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertNull(editor.overlay())
        assertFalse(editor.isFinishing)
        editor.click(editor.binding.buttonExtra1Action)
        editor.click(editor.overlay()!!.requireViewById<View>(R.id.blur_close_button))
        assertTrue(editor.isFinishing)
        assertTrue(repository.projects.isEmpty())

        // Paid, save as new adds a project each time.
        pay(Intent(app, PurchaseActivity::class.java))
        repeat(2) {
            val next = openEditor()
            next.click(next.binding.buttonExtra1Action)
            next.click(next.overlay()!!.requireViewById<View>(R.id.save_as_new_button))
            assertTrue(next.isFinishing)
            ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS)
        }
        assertEquals(2, repository.projects.map { it.id }.distinct().size)
    }

    /** Confirm in the initial state, with media permission, enters sharing. */
    private fun sharing(): EditActivity {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        val editor = openEditor()
        editor.addLayers()
        editor.click(editor.binding.buttonAction)
        assertEquals("SharingState", editor.state.toString())
        // The sharing panel shows in place of the tool bar.
        assertEquals(View.INVISIBLE, editor.binding.toolContainer.visibility)
        return editor
    }

    /** The export: 300x400 like the image, the sticker's blue over the red at its place. */
    private fun assertIsTheExport(image: Bitmap, editor: EditActivity) {
        assertEquals(listOf(300, 400), listOf(image.width, image.height))
        val sticker = editor.rasters().single()
        val holder = editor.binding.editorView
        val x = (sticker.left + sticker.width / 2 + sticker.translationX) * 300 / holder.width
        val y = (sticker.top + sticker.height / 2 + sticker.translationY) * 400 / holder.height
        assertColor(Color.BLUE, image.getPixel(x.toInt(), y.toInt()))
        assertColor(Color.RED, image.getPixel(2, 2))
    }

    /** Within what JPEG changes. */
    private fun assertColor(expected: Int, actual: Int) = assertTrue("%08x ~ %08x".format(expected, actual),
        listOf(16, 8, 0).all { Math.abs((expected shr it and 0xFF) - (actual shr it and 0xFF)) < 24 })

    @Test
    fun exportComposesBackgroundAndLayersAndSavesTheImageToTheGallery() {
        val editor = sharing()
        val written = Host.galleryOutput(app)
        val resolver = shadowOf(app.contentResolver)
        val save = editor.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView().requireViewById<View>(R.id.first_image)
        editor.click(save)
        // The save button is enabled again once the whole image is written.
        until("the image is in the gallery") { save.isClickable && written.size() > 0 }
        val row = resolver.insertStatements.single()
        assertEquals(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), row.uri)
        assertEquals("image/jpeg", row.contentValues.getAsString(MediaStore.Images.ImageColumns.MIME_TYPE))
        assertTrue(row.contentValues.getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME).endsWith(".jpg"))
        assertIsTheExport(BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size()), editor)
    }

    /** The image gone from its file while the editor is open: saving tells of the error and gives the buttons back. */
    @Test
    fun aSaveThatCannotReadTheImageShowsTheErrorAndGivesTheButtonsBack() {
        val editor = sharing()
        File(editor.intent.getParcelableExtra<Uri>("source_uri_extra")!!.path!!).delete()
        val save = editor.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView().requireViewById<View>(R.id.first_image)
        editor.click(save)
        until("the error is shown") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error_text) }
        assertTrue(save.isClickable)
        assertFalse(shadowOf(app).latestPopupWindow.isShowing)
    }

    /** Share, then the editor is closed (destroyed) while the image is made: nothing is sent. */
    @Test
    fun anEditorClosedWhileTheSharedImageIsMadeSendsNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        val controller = Robolectric.buildActivity(EditActivity::class.java, ProgramStart.editorIntent(Uri.fromFile(png("background.png", 300, 400, Color.RED)))).setup()
        val editor = controller.get()
        until("the image is shown") { editor.binding.resultImage.drawable != null }
        editor.drawFrame()
        editor.click(editor.binding.buttonAction)
        assertEquals("SharingState", editor.state.toString())
        // On a device an uncaught exception ends the app; here the test's handler keeps them.
        val uncaught = ArrayList<Throwable>()
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught.add(e) }
        try {
            editor.binding.buttonAction.performClick()
            // The export's start is queued first, so the editor closes in the next main-thread
            // turn, while the image is made and before its result can come back.
            Handler(Looper.getMainLooper()).post { controller.pause().stop().destroy() }
            // The export goes on off the main thread; what it would send comes within these seconds.
            val end = System.currentTimeMillis() + 5_000
            while (System.currentTimeMillis() < end) {
                Thread.sleep(20)
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(appHandler)
        }
        assertEquals(listOf<Throwable>(), uncaught)
        assertNull(shadowOf(editor).peekNextStartedActivity())
    }

    @Test
    fun withoutMediaPermissionConfirmShowsTheToastAndStays() {
        val editor = openEditor()
        // Media access is taken back after the start (settings, while the editor is open).
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        editor.click(editor.binding.buttonAction)
        assertEquals("Can't share the image due to\nNo storage access permission granted.", ShadowToast.getTextOfLatestToast())
        assertEquals("InitialState", editor.state.toString())
    }

    @Test
    fun shareSendsTheImageThroughTheChooserAndInstagramGetsItOrItsStorePage() {
        val editor = sharing()
        // Entering sharing counted one sharing attempt.
        assertEquals(1, android.preference.PreferenceManager.getDefaultSharedPreferences(app)
            .getInt("com.tallevan.core.ui.edit.fragment.EditFragment.SHARING_ATTEMPT", 0))
        editor.click(editor.binding.buttonAction)
        until("the chooser is sent") { shadowOf(editor).peekNextStartedActivity() != null }
        val chooser = shadowOf(editor).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "image/png"), listOf(send.action, send.type))
        val shared = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(listOf("content", app.getString(R.string.file_provider_authority)), listOf(shared.scheme, shared.authority))
        // The file the provider serves there (res/xml/file_paths.xml: "pictures" is Pictures/ in
        // the external files; Robolectric's descriptors can't be closed on Java 17).
        val file = File(app.getExternalFilesDir(null), "Pictures" + shared.path!!.removePrefix("/pictures"))
        assertIsTheExport(file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }, editor)

        val instagramButton = editor.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
            .requireViewById<View>(R.id.second_image)
        // Not installed: its store page, once the hint bar is gone.
        editor.click(instagramButton)
        until("the store page opens") { shadowOf(editor).peekNextStartedActivity() != null }
        val store = shadowOf(editor).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("market://details?id=com.instagram.android"), store.data)
        // Installed: the image goes to its package.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.instagram.android")
        shadowOf(app.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.instagram.android"; name = "com.instagram.Main" }
        })
        editor.click(instagramButton)
        until("the image is sent to Instagram") { shadowOf(editor).peekNextStartedActivity() != null }
        val instagram = shadowOf(editor).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_SEND, "com.instagram.android"), listOf(instagram.action, instagram.`package`))
        assertNotNull(instagram.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }
}
