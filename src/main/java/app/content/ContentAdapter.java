/*
 * Drives a RecyclerView over a list of ContentItem whose first entry is shown as a preview row,
 * whose last entry is an add button, and whose entries in between are content rows that can be
 * dragged. Holders report taps to this adapter through the interfaces it implements, and it
 * forwards them to AdapterListener or ContentChooseCallback. It tracks one chosen item: chooseItem
 * and clearChosen flip item flags and redraw the affected rows, while onBindViewHolder records any
 * bound row that is flagged chosen. The list is stored as passed, so this adapter and its caller
 * share it.
 */
package app.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.core.view.ListenerFrameLayout;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import app.drag.ItemMoveCallback;

import app.ui.binding.ItemCloseIconBinding;
import app.ui.binding.ItemCloseTitleBinding;
import app.ui.binding.ItemThreeIconBinding;

public final class ContentAdapter extends RecyclerView.Adapter implements AddContentViewHolder.Callback, ChosenContentViewHolder.ChosenContentListener, ContentPreviewViewHolder.ChooseListener, ItemMoveCallback {
    // View types: preview at the first position, add button at the last, chosen content in between.
    private final int typeAdd;
    private final int typeChosen;
    private final AdapterListener listener;
    private ContentItem chosen;
    private final ContentChooseCallback chooseCallback;
    /**
     * Never assigned, so it keeps Java's default 0; with typeAdd 1 and typeChosen 2 the three view
     * types stay distinct.
     */
    private int typePreview;
    private final List<ContentItem> items;

    public interface ContentChooseCallback {
        void onContentChosen(ListenerFrameLayout contentView);
    }

    public interface AdapterListener {

        void onAddClick();

        void onReplaceClick();

        void onChosenContentClick(ListenerFrameLayout frameLayout);

        void onContentClick(ListenerFrameLayout frameLayout);

        void onItemMoved(int from, int to);
    }

    public ContentAdapter(List<ContentItem> contentList, AdapterListener listener, ContentChooseCallback chooseContentCallback) {
        this.items = contentList;
        this.listener = listener;
        this.chooseCallback = chooseContentCallback;
        // Starts as the first entry, the preview item; get(0) throws if the list is empty.
        this.chosen = contentList.get(0);
        this.typeAdd = 1;
        this.typeChosen = 2;
    }

    private final ContentItem findItem(ListenerFrameLayout contentView) {
        for (ContentItem contentItem : this.items) {
            // Matches with equals, whereas indexOf compares references; when nothing matches it
            // throws NoSuchElementException.
            if (contentItem.getView().equals(contentView)) {
                return contentItem;
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        AddContentViewHolder addHolder;
        // Any viewType other than preview or chosen falls through to the add row below.
        if (viewType == this.typePreview) {
            ItemCloseTitleBinding previewBinding = ItemCloseTitleBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            ContentPreviewViewHolder previewHolder = new ContentPreviewViewHolder(previewBinding, this);
            // The tap goes to the holder's callback, which is this adapter, and then on to
            // listener.onReplaceClick.
            previewHolder.itemView.setOnClickListener(view -> {
                dispatchReplace(previewHolder, view);
            });
            return previewHolder;
        }
        if (viewType == this.typeChosen) {
            ItemThreeIconBinding rowBinding = ItemThreeIconBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ChosenContentViewHolder(rowBinding, this);
        }
        ItemCloseIconBinding addBinding = ItemCloseIconBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        addHolder = new AddContentViewHolder(addBinding, this);
        addHolder.itemView.setOnClickListener(view -> {dispatchAdd(addHolder,view );});
        return addHolder;
    }

    public final ContentItem getItem(int position) {
        return this.items.get(position);
    }

    public final ContentItem getChosen() {
        return this.chosen;
    }

    public final int indexOf(ListenerFrameLayout contentView) {
        int i = 0;
        Iterator<ContentItem> it = this.items.iterator();
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            }
            // Compares references and returns -1 when the view is absent; for example, with views
            // a, b, c, indexOf(c) gives 2.
            if (it.next().getView() == contentView) {
                break;
            }
            i++;
        }
        return i;
    }

    public final void clearChosen() {
        ContentItem contentItem = this.chosen;
        // Only the flag and the row change; the chosen field still points at this item until
        // chooseItem or a bind replaces it.
        contentItem.setChosen(false);
        notifyItemChanged(indexOf(contentItem.getView()));
    }

    /**
     * Redraws the chosen row, for example after its content changed.
     */
    public final void refreshChosen() {
        notifyItemChanged(indexOf(this.chosen.getView()));
    }

    public final void removeItem(ListenerFrameLayout contentView) {
        // An absent view gives -1, and List.remove(-1) throws IndexOutOfBoundsException.
        int index = indexOf(contentView);
        this.items.remove(index);
        notifyItemRemoved(index);
    }

    public final void chooseItem(ListenerFrameLayout chosenContentView) {
        // The old item is cleared first, so choosing the current item again still ends with its
        // flag set; if the view is absent, findItem throws after that clear has already run.
        clearChosen();
        ContentItem item = findItem(chosenContentView);
        item.setChosen(true);
        this.chosen = item;
        notifyItemChanged(indexOf(chosenContentView));
    }

    @Override
    public void onAddClick() {
        this.listener.onAddClick();
    }

    @Override
    public void onReplaceClick() {
        this.listener.onReplaceClick();
    }

    @Override
    public void onChosenContentClick(ListenerFrameLayout chosenContentView) {
        this.listener.onChosenContentClick(chosenContentView);
    }

    @Override
    public void onContentClick(ListenerFrameLayout contentView) {
        this.listener.onContentClick(contentView);
    }

    @Override
    public boolean isMovable(RecyclerView.ViewHolder viewHolder) {
        // Only rows strictly between the preview and the add button can move; with 5 items, that
        // is positions 1 to 3.
        return 1 <= viewHolder.getAdapterPosition() && viewHolder.getAdapterPosition() < getItemCount() - 1;
    }

    @Override
    public void onChosenContentChanged(ContentItem contentItem) {
        // The callback runs before chosen is updated, and no item flags or rows are changed here.
        this.chooseCallback.onContentChosen(contentItem.getView());
        this.chosen = contentItem;
    }

    @Override
    public void moveItem(int from, int to) {
        // Swaps the two entries in the shared list; every other entry keeps its position.
        Collections.swap(this.items, from, to);
        notifyItemMoved(from, to);
    }

    @Override
    public void onItemMoved(int from, int to) {
        this.listener.onItemMoved(from, to);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so a one-item list shows only the preview; with 4 items the
        // rows are preview, chosen, chosen, add.
        return position == 0 ? this.typePreview : position == this.items.size() - 1 ? this.typeAdd : this.typeChosen;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChosenContentViewHolder) {
            ContentItem contentItem = this.items.get(position);
            ChosenContentViewHolder chosenContentViewHolder = (ChosenContentViewHolder) holder;
            chosenContentViewHolder.bind(contentItem);
            // A bound row whose item is flagged chosen becomes the tracked chosen item.
            if (contentItem.isChosen()) {
                this.chosen = contentItem;
                chosenContentViewHolder.setIndicatorsVisible(true);
                return;
            }
            return;
        }
        // Add rows fall through without binding, because their holder takes no item.
        if (holder instanceof ContentPreviewViewHolder) {
            ContentItem contentItem = this.items.get(position);
            ((ContentPreviewViewHolder) holder).bind(contentItem);
        }
    }

    private static final void dispatchReplace(final ContentPreviewViewHolder previewHolder, View view) {
        previewHolder.getCallback().onReplaceClick();
    }

    private static final void dispatchAdd( AddContentViewHolder addHolder, View view) {
        addHolder.getCallback().onAddClick();
    }
}
