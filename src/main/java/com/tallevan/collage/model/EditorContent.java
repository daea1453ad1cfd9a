/*
 * Holds one process-wide map from group names to arrays of raster resource ids; getRasterContent
 * returns that live map, not a copy.
 */
package com.tallevan.collage.model;

import java.util.HashMap;
import java.util.Map;

public final class EditorContent {
    public static final EditorContent INSTANCE = new EditorContent();
    private static final Map<String, int[]> RASTER_CONTENT = new HashMap<>();

    private EditorContent() {
    }

    public final Map<String, int[]> getRasterContent() {
        return RASTER_CONTENT;
    }
}
