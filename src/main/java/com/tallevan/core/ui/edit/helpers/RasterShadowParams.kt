/*
 * Holds shadow settings; a shadow is visible only when size is above 0, and hasChanges means some
 * field differs from the defaults.
 */
package com.tallevan.core.ui.edit.helpers

import androidx.annotation.Keep

@Keep
data class RasterShadowParams(
    var size: Int = 0,
    var blur: Int = 1250,
    var opacity: Int = 50,
    var angle: Int = 135
) {
    val visible: Boolean
        get() = size > 0

    val hasChanges: Boolean
        get() = this != RasterShadowParams()
}
