/*
 * Saves a bitmap supplied by the host context to the shared image collection and shares it through
 * intents. The host must implement ImageProvider. The bitmap is loaded from it the first time an
 * action needs it, then cached in resultImage for the save, snackbar and chooser paths. Saving
 * runs on the IO dispatcher in lifecycleScope with both controls disabled, then returns to the UI
 * thread to fade the popup, start the done animation and re-enable the controls. The share paths
 * run on the main-thread scope that onDestroy cancels.
 */
package ui.edit.fragment

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.image.ImageCache
import app.ui.binding.TwoImageBinding
import com.google.android.material.snackbar.Snackbar
import imageloader.R
import imageloader.Tracker.INSTANCE as Tracker
import logging.ErrorLog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.FileNotFoundException
import java.text.DateFormat
import java.util.Date

// Saves the result image to the gallery and offers ways to share it.
open class ImageResultFragment : BaseFragment(), CoroutineScope {
    /**
     * Backs the scope used by launch in showResultSnackbar and shareViaChooser, so those run on
     * the main thread; it is cancelled when the fragment is destroyed. Saving uses lifecycleScope
     * instead.
     */
    private val scope = MainScope()

    interface ImageProvider {
        suspend fun loadImage(): Bitmap
        fun showSnackbar(callback: Snackbar.Callback)
        fun getPopupWindow(): PopupWindow
    }

    /**
     * Resolved on first use; throws IllegalStateException when the host context does not implement
     * ImageProvider.
     */
    private val imageProvider by lazy {
        context as? ImageProvider
            ?: throw IllegalStateException("Unimplemented ImageProvider interface.")
    }
    /**
     * Null until the first load; each action loads it only while it is still null.
     */
    private var resultImage: Bitmap? = null
    private lateinit var binding: TwoImageBinding

    override fun getLayoutId() = R.layout.fragment_two_image

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = TwoImageBinding
        .inflate(inflater, container, false)
            .also { binding = it }
            .root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be an Animatable drawable, since the save path casts it and starts it.
        binding.firstImage
            .setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_done_anim))

        // Action 1 - save the image to the gallery.
        binding.firstImage.setOnClickListener { saveImageWithAnimation() }

        // Action 2 - ask the host to show the share snackbar.
        binding.secondImage.setOnClickListener { showResultSnackbar() }
    }

    override fun onDestroy() {
        // Cancels any pending share coroutines before the fragment goes.
        scope.cancel()
        super.onDestroy()
    }

    private fun setControlsEnabled(enabled: Boolean) {
        binding.firstImage.apply {
            isClickable = enabled
            isFocusable = enabled
        }
        binding.secondImage.apply {
            isClickable = enabled
            isFocusable = enabled
        }
    }

    @Throws(FileNotFoundException::class)
    private fun saveBitmapToMediaStore() {
        val contentResolver = requireContext().contentResolver
        val collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val nowTimeMs = System.currentTimeMillis()
        // The name comes from the default-locale date-time format with colons turned into dashes,
        // so a time part of 3:04:05 becomes 3-04-05, and then .jpg is appended.
        val displayName = DateFormat.getDateTimeInstance().format(Date())
            .replace(":", "-") + ".jpg"
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.ImageColumns.TITLE, displayName)
            put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName)
            put(MediaStore.Images.ImageColumns.DESCRIPTION, displayName)
            put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg")

            // Add the date meta data to ensure the image is added at the front of the gallery.
            val nowTimeSec = nowTimeMs / 1000
            // DATE_ADDED and DATE_MODIFIED take seconds while DATE_TAKEN takes milliseconds, so
            // 12_345 ms is stored as 12 s.
            put(MediaStore.Images.ImageColumns.DATE_ADDED, nowTimeSec)
            put(MediaStore.Images.ImageColumns.DATE_MODIFIED, nowTimeSec)
            put(MediaStore.Images.ImageColumns.DATE_TAKEN, nowTimeMs)
        }

        // A null insert result becomes an exception for the caller's catch block.
        val destinationUri = contentResolver.insert(collection, contentValues)
            ?: throw NullPointerException("null image uri when saving to media store")
        // If no stream is returned, nothing is written. use closes the stream after the JPEG is
        // compressed at quality 99. resultImage must already be loaded.
        contentResolver.openOutputStream(destinationUri)?.use { stream ->
            resultImage!!.compress(Bitmap.CompressFormat.JPEG, 99, stream)
        }
    }

    private fun saveImageWithAnimation() {
        // Blocks repeat taps while a save is running; both the success branch and the error branch
        // enable the controls again.
        setControlsEnabled(false)

        // Fetched on the calling thread before the IO work starts, so the same popup is faded or
        // dismissed later.
        val popupWindow = imageProvider.getPopupWindow()
        Tracker.logEvent("share", "destination", "More")

        // lifecycleScope rather than scope ties the save to the fragment's lifecycle.
        // Dispatchers.IO keeps loading and writing off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                if (resultImage == null) {
                    resultImage = imageProvider.loadImage()
                }
                saveBitmapToMediaStore()
                // With no activity attached by then, the success UI, re-enabling included, is
                // skipped.
                activity?.runOnUiThread {
                    popupWindow.contentView!!.animate()
                        .alpha(0f)
                        // Dismiss the popup only once it has faded out.
                        .withEndAction { popupWindow.dismiss() }
                    (binding.firstImage.drawable as Animatable).start()
                    setControlsEnabled(true)
                }
            } catch (e: Exception) {
                // A save cancelled as the fragment goes ends quietly, with no error.
                if (e is CancellationException) throw e
                // Any failure, a failed image load or a null insert result included, is logged and
                // then reported with a toast.
                ErrorLog.record(IllegalStateException("Error saving the file.", e))
                requireActivity().runOnUiThread {
                    popupWindow.dismiss()
                    Toast.makeText(context, R.string.error_text, Toast.LENGTH_SHORT).show()
                    setControlsEnabled(true)
                }
            }
        }
    }

    /**
     * Runs on the main-thread scope. Once the host's snackbar is dismissed, for any reason, it
     * sends the image straight to the target package if that app can be launched, and otherwise
     * opens its store page.
     */
    private fun showResultSnackbar() = launch {
        if (resultImage == null) {
            resultImage = imageProvider.loadImage()
        }
        imageProvider.showSnackbar(object : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                activity?.packageManager?.getLaunchIntentForPackage("com.instagram.android")?.let {
                    startActivity(
                        Intent()
                            .setAction(Intent.ACTION_SEND)
                            .setPackage("com.instagram.android")
                            .setType("image/png")
                            .putExtra(Intent.EXTRA_STREAM, ImageCache.getShareUri(resultImage!!, true))
                    )
                } ?: startActivity(
                    Intent(Intent.ACTION_VIEW)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setData(Uri.parse("market://details?id=com.instagram.android"))
                )
            }
        })
    }

    /**
     * Loads the bitmap if needed, logs the share and opens the system chooser for an ACTION_SEND
     * with the image's share Uri.
     */
    fun shareViaChooser() = launch {
        if (resultImage == null) {
            resultImage = imageProvider.loadImage()
        }

        Tracker.logEvent("share", "destination", "Library")
        startActivity(
            Intent.createChooser(
                Intent()
                    .setAction(Intent.ACTION_SEND)
                    .setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, ImageCache.getShareUri(resultImage!!, true)),
                getString(R.string.share_text)
            )
        )
    }
}
