/*
 * Sortable item with an id, a name and a code; compareTo and toString use name only, and a null
 * name throws on comparison.
 */
package net.seltara.smartsuite.input;

public class LabelItem implements Comparable {
    public Long id;
    public String name;
    public String code;

    @Override
    public int compareTo(Object o) {
        return compareNames((LabelItem) o);
    }

    @Override
    public String toString() {
        return name;
    }

    public int compareNames(LabelItem obj) {
        return name.compareTo(obj.name);
    }
}
