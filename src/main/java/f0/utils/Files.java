/*
 * Reads content URIs, writes, appends and deletes files, and formats timestamped log lines,
 * reporting each outcome as a null or false result. writeBytes and appendLine share one private
 * write helper that differs only in its append flag.
 */
package f0.utils;

import android.net.Uri;

import com.google.common.io.ByteStreams;

import f0.android.Android;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers that report failure by their result, not by exceptions.
 */
public final class Files {
    private Files() {
    }

    /** The content behind the uri, or null. */
    public static byte[] readUri(Uri uri) {
        try (InputStream in = Android.contentResolver.openInputStream(uri)) {
            // openInputStream may return null, which gives null here rather than an empty array.
            return in == null ? null : ByteStreams.toByteArray(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Null data writes nothing. */
    public static boolean writeBytes(String path, byte[] data) {
        return data != null && write(path, data, false);
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean appendLine(String path, String line) {
        // The newline is added before encoding; in append mode FileOutputStream creates a missing
        // file and writes at its end.
        return write(path, (line + "\n").getBytes(Android.UTF_8), true);
    }

    /** "yyyy-MM-dd HH:mm:ss title: message". */
    public static String formatLogLine(String title, String message) {
        // A new SimpleDateFormat is made on each call because that class is not thread-safe;
        // Locale.US keeps the digits ASCII on any device locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + title + ": " + message;
    }

    private static boolean write(String path, byte[] data, boolean append) {
        try (OutputStream out = new FileOutputStream(path, append)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
