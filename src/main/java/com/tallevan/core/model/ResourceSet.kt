package com.tallevan.core.model

import androidx.annotation.Keep

import com.tallevan.core.ui.edit.utils.ImageProvider

import com.google.gson.annotations.SerializedName as JsonName
import com.google.gson.annotations.Expose as Serialized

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
    @Serialized @JsonName("blend_mode") var blendMode: String = "",
    @Serialized var name: String = "",
    @Serialized var opacity: Int = 0,
    @Serialized var resources: List<ImageProvider> = listOf(),
    @Serialized var thumb: ImageProvider = ImageProvider.empty()
)
