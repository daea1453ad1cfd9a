package imageloader;

/**
 * Dimension ids the code reads, defined from the generated R.
 */
public abstract class DimenRes {

  public static final int handleSize = com.tallevan.core.R.dimen.handle_size;

}
