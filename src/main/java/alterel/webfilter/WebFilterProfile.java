/*
 * Built-in internal VPN profile that stands for the web filter rather than a remote server. It has
 * no server, user or password: the getters return null and the setters do nothing. The no-argument
 * isAlwaysUp and isAutoConnect return false, but the overloads taking VpnNetworkFlags return true.
 * Connections get a new WebFilterThreadFactory. TITLE is read from resources in the static block,
 * so Android.resources must be set before this class is first used.
 */
package alterel.webfilter;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;

import alterel.vpn.VpnSystem;
import alterel.vpn.connection.VpnNetworkFlags;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfileTypeSources;
import alterel.vpn.profile.VpnProfileTypes;
import alterel.vpn.service.VpnThreadFactory;

public final class WebFilterProfile extends VpnProfile
{
    ///////////////////////////////////////////////////////////////////////////////////////

    public static final String TITLE;
    private static final VpnProfileTypes profileType;

    ///////////////////////////////////////////////////////////////////////////////////////

    static
    {
        TITLE = Android.resources.getString(R.string.webfilter_status_title);
        profileType = VpnProfileTypes.WEBFILTER;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public WebFilterProfile()
    {
        // Passes the WEBFILTER type's typeKey as the first argument, TITLE as the name, and the
        // INTERNAL source.
        super(profileType.typeKey, TITLE, profileType, VpnProfileTypeSources.INTERNAL);
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isPasswordSaved()
    {
        // This returns false, while isSavePassword with flags returns true.
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String getServer()
    {
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isAlwaysUp()
    {
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isAlwaysUp(VpnNetworkFlags flags)
    {
        // The flag-aware overload answers true for any flags, including null, because they are not
        // read.
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isAutoConnect()
    {
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isAutoConnect(VpnNetworkFlags flags)
    {
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public int getIconResource()
    {
        return R.drawable.ic_menu_sbrowsing;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isSavePassword(VpnNetworkFlags flags)
    {
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public VpnThreadFactory getThreadFactory()
    {
        // A new factory is created on every call.
        return new WebFilterThreadFactory();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    
    @Override
    public boolean isPromptRequired()
    {
        // A prompt is needed only when the filter is locked, and then exactly when it is disabled.
        // Locked and disabled gives true; locked and enabled gives false; unlocked gives false.
        return WebFilter.isLocked()? WebFilter.isDisabled() : false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isEditable()
    {
        // Both branches return false, so the result does not depend on whether a connection
        // exists.
        if(VpnSystem.getConnection() != null)
        {
            return false;
        }

        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String getUser()
    {
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String getPassword()
    {
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void setUser(String userName)
    {
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void setPassword(String password)
    {
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void setServerCertCheck(String serverCertCheck)
    {
    }

    ///////////////////////////////////////////////////////////////////////////////////////

}
