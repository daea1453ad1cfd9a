/*
 * Runs EmojiCompat over newly typed text in an EditText. onTextChanged processes just the inserted
 * range when emoji data is loaded, and registers a callback while it is not. When that callback
 * fires, onEmojiLoadState processes the whole text and restores the selection. setEnabled drops
 * any pending callback and, when switching on, processes the text at once according to the current
 * load state.
 */
package app.text.emoji;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;
import androidx.emoji2.text.EmojiCompat;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiTextWatcher
  implements TextWatcher
{
  private final EditText editText;
  private EmojiCompat.InitCallback initCallback;
  private int maxEmojiCount = Integer.MAX_VALUE;
  private int minEmojiCount = 0;
  private boolean enabled;
  private final boolean fallbackMode;

  EmojiTextWatcher(EditText editText, boolean fallbackMode)
  {
    this.editText = editText;
    this.fallbackMode = fallbackMode;
    this.enabled = true;
  }

  private EmojiCompat.InitCallback getInitCallback()
  {
    if (this.initCallback == null) {
      this.initCallback = new WeakInitCallback(this.editText);
    }
    return this.initCallback;
  }

  static void onEmojiLoadState(EditText editText, int state)
  {
    Editable text;
    // Acts only for state 1, the value the init callback passes; a null editText comes from a
    // cleared weak reference, and a view not attached to a window is skipped.
    if ((state == 1) && (editText != null) && (editText.isAttachedToWindow()))
    {
      text = editText.getEditableText();
      // The selection is read before processing and put back afterwards through updateSelection.
      int selStart = Selection.getSelectionStart(text);
      int selEnd = Selection.getSelectionEnd(text);

      EmojiCompat.get().process(text);
      EmojiInputFilter.updateSelection(text, selStart, selEnd);
    }
  }

  private boolean shouldSkipEmoji()
  {
    // With fallbackMode true, the EmojiCompat configuration check is skipped and only the enabled
    // flag matters.
    return (!this.enabled) || ((!this.fallbackMode) && (!EmojiCompat.isConfigured()));
  }

  @Override
  public void afterTextChanged(Editable s) {}

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  public void setEnabled(boolean enabled)
  {
    if (this.enabled != enabled)
    {
      // Any change drops the pending callback; turning on processes the text right away instead of
      // waiting for that callback.
      if (this.initCallback != null) {
        EmojiCompat.get().unregisterInitCallback(this.initCallback);
      }
      this.enabled = enabled;
      if (this.enabled) {
        onEmojiLoadState(this.editText, EmojiCompat.get().getLoadState());
      }
    }
  }

  @Override
  public void onTextChanged(CharSequence sequence, int start, int before, int count)
  {
    // before > count means text was removed: deleting 3 characters gives before 3 and count 0, so
    // there is nothing new to process.
    if ((this.editText.isInEditMode()) || (shouldSkipEmoji()) || (before > count) || (!(sequence instanceof Spannable))) {
      return;
    }

    int loadState = EmojiCompat.get().getLoadState();
    // States 0 and 3 wait for loading through the callback, state 2 does nothing, and only state 1
    // processes text.
    switch (loadState)
    {
      case 3:
      case 0:
        // The callback is created once and reused, so repeated edits register the same callback.
        EmojiCompat.get().registerInitCallback(getInitCallback());
        break;
      case 2:
        break;
      case 1:
        Spannable spannable = (Spannable)sequence;
        // Only the inserted range is processed: typing 2 characters at index 5 gives start 5 and
        // count 2, so the range is 5 to 7.
        EmojiCompat.get().process(spannable, start, start + count, this.maxEmojiCount, this.minEmojiCount);
    }
  }

  private static class WeakInitCallback
      extends EmojiCompat.InitCallback
  {
    private final Reference<EditText> editTextRef;

    WeakInitCallback(EditText editText)
    {
      // The weak reference keeps the callback, which is registered with the shared EmojiCompat
      // instance, from holding the EditText reachable.
      this.editTextRef = new WeakReference(editText);
    }

    @Override
    public void onInitialized()
    {
      super.onInitialized();
      EmojiTextWatcher.onEmojiLoadState((EditText)this.editTextRef.get(), 1);
    }
  }
}
