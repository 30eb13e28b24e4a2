/*
 * A customer's address kept in two forms: numeric ids for province, district and sub-district,
 * plus free-text fields. format builds a readable line from the text fields and the display names.
 * toString builds the request parameters, and equals and hashCode both compare those parameter
 * strings.
 */
package com.dalbero.tvdirect.data;

import com.dalbero.library.network.HttpInterface;

public class CustomerAddress {

    private String building;
    private String number;
    /**
     * province, district and subDistrict are list ids; the names to display are kept in the
     * matching Text fields.
     */
    private int province;
    private int district;
    private int subDistrict;
    private String moo;
    private String road;
    private String soi;
    private String postCode;
    private String provinceText;
    private String districtText;
    private String subDistrictText;

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public int getDistrict() {
        return district;
    }

    public void setDistrict(int district) {
        this.district = district;
    }

    public int getSubDistrict() {
        return subDistrict;
    }

    public void setSubDistrict(int subDistrict) {
        this.subDistrict = subDistrict;
    }

    public String getMoo() {
        return moo;
    }

    public void setMoo(String moo) {
        this.moo = moo;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public String getSoi() {
        return soi;
    }

    public void setSoi(String soi) {
        this.soi = soi;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public void setProvinceText(String provinceText) {
        this.provinceText = provinceText;
    }

    public void setDistrictText(String districtText) {
        this.districtText = districtText;
    }

    public void setSubDistrictText(String subDistrictText) {
        this.subDistrictText = subDistrictText;
    }

    /** The address as one line for display. */
    public String format() {
        // Empty or null parts are skipped along with their label; for example number 99, moo 4,
        // road สีลม and nothing else give 99 หมู่ 4 ถนน สีลม.
        StringBuilder text = new StringBuilder();
        append(text, "", number);
        append(text, "", building);
        append(text, "หมู่ ", moo);
        append(text, "ซอย ", soi);
        append(text, "ถนน ", road);
        append(text, "", subDistrictText);
        append(text, "", districtText);
        append(text, "", provinceText);
        append(text, "", postCode);
        return text.toString();
    }

    private static void append(StringBuilder text, String label, String value) {
        if (value != null && value.length() > 0) {
            // The separating space goes only between parts, so there is none at either end.
            if (text.length() > 0) {
                text.append(" ");
            }
            text.append(label).append(value);
        }
    }

    /** The request parameters that UpdateCustomerAddress.ashx reads. */
    @Override
    public String toString() {
        // Null text fields are sent as empty values; postCode and the display names are not sent.
        return "building=" + HttpInterface.encode(building) + "&number=" + HttpInterface.encode(number)
                + "&moo=" + HttpInterface.encode(moo) + "&soi=" + HttpInterface.encode(soi) + "&road=" + HttpInterface.encode(road)
                + "&province=" + province + "&district=" + district + "&subDistrict=" + subDistrict;
    }

    @Override
    public boolean equals(Object other) {
        // Two addresses are equal when their parameter strings match, so postCode and the display
        // names are ignored. A null text field and an empty one compare equal, since both encode
        // to empty.
        return other instanceof CustomerAddress && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, which keeps the two consistent.
        return toString().hashCode();
    }
}
