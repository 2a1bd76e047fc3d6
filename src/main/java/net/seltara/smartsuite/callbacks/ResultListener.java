package net.seltara.smartsuite.callbacks;

import net.seltara.smartsuite.rating.FileFormat;

/**
 * Receives one result as a file name, a link and the file format.
 */
public interface ResultListener {
    void onResult(String fileName, String link, FileFormat format);
}
