/*
 * Image button that darkens its drawable with a MULTIPLY colour filter, configured from XML
 * attributes once at construction. With applyFilter true, the default, the filter follows state:
 * tintColor while pressed, a fixed colour while disabled, and none otherwise. With applyFilter
 * false the drawable is copied and tinted permanently, and state changes leave it alone.
 */
package com.tallevan.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import imageloader.ColorFilterImageButtonStyleable;

public final class ColorFilterImageButton extends AppCompatImageButton {
  private boolean applyFilter = true;
  private int tintColor;

  public ColorFilterImageButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(attrs);
  }

  private void readAttributes(AttributeSet attrs) {
    TypedArray typedArray =
        getContext().obtainStyledAttributes(attrs, ColorFilterImageButtonStyleable.ColorFilterImageButton, 0, 0);

    tintColor = typedArray.getColor(ColorFilterImageButtonStyleable.ColorFilterImageButton_tintColor, 0);
    applyFilter = typedArray.getBoolean(ColorFilterImageButtonStyleable.ColorFilterImageButton_applyFilter, applyFilter);

    if (!applyFilter) {
      // Requires a drawable set from XML; mutate and newDrawable give this button its own copy so
      // the permanent tint is not shared.
      Drawable.ConstantState constantState = getDrawable().mutate().getConstantState();
      setImageDrawable(constantState.newDrawable());
      getDrawable()
          .setColorFilter(new BlendModeColorFilter(tintColor, BlendMode.MULTIPLY));
    }
    typedArray.recycle();
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();

    // A disabled button keeps the filter set by setEnabled, since a press filter here would
    // replace it.
    if (!isEnabled() || !applyFilter) {
      return;
    }

    final Drawable drawable = getDrawable();
    if (drawable == null) {
      return;
    }

    // A tintColor of 0, the default when the attribute is absent, means pressing adds no filter.
    if (isPressed() && tintColor != 0) {
      drawable.setColorFilter(new BlendModeColorFilter(tintColor, BlendMode.MULTIPLY));
    } else {
      drawable.clearColorFilter();
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (!applyFilter || getDrawable() == null) {
      return;
    }
    if (enabled) {
      getDrawable().clearColorFilter();
    } else {
      getDrawable().setColorFilter(new BlendModeColorFilter(2123469201, BlendMode.MULTIPLY));
    }
  }

  @Override
  public void setImageResource(int resId) {
    Drawable drawable = getDrawable();
    if (drawable != null) {
      drawable.clearColorFilter();
    }
    super.setImageResource(resId);
  }
}
