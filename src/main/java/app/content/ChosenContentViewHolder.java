/*
 * Binds one content layer into a list row: a bitmap snapshot as preview, a type icon on the change
 * button, a visibility toggle and a divider indicator. bind must run before any click or indicator
 * call, because those read the item through getChosen, which throws while it is unset. onClick
 * routes taps to ChosenContentListener by comparing the tapped view with the three controls, and
 * setIndicatorsVisible keeps the item's chosen flag in step with the indicators shown.
 */
package app.content;

import app.image.ViewBitmapCapturer;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.core.view.ListenerFrameLayout;
import com.tallevan.core.view.RasterContentView;
import com.tallevan.core.view.TextContentView;

import app.ui.binding.ItemThreeIconBinding;

import imageloader.Constants;

import kotlin.jvm.internal.Intrinsics;

public final class ChosenContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ChosenContentListener callback;
    /**
     * Assigned by bind through setChosen; code that must not see an unset item reads it through
     * getChosen.
     */
    public ContentItem chosen;
    private final ItemThreeIconBinding binding;
    private final ImageView changeButton;
    private final View indicator;
    private final ImageView preview;
    private final ImageButton visibilityButton;

    public interface ChosenContentListener {
        void onContentClick(ListenerFrameLayout frameLayout);

        void onChosenContentChanged(ContentItem chosenContent);

        void onChosenContentClick(ListenerFrameLayout frameLayout);
    }

    public ChosenContentViewHolder(ItemThreeIconBinding binding, ChosenContentListener callback) {
        super(binding.getRoot());
        this.binding = binding;
        this.callback = callback;
        // The controls are taken from the binding once, so onClick can tell them apart by
        // reference comparison with these fields.
        this.preview = binding.imageOne;
        this.changeButton = binding.imageTwo;
        this.visibilityButton = binding.closeButton;
        this.indicator = binding.dividerView;
    }

    // Shows the icon matching the content's current visibility.
    private final void updateVisibilityIcon(int visibility) {
        // Only VISIBLE picks the visible icon; INVISIBLE and GONE both show the hidden one.
        this.visibilityButton.setImageDrawable(ContextCompat.getDrawable(this.itemView.getContext(), visibility == View.VISIBLE ? Constants.iconVisible : Constants.iconHidden));
    }

    public final ContentItem getChosen() {
        ContentItem contentItem = this.chosen;
        if (contentItem != null) {
            return contentItem;
        }
        // Throws Kotlin's UninitializedPropertyAccessException naming chosenContent, so the return
        // after it is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("chosenContent");
        return null;
    }

    public final ImageView getPreview() {
        return this.preview;
    }

    public final void setChosen(ContentItem contentItem) {
        this.chosen = contentItem;
    }

    public final void setIndicatorsVisible(boolean visible) {
        // The flag is written into the item too, so a later bind of the same item restores the
        // same indicator state.
        getChosen().setChosen(visible);
        // INVISIBLE, so hidden icons keep their layout space and the row does not shift.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        this.changeButton.setVisibility(visibility);
        this.indicator.setVisibility(visibility);
    }

    public final void bind(ContentItem contentItem) {
        setChosen(contentItem);
        // The preview is a snapshot taken now; later edits to the view show only after the row is
        // bound again, for example through the adapter's refreshChosen.
        Bitmap bitmapCapture = new ViewBitmapCapturer(contentItem.getView()).capture();
        this.preview.setImageBitmap(bitmapCapture);
        this.preview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The capture shows the layer's flips already; a recycled row drops the scale that a flip
        // animation left on it.
        this.preview.setScaleX(1f);
        this.preview.setScaleY(1f);
        ListenerFrameLayout view = contentItem.getView();
        // Text and raster views get their own change icon; any other view class returns here, so
        // this bind attaches no click listeners and leaves the indicators as they were.
        if (!(view instanceof TextContentView)) {
            if (!(view instanceof RasterContentView)) {
                return;
            } else {
                this.changeButton.setImageDrawable(ContextCompat.getDrawable(this.itemView.getContext(), Constants.iconRaster));
            }
        } else {
            this.changeButton.setImageDrawable(ContextCompat.getDrawable(this.itemView.getContext(), Constants.iconText));
        }
        this.preview.setOnClickListener(this);
        // Reads the live view's visibility rather than a stored value.
        updateVisibilityIcon(getChosen().getView().getVisibility());
        this.visibilityButton.setOnClickListener(this);
        this.changeButton.setOnClickListener(this);

        setIndicatorsVisible(contentItem.isChosen());
    }

    @Override
    public void onClick(View view) {
        if (view == this.visibilityButton) {
            // The icon is refreshed after the callback, so it shows whatever visibility the
            // listener left on the view.
            this.callback.onContentClick(getChosen().getView());
            updateVisibilityIcon(getChosen().getView().getVisibility());
        } else if (view == this.preview) {
            // Passes the whole item, whereas the other two taps pass only its view.
            this.callback.onChosenContentChanged(getChosen());
        } else if (view == this.changeButton) {
            this.callback.onChosenContentClick(getChosen().getView());
        }
    }
}
