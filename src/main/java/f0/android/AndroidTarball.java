package f0.android;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's bundled files: the asset "tarball.tar", a plain ustar archive, extracted into the
 * files dir. A stamp of the installed app's version marks an extraction, so while the app is not
 * updated the files are only verified.
 */
public class AndroidTarball {
    public static final String ASSET = "tarball.tar";
    private static final String STAMP_FILE = ".tarball";

    /** The installed bundle belongs to this version of the app: only verify it. */
    public final boolean verifyOnly;
    private final boolean executable;
    private final String stamp;

    /** executable: regular files are made executable for the app. */
    public AndroidTarball(boolean executable) {
        this.executable = executable;
        String version;
        try {
            final PackageInfo info = Android.context.getPackageManager().getPackageInfo(Android.PACKAGE_NAME, 0);
            version = info.versionName + "/" + info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        stamp = version;
        String installed;
        try {
            installed = Files.asCharSource(new File(Android.dataPath, STAMP_FILE), Android.UTF_8).read();
        } catch (IOException e) {
            installed = null;
        }
        verifyOnly = stamp.equals(installed);
    }

    /** Extracts into dir (or only verifies there, when that passes); true when every file is in place. */
    public boolean extract(File dir) throws IOException {
        if (verifyOnly && unpack(dir, false)) {
            return true;
        }
        dir.mkdirs();
        if (!unpack(dir, true)) {
            return false;
        }
        Files.asCharSink(new File(dir, STAMP_FILE), Android.UTF_8).write(stamp);
        return true;
    }

    private static String field(byte[] header, int offset, int length) {
        int end = offset;
        while (end < offset + length && header[end] != 0) {
            end++;
        }
        return new String(header, offset, end - offset, Android.UTF_8).trim();
    }

    /** Reads the archive, writing its entries when write is set; true when all are in place. */
    private boolean unpack(File dir, boolean write) throws IOException {
        boolean ok = true;
        try (InputStream in = new BufferedInputStream(Android.application.getAssets().open(ASSET))) {
            final byte[] header = new byte[512];
            while (true) {
                ByteStreams.readFully(in, header);
                if (header[0] == 0) { // end of archive
                    break;
                }
                String name = field(header, 0, 100);
                final String prefix = field(header, 345, 155);
                if (!prefix.isEmpty()) {
                    name = prefix + "/" + name;
                }
                final String sizeText = field(header, 124, 12);
                final long size = sizeText.isEmpty() ? 0 : Long.parseLong(sizeText, 8);
                final byte type = header[156];
                final File file = new File(dir, name);
                if (type == '5') {
                    if (write) {
                        file.mkdirs();
                    }
                    ok &= file.isDirectory();
                    ByteStreams.skipFully(in, size);
                } else if (type == '0' || type == 0) {
                    if (write) {
                        file.getParentFile().mkdirs();
                        try (OutputStream out = new FileOutputStream(file)) {
                            ByteStreams.copy(ByteStreams.limit(in, size), out);
                        }
                        if (executable) {
                            file.setExecutable(true, true);
                        }
                    } else {
                        ByteStreams.skipFully(in, size);
                    }
                    ok &= file.length() == size && (!executable || file.canExecute());
                } else { // links and others are not used
                    ByteStreams.skipFully(in, size);
                }
                ByteStreams.skipFully(in, (512 - size % 512) % 512);
            }
        }
        return ok;
    }
}
