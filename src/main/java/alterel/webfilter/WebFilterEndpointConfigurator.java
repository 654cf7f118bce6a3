/*
 * Fills in the hooks of the Fortinet XML configurator for the web-filter feature. IPsec and SSL
 * profiles it creates are stored with the CORPORATE source. Category allow flags are inverted and
 * written as blocked flags through the base class's editor. Both keep-running and auto-connect set
 * always-up on the settings passed in. The web-filter enable flag is stored as its inverse,
 * "disabled by import".
 */
package alterel.webfilter;

import android.content.SharedPreferences;

import alterel.app.AlteRelSession;
import alterel.fortinet.AbstractFortinetXmlConfigurator;
import alterel.vpn.ipsec.IpsecProfile;
import alterel.vpn.ipsec.IpsecStorage;
import alterel.vpn.profile.VpnProfileListStorage;
import alterel.vpn.profile.VpnProfileStorage;
import alterel.vpn.profile.VpnProfileTypeSources;
import alterel.vpn.ssl.SslProfile;
import alterel.vpn.ssl.SslStorage;

final class WebFilterEndpointConfigurator extends AbstractFortinetXmlConfigurator
{
    ///////////////////////////////////////////////////////////////////////////////////////

    public WebFilterEndpointConfigurator()
    {
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected final IpsecProfile createIpsecProfile(String name,
            String gateway, String network, String netmask,
            boolean psk, String key,
            String localid, boolean aggressive,
            String ike1, String ike2, String ike3,
            String ike4, String ikeDh, boolean xauthEnabled,
            String xauthUsername,
            String xauthPassword,
            String ipsec1, String ipsec2, String ipsec3,
            String ipsec4, String ipsecDh,
            String vipType, String vipIp, String vipMask,
            String vipDns)
    {
        IpsecProfile profile;

        // Every argument is passed straight through. The only addition is the CORPORATE source.
        profile =
            IpsecStorage.saveProfile(
                name,
                gateway,
                network,
                netmask,
                psk,
                key,
                localid,
                aggressive,
                ike1,
                ike2,
                ike3,
                ike4,
                ikeDh,
                xauthEnabled,
                xauthUsername,
                xauthPassword,
                ipsec1,
                ipsec2,
                ipsec3,
                ipsec4,
                ipsecDh,
                vipType,
                vipIp,
                vipMask,
                vipDns, VpnProfileTypeSources.CORPORATE);
        return profile;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected final SslProfile createSslProfile(String vpnName, String gateway,
            String userName, String password)
    {
        return SslStorage.createProfile(vpnName, gateway, null, userName, password, VpnProfileTypeSources.CORPORATE);
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected final void setCategoryAllowed(int categoryId, boolean value)
    {
        // Allowed true is written as blocked false, and the reverse. The write goes to the editor
        // field inherited from the base class, not to WebFilter's in-memory table.
        WebFilter.setCategoryBlocked(this.editor, categoryId, !value);
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected final void applyKeepRunning(SharedPreferences settings)
    {
        // Keep-running and auto-connect lead to the same call here, so either one in the imported
        // file turns always-up on.
        VpnProfileStorage.setAlwaysUp(settings, true);
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected final void clearSettings()
    {
        // Unblocks every category id from 0 to 99 in the editor. That range covers all ids created
        // in WebFilterCategories, the highest being 87.
        for(int category = 0; category < 100; ++category)
        {
            WebFilter.setCategoryBlocked(this.editor, category, false);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected final void clearProfiles()
    {
        // Calls VpnProfileListStorage.loadProfiles with a newly created AlteRelSession. Nothing is
        // removed directly in this method.
        VpnProfileListStorage.loadProfiles(new AlteRelSession());
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected final void applyAutoConnect(SharedPreferences settings)
    {
        VpnProfileStorage.setAlwaysUp(settings, true);
    }


    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected final void setWebFilterEnabled(boolean value)
    {
        // Enabled true is stored as disabled-by-import false.
        WebFilter.setDisabledByImport(!value);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
}
