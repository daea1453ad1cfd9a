/*
 * Lazily builds one Gson instance with custom adapters for HashedResource, ResourceSet and
 * InAppsSet, and returns that same instance on every later call. InAppsParser and any other caller
 * therefore share one configuration for both reading and writing these types.
 */
package com.tallevan.collage.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.tallevan.collage.data.resource.entity.HashedResource;
import com.tallevan.collage.model.pojo.InAppsSet;
import com.tallevan.collage.model.pojo.ResourceSet;
import com.tallevan.collage.model.serializers.InAppsDeserializer;
import com.tallevan.collage.model.serializers.InAppsSerializer;
import com.tallevan.collage.model.serializers.ResourceDeserializer;
import com.tallevan.collage.model.serializers.ResourceSerializer;
import com.tallevan.collage.model.serializers.ResourceSetDeserializer;
import com.tallevan.collage.model.serializers.ResourceSetSerializer;

public final class GsonDeserializerFactory {
    private static Gson gson;
    public static final GsonDeserializerFactory INSTANCE = new GsonDeserializerFactory();

    private GsonDeserializerFactory() {
    }

    public final Gson getInstance() {
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            // Each type gets a serializer and a deserializer registered separately; Gson combines
            // the two, so one instance handles both directions for that type.
            builder.registerTypeAdapter(HashedResource.class, new ResourceDeserializer());
            builder.registerTypeAdapter(HashedResource.class, new ResourceSerializer());
            builder.registerTypeAdapter(ResourceSet.class, new ResourceSetDeserializer());
            builder.registerTypeAdapter(ResourceSet.class, new ResourceSetSerializer());
            builder.registerTypeAdapter(InAppsSet.class, new InAppsDeserializer());
            builder.registerTypeAdapter(InAppsSet.class, new InAppsSerializer());
            // Cached in the static field, so the builder steps above run only on the first call.
            gson = builder.create();
        }
        return gson;
    }
}
