/*
 * Describes a stored file with ids, names and a link, sorted by displayName, and maps the file
 * name's suffix to a FileFormat.
 */
package net.seltara.smartsuite.input;

import net.seltara.smartsuite.rating.FileFormat;

public class FileEntry implements Comparable {
    public Long id;
    public String cwNumber;
    public String fileName;
    public String displayName;
    public boolean weWrite;
    public String externalUrl;
    private final FileFormat format = null;

    @Override
    public int compareTo(Object o) {
        // Casts the argument, so passing an object that is not a FileEntry throws
        // ClassCastException.
        return compareNames((FileEntry) o);
    }

    @Override
    public String toString() {
        return displayName;
    }

    public int compareNames(FileEntry obj) {
        // A null displayName on this entry or on obj throws NullPointerException.
        return displayName.compareTo(obj.displayName);
    }

    public FileFormat getFormat() {
        // While format is null, the format is derived from fileName's suffix on each call.
        return format != null ? format : detectFormat(fileName);
    }

    /**
     * Suffix checks are case-sensitive, so 'a.PDF' and unknown suffixes return null, while a null
     * name returns EMPTY; for example 'data.txt.gz' gives TXTgz.
     */
    public static FileFormat detectFormat(String fileName) {
        FileFormat result = null;

        if (fileName == null) {
            result = FileFormat.EMPTY;
        } else if (fileName.endsWith(".html.gz") || fileName.endsWith(".htm.gz")) {
            result = FileFormat.HTMLgz;
        } else if (fileName.endsWith(".pdf")) {
            result = FileFormat.PDF;
        } else if (fileName.endsWith(".txt.gz")) {
            result = FileFormat.TXTgz;
        } else if (fileName.endsWith(".rtf.gz")) {
            result = FileFormat.RTFgz;
        } else if (fileName.endsWith(".html") || fileName.endsWith(".htm")) {
            result = FileFormat.HTML;
        } else if (fileName.endsWith(".txt")) {
            result = FileFormat.TXT;
        } else if (fileName.endsWith(".rtf")) {
            result = FileFormat.RTF;
        }

        return result;
    }
}
