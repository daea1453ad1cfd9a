/*
 * Abstract frame layout that holds one event listener and a lazily computed screen size for
 * subclasses. The listener starts as a shared do-nothing instance, so callers can invoke it
 * without a null check unless setListener is given null. ScreenSizeProvider computes the screen
 * size from the construction context on the first getScreenSize call, and the value is cached
 * after that.
 */
package com.tallevan.core.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class ListenerFrameLayout extends FrameLayout {

    private OnViewEventListener listener;

    private final Lazy screenSize;

    /**
     * Starts false and is what isNoWatermarkContent returns; subclasses may override that method.
     */
    private boolean ready;

    public interface OnViewEventListener {

        public static final class NoOpListener implements OnViewEventListener {

            /**
             * The only instance, since the private constructor stops others from being made.
             */
            public static final NoOpListener INSTANCE = new NoOpListener();

            private NoOpListener() {
            }

            @Override // com.tallevan.core.view.ListenerFrameLayout.OnViewEventListener
            public void onViewEvent(ListenerFrameLayout view) {
            }
        }

        void onViewEvent(ListenerFrameLayout view);

        // Called once the view has inflated its children; does nothing unless overridden.
        default void onViewAttached(ListenerFrameLayout view) {
        }
    }

    public final OnViewEventListener getListener() {
        return this.listener;
    }

    protected final Point getScreenSize() {
        return (Point) this.screenSize.getValue();
    }

    public boolean isNoWatermarkContent() {
        return this.ready;
    }

    public final void setListener(OnViewEventListener onViewEventListener) {
        this.listener = onViewEventListener;
    }

    public ListenerFrameLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ListenerFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.listener = OnViewEventListener.NoOpListener.INSTANCE;
        this.screenSize = LazyKt.lazy(new ScreenSizeProvider(context));
    }
}
