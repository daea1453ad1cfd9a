/*
 * Inflates the activity_projects layout without a parent and looks up the close button, the grid
 * and the empty view once, in the constructor, so callers read them as final fields. The root that
 * getRoot returns is not attached to any parent, so the caller must place it on screen.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.core.R;

// The saved-projects screen (layout activity_projects): the grid, its empty view and the close button.
public final class ActivityProjectsBinding {
    private final FrameLayout root;

    private ActivityProjectsBinding(FrameLayout root) {
        this.root = root;
        this.closeButton = root.findViewById(R.id.closeButton);
        this.recyclerView = root.findViewById(R.id.recyclerView);
        this.emptyView = root.findViewById(R.id.emptyView);
    }

    public static ActivityProjectsBinding inflate(LayoutInflater inflater) {
        // The cast holds only while the layout's root element is a FrameLayout, and with a null
        // parent the root's own layout attributes are not applied.
        return new ActivityProjectsBinding((FrameLayout) inflater.inflate(R.layout.activity_projects, null, false));
    }

    public FrameLayout getRoot() {
        return root;
    }

    public final Button closeButton;
    public final RecyclerView recyclerView;
    public final TextView emptyView;
}
