/*
 * Maps names to layout resource ids, which callers pass to inflaters or to Fragment constructors.
 * Several names point at one layout, so editing that layout file changes every screen built under
 * any of its names.
 */
package imageloader;

/**
 * Layout ids the code inflates, defined from the generated R.
 */
public abstract class LayoutIds {

  public static final int adjustPanel = com.tallevan.core.R.layout.fragment_adjust;
  public static final int alignmentGuide = com.tallevan.core.R.layout.alignment_guide;
  public static final int blurList = com.tallevan.core.R.layout.blur_list;
  public static final int bottomPopup = com.tallevan.core.R.layout.bottom_popup;
  /**
   * Same layout as settingsPanel.
   */
  public static final int brushLayout = com.tallevan.core.R.layout.settings_panel;
  public static final int buttonRow = com.tallevan.core.R.layout.button_row;
  public static final int controlsInclude = com.tallevan.core.R.layout.controls_include;
  public static final int customSeekBar = com.tallevan.core.R.layout.custom_seek_bar;
  /**
   * Same layout as textRow.
   */
  public static final int fragmentActionButtons = com.tallevan.core.R.layout.text_row;
  /**
   * Same layout as recyclerView.
   */
  public static final int fragmentColorPicker = com.tallevan.core.R.layout.recycler_view;
  public static final int fragmentCrop = com.tallevan.core.R.layout.fragment_crop;
  /**
   * Same layout as relativeList. TextPreferencesFragment passes this id to its Fragment
   * constructor but builds its view in onCreateView from RelativeListBinding, which view binding
   * generates from the same layout file.
   */
  public static final int fragmentTextStyle = com.tallevan.core.R.layout.relative_list;
  public static final int frameImage = com.tallevan.core.R.layout.frame_image;
  public static final int imageView = com.tallevan.core.R.layout.image_view;
  public static final int labelRow = com.tallevan.core.R.layout.label_row;
  public static final int rasterContentView = com.tallevan.core.R.layout.raster_content_view;
  public static final int recyclerView = com.tallevan.core.R.layout.recycler_view;
  public static final int relativeList = com.tallevan.core.R.layout.relative_list;
  public static final int resizeRotateFrame = com.tallevan.core.R.layout.resize_rotate_frame;
  public static final int textRow = com.tallevan.core.R.layout.text_row;
  /**
   * Same layout as buttonRow.
   */
  public static final int textStyle = com.tallevan.core.R.layout.button_row;
  public static final int textViewSeekBar = com.tallevan.core.R.layout.text_view_seek_bar;
  public static final int viewTextContent = com.tallevan.core.R.layout.view_text_content;
  public static final int blurButtons = com.tallevan.core.R.layout.blur_buttons;
  public static final int contentList = com.tallevan.core.R.layout.content_list;
  public static final int customListItem = com.tallevan.core.R.layout.custom_list_item;
  /**
   * Same layout as dualRecycler.
   */
  public static final int DUAL_RECYCLER = com.tallevan.core.R.layout.dual_recycler;
  public static final int dualRecycler = com.tallevan.core.R.layout.dual_recycler;
  public static final int editActivity = com.tallevan.core.R.layout.edit_activity;
  public static final int editPopup = com.tallevan.core.R.layout.edit_popup;
  public static final int fillColorItem = com.tallevan.core.R.layout.fill_color_item;
  /**
   * Same layout as recycler.
   */
  public static final int fillColorLayout = com.tallevan.core.R.layout.recycler;
  public static final int framePhoto = com.tallevan.core.R.layout.frame_photo;
  public static final int itemBackground = com.tallevan.core.R.layout.item_background;
  public static final int itemCloseIcon = com.tallevan.core.R.layout.item_close_icon;
  public static final int itemCloseTitle = com.tallevan.core.R.layout.item_close_title;
  public static final int itemSource = com.tallevan.core.R.layout.item_source;
  public static final int itemThreeIcon = com.tallevan.core.R.layout.item_three_icon;
  /**
   * LayerToolsFragment builds its view from this layout and looks up tool_eraser, tool_adjust,
   * tool_color and tool_shadow in it. The layout must contain all four, because a missing id
   * leaves findViewById with nothing to set a listener on.
   */
  public static final int layerTools = com.tallevan.core.R.layout.layer_tools;
  public static final int popupItem = com.tallevan.core.R.layout.popup_item;
  public static final int rasterGrid = com.tallevan.core.R.layout.raster_grid;
  public static final int rasterListItem = com.tallevan.core.R.layout.raster_list_item;
  public static final int recycler = com.tallevan.core.R.layout.recycler;
  /**
   * Same layout as contentList.
   */
  public static final int recyclerPair = com.tallevan.core.R.layout.content_list;
  public static final int seekBarPanel = com.tallevan.core.R.layout.fragment_seekbar_panel;
  public static final int settingsPanel = com.tallevan.core.R.layout.settings_panel;
  public static final int singleRecycler = com.tallevan.core.R.layout.single_recycler;
  /**
   * PickerThumbnailAdapter inflates this layout for every ThumbnailHolder. It must contain the
   * views that ThumbnailHolder looks up by ResourceIds.thumbImage and ResourceIds.thumbLoading.
   */
  public static final int THUMB_ITEM = com.tallevan.core.R.layout.thumb_item;
  public static final int toolManager = com.tallevan.core.R.layout.tool_manager;
  public static final int twoImage = com.tallevan.core.R.layout.fragment_two_image;

}
