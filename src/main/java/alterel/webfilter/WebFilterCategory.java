/*
 * A named web-filter category that keeps no allowed flag of its own. Its state lives in
 * WebFilter's blocked table, keyed by categoryId, so setAllowed and isAllowed invert that flag.
 * The constructor seeds the table from stored settings, using allowDefault when nothing is stored.
 */
package alterel.webfilter;

public final class WebFilterCategory
{
    ///////////////////////////////////////////////////////////////////////////////////////

    public final String name;
    public final int categoryId;

    ///////////////////////////////////////////////////////////////////////////////////////

    public WebFilterCategory(String name, int categoryId, boolean allowDefault)
    {
        this.name = name;
        this.categoryId = categoryId;
        setAllowed(WebFilterStorage.isCategoryAllowed(this.categoryId, allowDefault));
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public final void setAllowed(boolean value)
    {
        WebFilter.setCategoryBlocked(this.categoryId, !value);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    
    public final boolean isAllowed()
    {
        return !WebFilter.isCategoryBlocked(this.categoryId);
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////
}
