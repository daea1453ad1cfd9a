/*
 * Touch target that ignores gestures and only disables its receiver views.
 */
package app.editor.touch;

import android.view.View;
import java.util.Set;

public final class PlainTouchTarget extends TouchTargetBase {
  public PlainTouchTarget(Set<? extends View> touchReceivers) {
    super(touchReceivers);
  }
}
