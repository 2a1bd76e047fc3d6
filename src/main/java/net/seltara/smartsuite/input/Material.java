package net.seltara.smartsuite.input;

import java.io.Serializable;

import net.seltara.smartsuite.rating.ChoiceCode;

/**
 * A chemical as the MATERIALS table and the material search service give it. Passed between
 * screens as an intent extra.
 */
public class Material implements Serializable {
    public String id;
    public String name;
    public String cwNo;
    public String cas;
    public String un;
    /** R phrases, separated by spaces. */
    public String rCode;
    public String state;
    public String boilingPoint;
    public ChoiceCode hazardRating;
}
