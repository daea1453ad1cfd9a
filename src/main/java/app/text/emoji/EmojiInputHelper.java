/*
 * Switches a TextView's emoji handling on and off by adding or removing an EmojiInputFilter in its
 * filter array, and by wrapping or unwrapping its transformation method in an
 * EmojiTransformationMethod. The public class forwards every call to one strategy chosen at
 * construction. With enabled true, that strategy acts directly; with false, calls go through a
 * guard that, while EmojiCompat is not configured, does nothing or only stores the flag. filter
 * and wrapTransformation return new values for the caller to apply, while setEnabledAndUpdate
 * applies both to the TextView itself.
 */
package app.text.emoji;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;
import androidx.emoji2.text.EmojiCompat;
import androidx.core.util.Preconditions;

public final class EmojiInputHelper {
  private final EmojiHelperBase impl;

  /**
   * The flag only picks the strategy; in both cases the inner helper's enabled flag starts as
   * true.
   */
  public EmojiInputHelper(TextView textView, boolean enabled) {
    Preconditions.checkNotNull(textView, "textView cannot be null");
    if (!enabled) {
      this.impl = new DisabledEmojiHelper(textView);
    } else {
      this.impl = new EnabledEmojiHelper(textView);
    }
  }

  public InputFilter[] filter(InputFilter[] filters) {
    return this.impl.filter(filters);
  }

  public boolean isEnabled() {
    return this.impl.isEnabled();
  }

  public void setEnabled(boolean enabled) {
    this.impl.setEnabled(enabled);
  }

  public void setEnabledAndUpdate(boolean enabled) {
    this.impl.setEnabledAndUpdate(enabled);
  }

  public TransformationMethod wrapTransformation(TransformationMethod method) {
    return this.impl.wrapTransformation(method);
  }

  abstract static class EmojiHelperBase {
    public abstract boolean isEnabled();

    abstract InputFilter[] filter(InputFilter[] filters);

    abstract void setEnabled(boolean enabled);

    abstract void setEnabledAndUpdate(boolean enabled);

    abstract TransformationMethod wrapTransformation(TransformationMethod transformationMethod);
  }

  private static class DisabledEmojiHelper
      extends EmojiInputHelper.EmojiHelperBase
  {
    /**
     * Inner helper that does all the work; the guard calls it only once EmojiCompat is configured,
     * apart from storing the flag.
     */
    private final EmojiInputHelper.EnabledEmojiHelper delegate;

    DisabledEmojiHelper(TextView textView) {
      this.delegate = new EmojiInputHelper.EnabledEmojiHelper(textView);
    }

    private boolean isEmojiNotLoaded() {
      return !EmojiCompat.isConfigured();
    }

    @Override
    public boolean isEnabled() {
      return this.delegate.isEnabled();
    }

    @Override
    InputFilter[] filter(InputFilter[] filters) {
      if (this.isEmojiNotLoaded()) {
        return filters;
      }
      return this.delegate.filter(filters);
    }

    @Override
    void setEnabled(boolean enabled) {
      if (this.isEmojiNotLoaded()) {
        return;
      }
      this.delegate.setEnabled(enabled);
    }

    @Override
    void setEnabledAndUpdate(boolean enabled) {
      // Before configuration the flag is stored without touching the TextView, so later calls
      // honor it once EmojiCompat is ready.
      if (this.isEmojiNotLoaded()) {
        this.delegate.setEnabledNoUpdate(enabled);
      } else {
        this.delegate.setEnabledAndUpdate(enabled);
      }
    }

    @Override
    TransformationMethod wrapTransformation(TransformationMethod transformationMethod) {
      if (this.isEmojiNotLoaded()) {
        return transformationMethod;
      }

      return this.delegate.wrapTransformation(transformationMethod);
    }
  }

  private static class EnabledEmojiHelper
      extends EmojiInputHelper.EmojiHelperBase
  {
    /**
     * Starts true; within this class only setEnabledAndUpdate and setEnabledNoUpdate change it.
     */
    private boolean enabled;
    /**
     * One instance per helper; addEmojiFilter finds it by identity.
     */
    private final EmojiInputFilter emojiFilter;
    private final TextView textView;

    EnabledEmojiHelper(TextView textView) {
      this.textView = textView;
      this.enabled = true;
      this.emojiFilter = new EmojiInputFilter(textView);
    }

    @Override
    public boolean isEnabled() {
      return this.enabled;
    }

    /**
     * Appends emojiFilter at the end unless this exact instance is already present: [A, B] becomes
     * [A, B, emojiFilter], and a second call returns that array unchanged. A different
     * EmojiInputFilter instance does not count as present.
     */
    private InputFilter[] addEmojiFilter(InputFilter[] filters) {
      int limit = filters.length;
      for (int i = 0; i < limit; i++) {
        if (filters[i] == this.emojiFilter) {
          return filters;
        }
      }
      InputFilter[] holderFilters = new InputFilter[filters.length + 1];
      System.arraycopy(filters, 0, holderFilters, 0, limit);
      holderFilters[limit] = this.emojiFilter;
      return holderFilters;
    }

    /**
     * Maps array index to filter for every EmojiInputFilter, whichever instance it is.
     */
    private SparseArray findEmojiFilters(InputFilter[] filters) {
      SparseArray emojiFilters = new SparseArray(1);
      for (int i = 0; i < filters.length; i++) {
        InputFilter filter = filters[i];
        if ((filter instanceof EmojiInputFilter)) {
          emojiFilters.put(i, filter);
        }
      }
      return emojiFilters;
    }

    /**
     * Copies the remaining filters in order: for [A, E, B] with E an EmojiInputFilter, the map is
     * {1: E} and the result is [A, B]. With no match, the input array itself is returned.
     */
    private InputFilter[] removeEmojiFilters(InputFilter[] filters) {
      SparseArray emojiFilters = this.findEmojiFilters(filters);
      if (emojiFilters.size() == 0) {
        return filters;
      }
      int curLimit = filters.length;
      InputFilter[] holderFilters = new InputFilter[filters.length - emojiFilters.size()];
      int j = 0;
      for (int i = 0; i < curLimit; i++) {
        if (emojiFilters.indexOfKey(i) < 0) {
          holderFilters[j] = filters[i];
          j++;
        }
      }
      return holderFilters;
    }

    /**
     * Removes only one layer of emoji wrapping; other methods, including null, pass through.
     */
    private TransformationMethod unwrapTransformation(TransformationMethod method) {
      if ((method instanceof EmojiTransformationMethod)) {
        return ((EmojiTransformationMethod)method).getWrappedMethod();
      }
      return method;
    }

    /**
     * Writes back the result of filter, so the TextView ends up with or without the emoji filter
     * according to the enabled flag.
     */
    private void applyFilters() {
      InputFilter[] filters = this.textView.getFilters();
      this.textView.setFilters(filter(filters));
    }

    private TransformationMethod wrapWithEmojiTransformation(
        TransformationMethod transformationMethod)
    {
      // An already wrapped method is returned as is, so repeated calls never add a second layer.
      if ((transformationMethod instanceof EmojiTransformationMethod)) {
        return transformationMethod;
      }
      // Password transformations are returned unwrapped.
      if ((transformationMethod instanceof PasswordTransformationMethod)) {
        return transformationMethod;
      }
      // A null method is also wrapped here, since instanceof is false for null.
      return new EmojiTransformationMethod(transformationMethod);
    }

    @Override
    InputFilter[] filter(InputFilter[] filters) {
      if (!this.enabled) {
        return removeEmojiFilters(filters);
      }
      return addEmojiFilter(filters);
    }

    /**
     * The flag is not stored: true re-applies the transformation according to the current enabled
     * field, and false does nothing.
     */
    @Override
    void setEnabled(boolean enabled) {
      if (enabled) {
        updateTransformation();
      }
    }

    @Override
    void setEnabledAndUpdate(boolean enabled) {
      // The flag is stored first, so updateTransformation and applyFilters both act on the new
      // value.
      this.enabled = enabled;
      updateTransformation();
      applyFilters();
    }

    @Override
    TransformationMethod wrapTransformation(TransformationMethod method) {
      if (this.enabled) {
        return wrapWithEmojiTransformation(method);
      }
      return unwrapTransformation(method);
    }

    void setEnabledNoUpdate(boolean enabled) {
      this.enabled = enabled;
    }

    void updateTransformation() {
      TransformationMethod transformationMethod = this.textView.getTransformationMethod();
      this.textView.setTransformationMethod(wrapTransformation(transformationMethod));
    }
  }
}
