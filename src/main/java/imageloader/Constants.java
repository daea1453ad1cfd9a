/*
 * Gathers the resource ids that the editor's states and panels read, each under a local name
 * copied from the generated R. Several names point at the same resource, so changing one entry
 * here changes it only for that name, and the other names that share the resource keep it.
 */
package imageloader;

/**
 * Drawable, string and colour ids of the editor's states, defined from the generated R.
 */
public abstract class Constants {

  public static final int adjustColor = com.tallevan.core.R.color.editor_adjust;
  public static final int alignCenterIcon = com.tallevan.core.R.drawable.editor_align_center;
  public static final int alignEndIcon = com.tallevan.core.R.drawable.editor_align_end;
  public static final int alignStartIcon = com.tallevan.core.R.drawable.editor_align_start;
  /**
   * All ten Off and On names for text styles resolve to just two drawables, text_style_off and
   * text_style_on. The styles therefore look alike and differ only by which toggle shows them.
   */
  public static final int allLowerOff = com.tallevan.core.R.drawable.text_style_off;
  public static final int allLowerOn = com.tallevan.core.R.drawable.text_style_on;
  public static final int allUpperOff = com.tallevan.core.R.drawable.text_style_off;
  public static final int allUpperOn = com.tallevan.core.R.drawable.text_style_on;
  /**
   * EditState returns closeIcon from getLabelRes and confirmIcon from getIconRes, so every state
   * that does not override those methods shows these two drawables.
   */
  public static final int closeIcon = com.tallevan.core.R.drawable.editor_close;
  public static final int confirmIcon = com.tallevan.core.R.drawable.editor_confirm;
  /**
   * customIcon and firstLabelIcon share stickers_custom, and their Alt names both share
   * stickers_custom_premium.
   */
  public static final int customIcon = com.tallevan.core.R.drawable.stickers_custom;
  public static final int customIconAlt = com.tallevan.core.R.drawable.stickers_custom_premium;
  public static final int eraserTitle = com.tallevan.core.R.string.editor_eraser_title;
  public static final int firstLabelIcon = com.tallevan.core.R.drawable.stickers_custom;
  public static final int firstLabelIconAlt = com.tallevan.core.R.drawable.stickers_custom_premium;
  public static final int firstUpperOff = com.tallevan.core.R.drawable.text_style_off;
  public static final int firstUpperOn = com.tallevan.core.R.drawable.text_style_on;
  public static final int gridIcon = com.tallevan.core.R.drawable.stickers_grid;
  public static final int ic_add_photo_24 = com.tallevan.core.R.drawable.stickers_add_photo;
  public static final int ic_collections_24 = com.tallevan.core.R.drawable.stickers_saved;
  public static final int icon1x1 = com.tallevan.core.R.drawable.editor_crop_1x1;
  public static final int icon3x2 = com.tallevan.core.R.drawable.editor_crop_3x2;
  public static final int iconCustom = com.tallevan.core.R.drawable.editor_crop_custom;
  public static final int iconHidden = com.tallevan.core.R.drawable.editor_icon_hidden;
  public static final int iconRaster = com.tallevan.core.R.drawable.editor_icon_raster;
  public static final int iconStory = com.tallevan.core.R.drawable.editor_crop_story;
  public static final int iconText = com.tallevan.core.R.drawable.editor_icon_text;
  public static final int iconVisible = com.tallevan.core.R.drawable.editor_icon_visible;
  public static final int lineThroughOff = com.tallevan.core.R.drawable.text_style_off;
  public static final int lineThroughOn = com.tallevan.core.R.drawable.text_style_on;
  public static final int premiumIcon = com.tallevan.core.R.drawable.editor_premium;
  public static final int rasterIcon = com.tallevan.core.R.drawable.editor_raster;
  public static final int rasterTitle = com.tallevan.core.R.string.editor_raster_title;
  public static final int saveButtonBackground = com.tallevan.core.R.drawable.editor_save_button;
  public static final int shareIcon = com.tallevan.core.R.drawable.editor_share;
  public static final int sharingIcon = com.tallevan.core.R.drawable.editor_sharing;
  public static final int sharingTitle = com.tallevan.core.R.string.editor_sharing_title;
  /**
   * EraserFragment passes this pair to its switch control in this order, first then second.
   */
  public static final int switchFirstIcon = com.tallevan.core.R.drawable.editor_eraser;
  public static final int switchSecondIcon = com.tallevan.core.R.drawable.editor_lasso;
  /**
   * thirdLabelIcon is the same drawable as gridIcon, and thirdLabelIconAlt is the same drawable as
   * premiumIcon.
   */
  public static final int thirdLabelIcon = com.tallevan.core.R.drawable.stickers_grid;
  public static final int thirdLabelIconAlt = com.tallevan.core.R.drawable.editor_premium;
  public static final int underlineOff = com.tallevan.core.R.drawable.text_style_off;
  public static final int underlineOn = com.tallevan.core.R.drawable.text_style_on;

}
