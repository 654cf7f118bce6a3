/*
 * Background task that loads the saved web-filter statistics and only then starts the repeating
 * one-minute save cycle.
 */
package alterel.webfilter;

import f0.utils.AbstractRunnable;

final class PerformLoadWebFilterStats extends AbstractRunnable
{
    ///////////////////////////////////////////////////////////////////////////////////////

    public PerformLoadWebFilterStats()
    {
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void run()
    {
        WebFilterStatsFile.loadStats();
        // Scheduling after the load means the first save sees the merged counts.
        WebFilterStatsFile.scheduleSave();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
}
