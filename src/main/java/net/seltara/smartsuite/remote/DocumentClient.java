/*
 * Fetches the latest documents attached to a material from the document service. Both public
 * methods funnel into getDocumentList, which formats a fixed first-page request, posts it through
 * HttpHelper.postXml and parses the reply with ResponseParser.parseDocuments. The public methods
 * differ only in the two gold flags they send and in how they shape the result. Checked failures
 * are printed and swallowed, so callers see null instead of an exception.
 */
package net.seltara.smartsuite.remote;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import net.seltara.smartsuite.input.FileEntry;
import net.seltara.smartsuite.response.HttpHelper;
import net.seltara.smartsuite.response.ResponseParser;

import org.xml.sax.SAXException;

public class DocumentClient {

	/**
	 * Asks for gold documents only and returns the external URL of the first entry; an empty list
	 * or any parse or IO failure yields null.
	 */
	public static String getFirstDocumentUrl(Context context, String materialId,
											 String gid, int languageId, int countryId) {
		String result = null;
		try {
			ArrayList<FileEntry> files = getDocumentList(context, materialId, gid, false, true, languageId, countryId);
			result = files.size() > 0 ? files.get(0).externalUrl : null;
		} catch (ParserConfigurationException |SAXException|IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Asks for everything except gold documents; on failure the stack trace is printed and null is
	 * returned, so callers must tell null apart from an empty list.
	 */
	public static ArrayList<FileEntry> getDocuments(Context context, String materialId,
													String gid, int languageId, int countryId) {
		ArrayList<FileEntry> result = null;
		try {
			result = getDocumentList(context, materialId, gid, true, false, languageId, countryId);
		} catch (ParserConfigurationException |SAXException|IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Requests the first page of documents for the given material.
	 * @return ArrayList<FileEntry>
	 */
	private static ArrayList<FileEntry> getDocumentList(Context context,
			String materialId, String gid,
			boolean hideGold, boolean showOnlyGold,
			int languageId, int countryId)
			throws ParserConfigurationException, SAXException, IOException {

		// Only page 1 with a page size of 50 is requested, so at most the first 50 matching
		// documents come back; %b writes true or false and %d writes the numeric language and
		// country ids.
		String xml = String.format("<DocumentRequest>" +
						"<PageSize>50</PageSize>" +
						"<PageNumber>1</PageNumber>" +
						"<SortField/>" +
						"<SortType>0</SortType>" +
						"<MaterialId>%s</MaterialId>" +
						"<Gid>%s</Gid>" +
						"<IsLatest>true</IsLatest>" +
						"<IsPartNumber>false</IsPartNumber>" +
						"<HideGold>%b</HideGold>" +
						"<ShowOnlyGold>%b</ShowOnlyGold>" +
						"<DocumentType /><SourceType /><IsShowOwn>false</IsShowOwn>" +
						"<LanguageCodes><int xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">%d</int></LanguageCodes>" +
						"<CountryCodes><int xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">%d</int></CountryCodes>" +
						"<FolderId /><MSDSFormat /></DocumentRequest>",
				materialId,
				gid,
				hideGold,
				showOnlyGold,
				languageId,
				countryId);

		// Any IOException from the helper, or SAXException or ParserConfigurationException from
		// parsing, propagates to the public wrappers, which catch it.
		String data = HttpHelper.postXml(context,
				"http://api.example/cwws.smartsuite/DocumentService.svc/GetDocumentsByMaterialId",
				xml);

		return ResponseParser.parseDocuments(data);
	}
}
