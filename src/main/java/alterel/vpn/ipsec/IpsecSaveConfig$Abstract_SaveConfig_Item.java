package alterel.vpn.ipsec;

import android.text.TextUtils;

import java.io.IOException;

/**
 * One output line. Subclasses decide the value; the label is fixed here.
 */
abstract class IpsecSaveConfig$Abstract_SaveConfig_Item
{
	private IpsecSaveConfig config;

	public IpsecSaveConfig$Abstract_SaveConfig_Item(IpsecSaveConfig config, String label)
	{
		super();
		this.config = config;
		this.label = label;
	}
	
	private final String label;

	protected final void writeLine(String value) throws IOException
	{
		// A null value is written as the text "null".
		config.writer.write(this.label + "=" + value + "\n");
	}

	public final String get(String name)
	{
		// A missing key, null value or empty value all give "". Other values are trimmed.
		if ( config.settings.containsKey(name) )
		{
			final String value = config.settings.getString(name);
			if ( !TextUtils.isEmpty(value) )
			{
				Object[] args = {
					"use", name, value
				};
				return value.trim();
			}
		}
		return "";
	}

	public abstract void write() throws IOException;
}
