package app.data

import com.tallevan.core.model.InAppsSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.InputStream
import java.io.OutputStream
import java.io.PrintWriter

/**
 * Keeps one catalog set in memory, backed by a cache file; subclasses supply the streams, the
 * network fetch and whether a fetch is due.
 */
abstract class InAppsSync {
    private var set: InAppsSet? = null

    protected abstract fun isSyncEnabled(): Boolean

    protected abstract fun openInputStream(): InputStream?

    protected abstract fun openOutputStream(): OutputStream?

    protected abstract fun getRemoteSet(): InAppsSet

    /**
     * The cached set is read once, then a fresh one is fetched when a fetch is due. A failed fetch
     * (an empty set) keeps the cached set; with no cache either, the result is an empty set.
     */
    suspend fun sync(): InAppsSet = withContext(Dispatchers.IO) {
        if (set == null) {
            set = readCachedSet()
        }
        if (isSyncEnabled()) {
            val remoteSet = getRemoteSet()
            if (remoteSet.isNotEmpty) {
                // The cache is written before the in-memory set is replaced.
                storeInCache(remoteSet)
                set = remoteSet
                return@withContext remoteSet
            }
        }
        return@withContext set ?: InAppsSet()
    }

    // A null stream means no cache, giving null; so does a cache that does not parse.
    private fun readCachedSet(): InAppsSet? {
        val inputStream = openInputStream() ?: return null
        return inputStream.use { InAppsParser().parse(it) }
    }

    private fun storeInCache(set: InAppsSet) {
        val stream = openOutputStream() ?: return
        val writer = PrintWriter(stream)
        writer.write(GsonHolder.instance.gson.toJson(set))
        writer.flush()
        // Closing the PrintWriter also closes the subclass's stream.
        writer.close()
    }
}
