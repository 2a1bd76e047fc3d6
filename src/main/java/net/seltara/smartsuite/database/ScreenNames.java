/*
 * Holds a public, reassignable static array of seven section name strings.
 */
package net.seltara.smartsuite.database;

public class ScreenNames {
	public static String[] sectionNames = {"FOLDERS", "FOLDER_DOCUMENT_MATERIALS", "MATERIALS",
		"CHEM_HAZRATING", "TASK_CHEMICALS", "NEW_TASK", "CONTROLS" };
}
