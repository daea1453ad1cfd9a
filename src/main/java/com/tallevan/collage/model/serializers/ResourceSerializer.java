/*
 * Writes a HashedResource as a flat JSON object with the member names ResourceDeserializer reads,
 * so a written entry reads back to the same link, hash and lock flag.
 */
package com.tallevan.collage.model.serializers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.tallevan.collage.data.resource.entity.HashedResource;

import java.lang.reflect.Type;

public final class ResourceSerializer implements JsonSerializer<HashedResource> {

    @Override
    public JsonElement serialize(final HashedResource src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("resource", src.getLink());

        jsonObject.addProperty("hash", src.getHash());

        // Always written, so the deserializer's unlocked default applies only to input that lacks
        // it.
        jsonObject.addProperty("locked", src.isLocked());

        return jsonObject;
    }
}
