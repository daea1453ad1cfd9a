/*
 * Holds a single layout resource identifier as an integer constant.
 */
package imageloader;

public abstract class Layout2 {

  public static final int layoutId = 2130837507;

}
