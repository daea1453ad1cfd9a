/*
 * Shows a horizontal row of fill colors, an entry of color 0 followed by one per line of the
 * fill_bg_colors asset, marks the color given to withColor, and reports each pick to a
 * ColorChangeListener. onViewCreated loads the items, picks the current one, attaches the adapter,
 * layout manager and spacing, then posts a scroll to it. selectedColor is shared: onViewCreated
 * matches against it, and onColorSelected uses it to reset the previous row before storing the new
 * color. withColor affects the initial selection only if called before onViewCreated.
 */
package editor;

import app.picker.RasterColorAdapter;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.ui.binding.RecyclerBinding;

import imageloader.Dimens;
import imageloader.LayoutIds;

import ui.edit.fragment.BaseFragment;

public final class ColorPickerFragment extends BaseFragment implements RasterColorAdapter.OnColorSelectedListener {
    private RasterColorAdapter adapter;
    private RecyclerBinding binding;
    private final ColorChangeListener callback;
    private final int layoutId;
    private int selectedColor;
    private final RecyclerView.ItemDecoration spacingDecoration;

    public ColorPickerFragment(ColorChangeListener callback) {
        this.callback = callback;
        this.layoutId = LayoutIds.fillColorLayout;
        // -1 is opaque white as an ARGB int, so without withColor the first white line in the
        // asset is selected, or the color 0 entry if there is none.
        this.selectedColor = -1;
        this.spacingDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The first item gets (spacing + margin) * 2 on both sides; for example, spacing 4
                // and margin 8 give 24 px. The last item gets that on the right only, and its
                // left offset stays 0.
                int spacing = (int) ColorPickerFragment.this.getResources().getDimension(Dimens.colorItemSpacing);
                int margin = (int) ColorPickerFragment.this.getResources().getDimension(Dimens.colorItemMargin);
                int position = parent.getChildAdapterPosition(view);
                // With a single item, this branch takes precedence over the last-item branch.
                if (position == 0) {
                    outRect.left = (spacing + margin) * 2;
                    outRect.right = outRect.left;
                } else if (position == state.getItemCount() - 1) {
                    outRect.right = (spacing + margin) * 2;
                } else {
                    outRect.left = spacing;
                    outRect.right = spacing;
                }
            }
        };
    }

    private final List loadColorItems() {
        try {
            List colorList = new ArrayList<>();
            // This entry keeps the list non-empty, so the fallback get(0) in onViewCreated always
            // has an item.
            colorList.add(new RasterColorAdapter.RasterColorItem(0, true));
            AssetManager assets = this.requireContext().getAssets();
            InputStream stream = assets.open("fill_bg_colors");
            InputStreamReader streamReader = new InputStreamReader(stream);
            BufferedReader reader = new BufferedReader(streamReader);
            try {
                Iterator lines = kotlin.io.TextStreamsKt.lineSequence(reader).iterator();
                while (lines.hasNext()) {
                    // Each line must be a string Color.parseColor accepts, such as #RRGGBB; a line
                    // it rejects throws and aborts the whole load.
                    int color = Color.parseColor((String) lines.next());
                    colorList.add(new RasterColorAdapter.RasterColorItem(color, false, 2, null));
                }
            } catch (Throwable e) {
                // On failure the reader is closed with the error as cause, then the error
                // propagates.
                try {
                    throw e;
                } finally {
                    kotlin.io.CloseableKt.closeFinally(reader, e);
                }
            }
            kotlin.io.CloseableKt.closeFinally(reader, null);
            return colorList;
        } catch (Throwable thrown) {
            // A checked IOException from opening the asset leaves through the unchecked rethrow,
            // so callers see it without a throws clause.
            throw rethrowUnchecked(thrown);
        }
    }

    private final void scrollToItem(List colorList, RasterColorAdapter.RasterColorItem currentItem) {
        // currentItem comes from colorList, so indexOf returns its index, or that of an earlier
        // equal item.
        this.binding.recyclerView.scrollToPosition(colorList.indexOf(currentItem));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = RecyclerBinding.inflate(inflater, container, false);
        return this.binding.getRoot();
    }

    @Override
    protected int getLayoutId() {
        return this.layoutId;
    }

    public final ColorPickerFragment withColor(int color) {
        this.selectedColor = color;
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final List colorList = this.loadColorItems();
        ArrayList matchingItems = new ArrayList<>();
        Iterator iterator = colorList.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();
            // Compares whole ARGB ints, so colors differing only in alpha do not match.
            if (((RasterColorAdapter.RasterColorItem) element).getColor() == this.selectedColor) {
                matchingItems.add(element);
            }
        }

        // The first match wins; with none, index 0 is used, so selectedColor -1 with no white line
        // selects the color 0 entry.
        final RasterColorAdapter.RasterColorItem currentItem = (RasterColorAdapter.RasterColorItem) (!matchingItems.isEmpty() ? matchingItems.get(0) : colorList.get(0));
        this.adapter = new RasterColorAdapter(colorList, currentItem, this);
        RecyclerView recyclerView = this.binding.recyclerView;
        recyclerView.setAdapter(this.adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(this.spacingDecoration);
        // Posting defers the scroll until after this setup has returned on the main thread.
        recyclerView.post(() -> scrollToItem(colorList, currentItem));
    }

    @Override
    public void onColorSelected(RasterColorAdapter.RasterColorItem item) {
        RecyclerView recyclerView = this.binding.recyclerView;
        // The previous selectedColor locates the old row; the lookup returns null when that row
        // has no bound view holder, such as when it is scrolled off screen, and the reset is then
        // skipped.
        RecyclerView.ViewHolder previousHolder = recyclerView.findViewHolderForAdapterPosition(this.adapter.indexOfColor(this.selectedColor));
        if (previousHolder != null) {
            previousHolder.itemView.setSelected(false);
            previousHolder.itemView.setClickable(true);
        }

        // Updated before notifying, so the next selection resets this row.
        this.selectedColor = item.getColor();
        this.callback.onColorChanged(item.getColor());
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface ColorChangeListener {
        void onColorChanged(int color);
    }
}
