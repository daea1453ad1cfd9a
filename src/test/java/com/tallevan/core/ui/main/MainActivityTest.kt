package com.tallevan.core.ui.main

import android.Manifest
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import com.tallevan.core.Host
import com.tallevan.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val media = arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)

    private fun start(): MainActivity {
        Host.registerMainVideo(app)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun installCameraApp() {
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "camera.app.Capture" }
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), info)
    }

    private fun grantAll() = shadowOf(app).grantPermissions(*media, Manifest.permission.CAMERA)

    @Test
    fun startShowsTheSourceButtons() {
        grantAll()
        installCameraApp()
        val activity = start()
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
    fun withoutMediaPermissionTheDialogAsksAndARefusalFinishes() {
        val activity = start()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(101, request.requestCode)
        assertTrue(Manifest.permission.READ_MEDIA_IMAGES in request.requestedPermissions)
        val denied = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        activity.onRequestPermissionsResult(101, request.requestedPermissions, denied)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aGrantKeepsTheScreen() {
        val activity = start()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val request = shadowOf(activity).lastRequestedPermission
        val granted = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        activity.onRequestPermissionsResult(101, request.requestedPermissions, granted)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun galleryButtonSendsTheImageChooser() {
        grantAll()
        val activity = start()
        activity.findViewById<View>(R.id.galleryButton).performClick()
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals(listOf("image/jpeg"), pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
    }

    @Test
    fun cameraButtonShowsOnlyWithACameraAppAndSendsACaptureWithAFileProviderUri() {
        grantAll()
        assertEquals(View.GONE, start().findViewById<View>(R.id.cameraButton).visibility)
        installCameraApp()
        val activity = start()
        activity.findViewById<View>(R.id.cameraButton).performClick()
        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri::class.java)!!
        assertEquals(app.getString(R.string.file_provider_authority), output.authority)
    }
}
