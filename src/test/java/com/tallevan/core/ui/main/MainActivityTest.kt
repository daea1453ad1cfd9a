/*
 * Launches the main activity under Robolectric through the package's launch intent and checks the
 * start screen: which source buttons show, the media and camera permission flow, the catalog cache
 * written at start, and what each button starts and what its result leads to. A catalog server
 * from Catalog.serve is started before each test and stopped after it. Permissions and a camera
 * handler are arranged on shadows before start, because the tests expect them to be in place when
 * the screen comes up. Results are fed back with receiveResult and the next started intent is read
 * from the shadow, so each flow is followed from the button to the editor intent or a toast.
 */
package com.tallevan.core.ui.main

import android.Manifest
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import com.tallevan.core.Catalog
import com.tallevan.core.Host
import com.tallevan.core.R
import com.tallevan.core.ui.activity.BackgroundsActivity
import com.tallevan.core.ui.edit.activity.EditActivity
import com.tallevan.core.ui.projects.ProjectsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The full-image and selected-photos media permissions, granted together by grantAll and
     * answered separately in the partial-access test.
     */
    private val media = arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)

    /** The catalog sync at start reaches the stand-in server, not the network. */
    private lateinit var server: catalog.CatalogServer

    @Before
    fun serveCatalog() {
        // A fresh server for each test, stopped again in stopServer.
        server = Catalog.serve(app)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun start(): MainActivity {
        Host.registerMainVideo(app)
        // Starts as the launcher would; the !! fails the test if the package has no launch entry.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun installCameraApp() {
        // Registering this handler for ACTION_IMAGE_CAPTURE makes the package manager report a
        // camera app.
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "camera.app.Capture" }
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), info)
    }

    /**
     * Grants both media permissions and CAMERA, so start shows no permission dialog, as asserted
     * below.
     */
    private fun grantAll() = shadowOf(app).grantPermissions(*media, Manifest.permission.CAMERA)

    @Test
    fun startShowsTheSourceButtons() {
        grantAll()
        installCameraApp()
        val activity = start()
        // For two specific app names, the projects and background buttons are expected to be GONE;
        // for every other name they are expected to be visible.
        val hidden = app.getString(R.string.app_name) in setOf("TATTOO", "LittleTattoo")
        for (id in listOf(R.id.galleryButton, R.id.cameraButton)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
        for (id in listOf(R.id.projectsButton, R.id.backgroundButton)) {
            assertEquals(if (hidden) View.GONE else View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
        assertTrue(ShadowDialog.getLatestDialog() == null)
    }

    @Test
    fun startSyncsTheCatalogIntoItsCache() {
        grantAll()
        start()
        val cache = File(app.filesDir, "in-apps.json")
        // The sync finishes in the background, so the file is polled for up to ten seconds;
        // readText throws if it never appeared.
        val deadline = System.currentTimeMillis() + 10_000
        while (!cache.exists() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(cache.readText().contains("backgrounds"))
    }

    @Test
    fun withoutMediaPermissionTheDialogAsksAndARefusalFinishes() {
        val activity = start()
        // With nothing granted, start shows an AlertDialog; the cast fails otherwise.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val request = shadowOf(activity).lastRequestedPermission
        // The request uses code 101, which every reply in these tests repeats.
        assertEquals(101, request.requestCode)
        assertTrue(Manifest.permission.READ_MEDIA_IMAGES in request.requestedPermissions)
        // Result arrays pair by index with requestedPermissions; here every entry is denied.
        val denied = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        activity.onRequestPermissionsResult(101, request.requestedPermissions, denied)
        assertTrue(activity.isFinishing)
    }

    /** Confirms the permission dialog and answers the request it makes, each permission with result's answer. */
    private fun MainActivity.answerPermissions(result: (String) -> Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val request = shadowOf(this).lastRequestedPermission
        // result is called once per requested permission, so each test chooses answers by name.
        onRequestPermissionsResult(101, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result(request.requestedPermissions[it]) })
    }

    @Test
    fun aGrantKeepsTheScreen() {
        val activity = start()
        activity.answerPermissions { PackageManager.PERMISSION_GRANTED }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun accessToSelectedPhotosOnlyKeepsTheScreen() {
        val activity = start()
        activity.answerPermissions { if (it == Manifest.permission.READ_MEDIA_IMAGES) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun withACameraAppACameraRefusalFinishesThoughMediaIsGranted() {
        installCameraApp()
        val activity = start()
        // With a camera app present, CAMERA is in the request, and refusing it finishes the screen
        // even though media is granted.
        activity.answerPermissions { if (it == Manifest.permission.CAMERA) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theInstagramButtonOpensTheProfile() {
        grantAll()
        val activity = start()
        activity.findViewById<View>(R.id.instagramButton).performClick()
        // nextStartedActivity takes the first intent the activity started.
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/example.profile")), listOf(view.action, view.data))
    }

    @Test
    fun galleryButtonSendsTheImageChooser() {
        grantAll()
        val activity = start()
        activity.findViewById<View>(R.id.galleryButton).performClick()
        // The chooser wraps a GET_CONTENT intent restricted to JPEG.
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals(listOf("image/jpeg"), pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
    }

    @Test
    fun cameraButtonShowsOnlyWithACameraAppAndSendsACaptureWithAFileProviderUri() {
        grantAll()
        // Without a camera handler the button is GONE; a second activity started after installing
        // one shows it.
        assertEquals(View.GONE, start().findViewById<View>(R.id.cameraButton).visibility)
        installCameraApp()
        val activity = start()
        activity.findViewById<View>(R.id.cameraButton).performClick()
        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri::class.java)!!
        // The output Uri's authority is the app's FileProvider authority string from resources.
        assertEquals(app.getString(R.string.file_provider_authority), output.authority)
    }

    /** A PNG of the given size made for the run. */
    private fun image(name: String, width: Int, height: Int): Uri {
        val file = File(app.cacheDir, name)
        // A blank bitmap; only its width and height matter to these tests.
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** Clicks the button, answers the screen it opened with the result, and returns what started next. */
    private fun answer(activity: MainActivity, button: Int, result: Intent): Intent? {
        activity.findViewById<View>(button).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // Clears earlier intents so the one read after the result is the one that result started;
        // null means nothing started.
        shadowOf(activity).clearNextStartedActivities()
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, result)
        ShadowLooper.idleMainLooper()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun aCollectionBackgroundAndASavedProjectOpenTheEditor() {
        grantAll()
        val activity = start()
        val background = image("wallpaper.png", 300, 400)
        // A 300x400 PNG from the background screen opens the editor with source "collection".
        val fromCollection = answer(activity, R.id.backgroundButton, Intent().setData(background))!!
        assertEquals(EditActivity::class.java.name, fromCollection.component!!.className)
        assertEquals("collection", fromCollection.getStringExtra("source_extra"))

        // The projects result carries a project id and image Uri; the editor intent gets source
        // "projects" and the id, with -1 used as the missing-value default.
        val saved = Intent().putExtra("saved_project_id", 7L).putExtra("SAVED_PROJECT_IMAGE_URI", background.toString())
        activity.findViewById<View>(R.id.projectsButton).performClick()
        val projects = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ProjectsActivity::class.java.name, projects.component!!.className)
        shadowOf(activity).clearNextStartedActivities()
        shadowOf(activity).receiveResult(projects, android.app.Activity.RESULT_OK, saved)
        val fromProjects = shadowOf(activity).nextStartedActivity!!
        assertEquals("projects", fromProjects.getStringExtra("source_extra"))
        assertEquals(7L, fromProjects.getLongExtra("project_id_extra", -1L))
    }

    @Test
    fun aGalleryPickOpensTheEditorOnACopyAndClosesTheStreamsItOpened() {
        grantAll()
        val activity = start()
        val png = File(image("picked.png", 300, 400).path!!).readBytes()
        val picked = Uri.parse("content://gallery.app/images/1")
        val opened = mutableListOf<Closing>()
        // Records every stream the resolver hands out for this Uri, so the check covers all opens,
        // and isNotEmpty proves the image was read at all.
        shadowOf(app.contentResolver).registerInputStreamSupplier(picked) { Closing(png).also { opened += it } }
        val editor = answer(activity, R.id.galleryButton, Intent().setData(picked))!!
        assertEquals(EditActivity::class.java.name, editor.component!!.className)
        assertTrue(opened.isNotEmpty() && opened.all { it.closed })
    }

    private class Closing(bytes: ByteArray) : java.io.ByteArrayInputStream(bytes) {
        var closed = false
        /**
         * Only records the call, so the test can see whether the activity closed each stream.
         */
        override fun close() { closed = true }
    }

    @Test
    fun unsupportedTooHighAndTooWideImagesGiveTheirToastAndOpenNothing() {
        grantAll()
        val activity = start()
        val text = File(app.cacheDir, "notes.txt").apply { writeText("not an image") }
        // A text file cannot be decoded as an image, so nothing starts and the failure toast
        // shows.
        assertEquals(null, answer(activity, R.id.backgroundButton, Intent().setData(Uri.fromFile(text))))
        assertEquals(app.getString(R.string.failed_to_load_the_image), ShadowToast.getTextOfLatestToast())
        // A 100x600 image gives the too-high toast and a 600x100 image the too-wide toast; neither
        // opens anything.
        assertEquals(null, answer(activity, R.id.galleryButton, Intent().setData(image("tall.png", 100, 600))))
        assertEquals(app.getString(R.string.image_too_high), ShadowToast.getTextOfLatestToast())
        assertEquals(null, answer(activity, R.id.galleryButton, Intent().setData(image("wide.png", 600, 100))))
        assertEquals(app.getString(R.string.image_too_wide), ShadowToast.getTextOfLatestToast())
    }
}
