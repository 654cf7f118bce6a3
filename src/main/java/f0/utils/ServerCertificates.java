package f0.utils;

import f0.android.Android;

import java.io.File;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * Copies the system's trusted CA certificates into files
 * in the application's data directory.
 */
public final class ServerCertificates {
    private static final String caCertsPath = Android.DATA_DIR + File.separator + "cacerts";
    /**
     * This class only empties this directory; nothing is written to it here.
     */
    private static final String extraCertsPath = Android.DATA_DIR + File.separator + "cacerts#";

    /**
     * Copies each CA certificate from the system trusted anchor keystore
     * to a file in the application storage area.
     */
    public static void exportCertificates() {
        // empty both certificate directories, creating them if missing
        File cacertsDir = new File(caCertsPath);
        // Clearing first keeps certificates removed from the system store from lingering.
        clearDirectory(cacertsDir);
        cacertsDir = new File(extraCertsPath);
        clearDirectory(cacertsDir);

        try {
            // copy out each CA to the application path
            KeyStore keystore = KeyStore.getInstance("AndroidCAStore");
            // AndroidCAStore has to be loaded, with null arguments, before its aliases can be
            // read.
            keystore.load(null, null);
            for (final Enumeration<String> en = keystore.aliases(); en.hasMoreElements(); ) {
                final String alias = en.nextElement();
                final X509Certificate cert = (X509Certificate) keystore.getCertificate(alias);
                // The alias becomes the file name, e.g. alias "x" gives "x.cer".
                final String certPath = caCertsPath + File.separator + alias + ".cer";
                final File certFile = new File(certPath);
                // Basic Constraints: Certificate Authority
                if (!certFile.exists() && cert.getBasicConstraints() >= 0) {
                    certFile.createNewFile();
                    try {
                        Files.writeBytes(certFile.getAbsolutePath(), cert.getEncoded());
                    } catch (Exception e) {/*leave an empty file*/}
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Deletes only the top-level entries, and a non-empty subdirectory will not delete. mkdir
     * creates only the last path level.
     */
    private static void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        if (null != files) {
            for (File file : files) {
                file.delete();
            }
        }
        if (!dir.exists()) {
            dir.mkdir();
        }
    }
}
