package com.nornemex.shop;

/**
 * The page's JSON for a page to open: which kind of page (webId) and its url.
 */
public class PopJs {
	/**
	 * The fields take their values from the JSON keys of the same names.
	 */
	private String webId;
	private String url;

	public String getWebId() {
		return webId;
	}

	public String getUrl() {
		return url;
	}
}
