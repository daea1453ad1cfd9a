/*
 * Abstract int random source whose default instance is created once by RandomSourceFactory when
 * the class loads. SerializedRandomSource holds no state and forwards each call to that default,
 * so Companion and any deserialized copy draw from the same source.
 */
package app.util.random;

import kotlin.jvm.internal.DefaultConstructorMarker;
import java.io.Serializable;
import platform.RandomSourceFactory;

// the "source" of randomness .
public abstract class RandomSource {
    private static final RandomSource DEFAULT = RandomSourceFactory.instance.createDefault();

    public abstract int nextInt();
    public abstract int nextIntBounded(int bound);

    public static final class SerializedRandomSource extends RandomSource implements Serializable {
        private SerializedRandomSource() {
        }

        /**
         * The marker argument is ignored; Companion passes null.
         */
        public SerializedRandomSource(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public int nextInt() {
            return RandomSource.getDefault().nextInt();
        }

        @Override
        public int nextIntBounded(int bound) {
            return RandomSource.getDefault().nextIntBounded(bound);
        }
    }

    public static final SerializedRandomSource Companion = new SerializedRandomSource(null);

    public static final RandomSource getDefault() {
        return DEFAULT;
    }
}
