/*
 * Base for gesture targets that share a set of receiver views. Construction disables every
 * receiver; subclasses override initViews to re-enable the view they drive, and override the
 * gesture callbacks, which do nothing by default. TouchTargetStack keeps targets in push order,
 * and popping re-runs initViews on the new top so it gets its views back.
 */
package app.editor.touch;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Set;

public abstract class TouchTargetBase {
  
  public TouchTargetBase(Set<? extends View> touchReceivers) {
    this.touchReceivers = touchReceivers;
    // initViews runs before any subclass constructor body, so overrides can rely only on subclass
    // fields they set inside initViews itself.
    this.initViews();
  }

  private void disableAll(Set<? extends View> views) {
    Iterator<? extends View> iterator = views.iterator();

    while(iterator.hasNext()) {
      View view = iterator.next();
      view.setEnabled(false);
    }

  }


  protected void initViews() {
    disableAll(this.touchReceivers);
  }

  // returns the matching view, otherwise the last one iterated (null when empty)
  public final View findView(int id) {
    Iterator<? extends View> iterator = this.touchReceivers.iterator();
    View view = null;
    while (iterator.hasNext()) {
      view = iterator.next();
      if (view.getId() == id) {
        break;
      }
    }
    return view;
  }
  //for panning the image view
  public void onTranslate(float x, float y, boolean begin, boolean end) {
  }

  //for rotating the image view
  public void onRotate(float degree, boolean begin, boolean end) {
  }

  //for scaling image view
  public void onScale(float factor, boolean begin, boolean end) {
  }

  private final Set<? extends View> touchReceivers;


  public static final class TouchTargetStack {

    public final void push(TouchTargetBase target) {
      stack.add(target);
    }

    public final TouchTargetBase peek() {
      TouchTargetBase last = this.stack.peekLast();
      // peek needs a non-empty stack, or the check fails.
      Intrinsics.checkNotNull(last);
      return last;
    }

    // removes the top target and re-initializes the one beneath it
    public final TouchTargetBase pop() {
      TouchTargetBase removed = this.stack.pollLast();
      TouchTargetBase top = this.stack.peekLast();
      // pop needs at least two targets: after the top is removed, the one beneath must exist or
      // this check fails.
      Intrinsics.checkNotNull(top);
      top.initViews();
      return removed;
    }

    private final Deque<TouchTargetBase> stack = new ArrayDeque<>();
  }
}
