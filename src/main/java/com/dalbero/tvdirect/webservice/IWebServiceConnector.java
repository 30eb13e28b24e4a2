package com.dalbero.tvdirect.webservice;

public interface IWebServiceConnector {
    static final int SUCCESS = 16;

    static final int LOGIN_FAILED = 17;
    static final int DATA_NOT_FOUND = 18;
    static final int ALREADY_REGISTERED = 19;

    static final int PAYMENT_NO_PRODUCT_IN_CART = 20;
    static final int PAYMENT_INCORRECT_PRODUCT_PRICE = 21;
    static final int PAYMENT_FAIL = 22;

    static final int OUT_OF_STOCK = 23;

    static final int NEED_TO_UPDATE = 209;

    static final int NOT_LOGIN = 225;
    static final int ACCOUNT_SUSPENDED = 226;
    static final int ACCOUNT_CANCELED = 227;

    static final int NETWORK_ERROR = 255;
    static final int DATA_ERROR = 241;
    static final int BAD_REQUEST = 242;
    static final int SERVER_ERROR = 243;
}
