/*
 * One image item in a project: its Content position, RasterContentView parameters, and identifier,
 * source name and file path strings.
 */
package com.tallevan.core.model.projects.model

import androidx.annotation.Keep

import com.tallevan.core.view.RasterContentView

@Keep
data class RasterContent(
    override val position: OnScreenPosition,
    val params: RasterContentView.Params,
    val imageIdentifier: String,
    val sourceName: String,
    val filePath: String
) : Content
