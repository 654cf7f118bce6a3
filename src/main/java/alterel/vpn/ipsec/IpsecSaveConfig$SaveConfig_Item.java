package alterel.vpn.ipsec;

import java.io.IOException;

/**
 * Copies one bundle value, trimmed, or an empty value when it is unset.
 */
class IpsecSaveConfig$SaveConfig_Item extends IpsecSaveConfig$Abstract_SaveConfig_Item
{
	private final String key;

	public IpsecSaveConfig$SaveConfig_Item(IpsecSaveConfig config, String label, String key)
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
