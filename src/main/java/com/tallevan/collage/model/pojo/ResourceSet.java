/*
 * Keeps resources keyed by their hash in insertion order, plus a fixed thumbnail. mergeWith brings
 * this set in line with another set and returns only the resources it added.
 */
package com.tallevan.collage.model.pojo;

import com.tallevan.collage.data.resource.entity.HashedResource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ResourceSet {

    private final HashedResource thumbnail;
    private final Map<String, HashedResource> resources;

    public ResourceSet(HashedResource thumbnail) {
        this.thumbnail = thumbnail;
        resources = new LinkedHashMap<>();
    }

    public final HashedResource getThumbnail() {
        return thumbnail;
    }

    //region Public

    public final void addResources(List<HashedResource> resources) {
        for (HashedResource hashedResource : resources) {
            // Keys by hash, so an incoming resource whose hash is already present replaces the
            // stored one but keeps its original position.
            this.resources.put(hashedResource.getHash(), hashedResource);
        }
    }

    /**
     * Example: this {A, B} merged with other {B, C} becomes {B, C} and returns [C]. The kept B
     * remains this set's own object.
     */
    public final List<HashedResource> mergeWith(ResourceSet other) {
        List<HashedResource> newResources = new ArrayList<>();
        //remove old from set
        Iterator<Map.Entry<String, HashedResource>> it = resources.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, HashedResource> entry = it.next();
            if (!other.resources.containsKey(entry.getKey())) {
                it.remove();
            }
        }
        //join new resources
        for (Map.Entry<String, HashedResource> entry : other.resources.entrySet()) {
            String key = entry.getKey();
            HashedResource value = entry.getValue();
            if (resources.get(key) != null) continue;
            newResources.add(value);
            resources.put(key, value);
        }
        return newResources;
    }

    public final boolean isEmpty() {
        return resources.isEmpty();
    }

    public final List<HashedResource> getResources() {
        // Returns a copy, whereas getResourcesMap hands out the live map, so edits made through
        // that map change this set.
        return new ArrayList<>(resources.values());
    }

    public final Map<String, HashedResource> getResourcesMap() {
        return resources;
    }

    public final ArrayList<HashedResource> getThumbnailAsArray() {
        ArrayList<HashedResource> items = new ArrayList<>();
        // Produces a one-element list; it holds null if the thumbnail was null.
        items.add(thumbnail);
        return items;
    }

}
