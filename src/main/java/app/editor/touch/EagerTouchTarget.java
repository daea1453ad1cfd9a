package app.editor.touch;

import android.view.View;
import com.tallevan.core.view.ContentHolderFrameLayout;
import kotlin.jvm.internal.Intrinsics;
import java.util.Set;
import res.ViewIds;

public final class EagerTouchTarget extends TouchTargetBase {

  public EagerTouchTarget(Set<? extends View> touchReceivers) {
    super(touchReceivers);
    Intrinsics.checkNotNullParameter(touchReceivers, "touchReceivers");
    // The holder is looked up after the base constructor's initViews has already disabled every
    // receiver.
    this.layout = (ContentHolderFrameLayout)this.findView(ViewIds.contentHolder);
    Intrinsics.checkNotNull(this.layout);

    //the content holder is enabled by default
    this.layout.setEnabled(true);
  }

  /**
   * It is set in the constructor, not initViews, so re-running initViews after a pop leaves the
   * holder disabled.
   */
  private ContentHolderFrameLayout layout;
}
