package net.seltara.smartsuite.input;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Plain mutable record; pageNumbers starts as an empty list rather than null, and every other
 * object field starts null.
 */
public class DocumentInfo {
    public String applicationId;
    public String title;
    public Date createdDate;
    public int revision;
    public int status;
    public String language;
    public List<Integer> pageNumbers = new ArrayList<Integer>();
    public int pageCount;
    public long lastAccessed;
    public long fileSize;
    public String url;

    public String path;

    public String mimeType;
    public String hash;
    public String author;
}
