/*
 * Declares the calls a client makes to the shop's web service and the integer status codes a
 * WebServiceResponse carries. Every call returns void and passes its outcome to the
 * OnWebServiceResponse listener it is given. The codes are grouped by their upper four bits.
 * WebServiceResponse tests those bits to decide whether a reply needs a login or an update, and
 * only SUCCESS counts as success.
 */
package com.dalbero.tvdirect.webservice;

import com.dalbero.tvdirect.data.CustomerAddress;
import com.dalbero.tvdirect.data.UserPreference;

import java.math.BigDecimal;

public interface IWebServiceConnector {
    /**
     * Codes 16 to 23 all shift to 1 (16 >> 4 == 1), so WebServiceResponse treats them as neither
     * login nor update cases; only 16 itself is success.
     */
    static final int SUCCESS = 16;

    static final int LOGIN_FAILED = 17;
    static final int DATA_NOT_FOUND = 18;
    static final int ALREADY_REGISTERED = 19;

    static final int PAYMENT_NO_PRODUCT_IN_CART = 20;
    static final int PAYMENT_INCORRECT_PRODUCT_PRICE = 21;
    static final int PAYMENT_FAIL = 22;

    static final int OUT_OF_STOCK = 23;

    /**
     * 209 >> 4 is 13, the group isRequireUpdate checks, so both isRequireUpdate and isRequireLogin
     * are true for this code.
     */
    static final int NEED_TO_UPDATE = 209;

    /**
     * 225 to 227 each shift to 14, so isRequireLogin is true for these three.
     */
    static final int NOT_LOGIN = 225;
    static final int ACCOUNT_SUSPENDED = 226;
    static final int ACCOUNT_CANCELED = 227;

    /**
     * 255 and 241 to 243 all shift to 15, which neither isRequireLogin nor isRequireUpdate
     * matches.
     */
    static final int NETWORK_ERROR = 255;
    static final int DATA_ERROR = 241;
    static final int BAD_REQUEST = 242;
    static final int SERVER_ERROR = 243;

    void initialize(String version, String gcmRegisterId, OnWebServiceResponse listener);
    void register(String email, String pwd, String firstName, String lastName, String birthDate, OnWebServiceResponse listener);
    void completeRegister(String regCode, OnWebServiceResponse listener);
    void login(String email, String password, OnWebServiceResponse listener);
    void addCart(int productID, OnWebServiceResponse listener);
    void updateShoppingCart(int productId, int amount, OnWebServiceResponse listener);
    void deleteShoppingCart(int productId, OnWebServiceResponse listener);
    void loadShoppingCart(OnWebServiceResponse listener);
    void loadProduct(int productId, OnWebServiceResponse listener);
    void searchProducts(String search, int category, int special, OnWebServiceResponse listener);
    void updateUserPreference(UserPreference preference, OnWebServiceResponse listener);
    void loadHomeData(OnWebServiceResponse listener);
    void loadProvince(OnWebServiceResponse listener);
    void loadDistrict(int provinceId, OnWebServiceResponse listener);
    void loadSubDistrict(int districtId, OnWebServiceResponse listener);
    void reportError(Exception e, OnWebServiceResponse listener);
    void updateCustomerAddress(int mode, CustomerAddress customerAddress, OnWebServiceResponse listener);
    void shoppingCartConfirm(OnWebServiceResponse listener);
    void updatePersonalInfo(String firstName, String lastName, int ageRange, int gender, String email, OnWebServiceResponse listener);
    void updateWishListItem(int productId, OnWebServiceResponse listener);
    void loadWishList(OnWebServiceResponse listener);
    void loadOrderList(OnWebServiceResponse listener);
    void loadOrderDetail(long orderId, OnWebServiceResponse listener);
    void orderCOD(BigDecimal confirmPrice, String couponCode, OnWebServiceResponse listener);
    void orderOmise(BigDecimal confirmPrice, String couponCode, String omiseToken, OnWebServiceResponse listener);
    void loadCouponData(String couponCode, OnWebServiceResponse listener);
    void loadSubCategory(int categoryId, int gender, int ageRange, OnWebServiceResponse listener);
}
