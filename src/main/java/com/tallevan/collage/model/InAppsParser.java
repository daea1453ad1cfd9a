/*
 * Parses an InAppsSet from a JSON stream using the shared Gson. Any exception, including malformed
 * JSON or a null stream, makes it return null instead.
 */
package com.tallevan.collage.model;

import com.google.gson.Gson;

import com.tallevan.collage.model.pojo.InAppsSet;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class InAppsParser {

    public final InAppsSet parse(InputStream inputStream) {
        try {
            Gson gson = GsonDeserializerFactory.INSTANCE.getInstance();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            return gson.fromJson(reader, InAppsSet.class);
        } catch (Exception e) {
            return null;
        }
    }

}
