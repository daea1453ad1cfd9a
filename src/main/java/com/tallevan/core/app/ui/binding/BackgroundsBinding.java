package com.tallevan.core.app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallevan.core.R;
import com.tallevan.core.ui.activity.CustomSwitch;

// The backgrounds screen (layout backgrounds_activity): the preview with its premium badge, the
// back and save buttons, the wallpapers/colours switch, the error panel with its retry button, and
// the list's fragment container (contentFragment).
public final class BackgroundsBinding {
    private final FrameLayout root;

    private BackgroundsBinding(FrameLayout root) {
        this.root = root;
        this.backgroundImage = root.findViewById(R.id.backgroundImage);
        this.proBadge = root.findViewById(R.id.proBadge);
        this.retryButton = root.findViewById(R.id.retryButton);
        this.saveButton = root.findViewById(R.id.saveButton);
        this.customSwitch = root.findViewById(R.id.customSwitch);
        this.progressBar = root.findViewById(R.id.progressBar);
        this.statusView = root.findViewById(R.id.statusView);
        this.storagePermissionButton = root.findViewById(R.id.storagePermissionButton);
    }

    public static BackgroundsBinding inflate(LayoutInflater inflater) {
        return new BackgroundsBinding((FrameLayout) inflater.inflate(R.layout.backgrounds_activity, null, false));
    }

    public FrameLayout getRoot() {
        return root;
    }

    public final ImageView backgroundImage;
    public final View proBadge;
    // The back button (BackgroundsActivity.onRetryClick goes back).
    public final ImageButton retryButton;
    public final ImageButton saveButton;
    public final CustomSwitch customSwitch;
    // The error panel: shown by onError, hidden when an image is applied.
    public final View progressBar;
    // The catalog's status line, hidden when the wallpaper list starts loading.
    public final TextView statusView;
    // The error panel's retry button.
    public final View storagePermissionButton;
}
