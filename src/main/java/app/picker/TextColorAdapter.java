/*
 * Shows a list of text colors as round swatches in a RecyclerView and tracks one selected color.
 * onCreateViewHolder builds a holder that shares the adapter's listener, and onBindViewHolder
 * gives it an item to draw. Every item is drawn as a ringed circle bitmap; no item gets a
 * checkerboard. A click stores the item in the adapter's selectedItem, marks the view, and
 * notifies the listener. onViewAttachedToWindow compares each attaching holder's item with that
 * field to set its selected and clickable flags.
 */
package app.picker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import app.ui.binding.FrameImageBinding;
import imageloader.Dimens;

/**
 * RecyclerView adapter class for text color items
 */
public final class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.TextColorViewHolder> {
    private final List<TextColorItem> colors;
    /**
     * Matched with equals, which for these items compares only the color value.
     */
    private TextColorItem selectedItem;
    private final OnTextColorSelectedListener callback;

    public interface OnTextColorSelectedListener {
        void onColorSelected(final TextColorItem item);
    }

    public TextColorAdapter(List<TextColorItem> colorList, TextColorItem selectedColor, OnTextColorSelectedListener callback) {
        this.colors = colorList;
        this.selectedItem = selectedColor;
        this.callback = callback;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull TextColorViewHolder holder) {
        // Runs on every attach, so a recycled holder shows the selection current at that moment.
        this.updateSelectionState(holder);
    }


    /**
     * Returns the position of the first item with the given color, or -1; with duplicate colors
     * the earliest one wins.
     */
    public final int indexOfColor(int color) {
        int index = 0;
        for (TextColorItem obj : colors) {
            if (obj.getColor() == color) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull TextColorViewHolder holder, int position) {
        TextColorItem item = colors.get(position);
        holder.bind(item);
    }

    @NonNull
    @Override
    public TextColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the root view take layout params
        // suited to the RecyclerView.
        FrameImageBinding binding = FrameImageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new TextColorViewHolder(binding, callback);
    }

    public void updateSelectionState(@NonNull TextColorViewHolder holder) {
        if (Objects.equals(holder.getBoundItem(), selectedItem)) {
            // The selected swatch is made unclickable so a repeated tap on it does not reach the
            // listener.
            holder.itemView.setClickable(false);
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setClickable(true);
            holder.itemView.setSelected(false);
        }
    }

    /**
     * Only stores the item; views already shown keep their flags until updateSelectionState runs
     * for them.
     */
    public final void setSelectedItem(TextColorItem item) {
        selectedItem = item;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public static final class TextColorItem {
        private final int color;

        public TextColorItem(int color) {
            this.color = color;
        }

        public final int getColor() {
            return this.color;
        }

        /**
         * Two items are equal exactly when their color ints match, so duplicates in the list all
         * count as selected.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof TextColorItem)) {
                return false;
            }
            return this.color == ((TextColorItem) obj).color;
        }

        public int hashCode() {
            return Integer.hashCode(this.color);
        }

        public String toString() {
            return "TextColorItem(color=" + this.color + ')';
        }
    }

    public final class TextColorViewHolder extends RecyclerView.ViewHolder {
        private TextColorItem boundItem;
        private final FrameImageBinding binding;
        private final TextColorAdapter.OnTextColorSelectedListener callback;

        public TextColorViewHolder(FrameImageBinding binding, TextColorAdapter.OnTextColorSelectedListener onColorSelectedListener) {
            super(binding.getRoot());
            this.binding = binding;
            this.callback = onColorSelectedListener;
        }

        /** Draws a white circle with a slightly smaller circle of the item's color on top. */
        private Bitmap createSwatchBitmap(Resources resources, TextColorItem textColorItem) {
            int size = (int) resources.getDimension(Dimens.swatchSize);
            float borderWidth = resources.getDimension(Dimens.borderWidth);
            float center = ((float) size) / 2.0f;
            // Worked example: a 40px swatch with a 4px border gives center 20, a white radius of
            // 14 and a color radius of 13. That leaves a 1px white ring inside a 6px transparent
            // margin.
            float radius = center - (borderWidth * 1.5f);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(center, center, radius, paint);
            paint.setColor(textColorItem.getColor());
            canvas.drawCircle(center, center, radius - 1.0f, paint);
            return bitmap;
        }

        public final void bind(TextColorItem textColorItem) {
            this.boundItem = textColorItem;
            AppCompatImageView appCompatImageView = this.binding.imageView;
            Resources resources = this.itemView.getResources();
            appCompatImageView.setImageBitmap(createSwatchBitmap(resources, textColorItem));

            final TextColorItem colorItem = textColorItem;
            final TextColorAdapter adapter = TextColorAdapter.this;
            final TextColorViewHolder holder = this;

            // The adapter's selection is set before the callback fires, so a listener that reads
            // the adapter already sees the new color.
            this.itemView.setOnClickListener(view -> {
                adapter.setSelectedItem(holder.boundItem);

                holder.itemView.setSelected(true);
                holder.itemView.setClickable(false);
                holder.callback.onColorSelected(colorItem);
            });
        }

        public final TextColorItem getBoundItem() {
            return this.boundItem;
        }
    }
}
