/*
 * Enumerates ten format constants: seven named formats, three of them with a gz suffix, plus
 * EMPTY, NOT_AVAILABLE and NON_GOLD.
 */
package net.seltara.smartsuite.rating;

public enum FileFormat {
	PDF,
	RTF,
	HTML,
	TXT,
	HTMLgz,
	TXTgz,
	RTFgz,
	EMPTY,
	NOT_AVAILABLE, 
	NON_GOLD;
}
