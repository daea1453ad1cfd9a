/*
 * Holds dimension resource ids, not sizes. A caller turns a field into pixels through Resources,
 * as TypefacePickerAdapter does with itemSize and ThumbnailHolder does with thumbSize.
 */
package imageloader;

/**
 * Dimension ids the code reads, defined from the generated R.
 */
public abstract class Dimens {

  public static final int borderWidth = com.tallevan.core.R.dimen.text_swatch_border_width;
  public static final int colorItemMargin = com.tallevan.core.R.dimen.layer_color_item_margin;
  public static final int colorItemSpacing = com.tallevan.core.R.dimen.layer_color_item_spacing;
  public static final int colorPickerRange = com.tallevan.core.R.dimen.colorpicker_color_selection_area_height;
  public static final int EDGE_SPACING = com.tallevan.core.R.dimen.backgrounds_edge_spacing;
  public static final int fillColorSize = com.tallevan.core.R.dimen.backgrounds_fill_color_size;
  public static final int ITEM_SPACING = com.tallevan.core.R.dimen.backgrounds_item_spacing;
  /**
   * TypefacePickerAdapter uses the pixel size of this id as both the fixed height and the minimum
   * width of each typeface row.
   */
  public static final int itemSize = com.tallevan.core.R.dimen.stickers_item_size;
  public static final int swatchSize = com.tallevan.core.R.dimen.text_swatch_size;
  /**
   * ThumbnailHolder passes this size to the provider as the target width of each thumbnail it
   * loads.
   */
  public static final int thumbSize = com.tallevan.core.R.dimen.backgrounds_thumb_size;
  public static final int thumbnailWidth = com.tallevan.core.R.dimen.backgrounds_thumbnail_width;

}
