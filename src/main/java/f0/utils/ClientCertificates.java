/*
 * Reads a PKCS#12 bundle to find its first key entry that has an X.509 certificate, and stores or
 * loads the bundle, its password, alias and subject in SharedPreferences under keys built from one
 * base key. The bundle is Base64-encoded and then passed through Android.encryptor, and the
 * password is encrypted the same way; alias and subject are stored plain. The load methods reverse
 * these steps for each key.
 */
package f0.utils;

import android.content.SharedPreferences;
import android.util.Base64;

import f0.android.Android;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * A client certificate (PKCS#12) stored under a key: key = alias, key.pkcs12_x and key.passwd_x
 * encrypted, key.summary = subject.
 */
public final class ClientCertificates {
    private ClientCertificates() {
    }

    /** {alias, subject} of the first key entry, or null when it cannot be read. */
    public static String[] getAliasAndSubject(byte[] pkcs12, String password) {
        try {
            final KeyStore store = KeyStore.getInstance("PKCS12");
            // A null password loads the store without one; any failure, such as a wrong password
            // or bytes that are not PKCS#12, ends in the catch below and gives null.
            store.load(new ByteArrayInputStream(pkcs12), password == null ? null : password.toCharArray());
            for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements(); ) {
                final String alias = aliases.nextElement();
                if (store.isKeyEntry(alias) && store.getCertificate(alias) instanceof X509Certificate) {
                    // getName gives the subject in RFC 2253 form, e.g. "CN=user,O=example".
                    return new String[] {alias, ((X509Certificate) store.getCertificate(alias)).getSubjectX500Principal().getName()};
                }
            }
        } catch (Exception e) {
            // wrong password or not PKCS#12
        }
        return null;
    }

    public static void save(SharedPreferences preferences, String key, byte[] pkcs12, String password, String alias, String subject) {
        // Saves made through this method on the same preferences object run one at a time, so the
        // four values of one call are put together.
        synchronized (preferences) {
            preferences.edit()
                    .putString(key, Strings.nullToEmpty(alias))
                    .putString(key + ".pkcs12_x", Android.encryptor.encrypt(Base64.encodeToString(pkcs12, Base64.NO_WRAP)))
                    .putString(key + ".passwd_x", Android.encryptor.encrypt(password))
                    .putString(key + ".summary", Strings.nullToEmpty(subject))
                    .apply();
        }
    }

    /** null when none is stored. */
    public static byte[] loadPkcs12(SharedPreferences preferences, String key) {
        final String text = Android.encryptor.decrypt(preferences.getString(key + ".pkcs12_x", ""));
        // An empty decrypted text gives null rather than an empty array; otherwise the Base64
        // written by save is decoded.
        return text.isEmpty() ? null : Base64.decode(text, Base64.DEFAULT);
    }

    public static String loadPassword(SharedPreferences preferences, String key) {
        return Android.encryptor.decrypt(preferences.getString(key + ".passwd_x", ""));
    }

    public static String loadSummary(SharedPreferences preferences, String key) {
        return preferences.getString(key + ".summary", "");
    }
}
