package alterel.webfilter;

import android.content.SharedPreferences;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import alterel.endpoint.Endpoint;
import alterel.vpn.profile.VpnProfiles;

import java.io.StringReader;

/**
 * Web filter state: the blocked flag and group of each category (WebFilterTables), the disabled
 * and locked state, and the block statistics. Must not touch WebFilterGroups while it loads, since
 * building the groups calls back into this class.
 */
public final class WebFilter
{
    ///////////////////////////////////////////////////////////////////////////////////////

    /** Loads the block statistics now and saves them every minute from then on. */
    public static void start()
    {
        WebFilterStatsFile.scheduleLoad();
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    /** Category ids are the table indexes: 0 to 99, anything else is -1. */
    public static int getCategoryId(int id)
    {
        return (id >= 0 && id < WebFilterTables.groupIds.length) ? id : -1;
    }

    public static void setGroupId(int categoryId, int groupId)
    {
        WebFilterTables.groupIds[categoryId] = groupId;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public static boolean isCategoryBlocked(int categoryId)
    {
        return WebFilterTables.flags[categoryId];
    }

    /** The user's choice, stored at once. */
    public static void setCategoryBlocked(int categoryId, boolean blocked)
    {
        if(WebFilterTables.flags[categoryId] != blocked)
        {
            WebFilterTables.flags[categoryId] = blocked;

            SharedPreferences prefs = VpnProfiles.webFilterProfile.getSharedPreferences();
            synchronized(prefs)
            {
                SharedPreferences.Editor editor = prefs.edit();
                WebFilterStorage.setCategoryAllowed(editor, categoryId, !blocked);
                editor.apply();
            }
        }
    }

    /** Staged in an import's editor; the flags follow once the import is applied (importConfig). */
    public static void setCategoryBlocked(SharedPreferences.Editor editor, int categoryId, boolean blocked)
    {
        WebFilterStorage.setCategoryAllowed(editor, categoryId, !blocked);
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Applies a profile XML pushed by the management server, all or nothing: the import drops the
     * corporate tunnels before it parses, so a malformed XML (the parser also takes a truncated
     * one) is refused beforehand.
     */
    public static void importConfig(String xml)
    {
        try
        {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            int depth = 0;
            for(int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
            {
                depth += (event == XmlPullParser.START_TAG) ? 1 : (event == XmlPullParser.END_TAG) ? -1 : 0;
            }
            if(depth != 0)
            {
                return;
            }
        }
        catch(Exception malformed)
        {
            return;
        }

        new WebFilterEndpointConfigurator().importXmlConfig(xml, false);

        for(WebFilterGroup group: WebFilterGroups.groups)
        {
            for(WebFilterCategory category: group.categories)
            {
                WebFilterTables.flags[category.categoryId] =
                    !WebFilterStorage.isCategoryAllowed(category.categoryId, !WebFilterTables.flags[category.categoryId]);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    /** Settings pushed by a management server that locks them cannot be changed here. */
    public static boolean isLocked()
    {
        return Endpoint.isLocked();
    }

    public static boolean isDisabled()
    {
        return WebFilterStorage.isDisabled();
    }

    public static boolean canShutdown()
    {
        return isDisabled();
    }

    public static void setDisabledByUser(boolean disabled)
    {
        WebFilterStorage.setDisabled(disabled);
    }

    /** The management server's profile turns the filter on or off. */
    public static void setDisabledByImport(boolean disabled)
    {
        WebFilterStorage.setDisabled(disabled);
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public static WebFilterStats getGroupBlockedStatistics(int groupId)
    {
        return WebFilterStatsFile.getGroupBlockedStatistics(groupId);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
}
