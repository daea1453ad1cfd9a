/*
 * Groups a project's id, background, raster and text items, and preview string.
 */
package com.tallevan.core.model.projects.model

import androidx.annotation.Keep

@Keep
data class Project(
    val id: Long,
    val background: Background,
    val rasters: List<RasterContent>,
    val texts: List<TextContent>,
    val preview: String
) {
    /**
     * Sums both lists; the background is not counted as content.
     */
    fun contentCount(): Int {
        return rasters.size + texts.size
    }

    fun hasContent(): Boolean {
        return rasters.size + texts.size > 0
    }
}
