/*
 * Starts the app's services in a set order when the process starts: purchase checking, a crash
 * handler, analytics, Crashlytics logging through a Timber tree, camera output if the factory
 * gives one, and hashed resources. When the network is connected, it then loads the in-app set in
 * the background. The companion's analytics is only filled here, so logEvent must not run before
 * onCreate.
 */
package com.tallevan.collage

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.StrictMode
import androidx.appcompat.app.AppCompatDelegate
import com.tallevan.collage.data.resource.hashing.HashedResource
import com.tallevan.collage.model.AmazonInAppsManager
import com.tallevan.collage.utils.CameraOutput
import com.tallevan.collage.utils.CrashHandler
import com.tallevan.collage.utils.network.NetworkUtils
import com.tallevan.collage.utils.purchase.PurchaseChecker
import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import io.fabric.sdk.android.Fabric
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class CollageApplication : Application()
{
    companion object
    {
        var analytics: FirebaseAnalytics? = null
            private set

        fun logEvent(eventName: String?, key: String?, value: String?)
        {
            var params: Bundle? = null
            // A null value sends the event with no parameters, and the key is ignored.
            if (value != null)
            {
                params = Bundle()
                params.putString(key, value)
            }
            // Throws if onCreate has not set analytics yet, or if eventName is null.
            analytics!!.logEvent(eventName!!, params)
        }
    }

    override fun onCreate()
    {
        super.onCreate()
        PurchaseChecker.instance.init(this)
        // Installed before the later setup steps, so an uncaught exception thrown in them reaches
        // this handler.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))
        analytics = FirebaseAnalytics.getInstance(this)
        Fabric.with(this, Crashlytics())
        Timber.plant(CrashlyticsTree())
        // A builder with no detections set gives a VM policy that checks nothing.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        val cameraOutput = CameraOutput.factory.create(this)
        if (cameraOutput != null)
        {
            cameraOutput.start()
        }
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        HashedResource.instance.init(this)
        System.setProperty("com.amazonaws.services.s3.disableGetObjectMD5Validation", "true")
        val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Without a connection the preload is skipped, and the in-app set is loaded on its first
        // request.
        if (NetworkUtils.isConnected(connectivityManager))
        {
            preloadMasks()
        }
    }

    private fun preloadMasks()
    {
        // The job is not tied to any lifecycle, and its result is dropped.
        GlobalScope.launch {
            AmazonInAppsManager.getInstance(applicationContext).getInAppsHolder()
        }
    }

    internal class CrashlyticsTree : Timber.Tree()
    {

        override fun log(priority: Int, tag: String?, message: String, t: Throwable?)
        {
            // The throwable is not passed on, so only the priority, tag and message reach
            // Crashlytics.
            Crashlytics.log(priority, tag, message)
        }
    }
}
