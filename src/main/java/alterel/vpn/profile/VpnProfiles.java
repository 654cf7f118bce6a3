/*
 * Static registry of shared profile instances and of the builders that the storage code looks up
 * by type key.
 */
package alterel.vpn.profile;

import alterel.endpoint.EndpointProfile;
import alterel.vpn.ipsec.IpsecProfile;
import alterel.vpn.ssl.SslProfile;
import alterel.webfilter.WebFilterProfile;

public final class VpnProfiles
{
	/*
	 * builders
	 */
	
	public final static VpnProfile unknownProfile = new VpnProfileUnknown ();
	public final static WebFilterProfile webFilterProfile = new WebFilterProfile ();
	public final static EndpointProfile endpointProfile = new EndpointProfile ();
	
	public final static VpnProfileBuilderMap builders;
	/**
	 * Only the ipsec and ssl keys are registered, so the storage code builds only those two types
	 * and skips other types or returns null for them.
	 */
	static
	{
		builders = new VpnProfileBuilderMap ();
		
		builders.put ( IpsecProfile.TYPE.typeKey, IpsecProfile.BUILDER );
		builders.put ( SslProfile.profileType.typeKey, SslProfile.builder );
	}
	
}
