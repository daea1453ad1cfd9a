package com.tallevan.core

import androidx.core.content.FileProvider
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import timber.log.Timber

/**
 * Robolectric runs this in place of App (it picks up a "Test" + application class of the same
 * package). On a device the manifest's content providers are created before Application.onCreate;
 * Robolectric creates them after (robolectric issue 8461), so PicassoProvider is set up here first.
 * Each test is a new process start for App, so Timber's static forest starts empty, and so does
 * FileProvider's static cache of paths (each test has its own files folders).
 */
class TestApp : App() {
    override fun onCreate() {
        Timber.uprootAll()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        super.onCreate()
    }
}
