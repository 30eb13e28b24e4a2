/*
 * Holds one service reply: a status code plus either a message and payload, or the exception
 * behind a failure. Callers classify a reply through the status tests below.
 */
package com.dalbero.tvdirect.webservice;

public class WebServiceResponse {
    private boolean isError = false;

    private String statusMessage;
    private Exception exception;
    private int statusId;
    private Object data;

    public WebServiceResponse(int statusId, String statusMessage, Object data) {
        this.statusId = statusId;
        this.statusMessage = statusMessage;
        this.data = data;
        isError = false;
    }

    /**
     * Failure form: statusMessage and data stay null here.
     */
    public WebServiceResponse(int statusId, Exception exception) {
        this.isError = true;

        this.statusId = statusId;
        this.exception = exception;
    }

    /**
     * @return the statusId
     */
    public int getStatusId() {
        return statusId;
    }

    /**
     * @return the isRequireLogin
     */
    public boolean isRequireLogin() {
        // True for codes 224 to 239 (for example 225 >> 4 == 14) and, through isRequireUpdate,
        // also for 208 to 223.
        return (statusId >> 4 == 14 || isRequireUpdate());
    }

    /**
     * @return the isRequireUpdate
     */
    public boolean isRequireUpdate() {
        // True for codes 208 to 223; 209 >> 4 is 13.
        return statusId >> 4 == 13;
    }

    /**
     * @return the isSuccess
     */
    public boolean isSuccess() {
        return statusId == IWebServiceConnector.SUCCESS;
    }

    /**
     * @return the statusMessage
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * @return the data
     */
    public Object getData() {
        return data;
    }

}
