package app.res2;

public abstract class ViewIds {
    public static final int LAYOUT_ID = 2130904029;
}
