package app.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.tallevan.collage.model.EditorContent;
import com.tallevan.core.model.ResourceSet;
import com.tallevan.core.ui.edit.utils.ImageProvider;
import com.tallevan.core.ui.edit.utils.ImageSourceImageProvider;
import com.tallevan.core.view.RasterContentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ImageCache {

    @SuppressLint("StaticFieldLeak")
    private static ImageCache INSTANCE;
    public static final Companion Companion = new Companion();

    private final Context context;
    private final Map<String, ImageProvider> content;
    /**
     * Saved raster params per provider; a provider without an entry loads with fresh params.
     */
    private final Map<ImageProvider, RasterContentView.Params> params;

    private ImageCache(Context context) {
        this.context = context;
        content = new LinkedHashMap<>();
        params = new HashMap<>();
        // The list is filled only once. Ids added to EditorContent later are not picked up.
        initContent();
    }

    public final Map<String, ImageProvider> getContent() {
        return content;
    }

    /**
     * The cached providers as one set named "saved". Its thumb is the first provider, or the empty
     * provider while there is none.
     */
    public final ResourceSet getResourceSet() {
        ImageProvider thumb = content.isEmpty() ? ImageProvider.Factory.empty() : content.values().iterator().next();
        return new ResourceSet("", "saved", 0, new ArrayList<>(content.values()), thumb);
    }

    public final boolean hasProviders() {
        return !content.isEmpty();
    }

    public final boolean containsProvider(ImageProvider provider) {
        return content.containsValue(provider);
    }

    public final RasterContentView.Params getParams(ImageProvider provider) {
        return params.get(provider);
    }

    /**
     * Returns false when the provider was not cached.
     */
    public final boolean removeProvider(ImageProvider provider) {
        params.remove(provider);
        return content.values().remove(provider);
    }

    //region Private

    private void initContent() {
        Resources resources = context.getResources();

        // HashMap order is unspecified, so group order in the list is not fixed. Within a group,
        // ids keep their array order.
        for (Map.Entry<String, int[]> entry : EditorContent.INSTANCE.getRasterContent().entrySet()) {
            for (int resourceId : entry.getValue()) {
                // Each entry is keyed by its resource name; the group key is not kept.
                content.put(resources.getResourceName(resourceId), new ImageSourceImageProvider(context, resourceId));
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final ImageCache getInstance(Context context) {
            if (INSTANCE == null) {
                // The first context passed is kept for the instance's lifetime. Later calls ignore
                // their argument.
                INSTANCE = new ImageCache(context);
            }
            return INSTANCE;
        }
    }

    public static ImageCache getInstance(Context context) {
        return Companion.getInstance(context);
    }
}
