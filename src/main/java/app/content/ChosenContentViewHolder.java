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

/**
 * Row for one content view: a snapshot, a change button, a visibility toggle and a chosen
 * indicator.
 */
public final class ChosenContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ChosenContentListener callback;
    /**
     * Set by bind. getChosen throws until then.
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

    public ChosenContentViewHolder(ItemThreeIconBinding itemThreeIconBinding, ChosenContentListener callback) {
        super(itemThreeIconBinding.getRoot());
        Intrinsics.checkNotNullParameter(itemThreeIconBinding, "binding");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.binding = itemThreeIconBinding;
        this.callback = callback;
        ImageView chosenContentPreview = this.binding.imageOne;
        Intrinsics.checkNotNullExpressionValue(chosenContentPreview, "binding.chosenContentPreview");
        this.preview = chosenContentPreview;
        ImageView chosenChangeContentImage = this.binding.imageTwo;
        Intrinsics.checkNotNullExpressionValue(chosenChangeContentImage, "binding.chosenChangeContentImage");
        this.changeButton = chosenChangeContentImage;
        ImageButton imageButton = this.binding.closeButton;
        Intrinsics.checkNotNullExpressionValue(imageButton, "binding.btnChosenContentVisibility");
        this.visibilityButton = imageButton;
        View view = this.binding.dividerView;
        Intrinsics.checkNotNullExpressionValue(view, "binding.chosenContentIndicator");
        this.indicator = view;
    }

    // Shows the icon matching the content's current visibility (0 = visible).
    private final void updateVisibilityIcon(int i) {
        // INVISIBLE and GONE both map to the hidden icon.
        this.visibilityButton.setImageDrawable(ContextCompat.getDrawable(this.itemView.getContext(), i == 0 ? Constants.iconVisible : Constants.iconHidden));
    }

    public final ContentItem getChosen() {
        ContentItem contentItem = this.chosen;
        if (contentItem != null) {
            return contentItem;
        }
        // Throws UninitializedPropertyAccessException, so the return below is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("chosenContent");
        return null;
    }

    public final ImageView getPreview() {
        return this.preview;
    }

    public final void setChosen(ContentItem contentItem) {
        Intrinsics.checkNotNullParameter(contentItem, "<set-?>");
        this.chosen = contentItem;
    }

    public final void setIndicatorsVisible(boolean z) {
        // Writes the flag into the item too, so the item's flag matches what the row shows.
        getChosen().setChosen(z);
        // 4 is View.INVISIBLE, so hidden icons keep their layout space and the row does not shift.
        int i = z ? 0 : 4;
        this.changeButton.setVisibility(i);
        this.indicator.setVisibility(i);
    }

    public final void bind(ContentItem contentItem) {
        Intrinsics.checkNotNullParameter(contentItem, "content");
        setChosen(contentItem);
        Bitmap bitmapCapture = new ViewBitmapCapturer(contentItem.getView()).capture();
        this.preview.setImageBitmap(bitmapCapture);
        this.preview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The capture shows the layer's flips already; a recycled row drops the scale that a flip
        // animation left on it.
        this.preview.setScaleX(1f);
        this.preview.setScaleY(1f);
        ListenerFrameLayout view = contentItem.getView();
        // Only text and raster views get icons and listeners. Any other type returns here, keeping
        // whatever a previous bind of this recycled holder set.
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
        updateVisibilityIcon(getChosen().getView().getVisibility());
        this.visibilityButton.setOnClickListener(this);
        this.changeButton.setOnClickListener(this);

        // Runs last, so the indicator matches the item's flag after the listeners are attached.
        setIndicatorsVisible(contentItem.isChosen());
    }

    @Override
    public void onClick(View view) {
        if (Intrinsics.areEqual(view, this.visibilityButton)) {
            // The icon is re-read after the callback, so it reflects any visibility change the
            // callback made.
            this.callback.onContentClick(getChosen().getView());
            updateVisibilityIcon(getChosen().getView().getVisibility());
        } else if (Intrinsics.areEqual(view, this.preview)) {
            // Tapping the preview reports this item as the new chosen one.
            this.callback.onChosenContentChanged(getChosen());
        } else if (Intrinsics.areEqual(view, this.changeButton)) {
            this.callback.onChosenContentClick(getChosen().getView());
        }
    }
}
