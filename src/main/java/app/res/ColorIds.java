/*
 * Holds one public int resource id constant and no other members.
 */
package app.res;

public abstract class ColorIds {

   public static final int colorPrimaryRes = 2131427501;
}
