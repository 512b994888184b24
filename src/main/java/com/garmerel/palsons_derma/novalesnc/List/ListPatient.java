/*
 * Holds a patient's id, name and mobile number as plain strings, set through the constructor or
 * the setters. Nothing here checks the mobile value's length or format.
 */
package com.garmerel.palsons_derma.novalesnc.List;

public class ListPatient {
    String id, name, mobile;

    public ListPatient(String id, String name, String mobile) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
    }


    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

}
