package imageloader;

/**
 * Dimension ids the image helpers read, defined from the generated R.
 */
public abstract class ImageDimens {

  public static final int sizeRes = com.tallevan.core.R.dimen.view_capture_size;

}
