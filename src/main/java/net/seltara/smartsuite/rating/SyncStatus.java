package net.seltara.smartsuite.rating;

/**
 * Enumerates five synchronization states, from Prepare and Syncing to Complete, NotRequred or
 * Canceled.
 */
public enum SyncStatus {
	Prepare, 
	Syncing,
	Complete, 
	NotRequred,
	Canceled
}
