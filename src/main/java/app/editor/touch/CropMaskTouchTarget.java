package app.editor.touch;

import android.view.View;
import com.tallevan.core.ui.edit.views.CropMaskContainerLayout;
import java.util.Set;
import res.ViewIds;

/**
 * There is no onRotate override, so rotation gestures fall through to the base no-op.
 */
public final class CropMaskTouchTarget extends TouchTargetBase {
  public CropMaskTouchTarget(Set<? extends View> touchReceivers) {
    super(touchReceivers);
  }

  @Override
  protected void initViews() {
    super.initViews();
    this.cropLayout = (CropMaskContainerLayout)super.findView(ViewIds.cropMaskContainer);
    cropLayout.setEnabled(true);
  }

  //method for panning of the crop view
  @Override
  public void onTranslate(float x, float y, boolean begin, boolean end) {
    // Argument order is dx, dy, scale; panning leaves the scale slot 0.
    cropLayout.applyPanZoom(x, y, 0.0F);
    // The end of a gesture resets the crop after the pan or zoom has been applied.
    if (end) {
      cropLayout.resetCrop();
    }

  }

  //method for scaling (or zooming) of the crop view
  @Override
  public void onScale(float factor, boolean begin, boolean end) {
    cropLayout.applyPanZoom(0.0F, 0.0F, factor);
    if (end) {
      cropLayout.resetCrop();
    }

  }

  /**
   * This has no initializer on purpose. initViews assigns it from the base constructor, and an
   * initializer would run afterwards and reset it to null.
   */
  private CropMaskContainerLayout cropLayout;
}
