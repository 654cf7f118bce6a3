package alterel.vpn.ipsec;

import java.io.IOException;

final class IpsecSaveConfig$SaveConfig_phX_dh extends IpsecSaveConfig$Abstract_SaveConfig_Item
{
	private final String group1Key;
	private final String group2Key;
	private final String group5Key;
	private final String group14Key;

	public IpsecSaveConfig$SaveConfig_phX_dh(IpsecSaveConfig config, String label, String k1, String k2, String k5, String k14)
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
		// Groups appear in the fixed order 1, 2, 5, 14. Only values exactly "true" after trimming
		// count. Example: groups 2 and 14 give "2,14", and no groups give an empty value.
		String r = "";
		String sep = "";

		if ( "true".equals(this.get(this.group1Key)) )
		{
			// The separator starts empty, so the list never begins with a comma.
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
