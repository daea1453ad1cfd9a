package imageloader;

/**
 * Layout ids the code inflates, defined from the generated R.
 */
public abstract class LayoutIds {

  public static final int blurList = com.tallevan.core.R.layout.blur_list;

}
