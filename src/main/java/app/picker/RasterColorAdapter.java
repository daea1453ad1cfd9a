/*
 * Shows a list of color items as round swatches in a RecyclerView and tracks one selected item.
 * onCreateViewHolder builds a holder that shares the adapter's listener, and onBindViewHolder
 * hands it an item. The holder then draws either a checkerboard for the default item or a ringed
 * circle bitmap. A click writes the holder's item into the adapter's selectedItem and reports it
 * to the listener. onViewAttachedToWindow reads that shared field to set the selected and
 * clickable flags of each view as it attaches.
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
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import app.ui.binding.FramePhotoBinding;
import imageloader.Dimens;
import imageloader.Drawables;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A [RecyclerView.Adapter] for raster color items
 */
public final class RasterColorAdapter extends RecyclerView.Adapter<RasterColorAdapter.RasterColorViewHolder> {
    private final List<RasterColorItem> colors;
    /**
     * Matched with equals, so any item with the same color and default flag counts as selected,
     * not just this instance.
     */
    private RasterColorItem selectedItem;
    private final OnColorSelectedListener callback;

    public interface OnColorSelectedListener {
        void onColorSelected(final RasterColorItem colorItem);
    }

    public RasterColorAdapter(List<RasterColorItem> colorList, RasterColorItem selectedColor, OnColorSelectedListener callback) {
        this.colors = colorList;
        this.selectedItem = selectedColor;
        this.callback = callback;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RasterColorViewHolder holder) {
        // Selection state is worked out here rather than in bind, so a holder shows the current
        // selectedItem each time it is attached again.
        updateSelectionState(holder);
    }


    /**
     * Returns the position of the first item whose color matches, or -1 if none does. The default
     * flag is ignored, so if a default item and a plain item share a color, whichever comes first
     * wins.
     */
    public final int indexOfColor(int color) {
        int index = 0;
        for (RasterColorItem obj : colors) {
            if (obj.getColor() == color) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RasterColorViewHolder holder, int position) {
        RasterColorItem item = colors.get(position);
        holder.bind(item);
    }

    @NonNull
    @Override
    public RasterColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FramePhotoBinding binding = FramePhotoBinding.inflate(LayoutInflater.from(parent.getContext()));
        return new RasterColorViewHolder(binding, this.callback);
    }

    public void updateSelectionState(@NonNull RasterColorViewHolder holder) {
        // Objects.equals also lets a null selectedItem match a holder whose boundItem is still
        // null.
        if (Objects.equals(holder.getBoundItem(), this.selectedItem)) {
            // The selected swatch is made unclickable, so tapping it again does not fire the
            // listener a second time.
            holder.itemView.setClickable(false);
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setClickable(true);
            holder.itemView.setSelected(false);
        }
    }

    /**
     * Only stores the item; views already on screen keep their flags until updateSelectionState
     * runs for them.
     */
    public final void setSelectedItem(RasterColorItem item) {
        selectedItem = item;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public final class RasterColorViewHolder extends RecyclerView.ViewHolder {
        private RasterColorItem boundItem;
        private final FramePhotoBinding binding;
        private final RasterColorAdapter.OnColorSelectedListener callback;

        public RasterColorViewHolder(FramePhotoBinding framePhotoBinding, RasterColorAdapter.OnColorSelectedListener onColorSelectedListener) {
            super(framePhotoBinding.getRoot());
            this.binding = framePhotoBinding;
            this.callback = onColorSelectedListener;
        }

        /** Draws a white circle with a slightly smaller circle of the item's color on top. */
        private Bitmap createSwatchBitmap(Resources resources, RasterColorItem rasterColorItem) {
            // Worked example: a 48px swatch with a 2px border gives center 24, a white radius of
            // 21 and a color radius of 20. That leaves a 1px white ring and a 3px transparent
            // margin.
            int size = (int) resources.getDimension(Dimens.swatchSize);
            float borderWidth = resources.getDimension(Dimens.borderWidth);
            float center = ((float) size) / 2.0f;
            float radius = center - (borderWidth * 1.5f);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(center, center, radius, paint);
            paint.setColor(rasterColorItem.getColor());
            canvas.drawCircle(center, center, radius - 1.0f, paint);
            return bitmap;
        }

        public final void bind(RasterColorItem rasterColorItem) {
            this.boundItem = rasterColorItem;
            // Default items get the checkerboard drawable instead of a drawn swatch.
            if (rasterColorItem.isDefaultColor()) {
                AppCompatImageView imageView = this.binding.imageView;
                imageView.setImageDrawable(ResourcesCompat.getDrawable(imageView.getResources(), Drawables.checkerboard, null));
            } else {
                AppCompatImageView imageView = this.binding.imageView;
                Resources resources = this.itemView.getResources();
                imageView.setImageBitmap(createSwatchBitmap(resources, rasterColorItem));
            }
            final RasterColorItem colorItem = rasterColorItem;
            final RasterColorAdapter adapter = RasterColorAdapter.this;
            final RasterColorViewHolder holder = this;
            // The adapter's selection is updated before the callback runs, so a listener that
            // reads the adapter sees the new item.
            this.itemView.setOnClickListener(view -> {
                adapter.setSelectedItem(holder.boundItem);
                holder.itemView.setSelected(true);
                holder.itemView.setClickable(false);
                holder.callback.onColorSelected(colorItem);
            });
        }

        public final RasterColorItem getBoundItem() {
            return this.boundItem;
        }
    }

    public static final class RasterColorItem {
        private final int color;
        private final boolean isDefault;

        public RasterColorItem(int color, boolean isDefault) {
            this.color = color;
            this.isDefault = isDefault;
        }

        public RasterColorItem(int color, boolean isDefault, int mask, DefaultConstructorMarker marker) {
            // When bit 2 of mask is set, isDefault is forced to false whatever was passed. For
            // example, mask 2 with true gives a non-default item, while mask 0 keeps true.
            this(color, (mask & 2) != 0 ? false : isDefault);
        }

        public final int getColor() {
            return this.color;
        }

        public final boolean isDefaultColor() {
            return this.isDefault;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof RasterColorItem)) {
                return false;
            }
            RasterColorItem rasterColorItem = (RasterColorItem) obj;
            return this.color == rasterColorItem.color && this.isDefault == rasterColorItem.isDefault;
        }

        public int hashCode() {
            // Example: color 5 with the default flag hashes to 5*31+1 = 156, and the same color
            // without the flag hashes to 155.
            int result = Integer.hashCode(this.color) * 31;
            return result + (this.isDefault ? 1 : 0);
        }

        public String toString() {
            return "RasterColorItem(color=" + this.color + ", default=" + this.isDefault + ')';
        }
    }
}
