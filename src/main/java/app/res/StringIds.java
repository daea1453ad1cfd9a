/*
 * Holds one public int resource id constant and no other members.
 */
package app.res;

public abstract class StringIds {

   public static final int dialogTitleRes = 2131231406;
}
