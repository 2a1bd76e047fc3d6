package net.seltara.smartsuite.input;

public class Token {
    public String name;
    public int id;

    /**
     * Stores name and id exactly as given, with no checks.
     */
    public Token(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
