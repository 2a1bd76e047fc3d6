/*
 * Wraps one SQLite database of folders, materials, task chemicals, controls and lookup tables
 * behind a single shared instance, and maps its rows to Measurement, Material, ChemicalProfile,
 * LevelEntry and Dimensions objects. Reads go through query or rawQuery. They hand back either
 * objects built by the private read helpers or open cursors that the caller then owns. Server data
 * arrives as ExportDocument files, which importTable applies as insert, replace and delete
 * batches. Triggers log local edits to TASK_CHEMICALS and FOLDERS into TC_HISTORY and F_HISTORY,
 * and exportTable writes those logs out as zipped XML and then empties them. The nested helper
 * creates the schema on first open and fills three lookup tables from XML resources; open must run
 * before the other methods, which getInstance does when it first builds the instance.
 */
package net.seltara.smartsuite.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.exceptions.LocalizedException;
import net.seltara.smartsuite.risk.RiskClassifier;
import net.seltara.smartsuite.rating.ChoiceCode;
import net.seltara.smartsuite.input.Dimensions;
import net.seltara.smartsuite.input.LevelEntry;
import net.seltara.smartsuite.input.Material;
import net.seltara.smartsuite.input.Token;
import net.seltara.smartsuite.input.ChemicalProfile;
import net.seltara.smartsuite.input.Measurement;
import net.seltara.smartsuite.response.AppPreferences;
import net.seltara.smartsuite.export.ChemicalExport.ExportDocument;
import net.seltara.smartsuite.export.ChemicalExport.ExportField;
import net.seltara.smartsuite.export.ChemicalExport.ExportTable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds one open database handle, and each public method reads or writes through the database
 * field that open sets.
 */
public class ChemDatabase {
    /**
     * Created on the first getInstance call, and the context passed then is the one kept
     * afterwards.
     */
    private static ChemDatabase instance;
    /**
     * Both this and database stay null until open runs; hasTable is the only method that checks
     * for that.
     */
    private DatabaseHelper helper;
    private SQLiteDatabase database;
    /**
     * Used for private file access, resources and AppPreferences lookups such as the domain id and
     * free-user status.
     */
    private final Context context;

    private ChemDatabase(Context context){
        this.context = context;
    }

    /**
     * Only the first call builds the instance and opens the database. Later calls return that same
     * object and ignore their context argument.
     */
    public static ChemDatabase getInstance(Context context){
        if(instance==null){
            instance = new ChemDatabase(context);
            return instance.open();
        }

        return instance;
    }

    /**
     * getWritableDatabase runs DatabaseHelper.onCreate when the database file does not exist yet,
     * so the first open also builds and seeds the schema.
     */
    public ChemDatabase open() {
        helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();

        return this;
    }

    /**
     * Returns an empty Measurement, not null, when no folder has the id. The ifnull wrappers hand
     * readFolder 0 and 'false' in place of NULL, so a folder without a location reads back with
     * coordinates of 0 and the reminder off.
     */
    public Measurement getFolder(Long folderId){

        Cursor c = database.query("FOLDERS",
                new String[]{"FOLDER_ID", "PARENT_FOLDER_ID", "NAME", "ifnull(LONGITUDE, 0) as LONGITUDE",
                        "ifnull(LATITUDE, 0) as LATITUDE", "ADDRESS", "ifnull(REMINDER, 'false') REMINDER",
                        "ifnull(DISTANCE, 0) DISTANCE"},
                "FOLDER_ID = " + folderId, null, null, null, null);
        Measurement folder = new Measurement();
        if (c.moveToFirst()){
            folder = readFolder(c);
        }
        c.close();
        return folder;

    }

    /**
     * True when more than a day has passed since the last sync (24 * 3600 * 1000 = 86,400,000 ms),
     * or when the local version is still 0, meaning no data has been recorded.
     */
    public boolean needsRefresh() {
        return new Date().getTime() - AppPreferences.getLastSyncDate(context) > 24 * 3600 * 1000
                || AppPreferences.getLocalVersion(context) == 0;
    }

    /**
     * Lists the direct children of one folder: its subfolders first, then the materials linked to
     * it. Each block is sorted by name, ignoring case, and both are filtered by a substring match
     * on the name.
     */
    public Cursor searchFolderItems(Long folderId, String searchText) {

        String folderText = String.valueOf(folderId);
        // The six values fill the ? markers in query order: three folder ids for the subfolder
        // part, its name pattern, then the folder id and name pattern for the material part.
        String[] args = {folderText, folderText, folderText, "%" + searchText + "%", folderText, "%" + searchText + "%"};

        // Folder rows take the FOLDERS rowid as _id and material rows the negated MATERIALS rowid,
        // so the two kinds do not collide in an adapter. SUBFOLDER_COUNT counts child folders,
        // MATERIAL_COUNT distinct linked materials, and DOCUMENT_COUNT every link row. Columns
        // that do not apply to a kind are 0, and 'folder' sorts before 'material' in the ORDER BY
        // on item_type.
        Cursor c = database.rawQuery("SELECT FS.rowid                        AS _id,        FS.Name                         AS NAME,        FS.parent_folder_id             AS PARENT_FOLDER_ID,        FS.folder_id                    AS FOLDER_ID,        COALESCE(FS.subfolder_count, 0) AS SUBFOLDER_COUNT,        FS.longitude                    AS LONGITUDE,        FS.latitude                     AS LATITUDE,        FS.address                      AS ADDRESS,        COALESCE(MC.material_count, 0)  AS MATERIAL_COUNT,        COALESCE(DC.document_count, 0)  AS DOCUMENT_COUNT,        0                               AS MATERIAL_ID,        0                               AS CAS,        0                               AS HAZARD_RATING,        'folder'                        AS ITEM_TYPE FROM   (SELECT F.rowid AS rowid,                F.parent_folder_id,                F.folder_id,                F.Name,                SF.subfolder_count,                F.longitude,                F.latitude,                F.address         FROM   folders f                LEFT OUTER JOIN (SELECT Count(parent_folder_id) SUBFOLDER_COUNT,                                        parent_folder_id                                 FROM   folders                                 GROUP  BY parent_folder_id) SF                             ON F.folder_id = SF.parent_folder_id         WHERE  F.parent_folder_id = ?) FS        LEFT OUTER JOIN (SELECT Count(DISTINCT material_id) MATERIAL_COUNT,                                folder_id                         FROM   folder_document_materials                         WHERE  folder_id IN (SELECT folder_id                                              FROM   folders                                              WHERE  parent_folder_id = ?)                         GROUP  BY folder_id) MC                     ON FS.folder_id = MC.folder_id        LEFT OUTER JOIN (SELECT Count(material_id) DOCUMENT_COUNT,                                folder_id                         FROM   folder_document_materials                         WHERE  folder_id IN (SELECT folder_id                                              FROM   folders                                              WHERE  parent_folder_id = ?)                         GROUP  BY folder_id) DC                     ON FS.folder_id = DC.folder_id                     WHERE FS.NAME LIKE ? UNION ALL SELECT DISTINCT -M.rowid      AS _id,                 M.Name        AS NAME,                 0             AS PARENT_FOLDER_ID,                 0             AS FOLDER_ID,                 0             AS SUBFOLDER_COUNT,                 0             AS LONGITUDE,                 0             AS LATITUDE,                 0             AS ADDRESS,                 0             AS MATERIAL_COUNT,                 0             AS DOCUMENT_COUNT,                 M.material_id AS MATERIAL_ID,                 M.cas         AS CAS,                 hazard_rating AS HAZARD_RATING,                 'material'    AS ITEM_TYPE FROM (SELECT M.rowid AS rowid,                M.material_id,                M.Name,                M.cas         FROM   materials M,                folder_document_materials FM         WHERE  FM.folder_id = ?                AND M.material_id = FM.material_id) M         LEFT OUTER JOIN chem_hazrating CH                     ON M.material_id = CH.material_id         WHERE M.NAME LIKE ?ORDER  BY item_type,           Name COLLATE nocase ASC", args);

        // The cursor is left on its first row, and the caller must close it.
        if (c != null)
            c.moveToFirst();

        return c;
    }

    /**
     * Returns the FOLDER_ID of the first folder whose name matches exactly, or 0 when none does.
     */
    private long getFolderIdByName(String folderName){
        long result = 0;
        Cursor cursor = database.query("FOLDERS", new String[]{"FOLDER_ID"},
                "NAME=\'"+folderName + "\'", null, null, null, null);

        if (cursor.moveToFirst()){
            result = cursor.getLong(cursor.getColumnIndex("FOLDER_ID"));
            cursor.close();
        }else {
            cursor.close();
        }
        return result;
    }

    /**
     * Id of the folder literally named FOLDERS, or 0 when there is none.
     */
    public long getFoldersId(){
        return getFolderIdByName("FOLDERS");
    }

    /**
     * Id of the folder literally named MANIFEST, or 0 when there is none.
     */
    public long getManifestId(){
        return getFolderIdByName("MANIFEST");
    }


    /**
     * With null or empty text every material is returned; otherwise only those whose name contains
     * the text. Materials without a CHEM_HAZRATING row get a NULL HAZARD_RATING from the left
     * join. The cursor is not moved, and the caller closes it.
     */
    public Cursor searchMaterials(String searchText){
        String allMaterialsQuery = "select distinct m.rowid as _id,  m.MATERIAL_ID,  m.NAME,  m.CAS,  ch.HAZARD_RATING, 'material' as ITEM_TYPE from MATERIALS m  left join CHEM_HAZRATING ch  on m.MATERIAL_ID = ch.MATERIAL_ID";
        String[] args = null;
        if(!TextUtils.isEmpty(searchText)){
            args = new String[]{"%" + searchText + "%"};
            // The where clause has to be appended before the order by that is added next.
            allMaterialsQuery = allMaterialsQuery + " where m.NAME like ?";
        }
        allMaterialsQuery = allMaterialsQuery +  " order by NAME collate nocase asc";

        return database.rawQuery(allMaterialsQuery, args);

    }

    /**
     * Returns this material's task chemicals in this folder, ordered by TASK_CHEMICAL_ID and
     * placed on the first row. When there are none, it closes the cursor and returns null. The
     * bound values go in as folderId then materialId, the reverse of the parameter order.
     */
    public Cursor findTaskChemicalCursor(String materialId, String folderId) {

        Cursor cursor = database.rawQuery("select TASK_CHEMICAL_ID as _id , FOLDER_ID, HAZARD_GRP, OP_TEMP2, mat_material_id, NAME, haz_rate.HAZARD_RATING from TASK_CHEMICALS as chem  left outer join (select NAME, MATERIAL_ID as mat_material_id  from MATERIALS) as mat on chem.MATERIAL_ID = mat_material_id  left join CHEM_HAZRATING as haz_rate on mat_material_id = haz_rate.MATERIAL_ID where FOLDER_ID = ?  and mat_material_id = ? ORDER BY _id",
                new String[]{folderId, materialId});

        if (cursor.moveToFirst())
            return cursor;
        cursor.close();
        return null;

    }

    /**
     * Empties each table named in ScreenNames.sectionNames while the history triggers are still
     * active. The two history tables are cleared afterwards, which also removes anything those
     * triggers logged during the deletes. Dropping the triggers last means nothing is logged until
     * createTriggers runs again.
     */
    public void clearAll() {

        String[] sections = ScreenNames.sectionNames;
        for (String section : sections)
            database.delete(section, null, null);

        clearFolderHistory();

        clearTaskHistory();

        dropFolderTrigger();

        dropTaskTriggers();
    }

    /**
     * Skipped when F_HISTORY is absent, since hasTable checks sqlite_master first.
     */
    public void clearFolderHistory(){
        if (hasTable("F_HISTORY"))
            database.delete("F_HISTORY", null, null);
    }

    public void clearTaskHistory(){
        if (hasTable("TC_HISTORY"))
            database.delete("TC_HISTORY", null, null);
    }

    /**
     * Looks the name up in sqlite_master. Returns false for a null name or for a database that is
     * missing or closed.
     */
    boolean hasTable(String tableName){
        if (tableName == null || database == null || !database.isOpen())
        {
            return false;
        }
        Cursor cursor = database.rawQuery("select COUNT(*) from sqlite_master where type = ? and Name = ?", new String[]{"table", tableName});
        if (cursor.moveToFirst())
        {
            int count = cursor.getInt(0);
            cursor.close();
            return count > 0;
        }
        return false;
    }

    /**
     * Substring match on NAME, ordered ignoring case. Returns the cursor on its first row, or null
     * when nothing matches.
     */
    public Cursor findMaterialsByName(String name) {
        Cursor cursor = database.rawQuery(" select rowId as _id, * from MATERIALS where Name like ? order by Name collate nocase asc", new String[]{"%"+name+"%"});
        return cursor.moveToFirst() ? cursor : null;
    }

    /**
     * Folders whose REMINDER is not NULL, ordered by DISTANCE ascending. updateFolder and
     * clearFolderLocation set REMINDER to NULL when the reminder is off, which is what removes a
     * folder from this list.
     */
    public List<Measurement> getRemindedFolders(){

        Cursor c = database.query("FOLDERS", null, "REMINDER is not null", null, null, null, "DISTANCE asc");
        ArrayList<Measurement> folderList = new ArrayList<>();

        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()){
            Measurement folder = readFolder(c);
            folderList.add(folder);
        }
        c.close();
        return folderList;
    }

    /**
     * Applies the server file for one table in three separate transactions: plain inserts, then
     * replace-by-key rows, then deletes by key column. The return value is the version number
     * carried in the file.
     */
    public long importTable(String tableName, int requestId) throws LocalizedException {
        long result;
        // InsertHelper prepares statements for this table's columns. A field name with no matching
        // column makes getColumnIndex throw IllegalArgumentException, and that field is skipped
        // below.
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(database, tableName);
        // Reads the private file named after the table plus the request id; for example, MATERIALS
        // with request 7 opens MATERIALS7.
        ExportDocument input = openImportFile(tableName, requestId);

        // The history triggers are dropped before any write, so imported rows are not logged as
        // local edits and sent back in the next export.
        resetTriggers();

        database.beginTransaction();
        ExportTable exportTable = input.getTable();
        result = exportTable.getVersion();

        // InsertHelper.execute returns -1 instead of throwing when an insert fails, for example on
        // a duplicate key, so one bad row does not abort the rest of the transaction.
        for(ExportTable.ExportRecord row : exportTable.getRecords()){
            ih.prepareForInsert();
            for(ExportField field : row.getFields()){
                Integer col = null;
                try {
                    col = ih.getColumnIndex(field.getName());
                } catch (IllegalArgumentException ignored) {
                }
                if (col != null) {
                    ih.bind(col, field.getValue());
                }
            }
            ih.execute();
            ih.close();
        }
        database.setTransactionSuccessful();
        database.endTransaction();

        database.beginTransaction();

        // prepareForReplace issues INSERT OR REPLACE, so a record whose primary key already exists
        // replaces the stored row as a whole, and columns the record does not carry are left
        // unbound (NULL).
        for(ExportTable.ExportRecord row : exportTable.getUpdateRecords()){
            ih.prepareForReplace();
            for(ExportField field : row.getFields()){
                Integer col = null;
                try {
                    col = ih.getColumnIndex(field.getName());
                } catch (IllegalArgumentException ignored) {
                }
                if (col != null) {
                    ih.bind(col, field.getValue());
                }
            }
            ih.execute();
        }

        database.setTransactionSuccessful();
        database.endTransaction();

        database.beginTransaction();

        // Deleted rows are identified by the key column of their table
        for(ExportTable.ExportRecord row : exportTable.getDeleteRecords()){
            for(ExportField field : row.getFields()){
                // Only these table and key-column pairs delete anything, and other tables or
                // fields in a delete record are ignored. FOLDER_DOCUMENT_MATERIALS and
                // CHEM_HAZRATING are deleted by MATERIAL_ID, so one record removes every row for
                // that material.
                if ((tableName.equals("FOLDERS") && field.getName().equals("FOLDER_ID"))
                        || (tableName.equals("MATERIALS") && field.getName().equals("MATERIAL_ID"))
                        || (tableName.equals("FOLDER_DOCUMENT_MATERIALS") && field.getName().equals("MATERIAL_ID"))
                        || (tableName.equals("CHEM_HAZRATING") && field.getName().equals("MATERIAL_ID"))
                        || (tableName.equals("NEW_TASK") && field.getName().equals("NEW_TASK_ID"))){
                    database.delete(tableName, field.getName() + " = ?",
                            new String[]{String.valueOf(field.getValue())});
                }
            }
        }

        database.setTransactionSuccessful();
        database.endTransaction();

        // For free users the triggers stay dropped, so their later edits are not logged for
        // export.
        if(!AppPreferences.isFreeUser(context))
            createTriggers();

        return result;

    }

    /**
     * An IOException, including a missing file, is turned into a LocalizedException carrying the
     * io_exception message.
     */
    private ExportDocument openImportFile(String tableName, int requestId) throws LocalizedException {
        ExportDocument input = null;
        try {
            input = ExportDocument.parse(context.openFileInput(tableName + requestId));
        } catch (IOException e) {
            e.printStackTrace();
            throw new LocalizedException(context, R.string.io_exception, e.getMessage());
        }
        return input;
    }

    /**
     * Saves the location and reminder fields of the folder whose id is held in startTime. Nothing
     * is written, and false is returned, when latitude (maxValue) or longitude (minValue) is
     * exactly 0.
     */
    public boolean updateFolder(Measurement folder){
        boolean result = false;

        if (folder.maxValue != 0 && folder.minValue != 0){

            ContentValues cv = new ContentValues();
            cv.put("LATITUDE", folder.maxValue);
            cv.put("LONGITUDE", folder.minValue);
            cv.put("ADDRESS", folder.unit);

            // An enabled reminder stores REMINDER as the text "true", which readFolder parses
            // back. A disabled one stores NULL in both columns, which keeps the folder out of
            // getRemindedFolders.
            if (folder.enabled) {
                cv.put("DISTANCE", folder.score);
                cv.put("REMINDER", String.valueOf(folder.enabled));
            }else{
                cv.putNull("DISTANCE");
                cv.putNull("REMINDER");
            }
            // True only when at least one row had this FOLDER_ID.
            int a = database.update("FOLDERS", cv, "FOLDER_ID=" + folder.startTime, null);

            if (a > 0){
                result = true;
            }
        }
        return result;
    }

    public boolean clearFolderLocation(long folderId){
        // Location fields are set to empty strings, not NULL. getFoldersWithLocation excludes both
        // NULL and '' longitudes for this reason. DISTANCE and REMINDER become NULL, as in
        // updateFolder, so getRemindedFolders leaves the folder out.
        ContentValues cv = new ContentValues();
        cv.put("LATITUDE", "");
        cv.put("LONGITUDE", "");
        cv.put("ADDRESS", "");
        cv.putNull("DISTANCE");
        cv.putNull("REMINDER");

        // False when no folder has this id.
        int r = database.update("FOLDERS", cv, "FOLDER_ID="+folderId, null);

        return  r>0;

    }

    /**
     * The caller owns the cursor. It uses the same column aliases as getFolder so readFolder can
     * map each row, and rows are sorted by LATITUDE as stored in its VARCHAR column.
     */
    public Cursor getFoldersWithLocation(){
        return database.query("FOLDERS",
                new String[]{"FOLDER_ID", "PARENT_FOLDER_ID", "NAME", "ifnull(LONGITUDE,0) as LONGITUDE",
                        "ifnull(LATITUDE,0) as LATITUDE", "ADDRESS", "ifnull(REMINDER, 'false') REMINDER",
                        "ifnull(DISTANCE, 0) DISTANCE"},
                "LONGITUDE is not null and LONGITUDE <> \'\' ",
                null, null, null, "LATITUDE");
    }

    /**
     * Maps a FOLDERS row: FOLDER_ID to startTime, PARENT_FOLDER_ID to endTime, LONGITUDE to
     * minValue, LATITUDE to maxValue, DISTANCE to score and ADDRESS to unit. REMINDER gives true
     * only for the text "true" in any case; NULL or other text gives false.
     */
    public Measurement readFolder(Cursor c) {
        Measurement folder = new Measurement();
        folder.startTime = c.getLong(c.getColumnIndex("FOLDER_ID"));
        folder.endTime = c.getLong(c.getColumnIndex("PARENT_FOLDER_ID"));
        folder.label = c.getString(c.getColumnIndex("NAME"));
        folder.minValue = c.getFloat(c.getColumnIndex("LONGITUDE"));
        folder.maxValue = c.getFloat(c.getColumnIndex("LATITUDE"));
        folder.enabled = Boolean.parseBoolean(c.getString(c.getColumnIndex("REMINDER")));
        folder.score = c.getFloat(c.getColumnIndex("DISTANCE"));
        folder.unit = c.getString(c.getColumnIndex("ADDRESS"));
        return folder;
    }

    /**
     * First id used when TASK_CHEMICALS is empty. Later new rows continue from the current
     * maximum, as saveTaskChemical shows.
     */
    private String defaultTaskChemicalId(){
        return "100000";
    }

    /**
     * count(*) yields exactly one row for an existing table, so moveToFirst lands on the count.
     */
    public boolean isTableEmpty(String tableName){
        boolean empty = false;
        Cursor c = database.rawQuery("select count(*) from " + tableName, null);
        if(c != null)
        {
            c.moveToFirst();
            empty =  c.getInt(0) == 0;
        }

        if(c != null)
        {
            c.close();
        }

        return empty;
    }

    /**
     * Updates the row when the profile already has a TASK_CHEMICAL_ID; otherwise it assigns a new
     * id and inserts. For a new row the id is written back into the profile, so saving the same
     * profile again updates instead of inserting.
     */
    public boolean saveTaskChemical(ChemicalProfile chemicalProfile){

        ContentValues cv = new ContentValues();
        cv.put("TASK_CHEMICAL_ID", chemicalProfile.taskChemicalId);
        cv.put("BOILING_POINT", chemicalProfile.boilingPointText);
        cv.put("CB_CNTRL", chemicalProfile.controlId);
        cv.put("CB_SLIDER_POS", chemicalProfile.sliderPosition);
        cv.put("CB_VALUE", chemicalProfile.riskRating);
        cv.put("CW_NO", chemicalProfile.cwNo);
        // DOMAIN_ID comes from preferences, not from the profile.
        cv.put("DOMAIN_ID", AppPreferences.getDomainId(context));
        cv.put("DOMESTIC", chemicalProfile.domestic);
        cv.put("FOLDER_ID", chemicalProfile.folderId);
        cv.put("FREQ_USE_DAYS", chemicalProfile.daysOfUse);
        cv.put("FREQ_USE_HRS", chemicalProfile.hoursOfUse);
        cv.put("HAS_GOLD", chemicalProfile.hasGold);
        cv.put("HAZ_IMGS2", chemicalProfile.hazardImages);
        // readTaskChemical turns this text back into a category with ChoiceCode.valueOf.
        cv.put("HAZARD_GRP", chemicalProfile.category.toString());
        cv.put("HAZARD_RATING", chemicalProfile.categoryIndex);
        cv.put("MATERIAL_ID", chemicalProfile.materialId);
        cv.put("OP_TEMP2", chemicalProfile.temperatureText);
        cv.put("PHYS_STATE", chemicalProfile.groupLabel);
        cv.put("RCODES", chemicalProfile.rCodes);
        cv.put("SCALE2", chemicalProfile.scale);
        cv.put("STATUS", chemicalProfile.status);
        cv.put("TASK_TYPE", chemicalProfile.newTaskId);
        cv.put("USER_DGC", chemicalProfile.userDgc);
        cv.put("USER_PKG", chemicalProfile.userPkg);
        cv.put("VOLATILITY2", chemicalProfile.volatility);

        long id;
        if(chemicalProfile.taskChemicalId != null && !TextUtils.isEmpty(chemicalProfile.taskChemicalId)){
            id  = database.update("TASK_CHEMICALS", cv, "TASK_CHEMICAL_ID = ?", new String[]{chemicalProfile.taskChemicalId});
        }
        else{
            if(isTableEmpty("TASK_CHEMICALS"))
                chemicalProfile.taskChemicalId = defaultTaskChemicalId();
            else {
                // The next id is one above the largest numeric id; with 100000 and 100003 stored,
                // it becomes 100004. The cast makes max compare numbers, and the sum is read back
                // as a string.
                Cursor c = database.rawQuery("select max(cast(TASK_CHEMICAL_ID as INT)) + 1 from TASK_CHEMICALS", null);

                if(c != null)
                {
                    c.moveToFirst();
                    chemicalProfile.taskChemicalId = c.getString(0);
                    c.close();
                }
            }
            // Replaces the TASK_CHEMICAL_ID put earlier, so the insert carries the newly assigned
            // id.
            cv.put("TASK_CHEMICAL_ID", chemicalProfile.taskChemicalId);
            id  = database.insert("TASK_CHEMICALS", null, cv);
        }
        return id != -1;
    }

    /**
     * Controls for the shared domain 0 plus the user's own domain, highest RISK_LEVEL first.
     */
    public ArrayList<LevelEntry> getControls(){
        String query = "select * from CONTROLS where DOMAIN_ID in (0, " + String.valueOf(AppPreferences.getDomainId(context)) + ") order by RISK_LEVEL desc";

        Cursor c = database.rawQuery(query, null);
        ArrayList<LevelEntry> controls = new ArrayList<>();
        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()){
            LevelEntry control = readControl(c);
            controls.add(control);
        }
        c.close();
        return controls;
    }

    /**
     * Searches only domain 0 controls, returning the first one at that risk level or null.
     */
    public LevelEntry getControlByRisk(int riskLevel){
        Cursor cursor = database.rawQuery("select * from CONTROLS where DOMAIN_ID = 0  and RISK_LEVEL = ? ",
                new String[]{riskLevel + ""});

        LevelEntry control = cursor.moveToFirst() ? readControl(cursor) : null;

        cursor.close();

        return control;
    }

    /**
     * Returns null for an empty or unknown id.
     */
    public LevelEntry getControlById(String id)
    {
        if(!TextUtils.isEmpty(id)){
            String query = "select * from CONTROLS where CONTROL_ID = ?";
            Cursor c = database.rawQuery(query, new String[]{id});
            if(c.moveToFirst())
            {
                LevelEntry l = readControl(c);
                c.close();
                return l;
            }
            c.close();
        }
        return null;
    }

    /**
     * Expects the CONTROL_ID, NAME and RISK_LEVEL columns that select * from CONTROLS supplies.
     */
    private LevelEntry readControl(Cursor c){
        LevelEntry control = new LevelEntry();
        control.id = c.getInt(c.getColumnIndex("CONTROL_ID"));
        control.name = c.getString(c.getColumnIndex("NAME"));
        control.riskLevel = c.getInt(c.getColumnIndex("RISK_LEVEL"));
        return control;
    }

    /**
     * An aggregate count returns one row even when nothing matches, giving 0. The -1 branch
     * applies only to a cursor with no rows.
     */
    public int countTaskChemicals(String materialId, String folderId) {

        String query = "select Count(TASK_CHEMICAL_ID) as number from TASK_CHEMICALS where MATERIAL_ID = ? and FOLDER_ID = ?";
        Cursor cursor = database.rawQuery(query, new String[]{materialId, folderId});

        int count = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("number")) : -1;
        cursor.close();
        return count;

    }

    /**
     * Returns null when no row matches; otherwise the profile built from the first row, with
     * groupLabel taken from the material's state when the row has none.
     */
    public ChemicalProfile getTaskChemical(Material material, String folderId) {

        Cursor cursor = database.rawQuery("select * from TASK_CHEMICALS where MATERIAL_ID = ? and FOLDER_ID = ?", new String[]{material.id, folderId});
        ChemicalProfile profile = null;
        if (cursor.moveToFirst()) {
            profile = readTaskChemical(material, cursor);
            cursor.close();
            if(TextUtils.isEmpty(profile.groupLabel)){
                profile.groupLabel = RiskClassifier.physicalState(material.state);
            }
            profile.applyCategory();
            profile.checkRequiredControl(context);
        } else {
            cursor.close();
        }
        return profile;
    }

    /**
     * Like getTaskChemical but looked up by TASK_CHEMICAL_ID. The material supplies the fallback
     * boiling point and physical state.
     */
    public ChemicalProfile getTaskChemicalById(Material material, String taskChemicalId){
        Cursor cursor = database.rawQuery("select * from TASK_CHEMICALS where TASK_CHEMICAL_ID = ?",
                new String[]{taskChemicalId});
        ChemicalProfile profile = null;
        if(cursor.moveToFirst()){
            profile = readTaskChemical(material, cursor);
            if(TextUtils.isEmpty(profile.groupLabel)){
                profile.groupLabel = RiskClassifier.physicalState(material.state);
            }
            profile.applyCategory();
            profile.checkRequiredControl(context);
        }
        return profile;
    }

    /**
     * Builds a profile from the current row and closes the cursor before returning, so callers
     * must not read from it afterwards. An empty BOILING_POINT falls back to the material's
     * boiling point.
     */
    private ChemicalProfile readTaskChemical(Material material,Cursor c){
        ChemicalProfile profile = new ChemicalProfile();
        profile.taskChemicalId = c.getString(c.getColumnIndex("TASK_CHEMICAL_ID"));
        profile.boilingPointText = c.getString(c.getColumnIndex("BOILING_POINT"));

        if(TextUtils.isEmpty(profile.boilingPointText))
            profile.boilingPointText = material.boilingPoint;

        profile.controlId = c.getString(c.getColumnIndex("CB_CNTRL"));
        profile.sliderPosition = c.getString(c.getColumnIndex("CB_SLIDER_POS"));
        profile.riskRating = c.getString(c.getColumnIndex("CB_VALUE"));
        profile.cwNo = c.getString(c.getColumnIndex("CW_NO"));
        profile.domestic = c.getString(c.getColumnIndex("DOMESTIC"));
        profile.folderId = c.getString(c.getColumnIndex("FOLDER_ID"));
        profile.daysOfUse = c.getString(c.getColumnIndex("FREQ_USE_DAYS"));
        profile.hoursOfUse = c.getString(c.getColumnIndex("FREQ_USE_HRS"));
        profile.hasGold = c.getString(c.getColumnIndex("HAS_GOLD"));
        profile.hazardImages = c.getString(c.getColumnIndex("HAZ_IMGS2"));
        // An empty or NULL HAZARD_GRP becomes ChoiceCode.U. Any other text must be the name of a
        // ChoiceCode constant, or valueOf throws IllegalArgumentException.
        String hazard = c.getString(c.getColumnIndex("HAZARD_GRP"));
        if(hazard != null && !hazard.equals(""))
            profile.category = ChoiceCode.valueOf(hazard);
        else
            profile.category = ChoiceCode.U;
        // A NULL HAZARD_RATING makes parseInt throw NumberFormatException, so categoryIndex
        // becomes -1, the same as for non-numeric text.
        try {
            profile.categoryIndex = Integer.parseInt(c.getString(c.getColumnIndex("HAZARD_RATING")));
        }
        catch(NumberFormatException n){
            profile.categoryIndex = -1;
        }
        profile.materialId = c.getString(c.getColumnIndex("MATERIAL_ID"));
        profile.temperatureText = c.getString(c.getColumnIndex("OP_TEMP2"));
        profile.groupLabel = c.getString(c.getColumnIndex("PHYS_STATE"));
        profile.rCodes = c.getString(c.getColumnIndex("RCODES"));
        profile.scale = c.getString(c.getColumnIndex("SCALE2"));
        profile.status = c.getString(c.getColumnIndex("STATUS"));
        profile.newTaskId = c.getString(c.getColumnIndex("TASK_TYPE"));
        profile.volatility = c.getString(c.getColumnIndex("VOLATILITY2"));
        c.close();

        //Assign group label if not present
        if(TextUtils.isEmpty(profile.groupLabel)){
            profile.groupLabel = RiskClassifier.physicalState(material.state);
        }

        profile.applyCategory();
        profile.checkRequiredControl(context);
        return profile;
    }

    /**
     * Returns null when no NEW_TASK row has this id.
     */
    public Dimensions getNewTask(int taskId){
        Cursor c = database.rawQuery("select * from NEW_TASK where NEW_TASK_ID = ?",
                new String[]{String.valueOf(taskId)});

        Dimensions d = c.moveToFirst() ? readNewTask(c) : null;
        c.close();

        return d;
    }

    /**
     * Returns null for a null, closed or empty cursor; otherwise reads the current row.
     */
    private Dimensions readNewTask(Cursor cursor){
        if(cursor == null || cursor.isClosed() || cursor.getCount() <=0)
            return null;

        Dimensions task = new Dimensions();
        task.id = cursor.getInt(cursor.getColumnIndex("NEW_TASK_ID"));
        task.categoryId = cursor.getInt(cursor.getColumnIndex("NEW_TASK_CATEGORY_ID"));
        task.domainId = cursor.getInt(cursor.getColumnIndex("NEW_TASK_DOMAIN_ID"));
        task.name = cursor.getString(cursor.getColumnIndex("NEW_TASK_NAME"));
        return task;
    }

    /**
     * Adds the material's hazard rating through a left join, and returns null when the id is
     * unknown.
     */
    public Material getMaterial(String materialId){

        String query = "select M.*, HAZARD_RATING from MATERIALS M LEFT OUTER JOIN CHEM_HAZRATING CH ON M.MATERIAL_ID = CH.MATERIAL_ID where M.MATERIAL_ID  = ?";
        Cursor c = database.rawQuery(query, new String[]{materialId});
        Material material = null;
        if(c.moveToFirst()){
            material = readMaterial(c);
        }
        c.close();
        return material;
    }

    /**
     * An empty or NULL HAZARD_RATING gives a null hazardRating; other text must match a ChoiceCode
     * constant name.
     */
    private Material readMaterial(Cursor c){
        if(c == null || c.isClosed() || c.getCount() <=0)
            return null;

        Material m = new Material();
        m.id = c.getString(c.getColumnIndex("MATERIAL_ID"));
        m.cwNo = c.getString(c.getColumnIndex("CW_NO"));
        m.name = c.getString(c.getColumnIndex("NAME"));
        m.cas = c.getString(c.getColumnIndex("CAS"));
        m.un  = c.getString(c.getColumnIndex("UN"));
        m.rCode = c.getString(c.getColumnIndex("R_CODE"));
        m.state = c.getString(c.getColumnIndex("STATE"));
        m.boilingPoint = c.getString(c.getColumnIndex("BP"));
        String hazardRating = c.getString(c.getColumnIndex("HAZARD_RATING"));
        m.hazardRating = TextUtils.isEmpty(hazardRating) ? null : ChoiceCode.valueOf(hazardRating);
        return m;
    }

    /**
     * Tasks in one category for domain 0 and the user's domain, with NEW_TASK_ID repeated as _id
     * for adapters. Returns the cursor on its first row, or null when nothing matches.
     */
    public Cursor getNewTasksByCategory(String category){
        String query = "select NEW_TASK_ID as _id, NEW_TASK_ID, NEW_TASK_CATEGORY_ID, NEW_TASK_NAME from NEW_TASK where NEW_TASK_CATEGORY_ID = ? and NEW_TASK_DOMAIN_ID in (0, " + AppPreferences.getDomainId(context) + ")";
        Cursor c = database.rawQuery(query, new String[]{category});
        return c.moveToFirst() ? c : null;
    }

    /**
     * Returns -1 when the task id is unknown. The id is formatted with %d, so only an integer
     * reaches the SQL text.
     */
    public Integer getNewTaskCategoryId(int taskId)
    {
        String query = String.format(" select NEW_TASK_CATEGORY_ID from NEW_TASK where NEW_TASK_ID = '%d'", taskId);
        Cursor c = database.rawQuery(query, null);
        Integer categoryId = c.moveToFirst() ? c.getInt(c.getColumnIndex("NEW_TASK_CATEGORY_ID")) : -1;
        c.close();
        return categoryId;
    }

    /**
     * Collects the ids in the order findTaskChemicalCursor sorts them, and is empty when there are
     * none. The finally block closes the cursor even if reading throws.
     */
    public LinkedList<String> listTaskChemicalIds(String materialId, String folderId){
        Cursor cursor = null;
        LinkedList<String> list = new LinkedList<>();
        try{
            cursor = findTaskChemicalCursor(materialId, folderId);
            if(cursor != null){
                do{
                    list.add(cursor.getString(cursor.getColumnIndex("_id")));
                }while(cursor.moveToNext());
            }
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Cycles forward through the ids. With [100000, 100002, 100005], 100002 gives 100005 and
     * 100005 wraps to 100000. Returns null when currentId is not in the list.
     */
    public String getNextTaskChemicalId(String materialId, Long folderId, String currentId){
        String result = null;
        LinkedList<String> list = listTaskChemicalIds(materialId, String.valueOf(folderId));
        int i = list.indexOf(currentId);
        if(i != -1){
            if (i == list.size() - 1) {
                i = 0;
            }
            else{
                ++i;
            }
            result = list.get(i);
        }
        return result;
    }

    /**
     * Mirrors the forward lookup. With [100000, 100002, 100005], 100000 wraps to 100005 and 100005
     * gives 100002; returns null when currentId is absent.
     */
    public String getPreviousTaskChemicalId(String materialId, Long folderId, String currentId){
        String result = null;
        LinkedList<String> list = listTaskChemicalIds(materialId, String.valueOf(folderId));
        int i = list.indexOf(currentId);
        if(i != -1) {
            if (i == 0) {
                i = list.size() - 1;
            } else {
                --i;
            }
            result = list.get(i);
        }
        return result;
    }

    /**
     * A null name looks up Australia. Returns 0 when the name is not found.
     */
    public int getCountryId(String name) {
        int id = 0;
        if (name == null) {
            name = "Australia";
        }
        Cursor cursor = database.rawQuery("select ID from COUNTRIES where NAME = ?",
                new String[]{name});

        if (cursor.moveToFirst())
            id = cursor.getInt(cursor.getColumnIndex("ID"));
        cursor.close();
        return id;
    }

    /**
     * A null name looks up English. Returns 0 when the name is not found.
     */
    public int getLanguageId(String name) {
        int id = 0;
        if (name == null)
            name = "English";
        Cursor cursor = database.rawQuery("select ID from LANGUAGES where NAME = ?",
                new String[]{name});

        if (cursor.moveToFirst())
            id = cursor.getInt(cursor.getColumnIndex("ID"));
        cursor.close();
        return id;
    }

    /**
     * A null name looks up Local. Returns 0 when the name is not found.
     */
    public int getMsdsFormatId(String name) {
        int id = 0;
        if (name == null)
            name = "Local";
        Cursor cursor = database.rawQuery("select ID from MSDS_FORMATS where NAME = ?",
                new String[]{name});

        if (cursor.moveToFirst())
            id = cursor.getInt(cursor.getColumnIndex("ID"));
        cursor.close();
        return id;
    }

    /**
     * Returns null when no language has this id.
     */
    public String getLanguageName(String id) {
        String name = null;
        Cursor cursor = database.rawQuery("select NAME from LANGUAGES where ID = ?",
                new String[]{id});

        if (cursor.moveToFirst())
            name = cursor.getString(cursor.getColumnIndex("NAME"));
        cursor.close();
        return name;
    }

    /**
     * Returns null when no format has this id.
     */
    public String getMsdsFormatName(String id) {
        String name = null;
        Cursor cursor = database.rawQuery("select NAME from MSDS_FORMATS where ID = ?",
                new String[]{id});

        if (cursor.moveToFirst())
            name = cursor.getString(cursor.getColumnIndex("NAME"));
        cursor.close();
        return name;
    }

    /**
     * Every value of one column of a lookup table, in id order. Table and column are names known
     * to this class.
     */
    public List<String> getColumn(String tableName, String column) {
        List<String> values = new ArrayList<>();
        // Both names go into the SQL text as given, and the table needs an ID column for the
        // ordering.
        Cursor cursor = database.rawQuery("select " + column + " from " + tableName + " order by ID", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            values.add(cursor.getString(0));
        cursor.close();
        return values;
    }

    /**
     * Every insert, update and delete on TASK_CHEMICALS adds an (id, TYPE) row to TC_HISTORY,
     * which exportTable later selects by TYPE. Updates and deletes log the old id. CREATE TRIGGER
     * fails if the trigger already exists, so the existing triggers have to be dropped first, as
     * importTable does with resetTriggers.
     */
    private void createTaskTriggers() {
        String INSERT_TRIGGER = "create trigger " + "T_HST_TC_INSERT" + " insert on " + "TASK_CHEMICALS" +
                " for each row Begin " +
                " insert into " + "TC_HISTORY" + " values (new.TASK_CHEMICAL_ID, 'INSERT'); End;";
        database.execSQL(INSERT_TRIGGER);

        String UPDATE_TRIGGER = "create trigger " + "T_HST_TC_UPDATE" + " update on " + "TASK_CHEMICALS" +
                " for each row Begin " +
                "insert into " + "TC_HISTORY" + " values (old.TASK_CHEMICAL_ID, 'UPDATE'); End;";
        database.execSQL(UPDATE_TRIGGER);


        String DELETE_TRIGGER = "create trigger " + "T_HST_TC_DELETE" + " delete on " + "TASK_CHEMICALS" +
                " for each row Begin " +
                "insert into " + "TC_HISTORY" + " values (old.TASK_CHEMICAL_ID, 'DELETE'); End;";
        database.execSQL(DELETE_TRIGGER);
    }


    /**
     * Logs a FOLDERS update only when latitude, longitude or address changes. IFNULL maps NULL to
     * -1, so a change between NULL and a value still counts. Edits to other columns such as
     * REMINDER or DISTANCE are not logged, and this trigger only logs updates, never folder
     * inserts or deletes.
     */
    private void createFolderTrigger(){
        String sql = "CREATE TRIGGER " + "T_HST_F_UPDATE" + " UPDATE on FOLDERS " +
                " for each row WHEN (IFNULL(NEW.LATITUDE,-1) <> IFNULL(OLD.LATITUDE,-1) " +
                " OR IFNULL(NEW.LONGITUDE,-1) <> IFNULL(OLD.LONGITUDE,-1) " +
                "OR IFNULL(NEW.ADDRESS,-1) <> IFNULL(OLD.ADDRESS,-1))" +
                " BEGIN INSERT INTO " + "F_HISTORY" + " VALUES (old.FOLDER_ID, 'UPDATE'); END";

        database.execSQL(sql);
    }

    /**
     * Must follow a drop of the same triggers, since the create statements have no IF NOT EXISTS.
     */
    public void createTriggers(){
        createTaskTriggers();
        createFolderTrigger();
    }

    /**
     * IF EXISTS lets this run whether some, all or none of the four triggers are present.
     */
    public void resetTriggers(){
        dropTaskTriggers();
        dropFolderTrigger();
    }

    private void dropTaskTriggers() {
        String[] taskTriggers = new String[]{"T_HST_TC_INSERT", "T_HST_TC_UPDATE", "T_HST_TC_DELETE"};

        for(String trigger : taskTriggers){
            String dropSql = "DROP TRIGGER IF EXISTS " + trigger;
            database.execSQL(dropSql);
        }
    }

    private void dropFolderTrigger(){
        String sql = "DROP TRIGGER IF EXISTS " + "T_HST_F_UPDATE";
        database.execSQL(sql);
    }

    /**
     * Writes the logged changes for TASK_CHEMICALS or FOLDERS to a private file named after the
     * table plus .ZIP, with the version set to 0. The table's history is emptied only after the
     * archive has been written without an IOException, so the next export carries only newer
     * changes.
     */
    public void exportTable(String tableName){
        try {
            FileOutputStream fos = context.openFileOutput(tableName + ".ZIP", Context.MODE_PRIVATE);
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
            String xmlStartDoc = String.format("<?xml version=\"1.0\"?>\n" +
                    "<Table xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
                    "<Name>%s</Name>\n" +
                    "<Version>0</Version>\n", tableName);
            // The archive holds one entry named after the table, with Insert, Update and Delete
            // sections filled from the history table.
            ZipEntry ze = new ZipEntry(tableName + ".XML");
            zos.putNextEntry(ze);
            zos.write(xmlStartDoc.getBytes());

            zos.write("<Insert>\n".getBytes());
            String insertQuery = null;
            if (tableName.equals("TASK_CHEMICALS"))
                insertQuery = String.format("select * from TASK_CHEMICALS where TASK_CHEMICAL_ID in (select TASK_CHEMICAL_ID from TC_HISTORY where TYPE = '%s')",  "INSERT");
            else if (tableName.equals("FOLDERS"))
                insertQuery = String.format("select FOLDER_ID, PARENT_FOLDER_ID, DOMAIN_ID, NAME, LATITUDE, LONGITUDE, ADDRESS from FOLDERS where FOLDER_ID in (select FOLDER_ID from F_HISTORY where TYPE = '%s')",  "INSERT") ;
            zos.write(queryToXmlRows(insertQuery).getBytes());
            zos.write("</Insert>\n".getBytes());

            zos.write("<Update>\n".getBytes());
            String updateQuery = null;
            if (tableName.equals("TASK_CHEMICALS"))
                updateQuery = String.format("select * from TASK_CHEMICALS where TASK_CHEMICAL_ID in (select TASK_CHEMICAL_ID from TC_HISTORY where TYPE = '%s')",  "UPDATE");
            else if (tableName.equals("FOLDERS"))
                updateQuery = String.format("select FOLDER_ID, PARENT_FOLDER_ID, DOMAIN_ID, NAME, LATITUDE, LONGITUDE, ADDRESS from FOLDERS where FOLDER_ID in (select FOLDER_ID from F_HISTORY where TYPE = '%s')",  "UPDATE") ;
            zos.write(queryToXmlRows(updateQuery).getBytes());
            zos.write("</Update>\n".getBytes());

            // Deleted rows no longer exist, so only their keys go, from the history table.
            zos.write("<Delete>\n".getBytes());
            // Any table name other than TASK_CHEMICALS takes its delete keys from the folder
            // history.
            String deleteQuery = tableName.equals("TASK_CHEMICALS")
                    ? "select TASK_CHEMICAL_ID from TC_HISTORY where TYPE = 'DELETE'"
                    : "select FOLDER_ID from F_HISTORY where TYPE = 'DELETE'";
            zos.write(queryToXmlRows(deleteQuery).getBytes());
            zos.write("</Delete>\n".getBytes());

            zos.write("</Table>\n".getBytes());
            zos.closeEntry();
            zos.close();
            fos.close();
            // History is cleared only for the table just exported, leaving the other table's log
            // for its own export.
            if (tableName.equals("TASK_CHEMICALS"))
                clearTaskHistory();
            else if (tableName.equals("FOLDERS"))
                clearFolderHistory();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each row of the query into a Row element holding one Field per column, in cursor
     * column order. NULL becomes an empty Value, and values are HTML-escaped, so A&B is written as
     * A&amp;B. Returns an empty string when the query yields no rows.
     */
    private String queryToXmlRows(String query){
        String sql = "";
        Cursor c = database.rawQuery(query, null);
        if (c.moveToFirst()){
            while (!c.isAfterLast()) {
                sql += "<Row>\n<Values>\n";
                for (int col = 0; col < c.getColumnCount(); col++) {
                    String columnName = c.getColumnName(col);
                    String value = c.getString(col);
                    if (value == null)
                        value = "";
                    String row = String.format("<Field>\n<FieldName>%s</FieldName>\n<Value>%s</Value>\n</Field>",
                            columnName, TextUtils.htmlEncode(value));
                    sql += row;
                }
                sql += "</Values>\n</Row>\n";
                c.moveToNext();
            }
        }
        c.close();
        return sql;
    }

    /**
     * Folders linked to a material through FOLDER_DOCUMENT_MATERIALS, with distinct dropping
     * repeated links. readFolder reads the raw columns here, so a NULL REMINDER gives false and
     * NULL coordinates read as 0.
     */
    public ArrayList<Measurement> getFoldersForMaterial(String id) {

        String foldersForDocumentQuery= "select distinct f.*, fdm.MATERIAL_ID from FOLDERS f, FOLDER_DOCUMENT_MATERIALS fdm where f.FOLDER_ID = fdm.FOLDER_ID and fdm.MATERIAL_ID = ? ";

        Cursor c = database.rawQuery(foldersForDocumentQuery, new String[]{id});
        ArrayList<Measurement> folders = new ArrayList<>();
        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()){
            folders.add(readFolder(c));
        }
        c.close();
        return folders;
    }

    /**
     * Returns null when NEW_TASK has no category other than 10. Otherwise the list starts with
     * "Not defined" as id 0, then each distinct category by id, and ends with "User defined" as id
     * 10. With categories 1, 3 and 10 stored, that gives [0, 1, 3, 10].
     */
    public ArrayList<Token> getTaskCategories(){
        String query = "select distinct NEW_TASK_CATEGORY_ID, NEW_TASK_CATEGORY_NAME from NEW_TASK where NEW_TASK_CATEGORY_ID <> 10  order by NEW_TASK_CATEGORY_ID";
        ArrayList<Token> result = null;
        Cursor c = database.rawQuery(query, null);
        if (c.moveToFirst()){
            result = new ArrayList<>();
            result.add(new Token("Not defined", 0));
            c.moveToFirst();
            while(!c.isAfterLast()){
                result.add(new Token(c.getString(c.getColumnIndex("NEW_TASK_CATEGORY_NAME")), c.getInt(c.getColumnIndex("NEW_TASK_CATEGORY_ID"))));
                c.moveToNext();
            }
            result.add(new Token("User defined", 10));
        }
        c.close();
        return result;
    }

    /**
     * Creates and upgrades the database file SmartSuiteDB.sqlite at schema version 1.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper{

        Resources resources;
        /**
         * Reused for every row inserted by importXmlRecords, so keys set for one row stay in it
         * until they are overwritten.
         */
        ContentValues values = new ContentValues();

        DatabaseHelper(Context context){
            super(context, "SmartSuiteDB.sqlite", null, 1);
            resources = context.getResources();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE 'CHEM_HAZRATING' (MATERIAL_ID INTEGER NOT NULL, HAZARD_RATING VARCHAR2(15));");

            db.execSQL("CREATE TABLE 'NEW_TASK' (NEW_TASK_ID INTEGER NOT NULL, NEW_TASK_CATEGORY_ID INTEGER NOT NULL, NEW_TASK_CATEGORY_NAME VARCHAR2(256) NOT NULL, NEW_TASK_DOMAIN_ID INTEGER , NEW_TASK_NAME VARCHAR2(256) NOT NULL,  PRIMARY KEY (NEW_TASK_ID));");

            db.execSQL("CREATE TABLE 'FOLDER_DOCUMENT_MATERIALS' (FOLDER_ID INTEGER, MATERIAL_ID INTEGER);");

            // Coordinates, distance and reminder are stored as VARCHAR. That is why
            // clearFolderLocation can write empty strings and the folder queries wrap these
            // columns in ifnull.
            db.execSQL("CREATE TABLE 'FOLDERS' (FOLDER_ID INTEGER, ADDRESS VARCHAR, DISTANCE VARCHAR, DOMAIN_ID INTEGER NOT NULL, LATITUDE VARCHAR, LONGITUDE VARCHAR, NAME VARCHAR2(60) NOT NULL, PARENT_FOLDER_ID INTEGER, REMINDER VARCHAR, PRIMARY KEY (FOLDER_ID));");

            db.execSQL("CREATE TABLE 'MATERIALS' (MATERIAL_ID INTEGER NOT NULL, BP VARCHAR2(1000), CAS VARCHAR2(20), CW_NO VARCHAR2(10) NOT NULL, NAME VARCHAR2(250) NOT NULL, R_CODE VARCHAR2(250), STATE VARCHAR2(16), UN int,  PRIMARY KEY ('MATERIAL_ID'));");

            db.execSQL("CREATE TABLE 'TASK_CHEMICALS' (TASK_CHEMICAL_ID INTEGER NOT NULL, BOILING_POINT VARCHAR2(20), CB_CNTRL VARCHAR2(10), CB_SLIDER_POS VARCHAR2(1), CB_VALUE VARCHAR2(10), CW_NO VARCHAR2(10), DOMAIN_ID INTEGER NOT NULL, DOMESTIC VARCHAR2(1), FOLDER_ID INTEGER NOT NULL, FREQ_USE_DAYS VARCHAR2(10), FREQ_USE_HRS VARCHAR2(10), HAS_GOLD VARCHAR2(1), HAZ_IMGS2 VARCHAR2(500), HAZARD_GRP VARCHAR2(1), HAZARD_RATING VARCHAR2(10), MATERIAL_ID INTEGER, OP_TEMP2 int, PHYS_STATE VARCHAR2(10), RCODES VARCHAR2(1000), SCALE2 VARCHAR2(10), STATUS VARCHAR2(10), TASK_TYPE VARCHAR2(30), USER_DGC VARCHAR2(4), USER_PKG VARCHAR2(14), VOLATILITY2 VARCHAR2(10), PRIMARY KEY ('TASK_CHEMICAL_ID'));");

            db.execSQL("CREATE TABLE 'CONTROLS' (CONTROL_ID INTEGER NOT NULL, NAME VARCHAR2(100), RISK_LEVEL INTEGER, DOMAIN_ID INTEGER, PRIMARY KEY ('CONTROL_ID'));");

            db.execSQL("CREATE TABLE F_HISTORY ( \"FOLDER_ID\" INTEGER,\"TYPE\" VARCHAR2(6))");

            db.execSQL("CREATE TABLE TC_HISTORY ( \"TASK_CHEMICAL_ID\" INTEGER,\"TYPE\" VARCHAR2(6))");

            db.execSQL("CREATE TABLE 'LANGUAGES' (ID INTEGER NOT NULL, NAME VARCHAR2(100), CODE VARCHAR2(100), PRIMARY KEY ('ID'));");

            db.execSQL("CREATE TABLE 'COUNTRIES' (ID INTEGER NOT NULL, NAME VARCHAR2(100), CODE VARCHAR2(100), PRIMARY KEY ('ID'));");

            db.execSQL("CREATE TABLE 'MSDS_FORMATS' (ID INTEGER NOT NULL, NAME VARCHAR2(100), PRIMARY KEY ('ID'));");

            importXmlRecords(db, "MSDS_FORMATS", resources.getXml(R.xml.msds_formats));

            importXmlRecords(db, "COUNTRIES", resources.getXml(R.xml.countries));

            importXmlRecords(db, "LANGUAGES", resources.getXml(R.xml.languages));

            // The journal_mode pragma returns a row, so it is run as a query
            Cursor cursor = db.rawQuery("PRAGMA journal_mode=TRUNCATE;", null);
            cursor.close();

        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        /**
         * Any version change drops every table and rebuilds it through onCreate, discarding all
         * local data, including history not yet exported.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
            sqLiteDatabase.execSQL("drop table if exists " + "CHEM_HAZRATING");

            sqLiteDatabase.execSQL("drop table if exists " + "NEW_TASK");

            sqLiteDatabase.execSQL("drop table if exists " + "FOLDER_DOCUMENT_MATERIALS");

            sqLiteDatabase.execSQL("drop table if exists " + "FOLDERS");

            sqLiteDatabase.execSQL("drop table if exists " + "MATERIALS");

            sqLiteDatabase.execSQL("drop table if exists " + "TASK_CHEMICALS");

            sqLiteDatabase.execSQL("drop table if exists " + "CONTROLS");

            for (String table : new String[]{"F_HISTORY", "TC_HISTORY", "LANGUAGES", "COUNTRIES", "MSDS_FORMATS"})
                sqLiteDatabase.execSQL("drop table if exists " + table);

            onCreate(sqLiteDatabase);
        }

        /**
         * Inserts one row for each record start tag, reading id, name and, except for
         * MSDS_FORMATS, code from attribute positions 0, 1 and 2, so the attribute order in the
         * XML matters. A parse or IO error ends the import without an error, keeping the rows
         * already inserted, and the parser is closed either way.
         */
        private void importXmlRecords(SQLiteDatabase db, String table_name, XmlResourceParser resourceParser){
            String id;
            String name;
            String code = null;
            int event;

            try{
                event = resourceParser.getEventType();

                while (event != XmlPullParser.END_DOCUMENT) {
                    // getName is null for events that are not tags, and tagname is only compared
                    // inside the START_TAG case.
                    String tagname = resourceParser.getName();

                    switch (event){
                        case XmlPullParser.START_TAG:
                            if(tagname.equals("record")){
                                id = resourceParser.getAttributeValue(0);
                                name = resourceParser.getAttributeValue(1);
                                if(table_name != "MSDS_FORMATS") {
                                    code = resourceParser.getAttributeValue(2);
                                }
                                values.put("ID", id);
                                values.put("NAME", name);
                                if(code != null)
                                    values.put("CODE", code);
                                db.insert(table_name, null, values);
                            }
                            break;
                    }
                    event = resourceParser.next();
                }

            }catch (XmlPullParserException | IOException e){
                return;
            }finally {
                resourceParser.close();
            }
        }
    }
}
