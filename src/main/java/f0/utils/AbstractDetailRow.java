package f0.utils;

/**
 * One label/value row of a detail list, with optional start and end icons (-1 for none).
 */
public abstract class AbstractDetailRow {
    public String label;
    public String value;
    public int startIconResId = -1;
    public int endIconResId = -1;
}
