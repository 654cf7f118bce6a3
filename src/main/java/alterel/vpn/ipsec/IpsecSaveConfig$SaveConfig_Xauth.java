package alterel.vpn.ipsec;

import java.io.IOException;

final class IpsecSaveConfig$SaveConfig_Xauth extends IpsecSaveConfig$Abstract_SaveConfig_Item
{
	private final String authKey;
	private final String xauthKey;

	public IpsecSaveConfig$SaveConfig_Xauth(IpsecSaveConfig owner, String label, String authKey, String xauthKey)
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

		// The value under xauthKey is passed first. Only "y" or "n" is written, never the stored
		// text.
		if ( !IpsecStorage.isPskOrXauth(xauth, auth) )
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
