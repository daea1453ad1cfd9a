package ui.edit.fragment;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Subclasses supply their layout through getLayoutId().
 */
public abstract class BaseFragment extends Fragment {
   protected final Context getAppContext() {
      Context context = this.requireContext().getApplicationContext();
      Intrinsics.checkNotNullExpressionValue(context, "requireContext().applicationContext");
      return context;
   }

   protected abstract int getLayoutId();

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      // false leaves attaching to the fragment manager; container only supplies layout params.
      View view = inflater.inflate(this.getLayoutId(), container, false);
      return view;
   }
}
