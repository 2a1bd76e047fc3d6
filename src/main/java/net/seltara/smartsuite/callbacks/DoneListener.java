package net.seltara.smartsuite.callbacks;

/**
 * Callback for signaling that an operation has finished.
 */
public interface DoneListener {
    /**
     * Takes no arguments, so it reports completion only, with no result or error.
     */
    void onDone();
}
