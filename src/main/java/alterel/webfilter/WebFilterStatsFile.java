/*
 * Keeps ten WebFilterStatsGroup slots in static state, indexed by group id, and stores them in
 * webfilter.txt in the app's files directory. scheduleLoad queues an immediate load. The load
 * merges file records into the slots and then starts the save cycle, which runs every minute. Each
 * save first moves all groups to the new day when the day number has changed. It rewrites the file
 * only when WebFilterStatsGroup's version number differs from the one last saved or loaded. LOCK
 * guards the day, the version and the file access.
 */
package alterel.webfilter;

import f0.android.Android;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

final class WebFilterStatsFile
{
    ///////////////////////////////////////////////////////////////////////////////////////

    private static final Object LOCK;
    private static final String filePath;
    private static final WebFilterStatsGroup[] groups;
    private static int currentDay;
    private static int savedVersion;
    private static final PerformSaveWebFilterStats saveTask;

    ///////////////////////////////////////////////////////////////////////////////////////

    static
    {
        LOCK = new Object();

        filePath = Android.filesDir + "/webfilter.txt";
        // There are ten slots, so group ids 0 to 9 are accepted. Other ids are dropped on load and
        // give null from the getters.
        groups = new WebFilterStatsGroup[10];

        saveTask = new PerformSaveWebFilterStats();
        // Whole days since the Unix epoch in UTC. Example: 1,700,000,000,000 ms divided by
        // 86,400,000 gives 19675.
        currentDay = (int)( System.currentTimeMillis() / 86400000L );

        for(int index = 0; index < groups.length; ++index)
        {
            groups[index] = new WebFilterStatsGroup(index, currentDay);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    static final void scheduleSave()
    {
        // The same saveTask instance is queued each time, with a 60-second delay.
        Android.schedule(saveTask, 60000L);
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    static final void scheduleLoad()
    {
        Android.schedule(new PerformLoadWebFilterStats(), 0L);
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    static final void saveStats()
    {
        try
        {
            synchronized(LOCK)
            {
                int day;

                day = (int)(System.currentTimeMillis() / 86400000L);

                // Every group is reset to the new day before the version check.
                if(day != WebFilterStatsFile.currentDay)
                {
                    for(WebFilterStatsGroup stats: groups)
                    {
                        stats.reset(day);
                    }
                    WebFilterStatsFile.currentDay = day;
                }

                int version = WebFilterStatsGroup.getVersionNumber();

                if(version != WebFilterStatsFile.savedVersion)
                {
                    BufferedWriter output;

                    // FileWriter truncates and rewrites the whole file on each save.
                    output = new BufferedWriter( new FileWriter(filePath) );

                    try
                    {
                        for(WebFilterStatsGroup nextGroup: groups)
                        {
                            WebFilterStats.writeStats(output, nextGroup.getStats());
                        }
                    }
                    finally
                    {
                        // If writing or closing throws, the IOException is swallowed below and
                        // savedVersion keeps its old value. The next scheduled save then tries
                        // again.
                        output.close();
                    }
                    WebFilterStatsFile.savedVersion = version;
                }
            }
        }
        catch(IOException ignored)
        {
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    static final void loadStats()
    {
        try
        {
            synchronized(LOCK)
            {
                FileReader fileReader;
                BufferedReader input;

                // A missing file throws FileNotFoundException. The groups and savedVersion stay
                // unchanged.
                fileReader = new FileReader(filePath);
                input = new BufferedReader(fileReader);

                WebFilterStats[] loaded;
                try
                {
                    loaded = WebFilterStats.readStats(input);
                }
                finally
                {
                    // Closing the BufferedReader closes fileReader too, so the second close has no
                    // further effect.
                    input.close();
                    fileReader.close();
                }

                for(WebFilterStats next: loaded)
                {
                    WebFilterStatsGroup group;
                    int groupId;

                    group = null;
                    groupId = next.groupId;

                    // Out-of-range ids leave group null. Every in-range slot was filled in the
                    // static block.
                    if(groupId >= 0 && groupId < groups.length)
                    {
                        group = groups[groupId];
                    }

                    if(group != null)
                    {
                        group.accumulate(next);
                    }
                }
                // Matching the current version stops the next save from rewriting data that was
                // just read.
                WebFilterStatsFile.savedVersion = WebFilterStatsGroup.getVersionNumber();
            }
        }
        catch(FileNotFoundException ignored)
        {
        }
        catch(IOException ignored)
        {
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public static WebFilterStats getGroupBlockedStatistics(int groupId)
    {
        // No LOCK is taken here. An out-of-range id gives null.
        return ((groupId < 0 || groups.length <= groupId) ? null : groups[groupId].getAggregateStats());
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public static WebFilterStats getGroupTotalStatistics(int groupId)
    {
        // Like the blocked variant, but returns the group's current stats instead of its aggregate
        // stats.
        return ((groupId < 0 || groups.length <= groupId) ? null : groups[groupId].getCurrentStats());
    }

    ///////////////////////////////////////////////////////////////////////////////////////
}
