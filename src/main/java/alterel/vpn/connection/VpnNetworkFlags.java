/*
 * Holds three optional flags, each null, true or false, and converts them to and from a letter
 * string where an uppercase letter means true and a lowercase one false. merge overlays only the
 * set flags, and IpsecProfile treats a false flagU or flagC as forcing always-up or auto-connect.
 */
package alterel.vpn.connection;

public final class VpnNetworkFlags
{
	public Boolean flagU;
	public Boolean flagC;
	public Boolean flagP;

	// An uppercase letter sets the flag, a lowercase letter clears it
	public final void parse(String flags)
	{
		// If both cases of a letter appear, uppercase wins; if neither appears, the field keeps
		// its earlier value.
		if ( flags.indexOf('U') >= 0 )
		{
			flagU = Boolean.valueOf(true);
		}
		else if ( flags.indexOf('u') >= 0 )
		{
			flagU = Boolean.valueOf(false);
		}
		if ( flags.indexOf('C') >= 0 )
		{
			flagC = Boolean.valueOf(true);
		}
		else if ( flags.indexOf('c') >= 0 )
		{
			flagC = Boolean.valueOf(false);
		}
		if ( flags.indexOf('P') >= 0 )
		{
			flagP = Boolean.valueOf(true);
		}
		else if ( flags.indexOf('p') >= 0 )
		{
			flagP = Boolean.valueOf(false);
		}
	}

	public final String asString()
	{
		// Unset flags add no letter, so U true, C null and P false give "Up".
		final StringBuilder sb = new StringBuilder(4);

		int c = 0;
		
		if ( Boolean.TRUE == this.flagU )
		{
			c = 'U';
		}
		else if ( Boolean.FALSE == this.flagU )
		{
			c = 'u';
		}
		if ( 0 != c )
		{
			sb.append((char) c);
		}

		c = 0;

		if ( Boolean.TRUE == this.flagC )
		{
			c = 'C';
		}
		else if ( Boolean.FALSE == this.flagC )
		{
			c = 'c';
		}
		if ( 0 != c )
		{
			sb.append((char) c);
		}

		c = 0;

		if ( Boolean.TRUE == this.flagP )
		{
			c = 'P';
		}
		else if ( Boolean.FALSE == this.flagP )
		{
			c = 'p';
		}
		if ( 0 != c )
		{
			sb.append((char) c);
		}

		return sb.toString();
	}

	public final void merge(VpnNetworkFlags that)
	{
		if ( null != that.flagU ) this.flagU = that.flagU;
		if ( null != that.flagC ) this.flagC = that.flagC;
		if ( null != that.flagP ) this.flagP = that.flagP;
	}

	@Override
	public final String toString()
	{
		return super.toString();
	}
}
