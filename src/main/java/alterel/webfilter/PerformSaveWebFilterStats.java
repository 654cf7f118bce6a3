/*
 * Repeating task that writes the web-filter statistics and then queues itself again through
 * scheduleSave, one minute later.
 */
package alterel.webfilter;

import f0.utils.AbstractRunnable;

final class PerformSaveWebFilterStats extends AbstractRunnable
{
    ///////////////////////////////////////////////////////////////////////////////////////

    public PerformSaveWebFilterStats()
    {
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void run()
    {
        WebFilterStatsFile.saveStats();
        // Rescheduling happens even when saveStats swallowed an IOException.
        WebFilterStatsFile.scheduleSave();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
}
