/*
 * Carries one int constant, LAYOUT_ID; being abstract, it cannot be instantiated directly.
 */
package app.res;

public abstract class ViewIds {
    public static final int LAYOUT_ID = 2130904029;
}
