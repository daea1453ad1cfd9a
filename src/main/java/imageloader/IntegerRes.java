package imageloader;

/**
 * Integer ids the code reads, defined from the generated R.
 */
public abstract class IntegerRes {

  public static final int panelAnimDuration = com.tallevan.core.R.integer.panel_anim_duration;
  public static final int spanCount = com.tallevan.core.R.integer.stickers_span_count;

}
