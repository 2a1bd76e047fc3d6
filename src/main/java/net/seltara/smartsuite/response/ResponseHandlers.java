/*
 * SAX content handlers that turn server XML replies into model objects: an account record, a
 * sorted list of file entries, material records, country, language and vendor filter lists, and a
 * result flag with its error fields. Each handler arms a reading flag in startElement, copies the
 * next characters chunk into text, and stores that text in endElement according to the closing
 * element's local name. Container elements create a fresh current object at their start and add it
 * to a list at their end, so fields read between those tags land on that object. A handler keeps
 * its state across callbacks and is read through its getters once parsing ends.
 */
package net.seltara.smartsuite.response;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import net.seltara.smartsuite.input.CodedItem;
import net.seltara.smartsuite.input.DocumentInfo;
import net.seltara.smartsuite.input.FileEntry;
import net.seltara.smartsuite.input.LabelItem;
import net.seltara.smartsuite.input.Material;
import net.seltara.smartsuite.input.NamedItem;
import net.seltara.smartsuite.rating.ChoiceCode;
import net.seltara.smartsuite.rating.FilterType;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ResponseHandlers {

    /**
     * Fills one DocumentInfo from an account reply. Element nesting is ignored, so a listed leaf
     * name anywhere in the reply sets the matching field, and a later occurrence overwrites an
     * earlier one.
     */
    public static class AccountHandler extends DefaultHandler {

        private final DocumentInfo account = new DocumentInfo();

        /**
         * Returns the same instance the callbacks fill, so a read before parsing ends gives a
         * partly filled record.
         */
        public DocumentInfo getAccount() {
            return account;
        }

        /**
         * Holds the text of the most recent armed leaf. It is not cleared at end tags, so it stays
         * until the next listed start tag resets it.
         */
        private String text = null;

        /**
         * True only between a listed start tag and the first characters chunk after it.
         */
        private Boolean reading = false;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            if (localName.equals("ApplicationId") ||
                    localName.equals("Domain") ||
                    localName.equals("DomainId") ||
                    localName.equals("DomainPermissions") ||
                    localName.equals("Id") ||
                    localName.equals("Name") ||
                    localName.equals("RoleId") ||
                    localName.equals("RolePermissions") ||
                    localName.equals("UserName") ||
                    localName.equals("ErrorCode") ||
                    localName.equals("ErrorMessage") ||
                    localName.equals("ErrorMessageCode") ||
                    localName.equals("SystemPrivilege")) {

                // Only the listed leaves arm text capture, so whitespace between container tags
                // never replaces the captured text. An empty leaf gives empty text.
                text = "";
                reading = true;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // Disarming at every end tag means text between a leaf's end and the next tag is never
            // captured.
            reading = false;

            switch (localName) {

                case "ApplicationId":
                    account.applicationId = text;
                    break;
                case "Domain":
                    account.domain = text;
                    break;
                case "DomainId":
                    // Integer.parseInt throws NumberFormatException for empty or non-numeric text,
                    // so an empty DomainId element gives "" and ends the parse with that
                    // exception.
                    account.domainId = Integer.parseInt(text);
                    break;
                case "DomainPermissions":
                    // Permissions are read as long, so values beyond the int range, such as
                    // 4294967296, still parse.
                    account.domainPermissions = Long.parseLong(text);
                    break;
                case "Id":
                    account.id = Integer.parseInt(text);
                    break;
                case "Name":
                    account.name = text;
                    break;
                case "RoleId":
                    account.roleId = Integer.parseInt(text);
                    break;
                case "RolePermissions":
                    account.rolePermissions = Long.parseLong(text);
                    break;
                case "UserName":
                    account.userName = text;
                    break;
                case "ErrorCode":
                    account.errorCode = text;
                    break;
                case "ErrorMessage":
                    account.errorMessage = text;
                    break;
                case "ErrorMessageCode":
                    account.errorMessageCode = text;
                    break;
                case "SystemPrivilege":
                    // Each SystemPrivilege element adds one entry, so repeated elements accumulate
                    // and duplicates are kept.
                    account.systemPrivileges.add(Integer.valueOf(text));
                    break;

            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // Copies just the first chunk after an armed start tag and then disarms, so whitespace
            // or text that follows before the next armed tag never overwrites it.
            if (reading) {
                text = new String(ch, start, length);
                reading = false;
            }
        }
    }

    /**
     * Builds a list of FileEntry records from a document list reply and sorts it when FilterList
     * closes.
     */
    public static class DocumentHandler extends DefaultHandler {

        private FileEntry currentDocument;

        /**
         * Created only when a Rows element starts, so getDocuments returns null for a reply
         * without Rows, and a second Rows replaces the list.
         */
        private ArrayList<FileEntry> documents;

        public ArrayList<FileEntry> getDocuments() {
            return documents;
        }

        private String text = null;

        private Boolean reading = false;

        private StringBuilder urlBuilder = new StringBuilder();

        private boolean inExternalUrl = false;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // Every start tag arms capture, containers included. The whitespace after a container
            // tag is captured, but the next leaf's start re-arms and its own text replaces it.
            reading = true;

            switch (localName) {
                case "Document":
                    currentDocument = new FileEntry();
                    break;
                case "Rows":
                    documents = new ArrayList<>();
                    break;
                // Unlike other fields, ExternalUrl collects every characters chunk. SAX parsers
                // commonly split text at entities such as &amp;, which URLs often contain. The
                // builder is reset here so one URL never carries into the next.
                case "ExternalUrl":
                    inExternalUrl = true;
                    urlBuilder.setLength(0);
                    break;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            reading = false;

            switch (localName) {

                case "Id":
                    // Long.parseLong throws NumberFormatException when the Id text is null or
                    // non-numeric.
                    currentDocument.id = Long.parseLong(text);
                    break;
                case "Name":
                    currentDocument.displayName = text;
                    break;
                case "FileName":
                    currentDocument.fileName = text;
                    break;
                case "CWNumber":
                    currentDocument.cwNumber = text;
                    break;
                case "IsWeWrite":
                    // Boolean.parseBoolean gives true only for "true" in any letter case. Null,
                    // empty or "1" give false.
                    currentDocument.weWrite = Boolean.parseBoolean(text);
                    break;
                case "ExternalUrl":
                    // The builder holds every chunk between the ExternalUrl start and end. For
                    // example, the chunks "a?x=1", "&" and "y=2" join to "a?x=1&y=2".
                    currentDocument.externalUrl = urlBuilder.toString();
                    inExternalUrl = false;
                    break;
                case "Document":
                    documents.add(currentDocument);
                    break;
                case "FilterList":
                    // Sorts in place by FileEntry's natural ordering once FilterList closes.
                    // Without a FilterList element the rows stay in reply order.
                    Collections.sort(documents);
                    break;
            }

            // Clearing here means a leaf with no characters, such as an empty Name element, stores
            // null rather than the previous leaf's text.
            text = null;
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (reading) {
                text = new String(ch, start, length);
                reading = false;
            }
            // Runs apart from the reading branch, so the first chunk of a URL goes both to text
            // and to the builder.
            if (inExternalUrl) {
                urlBuilder.append(ch, start, length);
            }
        }
    }


    /**
     * Collects Material records. Generic properties arrive as FieldName and Value pairs and are
     * routed by the field name.
     */
    public static class MaterialHandler extends DefaultHandler {

        private Material currentMaterial;

        private ArrayList<Material> materials = new ArrayList<>();

        public ArrayList<Material> getMaterials() {
            return materials;
        }

        private String text = null;

        /**
         * Name from the most recent FieldName. It stays set until the next FieldName, so a
         * FieldName has to come before its Value.
         */
        private String fieldName = null;

        private Boolean reading = false;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {

            // Only these leaves arm capture, so text from other elements never reaches a field. An
            // empty leaf yields empty text.
            if (localName.equals("MaterialID") ||
                    localName.equals("Name") ||
                    localName.equals("CWNumber") ||
                    localName.equals("FieldName") ||
                    localName.equals("Value")) {

                text = "";
                reading = true;
            } else {
                // Each Material start replaces the current record, and endElement adds that record
                // to the list when the element closes.
                if (localName.equals("Material")) {
                    currentMaterial = new Material();
                }
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            reading = false;

            switch (localName) {

                case "MaterialID":
                    currentMaterial.id = text;
                    break;
                case "Name":
                    currentMaterial.name = text;
                    break;
                case "CWNumber":
                    currentMaterial.cwNo = text;
                    break;
                case "Material":
                    this.materials.add(currentMaterial);
                    break;
                case "FieldName":
                    fieldName = text;
                    break;
                case "Value":
                    // For example, FieldName CAS followed by Value X sets cas to X. A value whose
                    // field name matches none of the four cases is read but discarded.
                    switch (fieldName) {
                        case "R_CODE":
                            currentMaterial.rCode = text;
                            break;
                        case "CAS":
                            currentMaterial.cas = text;
                            break;
                        case "PHYSSTATE":
                            currentMaterial.state = text;
                            break;
                        case "HAZRATE":
                            // Enum valueOf needs the exact constant name and throws
                            // IllegalArgumentException for any other text. An empty value
                            // leaves no rating.
                            currentMaterial.hazardRating = TextUtils.isEmpty(text) ? null : ChoiceCode.valueOf(text);
                            break;
                    }
                    break;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (reading) {
                text = new String(ch, start, length);
                reading = false;
            }
        }
    }

    /**
     * Parses a filter reply holding country, language and vendor sections into three lists, which
     * it sorts when FilterList closes.
     */
    public static class FilterHandler extends DefaultHandler {

        private CodedItem currentVendor;

        private NamedItem currentCountry;

        private LabelItem currentLanguage;

        /**
         * Set when a filter section starts. It decides which current item the shared Id, Name and
         * Code leaves write to.
         */
        private FilterType filterType;

        private ArrayList<NamedItem> countries;

        private ArrayList<LabelItem> languages;

        private ArrayList<CodedItem> vendors;

        private String text = null;

        private Boolean reading = false;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // Every start tag resets text and arms capture, so a leaf with no characters leaves
            // empty text rather than the previous value.
            text = "";
            reading = true;

            switch (localName) {
                case "Vendor":
                    currentVendor = new CodedItem();
                    break;
                case "Country":
                    currentCountry = new NamedItem();
                    break;
                case "Language":
                    currentLanguage = new LabelItem();
                    break;
                case "CountryFilter":
                    countries = new ArrayList<>();
                    filterType = FilterType.Country;
                    break;
                case "LanguageFilter":
                    languages = new ArrayList<>();
                    filterType = FilterType.Language;
                    break;
                case "VendorFilter":
                    vendors = new ArrayList<>();
                    filterType = FilterType.Vendor;
                    break;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            reading = false;
            switch (localName) {

                case "Id":
                    // Parsed once before dispatch, so a non-numeric or empty Id throws
                    // NumberFormatException in any section.
                    long id = Long.parseLong(text);
                    switch (filterType) {
                        case Vendor:
                            currentVendor.id = id;
                            break;
                        case Country:
                            currentCountry.id = id;
                            break;
                        case Language:
                            currentLanguage.id = id;
                            break;
                    }
                    break;

                case "Name":
                    switch (filterType) {
                        case Vendor:
                            currentVendor.name = text;
                            break;
                        case Country:
                            currentCountry.name = text;
                            break;
                        case Language:
                            currentLanguage.name = text;
                            break;
                    }
                    break;

                case "Code":
                    // Only countries and languages carry a code, so a Code element in the vendor
                    // section is ignored. GID and VendorGroupId below go only to the vendor.
                    switch (filterType) {
                        case Country:
                            currentCountry.code = text;
                            break;
                        case Language:
                            currentLanguage.code = text;
                            break;
                    }
                    break;

                case "GID":
                    currentVendor.gid = text;
                    break;

                case "VendorGroupId":
                    currentVendor.vendorGroupId = text;
                    break;

                case "Vendor":
                    vendors.add(currentVendor);
                    break;

                case "Country":
                    // A Country element met while another section is active is not added to the
                    // countries list.
                    if (filterType == FilterType.Country) {
                        countries.add(currentCountry);
                    }
                    break;

                case "Language":
                    languages.add(currentLanguage);
                    break;

                case "FilterList":
                    // Each list is sorted by its item type's natural ordering.
                    Collections.sort(countries);
                    Collections.sort(languages);
                    Collections.sort(vendors);
                    break;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (reading) {
                text = new String(ch, start, length);
                reading = false;
            }
        }

        public ArrayList<NamedItem> getCountries() {
            return countries;
        }

        public ArrayList<LabelItem> getLanguages() {
            return languages;
        }

        public ArrayList<CodedItem> getVendors() {
            return vendors;
        }
    }


    /**
     * Captures the Result, ErrorCode and ErrorMessage leaves of a status reply. Each field stays
     * null when its element is absent and is empty when the element is empty.
     */
    public static class ResultHandler extends DefaultHandler {

        private String result;

        private String errorCode;

        private String errorMessage;

        private String text = null;

        private Boolean reading = false;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            if (localName.equals("Result")
                    || localName.equals("ErrorCode")
                    || localName.equals("ErrorMessage")) {
                text = "";
                reading = true;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            reading = false;

            switch (localName) {
                case "Result":
                    result = text;
                    break;
                case "ErrorCode":
                    errorCode = text;
                    break;
                case "ErrorMessage":
                    errorMessage = text;
                    break;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (reading) {
                text = new String(ch, start, length);
                reading = false;
            }
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getResult() {
            return result;
        }
    }

}
