package com.tallevan.core

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import app.data.AppPreferences
import com.tallevan.core.model.projects.ProjectsRepository
import com.tallevan.core.model.projects.model.Background
import com.tallevan.core.model.projects.model.OnScreenPosition
import com.tallevan.core.model.projects.model.Project
import com.tallevan.core.model.projects.model.RasterContent
import com.tallevan.core.view.RasterContentView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Not a test (its name matches no Surefire pattern): starts the program under Robolectric.
 * mvn -B test -Dtest=Start [-Dactivity=<class>] [-Daction=<action>] [-Ddata=<uri>] [-Dout=target/start.png]
 *     [-Dprojects=N]: N saved projects (made for the run) for the Projects screen to list
 * App is created from the manifest; the activity comes from the launcher intent unless named.
 * The catalog stand-in (Catalog) serves the screen's in-app catalog and images.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        RuntimeEnvironment.setQualifiers("w411dp-h891dp-xhdpi")
        val app = RuntimeEnvironment.getApplication()
        Host.registerMainVideo(app)
        Host.connectNetwork(app)
        val server = Catalog.serve(app)
        System.getProperty("projects")?.toInt()?.let { saveProjects(app, it) }
        val intent = System.getProperty("activity")?.let { Intent().setClassName(app, it) }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        System.getProperty("action")?.let { intent.action = it }
        System.getProperty("data")?.let { intent.data = Uri.parse(it) }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // What the screen loads from the catalog stand-in arrives from other threads: two seconds to settle.
        repeat(40) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        server.stop()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("out", "target/start.png")).absoluteFile
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Start: ${type.name} -> $out (${bitmap.width}x${bitmap.height})")
    }

    /** Saves n projects through the app's repository, each with a one-colour preview, background and layer. */
    private fun saveProjects(app: android.content.Context, n: Int) {
        val prefs = AppPreferences(app)
        fun png(name: String, colour: Int) = File(prefs.projectsDir, name).also { file ->
            val bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val repository = ProjectsRepository(prefs)
        for (id in 1L..n) {
            val colour = Color.HSVToColor(floatArrayOf(id * 360f / (n + 1), 0.7f, 0.9f))
            val layer = RasterContent(OnScreenPosition(), RasterContentView.Params(), "", "library", png("raster_$id.png", colour).path)
            val background = Background(Uri.fromFile(png("background_$id.png", colour)).toString(), true, 0f, false, RectF(), RectF())
            repository.addProject(Project(id, background, listOf(layer), emptyList(), Uri.fromFile(png("preview_$id.png", colour)).toString()))
        }
    }
}
