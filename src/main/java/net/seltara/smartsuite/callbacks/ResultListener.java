package net.seltara.smartsuite.callbacks;

import net.seltara.smartsuite.rating.FileFormat;

/**
 * Receives one result as a code, a label and the file format.
 */
public interface ResultListener {
    void onResult(String code, String label, FileFormat format);
}
