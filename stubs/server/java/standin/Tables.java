// Stand-in for the SmartSuite web services: the synchronized tables, read from
// stubs/server/data/tables. Each row keeps the data version it last changed in, so a download
// since a version carries only the later changes; a deleted row stays as a marker.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Tables {
    /** Versions of the app's sync protocol start above 10000. */
    static final long FIRST_VERSION = 10001;

    private static final Map<String, String[]> KEYS = Map.of(
            "FOLDERS", new String[]{"FOLDER_ID"},
            "FOLDER_DOCUMENT_MATERIALS", new String[]{"FOLDER_ID", "MATERIAL_ID"},
            "MATERIALS", new String[]{"MATERIAL_ID"},
            "CHEM_HAZRATING", new String[]{"MATERIAL_ID"},
            "TASK_CHEMICALS", new String[]{"TASK_CHEMICAL_ID"},
            "NEW_TASK", new String[]{"NEW_TASK_ID"},
            "CONTROLS", new String[]{"CONTROL_ID"});

    static class Row {
        final Map<String, String> values = new LinkedHashMap<>();
        long version = FIRST_VERSION;
        boolean deleted;
    }

    private static final Map<String, Map<String, Row>> tables = new LinkedHashMap<>();
    private static long version = FIRST_VERSION;

    /** Back to the data files. */
    static synchronized void reset() {
        tables.clear();
        version = FIRST_VERSION;
    }

    static synchronized long version() {
        load();
        return version;
    }

    private static void load() {
        if (!tables.isEmpty()) {
            return;
        }
        try {
            for (String table : KEYS.keySet()) {
                List<String> lines = Files.readAllLines(StandInServer.DATA.resolve("tables/" + table + ".txt"), StandardCharsets.UTF_8);
                String[] columns = lines.get(0).split("\\|");
                Map<String, Row> rows = new LinkedHashMap<>();
                for (String line : lines.subList(1, lines.size())) {
                    String[] values = line.split("\\|", -1);
                    Row row = new Row();
                    for (int i = 0; i < columns.length; i++) {
                        row.values.put(columns[i], i < values.length ? values[i] : "");
                    }
                    rows.put(key(table, row.values), row);
                }
                tables.put(table, rows);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String key(String table, Map<String, String> values) {
        StringBuilder key = new StringBuilder();
        for (String column : KEYS.get(table)) {
            key.append(values.get(column)).append('/');
        }
        return key.toString();
    }

    /**
     * The table as the app imports it: all rows as Insert when since is 0, else the rows changed
     * after that version as Update and Delete. Zipped, one entry.
     */
    static synchronized byte[] export(String table, long since) throws IOException {
        load();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<Table><Name>").append(table)
                .append("</Name><Version>").append(version).append("</Version>");
        StringBuilder inserts = new StringBuilder();
        StringBuilder updates = new StringBuilder();
        StringBuilder deletes = new StringBuilder();
        for (Row row : tables.get(table).values()) {
            if (since == 0 && !row.deleted) {
                appendRow(inserts, row.values);
            } else if (since != 0 && row.version > since) {
                if (row.deleted) {
                    Map<String, String> key = new LinkedHashMap<>();
                    for (String column : KEYS.get(table)) {
                        key.put(column, row.values.get(column));
                    }
                    appendRow(deletes, key);
                } else {
                    appendRow(updates, row.values);
                }
            }
        }
        xml.append("<Insert>").append(inserts).append("</Insert><Update>").append(updates)
                .append("</Update><Delete>").append(deletes).append("</Delete></Table>");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(table + ".XML"));
            zip.write(xml.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static void appendRow(StringBuilder xml, Map<String, String> values) {
        xml.append("<Row><Values>");
        // An empty value goes as an empty text, as the app itself writes a cleared location.
        for (Map.Entry<String, String> field : values.entrySet()) {
            xml.append("<Field><FieldName>").append(field.getKey()).append("</FieldName><Value>")
                    .append(escape(field.getValue())).append("</Value></Field>");
        }
        xml.append("</Values></Row>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Applies the Insert, Update and Delete rows of an uploaded table to the data, as one new version.
     * Returns the number of rows applied.
     */
    static synchronized int apply(Document upload) {
        load();
        String table = upload.getElementsByTagName("Name").item(0).getTextContent().trim();
        Map<String, Row> rows = tables.get(table);
        NodeList uploaded = upload.getElementsByTagName("Row");
        version++;
        for (int r = 0; r < uploaded.getLength(); r++) {
            Map<String, String> values = new LinkedHashMap<>();
            NodeList fields = ((Element) uploaded.item(r)).getElementsByTagName("Field");
            for (int f = 0; f < fields.getLength(); f++) {
                Element field = (Element) fields.item(f);
                values.put(StandInServer.text(field, "FieldName"), StandInServer.text(field, "Value"));
            }
            Row row = rows.computeIfAbsent(key(table, values), k -> new Row());
            row.values.putAll(values);
            row.version = version;
            // A Delete row carries only the key and leaves a marker.
            row.deleted = "Delete".equals(uploaded.item(r).getParentNode().getNodeName());
        }
        return uploaded.getLength();
    }

    /** The rows of a table, as they stand now. */
    static synchronized List<Map<String, String>> rows(String table) {
        load();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Row row : tables.get(table).values()) {
            if (!row.deleted) {
                rows.add(new LinkedHashMap<>(row.values));
            }
        }
        return rows;
    }

    static synchronized List<String> names() {
        return new ArrayList<>(KEYS.keySet());
    }
}
