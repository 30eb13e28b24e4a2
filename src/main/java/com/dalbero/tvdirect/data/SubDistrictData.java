/*
 * Address entry that adds a numeric post code to the fields of AddressData.
 */
package com.dalbero.tvdirect.data;

public class SubDistrictData extends AddressData {

    private int postCode;

    public int getPostCode() {
        return postCode;
    }

    public void setPostCode(int postCode) {
        this.postCode = postCode;
    }

}
