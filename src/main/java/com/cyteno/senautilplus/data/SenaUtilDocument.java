/*
 * Holds one quick start guide entry (a language tag, a URL and a size text), which SenaUtilData
 * picks from its per-type lists by matching the app language.
 */
package com.cyteno.senautilplus.data;

public class SenaUtilDocument {

	/**
	 * One triple of keys for each of the WDS, WC and WA guide lists in SenaUtilData.
	 */
	public static final String KEY_DOCUMENT_LANGUAGE_WDS = "KeyDocumentLanguageWDS";
	public static final String KEY_DOCUMENT_URL_WDS = "KeyDocumentURLWDS";
	public static final String KEY_DOCUMENT_SIZE_WDS = "KeyDocumentSizeWDS";

	public static final String KEY_DOCUMENT_LANGUAGE_WC = "KeyDocumentLanguageWC";
	public static final String KEY_DOCUMENT_URL_WC = "KeyDocumentURLWC";
	public static final String KEY_DOCUMENT_SIZE_WC = "KeyDocumentSizeWC";
	
	public static final String KEY_DOCUMENT_LANGUAGE_WA = "KeyDocumentLanguageWA";
	public static final String KEY_DOCUMENT_URL_WA = "KeyDocumentURLWA";
	public static final String KEY_DOCUMENT_SIZE_WA = "KeyDocumentSizeWA";
	
	public String language;
	public String url;
	public String size;

	public SenaUtilDocument() {
		initialize();
	}

	/**
	 * Resets all three fields to null, so an entry whose language is never set will not match
	 * SenaUtilData's language search.
	 */
	public void initialize() {
		language = null;
		url = null;
		size = null;
	}

}
