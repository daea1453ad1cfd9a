/*
 * Shows projects as preview images in a RecyclerView and reports taps through
 * OnProjectClickListener. Each row inflates an ImageViewBinding, and its holder loads the
 * project's preview with Picasso, scaled to the width given at construction. A tap sends the
 * project's id and its background's URI, while a long press sends the whole project. The adapter
 * works on the very list it was given, so removeProject shrinks that list and then tells the
 * RecyclerView which row went away.
 */
package com.tallevan.core.ui.projects;

import kotlin.jvm.internal.Intrinsics;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.core.model.projects.model.Project;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.ui.binding.ImageViewBinding;

/** RecyclerView adapter that binds Project items containing a preview and a background */
public final class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ProjectViewHolder> {
  /**
   * Stored as passed rather than copied, so removals here change the caller's list, and any change
   * the caller makes needs its own notify call.
   */
  private final List<Project> projects;
  private final OnProjectClickListener callback;
  private final int previewWidth;

  public ProjectAdapter(List<Project> projects, OnProjectClickListener callback, int previewWidth) {
    Intrinsics.checkNotNullParameter(projects, "projects");
    Intrinsics.checkNotNullParameter(callback, "callback");
    this.projects = projects;
    this.callback = callback;
    this.previewWidth = previewWidth;
  }

  public interface OnProjectClickListener {
    void onProjectOpen(long id, String backgroundUri);

    void onProjectLongPress(Project project);
  }

  @Override
  public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Intrinsics.checkNotNullParameter(parent, "parent");
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    // attachToParent is false because the RecyclerView adds the row itself once the holder is
    // returned.
    ImageViewBinding binding = ImageViewBinding.inflate(inflater, parent, false);
    Intrinsics.checkNotNullExpressionValue(binding, "inflate(inflater, parent, false)");
    return new ProjectViewHolder(binding);
  }

  @Override
  public void onBindViewHolder(ProjectViewHolder holder, int position) {
    Intrinsics.checkNotNullParameter(holder, "holder");
    Project project = projects.get(position);
    // Bind view
    holder.bindProject(project, previewWidth);
    // Listeners are set again on every bind because holders are reused for other positions, and
    // each lambda captures the project bound here.
    holder.itemView.setOnClickListener(
        view -> callback.onProjectOpen(project.getId(), project.getBackground().getUri()));
    holder.itemView.setOnLongClickListener(
        view -> {
          callback.onProjectLongPress(project);
          // Returning true consumes the long press, so no click fires after it.
          return true;
        });
  }

  public final void removeProject(Project project) {
    Intrinsics.checkNotNullParameter(project, "project");
    // The index is read before removal, because afterwards the project can no longer be found; for
    // a project at index 2, row 2 is removed and later rows shift up by one.
    int index = projects.indexOf(project);
    projects.remove(project);
    notifyItemRemoved(index);
  }

  @Override
  public int getItemCount() {
    return projects.size();
  }

  public static final class ProjectViewHolder extends RecyclerView.ViewHolder {
    private final ImageViewBinding binding;

    public ProjectViewHolder(ImageViewBinding binding) {
      super(binding.getRoot());
      Intrinsics.checkNotNullParameter(binding, "binding");
      this.binding = binding;
    }

    public final void bindProject(Project item, int width) {
      Intrinsics.checkNotNullParameter(item, "item");
      // A height of 0 lets Picasso keep the preview's aspect ratio while fitting it to width
      // pixels across.
      Picasso.get()
          .load(item.getPreview())
          .resize(width, 0)
          .centerInside()
          .into(
              binding.imageView,
              new Callback() {
                @Override
                public void onSuccess() {}

                @Override
                public void onError(Exception e) {}
              });
    }
  }
}
