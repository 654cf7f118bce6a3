package alterel.app;

import java.io.FileDescriptor;

public final class NativeUtils {
    static {
        JNI.init();
    }

    public static native boolean init();

    public static Boolean closeResult;

    private static native int closeFileDescriptorEx(FileDescriptor fileDescriptor);

    public static int closeFileDescriptor(FileDescriptor fileDescriptor) {
        try {
            final int result = closeFileDescriptorEx(fileDescriptor);
            closeResult = Boolean.TRUE;
            return result;
        } catch (UnsupportedOperationException uoe) {
            // not supported: reported as not closed below
        } catch (UnsatisfiedLinkError ule) {
            // Without the native library the platform closes the descriptor (JNI.loaded may still be
            // true: the endpoint library's stand-in sets it).
            try {
                android.system.Os.close(fileDescriptor);
                closeResult = Boolean.TRUE;
                return 0;
            } catch (Throwable t) {
                // not closed
            }
        }
        closeResult = Boolean.FALSE;
        return -1;
    }
}
