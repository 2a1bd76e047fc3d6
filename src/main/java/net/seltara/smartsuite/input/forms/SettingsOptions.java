/*
 * Mutable option set with text fields, visibility and enabled flags, a level, a tag list, count
 * bounds and an untyped payload, filled through setters only.
 */
package net.seltara.smartsuite.input.forms;

import java.util.ArrayList;
import java.util.List;

public class SettingsOptions {
    private String source;
    private String notes;
    
    private boolean visible;
    private String description;
    private String code;
    private String reference;
    private int level;
    
    private boolean enabled;
    /**
     * Empty list at start; setTags may swap in null or a shared caller list.
     */
    private List<String> tags = new ArrayList<>();
    private int maxCount;
    private int minCount;
    private Object payload;
    
    public void setTags(List<String> tags) {
        this.tags = tags;
    }
    
    /**
     * level takes any int, with no range.
     */
    public void setLevel(int level) {
        this.level = level;
    }
    
    /**
     * setMaxCount and setMinCount are independent, so minCount can end up above maxCount.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
    
    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }
    
    public void setCode(String code) {
        this.code = code;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public void setNotes(String notes) {
        this.notes = notes;
    }
    
    public void setReference(String reference) {
        this.reference = reference;
    }
    
    public void setSource(String source) {
        this.source = source;
    }
    
    /**
     * Accepts any object or null, and its type is never checked.
     */
    public void setPayload(Object payload) {
        this.payload = payload;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
