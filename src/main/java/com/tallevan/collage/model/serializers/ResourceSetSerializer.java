/*
 * Writes a ResourceSet as a JSON object with a "resources" array and a "thumbs" array, both
 * serialized as lists of HashedResource through the shared Gson instance. ResourceSetDeserializer
 * reads this shape back.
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
import com.tallevan.collage.model.pojo.ResourceSet;

import java.lang.reflect.Type;
import java.util.List;

public final class ResourceSetSerializer implements JsonSerializer<ResourceSet> {

    private static final Gson SERIALIZER = GsonDeserializerFactory.INSTANCE.getInstance();

    private static final Type RESOURCE_LIST_TYPE = new TypeToken<List<? extends HashedResource>>() { }.getType();

    @Override
    public JsonElement serialize(final ResourceSet src, Type typeOfSrc, JsonSerializationContext context) {

        JsonObject jsonObject = new JsonObject();

        jsonObject.add("resources", SERIALIZER.toJsonTree(src.getResources(), RESOURCE_LIST_TYPE));
        // The thumbnail is wrapped in an array to match the "thumbs" format, and the deserializer
        // takes that array's first element as the thumbnail.
        jsonObject.add("thumbs", SERIALIZER.toJsonTree(src.getThumbnailAsArray(), RESOURCE_LIST_TYPE));

        return jsonObject;
    }
}
