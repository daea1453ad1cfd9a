/*
 * Presents each resource set as one thumbnail cell and loads the set's thumb image at a pixel size
 * read lazily from resources. The constructor also builds a lookup from every resource's image
 * identifier to the name of its set. Two search methods map a set name to a position, or a thumb
 * identifier back to a set name. Binding runs the base class's binding first, then starts the
 * image fetch into the holder's image and loading views.
 */
package app.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tallevan.core.model.ResourceSet;
import com.tallevan.core.ui.edit.utils.ImageProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import holder.ThumbViewHolder;
import imageloader.LayoutIds;
import kotlin.Lazy;
import kotlin.LazyKt;
import listener.ThumbClickListener;

public final class ResourceSetAdapter extends BaseThumbnailAdapter<ThumbViewHolder> {
    private final List<ResourceSet> sets;
    private final ThumbClickListener clickListener;
    private final Map<String, String> imageToSetName;
    private final ArrayList<Object> items;
    /**
     * Holds the thumbnail size in pixels. The resource lookup happens on the first getThumbSize
     * call, not in the constructor.
     */
    private final Lazy thumbSizeLazy;

    public ResourceSetAdapter(Context context, List<ResourceSet> list, ThumbClickListener thumbClickListener) {
        super(context);
        this.sets = list;
        this.clickListener = thumbClickListener;
        this.imageToSetName = new HashMap();
        this.items = new ArrayList<>();
        this.thumbSizeLazy = LazyKt.lazy(new ThumbSizeSupplier(context));
        for (ResourceSet resourceSet : list) {
            Iterator<ImageProvider> it = resourceSet.getResources().iterator();
            while (it.hasNext()) {
                // If an identifier appears in more than one set, the set that comes last in list
                // order wins.
                this.imageToSetName.put(((ImageProvider) it.next()).getImageIdentifier(), resourceSet.getName());
            }
        }
    }

    private final ImageProvider thumbAt(int i) {
        // With no sets this returns an empty provider instead of indexing into the list.
        if (this.sets.isEmpty()) {
            return ImageProvider.Companion.empty();
        }
        return this.sets.get(i).getThumb();
    }

    private final int getThumbSize() {
        return ((Number) this.thumbSizeLazy.getValue()).intValue();
    }

    /**
     * Returns the position of the first set whose name equals source, or -1 when none does. A null
     * source matches a set with a null name.
     */
    public final int indexOfSet(String source) {
        Iterator<ResourceSet> it = this.sets.iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            }
            Object next = it.next();
            if (Objects.equals(((ResourceSet) next).getName(), source)) {
                break;
            }
            i++;
        }
        if (i >= 0) {
            return i;
        }
        return -1;
    }

    public final String setNameForThumb(String thumbIdentifier) {
        for (ResourceSet resourceSet : this.sets) {
            if (Objects.equals(resourceSet.getThumb().getImageIdentifier(), thumbIdentifier)) {
                return resourceSet.getName();
            }
        }
        // Unlike indexOfSet, an unmatched thumb identifier is signalled by throwing rather than by
        // returning -1.
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    public void bindThumb(ThumbViewHolder thumbViewHolder, int i) {
        super.bindBase(thumbViewHolder, i);
        ImageProvider thumb = thumbAt(i);
        thumbViewHolder.itemView.setClickable(false);
        // The fetch asks for an image at the thumb width, so the first bind is what triggers the
        // lazy size lookup.
        thumb.targetWidth(getThumbSize()).fetchImage(thumbViewHolder.getImageView(), thumbViewHolder.getLoadingView(), thumbViewHolder);
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbViewHolder holder, int position) {
        bindThumb(holder, position);
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds.THUMB_ITEM, parent, false);
        ThumbViewHolder viewHolder = new ThumbViewHolder(view, this.clickListener);
        // The holder is given this adapter right after it is built, before any bind.
        viewHolder.setAdapter(this);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return this.sets.size();
    }
}
