/*
 * Pairs an id with a display value; ActivityAddDoctor keeps a list of these in step with the
 * spinner labels, so a spinner position yields the speciality id.
 */
package com.garmerel.palsons_derma.novalesnc.List;

public class ListItems {

    String id, value;

    public ListItems(String id, String value) {
        this.id = id;
        this.value = value;
    }


    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
