package unnamed;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Accepts null, so a finally block can close whatever was opened, if anything.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Nothing is left to do with a stream that fails to close.
            }
        }
    }
}
