/*
 * Holds a user's profile and preference fields and turns them into a query-style parameter string
 * for requests. Categories are a vector of integer ids; the getter and setter share that vector
 * itself, while the copy constructor builds a new one. Both the copy constructor and setStatus
 * report a status of 0 through the application's unhandled-message alert and a stack dump, without
 * throwing.
 */
package com.dalbero.tvdirect.data;

import com.dalbero.library.network.HttpInterface;
import com.dalbero.tvdirect.Application;

import java.util.Vector;

public class UserPreference {

    private int ageRange;
    private Vector<Integer> categories;
    private String email;
    private String firstName;

    private int gender;
    private String lastName;
    private String phone;
    private int status;

    public UserPreference() {
        categories = new Vector<Integer>();
    }

    /**
     * Copies every field, rebuilding the categories vector element by element so that adding or
     * removing ids on the copy leaves the source's list untouched.
     */
    public UserPreference(UserPreference modelPreference) {
        categories = new Vector<Integer>();

        gender = modelPreference.gender;
        ageRange = modelPreference.ageRange;
        firstName = modelPreference.firstName;
        lastName = modelPreference.lastName;
        email = modelPreference.email;
        phone = modelPreference.phone;
        status = modelPreference.status;

        for (int i = 0; i < modelPreference.categories.size(); i++) {
            categories.add(modelPreference.categories.get(i));
        }

        // A zero status triggers ten identical alerts and a stack trace print, after which
        // construction still completes normally.
        if (status == 0) {
            for (int i = 0; i < 10; i++)
                Application.getInstance().alertUnhandledMessage("[1]Status is 0 now, throwing exception");

            Thread.dumpStack();
        }
    }

    public int getAgeRange() {
        return ageRange;
    }

    public String getAgeRangeText() {
        return Application.getInstance().getAgeRangeText(ageRange);
    }

    public Vector<Integer> getCategories() {
        return categories;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Gender 1 and 2 map to two fixed labels; any other value, including the default 0, gives an
     * empty string.
     */
    public String getGenderText() {
        if (gender == 1) {
            return "ชาย";
        } else if (gender == 2) {
            return "หญิง";
        } else {
            return "";
        }
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    public void setAgeRange(int ageRange) {
        this.ageRange = ageRange;
    }

    public void setCategories(Vector<Integer> categories) {
        this.categories = categories;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStatus(int status) {
        this.status = status;

        if (status == 0) {
            Application.getInstance().alertUnhandledMessage("[2]Status is 0 now, throwing exception");
            Thread.dumpStack();
        }
    }

    /**
     * Builds gender, age range, the four encoded text fields and any comma-joined categories; e.g.
     * gender 1, ageRange 2 and categories [3, 7] give a string starting with gender=1&ageRange=2
     * and ending in &categories=3,7. Status is not included, and category ids are appended without
     * encoding.
     */
    public String toParameters() {
        StringBuilder result = new StringBuilder();

        result.append("gender=" + gender);
        result.append("&ageRange=" + ageRange);
        result.append("&firstName=" + HttpInterface.encode(firstName));
        result.append("&lastName=" + HttpInterface.encode(lastName));
        result.append("&email=" + HttpInterface.encode(email));
        result.append("&phone=" + HttpInterface.encode(phone));

        // With no categories the categories key is left out entirely rather than sent empty.
        if (categories.size() > 0) {
            result.append("&categories=");

            for (int i = 0; i < categories.size(); i++) {
                result.append(String.valueOf(categories.get(i)) + ",");
            }

            // drop the trailing comma
            result.deleteCharAt(result.length() - 1);
        }

        return result.toString();
    }

}
