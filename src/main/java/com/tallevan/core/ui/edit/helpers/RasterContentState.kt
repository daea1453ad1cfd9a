/*
 * Holds a layer's raster adjustments: per-channel color, brightness, hue, alpha, a blend mode and
 * a 20-float color matrix. Equality and hashing cover the matrix contents, so two states with the
 * same numbers compare equal.
 */
package com.tallevan.core.ui.edit.helpers

import android.graphics.ColorMatrix
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Keep stops the shrinker from stripping or renaming this class, since Gson reads and writes its
 * fields by reflection.
 */
@Keep
data class RasterContentState(
    var red: Int = 100,
    var green: Int = 100,
    var blue: Int = 100,
    var brightness: Int = 100,
    var hue: Int = 0,
    var alpha: Int = 200,
    var blendingMode: BlendingMode = BlendingMode.NORMAL,
    var colorArray: FloatArray = ColorMatrix().array
) {

    /**
     * Gson reads and writes each mode by the string in its annotation, not by the constant name.
     * Changing a string means saved states holding the old string no longer map to that mode.
     */
    enum class BlendingMode {
        @JsonName("normal")
        NORMAL,
        @JsonName("multiply")
        MULTIPLY,
        @JsonName("overlay")
        OVERLAY,
        @JsonName("screen")
        SCREEN,
        @JsonName("darken")
        DARKEN,
        @JsonName("lighten")
        LIGHTEN,
        @JsonName("color dodge")
        COLOR_DODGE,
        @JsonName("soft light")
        SOFT_LIGHT,
        @JsonName("hard light")
        HARD_LIGHT,
        @JsonName("difference")
        DIFFERENCE,
        @JsonName("exclusion")
        EXCLUSION,
        @JsonName("color_burn")
        COLOR_BURN,
    }

    /**
     * Every mode except NORMAL counts as a blend filter; for example, MULTIPLY gives true.
     */
    fun hasBlendFilter(): Boolean = blendingMode != BlendingMode.NORMAL

    fun setColorMatrix(colorMatrix: ColorMatrix) {
        colorArray = colorMatrix.array
    }

    // The color array is compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RasterContentState

        if (red != other.red) return false
        if (green != other.green) return false
        if (blue != other.blue) return false
        if (brightness != other.brightness) return false
        if (hue != other.hue) return false
        if (alpha != other.alpha) return false
        if (blendingMode != other.blendingMode) return false
        if (!colorArray.contentEquals(other.colorArray)) return false

        return true
    }

    /**
     * Mixes the fields in the same order that equals checks them and hashes the array by content,
     * so states that are equal also hash the same.
     */
    override fun hashCode(): Int {
        var result = red
        result = 31 * result + green
        result = 31 * result + blue
        result = 31 * result + brightness
        result = 31 * result + hue
        result = 31 * result + alpha
        result = 31 * result + blendingMode.hashCode()
        result = 31 * result + colorArray.contentHashCode()
        return result
    }

}
