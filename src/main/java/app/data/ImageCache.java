package com.tallevan.collage.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import com.tallevan.collage.data.model.resource.Resource;
import com.tallevan.collage.data.model.resource.LocalResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LocalContentManager {

    @SuppressLint("StaticFieldLeak")
    private static LocalContentManager INSTANCE;
    public static final Companion Companion = new Companion();

    private final Context context;
    private final List<Pair<Resource, String>> content;

    private LocalContentManager(Context context) {
        this.context = context;
        content = new ArrayList<>();
        // The list is filled only once. Ids added to EditorContent later are not picked up.
        initContent();
    }

    public final List<Pair<Resource, String>> getContent() {
        return content;
    }

    //region Private

    private void initContent() {
        Resources resources = context.getResources();

        // HashMap order is unspecified, so group order in the list is not fixed. Within a group,
        // ids keep their array order.
        for (Map.Entry<String, int[]> entry : EditorContent.INSTANCE.getRASTER_CONTENT().entrySet()) {
            String group = entry.getKey();
            for (int resourceId : entry.getValue()) {
                // Each entry pairs the resource with its group key.
                content.add(new Pair<Resource, String>(new LocalResource(resourceId, resources.getResourceName(resourceId)), group));
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final LocalContentManager getInstance(Context context) {
            if (INSTANCE == null) {
                // The first context passed is kept for the instance's lifetime. Later calls ignore
                // their argument.
                INSTANCE = new LocalContentManager(context);
            }
            return INSTANCE;
        }
    }
}
