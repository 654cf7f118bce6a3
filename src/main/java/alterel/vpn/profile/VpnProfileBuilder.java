/*
 * Creates a concrete profile from a slot name, a title that may be null, and a source.
 */
package alterel.vpn.profile;

public interface VpnProfileBuilder
{
    VpnProfile create ( 
    		String profileName,
    		String profileTitle, 
    		VpnProfileTypeSources typeSource );
    
    
    
}
