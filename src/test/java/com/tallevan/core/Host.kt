package com.tallevan.core

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream

/** What the Robolectric host can't do by itself for the app. */
object Host {
    /**
     * Robolectric's MediaMetadataRetriever decodes nothing: it is told the size of
     * res/raw/main_video.mp4 (360x640), as a device's decoder would read it.
     */
    fun registerMainVideo(context: Context) {
        val uri = Uri.parse("android.resource://${context.packageName}/${R.raw.main_video}")
        val source = DataSource.toDataSource(context, uri)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "360")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640")
    }

    /**
     * Robolectric's active network reports no capabilities: it is told it reaches the internet, as
     * a device online does (app.image.NetworkHelper.isNetworkAvailable asks for that).
     */
    fun connectNetwork(context: Context) {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /**
     * Robolectric's content resolver keeps no files: what the app writes to the gallery's first
     * new row (MediaStore images, id 1) lands in the stream returned here.
     */
    fun galleryOutput(context: Context): ByteArrayOutputStream {
        val gallery = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val resolver = shadowOf(context.contentResolver)
        resolver.setNextDatabaseIdForInserts(0)
        return ByteArrayOutputStream().also { resolver.registerOutputStream(Uri.parse("$gallery/1"), it) }
    }
}
