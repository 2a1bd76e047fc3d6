/*
 * Enumerates three filter kinds, declared in the order Vendor, Country, Language.
 */
package net.seltara.smartsuite.rating;

public enum FilterType {
	Vendor, 
	Country, 
	Language;
}
