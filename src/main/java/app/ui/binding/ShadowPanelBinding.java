/*
 * Binds a ConstraintLayout panel holding three image views, three standard seek bars and one
 * circular seek bar, all of them required. bind searches for them in a fixed order, keeping the
 * current id in viewId, and builds the binding only when all seven are present. inflate inflates
 * the seek bar panel layout and passes the result to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.tallevan.core.view.CircleSeekBar;

import imageloader.LayoutIds;
import imageloader.ResourceIds;

// Panel containing seek bars and image icons.
public final class ShadowPanelBinding {
    private final ConstraintLayout root;

    /**
     * The constructor's parameter order matches the lookup order in bind: the root, then the seven
     * children.
     */
    private ShadowPanelBinding(
            ConstraintLayout root,
            ImageView previewImage,
            SeekBar seekBar,
            CircleSeekBar circleSeekBar,
            ImageView thumbImage,
            SeekBar secondSeekBar,
            ImageView thirdImage,
            SeekBar thirdSeekBar
    ) {
        this.root = root;
        this.previewImage = previewImage;
        this.seekBar = seekBar;
        this.circleSeekBar = circleSeekBar;
        this.thumbImage = thumbImage;
        this.secondSeekBar = secondSeekBar;
        this.thirdImage = thirdImage;
        this.thirdSeekBar = thirdSeekBar;
    }

    public static ShadowPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // Inflated detached, so parent supplies only layout params. attach adds the view
        // afterwards, and attach true with a null parent fails at addView.
        View view = inflater.inflate(LayoutIds.seekBarPanel, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static ShadowPanelBinding bind(View rootView) {
        // Starts as the first id searched. Each step below overwrites it just before its lookup,
        // so the exception can name the missing view.
        int viewId = ResourceIds.panelPreviewImage;

        ImageView previewImage = ViewBindings.findChildViewById(rootView, viewId);
        if (previewImage != null) {
            viewId = ResourceIds.panelSeekBar;
            SeekBar seekBar = ViewBindings.findChildViewById(rootView, viewId);
            if (seekBar != null) {
                viewId = ResourceIds.panelCircleSeekBar;
                CircleSeekBar circleSeekBar = ViewBindings.findChildViewById(rootView, viewId);
                if (circleSeekBar != null) {
                    viewId = ResourceIds.panelThumbImage;
                    ImageView thumbImage = ViewBindings.findChildViewById(rootView, viewId);
                    if (thumbImage != null) {
                        viewId = ResourceIds.panelSecondSeekBar;
                        SeekBar secondSeekBar = ViewBindings.findChildViewById(rootView, viewId);
                        if (secondSeekBar != null) {
                            viewId = ResourceIds.panelThirdImage;
                            ImageView thirdImage = ViewBindings.findChildViewById(rootView, viewId);
                            if (thirdImage != null) {
                                viewId = ResourceIds.panelThirdSeekBar;
                                SeekBar thirdSeekBar = ViewBindings.findChildViewById(rootView, viewId);
                                if (thirdSeekBar != null) {
                                    // Reached only when all seven children are non-null. A root
                                    // that is not a ConstraintLayout raises ClassCastException at
                                    // the cast.
                                    return new ShadowPanelBinding(
                                            (ConstraintLayout) rootView,
                                            previewImage,
                                            seekBar,
                                            circleSeekBar,
                                            thumbImage,
                                            secondSeekBar,
                                            thirdImage,
                                            thirdSeekBar
                                    );
                                }
                            }
                        }
                    }
                }
            }
        }

        // For instance, if the preview image, first seek bar and circular seek bar are found but
        // the thumb image is not, viewId holds the thumb image id and its resource name ends the
        // message.
        throw new NullPointerException(
                "Missing required view with ID: "
                        .concat(rootView.getResources().getResourceName(viewId))
        );
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public final ImageView previewImage;
    public final SeekBar seekBar;
    public final CircleSeekBar circleSeekBar;
    public final ImageView thumbImage;
    public final SeekBar secondSeekBar;
    public final ImageView thirdImage;
    public final SeekBar thirdSeekBar;
}
