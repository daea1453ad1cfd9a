/*
 * One text item in a project: its Content position plus TextContentView parameters.
 */
package com.tallevan.core.model.projects.model

import androidx.annotation.Keep

import com.tallevan.core.view.TextContentView

@Keep
data class TextContent(
    override val position: OnScreenPosition,
    val params: TextContentView.Params
) : Content
