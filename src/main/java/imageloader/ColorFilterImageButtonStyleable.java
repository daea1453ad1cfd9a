/*
 * Maps the attribute arrays and attribute indexes of three custom image buttons to short names
 * taken from the generated R. Each int[] lists one view's attributes, and each int beside it is a
 * position in that array, used to read a TypedArray obtained with it.
 */
package imageloader;

/**
 * Styleables of the image buttons in com.tallevan.core.view, defined from the generated R.
 */
public abstract class ColorFilterImageButtonStyleable {

  /**
   * ColorFilterImageButton_applyFilter and ColorFilterImageButton_tintColor are indexes into this
   * array only, so they give nothing meaningful against another array.
   */
  public static final int[] ColorFilterImageButton = com.tallevan.core.R.styleable.ColorFilterImageButton;
  public static final int ColorFilterImageButton_applyFilter = com.tallevan.core.R.styleable.ColorFilterImageButton_applyFilter;
  public static final int ColorFilterImageButton_tintColor = com.tallevan.core.R.styleable.ColorFilterImageButton_tintColor;
  /**
   * The checked flag and both images of a two-state button are read through this one array.
   */
  public static final int[] TwoStateImageButton = com.tallevan.core.R.styleable.TwoStateImageButton;
  public static final int TwoStateImageButton_checked = com.tallevan.core.R.styleable.TwoStateImageButton_checked;
  public static final int TwoStateImageButton_checkedImage = com.tallevan.core.R.styleable.TwoStateImageButton_checkedImage;
  public static final int TwoStateImageButton_uncheckedImage = com.tallevan.core.R.styleable.TwoStateImageButton_uncheckedImage;
  public static final int[] WarpedTextImageButton = com.tallevan.core.R.styleable.WarpedTextImageButton;
  public static final int WarpedTextImageButton_image = com.tallevan.core.R.styleable.WarpedTextImageButton_image;
  public static final int WarpedTextImageButton_text = com.tallevan.core.R.styleable.WarpedTextImageButton_text;
  public static final int WarpedTextImageButton_textColor = com.tallevan.core.R.styleable.WarpedTextImageButton_textColor;
  public static final int WarpedTextImageButton_textSize = com.tallevan.core.R.styleable.WarpedTextImageButton_textSize;

}
