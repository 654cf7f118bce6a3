/*
 * Holds one web-filter group: its id, display name and categories. The categories array is stored
 * as passed, without a copy.
 */
package alterel.webfilter;

public final class WebFilterGroup
{
    ///////////////////////////////////////////////////////////////////////////////////////

    public final int groupId;
    public final String name;
    public final WebFilterCategory[] categories;

    ///////////////////////////////////////////////////////////////////////////////////////

    public WebFilterGroup(int groupId, String name, WebFilterCategory[] categories)
    {
        this.groupId = groupId;
        this.name = name;
        this.categories = categories;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
}
