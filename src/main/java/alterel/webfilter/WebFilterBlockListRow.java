/*
 * Plain holder of the four display strings for one row of the blocked-category list, read by
 * WebFilterBlockListAdapter.
 */
package alterel.webfilter;

public final class WebFilterBlockListRow
{
    /**
     * Blocked Strings
     */
    public String group;
	public String number;
	public String time;
	public String subCategories;
    
    ////////////////////////////////////////////////////////////////////////////////////

    public WebFilterBlockListRow()
    {
    }
    
	//////////////////////////////////////////////////////////////////////////////////////
}
