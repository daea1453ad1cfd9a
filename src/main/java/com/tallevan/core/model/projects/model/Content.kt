/*
 * Declares one read-only position; @Keep stops code shrinking from removing or renaming it.
 */
package com.tallevan.core.model.projects.model

import androidx.annotation.Keep

@Keep
interface Content {
    val position: OnScreenPosition
}
