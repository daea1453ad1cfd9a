/*
 * Turns an InAppsSet into a JSON object with "packs", "order" and "backgrounds" members, the shape
 * InAppsDeserializer reads back. Each pack's ResourceSet is written through the shared Gson
 * instance under its pack name, except the pack named by getNewPackName. Order and backgrounds are
 * written as JSON arrays.
 */
package com.tallevan.collage.model.serializers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import com.tallevan.collage.data.resource.entity.HashedResource;
import com.tallevan.collage.model.GsonDeserializerFactory;
import com.tallevan.collage.model.pojo.InAppsSet;
import com.tallevan.collage.model.pojo.ResourceSet;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public final class InAppsSerializer implements JsonSerializer<InAppsSet> {

    private static final Gson SERIALIZER = GsonDeserializerFactory.INSTANCE.getInstance();

    @Override
    public JsonElement serialize(final InAppsSet src, Type typeOfSrc, JsonSerializationContext context) {

        JsonObject jsonObject = new JsonObject();

        JsonObject packsJson = new JsonObject();

        for( Map.Entry<String, ResourceSet> pack : src.getPacks().entrySet()){
            String key = pack.getKey();
            ResourceSet resourceSet = pack.getValue();
            // the new pack is not persisted
            if (src.getNewPackName().equals(key)) continue;
            // Pack names become member names, so each map key appears once in the output object.
            packsJson.add(key,SERIALIZER.toJsonTree(resourceSet, ResourceSet.class));
        }

        jsonObject.add("packs", packsJson);

        // Written as a JSON array of strings, which InAppsDeserializer reads back into an
        // ArrayList, so the order on reload follows the iteration order of getOrder.
        jsonObject.add("order", SERIALIZER.toJsonTree(src.getOrder(), new TypeToken<Set<? extends String>>() { }.getType()));

        jsonObject.add("backgrounds", SERIALIZER.toJsonTree(src.getBackgrounds(), new TypeToken<Set<? extends HashedResource>>() { }.getType()));

        return jsonObject;
    }
}
