/*
 * Parses an XML table document into an ExportTable. The table holds a Version number and three
 * lists of records, one each for the Insert, Update and Delete sections, and each record is an
 * ordered list of name/value fields. ExportDocument has a private constructor, so parse is how one
 * is made, and parse sets ExportTable's private fields directly because both are nested in this
 * class. Parsing uses a DOM builder, so the whole stream is read into memory before any record is
 * built.
 */
package net.seltara.smartsuite.export;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The table exchange format of synchronization: a Table with its Name and Version, and Insert,
 * Update and Delete sections of Rows, each Row holding Values/Field elements of FieldName and
 * Value. ChemDatabase.exportTable writes it, the sync service sends it back.
 */
public class ChemicalExport {

    public static class ExportDocument {
        private final ExportTable table;

        private ExportDocument(ExportTable table) {
            this.table = table;
        }

        public ExportTable getTable() {
            return table;
        }

        /**
         * Parser setup errors, XML errors and a Version that is not a whole number all come out as
         * an IOException wrapping the cause, while I/O errors pass through unchanged. The stream
         * is closed in every case, so the caller must not reuse it.
         */
        public static ExportDocument parse(InputStream in) throws IOException {
            try {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                Element root = document.getDocumentElement();
                ExportTable table = new ExportTable();
                String version = text(root, "Version");
                // A missing Version element gives version 0, and surrounding whitespace is
                // trimmed, so <Version> 12 </Version> gives 12.
                table.version = version == null ? 0 : Long.parseLong(version.trim());
                // A missing section gives an empty list, never null.
                table.records = records(root, "Insert");
                table.updateRecords = records(root, "Update");
                table.deleteRecords = records(root, "Delete");
                return new ExportDocument(table);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            } finally {
                in.close();
            }
        }

        /**
         * Looks only at direct children of parent, not deeper descendants, and returns the text of
         * the first child whose name matches, including the text of anything nested inside it. It
         * returns null when no child matches.
         */
        private static String text(Element parent, String name) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (name.equals(n.getNodeName())) {
                    return n.getTextContent();
                }
            }
            return null;
        }

        private static List<ExportTable.ExportRecord> records(Element root, String section) {
            List<ExportTable.ExportRecord> result = new ArrayList<>();
            // getElementsByTagName searches all descendants, so a section with this name anywhere
            // under the root counts. Several sections of the same name are read in document order
            // into one list.
            NodeList sections = root.getElementsByTagName(section);
            for (int s = 0; s < sections.getLength(); s++) {
                NodeList rows = ((Element) sections.item(s)).getElementsByTagName("Row");
                for (int r = 0; r < rows.getLength(); r++) {
                    ExportTable.ExportRecord record = new ExportTable.ExportRecord();
                    // Fields are taken from anywhere inside the row, so the Values wrapper is not
                    // checked. A field that lacks FieldName or Value gets null for that part.
                    NodeList fields = ((Element) rows.item(r)).getElementsByTagName("Field");
                    for (int f = 0; f < fields.getLength(); f++) {
                        Element field = (Element) fields.item(f);
                        record.fields.add(new ExportField(text(field, "FieldName"), text(field, "Value")));
                    }
                    result.add(record);
                }
            }
            return result;
        }
    }

    public static class ExportTable {
        private long version;
        /**
         * Rows of the Insert sections.
         */
        private List<ExportRecord> records;
        /**
         * Rows of the Update sections.
         */
        private List<ExportRecord> updateRecords;
        /**
         * Rows of the Delete sections.
         */
        private List<ExportRecord> deleteRecords;

        public long getVersion() {
            return version;
        }

        /**
         * Returns the list itself, not a copy, so a caller's changes are seen by every other
         * holder.
         */
        public List<ExportRecord> getRecords() {
            return records;
        }

        public List<ExportRecord> getUpdateRecords() {
            return updateRecords;
        }

        public List<ExportRecord> getDeleteRecords() {
            return deleteRecords;
        }

        /**
         * One row, with its fields in document order and duplicates kept.
         */
        public static class ExportRecord {
            private final List<ExportField> fields = new ArrayList<>();

            public List<ExportField> getFields() {
                return fields;
            }
        }
    }

    /**
     * A name/value pair of a row; either part may be null when its element was missing.
     */
    public static class ExportField {
        private final String name;
        private final String value;

        public ExportField(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
