/*
 * Builds a ResourceSet from a JSON object in which the "thumbs" array supplies the thumbnail and
 * the "resources" array supplies the contents, the shape ResourceSetSerializer writes. The shared
 * Gson instance decodes both parts as HashedResource values. The set is then created around the
 * thumbnail and filled with the list.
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
import com.tallevan.collage.model.pojo.ResourceSet;

import java.lang.reflect.Type;
import java.util.List;

public final class ResourceSetDeserializer implements JsonDeserializer<ResourceSet> {

    private static final Gson DESERIALIZER = GsonDeserializerFactory.INSTANCE.getInstance();

    /**
     * The wildcard token lets Gson decode a JSON array into a list of HashedResource elements.
     */
    private static final Type RESOURCE_LIST_TYPE = new TypeToken<List<? extends HashedResource>>() { }.getType();

    @Override
    public ResourceSet deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json.getAsJsonObject();

        // the first entry of "thumbs" is the set's thumbnail
        JsonObject thumbnailObject = jsonObject.get("thumbs").getAsJsonArray().get(0).getAsJsonObject();

        // An empty "thumbs" array makes the get(0) above throw, and entries after the first are
        // ignored.
        HashedResource thumbnail = DESERIALIZER.fromJson(thumbnailObject, HashedResource.class);

        List<HashedResource> resources = DESERIALIZER.fromJson(jsonObject.get("resources"), RESOURCE_LIST_TYPE);

        ResourceSet resourceSet = new ResourceSet(thumbnail);

        resourceSet.addResources(resources);

        return resourceSet;
    }

}
