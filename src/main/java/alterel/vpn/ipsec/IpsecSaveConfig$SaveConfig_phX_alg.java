package alterel.vpn.ipsec;

import android.text.TextUtils;

import java.io.IOException;

final class IpsecSaveConfig$SaveConfig_phX_alg extends IpsecSaveConfig$Abstract_SaveConfig_Item
{
	private final String encryptKey;
	private final String authenKey;

	public IpsecSaveConfig$SaveConfig_phX_alg(IpsecSaveConfig config, String label, String encryptKey, String authenKey)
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

		// When either half is missing the line is still written, with an empty value. Example: "A"
		// and "B" give "A,B".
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
