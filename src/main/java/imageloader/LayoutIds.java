package imageloader;

/**
 * Layout ids the code inflates, defined from the generated R.
 */
public abstract class LayoutIds {

  public static final int alignmentGuide = com.tallevan.core.R.layout.alignment_guide;
  public static final int customSeekBar = com.tallevan.core.R.layout.custom_seek_bar;
  public static final int rasterContentView = com.tallevan.core.R.layout.raster_content_view;
  public static final int resizeRotateFrame = com.tallevan.core.R.layout.resize_rotate_frame;
  public static final int viewTextContent = com.tallevan.core.R.layout.view_text_content;

  public static final int blurList = com.tallevan.core.R.layout.blur_list;

}
