/*
 * Builds a row of three action labels whose clicks go to the ActionListener given at construction.
 * onCreateView inflates TextRowBinding and keeps it. onViewCreated then handles each label on its
 * own terms: the first is wired only if an image-capture activity resolves and a boolean resource
 * allows it, the second is hidden for two exact app names read lazily from resources, and the
 * third is always wired.
 */
package ui.edit.fragment;

import app.ui.binding.TextRowBinding;

import imageloader.Colors;
import imageloader.LayoutIds;
import imageloader.StringRes;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of three actions (take photo, open gallery, open backgrounds), each forwarded to the callback.
 * The view comes from TextRowBinding rather than from getLayoutId().
 */
public final class ActionButtonsFragment extends BaseFragment {
   private final ActionButtonsFragment.ActionListener callback;
   /**
    * Resolves the app name from resources on first read. getResources needs the fragment to be
    * attached, so it is only read from onViewCreated onward.
    */
   private final Lazy appNameLazy;
   private final int layoutId;
   private TextRowBinding binding;

   public ActionButtonsFragment(ActionButtonsFragment.ActionListener callback, int layoutId) {
      this.callback = callback;
      this.layoutId = layoutId;
      final class AppNameProvider extends Lambda implements Function0 {
         AppNameProvider() {
            super(0);
         }

         @Override
         public final String invoke() {
            return ActionButtonsFragment.this.getResources().getString(StringRes.appName);
         }
      }

      this.appNameLazy = LazyKt.lazy((Function0)(new AppNameProvider()));
   }

   // Kotlin default-arguments constructor
   public ActionButtonsFragment(ActionButtonsFragment.ActionListener callback, int layoutId, int mask, DefaultConstructorMarker marker) {
      // Mask bit 2 means the caller left out layoutId, so the passed value is replaced by
      // fragmentActionButtons.
      this(callback, (mask & 2) != 0 ? LayoutIds.fragmentActionButtons : layoutId);
   }

   private final String getAppName() {
      return (String)this.appNameLazy.getValue();
   }

   private static final void onOpenGalleryClicked(ActionButtonsFragment fragment, View clicked) {
      fragment.callback.openGallery();
   }

   private static final void onBackgroundsClicked(ActionButtonsFragment fragment, View clicked) {
      fragment.callback.openBackgrounds();
   }

   private static final void onTakePhotoClicked(ActionButtonsFragment fragment, View clicked) {
      fragment.callback.takePhoto();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      TextRowBinding inflated = TextRowBinding.inflate(inflater, container, false);
      // Stored so onViewCreated can reach the labels; onViewCreated reads it without a null check,
      // so this override must run first.
      this.binding = inflated;
      return inflated.getRoot();
   }

   @Override
   protected int getLayoutId() {
      return this.layoutId;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      TextRowBinding binding = this.binding;

      // The camera button is shown only when a camera app can handle the capture intent.
      Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // Both checks must pass. If either fails, the label is hidden and never gets a listener.
      if (captureIntent.resolveActivity(this.requireActivity().getPackageManager()) != null && this.getResources().getBoolean(Colors.cameraEnabled)) {
         binding.labelOne.setOnClickListener(clicked -> onTakePhotoClicked(this, clicked));
      } else {
         binding.labelOne.setVisibility(View.GONE);
      }

      String appName = this.getAppName();
      // The match is exact and case-sensitive; any other name makes the label visible and wires it
      // to openGallery.
      if (appName.equals("TATTOO") || appName.equals("LittleTattoo")) {
         binding.labelTwo.setVisibility(View.GONE);
      } else {
         binding.labelTwo.setVisibility(View.VISIBLE);
         binding.labelTwo.setOnClickListener(clicked -> onOpenGalleryClicked(this, clicked));
      }

      // The backgrounds action is always wired, whatever happened to the other two.
      binding.labelThree.setOnClickListener(clicked -> onBackgroundsClicked(this, clicked));
   }

   public interface ActionListener {
      void openGallery();

      void openBackgrounds();

      void takePhoto();
   }
}
