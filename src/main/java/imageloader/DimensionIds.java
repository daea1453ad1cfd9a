package imageloader;

/**
 * Dimension ids of the colour picker's list, defined from the generated R.
 */
public abstract class DimensionIds {

  public static final int edgePadding = com.tallevan.core.R.dimen.text_color_edge_padding;
  public static final int spacing = com.tallevan.core.R.dimen.text_color_spacing;

}
