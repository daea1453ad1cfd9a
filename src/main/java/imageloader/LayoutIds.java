package imageloader;

/**
 * Layout ids the code inflates, defined from the generated R.
 */
public abstract class LayoutIds {

  public static final int DUAL_RECYCLER = com.tallevan.core.R.layout.dual_recycler;
  public static final int THUMB_ITEM = com.tallevan.core.R.layout.thumb_item;
  public static final int blurList = com.tallevan.core.R.layout.blur_list;
  public static final int controlsInclude = com.tallevan.core.R.layout.controls_include;
  public static final int dualRecycler = com.tallevan.core.R.layout.dual_recycler;
  public static final int fillColorItem = com.tallevan.core.R.layout.fill_color_item;
  public static final int itemBackground = com.tallevan.core.R.layout.item_background;

}
