/*
 * Has the same shape as LabelItem: id, name and code, ordered and printed by name, with a null
 * name throwing.
 */
package net.seltara.smartsuite.input;

public class NamedItem implements Comparable {
    public Long id;
    public String name;
    public String code;

    @Override
    public int compareTo(Object o) {
        return compareNames((NamedItem) o);
    }

    @Override
    public String toString() {
        return name;
    }

    public int compareNames(NamedItem obj) {
        return name.compareTo(obj.name);
    }
}
