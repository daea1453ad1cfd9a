/*
 * Serves a drawable resource through the ImageProvider interface. The resource entry name is
 * resolved once at construction and used as the identifier. fetchImage inflates the resource as a
 * vector drawable, sets it on the target synchronously, and then reports completion.
 */
package com.tallevan.core.ui.edit.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

@Keep
public final class ImageSourceImageProvider extends ImageProvider {
    private final Context context;
    private final int drawableId;
    private final String imageIdentifier;

    public ImageSourceImageProvider(Context context, int drawableId) {
        super("", "", false, false);
        this.context = context;
        this.drawableId = drawableId;
        // getResourceEntryName throws Resources.NotFoundException for an unknown id, so an invalid
        // drawableId fails here rather than at fetch time.
        this.imageIdentifier = context.getResources().getResourceEntryName(drawableId);
    }

    @Override // com.tallevan.core.ui.edit.utils.ImageProvider
    public ImageSourceImageProvider copy() {
        // Builds a fresh instance from the same context and id, so the entry name is looked up
        // again.
        return new ImageSourceImageProvider(this.context, this.drawableId);
    }

    @Override // com.tallevan.core.ui.edit.utils.ImageProvider
    public void fetchImage(ImageView target, View view, ImageProvider.LoadCallback callback) {
        // Resolves the drawable through the target view's own resources, not the stored context.
        target.setImageDrawable(VectorDrawableCompat.create(target.getContext().getResources(), this.drawableId, null));
        // The callback is optional; when given, it runs before fetchImage returns because loading
        // is synchronous.
        if (callback != null) {
            callback.onLoaded(this);
        }
    }

    @Override // com.tallevan.core.ui.edit.utils.ImageProvider
    public String getImageIdentifier() {
        return this.imageIdentifier;
    }
}
