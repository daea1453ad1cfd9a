package events;

/**
 * Told by RasterContentView when its lasso becomes active (View.VISIBLE) or inactive (View.GONE).
 */
public interface RasterObserver {
    void onVisibilityChanged(int visibility);
}
