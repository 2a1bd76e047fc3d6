package net.seltara.smartsuite.input;

/**
 * Plain mutable holder; the numeric fields default to zero and name to null.
 */
public class Dimensions {
    public int id;
    public int categoryId;
    public int domainId;
    public String name;
}
