/*
 * Lets the user pick a crop aspect ratio from five preset buttons and reports it to the host
 * activity, which must implement CropListener. onViewCreated maps each button view to its icon,
 * label and width-to-height ratio, then clicks the button whose ratio equals initialRatio. onClick
 * dims the previous selection to 0.3 alpha, raises the new one to full alpha and forwards its
 * ratio. A non-zero initialRatio makes the buttons unclickable, so only calls from code change the
 * selection.
 */
package ui.edit.fragment;

import imageloader.ColorIds;
import imageloader.Constants;
import imageloader.LayoutIds;
import imageloader.ResourceIds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class CropFragment extends Fragment implements View.OnClickListener {
   /**
    * Keys are button views. HashMap iteration order is unspecified, so every loop over it visits
    * the buttons in no fixed order.
    */
   private final Map cropButtons;
   private CropFragment.CropListener listener;
   /**
    * 0 means no fixed ratio: the custom button then carries 0 and every button stays clickable.
    */
   private final float initialRatio;
   private float selectedRatio;
   /**
    * Null until the first onClick; onClick compares by reference so a repeat click on the same
    * button is ignored.
    */
   private LinearLayout selectedView;

   public CropFragment() {
      // Passes mask 1, which marks initialRatio as omitted, so the ratio becomes 0.
      this(0.0F, 1, (DefaultConstructorMarker)null);
   }

   public CropFragment(float initialRatio) {
      // Passing the layout id to Fragment lets Fragment inflate the view itself.
      super(LayoutIds.fragmentCrop);
      this.initialRatio = initialRatio;
      this.cropButtons = new HashMap();
   }

   // Kotlin default-arguments constructor
   public CropFragment(float initialRatio, int mask, DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? 0.0F : initialRatio);
   }

   private final void setupCropButtons(View v) {
      // A new view brings new buttons: the ones of an earlier view are dropped.
      this.cropButtons.clear();
      Map buttons = this.cropButtons;
      View button = v.findViewById(ResourceIds.cropFreeProportions);
      // Ratios are width over height: 9/16 = 0.5625, 4/5 = 0.8, 3/2 = 1.5. The custom button takes
      // initialRatio, so a fixed ratio always has at least this button to match.
      buttons.put(button, new CropFragment.CropButtonParams(Constants.iconCustom, "custom", this.initialRatio));
      buttons = this.cropButtons;
      button = v.findViewById(ResourceIds.crop9x16);
      buttons.put(button, new CropFragment.CropButtonParams(Constants.iconStory, "story", 0.5625F));
      buttons = this.cropButtons;
      button = v.findViewById(ResourceIds.crop4x5);
      buttons.put(button, new CropFragment.CropButtonParams(Constants.iconStory, "4:5", 0.8F));
      buttons = this.cropButtons;
      button = v.findViewById(ResourceIds.crop1x1);
      buttons.put(button, new CropFragment.CropButtonParams(Constants.icon1x1, "1:1", 1.0F));
      buttons = this.cropButtons;
      button = v.findViewById(ResourceIds.crop3x2);
      buttons.put(button, new CropFragment.CropButtonParams(Constants.icon3x2, "3:2", 1.5F));
      int labelColor = this.getResources().getColor(ColorIds.labelColor, null);
      Iterator iterator = this.cropButtons.keySet().iterator();

      while(iterator.hasNext()) {
         View cropButton = (View)iterator.next();
         CropFragment.CropButtonParams params = (CropFragment.CropButtonParams)this.cropButtons.get(cropButton);
         ImageView image = (ImageView)cropButton.findViewById(ResourceIds.cropIcon);
         Intrinsics.checkNotNull(params);
         image.setImageResource(params.getDrawable());
         ((TextView)cropButton.findViewById(ResourceIds.cropLabel)).setText(params.getName());
         ((TextView)cropButton.findViewById(ResourceIds.cropLabel)).setTextColor(labelColor);
         cropButton.setOnClickListener(this);
         // Every button starts dimmed; onClick raises only the selected one to 1.0.
         cropButton.setAlpha(0.3F);
         // A fixed initial ratio locks the buttons.
         if (this.initialRatio != 0.0F) {
            // Must come after setOnClickListener, which makes a view clickable again. The listener
            // stays attached, so direct onClick calls still select.
            cropButton.setClickable(false);
            cropButton.setFocusable(false);
         }
      }

   }

   /**
    * Clicks every button whose ratio equals initialRatio. Since the custom button always carries
    * it, a ratio such as 1.0 matches two buttons: the listener fires once per match, and the last
    * in map order stays selected.
    */
   public final void selectMatchingRatio() {
      Iterator iterator = this.cropButtons.keySet().iterator();

      while(iterator.hasNext()) {
         View button = (View)iterator.next();
         Object params = this.cropButtons.get(button);
         Intrinsics.checkNotNull(params);
         if (((CropFragment.CropButtonParams)params).getCropFactor() == this.initialRatio) {
            this.onClick(button);
         }
      }

   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.setupCropButtons(view);
      // The cast throws ClassCastException if the activity does not implement CropListener; it is
      // null when the fragment is detached.
      this.listener = (CropFragment.CropListener)this.getActivity();
      this.selectedRatio = this.initialRatio;
      Iterator iterator = this.cropButtons.keySet().iterator();

      Object match;
      while(true) {
         if (iterator.hasNext()) {
            Object element = iterator.next();
            View button = (View)element;
            float ratio = this.selectedRatio;
            Object params = this.cropButtons.get(button);
            Intrinsics.checkNotNull(params);
            // Exact float equality is enough here because selectedRatio was copied from
            // initialRatio, the custom button's own value. With 0, the custom button matches; with
            // 1.0, either custom or 1:1 may be found first.
            if (ratio == ((CropFragment.CropButtonParams)params).getCropFactor()) {
               match = element;
               break;
            }

            continue;
         }

         match = null;
         break;
      }

      View matchingButton = (View)match;
      if (matchingButton != null) {
         this.onClick(matchingButton);
      }

   }

   @Override
   public void onClick(View view) {
      // Clicking the selected button again does nothing and the listener is not called.
      if (this.selectedView != view) {
         // The view must be a key of cropButtons, or the check throws; the later cast also needs
         // it to be a LinearLayout.
         Object params = this.cropButtons.get(view);
         Intrinsics.checkNotNull(params);
         this.selectedRatio = ((CropFragment.CropButtonParams)params).getCropFactor();
         if (this.selectedView != null) {
            LinearLayout previous = this.selectedView;
            Intrinsics.checkNotNull(previous);
            previous.setAlpha(0.3F);
            previous = this.selectedView;
            Intrinsics.checkNotNull(previous);
            previous.setSelected(false);
         }

         this.selectedView = (LinearLayout)view;
         LinearLayout current = this.selectedView;
         Intrinsics.checkNotNull(current);
         current.setAlpha(1.0F);
         current = this.selectedView;
         Intrinsics.checkNotNull(current);
         current.setSelected(true);
         CropFragment.CropListener currentListener = this.listener;
         Intrinsics.checkNotNull(currentListener);
         // The listener is set in onViewCreated, so this throws if onClick runs before then.
         currentListener.onCropRatioSelected(this.selectedRatio);
      }
   }

   public interface CropListener {
      void onCropRatioSelected(float ratio);
   }

   private static final class CropButtonParams {
      private float cropFactor;
      private int drawable;
      private String name;

      public CropButtonParams(int drawable, String name, float cropFactor) {
         this.drawable = drawable;
         this.name = name;
         this.cropFactor = cropFactor;
      }

      public final float getCropFactor() {
         return this.cropFactor;
      }

      public final int getDrawable() {
         return this.drawable;
      }

      public final String getName() {
         return this.name;
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof CropFragment.CropButtonParams)) {
            return false;
         } else {
            CropFragment.CropButtonParams params = (CropFragment.CropButtonParams)other;
            if (this.drawable != params.drawable) {
               return false;
            } else if (!this.name.equals(params.name)) {
               return false;
            } else {
               // Float.compare treats NaN as equal to itself and 0.0 as unequal to -0.0, unlike
               // ==.
               return Float.compare(this.cropFactor, params.cropFactor) == 0;
            }
         }
      }

      @Override
      public int hashCode() {
         int result = Integer.hashCode(this.drawable);
         return ((result * 31 + this.name.hashCode()) * 31 + Float.hashCode(this.cropFactor));
      }

      @Override
      public String toString() {
         return "CropButtonParams(drawable=" + this.drawable + ", name=" + this.name + ", cropFactor=" + this.cropFactor + ")";
      }
   }
}
