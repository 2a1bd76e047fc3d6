/*
 * Talks to the material service. searchMaterials posts a name search and returns parsed Material
 * objects, and getMaterialFilterList posts a filter request for one material and hands the reply
 * to ResponseParser.parseFilters. Both build their XML with String.format and send it through
 * HttpHelper.postXml. The search swallows checked failures and returns null, while the filter call
 * lets them propagate to its caller.
 */
package net.seltara.smartsuite.remote;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import net.seltara.smartsuite.input.Material;
import net.seltara.smartsuite.response.AppPreferences;
import net.seltara.smartsuite.response.HttpHelper;
import net.seltara.smartsuite.response.ResponseParser;

import org.xml.sax.SAXException;

public class MaterialClient {

	/* get material list by material name */
	public static ArrayList<Material> searchMaterials(Context context, String materialName) {

		// The name is escaped before it is placed in the single NAME parameter; ExactMatch false
		// and the first page of 50 results are fixed.
		String xml = String.format("<SearchMaterialsRequest xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">" +
				"<PageSize>50</PageSize><PageNumber>1</PageNumber>" +
				"<SortField i:nil=\"true\"/><SortType>0</SortType>" +
				"<FolderId i:nil=\"true\"/>" +
				"<VendorGroupId i:nil=\"true\"/>" +
				"<Own>false</Own>" +
				"<CWGold>false</CWGold>" +
				"<Parameters><SearchParameter><Name>NAME</Name>" +
				"<Operator i:nil=\"true\"/>"+
				"<Value>%s</Value>" +// materialName
				"</SearchParameter>" +
				"</Parameters>" +
				"<ExactMatch>false</ExactMatch>" +
				"</SearchMaterialsRequest>", escapeXml(materialName));

		ArrayList<Material> list = null;
		try {
			String data = HttpHelper.postXml(context,
					"http://api.example/cwws.smartsuite/MaterialService.svc/SearchMaterials",
					xml);
			list = ResponseParser.parseMaterials(data);
		} catch (ParserConfigurationException |SAXException|IOException e) {
			e.printStackTrace();
		}
		// null here means the request or the parsing failed.
		return list;
	}

	/**
	 * Loads filters info for passed material.
	 */
	public static void getMaterialFilterList(Context context, long materialId,
											 Long countryId, Long languageId, Long folderId)
			throws IOException, ParserConfigurationException, SAXException {
		// Each optional id becomes one a:int element inside its array, or leaves the array empty
		// when null; for example countryId 7 gives <a:int>7</a:int>.
		String cId = countryId != null ? "<a:int>" + countryId + "</a:int>" : "";
		String lId = languageId != null ? "<a:int>" + languageId + "</a:int>" : "";
		// FolderId is left out entirely when it is null or 0, unlike the two id arrays, which stay
		// present even when empty.
		String fId = folderId != null && folderId != 0 ? "<FolderId>" + folderId + "</FolderId>" : "";
		// The own flag comes from stored preferences and is written as true or false.
		String own = String.valueOf(AppPreferences.getOwnFlag(context));

		// The trailing empty string fills VendorGroupIds, which is also marked i:nil.
		String xml = String.format("<FilterRequest xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">"+
				"<CountryIds xmlns:a=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">%s</CountryIds>" +
				"%s" +
				"<IsShowOwn>%s</IsShowOwn>" +
				"<LanguageIds xmlns:a=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">%s</LanguageIds>" +
				"<MaterialId>%d</MaterialId>" +
				"<VendorGroupIds i:nil=\"true\" xmlns:a=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">%s</VendorGroupIds>"+
				"</FilterRequest>",
				cId, fId, own, lId, materialId, "");

		String data = HttpHelper.postXml(context,
				"http://api.example/cwws.smartsuite/MaterialService.svc/GetMaterialVSDSFilterList",
				xml);

		// Parse and IO errors reach the caller, since this method declares them instead of
		// catching them.
		ResponseParser.parseFilters(data);
	}

	// Escapes user input before it is placed into the request XML
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
