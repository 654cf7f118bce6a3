package alterel.app;

/**
 * Loads the app's native library once. loaded tells whether it could be loaded.
 */
public final class JNI {
    /** Named after the package that holds the app's native entry points, jni_alterel. */
    private static final String LIBRARY = "alterel";

    public static volatile boolean loaded;

    public static synchronized void init() {
        if (!loaded) {
            try {
                System.loadLibrary(LIBRARY);
                loaded = true;
            } catch (UnsatisfiedLinkError e) {
                // Not shipped with this build; the native calls stay unavailable.
            }
        }
    }
}
