/*
 * Migrates VPN profiles from the numbered legacy preference files "profile-1", "profile-2", and so
 * on into the current profile storage. upgradeProfiles scans those files in order and sorts IPsec
 * and SSL entries into a user list and a corporate list. It then clears the legacy files and
 * passes each list, with its matching source, to migrateProfiles. migrateProfiles rebuilds each
 * profile through IpsecStorage or SslStorage. It then writes the shared options and the client
 * certificate into the new profile's preferences through copyProfileSettings and storeCertificate.
 */
package alterel.start;

import android.content.SharedPreferences;
import android.text.TextUtils;

import f0.android.Android;
import f0.utils.ClientCertificates;

import alterel.vpn.connection.VpnNetworkFlags;
import alterel.vpn.ipsec.IpsecProfile;
import alterel.vpn.ipsec.IpsecStorage;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfileStorage;
import alterel.vpn.profile.VpnProfileTypeSources;
import alterel.vpn.profile.VpnProfileTypes;
import alterel.vpn.ssl.SslStorage;

final class UpgradeProfiles {
    /**
     * Copies the three boolean options and the network flags from the legacy entry into the new
     * profile's preferences. The flags are parsed into a VpnNetworkFlags object before saving,
     * rather than stored as the raw legacy string. Returns the same preferences object it wrote
     * to.
     */
    private static SharedPreferences copyProfileSettings(final VpnProfile dst, final UpgradeProfile src) {
        final SharedPreferences props = dst.getSharedPreferences();
        final boolean alwaysUp = src.getBoolean("profile.alwaysUp");
        final boolean autoConnect = src.getBoolean("profile.autoConnect");
        final boolean savePassword = src.getBoolean("profile.savePassword");
        VpnProfileStorage.setAlwaysUp(props, alwaysUp);
        VpnProfileStorage.setAutoConnect(props, autoConnect);
        VpnProfileStorage.setSavePassword(props, savePassword);

        final VpnNetworkFlags networkFlags = new VpnNetworkFlags();
        networkFlags.parse(src.getString("profile.networkFlags"));
        VpnProfileStorage.saveNetworkFlags(props, networkFlags);
        return props;
    }

    /**
     * Each entry is rebuilt according to its type, and only IPSEC and SSL have cases, so any other
     * type is passed over. The profile is created first because copyProfileSettings and
     * storeCertificate write into the preferences of the profile that storage just returned.
     */
    private static void migrateProfiles(final UpgradeProfileList profiles, final VpnProfileTypeSources profileSource) {
        for (final UpgradeProfile p : profiles) {
            String profileName;
            switch (p.type) {
                case IPSEC:
                    profileName = p.title;
                    final String server = p.getString("ipsec.server");
                    final String subnet = p.getString("ipsec.dst-addr");
                    final String mask = p.getString("ipsec.dst-mask");
                    // Pre-shared key mode is chosen only when the legacy auth value is exactly
                    // "psk". The comparison is case-sensitive, and any other or missing value
                    // gives false.
                    final boolean psk = "psk".equals(p.getString("ipsec.auth"));
                    final String key = p.getDecryptedOrDefault("ipsec.psk_x", "ipsec.psk", "ipsec.key");
                    final String localId = p.getString("ipsec.local-id");
                    final boolean aggressive = p.getBoolean("ipsec.aggressive");
                    final String ph1Algo1 = p.joinValues(
                        "ipsec.ph1-alg.encryp-1",
                        "ipsec.ph1-alg.authen-1");
                    final String ph1Algo2 = p.joinValues(
                        "ipsec.ph1-alg.encryp-2",
                        "ipsec.ph1-alg.authen-2");
                    final String ph1Algo3 = p.joinValues(
                        "ipsec.ph1-alg.encryp-3",
                        "ipsec.ph1-alg.authen-3");
                    final String ph1Algo4 = p.joinValues(
                        "ipsec.ph1-alg.encryp-4",
                        "ipsec.ph1-alg.authen-4");
                    final String ph1DhGroup = p.buildFlags(
                        "ipsec.ph1-dh.1",
                        "ipsec.ph1-dh.2",
                        "ipsec.ph1-dh.5",
                        "ipsec.ph1-dh.14");
                    final boolean xAuth = p.getBoolean("ipsec.xauth");
                    final String user = p.getString("ipsec.user");
                    final String passwd = p.getDecryptedOrDefault("ipsec.resu_x", "ipsec.resu", "ipsec.passwd");
                    final String ph2Algo1 = p.joinValues(
                        "ipsec.ph2-alg.encryp-1",
                        "ipsec.ph2-alg.authen-1");
                    final String ph2Algo2 = p.joinValues(
                        "ipsec.ph2-alg.encryp-2",
                        "ipsec.ph2-alg.authen-2");
                    final String ph2Algo3 = p.joinValues(
                        "ipsec.ph2-alg.encryp-3",
                        "ipsec.ph2-alg.authen-3");
                    final String ph2Algo4 = p.joinValues(
                        "ipsec.ph2-alg.encryp-4",
                        "ipsec.ph2-alg.authen-4");
                    final String ph2DhGroup = p.buildFlags(
                        "ipsec.ph2-dh.1",
                        "ipsec.ph2-dh.2",
                        "ipsec.ph2-dh.5",
                        "ipsec.ph2-dh.14");
                    final String vipClass = p.getString("ipsec.vip-class");
                    final String srcAddr = p.getString("ipsec.src-addr");
                    final String srcMask = p.getString("ipsec.src-mask");
                    final String dnsAddr = p.getString("ipsec.dns-addr");
                    // The returned IpsecProfile is where the options and the certificate below are
                    // written, so this call must come before them.
                    final IpsecProfile ipsec = IpsecStorage.saveProfile(
                        profileName,
                        server,
                        subnet,
                        mask,
                        psk,
                        key,
                        localId,
                        aggressive,
                        ph1Algo1,
                        ph1Algo2,
                        ph1Algo3,
                        ph1Algo4,
                        ph1DhGroup,
                        xAuth,
                        user,
                        passwd,
                        ph2Algo1,
                        ph2Algo2,
                        ph2Algo3,
                        ph2Algo4,
                        ph2DhGroup,
                        vipClass,
                        srcAddr,
                        srcMask,
                        dnsAddr,
                        profileSource);
                    copyProfileSettings(ipsec, p);

                    final byte[] pkcs12 = p.getPkcs12("ipsec.cert");
                    // A non-empty "ipsec.pw" value replaces the password kept with the
                    // certificate. When "ipsec.pw" is empty or missing, the getPasswd result
                    // stays, even if it is null.
                    String pkcs12Passwd = p.getPasswd("ipsec.cert");
                    final String pw = p.getString("ipsec.pw");
                    if (!TextUtils.isEmpty(pw)) {
                        pkcs12Passwd = pw;
                    }
                    storeCertificate(ipsec, pkcs12, pkcs12Passwd, "ipsec.cert");
                    break;
                case SSL:
                    profileName = p.title;
                    final String host = p.getString("ssl.server");
                    final String port = p.getString("ssl.port");
                    final String userSsl = p.getString("ssl.user");
                    final String passwdSsl = p.getDecryptedOrDefault("ssl.resu_x", "ssl.resu", "ssl.passwd");
                    // SSL profiles take only server, port, user and password at creation. The
                    // client certificate, the check flag and the server PEM are written afterwards
                    // into the same preferences.
                    final VpnProfile ssl = SslStorage.createProfile(profileName, host, port, userSsl, passwdSsl, profileSource);
                    copyProfileSettings(ssl, p);
                    storeCertificate(ssl, p.getPkcs12("ssl.cert"), p.getPasswd("ssl.cert"), "ssl.cert");
                    final SharedPreferences props = ssl.getSharedPreferences();
                    // The server certificate check flag and the PEM text from "sslserver.cert" are
                    // written only for SSL profiles; IPsec profiles get neither.
                    VpnProfileStorage.setServerCertCheck(props, p.getBoolean("profile.serverCertCheck"));
                    final String pem = p.getString("sslserver.cert");
                    SslStorage.putServerCertificate(props, pem);
                    break;
            }
        }
    }

    /**
     * Saves a PKCS#12 client certificate under the given key, but only when both the data and its
     * password are non-null; otherwise nothing is written. The alias and subject are taken when
     * getAliasAndSubject returns at least two entries. If it returns null or fewer, the
     * certificate is still saved with a null name and info.
     */
    private static void storeCertificate(final VpnProfile dst, final byte[] pkcs12, final String passwd, final String key) {
        if (pkcs12 != null && passwd != null) {
            String name = null;
            String info = null;
            final String[] cert = ClientCertificates.getAliasAndSubject(pkcs12, passwd);
            if (cert != null && 1 < cert.length) {
                name = cert[0];
                info = cert[1];
            }
            ClientCertificates.save(dst.getSharedPreferences(), key, pkcs12, passwd, name, info);
        }
    }

    /**
     * Collects the legacy entries, clears the legacy files, then migrates user entries before
     * corporate ones.
     */
    public static void upgradeProfiles() {
        final UpgradeProfileList userProfiles = new UpgradeProfileList();
        final UpgradeProfileList corporateProfiles = new UpgradeProfileList();

        SharedPreferences props;
        int i;
        // Scans "profile-1", "profile-2", and so on until no preferences exist for the index or a
        // title is empty. The loop leaves i at the first index not taken. For example, with titles
        // in profile-1 to profile-3 and an empty title in profile-4, i ends at 4.
        for (i = 1; (props = Android.getPreferences("profile-" + Integer.toString(i))) != null; i++) {
            final String title = props.getString("profile.title", null);
            final String typeString = props.getString("profile.type", null);
            final String sourceString = props.getString("profile.typeSource", null);

            if (TextUtils.isEmpty(title)) {
                break;
            }

            // An empty or missing source, or "user" in any letter case, gives a user profile, and
            // "corporate" gives a corporate one. Any other source, and any type other than "ipsec"
            // or "ssl", is not migrated, but its file is still cleared below.
            if (TextUtils.isEmpty(sourceString) || "user".equalsIgnoreCase(sourceString)) {
                if ("ipsec".equalsIgnoreCase(typeString)) {
                    userProfiles.add(new UpgradeProfile(title, VpnProfileTypes.IPSEC, props));
                } else if ("ssl".equalsIgnoreCase(typeString)) {
                    userProfiles.add(new UpgradeProfile(title, VpnProfileTypes.SSL, props));
                }
            } else if ("corporate".equalsIgnoreCase(sourceString)) {
                if ("ipsec".equalsIgnoreCase(typeString)) {
                    corporateProfiles.add(new UpgradeProfile(title, VpnProfileTypes.IPSEC, props));
                } else if ("ssl".equalsIgnoreCase(typeString)) {
                    corporateProfiles.add(new UpgradeProfile(title, VpnProfileTypes.SSL, props));
                }
            }
        }

        // Passes the index where scanning stopped, so every scanned file falls inside the cleared
        // range.
        clearLegacyPreferences(i);
        migrateProfiles(userProfiles, VpnProfileTypeSources.USER);
        migrateProfiles(corporateProfiles, VpnProfileTypeSources.CORPORATE);
    }

    /**
     * Clears legacy files from profilesLimit + 1 down to 1, which includes one index past where
     * scanning stopped. With profilesLimit 4 that is profile-5, then profile-4, down to profile-1.
     * Each edit holds the preferences object's monitor, and apply commits asynchronously.
     */
    private static void clearLegacyPreferences(final int profilesLimit) {
        for (int i = profilesLimit + 1; i > 0; i--) {
            final String prefName = "profile-" + Integer.toString(i);
            final SharedPreferences prefs = Android.getPreferences(prefName);
            synchronized (prefs) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.apply();
            }
        }
    }
}
