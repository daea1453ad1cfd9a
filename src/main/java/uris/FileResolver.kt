package uris

import android.net.Uri
import java.io.File

/**
 * The local file a file:// URI names. Other URIs give a file at their path, which is normally
 * not on disk.
 */
object FileResolver {

    fun resolve(uri: Uri): File {
        return File(uri.path ?: "")
    }
}
