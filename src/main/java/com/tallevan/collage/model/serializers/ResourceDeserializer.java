/*
 * Reads one JSON object with "resource", "hash" and optional "locked" members into a
 * HashedResource, returned under the Resource type.
 */
package com.tallevan.collage.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.tallevan.collage.data.resource.entity.HashedResource;
import com.tallevan.collage.data.resource.entity.Resource;

import java.lang.reflect.Type;

public final class ResourceDeserializer implements JsonDeserializer<Resource> {

    @Override
    public Resource deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {

        JsonObject jsonObject = json.getAsJsonObject();

        // Both members are required: when either is absent, get returns null and the getAsString
        // call throws.
        String link = jsonObject.get("resource").getAsString();
        String hash = jsonObject.get("hash").getAsString();

        // An entry without "locked" is read as unlocked.
        boolean locked = (jsonObject.has("locked")) ? jsonObject.get("locked").getAsBoolean(): false;

        HashedResource resource = new HashedResource(link, hash);
        resource.setLocked(locked);

        return resource;
    }
}
