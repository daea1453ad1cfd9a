/*
 * Turns a JSON stream into an InAppsSet using the shared Gson from GsonHolder, so only @Expose
 * fields are filled, and returns null instead of throwing when reading or parsing fails.
 */
package app.data;

import com.tallevan.core.model.InAppsSet;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import kotlin.Result;
import kotlin.ResultKt;

public final class InAppsParser {

    public final InAppsSet parse(InputStream inputStream) {
        Object result;
        try {
            result = GsonHolder.instance.getGson().fromJson(new BufferedReader(new InputStreamReader(inputStream)), InAppsSet.class);
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // A failed parse yields null.
        return (InAppsSet) (result instanceof Result.Failure ? null : result);
    }

}
