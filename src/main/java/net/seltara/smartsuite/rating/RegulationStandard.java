/*
 * Enumerates three regulation standard constants, declared in the order GHS, Local, REACH.
 */
package net.seltara.smartsuite.rating;

public enum RegulationStandard { 
	GHS, 
	Local, 
	REACH; 
}
