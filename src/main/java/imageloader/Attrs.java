/*
 * Groups four integer attribute identifiers as constants in an abstract class with no methods.
 */
package imageloader;

public abstract class Attrs {

  public static final int attrFirst = 2130771996;
  public static final int attrSecond = 2130771998;
  public static final int attrThird = 2130772017;
  public static final int attrFourth = 2130772020;

}
