/*
 * Robolectric tests that open EditActivity through ProgramStart.editorIntent with a generated red
 * 300x400 PNG. They check the first screen for several sources, cancel in the initial state,
 * entering and leaving the sharing state, and how the manifest routes an ACTION_SEND image. State
 * is read through state.toString(), fragments through the container ids, and the save button by
 * its text among the root's direct children. Picasso's results arrive through the paused main
 * looper, so tests that check the image call waitForImage first.
 */
package com.tallevan.core.ui.edit.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import eightbitlab.com.blurview.BlurView
import com.tallevan.core.ProgramStart
import com.tallevan.core.R
import imageloader.ResourceIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import ui.edit.fragment.ToolManager
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * No NATIVE graphics mode is set, and these tests check drawable sizes and view trees rather than
 * pixels.
 */
@RunWith(RobolectricTestRunner::class)
class EditActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun appIsUp() = ShadowLooper.idleMainLooper()

    /** A 300x400 PNG made for the run. */
    private fun image(): Uri {
        // The file name is fixed, so every call overwrites the same PNG.
        val file = File(app.cacheDir, "edit_test.png")
        val bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.RED)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** Opens the editor from the program's start: MainActivity, a source and its image. */
    private fun openEditor(uri: Uri = image(), projectId: Long = -1L, source: String = "library"): EditActivity {
        // The defaults are projectId -1 and source "library". The first test passes four different
        // source strings.
        val intent = ProgramStart.editorIntent(uri, source, projectId)
        val activity = Robolectric.buildActivity(EditActivity::class.java, intent).setup().get()
        // One idle runs the posted work but does not wait for Picasso; tests that check the image
        // call waitForImage.
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * Picasso decodes on its own threads and batches the results 200 ms (of the paused clock)
     * later: polls, moving the clock on, until the image is shown.
     */
    private fun waitForImage(editor: EditActivity) {
        // Each pass sleeps 20 ms of real time for the decode threads, then advances the paused
        // clock 50 ms. About four passes therefore cover the 200 ms batching delay. On timeout,
        // assertNotNull fails the test.
        val end = System.currentTimeMillis() + 5000
        while (editor.binding.resultImage.drawable == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
        assertNotNull("the image is shown", editor.binding.resultImage.drawable)
    }

    /**
     * Only direct children of the root are searched, matched by the exact text "SAVE PROJECT". The
     * result is null when the button is absent, which the sharing test relies on.
     */
    private fun saveButton(editor: EditActivity) = editor.binding.root.children
        .filterIsInstance<TextView>().firstOrNull { it.text == "SAVE PROJECT" }

    @Test
    fun opensOnTheImageWithTheToolBarAndTheSaveButton() {
        // Each source gets a freshly built activity with the same image.
        for (source in listOf("library", "camera", "collection", "projects")) {
            val editor = openEditor(source = source)
            waitForImage(editor)
            // The 300x400 image, fitted into the holder, keeps its portrait shape.
            val shown = editor.binding.resultImage.drawable
            // A 300x400 image has a height-to-width ratio of 4/3, checked within 0.02.
            assertEquals(4f / 3f, shown.intrinsicHeight.toFloat() / shown.intrinsicWidth, 0.02f)
            assertEquals("InitialState", editor.state.toString())
            assertTrue(editor.supportFragmentManager.findFragmentById(ResourceIds.toolContainer) is ToolManager)
            assertNotNull(saveButton(editor))
        }
    }

    @Test
    fun cancelInTheInitialStateShowsTheExitOverlay() {
        val editor = openEditor()
        // buttonExtra1Action is the cancel button. In InitialState it adds a BlurView to the root
        // and leaves the state unchanged.
        editor.binding.buttonExtra1Action.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(editor.binding.root.children.any { it is BlurView })
        assertEquals("InitialState", editor.state.toString())
    }

    @Test
    fun aStateOpensOverTheInitialOneAndItsCancelReturnsToIt() {
        // The partial-media-access permission is granted before the editor opens. buttonAction is
        // then expected to go straight to SharingState.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_VISUAL_USER_SELECTED")
        val editor = openEditor()
        waitForImage(editor)
        editor.binding.buttonAction.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("SharingState", editor.state.toString())
        // SharingFragment is an inner class of EditActivity, so the type check names it through
        // the editor instance.
        assertTrue(editor.supportFragmentManager.findFragmentById(ResourceIds.fragmentContainer) is editor.SharingFragment)
        assertEquals(null, saveButton(editor))
        editor.binding.buttonExtra1Action.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("InitialState", editor.state.toString())
        // After cancel, the fragment container is empty and the save button is back among the
        // root's children.
        assertEquals(null, editor.supportFragmentManager.findFragmentById(ResourceIds.fragmentContainer))
        assertNotNull(saveButton(editor))
    }

    /** Issue 19: another app sends an image; the manifest routes it to the editor, which shows it. */
    @Test
    fun anImageSentFromAnotherAppOpensInTheEditor() {
        val send = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image())
        // resolveActivity consults the manifest as Robolectric parsed it. The target must be
        // EditActivity and exported, or other apps could not reach it.
        val target = app.packageManager.resolveActivity(send, 0)!!.activityInfo
        assertEquals(listOf(EditActivity::class.java.name, true), listOf(target.name, target.exported))
        // setClassName makes the send intent explicit before buildActivity builds the editor from
        // it.
        val editor = Robolectric.buildActivity(EditActivity::class.java, send.setClassName(app, target.name)).setup().get()
        waitForImage(editor)
        assertEquals(4f / 3f, editor.binding.resultImage.drawable.let { it.intrinsicHeight.toFloat() / it.intrinsicWidth }, 0.02f)
    }
}
