/*
 * Holds one drawable resource id as a compile-time constant.
 */
package app.res;

public abstract class DrawableIds {
    public static final int DRAWABLE_ID = 2131231108;
}
