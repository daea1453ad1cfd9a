/*
 * Base for fragments that show a horizontal thumbnail list. onCreateView inflates
 * RecyclerPairBinding, and onViewCreated finds the list, attaches a lazily built horizontal
 * LinearLayoutManager and attaches the adapter returned by createAdapter. selectIndex then marks a
 * position in the adapter and scrolls to it. The layout manager is built once per fragment and
 * reused when the view is recreated, so onViewCreated must detach it from the previous list before
 * giving it to the new one.
 */
package ui.edit.fragment;

import app.picker.BaseThumbnailAdapter;

import app.ui.binding.RecyclerPairBinding;

import imageloader.ResourceIds;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerFragment extends BaseFragment {
   private BaseThumbnailAdapter adapter;
   private RecyclerPairBinding binding;
   private RecyclerView recyclerView;
   /**
    * Built on first use from the application context, so it lives as long as the fragment rather
    * than the view.
    */
   private final Lazy layoutManagerLazy;
   /**
    * Holds -1 until selectIndex is first called.
    */
   private int selectedPosition;

   public BaseRecyclerFragment() {
      final class LayoutManagerProvider extends Lambda implements Function0 {
         LayoutManagerProvider() {
            super(0);
         }

         @Override
         public final LinearLayoutManager invoke() {
            return new LinearLayoutManager(BaseRecyclerFragment.this.getAppContext(), LinearLayoutManager.HORIZONTAL, false);
         }
      }

      this.layoutManagerLazy = LazyKt.lazy(new LayoutManagerProvider());
      this.selectedPosition = -1;
   }

   private static final void scrollToSelected(BaseRecyclerFragment fragment, int position) {
      fragment.getLayoutManager().scrollToPositionWithOffset(position, 0);
   }

   protected abstract BaseThumbnailAdapter createAdapter();

   protected final BaseThumbnailAdapter getAdapter() {
      return this.adapter;
   }

   protected final RecyclerPairBinding getBinding() {
      RecyclerPairBinding currentBinding = this.binding;
      // Throws if called before onCreateView has set the binding.
      Intrinsics.checkNotNull(currentBinding);
      return currentBinding;
   }

   protected final LinearLayoutManager getLayoutManager() {
      return (LinearLayoutManager)this.layoutManagerLazy.getValue();
   }

   protected final RecyclerView getRecyclerView() {
      return this.recyclerView;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.binding = RecyclerPairBinding.inflate(inflater, container, false);
      return this.getBinding().getRoot();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      RecyclerView list = view.findViewById(ResourceIds.recyclerView);
      // The layout manager outlives the view: it leaves an earlier view's list for the new one.
      if (this.recyclerView != null) {
         this.recyclerView.setLayoutManager(null);
      }
      list.setLayoutManager(this.getLayoutManager());
      // A fresh adapter is created on every view creation and replaces any adapter held from
      // before or passed to setAdapter.
      this.adapter = this.createAdapter();
      list.setAdapter(this.adapter);
      list.setItemAnimator(null);
      this.recyclerView = list;
   }

   public final void selectIndex(int position) {
      this.selectedPosition = position;
      BaseThumbnailAdapter currentAdapter = this.adapter;
      // Needs onViewCreated to have run; before that, adapter and list are null and these checks
      // throw.
      Intrinsics.checkNotNull(currentAdapter);
      currentAdapter.setSelectedItem(position);
      RecyclerView list = this.recyclerView;
      Intrinsics.checkNotNull(list);
      // Posted so the scroll runs on a later message-queue turn, after the list has handled the
      // selection change; offset 0 puts the item at the start edge.
      list.post(() -> {
         scrollToSelected(this, position);
      });
   }

   protected final void setAdapter(BaseThumbnailAdapter adapter) {
      this.adapter = adapter;
   }
}
