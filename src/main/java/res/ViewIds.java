/*
 * Holds view ids taken from the core module's generated R. A lookup with one of these ids finds a
 * view only when the inflated layout declares that id. Otherwise findViewById returns null.
 */
package res;

/**
 * View ids the editor's touch targets and crop mask look up, defined from the generated R.
 */
public abstract class ViewIds {

  public static final int contentHolder = com.tallevan.core.R.id.content_holder;
  public static final int cropMaskContainer = com.tallevan.core.R.id.crop_mask_container;
  public static final int crop_mask_bottom_left_control = com.tallevan.core.R.id.crop_mask_bottom_left_control;
  public static final int crop_mask_bottom_right_control = com.tallevan.core.R.id.crop_mask_bottom_right_control;
  public static final int crop_mask_horizontal_rectangle = com.tallevan.core.R.id.crop_mask_horizontal_rectangle;
  public static final int crop_mask_real_crop_area = com.tallevan.core.R.id.crop_mask_real_crop_area;
  public static final int crop_mask_top_left_control = com.tallevan.core.R.id.crop_mask_top_left_control;
  public static final int crop_mask_top_right_control = com.tallevan.core.R.id.crop_mask_top_right_control;
  public static final int crop_mask_vertical_rectangle = com.tallevan.core.R.id.crop_mask_vertical_rectangle;

}
