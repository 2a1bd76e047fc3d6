// Stand-in for the SmartSuite web services: materials, filter lists, document lists and document
// contents, on stubs/server/data/documents.txt, locales.txt, files/ and the synchronized tables.
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

class Documents {
    // columns of documents.txt
    private static final int ID = 0, MATERIAL = 1, NAME = 2, FILE = 3, VENDOR_ID = 4, VENDOR = 5, GID = 6,
            VENDOR_GROUP = 7, COUNTRY = 8, LANGUAGE = 9, GOLD = 10, CONTENT = 11;

    private static List<String[]> lines(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(StandInServer.DATA.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                rows.add(line.split("\\|", -1));
            }
        }
        return rows;
    }

    /** Materials whose name holds the searched text, with CAS, R phrases, state and rating. */
    static Http.Response searchMaterials(Http.Request request) throws IOException {
        Document search = StandInServer.parse(new ByteArrayInputStream(request.body));
        String text = StandInServer.text(search, "Value").toLowerCase();
        Map<String, String> ratings = new LinkedHashMap<>();
        for (Map<String, String> row : Tables.rows("CHEM_HAZRATING")) {
            ratings.put(row.get("MATERIAL_ID"), row.get("HAZARD_RATING"));
        }
        StringBuilder xml = new StringBuilder("<SearchMaterialsResponse><Materials>");
        for (Map<String, String> m : Tables.rows("MATERIALS")) {
            if (m.get("NAME").toLowerCase().contains(text)) {
                xml.append("<Material><MaterialID>").append(m.get("MATERIAL_ID")).append("</MaterialID><Name>")
                        .append(escape(m.get("NAME"))).append("</Name><CWNumber>").append(m.get("CW_NO"))
                        .append("</CWNumber><Fields>");
                field(xml, "CAS", m.get("CAS"));
                field(xml, "R_CODE", m.get("R_CODE"));
                field(xml, "PHYSSTATE", m.get("STATE"));
                field(xml, "HAZRATE", ratings.get(m.get("MATERIAL_ID")));
                xml.append("</Fields></Material>");
            }
        }
        return new Http.Response().text(xml.append("</Materials></SearchMaterialsResponse>").toString());
    }

    private static void field(StringBuilder xml, String name, String value) {
        if (value != null && !value.isEmpty()) {
            xml.append("<Field><FieldName>").append(name).append("</FieldName><Value>").append(escape(value))
                    .append("</Value></Field>");
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The vendor documents of a material: its countries, then with a country the languages, then
     * with both the vendors.
     */
    static Http.Response filterList(Http.Request request) throws IOException {
        Document filter = StandInServer.parse(new ByteArrayInputStream(request.body));
        String material = StandInServer.text(filter, "MaterialId");
        // an empty id list means no choice yet
        String country = StandInServer.text(filter, "CountryIds").isEmpty() ? null : StandInServer.text(filter, "CountryIds");
        String language = StandInServer.text(filter, "LanguageIds").isEmpty() ? null : StandInServer.text(filter, "LanguageIds");
        Map<String, String[]> locales = new LinkedHashMap<>();
        for (String[] locale : lines("locales.txt")) {
            locales.put(locale[0] + locale[1], locale);
        }
        Map<String, String> countries = new LinkedHashMap<>();
        Map<String, String> languages = new LinkedHashMap<>();
        Map<String, String> vendors = new LinkedHashMap<>();
        for (String[] d : lines("documents.txt")) {
            if (!d[MATERIAL].equals(material) || d[GOLD].equals("true")) {
                continue;
            }
            String[] c = locales.get("country" + d[COUNTRY]);
            String[] l = locales.get("language" + d[LANGUAGE]);
            if (country == null) {
                countries.put(d[COUNTRY], "<Country><Id>" + c[1] + "</Id><Name>" + c[2] + "</Name><Code>" + c[3] + "</Code></Country>");
            } else if (d[COUNTRY].equals(country) && language == null) {
                languages.put(d[LANGUAGE], "<Language><Id>" + l[1] + "</Id><Name>" + l[2] + "</Name><Code>" + l[3] + "</Code></Language>");
            } else if (d[COUNTRY].equals(country) && d[LANGUAGE].equals(language)) {
                vendors.put(d[VENDOR_ID], "<Vendor><Id>" + d[VENDOR_ID] + "</Id><Name>" + escape(d[VENDOR]) + "</Name><GID>"
                        + d[GID] + "</GID><VendorGroupId>" + d[VENDOR_GROUP] + "</VendorGroupId></Vendor>");
            }
        }
        return new Http.Response().text("<FilterList><CountryFilter>" + String.join("", countries.values())
                + "</CountryFilter><LanguageFilter>" + String.join("", languages.values())
                + "</LanguageFilter><VendorFilter>" + String.join("", vendors.values()) + "</VendorFilter></FilterList>");
    }

    /**
     * The documents of a material, narrowed by vendor GID, gold flags, language and country
     * (0 means any). A gold document's URL makes it for the request; a vendor document has a file.
     */
    static Http.Response documentList(Http.Request request) throws IOException {
        Document query = StandInServer.parse(new ByteArrayInputStream(request.body));
        String material = StandInServer.text(query, "MaterialId");
        String gid = StandInServer.text(query, "Gid");
        boolean hideGold = Boolean.parseBoolean(StandInServer.text(query, "HideGold"));
        boolean onlyGold = Boolean.parseBoolean(StandInServer.text(query, "ShowOnlyGold"));
        String language = StandInServer.text(query, "LanguageCodes");
        String country = StandInServer.text(query, "CountryCodes");
        StringBuilder xml = new StringBuilder("<DocumentList><FilterList><Rows>");
        for (String[] d : lines("documents.txt")) {
            boolean gold = d[GOLD].equals("true");
            if (d[MATERIAL].equals(material) && (gid == null || gid.isEmpty() || gid.equals(d[GID]))
                    && !(hideGold && gold) && !(onlyGold && !gold)
                    && (language.equals("0") || language.equals(d[LANGUAGE])) && (country.equals("0") || country.equals(d[COUNTRY]))) {
                xml.append("<Document><Id>").append(d[ID]).append("</Id><Name>").append(escape(d[NAME])).append("</Name>");
                if (!d[FILE].isEmpty()) {
                    xml.append("<FileName>").append(d[FILE]).append("</FileName>");
                }
                xml.append("<IsWeWrite>").append(gold).append("</IsWeWrite><ExternalUrl>");
                if (gold) {
                    xml.append(escape("http://docs.example/msds/report?hc=SS" + String.format("%08d", Integer.parseInt(d[ID]))
                            + "&mid=" + d[MATERIAL] + "&cn=AU&ln=EN"));
                }
                xml.append("</ExternalUrl></Document>");
            }
        }
        return new Http.Response().text(xml.append("</Rows></FilterList></DocumentList>").toString());
    }

    /** A vendor document file, or the service's word that there is none. */
    static Http.Response content(Http.Request request) throws IOException {
        String name = request.query.get("FileName");
        Path file = name == null ? null : StandInServer.DATA.resolve("files").resolve(Path.of(name).getFileName().toString());
        Http.Response response = new Http.Response();
        if (file == null || !Files.exists(file)) {
            return response.text("Could not find file '" + name + "'.");
        }
        response.type = "application/octet-stream";
        response.body = Files.readAllBytes(file);
        return response;
    }

    private static final String[] REPORTS = {"", "Safety data sheet", "Hazard information", "Risk assessment report",
            "Emergency response"};

    /**
     * A gold document made for the request: a PDF of the material's report type (mtt), country,
     * language, format and the sent report, or the HTML or empty answer its data gives.
     */
    static Http.Response report(Http.Request request) throws IOException {
        String id = request.query.getOrDefault("hc", "SS0").substring(2);
        String[] document = null;
        for (String[] d : lines("documents.txt")) {
            if (d[GOLD].equals("true") && Integer.parseInt(d[ID]) == Integer.parseInt(id)) {
                document = d;
            }
        }
        Http.Response response = new Http.Response();
        if (document == null || document[CONTENT].equals("html")) {
            response.type = "text/html";
            return response.text("<html><body>The product information is not complete.</body></html>");
        }
        if (document[CONTENT].equals("empty")) {
            return response;
        }
        List<String> lines = new ArrayList<>();
        lines.add(REPORTS[Integer.parseInt(request.query.getOrDefault("mtt", "1"))]);
        lines.add(document[NAME]);
        lines.add("Material " + document[MATERIAL] + ", country " + request.query.get("cn") + ", language "
                + request.query.get("ln") + ", format " + request.query.get("msdsFormat"));
        if (request.query.containsKey("report")) {
            lines.add("Report: " + request.query.get("report"));
        }
        response.type = "application/pdf";
        response.body = pdf(lines);
        return response;
    }

    /** A one-page PDF showing the lines. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 10 Tf 40 800 Td 14 TL");
        for (String line : lines) {
            for (int i = 0; i < line.length(); i += 90) {
                String part = line.substring(i, Math.min(line.length(), i + 90));
                text.append(" (").append(part.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
            }
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
