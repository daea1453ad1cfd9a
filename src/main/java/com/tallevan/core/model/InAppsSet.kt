package com.tallevan.core.model

import androidx.annotation.Keep

import com.tallevan.core.ui.edit.utils.ImageProvider

import com.google.gson.annotations.Expose

/**
 * Inapps set: available items for purchase.
 * @param data [Data] object with backgrounds and packs.
 * [containsPaidBackgrounds] returns true if there is a paid background in the set.
 * [containsPaidRasters] returns true if there is a paid raster in the set.
 */
@Keep
data class InAppsSet(@Expose val data: Data = Data()) {
    /**
     * Cached after the first call. It is not a constructor property, so equals, hashCode and copy
     * ignore it, and a copy starts uncached.
     */
    private var _containsPaidBackgrounds: Boolean? = null
    fun containsPaidBackgrounds(): Boolean {
        return _containsPaidBackgrounds ?: run {
            val result = data.backgrounds.any {
                it.resources.any { resource -> resource.isPaid }
            }

            // Once stored, later changes to a set's mutable resources list are not picked up.
            _containsPaidBackgrounds = result
            result
        }
    }

    private var _containsPaidRasters: Boolean? = null
    fun containsPaidRasters(): Boolean {
        return _containsPaidRasters ?: run {
            val result = data.packs.any {
                it.resources.any { resource -> resource.isPaid }
            }

            _containsPaidRasters = result
            result
        }
    }

    @Keep
    data class Data(
        @Expose val backgrounds: List<ResourceSet> = listOf(),
        @Expose val packs: List<ResourceSet> = listOf(),
        @Expose val version: String = ""
    )

    /**
     * The version is not checked, so a set with only a version still counts as empty.
     */
    val isEmpty: Boolean
        get() = data.backgrounds.isEmpty() && data.packs.isEmpty()

    val isNotEmpty: Boolean
        get() = !isEmpty
}
