package net.seltara.smartsuite.input;

public class LevelEntry {
    public int id;
    public String name;
    public int riskLevel;

    public LevelEntry(int id, String name, int riskLevel) {
        this.id = id;
        this.name = name;
        this.riskLevel = riskLevel;
    }

    /**
     * Leaves name null and id and riskLevel at zero until the fields are set.
     */
    public LevelEntry() {
    }

    public String getName() {
        return name;
    }

    public int getRiskLevel() {
        return riskLevel;
    }
}
