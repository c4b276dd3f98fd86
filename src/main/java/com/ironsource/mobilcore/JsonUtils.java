/*
 * Turns a JSON array into its compact string form; a null array throws.
 */
package com.ironsource.mobilcore;

import org.json.JSONArray;

final class JsonUtils {

	static String toJsonString(JSONArray jsonArray) {
		return jsonArray.toString();
	}
}
