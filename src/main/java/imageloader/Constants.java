package imageloader;

/**
 * Drawable, string and colour ids of the editor's states, defined from the generated R.
 */
public abstract class Constants {

  public static final int adjustColor = com.tallevan.core.R.color.editor_adjust;
  public static final int alignCenterIcon = com.tallevan.core.R.drawable.editor_align_center;
  public static final int alignEndIcon = com.tallevan.core.R.drawable.editor_align_end;
  public static final int alignStartIcon = com.tallevan.core.R.drawable.editor_align_start;
  public static final int closeIcon = com.tallevan.core.R.drawable.editor_close;
  public static final int confirmIcon = com.tallevan.core.R.drawable.editor_confirm;
  public static final int eraserTitle = com.tallevan.core.R.string.editor_eraser_title;
  public static final int iconHidden = com.tallevan.core.R.drawable.editor_icon_hidden;
  public static final int iconRaster = com.tallevan.core.R.drawable.editor_icon_raster;
  public static final int iconText = com.tallevan.core.R.drawable.editor_icon_text;
  public static final int iconVisible = com.tallevan.core.R.drawable.editor_icon_visible;
  public static final int premiumIcon = com.tallevan.core.R.drawable.editor_premium;
  public static final int rasterIcon = com.tallevan.core.R.drawable.editor_raster;
  public static final int rasterTitle = com.tallevan.core.R.string.editor_raster_title;
  public static final int saveButtonBackground = com.tallevan.core.R.drawable.editor_save_button;
  public static final int shareIcon = com.tallevan.core.R.drawable.editor_share;
  public static final int sharingIcon = com.tallevan.core.R.drawable.editor_sharing;
  public static final int sharingTitle = com.tallevan.core.R.string.editor_sharing_title;
  public static final int switchFirstIcon = com.tallevan.core.R.drawable.editor_eraser;
  public static final int switchSecondIcon = com.tallevan.core.R.drawable.editor_lasso;

}
