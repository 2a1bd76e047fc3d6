/*
 * Enumerates six control factors, scale split into liquid and solid, frequency into days and
 * hours.
 */
package net.seltara.smartsuite.rating;

public enum ControlFactor { 
	Volatility, 
	Dustiness, 
	ScaleLiquid, 
	ScaleSolid, 
	FreqOfUseDays, 
	FreqOfUseHours; 
}
