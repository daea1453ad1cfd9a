package com.tallevan.core

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import com.tallevan.core.ui.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The editor as the program opens it: App, MainActivity from its launcher intent (media access
 * granted), the source's button, and the image the source's screen gives back; MainActivity's
 * openEditor then starts EditActivity, whose intent this returns.
 */
object ProgramStart {
    fun editorIntent(image: Uri, source: String = "library", projectId: Long = -1L): Intent {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.CAMERA)
        // The catalog sync at start stays on this machine: a closed loopback port unless a test serves one.
        val config = app.getSharedPreferences("network_config", Context.MODE_PRIVATE)
        if (!config.contains("server")) config.edit().putString("server", "http://127.0.0.1:1").commit()
        Host.registerMainVideo(app)
        if (source == "camera") {
            val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "camera.app.Capture" } }
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
        }
        val main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        val button = when (source) {
            "camera" -> R.id.cameraButton
            "collection" -> R.id.backgroundButton
            "projects" -> R.id.projectsButton
            else -> R.id.galleryButton
        }
        main.findViewById<View>(button).performClick()
        val request = shadowOf(main).nextStartedActivityForResult.intent
        shadowOf(main).clearNextStartedActivities()
        val result = when (source) {
            "camera" -> {
                // The camera app writes the photo to the file behind MainActivity's output Uri.
                val shot = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.maxBy { it.lastModified() }
                File(image.path!!).copyTo(shot, overwrite = true)
                Intent()
            }
            "projects" -> Intent().putExtra("saved_project_id", projectId).putExtra("SAVED_PROJECT_IMAGE_URI", image.toString())
            else -> Intent().setData(image)
        }
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result)
        ShadowLooper.idleMainLooper()
        return shadowOf(main).nextStartedActivity
    }
}
