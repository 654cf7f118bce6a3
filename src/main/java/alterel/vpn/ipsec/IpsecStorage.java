/*
 * Builds and reads the per-profile IPsec settings kept in SharedPreferences. saveProfile turns
 * free-form form input into normalized values (algorithm names, Diffie-Hellman group flags, client
 * IP mode), creates the profile through VpnProfileListStorage and hands the values to saveBundle.
 * saveBundle writes only keys from ALL_KEYS, encrypting those in ENCRYPTED_KEYS and storing the
 * eight Diffie-Hellman keys as booleans. The getters read back through readPreference, which
 * applies the same boolean-or-string rule. Every writer locks on the preferences object, so
 * saveBundle, setUser and setPassword do not interleave their edits.
 */
package alterel.vpn.ipsec;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import f0.android.Android;
import f0.net.Networks;
import f0.utils.ClientCertificates;
import f0.utils.Files;
import f0.utils.Strings;

import alterel.vpn.profile.VpnProfileListStorage;
import alterel.vpn.profile.VpnProfileStorage;
import alterel.vpn.profile.VpnProfileTypeSources;

import java.util.Locale;

/**
 * Manages persistent internal storage for IPsec VPN profile configurations.
 */
public final class IpsecStorage extends VpnProfileStorage {
  /**
   * Fallback values combined into every bundle by saveBundle through mergeBundles. The
   * Diffie-Hellman entries are the strings "true", which saveBundle turns into the boolean true.
   */
  public static final Bundle DEFAULTS;

  static {
    final Bundle defaults = new Bundle();

    defaults.putString("ipsec.dst-addr", "0.0.0.0");
    defaults.putString("ipsec.dst-mask", "0.0.0.0");

    defaults.putString("ipsec.auth", "psk");
    defaults.putString("ipsec.aggressive", "y");

    defaults.putString("ipsec.ph1-alg.encryp-1", "aes");
    defaults.putString("ipsec.ph1-alg.authen-1", "sha1");
    defaults.putString("ipsec.ph1-alg.encryp-2", "aes");
    defaults.putString("ipsec.ph1-alg.authen-2", "md5");

    defaults.putString("ipsec.ph1-alg.encryp-3", "3des");
    defaults.putString("ipsec.ph1-alg.authen-3", "sha1");
    defaults.putString("ipsec.ph1-alg.encryp-4", "3des");
    defaults.putString("ipsec.ph1-alg.authen-4", "md5");
    defaults.putString("ipsec.ph1-dh.5", "true");

    defaults.putString("ipsec.xauth", "y");

    defaults.putString("ipsec.ph2-alg.encryp-1", "aes");
    defaults.putString("ipsec.ph2-alg.authen-1", "sha1");
    defaults.putString("ipsec.ph2-alg.encryp-2", "aes");
    defaults.putString("ipsec.ph2-alg.authen-2", "md5");

    defaults.putString("ipsec.ph2-alg.encryp-3", "3des");
    defaults.putString("ipsec.ph2-alg.authen-3", "sha1");
    defaults.putString("ipsec.ph2-alg.encryp-4", "3des");
    defaults.putString("ipsec.ph2-alg.authen-4", "md5");
    defaults.putString("ipsec.ph2-dh.5", "true");

    defaults.putString("ipsec.vip-class", "none");

    defaults.putString("ipsec.src-addr", "0.0.0.0");
    defaults.putString("ipsec.src-mask", "255.255.255.0");
    defaults.putString("ipsec.dns-addr", "255.255.255.0");

    DEFAULTS = defaults;
  }

  /**
   * Values under these keys go through Android.encryptor.encrypt in saveBundle and setPassword,
   * and getPassword decrypts "ipsec.resu_x" on the way out.
   */
  public static final String[] ENCRYPTED_KEYS = {
      "ipsec.resu_x", "ipsec.psk_x",
  };

  /**
   * saveBundle writes only keys in this list, in this order. A key put into a bundle but missing
   * here is silently dropped.
   */
  public static final String[] ALL_KEYS = {
      "ipsec.server",
      "ipsec.dst-addr",
      "ipsec.dst-mask",
      "ipsec.auth",
      "ipsec.psk_x",
      "ipsec.local-id",
      "ipsec.cert",
      "ipsec.cert.passwd_x",
      "ipsec.aggressive",
      "ipsec.ph1-alg.encryp-1",
      "ipsec.ph1-alg.authen-1",
      "ipsec.ph1-alg.encryp-2",
      "ipsec.ph1-alg.authen-2",
      "ipsec.ph1-alg.encryp-3",
      "ipsec.ph1-alg.authen-3",
      "ipsec.ph1-alg.encryp-4",
      "ipsec.ph1-alg.authen-4",
      "ipsec.ph1-dh.1",
      "ipsec.ph1-dh.2",
      "ipsec.ph1-dh.5",
      "ipsec.ph1-dh.14",
      "ipsec.xauth",
      "ipsec.user",
      "ipsec.resu_x",
      "profile.alwaysUp",
      "profile.autoConnect",
      "ipsec.ph2-alg.encryp-1",
      "ipsec.ph2-alg.authen-1",
      "ipsec.ph2-alg.encryp-2",
      "ipsec.ph2-alg.authen-2",
      "ipsec.ph2-alg.encryp-3",
      "ipsec.ph2-alg.authen-3",
      "ipsec.ph2-alg.encryp-4",
      "ipsec.ph2-alg.authen-4",
      "ipsec.ph2-dh.1",
      "ipsec.ph2-dh.2",
      "ipsec.ph2-dh.5",
      "ipsec.ph2-dh.14",
      "ipsec.vip-class",
      "ipsec.src-addr",
      "ipsec.src-mask",
      "ipsec.dns-addr",
  };

  /**
   * Turns null into "" and lower-cases with a fixed locale, so the substring tests below match
   * regardless of the device language's case rules.
   */
  private static String normalize(String str) {
    return Strings.nullToEmpty(str).toLowerCase(Locale.ENGLISH);
  }

  /**
   * Replaces every non-digit with a comma and wraps the result in commas, so each group number
   * stands between commas. For example "DH1, DH14" becomes ",,,1,,,,14,".
   */
  private static String toDigitList(String str) {
    return "," + Strings.nullToEmpty(str).replaceAll("[^0-9]", ",") + ",";
  }

  /**
   * Returns the string "true" or "false" for storage. Searching with the commas included keeps
   * groups from matching inside longer numbers: in ",,,1,,,,14," both "1" and "14" are found, but
   * "4" is not.
   */
  private static String containsGroup(String digits, String group) {
    return Boolean.toString(digits.contains(',' + group + ','));
  }

  /**
   * Order matters: "3des" also contains "des", so it must be tested before "des". For example
   * "3des-md5" yields "3des", and a string with none of the three names yields null.
   */
  private static String getEncryptionAlg(String encryption) {
    return encryption.contains("aes") ? "aes"
      : (encryption.contains("3des") ? "3des" :
          (encryption.contains("des") ? "des" : null));
  }

  /**
   * Checks "sha1" before "md5". Any other hash name, such as "sha256", yields null.
   */
  private static String getAuthenticationAlg(String authentication) {
    return authentication.contains("sha1") ? "sha1" : (
      authentication.contains("md5") ? "md5" : null);
  }

  public static IpsecProfile saveProfile(
    String profileName,
    String serverAddress,
    String routeAddress,
    String routeMask,
    boolean pskNotCertificate,
    String preSharedKey,
    String localId,
    boolean aggressive,
    String phase1Algorithm1,
    String phase1Algorithm2,
    String phase1Algorithm3,
    String phase1Algorithm4,
    String phase1DiffieHellman,
    boolean xauthAuthentication,
    String userName,
    String password,
    String phase2Algorithm1,
    String phase2Algorithm2,
    String phase2Algorithm3,
    String phase2Algorithm4,
    String phase2DiffieHellman,
    String clientIp,
    String routeSrcAddress,
    String routeSrcMask,
    String dnsAddress,
    VpnProfileTypeSources sources) {
    // Each of the four proposal strings is used twice below, once for its cipher and once for its
    // hash, so it is normalized a single time here.
    final String phase1Algorithm1Lower = normalize(phase1Algorithm1);
    final String phase1Algorithm2Lower = normalize(phase1Algorithm2);
    final String phase1Algorithm3Lower = normalize(phase1Algorithm3);
    final String phase1Algorithm4Lower = normalize(phase1Algorithm4);
    final String phase1DiffieHellmanGroups =
      toDigitList(phase1DiffieHellman);
    final String phase2Algorithm1Lower = normalize(phase2Algorithm1);
    final String phase2Algorithm2Lower = normalize(phase2Algorithm2);
    final String phase2Algorithm3Lower = normalize(phase2Algorithm3);
    final String phase2Algorithm4Lower = normalize(phase2Algorithm4);
    final String phase2DiffieHellmanGroups =
      toDigitList(phase2DiffieHellman);
    // A null mode becomes "" so the contains checks for "dhcp" and "manual" cannot throw.
    final String clientIpMode = Strings.nullToEmpty(clientIp);

    final Bundle values = new Bundle();

    values.putString("ipsec.server", serverAddress);
    values.putString("ipsec.dst-addr", routeAddress);
    values.putString("ipsec.dst-mask", routeMask);

    // A false flag means certificate authentication, stored as "rsa".
    values.putString("ipsec.auth",
      pskNotCertificate ? "psk" : "rsa");
    values.putString("ipsec.psk_x", preSharedKey);

    values.putString("ipsec.local-id", localId);
    values.putString("ipsec.aggressive", aggressive ? "y" : "n");

    values.putString("ipsec.ph1-alg.encryp-1",
      getEncryptionAlg(phase1Algorithm1Lower));
    values.putString("ipsec.ph1-alg.authen-1",
      getAuthenticationAlg(phase1Algorithm1Lower));

    values.putString("ipsec.ph1-alg.encryp-2",
      getEncryptionAlg(phase1Algorithm2Lower));
    values.putString("ipsec.ph1-alg.authen-2",
      getAuthenticationAlg(phase1Algorithm2Lower));

    values.putString("ipsec.ph1-alg.encryp-3",
      getEncryptionAlg(phase1Algorithm3Lower));
    values.putString("ipsec.ph1-alg.authen-3",
      getAuthenticationAlg(phase1Algorithm3Lower));

    values.putString("ipsec.ph1-alg.encryp-4",
      getEncryptionAlg(phase1Algorithm4Lower));
    values.putString("ipsec.ph1-alg.authen-4",
      getAuthenticationAlg(phase1Algorithm4Lower));

    // Each group gets its own key. For an input of "2,5", groups 2 and 5 store "true" and groups 1
    // and 14 store "false".
    values.putString("ipsec.ph1-dh.1",
      containsGroup(phase1DiffieHellmanGroups, "1"));
    values.putString("ipsec.ph1-dh.2",
      containsGroup(phase1DiffieHellmanGroups, "2"));
    values.putString("ipsec.ph1-dh.5",
      containsGroup(phase1DiffieHellmanGroups, "5"));
    values.putString("ipsec.ph1-dh.14",
      containsGroup(phase1DiffieHellmanGroups, "14"));

    values.putString("ipsec.xauth", xauthAuthentication ? "y" : "n");
    values.putString("ipsec.user", userName);
    values.putString("ipsec.resu_x", password);

    values.putString("ipsec.ph2-alg.encryp-1",
      getEncryptionAlg(phase2Algorithm1Lower));
    values.putString("ipsec.ph2-alg.authen-1",
      getAuthenticationAlg(phase2Algorithm1Lower));

    values.putString("ipsec.ph2-alg.encryp-2",
      getEncryptionAlg(phase2Algorithm2Lower));
    values.putString("ipsec.ph2-alg.authen-2",
      getAuthenticationAlg(phase2Algorithm2Lower));

    values.putString("ipsec.ph2-alg.encryp-3",
      getEncryptionAlg(phase2Algorithm3Lower));
    values.putString("ipsec.ph2-alg.authen-3",
      getAuthenticationAlg(phase2Algorithm3Lower));

    values.putString("ipsec.ph2-alg.encryp-4",
      getEncryptionAlg(phase2Algorithm4Lower));
    values.putString("ipsec.ph2-alg.authen-4",
      getAuthenticationAlg(phase2Algorithm4Lower));

    values.putString("ipsec.ph2-dh.1",
      containsGroup(phase2DiffieHellmanGroups, "1"));
    values.putString("ipsec.ph2-dh.2",
      containsGroup(phase2DiffieHellmanGroups, "2"));
    values.putString("ipsec.ph2-dh.5",
      containsGroup(phase2DiffieHellmanGroups, "5"));
    values.putString("ipsec.ph2-dh.14",
      containsGroup(phase2DiffieHellmanGroups, "14"));

    // "dhcp" is tested before "manual". A mode naming neither stores null.
    values.putString("ipsec.vip-class", clientIpMode.contains("dhcp")
      ? "dhcp" : (clientIpMode.contains("manual") ? "manual" : null));
    values.putString("ipsec.src-addr", routeSrcAddress);
    values.putString("ipsec.src-mask", routeSrcMask);
    values.putString("ipsec.dns-addr", dnsAddress);

    // addProfile may return null. In that case none of the collected values are written, and null
    // is returned to the caller.
    final IpsecProfile profile =
      (IpsecProfile) VpnProfileListStorage.addProfile(profileName,
        IpsecProfile.TYPE.typeKey, sources);
    if (profile != null) {
      saveBundle(profile.getSharedPreferences(), values);
    }
    return profile;
  }

  /**
   * These eight keys hold booleans in preferences. saveBundle and readPreference both depend on
   * this list to pick the typed accessor, so a new group key must be added here too.
   */
  private static boolean isDhKey(String key) {
    return "ipsec.ph1-dh.1".equals(key)
      || "ipsec.ph1-dh.2".equals(key)
      || "ipsec.ph1-dh.5".equals(key)
      || "ipsec.ph1-dh.14".equals(key)
      || "ipsec.ph2-dh.1".equals(key)
      || "ipsec.ph2-dh.2".equals(key)
      || "ipsec.ph2-dh.5".equals(key)
      || "ipsec.ph2-dh.14".equals(key);
  }

  public static void saveBundle(SharedPreferences preferences, Bundle bundle) {
    // Combines the caller's bundle with DEFAULTS before any key is read.
    bundle = mergeBundles(bundle, DEFAULTS);

    synchronized (preferences) {
      final SharedPreferences.Editor editor = preferences.edit();
      for (String key : ALL_KEYS) {
        // A key absent from the bundle gives null, and a present value is trimmed first.
        final String value = bundle.containsKey(key) ? Strings.trimToEmpty(
          bundle.getString(key)) : null;
        final String encryptedValue = contains(ENCRYPTED_KEYS, key)
          ? Android.encryptor.encrypt(value) : value;
        // Empty values are skipped rather than removed, so whatever was stored earlier under that
        // key stays in place.
        if (!TextUtils.isEmpty(encryptedValue)) {
          if (isDhKey(key)) {
            // Only the exact string "true" stores true. "false" or any other text stores false.
            editor.putBoolean(key, "true".equals(encryptedValue));
          } else {
            editor.putString(key, encryptedValue);
          }
        }
      }
      // apply commits in memory at once and writes to disk in the background, so readers of the
      // same preferences see the new values right away.
      editor.apply();
    }
  }

  /**
   * Looks up the password tied to the client certificate stored under "ipsec.cert".
   */
  static String getCertificatePassword(SharedPreferences preferences) {
    return ClientCertificates.loadPassword(preferences, "ipsec.cert");
  }

  /**
   * Writes the stored PKCS#12 certificate to one fixed file under the app files directory,
   * replacing it on each call, and returns that path.
   */
  static String exportCertificateFile(SharedPreferences preferences) {
    final String filename = Android.filesDir + "/ipseccert.pfx";
    Files.writeBytes(filename,
      ClientCertificates.loadPkcs12(preferences, "ipsec.cert"));
    return filename;
  }

  /**
   * Stored as given, without trimming or encryption.
   */
  public static void setUser(SharedPreferences preferences, String user) {
    synchronized (preferences) {
      final SharedPreferences.Editor editor = preferences.edit();
      // The username is stored without encryption, unlike the password.
      editor.putString("ipsec.user", user);
      editor.apply();
    }
  }

  /**
   * Returns "" when the stored value has a type that does not match this key's accessor.
   * Diffie-Hellman keys yield "true" or "false", reading a missing one as false, and other keys
   * yield their trimmed string.
   */
  private static String readPreference(SharedPreferences preferences,
      String key) {
    String value = "";
    try {
      if (isDhKey(key)) {
        value = preferences.getBoolean(key, false)
          ? "true" : "false";
      } else {
        value = Strings.trimToEmpty(preferences.getString(key, null));
      }
    } catch (ClassCastException exception) {
      // Stored with an unexpected type, so return an empty string.
    }
    return value;
  }

  /**
   * Either pre-shared-key authentication ("psk") or an extended-authentication flag of "y" is
   * enough to return true.
   */
  public static boolean isPskOrXauth(String auth, String xauth) {
    return "psk".equals(auth) || "y".equals(xauth);
  }

  /**
   * Returns:
   *  {@code true} if the IPsec configuration for the given preferences
   *  makes use of a pre-shared key or an extended authentication
   */
  public static boolean usesPskOrXauth(SharedPreferences preferences) {
    return isPskOrXauth(
      readPreference(preferences, "ipsec.auth"),
      readPreference(preferences, "ipsec.xauth"));
  }

  /**
   * A non-empty argument wins, and the stored username is read only when the argument is null or
   * empty.
   */
  public static String getUser(SharedPreferences preferences, String user) {
    if (TextUtils.isEmpty(user)) {
      user = readPreference(preferences, "ipsec.user");
    }
    return user;
  }

  /**
   * Encrypted with the same encryptor saveBundle uses for this key, so getPassword can decrypt
   * either.
   */
  public static void setPassword(SharedPreferences preferences,
      String password) {
    synchronized (preferences) {
      final SharedPreferences.Editor editor = preferences.edit();
      editor.putString("ipsec.resu_x", Android.encryptor.encrypt(password));
      editor.apply();
    }
  }

  /**
   * A non-empty argument is returned unchanged. Otherwise the stored value is decrypted.
   */
  public static String getPassword(SharedPreferences preferences,
      String password) {
    if (TextUtils.isEmpty(password)) {
      password = Android.encryptor.decrypt(
          readPreference(preferences, "ipsec.resu_x"));
    }
    return password;
  }

  /**
   * True only for the exact stored value "dhcp", so the default "none" and a manual setup both
   * give false.
   */
  public static boolean usesDhcp(SharedPreferences preferences) {
    return "dhcp".equals(readPreference(preferences, "ipsec.vip-class"));
  }

  public static String getServerAddress(SharedPreferences preferences,
      String address) {
    final String defaultValue = readPreference(preferences,
      "ipsec.server");
    if (Networks.isEmpty(address)) {
      address = Networks.isEmpty(defaultValue)
        ? "0.0.0.0" : defaultValue;
    }
    return address;
  }
}
