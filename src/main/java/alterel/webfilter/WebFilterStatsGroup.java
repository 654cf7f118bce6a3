/*
 * Keeps per-group filter counts in a twelve-slot calendar: seven day buckets for the current week,
 * four week buckets and one month bucket, each placed by a day index. accumulate sends an incoming
 * bucket's count to the finest slot whose start and span cover it. reset rebuilds the layout for a
 * new start day and replays the old counts into it. One static lock guards every group. A static
 * version counter, raised by initBuckets, accumulate and getCurrentStats, lets readers detect
 * updates.
 */
package alterel.webfilter;

import f0.utils.DateUnit;

import java.util.Arrays;

final class WebFilterStatsGroup {

    /**
     * Shared by all instances, so the buckets of every group and the version counter are updated
     * under one monitor.
     */
    private static final Object LOCK = new Object();
    private static int version;

    private final WebFilterStats[] buckets = new WebFilterStats[12];
    /**
     * Slot of the day bucket whose index equals start; initBuckets sets it and leaves -1 if no
     * slot matches.
     */
    private int currentIndex;

    public WebFilterStatsGroup(int groupId, int start) {
        initBuckets(start, groupId);
    }

    // Slots 0..6 hold daily buckets, 7..10 weekly buckets and 11 the monthly bucket.
    private void initBuckets(int start, int groupId) {
        synchronized (LOCK) {
            version++;
            currentIndex = -1;
            Arrays.fill(buckets, null);

            // Last day of the seven-day block that contains start.
            int index = start + 6 - start % 7;
            // Example: start 10 gives index 13, so slots 0..6 hold days 13 down to 7 and
            // currentIndex becomes 3.
            for (int i = 0; i <= 6; i++) {
                if (index == start)
                    currentIndex = i;
                buckets[i] = new WebFilterStats(groupId, index, DateUnit.DAYLY, 0);
                index -= 1;
            }

            // Steps back to the first day of the current week (7 in the example), and weeks then
            // go back by seven: 7, 0, -7, -14.
            index += 1;
            for (int i = 7; i <= 10; i++) {
                buckets[i] = new WebFilterStats(groupId, index, DateUnit.WEEKLY, 0);
                index -= 7;
            }

            // Undoes the last step so the month bucket starts where the oldest week does (-14 in
            // the example).
            index += 7;
            for (int i = 11; i <= 11; i++) {
                buckets[11] = new WebFilterStats(groupId, index, DateUnit.MONTHLY, 0);
            }
        }
    }

    public static int getVersionNumber() {
        synchronized (LOCK) {
            return version;
        }
    }

    /**
     * Adds the count to one bucket chosen by day index and span. Nothing is added when the month
     * bucket does not cover the input or no week matches, and the month bucket itself never
     * receives the count.
     */
    public final void accumulate(WebFilterStats stats) {

        int index = stats.getDayIndex();
        int spanDays = stats.getSpanDays();
        int delta = stats.count.intValue();

        synchronized (LOCK) {
            version++;
            int i;

            // Ends with i = 11 when the month bucket covers the input, otherwise with i = 12,
            // which skips both later stages.
            for (i = 11; i <= 11; i++) {
                WebFilterStats bucket = buckets[11];
                if ((bucket.getDayIndex() <= index) && (spanDays <= bucket.getSpanDays())) {
                    break;
                }
            }

            if (11 == i) {
                // Weeks are checked newest first, so the first slot starting no later than index
                // is the week that holds it. An older week takes the count directly, while the
                // current week in slot 7 passes it on to the day buckets.
                for (i = 7; i <= 10; i++) {
                    WebFilterStats bucket = buckets[i];
                    if ((bucket.getDayIndex() <= index) && (spanDays <= bucket.getSpanDays())) {
                        if (7 != i) {
                            bucket.count.addAndGet(delta);
                            return;
                        }
                        break;
                    }
                }
            }

            // The current week is split further into daily buckets.
            if (7 == i) {
                // Example with start 10: input at day 11 passes days 13 and 12 and lands in slot
                // 2, while input at day 3 would already have gone to week slot 8 (start 0).
                for (int j = 0; j <= 6; j++) {
                    WebFilterStats bucket = buckets[j];
                    if ((bucket.getDayIndex() <= index) && (spanDays <= bucket.getSpanDays())) {
                        bucket.count.addAndGet(delta);
                        return;
                    }
                }
            }
        }

    }

    /**
     * Returns the seven day buckets and then the week buckets from slots 8..10. The current-week
     * and month buckets are left out, and the entries are the live bucket objects, not copies.
     */
    public final WebFilterStats[] getStats() {

        WebFilterStats[] stats = new WebFilterStats[10];

        synchronized (LOCK) {
            System.arraycopy(buckets, 0, stats, 0, 7);
            System.arraycopy(buckets, 8, stats, 7, 3);
            System.arraycopy(buckets, 12, stats, 10, 0);
        }

        return stats;
    }

    public final WebFilterStats getCurrentStats() {

        WebFilterStats current;

        synchronized (LOCK) {
            version++;
            current = buckets[currentIndex];
        }

        return current;
    }

    /**
     * Returns the finest non-empty total. That is today's bucket if its count is positive, else
     * the current-week bucket refilled with the sum of the days if that is positive, else the
     * month bucket refilled with the sum of week slots 7..10, even when zero.
     */
    public final WebFilterStats getAggregateStats() {

        WebFilterStats dayStats = null;
        WebFilterStats weekStats = null;
        WebFilterStats monthStats = null;
        int sum = 0;

        synchronized (LOCK) {
            dayStats = buckets[currentIndex];
            if (dayStats.count.intValue() <= 0) {
                dayStats = null;
            }

            if (dayStats == null) {
                weekStats = buckets[7];
                sum = 0;
                for (int i = 0; i <= 6; i++) {
                    sum += buckets[i].count.intValue();
                }
                // Overwrites slot 7's count; accumulate never adds to slot 7, so this sum is its
                // only source.
                weekStats.count.set(sum);

                if (sum <= 0) {
                    weekStats = null;
                }

            } else {
                weekStats = dayStats;
            }

            if (weekStats == null) {
                monthStats = buckets[11];
                sum = 0;
                // Slot 7 now holds the day sum just written. Example: all days 0 and weeks 8..10
                // holding 2, 3, 0 give a month count of 5.
                for (int i = 7; i <= 10; i++) {
                    sum += buckets[i].count.intValue();
                }
                monthStats.count.set(sum);
            } else {
                monthStats = weekStats;
            }
        }

        return monthStats;
    }

    /**
     * Replays the ten buckets from getStats through accumulate after rebuilding, so old counts
     * move to whichever new day or week covers them, and counts outside the new month window are
     * dropped. groupId comes from the first old bucket.
     */
    public final void reset(int start) {
        // Taken before initBuckets replaces the array entries, so the old bucket objects survive
        // for the replay.
        WebFilterStats[] stats = getStats();
        initBuckets(start, stats[0].groupId);
        int i = stats.length;
        for (int j = 0; j < i; j++)
            accumulate(stats[j]);
    }

}
