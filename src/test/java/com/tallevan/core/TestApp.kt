package com.tallevan.core

import androidx.core.content.FileProvider
import app.billing.BillingManager
import app.data.ImageCache
import app.data.InAppsSync
import com.android.billingclient.api.BillingClient
import com.tallevan.core.model.InAppsCache
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import timber.log.Timber

/**
 * Robolectric runs this in place of App (it picks up a "Test" + application class of the same
 * package). On a device the manifest's content providers are created before Application.onCreate;
 * Robolectric creates them after (robolectric issue 8461), so PicassoProvider is set up here first.
 * Each test is a new process start for App, so the state that App and its services keep in statics
 * starts as a new process finds it: no Timber trees, no FileProvider paths (each test has its own
 * files folders), no purchases in the billing stand-in and unpaid, nothing synced from the catalog.
 */
class TestApp : App() {
    override fun onCreate() {
        newProcess()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        super.onCreate()
    }

    companion object {
        /** The statics as a new process finds them (also for a test that restarts the process itself). */
        fun newProcess() {
            Timber.uprootAll()
            BillingClient.resetForTest()
            BillingManager.setConnected(false)
            InAppsSync::class.java.getDeclaredField("set").apply { isAccessible = true }.set(InAppsCache.instance, null)
            InAppsCache::class.java.getDeclaredField("lastFetchTime").apply { isAccessible = true }.setLong(null, 0L)
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            ImageCache::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
    }
}
