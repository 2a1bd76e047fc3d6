/*
 * Parses server XML replies by running the matching handler from ResponseHandlers through a fresh
 * namespace-aware SAX reader on each call, with external general and parameter entities turned
 * off. The material, account and document parsers return the handler's result and pass parser and
 * I/O exceptions on to the caller. parseFilters returns nothing and stores its three lists in
 * static fields instead; those fields hold the outcome of the most recent call and are shared by
 * every caller. parseResultFlag checks the status fields of a reply and turns each failure, parser
 * errors included, into a LocalizedException built from a string resource.
 */
package net.seltara.smartsuite.response;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.exceptions.LocalizedException;
import net.seltara.smartsuite.input.CodedItem;
import net.seltara.smartsuite.input.DocumentInfo;
import net.seltara.smartsuite.input.FileEntry;
import net.seltara.smartsuite.input.LabelItem;
import net.seltara.smartsuite.input.Material;
import net.seltara.smartsuite.input.NamedItem;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResponseParser {
    /**
     * Set only by parseFilters and null before its first call. Each call replaces all three lists
     * together.
     */
    public static ArrayList<NamedItem> countries;
    public static ArrayList<LabelItem> languages;
    public static ArrayList<CodedItem> vendors;

    public static ArrayList<Material> parseMaterials(String xml) throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // The handlers match on localName, which only a namespace-aware parser fills in.
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        // With both features off, the reader does not resolve entity declarations that point
        // outside the reply text.
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        ResponseHandlers.MaterialHandler handler = new ResponseHandlers.MaterialHandler();
        reader.setContentHandler(handler);
        // String.getBytes encodes with the platform default charset, while the parser decodes the
        // bytes by the XML declaration or as UTF-8 when there is none. For non-ASCII text these
        // two encodings have to agree.
        reader.parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));
        return handler.getMaterials();
    }

    public static DocumentInfo parseAccount(String xml) throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // The handlers match on localName, which only a namespace-aware parser fills in.
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        ResponseHandlers.AccountHandler handler = new ResponseHandlers.AccountHandler();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));
        return handler.getAccount();
    }

    public static ArrayList<FileEntry> parseDocuments(String xml) throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // The handlers match on localName, which only a namespace-aware parser fills in.
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        ResponseHandlers.DocumentHandler handler = new ResponseHandlers.DocumentHandler();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));
        return handler.getDocuments();
    }

    public static void parseFilters(String xml) throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // The handlers match on localName, which only a namespace-aware parser fills in.
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        ResponseHandlers.FilterHandler handler = new ResponseHandlers.FilterHandler();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));

        // The handler leaves a list null when its section is absent from the reply, so these
        // fields can become null too.
        countries = handler.getCountries();
        languages = handler.getLanguages();
        vendors = handler.getVendors();
    }

    public static boolean parseResultFlag(Context context, String xml) throws LocalizedException {
        SAXParserFactory factory;

        factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            ResponseHandlers.ResultHandler handler = new ResponseHandlers.ResultHandler();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));
            // A missing ErrorCode element is an error in itself and is checked before the code is
            // converted.
            if (handler.getErrorCode() == null) {
                throw new LocalizedException(context, R.string.error_code_not_presented);
            }
            // Integer.valueOf throws NumberFormatException for empty or non-numeric code text, and
            // the catch below reports it as a server error.
            int code = Integer.valueOf(handler.getErrorCode());
            // Any nonzero code is a server failure. For example, ErrorCode 5 with ErrorMessage
            // "Denied" throws server_error carrying "Denied".
            if (code != 0) {
                if (handler.getErrorMessage() == null) {
                    throw new LocalizedException(context, R.string.message_not_presented);
                } else {
                    throw new LocalizedException(context, R.string.server_error, handler.getErrorMessage());
                }

            } else {
                if (handler.getResult() == null) {
                    throw new LocalizedException(context, R.string.result_is_null);
                } else {
                    // Boolean.parseBoolean ignores letter case, so ErrorCode 0 with Result "True"
                    // returns true, and Result "yes" returns false.
                    return Boolean.parseBoolean(handler.getResult());
                }
            }
        } catch (ParserConfigurationException pce) {
            // Parser setup errors and SAX errors both map to parsing_error with the message of the
            // original exception.
            pce.printStackTrace();
            throw new LocalizedException(context, R.string.parsing_error, pce.getMessage());
        } catch (SAXException se) {
            se.printStackTrace();
            throw new LocalizedException(context, R.string.parsing_error, se.getMessage());
        } catch (IOException ie) {
            ie.printStackTrace();
            throw new LocalizedException(context, R.string.io_exception, ie.getMessage());
        } catch (NumberFormatException nfe) {
            // Only the error code conversion raises this inside the try, so it is reported as a
            // server error.
            nfe.printStackTrace();
            throw new LocalizedException(context, R.string.server_error, nfe.getMessage());
        }
    }
}
