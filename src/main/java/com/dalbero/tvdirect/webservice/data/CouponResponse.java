/*
 * Carries a correct flag and a text, read and written only through plain getters and setters with
 * no checks.
 */
package com.dalbero.tvdirect.webservice.data;

public class CouponResponse {

    private boolean correct;
    private String text;

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
