/*
 * Serializable record of a start and end time, a label, a unit, a score, value bounds and an
 * enabled flag.
 */
package net.seltara.smartsuite.input;

import java.io.Serializable;

public class Measurement implements Serializable {
    public long startTime;
    public long endTime;
    public String label;
    public String unit;
    public float score;
    public float minValue;
    public float maxValue;
    public boolean enabled;
}
