package editor

import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.tallevan.core.R
import com.tallevan.core.ui.edit.activity.EditActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The sharing state's fragment: share() renders the editor's result image and offers it to
 * other apps.
 */
class SharingFragment : Fragment() {

    fun share() {
        val activity = requireActivity() as EditActivity
        lifecycleScope.launch {
            val file = withContext(Dispatchers.IO) {
                val bitmap = activity.getResultBitmap()
                File(activity.cacheDir, "shared.jpg").also { file ->
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                }
            }
            val uri = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), file)
            val intent = Intent(Intent.ACTION_SEND)
                .setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(intent, null))
        }
    }
}
