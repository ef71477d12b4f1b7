package com.elvovex.lib.base.json;

import org.json.JSONException;

/**
 * A JSON array, read from its text (org.json's implementation).
 */
public class JSONArray extends org.json.JSONArray {

	public JSONArray(String text) throws JSONException {
		// Throws JSONException when the text is not a JSON array.
		super(text);
	}

}
