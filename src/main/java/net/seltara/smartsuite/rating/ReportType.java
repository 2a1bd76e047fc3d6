/*
 * Enumerates six report kinds whose constant names are lowercase, so valueOf needs lowercase text.
 */
package net.seltara.smartsuite.rating;

public enum ReportType {
    minimsds,
    rareport,
    msds,
    emergency,
    vendor,
    hazard
}
