package net.seltara.smartsuite.input;

/**
 * Plain mutable holder; the numeric fields default to zero and label to null.
 */
public class Dimensions {
    public int width;
    public int height;
    public int depth;
    public String label;
}
