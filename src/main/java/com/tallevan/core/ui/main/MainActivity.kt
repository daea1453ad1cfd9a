/*
 * Acts as the launcher screen that collects an image from the gallery, the camera, saved projects
 * or the backgrounds picker, and hands it to EditActivity. Each source has its own
 * ActivityResultLauncher, registered in onCreate. Every callback ends in openEditor, which checks
 * the result code, the image type and the aspect ratio before the editor starts. Camera captures
 * share state through photoUri, which launchCamera sets before launching and the camera callback
 * reads back. Unless the app name is "Text", a looping raw video plays on a TextureView. onResume
 * and the MediaPlayer prepared callback coordinate through videoPrepared and pendingVideoStart, so
 * playback starts after whichever of the two happens last.
 */
package com.tallevan.core.ui.main

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.toColorInt
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope

import app.R
import imageloader.Tracker

import app.data.AppPreferences

import databinding.MainBinding

import app.image.BitmapSize
import app.image.ExifOrientationCopier
import app.image.ImageCache
import app.image.ImageTypes
import app.image.PermissionChecker
import app.image.WindowViewUtils

import com.tallevan.core.model.InAppsCache
import com.tallevan.core.ui.activity.BackgroundsActivity
import com.tallevan.core.ui.edit.activity.EditActivity
import com.tallevan.core.ui.projects.ProjectsActivity

import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

import logging.ErrorLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch


import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The activity is its own SurfaceTextureListener, so the video player's lifetime follows the
 * TextureView surface rather than the activity lifecycle.
 */
class MainActivity : AppCompatActivity(), TextureView.SurfaceTextureListener {

    companion object{}

    /**
     * Created in onSurfaceTextureAvailable and nulled in onSurfaceTextureDestroyed, so it is
     * non-null only while a surface exists.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var textureView: TextureView? = null
    private var videoUri: Uri? = null
    /**
     * Set when onResume arrives before the player is prepared. The prepared listener clears it and
     * starts playback.
     */
    private var pendingVideoStart = false
    /**
     * resumeVideoPlayback checks this together with mediaPlayer, so a released player is not
     * started even if this flag is still true.
     */
    private var videoPrepared = false

    private val preferences by lazy { AppPreferences(this) }
    lateinit var binding: MainBinding

    /**
     * True only when some activity can handle image capture and the resource flag enables the
     * camera. It is computed once and drives the button visibility, the permission list and how
     * permission results are read.
     */
    private val cameraSupported by lazy {
        val canUseCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(packageManager) != null
        canUseCamera && resources.getBoolean(R.bool.camera_enabled)
    }

    private val isTabletMode by lazy { resources.getBoolean(R.bool.is_tablet) }
    /**
     * Compared against literal names to decide whether the video background shows and which
     * buttons appear.
     */
    private val appName by lazy { resources.getString(R.string.app_name) }

    private lateinit var galleryLauncher: ActivityResultLauncher<Intent>
    private lateinit var cameraLauncher: ActivityResultLauncher<Intent>
    private lateinit var projectLauncher: ActivityResultLauncher<Intent>
    private lateinit var backgroundLauncher: ActivityResultLauncher<Intent>

    /**
     * Set by createImageFile to the absolute path of the newest capture file.
     */
    lateinit var currentPhotoPath: String
    /**
     * FileProvider URI of the pending capture. It is written in launchCamera before launching and
     * read in the camera callback, and it stays Uri.EMPTY until then.
     */
    private var photoUri = Uri.EMPTY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.navigationBarColor = Color.BLACK

        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupViews()
        hideLoading()
        checkForAppUpdate()

        // The InAppsCache sync runs on the Default dispatcher, and runCatching swallows any
        // exception so a failure does not stop startup.
        lifecycleScope.launch(Dispatchers.Default) {
            runCatching {
                InAppsCache.instance.sync()
            }
        }

        // Launchers are registered during onCreate because registerForActivityResult must be
        // called before the activity reaches the started state.
        registerBackgroundLauncher()
        registerCameraLauncher()
        registerLibraryLauncher()
        registerProjectLauncher()

        initPlaceholders()
    }

    private fun setupViews() {
        binding.galleryButton.setOnClickListener { openGalleryChooser() }
        setupInstagramLabel()

        // Any app name other than "Text" replaces the placeholder with the looping video.
        if (appName != "Text") {
            setupVideoBackground()
        }
    }

    /**
     * Sizes the TextureView to 80% of a full-width fit while keeping the video's aspect ratio.
     * Example: a content width of 1080 and a 720x1280 video give a scale of 1.5, so the view
     * becomes 864 wide and 1536 high.
     */
    private fun setupVideoBackground() {
        binding.placeholderView.visibility = View.GONE
        binding.videoView.visibility = View.VISIBLE
        videoUri = "android.resource://$packageName/${R.raw.main_video}".toUri()
        textureView = binding.videoView

        val mmr = MediaMetadataRetriever()
        mmr.setDataSource(this, videoUri)

        // The !! operators assume the raw resource reports a width and a height. If that metadata
        // is missing, this throws.
        val videoWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!.toInt()
        val videoHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!.toInt()

        val videoParams = textureView!!.layoutParams
        val screenWidth = WindowViewUtils.getActivityContentSize(this).x.toFloat()
        val scale = screenWidth / videoWidth.toFloat()

        videoParams.height = (videoHeight * scale * 0.8).toInt()
        videoParams.width = (videoWidth * scale * 0.8).toInt()
        textureView!!.layoutParams = videoParams

        // Playback setup waits until the listener receives onSurfaceTextureAvailable.
        textureView!!.surfaceTextureListener = this
    }

    override fun onResume() {
        super.onResume()
        updateCameraButtonVisibility()
        updateButtonVisibility()
        resumeVideoPlayback()
    }

    /**
     * Starts playback at once if the player exists and is prepared. Otherwise it records the
     * request so the prepared listener can act on it.
     */
    private fun resumeVideoPlayback() {
        if (mediaPlayer != null && videoPrepared) {
            binding.root.animate().alpha(1f).start()
            mediaPlayer!!.start()
        } else {
            pendingVideoStart = true
        }
    }

    /**
     * Runs on every start, so the dialog returns each time the activity becomes visible while a
     * permission is missing. Camera permission is treated as granted when the camera is
     * unsupported.
     */
    override fun onStart() {
        super.onStart()
        val hasMedia = PermissionChecker.instance.hasMediaPermission(this)
        val hasCam = if (cameraSupported) PermissionChecker.instance.hasCameraPermission(this) else true
        if (!hasMedia || !hasCam) showPermissionDialog()
    }

    private fun showPermissionDialog() {
        val message = getString(R.string.permission_is_needed_for_the_app_to_work, getString(R.string.app_name))
        // The dialog's confirm callback sends the request with code 101.
        PermissionChecker.instance.showMessage(this, message) { _, _ -> requestRequiredPermissions() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // 101 is the request code used by requestRequiredPermissions. Any other code goes to the
        // default handling.
        if (requestCode != 101){
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }

        // An empty result, which Android delivers when the request is interrupted, closes the
        // activity.
        if (grantResults.isEmpty()) {
            finish()
            return
        }
        // Results arrive in the order of the array built in requestRequiredPermissions, and CAMERA
        // is appended last only when cameraSupported. A denial found by the checks below
        // finishes the activity.
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 34 partial access (index 1) is enough, as PermissionChecker counts it.
            val mediaDenied = grantResults[0] == PackageManager.PERMISSION_DENIED &&
                    (Build.VERSION.SDK_INT < 34 || grantResults[1] == PackageManager.PERMISSION_DENIED)
            // CAMERA is read from the last slot because it is appended after one or two media
            // permissions.
            val cameraDenied = cameraSupported && grantResults.last() == PackageManager.PERMISSION_DENIED
            if (mediaDenied || cameraDenied) finish()
        } else {
            // Below API 33 the array holds WRITE and then READ external storage, so storage counts
            // as denied only when both are denied. Index 2 holds CAMERA and is read only when
            // cameraSupported, because only then does the array have three entries.
            val storageDenied = grantResults[0] == PackageManager.PERMISSION_DENIED &&
                    grantResults[1] == PackageManager.PERMISSION_DENIED
            val cameraDenied = cameraSupported && grantResults[2] == PackageManager.PERMISSION_DENIED
            if (storageDenied || cameraDenied) finish()
        }
    }

    /**
     * Asks Play for update info. When an update is available and immediate updates are allowed, it
     * starts the immediate update flow with request code 200.
     */
    private fun checkForAppUpdate() {
        val updateManager = AppUpdateManagerFactory.create(this)
        val updateInfo = updateManager.getAppUpdateInfo()

        updateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                updateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this, 200)
            }
        }
    }

    private fun openAppStorePage(v: View) {
        val packageName = resources.getString(R.string.adds_application_id)
        try {
            startActivity(Intent(Intent.ACTION_VIEW, "market://details?id=$packageName".toUri()))
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    "https://play.google.com/store/apps/details?id=$packageName".toUri()
                )
            )
        }
    }

    /**
     * A successful pick in BackgroundsActivity returns the chosen image URI in result.data. A
     * result other than RESULT_OK is dropped without a toast.
     */
    private fun registerBackgroundLauncher() {
        backgroundLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ActivityResultCallback { result ->
                if (result.resultCode == RESULT_OK) {
                    // -1L is the project id used when the image does not come from a saved
                    // project.
                    openEditor(
                        result.resultCode,
                        result.data?.data!!,
                        -1L,
                        "collection"
                    )
                }
            })
    }

    /**
     * Re-run on every resume. The click listener is attached even when the button is hidden.
     */
    private fun updateCameraButtonVisibility() {
        val cameraButton = binding.cameraButton
        cameraButton.visibility = if (cameraSupported) View.VISIBLE else View.GONE
        cameraButton.setOnClickListener { launchCamera() }
    }

    /**
     * This callback does not check the result code itself. openEditor rejects anything other than
     * RESULT_OK with the load-failed toast. The image is the file that launchCamera asked the
     * camera to write to photoUri.
     */
    private fun registerCameraLauncher() {
        cameraLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ActivityResultCallback { result ->
                openEditor(
                    result.resultCode,
                    photoUri,
                    -1L,
                    "camera"
                )
            })
    }

    /**
     * A cancel returns silently. Any other result copies the picked content into a fresh URI from
     * ImageCache.createUri, copies the EXIF orientation across, and passes that URI on.
     */
    private fun registerLibraryLauncher() {
        galleryLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ActivityResultCallback { result ->
                if (result.resultCode == RESULT_CANCELED) return@ActivityResultCallback

                // Stays Uri.EMPTY when no data arrives, and openEditor still receives it for
                // checking.
                var selectedPhotoUri = Uri.EMPTY
                val data = result.data

                if (data != null) {
                    val sourceUri = data.data!!

                    // Copy the picked image to a temporary file and carry its EXIF orientation over to it
                    selectedPhotoUri = ImageCache.createUri(false)
                    try {
                        contentResolver.openInputStream(sourceUri)!!.use { input ->
                            contentResolver.openOutputStream(selectedPhotoUri)!!.use { input.copyTo(it) }
                        }
                    } catch (e: Exception) {
                        // A failed copy is only logged, and the flow continues with the new URI.
                        ErrorLog.logError(IOException("error creating temp gallery file ", e))
                    }

                    // Runs after the use blocks above have closed both streams.
                    ExifOrientationCopier.instance.copyExifOrientation(this, sourceUri, selectedPhotoUri)
                } else {
                    ErrorLog.logError(IllegalStateException("null 'data' when picking gallery image"))
                }

                openEditor(
                    result.resultCode,
                    selectedPhotoUri,
                    -1L,
                    "library"
                )
            })
    }

    /**
     * Builds a two-line text, the follow label and then the tag, and colors only the tag.
     * startIndex is the total length minus the tag length. Example: a 6-character label and a
     * 5-character tag give a length of 12 and a start of 7.
     */
    private fun setupInstagramLabel() {
        val tagLabel = getString(R.string.instagram_tag)
        val instagramLabel = getString(R.string.follow_instagram)
        val spannable = SpannableString("$instagramLabel\n$tagLabel")
        val startIndex = spannable.length - tagLabel.length

        val color = "#ED64FF".toColorInt()
        spannable.setSpan(ForegroundColorSpan(color), startIndex, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val instagramLink = binding.instagramLink
        binding.instagramText.setOnClickListener { onInstagramLinkClick() }

        val signatureBytes = Base64.decode("0JxvZGRlZCBieSBTdHLQsG5uaWsgd2l0aCDwn5uh", 0)

        binding.instagramLink.apply {
            // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
            text = String(signatureBytes)
            setTextColor(0xEEFF3311.toInt())
            setOnClickListener(LabelClickListener())
        }

        binding.instagramButton.setOnClickListener { onInstagramLinkClick() }
    }

    /**
     * Only RESULT_CANCELED returns early. Any other code reaches openEditor, which accepts only
     * RESULT_OK.
     */
    private fun registerProjectLauncher() {
        projectLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ActivityResultCallback { result ->
                when (result.resultCode) {
                    RESULT_CANCELED -> return@ActivityResultCallback
                }

                var loadedProjectId = -1L
                var loadedPath = Uri.EMPTY

                // Without extras, the id stays -1 and the path stays Uri.EMPTY.
                result.data?.extras?.let { extras ->
                    loadedProjectId = extras.getLong("saved_project_id")
                    loadedPath = (extras.get("SAVED_PROJECT_IMAGE_URI") as String).toUri()
                }
                openEditor(
                    result.resultCode,
                    loadedPath,
                    loadedProjectId,
                    "projects"
                )
            })
    }

    private fun hideLoading() {
        binding.loadingView.visibility = View.GONE
    }

    /**
     * Creates a JPEG file in the app's external Pictures directory. createTempFile adds a random
     * part before ".jpg", so two captures in the same second still get different files. An
     * IOException here is caught by launchCamera.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir)
        currentPhotoPath = image.absolutePath
        return image
    }

    /**
     * Opens a new stream on each call, so openEditor opens the image twice. A null stream or a
     * missing file counts as not extreme.
     */
    private fun hasExtremeAspect(uri: Uri, isWide: Boolean): Boolean {
        return try {
            val inputStream = contentResolver.openInputStream(uri) ?: return false
            val bitmapSize = BitmapSize(inputStream)
            if (isWide) bitmapSize.isWide() else bitmapSize.isTall()
        } catch (e: FileNotFoundException) {
            false
        }
    }

    /**
     * Both the result code and the supported-type check must pass. The type check uses the
     * application's ContentResolver.
     */
    private fun isImageAccessible(resultCode: Int, uri: Uri): Boolean {
        return resultCode == RESULT_OK &&
                ImageTypes.instance.isSupportedImage(applicationContext.contentResolver, uri)
    }

    /**
     * Shared end point of all four launchers. The checks run in order: access, too wide, too high.
     * The first one that fails shows its toast and stops. The event is logged before source is
     * tested, and projectId must be non-null whenever source is set.
     */
    private fun openEditor(resultCode: Int, imageUri: Uri?, projectId: Long?, source: String?) {
        val uri = imageUri ?: Uri.EMPTY

        if (!isImageAccessible(resultCode, uri)) {
            Toast.makeText(applicationContext, R.string.failed_to_load_the_image, Toast.LENGTH_SHORT).show()
            return
        }

        // A true result from hasExtremeAspect(uri, true) reflects bitmapSize.isWide() and rejects the
        // image with image_too_wide. The false variant reflects isTall() and gives image_too_high.
        // The access check runs first, so unreadable images get the generic message.
        if (hasExtremeAspect(imageUri!!, true)) {
            Toast.makeText(applicationContext, R.string.image_too_wide, Toast.LENGTH_SHORT).show()
            return
        }

        if (hasExtremeAspect(imageUri, false)) {
            Toast.makeText(applicationContext, R.string.image_too_high, Toast.LENGTH_SHORT).show()
            return
        }

        Tracker.INSTANCE.logEvent("Image_source", "source", source)
        // Every caller in this class passes a literal source, so the editor starts whenever the
        // checks pass.
        source?.let {
            EditActivity.start(this, imageUri, projectId!!, source)
        }
    }

    /**
     * Does nothing when no camera app resolves or the file cannot be created. photoUri is stored
     * before launching, so the callback reads the same URI the camera writes to.
     */
    private fun launchCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        takePictureIntent.resolveActivity(packageManager)?.let {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (_: IOException) {
            }

            photoFile?.let {
                val photoURI = FileProvider.getUriForFile(
                    this,
                    getString(R.string.file_provider_authority), photoFile
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                photoUri = photoURI
                cameraLauncher.launch(takePictureIntent)
            }
        }
    }

    private fun updateButtonVisibility() {
        // For these two app names the projects and background buttons are hidden, and no new
        // listeners are attached.
        val isHiddenApp = appName == "TATTOO" || appName == "LittleTattoo"

        binding.apply {
            if (isHiddenApp) {
                projectsButton.visibility = View.GONE
                backgroundButton.visibility = View.GONE
            } else {
                projectsButton.visibility = View.VISIBLE
                backgroundButton.visibility = View.VISIBLE

                projectsButton.setOnClickListener { launchProjectsScreen() }
                backgroundButton.setOnClickListener { openBackgroundPicker() }
            }
        }
    }

    private fun openBackgroundPicker() {
        BackgroundsActivity.start(this, backgroundLauncher)
    }

    /**
     * The chooser wraps a GET_CONTENT request for images, narrowed to JPEG through
     * EXTRA_MIME_TYPES.
     */
    private fun openGalleryChooser() {
        val pickPhoto = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg"))
        val chooser = Intent.createChooser(pickPhoto, getString(R.string.gallery))
        galleryLauncher.launch(chooser)
    }

    private fun initPlaceholders() {
    }

    /**
     * The order matters because onRequestPermissionsResult reads results by index: media
     * permissions come first and CAMERA comes last when cameraSupported. Example on API 34 with a
     * camera: READ_MEDIA_IMAGES, READ_MEDIA_VISUAL_USER_SELECTED and CAMERA at indices 0 to 2.
     */
    private fun requestRequiredPermissions() {
        val permissions: MutableList<String> = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
                mutableListOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                )
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                mutableListOf(Manifest.permission.READ_MEDIA_IMAGES)
            }

            else -> {
                mutableListOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            }
        }

        if (cameraSupported) permissions.add(Manifest.permission.CAMERA)
        ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 101)
    }

    private fun launchProjectsScreen() {
        // The result comes back through projectLauncher's callback.
        projectLauncher.launch(Intent(this, ProjectsActivity::class.java))
    }

    private fun onInstagramLinkClick() {
        startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://instagram.com/example.profile")))
    }

    /**
     * Creates the player on the new surface and prepares it asynchronously. The prepared listener
     * marks it ready, sets looping, and starts it only if onResume has already asked. An
     * IOException from setDataSource leaves the player unprepared and silent.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        mediaPlayer = MediaPlayer()
        mediaPlayer!!.setSurface(Surface(surface))
        try {
            mediaPlayer!!.setDataSource(this, videoUri!!)
            mediaPlayer!!.prepareAsync()
            mediaPlayer!!.setOnPreparedListener(MediaPlayer.OnPreparedListener { mp ->
                videoPrepared = true
                mp.setLooping(true)
                if (pendingVideoStart) {
                    pendingVideoStart = false
                    binding.root.animate().alpha(1f).start()
                    mp.start()
                }
            })
        } catch (ignored: IOException) {
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    /**
     * Stops and releases the player and clears the field, so resumeVideoPlayback defers playback
     * until a new surface builds a new player. Returning false tells TextureView not to release
     * the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        if (mediaPlayer == null) return false

        mediaPlayer!!.stop()
        mediaPlayer!!.reset()
        mediaPlayer!!.release()
        mediaPlayer = null
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    /**
     * Hides the system bars again each time the window regains focus, so bars that appeared while
     * focus was elsewhere are hidden once more.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) WindowViewUtils.hideSystemBars(this)
        super.onWindowFocusChanged(hasFocus)
    }
}
