/*
 * Turns one JSON object from a reply into a typed result.
 */
package com.dalbero.tvdirect.webservice;

import org.json.JSONObject;

public interface OnParseData {
    Object onParseData(JSONObject data) throws Exception;
}
