package panel;

import events.RasterObserver;

/**
 * A panel that shows or hides part of itself with the focused layer's lasso: the layer reports
 * View.VISIBLE when its lasso closes and View.GONE when it is cleared.
 */
public interface PanelVisibilityListener extends RasterObserver {
    void onPanelVisibilityChanged(int visibility);

    @Override
    default void onVisibilityChanged(int visibility) {
        onPanelVisibilityChanged(visibility);
    }
}
