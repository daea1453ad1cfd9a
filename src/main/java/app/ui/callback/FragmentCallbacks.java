package app.ui.callback;

import listener.ThumbClickListener;

/**
 * A list fragment's callbacks: its attach and detach, and the thumbnails it hands to its adapters.
 */
public interface FragmentCallbacks extends ThumbClickListener {
    void onFragmentAttached();

    void onFragmentDetached();
}
