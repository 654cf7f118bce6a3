package f0.utils;

/**
 * Length of a statistics bucket, stored as its day count.
 */
public enum DateUnit {
    DAYLY("1"), WEEKLY("7"), MONTHLY("30");

    private final String dayCount;

    DateUnit(String dayCount) {
        this.dayCount = dayCount;
    }

    public static String toDayCount(DateUnit unit) {
        return unit.dayCount;
    }

    /** null for an unknown day count. */
    public static DateUnit parseDateUnit(String dayCount) {
        for (DateUnit unit : values()) {
            if (unit.dayCount.equals(Strings.trimToEmpty(dayCount))) {
                return unit;
            }
        }
        return null;
    }
}
