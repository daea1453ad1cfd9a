package holder;

import app.ui.binding.ItemSourceBinding;

import listener.OnContentSourceViewClickListener;

/**
 * The text source of the source bar; a tap switches the list to the typefaces.
 */
public final class ProviderViewHolder extends SourceViewHolder {

    public ProviderViewHolder(ItemSourceBinding binding, OnContentSourceViewClickListener listener) {
        super(binding.getRoot(), listener);
        itemView.setOnClickListener(v -> listener.applyTextSource());
    }
}
