/*
 * Shows the first list item as a preview row. bind stores the item and sets a bitmap snapshot of
 * its view, centred inside the image. The adapter wires taps on the row: its listener reads
 * getCallback and calls onReplaceClick.
 */
package app.content;

import app.image.ViewBitmapCapturer;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.ItemCloseTitleBinding;

public final class ContentPreviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ChooseListener callback;
    private final ImageView preview;
    private final ItemCloseTitleBinding binding;
    public ContentItem content;


    public final ChooseListener getCallback() {
        return this.callback;
    }

    public final void setContent(ContentItem contentItem) {
        this.content = contentItem;
    }

    public interface ChooseListener {
        void onReplaceClick();
    }

    public ContentPreviewViewHolder(ItemCloseTitleBinding binding, ChooseListener callback) {
        super(binding.getRoot());
        this.binding = binding;
        this.callback = callback;
        this.preview = binding.iconView;
    }

    public final void bind(ContentItem contentItem) {
        setContent(contentItem);
        // The snapshot is taken at bind time, so changes to the view appear only after the row is
        // bound again.
        Bitmap bitmapCapture = new ViewBitmapCapturer(contentItem.getView()).capture();
        this.preview.setImageBitmap(bitmapCapture);
        this.preview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public void onClick(View view){
    }
}
