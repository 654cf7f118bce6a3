/*
 * One statistics record: group id, day index, date unit and an AtomicInteger count. It is stored
 * in a comma-separated text form, one line per record: group id, day index, unit text and count.
 * writeStats writes only records with a positive count. readStats parses lines back and drops
 * lines without a parsable unit, with a negative group id, or with a count of zero or less.
 */
package alterel.webfilter;

import f0.utils.DateUnit;
import f0.utils.Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class WebFilterStats
{
    ///////////////////////////////////////////////////////////////////////////////////////

    public final int groupId;
    public final AtomicInteger count;
    /**
     * Private, with a getter and no setter shown. It is set only in the constructor.
     */
    private int dayIndex;
    public final DateUnit unit;

    ///////////////////////////////////////////////////////////////////////////////////////

    public WebFilterStats(int groupId, int date, DateUnit unit, int count)
    {
        // The count is atomic, so it can be read and changed without the class's own locking.
        this.count = new AtomicInteger();
        this.groupId = groupId;
        this.dayIndex = date;
        this.unit = unit;
        this.count.set(count);
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public static void writeStats(BufferedWriter output, WebFilterStats[] items)
    throws IOException
    {
        int value;

        for(WebFilterStats nextItem: items)
        {
            // The count is read once, so the zero test and the written value agree even if another
            // thread changes it.
            value = nextItem.count.intValue();

            if(value > 0)
            {
                output.write(String.valueOf(nextItem.groupId));
                output.write(",");
                output.write(String.valueOf(nextItem.dayIndex));
                output.write(",");
                // The unit is written with DateUnit.toDayCount and read back with
                // DateUnit.parseDateUnit.
                output.write( DateUnit.toDayCount(nextItem.unit) );
                output.write(",");
                output.write(String.valueOf(value));
                output.newLine();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public static WebFilterStats[] readStats(BufferedReader input)
    throws IOException
    {
        ArrayList<WebFilterStats> items;
        String nextLine;
        String[] values;
        int valueIndex;

        items = new ArrayList<WebFilterStats>();

        LOOP: while((nextLine = input.readLine()) != null)
        {
            int groupId;
            int dayIndex;
            DateUnit unit;
            int count;

            groupId = 0;
            dayIndex = 0;
            unit = null;
            count = 0;
            // Every line starts from defaults of 0 and a null unit, so missing or unparsable
            // fields take those values.
            valueIndex = 0;

            // An empty line splits to one empty field. The unit stays null, so the line is
            // dropped.
            values = nextLine.split(",");

            for(String nextValue: values)
            {
                // Fields are counted from 1. A fifth field matches no case and is ignored.
                switch(++valueIndex)
                {
                    case 1 :
                        groupId = Strings.parseIntOrZero(nextValue);
                        break;

                    case 2 :
                        dayIndex = Strings.parseIntOrZero(nextValue);
                        break;

                    case 3 :
                        unit = DateUnit.parseDateUnit(nextValue);
                        break;

                    case 4 :
                        count = Strings.parseIntOrZero(nextValue);
                        break;

                    // lines with six or more fields are skipped
                    case 6 :
                        continue LOOP;
                }
            }

            // A line with fewer than three fields has a null unit and is dropped. A line whose
            // count parses to 0, including non-numeric text, is also dropped.
            if(groupId >= 0 && unit != null && count > 0)
            {
                items.add(new WebFilterStats(groupId, dayIndex, unit, count));
            }
        }

        return items.toArray(new WebFilterStats[items.size()]);
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public final int getDayIndex()
    {
        return this.dayIndex;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public final int getSpanDays()
    {
        // Gives the day index plus the span length. Example: day index 19000 with WEEKLY gives
        // 19007, MONTHLY gives 19028, and DAYLY gives 19000. A null unit, or any unit not listed,
        // gives 0.
        if(this.unit != null)
        {
            switch(this.unit)
            {
                case DAYLY:
                    return this.dayIndex;

                case WEEKLY:
                    return (this.dayIndex + 7);

                case MONTHLY:
                    return (this.dayIndex + 28);
            }
        }
        return 0;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
}
