/*
 * Describes one image by its address and content hash, and loads it into an ImageView through a
 * shared Picasso instance, acting as its own Picasso callback. Builder calls such as targetWidth,
 * thumbnailOnly, thumbnailFirst and transform set per-load state on the instance. fetchImage reads
 * that state, picks the preview or the full image, sizes the request and hides the view behind the
 * progress view. onSuccess and onError show the view again, notify the LoadCallback and clear the
 * per-load references, so builder calls must come before each fetchImage. Equality rests on the
 * hash, or on the address when no hash is set.
 */
package com.tallevan.core.ui.edit.utils

import files.FileHasher
import uris.FileResolver
import app.image.hideView
import app.image.makeInvisible
import app.image.showView
import app.image.UriHashKeyer
import com.google.gson.annotations.Expose as Exposed
import com.google.gson.annotations.SerializedName as JsonName

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView

import androidx.annotation.Keep
import androidx.core.graphics.drawable.DrawableCompat

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Transformation

import java.io.File

@Keep
open class ImageProvider(
    @Exposed
    @JsonName("resource")
    var imageUrl: String = "",

    @Exposed
    @JsonName("hash")
    var imageHash: String = "",

    @Exposed
    @JsonName("locked")
    var isPaid: Boolean = false,

    @Exposed
    @JsonName("template")
    var isTemplate: Boolean = false
) : Callback {

    companion object Factory {

        // Java callers reach the companion as ImageProvider.Companion
        @JvmField
        val Companion: Factory = this

        /**
         * empty() hands out this one shared instance, which reports an empty identifier.
         */
        @SuppressLint("StaticFieldLeak")
        private val EMPTY: ImageProvider = EmptyImageProvider()

        /**
         * Every load goes through this instance; setImageFetcher swaps it for all providers at
         * once.
         */
        @SuppressLint("StaticFieldLeak")
        private var IMAGE_FETCHER: Picasso = Picasso.get()

        fun fromFile(file: File): ImageProvider {
            return ImageProvider(
                imageUrl = Uri.fromFile(file).toString(),
                imageHash = FileHasher.hash(file)
            )
        }

        /**
         * The hash comes from the file that FileResolver gives for the URI, while the stored
         * address stays the URI string itself.
         */
        fun fromUri(uri: Uri): ImageProvider {
            return ImageProvider(
                imageUrl = uri.toString(),
                imageHash = FileHasher.hash(FileResolver.resolve(uri))
            )
        }

        fun empty(): ImageProvider {
            return EMPTY
        }

        fun setImageFetcher(picasso: Picasso) {
            IMAGE_FETCHER = picasso
        }

        /** Drops the loads still on their way into the view, so they cannot replace what it shows next. */
        fun cancelLoads(view: ImageView) = IMAGE_FETCHER.cancelRequest(view)
    }

    fun interface LoadCallback {
        fun onLoaded(provider: ImageProvider)
    }

    private var target: ImageView? = null
    private var progressView: View? = null
    /**
     * Unlike the other per-load fields, cleanReferences leaves this flag as it is.
     */
    private var thumbnailFirst = false
    private var targetWidth: Int = 0
    private var thumbnailOnly: Boolean = false
    protected var imageLoadingCallbacks: LoadCallback? = null
    private var transformations: MutableList<Transformation>? = null

    /**
     * Runs once a load ends so the provider no longer holds the view or the callback;
     * imageLoadingCallbacks must be used before this runs.
     */
    private fun cleanReferences() {
        target = null
        progressView = null
        transformations = null
        imageLoadingCallbacks = null
        targetWidth = 0
        thumbnailOnly = false
    }

    private fun isLocalPreviewExists(): Boolean {
        return FileResolver.resolve(Uri.parse(previewPath())).exists()
    }

    private fun isRemoteFile(): Boolean {
        return Uri.parse(previewPath()).scheme == "https"
    }

    // The preview lies next to the image as "<name>.preview.<extension>"
    private fun previewPath(): String {
        // Example: photo.png becomes photo.preview.png, after the primary host is swapped for the
        // mirror. An address with no dot ends up as the whole address on both sides of
        // ".preview.".
        val base = imageUrl
            .replace("cdn-primary.example", "cdn-mirror.example")
            .substringBeforeLast(".")

        return "$base.preview.${imageUrl.substringAfterLast(".")}"
    }

    /**
     * Returns a fresh provider with the address moved to the mirror host and no per-load settings
     * carried over. A bare copy() call picks this overload over the one with defaults, so
     * subclasses can override it.
     */
    open fun copy(): ImageProvider {
        return ImageProvider(
            imageUrl.replace("cdn-primary.example", "cdn-mirror.example"),
            imageHash,
            isPaid,
            isTemplate
        )
    }

    fun copy(
        imageUrl: String = this.imageUrl,
        imageHash: String = this.imageHash,
        isPaid: Boolean = this.isPaid,
        isTemplate: Boolean = this.isTemplate
    ): ImageProvider {
        return ImageProvider(
            imageUrl.replace("cdn-primary.example", "cdn-mirror.example"),
            imageHash,
            isPaid,
            isTemplate
        )
    }

    /**
     * Two providers with the same non-empty hash are equal even if their addresses differ; without
     * a hash, the address decides.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ImageProvider) {
            return false
        }

        return getImageIdentifier() == other.getImageIdentifier()
    }

    override fun hashCode(): Int {
        return getImageIdentifier().hashCode()
    }

    open fun fetchImage(
        target: ImageView,
        progressView: View? = null,
        imageLoadingCallbacks: LoadCallback? = null,
    ) {
        this.target = target
        this.progressView = progressView
        this.imageLoadingCallbacks = imageLoadingCallbacks

        var request = getRequestCreator(target.context.applicationContext)

        if (thumbnailOnly) {
            // A local preview that is not on disk falls back to the full image; an https preview
            // is requested without a check.
            if (!isRemoteFile() && !isLocalPreviewExists()) {
                thumbnailOnly = false
                request = getRequestCreator(target.context.applicationContext)
            }

            transformations?.let { request.transform(it) }
            request.into(target, this)

            thumbnailOnly = false
            return
        }

        thumbnailOnly = false
        val fullRequest = getRequestCreator(target.context.applicationContext)

        when {
            // A set target width comes first, then the view's measured width. Height 0 keeps the
            // aspect ratio, and onlyScaleDown never enlarges. With neither width, fit waits for
            // the view to be laid out.
            targetWidth != 0 -> fullRequest
                .resize(targetWidth, 0)
                .onlyScaleDown()

            target.width != 0 -> fullRequest
                .resize(target.width, 0)
                .onlyScaleDown()

            else -> fullRequest
                .fit()
                .centerInside()
        }

        // The view stays hidden and the progress view shown until onSuccess or onError reverses
        // this.
        target.makeInvisible()
        progressView?.showView()

        transformations?.let { fullRequest.transform(it) }
        fullRequest.noPlaceholder().noFade()

        if (!thumbnailFirst) {
            fullRequest.into(target, this)
            return
        }

        // Load the preview first, then continue with the full one
        thumbnailOnly = true
        request = getRequestCreator(target.context.applicationContext)
        thumbnailOnly = false
        request.into(target, object : Callback.EmptyCallback() {

            // The preview is shown and reported first, then the full load starts with this
            // provider as callback. So onLoaded fires once for the preview and again for the full
            // image.
            override fun onSuccess() {
                target.showView()
                progressView?.hideView()
                imageLoadingCallbacks?.onLoaded(this@ImageProvider)
                fullRequest.into(target, this@ImageProvider)
            }

            // A failed preview does not stop the full load.
            override fun onError(e: Exception?) {
                fullRequest.into(target, this@ImageProvider)
            }
        })
    }

    /**
     * Both branches pass a URI and the image hash to UriHashKeyer; the preview branch uses
     * previewPath, the other the mirrored address.
     */
    open fun getRequestCreator(context: Context): RequestCreator {
        return IMAGE_FETCHER.load(
            if (thumbnailOnly) {
                UriHashKeyer.companion.buildHashedUri(Uri.parse(previewPath()), imageHash)
            } else {
                UriHashKeyer.companion.buildHashedUri(
                    Uri.parse(imageUrl.replace("cdn-primary.example", "cdn-mirror.example")),
                    imageHash
                )
            }
        )
    }

    fun targetWidth(targetWidth: Int): ImageProvider {
        this.targetWidth = targetWidth
        return this
    }

    fun thumbnailOnly(): ImageProvider {
        this.thumbnailOnly = true
        return this
    }

    fun thumbnailFirst(): ImageProvider {
        this.thumbnailFirst = true
        return this
    }

    /**
     * Transformations build up across calls until a load ends and cleanReferences drops them.
     */
    fun <T : Transformation> transform(transformation: T): ImageProvider {
        if (transformations == null) {
            transformations = mutableListOf()
        }

        transformations!!.add(transformation)
        return this
    }

    fun transform(transformations: List<Transformation>?): ImageProvider {
        if (this.transformations == null) {
            this.transformations = mutableListOf()
        }

        this.transformations!!.addAll(transformations!!)
        return this
    }

    /**
     * A null target means the references were already cleared, so a late callback does nothing.
     */
    override fun onSuccess() {
        target ?: return

        progressView?.hideView()
        target!!.showView()

        if (target!!.drawable == null) {
            imageLoadingCallbacks?.onLoaded(this)
            return
        }

        // Clearing the tint makes the loaded drawable show its own colors.
        DrawableCompat.setTintList(target!!.drawable, null)

        imageLoadingCallbacks?.onLoaded(this)
        cleanReferences()
    }

    /**
     * On failure the load callback is not called; the progress view goes and the target shows again.
     */
    override fun onError(e: Exception?) {
        progressView?.hideView()
        target?.showView()
        cleanReferences()
    }

    open fun getImageIdentifier(): String {
        return if (imageHash.isEmpty()) imageUrl else imageHash
    }

    /**
     * Keeps the no-argument defaults and returns itself from copy(). Its identifier is empty, so
     * it equals any provider whose identifier is empty.
     */
    private class EmptyImageProvider : ImageProvider() {

        override fun getRequestCreator(context: Context): RequestCreator {
            return IMAGE_FETCHER.load(0)
        }

        override fun copy(): ImageProvider {
            return this
        }

        override fun getImageIdentifier(): String {
            return emptyIdentifier
        }

        companion object {
            private const val emptyIdentifier = ""
        }
    }
}
