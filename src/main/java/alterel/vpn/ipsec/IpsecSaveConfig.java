package alterel.vpn.ipsec;

import android.content.SharedPreferences;
import android.os.Bundle;

import f0.android.Android;

import alterel.vpn.profile.VpnProfileStorage;
import alterel.vpn.profile.VpnProfileTypes;

import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Writes the IPsec settings of one profile as label=value lines under a [AlteRel] header.
 */
public final class IpsecSaveConfig
{
	/**
	 * This single file is truncated and rewritten on every save.
	 */
	private static final String FILENAME = Android.filesDir + "/ipsec.conf";
	
	/**
	 * Each item is keyed by a preference key. Only keys listed in IpsecStorage.ALL_KEYS are
	 * written, in that list's order.
	 */
	private final LinkedHashMap items = new LinkedHashMap();

	/**
	 * Shared with every item. It is open only while writeFile runs.
	 */
	FileWriter writer;

	final Bundle settings;
	
	final SharedPreferences preferences;

	private IpsecSaveConfig(
			String server,
			String user,
			String password,
			Bundle bundle,
			SharedPreferences preferences)
	{
		super();

		this.settings = bundle;
		
		this.preferences = preferences;

		items.put("ipsec.server", new IpsecSaveConfig$SaveConfig_Server(this, server));
		
		items.put("ipsec.dst-addr", new IpsecSaveConfig$SaveConfig_Item(this, "dst-addr", "ipsec.dst-addr"));
		items.put("ipsec.dst-mask", new IpsecSaveConfig$SaveConfig_Item(this, "dst-mask", "ipsec.dst-mask"));
		
		items.put("ipsec.auth", new IpsecSaveConfig$SaveConfig_Item(this, "auth", "ipsec.auth"));
		items.put("ipsec.psk_x", new IpsecSaveConfig$SaveConfig_Item(this, "key", "ipsec.psk_x"));
		
		items.put("ipsec.local-id", new IpsecSaveConfig$SaveConfig_Item(this, "local-id", "ipsec.local-id"));
		items.put("ipsec.aggressive", new IpsecSaveConfig$SaveConfig_Item(this, "aggressive", "ipsec.aggressive"));
		
		// Each item pairs an encryption key with the authentication key of the same index into one
		// line.
		items.put("ipsec.ph1-alg.encryp-1", new IpsecSaveConfig$SaveConfig_phX_alg(this, "ph1-alg", "ipsec.ph1-alg.encryp-1", "ipsec.ph1-alg.authen-1"));
		items.put("ipsec.ph1-alg.encryp-2", new IpsecSaveConfig$SaveConfig_phX_alg(this, "ph1-alg", "ipsec.ph1-alg.encryp-2", "ipsec.ph1-alg.authen-2"));
		items.put("ipsec.ph1-alg.encryp-3", new IpsecSaveConfig$SaveConfig_phX_alg(this, "ph1-alg", "ipsec.ph1-alg.encryp-3", "ipsec.ph1-alg.authen-3"));
		items.put("ipsec.ph1-alg.encryp-4", new IpsecSaveConfig$SaveConfig_phX_alg(this, "ph1-alg", "ipsec.ph1-alg.encryp-4", "ipsec.ph1-alg.authen-4"));
		
		// One item covers all four DH group keys and is found under the group 1 key.
		items.put("ipsec.ph1-dh.1", new IpsecSaveConfig$SaveConfig_phX_dh(
				this,
				"ph1-dh",
				"ipsec.ph1-dh.1", "ipsec.ph1-dh.2", "ipsec.ph1-dh.5", "ipsec.ph1-dh.14"));
		
		items.put("ipsec.xauth", new IpsecSaveConfig$SaveConfig_Xauth(this, "xauth", "ipsec.xauth", "ipsec.auth"));
				
		items.put("ipsec.user", new IpsecSaveConfig$SaveConfig_User(this, user));

		items.put("ipsec.ph2-alg.encryp-1", new IpsecSaveConfig$SaveConfig_phX_alg(this, "ph2-alg", "ipsec.ph2-alg.encryp-1", "ipsec.ph2-alg.authen-1"));
		items.put("ipsec.ph2-alg.encryp-2", new IpsecSaveConfig$SaveConfig_phX_alg(this, "ph2-alg", "ipsec.ph2-alg.encryp-2", "ipsec.ph2-alg.authen-2"));
		items.put("ipsec.ph2-alg.encryp-3", new IpsecSaveConfig$SaveConfig_phX_alg(this, "ph2-alg", "ipsec.ph2-alg.encryp-3", "ipsec.ph2-alg.authen-3"));
		items.put("ipsec.ph2-alg.encryp-4", new IpsecSaveConfig$SaveConfig_phX_alg(this, "ph2-alg", "ipsec.ph2-alg.encryp-4", "ipsec.ph2-alg.authen-4"));
		
		items.put("ipsec.ph2-dh.1", new IpsecSaveConfig$SaveConfig_phX_dh(
				this,
				"ph2-dh",
				"ipsec.ph2-dh.1", "ipsec.ph2-dh.2", "ipsec.ph2-dh.5", "ipsec.ph2-dh.14"));
		
		items.put("ipsec.vip-class", new IpsecSaveConfig$SaveConfig_Item(this, "vip-class", "ipsec.vip-class"));
		items.put("ipsec.src-addr", new IpsecSaveConfig$SaveConfig_Item(this, "src-addr", "ipsec.src-addr"));
		items.put("ipsec.src-mask", new IpsecSaveConfig$SaveConfig_Item(this, "src-mask", "ipsec.src-mask"));
		items.put("ipsec.dns-addr", new IpsecSaveConfig$SaveConfig_Item(this, "dns-addr", "ipsec.dns-addr"));

		// Certificate lines are added only when the preferences hold a certificate.
		if ( preferences.contains("ipsec.cert") )
		{
			items.put("ipsec.cert", new IpsecSaveConfig$SaveConfig_Cert_Path_Item(this, "cert-path", "ipsec.cert"));
			items.put("ipsec.cert.passwd_x", new IpsecSaveConfig$SaveConfig_Cert_Password_Item(this, "cert-pw", IpsecStorage.getCertificate(preferences)));
		}
	}

	public static boolean save(
			SharedPreferences pref,
			String server,
			String user,
			String password)
	{
		final IpsecSaveConfig config = new IpsecSaveConfig(
				server,
				user,
				password,
				VpnProfileStorage.toBundle(pref, VpnProfileTypes.IPSEC),
				pref);

		return config.writeFile();
	}

	private boolean writeFile()
	{
		try
		{
			// Any failure, including one inside an item, returns false. The file may then hold
			// only part of the settings.
			writer = new FileWriter(IpsecSaveConfig.FILENAME);

			writer.write("[FortiClient]\n");

			for ( String key : IpsecStorage.ALL_KEYS )
			{
				if ( items.containsKey(key) )
				{
					final IpsecSaveConfig$Abstract_SaveConfig_Item item = (IpsecSaveConfig$Abstract_SaveConfig_Item) items.get(key);
					item.write();
				}
			}

			return true;
		}
		catch ( Throwable e )
		{
			return false;
		}
		finally
		{
			// Errors while closing are ignored. The field is cleared so no item writes after the
			// save.
			if ( null != writer )
			{
				try { writer.close(); } catch ( IOException e ) { }
				writer = null;
			}
		}
	}
}
