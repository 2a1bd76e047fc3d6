/*
 * Five app modes; AppPreferences stores one encrypted by its constant name.
 */
package net.seltara.smartsuite.rating;

public enum AppMode {
	SDS,
	INI,
	Cobra,
	ER, 
	V;
}
