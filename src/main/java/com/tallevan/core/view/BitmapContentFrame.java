/*
 * Draws one fixed bitmap stretched over the whole canvas of a frame layout, keeping the listener
 * and screen-size behavior of its ListenerFrameLayout parent.
 */
package com.tallevan.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public final class BitmapContentFrame extends ListenerFrameLayout {

    private final Bitmap contentBitmap;

    private final Rect destRect;

    public final Bitmap getContentBitmap() {
        return this.contentBitmap;
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        // One Rect is reused across draws, so no object is allocated per frame; the null source
        // rectangle scales the whole bitmap into it.
        this.destRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(this.contentBitmap, null, this.destRect, null);
    }

    public BitmapContentFrame(Context context, Bitmap contentBitmap) {
        super(context, null, 0);
        this.contentBitmap = contentBitmap;
        this.destRect = new Rect();
    }
}
