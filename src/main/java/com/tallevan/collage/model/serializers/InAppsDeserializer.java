/*
 * Rebuilds an InAppsSet from a JSON object with a "packs" object, an "order" array and a
 * "backgrounds" array, the same shape InAppsSerializer writes. The shared Gson instance turns each
 * pack member into a ResourceSet, which is added under its member name. Order and backgrounds are
 * read through generic type tokens and are applied only when present.
 */
package com.tallevan.collage.model.serializers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import com.tallevan.collage.data.resource.entity.HashedResource;
import com.tallevan.collage.model.GsonDeserializerFactory;
import com.tallevan.collage.model.pojo.InAppsSet;
import com.tallevan.collage.model.pojo.ResourceSet;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class InAppsDeserializer implements JsonDeserializer<InAppsSet> {

    private static final Gson DESERIALIZER = GsonDeserializerFactory.INSTANCE.getInstance();
    /**
     * Type tokens keep the generic element types, so Gson builds lists of String and
     * HashedResource rather than raw lists of untyped values.
     */
    private static final Type ORDER_TYPE_TOKEN = new TypeToken<ArrayList<String>>() {}.getType();
    private static final Type BACKGROUNDS_TYPE_TOKEN = new TypeToken<ArrayList<HashedResource>>() {}.getType();

    @Override
    public InAppsSet deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        JsonObject jsonObject = json.getAsJsonObject();

        InAppsSet output = new InAppsSet();

        // A missing "packs" member makes getAsJsonObject return null and this loop throw, so that
        // member is required.
        for(Map.Entry<String, JsonElement> elem : jsonObject.getAsJsonObject("packs").entrySet()){
            String key = elem.getKey();
            JsonElement value = elem.getValue();
            ResourceSet set = DESERIALIZER.fromJson(value, ResourceSet.class);
            output.add(key, set);
        }

        ArrayList<String> order = null;
        if (DESERIALIZER != null) {
            // An absent "order" member gives a null array, and Gson returns null for it, so
            // setOrder is skipped and the set is left as constructed.
            order = DESERIALIZER.fromJson(jsonObject.getAsJsonArray("order"), ORDER_TYPE_TOKEN);
        }

        if(order != null){
            output.setOrder(order);
        }

        List<HashedResource> backgrounds = null;
        if (DESERIALIZER != null) {
            backgrounds = DESERIALIZER.fromJson(jsonObject.getAsJsonArray("backgrounds"), BACKGROUNDS_TYPE_TOKEN);
        }

        if(backgrounds != null){
            output.setBackgrounds(backgrounds);
        }

        return output;
    }
}
