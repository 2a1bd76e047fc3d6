/*
 * Enumerates eight single-letter choice codes: A to E, then Y, N and U.
 */
package net.seltara.smartsuite.rating;

public enum ChoiceCode {
	A, 
	B, 
	C, 
	D, 
	E, 
	Y, 
	N, 
	U;
}
