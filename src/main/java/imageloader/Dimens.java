package imageloader;

/**
 * Dimension ids the code reads, defined from the generated R.
 */
public abstract class Dimens {

  public static final int borderWidth = com.tallevan.core.R.dimen.text_swatch_border_width;
  public static final int swatchSize = com.tallevan.core.R.dimen.text_swatch_size;

}
