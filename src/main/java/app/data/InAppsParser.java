package app.data;

import com.tallevan.core.model.InAppsSet;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import r3.m_2;
import r3.n_2;

public final class InAppsParser {

    /**
     * Reads with the default charset and never closes the stream; the caller owns it. Any
     * Throwable, including malformed JSON, is caught rather than thrown.
     */
    public final InAppsSet parse(InputStream inputStream) {
        Object result;
        try {
            m_2.a_2 companion = m_2.l;
            result = m_2.a((InAppsSet) GsonHolder.instance.getGson().fromJson(new BufferedReader(new InputStreamReader(inputStream)), InAppsSet.class));
        } catch (Throwable th) {
            m_2.a_2 companion2 = m_2.l;
            result = m_2.a(n_2.a(th));
        }
        // A failed parse yields null.
        return (InAppsSet) (m_2.c(result) ? null : result);
    }

}
