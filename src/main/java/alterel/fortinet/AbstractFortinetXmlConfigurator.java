/*
 * Imports an XML configuration into shared preferences and VPN profiles, with the concrete storage
 * left to subclass hooks. A pull parser walks the document while a SymbolStack tracks the open tag
 * path. Top-level text values are kept in fields, and text inside a web filter category or a VPN
 * connection element is gathered into a Data map. When that element closes, the map is handed to
 * the matching hook. After parsing, the start type and web filter flag are applied and the shared
 * editor is committed once; imports are serialized by a static lock and the preferences object's
 * monitor.
 */
package alterel.fortinet;

import android.content.SharedPreferences;
import android.text.TextUtils;

import f0.utils.Strings;
import f0.utils.SymbolStack;

import alterel.start.StartStorage;
import alterel.vpn.ipsec.IpsecProfile;
import alterel.vpn.profile.VpnProfiles;
import alterel.vpn.ssl.SslProfile;
import alterel.webfilter.WebFilter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class AbstractFortinetXmlConfigurator {

    /**
     * Tells which repeated element the parser is inside; only ELSEWHERE can switch into the other
     * three.
     */
    private static enum Where {ELSEWHERE, WEBFILTER_CATEGORY, SSL_TUNNEL, IPSEC_TUNNEL}
    
    /**
     * Static, so imports through any subclass instance run one at a time.
     */
    private static final Object LOCK = new Object();

    private String disableWhenManaged;
    private String webfilterEnabled;
    private String startType;
    /**
     * Holds the last text read at endpoint_control/checksum; it is left unchanged if the document
     * has no such element.
     */
    public String checksum;
    /**
     * Set only while importXmlConfig runs, so hooks called during the import can write through it;
     * null before and after.
     */
    protected SharedPreferences.Editor editor;
    /**
     * Read when each tunnel closes, so a tunnel is auto-connected only if autoconnect_tunnel
     * appears earlier in the document than that tunnel's connection element.
     */
    String autoconnectTunnel;

    /**
     * A null or empty config does nothing; keepWebFilter stops disable_when_managed from forcing
     * the web filter off.
     */
    public final void importXmlConfig(String config, boolean keepWebFilter) {
        if(!TextUtils.isEmpty(config)) synchronized(LOCK) {
            try {
                SharedPreferences prefs = VpnProfiles.webFilterProfile.getSharedPreferences();
                synchronized(prefs) {
                    // One editor from the web filter profile collects every write of this import
                    // and is applied once at the end.
                    this.editor = prefs.edit();
                    // Settings and profiles are cleared before parsing, so an import replaces the
                    // earlier configuration instead of merging with it.
                    this.clearSettings();
                    this.clearProfiles();
                    XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
                    p.setInput(new StringReader(config));
                    Data data = new Data();
                    SymbolStack tags = new SymbolStack();
                    Where mode = Where.ELSEWHERE;
                    // START_DOCUMENT is skipped by the check below, and the loop ends at
                    // END_DOCUMENT.
                    for(int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
                        if(event != XmlPullParser.START_DOCUMENT) switch(event) {
                            case XmlPullParser.START_TAG:
                                // Every start tag is pushed so path matching sees the current
                                // nesting, including tags this parser does not know.
                                tags.push(p.getName());
                                switch(mode) {
                                    case ELSEWHERE:
                                        // Entering a category or connection element switches mode
                                        // and empties Data; nested start tags inside it leave the
                                        // mode alone because only ELSEWHERE is checked.
                                        if(tags.matchesPath("webfilter/profiles/profile/categories/category")) {
                                            mode = Where.WEBFILTER_CATEGORY;
                                            data.clear();
                                        } else if(tags.matchesPath("vpn/sslvpn/connections/connection")) {
                                            mode = Where.SSL_TUNNEL;
                                            data.clear();
                                        } else if(tags.matchesPath("vpn/ipsecvpn/connections/connection")) {
                                            mode = Where.IPSEC_TUNNEL;
                                            data.clear();
                                        }
                                        break;
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                switch(mode) {
                                    case WEBFILTER_CATEGORY:
                                        // The tag is still on the stack here, so only the closing
                                        // of the category element itself applies Data; nested end
                                        // tags just fall through to the pop.
                                        if(tags.matchesPath("webfilter/profiles/profile/categories/category")) {
                                            data.applyWebFilterCategory();
                                            mode = Where.ELSEWHERE;
                                            data.clear();
                                        }
                                        break;
                                    case SSL_TUNNEL:
                                        if(tags.matchesPath("vpn/sslvpn/connections/connection")) {
                                            data.applySslTunnel();
                                            mode = Where.ELSEWHERE;
                                            data.clear();
                                        }
                                        break;
                                    case IPSEC_TUNNEL:
                                        if(tags.matchesPath("vpn/ipsecvpn/connections/connection")) {
                                            data.applyIpsecTunnel();
                                            mode = Where.ELSEWHERE;
                                            data.clear();
                                        }
                                        break;
                                }
                                // Popping after the mode checks keeps the closing tag in the path
                                // those checks match against.
                                tags.pop();
                                break;
                            case XmlPullParser.TEXT:
                                // Whitespace between tags trims to an empty string, which the
                                // in-element cases below drop.
                                String s = Strings.trimToEmpty(p.getText());
                                switch(mode) {
                                    case ELSEWHERE:
                                        // Outside the repeated elements, a later occurrence of the
                                        // same path overwrites an earlier one.
                                        if(tags.matchesPath("endpoint_control/checksum")) {
                                            this.checksum = s;
                                        } else if(tags.matchesPath("system/start_type")) {
                                            this.startType = s;
                                        } else if(tags.matchesPath("webfilter/enable_filter")) {
                                            this.webfilterEnabled = s;
                                        } else if(tags.matchesPath("webfilter/disable_when_managed")) {
                                            this.disableWhenManaged = s;
                                        } else if(tags.matchesPath("vpn/sslvpn/options/autoconnect_tunnel")) {
                                            this.autoconnectTunnel = s;
                                        }
                                        break;
                                    case WEBFILTER_CATEGORY:
                                        // Values are keyed by the full tag path, and repeated
                                        // elements append in document order, which gives the
                                        // indexed proposals used when the IPsec tunnel is applied.
                                        if(s.length() > 0) data.addValue(tags.getPath(), s);
                                        break;
                                    case SSL_TUNNEL:
                                        if(s.length() > 0) data.addValue(tags.getPath(), s);
                                        break;
                                    case IPSEC_TUNNEL:
                                        if(s.length() > 0) data.addValue(tags.getPath(), s);
                                        break;
                                }
                        }
                    }
                    String s;
                    // Only "auto" or "ondemand", in any case, change auto-start; any other value
                    // leaves it as it was.
                    if(this.startType != null) {
                        s = this.startType.trim().toLowerCase(Locale.ENGLISH);
                        if("auto".equals(s)) StartStorage.setAutoStart(true);
                        else if("ondemand".equals(s)) StartStorage.setAutoStart(false);
                    }
                    // For example, disable_when_managed "1" with keepWebFilter false sets
                    // webfilterEnabled to "0", so the next line calls setWebFilterEnabled(false).
                    if(this.disableWhenManaged != null && Strings.parseIntOrZero(this.disableWhenManaged.trim()) != 0
                    && !keepWebFilter) this.webfilterEnabled = "0";
                    if(this.webfilterEnabled != null) this.setWebFilterEnabled(Strings.parseIntOrZero(this.webfilterEnabled.trim()) != 0);
                    // Commits everything the hooks wrote through the editor in one call.
                    this.editor.apply();
                }
            } catch(Exception e) { /* ignore */ } finally {
                // Runs on success and on any caught exception, so the editor field never outlives
                // the import.
                this.editor = null;
            }
        }
    }
    
    /**
     * Called first in every import, before any hook writes through the editor.
     */
    protected abstract void clearSettings();
    
    /**
     * Receives the preferences of a profile whose keep_running value parses to a nonzero number.
     */
    protected abstract void applyKeepRunning(SharedPreferences settings);
    
    /**
     * Receives the preferences of the profile whose name equals autoconnect_tunnel, ignoring case.
     */
    protected abstract void applyAutoConnect(SharedPreferences settings);
    
    protected abstract void clearProfiles();
    
    /**
     * The id has already been mapped through WebFilter.getCategoryId.
     */
    protected abstract void setCategoryAllowed(int id, boolean allowed);
    
    protected abstract void setWebFilterEnabled(boolean enabled);
    
    /**
     * Missing fields arrive as empty strings; returning null skips the keep-running and
     * auto-connect steps.
     */
    protected abstract SslProfile createSslProfile(String name, String server, String login, String password);
    
    /**
     * The booleans and the two DH group strings are worked out in applyIpsecTunnel, and all other
     * fields are passed through as raw text.
     */
    protected abstract IpsecProfile createIpsecProfile(String name, String gateway, String network, String netmask, boolean psk,
        String key, String localid, boolean aggressive, String ike1, String ike2, String ike3, String ike4, String ikeDh, boolean xauthEnabled,
        String xauthUsername, String xauthPassword, String ipsec1, String ipsec2, String ipsec3, String ipsec4, String ipsecDh,
        String vipType, String vipIp, String vipMask, String vipDns);

    /**
     * Final, so subclasses keep Object's identity-based string form.
     */
    @Override
    public final String toString() {
        return super.toString();
    }
    
    /**
     * Holds one element's text values keyed by full tag path, and is emptied on entering and
     * leaving each category or connection.
     */
    private final class Data extends HashMap<String, ArrayList<String>> {
        
        /**
         * Never returns null: an unknown path, a missing list or an index past the end gives "".
         * With two proposals, indexes 2 and 3 return "".
         */
        private String getValue(String path, int index) {
            if(path != null) {
                final ArrayList<String> values = super.get(path);
                if(values != null) return index < values.size() ? Strings.nullToEmpty(values.get(index)) : "";
            }
            return "";
        }
        
        /**
         * A non-numeric or missing id is parsed as -1 before mapping. Any action other than
         * "deny", ignoring case, allows the category, including an empty action.
         */
        public void applyWebFilterCategory() {
            final String id = this.getValue("webfilter/profiles/profile/categories/category/id", 0),
                action = this.getValue("webfilter/profiles/profile/categories/category/action", 0);
            if(action != null && id != null) AbstractFortinetXmlConfigurator.this.setCategoryAllowed(WebFilter.getCategoryId(Strings.parseIntOr(id, -1)),
                !"deny".equalsIgnoreCase(action));
        }
        
        public void applySslTunnel() {
            final String name = this.getValue("vpn/sslvpn/connections/connection/name", 0),
                server = this.getValue("vpn/sslvpn/connections/connection/server", 0),
                username = this.getValue("vpn/sslvpn/connections/connection/username", 0),
                password = this.getValue("vpn/sslvpn/connections/connection/password", 0),
                keepRunning = this.getValue("vpn/sslvpn/connections/connection/keep_running", 0);
            // Missing name, server, username or password are passed as "".
            SslProfile profile = AbstractFortinetXmlConfigurator.this.createSslProfile(name, server, username, password);
            if(profile != null) {
                SharedPreferences settings = profile.getSharedPreferences();
                if(Strings.parseIntOrZero(keepRunning) != 0) AbstractFortinetXmlConfigurator.this.applyKeepRunning(settings);
                // The name is never null, so the call cannot throw; a null autoconnectTunnel
                // simply does not match.
                if(name.equalsIgnoreCase(AbstractFortinetXmlConfigurator.this.autoconnectTunnel)) AbstractFortinetXmlConfigurator.this.applyAutoConnect(settings);
            }
        }
        
        public void applyIpsecTunnel() {
           // Proposals are read by index, so the first four proposal elements of each section
           // become the four proposal arguments in document order.
           final String ikeMode = this.getValue("vpn/ipsecvpn/connections/connection/ike_settings/mode", 0),
               ikeAuthmeth = this.getValue("vpn/ipsecvpn/connections/connection/ike_settings/authentication_method", 0),
               ikeKey = this.getValue("vpn/ipsecvpn/connections/connection/ike_settings/auth_key", 0),
               ikeLocalid = this.getValue("vpn/ipsecvpn/connections/connection/ike_settings/localid", 0),
               ikeXauthEnabled = this.getValue("vpn/ipsecvpn/connections/connection/ike_settings/xauth/enabled", 0),
               ikeXauthUsername = this.getValue("vpn/ipsecvpn/connections/connection/ike_settings/xauth/username", 0),
               ikeXauthPassword = this.getValue("vpn/ipsecvpn/connections/connection/ike_settings/xauth/password", 0),
               ike1 = this.getValue("vpn/ipsecvpn/connections/connection/ike_settings/proposals/proposal", 0),
               ike2 = this.getValue("vpn/ipsecvpn/connections/connection/ike_settings/proposals/proposal", 1),
               ike3 = this.getValue("vpn/ipsecvpn/connections/connection/ike_settings/proposals/proposal", 2),
               ike4 = this.getValue("vpn/ipsecvpn/connections/connection/ike_settings/proposals/proposal", 3),
               ikeDh = this.getValue("vpn/ipsecvpn/connections/connection/ike_settings/dhgroup", 0),
               ikeServer = this.getValue("vpn/ipsecvpn/connections/connection/ike_settings/server", 0),
               splitNetAddr = this.getValue("vpn/ipsecvpn/connections/connection/ipsec_settings/network/addr", 0),
               splitNetMask = this.getValue("vpn/ipsecvpn/connections/connection/ipsec_settings/network/mask", 0),
               ipsecVip = this.getValue("vpn/ipsecvpn/connections/connection/ipsec_settings/virtualip/ip", 0),
               ipsecVipType = this.getValue("vpn/ipsecvpn/connections/connection/ipsec_settings/virtualip/type", 0),
               ipsecVipMask = this.getValue("vpn/ipsecvpn/connections/connection/ipsec_settings/virtualip/mask", 0),
               ipsecVipDns = this.getValue("vpn/ipsecvpn/connections/connection/ipsec_settings/virtualip/dnsserver", 0),
               ipsec1 = this.getValue("vpn/ipsecvpn/connections/connection/ipsec_settings/proposals/proposal", 0),
               ipsec2 = this.getValue("vpn/ipsecvpn/connections/connection/ipsec_settings/proposals/proposal", 1),
               ipsec3 = this.getValue("vpn/ipsecvpn/connections/connection/ipsec_settings/proposals/proposal", 2),
               ipsec4 = this.getValue("vpn/ipsecvpn/connections/connection/ipsec_settings/proposals/proposal", 3),
               ipsecDh = this.getValue("vpn/ipsecvpn/connections/connection/ipsec_settings/dhgroup", 0),
               name = this.getValue("vpn/ipsecvpn/connections/connection/name", 0),
               keepRunning = this.getValue("vpn/ipsecvpn/connections/connection/keep_running", 0);
            // PSK needs exactly "Preshared Key". Aggressive mode is used unless the mode is
            // exactly "main", so an empty mode means aggressive. Either DH group defaults to "5"
            // when empty, and XAUTH needs exactly "1".
            final IpsecProfile profile = AbstractFortinetXmlConfigurator.this.createIpsecProfile(name, ikeServer, splitNetAddr, splitNetMask,
                "Preshared Key".equals(ikeAuthmeth), ikeKey, ikeLocalid, !"main".equals(ikeMode), ike1, ike2, ike3, ike4,
                TextUtils.isEmpty(ikeDh) ? "5" : ikeDh, "1".equals(ikeXauthEnabled), ikeXauthUsername, ikeXauthPassword,
                ipsec1, ipsec2, ipsec3, ipsec4, TextUtils.isEmpty(ipsecDh) ? "5" : ipsecDh,
                ipsecVipType, ipsecVip, ipsecVipMask, ipsecVipDns);
            if(profile != null) {
                SharedPreferences settings = profile.getSharedPreferences();
                if(Strings.parseIntOrZero(keepRunning) != 0) AbstractFortinetXmlConfigurator.this.applyKeepRunning(settings);
                // As with SSL tunnels, keep-running and auto-connect are applied only when a
                // profile was created.
                if(name.equalsIgnoreCase(AbstractFortinetXmlConfigurator.this.autoconnectTunnel)) AbstractFortinetXmlConfigurator.this.applyAutoConnect(settings);
            }
        }
        
        /**
         * A null path is ignored; the first value for a path creates its list, and later values
         * append in document order.
         */
        public void addValue(String path, String value) {
            if(path != null) {
                ArrayList<String> values = super.get(path);
                if(values == null) super.put(path, values = new ArrayList<String>(4));
                values.add(value);
            }
        }
    }
}
