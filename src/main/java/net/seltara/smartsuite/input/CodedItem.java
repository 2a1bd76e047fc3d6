package net.seltara.smartsuite.input;

public class CodedItem implements Comparable {
    public Long id;
    public String name;
    public String vendorGroupId;
    public String gid;

    @Override
    public int compareTo(Object o) {
        return compareNames((CodedItem) o);
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Ordering uses name only, and the other fields are ignored. A null name on either side throws
     * NullPointerException.
     */
    public int compareNames(CodedItem obj) {
        return name.compareTo(obj.name);
    }
}
