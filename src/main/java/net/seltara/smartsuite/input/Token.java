package net.seltara.smartsuite.input;

public class Token {
    public String name;
    public int index;

    /**
     * Stores name and index exactly as given, with no checks.
     */
    public Token(String name, int index) {
        this.name = name;
        this.index = index;
    }
}
