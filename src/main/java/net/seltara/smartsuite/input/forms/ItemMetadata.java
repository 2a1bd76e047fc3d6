/*
 * Mutable descriptor of an item: name, string items, size, path, type, hash, owner, flags, label,
 * ids, link, dimensions, colour and version. All of these are set only through setters, and no
 * getters are declared here.
 */
package net.seltara.smartsuite.input.forms;

import java.util.ArrayList;
import java.util.List;

public class ItemMetadata {
    private String name;
    /**
     * Starts as an empty list, but setItems can replace it with null or with a caller's list.
     */
    private List<String> items = new ArrayList<>();
    private int size;
    private String path;
    private String mimeType;
    private String hash;
    private String owner;
    private boolean hidden;
    private boolean readOnly;
    private String label;
    private int[] ids;
    private String url;
    private int height;
    private int width;
    private String color;
    private int version;
    
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Keeps the caller's list itself, so later changes to that list show here.
     */
    public void setItems(List<String> items) {
        this.items = items;
    }
    
    public void setSize(int size) {
        this.size = size;
    }
    
    public void setPath(String path) {
        this.path = path;
    }
    
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
    
    public void setHash(String hash) {
        this.hash = hash;
    }
    
    public void setOwner(String owner) {
        this.owner = owner;
    }
    
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
    
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
    
    /**
     * Stores the array reference, not a copy; ids starts null.
     */
    public void setIds(int[] ids) {
        this.ids = ids;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    /**
     * There is no check that width or height is positive.
     */
    public void setWidth(int width) {
        this.width = width;
    }
    
    public void setHeight(int height) {
        this.height = height;
    }
    
    public void setColor(String color) {
        this.color = color;
    }
    
    /**
     * Any int is stored; nothing here compares or increments versions.
     */
    public void setVersion(int version) {
        this.version = version;
    }
}
