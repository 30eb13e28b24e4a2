/*
 * Callback that receives a finished reply and its parsed object.
 */
package com.dalbero.tvdirect.webservice;

public interface OnWebServiceResponse {
    void onResponse(WebServiceResponse r, Object responseObject);
}
