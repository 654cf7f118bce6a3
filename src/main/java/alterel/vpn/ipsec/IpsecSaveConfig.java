/*
 * Exports one IPsec profile to ipsec.conf under Android.filesDir. save builds a bundle from the
 * profile's preferences, and the constructor registers one item per preference key, each holding
 * its output label and the rule that formats its value. writeFile opens the file, writes a header
 * line, then walks IpsecStorage.ALL_KEYS and lets each registered item append one label=value
 * line, so line order follows ALL_KEYS rather than registration order. Items share the owner's
 * writer, bundle and preferences, and the writer exists only while writeFile runs.
 */
package alterel.vpn.ipsec;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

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
	private static final String FILENAME = Android.filesDir + "/ipsec.conf";
	
	/**
	 * Keyed by preference key; an item whose key is not in IpsecStorage.ALL_KEYS is never written.
	 */
	private final LinkedHashMap items = new LinkedHashMap();

	/**
	 * Open only inside writeFile and null otherwise, so an item's write called outside it fails.
	 */
	FileWriter writer;

	/**
	 * The source that Abstract_SaveConfig_Item.get reads.
	 */
	final Bundle settings;
	
	/**
	 * Read directly by the items whose values come through IpsecStorage rather than from the
	 * bundle.
	 */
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

		items.put("ipsec.server", new SaveConfig_Server(this, server));
		
		items.put("ipsec.dst-addr", new SaveConfig_Item(this, "dst-addr", "ipsec.dst-addr"));
		items.put("ipsec.dst-mask", new SaveConfig_Item(this, "dst-mask", "ipsec.dst-mask"));
		
		items.put("ipsec.auth", new SaveConfig_Item(this, "auth", "ipsec.auth"));
		items.put("ipsec.psk_x", new SaveConfig_Item(this, "key", "ipsec.psk_x"));
		
		items.put("ipsec.local-id", new SaveConfig_Item(this, "local-id", "ipsec.local-id"));
		items.put("ipsec.aggressive", new SaveConfig_Item(this, "aggressive", "ipsec.aggressive"));
		
		// Four slots per phase, each pairing an encryption key with its authentication key into
		// one ph1-alg or ph2-alg line.
		items.put("ipsec.ph1-alg.encryp-1", new SaveConfig_phX_alg(this, "ph1-alg", "ipsec.ph1-alg.encryp-1", "ipsec.ph1-alg.authen-1"));
		items.put("ipsec.ph1-alg.encryp-2", new SaveConfig_phX_alg(this, "ph1-alg", "ipsec.ph1-alg.encryp-2", "ipsec.ph1-alg.authen-2"));
		items.put("ipsec.ph1-alg.encryp-3", new SaveConfig_phX_alg(this, "ph1-alg", "ipsec.ph1-alg.encryp-3", "ipsec.ph1-alg.authen-3"));
		items.put("ipsec.ph1-alg.encryp-4", new SaveConfig_phX_alg(this, "ph1-alg", "ipsec.ph1-alg.encryp-4", "ipsec.ph1-alg.authen-4"));
		
		// One item per phase, registered under the group-1 key but reading all four group keys.
		items.put("ipsec.ph1-dh.1", new SaveConfig_phX_dh(
				this,
				"ph1-dh",
				"ipsec.ph1-dh.1", "ipsec.ph1-dh.2", "ipsec.ph1-dh.5", "ipsec.ph1-dh.14"));
		
		items.put("ipsec.xauth", new SaveConfig_Xauth(this, "xauth", "ipsec.auth", "ipsec.xauth"));
				
		items.put("ipsec.user", new SaveConfig_User(this, user));

		items.put("ipsec.ph2-alg.encryp-1", new SaveConfig_phX_alg(this, "ph2-alg", "ipsec.ph2-alg.encryp-1", "ipsec.ph2-alg.authen-1"));
		items.put("ipsec.ph2-alg.encryp-2", new SaveConfig_phX_alg(this, "ph2-alg", "ipsec.ph2-alg.encryp-2", "ipsec.ph2-alg.authen-2"));
		items.put("ipsec.ph2-alg.encryp-3", new SaveConfig_phX_alg(this, "ph2-alg", "ipsec.ph2-alg.encryp-3", "ipsec.ph2-alg.authen-3"));
		items.put("ipsec.ph2-alg.encryp-4", new SaveConfig_phX_alg(this, "ph2-alg", "ipsec.ph2-alg.encryp-4", "ipsec.ph2-alg.authen-4"));
		
		items.put("ipsec.ph2-dh.1", new SaveConfig_phX_dh(
				this,
				"ph2-dh",
				"ipsec.ph2-dh.1", "ipsec.ph2-dh.2", "ipsec.ph2-dh.5", "ipsec.ph2-dh.14"));
		
		items.put("ipsec.vip-class", new SaveConfig_Item(this, "vip-class", "ipsec.vip-class"));
		items.put("ipsec.src-addr", new SaveConfig_Item(this, "src-addr", "ipsec.src-addr"));
		items.put("ipsec.src-mask", new SaveConfig_Item(this, "src-mask", "ipsec.src-mask"));
		items.put("ipsec.dns-addr", new SaveConfig_Item(this, "dns-addr", "ipsec.dns-addr"));

		// Certificate lines are written only when a certificate entry is stored.
		if ( preferences.contains("ipsec.cert") )
		{
			items.put("ipsec.cert", new SaveConfig_Cert_Path_Item(this, "cert-path", "ipsec.cert"));
			items.put("ipsec.cert.passwd_x", new SaveConfig_Cert_Password_Item(this, "cert-pw", IpsecStorage.getCertificatePassword(preferences)));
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
			// FileWriter without append truncates any existing file, so each save replaces the
			// whole file.
			writer = new FileWriter(IpsecSaveConfig.FILENAME);

			writer.write("[FortiClient]\n");

			// If ALL_KEYS lists ipsec.server before ipsec.auth, the server line comes first
			// regardless of put order.
			for ( String key : IpsecStorage.ALL_KEYS )
			{
				if ( items.containsKey(key) )
				{
					final Abstract_SaveConfig_Item item = (Abstract_SaveConfig_Item) items.get(key);
					item.write();
				}
			}

			// Flushed here, so a failed write of buffered data returns false.
			writer.flush();
			return true;
		}
		catch ( Throwable e )
		{
			// Any failure, including a RuntimeException from an item, yields false, and lines
			// already written stay in the file.
			return false;
		}
		finally
		{
			// Close errors are ignored and the field is cleared, so a later call starts fresh.
			if ( null != writer )
			{
				try { writer.close(); } catch ( IOException e ) { }
				writer = null;
			}
		}
	}

	/**
	 * Base for one output line: label is the text before '=', and config gives access to the open
	 * writer and the settings.
	 */
	static abstract class Abstract_SaveConfig_Item
	{
		private IpsecSaveConfig config;

		public Abstract_SaveConfig_Item(IpsecSaveConfig config, String label)
		{
			super();
			this.config = config;
			this.label = label;
		}
	
		private final String label;

		protected final void writeLine(String value) throws IOException
		{
			config.writer.write(this.label + "=" + value + "\n");
		}

		/**
		 * Returns the trimmed string for name, or an empty string when the key is absent or its
		 * value is null or empty, so "  a " becomes "a".
		 */
		public final String get(String name)
		{
			if ( config.settings.containsKey(name) )
			{
				final String value = config.settings.getString(name);
				if ( !TextUtils.isEmpty(value) )
				{
					return value.trim();
				}
			}
			return "";
		}

		public abstract void write() throws IOException;
	}

	/**
	 * Writes the bundle value for a single key, changed only by trimming.
	 */
	static class SaveConfig_Item extends Abstract_SaveConfig_Item
	{
		private final String key;

		public SaveConfig_Item(IpsecSaveConfig config, String label, String key)
		{
			super(config, label);
			this.key = key;
		}

		@Override
		public void write() throws IOException
		{
			final String value = this.get(key);
			this.writeLine(value);
		}
	}

	/**
	 * Ignores the bundle: the value comes from IpsecStorage.getServerAddress, with the caller's
	 * server passed as its second argument.
	 */
	static final class SaveConfig_Server extends SaveConfig_Item
	{
		private IpsecSaveConfig config;

		private final String server;

		public SaveConfig_Server(IpsecSaveConfig config, String server)
		{
			super(config, "server", "ipsec.server");
			this.config = config;
			this.server = server;
		}

		@Override
		public final void write() throws IOException
		{
			final String name = IpsecStorage.getServerAddress(config.preferences, this.server);
			this.writeLine(name);
		}
	}

	/**
	 * Like SaveConfig_Server, but for the user, through IpsecStorage.getUser.
	 */
	static final class SaveConfig_User extends SaveConfig_Item
	{	
		private IpsecSaveConfig config;

		private final String user;

		public SaveConfig_User(IpsecSaveConfig config, String user)
		{
			super(config, "user", "ipsec.user");
			this.config = config;
			this.user = user;
		}

		@Override
		public final void write() throws IOException
		{
			final String value = IpsecStorage.getUser(config.preferences, this.user);
			this.writeLine(value);
		}
	}

	/**
	 * Decides its line from both the auth and the xauth settings through
	 * IpsecStorage.isPskOrXauth.
	 */
	static final class SaveConfig_Xauth extends Abstract_SaveConfig_Item
	{
		private final String authKey;
		private final String xauthKey;

		public SaveConfig_Xauth(IpsecSaveConfig owner, String label, String authKey, String xauthKey)
		{
			super(owner, label);
			this.authKey = authKey;
			this.xauthKey = xauthKey;
		}

		@Override
		public final void write() throws IOException
		{
			String xauth = this.get(xauthKey);

			String auth = this.get(authKey);

			// Only "y" or "n" is written, never the stored text.
			if ( !IpsecStorage.isPskOrXauth(auth, xauth) )
			{
				xauth = "n";
			}
			else
			{
				xauth = "y";
			}

			this.writeLine(xauth);
		}
	}

	static final class SaveConfig_phX_alg extends Abstract_SaveConfig_Item
	{
		private final String encryptKey;
		private final String authenKey;

		public SaveConfig_phX_alg(IpsecSaveConfig config, String label, String encryptKey, String authenKey)
		{
			super(config, label);
			this.encryptKey = encryptKey;
			this.authenKey = authenKey;
		}

		@Override
		public final void write() throws IOException
		{
			String value = this.get(this.encryptKey);
			String value2 = this.get(this.authenKey);

			// Both halves must be present: aes128 and sha1 give "aes128,sha1", but a missing
			// authentication value blanks the whole slot.
			if ( TextUtils.isEmpty(value) || TextUtils.isEmpty(value2) )
			{
				value = "";
			}
			else
			{
				value = value + "," + value2;
			}

			this.writeLine(value);
		}
	}

	static final class SaveConfig_phX_dh extends Abstract_SaveConfig_Item
	{
		private final String group1Key;
		private final String group2Key;
		private final String group5Key;
		private final String group14Key;

		public SaveConfig_phX_dh(IpsecSaveConfig config, String label, String k1, String k2, String k5, String k14)
		{
			super(config, label);
			this.group1Key = k1;
			this.group2Key = k2;
			this.group5Key = k5;
			this.group14Key = k14;
		}

		@Override
		public final void write() throws IOException
		{
			// sep is empty before the first selected group and a comma after it, so groups 1 and 5
			// enabled give "1,5" and none gives an empty value.
			String r = "";
			String sep = "";

			// Only the exact trimmed text "true" selects a group.
			if ( "true".equals(this.get(this.group1Key)) )
			{
				r += sep;
				sep = ",";
				r += "1";
			}

			if ( "true".equals(this.get(this.group2Key)) )
			{
				r += sep;
				sep = ",";
				r += "2";
			}

			if ( "true".equals(this.get(this.group5Key)) )
			{
				r += sep;
				sep = ",";
				r += "5";
			}

			if ( "true".equals(this.get(this.group14Key)) )
			{
				r += sep;
				sep = ",";
				r += "14";
			}

			this.writeLine(r);
		}
	}

	/**
	 * Writes whatever path IpsecStorage.exportCertificateFile returns for these preferences.
	 */
	static final class SaveConfig_Cert_Path_Item extends Abstract_SaveConfig_Item
	{
		private IpsecSaveConfig config;

		public SaveConfig_Cert_Path_Item(IpsecSaveConfig config, String label, String name)
		{
			super(config, label);
			this.config = config;
		}

		@Override
		public final void write() throws IOException
		{
			final String value = IpsecStorage.exportCertificateFile(config.preferences);
			this.writeLine(value);
		}
	}

	static final class SaveConfig_Cert_Password_Item extends Abstract_SaveConfig_Item
	{
		private IpsecSaveConfig config;

		public SaveConfig_Cert_Password_Item(IpsecSaveConfig config, String label, String password)
		{
			super(config, label);
			this.config = config;
		}

		@Override
		public final void write() throws IOException
		{
			// The value is IpsecStorage.getCertificatePassword for these preferences, not a value
			// from the bundle.
			final String value = IpsecStorage.getCertificatePassword(config.preferences);
			this.writeLine(value);
		}
	}
}
