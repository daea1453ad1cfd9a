/*
 * Holds immutable text styling values, defaulting to 1.0 line spacing and alpha, zero for the
 * other numbers and colors, no capitalization change and no decorations.
 */
package com.tallevan.core.ui.helpers

import androidx.annotation.Keep

@Keep
data class TextContentState(
    val lineSpacing: Float = 1.0f,
    val letterSpacing: Float = 0.0f,
    val pathRadius: Float = 0f,
    val strokeWidth: Float = 0f,
    val strokeColor: Int = 0,
    val bgColor:Int = 0,
    val alpha: Float = 1.0f,
    val cap: Capitalization = Capitalization.NONE,
    val lineThrough: Boolean = false,
    val underline: Boolean = false
) {
    @Keep
    enum class Capitalization {
        NONE,
        ALL_UPPER_CASE,
        FIRST_UPPER_CASE,
        ALL_LOWER_CASE
    }
}
