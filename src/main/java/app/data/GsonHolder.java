/*
 * Holds a single Gson, shared through instance, that reads and writes only fields annotated with
 * @Expose and ignores all others.
 */
package app.data;

public final class GsonHolder {

    public static final GsonHolder instance = new GsonHolder();

    private static final com.google.gson.Gson gson = new com.google.gson.GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    private GsonHolder() {}

    public final com.google.gson.Gson getGson() {
        return gson;
    }

}
