/*
 * Routes pan, rotate and scale gestures to the content holder's focused view, each as one
 * dragFocusedView call with the other components set to zero.
 */
package app.editor.touch;

import android.view.View;
import com.tallevan.core.view.ContentHolderFrameLayout;
import java.util.Set;
import res.ViewIds;

public final class ContentHolderTouchTarget extends TouchTargetBase {
  public ContentHolderTouchTarget(Set<? extends View> touchReceivers) {
    super(touchReceivers);
  }

  @Override
  protected void initViews() {
    super.initViews();
    // This runs from the base constructor, before this constructor's body; layout has no
    // initializer, so the value set here is kept.
    this.layout = (ContentHolderFrameLayout)this.findView(ViewIds.contentHolder);
    layout.setEnabled(true);
  }

  @Override
  public void onTranslate(float x, float y, boolean begin, boolean end) {
    layout.dragFocusedView(x, y, 0.0F, 0.0F, begin, end);
  }

  @Override
  public void onRotate(float degree, boolean begin, boolean end) {
    layout.dragFocusedView(0.0F, 0.0F, 0.0F, degree, begin, end);
  }

  @Override
  public void onScale(float factor, boolean begin, boolean end) {
    layout.dragFocusedView(0.0F, 0.0F, factor, 0.0F, begin, end);
  }

  private ContentHolderFrameLayout layout;
}
