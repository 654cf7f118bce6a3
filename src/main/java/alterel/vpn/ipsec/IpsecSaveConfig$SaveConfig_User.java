package alterel.vpn.ipsec;

import java.io.IOException;

final class IpsecSaveConfig$SaveConfig_User extends IpsecSaveConfig$SaveConfig_Item
{	
	private IpsecSaveConfig config;

	private final String user;

	public IpsecSaveConfig$SaveConfig_User(IpsecSaveConfig config, String user)
	{
		super(config, "user", "ipsec.user");
		this.config = config;
		this.user = user;
	}

	@Override
	public final void write() throws IOException
	{
		// Reads the preferences rather than the bundle and passes along the user given to save().
		final String value = IpsecStorage.getUser(config.preferences, this.user);
		this.writeLine(value);
	}
}
