package com.tallevan.core.model

import androidx.annotation.Keep

import com.tallevan.core.ui.edit.utils.ImageProvider

import com.google.gson.annotations.SerializedName
import com.google.gson.annotations.Expose

/**
 * Resource set for [InAppsSet].
 * @property [name] set name.
 * @property [blendMode] blend mode name for set.
 * @property [opacity] opacity integer for pack.
 * @property [thumb] [ImageProvider] object for pack's thumbnail.
 * @property [resources] list of [ImageProvider] objects for each resource from the set.
 */
@Keep
data class ResourceSet(
    @Expose @SerializedName("blend_mode") var blendMode: String = "",
    @Expose var name: String = "",
    @Expose var opacity: Int = 0,
    @Expose var resources: List<ImageProvider> = listOf(),
    @Expose var thumb: ImageProvider = ImageProvider.empty()
)
