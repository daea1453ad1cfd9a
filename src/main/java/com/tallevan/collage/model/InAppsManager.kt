/*
 * Keeps one in-app set in memory, backed by a cache file whose streams subclasses supply.
 * getInAppsHolder reads the cache once. When a request is allowed, it fetches a fresh set,
 * compares it with the old one, writes it to the cache and keeps it.
 */
package com.tallevan.collage.model

import com.tallevan.collage.model.pojo.InAppsSet
import kotlinx.coroutines.g0
import kotlinx.coroutines.withContext
import java.io.InputStream
import java.io.OutputStream
import java.io.PrintWriter

abstract class InAppsManager
{
    private var holder: InAppsSet? = null

    protected abstract fun getCacheFileInputStream(): InputStream?

    protected abstract fun getCacheFileOutputStream(): OutputStream?

    protected abstract fun canPerformRequest(): Boolean

    protected abstract fun getFreshInAppsHolder(): InAppsSet?

    suspend fun getInAppsHolder(): InAppsSet = withContext(g0.b())
    {
        // If the cache read gives null, it is tried again on the next call.
        if (holder == null)
        {
            holder = readCachedInAppsHolder()
        }
        if (canPerformRequest())
        {
            // A fresh set that failed to parse (null) keeps the cached holder and cache file.
            val freshInAppsHolder = getFreshInAppsHolder() ?: return@withContext holder ?: InAppsSet()
            // Runs before the fresh set replaces the old one, so the old set is still there to
            // compare against.
            holder?.let { freshInAppsHolder.compareWith(it) }
            storeInCache(freshInAppsHolder)
            holder = freshInAppsHolder
            return@withContext freshInAppsHolder
        }
        // With no request allowed and no cached set, this throws a NullPointerException.
        return@withContext holder!!
    }

    private fun readCachedInAppsHolder(): InAppsSet?
    {
        val inputStream = getCacheFileInputStream()
        // A null stream counts as no cache.
        return if (inputStream != null) InAppsParser().parse(inputStream) else null
    }

    private fun storeInCache(inAppsHolder: InAppsSet)
    {
        val stream = getCacheFileOutputStream()
        if (stream != null)
        {
            val writer = PrintWriter(stream)
            writer.write(GsonDeserializerFactory.INSTANCE.getInstance().toJson(inAppsHolder))
            writer.flush()
            // Closing the writer also closes the subclass's stream.
            writer.close()
        }
    }
}
