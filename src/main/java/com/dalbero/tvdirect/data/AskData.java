/*
 * A plain holder for an id and a class name, filled through its two setters.
 */
package com.dalbero.tvdirect.data;

public class AskData {

    private int id;
    private String className;

    public void setId(int id) {
        this.id = id;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
