/*
 * Collects color resource identifiers as integer constants; the first two reuse the core module's
 * lasso colors, and the other four are literal values.
 */
package imageloader;

public abstract class Colors {

  public static final int circleButtonOneColor = com.tallevan.core.R.color.lasso_cut_inside;
  public static final int circleButtonTwoColor = com.tallevan.core.R.color.lasso_keep_inside;
  public static final int cameraEnabled = 2130968578;
  public static final int colorSecond = 2130968580;
  public static final int colorThird = 2130968582;
  public static final int colorFourth = 2130968584;

}
