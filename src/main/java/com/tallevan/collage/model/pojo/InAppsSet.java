/*
 * Holds in-app content: named packs in insertion order, a list of background resources and a list
 * of pack names in display order. setOrder rebuilds the pack map to follow that list. compareWith
 * gathers resources that an older set lacks into a fixed "new" resource set with its own
 * thumbnail.
 */
package com.tallevan.collage.model.pojo;

import com.tallevan.collage.data.resource.entity.HashedResource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class InAppsSet {

    private final String NEW_PACK_NAME = "new";
    /**
     * Accumulates across compareWith calls; no shown code clears it.
     */
    private final ResourceSet newResourceSet = new ResourceSet(new HashedResource("https://s3.amazonaws.com/example-bucket/btn_new.png", "c62e4f47f0e874aaa2a7f30b64acd184"));

    private LinkedHashMap<String, ResourceSet> packs = new LinkedHashMap<>();
    private List<HashedResource> backgrounds = new ArrayList<>();
    private List<String> order = new ArrayList<>();

    public final List<String> getOrder() {
        return order;
    }

    public final void setOrder(List<String> value) {
        order = value;
        // Example: packs {a, b, c} with order [c, a] become {c, a}. Packs left out of order are
        // dropped, and names with no pack map to null.
        LinkedHashMap<String, ResourceSet> map = new LinkedHashMap<>();
        for (String key : order)
            map.put(key, packs.get(key));
        packs = map;
    }

    public final LinkedHashMap<String, ResourceSet> getPacks() {
        return packs;
    }

    public final void setPacks(LinkedHashMap<String, ResourceSet> packs) {
        this.packs = packs;
    }

    public final String getNewPackName() {
        return NEW_PACK_NAME;
    }

    public final void add(String sectionName, ResourceSet resourceSet) {
        packs.put(sectionName, resourceSet);
    }

    /**
     * Example: this set has p {r1, r2} and q {r3}, while other has only p {r1}. The result adds r3
     * during the loop and r2 after it. The contains check relies on HashedResource equality.
     */
    public final void compareWith(InAppsSet other) {
        List<HashedResource> newResources = new ArrayList<>();
        for (Map.Entry<String, ResourceSet> entry : packs.entrySet()) {
            String key = entry.getKey();
            ResourceSet resourceSet = entry.getValue();
            // this means that it is a new pack
            if (!other.packs.containsKey(key)) {
                newResourceSet.addResources(resourceSet.getResources());
            } else { // it is probably an existing pack
                for (HashedResource resource : resourceSet.getResources()) {
                    if (!other.packs.get(key).getResources().contains(resource)) {
                        newResources.add(resource);
                    }
                }
            }
        }
        newResourceSet.addResources(newResources);
    }

    public final List<HashedResource> getBackgrounds() {
        return backgrounds;
    }

    public final void setBackgrounds(List<HashedResource> backgrounds) {
        // Appends to the current list rather than replacing it, so repeated calls accumulate
        // entries.
        this.backgrounds.addAll(backgrounds);
    }

    public final boolean hasPacks() {
        return !packs.isEmpty();
    }

    public final ResourceSet getPack(String packName) {
        return packs.get(packName);
    }
}
