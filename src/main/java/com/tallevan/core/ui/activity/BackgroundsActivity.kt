/*
 * Lets the user pick a background from one of two lists, wallpapers or fill colors, previews the
 * chosen item with a fade, and on save copies that image into a cache file whose URI becomes the
 * activity result. Startup reads the list type and position from the name of an incoming URI, then
 * shows a BackgroundsListFragment for that type. The fragment reports picks through
 * onItemSelected, which records the position and starts the fade-out and fade-in preview. viewType
 * and the two list positions are shared by the switch, the save-file prefix, the fragment and the
 * saved instance state.
 */
package com.tallevan.core.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.billing.BillingManager
import app.image.ImageCache
import app.image.WindowViewUtils
import app.image.source.ImageSource
import app.image.source.ProviderImageSource
import app.image.source.SolidColorImageSource
import app.image.NetworkHelper
import com.tallevan.core.app.ui.binding.BackgroundsBinding
import com.tallevan.core.imageloader.R
import imageloader.Tracker
import app.picker.BackgroundAdapter
import ui.edit.fragment.BackgroundsListFragment
import com.tallevan.core.ui.edit.utils.ImageProvider
import com.tallevan.core.ui.purchase.PurchaseActivity
import kotlinx.coroutines.Dispatchers
import timber.log.Timber
import kotlinx.coroutines.launch
import java.io.IOException
import kotlin.io.copyTo

class BackgroundsActivity : AppCompatActivity(R.layout.backgrounds_activity), BackgroundsListFragment.SelectionListener {

    // 0 = wallpapers, 1 = fill colors
    private var viewType = 0
    /**
     * Each list keeps its own position, so switching back to a list reopens it where it was left;
     * the positions are also written into the saved file's prefix.
     */
    private var wallpaperListPosition = 0
    private var fillColorListPosition = 0
    private var imageUri: Uri? = null

    private lateinit var fragment: BackgroundsListFragment
    lateinit var binding: BackgroundsBinding
    /**
     * Holds the last item passed to onItemSelected; the save gate and onSaveInstanceState both
     * read it.
     */
    private var selectedImage: ImageSource = SolidColorImageSource(0, 1, 1)

    private val switchListener: CustomSwitch.SwitchListener = object : CustomSwitch.SwitchListener {
        override fun onRightSelected() {
            viewType = 1
            loadFragment(viewType)
        }

        override fun onLeftSelected() {
            viewType = 0
            loadFragment(viewType)
        }
    }

    private val saveClickListener = View.OnClickListener {
        // The preview is empty right after loadFragment or onError, so save does nothing until an
        // image has been applied.
        if (binding.backgroundImage.drawable == null) return@OnClickListener

        // This is the same condition that shows proBadge in onItemSelected, so the badge is
        // visible exactly when saving opens the purchase screen instead.
        if (selectedImage.isReady && !BillingManager.INSTANCE.isReady) {
            Tracker.INSTANCE.logEvent("Way_to_store", "way", "Collection")
            startActivityForResult(
                Intent(this@BackgroundsActivity, PurchaseActivity::class.java)
                    .putExtra("extra_purchase_first_element_position", 4),
                REQUEST_PURCHASE
            )
            return@OnClickListener
        }

        // The copy runs on the IO dispatcher, and setResult and finish are called from this
        // coroutine after it completes.
        lifecycleScope.launch(Dispatchers.IO) {
            val uri = selectedImage.createUri(applicationContext)
            // The prefix has the shape parseIntentData reads back, for example wallpaper position
            // 3 gives "wallpaper_3_".
            val type = if (viewType == 0)
                "wallpaper_${wallpaperListPosition}_"
            else
                "color_${fillColorListPosition}_"

            val uriEdit = ImageCache.createUri(false, type)
            try {
                // A stream that does not open fails the copy; both streams are closed either way.
                contentResolver.openInputStream(uri)!!.use { inputStream ->
                    contentResolver.openOutputStream(uriEdit)!!.use { inputStream.copyTo(it) }
                }
            } catch (e: Exception) {
                Timber.e(IOException("error creating temp background file (type = $type)", e))
                // The screen stays open: no result is given for a copy that failed.
                return@launch
            }

            // The caller receives the URI of the copy, not the URI of the source image.
            setResult(RESULT_OK, Intent().setData(uriEdit))
            finish()
        }
    }

    private fun bindListeners() {
        binding.apply {
            saveButton.setOnClickListener(saveClickListener)
            retryButton.setOnClickListener(::onRetryClick)
            customSwitch.setListener(switchListener)
        }
    }

    /**
     * Retry only acts as a back press.
     */
    private fun onRetryClick(view: View) {
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * The list is reloaded only while a network is available; otherwise the click does nothing.
     */
    private fun onStoragePermissionClick(view: View) {
        if (NetworkHelper.isNetworkAvailable(this)) {
            loadFragment(viewType)
        }
    }

    private fun parseIntentData() {
        imageUri = intent?.data
        imageUri?.also {
            // Example: a last segment of "color_5_x.png" splits into ["color","5","x.png"], giving
            // viewType 1 and fillColorListPosition 5. A name with two parts or fewer leaves the
            // defaults unchanged.
            it.path!!.substringAfterLast("/").split("_").apply {
                if (size > 2) {
                    getOrNull(1)?.run { toInt() }?.let { indexValue ->
                        viewType = if (getOrNull(0) == "wallpaper") {
                            wallpaperListPosition = indexValue
                            0
                        } else {
                            fillColorListPosition = indexValue
                            1
                        }
                    }
                }
            }
        }
    }

    private fun loadFragment(type: Int) {
        binding.apply {
            // Clearing the preview disables save through the null-drawable check until the new
            // list delivers a selection.
            backgroundImage.setImageDrawable(null)
            // A new fragment is created on every call and given the position remembered for that
            // type.
            fragment = BackgroundsListFragment.newInstance(
                viewType = type,
                listPosition = if (type == 0) wallpaperListPosition else fillColorListPosition
            )
            supportFragmentManager.beginTransaction()
                .replace(R.id.contentFragment, fragment)
                .commit()
        }
    }

    private fun fadeInImage(image: ImageSource) {
        binding.apply {
            // A load still on its way (a wallpaper's full image) would otherwise land over the new
            // image, or start a fade-in that cancels this fade-out and its end action.
            ImageProvider.cancelLoads(backgroundImage)
            // The new image is applied only in the end action, after the old one has faded to
            // fully transparent.
            backgroundImage.animate()
                .alpha(0f)
                .withEndAction { applyImage(binding, image) }
                .start()
        }
    }

    private fun applyImage(current: BackgroundsBinding, image: ImageSource) {
        // This undoes the progress bar and the disabled save button left by onError.
        current.progressBar.visibility = View.GONE
        current.saveButton.isClickable = true
        // Solid colors are drawn at once from createBlank; every other item is fetched through its
        // provider.
        if (image is SolidColorImageSource) {
            current.backgroundImage.setImageBitmap(image.createBlank())
            current.backgroundImage.animate()
                .alpha(1f)
                .start()
        } else {
            (image as ProviderImageSource)
                .imageProvider
                .targetWidth((current.backgroundImage.height * 9) / 16)
                .thumbnailFirst()
                .fetchImage(current.backgroundImage, null) { imgProvider ->
                    fadeInFetchedImage(current, imgProvider)
                }
        }
    }

    private fun fadeInFetchedImage(current: BackgroundsBinding, imageProvider: ImageProvider) {
        current.backgroundImage.animate()
            .alpha(1f)
            .start()
    }

    override fun onItemSelected(item: ImageSource, selectedPosition: Int) {
        selectedImage = item

        binding.apply {
            // The stored position comes from the adapter lookup, while selectedPosition is used
            // only to find the view holder that gets reset below.
            val adapter = fragment.recyclerView.adapter as BackgroundAdapter
            val position = adapter.positionOf(item)
            val isWallpaper = viewType == 0

            if (isWallpaper) wallpaperListPosition = position else fillColorListPosition = position
            fragment.listPosition = position
            fragment.viewType = viewType

            fragment.recyclerView
                .findViewHolderForAdapterPosition(selectedPosition)
                ?.itemView?.apply {
                    isSelected = false
                    isClickable = true
                }

            // Hidden when billing is ready or when the item's isReady is false.
            proBadge.visibility = if (BillingManager.INSTANCE.isReady || item.isReady.not())
                View.GONE else View.VISIBLE

            fadeInImage(item)
        }
    }

    override fun onError() {
        binding.apply {
            // Shows a loading state with save disabled, and arms the storage permission button to
            // retry the load.
            backgroundImage.setImageBitmap(null)
            saveButton.isClickable = false
            progressBar.visibility = View.VISIBLE
            storagePermissionButton.setOnClickListener(::onStoragePermissionClick)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = BackgroundsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The intent is parsed before the first loadFragment, so the first list opens at the type
        // and position named in the URI.
        parseIntentData()
        bindListeners()

        if (viewType == 1) {
            binding.customSwitch.setDefaultRightPosition(true)
        }

        loadFragment(viewType)
    }

    /**
     * This runs after onCreate, so the switch and the list are set again to the restored values.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        wallpaperListPosition = savedInstanceState.getInt(WALLPAPER_LIST_POSITION, 0)
        fillColorListPosition = savedInstanceState.getInt(FILL_COLOR_LIST_POSITION, 0)
        viewType = savedInstanceState.getInt(VIEW_TYPE, 0)
        // The switch is set both ways here, because onCreate may already have moved it to the
        // right from the intent.
        binding.customSwitch.setDefaultRightPosition(viewType == 1)
        loadFragment(viewType)
    }

    override fun onResume() {
        // System bars are hidden again on every resume.
        WindowViewUtils.hideSystemBars(this)
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // If there is no BackgroundAdapter, the current list's position is saved as 0.
        val adapter = (fragment.recyclerView.adapter as? BackgroundAdapter)
        val position = adapter?.positionOf(selectedImage) ?: 0
        // Only the visible list's position is refreshed; the other list keeps its last recorded
        // value.
        if (viewType == 0) wallpaperListPosition = position
        else fillColorListPosition = position

        outState.apply {
            putInt(WALLPAPER_LIST_POSITION, wallpaperListPosition)
            putInt(FILL_COLOR_LIST_POSITION, fillColorListPosition)
            putInt(VIEW_TYPE, viewType)
        }
    }

    companion object {
        private const val REQUEST_PURCHASE = 100
        private const val WALLPAPER_LIST_POSITION = "wallpaper_list_position"
        private const val FILL_COLOR_LIST_POSITION = "fill_color_list_position"
        private const val VIEW_TYPE = "view_type"

        /**
         * With no uri, the intent has no data, so the screen opens on wallpapers at position 0.
         */
        fun start(from: AppCompatActivity, launcher: ActivityResultLauncher<Intent>, uri: Uri? = null) {
            val intent = Intent(from, BackgroundsActivity::class.java)
            intent.data = uri
            launcher.launch(intent)
        }
    }
}
