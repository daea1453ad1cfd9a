package imageloader;

/**
 * Dimension ids of the layer previews, defined from the generated R.
 */
public abstract class ImageDimens {

  public static final int sizeRes = com.tallevan.core.R.dimen.thumbnail;

}
