/*
 * An entry of the address spinners, holding an id, a name and a code; the code can only be set,
 * and the name is what the entry shows.
 */
package com.dalbero.tvdirect.data;

public class AddressData {

    private int id;
    private String name;
    private String code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /** The spinners show the name. */
    @Override
    public String toString() {
        return name;
    }
}
