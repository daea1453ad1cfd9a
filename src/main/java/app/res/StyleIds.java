/*
 * Holds one public int resource id constant and no other members.
 */
package app.res;

public abstract class StyleIds {

   public static final int themeRes = 2131755221;
}
