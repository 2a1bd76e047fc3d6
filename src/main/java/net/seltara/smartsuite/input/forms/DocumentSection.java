/*
 * Bundles one section's position, label, source, count and expanded flag with its ContactInfo,
 * SettingsOptions and ItemMetadata parts.
 */
package net.seltara.smartsuite.input.forms;

public class DocumentSection {
    private int position;
    private String label;
    private String source;
    private int count;
    /**
     * Stays null until setContact runs, and getContact returns null until then.
     */
    private ContactInfo contact;
    private SettingsOptions options;
    private ItemMetadata metadata;
    private boolean expanded;
    
    /**
     * Only the three parts have getters. Each returns the held reference, so edits made through it
     * change this section's part.
     */
    public ItemMetadata getMetadata() {
        return metadata;
    }
    
    public void setMetadata(ItemMetadata metadata) {
        this.metadata = metadata;
    }
    
    public ContactInfo getContact() {
        return contact;
    }
    
    public void setContact(ContactInfo contact) {
        this.contact = contact;
    }
    
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
    
    /**
     * Any int is accepted, including negatives.
     */
    public void setPosition(int position) {
        this.position = position;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
    
    public void setSource(String source) {
        this.source = source;
    }
    
    public void setCount(int count) {
        this.count = count;
    }
    
    public SettingsOptions getOptions() {
        return options;
    }
    
    public void setOptions(SettingsOptions options) {
        this.options = options;
    }
}
