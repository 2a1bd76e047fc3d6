package net.seltara.smartsuite.input;

public class LevelEntry {
    public int level;
    public String label;
    public int count;

    public LevelEntry(int level, String label, int count) {
        this.level = level;
        this.label = label;
        this.count = count;
    }

    /**
     * Leaves label null and level and count at zero until the fields are set.
     */
    public LevelEntry() {
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }
}
