package alterel.vpn.ipsec;

import java.io.IOException;

final class IpsecSaveConfig$SaveConfig_Cert_Password_Item extends IpsecSaveConfig$Abstract_SaveConfig_Item
{
	private IpsecSaveConfig config;

	public IpsecSaveConfig$SaveConfig_Cert_Password_Item(IpsecSaveConfig config, String label, String name)
	{
		super(config, label);
		this.config = config;
	}

	@Override
	public final void write() throws IOException
	{
		// The value is IpsecStorage.getCertificate for these preferences, not a value from the
		// bundle.
		final String value = IpsecStorage.getCertificate(config.preferences);
		this.writeLine(value);
	}
}
