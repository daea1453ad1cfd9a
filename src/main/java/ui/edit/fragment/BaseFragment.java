/*
 * Base for the editor fragments: the default onCreateView inflates the subclass's getLayoutId
 * without attaching it to the container, and getAppContext returns the application context,
 * throwing when the fragment is not attached.
 */
package ui.edit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
   protected final Context getAppContext() {
      return this.requireContext().getApplicationContext();
   }

   protected abstract int getLayoutId();

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(this.getLayoutId(), container, false);
   }
}
