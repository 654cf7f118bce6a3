package alterel.vpn.ipsec;

import java.io.IOException;

final class IpsecSaveConfig$SaveConfig_Server extends IpsecSaveConfig$SaveConfig_Item
{
	private IpsecSaveConfig config;

	private final String server;

	public IpsecSaveConfig$SaveConfig_Server(IpsecSaveConfig config, String server)
	{
		super(config, "server", "ipsec.server");
		this.config = config;
		this.server = server;
	}

	@Override
	public final void write() throws IOException
	{
		// Reads the preferences rather than the bundle and passes along the server given to
		// save().
		final String name = IpsecStorage.getServerAddress(config.preferences, this.server);
		this.writeLine(name);
	}
}
