/*
 * Collects the network settings for a VPN link: client and server address, up to two DNS servers,
 * an optional WINS server, routes and VpnNetworkFlags. The constructor seeds the DNS list from the
 * Wi-Fi DHCP lease. parse then overlays values from a '|'-separated string, and fields it does not
 * reach keep their earlier values.
 */
package alterel.vpn.connection;

import android.net.DhcpInfo;
import android.text.TextUtils;

import f0.android.Android;
import f0.net.InetAddresses;
import f0.utils.Strings;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

public final class VpnNetworkParameters
{
	public InetAddress serverAddress;

	/**
	 * Keys are addresses and values are Integer prefix lengths, kept in insertion order; a
	 * repeated address replaces its length but keeps its first position.
	 */
	public final LinkedHashMap routes = new LinkedHashMap();

	public InetAddress[] dnsServers;

	public InetAddress winsServer;

	public InetAddress clientAddress;

	public final VpnNetworkFlags flags = new VpnNetworkFlags();

	public VpnNetworkParameters()
	{
		super();

		InetAddress dns1 = null;
		InetAddress dns2 = null;
		final DhcpInfo dhcp = Android.wifiManager.getDhcpInfo();
		if ( null != dhcp )
		{
			dns1 = InetAddresses.resolveHost(VpnNetworkParameters.intToIpString(dhcp.dns1));
			dns2 = InetAddresses.resolveHost(VpnNetworkParameters.intToIpString(dhcp.dns2));
		}
		this.setDnsServers(dns1, dns2);
	}

	/**
	 * When both arguments are null the array is left as it was, so DHCP-derived servers survive a
	 * parse that has no DNS fields.
	 */
	private void setDnsServers(InetAddress dns1, InetAddress dns2)
	{
		if ( null != dns1 && null != dns2 )
		{
			this.dnsServers = new InetAddress[]
			{
				dns1, dns2
			};
		}
		else if ( null != dns1 )
		{
			this.dnsServers = new InetAddress[]
			{
				dns1
			};
		}
		else if ( null != dns2 )
		{
			this.dnsServers = new InetAddress[]
			{
				dns2
			};
		}
	}

	/**
	 * The lowest byte becomes the first octet, so 0x0100A8C0 gives 192.168.0.1.
	 */
	private static String intToIpString(int i)
	{
		return (
				String.valueOf(i & 0xFF)
				+ "."
				+ String.valueOf(i >> 8 & 0xFF)
				+ "."
				+ String.valueOf(i >> 16 & 0xFF)
				+ "."
				+ String.valueOf(i >>> 24));
	}

	// Fields separated by '|': client, server, dns1, dns2, routes, wins, flags
	public final void parse(String parameters)
	{
		if ( !TextUtils.isEmpty(parameters) )
		{
			// StringTokenizer yields no empty tokens, so an empty field between two '|' shifts
			// every later field one place left.
			final StringTokenizer tokenizer = new StringTokenizer(parameters, "|");
			if ( tokenizer.hasMoreTokens() ) this.clientAddress = InetAddresses.resolveHost(tokenizer.nextToken());
			if ( tokenizer.hasMoreTokens() ) this.serverAddress = InetAddresses.resolveHost(tokenizer.nextToken());
			InetAddress dns1 = null, dns2 = null;
			if ( tokenizer.hasMoreTokens() )
				dns1 = InetAddresses.resolveHost(tokenizer.nextToken());
			if ( tokenizer.hasMoreTokens() )
				dns2 = InetAddresses.resolveHost(tokenizer.nextToken());
			this.setDnsServers(dns1, dns2);

			if ( tokenizer.hasMoreTokens() )
			{
				// [outbound[,outbound/mask]]
				final String outbound = Strings.nullToEmpty(tokenizer.nextToken()).trim().replace(' ', ',');
				final StringTokenizer outboundTokenizer = new StringTokenizer(outbound, ",");
				while ( outboundTokenizer.hasMoreTokens() )
				{
					InetAddress address = null;
					String mask = null;

					final StringTokenizer maskTokenizer = new StringTokenizer(outboundTokenizer.nextToken(), "/");
					if ( maskTokenizer.hasMoreTokens() ) address = InetAddresses.resolveHost(maskTokenizer.nextToken());
					if ( maskTokenizer.hasMoreTokens() ) mask = maskTokenizer.nextToken();

					int bitmask = -1;
					if ( TextUtils.isEmpty(mask) )
					{
						// No mask means a single host, prefix 32.
						bitmask = 32;
					}
					else
					{
						// Convert '255.255.255.0' to 24
						final StringTokenizer dotTokenizer = new StringTokenizer(mask, ".");
						String mask0 = "0";
						if ( dotTokenizer.hasMoreTokens() ) mask0 = dotTokenizer.nextToken();
						String mask1 = "0";
						if ( dotTokenizer.hasMoreTokens() ) mask1 = dotTokenizer.nextToken();
						String mask2 = "0";
						if ( dotTokenizer.hasMoreTokens() ) mask2 = dotTokenizer.nextToken();
						String mask3 = "0";
						if ( dotTokenizer.hasMoreTokens() ) mask3 = dotTokenizer.nextToken();
						long m = 0;
						m += Strings.parseLongOrZero(mask0) << 24;
						m += Strings.parseLongOrZero(mask1) << 16;
						m += Strings.parseLongOrZero(mask2) << 8;
						m += Strings.parseLongOrZero(mask3) << 0;
						long count = 0;
						if ( 0 == m )
						{
							count = 32;
						}
						else
						{
							count = Long.numberOfTrailingZeros(m);
						}
						// A count above 32 can arise only from octets over 255; it sets -1 and the
						// route is dropped.
						if ( count < 0 || count > 32 )
						{
							bitmask = -1;
						}
						else
						{
							bitmask = 32 - (int) count;
						}
					}

					// Entries with a null address or a rejected mask are skipped without error.
					if ( null != address && bitmask >= 0 )
					{
						this.routes.put(address, bitmask);
					}
				}
			}

			if ( tokenizer.hasMoreTokens() )
			{
				this.winsServer = InetAddresses.resolveHost(tokenizer.nextToken());
			}
			
			if ( tokenizer.hasMoreTokens() )
			{
				// Flags go through VpnNetworkFlags.parse, so letters absent here leave earlier
				// flag values alone.
				final String flags = Strings.nullToEmpty(tokenizer.nextToken()).trim();
				this.flags.parse(flags);
			}
		}
	}
	
	public final boolean hasRoutes()
	{
		return !this.routes.isEmpty();
	}
}
