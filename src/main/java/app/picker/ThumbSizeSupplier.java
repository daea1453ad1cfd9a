/*
 * Supplies the thumbnail size in whole pixels from the thumbSize dimension, reading the held
 * context's resources each time invoke runs.
 */
package app.picker;

import android.content.Context;

import imageloader.Dimens;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ThumbSizeSupplier extends Lambda<Integer> implements Function0<Integer> {
    final Context context;

    ThumbSizeSupplier(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public final Integer invoke() {
        return this.context.getResources().getDimensionPixelSize(Dimens.thumbSize);
    }
}
