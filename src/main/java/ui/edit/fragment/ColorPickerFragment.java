/*
 * Shows a horizontal list of colours read from an asset, one colour string per line, and reports
 * the user's pick to a ColorSelectListener. withSelectedColor sets the starting colour before the
 * view exists. onViewCreated loads the colours, picks the current item, builds a TextColorAdapter
 * with this fragment as its listener, adds spacing and posts a scroll to that item. When the
 * adapter reports a pick, onColorSelected clears the selected state on the previous colour's row
 * and forwards the new colour.
 */
package ui.edit.fragment;

import app.picker.TextColorAdapter;

import app.ui.binding.RecyclerViewBinding;

import imageloader.DimensionIds;
import imageloader.LayoutIds;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

import logging.ErrorLog;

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

/**
 * Horizontal list of colours read from the "fill_bg_colors" asset. selectedColor holds a colour
 * value, not a list position: it is compared with item colours and passed to the callback
 * unchanged.
 */
public final class ColorPickerFragment extends BaseFragment implements TextColorAdapter.OnTextColorSelectedListener {
   private TextColorAdapter adapter;
   private int selectedColor;
   private RecyclerViewBinding binding;
   private final ColorPickerFragment.ColorSelectListener callback;
   /**
    * Returned by getLayoutId, while onCreateView inflates RecyclerViewBinding on its own.
    */
   private final int layoutId;

   public ColorPickerFragment(ColorPickerFragment.ColorSelectListener callback) {
      this.callback = callback;
      this.layoutId = LayoutIds.fragmentColorPicker;
   }

   /**
    * Returns an empty list if the asset cannot be opened. If a line fails Color.parseColor, the
    * loop stops, the error is logged and the items parsed so far are returned.
    */
   private final List loadColors() {
      ArrayList colors = new ArrayList();

      BufferedReader reader;
      try {
         AssetManager assets = this.requireActivity().getAssets();
         InputStream stream = assets.open("fill_bg_colors");
         reader = new BufferedReader(new InputStreamReader(stream));
      } catch (Exception e) {
         ErrorLog.INSTANCE.logError(e, "Error loading text color picker colors.");
         return colors;
      }

      try {
         try {
            for (String line : TextStreamsKt.readLines(reader)) {
               // The dark default colour is always shown first.
               if (line.equals("#0D0D0D")) {
                  int color = Color.parseColor(line);
                  colors.add(0, new TextColorAdapter.TextColorItem(color));
               } else {
                  int color = Color.parseColor(line);
                  colors.add(new TextColorAdapter.TextColorItem(color));
               }
            }
         } catch (Throwable readError) {
            // closeFinally closes the reader and attaches any close failure to readError; the
            // rethrow then reaches the outer catch and is logged.
            CloseableKt.closeFinally(reader, readError);
            throw readError;
         }

         // On the normal path the reader is closed with no pending error.
         CloseableKt.closeFinally(reader, null);
      } catch (Exception e) {
         ErrorLog.INSTANCE.logError(e, "Error loading text color picker colors.");
      }

      return colors;
   }

   private static final void selectCurrentColor(ColorPickerFragment fragment, List colorList, TextColorAdapter.TextColorItem currentItem) {
      // binding is set in onCreateView; reading it before then throws
      // NullPointerException.
      fragment.binding.recyclerView.scrollToPosition(colorList.indexOf(currentItem));
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      RecyclerViewBinding inflated = RecyclerViewBinding.inflate(inflater, container, false);
      this.binding = inflated;
      return inflated.getRoot();
   }

   @Override
   protected int getLayoutId() {
      return this.layoutId;
   }

   @Override
   public void onColorSelected(TextColorAdapter.TextColorItem item) {
      RecyclerView recyclerView = this.binding.recyclerView;
      // Finds the row of the previous colour. The holder is null when that row is not laid out,
      // and then nothing is reset.
      RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(this.adapter.indexOfColor(this.selectedColor));
      if (holder != null) {
         holder.itemView.setSelected(false);
         holder.itemView.setClickable(true);
      }

      this.selectedColor = item.getColor();
      // The new colour is stored before the callback, so the next pick clears this row.
      this.callback.onTextColorSelected(this.selectedColor);
   }

   /**
    * Returns this so it can be chained. It only affects the starting item if called before
    * onViewCreated.
    */
   public final ColorPickerFragment withSelectedColor(int color) {
      this.selectedColor = color;
      return this;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Picks the item whose colour equals selectedColor, or else the first item.
      List colorList = this.loadColors();
      Iterator iterator = colorList.iterator();

      Object found;
      while(true) {
         if (iterator.hasNext()) {
            Object element = iterator.next();
            TextColorAdapter.TextColorItem item = (TextColorAdapter.TextColorItem)element;
            if (item.getColor() != this.selectedColor) {
               continue;
            }

            found = element;
            break;
         }

         found = null;
         break;
      }

      TextColorAdapter.TextColorItem currentItem = (TextColorAdapter.TextColorItem)found;
      if (currentItem == null) {
         // The fallback needs at least one colour: with an empty list, get(0) throws
         // IndexOutOfBoundsException.
         currentItem = (TextColorAdapter.TextColorItem)colorList.get(0);
      }

      this.adapter = new TextColorAdapter(colorList, currentItem, this);
      RecyclerView recyclerView = this.binding.recyclerView;
      recyclerView.setAdapter(this.adapter);
      recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
      RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
         @Override
         public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Both dimensions are read on every call; getDimension gives pixels, and the int cast
            // truncates them.
            int horizontalSpacing = (int)recyclerView.getResources().getDimension(DimensionIds.spacing);
            int edgePadding = (int)recyclerView.getResources().getDimension(DimensionIds.edgePadding);
            int position = parent.getChildAdapterPosition(view);
            // The first and last items get extra padding at the edges of the list.
            if (position == 0) {
               // With spacing 8 and edgePadding 4, the first item gets 24 on both sides. The last
               // gets 24 on its right only, and its left stays at the 0 the rect starts with. In a
               // one-item list the first branch wins.
               outRect.left = outRect.right = (horizontalSpacing + edgePadding) * 2;
            } else if (position == state.getItemCount() - 1) {
               outRect.right = (horizontalSpacing + edgePadding) * 2;
            } else {
               outRect.left = horizontalSpacing;
               outRect.right = horizontalSpacing;
            }
         }
      };
      recyclerView.addItemDecoration(decoration);
      TextColorAdapter.TextColorItem selectedItem = currentItem;
      // Posted so the scroll runs after adapter and layout manager are attached. selectedItem
      // copies currentItem into an effectively final variable for the lambda.
      this.binding.recyclerView.post(() -> {
         selectCurrentColor(this, colorList, selectedItem);
      });
   }

   public interface ColorSelectListener {
      void onTextColorSelected(int color);
   }
}
