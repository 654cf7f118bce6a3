package alterel.vpn.ipsec;

import java.io.IOException;

final class IpsecSaveConfig$SaveConfig_Cert_Path_Item extends IpsecSaveConfig$Abstract_SaveConfig_Item
{
	private IpsecSaveConfig config;

	public IpsecSaveConfig$SaveConfig_Cert_Path_Item(IpsecSaveConfig config, String label, String name)
	{
		super(config, label);
		this.config = config;
	}

	@Override
	public final void write() throws IOException
	{
		// The value comes from IpsecStorage.exportCertificateFile, not from the settings bundle.
		final String value = IpsecStorage.exportCertificateFile(config.preferences);
		this.writeLine(value);
	}
}
