package net.seltara.smartsuite.risk;

//класс записи в виде хранения списка значений

public class Option {
    public String name; //читабельное название
    public String code; //код опции
    /**
     * Lookups match on key and return rank; several keys may share one rank.
     */
    public int key;
    public int rank;

    public Option(String name, String code, int key, int rank) {
        this.name = name;
        this.key = key;
        this.rank = rank;
        this.code = code;
    }

    // The wheels show an option by its text
    @Override
    public String toString() {
        return name;
    }
}
