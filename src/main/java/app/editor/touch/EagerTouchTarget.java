package app.editor.touch;

import android.view.View;
import com.tallevan.core.view.ContentHolderFrameLayout;
import java.util.Set;
import res.ViewIds;

public final class EagerTouchTarget extends TouchTargetBase {

  public EagerTouchTarget(Set<? extends View> touchReceivers) {
    super(touchReceivers);
    // The holder is looked up after the base constructor's initViews has already disabled every
    // receiver.
    this.layout = (ContentHolderFrameLayout)this.findView(ViewIds.contentHolder);

    //the content holder is enabled by default
    this.layout.setEnabled(true);
  }

  /**
   * Re-run after a pop: the base call disables every receiver, and the holder is enabled again.
   */
  @Override
  protected void initViews() {
    super.initViews();
    this.findView(ViewIds.contentHolder).setEnabled(true);
  }

  /**
   * It is set in the constructor, not initViews; initViews enables the holder by its id.
   */
  private ContentHolderFrameLayout layout;
}
