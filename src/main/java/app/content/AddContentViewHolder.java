/*
 * Holds the add-button row. The adapter sets the item view's click listener, which reads
 * getCallback() and calls onAddClick, so this holder keeps only the binding and that callback.
 */
package app.content;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.ItemCloseIconBinding;

public final class AddContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final ItemCloseIconBinding binding;
    private final Callback callback;


    public interface Callback {
        void onAddClick();
    }

    public AddContentViewHolder(ItemCloseIconBinding binding, Callback callback) {
        super(binding.getRoot());
        this.binding = binding;
        this.callback = callback;
    }

    public final Callback getCallback() {
        return this.callback;
    }

    @Override
    public void onClick(View view){
    }
}
