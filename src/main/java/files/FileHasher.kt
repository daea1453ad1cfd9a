package files

import java.io.File
import java.security.MessageDigest

/**
 * Content hash of a file, as ImageProvider stores it: lower-case hex MD5, so it is URL-safe.
 */
object FileHasher {

    fun hash(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read != -1) {
                digest.update(buffer, 0, read)
                read = input.read(buffer)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
