/*
 * Inflates the main layout with no parent and looks up its ten child views once, in the
 * constructor, exposing them as final fields for the start screen to wire up. Instances come only
 * through inflate, and getRoot returns the unattached FrameLayout, which the caller must set as
 * content itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallevan.core.R;

// The start screen (layout main): the four source buttons, the intro video and its placeholder.
public final class MainBinding {
    private final FrameLayout root;

    /**
     * Private, so every instance comes from inflate and its root is always the main layout's
     * FrameLayout.
     */
    private MainBinding(FrameLayout root) {
        this.root = root;
        this.galleryButton = root.findViewById(R.id.galleryButton);
        this.cameraButton = root.findViewById(R.id.cameraButton);
        this.projectsButton = root.findViewById(R.id.projectsButton);
        this.backgroundButton = root.findViewById(R.id.backgroundButton);
        this.placeholderView = root.findViewById(R.id.placeholderView);
        // findViewById gives null for an id the layout lacks, and the final field then stays null.
        this.videoView = root.findViewById(R.id.videoView);
        this.loadingView = root.findViewById(R.id.loadingView);
        this.instagramLink = root.findViewById(R.id.instagramLink);
        this.instagramText = root.findViewById(R.id.instagramText);
        this.instagramButton = root.findViewById(R.id.instagramButton);
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        // The cast throws ClassCastException if the layout's root element is not a FrameLayout.
        return new MainBinding((FrameLayout) inflater.inflate(R.layout.main, null, false));
    }

    public FrameLayout getRoot() {
        return root;
    }

    public final Button galleryButton;
    public final Button cameraButton;
    public final Button projectsButton;
    public final Button backgroundButton;
    public final ImageView placeholderView;
    public final TextureView videoView;
    public final ProgressBar loadingView;
    public final TextView instagramLink;
    public final TextView instagramText;
    public final Button instagramButton;
}
