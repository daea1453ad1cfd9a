package imageloader;

/**
 * Animation ids the code reads, defined from the generated R.
 */
public abstract class AnimRes {

  public static final int enter = com.tallevan.core.R.anim.slide_in_bottom_top;
  public static final int exit = com.tallevan.core.R.anim.slide_out_top_bottom;

}
