/*
 * Writes bitmaps and empty image files into two subfolders, "rotatable" and "purgeable", under the
 * app's external pictures directory and returns file or content URIs for them. init must run
 * before anything else, because it fills the lateinit context and directory that every other
 * method reads. It then starts a background cleanup on the IO dispatcher. The cleanup keeps the
 * five newest rotatable files and deletes all purgeable ones. Each file is named from a prefix,
 * the current time in milliseconds and an extension.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ImageCache {
    /**
     * Exposes the object to Java callers as a static field.
     */
    @JvmField
    val instance = this

    private lateinit var cacheDir: File
    private lateinit var appContext: Context
    /**
     * Decides only the extension that getExtension returns; saveBitmap encodes with its own format
     * argument.
     */
    private val imageFormat = CompressFormat.JPEG

    private fun scheduleCleanup() {
        CoroutineScope(Dispatchers.IO).launch {
            // Keep only the five most recently modified rotatable files
            val files = getSubdir(false).listFiles()
            if (files != null) {
                // The comparator puts the newest file first, so drop(5) leaves the oldest ones:
                // with 7 files, the 2 oldest are deleted.
                val sortedFiles = files.sortedWith(ModifiedTimeComparator())
                val olderFiles = sortedFiles.drop(5)
                for (file in olderFiles) {
                    file.delete()
                }
            }
            // Purgeable files are deleted on every init whatever their age.
            val purgeableFiles = getSubdir(true).listFiles()
            if (purgeableFiles != null) {
                for (file in purgeableFiles) {
                    file.delete()
                }
            }
        }
    }

    private fun getSubdir(purgeable: Boolean): File {
        val dir = File(cacheDir, if (purgeable) "purgeable" else "rotatable")
        // When the folder is missing and mkdirs fails, the result is a child path named img_cache
        // inside that folder rather than the folder itself.
        return if (!dir.exists() && !dir.mkdirs())
            File(dir, "img_cache")
        else
            dir
    }

    private fun createCacheFile(purgeable: Boolean, prefix: String = ""): File {
        val dir = getSubdir(purgeable)
        if (!dir.exists()) {
            dir.mkdir()
        }
        // With prefix "crop_" at 1234 ms the name is "crop_1234.jpeg"; two calls in the same
        // millisecond with the same prefix give the same name.
        return File(dir, prefix + System.currentTimeMillis() + "." + getExtension())
    }

    private fun getExtension(): String {
        return if (imageFormat == CompressFormat.JPEG) "jpeg" else "png"
    }

    fun createUri(purgeable: Boolean, prefix: String = ""): Uri {
        val file: File = createCacheFile(purgeable, prefix)
        // createNewFile returns false when the file already exists; that result is ignored and the
        // uri is returned either way.
        file.createNewFile()
        return Uri.fromFile(file)
    }

    fun init(context: Context) {
        appContext = context.applicationContext
        // getExternalFilesDir returns null when shared storage is unavailable, so the !! throws
        // there.
        cacheDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES + File.separator + "img_cache")!!
        scheduleCleanup()
    }

    fun saveBitmap(bitmap: Bitmap, purgeable: Boolean, format: CompressFormat = CompressFormat.JPEG): Uri {
        val file: File = createCacheFile(purgeable)
        try {
            // Quality 100 applies to JPEG; the Boolean returned by compress is not checked.
            FileOutputStream(file).use { out -> bitmap.compress(format, 100, out) }
        } catch (e: FileNotFoundException) {
            // Only a failure to open the file maps to Uri.EMPTY; other IO errors propagate to the
            // caller.
            return Uri.EMPTY
        }
        return Uri.fromFile(file)
    }

    /**
     * Saves the bitmap as a PNG (the type the share intents name) and returns a content uri that
     * other apps may read through the FileProvider; a file uri may not leave the app.
     */
    fun getShareUri(bitmap: Bitmap, purgeable: Boolean): Uri {
        // FileProvider.getUriForFile throws when the file lies outside the paths configured for
        // that authority.
        val file = File(saveBitmap(bitmap, purgeable, CompressFormat.PNG).path!!)
        return FileProvider.getUriForFile(appContext, appContext.getString(com.tallevan.core.R.string.file_provider_authority), file)
    }

    private class ModifiedTimeComparator : Comparator<File> {
        override fun compare(lhs: File, rhs: File): Int {
            // Compares rhs to lhs, so a larger modification time sorts earlier.
            return rhs.lastModified().compareTo(lhs.lastModified())
        }
    }
}
