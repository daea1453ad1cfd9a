/*
 * Describes a project's background image: its URI, rotation, mirroring and crop, plus a mutable,
 * nullable cropFactors.
 */
package com.tallevan.core.model.projects.model

import android.graphics.RectF

import androidx.annotation.Keep

@Keep
data class Background(
    val uri: String,
    val initialVerticalOrientation: Boolean,
    val rotation: Float,
    val mirror: Boolean,
    val crop: RectF,
    var cropFactors: RectF?
)
