package imageloader;

/**
 * Colour ids the code reads, defined from the generated R.
 */
public abstract class ColorIds {

  public static final int labelColor = com.tallevan.core.R.color.editor_crop_label;

}
