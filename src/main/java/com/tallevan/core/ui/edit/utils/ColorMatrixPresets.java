/*
 * Supplies preset 4x5 color matrices as new 20-element float arrays, one per call, so a caller can
 * change the returned array without affecting later calls. Each row of five gives one output
 * channel (red, green, blue, alpha) as weights on R, G, B, A plus a constant offset in the fifth
 * column.
 */
package com.tallevan.core.ui.edit.utils;

/** Preset 4x5 color matrices. */
public final class ColorMatrixPresets {
    public final float[] warmFilterMatrix() {
        return new float[]{1.0f, 0.0f, 0.0f, 0.0f, 104.0f, 0.0f, 1.0f, 0.0f, 0.0f, 77.0f, 0.0f, 0.0f, 1.0f, 0.0f, 90.0f, 0.0f, 0.0f, 0.0f, 0.6f, 0.0f};
    }

    public final float[] coolFilterMatrix() {
        return new float[]{1.0f, 0.0f, 0.0f, 0.0f, 21.0f, 0.0f, 1.0f, 0.0f, 0.0f, 41.0f, 0.0f, 0.0f, 1.0f, 0.0f, 55.0f, 0.0f, 0.0f, 0.0f, 0.9f, 0.0f};
    }

    /**
     * Each color row adds 0.1 of alpha plus an offset; for an opaque pixel (A = 255), red becomes
     * R + 25.5 + 35 = R + 60.5 before clamping.
     */
    public final float[] fadeMatrix() {
        return new float[]{1.0f, 0.0f, 0.0f, 0.1f, 35.0f, 0.0f, 1.0f, 0.0f, 0.1f, 50.0f, 0.0f, 0.0f, 1.0f, 0.1f, 55.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    }

    /**
     * All color weights and offsets are zero, so R, G and B become 0 and only alpha survives,
     * scaled to 0.3 of its input.
     */
    public final float[] dimMatrix() {
        return new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.3f, 0.0f};
    }

    public final float[] coolFadeMatrix() {
        return new float[]{1.0f, 0.0f, 0.0f, 0.1f, 113.0f, 0.0f, 1.0f, 0.0f, 0.1f, 66.0f, 0.0f, 0.0f, 1.0f, 0.1f, 90.0f, 0.0f, 0.0f, 0.0f, 0.3f, 0.0f};
    }

    public final float[] brightenMatrix() {
        return new float[]{1.0f, 0.0f, 0.0f, 0.0f, 52.0f, 0.0f, 1.0f, 0.0f, 0.0f, 89.0f, 0.0f, 0.0f, 1.0f, 0.0f, 121.0f, 0.0f, 0.0f, 0.0f, 0.9f, 0.0f};
    }

    /**
     * Returns the same values as warmFilterMatrix.
     */
    public final float[] warmGlowMatrix() {
        return new float[]{1.0f, 0.0f, 0.0f, 0.0f, 104.0f, 0.0f, 1.0f, 0.0f, 0.0f, 77.0f, 0.0f, 0.0f, 1.0f, 0.0f, 90.0f, 0.0f, 0.0f, 0.0f, 0.6f, 0.0f};
    }
}
