package imageloader;

/**
 * Drawable ids the code shows, defined from the generated R.
 */
public abstract class Drawables {

  public static final int checkerboard = com.tallevan.core.R.drawable.layer_color_none;

}
